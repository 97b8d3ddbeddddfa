/*
 * Carries trading traffic between the app and the trading servers. Public methods build request
 * packets, pick a connection through resolveConnection and write them. Incoming packets enter
 * through dispatchPacket by numeric type id; each handler either updates an Account or posts a
 * result event on the module's event bus for screens to read. Accounts live in accountGroups, one
 * AccountGroup per trade market code; onUserUpdate fills it and getAccount, getAccountOf and
 * resolveAccount read it, so handlers that need an Account log or skip packets that arrive before
 * that. Per-market login state sits in marketStates, made on demand, and a logout event clears
 * both maps.
 */
package com.gallerex.core.manager.data.order;

import android.text.TextUtils;
import android.util.Log;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.DataModule;
import com.gallerex.core.manager.data.OrderCallbackRegistry;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.SettlementInfo;
import com.gallerex.core.manager.data.account.TraderInfo;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.OrderInfo.OrderNote;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStatus;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.TraderPLInfo;
import com.gallerex.core.manager.data.social.manager.GeoPoint;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.util.PromptToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

import pkts.AccountResetPacket;
import pkts.AccountResetUpdatePacket;
import pkts.AccountStateUpdatePacket;
import pkts.AmendOrderPacket;
import pkts.BatchCancelOrderPacket;
import pkts.CancelOrderPacket;
import pkts.CloseOrderUpdatePacket;
import pkts.ClosedPositionHistoryUpdatePacket;
import pkts.ClosedPositionUpdatePacket;
import pkts.EnterOrderPacket;
import pkts.ExchangeRateUpdatePacket;
import pkts.FollowMasterInfoUpdatePacket;
import pkts.FollowMastersPositionUpdatePacket;
import pkts.GetClosedPositionHistoryPacket;
import pkts.GetMaxOrderQtyAllowPacket;
import pkts.GetOrderHistoryPacket;
import pkts.GetOrderPacket;
import pkts.GetTradeAccountsPacket;
import pkts.GetTradeHistoryPacket;
import pkts.InstrumentPoolUpdatePacket;
import pkts.MaxOrderQtyAllowUpdatePacket;
import pkts.OnRtnTradingDayChangePacket;
import pkts.OrderHistoryUpdatePacket;
import pkts.OrderUpdatePacket;
import pkts.PositionRiskControlPacket;
import pkts.PositionRiskControlUpdatePacket;
import pkts.ProfitUpdatePacket;
import pkts.ReqFromBankToFutureByFuturePacket;
import pkts.ReqFromFutureToBankByFuturePacket;
import pkts.ReqOrderActionPacket;
import pkts.ReqQryBindBankPacket;
import pkts.ReqQryInstrumentMarginPacket;
import pkts.ReqQrySettlementInfoPacket;
import pkts.ReqQryTradingAccountPacket;
import pkts.ReqQryTransferSerialPacket;
import pkts.ReqQueryBankAccountMoneyByFuturePacket;
import pkts.ReqQueryHistoryPLPacket;
import pkts.ReqQueryMaxOrderVolumePacket;
import pkts.ReqSetAccountPropertyPacket;
import pkts.ReqSettlementInfoConfirmPacket;
import pkts.RspErrorMsgPacket;
import pkts.RspFromBankToFutureByFuturePacket;
import pkts.RspFromFutureToBankByFuturePacket;
import pkts.RspQryBindBankPacket;
import pkts.RspQryBindBrokerPacket;
import pkts.RspQryInstrumentMarginPacket;
import pkts.RspQryTradingAccountPacket;
import pkts.RspQryTransferSerialPacket;
import pkts.RspQueryBankAccountMoneyByFuturePacket;
import pkts.RspQueryHistoryPLPacket;
import pkts.RspQueryMaxOrderVolumePacket;
import pkts.RspSettlementInfoConfirmPacket;
import pkts.RspSettlementInfoPacket;
import pkts.RspTradeUserUpdatePacket;
import pkts.RspUnbindBrokerPacket;
import pkts.RspUserChangePWDPacket;
import pkts.RspUserLoginPacket;
import pkts.RspUserLogoutPacket;
import pkts.RspUserStatusUpdatePacket;
import pkts.SetTradeAccountNickPacket;
import pkts.TradeAccountNickUpdatePacket;
import pkts.TradeAccountsUpdatePacket;
import pkts.TradeHistoryUpdatePacket;
import pkts.UnbindTradeAccountPacket;
import pkts.UnbindTradeAccountUpdatePacket;
import pkts.UserLogoutPacket;
import pkts.UserUpdatePacket;

/**
 * getEventBus, inherited from DataModule, carries every result event this class posts; listeners
 * subscribe to it to receive query and update outcomes.
 */
public class TradeCenter extends DataModule {
	
	/**
	 * Conversion table filled by onExchangeRateUpdate: the outer key is the packet's currency and
	 * the inner map goes from each to-currency to its rate. convertRate looks up the outer map by
	 * target currency and the inner map by source currency, so both methods depend on this layout.
	 */
	private Map<String, Map<String, Double>> exchangeRates = new HashMap<String, Map<String, Double>>();
	/**
	 * Turns a closed-position history reply into a ClosedPositionHistoryResult and posts it;
	 * account and date range are copied from the packet so listeners can match the reply to the
	 * query they sent.
	 */
	private void onClosedPositionHistoryUpdate(ClosedPositionHistoryUpdatePacket packet,String txMarket) {
		ClosedPositionHistoryResult model = new ClosedPositionHistoryResult();
		model.account = packet.m_account;
		model.startDate = packet.m_start_date;
		model.endDate = packet.m_end_date;
		
		SimpleDateFormat fmt = CommonUtils.getDateTimeFormat();
		SimpleDateFormat fmtNew = CommonUtils.getShortDateTimeFormat();
		// Each closed position becomes one OrderSummary, with packet fields placed in the slots
		// chosen here (quantity into ask, id into symbolName, and so on); readers of the result
		// rely on exactly this mapping, so change both sides together.
		for (ClosedPositionHistoryUpdatePacket.ClosedPosition item : packet.m_data) {
			OrderSummary info = new OrderSummary();
			info.currency = item.m_sym;
			// Empty symbol codes skip the quote lookup and leave quote unset.
			if(!CommonUtils.StringChecks.isNullOrEmpty(info.currency)){
				info.quote = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(info.currency);
			}
			info.ask = item.m_qty;
			info.symbolName = item.m_id;
			info.last = item.m_acpl;
			info.price = item.m_buy;
			info.quantity = item.m_sell;
			info.bid = item.m_pl;
			// The server time is parsed with the long date-time format and rendered in the short
			// one; if parsing fails the stack trace is printed and message stays unset, but the
			// item is still added.
			try {
				info.message = fmtNew.format(fmt.parse(item.m_time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			model.items.add(info);
		}
		
		getEventBus().post(model);
	}

	/**
	 * Each currency entry replaces its whole inner map, so a rate left out of a later update is
	 * dropped rather than kept from the earlier one; a null currency list leaves the table
	 * untouched.
	 */
	private void onExchangeRateUpdate(ExchangeRateUpdatePacket packet,String txMarket) {
		if(packet.m_currencies != null){
			for(ExchangeRateUpdatePacket.Currency currency : packet.m_currencies){
				HashMap<String,Double> rates = new HashMap<String, Double>();
				for(ExchangeRateUpdatePacket.ExchangeRate rate : currency.m_rates){
					rates.put(rate.m_to_currency,rate.m_rate);
				}
				exchangeRates.put(currency.m_currency,rates);
			}
		}
	}
    
	/**
	 * Hands the instrument pool to the market's default account; packets without a market name, or
	 * arriving before that market's group exists, are ignored.
	 */
	private void onInstrumentPoolUpdate(InstrumentPoolUpdatePacket packet, String txMarket) {
		if(!TextUtils.isEmpty(txMarket)){
			Account account = getAccountOf(MarketQuotes.getInstance(txMarket));
			if(account != null)
				account.onInstrumentPool(packet);	
		}
	}
	
	/**
	 * Sets the default account's settlement status from the packet's status code; ignored without
	 * a market name or account.
	 */
	private void onTradingDayChange(OnRtnTradingDayChangePacket packet, String txMarket) {
		if(!TextUtils.isEmpty(txMarket)){
			Account account = getAccountOf(MarketQuotes.getInstance(txMarket));
			if(account != null)
				account.setSettlementStatus(AppDefine.SettlementStatus.getStatus(packet.m_status));	
		}
	}
	
	/**
	 * Builds an OrderHistoryResult with one OrderRequestInfo per order and posts it; as with
	 * closed positions, the slot each packet field lands in (m_cumqty into quantity, m_avgprice
	 * into filledQuantity, and so on) is what result readers expect.
	 */
	private void onOrderHistoryUpdate(OrderHistoryUpdatePacket packet,String txMarket) {
		OrderHistoryResult model = new OrderHistoryResult();
		model.account = packet.m_account;
		model.startDate = packet.m_start_date;
		model.endDate = packet.m_end_date;
		SimpleDateFormat fmt = CommonUtils.getDateTimeFormat();
		SimpleDateFormat fmtNew = CommonUtils.getShortDateTimeFormat();
		for (OrderHistoryUpdatePacket.Order item : packet.m_data) {
			OrderRequestInfo info = new OrderRequestInfo();
			info.symbol = item.m_sym;
			if(!CommonUtils.StringChecks.isNullOrEmpty(info.symbol)){
				info.quote = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(info.symbol);
			}
			// Status, side and order type codes are turned into enum values through each enum's
			// lookup helper.
			info.status = OrderStatus.getStatus(item.m_ostatus);
			info.side = OrderSide.getSide(item.m_side);
			info.orderType = OrderType.getOrderType(item.m_otype);
			info.price = item.m_price;
			info.stopPrice = item.m_qty;
			info.quantity = item.m_cumqty;
			info.filledQuantity = item.m_avgprice;
			// Same date reformatting as closed positions: a bad time leaves remark unset without
			// dropping the order.
			try {
				info.remark = fmtNew.format(fmt.parse(item.m_time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			model.items.add(info);
		}
		
		getEventBus().post(model);
	}
	
	/**
	 * Bind-broker, unbind, password, login and logout replies are all forwarded to the market's
	 * BrokerLoginManager, made on first use by getMarketState; replies with no market name are
	 * dropped.
	 */
	private void onQueryBindBroker(RspQryBindBrokerPacket packet,String txMarket){
		if(!TextUtils.isEmpty(txMarket))
			getMarketState(txMarket).onQueryBindBrokerRsp(packet);
	}
	
	/**
	 * The margin strings are turned into numbers inside InstrumentMarginEvent.
	 */
	private void onInstrumentMargin(RspQryInstrumentMarginPacket packet,String txMarket){
		if(!TextUtils.isEmpty(txMarket)){
			getEventBus().post(new InstrumentMarginEvent(packet.m_sym, packet.m_shortMargin, packet.m_longMargin, packet.m_hycs));
		}
	}
	
	/**
	 * Answers queryMaxOrderVolume; MaxOrderVolumeEvent turns the direction code back into a side.
	 */
	private void onMaxOrderVolume(RspQueryMaxOrderVolumePacket packet,String txMarket){
		if(!TextUtils.isEmpty(txMarket)){
			getEventBus().post(new MaxOrderVolumeEvent(packet.m_sym,packet.m_direction,packet.m_maxVolume));
		}
	}
	
	/**
	 * Success means the error was omitted or the message equals "ctp_0", the same rule as the bank
	 * handlers. After posting, the market's default account (an empty id selects it in getAccount)
	 * has its stored settlement info cleared, whatever the outcome.
	 */
	private void onSettlementConfirm(RspSettlementInfoConfirmPacket packet,String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new SettlementConfirmEvent(success,packet.m_msg));
		Account account = DataManager.getInstance().getOrderManager().getAccount("",txMarket);
		if(account != null)
			account.setSettlementInfo(null);
	}
	
	/**
	 * Only replies with the error omitted are handled; a failed reply posts nothing. Every
	 * accepted reply is posted, but it is stored on the default account only when m_isReq is 2,
	 * and onSettlementConfirm later clears what is stored.
	 */
	private void onSettlementInfo(RspSettlementInfoPacket packet,String txMarket){
		if(packet.m_omit_err){
			SettlementInfo info = new SettlementInfo(packet.m_settlementID, packet.m_content, packet.m_isReq);
			SettlementInfoEvent event = new SettlementInfoEvent(true, info);
			getEventBus().post(event);
			if(packet.m_isReq == 2){
				Account account = DataManager.getInstance().getOrderManager().getAccount("",txMarket);
				if(account != null)
					account.setSettlementInfo(info);
			}
		}
	}

	private void onUnbindBroker(RspUnbindBrokerPacket packet,String txMarket){
		if(!TextUtils.isEmpty(txMarket))
			getMarketState(txMarket).onUnbindBrokerRsp(packet);
	}
	
	private void onChangePassword(RspUserChangePWDPacket packet,String txMarket){
		if(!TextUtils.isEmpty(txMarket))
			getMarketState(txMarket).onChangePwdRsp(packet);
	}
	
	private void onUserLoginRsp(RspUserLoginPacket p,String txMarket){
		if(!TextUtils.isEmpty(txMarket))
			getMarketState(txMarket).onLoginRsp(p);
	}
	
	private void onUserLogoutRsp(RspUserLogoutPacket p,String txMarket){
		if(!TextUtils.isEmpty(txMarket))
			getMarketState(txMarket).onLogoutRsp(p);
	}
	
	/**
	 * Posts the nickname result as received, including its error fields; setTradeAccountNick sends
	 * the request.
	 */
	private void onTradeAccountNick(TradeAccountNickUpdatePacket p,String txMarket){
		TradeAccountNickEvent event = new TradeAccountNickEvent(p.m_id, p.m_nick, p.m_err, p.m_omit_err);
		getEventBus().post(event);
	}
	
	/**
	 * Rebuilds the full list of trade accounts from the packet and stores it in ScTraderManager
	 * before posting, so listeners that read ScTraderManager when the event arrives already see
	 * the new list.
	 */
	private void onTradeAccountsUpdate(TradeAccountsUpdatePacket p,String txMarket){
		List<TraderInfo> accounts = new ArrayList<TraderInfo>();
		for (TradeAccountsUpdatePacket.TradeAccount item : p.m_data) {
			TraderInfo account = new TraderInfo();
			account.setAccountName(item.m_id);
			account.setTitle(item.m_nick);
			accounts.add(account);
		}
		ScTraderManager.setAccounts(accounts);
		TradeAccountsEvent event = new TradeAccountsEvent(accounts);
		getEventBus().post(event);
	}
	
	/**
	 * Builds a TradeHistoryResult of OrderDraft items; trade date and time are also kept
	 * unformatted in priceText and quantityText, and the trade id in remark.
	 */
	private void onTradeHistoryUpdate(TradeHistoryUpdatePacket packet,String txMarket){
		TradeHistoryResult p = new TradeHistoryResult();
		p.account = packet.m_account;
		p.startDate = packet.m_start_date;
		p.endDate = packet.m_end_date;
		for (TradeHistoryUpdatePacket.Trade item : packet.m_data) {
			OrderDraft info = new OrderDraft();
			info.symbol = item.m_symbol;
			if(!CommonUtils.StringChecks.isNullOrEmpty(info.symbol)){
				info.quote = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(info.symbol);
			}
			info.side = OrderSide.getSide(item.m_side);
			info.price = item.m_price;
			info.quantity = item.m_qty;
			info.priceText = item.m_trade_date;
			info.quantityText = item.m_trade_time;
			info.remark = item.m_trade_id;
			// account holds a two-line display label: the date without its first five characters
			// and with dashes turned into slashes, a line break, then the first five characters of
			// the time, so yyyy-MM-dd and HH:mm:ss give MM/dd then HH:mm. Shorter strings throw
			// inside the try and leave account unset.
			try {
				info.account = item.m_trade_date.substring(5).replace("-","/")+"\n"+item.m_trade_time.substring(0,5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			p.items.add(info);
		}
		
		getEventBus().post(p);
	}
	
	/**
	 * On success the trade account list is requested again so onTradeAccountsUpdate refreshes it;
	 * on failure a localized message is built. The event is posted either way with the success
	 * flag and the account id.
	 */
	private void onUnbindTradeAccount(UnbindTradeAccountUpdatePacket p,String txMarket){
		String msg = null;
		if(p.m_omit_err)
			getTradeAccounts();
		else
			msg = LocalizedStrings.getErrorMessage(p.m_err,p.m_msg);
		UnbindTradeAccountEvent event = new UnbindTradeAccountEvent(p.m_omit_err,p.m_id, msg);
		getEventBus().post(event);
	}
	
	/**
	 * Account groups keyed by trade market code; onUserUpdate writes them and the logout event
	 * clears them.
	 */
	HashMap<String,AccountGroup> accountGroups = new HashMap<String,AccountGroup>();
	/**
	 * One BrokerLoginManager per market name, made on demand by getMarketState.
	 */
	HashMap<String,BrokerLoginManager> marketStates = new HashMap<String,BrokerLoginManager>();
	String baseCurrency;
	
	/**
	 * Holds one market's accounts keyed by market or sub-market code (SC can hold an SG entry),
	 * with marketCode naming the key of the default account. The map is the same object
	 * onUserUpdate got from getAccountsByMarket, not a copy.
	 */
	public class AccountGroup {
		HashMap<String,Account> accounts;
		String marketCode;
		AccountGroup(String marketCode,HashMap<String,Account> accounts){
			this.marketCode = marketCode;
			setAccounts(accounts);
		}
		/**
		 * Returns null when nothing is stored under marketCode.
		 */
		public Account getDefaultAccount(){
			return getAccount(marketCode);
		}
		public Account getAccount(String market){
			return accounts.get(market);
		}
		void setAccounts(HashMap<String,Account> accounts){
			this.accounts = accounts;
		}
		public HashMap<String,Account> getAccounts() {
			return accounts;
		}
	}
	
	/**
	 * Multiplies value by the rate stored under exchangeRates[toCurrency][fromCurrency]; if either
	 * level is missing the value comes back unconverted with no error. Example: with 0.5 stored
	 * for source A under target B, convertRate(10, A, B) returns 5, while a pair not in the table
	 * returns 10.
	 */
	private double convertRate(double value,String fromCurrency,String toCurrency){
		Map<String, Double> rates = exchangeRates.get(toCurrency);
		if(rates != null){
			Double rate = rates.get(fromCurrency);
			if(rate != null)
				value *= rate;
		}
		return value;
	}
	
	/**
	 * Sends the first-trade tracking event once. The preference flag is written only after a
	 * tracker exists and the event has been sent, so with no tracker the check runs again on the
	 * next order.
	 */
	private void trackFirstTrade(){
		String key = "FirstTradeMade";
		if(!PrefCache.getInstance().getPrefBool(key, PrefConstants.cacheName, false)){
			ThirdPartyTracker apt = ForexApplication.getInstance2().getAppsFlyerTracker();
			if(apt != null){
				apt.trackADEvent(ThirdPartyTracker.TrackerEvent.FIRST_TRADE_MADE.getName(),null);
				PrefCache.getInstance().putPref(key, "true",PrefConstants.cacheName);
			}
		}
	}
	
	/**
	 * Only SC quotes are converted. In trader mode the source currency comes from the sub-market
	 * (HK to HKD, US to USD, any other CNH) and the target is getBaseCurrency; outside trader mode
	 * only HK quotes convert, HKD to USD. Other markets and pairs with no stored rate return the
	 * value unchanged.
	 */
	public double convertToBaseCurrency(double value, QuoteSymbol quote){
		if(quote.getProvider().getMarket() == Market.SC){
			if(DataManager.getInstance().getStore().isTraderMode()){
				String fromCurrency = (quote.getSubMarket() == SubMarket.HK) ? "HKD":(quote.getSubMarket() == SubMarket.US)?"USD":"CNH";
				value = convertRate(value, fromCurrency, getBaseCurrency());
			}else if(quote.getSubMarket() == SubMarket.HK){
				value = convertRate(value, "HKD", "USD");
			}
		}
		return value;
	}
	
	public double convertCurrency(double value,String fromCurrency,String toCurrency){
		return convertRate(value, fromCurrency, toCurrency);
	}
	
	/**
	 * Starts from the market's own connection and, for SC, switches to the backup connection when
	 * the sub-market is None or trader mode is on, keeping the first one if no backup exists.
	 * getConnection passes a null sub-market, which is not None, so outside trader mode it stays
	 * on the primary SC connection while callers passing None get the backup.
	 */
	public ConnectManager resolveConnection(MarketQuotes quote,SubMarket subMarket){
		ConnectManager connect = ForexApplication.getInstance2().getConnectManager().getConnectionFor(quote);
		if(quote.getMarket() == Market.SC && (subMarket == SubMarket.None||DataManager.getInstance().getStore().isTraderMode())){
			ConnectManager con = connect.getBackupConnect();
			if(con != null)
				connect = con;
		}
		return connect;
	}
	
	/**
	 * Starts from the group's default account and searches the group only when a non-empty id is
	 * given that differs from it. If no account matches, the default account is still returned
	 * though its id differs; an empty or null id gives the default, and an unknown market gives
	 * null.
	 */
	public Account getAccount(String account,String txMarket){
		AccountGroup group = this.accountGroups.get(txMarket);
		Account selectAccount = (group != null)?group.getDefaultAccount():null;

		if(!TextUtils.isEmpty(account)&&(selectAccount == null || !selectAccount.getAccountId().equals(account))){
			if(group != null){
				for(Account item:group.getAccounts().values()){
					if(item.getAccountId().equals(account)){
						selectAccount = item;
						break;
					}
				}
			}
		}
		return selectAccount;
	}
	
	/**
	 * Returns the group's own map, so callers that add entries change the stored group.
	 */
	public HashMap<String,Account> getAccountsByMarket(String txMarket) {
		AccountGroup group = this.accountGroups.get(txMarket);
		return (group != null)?group.getAccounts():null;
	}
	
	/**
	 * Subscribes this object to the store and quote buses, which deliver the onEvent handlers
	 * below; registerEvents subscribes it to the connection bus.
	 */
	public void registerDataEvents(){
		DataManager.getInstance().getStore().getEventBus().register(this);
		DataManager.getInstance().getQuoteManager().getEventBus().register(this);
	}
	
	/**
	 * Either shows a rejection dialog or writes one EnterOrderPacket; nothing is returned, and the
	 * outcome comes back only as later packets.
	 */
	public void enterOrder(OrderInfo info) {
		boolean reject = false;
		QuoteSymbol quote = info.getInstrument();
		// buying SH/SZ stocks without HK connect is rejected in trader mode
		if(info.getSide() == OrderSide.BUY 
				&& quote.getProvider().getMarket() == Market.SC 
				&& quote.getSubMarket() == SubMarket.None
				&& !quote.isHkConnect()
				&& DataManager.getInstance().getStore().isTraderMode()){
				reject = true;
		}
		
		// The dialog title and text are string resources looked up by name at run time.
		if(reject){
			ForexApplication app = ForexApplication.getInstance2();
			int i = ResourceCache.getStringId(BaseApplication.getInstance(),"sys_rejected_msg");
			int j = ResourceCache.getStringId(BaseApplication.getInstance(),"order_sh_sz_hk_err_msg");
			app.getMainActivity().showMessage(app.getString(i), app.getString(j));
		}else{
			// The connection comes from the instrument's provider and sub-market, so SC orders can
			// go over the backup connection.
			ConnectManager connect = resolveConnection(quote.getProvider(),quote.getSubMarket());
			EnterOrderPacket request = new EnterOrderPacket();
			request.m_user = connect.getUserId();
			request.m_seq = ConnectManager.nextPacketSeq();
			request.m_account = info.getAccountNo();
			request.m_sym = info.getSymbol();
			request.m_side = info.getSide().getValue();
			request.m_otype = info.getOrderType().getValue();
			// Only limit and compete-limit orders carry a price; every other type sets the omit
			// flag so the price field is left out.
			if(request.m_otype == OrderType.LIMIT.getValue()||request.m_otype == OrderType.Compete_Limit.getValue())
				request.m_price = info.getPrice();
			else
				request.m_omit_price = true;
			request.m_qty = info.getQuantity();
			
			// Yesterday and today quantities are taken from the order's fee and tax values, the
			// same pairing closeOrder uses.
			request.m_yesterday_qty = info.getFee();
			request.m_today_qty = info.getTax();
			
			request.m_strategy = info.getStrategy().getValue();
			// The trigger price is sent only for the STOP strategy; otherwise its omit flag is
			// set.
			if(info.getStrategy() == OrderStrategy.STOP)
				request.m_strategy_prc1 = info.getTriggerPrice();
			else
				request.m_omit_strategy_prc1 = true;
			// m_behalf carries the saved user id and m_txid a fresh request id; the trader flag
			// below is 1 in trader mode, else 0.
			request.m_behalf = DataManager.getInstance().getStore().getSavedUserId();
			request.m_txid = ConnectCenter.generateRequestId();
			
			request.set_trader(ConnectManager.TradeMode.getTradeMode().isTraderMode()?1:0);
			
			// Tracking runs after the write whatever writePacket returns.
			connect.writePacket(request);
			trackFirstTrade();
			
			ThirdPartyTracker tracker = ForexApplication.getInstance2().getThirdPartyTracker();
			if(tracker != null)
				tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.TD_CUSTOM_1.getName(), null);
		}
	}

	/**
	 * Asks the server for the largest quantity allowed; the reply arrives as a
	 * MaxOrderQtyAllowUpdatePacket and onMaxOrderQty hands it to the account. The market code
	 * comes from the quote argument, the connection from the instrument.
	 */
	public void queryMaxOrderQty(OrderInfo info,double price,MarketQuotes quote,String txAccount){
		QuoteSymbol symb = info.getInstrument();
		ConnectManager connect = resolveConnection(symb.getProvider(),symb.getSubMarket());
		GetMaxOrderQtyAllowPacket request = new GetMaxOrderQtyAllowPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.m_market = quote.getMarketCode();
		request.m_id = connect.getUserId();
		request.m_acc = txAccount;
		request.m_sym = info.getSymbol();
		request.m_side = info.getSide().getValue();
		request.m_otype = info.getOrderType().getValue();
		
		// Limit types use the caller's price, market and compete types use the last or previous
		// close as a reference price, and any other type omits the price.
		if(request.m_otype == OrderType.LIMIT.getValue() || request.m_otype == OrderType.Compete_Limit.getValue())
			request.m_price = price;
		else if(request.m_otype == OrderType.MARKET.getValue() || request.m_otype == OrderType.Compete.getValue())
			request.m_price = symb.getLastOrPrevClose();
		else
			request.m_omit_price = true;
		request.m_txid = ConnectCenter.generateRequestId();
		connect.writePacket(request);
	}
	
	/**
	 * Price, quantity and trigger price are each sent only when the order holds a real value; a
	 * value that Omits reports as omitted sets the matching omit flag instead, and every flag is
	 * set explicitly either way.
	 */
	public void amendOrder(OrderInfo info) {
		QuoteSymbol quote = info.getInstrument();
		ConnectManager connect = resolveConnection(quote.getProvider(),quote.getSubMarket());
		AmendOrderPacket request = new AmendOrderPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.m_account = info.getAccountNo();
		request.m_id = info.getClientRef();
		if(Omits.isOmit(info.getPrice())){
			request.m_omit_price = true;
		}else{
			request.m_omit_price = false;
			request.m_price = info.getPrice();
		}
		
		if(Omits.isOmit(info.getQuantity())){
			request.m_omit_qty = true;
		}else{
			request.m_omit_qty = false;
			request.m_qty = info.getQuantity();
		}
		
		if(Omits.isOmit(info.getTriggerPrice())){
			request.m_omit_strategy_prc1 = true;
		}else{
			request.m_omit_strategy_prc1 = false;
			request.m_strategy_prc1 = info.getTriggerPrice();
		}
		
		request.m_txid = ConnectCenter.generateRequestId();
		connect.writePacket(request);
	}
	
	public void onPreOpen(MarketQuotes quote){}
	
	public void onClose(MarketQuotes quote){}
	
	/**
	 * Writes an encrypted future-to-bank request and waits for the matching response type; the
	 * callback handles the timeout and onFutureToBank posts the result.
	 */
	public void requestTransferToFuture(MarketQuotes quote,String password,double amount,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqFromFutureToBankByFuturePacket packet = new ReqFromFutureToBankByFuturePacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.set_password(password);
		packet.set_tradeAmount(amount);
		connect.writeEncryptAndTypeWait(packet, PacketDef.RspFromFutureToBankByFuture.get_pt(), callback, true);
	}
	
	/**
	 * Asks for settlement info for one date; onSettlementInfo handles the reply.
	 */
	public void requestSettlementInfo(MarketQuotes quote,String date,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQrySettlementInfoPacket packet = new ReqQrySettlementInfoPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.set_date(date);
		connect.writeEncryptAndTypeWait(packet, PacketDef.RspSettlementInfo.get_pt(), callback, false);
	}
	
	/**
	 * Sets stop-loss, stop-win and trailing stop for one symbol with the day-trade field marked
	 * omitted; setRiskControlWithDayTrade sends the same packet with it filled. The reply reaches
	 * onPositionRiskControl.
	 */
	public void setRiskControl(MarketQuotes quote,String account,String symbol,double stoploss,double stopwin,double stopDrawback){
		ConnectManager connect = getConnection(quote);
		PositionRiskControlPacket request = new PositionRiskControlPacket();
		request.set_seq(ConnectManager.nextPacketSeq());
		request.m_user = connect.getUserId();
		request.m_account = account;
		request.m_symbol = symbol;
		request.set_stop_loss(stoploss);
		request.set_stop_win(stopwin);
		request.set_trailing_stop(stopDrawback);
		request.m_omit_day_trade = true;
		connect.writePacket(request);
	}
	
	public void setRiskControlWithDayTrade(MarketQuotes quote,String account,String symbol,double stoploss,double stopwin,double stopDrawback,int dayTrade){
		ConnectManager connect = getConnection(quote);
		PositionRiskControlPacket request = new PositionRiskControlPacket();
		request.set_seq(ConnectManager.nextPacketSeq());
		request.m_user = connect.getUserId();
		request.m_account = account;
		request.m_symbol = symbol;
		request.set_stop_loss(stoploss);
		request.set_stop_win(stopwin);
		request.set_trailing_stop(stopDrawback);
		request.set_day_trade(dayTrade);
		connect.writePacket(request);
	}
	
	/**
	 * A null id list makes updateAccountsPositions refresh every account of the market; without
	 * force nothing happens.
	 */
	public void refreshAccountsFor(MarketQuotes quote,boolean force){
		if(force && quote != null)
			updateAccountsPositions(quote.getMarketCode(), (List<String>)null);
	}
	
	/**
	 * onInstrumentMargin posts the margin reply as an InstrumentMarginEvent.
	 */
	public void queryInstrumentMargin(QuoteSymbol symbol){
		ConnectManager connect = getConnection(symbol.getProvider());
		ReqQryInstrumentMarginPacket request = new ReqQryInstrumentMarginPacket();
		request.set_seq(ConnectManager.nextPacketSeq());
		request.set_sym(symbol.getSymbolCode());
		connect.writePacket(request);
	}
	
	/**
	 * Direction is sent as 1 for SELL and 0 for any other side; MaxOrderVolumeEvent reads it back
	 * the same way.
	 */
	public void queryMaxOrderVolume(QuoteSymbol symbol,OrderSide side,int offsetFlag){
		ConnectManager connect = resolveConnection(symbol.getProvider(),symbol.getSubMarket());
		ReqQueryMaxOrderVolumePacket request = new ReqQueryMaxOrderVolumePacket();
		request.set_seq(ConnectManager.nextPacketSeq());
		request.set_direction(side == OrderSide.SELL?1:0);
		request.set_offsetFlag(offsetFlag);
		request.set_sym(symbol.getSymbolCode());
		connect.writePacket(request);
	}
	
	/**
	 * A null or empty list returns before any connection is chosen or packet built; each id
	 * becomes one entry of a single batch packet.
	 */
	public void cancelBatchOrders(QuoteSymbol symbol,String account,List<String> orderList){
		if(orderList == null || orderList.size() == 0){
			return;
		}
		ConnectManager connect = resolveConnection(symbol.getProvider(),symbol.getSubMarket());
		BatchCancelOrderPacket.Orders orders = new BatchCancelOrderPacket.Orders();
		for(String item:orderList){
			BatchCancelOrderPacket.Order order = new BatchCancelOrderPacket.Order();
			order.m_id = item;
			orders.add(order);
		}
		BatchCancelOrderPacket request = new BatchCancelOrderPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.m_account = account;
		request.m_orders = orders;
		connect.writePacket(request);
	}
	
	/**
	 * Always goes to the FC connection; the value is sent as its decimal string, so 2.0 becomes
	 * "2.0".
	 */
	public void setAccountProperty(String key,double value){
		ReqSetAccountPropertyPacket request = new ReqSetAccountPropertyPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.set_key(key);
		request.set_value(String.valueOf(value));
		
		ConnectManager connect = getConnection(MarketQuotes.getInstance("FC"));
		connect.writePacket(request);
	}
	
	/**
	 * Synchronized so two user updates cannot interleave edits to one market's account map. The
	 * existing map is reused when there is one, so existing Account objects survive and only
	 * missing ones are created.
	 */
	public synchronized void onUserUpdate(String txMarket, String tradeCode,UserUpdatePacket packet){
		HashMap<String,Account> accounts = DataManager.getInstance().getOrderManager().getAccountsByMarket(tradeCode);
		if(accounts == null)
			accounts = new HashMap<String,Account>();

		List<String> ids = new ArrayList<String>();
		// With default accounts, each is keyed by its own market code and each such code is queued
		// for a position refresh.
		if(packet.m_defaultAccounts != null && packet.m_defaultAccounts.size() > 0){
			for(UserUpdatePacket.DefaultAccount item: packet.m_defaultAccounts){
				Account account = accounts.get(item.m_market);
				if(account == null){
					account = new Account(item.m_account, txMarket, tradeCode,item.m_market);
					accounts.put(item.m_market, account);
				}
				ids.add(item.m_market);
			}
		}else{
			// Without default accounts every entry shares the trade market key: the first creates
			// the Account from its id and later ones only replace that account's id with m_def
			// when m_def is set. Example: with nothing stored and ids A then B, the account is
			// created as A and then takes m_def if present.
			String code = tradeCode;
			for(UserUpdatePacket.Account item: packet.m_data){
				Account account = accounts.get(code);
				if(account == null){
					accounts.put(code, new Account(item.m_id, txMarket, tradeCode,null));
				}else if(!TextUtils.isEmpty(packet.m_def)){
					account.setAccountId(packet.m_def);
				}
			}
			ids.add(code);
		}
		
		// in trader mode the SC group's default account is the SG one
		String defaultCode = tradeCode;
		if(Market.SC.name().equals(tradeCode) && DataManager.getInstance().getStore().isTraderMode()){
			defaultCode = "SG";
		}
		
		// A new group object replaces the old one each time but wraps the same map, so earlier
		// references to the map stay valid.
		accountGroups.put(tradeCode, new AccountGroup(defaultCode, accounts));
		
		// Positions are requested for the queued keys, except for FC outside sim mode.
		if(ConnectManager.TradeMode.getTradeMode().isSimMode() || !Market.FC.name().equals(tradeCode)){
			updateAccountsPositions(tradeCode, ids);
		}
		
		// Listeners hear of the change only after the group is stored and the queries are sent.
		getEventBus().post(new AccountChangeEvent(MarketQuotes.getInstance(tradeCode)));
	}
	
	/**
	 * Skips unknown markets and FC in trader mode. The list holds account map keys, not account
	 * ids; null or empty selects all. Each selected account is reset before its orders are
	 * queried, and its key is passed as trader so queryOrder picks the connection for that
	 * sub-market.
	 */
	public void updateAccountsPositions(String txMarket,List<String> accounts){
		AccountGroup group = accountGroups.get(txMarket);
		if(group != null){
			ConnectManager.TradeMode mode = ConnectManager.TradeMode.getTradeMode();
			if(mode.isTraderMode() && Market.FC.name().equals(txMarket)){
				return ;
			}
		}else{
			return;
		}
		
		HashMap<String,Account> map = group.getAccounts();
		if(map != null && !map.isEmpty()){
			// The loop holds the map's own lock while it resets and queries each account.
			synchronized (map) {
				for(Map.Entry<String, Account> item : map.entrySet()){
					String account = item.getKey();
					Account info = item.getValue();
					if(accounts == null || accounts.isEmpty() || accounts.contains(account)){
						info.reset();
						queryOrder(info.getAccountId(), txMarket,account);
					}
				}
			}
		}else{
			// With no accounts yet, orders are asked for without an account id: SC first asks for
			// the SG sub-market, then every market asks for itself.
			if(Market.SC.name().equals(txMarket)){
				queryOrder(null, txMarket,"SG");
			}
			queryOrder(null, txMarket,txMarket);
		}
	}
	
	/**
	 * Each case casts to the packet class of its type id and passes the connection's market name
	 * as txMarket; unlisted ids are ignored. A new incoming packet type needs a case here as well
	 * as its handler.
	 */
	public void dispatchPacket(BasePacket packet, ConnectManager connect) {
		// packet type ids
		switch (packet.get_pt()) {
		case 304:
			onOrderUpdate((OrderUpdatePacket) packet,connect.getMarketName());
			break;
		case 305:
			onProfitUpdate((ProfitUpdatePacket) packet,connect.getMarketName());
			break;
		case 307:
			onClosedPosition((ClosedPositionUpdatePacket)packet,connect.getMarketName());
			break;
		case 310:
			// onCloseOrder takes no market because it only shows a toast.
			onCloseOrder((CloseOrderUpdatePacket)packet);
			break;
		case 319:
			onFollowMasterInfo((FollowMasterInfoUpdatePacket)packet,connect.getMarketName());
			break;
		case 320:
			onAccountReset((AccountResetUpdatePacket)packet,connect.getMarketName());
			break; 
		case 321:
			onFollowMastersPosition((FollowMastersPositionUpdatePacket)packet,connect.getMarketName());
			break;
		case 325:
			onAccountState((AccountStateUpdatePacket)packet,connect.getMarketName());
			break;
		case 331:
			onMaxOrderQty((MaxOrderQtyAllowUpdatePacket)packet,connect.getMarketName());
			break;
		case 337:
			onExchangeRateUpdate((ExchangeRateUpdatePacket)packet, connect.getMarketName());
			break;
		case 338:
			onPositionRiskControl((PositionRiskControlUpdatePacket)packet,connect.getMarketName());
			break;
		case 339:
			onInstrumentPoolUpdate((InstrumentPoolUpdatePacket)packet, connect.getMarketName());
			break;
		case 340:
			onTradeAccountsUpdate((TradeAccountsUpdatePacket)packet, connect.getMarketName());
			break;
		case 341:
			onUnbindTradeAccount((UnbindTradeAccountUpdatePacket)packet, connect.getMarketName());
			break;
		case 342:
			onTradeAccountNick((TradeAccountNickUpdatePacket)packet, connect.getMarketName());
			break;
		case 343:
			onTradeHistoryUpdate((TradeHistoryUpdatePacket)packet, connect.getMarketName());
			break;
		case 344:
			onOrderHistoryUpdate((OrderHistoryUpdatePacket)packet,connect.getMarketName());
			break;
		case 345:
			onClosedPositionHistoryUpdate((ClosedPositionHistoryUpdatePacket)packet,connect.getMarketName());
			break;
		case 9096:
			onUserLoginRsp((RspUserLoginPacket)packet,connect.getMarketName());
			break;
		case 9097:
			onSettlementConfirm((RspSettlementInfoConfirmPacket)packet, connect.getMarketName());
			break;
		case 9098:
			onSettlementInfo((RspSettlementInfoPacket)packet, connect.getMarketName());
			break;
		case 9101:
			onQueryBindBroker((RspQryBindBrokerPacket)packet, connect.getMarketName());
			break;
		case 9103:
			onUnbindBroker((RspUnbindBrokerPacket)packet, connect.getMarketName());
			break;
		case 9121:
			onQueryTradingAccount((RspQryTradingAccountPacket)packet, connect.getMarketName());
			break;
		case 9161:
			onInstrumentMargin((RspQryInstrumentMarginPacket)packet,connect.getMarketName());
			break;
		case 9163:
			onMaxOrderVolume((RspQueryMaxOrderVolumePacket)packet,connect.getMarketName());
			break;
		case 9201:
			onBankBalance((RspQueryBankAccountMoneyByFuturePacket)packet, connect.getMarketName());
			break;
		case 9203:
			onQueryBindBank((RspQryBindBankPacket)packet, connect.getMarketName());
			break;
		case 9205:
			onBankToFuture((RspFromBankToFutureByFuturePacket)packet, connect.getMarketName());
			break;
		case 9207:
			onFutureToBank((RspFromFutureToBankByFuturePacket)packet, connect.getMarketName());
			break;
		case 9209:
			onTransferSerial((RspQryTransferSerialPacket)packet, connect.getMarketName());
			break;
		case 9212:
			onChangePassword((RspUserChangePWDPacket)packet, connect.getMarketName());
			break;
		case 9213:
			onUserStatus((RspUserStatusUpdatePacket)packet, connect.getMarketName());
			break;
		case 9214:
			onTradeUser((RspTradeUserUpdatePacket)packet, connect.getMarketName());
			break;
		case 9216:
			onHistoryPL((RspQueryHistoryPLPacket)packet, connect.getMarketName());
			break;
		case 9300:
			onTradingDayChange((OnRtnTradingDayChangePacket)packet, connect.getMarketName());
			break;
		case 9999:
			onErrorMsg((RspErrorMsgPacket)packet,connect.getMarketName());
			break;
		case 10011:
			onUserLogoutRsp((RspUserLogoutPacket)packet,connect.getMarketName());
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null error code means success: the matching account, if any, is reset and a success event
	 * is posted. On failure a localized message is added only when the packet has one.
	 */
	public void onAccountReset(AccountResetUpdatePacket packet, String txMarket){
		if(packet.m_err == null){ // Success
			Account account = getAccount(packet.m_account, txMarket);
			if(account != null){
				Log.e("AccountViewUpdate", "AccountResetUpdatePacket");
				account.reset();
			}
			getEventBus().post(new AccountResetEvent(true, packet.m_err,""));
		}else{
			if(packet.m_msg == null){
				getEventBus().post(new AccountResetEvent(false, packet.m_err,""));
			}else{
				getEventBus().post(new AccountResetEvent(false, packet.m_err,LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg)));
			}
		}
	}
	
	/**
	 * This and the account handlers below find the account by the packet's account id within the
	 * market, and log and drop the packet when none exists.
	 */
	public void onAccountState(AccountStateUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_account, txMarket);
		
		if(account == null){
			LogUtils.error("TradeCenter","AccountStateUpdatePacketLost Data");
		}else{
			account.onAccountState(packet);
		}
	}
	
	/**
	 * Shows the server message as a toast unless the packet marks it omitted.
	 */
	public void onCloseOrder(CloseOrderUpdatePacket packet){
		if(!packet.m_omit_msg){
			new ToastTask().execute(LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg));
		}
	}
	
	/**
	 * Unlike its neighbours, a missing account here is skipped without a log.
	 */
	public void onClosedPosition(ClosedPositionUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_account, txMarket);
		if(account != null)
			account.onClosedPosition(packet.m_closedpos);
	}
	
	public void onFollowMasterInfo(FollowMasterInfoUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_acc, txMarket);
		
		if(account == null){
			LogUtils.error("TradeCenter","FollowMasterInfoUpdatePacketLost Data");
		}else{
			account.onFollowMasterInfo(packet);
		}
	}
	
	public void onFollowMastersPosition(FollowMastersPositionUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_acc, txMarket);
		
		if(account == null){
			LogUtils.error("TradeCenter","FollowMastersPositionUpdatePacketLost Data");
		}else{
			account.onFollowMastersPosition(packet);
		}
	}
	
	public void onMaxOrderQty(MaxOrderQtyAllowUpdatePacket packet,String txMarket){
		Account account = getAccount(packet.m_acc, txMarket);
		if(account == null){
			LogUtils.error("TradeCenter","MaxOrderQtyAllowUpdatePacketLost Data");
		}else{
			account.onMaxOrderQty(packet);
		}	
	}
	
	/**
	 * After the account applies the update, the first order in the packet (null when the list is
	 * empty) is passed to whatever callback closeOrder registered under the same txid.
	 */
	public void onOrderUpdate(OrderUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_account, txMarket);
		if(account == null){
			LogUtils.error("TradeCenter","OrderUpdatePacketLost Data");
		}else{
			account.onOrderUpdate(packet);
			OrderUpdatePacket.Order item = null;
			if(packet.m_data != null && packet.m_data.size() > 0)
				item = packet.m_data.get(0);
			DataManager.getInstance().getOrderCallbacks().dispatch(packet.m_txid, item);
		}
	}
	
	/**
	 * Needs both the account and a known symbol; the risk settings are stored on the symbol's
	 * updater, not on the account, and success is posted only in that case.
	 */
	public void onPositionRiskControl(PositionRiskControlUpdatePacket packet, String txMarket){
		Account account = getAccount(packet.m_account, txMarket);
		
		if(account == null){
			LogUtils.error("lee","PositionRiskControlUpdatePacket Lost Data" + "account = null");
			return;
		}else{
			QuoteSymbol symb = DataManager.getInstance().getQuoteManager().getSymbol(packet.m_symbol);
			if(symb == null){
				LogUtils.error("lee","PositionRiskControlUpdatePacket Lost Data" + "symb = null");
			}else{
				PositionManager.RiskSettings settings = new PositionManager.RiskSettings(packet.m_stop_loss,packet.m_stop_win,packet.m_trailing_stop,packet.m_day_trade);
				symb.getUpdater().setRiskControl(settings);
				getEventBus().post(new PositionRiskControlEvent(true,"",""));
			}
		}
	}
	
	/**
	 * Applies a profit update to the account and its symbols. In live mode on FC, packets for any
	 * account other than the broker login state's account id are ignored.
	 */
	public void onProfitUpdate(ProfitUpdatePacket packet, String txMarket){
		LogUtils.error("sam","ProfitUpdate = "+packet.toJsonString());
		Account account = getAccount(packet.m_account, txMarket);
		
		if(account == null){
			LogUtils.error("sam","ProfitUpdatePacketLost Data" + "account = null");
			return;
		}else{
			ConnectManager.TradeMode mode = ConnectManager.TradeMode.getTradeMode();
			
			boolean isCtpLiveMode = Market.FC.name().equalsIgnoreCase(txMarket);
			
			if(mode.isLiveMode() && isCtpLiveMode){
				if(!packet.m_account.equals(getMarketState(txMarket).getAccountId())){
					return;
				}
			}
			
			// Account-level P/L is applied unless this is FC in trader mode, and only when the
			// packet includes it.
			if(!mode.isTraderMode() || !isCtpLiveMode){
				if(!packet.m_omit_accpl)
					account.onAccountPL(packet.m_accpl);
			}
			
			// per symbol: [0] holds one direction, [1] the opposite direction
			Map<String, ProfitUpdatePacket.PL[]> init = new HashMap<String, ProfitUpdatePacket.PL[]>();
			// Pairs up to two positions per symbol by sign of quantity: the first fills slot 0, a
			// later one with the opposite sign to slot 0 fills slot 1, and any other replaces slot
			// 0. Example: quantities 5, -3, 2 for one symbol end as slot 0 = 2 and slot 1 = -3; a
			// slot 0 with zero quantity is always replaced.
			for(ProfitUpdatePacket.PL pl : packet.m_pos){
				ProfitUpdatePacket.PL[] items = init.get(pl.m_sym);
				if(items == null){
					ProfitUpdatePacket.PL[] pair = new ProfitUpdatePacket.PL[2];
					pair[0] = pl;
					init.put(pl.m_sym, pair);
				}
				else {
					if( (items[0].m_qty < 0 && pl.m_qty > 0) ||
							(items[0].m_qty > 0 && pl.m_qty < 0) ){
						items[1] = pl;
					}
					else{
						items[0] = pl;
					}
				}
			}

			for(Map.Entry<String, ProfitUpdatePacket.PL[]> item : init.entrySet()){
				// Symbols unknown to the quote manager are skipped entirely.
				QuoteSymbol symbol = DataManager.getInstance().getQuoteManager().getSymbol(item.getKey());
				if(symbol != null){
					ProfitUpdatePacket.PL[] pls = item.getValue();
					
					// In FC trader mode the account gets each side's unrealized P/L, with 0 for an
					// empty slot.
					if(isCtpLiveMode && mode.isTraderMode()){
						account.updateQuoteValue(symbol, pls[0] != null ? pls[0].m_urpl : 0, pls[1] != null ? pls[1].m_urpl : 0);
					}
					
					symbol.getUpdater().updateFromProfit(pls[0], pls[1]);
					// A symbol stays subscribed while either side holds a non-zero quantity.
					account.setQuoteSubscribed((pls[0] != null && pls[0].m_qty != 0) || (pls[1] != null && pls[1].m_qty != 0), symbol);
				}
			}
			
			// refresh runs once, after every symbol has been applied.
			if(isCtpLiveMode && mode.isTraderMode()){
				account.refresh();
			}
			MarketQuotes quote = MarketQuotes.getInstance(txMarket);
			// Outside trader mode on live FC, when the packet omits account P/L, subscribed quotes
			// of the default FC account that are absent from this packet have their updater
			// cleared and are unsubscribed.
			if(!mode.isTraderMode() && packet.m_omit_accpl && isCtpLiveMode && ConnectManager.TradeMode.getTradeMode().isLiveMode()){
				Account defaultAccount = this.getAccountOf(quote);
				if (defaultAccount != null && defaultAccount.getSubscribedQuotes() != null && defaultAccount.getMarket() == Market.FC) {
					SortedCache<String, QuoteSymbol> tempMapSub = defaultAccount.getSubscribedQuotes();
					for (int index = 0; index < tempMapSub.size(); index++) {
						if (!init.containsKey(tempMapSub.getAt(index).getSymbolCode())) {
							tempMapSub.getAt(index).getUpdater().clear();
							account.setQuoteSubscribed(false, tempMapSub.getAt(index));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only error codes T001 and T002 are posted, as a failed ErrorMsgEvent with the server
	 * message; other codes are ignored.
	 */
	public void onErrorMsg(RspErrorMsgPacket packet, String txMarket){
		if (("T001".equals(packet.m_err)) || ("T002".equals(packet.m_err))) {
			getEventBus().post(new ErrorMsgEvent(false,packet.m_msg));
		}
	}
	
	/**
	 * The bank transfer, bank query and trading account replies below share one success rule,
	 * error omitted or message "ctp_0", and post the server message with it.
	 */
	public void onBankToFuture(RspFromBankToFutureByFuturePacket packet, String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new BankToFutureEvent(success,packet.m_msg));
	}
	
	public void onFutureToBank(RspFromFutureToBankByFuturePacket packet, String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new FutureToBankEvent(success,packet.m_msg));
	}
	
	public void onQueryBindBank(RspQryBindBankPacket packet, String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new QueryBankEvent(success,packet.m_msg,packet.m_bankName, packet.m_bankAccount));
	}
	
	public void onQueryTradingAccount(RspQryTradingAccountPacket packet, String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new QueryTradingAccountEvent(success,packet.m_msg,packet));
	}
	
	/**
	 * Posts the transfer records packet as it is, with no error check.
	 */
	public void onTransferSerial(RspQryTransferSerialPacket packet, String txMarket){
		getEventBus().post(new TransferSerialEvent(packet));
	}
	
	public void onBankBalance(RspQueryBankAccountMoneyByFuturePacket packet, String txMarket){
		boolean success = packet.m_omit_err || "ctp_0".equals(packet.m_msg);
		getEventBus().post(new BankBalanceEvent(success,packet.m_msg,packet.m_bankFetchAmount));
	}
	
	/**
	 * Builds a P/L series: each point's longitude holds the period P/L, its latitude the running
	 * total and its name the date. Example: values 10 and -4 give points (10, 10) and (-4, 6).
	 * Null items are skipped without affecting the total; a null packet or data list posts
	 * nothing.
	 */
	public void onHistoryPL(RspQueryHistoryPLPacket packet, String txMarket){
		if(packet != null && packet.m_data != null){
			TraderPLInfo info = new TraderPLInfo();
			info.type = packet.m_type;
			List<GeoPoint> plItems = new ArrayList<GeoPoint>();
			double total = 0;
			for(int i=0;i< packet.m_data.size();i++){
				RspQueryHistoryPLPacket.HistoryItem item = packet.m_data.get(i);
				if(item != null){
					total += item.m_pl;
					GeoPoint point = new GeoPoint();
					point.setLongitude(item.m_pl);
					point.setLatitude(total);
					point.setName(item.m_date);
					plItems.add(point);
				}
			}
			info.data = plItems;
			
			getEventBus().post(new HistoryPLEvent(info));
		}
	}
	
	/**
	 * Trade user and user status updates go to the market's default account, not to one matched by
	 * id.
	 */
	public void onTradeUser(RspTradeUserUpdatePacket packet,String txMarket){
		Account data = getAccountOf(MarketQuotes.getInstance(txMarket));
		if(data == null){
			LogUtils.error("TradeCenter","RspTradeUserUpdatePacketLost Data");
		}else{
			data.onTradeUser(packet);
		}
	}
	
	public void onUserStatus(RspUserStatusUpdatePacket packet,String txMarket){
		Account data = getAccountOf(MarketQuotes.getInstance(txMarket));
		if(data == null){
			LogUtils.error("TradeCenter","RspUserStatusUpdatePacketLost Data");
		}else{
			data.onUserStatus(packet);
		}
	}
	
	/**
	 * Writes the confirmation on the FC connection and returns whether it was written; the
	 * confirmation result is handled by onSettlementConfirm, so the callback only shows a toast on
	 * timeout.
	 */
	public boolean confirmSettlement(final SettlementInfo info){
		boolean isSending = false;
		ConnectManager connect = getConnection(DataManager.getInstance().getQuoteManager().getMarket("FC"));
		if(connect != null){
			ReqSettlementInfoConfirmPacket packet = new ReqSettlementInfoConfirmPacket();
			packet.m_settlementID = info.getSettlementId();
			isSending = connect.writeAndWait(packet, PacketDef.RspSettlementInfoConfirm.get_pt(),
					new PacketResponseTracker.ResponseCallback() {
						@Override
						public void onTimeout() {
							PromptToast.showResultMessage(BaseApplication.getInstance()
									.getResources().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_query_timeout")),
									false);
						}

						@Override
						public void onStatusOK(BasePacket packet) {
						}
					});
		}
		return isSending;
	}
	
	/**
	 * Sends a closing EnterOrderPacket marked with the CLOSE reason. It returns false without
	 * sending when the symbol is unknown or the quantity is zero; the connection is chosen before
	 * that check.
	 */
	public boolean closeOrder(OrderInfo info, PacketResponseTracker.ResponseCallback callback, OrderCallbackRegistry.OrderCallback orderCallback) {
		boolean isSending = false;
		QuoteSymbol symb = info.getInstrument();
		ConnectManager connect = resolveConnection(symb.getProvider(),symb.getSubMarket());
		EnterOrderPacket request = new EnterOrderPacket();
		if(DataManager.getInstance().getQuoteManager().getSymbol(info.getSymbol()) == null || info.getQuantity() == 0){
			return isSending;
		}
		request.m_user = connect.getUserId();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.m_account = info.getAccountNo();
		request.m_sym = info.getSymbol(); 

		request.m_side = info.getSide().getValue();
		request.m_otype = info.getOrderType().getValue();
		// Price rules match enterOrder, but the trigger price is always omitted here.
		if(request.m_otype == OrderType.LIMIT.getValue() || request.m_otype == OrderType.Compete_Limit.getValue())
			request.m_price = info.getPrice();
		else
			request.m_omit_price = true;
		request.m_qty = info.getQuantity();
		
		request.m_today_qty = info.getTax();
		request.m_yesterday_qty = info.getFee();
		request.m_strategy = info.getStrategy().getValue();
		request.m_omit_strategy_prc1 = true;
		request.m_reason = OrderNote.CLOSE.getValue();
		request.m_txid = ConnectCenter.generateRequestId();
		
		request.m_behalf = DataManager.getInstance().getStore().getSavedUserId();
		
		request.set_trader(ConnectManager.TradeMode.getTradeMode().isTraderMode()?1:0);
		
		// The order callback is registered under the new txid before writing, so a reply that
		// arrives at once is still found by onOrderUpdate.
		if(orderCallback != null){
			DataManager.getInstance().getOrderCallbacks().register(request.m_txid, orderCallback);
		}

		// With a response callback the write waits for the reply type given here; without one the
		// packet is written without waiting.
		if(callback != null)
			isSending = connect.writeAndWait(request, 206,callback);
		else
			isSending = connect.writePacket(request);

		// Tracking runs even when the write fails.
		trackFirstTrade();
		ThirdPartyTracker tracker = ForexApplication.getInstance2().getThirdPartyTracker();
		if(tracker != null)
			tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.TD_CUSTOM_1.getName(), null);
		return isSending;
	}
	
	/**
	 * onQueryBindBank handles the reply; the return value says only whether the request was
	 * written.
	 */
	public boolean queryBindBank(MarketQuotes quote,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQryBindBankPacket packet = new ReqQryBindBankPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		return connect.writeEncryptAndTypeWait(packet, PacketDef.RspQryBindBank.get_pt(), callback, true);
	}
	
	/**
	 * With a callback the request waits for reply type 9216, the id dispatchPacket routes to
	 * onHistoryPL; without one it is only written.
	 */
	public boolean queryHistoryPL(MarketQuotes quote,String from,String to,int type,PacketResponseTracker.ResponseCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQueryHistoryPLPacket packet = new ReqQueryHistoryPLPacket();
		packet.m_seq = ConnectManager.nextPacketSeq();
		packet.set_start(from);
		packet.set_end(to);
		packet.set_type(type);
		return (callback != null)?
					connect.writeAndWait(packet, 9216, callback):
					connect.writePacket(packet);
	}
	
	/**
	 * Resets the default account of the market reached by the chosen connection, found through
	 * that connection's own quote info; sub-market None picks the SC backup when there is one, and
	 * the outcome arrives in onAccountReset.
	 */
	public boolean resetAccount(String coinId,MarketQuotes quote){
		ConnectManager connect = resolveConnection(quote,SubMarket.None);
		AccountResetPacket packet = new AccountResetPacket();
		packet.m_seq = ConnectManager.nextPacketSeq();
		packet.m_txid = ConnectCenter.generateRequestId();
		packet.m_user = connect.getUserId();
		packet.m_account = getAccountOf(connect.getQuoteInfo()).getAccountId();
		packet.m_market = connect.getQuoteInfo().getMarketCode();
		packet.m_coinid = coinId;
		return connect.writePacket(packet);
	}
	
	/**
	 * All three arguments must be non-empty, otherwise nothing is sent and false is returned. The
	 * account taken from ScTraderManager is replaced by the argument before sending on the SC
	 * connection.
	 */
	public boolean queryClosedPositionHistory(String account,String from,String to){
		boolean isSending = false;
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)){
			GetOrderHistoryPacket request = new GetOrderHistoryPacket();
			request.set_seq(ConnectManager.nextPacketSeq());
			request.m_account = ScTraderManager.getTraderId();
			request.m_txid = ConnectCenter.generateRequestId();
			
			request.m_account = account;
			request.m_start_date = from;
			request.m_end_date = to;
			ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
			if(conn != null)
				isSending = conn.writePacket(request);
		}
		return isSending;
	}
	
	/**
	 * Picks the account inside the market's group: for SC in trader mode, or with any sub-market
	 * other than None, the SG entry, otherwise the entry under the market code. A null quote or
	 * missing group gives null.
	 */
	public Account resolveAccount(MarketQuotes quote,SubMarket subMarket){
		Account account = null;
		if(quote != null){
			AccountGroup group = this.accountGroups.get(quote.getMarketCode());
			if(group != null){
				String marketCode = quote.getMarketCode();
				if(quote.getMarket() == Market.SC && (DataManager.getInstance().getStore().isTraderMode()||(subMarket != null && subMarket != SubMarket.None))){
					marketCode = SubMarket.SG.getValue();
				}
				account = group.getAccount(marketCode);
			}
		}
		return account;
	}
    
	public void registerEvents() {
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
	}
	
	/**
	 * Writes the encrypted bank-to-future request; onBankToFuture posts the outcome.
	 */
	public void requestBankToFutureTransfer(MarketQuotes quote,String password,double amount,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqFromBankToFutureByFuturePacket packet = new ReqFromBankToFutureByFuturePacket();
		packet.set_password(password);
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.set_tradeAmount(amount);
		connect.writeEncryptAndTypeWait(packet, PacketDef.RspFromBankToFutureByFuture.get_pt(), callback, true);
	}
	
	/**
	 * Encrypted bank balance query; onBankBalance posts the amount.
	 */
	public void queryBankBalance(MarketQuotes quote,String password,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQueryBankAccountMoneyByFuturePacket packet = new ReqQueryBankAccountMoneyByFuturePacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.set_password(password);
		connect.writeEncryptAndTypeWait(packet, PacketDef.RspQueryBankAccountMoneyByFuture.get_pt(), callback, true);
	}
	
	public boolean queryTransferSerial(MarketQuotes quote,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQryTransferSerialPacket packet = new ReqQryTransferSerialPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		return connect.writeEncryptAndTypeWait(packet, PacketDef.RspQryTransferSerial.get_pt(), callback, false);
	}
	
	/**
	 * Sends the unbind request on the SC connection with an empty response callback;
	 * onUnbindTradeAccount reports the result. Returns false when there is no SC connection.
	 */
	public boolean unbindTradeAccount(String id){
		UnbindTradeAccountPacket packet = new UnbindTradeAccountPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.m_token = ForexApplication.getInstance2().getToken();
		packet.m_txid = ConnectCenter.generateRequestId();
		packet.m_id = id;
		ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
		return (conn != null)?
					conn.writeAndWait(packet, PacketDef.UnbindTradeAccountUpdate.get_pt(),
						new PacketResponseTracker.ResponseCallback() {
							@Override
							public void onStatusOK(BasePacket packet) {
							}

							@Override
							public void onTimeout() {
							}
						}):
					false;
	}
	
	/**
	 * Both id and nick must be non-empty; onTradeAccountNick posts the outcome.
	 */
	public boolean setTradeAccountNick(String id,String nick){
		boolean isSending = false;
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(nick)){
			SetTradeAccountNickPacket packet = new SetTradeAccountNickPacket();
			ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
			packet.m_seq = ConnectManager.nextPacketSeq();
			packet.m_txid = ConnectCenter.generateRequestId();
			packet.m_id = id;
			packet.m_nick = nick;
			packet.m_token = ForexApplication.getInstance2().getToken();
			if(conn != null){
				isSending = conn.writeAndWait(packet, PacketDef.SetTradeAccountNick.get_pt(),
						new PacketResponseTracker.ResponseCallback() {
							@Override
							public void onStatusOK(BasePacket packet) {
							}

							@Override
							public void onTimeout() {
							}
						});
			}
		}
		return isSending;
	}
	
	/**
	 * Same argument rules and account overwrite as queryClosedPositionHistory;
	 * onTradeHistoryUpdate posts the result.
	 */
	public boolean queryTradeHistory(String account,String from,String to){
		boolean isSending = false;
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)){
			GetTradeHistoryPacket packet = new GetTradeHistoryPacket();
			packet.set_seq(ConnectManager.nextPacketSeq());
			packet.m_account = ScTraderManager.getTraderId();
			packet.m_txid = ConnectCenter.generateRequestId();
			
			packet.m_account = account;
			packet.m_start_date = from;
			packet.m_end_date = to;
			ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
			if(conn != null)
				isSending = conn.writePacket(packet);
		}
		return isSending;
	}
	
	/**
	 * Cancels one order by its client reference on the connection chosen for its instrument.
	 */
	public void cancelOrder(OrderInfo info) {
		QuoteSymbol quote = info.getInstrument();
		ConnectManager connect = resolveConnection(quote.getProvider(),quote.getSubMarket());
		CancelOrderPacket request = new CancelOrderPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.m_account = info.getAccountNo();
		request.m_id = info.getClientRef();
		request.m_txid = ConnectCenter.generateRequestId();
		connect.writePacket(request);
	}
	
	/**
	 * Only FC in live mode triggers the bind-broker query, forced with true.
	 */
	public void refreshBindBrokerIfLive(MarketQuotes quote){
		if(quote.getMarket() == Market.FC && ConnectManager.TradeMode.getTradeMode().isLiveMode()){
			getMarketState(quote.getMarket().name()).queryBindBroker(true);
		}
	}
	
	/**
	 * Both strings are trimmed first, so null arguments throw; they are passed to sendLogin on the
	 * SC connection chosen with sub-market None, which is the backup when one exists.
	 */
	public void setAccountNickname(String account,String nick){
		account = account.trim();
		nick = nick.trim();
		
		MarketQuotes provider = DataManager.getInstance().getQuoteManager().getMarket(AppSettings.Market.SC.name());
		resolveConnection(provider,SubMarket.None).sendLogin(account,nick);
	}
	
	/**
	 * onQueryTradingAccount posts the reply.
	 */
	public boolean queryTradingAccount(MarketQuotes quote,PacketTimeoutQueue.TimeoutCallback callback){
		ConnectManager connect = getConnection(quote);
		ReqQryTradingAccountPacket packet = new ReqQryTradingAccountPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		return connect.writeEncryptAndTypeWait(packet, PacketDef.RspQryTradingAccount.get_pt(), callback, false);
	}
	
	/**
	 * Same argument rules as the other history queries; sends a closed-position history request on
	 * the SC connection.
	 */
	public boolean queryClosedPositions(String account,String from,String to){
		boolean isSending = false;
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)){
			GetClosedPositionHistoryPacket packet = new GetClosedPositionHistoryPacket();
			packet.set_seq(ConnectManager.nextPacketSeq());
			packet.m_account = ScTraderManager.getTraderId();
			packet.m_txid = ConnectCenter.generateRequestId();
			
			packet.m_account = account;
			packet.m_start_date = from;
			packet.m_end_date = to;
			ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
			if(conn != null)
				isSending = conn.writePacket(packet);
		}
		return isSending;
	}
	
	/**
	 * A null sub-market keeps SC on its primary connection outside trader mode; see
	 * resolveConnection.
	 */
	public ConnectManager getConnection(MarketQuotes quote){
		return resolveConnection(quote,(SubMarket)null);
	}
	
	/**
	 * Default account of whichever market the connection manager marks active.
	 */
	public Account getDefaultAccount(){
		return getAccountOf(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
	}
	
	/**
	 * Sends an order action for the order's client reference on the provider's connection, with
	 * the trader flag set as in enterOrder.
	 */
	public void closeOrderAction(OrderInfo info) {
		ConnectManager connect = getConnection(info.getInstrument().getProvider());
		ReqOrderActionPacket packet = new ReqOrderActionPacket();
		packet.m_seq = ConnectManager.nextPacketSeq();
		packet.m_orderId = info.getClientRef();
		packet.m_sym = info.getSymbol();
		packet.set_trader(ConnectManager.TradeMode.getTradeMode().isTraderMode()?1:0);
		connect.writePacket(packet);
	}
	
	/**
	 * Sent on the SC connection chosen with sub-market None, so the backup connection is used when
	 * one exists.
	 */
	public void changePassword(String oldPws,String newPws){
		MarketQuotes provider = DataManager.getInstance().getQuoteManager().getMarket(AppSettings.Market.SC.name());
		resolveConnection(provider,SubMarket.None).sendChangePassword(oldPws,newPws,false);
	}
	
	/**
	 * Result of a closed-position history reply; items start empty and are filled in packet order.
	 */
	public static class ClosedPositionHistoryResult{
		public boolean hasError;
		public List<OrderSummary> items;
		public String account;
		public String startDate;
		public String endDate;
		public ClosedPositionHistoryResult(){
			hasError = false;
			items = new ArrayList<OrderSummary>();
		}
	}
	
	/**
	 * A side of 1 becomes SELL and any other value BUY.
	 */
	public static class MaxOrderVolumeEvent{
		public int volume;
		public String symbol;
		public OrderSide side;
		public MaxOrderVolumeEvent(String sym,int side,int volume){
			this.symbol = sym;
			this.side = (side == 1)?OrderSide.SELL:OrderSide.BUY;
			this.volume = volume;
		}
	}
	
	/**
	 * Margin values arrive as strings and are parsed with parseDoubleSafe.
	 */
	public static class InstrumentMarginEvent{
		public double shortMargin;
		public double longMargin;
		public double hycs;
		public String symbol;
		public InstrumentMarginEvent(String symbol,String shortMargin,String longMargin,String hycs){
			this.symbol = symbol;
			this.shortMargin = CommonUtils.parseDoubleSafe(shortMargin);
			this.longMargin = CommonUtils.parseDoubleSafe(longMargin);
			this.hycs = CommonUtils.parseDoubleSafe(hycs);
		}
	}
	
	/**
	 * Result of an order history reply, built by onOrderHistoryUpdate.
	 */
	public static class OrderHistoryResult{
		public boolean hasError;
		public List<OrderRequestInfo> items;
		public String account;
		public String startDate;
		public String endDate;
		public OrderHistoryResult(){
			hasError = false;
			items = new ArrayList<OrderRequestInfo>();
		}
	}
	
	/**
	 * Result of a trade history reply, built by onTradeHistoryUpdate.
	 */
	public static class TradeHistoryResult{
		public boolean hasError;
		public List<OrderDraft> items;
		public String account;
		public String startDate;
		public String endDate;
		public TradeHistoryResult(){
			hasError = false;
			items = new ArrayList<OrderDraft>();
		}
	}
	
	public static class TradeAccountNickEvent{
		public String id;
		public String nick;
		public String err;
		public boolean omitErr = false;
		public TradeAccountNickEvent(String id,String nick,String err,boolean omitErr){
			this.id = id;
			this.nick = nick;
			this.err = err;
			this.omitErr = omitErr;
		}
	}
	
	/**
	 * Posted by logout right after the logout packet is written, before any reply; it is not the
	 * LoginCenter.LogoutEvent that clears the accounts.
	 */
	public static class LogoutEvent {
	}
	
	public static class QueryTradingAccountEvent {
		public boolean success;
		public String msg;
		public RspQryTradingAccountPacket packet;
		public QueryTradingAccountEvent(boolean success,String msg,RspQryTradingAccountPacket packet){
			this.success = success;
			this.msg = msg;
			this.packet = packet;
		}
	}
	
	public static class HistoryPLEvent {
		public TraderPLInfo info;
		public HistoryPLEvent(TraderPLInfo info){
			this.info = info;
		}
	}
	
	public static class TransferSerialEvent {
		public RspQryTransferSerialPacket packet;
		public TransferSerialEvent(RspQryTransferSerialPacket packet){
			this.packet = packet;
		}
	}
	
	public static class BankToFutureEvent {
		public boolean success;
		public String msg;
		public BankToFutureEvent(boolean success,String msg){
			this.success = success;
			this.msg = msg;
		}
	}
	
	public static class FutureToBankEvent {
		public boolean success;
		public String msg;
		public FutureToBankEvent(boolean success,String msg){
			this.success = success;
			this.msg = msg;
		}
	}
	
	public static class BankBalanceEvent {
		public boolean success;
		public String msg;
		public double amount;
		public BankBalanceEvent(boolean success,String msg,double amount){
			this.success = success;
			this.msg = msg;
			this.amount = amount;
		}
	}
	
	public static class QueryBankEvent {
		public boolean success;
		public String msg;
		public String bankName;
		public String bankAccount;
		public QueryBankEvent(boolean success,String msg,String bankName,String bankAccount){
			this.success = success;
			this.msg = msg;
			this.bankName = bankName;
			this.bankAccount = bankAccount;
		}
	}
    
	public static class ErrorMsgEvent {
		public boolean success;
		public String msg;
		public ErrorMsgEvent(boolean success,String msg){
			this.success = success;
			this.msg = msg;
		}
	}
    
	/**
	 * Posted by onPositionRiskControl only on success, with empty title and message.
	 */
	public static class PositionRiskControlEvent {
		public boolean success;
		public String title;
		public String message;
		public PositionRiskControlEvent(boolean success,String title,String message){
			this.success = success;
			this.title = title;
			this.message = message;
		}
	}
	
	/**
	 * err is null and msg empty on success.
	 */
	public static class AccountResetEvent {
		public boolean success;
		public String err;
		public String msg;
		public AccountResetEvent(boolean success,String err,String msg){
			this.success = success;
			this.err = err;
			this.msg = msg;
		}
	}
	
	/**
	 * Posted by onUserUpdate with the market whose group was replaced.
	 */
	public static class AccountChangeEvent {
		public MarketQuotes market;
		public AccountChangeEvent(MarketQuotes market){
			this.market = market;
		}
	}
	
	/**
	 * msg is null when omitErr is true.
	 */
	public static class UnbindTradeAccountEvent {
		public boolean omitErr;
		public String id;
		public String msg;
		public UnbindTradeAccountEvent(boolean omitErr,String id,String msg){
			this.omitErr = omitErr;
			this.id = id;
			this.msg = msg;
		}
	}
	
	public static class TradeAccountsEvent {
		public List<TraderInfo> accounts;
		public TradeAccountsEvent(List<TraderInfo> accounts){
			this.accounts = accounts;
		}
	}
    
	/**
	 * success follows the error-omitted or "ctp_0" rule.
	 */
	public static class SettlementConfirmEvent {
		public boolean success;
		public String msg;
		public SettlementConfirmEvent(boolean success,String msg){
			this.success = success;
			this.msg = msg;
		}
	}
    
	/**
	 * Posted only with success true, since failed settlement replies post nothing.
	 */
	public static class SettlementInfoEvent {
		public boolean success;
		public SettlementInfo info;
		public SettlementInfoEvent(boolean success,SettlementInfo info){
			this.success = success;
			this.info = info;
		}
	}

	/**
	 * Synchronized so two threads cannot create separate managers for one market; the same
	 * instance is returned until the logout event clears the map.
	 */
	public synchronized BrokerLoginManager getMarketState(String txMarket){
		BrokerLoginManager userState = marketStates.get(txMarket);
		if(userState == null){
			userState = new BrokerLoginManager(txMarket);
			marketStates.put(txMarket, userState);
		}
		return userState;
	}
	
	/**
	 * The trader code is mapped by SubMarket.getSubMarket and the result chooses the connection
	 * through resolveConnection; a null account asks without naming one.
	 */
	public void queryOrder(String account, String txMarket,String trader){
		ConnectManager connector = resolveConnection(DataManager.getInstance().getQuoteManager().getMarket(txMarket),SubMarket.getSubMarket(trader));
		GetOrderPacket request = new GetOrderPacket();
		request.m_seq = ConnectManager.nextPacketSeq();
		request.set_account(account);
		connector.writePacket(request);
	}
	
	/**
	 * Default account of the quote's market group, or null for a null quote or unknown market.
	 */
	public Account getAccountOf(MarketQuotes quote){
		Account account = null;
		if(quote != null){
			AccountGroup group = accountGroups.get(quote.getMarketCode());
			account = (group != null)?group.getDefaultAccount():null;
		}
		return account;
	}
	
	/**
	 * Returns the map itself, so changes made by callers affect lookups here.
	 */
	public HashMap<String, AccountGroup> getAccountGroups() {
		return this.accountGroups;
	}
	
	/**
	 * Sent on the SC connection; the list comes back through onTradeAccountsUpdate.
	 */
	public boolean getTradeAccounts(){
		boolean isSending = false;
		GetTradeAccountsPacket packet = new GetTradeAccountsPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		packet.m_token = ForexApplication.getInstance2().getToken();
		packet.m_txid = ConnectCenter.generateRequestId();
		
		ConnectManager conn = getConnection(MarketQuotes.getInstance("SC"));
		if(conn != null)
			isSending = conn.writePacket(packet);
		return isSending;
	}
	
	/**
	 * Writes the logout packet with no callback, then posts LogoutEvent at once without waiting
	 * for a reply.
	 */
	public void  logout(){
		MarketQuotes provider = DataManager.getInstance().getQuoteManager().getMarket(AppSettings.Market.SC.name());
		
		ConnectManager connect = resolveConnection(provider,SubMarket.None);
		
		UserLogoutPacket packet = new UserLogoutPacket();
    	packet.m_seq = ConnectManager.nextPacketSeq();
    	connect.writeWithCallback(packet,PacketDef.UserUpdate.get_pt(),null);
    	getEventBus().post(new LogoutEvent());
	}
	
	public void onEvent(ConnectManager.LoginDataEvent result) {

	}
	
	/**
	 * Every account is cleared and refreshed before the maps are emptied, so Account objects still
	 * referenced elsewhere are emptied too. Afterwards every lookup returns null until
	 * onUserUpdate runs again, and getMarketState makes new managers on demand.
	 */
	public void onEvent(LoginCenter.LogoutEvent event){
		Iterator<AccountGroup> iter = accountGroups.values().iterator();
		while(iter.hasNext()){
			Iterator<Map.Entry<String, Account>> accountIter = iter.next().getAccounts().entrySet().iterator();
			while(accountIter.hasNext()){
				Map.Entry<String, Account> item = accountIter.next();
				Account account = item.getValue();
				account.clearAndRefresh();
			}
		}
		LogUtils.error("sam","onEvent(Event_Logout) clear all AccountsReport");
		marketStates.clear();
		accountGroups.clear();
		baseCurrency = null;

	}
	/**
	 * Uses the default account's currency, falling back to USD when there is no account or its
	 * currency is empty.
	 */
	public String getBaseCurrency(){
		String baseCurrency = null;
		Account account = getDefaultAccount();
		if(account != null)
			baseCurrency = account.getCurrency();
		return (TextUtils.isEmpty(baseCurrency))?"USD":baseCurrency;
	}
	
	/**
	 * Pre-open and pre-market both go to onPreOpen and Close goes to onClose; other statuses are
	 * ignored.
	 */
	public void onEvent(QuoteDataManager.SymbolRequest event) {
		if(event.marketStatus == AppSettings.MarketStatus.PreOpen || event.marketStatus == AppSettings.MarketStatus.PreMarket){
			onPreOpen(event.market);
		}else if(event.marketStatus == AppSettings.MarketStatus.Close){
			onClose(event.market);
		}
	}

}
