/*
 * Runs in-app purchases against the social server. queryCoinProducts or queryFollowProducts fetch
 * package lists as ProductsEvents, and payment creates an order, pays it through the billing
 * service, stores the receipt and uploads every pending receipt for validation. Pending receipts
 * live in the "PURCHASE" preference group keyed by transaction id, so they stay until the server
 * accepts them and can be re-sent by UploadedData or the retry button of showUploadedDialog. The
 * order id travels between steps in the m_TransactionID field, so createOrder must answer before
 * purchase and savePurchaseData run. Outcomes are posted as PurchaseEvents.
 */
package com.gallerex.core.manager.data.social.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.Product;
import com.gallerex.core.manager.data.social.Validate;
import com.gallerex.forex.R;
import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Purchase Manager
 */
public class CustomPurchaseManager extends com.gallerex.core.EventBusOwner
{
	/**
	 * FOLLOW requests carry product_id "pf" and get the caller's extra parameters attached to each
	 * returned product.
	 */
	private enum ProductType
	{
		COIN, FOLLOW
	};

	public static class ProductsEvent
	{
		public SocialManager.ResultState status;
		public ArrayList<Product> products;

		public ProductsEvent(SocialManager.ResultState status, ArrayList<Product> products)
		{
			this.products = products;
			this.status = status;
		}
	}

	/**
	 * SUCCESS means no receipt is left pending, UNDONE means some remain, and ERROR means ordering
	 * or paying failed; CANCEL is not posted in this class.
	 */
	public enum ResultStatus
	{
		SUCCESS, UNDONE, CANCEL, ERROR,
	}

	public static class PurchaseEvent
	{
		public ResultStatus status;
		public CustomPurchaseManager manager;

		public PurchaseEvent(CustomPurchaseManager manager, ResultStatus status)
		{
			this.status = status;
			this.manager = manager;
		}
	}

	public Activity m_Activity;
	/**
	 * Static, so each new instance overwrites the value for all instances.
	 */
	protected static boolean m_IsSandBoxMode = false;

	/**
	 * Both start empty: m_ModeName is sent as the mode parameter and m_ValidateName is appended to
	 * the social URL as the validation path, each as it stands.
	 */
	protected String m_ModeName = "";
	protected String m_ValidateName = "";
	/**
	 * Id of the last order created by payment; it is also the preference key for that order's
	 * receipt.
	 */
	private String m_TransactionID;

	public RequestManager stm;

	/**
	 * Construct CustomPurchaseManager
	 * 
	 * @param activity
	 * @param isSandBoxMode
	 */
	public CustomPurchaseManager(Activity activity, boolean isSandBoxMode)
	{
		m_IsSandBoxMode = isSandBoxMode;
		m_Activity = activity;
		// stm serves product queries and receipt uploads; payment uses a separate RequestManager
		// for createOrder.
		stm = new RequestManager();
	}

	/**
	 * These hooks do nothing here.
	 */
	public void onDestroy()
	{

	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public int getRequestCode()
	{
		return 0;
	}

	public void queryCoinProducts()
	{
		queryProducts(ProductType.COIN, new HashMap<String, String>());
	}

	public void queryFollowProducts(String userId, String broker)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		// These pairs are stored on each returned product and later merged into the createOrder
		// parameters by payment.
		params.put("maket", broker);
		queryProducts(ProductType.FOLLOW, params);
	}

	private void queryProducts(final ProductType productType, final HashMap<String, String> extraParams)
	{
		HashMap<String, String> params = SocialManager.getAuthParams();
		params.put("mode", m_ModeName);
		params.put("language", com.gallerex.common.AppSettings.getLanguage2().getCode());

		if (productType == ProductType.FOLLOW)
		{
			params.put("product_id", "pf");
		}

		stm.sendGet(BaseActivity.getSocialUrl() + "getPackage", params, new JsonResponseHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String content)
			{
				try
				{
					// The packages come from the msgs field; a parse error is printed and no event
					// is posted.
					String packages = new Gson().toJson(json.get("msgs"));
					ArrayList<Product> products = new Gson().fromJson(packages, new TypeToken<ArrayList<Product>>()
					{
					}.getType());

					// The same map object is shared by all products of this reply.
					if (productType == ProductType.FOLLOW && products != null && products.size() != 0)
					{
						for (Product p : products)
						{
							p.params = extraParams;
						}
					}

					getEventBus().post(new ProductsEvent(SocialManager.ResultState.SUCCESS, products));

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(String code, String message, String detailMessage)
			{
				getEventBus().post(new ProductsEvent(SocialManager.ResultState.ERROR, null));
			}

		});
	}

	public void payment(final Product product)
	{

		RequestManager requestClient = new RequestManager();

		HashMap<String, String> params = SocialManager.getAuthParams();

		params.put("product_id", product.productId);
		params.put("os", "Android");
		params.put("mode", m_ModeName);
		// Follow products bring userid and maket here; they can override keys set above because
		// putAll runs last.
		if (product.params != null)
			params.putAll(product.params);
		requestClient.sendGet(BaseActivity.getSocialUrl() + "createOrder", params, new JsonResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{

				// The id is round-tripped through Gson to turn the JSON value into a plain string.
				String transactionId = new Gson().toJson(json.get("transaction_id"));
				m_TransactionID = new Gson().fromJson(transactionId, new TypeToken<String>()
				{
				}.getType());

				purchase(product);
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onError(String code, String message, String detailMessage)
			{
				getEventBus().post(new PurchaseEvent(CustomPurchaseManager.this, ResultStatus.ERROR));
			}
		});
	}

	/**
	 * Pays the order with the billing service. A paid order's receipt is kept and uploaded for
	 * validation, which posts SUCCESS or UNDONE; an unpaid one posts ERROR.
	 */
	protected void purchase(Product product)
	{
		// The order id and product id are passed to pay; a returned receipt is stored under
		// m_TransactionID.
		stubs.billing.BillingService.Result result = stubs.billing.BillingService.pay(m_TransactionID, product.productId);
		if (result.paid)
		{
			savePurchaseData(result.receipt);
			UploadedData();
		}
		else
		{
			getEventBus().post(new PurchaseEvent(CustomPurchaseManager.this, ResultStatus.ERROR));
		}
	}

	public boolean hasNotUploadedData()
	{
		Map<String, ?> orders = PrefCache.getInstance().getAllPrefs("PURCHASE");
		// True when any receipt is still stored, whatever its value.
		return orders.keySet().size() > 0;
	}

	public void UploadedData()
	{
		Map<String, ?> orders = PrefCache.getInstance().getAllPrefs("PURCHASE");
		Set<String> keysets = orders.keySet();

		// With nothing pending, no request is sent and no event is posted.
		if (keysets.size() > 0)
		{
			ArrayList<String> pairs = new ArrayList<String>();
			for (String key : keysets)
			{
				// Each entry becomes "id;receipt" and entries are joined by commas, e.g. T1→r1 and
				// T2→r2 give "T1;r1,T2;r2"; the order follows the map's iteration order.
				pairs.add(key + ";" + PrefCache.getInstance().getPref(key, "PURCHASE", ""));
			}

			String orderStr = com.gallerex.common.CommonUtils.joinStrings(pairs, ",");

			upload2Social(orderStr);
		}
	}

	private void removePurchaseData(String key)
	{
		PrefCache.getInstance().removePref(key, "PURCHASE");
	}

	public void savePurchaseData(String data)
	{
		PrefCache.getInstance().putPref(m_TransactionID, data, "PURCHASE");
	}

	private void upload2Social(String orderStr)
	{

		HashMap<String, String> params = SocialManager.getAuthParams();

		params.put("device", "Android");
		params.put("order", orderStr);

		stm.sendGet(BaseActivity.getSocialUrl() + m_ValidateName, params, new JsonResponseHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String content)
			{
				String status = new Gson().toJson(json.get("order_status"));
				ArrayList<Validate> validetes = new Gson().fromJson(status, new TypeToken<ArrayList<Validate>>()
				{
				}.getType());

				for (Validate v : validetes)
				{
					// Only these three codes clear a receipt; any other status, or a null one,
					// keeps it for the next upload.
					if (v.status != null && (v.status.equals("SOC000") || v.status.equals("SOC001") || v.status.equals("SOC003")))
					{
						removePurchaseData(v.transact_id);
					}
				}

				// The result reflects all pending receipts, not only the one just paid.
				if (!hasNotUploadedData())
				{
					getEventBus().post(new PurchaseEvent(CustomPurchaseManager.this, ResultStatus.SUCCESS));
				}
				else
				{
					getEventBus().post(new PurchaseEvent(CustomPurchaseManager.this, ResultStatus.UNDONE));
				}
			}

			@Override
			public void onError(String code, String message, String errorMessage)
			{
				// A failed upload keeps every receipt, so it is reported as UNDONE rather than
				// ERROR.
				getEventBus().post(new PurchaseEvent(CustomPurchaseManager.this, ResultStatus.UNDONE));
			}
		});
	}

	public interface PaymentListener
	{
		public void tryAgain();

		public void contactUs();
		
		public void close();
	}

	public void showUploadedDialog(final String title, final String message, final PaymentListener listener)
	{
		BaseActivity baseActivity = BaseApplication.getInstance().getCurrentActivity();
		baseActivity.showMessage(title, message, 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.payment_try_again), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Re-sends all pending receipts before telling the listener; the outcome arrives
				// later as a PurchaseEvent.
				UploadedData();
				if (listener != null)
				{
					listener.tryAgain();
				}
			}

		}), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.payment_contact_us), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				com.gallerex.thridparty.im.action2.ImActions.openServiceChat();

				if (listener != null)
				{
					listener.contactUs();
				}
			}
		}), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.close();
				}
			}
		}));
	}
}
