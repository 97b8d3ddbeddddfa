/*
 * A Button whose typeface comes only from a FONT_TYPE value, since both setTypeface overrides do
 * nothing. The attribute constructors read the fontType attribute through a style array and index
 * that are looked up by name once and kept in static fields shared by every instance. The fallback
 * is NORMAL when BaseApplication reports dimensions set and DIN_ALTERNATE_BOLD otherwise.
 * setFontType then loads the matching typeface from ResourceCache or uses the platform default.
 */
package com.gallerex.control.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTFontText.FONT_TYPE;
import com.gallerex.core.manager.resource.ResourceCache;

public class FDTButton extends Button {

    private static int m_FDTFontText_fontType = -1;
    private static int[] m_StyleAble = null;

    public FDTButton(Context context) {
        super(context);
        FONT_TYPE defaultFontType = FONT_TYPE.DIN_ALTERNATE_BOLD;
        FONT_TYPE fontType = (BaseApplication.isDimensionsSet()) ? FONT_TYPE.getFontType(FONT_TYPE.NORMAL.getValue()) : FONT_TYPE.getFontType(defaultFontType.getValue());
        setFontType(fontType);
    }

    public FDTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FDTButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The -1 sentinel means the index has not been looked up yet, so the name lookup runs only
        // for the first button inflated with attributes.
        if (m_FDTFontText_fontType == -1) {
            m_FDTFontText_fontType = ResourceCache.getStyleValue(context, "FDTFontText", "fontType");
        }
        if (m_StyleAble == null) {
            m_StyleAble = ResourceCache.getStyleArray(context, "FDTFontText");
        }

        // If the style array lookup returned null, this constructor applies no font type at all.
        if (m_StyleAble != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, m_StyleAble, 0, 0);
            FONT_TYPE defaultFontType = FONT_TYPE.getFontType(a.getInt(m_FDTFontText_fontType, FONT_TYPE.DIN_ALTERNATE_BOLD.getValue()));
            // A fontType attribute present in the XML wins in both cases; only the fallback
            // differs, e.g. no attribute with dimensions set gives NORMAL.
            FONT_TYPE fontType = (BaseApplication.isDimensionsSet()) ? FONT_TYPE.getFontType(a.getInt(m_FDTFontText_fontType, FONT_TYPE.NORMAL.getValue())) : defaultFontType;
            setFontType(fontType);
            // recycle hands the TypedArray back to the framework, so it has to come after the last
            // getInt.
            a.recycle();
        }
    }

    // override as final to disallow caller to change the font type
    // use setFontType instead
    @Override
    public final void setTypeface(Typeface tf) {
    }

    // override as final to disallow caller to change the font type
    // use setFontType instead
    @Override
    public final void setTypeface(Typeface tf, int style) {
    }

    public void setFontType(final FONT_TYPE fontType) {
        // Six listed types load a typeface keyed by the enum's toString name; any other value,
        // such as NORMAL, gets Typeface.DEFAULT.
        switch (fontType) {
            case DIN_ALTERNATE:
            case ROBOTO_REGULAR:
            case DIN_ALTERNATE_BOLD:
            case HELVETICA:
            case HELVETICA_45_LIGHT:
            case HELVETICALT:
                super.setTypeface(ResourceCache.getTypeface(getContext(), fontType.toString()));
                break;
            default:
                super.setTypeface(Typeface.DEFAULT);
                break;
        }
    }
}
