/*
 * Routes packets from server connections to the module that owns each packet type. It first loads
 * an RSA key into a cipher shared by the static encrypt and decrypt helpers, then builds the
 * login, quote, trade, alert, request and order-callback modules. getInstance lazily builds the
 * single instance and then calls init, which starts the login session and subscribes the quote,
 * trade and alert modules to their event buses; destroy ends the session and removes most of those
 * subscriptions. In trader mode, packets from an SC-market connection are filtered first: quote
 * packets by the connection's service type, trade packets also by the current trade mode.
 */
package com.gallerex.core.manager.data;

import com.f.net.RequestManager;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.log.FileLogger;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.alert.PriceAlertManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.forex.ForexApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pkt.cipher.Alg;
import pkt.cipher.ClientPktCipher;
import pkt.java.BasePacket;

import pkts.EncryptPacket;

import share.util.FileUtil;

public class DataManager extends EventBusOwner {
    protected QuoteDataManager quoteManager;
    protected TradeCenter      orderManager;
    protected PriceAlertManager      alertManager;

    protected LoginCenter      store;
    protected RequestManager   requestManager;
	protected OrderCallbackRegistry orderCallbacks;
	protected final UserStore userStore = new UserStore();
    /**
     * Static, and replaced on every constructor call, so encrypt and decrypt use the key of the
     * most recently built DataManager; until one is built it is null.
     */
    protected static ClientPktCipher cipher;

    public DataManager() {
		loadPrivateKey();
        store = new LoginCenter();
        quoteManager = new QuoteDataManager();
        orderManager = createOrderManager();
        alertManager = new PriceAlertManager();
        requestManager = new RequestManager();
		orderCallbacks = new OrderCallbackRegistry();
        // Set here rather than in getInstance so that init, called afterwards, gets this object
        // back from getInstance (PriceAlertManager.registerEvents calls it) instead of building a
        // second DataManager.
        instance = this;
    }

    /**
     * Needs a DataManager to have been constructed, because only loadPrivateKey assigns the cipher
     * these helpers use.
     */
    public static BasePacket encrypt(BasePacket packet) {
		return cipher.encryptAsym(packet, Alg.RSA, true);
	}

    public static BasePacket decrypt(EncryptPacket packet) {
		return cipher.decrypt(packet, true);
	}

    private static DataManager instance = null;

    /**
     * Runs init once, right after the constructor; code that constructs a DataManager directly
     * gets no init call and still overwrites instance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
            instance.init();
        }
        return instance;
    }

	/**
	 * Reads the DER key asset fully into memory and passes the bytes to the cipher's RSA key
	 * setup. An IOException is printed and swallowed, leaving the new cipher without that key; the
	 * stream is closed in finally whether or not reading succeeded.
	 */
	private void loadPrivateKey() {
    	cipher = new ClientPktCipher();
        InputStream keyInputStream = null;
	    try {
            keyInputStream = BaseApplication.getInstance().getResources().getAssets().open("RSA/private_key.der");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileUtil.copyStream(keyInputStream, baos);
            byte[] keyBytes = baos.toByteArray();
            cipher.initAsymKey(Alg.RSA, keyBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (keyInputStream != null) {
                try {
                    keyInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Factory hook for a subclass to supply a different trade module; it is called from the
     * constructor, so an override runs before the subclass's own field initialisers.
     */
    protected TradeCenter createOrderManager() {
        return new TradeCenter();
    }

    public void dispatchPacket(BasePacket packet, ConnectManager from) {
        FileLogger.log("DatamanerProcessPacket ", packet.getClass().getSimpleName());

        // Each listed type number goes to exactly one module; types not listed fall to default and
        // are dropped without notice.
        switch (packet.get_pt()) {
		    case 101:
            case 301:
            case 302:
            case 303:
            case 312:
            case 313:
            case 316:
            case 317:
            case 318:
            case 329:
            case 330:
            case 335:
            case 336:
            case 520:
            case 522:
            case 606:
            case 2017: {
                // In trader mode, SC quote packets are only taken from the app server or quote connection
                if (store.isTraderMode() && AppSettings.Market.SC == from.getMarketType()) {
                    ConnectManager.ServiceType type = from.getServiceType();
                    // Any other service type, Trade included, ends the case here, so the packet
                    // reaches no module.
                    if (type != ConnectManager.ServiceType.AppServer && type != ConnectManager.ServiceType.Quote) {
                        break;
                    }
                }

                quoteManager.dispatchPacket(packet, from);
                break;
            }

            case 206:
            case 213:
            case 304:
            case 305:
            case 307:
            case 310:
            case 319:
            case 320:
            case 321:
            case 325:
            case 331:
            case 338:
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 9096:
            case 9097:
            case 9098:
            case 9101:
            case 9103:
            case 9110:
            case 9121:
            case 9161:
            case 9163:
            case 9201:
            case 9203:
            case 9205:
            case 9207:
            case 9209:
            case 9212:
            case 9213:
            case 9214:
            case 9216:
            case 9300:
            case 9999:
            case 10011: {
                // In trader mode, SC trade packets are only taken from the trade connection of the current trade mode
                if (store.isTraderMode() && AppSettings.Market.SC == from.getMarketType()) {
                    ConnectManager.ServiceType type = from.getServiceType();
                    if (type == ConnectManager.ServiceType.Trade) {
                        // A Trade connection whose last trade mode differs from the currently
                        // selected mode is skipped, so its packets are not applied.
                        if (ConnectManager.TradeMode.getTradeMode() == from.getLastTradeMode()) {
                            orderManager.dispatchPacket(packet, from);
                            break;
                        }
                    }
                } else {
                    orderManager.dispatchPacket(packet, from);
                    break;
                }
                // Reached only when the SC trader-mode checks above fail, so the packet is
                // dropped.
                break;
            }

            case 210:
            case 235:
            case 237:
            case 239:
            case 306:
			case 311:
            case 322:
            case 323:
            case 324:
            case 326:
            case 332:
            case 2004:
                store.processPacket(packet, from);
                break;

            case 315:
                alertManager.handlePacket(packet, from);
                break;

            case 337:
                // Goes to the trade module without the SC trader-mode filtering applied to the
                // other trade packets.
                orderManager.dispatchPacket(packet, from);
                break;

            default:
                break;
        }
    }

    public void init() {
        store.onSessionStart();
        quoteManager.init();
        quoteManager.registerEvents();
        orderManager.registerDataEvents();
        orderManager.registerEvents();
        alertManager.registerEvents();
    }

    /**
     * Ends the login session, removes the quote module from the connection manager's and the login
     * store's buses, and removes the trade module from the connection manager's bus.
     */
    public void destroy() {
        store.onSessionStop();
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(quoteManager);
        store.getEventBus().unregister(quoteManager);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(orderManager);
        alertManager.unregisterEvents();
    }

    // get the instances

    public QuoteDataManager getQuoteManager() {
        return quoteManager;
    }
    public TradeCenter getOrderManager() {
        return orderManager;
    }
    public LoginCenter getStore() {
        return store;
    }
    public PriceAlertManager getAlertManager() { return alertManager; }

	public OrderCallbackRegistry getOrderCallbacks() {
		return orderCallbacks;
	}

    public UserStore getUserStore() {
        return userStore;
    }

    public RequestManager getRequestManager() {
        // The constructor already sets this field, so a new RequestManager is made here only if
        // the field has been cleared.
        if (requestManager == null) {
            requestManager = new RequestManager();
        }

        return requestManager;
    }
}
