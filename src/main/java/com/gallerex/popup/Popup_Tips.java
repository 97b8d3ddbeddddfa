/*
 * Shows a full-screen translucent dialog holding a bubble tip placed just above or just below an
 * anchor view, and a tap on the backdrop frame closes it. The constructor measures the anchor on
 * screen and sets the tip's top margin from that, so the anchor must already be laid out when the
 * popup is built. show(), dismiss() and isShowing() forward to the wrapped dialog.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.view.PositionedBubbleTip;

public class Popup_Tips {
	private PopupDialog m_popup;
	private Context m_Context;
	public int resId;

	public enum TOP_BOTTOM {
		TOP, BOTTOM
	};

	public Popup_Tips(Context context, View anchorView, PositionedBubbleTip.Placement placement, TOP_BOTTOM topbottom, int resId) {
		this.m_Context = context;
		m_popup = new PopupDialog(m_Context, android.R.style.Theme_Translucent_NoTitleBar);

		final FrameLayout root = new FrameLayout(m_Context);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_popup && m_popup.isShowing()) {
					m_popup.dismiss();
				}
			}
		});

		PositionedBubbleTip tip = new PositionedBubbleTip(m_Context, placement, resId);
		root.addView(tip);

		int anchorHeight = anchorView.getHeight();
		final int[] anchorPos = new int[2];
		// Absolute screen coordinates are used directly as a margin inside the dialog's frame.
		anchorView.getLocationOnScreen(anchorPos);
		Rect anchorRect = new Rect(anchorPos[0], anchorPos[1], anchorPos[0] + anchorView.getWidth(), anchorPos[1] + anchorView.getHeight());

		FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		anchorView.getLayoutParams();

		switch (topbottom) {
		case TOP:

			// Tip sits above the anchor: anchor top 400px, height 100px, and 15dp of 30px at
			// density 2 give a margin of 270.
			Params.topMargin = anchorRect.top - (int) CommonUtils.dpToPx(15) - anchorHeight;
			break;
		case BOTTOM:
			// Tip sits below the anchor's content: top 400, height 100, 5dp of 10px, bottom
			// padding 8 give a margin of 502.
			Params.topMargin = (int) (anchorHeight + anchorRect.top + CommonUtils.dpToPx(5) - anchorView.getPaddingBottom());
			break;
		}

		// TOP|LEFT gravity makes the top margin count from the top edge of the frame.
		m_popup.setContent(root, Params, Gravity.LEFT | Gravity.TOP);

	}

	public void dismiss() {
		m_popup.dismiss();
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId =
			BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such dimension exists, so the result then stays 0.
		if (resourceId > 0) {
			result = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public boolean isShowing() {
		return m_popup.isShowing();
	}

	public void setOnDismissListener(PopupDialog.DismissListener listener) {
		if (m_popup != null) {
			m_popup.setDismissListener(listener);
		}
	}

	public void show() {
		m_popup.show();
	}
}
