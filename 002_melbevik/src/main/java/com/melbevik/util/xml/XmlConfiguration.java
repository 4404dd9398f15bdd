package com.melbevik.util.xml;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.xml.SplkXmlParsingException;
import com.melbevik.xml.XmlUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * In-memory configuration keyed by section title. Each value is a Map of String to String
 * (key/value), a List of Strings (lines) or a List of such Maps (line items). The type is never
 * stored but inferred from the content. File layout: a Configuration root whose Section children
 * each hold a Title, then Line, LineItem or KeyValueItem elements.
 */
public final class XmlConfiguration {
   /** Identifier for invalid argument exceptions. */
   public static final int ERROR_INVALID_ARGUMENT = 1;

   /** Identifier for file not found exceptions. */
   public static final int ERROR_FILE_NOT_FOUND = 2;

   public static final String TAG_CONFIGURATION = "Configuration";
   public static final String TAG_SECTION = "Section";
   public static final String TAG_LINE = "Line";
   public static final String TAG_LINEITEM = "LineItem";
   public static final String TAG_KEYVALUEITEM = "KeyValueItem";
   public static final String TAG_TITLE = "Title";
   public static final String TAG_KEY = "Key";
   public static final String TAG_VALUE = "Value";

   private String file;

   private Map data = new HashMap();

   /**
    * A null or empty name leaves file null. Every method that checks the file name then throws
    * until setFile is called.
    */
   public XmlConfiguration(String file) {
      // Check for null/empty
      if (null != file && file.length() > 0) {
         this.file = file;
      }
   }

   public synchronized String getFile() {
      return file;
   }

   public synchronized void setFile(String file) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(file, "Configuration file name");
      this.file = file;
   }

   public synchronized void load() throws SplkObjectNotFoundException, SplkAccessException,
            SplkIllegalArgumentException, SplkXmlParsingException {
      ExceptionUtils.isNullOrEmpty(file, "Configuration file name");

      Document document = XmlUtils.getFileDocument(file);
      loadDocument(document);
   }

   public synchronized void save() throws SplkIllegalArgumentException, SplkAccessException {
      ExceptionUtils.isNullOrEmpty(file, "Configuration file name");

      // Create a XML doc of the data
      Document document = createDocument();

      // Write data to the output file
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

      FileWriter writer = null;

      try {
         // Delete the existing file before writing it again
         File f = new File(file);
         if (false == f.delete()) {
            System.err.println("Could not delete " + f.getName());
         }

         // The writer truncates whatever the file still holds, so this is always a full rewrite.
         // A failed delete, including when the file does not exist yet, is only reported.
         writer = new FileWriter(file, false);
         outputter.output(document, writer);

         writer.flush();

         // On success the writer is closed here. The catch closes it only on failure, and a failed
         // close there is printed, not thrown.
         writer.close();
      } catch (IOException nestedException) {
         SplkAccessException e = new SplkAccessException(ERROR_FILE_NOT_FOUND,
                  "Error in writing to file " + file, nestedException);
         e.logWarn();
         try {
            if (null != writer) {
               writer.close();
            }
         } catch (IOException ioe) {
            System.err.println(e);
         }

         throw e;
      }
   }

   public synchronized String getValue(String section, String key) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(file, "Configuration file name");
      ExceptionUtils.isNullOrEmpty(section, "Section");
      ExceptionUtils.isNullOrEmpty(key, "Key");

      Object object = data.get(section);

      // Returns null for a missing section, a section that is not key/value, an unknown key, or a
      // key stored with a null value.
      if (object != null && object instanceof Map) {
         Object value = ((Map) object).get(key);
         if (value != null && value instanceof String) {
            return (String) value;
         }
      }

      return null;
   }

   /**
    * An unmodifiable view, not a copy. It follows later set calls, but after a load replaces data
    * it keeps showing the old map.
    */
   public synchronized Set getSectionNames() throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(file, "Configuration file name");

      return Collections.unmodifiableSet(data.keySet());
   }

   /**
    * Returns whatever is stored, of any section type, unchecked. Unlike getValue, no file name is
    * required.
    */
   public synchronized Object getSectionLines(String section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(section, "Section");

      return data.get(section);
   }

   /**
    * Returns the stored map itself, so edits go straight into the configuration without the checks
    * the setters apply.
    */
   public synchronized Map getKeyValuesSection(String section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(section, "Section");

      Object object = data.get(section);
      SectionType type = getSectionType(object);

      if (SectionType.KEY_VALUE == type) {
         return (Map) object;
      }

      // No key value section match
      return null;
   }

   /**
    * An empty line list has no inferable type, so this returns null for it.
    */
   public synchronized List getLinesSection(String section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(section, "Section");

      Object object = data.get(section);
      SectionType type = getSectionType(object);

      if (SectionType.LINE == type) {
         return (List) object;
      }

      // No line section match
      return null;
   }

   public synchronized List getLineItemsSection(String section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(section, "Section");

      Object object = data.get(section);
      SectionType type = getSectionType(object);

      if (SectionType.LINE_ITEM == type) {
         return (List) object;
      }

      // No line item section match
      return null;
   }

   public synchronized SectionType getSectionType(String section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(section, "Section");

      return getSectionType(data.get(section));
   }

   /**
    * A missing section is created as key/value. An existing one must already be key/value. The
    * value may be null.
    */
   public synchronized void setKeyValue(String sectionName, String keyName, String value)
            throws SplkIllegalArgumentException {
      ExceptionUtils.isNullOrEmpty(sectionName, "Section");
      ExceptionUtils.isNullOrEmpty(keyName, "Key");

      Object section = data.get(sectionName);
      if (null == section) {
         // The section does not exist, so create it
         Map map = new HashMap();
         map.put(keyName, value);

         data.put(sectionName, map);
      } else {
         // Verify that this section is a key value section
         checkSectionType(SectionType.KEY_VALUE, section, ERROR_INVALID_ARGUMENT, "Section " + sectionName
                  + " is not a key value section.");

         ((Map) section).put(keyName, value);
      }
   }

   /**
    * A null map stores null under the name, which later counts as no section, so any type can then
    * be set there. An existing section of another type, or an existing empty list, makes this
    * throw. The section name itself is not checked.
    */
   public synchronized void setKeyValuesSection(String sectionName, Map values) throws SplkIllegalArgumentException {
      if (null != values) {
         // Verify that this map only contains string values
         checkIsKeyValueMap(values, ERROR_INVALID_ARGUMENT, "Map contains non key value objects.");
      }

      Object section = data.get(sectionName);

      if (null != section) {
         // Verify that this section is a key value section
         checkSectionType(SectionType.KEY_VALUE, section, ERROR_INVALID_ARGUMENT, "Section " + sectionName
                  + " is not a key value section.");
      }

      data.put(sectionName, values);
   }

   /**
    * Same rules as setKeyValuesSection, for a list of Strings.
    */
   public synchronized void setLinesSection(String sectionName, List values) throws SplkIllegalArgumentException {
      if (null != values) {
         // Verify that this list only contains string values
         checkIsStringList(values, ERROR_INVALID_ARGUMENT, "List contains non String objects.");
      }

      Object section = data.get(sectionName);

      if (null != section) {
         // Verify that this section is a line section
         checkSectionType(SectionType.LINE, section, ERROR_INVALID_ARGUMENT, "Section " + sectionName
                  + " is not a line section.");
      }

      data.put(sectionName, values);
   }

   /**
    * Every element must be a Map that passes the same String checks as a key/value section.
    */
   public synchronized void setLineItemsSection(String sectionName, List values) throws SplkIllegalArgumentException {
      if (null != values) {
         // Verify that this list only contains key value maps
         checkIsLineItemsList(values, ERROR_INVALID_ARGUMENT, "List contains non line item objects.");
      }

      Object section = data.get(sectionName);

      if (null != section) {
         // Verify that this section is a line item section
         checkSectionType(SectionType.LINE_ITEM, section, ERROR_INVALID_ARGUMENT, "Section " + sectionName
                  + " is not a line item section.");
      }

      data.put(sectionName, values);
   }

   /**
    * data is replaced only after the root tag is checked and every section is parsed, so a failing
    * load keeps the previous data.
    */
   private void loadDocument(Document document) throws SplkIllegalArgumentException, SplkXmlParsingException {
      ExceptionUtils.isNull(document, "Document");

      Element root = XmlUtils.getRootElement(document);

      // Check root tag
      tagCheck(TAG_CONFIGURATION, root.getName());

      // Get the sections for this configuration file
      data = getSections(root.getChildren(TAG_SECTION));
   }

   /**
    * A list is typed by its first element only. An empty list, or a list of anything else, has no
    * type and yields null, like a missing section. For example, an empty line list saved and
    * reloaded comes back as an empty key/value map.
    */
   private SectionType getSectionType(Object section) {
      // Check for null
      if (null == section) {
         return null;
      } else if (section instanceof Map) {
         // Key value type
         return SectionType.KEY_VALUE;
      } else if (section instanceof List) {
         List list = (List) section;
         // Make sure list is not empty
         if (list.size() > 0) {
            Object object = list.get(0);
            if (object instanceof String) {
               return SectionType.LINE;
            } else if (object instanceof Map) {
               return SectionType.LINE_ITEM;
            }
         }
      }

      return null;
   }

   private Map getSections(List list) throws SplkIllegalArgumentException {
      ExceptionUtils.isNull(list, "Sections");

      Map sections = new HashMap();

      Iterator itr = list.iterator();
      while (itr.hasNext()) {
         Element element = (Element) itr.next();

         String key = getSectionTitle(element);
         Object section = getSection(element);

         // A repeated title replaces the earlier section, and a missing Title gives a null key.
         sections.put(key, section);
      }

      return sections;
   }

   private String getSectionTitle(Element section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNull(section, "Section");

      return section.getChildText(TAG_TITLE);
   }

   /**
    * Order matters. A section with both Line and LineItem children is read as lines only. One with
    * neither becomes a key/value map, empty if it has no KeyValueItem.
    */
   private Object getSection(Element section) throws SplkIllegalArgumentException {
      ExceptionUtils.isNull(section, "Section");

      // Grab all line sections
      List lines = getLineSection(section);
      if (null != lines) {
         // Section is a line section
         return lines;
      }

      // Grab all line items
      List lineItems = getLineItemsSection(section);
      if (null != lineItems) {
         // Section is a line item section
         return lineItems;
      }

      // Grab all key / value pairs
      Map keyValues = getKeyValues(section);
      return keyValues;
   }

   /**
    * Get all the lines from this section. If this is not a line section
    * NULL is returned.
    * 
    * @param section The XML section.
    * 
    * @return A list with the text of all the lines from this section
    *         OR NULL if this is not a line section.
    */
   private List getLineSection(Element section) {
      List list = section.getChildren(TAG_LINE);

      if (null == list || list.size() == 0) {
         // This is not a line section
         return null;
      }

      // Create a list to add all the line elements
      List values = new ArrayList();

      // Go through all line objects and get the text
      for (int i = 0; i < list.size(); i++) {
         values.add(((Element) list.get(i)).getText());
      }

      return values;
   }

   /**
    * Get all the line items from this section. If this is not a line item
    * section NULL is returned.
    * 
    * @param section The XML section.
    * 
    * @return A list with the key value maps of all the line items from this
    *         section OR NULL if this is not a line item section.
    */
   private List getLineItemsSection(Element section) {
      List list = section.getChildren(TAG_LINEITEM);

      if (null == list || list.size() == 0) {
         // This is not a line item section
         return null;
      }

      // Create a list to add all the line item elements
      List values = new ArrayList();

      // Go through all line items, and get the key values for each line item.
      for (int i = 0; i < list.size(); i++) {
         values.add(getKeyValues((Element) list.get(i)));
      }

      return values;
   }

   /**
    * A KeyValueItem without a Value child maps its key to null. A repeated key keeps its last
    * value.
    */
   private Map getKeyValues(Element root) {
      // The map of key value pairs
      Map map = new HashMap();

      if (root != null) {
         List values = root.getChildren(TAG_KEYVALUEITEM);
         if (values != null) {
            for (int i = 0; i < values.size(); i++) {
               // Retrieve the key
               String key = ((Element) values.get(i)).getChildText(TAG_KEY);

               // Retrieve the value
               String value = ((Element) values.get(i)).getChildText(TAG_VALUE);

               // Add the key and value to the map
               map.put(key, value);
            }
         }
      }

      return map;
   }

   private void tagCheck(String validTag, String tagToCheck) throws SplkXmlParsingException {
      if (!(validTag.equals(tagToCheck))) {
         SplkXmlParsingException e = new SplkXmlParsingException(ERROR_INVALID_ARGUMENT, "Found tag <" + tagToCheck
                  + "> instead of <" + validTag + ">.");

         e.logError();

         throw e;
      }
   }

   /**
    * HashMap order is used, so the order of sections and keys in the written file need not match
    * the loaded file.
    */
   private Document createDocument() {
      // Create the root
      Element root = new Element(TAG_CONFIGURATION);

      // Go through all the sections
      Iterator iterator = data.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();

         addSection(root, (String) entry.getKey(), entry.getValue());
      }

      Document document = new Document();
      document.addContent(root);

      return document;
   }

   /**
    * A section with no inferable type (null or an empty list) is written as a Title alone.
    */
   private void addSection(Element root, String sectionName, Object values) {
      // Create the section
      Element section = new Element(TAG_SECTION);

      section.addContent(createTextElement(TAG_TITLE, sectionName));

      // Automatically determine whether the section is of KeyValue, Line,
      // or LineItem type.
      SectionType type = getSectionType(values);

      if (SectionType.KEY_VALUE == type) {
         // Section is key/value type
         addKeyValueSection(section, (Map) values);
      } else if (SectionType.LINE == type) {
         // Section is line type
         addLineSection(section, (List) values);
      } else if (SectionType.LINE_ITEM == type) {
         // Section is line item type
         addLineItemSection(section, (List) values);
      }

      // Add the section
      root.addContent(section);
   }

   private void addKeyValueSection(Element section, Map values) {
      Iterator iterator = values.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();

         // Add the key value element 
         section.addContent(createKeyValueItem(entry));
      }
   }

   private void addLineSection(Element section, List values) {
      Iterator iterator = values.iterator();
      while (iterator.hasNext()) {
         String entry = (String) iterator.next();

         section.addContent(createTextElement(TAG_LINE, entry));
      }
   }

   private void addLineItemSection(Element section, List values) {
      Iterator iterator = values.iterator();
      while (iterator.hasNext()) {
         Map entry = (Map) iterator.next();

         section.addContent(createLineItem(entry));
      }
   }

   private Element createLineItem(Map values) {
      // Create the line item
      Element item = new Element(TAG_LINEITEM);

      Iterator iterator = values.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();

         // Add the key value element 
         item.addContent(createKeyValueItem(entry));
      }

      return item;
   }

   private Element createKeyValueItem(Map.Entry entry) {
      // Create the key value item
      Element item = new Element(TAG_KEYVALUEITEM);

      // Add key element
      item.addContent(createTextElement(TAG_KEY, (String) entry.getKey()));

      // Leaving out Value for a null is what lets the null survive a save and reload.
      if (entry.getValue() != null) {
         // Add value element
         item.addContent(createTextElement(TAG_VALUE, (String) entry.getValue()));
      }

      return item;
   }

   private Element createTextElement(String tag, String text) {
      Element element = new Element(tag);
      element.setText(text);

      return element;
   }

   /**
    * A section with no inferable type never matches, so an existing empty list rejects every
    * setter.
    */
   private void checkSectionType(SectionType type, Object section, int error, String message)
            throws SplkIllegalArgumentException {
      // Check that the type matches the section type
      if (false == type.equals(getSectionType(section))) {
         SplkIllegalArgumentException e = new SplkIllegalArgumentException(error, message);
         e.logWarn();
         throw e;
      }
   }

   private void checkIsKeyValueMap(Map values, int error, String message) throws SplkIllegalArgumentException {
      // Verify that this map only contains string keys and values
      boolean throwException = false;

      // Go through all the keyvalues
      Iterator iterator = values.entrySet().iterator();
      while (iterator.hasNext() && !throwException) {
         Map.Entry entry = (Map.Entry) iterator.next();

         if (!(entry.getKey() instanceof String)) {
            throwException = true;
            break;
         }

         // Verify that the value is null or String
         // The value can be null
         Object value = entry.getValue();
         if (null != value && !(value instanceof String)) {
            throwException = true;
            break;
         }
      }

      if (throwException) {
         SplkIllegalArgumentException e = new SplkIllegalArgumentException(error, message);
         e.logWarn();
         throw e;
      }
   }

   private void checkIsStringList(List values, int error, String message) throws SplkIllegalArgumentException {
      // Go through all the objects in the list and check them
      Iterator iterator = values.iterator();
      while (iterator.hasNext()) {
         if (!(iterator.next() instanceof String)) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(error, message);
            e.logWarn();
            throw e;
         }
      }
   }

   private void checkIsLineItemsList(List values, int error, String message) throws SplkIllegalArgumentException {
      // Verify that this list only contains map objects
      boolean throwException = false;

      // Go through all the list objects
      Iterator iterator = values.iterator();
      while (iterator.hasNext() && !throwException) {
         Object item = iterator.next();

         if (!(item instanceof Map)) {
            throwException = true;
            break;
         }

         // Check that item is a key value item
         checkIsKeyValueMap((Map) item, error, message);
      }

      if (throwException) {
         SplkIllegalArgumentException e = new SplkIllegalArgumentException(error, message);
         e.logWarn();
         throw e;
      }
   }
}
