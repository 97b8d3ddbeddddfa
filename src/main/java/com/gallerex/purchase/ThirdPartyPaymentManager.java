/*
 * Builds, signs and submits an Alipay order for a Product, running the payment on a background
 * thread. purchase reads the partner and seller ids from PrefCache and stops with a failure toast
 * if either is empty. It then has getOrderInfo assemble the order string, which includes a fresh
 * number from getOutTradeNo, and has sign produce an RSA signature over it. The URL-encoded
 * signature and the sign type are appended before PayTask.pay runs on a new thread. Status "9000"
 * saves the purchase, and any other status except "6001" shows a failure toast.
 */
package com.gallerex.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gallerex.cn.forex.R;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.Product;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ThirdPartyPaymentManager extends CustomPurchaseManager {
	/**
	 * These three constants are PrefCache keys, not the values themselves; purchase and sign look
	 * up the partner id, seller id and RSA private key under them on every call.
	 */
	public static final String PARTNER = "ALIPAY_PARTNER";
	public static final String SELLER = "ALIPAY_SELLER";
	public static final String RSA_PRIVATE = "ALIPAY_RSA_PRIVATE";
	private static final int REQUEST_CODE_PAYMENT = 7890;

	public ThirdPartyPaymentManager(final Activity activity, final boolean sandBoxMode) {
		super(activity, sandBoxMode);
		m_ModeName = "Alipay";
		m_ValidateName = "validateAlipay";
	}

	public void check(final View v) {
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				final PayTask alipay = new PayTask(ThirdPartyPaymentManager.this.m_Activity);

				// The served Alipay SDK (15.8.12) has no checkAccountIfExist(); its result was unused here.
			}
		};

		final Thread checkThread = new Thread(payRunnable);
		checkThread.start();

	}

	/**
	 * Each value is wrapped in double quotes and joined with "&" without URL encoding, and this
	 * exact text is what gets signed, so changing order or quoting changes the signature. Every
	 * call draws a new out_trade_no.
	 */
	public String getOrderInfo(final String subject, final String body, final String price, final String partner, final String seller) {

		String orderInfo = "partner=" + "\"" + partner + "\"";

		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		orderInfo += "&subject=" + "\"" + subject + "\"";

		orderInfo += "&body=" + "\"" + body + "\"";

		orderInfo += "&total_fee=" + "\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

	/**
	 * Takes a ten-character month-to-second timestamp, appends a random int and cuts the result to
	 * 15 characters, e.g. "0314153045" + "123456789" gives "031415304512345".
	 */
	public String getOutTradeNo() {

		final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());

		final Date date = new Date();

		String key = format.format(date);

		final Random r = new Random();

		key = key + r.nextInt();

		key = key.substring(0, 15);

		return key;
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE_PAYMENT;
	}

	public void getSDKVersion() {
		final PayTask payTask = new PayTask(this.m_Activity);

		final String version = payTask.getVersion();

		Toast.makeText(this.m_Activity, version, Toast.LENGTH_SHORT).show();

	}

	public String getSignType() {

		return "sign_type=\"RSA\"";
	}

	/**
	 * Alipay results come back through the PayTask call in purchase, not through activity results,
	 * so nothing is consumed here.
	 */
	@Override
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void purchase(final Product product) {
		String orderInfo;

		String partner = PrefCache.getInstance().getCache(PARTNER, "");

		if (partner == null || partner.equals("")) {
			Toast.makeText(this.m_Activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		final String seller = PrefCache.getInstance().getCache(SELLER, "");

		if (seller == null || seller.equals("")) {
			Toast.makeText(this.m_Activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		String subject = product.packageName;
		String body = product.packageName;
		// The price is sent as the text form of product.price.
		String price = "" + product.price;

		// Sandbox mode replaces the real price with "0.1" so test orders charge a fixed small
		// amount.
		if (m_IsSandBoxMode) {
			price = "0.1";
		}

		orderInfo = this.getOrderInfo(subject, body, price, partner, seller);

		final String sign = this.sign(orderInfo);
		String encodeSign = sign;
		// If UTF-8 encoding fails, the unencoded signature is sent instead.
		try {
			encodeSign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The signature and sign type are appended after signing, so they are not part of the
		// signed content.
		final String signedOrderInfo = orderInfo + "&sign=" + "\"" + encodeSign + "\"" + "&" + this.getSignType();

		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				// A Looper lets the Toast calls below run from this worker thread; Looper.loop at
				// the end then runs it.
				Looper.prepare();

				final PayTask alipay = new PayTask(ThirdPartyPaymentManager.this.m_Activity);

				final String result = alipay.pay(signedOrderInfo, true);

				PayResult payResult = new PayResult(result);

				String resultStatus = payResult.getResultStatus();

				// "9000" means success, "6001" means the user cancelled
				if (TextUtils.equals(resultStatus, "9000")) {

					(ThirdPartyPaymentManager.this).savePurchaseData(payResult.getResult());
				} else {
					// Cancellation ("6001") ends silently; every other non-success status shows
					// the failure toast.
					if (!TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(ThirdPartyPaymentManager.this.m_Activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
					}
				}
				Looper.loop();

			}
		};

		final Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public String sign(final String content) {

		return RsaSigner.sign(content, PrefCache.getInstance().getCache(RSA_PRIVATE, ""));
	}
}
