package com.gallerex.thridparty.im.Data;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallerex.common.AppSettings;
import com.gallerex.thridparty.im.Data.Custom.CusMsg;

/**
 * Summary row for one conversation. Two rows are equal when their users' ids match ignoring case,
 * whatever their content or time.
 */
public class FDTRecentContact extends ImDataPlaceholder implements Parcelable {
    /**
     * Raw Creator: the platform calls the untyped createFromParcel and newArray, which just
     * forward to the typed helpers.
     */
    public static final Parcelable.Creator<FDTRecentContact> CREATOR = new Creator() {
        public FDTRecentContact fromParcel(Parcel in) {
            return new FDTRecentContact(in);
        }

        public FDTRecentContact[] newTypedArray(int size) {
            return new FDTRecentContact[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };
    private int typeCode = 0;//CustomType
    private long time;
    private String content;
    private int unreadCount;
    private IMUser user;
    private String subtitle;
    private String summary;
    private String timeLabel;

    /**
     * Reads in exactly the order writeToParcel writes: content, time, unread count, type code,
     * user. Changing one side alone shifts every later field. Summary, subtitle and timeLabel are
     * not part of the parcel.
     */
    public FDTRecentContact(Parcel in) {
        this.content = in.readString();
        this.time = in.readLong();
        this.unreadCount = in.readInt();
        this.typeCode = in.readInt();
        this.user = (IMUser) in.readSerializable();
    }

    public FDTRecentContact(IMUser user, String content, long time, int count, int type) {
        this.content = content;
        this.time = time;
        unreadCount = count;
        typeCode = type;
        this.user = user;
        // The label is computed once from time, so any later change to time must call
        // refreshTimeLabel again, as updateFrom does.
        refreshTimeLabel(this.time);
    }

    private void refreshTimeLabel(long timeStamp) {
        // isSzJjNoSun is true for either Chinese setting and picks the year-first full-date
        // pattern over month-first.
        boolean isSzJjNoSun = AppSettings.getLanguage2().isSimpleChinese() || AppSettings.getLanguage2().isTraditionChinese();
        timeLabel = ImTimeUtils.formatRelativeDate(timeStamp, "HH:mm", "", "MM/dd", isSzJjNoSun ? "yyyy/MM/dd" : "MM/dd/yyyy", isSzJjNoSun);
    }

    public IMUser getUser() {
        return user;
    }

    /**
     * Copies every field and recomputes the label. The user reference is shared with other, not
     * copied.
     */
    public void updateFrom(FDTRecentContact other) {
        this.content = other.getContent();
        this.time = other.getTime();
        this.unreadCount = other.getUnreadCount();
        this.typeCode = other.getCustomType().getValue();
        this.user = other.getUser();
        this.summary = other.getSummary();
        this.subtitle = other.getSubtitle();
        refreshTimeLabel(time);
    }

    public void setUser(IMUser user) {
        this.user = user;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    /**
     * Overwrites only display and status fields on the existing user object in place. userid,
     * group flags and draft stay as they were, and the current user must be non-null.
     */
    public void updateUser(IMUser user) {
        this.getUser().servingUrl = user.servingUrl;
        this.getUser().username = user.username;
        this.getUser().isMute = user.isMute;
        this.getUser().isBlocked = user.isBlocked;
        this.getUser().isfollowing = user.isfollowing;
        this.getUser().identify = user.identify;
        this.getUser().identifyName = user.identifyName;
    }

    public void setSubtitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isGroup() {
        return this.getUser().isGroup;
    }

    @Override
    public boolean equals(Object v) {
        // Null or non-contact arguments fall back to identity equality. Otherwise both contacts
        // need a user with a non-null userid.
        return v == null || !(v instanceof FDTRecentContact) ? super.equals(v) : this.getUser().userid.equalsIgnoreCase(((FDTRecentContact) v).getUser().userid);
    }

    public String getDraft() {
        return getUser().draft;
    }

    public long getTime() {
        return this.time;
    }

    public String getTimeLabel() {
        return this.timeLabel;
    }

    public int getUnreadNumber() {
        return this.unreadCount;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void incrementUnread() {
        ++this.unreadCount;
    }

    public void clearUnread() {
        this.unreadCount = 0;
    }

    public CusMsg.CustomType getCustomType() {
        return CusMsg.CustomType.getType(typeCode);
    }

    public IMUser.UserType getUserType2() {
        return getUser().getUserType();
    }

    public boolean isIdentify2() {
        return getUser().isIdentify();
    }

    public boolean isMute2() {
        return getUser().isMute();
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.time);
        dest.writeInt(this.unreadCount);
        dest.writeInt(this.typeCode);
        dest.writeSerializable(this.user);
    }
}
