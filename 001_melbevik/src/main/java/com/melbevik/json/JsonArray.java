package com.melbevik.json;

import java.util.ArrayList;

import org.json.simple.JSONValue;

/**
 * This class just exists to simply API as JSONArray is funky. JSONArray is simply an ArrayList and offers the same
 * methods to do anything, so there is no extra benefit in extending this class. The only thing it solves is having
 * the toString() method return a proper Json string rather than the list itself.
 */
public class JsonArray<T> extends ArrayList<T> {

    @Override
    /**
     * returns the array as a string of Json. Dependent on JSONSimple (linking JSONArray and this class into one)
     */
    public String toString() {
        // json-simple writes a List as a JSON array, so ["a",1] prints with quoted strings instead
        // of ArrayList's [a, 1].
        return JSONValue.toJSONString(this);
    }

}
