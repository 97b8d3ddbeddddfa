package pkt.java;

/**
 * A packet that cannot be encoded.
 */
public class PacketEncodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PacketEncodeException(String msg)
    {
        super(msg);
    }
}
