/*
 * Carries a fund-transfer record query response: a request sequence number plus a list of
 * TransferSerialRecord entries held in a TransferSerial. The packet and its records share one
 * scheme: each value is paired with an m_omit_ flag and read or written by integer key code.
 * Omission of the whole list is signalled by identity with the shared TransferSerial.Omit instance
 * rather than by Omits.isOmit. TransferSerialRecord.Omit gives records a similar identity marker.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * 资金流水查询
 *
 */
public class RspQryTransferSerialPacket extends BasePacket implements Serializable {

    /**
     * Both flags start false, so a freshly built packet reports its empty record list as present.
     */
    public boolean m_omit_seq = false;       //请求序号
    public boolean m_omit_data = false;      //流水记录
    public int m_seq ;       //请求序号
    /**
     * Starts as its own empty list, not the Omit sentinel, so after the no-arg constructor m_data
     * is non-null and not flagged omitted.
     */
    public pkts.RspQryTransferSerialPacket.TransferSerial m_data = new pkts.RspQryTransferSerialPacket.TransferSerial();

    public RspQryTransferSerialPacket() {
        super(PacketDef.RspQryTransferSerial);
    }

    public RspQryTransferSerialPacket(int m_seq,pkts.RspQryTransferSerialPacket.TransferSerial m_data) {
        this();
        // The sequence number is stored even when Omits flags it, and only the flag records the
        // omission.
        if(Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false; }
        this.m_seq = m_seq;
        // Omission is detected by reference, so only the shared TransferSerial.Omit counts. A
        // separate empty list, or one produced by Java deserialization, is treated as present. The
        // argument is stored even when it is the sentinel.
        if (pkts.RspQryTransferSerialPacket.TransferSerial.Omit == m_data) { m_omit_data = true; } else { m_omit_data = false; }
        this.m_data = m_data;
    }

    /**
     * Key 1 is the packet type, 2 the sequence number, and 3 the record list object itself. Other
     * keys return null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode) {
        Object value = null;

        switch(keyCode) {
            case 1: value = get_pt(); break;
            case 2: value = m_seq; break;
            case 3: value = m_data; break;
        }

        return(value);
    }

    /**
     * Key 3 needs a TransferSerial or null, otherwise a ClassCastException is thrown; a null is
     * stored and the flag still clears. Key 2 narrows any Number to int and throws
     * NullPointerException on null.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {
        switch(keyCode) {
            case 2: m_seq = ((Number)value).intValue(); m_omit_seq = false; break;
            case 3: m_data = (pkts.RspQryTransferSerialPacket.TransferSerial)value; m_omit_data = false; break;
        }

    }

    /**
     * Typed list of transfer records built on ArrayFieldObject. The static Omit instance is the
     * marker a caller passes to say the whole list is absent.
     */
    public static class TransferSerial extends pkt.fields.ArrayFieldObject<pkts.RspQryTransferSerialPacket.TransferSerialRecord> implements Serializable {
        public static pkts.RspQryTransferSerialPacket.TransferSerial Omit = new pkts.RspQryTransferSerialPacket.TransferSerial();
        public TransferSerial() { }
        /**
         * Adds items in argument order, and with no arguments the list stays empty. An explicit
         * null array makes the loop throw NullPointerException.
         */
        public TransferSerial(pkts.RspQryTransferSerialPacket.TransferSerialRecord... items) { for(pkts.RspQryTransferSerialPacket.TransferSerialRecord i:items) add(i); }

        /**
         * Overrides add only to pass the item to ArrayFieldObject unchanged.
         */
        @Override
        public void add(pkts.RspQryTransferSerialPacket.TransferSerialRecord item)
        {  super.add(item); }

        /**
         * True only for the shared sentinel instance itself, never for an equal but separate list.
         */
        public boolean isOmit() { return(this == Omit); }
    }

    /**
     * One transfer record. Unlike the packet, its keys start at 1 with m_operateRemark because
     * there is no packet-type slot.
     */
    public static class TransferSerialRecord extends pkt.codec.GetMember implements Serializable {
        public static pkts.RspQryTransferSerialPacket.TransferSerialRecord Omit = new pkts.RspQryTransferSerialPacket.TransferSerialRecord();

        /**
         * All flags start false, so a record from the no-arg constructor reports null strings and
         * a 0.0 amount as present.
         */
        public boolean m_omit_operateRemark = false;     //操作摘要
        public boolean m_omit_tradeAmount = false;       //交易金额
        public boolean m_omit_tradingDay = false;        //交易日期
        public boolean m_omit_tradeTime = false;     //交易时间
        public boolean m_omit_bankSerial = false;        //银行流水号
        public boolean m_omit_err = false;       //出错代码
        public boolean m_omit_msg = false;       //出错信息
        public java.lang.String m_operateRemark ;        //操作摘要
        public double m_tradeAmount ;        //交易金额
        public java.lang.String m_tradingDay ;       //交易日期
        public java.lang.String m_tradeTime ;        //交易时间
        public java.lang.String m_bankSerial ;       //银行流水号
        public java.lang.String m_err ;      //出错代码
        public java.lang.String m_msg ;      //出错信息

        public TransferSerialRecord() { }

        /**
         * Stores every argument even when Omits flags it, so the flag, not the value, tells a
         * reader the field is absent.
         */
        public TransferSerialRecord(java.lang.String m_operateRemark,double m_tradeAmount,java.lang.String m_tradingDay,java.lang.String m_tradeTime,java.lang.String m_bankSerial,java.lang.String m_err,java.lang.String m_msg) {
            this();
            if(Omits.isOmit(m_operateRemark)) { m_omit_operateRemark = true; } else { m_omit_operateRemark = false; }
            this.m_operateRemark = m_operateRemark;
            if(Omits.isOmit(m_tradeAmount)) { m_omit_tradeAmount = true; } else { m_omit_tradeAmount = false; }
            this.m_tradeAmount = m_tradeAmount;
            if(Omits.isOmit(m_tradingDay)) { m_omit_tradingDay = true; } else { m_omit_tradingDay = false; }
            this.m_tradingDay = m_tradingDay;
            if(Omits.isOmit(m_tradeTime)) { m_omit_tradeTime = true; } else { m_omit_tradeTime = false; }
            this.m_tradeTime = m_tradeTime;
            if(Omits.isOmit(m_bankSerial)) { m_omit_bankSerial = true; } else { m_omit_bankSerial = false; }
            this.m_bankSerial = m_bankSerial;
            if(Omits.isOmit(m_err)) { m_omit_err = true; } else { m_omit_err = false; }
            this.m_err = m_err;
            if(Omits.isOmit(m_msg)) { m_omit_msg = true; } else { m_omit_msg = false; }
            this.m_msg = m_msg;
        }

        /**
         * Keys 1 to 7 follow declaration order; for example, 2 gives m_tradeAmount boxed as a
         * Double. Other keys give null, and flags are ignored.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode) {
            Object value = null;

            switch(keyCode) {
                case 1: value = this.m_operateRemark; break;
                case 2: value = m_tradeAmount; break;
                case 3: value = m_tradingDay; break;
                case 4: value = m_tradeTime; break;
                case 5: value = m_bankSerial; break;
                case 6: value = m_err; break;
                case 7: value = m_msg; break;
            }

            return(value);
        }

        /**
         * Each write clears its flag without asking Omits. Key 2 accepts any Number, so an Integer
         * 500 becomes 500.0, and it throws NullPointerException on null. String keys accept null.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object value) {
            switch(keyCode) {
                case 1: m_operateRemark = (java.lang.String)value; m_omit_operateRemark = false; break;
                case 2: m_tradeAmount = ((Number)value).doubleValue(); m_omit_tradeAmount = false; break;
                case 3: m_tradingDay = (java.lang.String)value; m_omit_tradingDay = false; break;
                case 4: m_tradeTime = (java.lang.String)value; m_omit_tradeTime = false; break;
                case 5: m_bankSerial = (java.lang.String)value; m_omit_bankSerial = false; break;
                case 6: m_err = (java.lang.String)value; m_omit_err = false; break;
                case 7: m_msg = (java.lang.String)value; m_omit_msg = false; break;
            }

        }

        /**
         * Identity test against this record type's own shared Omit instance.
         */
        public boolean isOmit() { return(this == Omit); }

        //操作摘要
        public void set_operateRemark(java.lang.String m_operateRemark)
        {
            // Keeps the previous value when Omits flags the argument and only raises the flag. The
            // other set_ methods of this record work the same way.
            if (Omits.isOmit(m_operateRemark)) { m_omit_operateRemark = true; } else { m_omit_operateRemark = false;
                this.m_operateRemark = m_operateRemark;
            }
        }

        //交易金额
        public void set_tradeAmount(double m_tradeAmount)
        {
            if (Omits.isOmit(m_tradeAmount)) { m_omit_tradeAmount = true; } else { m_omit_tradeAmount = false;
                this.m_tradeAmount = m_tradeAmount;
            }
        }

        //交易日期
        public void set_tradingDay(java.lang.String m_tradingDay)
        {
            if (Omits.isOmit(m_tradingDay)) { m_omit_tradingDay = true; } else { m_omit_tradingDay = false;
                this.m_tradingDay = m_tradingDay;
            }
        }

        //交易时间
        public void set_tradeTime(java.lang.String m_tradeTime)
        {
            if (Omits.isOmit(m_tradeTime)) { m_omit_tradeTime = true; } else { m_omit_tradeTime = false;
                this.m_tradeTime = m_tradeTime;
            }
        }

        //银行流水号
        public void set_bankSerial(java.lang.String m_bankSerial)
        {
            if (Omits.isOmit(m_bankSerial)) { m_omit_bankSerial = true; } else { m_omit_bankSerial = false;
                this.m_bankSerial = m_bankSerial;
            }
        }

        //出错代码
        public void set_err(java.lang.String m_err)
        {
            if (Omits.isOmit(m_err)) { m_omit_err = true; } else { m_omit_err = false;
                this.m_err = m_err;
            }
        }

        //出错信息
        public void set_msg(java.lang.String m_msg)
        {
            if (Omits.isOmit(m_msg)) { m_omit_msg = true; } else { m_omit_msg = false;
                this.m_msg = m_msg;
            }
        }

        /**
         * Stores both values and marks them present without consulting Omits, so even null strings
         * are reported as present.
         */
        public void set_errmsg(java.lang.String m_err,java.lang.String m_msg)
        { this.m_err = m_err;
          this.m_msg = m_msg;
          m_omit_err = false;
          m_omit_msg = false; }


    }


    //请求序号
    @Override
    public void set_seq(int m_seq)
    {
        // Uses the same keep-old-value-when-omitted rule as the record setters. m_data changes
        // only through the constructor, key 3, or direct assignment to the public field.
        if (Omits.isOmit(m_seq)) { m_omit_seq = true; } else { m_omit_seq = false;
            this.m_seq = m_seq;
        }
    }


}
