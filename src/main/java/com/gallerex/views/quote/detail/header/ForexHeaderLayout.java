/*
 * Forex variant of the quote header. It inflates quote_header_forex and exposes only high, low and
 * the 52-week high and low; every other getter falls back to the base placeholder.
 */
package com.gallerex.views.quote.detail.header;

import android.view.ViewGroup;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

/**Header view of forex quote, contains high. low, 52 week info
 *
 */
public class ForexHeaderLayout extends QuoteHeaderLayout {

  private FDTTextView high;
  
  private FDTTextView low;
  
  private FDTTextView high52;
  
  private FDTTextView low52;
  
  public ForexHeaderLayout(ViewGroup parent) {
    super(parent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.quote_header_forex;
  }

  /**
   * Runs from the base constructor right after inflation. Each id must exist in
   * quote_header_forex; otherwise findViewById returns null and so does the matching getter.
   */
  @Override
  public void bindViews() {
    high = (FDTTextView) findView(R.id.popup_quote_high);
    low = (FDTTextView) findView(R.id.popup_quote_low);
    
    high52 = (FDTTextView) findView(R.id.popup_quote_52high);
    low52 = (FDTTextView) findView(R.id.popup_quote_52low);
  }
  
  @Override
  public FDTTextView getHigh() {
    return high;
  }
  
  @Override
  public FDTTextView getLow() {
    return low;
  }
  
  @Override
  public FDTTextView get52WeekHigh() {
    return high52;
  }
  
  @Override
  public FDTTextView get52WeekLow() {
    return low52;
  }
}
