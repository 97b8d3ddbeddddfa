/*
 * Blocking HTTP GET, DELETE and POST helpers built on one pooled connection manager per instance.
 * Each call makes a fresh client over the shared pool with the caller's timeout, sends the
 * request, and treats any status other than 200 as failure: the body is drained so the connection
 * goes back to the pool, and an HttpException carrying the status is thrown. Every other Exception
 * raised inside a call is wrapped in an HttpException too. fini shuts the pool down, after which
 * every request method fails.
 */
package share.http;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpService {
	public static final int DEFAULT_TIMEOUT = 30000;
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final int CONNECTION_PER_HOST = 400;
	/**
	 * The total cap equals the per-route cap, so one host may take the whole pool of 400
	 * connections.
	 */
	public static final int CONNECTION_MAX = CONNECTION_PER_HOST;
	/**
	 * Shared instance for callers that need no pool sizes of their own; createService builds a
	 * separate pool each time.
	 */
	public static final HttpService Default = new HttpService(CONNECTION_PER_HOST, CONNECTION_MAX);
	
	private final Logger log = Logger.getLogger(HttpService.class);
	/**
	 * Set to null by fini; getHttpClient checks it to refuse new requests.
	 */
	private ThreadSafeClientConnManager m_cm;
	
	private HttpService(int perHost, int maxTotal){
		m_cm = new ThreadSafeClientConnManager();
		m_cm.setDefaultMaxPerRoute(perHost);
		m_cm.setMaxTotal(maxTotal);
	}
	
	/**
	 * Turns each map entry into a name/value pair and URL-encodes them in charset as the POST
	 * body, in the map's iteration order; an empty map gives an empty body.
	 */
	private HttpEntity EncodeFormData(Map<String, String> params, String charset)  throws Exception {
		List<NameValuePair> paraList = new ArrayList<NameValuePair>(params.size());
		
		for(Map.Entry<String, String> n_v : params.entrySet()){
			paraList.add( new BasicNameValuePair(n_v.getKey(), n_v.getValue()) );
		}
		
		return new UrlEncodedFormEntity(paraList, charset);
	}

	
	public static HttpService createService(int perHost, int maxTotal){
		return new HttpService(perHost, maxTotal);
	}
	
	public static HttpService getDefault(){
		return Default;
	}
	
	/**
	 * A new client per call is cheap because the connections live in m_cm; the timeout applies
	 * both to opening a connection and to waiting for data.
	 */
	private HttpClient getHttpClient(int timeout) throws Exception {
		if(m_cm == null){
			throw new Exception("ConnectionManager is already shutdown");
		}
		
		// Zero or negative means the default, so a timeout of -5 becomes 30000 ms.
		timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
		
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
	    HttpConnectionParams.setSoTimeout(params, timeout);
	    return new DefaultHttpClient(m_cm, params);  
	}
	
	private void setReqHeaders(HttpRequestBase request, Map<String, String> reqHeaders){
		for(Map.Entry<String, String> entry : reqHeaders.entrySet()){
			// addHeader appends rather than replacing an existing header of the same name.
			request.addHeader(entry.getKey(), entry.getValue());
		}
	}

	private void setRespHeaders(HttpResponse response, Map<String, String> respHeaders){
		Header[] headers = response.getAllHeaders();
		
		for(int i=0; i<headers.length; ++i){
			// put overwrites, so when a response repeats a header name such as Set-Cookie only the
			// last value stays in the map; the map belongs to the caller and is filled in place.
			respHeaders.put(headers[i].getName(), headers[i].getValue());
		}
	}

	/**
	 * A second call does nothing because of the null check, and the finally clears m_cm even if
	 * shutdown throws.
	 */
	public void fini(){
		if(m_cm != null){
			try {
				m_cm.shutdown();
			} catch (Exception e) {
				log.error(String.format("Exception at HttpService.fini() = [%s]", e.getMessage()));
			} finally {
				m_cm = null;
			}
		}
	}
	
	public String getData(String url) throws HttpException {
		return getData(url, DEFAULT_TIMEOUT, DEFAULT_ENCODING, null, null); 
	}
	
	public String getData(String url, int timeout) throws HttpException {
		return getData(url, timeout, DEFAULT_ENCODING, null, null); 
	}
	
	public String getData(String url, int timeout, String charset) throws HttpException {
		return getData(url, timeout, charset, null, null); 
	}
	
	/**
	 * status lives outside the try so that a failure after the response arrives, such as while
	 * decoding the body, is reported with the real code rather than 0.
	 */
	public String getData(String url, int timeout, String charset, Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException{
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpGet get = new HttpGet(url);
			if(reqHeaders != null){
				setReqHeaders(get, reqHeaders);
			}
			
			HttpResponse response = client.execute(get);
			status = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success, so 201 or 204 also throw; the body is drained
			// first to release the connection back to m_cm, otherwise the pooled connection stays
			// leased.
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
			
			HttpEntity entity = response.getEntity();
			// A null or empty charset falls back to UTF-8; EntityUtils uses it only when the
			// response's content type names no charset.
			charset = Strings.isNullOrEmpty(charset)?DEFAULT_ENCODING:charset;
			
			if(respHeaders != null){
				// Response headers are copied only on success, so a non-200 call leaves
				// respHeaders untouched.
				setRespHeaders(response, respHeaders);
			}
			
			return EntityUtils.toString(entity, charset);
		} catch(HttpException he){
			throw he;
		} catch (Exception e) {
			// status is still 0 if the failure came before any response, for example a connect
			// timeout or a shut-down pool.
			throw new HttpException(url, status, e);
		}
	}
	
	/**
	 * Same flow as getData, but it sends DELETE and returns the response body as text.
	 */
	public String getDelete(String url, int timeout, String charset, Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException{
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpDelete get = new HttpDelete(url);
			if(reqHeaders != null){
				setReqHeaders(get, reqHeaders);
			}
			
			HttpResponse response = client.execute(get);
			status = response.getStatusLine().getStatusCode();
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
			
			HttpEntity entity = response.getEntity();
			charset = Strings.isNullOrEmpty(charset)?DEFAULT_ENCODING:charset;
			
			if(respHeaders != null){
				setRespHeaders(response, respHeaders);
			}
			
			return EntityUtils.toString(entity, charset);
		} catch(HttpException he){
			throw he;
		} catch (Exception e) {
			throw new HttpException(url, status, e);
		}
	}

	public String getDeleteData(String url) throws HttpException {
		return getDelete(url, DEFAULT_TIMEOUT, DEFAULT_ENCODING, null, null); 
	}
	
	public String getDeleteData(String url, int timeout) throws HttpException {
		return getDelete(url, timeout, DEFAULT_ENCODING, null, null); 
	}

	public byte[] getRawData(String url) throws HttpException {
		return getRawData(url, DEFAULT_TIMEOUT, null, null); 
	}
	
	public byte[] getRawData(String url, int timeout) throws HttpException {
		return getRawData(url, timeout, null, null); 
	}

	/**
	 * Returns the body bytes undecoded; they are read before the headers are copied, so a read
	 * failure leaves respHeaders unchanged.
	 */
	public byte[] getRawData(String url, int timeout, Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException {
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpGet get = new HttpGet(url);
			if(reqHeaders != null){
				setReqHeaders(get, reqHeaders);
			}
			
			HttpResponse response = client.execute(get);
			status = response.getStatusLine().getStatusCode();
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
			
			HttpEntity entity = response.getEntity();
			
			byte[] data = EntityUtils.toByteArray(entity);
			
			if(respHeaders != null){
				setRespHeaders(response, respHeaders);
			}
			
			return data;
		} catch(HttpException he){
			throw he;
		} catch (Exception e) {
			throw new HttpException(url, status, e);
		}
	}
	
	/**
	 * charsetIn encodes the form fields and charsetOut decodes the reply; both are UTF-8 in this
	 * overload.
	 */
	public String postForm(String url, Map<String, String> paramMap) throws HttpException {
		return postForm(url, paramMap, DEFAULT_ENCODING, DEFAULT_TIMEOUT, DEFAULT_ENCODING, null, null); 
	}
	
	public String postForm(String url, Map<String, String> paramMap, String charsetIn) throws HttpException {
		return postForm(url, paramMap, charsetIn, DEFAULT_TIMEOUT, DEFAULT_ENCODING, null, null); 
	}

	public String postForm(String url, Map<String, String> paramMap, String charsetIn, int timeout) throws HttpException {
		return postForm(url, paramMap, charsetIn, timeout, DEFAULT_ENCODING, null, null); 
	}

	public String postForm(String url, Map<String, String> paramMap, String charsetIn, int timeout, String charsetOut) throws HttpException {
		return postForm(url, paramMap, charsetIn, timeout, charsetOut, null, null); 
	}

	public String postForm(String url, Map<String, String> paramMap, String charsetIn, int timeout, String charsetOut, 
			               Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException {
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpPost post = new HttpPost(url);
			if(reqHeaders != null){
				setReqHeaders(post, reqHeaders);
			}
	                
			// The form body is built after the headers are set; a charsetIn that is not supported
			// fails here and comes back as an HttpException with status 0.
			post.setEntity( EncodeFormData(paramMap, charsetIn) );

			HttpResponse response = client.execute(post);

			status = response.getStatusLine().getStatusCode();
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
	        
			HttpEntity entity = response.getEntity();
			charsetOut = Strings.isNullOrEmpty(charsetOut) ? DEFAULT_ENCODING : charsetOut;

			if(respHeaders != null){
				setRespHeaders(response, respHeaders);
			}
			
			return EntityUtils.toString(entity, charsetOut);
		} catch (HttpException he){
			throw he;
		} catch (Exception e) {
			throw new HttpException(url, status, e);
		}
	}
	
	public byte[] postFormGetBytes(String url, Map<String, String> paramMap) throws HttpException {
		return postFormGetBytes(url, paramMap, DEFAULT_ENCODING, DEFAULT_TIMEOUT, null, null); 
	}

	public byte[] postFormGetBytes(String url, Map<String, String> paramMap, String charsetIn) throws HttpException {
		return postFormGetBytes(url, paramMap, charsetIn, DEFAULT_TIMEOUT, null, null); 
	}

	public byte[] postFormGetBytes(String url, Map<String, String> paramMap, String charsetIn, int timeout) throws HttpException {
		return postFormGetBytes(url, paramMap, charsetIn, timeout, null, null); 
	}
	
	/**
	 * Same flow as postForm, but it returns the reply bytes undecoded instead of text.
	 */
	public byte[] postFormGetBytes(String url, Map<String, String> paramMap, String charsetIn, int timeout, 
			                       Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException {
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpPost post = new HttpPost(url);
			if(reqHeaders != null){
				setReqHeaders(post, reqHeaders);
			}
	                
			post.setEntity( EncodeFormData(paramMap, charsetIn) );

			HttpResponse response = client.execute(post);

			status = response.getStatusLine().getStatusCode();
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
	        
			HttpEntity entity = response.getEntity();

			byte[] data = EntityUtils.toByteArray(entity);
			
			if(respHeaders != null){
				setRespHeaders(response, respHeaders);
			}
			
			return data;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(url, status, e);
		}
	}

	/**
	 * Posts data unchanged and sets no content type itself, so any Content-Type the server needs
	 * must come in through reqHeaders; the reply comes back as raw bytes.
	 */
	public byte[] postRawData(String url, byte[] data, int timeout, Map<String, String> reqHeaders, Map<String, String> respHeaders) throws HttpException {
		int status = 0;

		try {
			HttpClient client = getHttpClient(timeout);
			HttpPost post = new HttpPost(url);
			if(reqHeaders != null){
				setReqHeaders(post, reqHeaders);
			}
	                
			post.setEntity( new ByteArrayEntity(data) );

			HttpResponse response = client.execute(post);

			status = response.getStatusLine().getStatusCode();
			if( status != 200 ){
				EntityUtils.consume(response.getEntity());
				throw new HttpException(url, status);
			}
	        
			HttpEntity entity = response.getEntity();

			byte[] retData = EntityUtils.toByteArray(entity);
			
			if(respHeaders != null){
				setRespHeaders(response, respHeaders);
			}
			
			return retData;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(url, status, e);
		}
	}
}
