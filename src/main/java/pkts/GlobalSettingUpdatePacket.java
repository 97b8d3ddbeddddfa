/*
 * Update packet of type PacketDef.GlobalSettingUpdate carrying a market, the doubles m_initac and
 * m_cdpartial, the m_appset string and a nested IncSetting record, mapped to key codes 2 to 6.
 * IncSetting is itself keyed, so generic code can descend into it through its own
 * GetValueByKeyCode and SetValueByKeyCode. Only the nested record is optional: the shared
 * IncSetting.Omit instance stands for absence, and set_inc_setting turns it into the
 * m_omit_inc_setting flag.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 market, 3 initac, 4 inc_setting, 5 appset, 6 cdpartial.
 */
public class GlobalSettingUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String m_market;
    public double m_initac;
    public boolean m_omit_inc_setting = false;
    /**
     * Starts as a fresh IncSetting, not the Omit instance, so the field is not null unless a
     * caller stores null.
     */
    public IncSetting m_inc_setting = new IncSetting();
    public String m_appset;
    public double m_cdpartial;

    public GlobalSettingUpdatePacket()
    {
        super(PacketDef.GlobalSettingUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_market;
            case 3: return m_initac;
            case 4: return m_inc_setting;
            case 5: return m_appset;
            case 6: return m_cdpartial;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_market = (String) value; return;
            case 3: m_initac = ((Number) value).doubleValue(); return;
            // A value passed here is stored even if it is IncSetting.Omit; only set_inc_setting
            // turns Omit into the flag.
            case 4: m_inc_setting = (IncSetting) value; m_omit_inc_setting = false; return;
            case 5: m_appset = (String) value; return;
            case 6: m_cdpartial = ((Number) value).doubleValue(); return;
        }
    }

    public void set_inc_setting(IncSetting inc_setting)
    {
        // Compared by reference: only the Omit instance itself matches, not a new IncSetting with
        // equal contents, and on a match the previous m_inc_setting is kept.
        if (inc_setting == IncSetting.Omit)
            m_omit_inc_setting = true;
        else
        {
            m_omit_inc_setting = false;
            m_inc_setting = inc_setting;
        }
    }

    public static class IncSetting extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Shared marker instance for an absent record; isOmit compares against it by identity.
         */
        public static IncSetting Omit = new IncSetting();

        public double m_initac;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                // Inside the record key codes start at 1 with its own m_initac, separate from the
                // packet's m_initac at key 3.
                case 1: return m_initac;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_initac = ((Number) value).doubleValue(); return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
