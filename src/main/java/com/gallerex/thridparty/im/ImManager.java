package com.gallerex.thridparty.im;

import com.f.net.RequestManager;

/**
 * The app's IM layer over the IM SDK, owned by ForexApplication: the client (SDK set-up and
 * login), the message service (chats, recent contacts, chat rooms) and the social IM manager
 * (groups and users on the social server).
 */
public class ImManager {

    /** Where the IM SDK keeps its files. */
    public class Config {
        public String getCacheDir() {
            return client.getSdkStorageRootPath();
        }
    }

    private final ImEvent client;
    private final IMEvents messageManager;
    private final SocialImManager socialImManager;
    private final Config config = new Config();

    public ImManager() {
        client = new NimLoginManager();
        messageManager = new ImServiceImpl();
        socialImManager = new SocialImManager();
        socialImManager.setHttpClient(new RequestManager());

        client.init();
        messageManager.registerObservers(true);
    }

    public ImEvent getClient() {
        return client;
    }

    public IMEvents getMessageManager() {
        return messageManager;
    }

    public SocialImManager getSocialImManager() {
        return socialImManager;
    }

    public Config getConfig() {
        return config;
    }

    public boolean isLoginFailed() {
        return client.isLoginFailed();
    }

    public boolean isKickedOut() {
        return client.isKickedOut();
    }

    public void logout() {
        client.logout();
        messageManager.clearAll();
        socialImManager.clearAll();
    }
}
