/*
 * US stock variant of the quote header. It inflates quote_header_stock_us and exposes high, low,
 * open, previous close and the 52-week high and low. Every other field goes to the base
 * placeholder.
 */
package com.gallerex.views.quote.detail.header;

import android.view.ViewGroup;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

public class StockUsHeaderLayout extends QuoteHeaderLayout {
  
  private FDTTextView highView;
  
  private FDTTextView lowView;
  
  private FDTTextView openView;
  
  private FDTTextView preCloseView;
  
  private FDTTextView high52View;
  
  private FDTTextView low52View;
  
  public StockUsHeaderLayout(ViewGroup parent) {
    super(parent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.quote_header_stock_us;
  }

  /**
   * Unlike the HK and A layouts, this one binds no volume view, so the volume field and its unit
   * suffix are written to the base placeholder.
   */
  @Override
  public void bindViews() {
    highView = (FDTTextView) findView(R.id.popup_quote_high);
    
    lowView = (FDTTextView) findView(R.id.popup_quote_low);
    
    openView = (FDTTextView) findView(R.id.popup_quote_open);
    
    preCloseView = (FDTTextView) findView(R.id.popup_quote_preclose);
    
    high52View = (FDTTextView) findView(R.id.popup_quote_52high);
    
    low52View = (FDTTextView) findView(R.id.popup_quote_52low);
  }
  
  @Override
  public FDTTextView getHigh() {
    return highView;
  }
  
  @Override
  public FDTTextView getLow() {
    return lowView;
  }
  
  @Override
  public FDTTextView getOpen() {
    return openView;
  }
  
  @Override
  public FDTTextView getPreClose() {
    return preCloseView;
  }
  
  @Override
  public FDTTextView get52WeekHigh() {
    return high52View;
  }

  @Override
  public FDTTextView get52WeekLow() {
    return low52View;
  }
}
