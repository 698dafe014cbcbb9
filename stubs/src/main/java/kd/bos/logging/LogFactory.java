// Stand-in for the platform's LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			public void info(String message) {
				logger.info(message);
			}

			public void error(String message) {
				logger.severe(message);
			}

			public void error(Throwable e) {
				logger.log(Level.SEVERE, String.valueOf(e), e);
			}

			public void error(String message, Throwable e) {
				logger.log(Level.SEVERE, message, e);
			}

			public void error(String message, Object... args) {
				logger.log(Level.SEVERE, message + " " + java.util.Arrays.toString(args));
			}
		};
	}
}
