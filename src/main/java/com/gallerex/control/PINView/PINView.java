/*
 * Builds a PIN entry widget: a title, a row of dot indicators, a red error line, an optional logo
 * and a three-column keypad of twelve keys drawn as circles. Every key click goes through the
 * single m_callback, which fills or clears indicators and moves m_nCurrentIndex, the position of
 * the last filled dot. Once the last dot is filled, the registered IPINListener receives the
 * entered digits joined in order. setContentView builds the stacked layout and setHorizontalView
 * the side-by-side one; each rebuild discards the old children and creates fresh empty indicators
 * and a new delete key. Construction must finish before clearData, setErrorMsg or setTitle run,
 * because they use views made during layout.
 */
package com.gallerex.control.PINView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTFontText.FONT_TYPE;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

/**
 * PIN input view with indicator, title, error message and key pad.
 */
public class PINView extends LinearLayout {
   /**
    * Receives the entered PIN; onFinish runs on each digit press that leaves the last indicator
    * filled, including presses made after the PIN is already full.
    */
   public interface IPINListener {
      void onFinish(String strPIN);
   }

   /**
    * Keypad keys in display order: values() is laid out row by row, three per row, so declaration
    * order is on-screen order, with EMPTY as a blank slot left of ZERO and DELETE to its right.
    * The title is the digit entered and drawn large; the detail is the small letter line, or for
    * DELETE its only visible label.
    */
   private enum PINType {
      ONE(0, "1", ""), TWO(1, "2", "ABC"), THREE(2, "3", "DEF"), FOUR(3, "4", "GHI"), FIVE(4, "5", "JKL"), SIX(5, "6",
            "MNO"), SEVEN(6, "7", "PQRS"), EIGHT(7, "8", "TUV"),
      /**
       * DELETE reads its label from the application instance while the enum initializes, so
       * BaseApplication.getInstance() must already be usable when PINType is first touched.
       */
      NINE(8, "9", "WXYZ"), EMPTY(9, "", ""), ZERO(10, "0", ""), DELETE(11, "",
            BaseApplication.getInstance().getString(R.string.pinview_delete));

      int    m_nIndex = 0;
      String m_strTitle;
      String m_strDetail;

      private PINType(int nIndex, String strTitle, String strDetail) {
         m_nIndex = nIndex;
         // Null arguments become empty strings, so onDraw and the click handler can test with
         // equals("") and never meet null.
         m_strTitle = strTitle == null ? "" : strTitle;
         m_strDetail = strDetail == null ? "" : strDetail;
      }

      String getDetail() {
         return m_strDetail;
      }

      int getIndex() {
         return m_nIndex;
      }

      String getTitle() {
         return m_strTitle;
      }
   }

   /**
    * Bridge from each PINItem back to the view; one instance, created in initialize, is shared by
    * every key.
    */
   private interface IPINCallback {
      void onItemClick(PINType enType);
   }

   /**
    * One PIN position, shown as an open circle when empty and a filled dot once it holds a digit;
    * the digit itself is kept in m_strData and never displayed. Its colour is read from
    * m_colorBase once, at construction.
    */
   class PINIndicator extends TextView {
      private static final String m_strFill   = "\u25cf";
      private static final String m_strUnFill = "\u25cb";

      private String              m_strData;

      public PINIndicator(Context context) {
         super(context);
         super.setText(m_strUnFill);
         super.setTextColor(m_colorBase);
         super.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(40.0f));
      }

      String getData() {
         return m_strData;
      }

      void setData(String strData) {
         m_strData = strData;
         // Null and empty both count as cleared, so clearData and the delete key pass null to
         // reset a position.
         if (strData == null || strData.equals(""))
            super.setText(m_strUnFill);
         else
            super.setText(m_strFill);
      }
   }

   /**
    * A keypad key drawn entirely in onDraw; clicks forward its PINType to the shared callback, and
    * m_bPressed mirrors the view's pressed state to swap fill and text colours.
    */
   class PINItem extends View {
      private PINType     m_enType;
      private IPINCallback m_callback;
      private boolean     m_bPressed = false;
      private Paint       m_paint;

      public PINItem(Context context, PINType enPINType, IPINCallback iCallback) {
         super(context);
         m_enType = enPINType;
         m_callback = iCallback;

         m_paint = new Paint();
         m_paint.setStrokeWidth(CommonUtils.dpToPx(1.5f));
         m_paint.setAntiAlias(true);

         super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
               // A null callback makes the key inert; createItem passes m_callback, which
               // initialize assigns before building the layout.
               if (m_callback != null)
                  m_callback.onItemClick(m_enType);
            }
         });
      }

      @Override
      protected void drawableStateChanged() {
         super.drawableStateChanged();
         // Redraw only when the pressed state actually flips, not on every other drawable-state
         // change.
         if (m_bPressed != super.isPressed()) {
            m_bPressed = super.isPressed();
            super.invalidate();
         }
      }

      @Override
      protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         final int nWidth = super.getWidth();
         final int nHeight = super.getHeight();
         // The circle diameter is four fifths of the shorter side. Example: a 300 by 200 key gives
         // fSize 160, radius 80, title text 64 and detail text 25.6 pixels.
         final float fSize = (nWidth > nHeight ? nHeight : nWidth) * 4.0f / 5.0f;
         final float fRadius = fSize / 2.0f;
         final int nColor_Text = m_bPressed ? Color.WHITE : m_colorBase;
         final int nColor_Circle = m_bPressed ? m_colorBase : Color.TRANSPARENT;
         // Pressed keys show a filled base-colour circle, a white digit and detail text at half
         // opacity; unpressed keys have a transparent fill and base-colour text.
         final int nColor_Detail = m_bPressed ? Color.argb(128, Color.red(m_colorBase), Color.green(m_colorBase),
               Color.blue(m_colorBase)) : m_colorBase;
         final float fTextSize_Title = fSize * 2.0f / 5.0f;
         final float fTextSize_Detail = fTextSize_Title * 2 / 5.0f;
         final String strTitle = m_enType.getTitle();
         final String strDetail = m_enType.getDetail();

         // The paint is reused across draws and the outline step leaves it in STROKE mode, so the
         // fill style has to be reset at the start of every draw.
         m_paint.setStyle(Style.FILL);

         // Keys without a title are EMPTY, which draws nothing, and DELETE, which draws only its
         // label; the baseline at (height + text size) / 2 roughly centres that label vertically.
         if (strTitle.equals("")) {
            // the delete key only shows its label once something has been entered
            if (!strDetail.equals("") && m_nCurrentIndex != -1) {
               m_paint.setColor(nColor_Detail);
               m_paint.setTextSize(fTextSize_Detail);
               float fOffset = m_paint.measureText(strDetail);
               canvas.drawText(strDetail, (nWidth - fOffset) / 2, (nHeight + fTextSize_Detail) / 2, m_paint);
            }
         } else {
            m_paint.setColor(nColor_Circle);
            canvas.drawCircle(nWidth / 2.0f, nHeight / 2.0f, fRadius, m_paint);

            m_paint.setColor(nColor_Text);
            m_paint.setTextSize(fTextSize_Title);
            float fOffset = m_paint.measureText(strTitle);
            // The title baseline sits at five ninths of the height and the detail line at thirteen
            // eighteenths, putting the letters just below the digit inside the circle.
            canvas.drawText(strTitle, (nWidth - fOffset) / 2, nHeight * 5.0f / 9.0f, m_paint);

            m_paint.setTextSize(fTextSize_Detail);
            fOffset = m_paint.measureText(strDetail);
            canvas.drawText(strDetail, (nWidth - fOffset) / 2, nHeight * 13.0f / 18, m_paint);

            // The outline is drawn last, in the base colour, so it stays visible around both the
            // pressed and the transparent fill.
            m_paint.setColor(m_colorBase);
            m_paint.setStyle(Style.STROKE);
            canvas.drawCircle(nWidth / 2.0f, nHeight / 2.0f, fRadius, m_paint);
         }
      }
   }

   /**
    * Keys per keypad row; createItem pads the last row with blank keys to reach a multiple of
    * this.
    */
   private final int          PINColunm         = 3;

   private LinearLayout       m_llIndicatorPanel;
   private FDTFontText        m_tvTitle;
   private FDTFontText        m_tvErrorMsg;
   private LinearLayout       m_llPinItemPanel;

   private IPINCallback       m_callback;

   private String            m_strTitle;
   private int               m_nPINCount        = 4;

   /**
    * Base colour for the title, indicators, key text and outlines; this initializer runs before
    * any constructor body, and initialize(context, attrs) may replace it before the views are
    * created.
    */
   private int               m_colorBase        = ResourceCache.getColor(BaseApplication.getInstance(), "sys_bg");
   private Drawable          m_nLogo            = null;
   private PINItem           m_itemDelete;
   /**
    * Index of the last filled indicator, -1 when none; the click handler keeps it within -1 to
    * m_nPINCount - 1, and it is reset whenever indicators are recreated or cleared.
    */
   private int               m_nCurrentIndex    = -1;
   private IPINListener      m_listener;

   /**
    * the construct with context
    *
    * @param context
    *           Context
    */

   public PINView(Context context) {
      super(context);
      // The title must be set before initialize, because createOtherView reads m_strTitle while
      // building the layout.
      m_strTitle = "Enter your Passcode";
      initialize(context);
   }

   /**
    * the construct with View attribute
    *
    * @param context
    *           Context
    * @param attrs
    *           AttributeSet
    */
   public PINView(Context context, AttributeSet attrs) {
      super(context, attrs);
      m_strTitle = "Enter your Passcode";
      initialize(context, attrs);
   }

   /**
    * the construct with View attribute and Style(id)
    *
    * @param context
    *           Context
    * @param attrs
    *           AttributeSet
    * @param defStyle
    *           int Style(id)
    */
   public PINView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      m_strTitle = "Enter your Passcode";
      initialize(context, attrs);
   }

   /**
    * create indicator panel
    *
    * @param context
    *           Context
    */
   private void createIndicator(Context context) {
      // Indicators are added in PIN order, so child i holds the i-th digit; getPINCode and the
      // click handler index them by that position.
      for (int i = 0; i < m_nPINCount; i++) {
         PINIndicator item = new PINIndicator(context);
         m_llIndicatorPanel.addView(item);
      }
   }

   /**
    * create item panel
    *
    * @param context
    *           Context
    */
   private void createItem(Context context) {
      PINType[] t_enItems = PINType.values();
      final int nCount = t_enItems.length;
      // Round the key count up to a whole number of rows. Twelve keys with three columns give 12,
      // that is four rows; eleven keys would give 11 + (3 - 2) = 12, with one padding EMPTY key.
      final int nTotal = (nCount % PINColunm) == 0 ? nCount : nCount + (PINColunm - nCount % PINColunm);

      LinearLayout llRow = null;
      for (int i = 0; i < nTotal; i++) {
         // Start a new row every PINColunm keys; zero height with weight 1 makes all rows share
         // the panel height equally.
         if (i % PINColunm == 0) {
            llRow = new LinearLayout(context);
            llRow.setOrientation(HORIZONTAL);
            llRow.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp_rpv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            m_llPinItemPanel.addView(llRow, lp_rpv);
         }

         if (i < nCount) {
            PINItem t_item = new PINItem(context, t_enItems[i], m_callback);
            llRow.addView(t_item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // Kept so digit presses and clearData can redraw the delete key, whose label depends
            // on m_nCurrentIndex.
            if (t_enItems[i] == PINType.DELETE)
               m_itemDelete = t_item;
         } else {
            llRow.addView(new PINItem(context, PINType.EMPTY, m_callback), new LinearLayout.LayoutParams(0,
                  LayoutParams.MATCH_PARENT, 1));
         }
      }
   }

   /**
    * create other view
    *
    * @param llOtherPanel
    *           LinearLayout
    */
   private void createOtherView(LinearLayout llOtherPanel) {
      final Context context = super.getContext();

      // Title, indicator row and error message are stacked in this order into the given panel;
      // m_llIndicatorPanel must exist before createIndicator runs.
      m_tvTitle = new FDTFontText(context);
      m_tvTitle.setText(m_strTitle);
      m_tvTitle.setTextColor(m_colorBase);
      m_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(14.0f));
      m_tvTitle.setGravity(Gravity.CENTER);
      m_tvTitle.setFontType(FONT_TYPE.HELVETICALT);
      llOtherPanel.addView(m_tvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

      m_llIndicatorPanel = new LinearLayout(context);
      m_llIndicatorPanel.setOrientation(HORIZONTAL);
      m_llIndicatorPanel.setGravity(Gravity.CENTER);
      llOtherPanel.addView(m_llIndicatorPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT));

      m_tvErrorMsg = new FDTFontText(context);
      m_tvErrorMsg.setText(" ");
      m_tvErrorMsg.setTextColor(Color.RED);
      m_tvErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(14.0f));
      m_tvErrorMsg.setGravity(Gravity.CENTER);
      m_tvErrorMsg.setFontType(FONT_TYPE.HELVETICALT);
      llOtherPanel.addView(m_tvErrorMsg, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
   }

   /**
    * get View data
    *
    * @return PIN Code String
    */
   private String getPINCode() {
      // Joins the data of the first m_nPINCount indicators in order. It is only called once the
      // last position is filled, so every indicator holds a digit string. Example: presses 4, 7,
      // 0, 2 on a four-digit view give "4702".
      StringBuilder sbPINCode = new StringBuilder("");
      for (int i = 0; i < m_nPINCount; i++) {
         PINIndicator t_item = (PINIndicator) m_llIndicatorPanel.getChildAt(i);
         sbPINCode.append(t_item.getData());
      }

      return sbPINCode.toString();
   }

   /**
    * initialized View with default logic
    *
    * @param context
    *           Context
    */
   private void initialize(Context context) {
      m_callback = new IPINCallback() {

         @Override
         public void onItemClick(PINType enType) {

            // Delete clears the indicator at the current index and steps back; with nothing
            // entered the index is -1, the range check skips the clear, and the clamp keeps it at
            // -1.
            if (enType == PINType.DELETE) {
               if (m_nCurrentIndex >= 0 && m_nPINCount > m_nCurrentIndex) {
                  PINIndicator item = (PINIndicator) m_llIndicatorPanel.getChildAt(m_nCurrentIndex);
                  item.setData(null);
                  m_nCurrentIndex--;
               }

               if (m_nCurrentIndex < -1)
                  m_nCurrentIndex = -1;
            } else if (enType != PINType.EMPTY) {

               // Digit keys: the index advances only while a position is free, so on a full PIN
               // the indicators stay unchanged.
               if (m_nCurrentIndex < -1)
                  m_nCurrentIndex = -1;

               if (m_nCurrentIndex < (m_nPINCount - 1)) {
                  m_nCurrentIndex++;
                  PINIndicator item = (PINIndicator) m_llIndicatorPanel.getChildAt(m_nCurrentIndex);
                  item.setData(enType.getTitle());
               }

               // With four positions the index goes -1, 0, 1, 2, 3 over four digit presses, and
               // the listener runs on the fourth.
               if (m_nCurrentIndex == m_nPINCount - 1) {
                  if (m_listener != null)
                     m_listener.onFinish(getPINCode());
               }

               // Redraw the delete key so its label appears once the first digit is entered.
               m_itemDelete.invalidate();
            }

         }
      };

      setContentView();
   }

   /**
    * initialized View with resource(View attribute)
    *
    * @param context
    *           Context
    * @param attrs
    *           AttributeSet
    */
   private void initialize(Context context, AttributeSet attrs) {
      // The styleable array and the attribute indices are resolved by name through ResourceCache;
      // if the array is missing, the defaults from the field initializers and the constructors
      // stay.
      int[] t_resStyleable = ResourceCache.getStyleArray(context, "PINView");
      if (t_resStyleable != null) {
         // The array is recycled below, so it must not be read after that.
         TypedArray t_typedArray = context.getTheme().obtainStyledAttributes(attrs, t_resStyleable, 0, 0);
         m_colorBase = t_typedArray.getColor(ResourceCache.getStyleValue(context, "PINView", "pinColor"), m_colorBase);
         m_nPINCount = Integer.valueOf(t_typedArray.getInt(ResourceCache.getStyleValue(context, "PINView", "pinCount"),
               m_nPINCount));
         m_nLogo = t_typedArray.getDrawable(ResourceCache.getStyleValue(context, "PINView", "pinLogo"));
         String strTitle = t_typedArray.getString(ResourceCache.getStyleValue(context, "PINView", "pinTitle"));
         if (strTitle != null)
            m_strTitle = strTitle;
         t_typedArray.recycle();
      }

      // Attributes are read first so colour, count, logo and title are in place when the views are
      // built.
      initialize(context);
   }

   /**
    * layout View
    */
   private void setContentView() {
      final Context context = super.getContext();

      // Removing the children first lets this run again from setHorizontalMode without leaving the
      // old layout behind.
      super.removeAllViews();
      super.setOrientation(LinearLayout.VERTICAL);
      super.setGravity(Gravity.CENTER_HORIZONTAL);

      if (m_nLogo != null) {
         int nSize = (int) (CommonUtils.dpToPx(80.0f));
         ImageView ivLogo = new ImageView(context);
         ivLogo.setScaleType(ScaleType.FIT_END);
         ivLogo.setImageDrawable(m_nLogo);
         // Portrait split: the logo takes 3 parts of the height and the remaining panel 11, with
         // the logo 80 dp wide.
         LinearLayout.LayoutParams lp_system_logo = new LinearLayout.LayoutParams(nSize, 0, 3);
         super.addView(ivLogo, lp_system_logo);
      }

      LinearLayout llOtherPanel = new LinearLayout(context);
      llOtherPanel.setOrientation(LinearLayout.VERTICAL);
      llOtherPanel.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams lp_others = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 11);
      super.addView(llOtherPanel, lp_others);
      createOtherView(llOtherPanel);

      m_llPinItemPanel = new LinearLayout(context);
      m_llPinItemPanel.setOrientation(LinearLayout.VERTICAL);
      m_llPinItemPanel.setGravity(Gravity.CENTER_HORIZONTAL);
      // The keypad goes inside the same panel, below the error message, and fills whatever height
      // remains.
      llOtherPanel.addView(m_llPinItemPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

      // Order matters here: createOtherView has already made m_llIndicatorPanel, and
      // m_llPinItemPanel must exist before createItem fills it.
      createIndicator(context);
      createItem(context);
   }

   /**
    * landscape layout View
    */
   private void setHorizontalView() {
      final Context context = super.getContext();

      super.removeAllViews();
      super.setOrientation(LinearLayout.HORIZONTAL);
      super.setGravity(Gravity.CENTER_VERTICAL);

      // Landscape split: the left column with logo, title, indicators and error message takes 6
      // parts of the width, the keypad 5.
      LinearLayout llLeftPanel = new LinearLayout(context);
      llLeftPanel.setOrientation(VERTICAL);
      llLeftPanel.setGravity(Gravity.CENTER);
      super.addView(llLeftPanel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 6));

      if (m_nLogo != null) {
         int nSize = (int) (CommonUtils.dpToPx(80.0f));
         ImageView ivLogo = new ImageView(context);
         ivLogo.setScaleType(ScaleType.FIT_END);
         ivLogo.setImageDrawable(m_nLogo);
         // Adjusting bounds lets the wrap-content height follow the drawable's aspect ratio at the
         // fixed 80 dp width.
         ivLogo.setAdjustViewBounds(true);
         llLeftPanel.addView(ivLogo, new LayoutParams(nSize, LayoutParams.WRAP_CONTENT));
      }

      createOtherView(llLeftPanel);

      m_llPinItemPanel = new LinearLayout(context);
      m_llPinItemPanel.setOrientation(LinearLayout.VERTICAL);
      m_llPinItemPanel.setGravity(Gravity.CENTER_HORIZONTAL);
      super.addView(m_llPinItemPanel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5));

      createIndicator(context);
      createItem(context);
   }

   /**
    * Requires a built layout with m_nPINCount indicators. Resets the entry state, then redraws the
    * delete key so its label hides.
    */
   public void clearData() {
      m_nCurrentIndex = -1;
      for (int i = 0; i < m_nPINCount; i++) {
         PINIndicator item = (PINIndicator) m_llIndicatorPanel.getChildAt(i);
         item.setData(null);
      }

      m_itemDelete.invalidate();
   }

   /**
    * The error line starts as a single space; passing a blank string removes a shown message.
    */
   public void setErrorMsg(String strErrorMsg) {
      m_tvErrorMsg.setText(strErrorMsg);
   }

   /**
    * set landscape mode View
    *
    * @param isHorizontal
    */
   public void setHorizontalMode(boolean isHorizontal) {
      // The rebuild creates new empty indicators and a new delete key, so the index is reset to
      // match and any digits entered so far are dropped.
      m_nCurrentIndex = -1;
      if (isHorizontal)
         setHorizontalView();
      else
         setContentView();
   }

   /**
    * With no listener set, a full PIN is not reported anywhere.
    */
   public void setListener(IPINListener listener) {
      m_listener = listener;
   }

   public void setTitle(String strTitle) {
      // Stored as well as shown so that a later layout rebuild keeps the new title.
      m_strTitle = strTitle;
      m_tvTitle.setText(m_strTitle);
   }
}
