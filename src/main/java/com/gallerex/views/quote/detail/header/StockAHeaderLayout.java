/*
 * A-share variant of the quote header. It inflates quote_header_stock_a and binds sixteen
 * statistic views, each returned by an override of the matching base getter. These cover prices,
 * volume, turnover rate, total and out value, value perf rate, amplitude, amount, volume ratio,
 * and the net and bulk inflow figures. It also wires a collapsible section whose visibility
 * toggles when the arrow, the header row or the section itself is clicked.
 */
package com.gallerex.views.quote.detail.header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

public class StockAHeaderLayout extends QuoteHeaderLayout {
  
  private FDTTextView volumeView;
  
  private FDTTextView highView;
  
  private FDTTextView lowView;
  
  private FDTTextView openView;
  
  private FDTTextView preCloseView;
  
  private FDTTextView totalValueView;
  
  private FDTTextView outValueView;
  
  private FDTTextView turnoverRateView;
  
  private FDTTextView valuePerfRateView;
  
  private FDTTextView amplitudeView;
  
  private FDTTextView amountView;
  
  private FDTTextView volumeRatioView;
  
  private FDTTextView netInflowAmountView;
  
  private FDTTextView netInflowPercentView;
  
  private FDTTextView bulkInflowView;
  
  private FDTTextView bulkPercentView;
  
  /**
   * Holds the click-toggle state. Its initializer runs after the base constructor has already
   * called bindViews; this works only because the value is first read inside the click listener.
   */
  private boolean expanded = true;
  
  private ImageView arrowButton;
  
  private View collapseContent;

  public StockAHeaderLayout(ViewGroup parent) {
    super(parent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.quote_header_stock_a;
  }

  /**
   * Runs from the base constructor after inflation, before this class's field initializers.
   * stock_arrow_btn, container_header_collapse and content_collapse must exist, because a click
   * listener is attached to each of them here.
   */
  @Override
  public void bindViews() {
    volumeView = (FDTTextView) findView(R.id.popup_quote_volume);
    
    highView = (FDTTextView) findView(R.id.popup_quote_high);
    
    lowView = (FDTTextView) findView(R.id.popup_quote_low);
    
    openView = (FDTTextView) findView(R.id.popup_quote_open);
    
    preCloseView = (FDTTextView) findView(R.id.popup_quote_preclose);
    
    turnoverRateView = (FDTTextView) findView(R.id.popup_quote_turnoverrt);
    
    valuePerfRateView = (FDTTextView) findView(R.id.popup_quote_valpftrt);
    
    amplitudeView = (FDTTextView) findView(R.id.popup_quote_amplitude);
    
    outValueView = (FDTTextView) findView(R.id.popup_quote_outvalue);
    
    totalValueView = (FDTTextView) findView(R.id.popup_quote_totalvalue);
    
    amountView = (FDTTextView) findView(R.id.popup_quote_amount);
    
    volumeRatioView = (FDTTextView) findView(R.id.popup_quote_volume_ratio);
    netInflowAmountView = (FDTTextView) findView(R.id.popup_quote_net_inflow_amount);
    netInflowPercentView = (FDTTextView) findView(R.id.popup_quote_net_inflow_percent);
    bulkInflowView = (FDTTextView) findView(R.id.popup_quote_bulk_inflow);
    bulkPercentView = (FDTTextView) findView(R.id.popup_quote_bulk_percent);
    
    arrowButton = (ImageView) findView(R.id.stock_arrow_btn);
    collapseContent = findView(R.id.content_collapse);
    // Toggles the collapsible content and the arrow icon
    View.OnClickListener onClickListener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Reads the state before flipping it. With the initial true, the first click shows the
        // section, sets the upward arrow and makes expanded false. The next click hides the
        // section and restores the downward arrow.
        if (expanded) {
          collapseContent.setVisibility(View.VISIBLE);
          arrowButton.setImageResource(R.drawable.arrow_upward);
        }
        else {
          collapseContent.setVisibility(View.GONE);
          arrowButton.setImageResource(R.drawable.arrow_downward);
        }
        expanded = !expanded;
      }
    };

    // One listener instance serves all three views, so they share the single expanded flag and
    // stay in step.
    arrowButton.setOnClickListener(onClickListener);
    findView(R.id.container_header_collapse).setOnClickListener(onClickListener);
    findView(R.id.content_collapse).setOnClickListener(onClickListener);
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
  public FDTTextView getTurnoverRate() {
    return turnoverRateView;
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
  public FDTTextView getTotalValue() {
    return totalValueView;
  }

  @Override
  public FDTTextView getOutValue() {
    return outValueView;
  }

  @Override
  public FDTTextView getValuePerfRate() {
    return valuePerfRateView;
  }

  @Override
  public FDTTextView getAmount() {
    return amountView;
  }

  @Override
  public FDTTextView getAmplitude() {
    return amplitudeView;
  }
  
  @Override
  public FDTTextView getVolumeRatio() {
    return volumeRatioView;
  }
  
  @Override
  public FDTTextView getBulkPercent() {
    return bulkPercentView;
  }
  
  @Override
  public FDTTextView getBulkInflow() {
    return bulkInflowView;
  }
  
  @Override
  public FDTTextView getNetInflowPercent() {
    return netInflowPercentView;
  }
  
  @Override
  public FDTTextView getNetInflowAmount() {
    return netInflowAmountView;
  }
}
