package com.melbevik.json;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

/**
 * This class translates the JSON into a form an object the code works with.
 */
class JsonObjectFactory implements ContainerFactory {

    @Override
    public List creatArrayContainer() {
        // Called for every array and object parsed, so nested containers also become JsonArray or
        // JsonObject.
        return new JsonArray();
    }

    @Override
    public Map createObjectContainer() {
        return new JsonObject();
    }

}
