/*
 * Carries a user, an account and a list of MPL position entries. user and acc can be marked
 * omitted. set_user and set_acc raise the flag for an omit value and leave the old text, while
 * key-code writes store the value and clear the flag. Each MPL maps six members to key codes 1 to
 * 6, and MPLs holds them in the order they are added.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 user, 3 acc, 4 mpos.
 */
public class FollowMastersPositionUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean m_omit_user = false;
    public String m_user;
    public boolean m_omit_acc = false;
    public String m_acc;
    /**
     * The list has no omit flag and starts empty, so an untouched packet carries zero positions.
     */
    public MPLs m_mpos = new MPLs();

    public FollowMastersPositionUpdatePacket()
    {
        super(PacketDef.FollowMastersPositionUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        // Returns m_user and m_acc even when their omit flags are set.
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_user;
            case 3: return m_acc;
            case 4: return m_mpos;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // The cast comes before the flag is cleared, so a non-String value throws and leaves
            // the flag as it was.
            case 2: m_user = (String) value; m_omit_user = false; return;
            case 3: m_acc = (String) value; m_omit_acc = false; return;
            case 4: m_mpos = (MPLs) value; return;
        }
    }

    public void set_user(String user)
    {
        if (Omits.isOmit(user))
            m_omit_user = true;
        else
        {
            m_omit_user = false;
            m_user = user;
        }
    }

    public void set_acc(String acc)
    {
        if (Omits.isOmit(acc))
            m_omit_acc = true;
        else
        {
            m_omit_acc = false;
            m_acc = acc;
        }
    }

    public static class MPL extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static MPL Omit = new MPL();

        public String m_sym;
        public String m_master;
        public String m_macc;
        public double m_qty;
        /**
         * The price is text while qty and urpl are doubles, so key 5 needs a String.
         */
        public String m_price;
        public double m_urpl;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_sym;
                case 2: return m_master;
                case 3: return m_macc;
                case 4: return m_qty;
                case 5: return m_price;
                case 6: return m_urpl;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_sym = (String) value; return;
                case 2: m_master = (String) value; return;
                case 3: m_macc = (String) value; return;
                // Any Number is widened, so a long 3 is stored as 3.0; null throws
                // NullPointerException.
                case 4: m_qty = ((Number) value).doubleValue(); return;
                case 5: m_price = (String) value; return;
                case 6: m_urpl = ((Number) value).doubleValue(); return;
            }
        }

        public boolean isOmit()
        {
            // Only the static MPL.Omit matches; copies and new empty entries do not.
            return this == Omit;
        }
    }

    public static class MPLs extends ArrayFieldObject<MPL> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static MPLs Omit = new MPLs();

        public MPLs()
        {
        }

        public MPLs(MPL... values)
        {
            for (MPL v : values)
                add(v);
        }

        @Override
        public void add(MPL value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
