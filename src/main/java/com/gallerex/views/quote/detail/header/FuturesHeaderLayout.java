/*
 * Futures variant of the quote header. It inflates quote_header_futures into the container and
 * binds its statistic views, returning them for high, low, open, previous close, volume, open
 * interest and average price. Any other field that QuoteHeaderView routes here lands on the base
 * placeholder.
 */
package com.gallerex.views.quote.detail.header;

import android.view.ViewGroup;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

/**Header view of futures quote, contains open interest volume, etc
 *
 */
public class FuturesHeaderLayout extends QuoteHeaderLayout {

  private FDTTextView openInterestView;
  
  private FDTTextView volumeView;
  
  private FDTTextView highView;
  
  private FDTTextView lowView;
  
  private FDTTextView openView;
  
  private FDTTextView preCloseView;
  
  private FDTTextView preCloseFcView;
  
  private FDTTextView dayInterestView;
  
  private FDTTextView avgPriceView;
  
  /**
   * Its initializer runs only after the base constructor has called bindViews, so bindViews cannot
   * rely on this value.
   */
  private boolean visible = true;

  public FuturesHeaderLayout(ViewGroup parent) {
    super(parent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.quote_header_futures;
  }

  /**
   * Runs from the base constructor after inflation. The preclose_fc and day-interest views are
   * looked up here as well, but no getter returns them.
   */
  @Override
  public void bindViews() {
    openInterestView = (FDTTextView) findView(R.id.popup_quote_openinterest);
    
    highView = (FDTTextView) findView(R.id.popup_quote_high);
    
    lowView = (FDTTextView) findView(R.id.popup_quote_low);
    
    openView = (FDTTextView) findView(R.id.popup_quote_open);
    
    preCloseView = (FDTTextView) findView(R.id.popup_quote_preclose);
    
    preCloseFcView = (FDTTextView) findView(R.id.popup_quote_preclose_fc);
    
    volumeView = (FDTTextView) findView(R.id.popup_quote_volume);
    
    dayInterestView = (FDTTextView) findView(R.id.popup_quote_dayinterst);
    
    avgPriceView = (FDTTextView) findView(R.id.popup_quote_avg_price);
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
  public FDTTextView getVolume() {
    return volumeView;
  }

  @Override
  public FDTTextView getOpenInterest() {
    return openInterestView;
  }
  
  @Override
  public FDTTextView getAvgPrice() {
    return avgPriceView;
  }
}
