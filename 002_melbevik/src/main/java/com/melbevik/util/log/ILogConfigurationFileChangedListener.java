/*
 * Declares a listener type whose single added callback receives a message string.
 */
package com.melbevik.util.log;

import com.melbevik.pattern.functor.Function;

public interface ILogConfigurationFileChangedListener extends Function
{
    public void logConfigChanged( String msg ) ;
}
