/*
 * Converts symmetric keys to and from their raw encoded bytes by wrapping the bytes directly in a
 * key spec tagged with the algorithm name the subclass passes up.
 */
package share.sec.cipher.sym;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用RAW字節生成密鑰的密鑰生成器、加解密處理器
 */
public abstract class RAWCipher extends SymCipher
{
    protected RAWCipher(String sAlgorithm) {
        super(sAlgorithm);
    }

    @Override
    public SecretKey bytes2Key_javaFormat(byte [] baKeyFormat)
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        // A null or empty array makes SecretKeySpec throw IllegalArgumentException; the length is
        // not checked against the algorithm here.
        return new SecretKeySpec(baKeyFormat, m_sAlgorithm);
    }

    @Override
    public byte [] key2Bytes_javaFormat(SecretKey key)
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // Returns the key's encoded bytes, so a key built by bytes2Key_javaFormat gives back the
        // same bytes.
        return key.getEncoded();
    }
}
