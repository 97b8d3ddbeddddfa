/*
 * Carries a user-update message as a BasePacket of type PacketDef.UserUpdate, whose fields a codec
 * reads and writes by numeric key code through GetValueByKeyCode and SetValueByKeyCode. Every
 * field except m_type has a paired m_omit_ flag. The constructor and the set_ methods raise a flag
 * when Omits.isOmit, or identity with Data.Omit, reports the value as omitted, while any key-code
 * write clears it. Account and DefaultAccount each hold two strings, Data and DefaultAccounts are
 * lists of them, and each nested type marks omission by identity with its own static Omit
 * instance.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class UserUpdatePacket extends BasePacket implements Serializable {

    /**
     * Fixed so the serialized form does not depend on the class hash the JVM would otherwise
     * compute from the members.
     */
    private static final long serialVersionUID = (long) 1L;

    /**
     * Each m_omit_ flag marks its field as absent from the message. All start false, so a packet
     * built with the no-argument constructor has every field present.
     */
    public boolean m_omit_user = false;
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_name = false;
    public boolean m_omit_email = false;
    public boolean m_omit_def = false;
    public boolean m_omit_utype = false;
    public boolean m_omit_ct = false;
    public boolean m_omit_lt = false;
    public boolean m_omit_data = false;
    /**
     * Starts as an empty list rather than null, so key 12 yields a list even if nothing is
     * assigned. The twelve-argument constructor replaces it with the caller's object.
     */
    public Data m_data = new Data();
    public boolean m_omit_token = false;
    public boolean m_omit_defaultAccounts = false;
    /**
     * No constructor parameter feeds this list. It changes only through key 14 or direct field
     * access, so the twelve-argument constructor leaves it empty with its omit flag false.
     */
    public DefaultAccounts m_defaultAccounts = new DefaultAccounts();

    /**
     * The only value without an omit flag: the constructor assigns it unconditionally, and key 2
     * converts any Number with intValue.
     */
    public int m_type;

    public String m_user;

    public String m_err;

    public String m_msg;

    public String m_name;

    public String m_email;

    public String m_def;

    public int m_utype;

    public String m_ct;

    public String m_lt;

    public String m_token;

    /**
     * Passes PacketDef.UserUpdate to BasePacket. The other constructor calls this first, so every
     * instance carries that definition.
     */
    public UserUpdatePacket() {
        super(PacketDef.UserUpdate);
    }

    /**
     * Stores every argument as given and, for each field except type, sets the matching flag from
     * Omits.isOmit. data is checked by identity, so only the shared Data.Omit instance, not an
     * empty Data, marks it omitted; passing Data.Omit sets m_omit_data true and still stores
     * Data.Omit in m_data.
     */
    public UserUpdatePacket(int type, String user, String err, String msg, String name, String email, String def,
            int utype, String ct, String lt, Data data, String token) {
        this();

        this.m_type = type;

        if (Omits.isOmit(user)) {
            this.m_omit_user = true;
        } else {
            this.m_omit_user = false;
        }
        // The value is stored even when flagged omitted, so a reader must check m_omit_user rather
        // than the field itself. The same holds for each field assigned below.
        this.m_user = user;

        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
        }
        this.m_err = err;

        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
        }
        this.m_msg = msg;

        if (Omits.isOmit(name)) {
            this.m_omit_name = true;
        } else {
            this.m_omit_name = false;
        }
        this.m_name = name;

        if (Omits.isOmit(email)) {
            this.m_omit_email = true;
        } else {
            this.m_omit_email = false;
        }
        this.m_email = email;

        if (Omits.isOmit(def)) {
            this.m_omit_def = true;
        } else {
            this.m_omit_def = false;
        }
        this.m_def = def;

        if (Omits.isOmit(utype)) {
            this.m_omit_utype = true;
        } else {
            this.m_omit_utype = false;
        }
        this.m_utype = utype;

        if (Omits.isOmit(ct)) {
            this.m_omit_ct = true;
        } else {
            this.m_omit_ct = false;
        }
        this.m_ct = ct;

        if (Omits.isOmit(lt)) {
            this.m_omit_lt = true;
        } else {
            this.m_omit_lt = false;
        }
        this.m_lt = lt;

        if (data == Data.Omit) {
            this.m_omit_data = true;
        } else {
            this.m_omit_data = false;
        }
        // May store null: null is not Data.Omit, so the check above leaves m_omit_data false for
        // it.
        this.m_data = data;

        if (Omits.isOmit(token)) {
            this.m_omit_token = true;
        } else {
            this.m_omit_token = false;
        }
        this.m_token = token;
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {

        switch (keyCode) {
        case 1:
            return get_pt();
        case 2:
            return m_type;
        case 3:
            return m_user;
        case 4:
            return m_err;
        case 5:
            return m_msg;
        case 6:
            return m_name;
        case 7:
            return m_email;
        case 8:
            return m_def;
        case 9:
            return m_utype;
        case 10:
            return m_ct;
        case 11:
            return m_lt;
        case 12:
            return m_data;
        case 13:
            return m_token;
        case 14:
            return m_defaultAccounts;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {

        switch (keyCode) {
        case 2:
            // Accepting any Number lets a decoder pass Long or Double. intValue truncates, so 3.9
            // becomes 3.
            m_type = ((Number) value).intValue();
            break;
        case 3:
            m_user = (String) value;
            m_omit_user = false;
            break;
        case 4:
            m_err = (String) value;
            m_omit_err = false;
            break;
        case 5:
            m_msg = (String) value;
            m_omit_msg = false;
            break;
        case 6:
            m_name = (String) value;
            m_omit_name = false;
            break;
        case 7:
            m_email = (String) value;
            m_omit_email = false;
            break;
        case 8:
            m_def = (String) value;
            m_omit_def = false;
            break;
        case 9:
            m_utype = ((Number) value).intValue();
            m_omit_utype = false;
            break;
        case 10:
            m_ct = (String) value;
            m_omit_ct = false;
            break;
        case 11:
            m_lt = (String) value;
            m_omit_lt = false;
            break;
        case 12:
            m_data = (Data) value;
            m_omit_data = false;
            break;
        case 13:
            m_token = (String) value;
            m_omit_token = false;
            break;
        case 14:
            m_defaultAccounts = (DefaultAccounts) value;
            m_omit_defaultAccounts = false;
        }

    }

    /**
     * Unlike the constructor, an omitted value only raises the flag and leaves the previous m_ct
     * in place; a present value clears the flag and is stored. The single-field set_ methods below
     * follow the same pattern.
     */
    public void set_ct(String ct) {
        if (Omits.isOmit(ct)) {
            this.m_omit_ct = true;
        } else {
            this.m_omit_ct = false;
            this.m_ct = ct;
        }
    }

    public void set_def(String def) {
        if (Omits.isOmit(def)) {
            this.m_omit_def = true;
        } else {
            this.m_omit_def = false;
            this.m_def = def;
        }
    }

    public void set_email(String email) {
        if (Omits.isOmit(email)) {
            this.m_omit_email = true;
        } else {
            this.m_omit_email = false;
            this.m_email = email;
        }
    }

    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
            this.m_err = err;
        }
    }

    /**
     * Sets both fields and clears both flags without calling Omits.isOmit, so even a value that
     * set_err would treat as omitted is marked present.
     */
    public void set_errmsg(String err, String msg) {
        this.m_err = err;
        this.m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }

    public void set_lt(String lt) {
        if (Omits.isOmit(lt)) {
            this.m_omit_lt = true;
        } else {
            this.m_omit_lt = false;
            this.m_lt = lt;
        }
    }

    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
            this.m_msg = msg;
        }
    }

    public void set_name(String name) {
        if (Omits.isOmit(name)) {
            this.m_omit_name = true;
        } else {
            this.m_omit_name = false;
            this.m_name = name;
        }
    }

    public void set_token(String token) {
        if (Omits.isOmit(token)) {
            this.m_omit_token = true;
        } else {
            this.m_omit_token = false;
            this.m_token = token;
        }
    }

    public void set_user(String user) {
        if (Omits.isOmit(user)) {
            this.m_omit_user = true;
        } else {
            this.m_omit_user = false;
            this.m_user = user;
        }
    }

    public void set_utype(int utype) {
        if (Omits.isOmit(utype)) {
            this.m_omit_utype = true;
        } else {
            this.m_omit_utype = false;
            this.m_utype = utype;
        }
    }

    /**
     * Two-string entry of Data, read and written by key codes 1 and 2 through the GetMember
     * contract.
     */
    static public class Account extends GetMember implements Serializable {

        /**
         * Shared sentinel compared by identity in isOmit. Any other Account, even one with both
         * strings null, counts as present.
         */
        public static Account Omit = new Account();

        public String m_id;

        public String m_ct;

        public Account() {
        }

        public Account(String id, String ct) {
            this();

            this.m_id = id;
            this.m_ct = ct;
        }

        @Override
        public Object GetValueByKeyCode(int keyCode) {

            switch (keyCode) {
            case 1:
                return m_id;
            case 2:
                return m_ct;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value) {

            switch (keyCode) {
            case 1:
                m_id = (String) value;
                break;
            case 2:
                m_ct = (String) value;
            }

        }

        public boolean isOmit() {
            return this == Omit;
        }

    }

    /**
     * List of Account built on ArrayFieldObject. The varargs constructor adds items in argument
     * order through add.
     */
    static public class Data extends ArrayFieldObject<Account> implements Serializable {

        /**
         * UserUpdatePacket's constructor compares its data argument against this instance to set
         * m_omit_data.
         */
        public static Data Omit = new Data();

        public Data() {
        }

        public Data(Account... items) {
            for (Account item : items)
                add(item);
        }

        /**
         * Delegates straight to ArrayFieldObject.add; items from the varargs constructor pass
         * through it.
         */
        @Override
        public void add(Account item) {
            super.add(item);
        }

        public boolean isOmit() {
            return this == Omit;
        }

    }

    /**
     * Entry of DefaultAccounts holding market and account strings under key codes 1 and 2.
     */
    static public class DefaultAccount extends GetMember implements Serializable {

        /**
         * Identity sentinel, as with Account.Omit. Nothing in UserUpdatePacket compares
         * m_defaultAccounts against it, so m_omit_defaultAccounts changes only when key 14 clears
         * it or the field is assigned directly.
         */
        public static DefaultAccount Omit = new DefaultAccount();

        public String m_market;

        public String m_account;

        public DefaultAccount() {
        }

        public DefaultAccount(String market, String account) {
            this();

            this.m_market = market;
            this.m_account = account;
        }

        @Override
        public Object GetValueByKeyCode(int keyCode) {

            switch (keyCode) {
            case 1:
                return m_market;
            case 2:
                return m_account;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value) {

            switch (keyCode) {
            case 1:
                m_market = (String) value;
                break;
            case 2:
                m_account = (String) value;
            }

        }

        public boolean isOmit() {
            return this == Omit;
        }

    }

    /**
     * List of DefaultAccount exposed through key 14 of the packet. The varargs constructor adds
     * items in order.
     */
    static public class DefaultAccounts extends ArrayFieldObject<DefaultAccount> implements Serializable {

        public static DefaultAccounts Omit = new DefaultAccounts();

        public DefaultAccounts() {
        }

        public DefaultAccounts(DefaultAccount... items) {
            for (DefaultAccount item : items)
                add(item);
        }

        @Override
        public void add(DefaultAccount item) {
            super.add(item);
        }

        public boolean isOmit() {
            return this == Omit;
        }

    }

}
