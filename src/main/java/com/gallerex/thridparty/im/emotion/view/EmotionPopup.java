/*
 * Shows the emotion pager as a full-width popup at the bottom of an anchor view and sizes it to
 * the soft keyboard. registerKeyboardListener installs a layout listener on the anchor that
 * measures the hidden screen area on each pass, tracks whether the keyboard is open, resizes the
 * popup and reports open and close events. showWhenReady shows the popup at once if the keyboard
 * is open, or leaves a pending flag that the layout listener acts on when it next finds the
 * keyboard. unregisterListeners removes that listener and clears every callback.
 */
package com.gallerex.thridparty.im.emotion.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gallerex.forex.R;
import com.gallerex.thridparty.im.emotion.EmotionManager;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.gallerex.thridparty.im.emotion.util.VersionUtil;
import com.gallerex.views.ViewPagerIndicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmotionPopup extends PopupWindow {

	public interface KeyboardListener {
		public void onKeyboardOpen(int keyboardHeight);

		public void onKeyboardClose();
	}

	private final View anchorView;
	private final Context context;
	protected EmotionPage.OnEmotionClickListener listener;
	private KeyboardListener keyboardListener;

	/**
	 * Last measured keyboard height in pixels, zero until the layout listener first sees a
	 * keyboard.
	 */
	private int keyboardHeight = 0;
	private Boolean showPending = false;
	private Boolean keyboardOpen = false;

	ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public EmotionPopup(View anchorView, Context context) {
		super(context);
		this.context = context;
		this.anchorView = anchorView;

		setContentView(createContentView());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Until a keyboard is measured, the height comes from the keyboard_height dimension.
		setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.keyboard_height));
	}

	private void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	@SuppressWarnings("deprecation")
	private int getScreenHeight() {
		// Older versions fall back to the anchor's root view height, which is zero before that
		// view is laid out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			return dm.heightPixels;
		} else {
			return anchorView.getRootView().getHeight();
		}
	}

	private View createContentView() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View originalView = layoutInflater.inflate(R.layout.emotion_pager, null, false);

		ViewPager emotionPager = (ViewPager) originalView.findViewById(R.id.emotion_pager);

		ArrayList<EmotionPage> views = new ArrayList<EmotionPage>();
		// Each page gets this popup so its clicks reach the listener set here.
		for (List<Emotion> stringArray : EmotionManager.getEmotionPages())
			views.add(new EmotionPage(context, stringArray, this));

		PagerAdapter adapter = new EmotionPagerAdapter(views);
		emotionPager.setAdapter(adapter);

		CirclePageIndicator emotionPageIndicator = (CirclePageIndicator) originalView.findViewById(R.id.indicator);
		emotionPageIndicator.setSnap(true);
		emotionPageIndicator.setViewPager(emotionPager);

		return originalView;
	}

	/**
	 * instantiateItem returns the page's view itself as the key, so isViewFromObject compares by
	 * identity and destroyItem casts the key back to a View.
	 */
	private static class EmotionPagerAdapter extends PagerAdapter {

		private final List<EmotionPage> items;

		public EmotionPagerAdapter(List<EmotionPage> items) {
			this.items = items;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View gallery = items.get(position).getView();
			container.addView(gallery, 0);
			return gallery;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (object == view);
		}
	}

	public void show() {
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}

	public void setListener(EmotionPage.OnEmotionClickListener listener) {
		this.listener = listener;
	}

	public void setKeyboardListener(
			KeyboardListener listener) {
		this.keyboardListener = listener;
	}

	public void showWhenReady() {
		if (isKeyboardOpen())
			show();
		else
			showPending = true;
	}

	public Boolean isKeyboardOpen() {
		return keyboardOpen;
	}

	public void registerKeyboardListener() {
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				anchorView.getWindowVisibleDisplayFrame(r);
				// Example: a 1920px screen whose visible frame runs from 72 to 1100 gives 1920 -
				// 1028 = 892, and a 72px status bar leaves 820, which counts as a keyboard.
				int heightDiff = getScreenHeight() - (r.bottom - r.top);

				int resourceId = context.getResources().getIdentifier(
						"status_bar_height", "dimen", "android");
				// getIdentifier returns 0 when no such dimension exists, and then nothing is
				// subtracted.
				if (resourceId > 0) {
					heightDiff -= context.getResources().getDimensionPixelSize(resourceId);
				}

				// A hidden area taller than 100px is taken as the soft keyboard
				if (heightDiff > 100) {
					keyboardHeight = heightDiff;

					setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);

					// keyboardOpen still holds the previous state here, so onKeyboardOpen fires
					// only when a closed keyboard opens, and later passes just resize the popup.
					if (!keyboardOpen && keyboardListener != null)
						keyboardListener.onKeyboardOpen(keyboardHeight);

					keyboardOpen = true;

					if (showPending) {
						show();
						showPending = false;
					}
				} else {
					// onKeyboardClose fires on every layout pass that finds no keyboard, not only
					// at the moment it closes.
					keyboardOpen = false;
					if (keyboardListener != null)
						keyboardListener.onKeyboardClose();
				}
			}
		};
		anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	public void unregisterListeners() {
		// Removes the listener added by registerKeyboardListener, using the method chosen by
		// VersionUtil.isJellyBeanOrLater().
		if (VersionUtil.isJellyBeanOrLater())
			anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		else
			anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		setListener(null);
		setKeyboardListener(null);
		setOnDismissListener(null);
	}
}
