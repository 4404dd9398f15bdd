/*
 * Calls a function with the given values as separate arguments, choosing which FunctionNArg
 * interface to cast to from the number of values, 0 up to 10. Any larger count goes to
 * throwIfNotExpectedNumberOfArgs together with the maximum, 10.
 */
package com.melbevik.pattern.functor;

import com.melbevik.exception.SplkIllegalArgumentException;

/**
 *  Function adapter that spreads the values over a function taking 0 to 10 arguments:
 *  the number of values chooses Function0Arg .. Function10Arg.
 */
public class Function0To10ArgsAdapter<T extends Function> extends AbstractFunctionAdapter<T> {

    public Function0To10ArgsAdapter() {
    }

    @Override
    public String toString() {
        return "Function0To10ArgsAdapter{}";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doApplyNoCheck(T func, Object... args) throws SplkIllegalArgumentException {
        Object[] a = args;
        // The cast is unchecked: func must implement the interface that matches args.length. For
        // example, three values cast func to Function3Arg and call apply(a[0], a[1], a[2]), and a
        // func of any other arity fails with ClassCastException.
        switch (a.length) {
            case 0: ((Function0Arg) func).apply(); break;
            case 1: ((Function1Arg) func).apply(a[0]); break;
            case 2: ((Function2Arg) func).apply(a[0], a[1]); break;
            case 3: ((Function3Arg) func).apply(a[0], a[1], a[2]); break;
            case 4: ((Function4Arg) func).apply(a[0], a[1], a[2], a[3]); break;
            case 5: ((Function5Arg) func).apply(a[0], a[1], a[2], a[3], a[4]); break;
            case 6: ((Function6Arg) func).apply(a[0], a[1], a[2], a[3], a[4], a[5]); break;
            case 7: ((Function7Arg) func).apply(a[0], a[1], a[2], a[3], a[4], a[5], a[6]); break;
            case 8: ((Function8Arg) func).apply(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]); break;
            case 9: ((Function9Arg) func).apply(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8]); break;
            case 10: ((Function10Arg) func).apply(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9]); break;
            // An array length is never negative, so only counts above 10 land here; the base class
            // check receives the count and the maximum of 10.
            default: throwIfNotExpectedNumberOfArgs(a.length, 10);
        }
    }
}
