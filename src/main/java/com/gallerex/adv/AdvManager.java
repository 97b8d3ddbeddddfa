package com.gallerex.adv;

/**
 * Start-up of the advertising SDKs. No ad SDK is part of this build, so nothing is shown.
 */
public class AdvManager {
    public void init() {
    }
}
