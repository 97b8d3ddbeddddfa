/*
 * Base activity that, on creation, applies the stored app locale if it is not yet applied, keeps
 * the screen on and installs a sensor orientation listener. The listener requests sensor landscape
 * or portrait only while system auto-rotation is on and isReady reports a connected network
 * manager. It is enabled in onResume, disabled in onPause and onStop, and released in onDestroy.
 * The locale is pushed to the resources again on every configuration change.
 */
package com.gallerex.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.gallerex.common.AppSettings;

import java.util.Locale;

/**
 * Base activity that applies the app locale, keeps the screen on and follows the device orientation.
 */

public class OrientationActivity extends android.support.v7.app.AppCompatActivity {
	protected OrientationEventListener orientationListener = null;
	private int orientation = 0;

	/**
	 * Accepts angles within 10 degrees of 90 or 270, so 85 counts as landscape and 75 does not.
	 */
	public static boolean isLandscapeAngle(final int degrees) {
		if (degrees >= 80 && degrees <= 100) // 90
		{
			return true;
		}
		if (degrees >= 260 && degrees <= 280) // 270
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts 170 to 180, 0 to 10 and 350 to 370, so 175 and 355 count as portrait, 185 does not,
	 * and the unknown reading -1 matches none.
	 */
	public static boolean isPortraitAngle(final int degrees) {
		if (degrees >= 170 && degrees <= 180)// 180
		{
			return true;
		}
		if (degrees >= 0 && degrees <= 10)// 0
		{
			return true;
		}
		if (degrees >= 350 && degrees <= 370)// 360
		{
			return true;
		}
		return false;
	}

	private void initCommon() {
		if (!AppSettings.isLocaleApplied()) {
			AppSettings.applyLocale();
		}
	}

	/**
	 * Disables any previous listener before replacing it; the new listener is not enabled here.
	 */
	public void setOrientationListener(final OrientationEventListener listener) {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		orientationListener = listener;
	}

	public void onRotation(final int degrees) {
	}

	/**
	 * Returns false while the application has no network manager, so rotation requests wait for
	 * one.
	 */
	public boolean isReady() {
		return BaseApplication.getInstance().getNetworkManager() == null ? false : BaseApplication.getInstance()
				.getNetworkManager().isConnected();
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);
		final Locale locale = AppSettings.getLocale();
		// A fresh Configuration carrying only the app locale keeps a system change from reverting
		// the app language.
		final Configuration newConfig = new Configuration();
		newConfig.locale = locale;
		getBaseContext().getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initCommon();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final OrientationEventListener tmpListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(final int orientation) {
				// Only follow the sensor when auto-rotation is enabled
				if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 9999) != 0) {
					if (OrientationActivity.this instanceof BaseActivity && isLandscapeAngle(orientation) && isReady()) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else if (isPortraitAngle(orientation) && isReady()) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
		};
		// Without an orientation sensor the field stays null and every lifecycle hook skips it.
		if (tmpListener.canDetectOrientation()) {
			setOrientationListener(tmpListener);
			tmpListener.enable();
		}

	}

	@Override
	protected void onDestroy() {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns the latest one.
		this.setIntent(intent);
	}

	@Override
	protected void onPause() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onStop() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
		super.onStop();
	}
}
