/*
 * Static holder for the SC trader login: the login state in memory, the trader's account list and
 * the credentials kept in PrefCache. Passwords are encrypted with DesUtil and stored under a key
 * built from the trade mode and the account id. The cipher seed is built the same way on every
 * call, so loadPassword can decrypt what saveEncryptedPassword wrote. The login time is saved per
 * trader id and drives needsRelogin. The shared lock guards the account list and the step that
 * clears the password.
 */
package com.gallerex.core.manager.data.order;

import android.text.TextUtils;

import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.TraderInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.crypto.DesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ScTraderManager {
    private static final Object lock = new Object();
    /**
     * Null until setLoggedIn or clearLogin runs, and getLoginStatus reports null as LOGIN_FAIL.
     */
    private static BrokerLoginManager.LoginState loginStatus;
    /**
     * Guarded by lock; readers get a copy from getAccounts.
     */
    private static List<TraderInfo> accounts = new ArrayList<>();

    public static BrokerLoginManager.LoginState getLoginStatus() {
        if(loginStatus == null)
            return BrokerLoginManager.LoginState.LOGIN_FAIL;
        else
            return loginStatus;
    }

    /**
     * Overwrites the stored password with an encrypted empty string instead of removing the
     * preference.
     */
    public static void clearPassword(String newId) {
        saveEncryptedPassword(newId, "");
    }

    public static void updatePassword(String accountId, String accountPass) {
        saveEncryptedPassword(accountId, accountPass);
    }

    /**
     * The list is replaced under lock, and AccountsUpdatedEvent is posted after the lock is
     * released.
     */
    public static void setAccounts(List<TraderInfo> accountListInfo) {
        synchronized (lock) {
            accounts.clear();
            accounts.addAll(accountListInfo);
        }
        DataManager.getInstance().getOrderManager().getEventBus().post(new AccountsUpdatedEvent());
    }

    /**
     * A successful login also records the login time, which restarts the needsRelogin window.
     */
    public static void setLoggedIn(boolean isLoggedIn) {
        if(isLoggedIn) {
            loginStatus = BrokerLoginManager.LoginState.LOGIN_OK;
            saveLoginTime();
        } else {
            loginStatus = BrokerLoginManager.LoginState.LOGIN_FAIL;
        }
    }

    /**
     * Returns a snapshot, so callers can iterate over it without holding lock.
     */
    public static List<TraderInfo> getAccounts() {
        synchronized (lock) {
            return new ArrayList<>(accounts);
        }
    }

    public static void saveTraderId(String traderId) {
        PrefCache.getInstance().putAccountPref("SC_TRADER_ID", traderId);
    }

    public static void savePassword(String oldPassword, String newPassword) {
        DataManager.getInstance().getOrderManager().changePassword(oldPassword, newPassword);
    }

    /**
     * Always marks the login as failed. With clearSavedPassword it also blanks the stored password
     * and login time for the current trader id.
     */
    public static void clearLogin(boolean clearSavedPassword) {
        LogUtils.debug("SCVendorManager", "clear password in scvendormanager clear");
        loginStatus = BrokerLoginManager.LoginState.LOGIN_FAIL;
        if (clearSavedPassword) {
            synchronized (lock) {
                savePasswordForCurrent("");
                clearLoginTime();
            }
        }
    }

    public static void savePasswordForCurrent(String password) {
        if (!TextUtils.isEmpty(getTraderId()))
            saveEncryptedPassword(getTraderId(), password);
    }

    /**
     * Does nothing for an empty account or a null password; an empty password is still encrypted
     * and stored.
     */
    public static void saveEncryptedPassword(String strAccount, String password) {
        if (!TextUtils.isEmpty(strAccount) && password != null)
            PrefCache.getInstance().putAccountPref(getPasswordKey(strAccount), encryptPassword(password));
    }

    /**
     * Requires both a saved trader id and a non-empty decrypted password.
     */
    public static boolean hasSavedCredentials() {
        return !TextUtils.isEmpty(getTraderId()) && !TextUtils.isEmpty(loadPassword(getTraderId()));
    }

    /**
     * Acts only when traderIdNew is the current trader, and keeps the saved password because
     * clearLogin gets false. The result of getTraderId is dereferenced directly.
     */
    public static void removeTrader(String traderIdNew) {
        if(getTraderId().equals(traderIdNew)) {
            HashMap<String, Account> accounts = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountsByMarket(AppSettings.Market.SC.name());
            if (accounts != null) {
                for (Account account : accounts.values()) {
                    account.reset();
                }
                accounts.clear();
            }

            ScTraderManager.clearLogin(false);

            ForexApplication.getInstance2().getDataManager().getQuoteManager().refreshAll();
        }
    }

    // Re-login is required when not logged in or after 3 hours since the last login.
    public static boolean needsRelogin() {
        // getLoginTime returns 0 when there is no trader id, so the elapsed time is then the whole
        // epoch time and a relogin is always required.
        return loginStatus != BrokerLoginManager.LoginState.LOGIN_OK || System.currentTimeMillis() - getLoginTime() >= 10800000L;
    }

    public static String getTraderId() {
        return PrefCache.getInstance().getAccountPref("SC_TRADER_ID");
    }

    /**
     * Removes the first account with a matching name. The break right after remove stops the loop
     * from iterating over the modified list.
     */
    public static void removeAccount(String accountId) {
        synchronized (lock) {
            for (TraderInfo account : accounts) {
                if (account.getAccountName().equals(accountId)) {
                    accounts.remove(account);
                    break;
                }
            }
        }
    }

    /**
     * Posted with no payload, so listeners call getAccounts for the new list.
     */
    public static class AccountsUpdatedEvent {

    }

    /**
     * Returns an empty string when no trader id is saved, but null when an id exists with no
     * stored password.
     */
    public static String getCurrentPassword() {
        return TextUtils.isEmpty(getTraderId()) ? "" : loadPassword(getTraderId());
    }

    public static String getPasswordKey(String strAccount) {
        return ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_account_sc") + strAccount;
    }

    /**
     * Returns null when nothing is stored; otherwise it decrypts with the same seed used when
     * saving.
     */
    public static String loadPassword(String strAccount) {
        final String key = getPasswordKey(strAccount);
        String enc = PrefCache.getInstance().getAccountPref(key);
        if (TextUtils.isEmpty(enc)) return null;

        return DesUtil.decrypt(enc, getCipherSeed());
    }

    /**
     * Resets and clears the SC accounts, wipes the saved password and login time, and logs out the
     * order manager. It then refreshes quotes and posts LogoutEvent on the connect manager's bus.
     */
    public static void logout() {
        HashMap<String, Account> accountsMap = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountsByMarket(AppSettings.Market.SC.name());
        if (accountsMap != null) {
            for (Account account : accountsMap.values()) {
                account.reset();
            }
            accountsMap.clear();
        }
        ScTraderManager.clearLogin(true);
        DataManager.getInstance().getOrderManager().logout();
        ForexApplication.getInstance2().getDataManager().getQuoteManager().refreshAll();
        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new BrokerLoginManager.LogoutEvent(true,""));
    }

    private static String encryptPassword(String passwd) {
        return DesUtil.encrypt(passwd, getCipherSeed());
    }

    public static void saveLoginTime() {
        final String traderId = getTraderId();
        if (!TextUtils.isEmpty(traderId))
            PrefCache.getInstance().putAccountPref("trader_login_time" + traderId, String.valueOf(System.currentTimeMillis()));
    }

    public static long getLoginTime() {
        final String traderId = getTraderId();
        // A missing preference defaults to "0"; a stored value that is not a number would make
        // Long.parseLong throw.
        return TextUtils.isEmpty(traderId) ? 0 : Long.parseLong(PrefCache.getInstance().getAccountPrefOr("trader_login_time" + traderId, "0"));
    }

    /**
     * Writes "0" instead of removing the key, and getLoginTime reads that as never logged in.
     */
    public static void clearLoginTime() {
        final String traderId = getTraderId();
        if (!TextUtils.isEmpty(traderId))
            PrefCache.getInstance().putAccountPref("trader_login_time" + traderId, "0");
    }

    /**
     * A Random with a fixed seed gives the same first nextInt on every call. The seed string
     * therefore stays stable for this package name, so stored passwords remain decryptable.
     */
    private static String getCipherSeed() {
        Random rnd = new Random();
        rnd.setSeed(20);
        return rnd.nextInt() + ForexApplication.getInstance2().getPackageName();
    }
}
