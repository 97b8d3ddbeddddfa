/*
 * Holds a trader account's name and title for display. Both setters ignore null or empty input, so
 * each field stays "" until it gets a non-empty value. getDisplayName combines the two.
 */
package com.gallerex.core.manager.data.account;

import android.content.Context;
import android.text.TextUtils;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

public class TraderInfo {
    private String accountName = "";
    private String title = "";

    public TraderInfo() {
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDisplayName(Context context) {
        // If the title is empty, the localized trader-mode label stands in. For example, an empty
        // title with the name "A1" gives the label followed by "(A1)", while the title "Desk"
        // gives "Desk(A1)".
        return TextUtils.isEmpty(getTitle()) ? context.getString(R.string.trader_mode) + "(" + getAccountName() + ")" : getTitle() + "(" + getAccountName() + ")";
    }

    public void setAccountName(String accountName) {
        if (CommonUtils.StringChecks.isNullOrEmpty(accountName))
            return;

        this.accountName = accountName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (CommonUtils.StringChecks.isNullOrEmpty(title))
            return;

        this.title = title;
    }
}
