package com.gallerex.thridparty.im;

/**
 * Connection states of the IM client, as reported to the message service.
 */
public class ImConnectManager {
    public enum ConnectState {
        Connected, Disconnected, Kickoff
    }
}
