/*
 * Holds the response to a trading-account query as public fields, each paired with a boolean
 * m_omit_ flag that marks the field as absent. The no-arg constructor passes
 * PacketDef.RspQryTradingAccount to BasePacket. The field constructor and the set_ methods consult
 * Omits.isOmit to decide each flag. GetValueByKeyCode and SetValueByKeyCode give generic access by
 * number: key 1 is the packet type from get_pt(), and keys 2 to 16 are the fields in declaration
 * order. Writes through SetValueByKeyCode or set_seqerrmsg clear the matching flag without
 * consulting Omits.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspQryTradingAccountPacket extends BasePacket implements Serializable {

    /**
     * Every flag starts false, so a packet from the no-arg constructor reports all fields as
     * present even though the numbers are 0 and the strings null.
     */
    public boolean m_omit_seq = false;       //请求序号
    public boolean m_omit_err = false;       //错误代码，空串无错
    public boolean m_omit_msg = false;       //错误信息
    public boolean m_omit_preBalance = false;      //昨日账户结算准备金
    public boolean m_omit_balance = false;     //当前账户结算准备金
    public boolean m_omit_available = false;     //可用资金
    public boolean m_omit_withdrawQuota = false;       //出金额度
    public boolean m_omit_deposit = false;     //入金金额
    public boolean m_omit_withdraw = false;      //出金金额
    public boolean m_omit_frozenMargin = false;      //冻结的保证金
    public boolean m_omit_frozenCommission = false;      //冻结的手续费
    public boolean m_omit_currMargin = false;      //当前保证金总额
    public boolean m_omit_commission = false;      //手续费
    public boolean m_omit_closeProfit = false;       //平仓盈亏
    public boolean m_omit_positionProfit = false;      //持仓盈亏
    /**
     * Values keep Java defaults (0, 0.0, null) until a constructor or setter assigns them, and
     * each pairs with the flag of the same suffix above.
     */
    public int m_seq ;       //请求序号
    public java.lang.String m_err ;      //错误代码，空串无错
    public java.lang.String m_msg ;      //错误信息
    public double m_preBalance ;     //昨日账户结算准备金
    public double m_balance ;      //当前账户结算准备金
    public double m_available ;      //可用资金
    public double m_withdrawQuota ;      //出金额度
    public double m_deposit ;      //入金金额
    public double m_withdraw ;       //出金金额
    public double m_frozenMargin ;       //冻结的保证金
    public double m_frozenCommission ;       //冻结的手续费
    public double m_currMargin ;       //当前保证金总额
    public double m_commission ;       //手续费
    public double m_closeProfit ;      //平仓盈亏
    public double m_positionProfit ;       //持仓盈亏

    /**
     * Only hands the packet definition to BasePacket, so all fields keep their defaults and all
     * flags stay false.
     */
    public RspQryTradingAccountPacket() {
        super(PacketDef.RspQryTradingAccount);
    }

    /**
     * Arguments come in the same order as key codes 2 to 16 used by GetValueByKeyCode.
     */
    public RspQryTradingAccountPacket(int m_seq,java.lang.String m_err,java.lang.String m_msg,double m_preBalance,double m_balance,double m_available,double m_withdrawQuota,double m_deposit,double m_withdraw,double m_frozenMargin,double m_frozenCommission,double m_currMargin,double m_commission,double m_closeProfit,double m_positionProfit) {
        // Runs the no-arg constructor first so the packet type is fixed before any field is
        // filled.
        this();
        // Unlike the set_ methods, each value is stored even when Omits flags it, so a reader that
        // ignores the m_omit_ flags still sees the raw argument.
        if(Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false; }
        this.m_seq = m_seq;
        if(Omits.isOmit(m_err)) { m_omit_err = true; } else { m_omit_err = false; }
        this.m_err = m_err;
        if(Omits.isOmit(m_msg)) { m_omit_msg = true; } else { m_omit_msg = false; }
        this.m_msg = m_msg;
        if(Omits.isOmit(m_preBalance)) { m_omit_preBalance = true; } else { m_omit_preBalance = false; }
        this.m_preBalance = m_preBalance;
        if(Omits.isOmit(m_balance)) { m_omit_balance = true; } else { m_omit_balance = false; }
        this.m_balance = m_balance;
        if(Omits.isOmit(m_available)) { m_omit_available = true; } else { m_omit_available = false; }
        this.m_available = m_available;
        if(Omits.isOmit(m_withdrawQuota)) { m_omit_withdrawQuota = true; } else { m_omit_withdrawQuota = false; }
        this.m_withdrawQuota = m_withdrawQuota;
        if(Omits.isOmit(m_deposit)) { m_omit_deposit = true; } else { m_omit_deposit = false; }
        this.m_deposit = m_deposit;
        if(Omits.isOmit(m_withdraw)) { m_omit_withdraw = true; } else { m_omit_withdraw = false; }
        this.m_withdraw = m_withdraw;
        if(Omits.isOmit(m_frozenMargin)) { m_omit_frozenMargin = true; } else { m_omit_frozenMargin = false; }
        this.m_frozenMargin = m_frozenMargin;
        if(Omits.isOmit(m_frozenCommission)) { m_omit_frozenCommission = true; } else { m_omit_frozenCommission = false; }
        this.m_frozenCommission = m_frozenCommission;
        if(Omits.isOmit(m_currMargin)) { m_omit_currMargin = true; } else { m_omit_currMargin = false; }
        this.m_currMargin = m_currMargin;
        if(Omits.isOmit(m_commission)) { m_omit_commission = true; } else { m_omit_commission = false; }
        this.m_commission = m_commission;
        if(Omits.isOmit(m_closeProfit)) { m_omit_closeProfit = true; } else { m_omit_closeProfit = false; }
        this.m_closeProfit = m_closeProfit;
        if(Omits.isOmit(m_positionProfit)) { m_omit_positionProfit = true; } else { m_omit_positionProfit = false; }
        this.m_positionProfit = m_positionProfit;
    }

    /**
     * Key 1 yields the packet type, and keys 2 to 16 follow field order; for example, 7 returns
     * m_available boxed as a Double. Any other key returns null. Omit flags are not checked, so an
     * omitted field still returns its stored value.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode) {
        Object value = null;

        switch(keyCode) {
            case 1: value = get_pt(); break;
            case 2: value = m_seq; break;
            case 3: value = m_err; break;
            case 4: value = m_msg; break;
            case 5: value = m_preBalance; break;
            case 6: value = m_balance; break;
            case 7: value = m_available; break;
            case 8: value = m_withdrawQuota; break;
            case 9: value = m_deposit; break;
            case 10: value = m_withdraw; break;
            case 11: value = m_frozenMargin; break;
            case 12: value = m_frozenCommission; break;
            case 13: value = m_currMargin; break;
            case 14: value = m_commission; break;
            case 15: value = m_closeProfit; break;
            case 16: value = m_positionProfit; break;
        }

        return(value);
    }

    /**
     * Keys 2 to 16 mirror GetValueByKeyCode, while key 1 and unknown keys are ignored. Any Number
     * subclass is narrowed: an Integer 100 for key 6 becomes 100.0, and a Long 3000000000 for key
     * 2 wraps to -1294967296. A null value throws NullPointerException for numeric keys, and a
     * wrong type throws ClassCastException. Each successful write clears the flag without asking
     * Omits.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {
        switch(keyCode) {
            case 2: m_seq = ((Number)value).intValue(); m_omit_seq = false; break;
            case 3: m_err = (java.lang.String)value; m_omit_err = false; break;
            case 4: m_msg = (java.lang.String)value; m_omit_msg = false; break;
            case 5: m_preBalance = ((Number)value).doubleValue(); m_omit_preBalance = false; break;
            case 6: m_balance = ((Number)value).doubleValue(); m_omit_balance = false; break;
            case 7: m_available = ((Number)value).doubleValue(); m_omit_available = false; break;
            case 8: m_withdrawQuota = ((Number)value).doubleValue(); m_omit_withdrawQuota = false; break;
            case 9: m_deposit = ((Number)value).doubleValue(); m_omit_deposit = false; break;
            case 10: m_withdraw = ((Number)value).doubleValue(); m_omit_withdraw = false; break;
            case 11: m_frozenMargin = ((Number)value).doubleValue(); m_omit_frozenMargin = false; break;
            case 12: m_frozenCommission = ((Number)value).doubleValue(); m_omit_frozenCommission = false; break;
            case 13: m_currMargin = ((Number)value).doubleValue(); m_omit_currMargin = false; break;
            case 14: m_commission = ((Number)value).doubleValue(); m_omit_commission = false; break;
            case 15: m_closeProfit = ((Number)value).doubleValue(); m_omit_closeProfit = false; break;
            case 16: m_positionProfit = ((Number)value).doubleValue(); m_omit_positionProfit = false; break;
        }

    }

    //请求序号
    @Override
    public void set_seq(int m_seq)
    {
        // When Omits flags the argument, the old m_seq is kept and only the flag turns true.
        // Otherwise the flag clears and the value is stored. Each set_ method below in this class
        // follows the same pattern.
        if (Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false;
            this.m_seq = m_seq;
        }
    }

    //错误代码，空串无错
    public void set_err(java.lang.String m_err)
    {
        // A null or flagged string leaves the previous m_err in place, so an earlier error code
        // survives an omitted update.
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

    //昨日账户结算准备金
    public void set_preBalance(double m_preBalance)
    {
        // As with the other amounts, a flagged value leaves the old number in m_preBalance, so the
        // field and its flag can disagree with the last argument passed.
        if (Omits.isOmit(m_preBalance)) { m_omit_preBalance = true; } else { m_omit_preBalance = false;
            this.m_preBalance = m_preBalance;
        }
    }

    //当前账户结算准备金
    public void set_balance(double m_balance)
    {
        if (Omits.isOmit(m_balance)) { m_omit_balance = true; } else { m_omit_balance = false;
            this.m_balance = m_balance;
        }
    }

    //可用资金
    public void set_available(double m_available)
    {
        if (Omits.isOmit(m_available)) { m_omit_available = true; } else { m_omit_available = false;
            this.m_available = m_available;
        }
    }

    //出金额度
    public void set_withdrawQuota(double m_withdrawQuota)
    {
        if (Omits.isOmit(m_withdrawQuota)) { m_omit_withdrawQuota = true; } else { m_omit_withdrawQuota = false;
            this.m_withdrawQuota = m_withdrawQuota;
        }
    }

    //入金金额
    public void set_deposit(double m_deposit)
    {
        if (Omits.isOmit(m_deposit)) { m_omit_deposit = true; } else { m_omit_deposit = false;
            this.m_deposit = m_deposit;
        }
    }

    //出金金额
    public void set_withdraw(double m_withdraw)
    {
        if (Omits.isOmit(m_withdraw)) { m_omit_withdraw = true; } else { m_omit_withdraw = false;
            this.m_withdraw = m_withdraw;
        }
    }

    //冻结的保证金
    public void set_frozenMargin(double m_frozenMargin)
    {
        if (Omits.isOmit(m_frozenMargin)) { m_omit_frozenMargin = true; } else { m_omit_frozenMargin = false;
            this.m_frozenMargin = m_frozenMargin;
        }
    }

    //冻结的手续费
    public void set_frozenCommission(double m_frozenCommission)
    {
        if (Omits.isOmit(m_frozenCommission)) { m_omit_frozenCommission = true; } else { m_omit_frozenCommission = false;
            this.m_frozenCommission = m_frozenCommission;
        }
    }

    //当前保证金总额
    public void set_currMargin(double m_currMargin)
    {
        if (Omits.isOmit(m_currMargin)) { m_omit_currMargin = true; } else { m_omit_currMargin = false;
            this.m_currMargin = m_currMargin;
        }
    }

    //手续费
    public void set_commission(double m_commission)
    {
        if (Omits.isOmit(m_commission)) { m_omit_commission = true; } else { m_omit_commission = false;
            this.m_commission = m_commission;
        }
    }

    //平仓盈亏
    public void set_closeProfit(double m_closeProfit)
    {
        if (Omits.isOmit(m_closeProfit)) { m_omit_closeProfit = true; } else { m_omit_closeProfit = false;
            this.m_closeProfit = m_closeProfit;
        }
    }

    //持仓盈亏
    public void set_positionProfit(double m_positionProfit)
    {
        if (Omits.isOmit(m_positionProfit)) { m_omit_positionProfit = true; } else { m_omit_positionProfit = false;
            this.m_positionProfit = m_positionProfit;
        }
    }

    /**
     * Sets the three status fields together and marks them present, bypassing Omits. A value that
     * Omits would flag is therefore still stored and reported as present. The balance fields and
     * their flags are untouched.
     */
    public void set_seqerrmsg(int m_seq,java.lang.String m_err,java.lang.String m_msg)
    { this.m_seq = m_seq;
      this.m_err = m_err;
      this.m_msg = m_msg;
      m_omit_seq = false;
      m_omit_err = false;
      m_omit_msg = false; }


}
