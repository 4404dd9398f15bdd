package com.melbevik.xml;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Static Utilities class for XML utility functions
 */
public class XmlUtils {

    /***********************************************************************/
    // private constructor (static utilities class)
    /***********************************************************************/
    private XmlUtils() {
    }  

    /***********************************************************************/
    // static public static methods
    /***********************************************************************/
    /**
     * Utility function to get root element of document
     * @param doc
     * @return root element
     * @throws SplkIllegalArgumentException
     */
  public static Element getRootElement(Document doc) throws SplkIllegalArgumentException {
		ExceptionUtils.isNull(doc, "Document");

    Element root = null;
    try {
      root = doc.getRootElement();
    }
    catch (IllegalStateException e) {
    		SplkIllegalArgumentException ne = new SplkIllegalArgumentException(9999, "Getting root element", e);
			ne.logWarn();
			throw ne;
    }

    return root;
	}  // public static Element getRootElement(Document doc)

    /**
     * Utility function to check that the root element has the expected tag
     * @param root
     * @param tag
     * @throws SplkIllegalArgumentException
     * @throws SplkUnknownXmlTagException
     */
  public static void checkTag(Element root, String tag) throws SplkIllegalArgumentException, SplkUnknownXmlTagException {
		ExceptionUtils.isNull(root, "Root");
		ExceptionUtils.isNull(tag, "Tag");

    String rootTag = root.getName();
    // The match is exact and case-sensitive on the root element's name.
    if (!tag.equals(rootTag)) {
      // This failure is logged as an error, while the other failures in this class are logged as
      // warnings.
      SplkUnknownXmlTagException e = new SplkUnknownXmlTagException(9999, rootTag+" root tag is not valid for "+tag);
			e.logError();
			throw e;
      
    }
	}  // public static void checkTag(Element root, String tag)

    /**
     * Utility function to get document object from Input stream
     * @param is input steam containing XML document
     * @return JDOM Document
     * @throws SplkIllegalArgumentException
     */
  public static Document buildDocument(InputStream is) throws SplkIllegalArgumentException, SplkXmlParsingException {
		ExceptionUtils.isNull(is, "Input stream");

    Document doc = null;

    try {
      // Build doc from the input stream, without resolving external entities
      SAXBuilder builder = new SAXBuilder();
      // Turning off external general and parameter entities keeps the parser from pulling in files
      // or network resources that the document refers to.
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(is);
    }
    catch (Exception e) {
      // The broad catch makes parse errors, read errors and unsupported-feature errors from
      // setFeature all surface as one SplkXmlParsingException with the original as its cause.
      SplkXmlParsingException ne = new SplkXmlParsingException(9999, "Problems parsing XML.", e);
			ne.logWarn();
			throw ne;
    }

    return doc;
  }

    /**
     * Utility function to get document object from filename
     * @param filename XML file name to parse to a document
     * @return JDOM Document
     * @throws SplkObjectNotFoundException
     * @throws SplkXmlParsingException
     */
  public static Document getFileDocument(String filename) throws SplkObjectNotFoundException, SplkAccessException, SplkIllegalArgumentException, SplkXmlParsingException {

    InputStream is = FileUtils.getFileInputStream(filename);

    Document doc = null;
    try {
      doc = buildDocument(is);
    }
    finally {
      // A close failure is ignored because parsing has already finished by this point.
      try {
        is.close();
      }
      catch (IOException e) {}
    }

    return doc;
  }

}  // public class XmlUtils
