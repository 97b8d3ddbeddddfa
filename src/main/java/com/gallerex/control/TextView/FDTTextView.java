/*
 * Shows a raw value string after reformatting it by a configured format, sign rule, thousands
 * separator and currency prefix, and can shrink its text to fit the width. The XML attributes are
 * read in init, using styleable indices that ResourceCache resolves once and then holds in static
 * fields shared by every instance. setFDTText first restores any size shrunk earlier, then applies
 * the sign rule and the format switch, then the comma and the prefix, and sets the text. With
 * autoSize, onDraw shrinks the text to fit and stores the original size in textSizeBack, which
 * recoverTextSize puts back on the next setFDTText. The static setDiffColor methods pick a text
 * color by comparing two numbers.
 */
package com.gallerex.control.TextView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

public class FDTTextView extends FDTFontText{

    private String m_strMinSign;
    private boolean m_bDollarSign;
    private String m_sDollar;
    private int m_nDigit;
    private SIGN_TYPE m_enSignType;
    private FORMAT m_enFormat;
    private boolean m_bAddComma;
    private IO_TYPE m_enIOType;
    /**
     * These styleable indices are looked up lazily, with -1 meaning not yet resolved. Once one
     * instance resolves them, every later instance reuses them.
     */
    private static int m_FDTTextView_digit = -1;
    private static int m_FDTTextView_diffColor = -1;
    private static int m_FDTTextView_dollarSign = -1;
    private static int m_FDTTextView_fieldID = -1;
    private static int m_FDTTextView_ioType = -1;
    private static int m_FDTTextView_signType = -1;
    private static int m_FDTTextView_format = -1;
    private static int m_FDTTextView_addComma = -1;
    private static int m_FDTTextView_minSign = -1;
    private static int m_FDTTextView_autoSize = -1;
    /**
     * The styleable array is resolved once and passed to obtainStyledAttributes. If it stays null,
     * no XML attribute is ever read.
     */
    private static int[] m_StyleAble;
    private boolean m_bAutoSize;
    private boolean m_bDiffColor;

    private boolean m_bDiffColorVisibility = true;

    /**
     * Defaults to -32768 when the layout gives no fieldID.
     */
    private Integer m_nFieldID;
    private DiffSign m_Sign = DiffSign.SIGN_EVEN;
    private boolean m_bScrollable;
    /**
     * Set only at the end of init, which the Context-only constructor does not call, so for that
     * constructor it stays 0. It is the starting size and the upper cap for getMeasureTextSize.
     */
    private int m_InitSize;

    /**
     * Starts at m_InitSize and steps down one pixel at a time until the text fits maxWidth or the
     * size reaches 1. It measures on a copied paint so the view's own paint is untouched. For
     * example, if the text measures 300 px at size 40 and maxWidth is 240, the loop keeps
     * decrementing until a size measures at most 240.
     */
    private int determineMaxTextSize(String str, int maxWidth, TextPaint paintSource) {
        int size = m_InitSize;
        TextPaint paint = new TextPaint(paintSource);
        paint.setTextSize(size);
        float width = paint.measureText(str);
        while (width > maxWidth && size - 1 >= 1) {
            size--;
            paint.setTextSize(size);
            width = paint.measureText(str);
        }
        return (int) paint.getTextSize();
    }

    private void init(Context context, AttributeSet attr){
        // Each index is resolved by attribute name only on the first construction.
        if (m_FDTTextView_digit == -1){
            m_FDTTextView_digit = ResourceCache.getStyleValue(context, "FDTTextView", "digit");
        }

        if (m_FDTTextView_diffColor == -1){
            m_FDTTextView_diffColor = ResourceCache.getStyleValue(context, "FDTTextView", "diffColor");
        }

        if (m_FDTTextView_dollarSign == -1){
            m_FDTTextView_dollarSign = ResourceCache.getStyleValue(context, "FDTTextView", "dollarSign");
        }

        if (m_FDTTextView_fieldID == -1){
            m_FDTTextView_fieldID = ResourceCache.getStyleValue(context, "FDTTextView", "fieldID");
        }

        if (m_FDTTextView_ioType == -1){
            m_FDTTextView_ioType = ResourceCache.getStyleValue(context, "FDTTextView", "ioType");
        }

        if (m_FDTTextView_signType == -1){
            m_FDTTextView_signType = ResourceCache.getStyleValue(context, "FDTTextView", "signType");
        }

        if (m_FDTTextView_format == -1){
            m_FDTTextView_format = ResourceCache.getStyleValue(context, "FDTTextView", "format");
        }

        if (m_FDTTextView_addComma == -1){
            m_FDTTextView_addComma = ResourceCache.getStyleValue(context, "FDTTextView", "addComma");
        }

        if (m_FDTTextView_minSign == -1){
            m_FDTTextView_minSign = ResourceCache.getStyleValue(context, "FDTTextView", "minSign");
        }

        if (m_FDTTextView_autoSize == -1){
            m_FDTTextView_autoSize = ResourceCache.getStyleValue(context, "FDTTextView", "autoSize");
        }

        if (m_StyleAble == null) {
            m_StyleAble = ResourceCache.getStyleArray(context, "FDTTextView");
        }

        if (m_StyleAble != null) {
            // Only the attrs are used, with no default style attribute or resource, so theme or
            // style defaults for these attributes are not applied here.
            final TypedArray arr = context.getTheme().obtainStyledAttributes(attr, m_StyleAble, 0, 0);
            m_nDigit = arr.getInt(m_FDTTextView_digit, 0);
            m_bDiffColor = arr.getBoolean(m_FDTTextView_diffColor, false);
            m_bAutoSize = arr.getBoolean(m_FDTTextView_autoSize, false);
            m_bDollarSign = arr.getBoolean(m_FDTTextView_dollarSign, false);
            m_nFieldID = arr.getInt(m_FDTTextView_fieldID, -32768);
            m_enIOType = IO_TYPE.getIOType(arr.getInt(m_FDTTextView_ioType, IO_TYPE.NONE.getValue()));
            m_enSignType = SIGN_TYPE.getSignType(arr.getInt(m_FDTTextView_signType, SIGN_TYPE.NONE.getValue()));
            m_enFormat = FORMAT.getFormat(arr.getInt(m_FDTTextView_format, FORMAT.NONE.getValue()));
            m_bAddComma = arr.getBoolean(m_FDTTextView_addComma, false);
            // A min sign is read only for the two compact formats. When the attribute is absent it
            // falls back to "K", the same default setFormat applies.
            if (m_enFormat == FORMAT.LONGVALUE || m_enFormat == FORMAT.DOUBLEVALUE){
                m_strMinSign = arr.getString(m_FDTTextView_minSign);
                if (m_strMinSign == null) {
                    m_strMinSign = "K";
                }
            }

            // Recycling is done after every read; the TypedArray must not be used after this.
            arr.recycle();
        }
        // Captured after the superclass constructor has applied the XML textSize, so this is the
        // layout's size in pixels.
        m_InitSize = (int)this.getTextSize();
    }

    public FDTTextView(Context context) {
        super(context);
        // This constructor skips init, so no format, sign or size settings are read. It picks a
        // font according to whether BaseApplication reports dimensions as set.
        FONT_TYPE font = FONT_TYPE.getFontType(FONT_TYPE.DIN_ALTERNATE_BOLD.getValue());
        if(BaseApplication.isDimensionsSet())
            font = FONT_TYPE.getFontType(FONT_TYPE.NORMAL.getValue());
        setFontType(font);
    }

    public FDTTextView(Context context, final AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    public FDTTextView(Context context, final AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        init(context, attr);
    }

    public void setFDTText(CharSequence text){
        // Undoes a shrink made by an earlier onDraw, so the new text is measured from the original
        // size.
        recoverTextSize();
        if (text == null) return;
        String s = text.toString();
        try {
            // Under BOTH, non-empty text not starting with '-' gets a '+', so "1.5" becomes "+1.5"
            // and "-1.5" is left as is.
            switch (m_enSignType){
                case NONE:
                    if (s.length()>0 && s.charAt(0) == '-') s.substring(1);
                    break;
                case BOTH:
                    if(s.length()>0 && s.charAt(0)!='-') s = "+" + s;
                    break;
                case MINUS:
                default:
                    break;
            }
            switch (m_enFormat){
                // HTML, DATE, TIME and FOREXPRICE return early, so the comma and currency steps
                // below never apply to them.
                case HTML:
                    setText(Html.fromHtml(s));
                    return;
                case RATE:
                    // Placeholder values such as "", "-" and "--" are left without a percent sign.
                    // When a ')' is present, every ')' is removed and "%)" is appended, so
                    // "1.2(3.4)" becomes "1.2(3.4%)".
                    if(!s.equals("") && !s.equals("--") && !s.equals("-") && !s.equals("--")) {
                        if (s.contains(")")) {
                            s = s.replace(")", "");
                            s += "%)";
                        } else
                            s += "%";
                    }
                    break;
                case DATE:
                    try {
                        // The value must parse as an int. If parsing or formatting fails, the
                        // trace is printed and the previous text stays on screen.
                        int date = Integer.valueOf(s);
                        String format = "%04d/%02d/%02d";
                        setText(String.format(format, CommonUtils.getYear(date), CommonUtils.getMonth(date), CommonUtils.getDay(date)));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case TIME:
                    try {
                        // Formats the three CommonUtils parts of the int as two-digit fields
                        // joined by colons. Non-numeric input leaves the old text displayed.
                        int time = Integer.valueOf(s);
                        String format = "%02d:%02d:%02d";

                        setText(String.format(format, CommonUtils.getYearPart(time), CommonUtils.getMonthPart(time), CommonUtils.getDayPart(time)));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case FOREXPRICE:

                    // The length is counted without '+' or '-'. When more than one character
                    // remains, the last character is drawn at 80% size, so in "+1.23456" the final
                    // "6" is smaller.
                    if (s.replace("-","").replace("+","").length() > 1){
                        Spannable sp = new SpannableString(s);
                        sp.setSpan( new RelativeSizeSpan(0.8f), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setText(sp);
                        return;
                    }else{
                        setText(s);
                        return;
                    }
                case LONGVALUE:
                    // The value is parsed as a double and truncated to a long, so "1234.9" becomes
                    // 1234 before compact formatting with m_nDigit and m_strMinSign. If parsing
                    // fails, s stays unformatted.
                    try {
                        if(!s.equals(""))
                            s = CommonUtils.formatCompact(Double.valueOf(s).longValue(), m_nDigit, m_strMinSign);
                    }
                    catch (Exception e) {e.printStackTrace();}
                    break;
                case POSITION_PRICE:
                    try {
                        // Empty and "--" pass through unchanged. Any other non-numeric value is
                        // logged and kept as is.
                        if (!s.equals("") && !s.equals("--"))
                            s = CommonUtils.formatIntegerString(Double.valueOf(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case POSITIONPL:
                    try {
                        // Uses the same placeholder handling as POSITION_PRICE, but formats with
                        // the round-down helper.
                        if (!s.equals("") && !s.equals("--"))
                            s = CommonUtils.formatIntegerRoundDown(Double.valueOf(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DOUBLEVALUE :
                    try {
                        if (!s.equals("") && !s.equals("--"))
                            s = CommonUtils.formatCompactDecimal(Double.valueOf(s), m_nDigit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case VOLUMEVALUE:
                    try {
                        // A parse failure is swallowed without logging and keeps s unchanged.
                        if (!s.equals("") && !s.equals("--"))
                            s = CommonUtils.formatVolume(Double.valueOf(s).longValue(), m_nDigit);
                    } catch (Exception e) {
                    }
                    break;
            }

            // Only formats that break out of the switch reach this point.
            if (m_bAddComma)
                s = CommonUtils.addThousandsSeparator(s);

            // The prefix needs both the flag and a string. The XML dollarSign flag alone adds
            // nothing until setDollar supplies a sign, and then "$" with "1,234" shows "$ 1,234".
            if (m_bDollarSign && m_sDollar != null)
                s = m_sDollar + " " + s;
            setText(s);
        } catch (Exception e) {
        }
    }

    public void setFieldID(int id){
        m_nFieldID = id;
    }

    public Integer getFieldID(){
        return m_nFieldID;
    }

    /**
     * A null or empty sign turns the prefix off. Any other sign turns it on and stores it.
     */
    public void setDollar(String sign){
        if (TextUtils.isEmpty(sign)) {
            m_bDollarSign = false;
            m_sDollar = null;
        }
        else {
            m_bDollarSign = true;
            m_sDollar = sign;
        }
    }

    public void setDigit(int digit){
        m_nDigit = digit;
    }

    /**
     * Maps the XML ioType integer to a constant; values other than 1 and 2 become NONE.
     */
    public enum IO_TYPE{
        NONE(0),
        INPUT(1),
        OUTPUT(2);
        private int m_value;

        IO_TYPE(int v)
        {
            m_value = v;
        }

        public int getValue() {
            return m_value;
        }

        public static IO_TYPE getIOType(int value){
            switch (value){
                case 1:
                    return INPUT;
                case 2:
                    return OUTPUT;
                case 0:
                default:
                    return NONE;
            }
        }
    }

    public enum SIGN_TYPE{
        NONE(0),
        MINUS(1),
        BOTH(2);

        private int m_value;

        SIGN_TYPE(int v)
        {
            m_value = v;
        }

        public int getValue() {
            return m_value;
        }

        public static SIGN_TYPE getSignType(int value){
            switch (value){
                case 1:
                    return MINUS;
                case 2:
                    return BOTH;
                case 0:
                default:
                    return NONE;
            }
        }
    }

    /**
     * getFormat maps 1 to 10 to the matching constants, and any other value, including 0, to NONE.
     */
    public enum FORMAT{
        NONE(0),
        RATE(1),
        DATE(2),
        TIME(3),
        FOREXPRICE(4),
        LONGVALUE(5),
        HTML(6),
        DOUBLEVALUE(7),
        VOLUMEVALUE(8),
        POSITION_PRICE(9),
        POSITIONPL(10);

        private int m_value;

        FORMAT(int v)
        {
            m_value = v;
        }

        public int getValue() {
            return m_value;
        }

        public static FORMAT getFormat(int v){
            switch (v){
                case 1:
                    return RATE;
                case 2:
                    return DATE;
                case 3:
                    return TIME;
                case 4:
                    return FOREXPRICE;
                case 5:
                    return LONGVALUE;
                case 6:
                    return HTML;
                case 7:
                    return DOUBLEVALUE;
                case 8:
                    return VOLUMEVALUE;
                case 9:
                    return POSITION_PRICE;
                case 10:
                    return POSITIONPL;
                case 0:
                default:
                    return NONE;
            }
        }
    }

    /**
     * getDiffSign maps the characters '1' to '5'; any other character is treated as SIGN_EVEN.
     */
    public enum DiffSign{
        SIGN_UP('1'),
        SIGN_UP_LIMIT('2'),
        SIGN_EVEN('3'),
        SIGN_DOWN('4'),
        SIGN_DOWN_LIMIT('5');

        private char m_value;

        DiffSign(char v)
        {
            m_value = v;
        }

        public char getValue() {
            return m_value;
        }

        public static DiffSign getDiffSign(char value){
            switch (value){
                case '1':
                    return SIGN_UP;
                case '2':
                    return SIGN_UP_LIMIT;
                case '4':
                    return SIGN_DOWN;
                case '5':
                    return SIGN_DOWN_LIMIT;
                case '3':
                default:
                    return SIGN_EVEN;
            }
        }
    }

    public boolean getDiffColor(){
        return m_bDiffColor;
    }

    public SIGN_TYPE getSignType(){
        return m_enSignType;
    }

    public FORMAT getFdtFormate(){
        return m_enFormat;
    }

    public IO_TYPE getIOType(){
        return m_enIOType;
    }

    /**
     * A current value of exactly 0 always gets the sys_even color, whatever before is. Other
     * values are compared in the four-argument overload.
     */
    public static void setDiffColor(FDTTextView textView, double current, double before){
        Resources res = BaseApplication.getInstance().getResources();
        if (current == 0){
            textView.setTextColor(res.getColor(R.color.sys_even));
            return;
        }else{
            setDiffColor(textView, current, before, res);
        }
    }

    /**
     * Equal values give EVEN. For example, before 1.2 and current 1.5 give DOWN.
     */
    public static void setDiffColor(FDTTextView textView, double current, double before, Resources res){
        AppDefine.ColorDef color;

        // UP when before is greater than current, DOWN when smaller
        if (before > current  )
            color = AppDefine.ColorDef.UP;
        else if (before < current )
            color = AppDefine.ColorDef.DOWN;
        else
            color = AppDefine.ColorDef.EVEN;
        textView.setTextColor(color.getColor());
    }

    // Falls back to the width spec for both dimensions if measuring fails
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Exception e){
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(size, size);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is ignored unless setScrollable(true) was called; the flag defaults to false.
        if(m_bScrollable)
            super.scrollTo(x, y);
    }

    public void setScrollable(boolean scrollable){
        m_bScrollable = scrollable;
    }

    /**
     * The floor for the onDraw shrink is 10 dp, unlike the 1 px floor in determineMaxTextSize.
     */
    private final int mMinTextSize = (int)CommonUtils.dpToPx(10);
    /**
     * Holds the text size seen at the first auto-sized draw; 0 means none has been recorded yet.
     */
    private float textSizeBack = 0;
    @Override
    protected void onDraw (Canvas canvas){
        // The width available for text is the view width minus the compound paddings. The text is
        // shrunk one pixel at a time on a copied paint until it fits or would go below
        // mMinTextSize.
        if(m_bAutoSize) {
            String text = this.getText().toString();
            float maxWidth = this.getWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
            float textWidth = this.getPaint().measureText(text);
            float size = this.getPaint().getTextSize();
            if(this.textSizeBack == 0)
                this.textSizeBack = size;
            if(textWidth > maxWidth) {
                TextPaint paint = new TextPaint(this.getPaint());
                paint.setTextSize(this.getPaint().getTextSize());
                while(textWidth > maxWidth && size - 1 >= mMinTextSize) {
                    size -= 1;
                    paint.setTextSize(size);
                    textWidth = paint.measureText(text);
                }
                // The reduced size stays in effect for later draws until recoverTextSize restores
                // textSizeBack.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)size);
            }
        }
        super.onDraw(canvas);
    }

    public int getMeasureTextSize(String text){
        // Depends on the current width. Before layout the width is 0, so the loop drives the size
        // down to 1.
        int maxWidth = this.getWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
        int size = determineMaxTextSize(text, maxWidth, this.getPaint());
        // Never returns more than the initial size.
        return m_InitSize <= size ? m_InitSize : size;
    }

    public void setDiffColorVisibility(boolean bDiffColorVisibility) {
        this.m_bDiffColorVisibility = bDiffColorVisibility;
    }

    public void setDiffColor(boolean bDiffColor) {
        m_bDiffColor = bDiffColor;
    }

    public DiffSign getSign(){
        return m_Sign;
    }

    public void setIOType(IO_TYPE type){
        m_enIOType = type;
    }

    public void setSignType(SIGN_TYPE signType){
        m_enSignType = signType;
    }

    public void setFormat(FORMAT format){
        m_enFormat = format;
        // Uses the same "K" default as init, but only when no min sign was set before.
        if (m_enFormat == FORMAT.LONGVALUE || m_enFormat == FORMAT.DOUBLEVALUE){
            if (m_strMinSign == null) {
                m_strMinSign = "K";
            }
        }
    }

    public void recoverTextSize(){
        // Restores the size only when one was recorded and it differs from the current size
        // truncated to an int.
        if(this.textSizeBack != 0 && textSizeBack != (int)getPaint().getTextSize()){
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)this.textSizeBack);
        }
    }

    public void setTextAndColor(Pair<String, Integer> text){
        // The text goes through the full formatting path first, and then the Pair's second value
        // is applied as the text color.
        setFDTText(text.first);
        setTextColor(text.second);
    }
}
