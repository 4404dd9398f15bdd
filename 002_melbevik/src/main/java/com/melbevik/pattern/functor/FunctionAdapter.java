package com.melbevik.pattern.functor;

import com.melbevik.exception.SplkIllegalArgumentException;

/**
 *  Interface for adapters around functions. These are
 *  used to help with calling functions that are dynamically found.
 *  You should avoid using adapters unless your have dynamic methods
 *  to invoke that may change at runtime due, for example, to configuration
 *  changes.
 *  <p/>
 *  Note that unit tests are provided as examples of how to use the adapters.
 */
public interface FunctionAdapter<T extends Function> {

    /**
     *  Apply this adapter to the function with the given arguments.
     *  You can pass null. You can pass an incorrect number of arguments. You can
     *  pass arguments of an incorrect type. You can *try* to pass something that
     *  is *not* a subclass of Function.
     *  <p/>
     *  When you *do not* pass a subclass of Function to func, then it will be detected and a
     *  SplkIllegalArgumentException will be thrown. You can debug
     *  it and catch the exception to prevent it from progressing further. Or you can use
     *  applyNoCheck to prohibit the check and get a NullPointerException or ClassCastException.
     *  <p/>
     *  When you *do not* pass the correct number or type of arguments for the function, then an
     *  exception will <i>likely</i> be thrown in the called Function observer, not from this
     *  adapter. It could in the Adapter: they are dynamic bindings of method names, and a change
     *  could break things. Do not pass the wrong number or type of arguments.
     */
    public void apply(T func, Object... args) throws SplkIllegalArgumentException;

    /**
     *  Apply this adapter to the function with the given arguments.
     *  You can pass null. You can pass an incorrect number of arguments. You can
     *  pass arguments of an incorrect type. You can *try* to pass something that
     *  is *not* a subclass of Function.
     *  <p/>
     *  When you *do not* pass the correct number or type of
     *  arguments for the function, then an exception will <i>likely</i>
     *  be thrown in the Function called, not from this adapter. It could in the adapter: they're
     *  dynamic bindings of method names, a change could break things. Do not pass the wrong number
     *  or type of arguments.
     *  <p/>
     *  This *never* checks any arguments or parameters, including func is a subclass of Function.
     *  Since all arguments are bindable to objects, you are not likely to get a
     *  SplkIllegalArgumentException. But it is possible to get NullPointerExceptions and
     *  ClassCastExceptions.
     */
	public void applyNoCheck(T func, Object... args) throws SplkIllegalArgumentException;	
}
