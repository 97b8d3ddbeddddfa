package pkt.codec;

import com.gallerex.crypto.Base64Util;

import share.util.Charsets;

/**
 * base64 for byte fields in the JSON form of packets.
 */
public class CodecUtil
{
    public static String base64(byte[] bytes)
    {
        return new String(Base64Util.encode(bytes), Charsets.UTF_8);
    }

    public static byte[] unbase64(String text)
    {
        return Base64Util.decode(text.getBytes(Charsets.UTF_8));
    }
}
