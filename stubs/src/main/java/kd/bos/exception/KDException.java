// Stand-in for the platform's KDException: the base of the platform's errors.
package kd.bos.exception;

public class KDException extends RuntimeException {
	public KDException(String message) {
		super(message);
	}
}
