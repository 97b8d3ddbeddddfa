package com.gallerex.fragments;

/**
 * The profile page hosted by Fragment_Me (Fragment_Me_Profile, Fragment_Me_Profile_Fuel). The host
 * hands it a listener for the user name and forwards its deep-link requests.
 */
public interface IMeProfile {

    /**
     * Told the user's name whenever the profile shows a user.
     */
    interface MeProfileListener {
        void setUserName(String userName);
    }

    void setIMeProfile(MeProfileListener listener);

    boolean isFuelMode();

    void needResetAccount(boolean bNeedResetAccount);

    void needShowFAQ();

    void needShowGuide();
}
