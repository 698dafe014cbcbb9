// Stand-in for the platform's KDException: the base of the platform's errors.
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class KDException extends RuntimeException {
	public KDException(String message) {
		super(message);
	}

	public Object[] getArgs() {
		return new Object[0];
	}

	public String getStackTraceMessage() {
		StringWriter text = new StringWriter();
		printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
