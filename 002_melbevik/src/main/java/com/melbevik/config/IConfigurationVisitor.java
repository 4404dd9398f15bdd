/*
 * Receives the parts of a configuration during a walk, with separate callbacks for sections and
 * their elements.
 */
package com.melbevik.config;

import com.melbevik.exception.SplkIllegalArgumentException;

public interface IConfigurationVisitor {
    void visit(ConfigurationSection section) throws SplkIllegalArgumentException;

    void visit(ConfigurationElement element) throws SplkIllegalArgumentException;
}
