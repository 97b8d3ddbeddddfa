/*
 * Holds one client's RSA private key and per-connection AES key, and hands packet encryption and
 * decryption to BasePacket with them. initAsymKey and initAESKey must run before the matching
 * encrypt or decrypt calls. If parsing fails, they log through FLog.assertException and keep the
 * previous key, which is null at first. decrypt picks the key from the cipher-type code carried in
 * the EncryptPacket.
 */
package pkt.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

import pkt.enums.CipherType;
import pkt.java.BasePacket;

import pkts.EncryptPacket;

import share.log.FLog;
import share.sec.cipher.FCipher;
import share.sec.cipher.asym.RSACipher;

/**
 * The keys of one client: the RSA private key of the app (PKCS#8 DER, assets/RSA/private_key.der)
 * and the AES key of the current connection (ConnectStatusPacket.m_key). Packets are wrapped into
 * and out of EncryptPacket with them.
 */
public class ClientPktCipher
{
    /** IV of AES/CBC, agreed with the server: 16 zero bytes. */
    public static final String AES_IV = new String(new char[16]);

    /**
     * Set only by initAsymKey, and used both to encrypt outgoing asymmetric packets and to decrypt
     * RSA packets.
     */
    PrivateKey m_privateKey;
    /**
     * Replaced by initAESKey for each connection; packets still in transit under an earlier key
     * cannot be decrypted after the swap.
     */
    SecretKey m_aesKey;

    public void initAsymKey(Alg alg, byte[] derKey)
    {
        try
        {
            // The DER bytes are parsed as a PKCS#8 private key through the RSA cipher of FCipher.
            m_privateKey = ((RSACipher) FCipher.RSA.getCipher()).bytes2PrivKey_derFormat(derKey);
        }
        catch (NoSuchAlgorithmException e)
        {
            FLog.assertException(e);
        }
        catch (InvalidKeySpecException e)
        {
            FLog.assertException(e);
        }
    }

    public void initAESKey(byte[] key)
    {
        try
        {
            // bytes2Key_javaFormat turns the raw bytes into an AES SecretKey; a bad length
            // surfaces as one of the exceptions logged below.
            m_aesKey = FCipher.AES.bytes2Key_javaFormat(key);
        }
        catch (NoSuchAlgorithmException e)
        {
            FLog.assertException(e);
        }
        catch (InvalidKeySpecException e)
        {
            FLog.assertException(e);
        }
        catch (InvalidKeyException e)
        {
            FLog.assertException(e);
        }
    }

    public EncryptPacket encryptAsym(BasePacket packet, Alg alg, boolean isMsgPack)
    {
        // Encrypting with the private key means the peer decrypts with the matching public key.
        return packet.encryptAsym(m_privateKey, alg, isMsgPack);
    }

    public EncryptPacket encryptAES(BasePacket packet, boolean isMsgPack)
    {
        // Every AES packet uses the same fixed IV, so the server must use that IV too.
        return packet.encryptAES(m_aesKey, AES_IV, isMsgPack);
    }

    public BasePacket decrypt(EncryptPacket packet, boolean isMsgPack)
    {
        // AES is tested first, then RSA. Any other code asserts and returns null, so callers must
        // handle null.
        if (packet.m_t == CipherType.AES.getCode())
            return BasePacket.decryptAES(m_aesKey, AES_IV, packet, isMsgPack);
        if (packet.m_t == CipherType.RSA.getCode())
            return BasePacket.decryptRSA(m_privateKey, packet, isMsgPack);
        FLog.assertFalse("unknown cipher type " + packet.m_t);
        return null;
    }
}
