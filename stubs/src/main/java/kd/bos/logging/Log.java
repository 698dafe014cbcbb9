// Stand-in for the platform's Log.
package kd.bos.logging;

public interface Log {
	void info(String message);

	void error(String message);

	void error(Throwable e);

	void error(String message, Throwable e);

	void error(String message, Object... args);
}
