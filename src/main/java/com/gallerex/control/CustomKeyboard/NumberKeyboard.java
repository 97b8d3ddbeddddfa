/*
 * Builds a phone-style numeric keypad of four rows and forwards each key press as a string to the
 * base class's listener. Construction measures the screen, sizes keys to one twelfth of its
 * height, and lays out digits 1 to 9 in three rows, then a row with an optional decimal point,
 * zero and a backspace image. Each key's view id is its index into m_strArray, which is how the
 * shared click listener finds the value.
 */
package com.gallerex.control.CustomKeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class NumberKeyboard extends CustomKeyboard {

	/**
	 * Key values are indexed by view id. Index 11, "back", is sent for the backspace key, and
	 * index 10 is used only when the Decimal type adds that key.
	 */
	private String[] m_strArray = {"1","2","3","4","5","6","7","8","9","0",".","back"};
	/**
	 * Letter captions line up with m_strArray by index and appear under each digit; an empty entry
	 * shows no second line.
	 */
	private String[] m_strEngArray = {"","ABC","DEF","GHI","JKL","MON","PQRS","TUV","WXYZ","+","",""};
	public static enum NumberType {
		Normal,
		Decimal
	}
	
	public NumberKeyboard(Context context) 	{		
		super(context);
		initialize(context, NumberType.Normal);
	}
	public NumberKeyboard(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }
	public NumberKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, NumberType.Normal);
    }
	public NumberKeyboard(Context context, NumberType numberType)
	{
		super(context);
		initialize(context, numberType);
	}
	
	private View createBtn(Context context, String value, String engValue)
	{
		LinearLayout alBtn = new LinearLayout(context);
		alBtn.setOrientation(VERTICAL);
		alBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));  
		
		TextView tvBtn = new TextView(context);
		tvBtn.setText(value);
		// Digit text is half the key height in pixels and the caption is a quarter, to match the
		// 2:1 weights of the two text views.
		tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nBtnHeight / 2);
		tvBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvBtn.setTextColor(Color.parseColor("#505050"));
		alBtn.addView(tvBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f));
		
		TextView tvEngBtn = new TextView(context);
		tvEngBtn.setText(engValue);
		tvEngBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nBtnHeight / 4);
		tvEngBtn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvEngBtn.setTextColor(Color.parseColor("#505050"));
		alBtn.addView(tvEngBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		
		// A width of 1 with weight 1 makes the keys share the row width equally, and the 1px
		// margins let the base's grey background show as grid lines.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, m_nBtnHeight, 1.0f);
		params.setMargins(1, 1, 1, 1);
		alBtn.setLayoutParams(params);
		
		return alBtn;
	}
	private int m_nBtnHeight = 80;
	private void initialize(Context context, NumberType numberType)
	{
		// The context must be an Activity, or the cast below throws ClassCastException. For
		// example, a screen 1920px tall gives keys 160px high.
		DisplayMetrics metrics = new DisplayMetrics();    
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_nBtnHeight = metrics.heightPixels/12;
		for( int i=0; i<3; ++i ) {
			LinearLayout ll = new LinearLayout(context);
	    	ll.setOrientation(LinearLayout.HORIZONTAL);
	    	
	    	for( int j=0; j<3; ++j ) {
	    		// The index runs row by row: row 1, column 2 gives 5, which is the key "6".
	    		int index = i*3+j;	    		
	    		
	    		View vBtn = createBtn(context, m_strArray[index], m_strEngArray[index]);
	    		vBtn.setId(index);
	    		vBtn.setOnClickListener(m_listener);
	    		ll.addView(vBtn);
	    	}
	    	addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		{
			LinearLayout ll = new LinearLayout(context);
	    	ll.setOrientation(LinearLayout.HORIZONTAL);
	    	// For the Normal type, a blank spacer of the same size fills the bottom-left slot, so
	    	// 0 and back keep their positions.
	    	if( numberType == NumberType.Decimal ) {
	    		View vBtn = createBtn(context, m_strArray[10], m_strEngArray[10]);
	    		vBtn.setId(10);
	    		vBtn.setOnClickListener(m_listener);
	    		ll.addView(vBtn);
	    	} else {
	    		View vBtn = new View(context);
	    		ll.addView(vBtn, new LinearLayout.LayoutParams(1, m_nBtnHeight, 1.0f));
	    	}
	    	{
	    		int index = 9;
	    		View vBtn = createBtn(context, m_strArray[index], m_strEngArray[index]);
	    		vBtn.setId(index);
	    		vBtn.setOnClickListener(m_listener);
	    		ll.addView(vBtn);
	    	}
	    	{
	    		ImageButton vBtn = new ImageButton(context);
	    		vBtn.setBackgroundColor(0x00000000);
	    		vBtn.setImageResource(ResourceCache.getDrawableId(BaseApplication.getInstance(), "share_control_keyboard_back"));
	    		vBtn.setId(11);
	    		vBtn.setOnClickListener(m_listener);
	    		vBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		// The image is inset by a fifth of the height that is left, top and bottom. For
	    		// example, an 80px key with no existing padding gets 16px on each side.
	    		int padding = (m_nBtnHeight-vBtn.getPaddingTop()-vBtn.getPaddingBottom())/5;
	    		vBtn.setPadding(0, vBtn.getPaddingTop()+padding, 0, vBtn.getPaddingBottom()+padding);
	    		ll.addView(vBtn, new LinearLayout.LayoutParams(1, m_nBtnHeight, 1.0f));
	    	}
	    	addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	    	
		}		
	}

	/**
	 * Every key shares this listener. It sends m_strArray[id], so ids must stay in the range 0 to
	 * 11, and it does nothing when no listener is set.
	 */
	private View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v)	{	
			int id = v.getId();
			if( m_keyListener != null ) {
				m_keyListener.DidClicked(m_strArray[id]);
			}
		}
	};
}
