/*
 * Drives the top section of a quote detail screen: the last price, change and change-percent
 * views, the alert and add-self buttons, and a market-specific block of statistics. bindQuote
 * empties the container and picks a QuoteHeaderLayout subclass and a volume unit from the quote's
 * market and sub-market. updateFields and updateFieldWithBackground then send each numeric field
 * id to the view that shows it. Layouts that lack a field hand back a detached placeholder, so ids
 * a market does not show are written without effect. bindQuote must run before any update, because
 * layout stays null until then.
 */
package com.gallerex.views.quote.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;
import com.gallerex.views.quote.detail.header.ForexHeaderLayout;
import com.gallerex.views.quote.detail.header.FuturesHeaderLayout;
import com.gallerex.views.quote.detail.header.QuoteHeaderLayout;
import com.gallerex.views.quote.detail.header.StockAHeaderLayout;
import com.gallerex.views.quote.detail.header.StockHkHeaderLayout;
import com.gallerex.views.quote.detail.header.StockUsHeaderLayout;

import java.util.Iterator;
import java.util.Set;

public class QuoteHeaderView {
  
  public interface AddSelfListener {
    void onAddSelf();
  }

  private ViewGroup parent;
  
  /**
   * Set to true by bindQuote for FX quotes. While true, applyForexFormat switches the price views
   * it is given to the forex price format.
   */
  private boolean forexMode = false;
  
  protected FDTTextView lastPriceView;

  protected FDTTextView changeView;

  protected FDTTextView changePercentView;
  
  private TextView alertCountView;
  
  private TextView alertButton;
  
  private TextView addSelfView;
  
  private LinearLayout container;
  
  private View rootView;
  
  private QuoteHeaderLayout layout;

  /**
   * Appended to the displayed volume text. bindQuote sets it per market, using a single space for
   * FX; it stays empty until the first bind.
   */
  private String unitSuffix = "";
  
  public QuoteHeaderView(View layout, ViewGroup viewGroup) {
    parent = viewGroup;
    initViews(layout);
  }

  /**
   * Inflates quote_header into the parent. The price, button and alert views are then looked up in
   * the passed root view, but the statistics container is looked up through the parent, so each
   * hierarchy must contain its own ids.
   */
  private void initViews(View view) {
    rootView = view;
    LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_header, parent);
    
    lastPriceView = (FDTTextView) view.findViewById(R.id.quote_detail_last);
    changeView = (FDTTextView) view.findViewById(R.id.quote_detail_chg);
    changePercentView = (FDTTextView) view.findViewById(R.id.quote_detail_chg_pct);
    
    addSelfView = (TextView) 	view.findViewById(R.id.tv_addself);
    alertButton = (TextView) 	view.findViewById(R.id.quote_detail_btn_alert);
    alertCountView = (TextView)view.findViewById(R.id.iv_quote_alert_count);
    container = (LinearLayout) findView(R.id.container_quote);
  }
  
  /**
   * Does nothing unless bindQuote took the FX branch. Callers run it before setting the text, so
   * the new value is rendered in that format.
   */
  private void applyForexFormat(FDTTextView view) {
    if (forexMode && view != null) {
      view.setFormat(FDTTextView.FORMAT.FOREXPRICE);
    }
  }
  
  protected View findView(int resId) {
    return parent.findViewById(resId);
  }
  
  public void setAddedSelf() {
    addSelfView.setCompoundDrawablesWithIntrinsicBounds(0,
            R.drawable.add_selected, 0, 0);
		addSelfView.setText(R.string.added_self);
		addSelfView.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
  }
  
  /**
   * Maps a field id to the layout view that shows it and writes the value. Ids outside the cases
   * fall to default and do nothing; this includes the headline ids 20004, 20005 and 31, which
   * updateFieldWithBackground handles. Only previous close, open, low and high get forex
   * formatting and a colour. A null color keeps the view's current colour.
   */
  protected void updateField(int fieldId, String value, AppDefine.ColorDef color) {
    switch (fieldId) {
    // Total Value
    case 20027:
      layout.getTotalValue().setFDTText(value);
      break;
    // Avg Price
    case 20012:
      layout.getAvgPrice().setFDTText(value);
      break;
    // Out Value
    case 20028:
      layout.getOutValue().setFDTText(value);
      break;
    // amplititde
    case 20029:
      layout.getAmplitude().setFDTText(value);
      break;
    // turnover
    case 20025:
      layout.getTurnoverRate().setFDTText(value);
      break;
    // value perf rate
    case 20026:
      layout.getValuePerfRate().setFDTText(value);
      break;
    // open interest
    case 746:
      layout.getOpenInterest().setFDTText(value);
      break;
    // pre close
    case 140:
      applyForexFormat(layout.getPreClose());
      layout.getPreClose().setFDTText(value);
      if (color != null) {
        layout.getPreClose().setTextColor(color.getColor());
      }
      break;
    // open
    case 1025:
      applyForexFormat(layout.getOpen());
      layout.getOpen().setFDTText(value);
      if (color != null) {
        layout.getOpen().setTextColor(color.getColor());
      }
      
      break;
    case 333:
      applyForexFormat(layout.getLow());
      layout.getLow().setFDTText(value);
      if (color != null) {
        layout.getLow().setTextColor(color.getColor());
      }
      break;
    case 332:
      applyForexFormat(layout.getHigh());
      layout.getHigh().setFDTText(value);
      if (color != null) {
        layout.getHigh().setTextColor(color.getColor());
      }
      break;
    // 52 week HW
    case 20002:
      layout.get52WeekHigh().setFDTText(value);
      break;
    // 52 week Lo
    case 20003:
      layout.get52WeekLow().setFDTText(value);
      break;
    // The value is formatted first, and then the displayed text gets the unit suffix: text "1200"
    // becomes "1200" followed by the unit string. Empty text and the "--" placeholder are left
    // bare.
    case 14:
      layout.getVolume().setFDTText(value);
      String vol = layout.getVolume().getText().toString();
      if (!TextUtils.isEmpty(vol) && !vol.equals("--")) {
        layout.getVolume().setText(vol + unitSuffix);
      }
        
      break;
    case 20011:
      layout.getAmount().setFDTText(value);
      break;
    case 202001:
      layout.getNetInflowAmount().setFDTText(value);
      break;
    case 202002:
      layout.getNetInflowPercent().setFDTText(value);
      break;
    case 202003:
      layout.getBulkInflow().setFDTText(value);
      break;
    case 202004:
      layout.getBulkPercent().setFDTText(value);
      break;
    case 202005:
      layout.getVolumeRatio().setFDTText(value);
      break;
    default:
      break;
    }
  }
  
  /**
   * Runs the normal field routing first, then handles the three headline values. Change and last
   * price get forex formatting; change percent does not. The chosen view receives the text, an
   * optional colour and a background. ColorDef.NONE sets the background to 0, which is fully
   * transparent.
   */
  public void updateFieldWithBackground(int fieldId, String value, AppDefine.ColorDef color, AppDefine.ColorDef bkColor) {
    updateField(fieldId, value, color);
    
    FDTTextView view = null;
    switch (fieldId) {
    case 20004:
      view = changeView;
      applyForexFormat(view);
      break;
    case 20005:
      view = changePercentView;
      break;
    case 31:
      view = lastPriceView;
      applyForexFormat(view);
      break;
    default:
      break;
    }
    
    if (view != null) {
      view.setFDTText(value);
      if (color != null) {
        view.setTextColor(color.getColor());
      }
      
      if (bkColor != AppDefine.ColorDef.NONE){
        view.setBackgroundColor(bkColor.getColor());
      }
      else {
        view.setBackgroundColor(0);
      }
    }
  }
  
  /**
   * Removes the previous statistics views and builds a new layout inside the container. FC uses
   * the hand unit. FX turns on forex mode and uses a space as the unit. SC sets the decimal digits
   * of last price and change, then picks the HK, US or A layout by sub-market; any other
   * sub-market gets the hand unit. For other markets, layout and unitSuffix keep their earlier
   * values even though the container has been emptied.
   */
  public void bindQuote(QuoteSymbol quote) {
    container.removeAllViews();
    
    switch (quote.getProvider().getMarket()) {
    case FC:
      unitSuffix = getString(R.string.stock_hand_unit);
      layout = new FuturesHeaderLayout(container);
      break;
    case FX:
      forexMode = true;
      unitSuffix = " ";
      layout = new ForexHeaderLayout(container);
      break;
    case SC:
      lastPriceView.setDigit(quote.getDecimal());
      changeView.setDigit(quote.getDecimal());
      
      switch (quote.getSubMarket()) {
      case HK:
        unitSuffix = getString(R.string.stock_unit);
        layout = new StockHkHeaderLayout(container);
        break;
      case US:
        unitSuffix = getString(R.string.stock_unit);
        layout = new StockUsHeaderLayout(container);
        break;
      default:
        unitSuffix = getString(R.string.stock_hand_unit);
        layout = new StockAHeaderLayout(container);
        break;
      }
      
      break;
    default:
      break;
    }
  }

  private String getString(int strId) {
    return container.getContext().getResources().getString(strId);
  }
  
  /**
   * Reads each id's value and colour from the quote and routes them through updateField. An empty
   * set does nothing, and the headline price ids have no effect on this path.
   */
  public void updateFields(QuoteSymbol quote, Set<Integer> fieldIds) {
    Iterator<Integer> it = fieldIds.iterator();
    while (it.hasNext()) {
      int fieldId = it.next();
      updateField(fieldId, quote.getFieldValue(fieldId), quote.getColorFor(fieldId));
    }
  }

  /**
   * An empty string hides the badge and shows the grey unselected bell. Any other text, including
   * "0", is shown with the blue selected bell.
   */
  public void setAlertCount(String count) {
    if ("".equals(count)) {
      alertCountView.setVisibility(View.INVISIBLE);
      
      alertButton.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.bell_unselected, 0, 0);
  		alertButton.setTextColor(CommonUtils.getColorRes(R.color.unselected_grey));
    }
    else {
      alertCountView.setText(count);
      alertCountView.setVisibility(View.VISIBLE);
      
      alertButton.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.bell_selected, 0, 0);
  		alertButton.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
    }
  }
  
  public void setNotAddedSelf() {
    addSelfView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.add_unselected, 0, 0);
    addSelfView.setText(R.string.add_self);
    addSelfView.setTextColor(CommonUtils.getColorRes(R.color.unselected_grey));
  }
  
  public void hideAddSelf() {
    // INVISIBLE keeps the button's space in the layout, so the views around it do not shift.
    addSelfView.setVisibility(View.INVISIBLE);
  }
  
  public void showAddSelf() {
    addSelfView.setVisibility(View.VISIBLE);
  }
}
