package com.gallerex.thridparty.im;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the cached IM token so it is not kept as plain text in the preferences. Both ways give
 * "" for an empty or undecodable value.
 */
public class TokenCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] MASK = "gallerex.im.token".getBytes(UTF8);

    public String encode(String plain) {
        if (plain == null || plain.length() == 0) return "";
        return Base64.encodeToString(xor(plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        if (encoded == null || encoded.length() == 0) return "";
        try {
            return new String(xor(Base64.decode(encoded, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ MASK[i % MASK.length]);
        }
        return out;
    }
}
