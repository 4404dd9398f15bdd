package com.melbevik.config;

import com.melbevik.pattern.functor.Function;

/**
 * Classes should implement this interface to add themselves as listeners for
 * configuration changes.
 */
public interface IConfigurationListener extends Function {
    /**
     * Called with the event describing a configuration change.
     */
    void onConfigChange(ConfigurationChangeEvent e);
}
