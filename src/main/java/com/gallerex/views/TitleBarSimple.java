/*
 * Draws a title bar with a back control, a title and a refresh button that can be hidden. The
 * constructor reads the title and showRefresh attributes before initView, which needs both to
 * build the inflated children. Back clicks go to the application's network manager. A refresh
 * click swaps the button for a progress bar and calls RefreshListener.sendRequest, and the owner
 * must call hideRefreshing to swap back. A 1-pixel divider is added along the bottom.
 */
package com.gallerex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.R;

/**
 * Simple title bar with back button, title text and an optional refresh button.
 */
public class TitleBarSimple extends RelativeLayout implements View.OnClickListener {

	private ImageView refreshButton;

	private ProgressBar refreshProgress;

	private RefreshListener refreshListener;

	private boolean showRefresh = false;

	private String title;

	TextView titleView;

	public TitleBarSimple(Context context) {
		this(context, null);
	}

	public TitleBarSimple(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public TitleBarSimple(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		// With null attributes (the one-argument path) no title is read, so the title stays null.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet,
				R.styleable.TitleBarSimple, 0, 0);

		if (styledAttributes != null) {
			title = styledAttributes.getString(R.styleable.TitleBarSimple_title);
			showRefresh = styledAttributes.getBoolean(R.styleable.TitleBarSimple_showRefresh, false);
			// The TypedArray must be recycled once the values have been read.
			styledAttributes.recycle();
		}

		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(context.getResources().getColor(R.color.sys_title_bg));
		View view = LayoutInflater.from(context).inflate(R.layout.lib_control_simple_titlebar, this);
		// Only the back view uses this class's own onClick, so every click it receives means back.
		view.findViewById(R.id.tv_back).setOnClickListener(this);
		refreshProgress = (ProgressBar) view.findViewById(R.id.pb_refresh);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(title);
		refreshButton = (ImageView) view.findViewById(R.id.iv_refresh);
		refreshButton.setVisibility(showRefresh ? VISIBLE : GONE);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress swap runs before the request, so it shows even if sendRequest
				// returns at once.
				showRefreshing();
				if (refreshListener != null) {
					refreshListener.sendRequest();
				}
			}
		});

		// The divider is 1 raw pixel, not 1 dp. It is added after the inflated content, so it
		// draws above it at the bottom edge.
		View hLine = new View(context);
		hLine.setBackgroundColor(Color.parseColor("#FFDBDBDB"));
		RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(hLine, lineLP);
	}

	public void showRefreshing() {
		// Without a listener the button stays visible and no progress is shown.
		if (refreshListener != null) {
			refreshButton.setVisibility(GONE);
			refreshProgress.setVisibility(VISIBLE);
		}
	}

	public void hideRefreshing() {
		// Shows the refresh button even when showRefresh was false.
		refreshButton.setVisibility(VISIBLE);
		refreshProgress.setVisibility(GONE);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void onClick(View v) {
		BaseApplication.getInstance().getNetworkManager().navigateBack();
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setTitle(String title) {
		// Keeps the field in step so getTitle returns the new value.
		this.title = title;
		titleView.setText(title);
	}

	public interface RefreshListener {

		public void sendRequest();
	}
}
