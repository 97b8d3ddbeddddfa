/*
 * Shows a popup that lets the user turn fuel into coins in whole batches, or only explains fuel,
 * depending on the mode. The constructor wires every button once, and setData then reads fuel,
 * hold, limit and batch size from the user, stores them in fields the plus button reads later, and
 * chooses which containers and texts appear. Because setData reads the mode, setMode has to be
 * called before it. The chosen batch count lives only as the text of m_TvExchange: minus, plus and
 * claim parse it back on each click, and claim hands it to the callback as a string before
 * closing.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.ScrollView.FDTScrollView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.forex.R;

public class Popup_Fuel extends Popup_Simple_ScrollView
{
	//-----------------------------
	// Interface
	//-----------------------------
	public interface Popup_Fuel_Dismiss
	{
		public void onDismiss(DialogInterface dialog);
	}

	public interface Popup_Fuel_Callback
	{
		public void didClickedButton(String sFuelExchange);
	}
	
	//-----------------------------
	// Inner class
	//-----------------------------
	public enum PopupFuelMode
	{
		HIDE_DESCRIPTION,
		SHOW_DESCRIPTION,
		ONLY_DESCRIPTION
	}
	
	//-----------------------------
	// Attribute
	//-----------------------------
	Popup_Fuel_Callback m_Callback;
	Popup_Fuel_Dismiss 	m_listenerDismiss;
	
	/**
	 * Mode used when setMode is never called.
	 */
	PopupFuelMode m_PopupFuelMode = PopupFuelMode.HIDE_DESCRIPTION;
	
	TextView m_TvExchange;
	View m_vMinus;
	View m_vPlus;
	View m_vClaim;
	/**
	 * Copied from the user in setData and zero until then, so the plus button does nothing before
	 * setData has run.
	 */
	int m_nFuel;
	int m_nFuelChangeCoinQuantity;
	int m_nFuelHold;
	
	//-----------------------------
	// Override
	//-----------------------------
	@Override
	protected int getLayoutRes() 
	{
		return R.layout.popup_fuel;
	}
	
	@Override
	protected float getHorizontalRatio() 
	{
		return 0.8f;
	}
	
	//-----------------------------
	// Initialize
	//-----------------------------	
	public Popup_Fuel(Context context, Popup_Fuel_Callback callback)
	{
		super(context);
		
		m_Callback = callback;
		// The empty-text view gets the scroll view's maximum width as its minimum width, but only
		// when the scroll view is an FDTScrollView.
		View v = m_view.findViewById(this.getScrollViewId());
		if (v != null && v instanceof FDTScrollView)
		{
			FDTScrollView svContent = (FDTScrollView)v;
			TextView tvEmptyText = (TextView)m_view.findViewById(R.id.popup_fuel_tv_empty);			
			tvEmptyText.setMinimumWidth(svContent.getMaxWidth());
		}
		
		// The listener is read on each dismissal rather than captured here, so
		// setOnDismissListener can be called at any time before the popup closes.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (m_listenerDismiss != null)
				{
					m_listenerDismiss.onDismiss(dialog);
				}
			}
		});
		
		m_TvExchange = (TextView)m_view.findViewById(R.id.popup_fuel_tv_exchange);
		
		m_view.findViewById(R.id.popup_fuel_tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_popup.dismiss();
			}
		});
		
		m_vClaim = m_view.findViewById(R.id.popup_fuel_tv_claim);
		m_vClaim.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// count
				String str = m_TvExchange.getText().toString();
				int nCount = 0;
				try
				{
					// Text that is not a number leaves nCount at 0, so no callback fires but the
					// popup still closes.
					nCount = Integer.valueOf(str);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				
				// action
				if (m_Callback != null && nCount > 0)
				{
					m_Callback.didClickedButton("" + nCount);
				}
				
				// dismiss
				m_popup.dismiss();				
			}
		});
		
		m_view.findViewById(R.id.popup_fuel_tv_learn_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("WebViewUrlTag", m_context.getResources().getString(R.string.fuel_popup_learn_more_url));
				bundle.putString("WebViewTitleTag", BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_learn_more_title));
				
				// Opens a web view screen, passing the learn-more URL and its title in the bundle.
				BaseApplication.getInstance().getNetworkManager().showView(86011, bundle, false);
			}
		});
		
		m_vMinus = m_view.findViewById(R.id.popup_fuel_img_minus);
		m_vMinus.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// count
				String str = m_TvExchange.getText().toString();
				int nCount = 0;
				try
				{
					nCount = Integer.valueOf(str);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
								
				// selected
				if (nCount - 1 == 0)
				{
					m_vMinus.setEnabled(false);
					m_vPlus.setEnabled(true);
					m_TvExchange.setText("" + (nCount - 1));
					m_vClaim.setEnabled(false);
				}
				else if (nCount - 1 > 0)
				{
					m_vPlus.setEnabled(true);
					m_TvExchange.setText("" + (nCount - 1));
				}
			}
		});
		
		m_vPlus = m_view.findViewById(R.id.popup_fuel_img_plus);
		m_vPlus.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// With a batch size of 0 the maximum cannot be divided out, so the button does
				// nothing.
				if (m_nFuelChangeCoinQuantity > 0)
				{
					// count
					String str = m_TvExchange.getText().toString();
					int nCount = 0;
					try
					{
						nCount = Integer.valueOf(str);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
									
					// max selectable
					int nMaxSelectable = (m_nFuel - m_nFuelHold)/m_nFuelChangeCoinQuantity;
						
					// Reaching the maximum disables plus; if the count is already at the maximum,
					// neither branch runs and the text stays.
					if (nCount + 1 == nMaxSelectable)
					{						
						m_vClaim.setEnabled(true);
						m_vPlus.setEnabled(false);
						m_vMinus.setEnabled(true);
						m_TvExchange.setText("" + (nCount + 1));
					}
					else if (nCount + 1 < nMaxSelectable)
					{
						m_vClaim.setEnabled(true);
						m_vMinus.setEnabled(true);
						m_TvExchange.setText("" + (nCount + 1));
					}
				}
			}
		});
	}
	
	//-----------------------------
	// Public
	//-----------------------------
	public PopupFuelMode getMode()
	{
		return m_PopupFuelMode;
	}
	
	public Popup_Fuel setMode(PopupFuelMode mode)
	{
		m_PopupFuelMode = mode;
		return this;
	}
	
	public Popup_Fuel setData(SocialUser user)
	{
		int nFuel = 0;
		int nFuelCanChangeLimit = 0;
		int nFuelChangeCoinQuantity = 0;
		// Hold falls back to 100 and every other value to 0 when the user, its fuel data or its
		// wallet data is missing.
		int nFuelHold = 100;
					
		if (user != null && user.fuelData != null && user.walletData != null) 
		{
			nFuel = user.walletData.fuel;
			nFuelCanChangeLimit = user.fuelData.fuelCanChangeLimit;
			nFuelChangeCoinQuantity = user.fuelData.fuelChangeCoinQuantity;
			nFuelHold = user.fuelData.fuelHold;
		}
		
		m_nFuel = nFuel;
		m_nFuelChangeCoinQuantity = nFuelChangeCoinQuantity;
		m_nFuelHold = nFuelHold;
		
		// Plus starts disabled because the count below starts at the maximum selectable.
		m_vPlus.setEnabled(false);
		
		View vInsufficient = m_view.findViewById(R.id.popup_fuel_insufficient_container);
		View vExchange = m_view.findViewById(R.id.popup_fuel_exchange_container);
		View vOnlyDescriptionClose = m_view.findViewById(R.id.popup_fuel_tv_only_description_close);
		vOnlyDescriptionClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				m_popup.dismiss();
			}
		});
		
		// HIDE_DESCRIPTION and SHOW_DESCRIPTION both show either the exchange block or the
		// insufficient block; ONLY_DESCRIPTION hides both and shows only the close text.
		if (m_PopupFuelMode == PopupFuelMode.SHOW_DESCRIPTION || m_PopupFuelMode == PopupFuelMode.HIDE_DESCRIPTION)
		{
			// Exchange is offered once fuel reaches the limit, for example 1000 against a limit of
			// 500; below it the insufficient block is shown together with the limit.
			if (nFuel >= nFuelCanChangeLimit)
			{
				String sDescription = String.format(m_context.getResources().getString(R.string.fuel_popup_exchange), nFuelChangeCoinQuantity);				
				TextView tvDescription = (TextView)m_view.findViewById(R.id.popup_fuel_tv_exchange_description);
				tvDescription.setText(sDescription);
				
				// initial number
				if (m_nFuelChangeCoinQuantity > 0)
				{
					// The count starts at the maximum whole batches; with a batch size of 0 the
					// text keeps its previous value.
					int nMaxSelectable = (m_nFuel - m_nFuelHold)/m_nFuelChangeCoinQuantity;
					m_TvExchange.setText("" + nMaxSelectable);
				}
				
				vInsufficient.setVisibility(View.GONE);
				vExchange.setVisibility(View.VISIBLE);
				vOnlyDescriptionClose.setVisibility(View.GONE);
				
				TextView tvExchangeImg = (TextView)m_view.findViewById(R.id.popup_fuel_tv_exchange_sub_title);
				// The leading blank at index 0 is replaced by the flame icon span set below.
				SpannableString ssBuilder = new SpannableString("  " + "Acme Fuel");

				Drawable imageMoney = m_context.getResources().getDrawable(R.drawable.fuel_flame_orange);
				int nImageTextSize = (int) tvExchangeImg.getTextSize();
				// Icon width is 80% of the text size and its height keeps the drawable's aspect
				// ratio: text size 40 with a 20 by 30 drawable gives width 32 and height
				// 40*30*8/20/10 = 48. Multiplying before dividing keeps the integer result from
				// truncating early.
				imageMoney.setBounds(0, 0, nImageTextSize * 8 / 10, nImageTextSize * imageMoney.getIntrinsicHeight() * 8 / imageMoney.getIntrinsicWidth() / 10);

				ssBuilder.setSpan(new ImageSpan(imageMoney, ImageSpan.ALIGN_BASELINE), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvExchangeImg.setText(ssBuilder);
			}
			else
			{
				TextView tvExchange = (TextView)m_view.findViewById(R.id.popup_fuel_tv_exchange);
				// This is the same view as m_TvExchange; setting 0 means a claim tap will not
				// invoke the callback.
				tvExchange.setText("0");
				
				vInsufficient.setVisibility(View.VISIBLE);
				vExchange.setVisibility(View.GONE);
				vOnlyDescriptionClose.setVisibility(View.GONE);
				
				TextView tvInsufficentImg = (TextView)m_view.findViewById(R.id.popup_fuel_tv_insufficient_sub_title);				
				SpannableString ssBuilder = new SpannableString("  " + "Acme Fuel");

				Drawable imageMoney = m_context.getResources().getDrawable(R.drawable.fuel_flame_orange);
				int nImageTextSize = (int) tvInsufficentImg.getTextSize();

				imageMoney.setBounds(0, 0, nImageTextSize * 8 / 10, nImageTextSize * imageMoney.getIntrinsicHeight() * 8 / imageMoney.getIntrinsicWidth() / 10);

				ssBuilder.setSpan(new ImageSpan(imageMoney, ImageSpan.ALIGN_BASELINE), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvInsufficentImg.setText(ssBuilder);
				
				String sInsufficient = String.format(m_context.getResources().getString(R.string.fuel_popup_insufficient), nFuelCanChangeLimit);				
				TextView tvInsufficient = (TextView)m_view.findViewById(R.id.popup_fuel_insufficient_description);
				tvInsufficient.setText(sInsufficient);
			}
		}
		else
		{
			vInsufficient.setVisibility(View.GONE);
			vExchange.setVisibility(View.GONE);
			vOnlyDescriptionClose.setVisibility(View.VISIBLE);			
		}
		
		View vrlWhatIsFDTFuel = m_view.findViewById(R.id.popup_fuel_description_container);
		// The description block appears in SHOW_DESCRIPTION and ONLY_DESCRIPTION, with the hold
		// amount formatted into its text.
		if (m_PopupFuelMode == PopupFuelMode.SHOW_DESCRIPTION || m_PopupFuelMode == PopupFuelMode.ONLY_DESCRIPTION)
		{
			vrlWhatIsFDTFuel.setVisibility(View.VISIBLE);
			
			// description
			String sWhatIsFDTFuelDescription = String.format(m_context.getResources().getString(R.string.fuel_popup_what_is_fdt_fuel_description), nFuelHold);
			TextView tvWhatIsFDTFuelDescription = (TextView)m_view.findViewById(R.id.popup_fuel_tv_what_is_fdt_fuel_description);
			tvWhatIsFDTFuelDescription.setText(sWhatIsFDTFuelDescription);
			
			// expand icon
			TextView tvExpand = (TextView)m_view.findViewById(R.id.popup_fuel_tv_title);					
			tvExpand.setIncludeFontPadding(false);
			
			SpannableString ssBuilder = null;
			if (m_PopupFuelMode == PopupFuelMode.SHOW_DESCRIPTION)
			{
				String sWhatIsFDTFuel = m_context.getResources().getString(R.string.fuel_popup_my_fdt_fuel);
				String sUint = m_context.getResources().getString(R.string.fuel_popup_unit);
				String sMyFDT = "  " + sWhatIsFDTFuel;
				// Three blanks precede the number so that the middle one can carry the fuel icon.
				String sNum = "   " + nFuel + " " + sUint;
				ssBuilder = new SpannableString(sMyFDT + sNum);
				
				// icon
				String sColor = "";
				ImageSpan imageGroup = null;
				// Orange only when fuel is strictly above the limit; at or below the limit the
				// icon and number are red.
				if (nFuel > nFuelCanChangeLimit)
				{
					sColor = "#F5A623";
					
					Drawable imageFuel = m_context.getResources().getDrawable(R.drawable.fuel_flame_orange);
					int nImageTextSize = (int) tvExpand.getTextSize();
					imageFuel.setBounds(0, 0, nImageTextSize * 7 / 10, nImageTextSize * imageFuel.getIntrinsicHeight() * 7 / imageFuel.getIntrinsicWidth()
							/ 10);
					imageGroup = new ImageSpan(imageFuel, ImageSpan.ALIGN_BASELINE);
				}
				else
				{
					sColor = "#FE3200";
					Drawable imageFuel = m_context.getResources().getDrawable(R.drawable.fuel_flame_red);
					int nImageTextSize = (int) tvExpand.getTextSize();
					imageFuel.setBounds(0, 0, nImageTextSize * 7 / 10, nImageTextSize * imageFuel.getIntrinsicHeight() * 7 / imageFuel.getIntrinsicWidth()
							/ 10);
					imageGroup = new ImageSpan(imageFuel, ImageSpan.ALIGN_BASELINE);
				}
				
				// icon takes the second blank before the number
				int nIndex = ssBuilder.length() - ("  " + nFuel + " " + sUint).length();
				ssBuilder.setSpan(imageGroup, nIndex, ssBuilder.length() - (" " + nFuel + " " + sUint).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								
				// number colour
				int nStart = ssBuilder.length() - (nFuel + " " + sUint).length();
				int nEnd = ssBuilder.length();
				ssBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(sColor)), nStart, nEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				// ONLY_DESCRIPTION shows a fixed title, again with a leading blank for the icon.
				ssBuilder = new SpannableString("  " + "Acme Fuel");
			}
		
			if (ssBuilder != null)
			{
				Drawable imageAdd = m_context.getResources().getDrawable(R.drawable.fuel_learn_more_grey);
				int nImageTextSize = (int) tvExpand.getTextSize();
				imageAdd.setBounds(0, 0, nImageTextSize * 7 / 10, nImageTextSize * imageAdd.getIntrinsicHeight() * 7 / imageAdd.getIntrinsicWidth()
						/ 10);

				ImageSpan imageSpan = new ImageSpan(imageAdd, ImageSpan.ALIGN_BASELINE);
				// The learn-more icon replaces the first character in both branches; in
				// SHOW_DESCRIPTION that is the first of the two blanks in sMyFDT.
				ssBuilder.setSpan(imageSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				tvExpand.setText(ssBuilder);
			}	
		}
		else
		{
			vrlWhatIsFDTFuel.setVisibility(View.GONE);
		}
				
		return this;
	}	
	
	/**
	 * Stored only; the dismiss handler set up in the constructor calls it each time the popup
	 * closes.
	 */
	public void setOnDismissListener(Popup_Fuel_Dismiss listener)
	{
		m_listenerDismiss = listener;
	}
}
