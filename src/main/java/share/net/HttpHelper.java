/*
 * Thin blocking helpers over the Apache HttpClient fluent Request API; each call sends one
 * HTTP/1.1 request with timeouts in milliseconds. Get, GetByte and Post read the body through
 * returnContent, which throws HttpResponseException for a status of 300 or more. PostResponse
 * returns the raw response without checking the status.
 */
package share.net;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.fluent.Content;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;

public class HttpHelper
{
    public static String Get(String sUrl) throws IOException
    {
        // Waits up to 5 s to connect and up to 100 s between reads of the response.
        Content c = Request.Get(sUrl).version(HttpVersion.HTTP_1_1).connectTimeout(5000).socketTimeout(100000).execute()
                .returnContent();
        return c.asString();
    }

    public static byte[] GetByte(String sUrl) throws IOException
    {
        Content c = Request.Get(sUrl).version(HttpVersion.HTTP_1_1).connectTimeout(5000).socketTimeout(20000).execute()
                .returnContent();
        return c.asBytes();
    }

    public static byte[] GetByte(String sUrl, int connectTimeout, int socketTimeout)
            throws IOException
    {
        Content c = Request.Get(sUrl).version(HttpVersion.HTTP_1_1).connectTimeout(connectTimeout)
                .socketTimeout(socketTimeout).execute().returnContent();
        return c.asBytes();
    }

    /**
     * With a date, the request sends If-Modified-Since; a 304 Not Modified reply is 300 or more,
     * so it surfaces as HttpResponseException rather than as an empty array. A null date falls
     * back to a plain GET.
     */
    public static byte[] GetByte(String sUrl, Date tsLastModified, int connectTimeout,
            int socketTimeout) throws IOException, HttpResponseException
    {
        if (tsLastModified == null)
            return GetByte(sUrl, connectTimeout, socketTimeout);
        Content c =
                Request.Get(sUrl).setIfModifiedSince(tsLastModified).version(HttpVersion.HTTP_1_1).connectTimeout(connectTimeout)
                        .socketTimeout(socketTimeout).execute().returnContent();
        return c.asBytes();
    }

    public static String Post(String strUrl, String strPostmsg) throws IOException
    {
        // Sends the body as text/json in UTF-8 and allows 5 s each for connecting and for reading.
        Content c =
                Request.Post(strUrl).version(HttpVersion.HTTP_1_1).connectTimeout(5000).socketTimeout(5000)
                        .bodyString(strPostmsg, ContentType.create("text/json", "UTF-8")).execute()
                        .returnContent();
        return c.asString();
    }

    public static HttpResponse PostResponse(String strUrl, String strPostmsg, ContentType cType)
            throws IOException
    {
        HttpResponse response =
                Request.Post(strUrl).version(HttpVersion.HTTP_1_1).connectTimeout(100000).socketTimeout(100000)
                        .bodyString(strPostmsg, cType).execute().returnResponse();
        return response;
    }

}
