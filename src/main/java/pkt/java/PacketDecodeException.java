package pkt.java;

/**
 * Data that cannot be turned into a packet.
 */
public class PacketDecodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PacketDecodeException(String msg)
    {
        super(msg);
    }
}
