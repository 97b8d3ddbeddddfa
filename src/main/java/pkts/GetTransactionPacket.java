/*
 * Request packet of type PacketDef.GetTransaction carrying a sequence number, a symbol, an
 * optional count and an optional transaction id, mapped to key codes 2 to 5. Each optional field
 * has its own omit flag, set through set_count or set_transactionId using Omits and cleared by any
 * write through its key code.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 symbol, 4 count, 5 transactionId.
 */
public class GetTransactionPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_symbol;
    /**
     * Both flags start false, so on a new packet count 0 and a null id count as present.
     */
    public boolean m_omit_count = false;
    public int m_count;
    public boolean m_omit_transactionId = false;
    public String m_transactionId;

    public GetTransactionPacket()
    {
        super(PacketDef.GetTransaction);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_symbol;
            // Returned even when m_omit_count is set; the getter does not consult the flag.
            case 4: return m_count;
            case 5: return m_transactionId;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_symbol = (String) value; return;
            case 4: m_count = ((Number) value).intValue(); m_omit_count = false; return;
            case 5: m_transactionId = (String) value; m_omit_transactionId = false; return;
        }
    }

    public void set_count(int count)
    {
        // Omits.isOmit decides which int means absent; for that value m_count keeps its earlier
        // number and only the flag changes.
        if (Omits.isOmit(count))
            m_omit_count = true;
        else
        {
            m_omit_count = false;
            m_count = count;
        }
    }

    public void set_transactionId(String transactionId)
    {
        // Same rule as set_count: an omit value keeps the old m_transactionId.
        if (Omits.isOmit(transactionId))
            m_omit_transactionId = true;
        else
        {
            m_omit_transactionId = false;
            m_transactionId = transactionId;
        }
    }
}
