/*
 * Unchecked exception that DataMgr.add throws when the key already has a value.
 */
package share.util;

public class DataMgrException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public DataMgrException(String _msg) {
		super(_msg);
	}
}
