/*
 * Provides a numeric input made of an edit field with optional plus and minus image buttons that
 * step its value. The constructor reads styled attributes, then initView builds the child views,
 * then initListener wires the buttons; that order is required because the listeners use views
 * created in initView. A button click goes to calculateWithQuantity or calculateWithPrice
 * depending on m_boolIsQuantity, and either one hands off to a ScaleController when one is set.
 * disableAllAction swaps the edit field for a read-only text view, and m_boolEnableAction then
 * makes setNumber and setQuantity do nothing.
 */
package com.gallerex.control.NumberControl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.EditText.FDTEditText;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.Locale;

public class FDTNumberControl extends LinearLayout
{
    public static final int OPERATION_PLUS          = 1;
    public static final int OPERATION_MINUS         = 2;
    
    /**
     * When set, replaces the built-in step arithmetic: it receives the parsed current value and
     * OPERATION_PLUS or OPERATION_MINUS and returns the exact text to put in the field.
     */
    public abstract class ScaleController { public abstract String getValue(double d_in, int nOperation);};
    
    private final String EmptyString                = "";
    private final int IMAGE_PADDING                 = 5;
    private final int IMAGE_PADDING_RIGHT           = 25;
    /**
     * initView divides the width reported by BaseApplication by this to size each button.
     */
    private final int IMAGE_SIZE_RATE               = 12;
    
    private boolean m_boolIsQuantity                = false;
    private final String m_strTagThound             = "K";
    private final String m_strTagDot                = ".";
    private final String m_strZero                  = "0";
    private final double VALUE_THOUND               = 1000;
    private final double VALUE_TEN                  = 10;
    private final int MAX_DIGITS                    = 6;
    
    /**
     * In price mode with no step configured, the step is five units of the last decimal place of
     * the current number.
     */
    private final int SCALE_UNIT                    = 5;
    
    private int m_nPlusImageId;
    private int m_nMinusImageId;
    private int m_EditTextWidth;
    private int m_TextSize;
    /**
     * Holds Float.MIN_VALUE when no ScaleValue attribute is given; both calculators compare
     * against that value to decide whether a fixed step applies.
     */
    private float m_ScaleValue;
    private float m_MinValue;
    
    private boolean m_boolEnableAction              = true;
    
    /**
     * Set by setNumber from the number's decimal digits; in price mode it fixes both the default
     * step and the output precision.
     */
    private int m_nDecimalCount                     = 0;
    
    private FDTEditText m_edtvNumberInput;
    private FDTTextView m_tvNumbeShow;
    private ImageView m_imgPlus;
    private ImageView m_imgMinus;
    
    private Context m_context;
    private ScaleController m_Controller;
    
    public FDTNumberControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        m_context           = context;
        
        // When the style array is not found, no attributes are read and these fields keep their
        // zero defaults.
        int[] NumberControl = ResourceCache.getStyleArray(context, "FDTNumberControl");
        if(NumberControl != null)
        {
            // Read the styled attributes of this control
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                    attrs,
                    NumberControl,
                    0, 0);
            
            // The Integer.MIN_VALUE defaults mark attributes that were not set; initView tests for
            // them to choose the field width and whether to show the buttons.
            m_EditTextWidth         = styledAttributes.getDimensionPixelSize(ResourceCache.getStyleValue(context, "FDTNumberControl", "EditTextWidth"), Integer.MIN_VALUE);
            m_nPlusImageId          = styledAttributes.getResourceId(ResourceCache.getStyleValue(context, "FDTNumberControl", "PlusDrawableID"), Integer.MIN_VALUE);
            m_nMinusImageId         = styledAttributes.getResourceId(ResourceCache.getStyleValue(context, "FDTNumberControl", "MinusDrawableID"), Integer.MIN_VALUE);
            m_TextSize              = styledAttributes.getDimensionPixelSize(ResourceCache.getStyleValue(context, "FDTNumberControl", "EditTextTextSize"), Integer.MIN_VALUE);
            m_ScaleValue            = styledAttributes.getFloat(ResourceCache.getStyleValue(context, "FDTNumberControl", "ScaleValue"), Float.MIN_VALUE);
            m_MinValue              = styledAttributes.getFloat(ResourceCache.getStyleValue(context, "FDTNumberControl", "MinValue"), 0);
            // recycle
            styledAttributes.recycle();
        }
        
        initView();
        initListener();
    }
    
    /**
     * Steps a decimal value. Example with m_nDecimalCount 2 and no ScaleValue: step = 5 * 10^-2 =
     * 0.05, so "1.20" plus gives "1.25"; "0.03" minus gives -0.02, which is clamped to a minimum
     * of 0 and shown as "0.00".
     */
    private void calculateWithPrice(int nOperation)
    {
        try
        {
            // Text that is not a plain number throws here and is caught below, so the click
            // changes nothing.
            double nCurrentValue        = Double.parseDouble(m_edtvNumberInput.getText().toString());
            int nTotalValue             = 0;
            
            if(m_Controller != null)
            {
                m_edtvNumberInput.setText(m_Controller.getValue(nCurrentValue, nOperation));
                return;
            }
            nTotalValue                 = m_nDecimalCount;
            double nScaleValue          = SCALE_UNIT * Math.pow(VALUE_TEN, -m_nDecimalCount);
            
            // A configured step replaces the default, and its own decimal digit count, as
            // CommonUtils reports it, becomes the output precision.
            if(m_ScaleValue != Float.MIN_VALUE)
            {
                nScaleValue             = m_ScaleValue;
                nTotalValue             = CommonUtils.getDecimalDigits(m_ScaleValue + EmptyString, true);
            }
            
            switch (nOperation)
            {
                case OPERATION_PLUS:
                {
                    nCurrentValue       += nScaleValue;
                    
                    break;
                }
                case OPERATION_MINUS:
                {
                    nCurrentValue       -= nScaleValue;
                    
                    // Only the minus direction is clamped to m_MinValue; plus has no upper bound.
                    if(nCurrentValue < m_MinValue)
                    {
                        nCurrentValue   = m_MinValue;
                    }
                    break;
                }
            }
            
            CommonUtils.getDecimalDigits(nCurrentValue + EmptyString, true);
            
            // Locale.ENGLISH keeps '.' as the decimal separator, so the next click can parse the
            // result again with Double.parseDouble.
            m_edtvNumberInput.setText(String.format(Locale.ENGLISH, "%1$." + nTotalValue + "f", nCurrentValue));
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }
    
    /**
     * Steps a whole-number value, by 1 unless a step is configured. A trailing "K" means
     * thousands: "2.5K" parses to 2500, plus gives 2501, and the field then shows "2501" without
     * the suffix.
     */
    private void calculateWithQuantity(int nOperation)
    {
        try
        {
        if(m_Controller != null)
        {
            double nCurrentValue        = Double.parseDouble(m_edtvNumberInput.getText().toString());
            m_edtvNumberInput.setText(m_Controller.getValue(nCurrentValue, nOperation));
            return;
        }
        double nScaleValue              = 1;
        
        if(m_ScaleValue != Float.MIN_VALUE)
        {
            nScaleValue                 = m_ScaleValue;
        }
        
        double nCurrentValue            = 0;
        String strNumberInput           = m_edtvNumberInput.getText().toString();
        
        int nPos                        = strNumberInput.indexOf("K");
        
        if(nPos != -1)
        {
            // Everything before the first "K" is taken as the thousands amount.
            String strKillionPrice     = strNumberInput.substring(0, strNumberInput.indexOf(m_strTagThound));
            nCurrentValue               = Double.parseDouble(strKillionPrice)*VALUE_THOUND;
        }
        else
            nCurrentValue               = Double.parseDouble(strNumberInput);
        
        double nTotalValue = 0;
        
        switch (nOperation)
        {
            case OPERATION_PLUS:
            {
                nTotalValue             = nCurrentValue + nScaleValue;
                break;
            }
            case OPERATION_MINUS:
            {
                nTotalValue             = nCurrentValue - nScaleValue;
                
                if(nTotalValue < m_MinValue)
                {
                    nTotalValue         = m_MinValue;
                }
                
                break;
            }
        }
        
        // The cast truncates toward zero, and a result of exactly 0 leaves the text as it was; for
        // example "1" minus 1 with a minimum of 0 does not write "0".
        if(nTotalValue != 0)
            m_edtvNumberInput.setText(Integer.toString((int)nTotalValue));
        }
        catch(NumberFormatException e)
        {
            // An unparsable value leaves the text as it was, so the click does nothing.
            return;
        }
    }
    
    private void initListener()
    {
        m_imgPlus.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // An empty field is ignored, so the calculators never parse an empty string from a
                // click.
                if(m_edtvNumberInput.getText().toString().compareTo(EmptyString) != 0)
                {
                    if(m_boolIsQuantity)
                        calculateWithQuantity(OPERATION_PLUS);
                    else
                        calculateWithPrice(OPERATION_PLUS);
                }
            }
        });
        m_imgMinus.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if(m_edtvNumberInput.getText().toString().compareTo(EmptyString) != 0)
                {
                    if(m_boolIsQuantity)
                        calculateWithQuantity(OPERATION_MINUS);
                    else
                        calculateWithPrice(OPERATION_MINUS);
                }
            }
        });
    }
    
    private void initView()
    {
        LinearLayout linearLayout = new LinearLayout(m_context);
        	linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	        // Lets the container take focus ahead of the edit field, which it can then pass on to
	        // its children.
	        linearLayout.setFocusableInTouchMode(true) ;
	        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		// Gives the button column weight 1 with a 10 px right margin, so it takes the spare width
		// and keeps its buttons pushed to the right, next to the field.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 10, 0);
		lp.weight       = 1.0f;
        LinearLayout imagesLayout	= new LinearLayout(m_context);
	        imagesLayout.setLayoutParams(lp);
	        imagesLayout.setOrientation(LinearLayout.VERTICAL);
	        imagesLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout imagesLayoutInside = new LinearLayout(m_context);
	        imagesLayoutInside.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        imagesLayoutInside.setOrientation(LinearLayout.HORIZONTAL);
	        imagesLayoutInside.setGravity(Gravity.CENTER);
        // Both buttons are square; for example a reported width of 360 gives 30 px buttons with 3
        // px padding and 3 px inner margins.
        int nSize = (int)(BaseApplication.getInstance().getDpWidth()/(float)IMAGE_SIZE_RATE);
        int nPadding = (int)(nSize*0.1f);
        LayoutParams lpPlus = new LayoutParams(nSize,nSize);
        LayoutParams lpMinus = new LayoutParams(nSize,nSize);
    		lpPlus.setMargins(0, 0, nPadding, 0);
    		lpMinus.setMargins(nPadding, 0, 0, 0);
		m_imgPlus				= new ImageView(m_context);
			m_imgPlus.setLayoutParams(lpPlus);
			m_imgPlus.setPadding(nPadding, nPadding, nPadding, nPadding);
			if(m_nPlusImageId != Integer.MIN_VALUE)
	 			m_imgPlus.setImageDrawable(getResources().getDrawable(m_nPlusImageId));
		m_imgMinus				= new ImageView(m_context);
			m_imgMinus.setLayoutParams(lpMinus);
			m_imgMinus.setPadding(nPadding, nPadding, nPadding, nPadding);
			if(m_nMinusImageId != Integer.MIN_VALUE)
	 			m_imgMinus.setImageDrawable(getResources().getDrawable(m_nMinusImageId));
		imagesLayoutInside.addView(m_imgPlus);
	    imagesLayoutInside.addView(m_imgMinus);
		imagesLayout.addView(imagesLayoutInside);
        LayoutParams layoutParams;
        // Without an EditTextWidth attribute the field area fills the remaining space with weight
        // 1; otherwise it wraps a field of the fixed width set further down. The same params
        // object is shared by edtvLayout and frameLayout.
        if(m_EditTextWidth == Integer.MIN_VALUE)
        {
    		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		layoutParams.weight = 1.0f;
        }
        else
        	layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout edtvLayout = new LinearLayout(m_context);
	    	edtvLayout.setLayoutParams(layoutParams);
	    	edtvLayout.setOrientation(LinearLayout.HORIZONTAL);
    	// The FrameLayout stacks the read-only text view under the edit field, so disableAllAction
    	// can hide one and show the other in the same spot.
    	FrameLayout frameLayout = new FrameLayout(m_context);
    		frameLayout.setLayoutParams(layoutParams);
        m_tvNumbeShow           = new FDTTextView(m_context);
        	m_tvNumbeShow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        	m_tvNumbeShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);
        m_edtvNumberInput   = new FDTEditText(m_context)
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
            	// The tag starts as false before the first draw, so this adjustment runs once, on
            	// the first draw, when the height and paddings are known. For example, with a
            	// height of 100 and a bottom padding of 10 the limit is 80, and a larger
            	// configured size becomes 80*9/10 = 72 px.
            	if(!(Boolean)m_edtvNumberInput.getTag())
            	{
            		m_edtvNumberInput.setTag(true);
            		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)m_edtvNumberInput.getLayoutParams();
            		// The top margin is the bottom padding minus the top padding, which offsets
            		// the text vertically to even out the two paddings.
            		lp.setMargins(0, m_edtvNumberInput.getCompoundPaddingBottom() - m_edtvNumberInput.getCompoundPaddingTop(), 0, 0);
            		int nTextSizeLimit = m_edtvNumberInput.getHeight() - m_edtvNumberInput.getCompoundPaddingBottom()*2;
                	if(m_TextSize > nTextSizeLimit)	// if text size is too big, limit it
                		m_edtvNumberInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSizeLimit*9/10);
                	else
                		m_edtvNumberInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);
            	}
                super.onDraw(canvas);
            }

            // Returning false means cut, copy and paste menu actions are never carried out on the
            // field.
            @Override
            public boolean onTextContextMenuItem(int id)
            {
                return false;
            }
        };
        	m_edtvNumberInput.setFontType(FDTFontText.FONT_TYPE.DIN_ALTERNATE_BOLD);
        	// Must be set before the first draw, because onDraw unboxes this tag as a Boolean.
        	m_edtvNumberInput.setTag(false);
        	m_edtvNumberInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        	m_edtvNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	m_edtvNumberInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        	if(m_EditTextWidth != Integer.MIN_VALUE)
        		m_edtvNumberInput.setLayoutParams(new LinearLayout.LayoutParams(m_EditTextWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(m_tvNumbeShow);
        frameLayout.addView(m_edtvNumberInput);
        edtvLayout.addView(frameLayout);
		// The button column is added only when both drawables are configured; otherwise the field
		// stands alone, although the buttons and their listeners still exist.
		if(m_nPlusImageId != Integer.MIN_VALUE && m_nMinusImageId != Integer.MIN_VALUE)
			linearLayout.addView(imagesLayout);
	    linearLayout.addView(edtvLayout);
        addView(linearLayout);
    }
    /*************************************
     *          public section
     *************************************/
    public void addTextChangedListener(TextWatcher watcher)
    {
        m_edtvNumberInput.addTextChangedListener(watcher);
    }
    
    /**
     * The text view copies the field's colors, horizontal padding and current text so that it
     * lines up in the same frame. The field is made INVISIBLE rather than GONE, so it keeps its
     * space.
     */
    public void disableAllAction()
    {
        m_boolEnableAction              = false;
        m_imgPlus.setOnClickListener(null);
        m_imgMinus.setOnClickListener(null);
        m_edtvNumberInput.setFocusable(false);
        m_imgPlus.setVisibility(GONE);
        m_imgMinus.setVisibility(GONE);
        m_edtvNumberInput.setVisibility(INVISIBLE);
        m_tvNumbeShow.setTextColor(m_edtvNumberInput.getTextColors());
        m_tvNumbeShow.setPadding(m_edtvNumberInput.getCompoundPaddingLeft(), 0, m_edtvNumberInput.getCompoundPaddingRight(), 0);
        m_tvNumbeShow.setText(m_edtvNumberInput.getText().toString());
    }
    
    /**
     * Restores only the field's focus and visibility; the buttons stay hidden and without
     * listeners, and the text view keeps the text it copied.
     */
    public void enableAllAction()
    {
        m_boolEnableAction              = true;
        m_edtvNumberInput.setFocusable(true);
        m_edtvNumberInput.setVisibility(VISIBLE);
    }

    
    public String getValue()
    {
        return m_edtvNumberInput.getText().toString();
    }
    
    public void setMinValue(float nValue)
    {
        m_MinValue                 = nValue;
    }
    
    /**
     * Ignored while actions are disabled. An empty string shows "0". In price mode it also records
     * the decimal digits, so "1.25" makes later default steps 0.05, while an empty string keeps
     * the previous count.
     */
    public void setNumber(String strSrc)
    {
        if(m_boolEnableAction)
        {
            if(m_boolIsQuantity)
            {
                if(strSrc.compareTo(EmptyString) == 0)
                    m_edtvNumberInput.setText(m_strZero);
                else
                    m_edtvNumberInput.setText(strSrc);
            }
            else
            {
                if(strSrc.compareTo(EmptyString) == 0)
                    m_edtvNumberInput.setText(m_strZero);
                else
                {
                    m_edtvNumberInput.setText(strSrc);
                    m_nDecimalCount     = CommonUtils.getDecimalDigits(strSrc, true);
                }
            }
        }
    }
    
    /**
     * Ignored while disabled. Quantity mode allows whole numbers only on the keyboard; price mode
     * adds the decimal flag.
     */
    public void setQuantity(boolean boolIsQuantity)
    {
        if(m_boolEnableAction)
        {
            m_boolIsQuantity            = boolIsQuantity;
            if(m_boolIsQuantity)
                m_edtvNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            else
                m_edtvNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }
    
    public void setScaleController(ScaleController controller)
    {
        m_Controller        = controller;
    }
    
    /**
     * Overrides the step in both modes; in price mode the step's digit count also sets the display
     * precision.
     */
    public void setScaleValue(float nScaleValue)
    {
        m_ScaleValue                = nScaleValue;
    }
    
    public void setSelection(int position)
    {
        m_edtvNumberInput.setSelection(position);
    }
    
    /**
     * Unlike setNumber, this writes even while disabled and leaves m_nDecimalCount unchanged; a
     * null argument is ignored.
     */
    public void setText(String strSrc)
    {
        if(strSrc != null)
            m_edtvNumberInput.setText(strSrc);
    }
}
