package com.gallerex.thridparty;

/**
 * Start-up of the outside SDKs the main activity needs. None of them is available in this build
 * (push, attribution), so there is nothing to start.
 */
public class ThirdPartySdk {
    public void init() {
    }
}
