package com.melbevik.util.log;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.NDC;

public final class SplkLogFunctionName {

    public static final String FCN_NAME = "Fcn";

    private SplkLogFunctionName() {
        // Don't use this contructor, it is a static class
    }

    /**
     * Set the function and class names.  Function names are useful to isolate
     * a particular method given the same method name being used within
     * different classes.
     *
     * @param className the class name
     * @param methodName the method name
     */
    public static synchronized void setName(String className, String methodName) {
        String functionName = className + "::" + methodName;
        MDC.put(FCN_NAME, functionName);
        NDC.push(functionName);
    } // method setName

    /**
     * Remove the most recent function name.
     */
    public static synchronized void unsetName() {
        // After the pop, Fcn reverts to the enclosing function. When the stack is empty,
        // NDC.peek() gives "".
        NDC.pop();
        MDC.put(FCN_NAME, NDC.peek());
    } // method unsetName

    /**
     * Set the function and class names and log the beginning of a function
     * with the given message.  Function names help
     * isolate a particular method even if the same method name is used in
     * multiple classes.
     *
     * @param className the class name
     * @param methodName the method name
     * @param logger the logger to use to log the beginning of the function
     * @param message the message to log
     */
    public static void logBegin(String className, String methodName, Logger logger, String message) {
        // The name is set before logging so the Begin line already carries it.
        setName(className, methodName);
        logger.log(SplkLevel.CALL, message);
    } // method logBegin

    /**
     * Set the function name, using the logger name as the class name, and log
     * the beginning of a function.  Function names help
     * isolate a particular method even if the same method name is used in
     * multiple classes.
     *
     * @param methodName the method name
     * @param logger the logger to use to log the beginning of the function
     */
    public static void logBegin(String methodName, Logger logger) {
        setName(logger.getName(), methodName);
        logger.log(SplkLevel.CALL, "Begin.");
    } // method logBegin


    /**
     * Log the ending of a function.  The logger must be the same as what was
     * used to log the beginning and the old function will be popped off the
     * nested diagnostic context stack and replaced by the previous one, if any.
     *
     * @param logger the logger for the function
     */
    public static void logEnd(Logger logger) {
        // End is logged before the pop so that the line still carries the ending function's name.
        logger.log(SplkLevel.CALL, "End.");
        unsetName();
    } // method logEnd

} // class SplkLogFunctionName
