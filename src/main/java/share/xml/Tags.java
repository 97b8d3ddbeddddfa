/*
 * An array of Tag wrappers built from a NodeList or Node array, where non-Element nodes such as
 * text and comments are dropped. get returns an empty Tag, not null, for an index past the end.
 * The lookup helpers scan in order and stop at the first tag whose key attribute equals the value.
 */
package share.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tags implements Iterable<Tag> {
	Tag[] m_aTag;

	Tags() {
		m_aTag = new Tag[0];
	}
	Tags(NodeList nl) {
		List<Tag>tags = new ArrayList<Tag>();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				tags.add(new Tag((Element)node));
			}
		}
		m_aTag = tags.toArray(new Tag[0]);
	}
	Tags(Node[] as) {
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 0; i < as.length; i++) {
			Node node = as[i];
			if (node instanceof Element) {
				tags.add(new Tag((Element)node));
			}
		}
		m_aTag = tags.toArray(new Tag[0]);
	}
	Tags(Tag[] at) {
		m_aTag = new Tag[at.length];
		for (int i = 0; i < m_aTag.length; i++) {
			m_aTag[i] = new Tag(at[i]);
		}
	}
	public Tag get(int idx) {
		return idx < m_aTag.length? m_aTag[idx]: new Tag();
	}
	/**
	 * Every tag scanned before a match must carry the key attribute, since a null from getAttr
	 * would throw on equals. Example: for <c id="a" v="1"/><c id="b" v="2"/>, ("id","b","v")
	 * returns "2"; no match returns null.
	 */
	public String getMappingAttr(String key, String val, String mapping) {
		String mapping_val = null;
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			String key_val = tag.getAttr(key);
			if (key_val.equals(val)) {
				mapping_val = tag.getAttr(mapping);
				break;
			}
		}
		return mapping_val;
	}
	public int getMappingIntAttr(String key, String val, String mapping, int defMappedVal) {
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			String key_val = tag.getAttr(key);
			if (key_val.equals(val)) {
				defMappedVal = Integer.parseInt(tag.getAttr(mapping));
				break;
			}
		}
		return defMappedVal;
	}
	/**
	 * Returns the internal array, not a copy.
	 */
	public Tag[] getTags() {
		return m_aTag;
	}
	public Tag get_byAttr(String name, String val) {
		Tag ret = null;
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			if (tag.getAttr(name).equals(val)) {
				ret = tag;
				break;
			}
		}
		return ret;
	}
	public Iterator<Tag> iterator() {
		return new InnerIterator();
	}
	public int size() {
		return m_aTag.length;
	}
	/**
	 * Captures the array at creation; remove does nothing.
	 */
	private class InnerIterator implements Iterator<Tag> {
		int		m_nIndex		= 0;
		Tag[]	m_aTagNow	= m_aTag;

		public boolean hasNext() {
			return m_nIndex < m_aTagNow.length;
		}
		public Tag next() {
			Tag tag = m_aTagNow[m_nIndex];
			m_nIndex ++;
			return tag;
		}
		public void remove() {//nihil
		}
	}
}
