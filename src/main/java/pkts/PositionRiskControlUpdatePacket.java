/*
 * Holds a user, account and symbol plus four optional limit values (stop loss, stop win, trailing
 * stop, day trade), laid out like the position risk control packet but without a sequence number.
 * Keys 1 to 8 address the fields for generic encoders, with key 1 reading the base class packet
 * type, so each field sits one key lower than in the packet that has m_seq. The typed setters mark
 * omitted limits through Omits.isOmit, while key-code writes always clear the matching flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class PositionRiskControlUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;

	public PositionRiskControlUpdatePacket() { super(PacketDef.PositionRiskControlUpdate); }

    public String m_user;
    public String m_account;
    public String m_symbol;
    /**
     * Flags start false, so every limit counts as present with value 0.0 or 0 until a setter or
     * key write changes it.
     */
    public boolean m_omit_stop_loss = false;
    public double m_stop_loss;
    public boolean m_omit_stop_win = false;
    public double m_stop_win;
    public boolean m_omit_trailing_stop = false;
    public double m_trailing_stop;
    public boolean m_omit_day_trade = false;
    public int m_day_trade;

    @Override
    public Object GetValueByKeyCode(int key_code) 
    {
        switch (key_code) {
            case 1: return this.get_pt();
            case 2: return this.m_user;
            case 3: return this.m_account;
            case 4: return this.m_symbol;
            case 5: return this.m_stop_loss;
            case 6: return this.m_stop_win;
            case 7: return this.m_trailing_stop;
            case 8: return this.m_day_trade;
        }

        return null;
    }

    /**
     * Key 1 is not writable, and keys outside 2 to 8 are ignored without error.
     */
    @Override
    public void SetValueByKeyCode(int key_code, Object obj) 
    {
        switch (key_code) {
            case 2: {
                this.m_user = (String)obj;
            }
            break;
            case 3: {
                this.m_account = (String)obj;
            }
            break;
            case 4: {
                this.m_symbol = (String)obj;
            }
            break;
            case 5: {
                this.m_stop_loss = ((Number)obj).doubleValue();
                this.m_omit_stop_loss = false;
            }
            break;
            case 6: {
                this.m_stop_win = ((Number)obj).doubleValue();
                this.m_omit_stop_win = false;
            }
            break;
            case 7: {
                this.m_trailing_stop = ((Number)obj).doubleValue();
                this.m_omit_trailing_stop = false;
            }
            break;
            // The Number is narrowed with intValue, so a Long 3 or a Double 3.6 both store 3.
            case 8: {
                this.m_day_trade = ((Number)obj).intValue();
                this.m_omit_day_trade = false;
            }
            break;
        }
    }

    public void set_day_trade(int day_trade) {
    	if (Omits.isOmit(day_trade)) {
    		m_omit_day_trade = true;
    	} else {
    		m_omit_day_trade = false;
    		m_day_trade = day_trade;
    	}
    }
    /**
     * An omitted value raises the flag but keeps the earlier m_stop_loss rather than overwriting
     * it.
     */
    public void set_stop_loss(double stop_loss) {
    	if (Omits.isOmit(stop_loss)) {
    		m_omit_stop_loss = true;
    	} else {
    		m_omit_stop_loss = false;
    		m_stop_loss = stop_loss;
    	}
    }
    public void set_stop_win(double stop_win) {
    	if (Omits.isOmit(stop_win)) {
    		m_omit_stop_win = true;
    	} else {
    		m_omit_stop_win = false;
    		m_stop_win = stop_win;
    	}
    }
    public void set_trailing_stop(double trailing_stop) {
    	if (Omits.isOmit(trailing_stop)) {
    		m_omit_trailing_stop = true;
    	} else {
    		m_omit_trailing_stop = false;
    		m_trailing_stop = trailing_stop;
    	}
    }
}
