/*
 * Builds a full-screen share card for a position in one symbol. The card shows its name and code,
 * the last price, the position's price, a signed yield percentage, a description and a QR code
 * linking to a share page. Tapping a share target renders the card area into a bitmap and hands it
 * to that target's share manager. A completed share or cancel dismisses the dialog, and nothing
 * appears until show is called.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.share.BaseShareManager;

public class Popup_Share_Position {
	private PopupDialog m_popup;
	private View m_shareContent;

	public Popup_Share_Position(Context aContext, QuoteSymbol aSymbol) {
		m_popup=new PopupDialog(aContext, android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout aParent = new FrameLayout(aContext);
		// Inflates with the FrameLayout as parent, so the layout's own params apply, and that
		// parent is what becomes the dialog content.
		View aContent=LayoutInflater.from(aContext).inflate(R.layout.popup_share_position, aParent);
		fillContent(aContent,aSymbol);
		setListeners(aContent);
		m_shareContent = aContent.findViewById(R.id.ll_share_content);
		m_popup.setContent(aParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),1);
	}

	private void fillContent(View aContent,QuoteSymbol aSymbol) {
		Context aContext = aContent.getContext();
		FDTTextView aNameTV = (FDTTextView)aContent.findViewById(R.id.tv_symbol_name);
		String aName=aSymbol.getName();
		aNameTV.setFDTText(aName);

		TextView aCodeTV = (TextView)aContent.findViewById(R.id.tv_symbol_code);
		String aCode = aSymbol.getDisplayCode();
		aCodeTV.setText(aCode);

		// The yield below compares the quote's last price with the price text from this position
		// manager.
		PositionManager aPM = aSymbol.getUpdater();
		String aLast = aSymbol.getDisplayString(31);
		String aCost = aPM.getPriceText();
		TextView aLastTV = (TextView)aContent.findViewById(R.id.tv_symbol_last);
		TextView aCostTV = (TextView)aContent.findViewById(R.id.tv_symbol_cost);
		aLastTV.setText(aLast);
		aCostTV.setText(aCost);

		FDTTextView aRateTV = (FDTTextView)aContent.findViewById(R.id.tv_yield_rate);
		// Yield is (last / price − 1) × 100, with the sign flipped when the dominant side is not
		// BUY. For example, last 1.10 and price 1.00 give +10.00 for BUY and −10.00 otherwise.
		double aRate=0;
		try {
			double aLastD=Double.parseDouble(aLast);
			double aCostD=Double.parseDouble(aCost);
			aRate=aLastD/aCostD;
			aRate=(aRate-1)*(aPM.getDominantSide()==OrderInfo.OrderSide.BUY?1:-1);
			aRate*=100;
		}catch (Exception e){
			// prices that cannot be parsed leave the rate undefined, shown as "--" rather than a figure
			aRate=Double.NaN;
		}
		// Only positive values get a leading plus, so zero shows as 0.00 and negative values keep
		// their own minus sign.
		aRateTV.setFDTText(Double.isNaN(aRate)?"--":(aRate>0?"+":"")+String.format("%.2f",aRate));
		aRateTV.setTextColor(CommonUtils.getColorRes(R.color.sys_red));

		TextView aDescTV=(TextView)aContent.findViewById(R.id.tv_share_desc);
		aDescTV.setText(aContext.getString(R.string.position_share_desc,aContext.getString(R.string.app_name)));

		// The referral code is appended only when there is a current social user who has one.
		// Otherwise the link carries just the app name and language.
		String aQRCodeUrl=BaseActivity.getSocialRootUrl()
				+"/jsocial/shareFriends?appName="
				+AppSettings.getAppName()
				+"&language="+AppSettings.getLanguage2().getCode();
		SocialUser aUserInfo = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
		if(aUserInfo != null && aUserInfo.referralCode != null) {
			aQRCodeUrl +="&referralCode=" + aUserInfo.referralCode;
		}
		// The QR bitmap is generated at an 80dp square to match its image view.
		int aPX=(int) CommonUtils.dpToPx(80);
		Bitmap aQRCode=CommonUtils.createQrCode(aQRCodeUrl,aPX,aPX);
		ImageView aCodeIV=(ImageView)aContent.findViewById(R.id.iv_qrcode);
		aCodeIV.setImageBitmap(aQRCode);

	}
	/**
	 * Captures only the share-content area, leaving out the share buttons. It is called at tap
	 * time, so the bitmap reflects the card as currently laid out.
	 */
	private Bitmap getShareBitmap(){
		return CommonUtils.viewToBitmap(m_shareContent);
	}
	private void setListeners(View aContent){
		View.OnClickListener m_listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null for cancel or any other view, and in that case the click only
				// dismisses.
				Popup_Sharing.ShareType aShareType=null;
				int id = v.getId();
				if (id == R.id.share_wechat_container) {
					aShareType=Popup_Sharing.ShareType.WECHAT_SDK;
				} else if (id == R.id.share_wechat_friend_container) {
					aShareType=Popup_Sharing.ShareType.WECHATFRIEND_SDK;
				} else if (id == R.id.share_qq_container) {
					aShareType=Popup_Sharing.ShareType.QQ_SDK;
				} else if (id == R.id.btn_cancel) {
				}
				if(aShareType!=null){
					BaseShareManager aBase=Popup_Sharing.getShareManager(aShareType);
					// When no manager exists or the target app is not installed, a toast is shown
					// and the method returns before dismiss, so the popup stays open for another
					// choice.
					if(aBase==null||!aBase.isInstalled(aShareType)){
						PromptToast.showToast(R.string.share_unfound, 0);
						return;
					}
					aBase.share(aShareType, getShareBitmap());
				}
				m_popup.dismiss();
			}
		};
		aContent.findViewById(R.id.share_wechat_container).setOnClickListener(m_listener);
		aContent.findViewById(R.id.share_wechat_friend_container).setOnClickListener(m_listener);
		aContent.findViewById(R.id.share_qq_container).setOnClickListener(m_listener);
		aContent.findViewById(R.id.btn_cancel).setOnClickListener(m_listener);
		
	}

	public void show(){
		m_popup.show();
	}
}
