package pkt.enums;

/**
 * Cipher of an EncryptPacket, sent as its m_t.
 */
public enum CipherType
{
    AES(1),
    RSA(2),
    ;

    int m_nCode;

    CipherType(int nCode)
    {
        m_nCode = nCode;
    }

    public int getCode()
    {
        return m_nCode;
    }
}
