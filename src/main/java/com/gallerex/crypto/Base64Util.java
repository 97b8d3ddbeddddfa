/*
 * Static helpers that Base64-encode and decode, either between streams or on whole byte arrays.
 * The stream methods pump data through copy into a Base64OutputStream or out of a
 * Base64InputStream. The byte-array forms run those over in-memory streams and turn any
 * IOException, such as one from malformed decode input, into a RuntimeException.
 */
package com.gallerex.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Util {

    public static void decode(InputStream source, OutputStream target)
        throws IOException {
        copy(new Base64InputStream(source), target);
    }

    public static void encode(InputStream source, OutputStream target,
                              int lineLength) throws IOException {
        Base64OutputStream bos = new Base64OutputStream(target, lineLength);
        copy(source, bos);
        // Flushes the last one or two bytes with padding but does not close target, which stays
        // with the caller.
        bos.encodeBlock();
    }

    public static byte[] encode(byte[] input) throws RuntimeException {
        // A line length of 0 emits one unbroken line.
        return encode(input, 0);
    }

    public static byte[] encode(byte[] input, int lineLength)
        throws RuntimeException {
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encode(in, out, lineLength);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try { in.close(); } catch (Throwable t) {}
            try { out.close(); } catch (Throwable t) {}
        }
        // A ByteArrayOutputStream still returns its contents after close.
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out)
        throws IOException {
        // Copies in chunks of up to 1024 bytes until read returns -1, and closes neither stream.
        byte[] buf = new byte[1024];
        while (true) {
            int bytesRead = in.read(buf);
            if (bytesRead == -1) break;
            out.write(buf, 0, bytesRead);
        }
    }

    /**
     * Decode base 64 data.
     *
     * @param input - base 64 data to decode
     * @return      - decoded byte array
     */
    public static byte[] decode(byte[] input) throws RuntimeException {
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decode(in, out);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try { in.close(); } catch (Throwable t) {}
            try { out.close(); } catch (Throwable t) {}
        }
        return out.toByteArray();
    }
}
