/*
 * Holds the response to a bank balance query: sequence number, available bank amount, and error
 * code and text, each with an m_omit_ flag. Key 1 returns the packet type from get_pt(), and keys
 * 2 to 5 map to the fields in order. The set_ methods keep the old value when Omits flags the
 * argument. set_seqerrmsg fills the three status fields and marks them present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * 查询银行余额响应
 *
 */
public class RspQueryBankAccountMoneyByFuturePacket extends BasePacket implements Serializable {

    public boolean m_omit_seq = false;       //请求序号
    public boolean m_omit_bankFetchAmount = false;       //银行可用余额
    public boolean m_omit_err = false;       //错误代码，空串无错
    public boolean m_omit_msg = false;       //错误信息
    public int m_seq ;       //请求序号
    public double m_bankFetchAmount ;        //银行可用余额
    public java.lang.String m_err ;      //错误代码，空串无错
    public java.lang.String m_msg ;      //错误信息

    public RspQueryBankAccountMoneyByFuturePacket() {
        super(PacketDef.RspQueryBankAccountMoneyByFuture);
    }

    /**
     * Stores each argument even when Omits flags it, so only the flag marks it absent.
     */
    public RspQueryBankAccountMoneyByFuturePacket(int m_seq,double m_bankFetchAmount,java.lang.String m_err,java.lang.String m_msg) {
        this();
        if(Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false; }
        this.m_seq = m_seq;
        if(Omits.isOmit(m_bankFetchAmount)) { m_omit_bankFetchAmount = true; } else { m_omit_bankFetchAmount = false; }
        this.m_bankFetchAmount = m_bankFetchAmount;
        if(Omits.isOmit(m_err)) { m_omit_err = true; } else { m_omit_err = false; }
        this.m_err = m_err;
        if(Omits.isOmit(m_msg)) { m_omit_msg = true; } else { m_omit_msg = false; }
        this.m_msg = m_msg;
    }

    /**
     * Key 3 returns m_bankFetchAmount boxed as a Double. Keys outside 1 to 5 return null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode) {
        Object value = null;

        switch(keyCode) {
            case 1: value = get_pt(); break;
            case 2: value = m_seq; break;
            case 3: value = m_bankFetchAmount; break;
            case 4: value = m_err; break;
            case 5: value = m_msg; break;
        }

        return(value);
    }

    /**
     * Key 1 cannot be written. A null value for key 2 or 3 throws NullPointerException, while keys
     * 4 and 5 accept null strings.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {
        switch(keyCode) {
            case 2: m_seq = ((Number)value).intValue(); m_omit_seq = false; break;
            case 3: m_bankFetchAmount = ((Number)value).doubleValue(); m_omit_bankFetchAmount = false; break;
            case 4: m_err = (java.lang.String)value; m_omit_err = false; break;
            case 5: m_msg = (java.lang.String)value; m_omit_msg = false; break;
        }

    }

    //请求序号
    @Override
    public void set_seq(int m_seq)
    {
        if (Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false;
            this.m_seq = m_seq;
        }
    }

    //银行可用余额
    public void set_bankFetchAmount(double m_bankFetchAmount)
    {
        if (Omits.isOmit(m_bankFetchAmount)) { m_omit_bankFetchAmount = true; } else { m_omit_bankFetchAmount = false;
            this.m_bankFetchAmount = m_bankFetchAmount;
        }
    }

    //错误代码，空串无错
    public void set_err(java.lang.String m_err)
    {
        if (Omits.isOmit(m_err)) { m_omit_err = true; } else { m_omit_err = false;
            this.m_err = m_err;
        }
    }

    //错误信息
    public void set_msg(java.lang.String m_msg)
    {
        if (Omits.isOmit(m_msg)) { m_omit_msg = true; } else { m_omit_msg = false;
            this.m_msg = m_msg;
        }
    }

    /**
     * Bypasses Omits and clears all three flags, leaving m_bankFetchAmount and its flag untouched.
     */
    public void set_seqerrmsg(int m_seq,java.lang.String m_err,java.lang.String m_msg)
    { this.m_seq = m_seq;
      this.m_err = m_err;
      this.m_msg = m_msg;
      m_omit_seq = false;
      m_omit_err = false;
      m_omit_msg = false; }


}
