/*
 * Wraps a W3C DOM Document for reading, editing and writing XML. Text is parsed through XmlUtil,
 * with its IO, SAX and parser-configuration errors turned into XMLParseException; parseBytes and
 * parseFile first choose a charset from the XML declaration. Name lookups go through getTags over
 * the whole document, single-tag accessors take its first match, and Enum overloads pass the
 * constant's name. Edits change the held Document in place, and saveFile or toXmlString serialise
 * it.
 */
package share.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import share.util.FileUtil;
import share.util.StringUtil;

public class Doc {
	Document m_doc;

	public Doc(String xml) throws XMLParseException {
		try {
			m_doc = XmlUtil.parseXml(xml);
		} catch (IOException e) {
			throw new XMLParseException(e);
		} catch (SAXException e) {
			throw new XMLParseException(e);
		} catch (ParserConfigurationException e) {
			throw new XMLParseException(e);
		}
	}
	public Doc(Document doc) {
		m_doc = doc;
	}
	/**
	 * Decodes with the platform charset just to read the text between the first <? and the next
	 * ?>, splits it on single spaces and takes the first token starting with encoding=" or
	 * encoding='. For encoding="ISO-8859-1" the part after encoding= goes to trimQuote. No
	 * declaration, no such token, or a spaced form like encoding = "x" gives UTF-8.
	 */
	static String getEncoding(byte[] b) {
		String xml = new String(b);
		int spos = xml.indexOf("<?");
		int epos = xml.indexOf("?>", spos+2);
		if (spos >= 0 && epos >= 0) {
			String ht = xml.substring(spos+2, epos).trim();
			String[] headtags = ht.split(" ");
			for (String h: headtags) {
				h = h.trim();
				if (h.startsWith("encoding=" + "\"")) {
					return StringUtil.trimQuote(h.substring("encoding=".length()));
				}
				if (h.startsWith("encoding=" + "'")) {
					return StringUtil.trimSurround(h.substring("encoding=".length()), '\'');
				}
			}
			return "UTF-8";
		} else {
			return "UTF-8";
		}
	}
	/**
	 * Unlike parseFile, this keeps the declared name's case and trims whitespace around the
	 * decoded text; an unknown charset name becomes XMLParseException.
	 */
	public static Doc parseBytes(byte[] b) throws XMLParseException {
		try {
			String encoding = getEncoding(b);
			String xml = new String(b, encoding).trim();
			return new Doc(xml);
		} catch (UnsupportedEncodingException e) {
			throw new XMLParseException(e);
		}
	}
	public static Doc parseFile(String fileName) throws XMLParseException {
		try {
			byte[] b = FileUtil.loadBytes(fileName);
			// A null from loadBytes is reported as a missing file.
			if (b == null) {
				throw new XMLParseException("File not found: " + fileName);
			}
			String encoding = getEncoding(b).toUpperCase();
			String xml = new String(b, encoding);
			return new Doc(xml);
		} catch (UnsupportedEncodingException e) {
			throw new XMLParseException(e);
		}
	}
	public Tag getTag(Enum tagName) {
		return getTag(tagName.name());
	}
	/**
	 * Never null: Tags.get(0) returns an empty Tag when nothing matches, so getTagContent then
	 * yields null.
	 */
	public Tag getTag(String tagName) {
		return getTags(tagName).get(0);
	}
	public String getTagContent(Enum tagName) {
		return getTagContent(tagName.name());
	}
	public String getTagContent(String tagName) {
		return getTag(tagName).getTextContent();
	}
	public int getTagIntContent(Enum tagName, int defValue) {
		return getTagIntContent(tagName.name(), defValue);
	}
	public int getTagIntContent(String tagName, int defValue) {
		String content = getTagContent(tagName);
		// Only a missing tag gives defValue; present but empty or non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		return content != null? Integer.parseInt(content): defValue;
	}
	public String getTagStringContent(Enum tagName, String defValue) {
		return getTagStringContent(tagName.name(), defValue);
	}
	public String getTagStringContent(String tagName, String defValue) {
		String content =  getTagContent(tagName);
		return content != null? content: defValue;
	}
	public Tags getTags(Enum tagName) {
		return getTags(tagName.name());
	}
	public Tags getTags(String tagName) {
		NodeList nl = m_doc.getElementsByTagName(tagName);
		return new Tags(nl);
	}
	/**
	 * Returns true only when the identity transform finished; any Throwable is printed and gives
	 * false.
	 */
	public boolean saveFile(String fileName) {
		boolean b = false;
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(m_doc);
			StreamResult result = new StreamResult(new File(fileName));
			transformer.transform(source, result);
			b = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return b;
	}
	public void setTagContent(String tagName, int content) {
		Tag tag = getTag(tagName);
		if (tag != null) {
			tag.setContent(content);
		}
	}
	public void setTagContent(String tagName, String content) {
		Tag tag = getTag(tagName);
		if (tag != null) {
			tag.setContent(content);
		}
	}
	/**
	 * On any failure the error is dropped and null is returned.
	 */
	public String toXmlString() {
		String xml = null;
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(m_doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);
			xml = sw.getBuffer().toString();
		} catch (Throwable e) {}
		return xml;
	}
}
