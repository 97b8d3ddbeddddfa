/*
 * Sends form-encoded POST or query-string GET requests through one static, pooled Apache HTTP
 * client shared by all instances. get and post both go through send, which builds the request and
 * then takes one of two paths. Without a Handler it returns the HttpResponse directly. With one it
 * calls executeAsync, which executes the request on the calling thread, reads the body and posts
 * the status code and text to the Handler as a Message. After one such delivery the handler is
 * cleared, so later calls on the same object take the direct path and return the response.
 */
package com.f.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gallerex.core.manager.data.social.manager.SocialManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 網路通訊用物件
 */
public class HttpRequester2 {

	/**
	 * Built once in the static block; the thread-safe connection manager lets several instances
	 * and threads use it at the same time.
	 */
	private static final DefaultHttpClient client;

	static {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", sslSocketFactory, 443));

        HttpParams params = new BasicHttpParams();
        // Up to 30 pooled connections overall and also 30 per host, so a single host can take the
        // whole pool.
        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
        // Expect: 100-continue is off, so POST bodies go out with the headers without waiting for
        // an interim reply.
        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // 10 s to connect, and up to 70 s of silence while reading before a socket timeout.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 70000);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        client = new DefaultHttpClient(ccm, params);
    }

    /**
     * When set, send delivers results through this Handler and returns null; clearHandler empties
     * it after one delivery.
     */
    private Handler handler;

    public HttpRequester2(Handler h) {
        this.handler = h;
    }

    /**
     * @brief change InputStream to string 
     */
    public static String readStream(InputStream is) {
        // Stays empty unless the whole stream is read, so any exception or OutOfMemoryError
        // returns "" rather than partial text.
        String data = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing "\n" even if the source's last line had none, e.g.
                // "a\r\nb" becomes "a\nb\n".
                sb.append(line + "\n");
            }
            reader.close();
            data = sb.toString();
        } catch (Exception e) {
            // skip
        } catch (OutOfMemoryError e) {
            // skip
        }
        return data;
    }

    /**
     * 傳送HTTP請求, 支援GET/POST
     * 
     * @param requestType 1 for POST, 2 for GET
     */
    private HttpResponse send(String contentType, String url, Map<String, String> params, int requestType) {
        
        // Only POST puts a header in this map, so for GET it stays empty and no interceptor is
        // built.
        final Map<String, String> headers = new HashMap<String, String>();
    	if (requestType == 1) {
            headers.put("Content-Type", contentType);
        }

        HttpRequestInterceptor headerInterceptor = null;
        if (headers.size() > 0) {
        	headerInterceptor = new HttpRequestInterceptor() {

                @Override
                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    for (String name : headers.keySet()) {
                        // Headers already on the request are left as they are; only missing names
                        // are added.
                        if (!request.containsHeader(name)) {
                        	request.addHeader(name, headers.get(name));
                        }
                    }
                }

            };
        }

        if (requestType == 1) {
            HttpPost post = new HttpPost(url);
            post.addHeader("User-Agent", SocialManager.userAgent);
            post.addHeader("Fdt-Info", SocialManager.deviceInfo);
            post.addHeader("Fdt-Did", SocialManager.deviceId);

            List<NameValuePair> list = null;

            // Null or empty params leave list null, so the POST is sent without a body.
            if (params != null && params.size() > 0) {
                list = new ArrayList<NameValuePair>();
                for (String key : params.keySet()) {
                    BasicNameValuePair item = new BasicNameValuePair(key, params.get(key));
                    list.add(item);
                }
            }

            if (list != null) {
                try {
                    // Pairs are encoded as UTF-8 form data, e.g. {name: "a b"} becomes name=a+b,
                    // and the entity carries its own form Content-Type.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                    post.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    // skip
                }
            }

            // Without a body entity no Content-Type comes from the entity, so the headers apply here.
            if (headerInterceptor != null && post.getEntity() == null) {
                try {
                    // The interceptor is called directly with a null context rather than
                    // registered on the shared client, so it affects only this one request.
                    headerInterceptor.process(post, null);
                } catch (Exception e) {
                    // skip
                }
            }

            // With a handler the result arrives as a Message, and send falls through to return
            // null.
            if (handler != null) {
                this.executeAsync(client, post);
            } else {
                try {
                    // Exceptions from execute are swallowed and null is returned; on success the
                    // caller owns the response and its entity.
                    return client.execute(post);
                } catch (Exception e) {
                    // return null
                }
            }
        } else if (requestType == 2) {

            // format encoded query string
            url = this.buildUrl(url, params);
            // The URL now carries the encoded query string, and GET requests get none of the
            // custom headers that POST adds.
            HttpGet get = new HttpGet(url);

            if (handler != null) {
            	this.executeAsync(client, get);
            } else {
                try {
                    return client.execute(get);
                } catch (Exception e) {
                    // return null
                }
            }
        }

        return null;
    }

    /**
     * 清除handler, 允許物件被回收
     */
    private void clearHandler() {
        this.handler = null;
    }

    private void executeAsync(final HttpClient client, final HttpRequestBase request) {
    	
        // Needs a non-null handler, which send checks before calling this method.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        
        try {
        	// Asks for compressed bodies; only a gzip Content-Encoding is unwrapped below.
        	request.addHeader("Accept-Encoding", "gzip, deflate");
            // Blocks the calling thread until the response arrives; nothing here moves the work to
            // another thread.
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            String result = null;

            if (entity != null) {
                try {
                    InputStream instream = entity.getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                        instream = new GZIPInputStream(instream);
                    }

                    result = readStream(instream);
                    // CODE holds the HTTP status as a string and RESPONSE holds the decoded body,
                    // for error statuses as well as success.
                    data.putString("CODE", Integer.toString(status.getStatusCode()));
                    data.putString("RESPONSE", result);
                    msg.setData(data);
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    // A failure while reading the body keeps the real status code but replaces the
                    // body with "Network Error".
                    data.putString("CODE", Integer.toString(status.getStatusCode()));
                    data.putString("RESPONSE", "Network Error");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } else {
                data.putString("CODE", Integer.toString(status.getStatusCode()));
                data.putString("RESPONSE", "Network Error");
                msg.setData(data);
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // Failures before any status exists, such as timeouts or refused connections, are
            // reported as CODE "500".
            data.putString("CODE", "500");
            data.putString("RESPONSE", "Network Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }

        // Reached after every outcome, since all exceptions are caught above; dropping the Handler
        // lets it be collected.
        this.clearHandler();
    }

    public HttpResponse get(String url, Map<String, String> params) {
        // The null content type is never used, because send sets Content-Type only for POST.
        return this.send(null, url, params, 2);
    }

    public HttpResponse post(String url, Map<String, String> params) {
        return this.send("application/x-www-form-urlencoded", url, params, 1);
    }

    /**
     * @brief build query string & handle url
     */
    protected String buildUrl(String url, Map<String, String> params) {

        String query_url = url;
        if (!query_url.endsWith("?")) {
            query_url += "?";
        }

        List<NameValuePair> list = new LinkedList<NameValuePair>();
        if (params != null && params.size() > 0) {
            list = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                BasicNameValuePair item = new BasicNameValuePair(key, params.get(key));
                list.add(item);
            }
        }
        // Pairs appear in the params map's key iteration order.
        query_url += URLEncodedUtils.format(list, "utf-8");

        return query_url;
    }
}
