package pkt.codec;

/**
 * Base of the nested record classes of the packets: their members are read and written by key
 * code, like the packet's own.
 */
public abstract class GetMember
{
    public abstract Object GetValueByKeyCode(int keyCode);

    public abstract void SetValueByKeyCode(int keyCode, Object value);
}
