// Stand-in for the form platform's logger factory: java.util.logging under the class's name.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.Arrays;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // This logs at FINE, which java.util.logging hides by default.
                logger.fine(message + " " + Arrays.toString(args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.WARNING, message + " " + Arrays.toString(args));
            }
        };
    }
}
