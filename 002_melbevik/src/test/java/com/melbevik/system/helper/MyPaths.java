/*
 * Test subclass of Paths that reports its own fully qualified class name and a fixed toString.
 */
package com.melbevik.system.helper;

import com.melbevik.system.Paths;

public class MyPaths extends Paths {
    public String getMyClassName() {
        return "com.melbevik.system.helper.MyPaths";
    }

    @Override
    public String toString() {
        return "MyPaths{}";
    }
}
