package com.melbevik.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonUtil {

    /**
     * The factory holds no state, so one instance serves every parse.
     */
    private static final ContainerFactory factory = new JsonObjectFactory();

    /**
     * tells whether an object is a JsonArray or not.
     *
     * @param obj the object to check
     * @return whether it is an instance of JsonArray
     */
    public static boolean isJsonArray(Object obj) {
        return obj instanceof JsonArray;
    }

    /**
     * tells whether an object is a JsonObject or not.
     *
     * @param obj the object to check
     * @return whether it is an instance of JsonObject
     */
    public static boolean isJsonObject(Object obj) {
        return obj instanceof JsonObject;
    }

    /**
     * converts a Json string into a JsonObject and returns it
     *
     * @param in an object that when read returns a Json string
     * @return the resulting JsonObject
     * @throws ParseException
     *         if the Json string is not valid
     * @throws IOException
     *         if the input cannot be read
     */
    public static JsonObject parseJsonObject(Reader in) throws ParseException, IOException {
        // Throws ClassCastException when the top-level JSON value is not an object.
        return (JsonObject) parseJson(in);
    }

    /**
     * converts a Json string into a JsonArray and returns it
     *
     * @param in an object that when read returns a Json string
     * @return the resulting JsonArray
     * @throws ParseException
     *         if the Json string is not valid
     * @throws IOException
     *         if the input cannot be read
     */
    public static <T> JsonArray<T> parseJsonArray(Reader in) throws ParseException, IOException {
        // Throws ClassCastException when the top-level JSON value is not an array.
        return (JsonArray<T>) parseJson(in);
    }

    /**
     * converts a Json string into a JsonObject and returns it
     *
     * @param in a Json string
     * @return the resulting JsonObject
     * @throws ParseException
     *         if the Json string is not valid
     */
    public static JsonObject parseJsonObject(String in) throws ParseException {
        return (JsonObject) parseJson(in);
    }

    /**
     * converts a Json string into a JsonArray and returns it
     *
     * @param in a Json string
     * @return the resulting JsonArray
     * @throws ParseException
     *         if the Json string is not valid
     */
    public static <T> JsonArray<T> parseJsonArray(String in) throws ParseException {
       return (JsonArray<T>) parseJson(in);
    }

    /**
     * converts an object that when read returns a Json string into an object
     * (most likely a JsonObject or a JsonArray). It is not known ahead of time
     * so a generic Object is returned with this method. If dealing strictly with
     * JsonObjects or JsonArrays, choose the arrays or objects methods, this saves
     * having to cast the returned value.
     *
     * @param in an object that when read returns a Json string
     * @return an object representation of the JSON object represented by the Json string
     * @throws IOException
     *         if the input cannot be read
     * @throws ParseException
     *         if the Json string is invalid
     */
    public static Object parseJson(Reader in) throws IOException, ParseException {
        // Scalars come back as String, Boolean, Long for integers, Double for decimals, or null.
        return new JSONParser().parse(in, factory);
    }
    
    /**
     * converts a Json string into an object (most likely a JsonObject or a JsonArray).
     * It is not known ahead of time so a generic Object is returned with this method.
     * If dealing strictly with JsonObjects or JsonArrays, choose the arrays or objects
     * methods, this saves having to cast the returned value.
     *
     * @param in a Json string
     * @return an object representation of the JSON object represented by the Json string
     * @throws ParseException
     *         if the Json string is invalid
     */
    public static Object parseJson(String in) throws ParseException {
        return new JSONParser().parse(in, factory);
    }

    public static void writeJson(Object o, Writer out) throws IOException {
        JSONValue.writeJSONString(o, out);
    }

    public static String toJsonString(Object o) {
        return JSONValue.toJSONString(o);
    }

    /**
     * prints out a Json string in nicely nested rows.
     *
     * @param jsonString a Json string
     * @return a formatted (well indented anyway) Json string
     */
    public static String prettyPrint(String jsonString) {
        // Works character by character with no notion of quoted strings, so braces, brackets,
        // colons and commas inside string values are reformatted too; existing whitespace is
        // copied as is.
        StringBuilder sb = new StringBuilder();
        Reader in = new StringReader(jsonString);
        char ch;
        int b, indent = 0;
        try {
            while ((b = in.read()) >= 0) {
                switch (ch = (char) b) {
                case '{':
                    sb.append("{\n");
                    ++indent;
                    sb.append(indent(indent));
                    break;
                case '}':
                    sb.append("\n");
                    // Indent drops before the closing brace is written, so {"a":1} becomes "{", an
                    // indented "a" : 1, then "}" at the outer level.
                    --indent;
                    sb.append(indent(indent));
                    sb.append("}");
                    break;
                case ':':
                    sb.append(" : ");
                    break;
                case '[':
                    // Brackets leave the indent level unchanged, so array elements line up with
                    // the enclosing level.
                    sb.append("[\n");
                    sb.append(indent(indent));
                    break;
                case ']':
                    sb.append("\n");
                    sb.append(indent(indent));
                    sb.append("]");
                    break;
                case ',':
                    sb.append(",\n");
                    sb.append(indent(indent));
                    break;
                default:
                    sb.append(ch);
                }
            } // end while
        } catch (IOException e) { /* noop */ }
        return sb.toString();
    }

    public static String prettyPrint(JsonObject json) {
        // null in gives null out.
        return json != null ? prettyPrint(json.toString()) : null;
    }

    public static long parseIdFromRef(JsonObject json) {
        String ref = json.getReference();
        // Parses the text after the last '/': "/agents/42" gives 42. With no '/', the whole
        // reference is parsed; a missing reference throws NullPointerException, and a non-numeric
        // tail throws NumberFormatException.
        return Long.parseLong(ref.substring(ref.lastIndexOf('/') + 1));
    }

    private static String indent(int indent) {
        // Three spaces per nesting level.
        String tab = "   ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; ++i)
            sb.append(tab);
        return sb.toString();
    }

}
