/*
 * Carries a profit-and-loss update as a packet object: a user, three lists (account P&L rows,
 * exchange rates and per-symbol positions) and an account. Each element type and the packet itself
 * expose their fields by numbered key code through GetValueByKeyCode and SetValueByKeyCode, so
 * generic codec code can read or fill them by number. Packet key 1 returns get_pt() from the base
 * class and cannot be set. Each nested type has a shared Omit instance that isOmit tests by
 * identity. The packet sets its three list omit flags by comparing constructor arguments with
 * those instances, while PL's price uses Omits.isOmit.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmProfitUpdatePacket extends BasePacket implements Serializable
{
    /**
     * One position row, with key codes 1 to 4 in declaration order. Price is held as a String,
     * unlike the double quantities, and is the only optional field.
     */
    public static class PL extends GetMember implements Serializable  {

        /**
         * Identity sentinel for an absent row; a new PL() holding the same defaults does not count
         * as omitted.
         */
        public static PL Omit = new PL();
        public String m_sym;
        public double m_qty;
        public String m_price;
        public double m_avalqty;

        public boolean m_omit_price = false;


        public PL() {}

        /**
         * The price omit flag comes from Omits.isOmit, yet the price argument is stored whatever
         * the outcome.
         */
        public PL(String sym, double qty, String price, double avalqty)  {

            this();
            m_sym = sym;
            m_qty = qty;

            if (Omits.isOmit(price)) // Omit test as the default
                m_omit_price = true;
            else
                m_omit_price = false;

            m_price = price;
            m_avalqty = avalqty;
        }

        /**
         * Unknown codes return null, and quantities come back boxed as Double.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode)  {

            Object obj = null;
            switch (keyCode)
            {
                case 1:
                    obj = m_sym;
                    break;
                case 2:
                    obj = m_qty;
                    break;
                case 3:
                    obj = m_price;
                    break;
                case 4:
                    obj = m_avalqty;
                    break;
            }

            return obj;
        }

        /**
         * Key 3 expects a String, and keys 2 and 4 accept any Number, so an Integer 10 for key 2
         * becomes qty 10.0. A null or mismatched type for a numeric key throws. Writing the price
         * here always marks it present.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object obj) {

            switch (keyCode)
            {
                case 1:
                    m_sym = (String) obj;
                    break;
                case 2:
                    m_qty = ((Number) obj).doubleValue();
                    break;
                case 3:
                    m_price = (String) obj;
                    m_omit_price = false;
                    break;
                case 4:
                    m_avalqty = ((Number) obj).doubleValue();
                    break;
            }
        }

        public boolean isOmit()  {
            return this == Omit;
        }

        /**
         * An omit value only raises the flag and keeps the previous price; any other value is
         * stored and clears the flag.
         */
        public void set_price(String s) {
            if (Omits.isOmit(s))
                m_omit_price = true;
            else
            {
                m_omit_price = false;
                m_price = s;
            }
        }
    }


    /**
     * List of PL rows backed by ArrayFieldObject. The varargs constructor adds its arguments in
     * order, and the add override only narrows the element type before forwarding.
     */
    public static class Positions extends ArrayFieldObject<PL> implements Serializable {

        /**
         * Identity sentinel: passing exactly this instance to the packet constructor marks the
         * positions as omitted.
         */
        public static Positions Omit = new Positions();
        public Positions() {}

        public Positions(PL... vals) {
            for (PL val : vals) {
                add(val);
            }
        }

        @Override
        public void add(WmProfitUpdatePacket.PL val) {
            super.add(val);
        }

        public boolean isOmit()  {
            return this == Omit;
        }
    }


    /**
     * Rate record for a currency pair, with keys 1 to 3 in declaration order. None of its fields
     * can be marked omitted.
     */
    public static class ExchangeRate extends GetMember implements Serializable {

        public static ExchangeRate Omit = new ExchangeRate();
        public String m_currency;
        public double m_rate;
        public String m_from_currency;


        public ExchangeRate() {}

        public ExchangeRate(String currency, double rate, String from_currency) {
            this();
            m_currency = currency;
            m_rate = rate;
            m_from_currency = from_currency;
        }

        @Override
        public Object GetValueByKeyCode(int keyCode) {
            Object obj = null;

            switch (keyCode)
            {
                case 1:
                    obj = m_currency;
                    break;
                case 2:
                    obj = m_rate;
                    break;
                case 3:
                    obj = m_from_currency;
                    break;
            }

            return obj;
        }

        /**
         * Key 2 accepts any Number through doubleValue, while keys 1 and 3 must be Strings or
         * null. Codes outside 1 to 3 are ignored.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object obj) {

            switch (keyCode)
            {
                case 1:
                    m_currency = (String) obj;
                    break;
                case 2:
                    m_rate = ((Number) obj).doubleValue();
                    break;
                case 3:
                    m_from_currency = (String) obj;
                    break;
            }
        }

        public boolean isOmit()  {
            return this == Omit;
        }
    }

    /**
     * List of ExchangeRate records, built and extended the same way as Positions.
     */
    public static class ExchangeRates extends ArrayFieldObject<ExchangeRate>  implements Serializable {

        public static ExchangeRates Omit = new ExchangeRates();

        public ExchangeRates() {}

        public ExchangeRates(ExchangeRate... vals) {
            for (ExchangeRate val : vals) {
                add(val);
            }
        }

        @Override
        public void add(WmProfitUpdatePacket.ExchangeRate val) {
            super.add(val);
        }

        public boolean isOmit() {
            return this == Omit;
        }
    }

    /**
     * Per-currency account figures at keys 1 to 7 in declaration order. Every field except the
     * currency is a double, and none is optional.
     */
    public static class AccountPL extends GetMember implements Serializable  {

        public static AccountPL Omit = new AccountPL();
        public String m_currency;
        public double m_value;
        public double m_balance;
        public double m_bod_value;
        public double m_bod_balance;
        public double m_rlpl;
        public double m_bod_rlpl;


        public AccountPL() {}

        public AccountPL(String currency, double value, double balance, double bod_value, double bod_balance, double rlpl, double bod_rlpl)  {

            this();
            m_currency = currency;
            m_value = value;
            m_balance = balance;
            m_bod_value = bod_value;
            m_bod_balance = bod_balance;
            m_rlpl = rlpl;
            m_bod_rlpl = bod_rlpl;
        }

        @Override
        public Object GetValueByKeyCode(int keyCode)  {

            Object obj = null;
            switch (keyCode)
            {
                case 1:
                    obj = m_currency;
                    break;
                case 2:
                    obj = m_value;
                    break;
                case 3:
                    obj = m_balance;
                    break;
                case 4:
                    obj = m_bod_value;
                    break;
                case 5:
                    obj = m_bod_balance;
                    break;
                case 6:
                    obj = m_rlpl;
                    break;
                case 7:
                    obj = m_bod_rlpl;
                    break;
            }

            return obj;
        }

        /**
         * Keys 2 to 7 take any Number and convert it with doubleValue, so a null or a non-Number
         * there throws. Codes outside 1 to 7 are ignored.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object obj) {

            switch (keyCode)
            {
                case 1:
                    m_currency = (String) obj;
                    break;
                case 2:
                    m_value = ((Number) obj).doubleValue();
                    break;
                case 3:
                    m_balance = ((Number) obj).doubleValue();
                    break;
                case 4:
                    m_bod_value = ((Number) obj).doubleValue();
                    break;
                case 5:
                    m_bod_balance = ((Number) obj).doubleValue();
                    break;
                case 6:
                    m_rlpl = ((Number) obj).doubleValue();
                    break;
                case 7:
                    m_bod_rlpl = ((Number) obj).doubleValue();
                    break;
            }
        }

        public boolean isOmit() {
            return this == Omit;
        }
    }


    /**
     * List of AccountPL records, built the same way as the other two lists.
     */
    public static class AccountPLs extends ArrayFieldObject<AccountPL> implements Serializable {

        public static AccountPLs Omit = new AccountPLs();

        public AccountPLs() {}

        public AccountPLs(AccountPL... vals) {
            for (AccountPL val : vals) {
                add(val);
            }
        }

        @Override
        public void add(WmProfitUpdatePacket.AccountPL val) {
            super.add(val);
        }

        public boolean isOmit()  {
            return this == Omit;
        }
    }

    /**
     * All three lists start empty, so a packet built with the no-argument constructor has lists to
     * fill.
     */
    public WmProfitUpdatePacket.AccountPLs m_accpls = new AccountPLs();
    public WmProfitUpdatePacket.ExchangeRates m_exgrates = new ExchangeRates();
    public WmProfitUpdatePacket.Positions m_pos = new Positions();
    public String m_account;
    public String m_user;

    /**
     * These flags mark the matching list as absent. m_user and m_account have no such flag.
     */
    public boolean m_omit_accpls = false;

    public boolean m_omit_exgrates = false;

    public boolean m_omit_pos = false;


    public WmProfitUpdatePacket() {
        super(PacketDef.WmProfitUpdate);
    }

    /**
     * Each list's omit flag is true only when the argument is that class's Omit instance itself;
     * an empty list or null counts as present. The argument is stored in every case, so an omitted
     * field holds the Omit sentinel.
     */
    public WmProfitUpdatePacket(String user, WmProfitUpdatePacket.AccountPLs accpls, WmProfitUpdatePacket.ExchangeRates exg_rates, WmProfitUpdatePacket.Positions pos, String account)  {

        this();
        m_user = user;

        if (accpls == WmProfitUpdatePacket.AccountPLs.Omit) // Omit test as the default
            m_omit_accpls = true;
        else
            m_omit_accpls = false;

        m_accpls = accpls;

        if (exg_rates == WmProfitUpdatePacket.ExchangeRates.Omit) // Omit test as the default
            m_omit_exgrates = true;
        else
            m_omit_exgrates = false;

        m_exgrates = exg_rates;

        if (pos == WmProfitUpdatePacket.Positions.Omit) // Omit test as the default
            m_omit_pos = true;
        else
            m_omit_pos = false;

        m_pos = pos;
        m_account = account;
    }

    /**
     * Key 1 is get_pt() from BasePacket, so the packet's own fields occupy keys 2 to 6. Unknown
     * codes give null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode)  {

        Object obj = null;
        switch (keyCode)
        {
            case 1:
                obj = get_pt();
                break;
            case 2:
                obj = m_user;
                break;
            case 3:
                obj = m_accpls;
                break;
            case 4:
                obj = m_exgrates;
                break;
            case 5:
                obj = m_pos;
                break;
            case 6:
                obj = m_account;
                break;
        }

        return obj;
    }

    /**
     * There is no case 1, so the base value cannot be set here. Assigning a list by key always
     * clears its omit flag, without comparing the object to the Omit instance.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object obj) {

        switch (keyCode)
        {
            case 2:
                m_user = (String) obj;
                break;
            case 3:
                m_accpls = (WmProfitUpdatePacket.AccountPLs) obj;
                m_omit_accpls = false;
                break;
            case 4:
                m_exgrates = (WmProfitUpdatePacket.ExchangeRates) obj;
                m_omit_exgrates = false;
                break;
            case 5:
                m_pos = (WmProfitUpdatePacket.Positions) obj;
                m_omit_pos = false;
                break;
            case 6:
                m_account = (String) obj;
                break;
        }
    }
}
