/*
 * Declares what a symmetric cipher must provide: turning raw key bytes into a Java SecretKey and
 * turning a key back into bytes. Subclasses implement both directions and pass their algorithm
 * name to the base class, which RAWCipher then uses when wrapping bytes.
 */
package share.sec.cipher.sym;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

import share.sec.cipher.BaseCipher;

/**
 * 對稱密鑰生成器、加解密處理器
 */
public abstract class SymCipher extends BaseCipher
{
    protected SymCipher(String sAlgorithm) {
        super(sAlgorithm);
    }

    /**
     * 將密鑰原始字節轉化為Java可用密鑰格式。
     */
    public abstract SecretKey bytes2Key_javaFormat(byte [] baKeyFormat)
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException;

    /**
     * 將密鑰轉化為原始字節形式。
     */
    public abstract byte [] key2Bytes_javaFormat(SecretKey key)
        throws NoSuchAlgorithmException, InvalidKeySpecException;
}
