// Stand-in for the platform's MessageBoxResult: the button that closed a message box.
package kd.bos.form;

public enum MessageBoxResult {
	Yes(6), No(7);

	private final int value;

	MessageBoxResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
