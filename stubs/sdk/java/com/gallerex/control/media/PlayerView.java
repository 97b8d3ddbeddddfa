/*
 * Stand-in for the ijkplayer video view library (dou361 jjdxm-ijkplayer: PlayerView, VideoijkBean, listeners,
 * MediaUtils) that the app carries under com.gallerex.control.media; it needs the native ijkplayer libraries and
 * is not on Maven Central. Only the members the app calls; no video is played.
 */
package com.gallerex.control.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PlayerView {

    public interface OnPlayControlListener {
        void changeScreenOrientation(int screenOrientation);

        void toggleOrient();

        void shareVideo();
    }

    private final Activity mActivity;
    private final View mRootView;
    private final List<VideoijkBean> mSources = new ArrayList<VideoijkBean>();
    private String mTitle;
    private OnPlayerBackListener mBackListener;
    private OnPlayControlListener mPlayControlListener;
    private boolean mPlaying;

    public PlayerView(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public PlayerView setTitle(String title) {
        mTitle = title;
        return this;
    }

    public PlayerView setProcessDurationOrientation(int orientation) {
        return this;
    }

    public PlayerView toggleProcessDurationOrientation() {
        return setProcessDurationOrientation(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * This and the other view options down to hideControlPanl do nothing here, while the library
     * applies them to the player view.
     */
    public PlayerView setScaleType(int scaleType) {
        return this;
    }

    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }

    public PlayerView hideSteam(boolean hide) {
        return this;
    }

    public PlayerView hideCenterPlayer(boolean hide) {
        return this;
    }

    public PlayerView hideRotation(boolean hide) {
        return this;
    }

    public PlayerView hideControlPanl(boolean hide) {
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        return this;
    }

    public PlayerView setPlaySource(List<VideoijkBean> list) {
        mSources.clear();
        if (list != null) {
            mSources.addAll(list);
        }
        return this;
    }

    public PlayerView setChargeTie(boolean isCharge, int maxPlaytime) {
        return this;
    }

    public PlayerView setPlayerBackListener(OnPlayerBackListener listener) {
        mBackListener = listener;
        return this;
    }

    public PlayerView setM_playControlListener(OnPlayControlListener listener) {
        mPlayControlListener = listener;
        return this;
    }

    /**
     * Only records whether any source was set. The back and play-control listeners stored above
     * are never called in this stub.
     */
    public PlayerView startPlay() {
        mPlaying = !mSources.isEmpty();
        return this;
    }

    public int getScreenOrientation() {
        if (mActivity != null && mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public PlayerView onPause() {
        return this;
    }

    public PlayerView onResume() {
        return this;
    }

    public PlayerView onDestroy() {
        mPlaying = false;
        return this;
    }
}
