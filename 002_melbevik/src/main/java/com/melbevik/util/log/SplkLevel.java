package com.melbevik.util.log;

import org.apache.log4j.Level;

/**
 * Extensions to logging levels beyond those defined by log4j. - STACK: used for logging the file, line,
 * method, parameters, and variables of a method. - CALL:  used for logging the begin or end of a method. - DUMP: used to dump complex data types to the log file.
 */
public class SplkLevel extends Level {

    private static final long serialVersionUID = 1L;

    /**
     * log4j uses DEBUG 10000, INFO 20000 and TRACE 5000. STACK sits between DEBUG and INFO, CALL
     * between TRACE and DEBUG, and DUMP below TRACE. A DEBUG threshold therefore shows STACK but
     * not CALL or DUMP.
     */
    static final int STACK_INT = 15000;
    static final int CALL_INT = 7500;
    static final int DUMP_INT = 2500;

    private static final String STACK_NAME = "STACK";
    private static final String CALL_NAME = "CALL";
    private static final String DUMP_NAME = "DUMP";

    public static final Level STACK = new SplkLevel(STACK_INT, STACK_NAME, Level.DEBUG.getSyslogEquivalent());
    public static final Level CALL = new SplkLevel(CALL_INT, CALL_NAME, Level.DEBUG.getSyslogEquivalent());
    public static final Level DUMP = new SplkLevel(DUMP_INT, DUMP_NAME, Level.DEBUG.getSyslogEquivalent());

    /**
     * Constructor
     *
     * @param level
     * @param levelStr
     * @param syslogEquivalent
     */
    private SplkLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

    /**
     * Convert an integer passed as argument to a level. If the conversion fails, then this method returns the
     * provided default level.
     *
     * @param intValue
     *            int
     * @param defaultLevel
     *            The default level
     * @return Level
     */
    public static Level toLevel(int intValue, Level defaultLevel) {
        // The custom values must be matched first, because Level.toLevel does not know them and
        // would return the default.
        switch (intValue) {
        case STACK_INT:
            return STACK;
        case CALL_INT:
            return CALL;
        case DUMP_INT:
            return DUMP;
        default:
            return Level.toLevel(intValue, defaultLevel);
        }
    }

    /**
     * Convert an integer passed as argument to a level.
     *
     * @param i
     *            int
     * @return Level
     */
    public static Level toLevel(int i) {
        // Unknown values map to DEBUG.
        return toLevel(i, Level.DEBUG);
    }


    /**
     * Convert a string passed as argument to a level. If the conversion fails, then this method returns the
     * provided default level.
     *
     * @param levelName
     *            String
     * @param defaultLevel
     *            Level
     * @return Level
     */
    public static Level toLevel(String levelName, Level defaultLevel) {
        // Matching ignores case, so "stack" also yields STACK.
        if (STACK_NAME.equalsIgnoreCase(levelName)) {
            return STACK;
        }
        if (CALL_NAME.equalsIgnoreCase(levelName)) {
            return CALL;
        }
        if (DUMP_NAME.equalsIgnoreCase(levelName)) {
            return DUMP;
        }
        return Level.toLevel(levelName, defaultLevel);
    }

    /**
     * Convert a string passed as argument to a level. If the conversion fails, then this method returns
     * Level.DEBUG.
     *
     * @param levelName
     *            String
     * @return Level
     */
    public static Level toLevel(String levelName) {
        return toLevel(levelName, Level.DEBUG);
    }

    /**
     * Returns a string representation of this Level.
     *
     * @param level
     *            Level
     * @return String
     */
    public static String toString(Level level) {
        // Matches on the int value, so any Level with value 15000 prints as STACK.
        switch (level.toInt()) {
        case STACK_INT:
            return STACK_NAME;
        case CALL_INT:
            return CALL_NAME;
        case DUMP_INT:
            return DUMP_NAME;
        default:
            return level.toString();
        }
    }

} // class SplkLevel
