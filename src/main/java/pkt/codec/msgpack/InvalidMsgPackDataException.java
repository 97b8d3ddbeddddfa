package pkt.codec.msgpack;

/**
 * Bytes that are not valid MessagePack data, or a value MessagePack cannot hold.
 */
public class InvalidMsgPackDataException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidMsgPackDataException(String msg)
    {
        super(msg);
    }
}
