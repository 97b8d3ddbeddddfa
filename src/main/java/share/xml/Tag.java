/*
 * Wraps one DOM Element, or none: a Tag without an element is the empty result that Tags.get hands
 * out for a missing index, and every accessor checks for it and returns null, an empty Tags or
 * does nothing. Copies made with Tag(Tag) share the same Element, so edits through either show up
 * in the Document.
 */
package share.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Tag {
	Element m_element;

	Tag() {}
	Tag(Element element) {
		m_element = element;
	}
	Tag(Tag tag) {
		m_element = tag.m_element;
	}
	public Tags children() {
		Tags tags = null;
		if (m_element == null) {
			tags = new Tags();
		} else {
			NodeList nl = m_element.getChildNodes();
			tags = new Tags(nl);
		}
		return tags;
	}
	public Tags children(Enum tagName) {
		return children(tagName.name());
	}
	/**
	 * Keeps only direct child elements whose name matches ignoring case, whereas getTags searches
	 * all descendants by exact DOM name.
	 */
	public Tags children(String tagName) {
		Tags children = children();
		List list = new ArrayList<Tag>();
		for (Tag c: children) {
			if (c.getName().equalsIgnoreCase(tagName)) {
				list.add(c);
			}
		}
		return new Tags((Tag[])list.toArray(new Tag[0]));
	}
	public String getAttr(Enum attrName) {
		return getAttr(attrName.name());
	}
	public String getAttr(String attrName) {
		String attrValue = null;
		if (m_element != null) {
			Attr attr = m_element.getAttributeNode(attrName);
			if (attr != null) {
				attrValue = attr.getValue();
			}
		}
		return attrValue;
	}
	/**
	 * Null for an empty Tag; otherwise the attribute names in NamedNodeMap order.
	 */
	public String[] getAttrs() {
		NamedNodeMap nnm;
		String[] as = null;
		if (m_element != null) {
			nnm = m_element.getAttributes();
			int len = nnm.getLength();
			as = new String[len];
			for (int i = 0; i < len; i++) {
				
				as[i] = nnm.item(i).getNodeName();
			}
		}
		return as;
	}
	public int getIntAttr(Enum attrName, int defValue) {
		return getIntAttr(attrName.name(), defValue);
	}
	public int getIntAttr(String attrName, int defValue) {
		String value = getAttr(attrName);
		// A missing or empty attribute gives defValue; other non-numeric text throws
		// NumberFormatException.
		return (value == null || value.equals(""))? defValue: Integer.parseInt(value);
	}
	public String getName() {
		return m_element != null? m_element.getTagName(): null;
	}
	public Tag getTag(Enum tagName) {
		return getTag(tagName.name());
	}
	public Tag getTag(String tagName) {
		return getTags(tagName).get(0);
	}
	public Tags getTags(Enum tagName) {
		return getTags(tagName.name());
	}
	public Tags getTags(String tagName) {
		return m_element != null? new Tags(m_element.getElementsByTagName(tagName)): new Tags();
	}
	public String getTextContent() {
		String ret = null;
		if (m_element != null) {
			// Reads and writes lock the Element object itself, so Tags sharing one Element
			// serialise against each other.
			synchronized (m_element) {
				ret = m_element.getTextContent();
			}
		}
		return ret;
	}
	public boolean isEmpty() {
		return m_element == null;
	}
	public void setContent(int content) {
		setContent(Integer.toString(content));
	}
	public void setContent(String content) {
		// A null content is ignored rather than clearing the text.
		if (content != null && m_element != null) {
			synchronized (m_element) {
				m_element.setTextContent(content);
			}
		}
	}
	public String toString() {
		return m_element != null? getName() + " " + getTextContent(): null;
	}
}
