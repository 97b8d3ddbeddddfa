/*
 * Draws text in a font chosen from FONT_TYPE and blocks other typeface changes. Instances inflated
 * from a layout read a fontType attribute through a styleable array and index. ResourceCache looks
 * these up once, and static fields shared by all instances keep them. The constructor without
 * attributes skips that lookup. Without the attribute the default is DIN_ALTERNATE_BOLD, or NORMAL
 * once BaseApplication.isDimensionsSet() is true, and setFontType turns the chosen type into a
 * typeface.
 */
package com.gallerex.control.TextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class FDTFontText extends TextView
{

	/**
	 * Index of the fontType attribute within m_StyleAble, read with TypedArray.getInt; -1 means it
	 * has not been looked up yet.
	 */
	private static int m_FDTFontText_fontType = -1;
	private static int[] m_StyleAble = null;

	public FDTFontText(Context context)
	{
		super(context);
		
		FONT_TYPE type = FONT_TYPE.getFontType(FONT_TYPE.DIN_ALTERNATE_BOLD.getValue());
				
		if (BaseApplication.isDimensionsSet())
			type = FONT_TYPE.getFontType(FONT_TYPE.NORMAL.getValue());
		
		this.setFontType(type);
	}

	public FDTFontText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);

	}

	public FDTFontText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		if (m_FDTFontText_fontType == -1)
		{
			m_FDTFontText_fontType = ResourceCache.getStyleValue(context, "FDTFontText", "fontType");
		}

		// If this lookup returns null, no attribute is read and no font is set here, and the next
		// instance tries the lookup again.
		if (m_StyleAble == null)
		{
			m_StyleAble = ResourceCache.getStyleArray(context, "FDTFontText");
		}

		if (m_StyleAble != null)
		{
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, m_StyleAble, 0, 0);
			FONT_TYPE type = FONT_TYPE.getFontType(a.getInt(m_FDTFontText_fontType, FONT_TYPE.DIN_ALTERNATE_BOLD.getValue()));
			// Only the fallback changes here, so an explicit fontType in XML still wins, e.g. 2
			// stays ROBOTO_REGULAR.
			if (BaseApplication.isDimensionsSet())
				type = FONT_TYPE.getFontType(a.getInt(m_FDTFontText_fontType, FONT_TYPE.NORMAL.getValue()));
			this.setFontType(type);
			a.recycle();
		}
	}

	private void initialize()
	{
	}

	@Override
	public final void setTypeface(Typeface tf)
	{
	}

	@Override
	public final void setTypeface(Typeface tf, int style)
	{
	}

	public void setFontType(FONT_TYPE type)
	{
		switch (type)
		{
			case HELVETICA_45_LIGHT:
			case HELVETICA:
			case HELVETICALT:
			case DIN_ALTERNATE:
			case DIN_ALTERNATE_BOLD:
			case ROBOTO_REGULAR:
				// toString gives the asset path, which serves as the key for
				// ResourceCache.getTypeface. NORMAL has no case here, so it falls through to
				// Typeface.DEFAULT.
				super.setTypeface(ResourceCache.getTypeface(this.getContext(), type.toString()));
				break;
			default:
				super.setTypeface(Typeface.DEFAULT);
				break;
		}
	}

	public enum FONT_TYPE
	{
		DIN_ALTERNATE_BOLD(0, "fonts/DIN Alternate Bold.ttf"),
		DIN_ALTERNATE(1, "fonts/DIN Alternate.ttf"),
		ROBOTO_REGULAR(2, "fonts/Roboto Regular.ttf"),
		NORMAL(3, ""),
		HELVETICA_45_LIGHT(4,"fonts/helvetica_45_light.ttf"),
		HELVETICA(5,"fonts/Helvetica.ttf"),
		HELVETICALT(6,"fonts/HelveticaLt.ttf");

		private int m_value = 0;
		private String m_strName = null;

		private FONT_TYPE(int nValue, String strName)
		{
			m_value = nValue;
			m_strName = strName;
		}

		public static FONT_TYPE getFontType(int value)
		{
			// Values with no case, including 0, fall back to DIN_ALTERNATE_BOLD, e.g. 9 gives
			// DIN_ALTERNATE_BOLD while 3 gives NORMAL.
			FONT_TYPE type = DIN_ALTERNATE_BOLD;
			switch (value)
			{
				case 1:
					type = DIN_ALTERNATE;
					break;
				case 2:
					type = ROBOTO_REGULAR;
					break;
				case 3:
					type = NORMAL;
					break;
				case 4:
					type = HELVETICA_45_LIGHT;
					break;
				case 5:
					type = HELVETICA;
					break;
				case 6:
					type = HELVETICALT;
					break;
			}
			return type;
		}

		@Override
		public String toString()
		{
			return m_strName;
		}

		public int getValue()
		{
			return m_value;
		}

	}

}
