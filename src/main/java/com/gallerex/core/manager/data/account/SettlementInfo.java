/*
 * Holds one settlement statement's id, text and type, and carries it between screens through an
 * Android Parcel. writeToParcel writes the three fields, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.gallerex.core.manager.data.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settlement statement of a futures account, as received in RspSettlementInfo. The type is the
 * packet's isReq value (2 = confirmation required). Passed to the confirm screen as a Parcelable.
 */
public class SettlementInfo implements Parcelable {
    private int m_settlementId;
    private String m_content;
    private int m_type;

    public SettlementInfo(int settlementId, String content, int isReq) {
        m_settlementId = settlementId;
        m_content = content;
        m_type = isReq;
    }

    /**
     * Reads must follow writeToParcel's order of int, string, int. Changing the order on only one
     * side would mix up the id, content and type.
     */
    protected SettlementInfo(Parcel in) {
        m_settlementId = in.readInt();
        m_content = in.readString();
        m_type = in.readInt();
    }

    public int getSettlementId() {
        return m_settlementId;
    }

    public String getContent() {
        return m_content;
    }

    public int getType() {
        return m_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_settlementId);
        dest.writeString(m_content);
        dest.writeInt(m_type);
    }

    public static final Creator<SettlementInfo> CREATOR = new Creator<SettlementInfo>() {
        @Override
        public SettlementInfo createFromParcel(Parcel in) {
            return new SettlementInfo(in);
        }

        @Override
        public SettlementInfo[] newArray(int size) {
            return new SettlementInfo[size];
        }
    };
}
