/*
 * Encrypts and decrypts UTF-8 strings with a DES key made from a text key, carrying the ciphertext
 * as Base64 text. Both directions fit the key to 8 characters through padKey. Each swallows
 * exceptions, prints them and returns null.
 */
package com.gallerex.crypto;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    public static String padKey(String keyStr)
    {
        // Keys longer than 8 characters are cut to 8. Shorter ones get nine zeros appended and
        // then recurse once to be cut, so abc becomes abc00000.
        if(keyStr.length() > 8)
        {
            keyStr = keyStr.substring(0, 8);
        }
        else if(keyStr.length() < 8)
        {
            keyStr += "000000000";
            keyStr = padKey(keyStr);
        }
        return keyStr;
    }

    // data is encoded using utf8
    public static String encrypt(String data, String key)
    {
        String result = null;
        try
        {
            key = padKey(key);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));

            // The ciphertext is Base64 with no line breaks, which is the form decrypt reads back.
            final byte buffer[] = cipher.doFinal(data.getBytes("UTF-8"));
            result = new String(Base64Util.encode(buffer));

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    // decrypted data is decoded using utf8
    public static String decrypt(String data, String key)
    {
        String result = data;
        try
        {
            // Null or empty data is returned unchanged, and the key is not touched.
            if(!TextUtils.isEmpty(data)) {
                key = padKey(key);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));

                final byte buffer[] = cipher.doFinal(Base64Util.decode(data.getBytes()));

                result = new String(buffer, "UTF-8");
            }

        }catch(Exception e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
