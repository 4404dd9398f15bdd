package com.melbevik.pattern.functor;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  Function adapter that calls Method.invoke() about a Function,
 *  with the arguments.
 */
public class FunctionBoundMethodAdapter<T extends Function> extends AbstractFunctionAdapter<T> {
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(FunctionBoundMethodAdapter.class);


    /**
     * Fixed at construction; every apply on this adapter invokes this same method.
     */
    private final Method method;

    /**
     *  Construct with the method. Check the arguments.
     */
    public FunctionBoundMethodAdapter(Method method) throws SplkIllegalArgumentException {
        // callEnd sits in finally so the end is logged even when the argument check throws.
        try {
            log.callBegin("Begin. Method <%s>.", method);
            ExceptionUtils.isNull(method, "Method");
            this.method = method;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     *  Construct with the function class and the method name.
     *  Check the arguments. Find the methods on class with the
     *  name. If 0 or more than 1 is found, throw a SplkIllegalArgumentException.
     *  Otherwise, use the one.
     */
    public FunctionBoundMethodAdapter(Class<T> claz, String methodName) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Function class <%s> Method name <%s>.", claz, methodName);
            ExceptionUtils.isNull(claz, "Function");
            ExceptionUtils.isNullOrEmpty(methodName, "Method name");

            // getMethods returns public methods only, inherited ones included. Each overload
            // counts separately.
            Method[] methods = claz.getMethods();
            Method foundMethod = null;
            int count = 0;
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    ++count;
                    foundMethod = method;
                }
            }
            // Zero matches and two or more matches are both rejected. No overload is picked by
            // argument types.
            if (1 != count) {
                SplkIllegalArgumentException e = new SplkIllegalArgumentException(String.format("%d method with %s name found for class %s.", count, methodName, claz));
                e.logDebug();
                throw e;
            }
            this.method = foundMethod;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     *  Get the method.
     */
    public Method getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return String.format("FunctionBoundMethodAdapter{%s}", method);
    }

    /**
     *  Use java reflection to invoke.
     */
    @Override
    protected void doApplyNoCheck(T func, Object... args) throws SplkIllegalArgumentException {
        try {
            // A null func on an instance method throws NullPointerException here, and it is not
            // wrapped.
            method.invoke(func, args);
        }
        catch (IllegalAccessException e) {
            // method was not accessible on Function.
            SplkIllegalArgumentException nestedException = new SplkIllegalArgumentException(String.format("Method %s of function %s could not be invoked.", method, func), e);
            nestedException.logDebug();
            throw nestedException;
        }
        catch (IllegalArgumentException e) {
            // wrong number and/or type of args.
            SplkIllegalArgumentException nestedException = new SplkIllegalArgumentException(String.format("Illegal arguments for method %s of function %s.", method, func), e);
            nestedException.logDebug();
            throw nestedException;
        }
        catch (InvocationTargetException e) {
            // method threw exception.
            SplkIllegalArgumentException nestedException = new SplkIllegalArgumentException(String.format("Method %s of function %s threw exception.", method, func), e);
            nestedException.logDebug();
            throw nestedException;
        }
    }
    
}
