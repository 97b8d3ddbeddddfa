/*
 * Carries an account, its master, an error text, a master profit-and-loss summary and a list of
 * positions. master, err and masterpl can each be marked omitted. The set_ methods raise the flag
 * for an omit value and keep the old field, while SetValueByKeyCode stores the value and clears
 * the flag. The string fields are tested with Omits.isOmit, but masterpl is compared with the
 * MasterPL.Omit instance. MasterPL maps six members to codes 1 to 6, and each PL in the pos list
 * maps four.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 acc, 3 master, 4 err, 5 masterpl, 6 pos.
 */
public class FollowMasterInfoUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String m_acc;
    public boolean m_omit_master = false;
    public String m_master;
    public boolean m_omit_err = false;
    public String m_err;
    public boolean m_omit_masterpl = false;
    /**
     * Starts as a new MasterPL, not the Omit instance, so it reads as present until
     * set_masterpl(MasterPL.Omit) is called.
     */
    public MasterPL m_masterpl = new MasterPL();
    /**
     * Starts empty and has no omit flag; only the whole list can be replaced, through key 6.
     */
    public PLs m_pos = new PLs();

    public FollowMasterInfoUpdatePacket()
    {
        super(PacketDef.FollowMasterInfoUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        // The omit flags are not consulted here, so an omitted field returns whatever it last
        // held.
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_acc;
            case 3: return m_master;
            case 4: return m_err;
            case 5: return m_masterpl;
            case 6: return m_pos;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        // Key 1 and unknown codes are ignored. A wrong type throws ClassCastException before the
        // value is stored or any flag changes.
        switch (keyCode)
        {
            case 2: m_acc = (String) value; return;
            case 3: m_master = (String) value; m_omit_master = false; return;
            case 4: m_err = (String) value; m_omit_err = false; return;
            // Storing through key 5 clears the omit flag even when the value is MasterPL.Omit
            // itself, unlike set_masterpl.
            case 5: m_masterpl = (MasterPL) value; m_omit_masterpl = false; return;
            case 6: m_pos = (PLs) value; return;
        }
    }

    public void set_master(String master)
    {
        if (Omits.isOmit(master))
            m_omit_master = true;
        else
        {
            m_omit_master = false;
            m_master = master;
        }
    }

    public void set_err(String err)
    {
        if (Omits.isOmit(err))
            m_omit_err = true;
        else
        {
            m_omit_err = false;
            m_err = err;
        }
    }

    public void set_masterpl(MasterPL masterpl)
    {
        // This is an identity test, so a new MasterPL with the same field values is stored and not
        // treated as omitted; null is stored as null.
        if (masterpl == MasterPL.Omit)
            m_omit_masterpl = true;
        else
        {
            m_omit_masterpl = false;
            m_masterpl = masterpl;
        }
    }

    public static class MasterPL extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static MasterPL Omit = new MasterPL();

        public String m_currency;
        public double m_value;
        public double m_cash;
        public double m_margin;
        public double m_cavailabe;
        public double m_pl;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_currency;
                case 2: return m_value;
                case 3: return m_cash;
                case 4: return m_margin;
                case 5: return m_cavailabe;
                case 6: return m_pl;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_currency = (String) value; return;
                // Any Number is widened to double, so an int 100 becomes 100.0.
                case 2: m_value = ((Number) value).doubleValue(); return;
                case 3: m_cash = ((Number) value).doubleValue(); return;
                case 4: m_margin = ((Number) value).doubleValue(); return;
                case 5: m_cavailabe = ((Number) value).doubleValue(); return;
                case 6: m_pl = ((Number) value).doubleValue(); return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class PL extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static PL Omit = new PL();

        public String m_sym;
        public double m_qty;
        /**
         * The price is kept as text while qty and urpl are doubles, so key 3 needs a String and a
         * number there throws ClassCastException.
         */
        public String m_price;
        public double m_urpl;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_sym;
                case 2: return m_qty;
                case 3: return m_price;
                case 4: return m_urpl;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_sym = (String) value; return;
                case 2: m_qty = ((Number) value).doubleValue(); return;
                case 3: m_price = (String) value; return;
                case 4: m_urpl = ((Number) value).doubleValue(); return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class PLs extends ArrayFieldObject<PL> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static PLs Omit = new PLs();

        public PLs()
        {
        }

        /**
         * Positions are added in argument order; with no arguments the list is empty.
         */
        public PLs(PL... values)
        {
            for (PL v : values)
                add(v);
        }

        @Override
        public void add(PL value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
