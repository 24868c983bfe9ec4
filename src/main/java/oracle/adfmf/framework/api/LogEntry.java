/*
 * Copies the level, logger name and message of a LogRecord when it is built.
 */
package oracle.adfmf.framework.api;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A kept log message: level, logger and text.
 */
public class LogEntry {
    public LogEntry(LogRecord record) {
        level = record.getLevel();
        loggerName = record.getLoggerName();
        // LogRecord.getMessage gives the text before parameter substitution, so placeholders such
        // as "{0}" stay in it.
        message = record.getMessage();
    }

    public Level getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives, for example, "WARNING app: text". A null field prints as "null".
        return level + " " + loggerName + ": " + message;
    }

    private final Level level;
    private final String loggerName;
    private final String message;
}
