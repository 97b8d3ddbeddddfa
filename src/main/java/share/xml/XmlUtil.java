/*
 * Parses an XML string into a DOM Document.
 */
package share.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtil {
	public static Document parseXml(String xml) throws IOException, SAXException, ParserConfigurationException {
		// A new default factory is made on each call, so parsing is not namespace-aware; malformed
		// text throws SAXException.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
