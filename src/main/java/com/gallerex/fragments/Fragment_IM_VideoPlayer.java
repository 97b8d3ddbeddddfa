/*
 * Shows a video player inside a box sized to a 16:9 band across the screen width, and keeps the
 * screen bright with a wake lock while the fragment is in front. It plays a list of two labelled
 * streams. onCreate stores the activity as mContext before onCreateView runs initView, which needs
 * it for the power service and builds the player on rootView. onPause and onResume pause and
 * resume the player, toggle audio-focus muting through MediaUtils, and release or re-take the wake
 * lock. onDestroyView destroys the player.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.control.media.MediaUtils;
import com.gallerex.control.media.OnShowThumbnailListener;
import com.gallerex.control.media.PlayerView;
import com.gallerex.control.media.VideoijkBean;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fragment_IM_VideoPlayer extends BaseFragment implements View.OnClickListener
{
    private final String TAG = "Fragment_IM_VideoPlayer";

    @Override
    public void loginOK() {

    }

    View rootView;
    RelativeLayout m_app_video_box;
    private TextView mTvTitle;
    private ImageView mIvBack, mIvRight;

    private PlayerView player;
    private Context mContext;
    private List<VideoijkBean> list;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(LayoutInflater inflater, View parent){
        m_app_video_box = (RelativeLayout) parent.findViewById(R.id.app_video_box);
        //初始化要显示的窗口大小
        DisplayMetrics dm = new DisplayMetrics();
        // The width comes from the default display's metrics, not from the parent view, so the box
        // follows the full screen width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        int verticalHeight = 9;
        int horizontalHeight = 16;
        // Height is width times 9/16 in integer arithmetic: a 1080-pixel-wide screen gives 1080 *
        // 9 / 16 = 607, with the .5 dropped.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowWidth * verticalHeight / horizontalHeight);
        m_app_video_box.setLayoutParams(lp);

        // Runs on every layout pass, comparing the window root's height with this view's height to
        // choose between showing and hiding the navigation bar.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // With reference counting off, one release frees the lock however many times acquire was
        // called, so the acquire here and the one in each onResume never need matching releases.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        list = new ArrayList<>();
        String path = "";
        if (!new File(path).exists()) {
            path = "http://live.media.example/stream_550.m3u8";
        }
        VideoijkBean sdStream = new VideoijkBean();
        sdStream.setStream("标清");
        sdStream.setUrl(path);
        VideoijkBean hdStream = new VideoijkBean();
        hdStream.setStream("高清");
        hdStream.setUrl("http://vod.media.example/video.f30.mp4");
        list.add(sdStream);
        list.add(hdStream);
        // The anonymous subclass makes toggling flip the progress/duration orientation between 0
        // and 1 according to whether getScreenOrientation returns 1, and it calls hideSteam(true)
        // in that same case.
        player = new PlayerView(getActivity(),rootView) {
            @Override
            public PlayerView setPlaySource(List<VideoijkBean> list) {
                return super.setPlaySource(list);
            }

            @Override
            public PlayerView toggleProcessDurationOrientation() {
                hideSteam(getScreenOrientation() == 1);
                return setProcessDurationOrientation(getScreenOrientation() == 1 ? 0 : 1);
            }
        }
                .setTitle("什么")
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                    }
                })
                .setPlaySource(list)
                .setChargeTie(true, 60)
                .startPlay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initView because the layout listener and the PlayerView
        // constructor both read the field.
        rootView = inflater.inflate(R.layout.layout_chatroom_video, container, false);
        initView(inflater, rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player!=null)
            player.onPause();

        MediaUtils.muteAudioFocus(mContext, true);
        // Checking isHeld first means a pause without a held lock does nothing.
        if (wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player!=null)
            player.onResume();

        MediaUtils.muteAudioFocus(mContext, false);
        // Re-takes the lock released in onPause; the first resume after creation acquires again
        // over the hold from initView, which the non-counted lock treats as a single hold.
        if (wakeLock!=null)
            wakeLock.acquire();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is made with the view in initView, so it is released with the view.
        if (player!=null)
            player.onDestroy();
    }
}
