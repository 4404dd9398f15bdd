package com.melbevik.pattern.functor.helper;

/**
 * Test enum used solely for validating Functors with an Enum arg in place.
 */
public enum FuncEnum {
    /**
     * Three distinct constants let a test check which exact value arrived.
     */
    ENUM1, ENUM2, ENUM3
}
