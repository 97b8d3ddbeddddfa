/*
 * Checked exception for XML load failures, built from a message or cause.
 */
package share.xml;

public class XMLParseException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public XMLParseException(String s) {
		super(s);
	}
	public XMLParseException(Throwable e) {
		super(e);
	}
}
