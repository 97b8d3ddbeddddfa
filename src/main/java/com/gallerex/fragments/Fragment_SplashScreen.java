/*
 * Shows a splash image with a skip button that counts down. After about five seconds it shows the
 * page named by AppSettings.appCode and makes it the root. onCreateView takes the bitmap and a
 * link out of the arguments, styles the skip button and scales the image. onResume then starts the
 * countdown, or goes straight on if image setup threw. Tapping the image opens http links
 * externally and passes other links to the deep-link handler. clear stops the timer and drops the
 * link and skip view; it runs on finish, on skip, on handled link taps and in onDestroyView.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class Fragment_SplashScreen extends BaseFragment {
    public static final String SPLASH_SCREEN_BITMAP = "SplashScreenBitmap";
    public static final String SPLASH_SCREEN_DEEP_LINK = "SplashScreenDeepLink";

    FDTFontText m_TvSkip;
    String m_strLink;
    private CountDownTimer m_countDownTimer;
    /**
     * Set by any exception while setting or scaling the image, such as a null bitmap.
     */
    private boolean m_OOM = false;

    @Override
    public View getTitleBar() {
        return null;
    }

    /**
     * Any earlier timer is cancelled first, so repeated resumes never leave two timers that would
     * both navigate.
     */
    private void startCountdown() {
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
            m_countDownTimer = null;
        }

        m_countDownTimer = new CountDownTimer(5000, 500) {

            @Override
            public void onFinish() {
                BaseApplication.getInstance().getNetworkManager().showView(AppSettings.appCode, null, false);
                BaseApplication.getInstance().getNetworkManager().setRootPage(AppSettings.appCode);
                clear();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division: 4500 ms left gives " 4", so each whole second shows for about
                // two half-second ticks. The null check stops updates after clear.
                String strSecond = " " + millisUntilFinished / 1000;
                String strSkip = BaseApplication.getInstance().getResources().getString(R.string.skip);
                if (m_TvSkip != null) {
                    m_TvSkip.setText(strSkip + strSecond);
                }
            }

        };
        m_countDownTimer.start();
    }

    /**
     * A second call changes nothing further, since the timer is checked before cancelling.
     */
    public void clear() {
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
            m_countDownTimer = null;
        }
        m_strLink = null;
        m_TvSkip = null;
    }

    @Override
    public void loginOK() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        Bitmap mainbackground = null;
        if (bundle != null) {
            // Each value is read once and then removed from the arguments. A recreated view
            // therefore gets a null bitmap, the scaling block throws, and the splash is skipped.
            mainbackground = (Bitmap) bundle.getParcelable(SPLASH_SCREEN_BITMAP);
            bundle.putParcelable(SPLASH_SCREEN_BITMAP, null);
            m_strLink = bundle.getString(SPLASH_SCREEN_DEEP_LINK);
            bundle.putString(SPLASH_SCREEN_DEEP_LINK, "");
        }
        View v = inflater.inflate(R.layout.splash_screen, container, false);

        // Add bg to skip button
        Drawable mNormalDrawable = new GradientDrawable();
        ((GradientDrawable) mNormalDrawable).setCornerRadii(new float[] { 16, 16, 16, 16, 16, 16, 16, 16 });
        // Only the normal state has partly transparent stroke and fill; the two drawables below
        // are opaque. A dash width of 0 draws a solid stroke, and the eight radii are x,y pairs
        // for the four corners.
        int a_line_color = 0xBF555555;
        ((GradientDrawable) mNormalDrawable).setStroke(2, a_line_color, 0.0f, 0);
        int bg_color = 0xBFFFFFFF;
        ((GradientDrawable) mNormalDrawable).setColor(bg_color);

        Drawable mUpDrawable = new GradientDrawable();
        ((GradientDrawable) mUpDrawable).setCornerRadii(new float[] { 16, 16, 16, 16, 16, 16, 16, 16 });
        a_line_color = 0xFF555555;
        ((GradientDrawable) mUpDrawable).setStroke(2, a_line_color, 0.0f, 0);
        bg_color = 0xFFFFFFFF;
        ((GradientDrawable) mUpDrawable).setColor(bg_color);

        Drawable mDownDrawable = new GradientDrawable();
        ((GradientDrawable) mDownDrawable).setCornerRadii(new float[] { 16, 16, 16, 16, 16, 16, 16, 16 });
        a_line_color = 0xFF555555;
        ((GradientDrawable) mDownDrawable).setStroke(2, a_line_color, 0.0f, 0);
        bg_color = 0xFFFFFFFF;
        ((GradientDrawable) mDownDrawable).setColor(bg_color);

        StateListDrawable m_stateBg = CommonUtils.createStateDrawable(mNormalDrawable, mUpDrawable, mDownDrawable);

        // The text colors follow the same scheme: partly transparent when normal, opaque
        // otherwise.
        int nNormalTextColor = Color.parseColor("#BF333333");
        int nUpTextColor = Color.parseColor("#333333");
        int nDownTextColor = Color.parseColor("#333333");
        int nDisableTextColor = Color.parseColor("#333333");

        ColorStateList mTextColor = CommonUtils.createColorStateList(nNormalTextColor, nUpTextColor, nDownTextColor, nDisableTextColor);

        m_TvSkip = (FDTFontText) v.findViewById(R.id.splash_screen_tv_skip);
        m_TvSkip.setBackgroundDrawable(m_stateBg);
        m_TvSkip.setTextColor(mTextColor);
        // Leaves at once the same way onFinish does, then records a Splash/Close event.
        m_TvSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showView(AppSettings.appCode, null, false);
                BaseApplication.getInstance().getNetworkManager().setRootPage(AppSettings.appCode);
                clear();
                BaseApplication.getInstance().trackObjectEvent(Fragment_SplashScreen.this, "Splash", "Close", null);
            }
        });

        ImageView imgMain = (ImageView) v.findViewById(R.id.splash_screen_img_main);
        // An http link clears the splash and opens in an external activity. Any other link is
        // cached under DeepLink, and the splash clears only if handlePendingDeepLink returns true;
        // otherwise the countdown keeps running. An exception, such as from a null link after
        // clear, is caught and printed.
        imgMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(m_strLink);
                    String http = "http";
                    if (m_strLink.startsWith(http)) {
                        clear();
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        PrefCache.getInstance().putCache("DeepLink", m_strLink);
                        if (BaseApplication.getInstance().getNetworkManager().handlePendingDeepLink()) {
                            clear();
                        }
                    }

                    BaseApplication.getInstance().trackObjectEvent(Fragment_SplashScreen.this, "Splash", "Click", null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Scales the image to the width BaseApplication.getScreenWidth() returns. For example, 1080 with a 540-px-wide
        // bitmap gives scale 2.0.
        try {
            imgMain.setImageBitmap(mainbackground);
            Matrix matrix = new Matrix();
            float scale = BaseApplication.getScreenWidth();
            scale = 1.0f * scale / mainbackground.getWidth();
            matrix.setScale(scale, scale);
            imgMain.setImageMatrix(matrix);
        } catch (Exception e) {
            m_OOM = true;
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so onFinish cannot navigate once the view is gone.
        clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no usable image, the app goes on at once and no timer starts.
        if (m_OOM) {
            BaseApplication.getInstance().getNetworkManager().showView(AppSettings.appCode, null, false);
            BaseApplication.getInstance().getNetworkManager().setRootPage(AppSettings.appCode);
        } else {
            startCountdown();
        }
    }
}
