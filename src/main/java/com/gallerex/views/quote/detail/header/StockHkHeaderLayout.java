/*
 * HK stock variant of the quote header. It inflates quote_header_stock_hk and exposes volume,
 * amount, high, low, open and previous close. Fields it does not override, such as the 52-week
 * values, go to the base placeholder.
 */
package com.gallerex.views.quote.detail.header;

import android.view.ViewGroup;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

public class StockHkHeaderLayout extends QuoteHeaderLayout {
  
  private FDTTextView volumeView;
  
  private FDTTextView amountView;
  
  private FDTTextView highView;
  
  private FDTTextView lowView;
  
  private FDTTextView openView;
  
  private FDTTextView preCloseView;
  
  public StockHkHeaderLayout(ViewGroup parent) {
    super(parent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.quote_header_stock_hk;
  }

  /**
   * Runs from the base constructor after inflation. A missing id leaves its getter returning null
   * rather than the placeholder.
   */
  @Override
  public void bindViews() {
    volumeView = (FDTTextView) findView(R.id.popup_quote_volume);
    
    highView = (FDTTextView) findView(R.id.popup_quote_high);
    
    lowView = (FDTTextView) findView(R.id.popup_quote_low);
    
    openView = (FDTTextView) findView(R.id.popup_quote_open);
    
    preCloseView = (FDTTextView) findView(R.id.popup_quote_preclose);
    
    amountView = (FDTTextView) findView(R.id.popup_quote_amount);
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
  public FDTTextView getAmount() {
    return amountView;
  }
  
  @Override
  public FDTTextView getVolume() {
    return volumeView;
  }
}
