/*
 * Holds the login token, merged login parameters and last refresh time, and sends a
 * RefreshUnionTokenPacket through the ConnectManager when the token is older than its expiry.
 * saveLogin or setToken mark a token as present and restart the clock; refreshIfExpired checks
 * isExpired and then calls requestRefresh. handleTokenUpdate stores the token from the reply, or
 * starts auto-login on error code O008, and clearToken resets the token state.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.forex.ForexApplication;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pkts.RefreshUnionTokenPacket;
import pkts.TokenUpdatePacket;

/**
 * Keeps the login token and login parameters in memory,
 * and requests a token refresh when it has expired.
 */
public class LoginTokenManager {

	protected volatile String token;

	/**
	 * 0 means unset; isExpired replaces it with 450 on first use.
	 */
	protected int expirySeconds = 0;
	protected Calendar lastRefreshTime;

	protected boolean hasToken = false;
	/**
	 * Sequence of the last refresh packet sent, -1 until then.
	 */
	protected int pendingSeq = -1;

	protected ConnectManager connection;

	protected volatile HashMap<String, String> loginParams;

	public LoginTokenManager(ConnectManager connection) {
		this.connection = connection;
		loginParams = new HashMap<String, String>();
	}

	public String getParam(String key) {
		return loginParams.get(key);
	}

	public void refreshIfExpired() {
		if (hasToken) {
			boolean toRefresh = isExpired();
			if (toRefresh) {
				requestRefresh(false);
			}
		}
	}

	public void saveLogin(Map<String, String> loginParams) {
		hasToken = true;
		// Merges: keys missing from the new map keep their old values until clearToken.
		this.loginParams.putAll(loginParams);
		lastRefreshTime = Calendar.getInstance();

		// post the login event
		DataManager.getInstance().getStore().getEventBus().post(new LoginCenter.SessionResetEvent());
	}

	// 应答刷新token
	public void handleTokenUpdate(TokenUpdatePacket pkt) {
		LogUtils.debugObjects("LoginToken", "TokenUpdatePacket m_omit_err = ", pkt.m_omit_err);
		if (pkt.m_omit_err) {
			setToken(pkt.m_token);
		} else {
			LogUtils.error("LoginToken", "TokenUpdatePacket m_msg = ", pkt.m_msg);
			if ("O008".equalsIgnoreCase(pkt.m_err)) {
				ForexApplication.getInstance2().getDataManager().getStore().performAutoLogin();
			}
		}
	}

	public void requestRefresh(boolean forceRefresh) {		
		boolean canAutoLogin = DataManager.getInstance().getStore().canAutoLogin();
		// forceRefresh skips the hasToken check but still needs canAutoLogin.
		if ((hasToken || forceRefresh) && canAutoLogin) {
			// do not request if lack token
			RefreshUnionTokenPacket pkt = new RefreshUnionTokenPacket();
			pkt.m_seq = connection.nextPacketSeq();
			pendingSeq = pkt.m_seq;
			connection.writePacket(pkt);
		}
	}

	@Deprecated
	public void setToken(String token) {
		hasToken = true;
		this.token = token;
		lastRefreshTime = Calendar.getInstance();
	}

	public boolean isExpired() {
		boolean result = true;
		Calendar now = Calendar.getInstance();

		// With no refresh time the token counts as expired; e.g. 500 s elapsed against 450 gives
		// expired, 449 s does not.
		if (lastRefreshTime != null) {
			long seconds = (now.getTime().getTime() - lastRefreshTime.getTime().getTime()) / 1000;
			if (expirySeconds == 0)
				expirySeconds = 450; // refresh token every 450 seconds
			result = seconds >= expirySeconds;
		}

		return result;
	}

	public int getPendingSeq() {
		return pendingSeq;
	}

	public void clearToken() {
		hasToken = false;
		token = null;
		loginParams.clear();
	}
}
