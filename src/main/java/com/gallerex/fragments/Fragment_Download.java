/*
 * Shows the first-launch screen and a splash popup while the bundle downloader gets the local
 * bundle ready. onResume registers for the downloader's status events and starts its thread only
 * if it is still new. When a LOCAL_OK status arrives, onEvent moves to the UI thread, opens the
 * app page as the root and loads the social resource config.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.connect.BundleDownloader;
import com.gallerex.core.manager.data.social.manager.SocialCacheHelper;
import com.gallerex.forex.EmptyStrings;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_SplashScreen;

public class Fragment_Download extends BaseFragment {
    
    /**
     * The activity is prepared, and then the app page opens and becomes the root.
     */
    private void changeStartupPage(BundleDownloader.BundleStatus status) {
        // The connect manager already took the bundle: its Server.yml connected the markets while
        // the local bundle loaded, before LOCAL_OK.
        BaseApplication.getInstance().getCurrentActivity().prepareStartup();
        BaseApplication.getInstance().getNetworkManager().showView(AppSettings.appCode, null, false);
        BaseApplication.getInstance().getNetworkManager().setRootPage(AppSettings.appCode);
    }

    /**
     * Status events can arrive off the main thread, so the page switch runs through runOnUiThread.
     * The resource config loads after the new page is set up.
     */
    private void changeStartupPageonMain(final BundleDownloader.BundleStatus pStatus) {
        BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeStartupPage(pStatus);
                SocialCacheHelper.loadResourceConfig();
            }
        });
    }

    @Override
    public boolean checkDeepLink() {
        return false;
    }

    @Override
    public boolean isEnableChangeStatusBarColor() {
        return false;
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download, container, false);

        // The logo changes only when the app channel matches an entry of the channel list and that
        // entry is "A360". The first match ends the loop.
        String appChannel = AppSettings.getChannel();
        String[] channels = EmptyStrings.EMPTY;
        for(String channel : channels){
            if (channel.equals(appChannel)) {
                if("A360".equals(channel)) {
                    ImageView logo = (ImageView) view.findViewById(R.id.first_launch_logo);
                    logo.setImageResource(R.drawable.launch_icon_360);
                }
                break;
            }
        }

        // The splash popup opens every time this view is created.
        new Popup_SplashScreen(getActivity()).show();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only LOCAL_OK switches pages; any other status is ignored.
     */
    public void onEvent(BundleDownloader.BundleStatusEvent event) {
        BundleDownloader.BundleStatus pStatus = event.status;
        switch (pStatus) {
        case LOCAL_OK:
            changeStartupPageonMain(pStatus);
            break;
        
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseApplication.getInstance().getCurrentActivity().getConnectManager().getClient().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the thread is started lets status events sent from its first moment
        // reach onEvent.
        BaseApplication.getInstance().getCurrentActivity().getConnectManager().getClient().register(this);
        BundleDownloader bd = BaseApplication.getInstance().getCurrentActivity().getConnectManager();

        // The downloader is a thread; start it only once
        if (bd.getState() == Thread.State.NEW) {
            // Calling Thread.start on a thread that has already started throws
            // IllegalThreadStateException. onResume runs again after every pause, so the state
            // check is what keeps later resumes from calling it twice.
            bd.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
