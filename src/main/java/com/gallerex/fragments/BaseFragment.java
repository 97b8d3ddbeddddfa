/*
 * Serves as the common base for the app's support-library fragments: several lifecycle overrides
 * wrap the framework call in before/after callbacks on an optional controller, passing the
 * fragment, its isAlone flag and its menu item where the callback takes them. A private handler
 * created in onCreate drains a shared list of queued runnables, giving debounced UI work through
 * the runOnUiThreadDelay variants, and onDestroyView cancels it. onCreateAnimation keeps nested
 * children visible while an ancestor's removal animation plays, reading that animation's length by
 * reflection. Overridable hooks supply orientation, status-bar, analytics and back-press behavior.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.app.OrientationActivity;
import com.gallerex.common.AppDefine;
import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.forex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * <code>Fragment</code>'s actual base-class for all of our fragments
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Callbacks invoked before and after the fragment's lifecycle methods
     * 
     */
    public interface FDTFragmentController {
        /**
         * Each before/after pair is called around the matching super call in this class, so
         * "before" runs ahead of the framework's work and "after" once it has returned; a
         * controller set after a lifecycle step has passed never receives that step's pair.
         */
        public void beforeOnCreate(Activity host);

        public void afterOnCreate(Activity host);

        public void beforeOnAttach();

        public void afterOnAttach();

        public void beforeOnDestroyView();

        public void afterOnDestroyView();

        public void beforeOnStart(BaseFragment fragment, boolean isAlone);

        public void afterOnStart(BaseFragment fragment, boolean isAlone);

        public void beforeOnResume(BaseFragment fragment, boolean isAlone, MenuItem item);

        public void afterOnResume(BaseFragment fragment, boolean isAlone, MenuItem item);

        public void beforeOnActivityCreated(BaseFragment fragment, boolean isAlone, MenuItem item);

        public void afterOnActivityCreated(BaseFragment fragment, boolean isAlone, MenuItem item);

        public void beforeSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser);

        public void afterSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser);

        /**
         * Forwarded from the fragment's netChange, with isResumed telling the controller whether
         * the fragment is currently resumed.
         */
        public void netChange(NetStateEvent event, boolean isResumed);

        /**
         * Its result becomes the fragment's checkDeepLink result; a fragment without a controller
         * answers false.
         */
        public boolean checkDeepLink();
    };

    private class InternalHandler extends Handler {

        /**
         * The message's what code is ignored: any message runs every runnable queued so far,
         * whichever runOnUiThreadDelay variant added it.
         */
        @Override
        public void handleMessage(Message msg) {
            List<Runnable> runnablelist;
            // The list is copied and cleared under its lock before anything runs, so runnables
            // queued during the loop, even by a running one, wait for the next message instead of
            // altering the list being iterated.
            synchronized (m_DelayRunnables) {
                runnablelist = new ArrayList<Runnable>(m_DelayRunnables);
                m_DelayRunnables.clear();
            }
            int size = runnablelist.size();
            for(int i = 0; i < size; i++) {
                Runnable run = runnablelist.get(i);
                run.run();
            }
        };
    };

    /** Base Fragment's Log Tag Name */
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Passed unchanged to the start, resume and activity-created controller callbacks; only
     * subclasses change it.
     */
    protected boolean isAlone = false;
    private FDTFragmentController m_Controller;
    /**
     * Created in the constructor and so never null; setReloadData writes into it, overwriting on a
     * repeated key, and getReloadData returns the same live map.
     */
    private HashMap<String, Object> m_ReloadData = null;
    private MenuItem m_MenuItem;
    private boolean m_IsOpenLog = false;
    /**
     * Stays null until onCreate, so calling getHandler or any runOnUiThreadDelay variant earlier
     * meets a null handler.
     */
    private Handler m_Handler;
    /**
     * Synchronized and copied under its own lock in handleMessage, so runnables can be added from
     * other threads while a batch is being taken.
     */
    private List<Runnable> m_DelayRunnables = Collections.synchronizedList(new ArrayList<Runnable>());

    /** (milliseconds) */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 250;

    /**
     * Base Fragment's Constructor
     */
    protected BaseFragment() {
        m_ReloadData = new HashMap<String, Object>();
    }

    /**
     * Reads the support Fragment's private mNextAnim field to find the animation resource queued
     * for the fragment, then loads it against the host activity. A missing field, blocked access
     * or an id that does not resolve to an animation all fall back to defValue.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            // The field is private, so access must be opened before getInt can read it.
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Resources.NotFoundException e) {
        }

        // If there was a problem getting the next animation, return the default
        // value;
        return defValue;
    }

    private void intentLog(Intent i, boolean isOpen) {
        myLog(isOpen, "" + i.getDataString());
        myLog(isOpen, "" + i.getScheme());
        if (i.getDataString() == null) {
            return;
        }
        if (i.getScheme() == null) {
            return;
        }
        String dp = i.getDataString();

        try {
            Uri uri = Uri.parse(dp);

            myLog(isOpen, "" + uri.getQuery());
            for (String s : uri.getQueryParameterNames()) {
                myLog(isOpen, s + " = " + uri.getQueryParameter(s));
            }

            for (String s : uri.getPathSegments()) {
                myLog(isOpen, "" + s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要动态切换横竖屏
     * 
     * @return
     */
    public boolean canChangeOrientation() {
        return true;
    }

    /**
     * Let Fragment to Check Deeplink's State and Decide How To Behave
     * 
     * @return
     */
    public boolean checkDeepLink() {
        // Delegates entirely to the controller; subclasses may override to decide for themselves.
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            return controller.checkDeepLink();
        } else {
            return false;
        }
    }

    /**
     * 根据是否需要横屏切换屏幕方向
     */
    public void checkOrientDirection() {
        // Reads the requested orientation of the application's current activity but applies any
        // change to this fragment's own host. Only exact PORTRAIT or LANDSCAPE values are acted
        // on. For example, PORTRAIT with needLandscape() true switches to landscape and sets
        // fullscreen; other values such as unspecified or sensor are left alone.
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && needLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !needLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The mask restricts the change to the fullscreen bit, and the inverted value has that
            // bit clear, so this removes fullscreen while leaving every other window flag as it
            // was.
            getActivity().getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Helper method at Fragment level for <code>findViewById(id)</code>
     * 
     * @param id
     *            the id of the view we're looking for
     * 
     * @return the <code>android.view.View</code> we found, or <code>null</code> if
     *         missing
     */

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        // Needs the fragment's root view: getView() is null before a view exists and after
        // onDestroyView, and find(View, int) dereferences its parent without a check.
        return find(getView(), id);
    }

    /**
     * Helper method for finding something in a view, caller is explicitly stating top-most ancestor "view" to start search
     * from, saving the round-trip up to the owning Activity & back down again
     * 
     * @param parent
     *            top-most ancestor/parent view to use as a search-scoping
     * 
     * @param id
     *            the id of the view we're looking for
     * 
     * @return the <code>android.view.View</code> we found, or <code>null</code> if missing
     */

    @SuppressWarnings("unchecked")
    public <V extends View> V find(View parent, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result, not here.
        return (V) parent.findViewById(id);
    }

    /**
     * @return whether this Fragment is Analytics tracked or not
     */
    public AppDefine.AnalyticsClass getAnalyticsClass() {
        return AppDefine.AnalyticsClass.Non;
    }

    /**
     * @return whether this Fragment is Analytics tracked or not
     */
    public AppDefine.AnalyticsClass getEventAnalyticsClass() {
        return AppDefine.AnalyticsClass.Non;
    }

    public FDTFragmentController getFDTFragmentController() {
        return m_Controller;
    }

    public Handler getHandler() {
        return m_Handler;
    }

    public MenuItem getMenuItem() {
        return m_MenuItem;
    }

    public HashMap<String, Object> getReloadData() {
        return m_ReloadData;
    }

    public int getStatusBarColor() {
        // Returns a color resource id, not a color value; setStatusBarColor() hands it to the host
        // activity's onRotation.
        return R.color.sys_bg;
    }

    /**
     * Override to return the TitleBar
     * 
     * @return
     */
    public View getTitleBar() {
        return null;
    }

    /**
     * 是否可以改变状态栏颜色
     * 
     * @return
     */
    public boolean isEnableChangeStatusBarColor() {

        // Status-bar recoloring is allowed only from API level 21 up; below that,
        // setStatusBarColor() returns without doing anything.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return true;
        } else {
            return false;
        }
    }

    public abstract void loginOK();

    /**
     * 退出后是否清除后台activity
     * 
     * @return
     */
    public boolean needClearTask() {
        return true;
    }

    /**
     * 是否需要横屏
     * 
     * @return
     */
    public boolean needLandscape() {
        // Read by checkOrientDirection on every onResume, so an override that returns true makes a
        // portrait host switch to fullscreen landscape when this fragment resumes.
        return false;
    }

    public void netChange(NetStateEvent event) {
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.netChange(event, this.isResumed());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogFragment("onActivityCreated");
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeOnActivityCreated(this, isAlone, getMenuItem());
        }

        super.onActivityCreated(savedInstanceState);
        if (controller != null) {
            controller.afterOnActivityCreated(this, isAlone, getMenuItem());
        }

    }

    @Override
    public void onAttach(Activity activity) {
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeOnAttach();
        }
        super.onAttach(activity);
        if (controller != null) {
            controller.afterOnAttach();
        }
        LogFragment("onAttach");
    }

    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogFragment("onCreate");
        // The no-argument Handler binds to the looper of the thread running onCreate, and a new
        // handler replaces the old one on every onCreate.
        m_Handler = new InternalHandler();
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            // getActivity() is already set here because onAttach precedes onCreate.
            controller.beforeOnCreate(getActivity());
        }
        super.onCreate(savedInstanceState);
        if (controller != null) {
            controller.afterOnCreate(getActivity());
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onCreateAnimation(int, boolean, int)
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only three ancestor levels are examined, and the nearest removing ancestor decides the
        // duration.
        Fragment parent = getParentFragment();
        Fragment grandParent = (parent != null) ? parent.getParentFragment() : null;
        Fragment greatGrandParent = (grandParent != null) ? grandParent.getParentFragment() : null;

        // Applies only to exit animations. For example, if the parent is being removed with a 400
        // ms exit animation, this child holds still for 400 ms instead of vanishing at once; if no
        // animation resolves, it holds for the 250 ms default.
        if (!enter && parent != null && parent.isRemoving()) {
            // Keep this child fragment unchanged for as long as the
            // parent's removal animation runs
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else if (!enter && grandParent != null && grandParent.isRemoving()) {
            // Same as above, except we want to check if the grandfather was
            // removed, then this is a grand-child fragment.
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(grandParent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else if (!enter && greatGrandParent != null && greatGrandParent.isRemoving()) {
            // Same as above, except we want to check if the grand-grandfather
            // was removed, then this is a great-grand-child fragment.
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(greatGrandParent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            // Otherwise, just call the super as usual
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     *      android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogFragment("onCreateView");
        // The base fragment supplies no view of its own; subclasses inflate and return their
        // layout.
        return null;
    }

    @Override
    public void onDestroy() {
        LogFragment("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogFragment("onDestroyView");
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeOnDestroyView();
        }
        // Drops every pending delayed message and runnable, so no delayed batch fires after the
        // view is torn down.
        m_Handler.removeCallbacksAndMessages(null);
        m_DelayRunnables.clear();
        super.onDestroyView();
        if (controller != null) {
            controller.afterOnDestroyView();
        }
    }

    @Override
    public void onDetach() {
        LogFragment("onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogFragment("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogFragment("onResume");
        // The orientation check runs on every resume, before the controller's hooks and before the
        // framework's own resume work.
        checkOrientDirection();
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeOnResume(this, isAlone, getMenuItem());
        }
        super.onResume();
        if (controller != null) {
            controller.afterOnResume(this, isAlone, getMenuItem());
        }
        // Logs the concrete subclass name only when debug logging is enabled.
        if (LogUtils.enabled) {
            LogUtils.debug(TAG, this.getClass().getSimpleName());
        }

    }

    public void onSameTabClick() {
    };

    /**
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        LogFragment("onStart");
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeOnStart(this, isAlone);
        }
        super.onStart();
        if (controller != null) {
            controller.afterOnStart(this, isAlone);
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        LogFragment("onStop");
        super.onStop();
    }

    public void runOnUiThread(Runnable runnable) {
        // With no host activity, for example after detach, the runnable is silently dropped.
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // Off the main thread the runnable is handed to the activity's UI queue; on the main
        // thread it runs synchronously before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            act.runOnUiThread(runnable);
        } else {
            runnable.run();
        }

    }

    public void runOnUiThreadDelay(int what, Runnable runnable) {
        // Debounces per what code: while a message with the same code is pending, the new runnable
        // is discarded and the first one queued is kept. The batch that fires also runs runnables
        // queued through the other variants.
        if (!m_Handler.hasMessages(what)) {
            m_DelayRunnables.add(runnable);
            m_Handler.sendEmptyMessageDelayed(what, 300);
        }
    }

    /**
     * Same per-code rule as above, with the delay given by the caller in milliseconds.
     */
    public void runOnUiThreadDelay(int what, Runnable runnable, long time) {
        if (!m_Handler.hasMessages(what)) {
            m_DelayRunnables.add(runnable);
            m_Handler.sendEmptyMessageDelayed(what, time);
        }
    }

    /**
     * 防抖方法
     * 
     * @param runnable
     */
    public void runOnUiThreadDelay(Runnable runnable) {
        // Unlike the keyed variants, every runnable is kept, and only the first call in a window
        // schedules message 1. For example, calls at 0, 100 and 200 ms all run together at about
        // 300 ms. Code 1 is shared with the keyed variants, so runOnUiThreadDelay(1, r) is
        // discarded while this window is open.
        m_DelayRunnables.add(runnable);
        if (!m_Handler.hasMessages(1)) {
            m_Handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    public void setFDTFragmentController(FDTFragmentController controller) {
        // Each callback reads the controller afresh, so it must be set before the lifecycle steps
        // it should observe.
        m_Controller = controller;
    }

    public void setMenuItem(MenuItem md) {
        m_MenuItem = md;
    }

    public void setReloadData(String key, Object value) {
        m_ReloadData.put(key, value);
    }

    /**
     * 设置状态栏颜色
     * 
     */
    public void setStatusBarColor() {
        if (!isEnableChangeStatusBarColor()) {
            return;
        }
        try {
            // If the host is not an OrientationActivity, or there is none, the resulting exception
            // is caught and printed, and the status bar is left unchanged.
            OrientationActivity activity = ((OrientationActivity) getActivity());
            activity.onRotation(getStatusBarColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatusBarColor(int colorId) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Uses the same before/after bracketing as the lifecycle overrides, passing the new
        // visibility to both callbacks.
        FDTFragmentController controller = getFDTFragmentController();
        if (controller != null) {
            controller.beforeSetUserVisibleHint(this, isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (controller != null) {
            controller.afterSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    private void LogFragment(String event) {
    };

    private void myLog(boolean isOpen, String str) {
    }

}
