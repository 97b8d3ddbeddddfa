/*
 * Shows a two-tab profile header, performance at position 0 and timelines at position 1, inflated
 * from a layout into this LinearLayout. A click on either tab's container sets mSelectPosition and
 * notifies the OnPositionSelected listener. configurePosition then recolors the labels and shows
 * only the selected tab's underline. setSelectPosition applies the same styling from code without
 * notifying the listener, and setTimelinNum fills the timelines count label.
 */
package com.gallerex.control.TabControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.forex.R;

public class TabControlOfProfile extends LinearLayout implements View.OnClickListener {
	private TextView mTvPerformance, mTvTimelines, mTvNumTimelines;
	private View mLinePerformance, mLineTimelines;
	/**
	 * 0 means performance, and configurePosition styles any other value as timelines. The field
	 * starts at 0, but no styling is applied until a click or a call to setSelectPosition.
	 */
	private int mSelectPosition;
	private OnPositionSelected onPositionSelected;

	public TabControlOfProfile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public TabControlOfProfile(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TabControlOfProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabControlOfProfile(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as the root attaches the layout's views as children, so every
		// findViewById below searches inside this control.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_tabcontrol_profile, this);

		view.findViewById(R.id.ll_user_timelines).setOnClickListener(this);
		view.findViewById(R.id.ll_user_performance).setOnClickListener(this);

		mTvPerformance = (TextView) view.findViewById(R.id.tv_label_performance);
		mTvTimelines = (TextView) view.findViewById(R.id.tv_label_timelines);
		mTvNumTimelines = (TextView) view.findViewById(R.id.tv_num_timelines);

		mLinePerformance = view.findViewById(R.id.line_performance);
		mLineTimelines = view.findViewById(R.id.line_timelines);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ll_user_timelines) {
			// The position changes only when a listener is set. Without one, a click leaves
			// mSelectPosition as it was, and configurePosition below just reapplies the current
			// styling.
			if (onPositionSelected != null) {
				mSelectPosition = 1;
				onPositionSelected.onPositionSelected(1);
			}

		} else if (i == R.id.ll_user_performance) {
			if (onPositionSelected != null) {
				mSelectPosition = 0;
				onPositionSelected.onPositionSelected(0);
			}

		}

		configurePosition();
	}

	public void setOnPositionSelected(OnPositionSelected onPositionSelected) {
		this.onPositionSelected = onPositionSelected;
	}

	private void configurePosition() {
		// The count label takes the same color as the timelines label, so the two read as one tab.
		boolean isPerformance = mSelectPosition == 0;

		mTvNumTimelines.setTextColor(isPerformance ? getResources().getColor(R.color.label_color_gray) : getResources().getColor(R.color.color_FF4A86EA));
		mTvTimelines.setTextColor(isPerformance ? getResources().getColor(R.color.label_color_gray) : getResources().getColor(R.color.color_FF4A86EA));
		mTvPerformance.setTextColor(isPerformance ? getResources().getColor(R.color.color_FF4A86EA) : getResources().getColor(R.color.label_color_gray));

		mLinePerformance.setVisibility(isPerformance ? View.VISIBLE : View.INVISIBLE);
		mLineTimelines.setVisibility(isPerformance ? View.INVISIBLE : View.VISIBLE);
	}

	public void setSelectPosition(int i) {
		this.mSelectPosition = i;

		configurePosition();
	}

	public void setTimelinNum(int i) {
		// Concatenation turns the count into decimal text, e.g. 12 becomes "12".
		mTvNumTimelines.setText(i + "");
	}

	public interface OnPositionSelected {
		void onPositionSelected(int pos);
	}

}
