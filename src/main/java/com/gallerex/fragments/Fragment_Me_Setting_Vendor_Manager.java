/*
 * Shows the bound broker accounts for the FC market in a list and lets the user add or remove one.
 * onResume registers for events and then calls getVendorInfoList. That method's reply is parsed by
 * parseResponse and handed through mHandler to the main thread, where handleMessage puts a new
 * VendorInfoAdapter on the list. A successful UnbindEvent from the event bus triggers the same
 * reload, while a failed one shows its message. onPause drops pending handler work and
 * unregisters, so onCreate must have built mHandler and mMarket before the first resume.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gallerex.adapter.VendorInfoAdapter;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.VendorApi;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Me_Setting_Vendor_Manager extends BaseFragment implements View.OnClickListener {

    /**
     * Message code that carries the parsed account list from the network callback to mHandler.
     */
    private static final int QUERY_VENDOR_INFO = 101;

    /**
     * Quote object for the FC market, set in onCreate; its market code selects which accounts are
     * requested.
     */
    private MarketQuotes mMarket;
    private ListView mListView;
    /**
     * Main-looper handler created in onCreate; list updates and toasts from callbacks go through
     * it, and onPause clears its queue.
     */
    private Handler mHandler;

    private RelativeLayout mRlayout_add_account;

    /**
     * Binding the unbind button acts on; while it is null the unbind click does nothing.
     */
    private BrokerLoginManager.BrokerBinding mInfo;

    private void initView(View view) {
        mListView = (ListView)view.findViewById(R.id.lv_vendor_info);
        mRlayout_add_account = (RelativeLayout)view.findViewById(R.id.rlayout_add_account);
        // The bundle names Fragment_multiBroker by its simple class name, so renaming that class
        // changes the value sent to showView.
        mRlayout_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fragment_container_class", Fragment_multiBroker.class.getSimpleName());
                bundle.putString("fragment_container_title", "选择券商");
                ForexApplication.getInstance2().getNetworkManager().showView(87113, bundle, false);
            }
        });

        TitleBarHelper.setupTitleBar(view, R.string.setting_vendor_manager);
    }

    /**
     * Returns the accounts only when meta.code is 200; any other code, or any exception from
     * malformed JSON, a missing key or a bad element, yields null. On success the raw data array
     * is cached first as a string, under a key scoped to the current trade mode, and then each
     * element becomes a BrokerBinding in order. Example: {"meta":{"code":200},"data":[]} caches
     * "[]" and returns an empty list, while code 401 caches nothing and returns null.
     */
    private ArrayList<BrokerLoginManager.BrokerBinding> parseResponse(String responseData) {
        try {
            JSONObject o = new JSONObject(responseData);
            JSONObject meta = o.getJSONObject("meta");

            int code = meta.getInt("code");
            if (code == 200) {
                JSONArray array = o.getJSONArray("data");

                PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_BROKER_BIND_INFO"), array.toString());
                ArrayList<BrokerLoginManager.BrokerBinding> rets = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    rets.add(new BrokerLoginManager.BrokerBinding(array.getJSONObject(i)));
                }
                return rets;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reached only while registered on the connect manager's bus, from onResume to onPause; both
     * branches post to mHandler so the reload or the toast runs on the main thread.
     */
    public void onEvent(BrokerLoginManager.UnbindEvent result){
        if(result.success){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getVendorInfoList();
                }
            });
        }else{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PromptToast.showResultMessage(result.msg, false);
                }
            });
        }
    }

    /**
     * Sends "1" or "0" for the trade mode read at request time. The parsed result is posted as
     * QUERY_VENDOR_INFO even when parsing gave null, and errors are ignored, leaving the list as
     * it was.
     */
    public void getVendorInfoList() {
        VendorApi vendorApi = WebManager.createRetrofit().create(VendorApi.class);
        // Captured before the call so the reply can be compared with the mode it was requested in.
        final boolean isTrader2 = DataManager.getInstance().getStore().isTraderMode();
        vendorApi.getVendorAccount(mMarket.getMarketCode(), "true", isTrader2? "1":"0").enqueue(new MetaJsonCallback("getVendorInfoList") {
            @Override
            public void onError(Throwable e) {
                
            }

            @Override
            public void onSuccess(String json) {
                ArrayList<BrokerLoginManager.BrokerBinding> array = parseResponse(json);
                Message msg = Message.obtain();
                msg.what = QUERY_VENDOR_INFO;
                msg.obj = array;
                mHandler.sendMessage(msg);
                // 没有账户且交易模式未切换时,重置FC
                if( (array != null && array.size() == 0) && isTrader2 == DataManager.getInstance().getStore().isTraderMode()){
                    DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name()).resetState();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_bind){
            // 70021 binds a given broker; the manager names none, so the broker is chosen first,
            // as the add-account row does (its picker opens 70021 with the chosen broker)
            mRlayout_add_account.performClick();

        }else if(id == R.id.btn_unbind){
            // This path does not refresh the list itself; the list reloads only when onEvent
            // receives a successful UnbindEvent.
            if(mInfo != null){
                String cancel = getResources().getString(R.string.cancel);
                String con = "";
                String tit = getResources().getString(R.string.unbind_confirm);
                String mSure = getResources().getString(R.string.setting_vendor_unbind_account);
                Popup_InfoAlert unbind = new Popup_InfoAlert(getActivity());
                unbind.setContent(tit, con,
                        cancel, mSure);
                unbind.setOnClick(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataManager.getInstance().getOrderManager().getMarketState(mInfo.type).
                                unbindBroker(mInfo.brokerId,mInfo.account);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so handleMessage may touch views. The activity check skips the
        // adapter once the fragment is detached. The cast holds because the only sender,
        // getVendorInfoList, puts the parseResponse list in obj.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case QUERY_VENDOR_INFO:{
                        FragmentActivity activity = getActivity();
                        if(activity != null){
                            mListView.setAdapter(new VendorInfoAdapter(activity, (ArrayList<BrokerLoginManager.BrokerBinding>)msg.obj));
                        }
                        break;
                    }
                }
            }
        };
        mMarket = MarketQuotes.getInstance(AppSettings.Market.FC.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_me_setting_vendor_manager, null, false);
        initView(view);
        return view;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.live_account_backgroud;
    }

    @Override
    public void onPause() {
        // Clearing queued messages keeps a late network reply from setting an adapter while
        // paused, and unregistering stops UnbindEvents from reaching a paused fragment.
        mHandler.removeCallbacksAndMessages(null);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before fetching means an unbind result that arrives during the request still
        // triggers a reload.
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        getVendorInfoList();
    }

    @Override
    public void loginOK() {

    }
}
