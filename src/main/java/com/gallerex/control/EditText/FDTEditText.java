/*
 * Edit text whose typeface comes only from an enum font choice. The attribute-reading constructors
 * look up a fontType attribute through a styleable array, which is found once and cached in static
 * fields shared by every instance, then pass the resulting choice to setFontType. setFontType
 * loads a cached typeface by the enum constant's name. The public setTypeface overloads are sealed
 * as no-ops, so setFontType is the only way to change the face.
 */
package com.gallerex.control.EditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTFontText.FONT_TYPE;
import com.gallerex.core.manager.resource.ResourceCache;

public class FDTEditText extends EditText{

	private static int[] m_StyleAble = null;
	/**
	 * Index of fontType within the styleable array; -1 means it has not been looked up yet, so
	 * each attribute constructor repeats the lookup until it returns another value.
	 */
	private static int m_FDTFontText_fontType = -1;
	
	public FDTEditText(Context context) {
		super(context);
		FONT_TYPE defaultFont = FONT_TYPE.getFontType(FONT_TYPE.DIN_ALTERNATE_BOLD.getValue());
		// Once app dimensions are set, the plain constructor uses NORMAL; before that it uses
		// DIN_ALTERNATE_BOLD.
		if (BaseApplication.isDimensionsSet()) {
			setFontType(FONT_TYPE.getFontType(FONT_TYPE.NORMAL.getValue()));
		} else {
			setFontType(defaultFont);
		}
	}

	public FDTEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(m_FDTFontText_fontType == -1){
			m_FDTFontText_fontType = ResourceCache.getStyleValue(context, "FDTFontText", "fontType");
		}
		if(m_StyleAble == null){
			m_StyleAble = ResourceCache.getStyleArray(context, "FDTFontText");
		}
		
		// If the styleable array cannot be found, no font is applied and the view keeps whatever
		// typeface the superclass gave it.
		if(m_StyleAble != null){
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, m_StyleAble, 0, 0);
			FONT_TYPE defaultFont = FONT_TYPE.getFontType(array.getInt(m_FDTFontText_fontType, FONT_TYPE.DIN_ALTERNATE_BOLD.getValue()));
			// A fontType attribute in the layout wins in both branches; only the fallback differs.
			// For example, with no attribute and dimensions set, the result is NORMAL.
			if (BaseApplication.isDimensionsSet()) {
				setFontType(FONT_TYPE.getFontType(array.getInt(m_FDTFontText_fontType, FONT_TYPE.NORMAL.getValue())));
			} else {
				setFontType(defaultFont);
			}
			// Recycling hands the TypedArray back to the framework, so it must not be read after
			// this line.
			array.recycle();
		}
	}

	public FDTEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(m_FDTFontText_fontType == -1){
			m_FDTFontText_fontType = ResourceCache.getStyleValue(context, "FDTFontText", "fontType");
		}
		if(m_StyleAble == null){
			m_StyleAble = ResourceCache.getStyleArray(context, "FDTFontText");
		}
		
		if(m_StyleAble != null){
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, m_StyleAble, 0, 0);
			FONT_TYPE defaultFont = FONT_TYPE.getFontType(array.getInt(m_FDTFontText_fontType, FONT_TYPE.DIN_ALTERNATE_BOLD.getValue()));
			if (BaseApplication.isDimensionsSet()) {
				setFontType(FONT_TYPE.getFontType(array.getInt(m_FDTFontText_fontType, FONT_TYPE.NORMAL.getValue())));
			} else {
				setFontType(defaultFont);
			}
			array.recycle();
		}
	}
	
	public void setFontType(FONT_TYPE newFont) {
		// NORMAL is not among the listed cases, so it and any other unlisted constant get
		// Typeface.DEFAULT.
		switch (newFont) {
		case DIN_ALTERNATE:
		case ROBOTO_REGULAR:
		case DIN_ALTERNATE_BOLD:
		case HELVETICA:
		case HELVETICA_45_LIGHT:
		case HELVETICALT:
			// Goes through super because this class's own setTypeface overloads do nothing.
			super.setTypeface((ResourceCache.getTypeface(getContext(), newFont.toString())));
			break;

		default:
			super.setTypeface(Typeface.DEFAULT);
			break;
		}
	}
	
	/**
	 * Both overloads ignore their arguments, so typefaces or styles set by any other caller have
	 * no effect.
	 */
	@Override
	public final void		setTypeface(Typeface tf) {}
	@Override
	public final void		setTypeface(Typeface tf, int style) {}
}
