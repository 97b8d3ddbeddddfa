package com.gallerex.thridparty.im;

import android.app.Activity;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.EventBusOwner;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;

import java.io.File;

/**
 * The IM client: SDK set-up and login. Login outcomes are posted on the own bus as Message events.
 */
public abstract class ImEvent extends EventBusOwner {

    public enum LoginResult {
        Success, Fail, Kickoff, Exception
    }

    public enum LoginState {
        Success, Fail, Kickoff, Exception
    }

    public static class Message {
        public final LoginState type;

        public Message(LoginState type) {
            this.type = type;
        }
    }

    private volatile LoginResult loginResult;
    private boolean sdkReady;

    protected abstract void initSdk();

    public abstract void autoLogin(String pUserID, String pPassword);

    public abstract void fetchAccidAndToken(String pUserID, String pPassword);

    public abstract void registerObservers(boolean register);

    public abstract void logout2();

    /** Sets the SDK up once and starts watching the login state. */
    public synchronized void init() {
        if (!sdkReady) {
            sdkReady = true;
            initSdk();
            registerObservers(true);
        }
    }

    /** Logs in with fresh IM credentials fetched for the app user. */
    public void login(String userId, String password) {
        init();
        fetchAccidAndToken(userId, password);
    }

    /** Logs the app user in with the IM credentials cached from the last login. */
    public void setUser(String userId, String password) {
        init();
        autoLogin(userId, password);
    }

    public void logout() {
        logout2();
    }

    public void setLoginStatus(LoginResult result) {
        loginResult = result;
        getEventBus().post(new Message(LoginState.valueOf(result.name())));
        if (result == LoginResult.Kickoff) {
            ImManager manager = ForexApplication.getInstance2().getImManager();
            if (manager != null) {
                manager.getMessageManager().onConnectStateChanged(ImConnectManager.ConnectState.Kickoff);
            }
        }
    }

    public boolean isLoginFailed() {
        return loginResult == LoginResult.Fail || loginResult == LoginResult.Exception;
    }

    public boolean isKickedOut() {
        return loginResult == LoginResult.Kickoff;
    }

    protected Class<? extends Activity> getNotificationEntrance() {
        return MainActivity.class;
    }

    protected String getSdkStorageRootPath() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "im");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
