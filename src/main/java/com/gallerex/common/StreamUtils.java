package com.gallerex.common;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /**
     * Closes the stream, ignoring null and any error on closing.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
