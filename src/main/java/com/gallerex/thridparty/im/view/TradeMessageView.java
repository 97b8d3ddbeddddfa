/*
 * Renders a trade or price-alert notification card, and bind takes one of two branches. Price
 * alerts show the currency symbol and price with an alert icon. Trade messages show side, compact
 * order id and price, coloured by buy or sell, plus either an account line or a close-reason line.
 * Both branches then fill the product name and time, make the card open the message's deep link,
 * and load the sender's avatar from the IM user list.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg;
import com.gallerex.thridparty.im.Data.IMUser;

public class TradeMessageView extends TextBaseView<AlertAndTradeMsg> {

	private FDTImageView headerImage;
	private TextView symbolText, contentText, reasonText, accountText,timeText;
	private View alertView;
	private ImageView priceAlertIcon;

	private ImageSpan priceImageSpan;

	private String soldText;
	private String boughtText;

	public TradeMessageView(ViewGroup parent) {
		super(parent.getContext());

	}

	/**
	 * Maps order status codes 1 to 15 to close-reason strings; any other code returns 0, which
	 * bind treats as no reason.
	 */
	private int getReasonStringRes(AlertAndTradeMsg msg) {
		int rt = 0;
		switch (msg.getOrderStatus()) {
		case 1:
			rt = R.string.im_trade_reason_manual_close;
			break;
		case 2:
			rt = R.string.im_trade_reason_stop_order;
			break;
		case 3:
			rt = R.string.im_trade_reason_stop_loss;
			break;
		case 4:
			rt = R.string.im_trade_reason_margin_call;
			break;
		case 5:
			rt = R.string.im_trade_reason_trailing_stop;
			break;
		case 6:
			rt = R.string.im_trade_reason_day_end;
			break;
		case 7:
			rt = R.string.im_trade_reason_company_stop_loss;
			break;
		case 8:
			rt = R.string.im_trade_reason_company_position_stop_loss;
			break;
		case 9:
			rt = R.string.im_trade_reason_company_daily_stop_loss;
			break;
		case 10:
			rt = R.string.im_trade_reason_account_stop_loss;
			break;
		case 11:
			rt = R.string.im_trade_reason_daily_stop_loss;
			break;
		case 12:
			rt = R.string.im_trade_reason_day_trading_mode;
			break;
		case 13:
			rt = R.string.im_trade_reason_position_stop_loss;
			break;
		case 14:
			rt = R.string.im_trade_reason_trading_mode;
			break;
		case 15:
			rt = R.string.im_trade_reason_company_manual_close;
			break;

		default:
			break;
		}

		return rt;
	}

	/**
	 * Built lazily once and reused across binds of this view.
	 */
	private ImageSpan getPriceImageSpan() {
		if (priceImageSpan == null) {
			Drawable d = getContext().getResources().getDrawable(R.drawable.im_yes);
			priceImageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		}
		return priceImageSpan;
	}

	@Override
	protected void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.msg_view_alert_and_trade, this, false);
		headerImage = (FDTImageView) rootView.findViewById(R.id.header_view);
		symbolText = (TextView) rootView.findViewById(R.id.symbol_text);
		contentText = (TextView) rootView.findViewById(R.id.content_text);
		reasonText = (TextView) rootView.findViewById(R.id.reason_text);
		accountText = (TextView) rootView.findViewById(R.id.account_text);
		timeText = (TextView) rootView.findViewById(R.id.time_text);
		alertView = rootView.findViewById(R.id.alert_and_trade);
		priceAlertIcon = (ImageView) rootView.findViewById(R.id.iv_price_alert);
		addView(rootView);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The sold and bought labels are read from resources once and used when the order side is
		// NA.
		if (soldText == null) {
			soldText = context.getResources().getString(R.string.notification_trade_row_sold);
		}
		if (boughtText == null) {
			boughtText = context.getResources().getString(R.string.notification_trade_row_bought);
		}
	}

	@Override
	public void bind(final AlertAndTradeMsg msg, boolean isMyMessage2) {

		if (msg.getAlertType() == AlertAndTradeMsg.AlertType.Price) {
			int colorRes = R.color.sys_bg;
			// Price alerts never show the reason or account rows.
			reasonText.setVisibility(View.GONE);
			accountText.setVisibility(View.GONE);
			contentText.setTextColor(getResources().getColor(colorRes));
			SpannableString str = new SpannableString(msg.getPriceText());
			str.setSpan(getPriceImageSpan(), 0, msg.getPriceText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentText.setText(msg.getCurrencySymbol() + msg.getPriceText());
			priceAlertIcon.setVisibility(View.VISIBLE);
		} else {
			priceAlertIcon.setVisibility(View.GONE);
			// isSold decides both the text colour and the fallback side label.
			int colorRes = msg.isSold() ? R.color.im_trade_sld : R.color.im_trade_bot;

			StringBuffer sb = new StringBuffer();
			OrderInfo.PositionEffect orderSide = msg.getOrderSide();
			// A known order side supplies its own label; NA falls back to the sold or bought text.
			if(orderSide != OrderInfo.PositionEffect.NA){
				sb.append(msg.getOrderSide().ToShowString(false));
			}else{
				sb.append(msg.isSold() ? soldText : boughtText);
			}
			
			// Content reads "side / compact order id / price", with the id shortened by
			// CommonUtils.formatCompact.
			sb.append(" / ").append(
					CommonUtils.formatCompact(msg.getOrderId(), 10, "K", false)).append(" / ").append(msg.getPriceText());

			contentText.setText(sb.toString());
			contentText.setTextColor(getResources().getColor(colorRes));

			int ResId = getReasonStringRes(msg);

			// An account id takes precedence over a close reason, so at most one of the two rows
			// is visible, and both hide when neither exists.
			if (!TextUtils.isEmpty(msg.getAccountId())) {
				accountText.setText(msg.getBroker() + "(" + msg.getAccountId() + ")");
				accountText.setVisibility(View.VISIBLE);
				reasonText.setVisibility(View.GONE);
			} else if (ResId != 0) {
				accountText.setVisibility(View.GONE);
				reasonText.setVisibility(View.VISIBLE);
				reasonText.setText(ResId);
			} else {
				accountText.setVisibility(View.GONE);
				reasonText.setVisibility(View.GONE);
			}

		}

		symbolText.setText(msg.getLocalizedProdName(AppSettings.getLanguage2()));
		
		timeText.setText(msg.getTimeText2());

		// Set again on every bind, so the click always uses the msg passed to the latest bind.
		alertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = DeepLinkRouter.normalizeScheme(msg.getDeeplink());

				ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(url, true);
			}
		});

		// The avatar comes from the IM user matching the sender account; it is loaded at 34 dp
		// only when the serving URL is non-null, non-empty and not the literal text "null".
		IMUser user = ForexApplication.getInstance2().getImManager().getSocialImManager().findUser(msg.getFromAccount());
		if (user != null) {
			String url = user.servingUrl;
			if (url != null && !url.equals("") && !url.equals("null")) {
				int photoSize = (int) CommonUtils.dpToPx(34.0F);
				headerImage.setImageUrl(url, photoSize);
			} else {
				// Clearing the image keeps a view bound earlier from still showing a previous
				// sender's avatar.
				headerImage.setImageURI((Uri) null);
			}
		} else {
			headerImage.setImageURI((Uri) null);
		}

	}

}
