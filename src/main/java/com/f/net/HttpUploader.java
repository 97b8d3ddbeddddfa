/*
 * Sends a multipart/form-data POST on the calling thread and then posts one Message to the
 * handler, whether the request succeeded or failed with an IOException. postWithFile puts a single
 * Uri into a files map under fileFieldName and passes it to postWithFiles. postWithFiles builds
 * the whole body in memory with buildBody, opens the connection with that exact length, writes the
 * body in CHUNK pieces while reporting progress, and reads the reply. The public fields are read
 * each time a body is built, so changing them affects every later post.
 */
package com.f.net;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.manager.SocialManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts params and files as multipart/form-data. Like HttpRequester2 in handler mode, the result
 * goes to the handler as one Message with "CODE" and "RESPONSE"; the progress listener, if any,
 * gets the body size and then the bytes sent.
 */
public class HttpUploader {
	/**
	 * Part delimiter: buildBody writes it as --BOUNDARY before each part and --BOUNDARY-- at the
	 * end, and the Content-Type header announces the same value.
	 */
	private static final String BOUNDARY = "----HttpUploaderBoundary7MA4YWxkTrZu0gW";
	private static final int CHUNK = 8192;

	/**
	 * fileFieldName is the field postWithFile uses; fileName and mimeType go into the headers of
	 * every file part, so several files in one post share them.
	 */
	public String fileFieldName = "file";
	public String fileName = "file";
	public String mimeType = "application/octet-stream";

	private ResponseHandler handler;
	private ResponseHandler.ProgressListener progress;

	public HttpUploader(ResponseHandler handler, ResponseHandler.ProgressListener progress) {
		this.handler = handler;
		this.progress = progress;
	}

	public void postWithFile(String url, HashMap<String, String> params, Uri file) {
		HashMap<String, Uri> files = new HashMap<String, Uri>();
		// A null file still posts the params, just without a file part.
		if (file != null) {
			files.put(fileFieldName, file);
		}
		postWithFiles(url, params, files);
	}

	/**
	 * files maps each form field name to the content to send under it.
	 */
	public void postWithFiles(String url, HashMap<String, String> params, HashMap<String, Uri> files) {
		// These defaults are reported when an IOException stops the request before a status is
		// read. Once the status is known, code keeps it even if reading the body then fails, and
		// response stays at its default.
		String code = "500";
		String response = "Network Error";
		HttpURLConnection conn = null;
		try {
			// The body is built before connecting because fixed-length streaming needs its exact
			// size up front; the content of every file is read fully into memory here.
			byte[] body = buildBody(params, files);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(70000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("User-Agent", SocialManager.userAgent);
			conn.setRequestProperty("Fdt-Info", SocialManager.deviceInfo);
			conn.setRequestProperty("Fdt-Did", SocialManager.deviceId);

			if (progress != null) {
				progress.onTotal(body.length);
			}
			OutputStream out = conn.getOutputStream();
			// Example: a 20000-byte body is written as 8192, 8192 and 3616 bytes, and onProgress
			// receives 8192, 16384 and 20000, so the last report equals the total given to
			// onTotal.
			for (int off = 0; off < body.length; off += CHUNK) {
				out.write(body, off, Math.min(CHUNK, body.length - off));
				if (progress != null) {
					progress.onProgress(Math.min(off + CHUNK, body.length));
				}
			}
			out.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which may be null; a null
			// stream gives an empty response.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			code = Integer.toString(status);
			response = in == null ? "" : HttpRequester2.readStream(in);
		} catch (IOException e) {
			// reported as code 500 below
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Sent after the connection is closed, with CODE holding the status as text, for example
		// "200", or "500" after an IOException.
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("CODE", code);
		data.putString("RESPONSE", response);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private byte[] buildBody(Map<String, String> params, Map<String, Uri> files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Params come first, in the HashMap's iteration order, each as a plain field; a null value
		// is sent as an empty string.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
				write(body, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
			}
		}
		if (files != null) {
			// Each file part copies the Uri's whole content through the content resolver, and the
			// trailing CRLF ends the part before the next delimiter.
			for (Map.Entry<String, Uri> e : files.entrySet()) {
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + fileName + "\"\r\n");
				write(body, "Content-Type: " + mimeType + "\r\n\r\n");
				InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(e.getValue());
				try {
					byte[] buf = new byte[CHUNK];
					int n;
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				write(body, "\r\n");
			}
		}
		// With no params and no files, the body is only this closing line.
		write(body, "--" + BOUNDARY + "--\r\n");
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
