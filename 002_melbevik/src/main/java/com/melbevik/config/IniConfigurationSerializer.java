/*
 * Converts a Configuration to and from INI-style bytes in the serializer's charset. serialize lets
 * the configuration drive a SerializationVisitor, which collects byte chunks for headers, comment
 * lines and escaped key=value lines and then joins them into one array. deserialize splits the
 * bytes into lines, tracks the current section from [name] headers and hands other lines to
 * parseLine. parseLine undoes the key escaping that escapeKeyCharacters writes. The line separator
 * is shared state: deserialize records the one found in the input and serialize reuses it, so
 * reading and then writing keeps the original line endings.
 */
package com.melbevik.config;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.FileUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes and de-serializes an INI style configuration file. The INI file
 * format is made up of potentially three data types.
 * <ul>
 * <li>Sections</li>
 * <li>Keys</li>
 * <li>Key Values</li>
 * </ul>
 *
 * For example: <code><pre>
 * [section1]
 * key1=value1
 * key2=value2
 * key3=value3
 *
 * # a comment just because
 * key4=value4
 * </pre></code>
 *
 */
public class IniConfigurationSerializer extends AbstractConfigurationSerializer {

    public static final String COMMENT_PREFIX = "#";

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(IniConfigurationSerializer.class);

    public IniConfigurationSerializer() throws SplkIllegalArgumentException {
        super();
    }

    public IniConfigurationSerializer(String charset) throws SplkIllegalArgumentException {
        super(charset);
    }

    @Override
    public byte[] serialize(Configuration config) {
        if (null == config) {
            return new byte[0];
        }
        try {
            // An empty separator falls back to FileUtils.NEW_LINE so that written lines stay
            // apart.
            if (0 == getLineSeparator().length()) {
                setLineSeparator(FileUtils.NEW_LINE);
            }
            SerializationVisitor visitor = new SerializationVisitor(getLineSeparator());
            config.visit(visitor);
            return visitor.getConsolidatedData();
        } catch (SplkIllegalArgumentException e) {
            // A failure is only logged, and the caller gets the same empty array as for a null
            // configuration.
            log.debug("Caught <%s> when attempting to serialize <%s> config.", e, config);
        }
        return new byte[0];
    }

    @Override
    public Configuration deserialize(byte[] buffer) {
        Configuration config = new Configuration();

        // Lines before the first header are appended under the empty section name.
        String currentSection = "";
        String chgedLine;

        List<String> lines = StringUtils.getLines(buffer, getCharset());
        if (lines.size() > 0) {
            for (String line : lines) {
                chgedLine = line.trim();
                // Headers are found on the trimmed line and end at the last ']'. So "[db] x" names
                // section db, and "[a]b]" names a]b. A line starting with '[' that has no ']' is
                // dropped.
                if ((chgedLine.length() > 0) && (chgedLine.charAt(0) == '[')) {
                    int end = chgedLine.lastIndexOf(']');
                    if (end > 0) {
                        currentSection = chgedLine.substring(1, end);
                        config.addSection(new ConfigurationSection(currentSection));
                    }
                } else {
                    // Other lines are passed untrimmed. Zero-length lines are skipped, but a line
                    // of spaces reaches parseLine and yields an element without a key.
                    if (line.length() > 0) {
                        config.appendElement(parseLine(line), currentSection);
                    }
                }
            }
            // The separator is only updated when the input had lines, so empty input leaves the
            // previous separator in place.
            setLineSeparator(StringUtils.getLineSeparator(buffer, getCharset()));
        }
        return config;
    }

    @Override
    public AbstractConfigurationSerializer newInstance() {
        try {
            // Copies the charset and line separator; if the constructor throws, null is returned.
            AbstractConfigurationSerializer newInstance = new IniConfigurationSerializer(getCharset());
            newInstance.setLineSeparator(getLineSeparator());
            return newInstance;
        } catch (SplkIllegalArgumentException e) {
        }
        return null;
    }

    /**
     * Parses a simple entry. Either a key/key value or simple comment.
     * Converts any encoded characters.
     *
     * @param line a simple entry
     * @return an empty element if no configuration key could be found
     */
    private ConfigurationElement parseLine(String line) {
        // Only a '#' in the first column of the raw line marks a comment. Its text is kept without
        // the '#', which serialization adds back through COMMENT_PREFIX.
        if (line.charAt(0) == '#') {
            return new ConfigurationElement(line.substring(1));
        }

        // Reads the key up to the first unescaped '='. A backslash escapes the next character: an
        // escaped '\' or '=' is kept literally, and a backslash before any other character is
        // dropped. For example, a\=b\\c=1 gives key a=b\c and value 1.
        boolean slash = false;
        boolean keyDone = false;
        StringBuilder keyBuffer = new StringBuilder();
        int i = 0;
        int max = line.length();

        char c;
        while ((!keyDone) && (i < max)) {
            c = line.charAt(i++);
            if (!keyDone) {
                switch (c) {
                    case '\\':
                        if (slash) {
                            slash = false;
                            keyBuffer.append(c);
                        } else {
                            slash = true;
                        }
                        break;
                    case '=':
                        if (slash) {
                            slash = false;
                            keyBuffer.append(c);
                        } else {
                            keyDone = true;
                        }
                        break;
                    // '#' and '[' need no special handling inside a key; a preceding backslash is
                    // simply dropped, which reverses escapeKeyCharacters.
                    case'#':
                    case'[':
                        slash = false;
                        keyBuffer.append(c);
                        break;
                    default:
                        slash = false;
                        keyBuffer.append(c);
                        break;
                }
            }
        }
        String key = keyBuffer.toString();

        ConfigurationElement result = new ConfigurationElement();
        // Without an unescaped '=', or with an empty key, the element stays keyless. The value is
        // the raw rest of the line after that '=' and is not unescaped, so a=b=c gives value b=c.
        if (keyDone && (key.length() > 0)) {
            result.setKey(key);
            result.setValue(line.substring(i));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("IniConfigurationSerializer{");
        buffer.append(super.toString()).append("}");
        return buffer.toString();
    }

    /**
     * Visitor used to traverse the entries of the configuration.
     */
    private class SerializationVisitor implements IConfigurationVisitor {

        /**
         * Holds byte chunks in write order; getConsolidatedData is the only place they are joined.
         */
        private final List<byte[]> buffers;
        private String lineSeparator = FileUtils.NEW_LINE;

        public SerializationVisitor(String lineSeparator) {
            this.buffers = new ArrayList<byte[]>();
            this.lineSeparator = lineSeparator;
        }

        @Override
        public void visit(ConfigurationSection section) {
            // An unnamed section writes no header, which matches how deserialize files header-less
            // lines under the empty name.
            if ((null == section) || (section.getName().length() == 0)) {
                return;
            }
            try {
                String charset = getCharset();
                buffers.add("[".getBytes(charset));
                buffers.add(section.getName().getBytes(charset));
                buffers.add("]".getBytes(charset));
                buffers.add(lineSeparator.getBytes(charset));
            } catch (IOException e) {
                log.debug("Caught <%s> when visiting <%s> section.", e, section);
            }
        }

        @Override
        public void visit(ConfigurationElement element) {
            try {
                if (null == element) {
                    return;
                }
                String charset = getCharset();
                // An empty element still writes a separator, giving a blank line. Keys are
                // escaped, but values are written as they are, which matches parseLine.
                if (!element.isEmpty()) {
                    if (!element.isKeyValue()) {
                        buffers.add(COMMENT_PREFIX.getBytes(charset));
                        buffers.add(element.getComment().getBytes(charset));
                    } else {
                        buffers.add(escapeKeyCharacters(element.getKey()).getBytes(charset));
                        buffers.add("=".getBytes(charset));
                        buffers.add(element.getValue().getBytes(charset));
                    }
                }
                buffers.add(lineSeparator.getBytes(charset));
            } catch (IOException e) {
                log.debug("Caught <%s> when visiting <%s> element.", e, element);
            }
        }

        /**
         * Sums the chunk lengths first so the buffer is allocated to the exact size; array() then
         * returns the whole backing array with no unused bytes.
         */
        public byte[] getConsolidatedData() {
            int size = 0;
            for (byte[] buffer : buffers) {
                size += buffer.length;
            }
            ByteBuffer data = ByteBuffer.allocate(size);
            for (byte[] buffer : buffers) {
                data.put(buffer);
            }
            data.flip();
            return data.array();
        }

        /**
         * Falls through on purpose: '#', '[', '=' and '\' get a backslash, and then the default
         * branch appends the character itself, so a=b becomes a\=b.
         */
        @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "legacy code. there is a default.")
        private String escapeKeyCharacters(String key) {
            StringBuilder buffer = new StringBuilder();

            int max = key.length();
            char c;
            for (int i = 0; i < max; i++) {
                c = key.charAt(i);
                switch (c) {
                    case '#':
                    case '[':
                    case '=':
                    case '\\':
                        buffer.append('\\');
                    default:
                        buffer.append(c);
                }
            }
            return buffer.toString();
        }
    }
}
