/*
 * Gives the raw-bytes symmetric key handling the AES algorithm name.
 */
package share.sec.cipher.sym;

/**
 * AES密鑰生成器、加解密處理器
 */
public class AESCipher extends RAWCipher
{
    public AESCipher() {
        super("AES");
    }
}
