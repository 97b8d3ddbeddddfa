/*
 * Asymmetric algorithms, each wrapping an FCipher. Both encrypt overloads go through
 * encryptBlocks. It splits the data into chunks small enough for one padded RSA block and
 * concatenates the ciphertext of each chunk.
 */
package pkt.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import share.sec.cipher.FCipher;
import share.util.ByteUtil;

/**
 * Asymmetric algorithms for packet encryption.
 */
public enum Alg
{
    /**
     * RSA/ECB/PKCS1Padding; data longer than one block (modulus length - 11 bytes) is encrypted
     * block by block and the cipher blocks are concatenated.
     */
    RSA(FCipher.RSA),
    ;

    FCipher m_cipher;

    Alg(FCipher cipher)
    {
        m_cipher = cipher;
    }

    public byte[] encrypt(PrivateKey key, byte[] data)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        return encryptBlocks(key, data);
    }

    public byte[] encrypt(PublicKey key, byte[] data)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        return encryptBlocks(key, data);
    }

    byte[] encryptBlocks(Key key, byte[] data)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        // The key must be an RSAKey, or the cast throws. The chunk size is the modulus bytes minus
        // the 11 bytes PKCS#1 v1.5 padding needs; a 2048-bit key gives (2048+7)/8 - 11 = 245.
        int nBlock = (((RSAKey) key).getModulus().bitLength() + 7) / 8 - 11;
        byte[] out = new byte[0];
        // off == 0 makes the loop run once even for empty data, producing one encrypted empty
        // chunk. 500 bytes with 245-byte chunks gives chunks of 245, 245 and 10.
        for (int off = 0; off == 0 || off < data.length; off += nBlock)
        {
            // Only the last chunk can be shorter than nBlock.
            byte[] chunk = new byte[Math.min(nBlock, data.length - off)];
            System.arraycopy(data, off, chunk, 0, chunk.length);
            out = ByteUtil.concate(out, m_cipher.encrypt(key, chunk));
        }
        return out;
    }
}
