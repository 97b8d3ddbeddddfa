package com.gallerex.common;

import android.app.Activity;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * Implements the hooks defined by BaseFragment.FDTFragmentController around activity and fragment
 * lifecycle steps, and many of them are empty. The active hooks finish activities that are not the
 * application's current activity, post view-change events, track screens, check deep links and
 * re-post network state for added tabs. They also show the no-network toast only once until a
 * connected state resets the "ShowNoNetwork" flag in PrefCache. Screen tracking is split by the
 * refresh flag: afterOnStart tracks when it is false, and afterSetUserVisibleHint tracks when it
 * is true.
 */
public class FragmentController implements BaseFragment.FDTFragmentController {

    @Override
    public void beforeOnAttach() {

    }

    @Override
    public void afterOnAttach() {

    }

    @Override
    public void beforeOnCreate(Activity activity) {
        // With no current activity, the arriving activity becomes current if it is a BaseActivity,
        // but it is finished either way.
        if (BaseApplication.getInstance().getCurrentActivity() == null) {
            if (activity instanceof BaseActivity) {
                BaseApplication.getInstance().setCurrentActivity((BaseActivity) activity, false);
            }
            activity.finish();
            return;
        }
        // Otherwise, only a BaseActivity that differs from the current one is finished; activities
        // that are not BaseActivity continue.
        if (activity instanceof BaseActivity) {
            if (!activity.equals(BaseApplication.getInstance().getCurrentActivity())) {
                activity.finish();
            }
        }
    }

    @Override
    public void afterOnCreate(Activity activity) {

    }

    @Override
    public void beforeOnActivityCreated(BaseFragment baseFragment, boolean refresh, MenuItem menuItem) {

    }

    @Override
    public void afterOnActivityCreated(BaseFragment baseFragment, boolean refresh, MenuItem menuItem) {
        // The view-change event, which carries the activity's requested orientation, is posted
        // only on a non-refresh creation.
        if (!refresh) {
            BaseApplication.getInstance().getNetworkManager().postViewChangeEvent(menuItem, baseFragment, baseFragment.getActivity().getRequestedOrientation());
        }
    }

    @Override
    public void beforeOnStart(BaseFragment baseFragment, boolean refresh) {

    }

    @Override
    public void afterOnStart(BaseFragment baseFragment, boolean refresh) {
        if (!refresh) {
            // Tracks the screen only when refresh is false; the refresh case is tracked in
            // afterSetUserVisibleHint.
            BaseApplication.getInstance().trackScreen(baseFragment);
        }
    }

    @Override
    public void beforeOnResume(BaseFragment baseFragment, boolean refresh, MenuItem menuItem) {
    }

    @Override
    public void afterOnResume(BaseFragment baseFragment, boolean refresh, MenuItem menuItem) {
        if (!refresh) {
            // Runs the fragment's own deep-link check on every non-refresh resume, before the
            // added-tab handling.
            baseFragment.checkDeepLink();
            if (menuItem != null) {
                // Applies only to menu items whose "IsAddTab" value is exactly "Y".
                if (menuItem.getValue("IsAddTab").equals("Y")) {
                    // re-post the current network state for a newly added tab
                    NetworkStateHelper.refreshNetworkState(BaseApplication.getInstance());
                    boolean connected = NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance());
                    NetworkType networkType = NetworkStateHelper.getNetworkType(BaseApplication.getInstance());
                    NetStateEvent event = new NetStateEvent(connected, networkType);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    @Override
    public void beforeSetUserVisibleHint(BaseFragment baseFragment, boolean refresh) {

    }

    @Override
    public boolean checkDeepLink() {
        // Returns whatever the network manager's pending deep-link handler reports.
        return BaseApplication.getInstance().getNetworkManager().handlePendingDeepLink();
    }

    @Override
    public void afterSetUserVisibleHint(BaseFragment baseFragment, boolean refresh) {
        if (refresh) {
            BaseApplication.getInstance().trackScreen(baseFragment);
        }
    }

    @Override
    public void beforeOnDestroyView() {

    }

    @Override
    public void afterOnDestroyView() {
        ForexApplication.getInstance2().getNetworkManager().hideTransitionOnUiThread();
    }

    @Override
    public void netChange(NetStateEvent netStateEvent, boolean bEvent) {
        if (!netStateEvent.isConnected()) {
            // "1" means the toast has already been shown for this disconnection. For example:
            // disconnect with flag "0" shows the toast and sets "1"; a second disconnect shows
            // nothing; a reconnect sets "0" again.
            String success = PrefCache.getInstance().getCache("ShowNoNetwork", "0");
            if (!"1".equals(success)) {
                String message = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                // When bEvent is false, no toast is shown and the flag stays "0", so the next
                // event-driven disconnect still shows it.
                if (bEvent) {
                    BaseApplication.getInstance().getCurrentActivity().showToast(message, false);
                    PrefCache.getInstance().putCache("ShowNoNetwork", "1");
                }
            }
        } else {
            // Any connected state resets the flag, so the next disconnection can show the toast
            // again.
            PrefCache.getInstance().putCache("ShowNoNetwork", "0");
        }
    }
}
