/*
 * Base for XML configuration readers: parse loads the file named at construction into a Doc, keeps
 * it, and hands it to the subclass's doParse. The typed getters, the setters and saveFile then all
 * work on that kept Doc, so parse must run first. IElement lets a caller give a tag name and its
 * fallback value in one object.
 */
package share.config.parser;

import share.log.FLogger;
import share.xml.Doc;
import share.xml.XMLParseException;

public abstract class BaseParser<ReturnType> {

    public interface IElement {
	String name();
	int getDefaultInt();
	boolean getDefaultBoolean();
	String getDefaultString();
    }
    
    String m_sFile;
    Doc m_doc;
    
    public BaseParser(String sFile) {
	m_sFile = sFile;
    }
    
    /**
     * Called by parse with the freshly loaded document; whatever it returns is what parse returns.
     */
    public abstract ReturnType doParse(Doc doc);

    public String getFile() {
        return m_sFile;
    }

    public ReturnType parse() {
	try {
	    m_doc = Doc.parseFile(m_sFile);
	    return doParse(m_doc);
	} catch (XMLParseException e) {
	    FLogger.getLogger(BaseParser.class).assertException(e);
	    return null;
	}
    }    

    public boolean parseBoolean(String sTagName, boolean defaultValue) {
	String val = m_doc.getTagContent(sTagName);
	if (val != null) {
	    // Boolean.valueOf is true only for "true" in any letter case, so a present tag holding
	    // "yes" or "1" gives false, not the default.
	    return Boolean.valueOf(val).booleanValue();
	}

	return defaultValue;
    }

    public boolean parseBoolean(IElement element) {
	// The element's name() serves as the tag name, and its own default is the fallback.
	return parseBoolean(element.name(), element.getDefaultBoolean());
    }

    public int parseInt(String sTagName, int defaultValue) {
	return m_doc.getTagIntContent(sTagName, defaultValue);
    }

    public int parseInt(IElement element) {
	return parseInt(element.name(), element.getDefaultInt());
    }

    public String parseString(String sTagName, String defaultValue) {
	return m_doc.getTagStringContent(sTagName, defaultValue);
    }

    public String parseString(IElement element) {
	return parseString(element.name(), element.getDefaultString());
    }

    public String parseString(Doc doc, String sTagName, String defaultValue) {
	// Reads from the given doc rather than the one parse stored, so it does not depend on parse
	// having run.
	return doc.getTagStringContent(sTagName, defaultValue);
    }

    public String parseString(Doc doc, IElement element) {
	return parseString(doc, element.name(), element.getDefaultString());
    }

    public boolean saveFile(String sFileName) {
	return m_doc.saveFile(sFileName);
    }

    public void setContent(IElement element, int val) {
	m_doc.setTagContent(element.name(), val);
    }

    public void setContent(IElement element, String val) {
	m_doc.setTagContent(element.name(), val);
    }
}
