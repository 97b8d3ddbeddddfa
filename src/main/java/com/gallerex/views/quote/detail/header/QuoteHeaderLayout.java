/*
 * Base for the market-specific statistic blocks of the quote header. The constructor inflates the
 * subclass's layout resource into the given parent and then calls bindViews. Both abstract methods
 * therefore run before any subclass field initializer or constructor body. Each getter returns one
 * shared, detached FDTTextView unless a subclass overrides it, so callers can write any field
 * without null checks; those writes never appear on screen.
 */
package com.gallerex.views.quote.detail.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.control.TextView.FDTTextView;

public abstract class QuoteHeaderLayout {

  private ViewGroup parent;
  
  /**
   * Created with the parent's context but never added to a view tree. All getters that are not
   * overridden share it, so it holds whichever value was written last.
   */
  private FDTTextView placeholderView;
  
  public QuoteHeaderLayout(ViewGroup parent) {
    this.parent = parent;
    init();
  }
  
  /**
   * Inflation must come before bindViews, because subclasses look up their views in the parent.
   */
  private void init() {
    Context context = parent.getContext();
    placeholderView = new FDTTextView(context);
    
    LayoutInflater.from(context).inflate(getLayoutId(), parent);
    bindViews();
  }
  
  public abstract int getLayoutId();
  
  /**
   * Searches the whole parent, not only the views this layout inflated.
   */
  protected View findView(int resId) {
    return parent.findViewById(resId);
  }
  
  public abstract void bindViews();
  
  public FDTTextView getHigh() {
    return placeholderView;
  }
  
  public FDTTextView getLow() {
    return placeholderView;
  }
  
  public FDTTextView getOpen() {
    return placeholderView;
  }
  
  public FDTTextView getPreClose() {
    return placeholderView;
  }
  
  public FDTTextView getTurnoverRate() {
    return placeholderView;
  }
  
  public FDTTextView getAmount() {
    return placeholderView;
  }
  
  public FDTTextView getAmplitude() {
    return placeholderView;
  }
  
  public FDTTextView getTotalValue() {
    return placeholderView;
  }
  
  public FDTTextView getValuePerfRate() {
    return placeholderView;
  }
  
  public FDTTextView getVolume() {
    return placeholderView;
  }
  
  public FDTTextView getOutValue() {
    return placeholderView;
  }
  
  public FDTTextView get52WeekHigh() {
    return placeholderView;
  }
  
  public FDTTextView get52WeekLow() {
    return placeholderView;
  }
  
  public FDTTextView getOpenInterest() {
    return placeholderView;
  }
  
  public FDTTextView getAvgPrice() {
    return placeholderView;
  }
  
  public FDTTextView getVolumeRatio() {
    return placeholderView;
  }
  
  public FDTTextView getBulkPercent() {
    return placeholderView;
  }
  
  public FDTTextView getBulkInflow() {
    return placeholderView;
  }
  
  public FDTTextView getNetInflowPercent() {
    return placeholderView;
  }
  
  public FDTTextView getNetInflowAmount() {
    return placeholderView;
  }
}
