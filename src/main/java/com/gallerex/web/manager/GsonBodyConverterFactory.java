package com.gallerex.web.manager;

import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Retrofit converter factory. It passes String response bodies through as raw text and runs every
 * other type through Gson. Request bodies are always sent with a UTF-8 JSON media type.
 */
public class GsonBodyConverterFactory<T> extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson;

    /**
     * Create an instance using the supplied {@link Gson} object for conversion.
     * Encoding to JSON and decoding from JSON (when no charset is specified by a
     * header) will use UTF-8.
     */
    private GsonBodyConverterFactory(Gson gson) {
        // Rejecting a null Gson here makes a bad setup fail at construction, not later in the
        // middle of a request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     * Encoding to JSON and decoding from JSON (when no charset is specified by a
     * header) will use UTF-8.
     */
    public static GsonBodyConverterFactory create() {
        // Uses a Gson with default settings. Call create(Gson) to register custom type adapters.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonBodyConverterFactory create(Gson gson) {
        return new GsonBodyConverterFactory<>(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // String responses skip Gson entirely, so the caller gets the body text exactly as
        // received, even when it is not valid JSON.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    return value.string();
                }
            };
        }else {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // charStream decodes with the charset from the response Content-Type, and
                    // falls back to UTF-8 when none is given.
                    Reader reader = value.charStream();
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        // Closing releases the response body. A failure to close is swallowed so
                        // it cannot replace the parsed result or the parse exception.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                //  ignore
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // String and JSONObject arguments are sent via toString as text that is already
        // serialized. Running them through Gson instead would wrap a string in quotes.
        if (String.class.equals(type) || JSONObject.class.equals(type)) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) throws IOException {
                    return RequestBody.create(MEDIA_TYPE, value.toString());
                }
            };
        }else {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) throws IOException {
                    return toBody(value);
                }

                public RequestBody toBody(Object value) throws IOException {
                    // Every other type is serialized by Gson, and a null value becomes the JSON
                    // literal null.
                    String json = gson.toJson(value);
                    return RequestBody.create(MEDIA_TYPE, json);
                }
            };
        }
    }
}
