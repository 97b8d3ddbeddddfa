/*
 * Plays a chat room's live stream full-screen in landscape. onCreate takes the room status passed
 * as "roomInfo". onCreateView inflates the layout and, only when that status carries a live URL,
 * builds a PlayerView with that single stream and takes a screen-bright wake lock. The pause,
 * resume and destroy callbacks then drive the player, audio focus and wake lock together. The
 * player's controls either share the program through a popup or navigate back.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.media.MediaUtils;
import com.gallerex.control.media.OnPlayerBackListener;
import com.gallerex.control.media.OnShowThumbnailListener;
import com.gallerex.control.media.PlayerView;
import com.gallerex.control.media.VideoijkBean;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.im.SocialImManager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_IM_Message_Orient extends Fragment_Im_Base implements View.OnClickListener {
    View rootView;
    private List<VideoijkBean> list;
    private PowerManager.WakeLock wakeLock;
    private PlayerView player;
    /**
     * Null when the arguments carry no "roomInfo". In that case no player or wake lock is created,
     * and the lifecycle null checks skip their work.
     */
    private SocialImManager.ChatRoomStatusResult chatRoomStatus;

    /**
     * Taken in onCreate and used later for the power service and the audio focus calls.
     */
    private Activity mContext;

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean needLandscape() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        LogUtils.debug("robin" , "Fragment_IM_Message_Orient onCreate");
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.getSerializable("roomInfo") != null) {
            chatRoomStatus = (SocialImManager.ChatRoomStatusResult) bundle.getSerializable("roomInfo");
            LogUtils.debug("robin" , "chatRoomStatus" + chatRoomStatus.success);
        }
    }

    private int getPlayerHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height of a 16:9 frame at full screen width; for example, 1920 px wide gives 1920 * 9 /
        // 16 = 1080 px.
        return dm.widthPixels * 9 / 16;
    }

    /**
     * Precondition, checked by showLivePlay: chatRoomStatus, its status and the live URL are all
     * present. rootView must already be inflated because PlayerView is built on it.
     */
    private void initPlayer() {
        String url = this.chatRoomStatus.status.getLiveUrl();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // The lock is not reference counted, so onResume can acquire it again after any number of
        // earlier acquires, and a single release in onPause or onDestroyView still frees it.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
        this.list = new ArrayList<VideoijkBean>();
        // The player gets a one-entry source list holding this stream's fixed label and the live
        // URL.
        VideoijkBean videoijkBean = new VideoijkBean();
        videoijkBean.setStream("标清");
        videoijkBean.setUrl(url);
        this.list.add(videoijkBean);

        player = new PlayerView(this.getActivity(), rootView) {
            @Override
            public PlayerView setPlaySource(List<VideoijkBean> list) {
                return super.setPlaySource(list);
            }

            @Override
            public PlayerView toggleProcessDurationOrientation() {
                // Flips the progress/duration orientation between 0 and 1 on each call, and hides
                // the stream selector when the screen orientation is 1.
                hideSteam(getScreenOrientation() == 1);
                return setProcessDurationOrientation(getScreenOrientation() != 1 ? 1 : 0);
            }

        }
                .setTitle(this.chatRoomStatus != null ? this.chatRoomStatus.status.getTitle() : "")
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .hideRotation(true)
                .hideControlPanl(false)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                        //加载前显示的缩略图
                    }
                })
                .setPlaySource(this.list)
                .setChargeTie(false, 60)
                .setPlayerBackListener(new OnPlayerBackListener() {
                    @Override
                    public void onPlayerBack() {
                        onBackPress();
                    }
                }).setM_playControlListener(new PlayerView.OnPlayControlListener() {
                    @Override
                    public void changeScreenOrientation(int screenOrientation) {
                    }

                    @Override
                    public void shareVideo() {
                        // Rechecks the status and live URL before building the share content from
                        // the program title, text and URL.
                        if (Fragment_IM_Message_Orient.this.chatRoomStatus != null &&
                                Fragment_IM_Message_Orient.this.chatRoomStatus.status != null &&
                                !TextUtils.isEmpty(Fragment_IM_Message_Orient.this.chatRoomStatus.status.getLiveUrl())){
                            Popup_Sharing.ShareContent shareContent = new Popup_Sharing.ShareContent(Fragment_IM_Message_Orient.this.chatRoomStatus.status.getProgramTitle(),
                                    Fragment_IM_Message_Orient.this.chatRoomStatus.status.getProgramContent(),
                                    null,
                                    Fragment_IM_Message_Orient.this.chatRoomStatus.status.getProgramUrl());
                            new Popup_Sharing(Fragment_IM_Message_Orient.this.getActivity()).show("", shareContent);
                        }
                    }

                    @Override
                    public void toggleOrient() {
                        // Toggling orientation leaves this landscape page instead of rotating it.
                        BaseApplication.getInstance().getNetworkManager().navigateBack();
                    }
                })
                .startPlay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.checkOrientDirection();
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.im_message_orient, container, false);
        // The player is built only after rootView is inflated, because PlayerView is created on
        // top of it.
        if(chatRoomStatus != null) {
            showLivePlay();
        }

        return rootView;
    }


    private void showLivePlay(){
        if(this.chatRoomStatus != null &&
              this.chatRoomStatus.status != null &&
            !TextUtils.isEmpty(this.chatRoomStatus.status.getLiveUrl())) {
            initPlayer();
        }
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the player and muting audio focus happen together, and onResume undoes both
        // together.
        if (player != null) {
            player.onPause();
            MediaUtils.muteAudioFocus(mContext, true);
        }
        // Released while paused so the screen can turn off; onResume acquires it again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is resumed when no player was built, so the wake lock is reacquired only
        // alongside a player.
        if (player != null) {
            player.onResume();
            MediaUtils.muteAudioFocus(mContext, false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally releases the player first and clears the field, so this check
        // skips a second onDestroy call.
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Tearing down with the view releases the player and the wake lock, matching the view
        // built in onCreateView.
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
