/*
 * Checked exception for a failed HTTP call that keeps the URL and status code, with 0 as the code
 * when none was received or given.
 */
package share.http;

public class HttpException extends Exception {

	private static final long serialVersionUID = -5325106113756075846L;

	private String m_strUrl;
	private int m_statusCode;
	
	public HttpException(String url){
		this(url, 0, (Throwable)null);
	}
	
	public HttpException(String url, int statusCode){
		this(url, statusCode, (Throwable)null);
	}
	
	public HttpException(String url, int statusCode, String msg){
		super(String.format("Calling Url=[%s] Code=[%d] With Error=[%s]", url, statusCode, msg));
		m_strUrl = url;
		m_statusCode = statusCode;
	}

	public HttpException(String url, int statusCode, Throwable e){
		// A null cause is allowed and shows as "null" in the message; a non-null cause is also
		// chained for stack traces.
		super(String.format("Calling Url=[%s] Code=[%d] with Exception=[%s]", url, statusCode, e!=null?e.getMessage():"null"), e);
		m_strUrl = url;
		m_statusCode = statusCode; 
	}
	
	public HttpException(String url, String msg){
		super(String.format("Calling Url=[%s] With Error=[%s]", url, msg));
		m_strUrl = url;
		m_statusCode = 0;
	}

	public HttpException(String url, Throwable e){
		this(url, 0, e);
	}
	
	public int getStatusCode(){
		return m_statusCode;
	}

	public String getUrl(){
		return m_strUrl;
	}
}
