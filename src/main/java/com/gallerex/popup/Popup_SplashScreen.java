/*
 * Shows a full-screen splash popup whose image comes from a splash-screen event; it closes on a
 * countdown, on Skip, or on an image tap that follows a link. show registers for the event, asks
 * SplashScreenManager to load the splash and starts a 1-second timer. Whichever comes first, that
 * timer finishing or the event arriving, starts the 5-second Skip countdown, and m_startCount
 * stops it from starting twice. The countdown's end, Skip and the image tap all go through
 * dissmiss, which fades the root out and dismisses the popup. The dismiss listener unregisters
 * from EventBus, cancels both timers through clear and hands any stored link to the network
 * manager.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SplashScreen;
import com.gallerex.core.manager.data.social.manager.SplashScreenManager;
import com.gallerex.util.ImageLoader;
import com.gallerex.forex.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class Popup_SplashScreen {
    private PopupDialog m_popup;
    //
    private boolean m_startCount;
    /**
     * Guards dissmiss, so the countdown, Skip and an image tap together still start only one fade.
     */
    private boolean m_dismiss;
    private View    m_Root;
	/**
	 * Only the first SplashScreenEvent is handled; later ones return at once.
	 */
	private boolean      m_hasRecvEvent;
    //
    private FDTImageView m_ImgMain;
    private TextView     m_TvSkip;
    //
    private SplashScreen m_SplashScreen;
    //
    private CountDownTimer m_initCountDownTimer;
    /**
     * m_initCountDownTimer starts the countdown after 1 s even if no event has come;
     * m_countDownTimer is the visible 5 s Skip countdown.
     */
    private CountDownTimer m_countDownTimer;

	/**
	 * 闪屏页
     * 1.5s倒计时
     * 2.下载出错则出现默认图片；
	 */
	public Popup_SplashScreen(Context context) {
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar, false);
		m_popup.initWindow();

		// The frame is created from the application's current activity, while inflation uses the
		// context passed in.
		FrameLayout layout = new FrameLayout(BaseApplication.getInstance().getCurrentActivity());

        m_popup.setContent(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT),
                1);

        LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.splash_screen, layout, true);
        //
        m_ImgMain = (FDTImageView) view.findViewById(R.id.splash_screen_img_main);
        m_TvSkip  = (TextView) view.findViewById(R.id.splash_screen_tv_skip);
        //listener
        m_ImgMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does something only once an event has supplied a screen with an image
                // url; gotoDeepLink still returns early when androidLink is empty.
                if(m_SplashScreen != null && m_SplashScreen.url != null) { //deeplink
                    dissmiss();
                    gotoDeepLink();
                }
            }
        });

        m_TvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
                BaseApplication.getInstance().trackObjectEvent(Popup_SplashScreen.this, "Splash", "Close", null);
            }
        });

        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the popup closes: stop receiving splash events and cancel both
                // timers.
                EventBus.getDefault().unregister(Popup_SplashScreen.this);
                clear();
                // a link the tap stored (gotoDeepLink) opens now, as the splash closes
                BaseApplication.getInstance().getNetworkManager().handlePendingDeepLink();
            }
        });
        //
        m_Root = view;
	}

	private void dissmiss() {
        if(!m_dismiss) {
            m_dismiss = true;
            // Fades the root from opaque to transparent over 250 ms; the popup's dismiss is called
            // from onAnimationStart, so it runs as the fade begins.
            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setDuration(250);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    m_popup.dismiss();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_Root.startAnimation(alpha);
        }
    }

    private void gotoDeepLink() {
        // Nothing happens without a screen that carries an android link.
        if (m_SplashScreen == null || TextUtils.isEmpty(m_SplashScreen.androidLink)) {
            return;
        }

        String deeplinkUrl = m_SplashScreen.androidLink;
        try {
            Uri resuri = Uri.parse(deeplinkUrl);
            // A link starting with http, https included, opens in an outside viewer through
            // ACTION_VIEW; any other link is stored in PrefCache under DeepLink and the app goes
            // home.
            if (deeplinkUrl.startsWith("http")) {
                clear();
                m_popup.getContext().startActivity(new Intent(Intent.ACTION_VIEW, resuri));
            } else {
                PrefCache.getInstance().putCache("DeepLink", deeplinkUrl);
                BaseApplication.getInstance().getNetworkManager().goHome();
                clear();
            }
            // Tracked only when parsing and launching did not throw; any exception ends the method
            // with nothing done.
            BaseApplication.getInstance().trackObjectEvent(this, "Splash", "Click", null);
        } catch (Exception e) {
        }
    }

    private void startCountdown() {
        // The Skip label becomes visible only when the countdown starts.
        if (!m_startCount) {
            m_startCount = true;
            if (m_TvSkip != null)
                m_TvSkip.setVisibility(View.VISIBLE);

            if (m_countDownTimer != null) {
                m_countDownTimer.cancel();
                m_countDownTimer = null;
            }

            // Runs 5000 ms with a tick every 500 ms; the label shows whole seconds left, rounded
            // down, e.g. 4500 ms left shows the skip text followed by 4.
            m_countDownTimer = new CountDownTimer(5000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String skip = BaseApplication.getInstance().getResources().getString(R.string.skip);
                    long second = millisUntilFinished / 1000;
                    // clear sets m_TvSkip to null, so ticks that come after clearing leave the
                    // label alone.
                    if (m_TvSkip != null)
                        m_TvSkip.setText(skip + " " + second);
                }

                @Override
                public void onFinish() {
                    dissmiss();
                }
            }.start();
        }
    }

    private void startTotalCountDown() {
        if (m_initCountDownTimer != null) {
            m_initCountDownTimer.cancel();
            m_initCountDownTimer = null;
        }

        // Finishes once after 1000 ms and does nothing on its ticks; it makes sure the countdown
        // starts even when the splash event is slow or never comes.
        m_initCountDownTimer = new CountDownTimer(1000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startCountdown();
            }
        }.start();
    }

    /**
     * Cancels both timers and drops the Skip view; called on dismiss and before leaving for a
     * link.
     */
    public void clear() {
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
            m_countDownTimer = null;
        }
        if (m_initCountDownTimer != null) {
            m_initCountDownTimer.cancel();
            m_initCountDownTimer = null;
        }
        m_TvSkip = null;
    }
    //
    public void onEvent(SplashScreenManager.SplashScreenEvent event) throws IOException {
		if(m_hasRecvEvent) return;
		m_hasRecvEvent = true;
        // An event with no screen or an empty url gets the bundled default image and still starts
        // the countdown.
        if (event.screen != null && !TextUtils.isEmpty(event.screen.url)) {
            /* image */
            if (!TextUtils.isEmpty(event.screen.url)) {
                ImageRequest imageRequest = ImageRequest.fromUri(event.screen.url);
                // Fresco's main disk cache is checked first; on a hit the cached bytes are decoded
                // directly, on a miss the image is fetched and decoded through the pipeline.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                BinaryResource reource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (reource == null) {
                    // The callbacks run on the thread that delivers the result
                    // (CallerThreadExecutor), and the data source is closed on both success and
                    // failure.
                    final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // The bitmap given to BaseBitmapDataSubscriber is only valid during
                            // this callback, so an immutable ARGB_8888 copy is set on the view.
                            m_ImgMain.setImageBitmap(bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null);

                            ImageLoader.closeDataSource(dataSource);
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            m_ImgMain.setImageResource(R.drawable.icon_default_splash);

                            ImageLoader.closeDataSource(dataSource);
                        }
                    }, CallerThreadExecutor.getInstance());
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(reource.read(), 0, reource.read().length);
                    m_ImgMain.setImageBitmap(bitmap);
                }
            }

            // The screen is kept so that a later image tap can read its link.
            m_SplashScreen = event.screen;
            startCountdown();
        } else {
            m_ImgMain.setImageResource(R.drawable.icon_default_splash);

            startCountdown();//5秒倒計時
        }
    }
	
	public void show()
	{
        // Registering before the load request means an event posted synchronously still reaches
        // onEvent.
        EventBus.getDefault().register(this);
        //发请求
        new SplashScreenManager().loadSplashScreen();
        startTotalCountDown();

        m_popup.show();
	}
}
