/*
 * Sends three transaction requests to the web API for the current user, each through a client
 * built for the app market, and reports the outcome on the event bus. fetchCoinStatus stores the
 * parsed coin status in the public coinStatus field and posts a CoinStatusEvent for three of the
 * actions. convertFromFuel posts a SocialUserManager.SelfUserEvent holding the new coin and fuel
 * counts, and resetAccount posts an AccountResetEvent. clearState drops the cached user and coin
 * status.
 */
package com.gallerex.core.manager.data.social.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.core.manager.data.social.AccountReset;
import com.gallerex.core.manager.data.social.CoinStatus;
import com.gallerex.core.manager.data.social.User;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.TransactionApi;
import com.gallerex.web.manager.WebManager;

/** Requests coin status, fuel conversion and account reset */
public class CoinManager extends WebManager
{

	/**
	 * Tags a request so subscribers can tell which flow asked for it; fetchCoinStatus posts events
	 * only for RESETACCOUNT, TRADING_ASSISTANT and TRADING_ASSISTANT_UPDATE.
	 */
	public static enum CoinAction
	{
		TRADING_ASSISTANT, TRADING_ASSISTANT_UPDATE, RESETACCOUNT, UPLOAD, STORE, CONVERT_FROM_FUEL, STOP_LOSS,
	}

	public static class CoinStatusEvent
	{
		public SocialManager.ResultState status;
		public CoinStatus coinStatus;
		public CoinAction action;
		/**
		 * The extra string given to the request, echoed back unchanged.
		 */
		public String extra;

		public CoinStatusEvent(SocialManager.ResultState status, CoinStatus coinStatus, CoinAction action, String extra)
		{
			this.status = status;
			this.coinStatus = coinStatus;
			this.action = action;
			this.extra = extra;
		}
	}

	public static class AccountResetEvent
	{
		/**
		 * Only carried back to subscribers; resetAccount does not send it to the server.
		 */
		public String accountId;
		public AccountReset reset;
		public SocialManager.ResultState status;

		public AccountResetEvent(SocialManager.ResultState status, AccountReset reset, String accountId)
		{
			this.accountId = accountId;
			this.reset = reset;
			this.status = status;
		}
	}

	protected User user;
	/**
	 * Latest status from a successful fetchCoinStatus; failures leave the previous value, and
	 * clearState sets it to null.
	 */
	public CoinStatus coinStatus;

	protected com.f.net.RequestManager client;

	public CoinManager(com.f.net.RequestManager client)
	{
		this.client = client;
	}

	public void clearState()
	{
		user = null;
		coinStatus = null;
	}

	public void fetchCoinStatus(final CoinAction action, final String extra)
	{
		// extra is sent with the user id as the request's second argument and is also returned in
		// the event.
		this.createRetrofit(com.gallerex.common.AppSettings.Market.getAppMarket().name())
		   .create(TransactionApi.class)
		   .getCoinStatus(SocialManager.getCurrentUserId(), extra)
		   .enqueue(new MetaJsonCallback("/transaction/v3/getCoinStatus")
		   {
			   public void handleResponse(String content)
			   {
				   CoinStatus status = new Gson().fromJson(content, new TypeToken<CoinStatus>()
				   {
				   }.getType());

				   // A parsed status updates the cache for every action, but any action other than
				   // the three named ones is not announced on the bus.
				   if (status != null){
					   coinStatus = status;

					   if(action == CoinAction.RESETACCOUNT){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.SUCCESS, status, action, extra));
					   }else if(action == CoinAction.TRADING_ASSISTANT){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.SUCCESS, status, action, extra));
					   }else if(action == CoinAction.TRADING_ASSISTANT_UPDATE){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.SUCCESS, status, action, extra));
					   }
				   }
				   else{
					   // Failures carry an empty CoinStatus rather than null, for the same three
					   // actions only.
					   if(action == CoinAction.RESETACCOUNT){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
					   }else if(action == CoinAction.TRADING_ASSISTANT){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
					   }else if(action == CoinAction.TRADING_ASSISTANT_UPDATE){
						   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
					   }
				   }
			   }

			   @Override
			   public void onError(Throwable e)
			   {

				   if(action == CoinAction.RESETACCOUNT){
					   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
				   }else if(action == CoinAction.TRADING_ASSISTANT){
					   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
				   }else if(action == CoinAction.TRADING_ASSISTANT_UPDATE){
					   getEventBus().post(new CoinStatusEvent(SocialManager.ResultState.ERROR, new CoinStatus(), action, extra));
				   }
			   }

			   @Override
			   public void onSuccess(String result)
			   {
				   handleResponse((String) result);
			   }
		   });
	}

	public void convertFromFuel(final CoinAction action, final String extra, String fuel)
	{

		this.createRetrofit(com.gallerex.common.AppSettings.Market.getAppMarket().name())
		   .create(TransactionApi.class)
		   .convertFromFuel(SocialManager.getCurrentUserId(), extra, fuel)
		   .enqueue(new MetaJsonCallback("/transaction/v3/convertFromFuel")
		   {
			   public void handleResponse(String content)
			   {
				   SocialManager.ResultState ret = SocialManager.ResultState.SUCCESS;

				   // A fresh local User is posted; the manager's own user field is not changed
				   // here.
				   User user = new User();

				   // An exception while reading the reply turns the result into ERROR, but the
				   // user is still posted with whatever values were set.
				   try
				   {
					   user.coins = json.optInt("newCoins");
					   user.fuel = json.optInt("newFuel");

				   }
				   catch (Exception ex)
				   {
					   ex.printStackTrace();
					   ret = SocialManager.ResultState.ERROR;
				   }

				   getEventBus().post(new SocialUserManager.SelfUserEvent(ret, user, action));
			   }

			   @Override
			   public void onError(Throwable e)
			   {
				   getEventBus().post(new SocialUserManager.SelfUserEvent(SocialManager.ResultState.ERROR, new User(), action));
			   }

			   @Override
			   public void onSuccess(String result)
			   {
				   handleResponse((String) result);
			   }
		   });
	}

	public void resetAccount(final String accountId)
	{
		this.createRetrofit(com.gallerex.common.AppSettings.Market.getAppMarket().name())
		   .create(TransactionApi.class)
		   .accountReset(SocialManager.getCurrentUserId())
		   .enqueue(new MetaJsonCallback("/transaction/v3/accountReset")
		   {
			   public void handleResponse(String content)
			   {
				   // SUCCESS is posted for any handled reply, so reset is whatever Gson yields
				   // from the content and is null when the content is empty.
				   AccountReset reset = new Gson().fromJson(content, new TypeToken<AccountReset>()
				   {
				   }.getType());

				   getEventBus().post(new AccountResetEvent(SocialManager.ResultState.SUCCESS, reset, accountId));
			   }

			   @Override
			   public void onError(Throwable e)
			   {
				   // On failure reset is null; accountId still lets subscribers match the event.
				   getEventBus().post(new AccountResetEvent(SocialManager.ResultState.ERROR, null, accountId));
			   }

			   @Override
			   public void onSuccess(String result)
			   {
				   handleResponse((String) result);
			   }
		   });
	}
}
