/*
 * Shows a list of price alerts for one market and lets the user open, delete or add alerts.
 * onCreate reads the market, symbol price and symbol code from the fragment arguments.
 * onCreateView builds the list, its empty view, the tap and long-press handlers and the title bar.
 * onResume subscribes to the alert manager's event bus and fills the list with that market's
 * unsent alerts. onEvent then replaces the rows whenever a successful price-alert list arrives,
 * and onPause unsubscribes, so events only update the list between onResume and onPause.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertEntry;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.alert.AlertRequest;
import com.gallerex.core.manager.data.alert.PriceAlertManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Fragment_Portfolio_AlertList extends BaseFragment {
	/**
	 * Keys shared by the incoming arguments and the bundles passed on to the add and detail views.
	 */
	public final static String SYMBOL_PRICE_KEY = "SymbolPriceTag";

    public final static String SYMBOL_CODE_KEY = "SymbolCodeTag";
    
    public final static String MARKET_KEY = "MarketKey";

	private ListView m_list;
    /**
     * Both symbol fields default to "" when the key is absent, but stay null when there are no
     * arguments at all.
     */
    private String m_strSymbolPrice;
    private String m_SymbolCode;


	private AlertAdapter m_adapter;

    private boolean m_bIsLongClick = false;
    
    private Set<String> m_strAlertID = new HashSet<String>();
    /**
     * Stays FX unless the arguments carry MARKET_KEY.
     */
    private AppSettings.Market m_market = AppSettings.Market.FX;
	
	/**
	 * Stored as each row's tag so a recycled row reuses its looked-up views; m_tvSymbolCode may be
	 * null.
	 */
	static class ViewHolder {
		TextView m_tvSymbolName;
		TextView m_tvPrice;
        TextView m_tvSymbolCode;
	}

    /**
     * Wires the back button, the title and the plus button inside the inflated main layout.
     */
    private void initTitleBar(View view){
        View l_leftBtn = view.findViewById(R.id.leftBtn);
        if(l_leftBtn != null){
            l_leftBtn.setOnClickListener(new OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 BaseApplication.getInstance().getNetworkManager().navigateBack();
                                             }
                                         }
            );
        }

        TextView l_tvTitle = (TextView)view.findViewById(R.id.titleView);
        if(l_tvTitle != null){
            l_tvTitle.setText(R.string.alert_list_title_alerts);
        }

        ImageView l_rightImageBtn = (ImageView)view.findViewById(R.id.rightBtn);
        l_rightImageBtn.setImageResource(R.drawable.nav_plus);

        // The plus button needs both values, e.g. price "1.2" with code "" hides it, and so does a
        // null from missing arguments.
        if(CommonUtils.StringChecks.isNullOrEmpty(m_strSymbolPrice) ||
                CommonUtils.StringChecks.isNullOrEmpty(m_SymbolCode)){
            l_rightImageBtn.setVisibility(View.GONE);
        }else {
            l_rightImageBtn.setVisibility(View.VISIBLE);
            l_rightImageBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle l_bundle = new Bundle();
                    // Forwards this fragment's own symbol price and code unchanged to the add
                    // view.
                    l_bundle.putString(SYMBOL_PRICE_KEY,m_strSymbolPrice);
                    l_bundle.putString(SYMBOL_CODE_KEY, m_SymbolCode);
                    BaseApplication.getInstance().getNetworkManager().showView(86004,l_bundle,false);
                }
            });
        }
    }
	
	/**
	 * Resource id 0 is passed to the superclass because getView inflates its own row layout.
	 */
	class AlertAdapter extends ArrayAdapter<AlertEntry> {

		public AlertAdapter(Context context, List<AlertEntry> objects) {
			super(context, 0, objects);
		}

		
		/**
		 * Binds one alert to a row by looking up its symbol in the quote manager for the display
		 * name and code.
		 */
		private void fill(View leaf, int position) {
			AlertEntry l_alert = this.getItem(position);
			ViewHolder l_lvHolder = (ViewHolder)leaf.getTag();
            QuoteSymbol l_symbolInfo = DataManager.getInstance().getQuoteManager().getSymbol(l_alert.getSymbol());
            // When the symbol is unknown every text is blanked, so a recycled row never keeps the
            // previous alert's values.
            if (l_symbolInfo == null) {
                l_lvHolder.m_tvSymbolName.setText("");
                l_lvHolder.m_tvPrice.setText("");
                if(l_lvHolder.m_tvSymbolCode != null){
                    l_lvHolder.m_tvSymbolCode.setText("");
                }
            }
            else {
                    l_lvHolder.m_tvSymbolName.setText(l_symbolInfo.getName());
                    l_lvHolder.m_tvPrice.setText(l_alert.getPrice());
                if(l_lvHolder.m_tvSymbolCode != null) {
                    l_lvHolder.m_tvSymbolCode.setText(l_symbolInfo.getSymbolCode());
                }
            }

            // hide the last line
            View l_lineView = leaf.findViewById(R.id.line);
            // Hides the separator only on the final row, e.g. with 3 alerts position 2 gets GONE
            // and 0 and 1 stay VISIBLE.
            l_lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View l_view = convertView;
            if (l_view == null) {
                // A new row is inflated only when there is no view to recycle; otherwise the
                // holder in its tag is reused.
                l_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_alert_list_row,null, false);
                l_view.setId(R.id.portfolio_alert_list_row_id);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.m_tvSymbolName = (TextView) l_view.findViewById(R.id.portfolio_alert_list_row_tv_symbol_name);
                viewHolder.m_tvPrice = (TextView) l_view.findViewById(R.id.portfolio_alert_list_row_tv_parice);

                // the symbol code view only exists in some layouts
                int l_nId = ResourceCache.getViewId(BaseApplication.getInstance(), "portfolio_alert_list_row_tv_symbol_code");
                if(l_nId == 0){
                    viewHolder.m_tvSymbolCode = null;
                }
                else {
                    viewHolder.m_tvSymbolCode = (TextView) l_view.findViewById(l_nId);

                }
                l_view.setTag(viewHolder);
            }
            this.fill(l_view, position);
            return l_view;
        }
	}

    @Override
    public void loginOK() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the market stays FX and both symbol fields stay null.
		Bundle l_bundle = getArguments();
		if (l_bundle != null) {
            String mk = l_bundle.getString(MARKET_KEY);
            if (mk != null) {
                m_market = AppSettings.Market.getAppMarket(mk);
            }
            m_strSymbolPrice = l_bundle.getString(SYMBOL_PRICE_KEY, "");
            m_SymbolCode = l_bundle.getString(SYMBOL_CODE_KEY,"");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View mainView = inflater.inflate(R.layout.portfolio_alert_list, container,false);
		
    	//------------------------------init alert list----------------------------
        m_list = (ListView)mainView.findViewById(R.id.portfolio_alert_list_list);
        
        //set empty view
        View l_emptyView = mainView.findViewById(android.R.id.empty);
        
        TextView l_tvEmptyView = (TextView)l_emptyView.findViewById(R.id.list_empty_view_tv);
        l_tvEmptyView.setText(R.string.alert_list_empty_msg);
        
        ImageView l_ivEmptyView = (ImageView)l_emptyView.findViewById(R.id.list_empty_view_img);
        
        l_ivEmptyView.setImageResource(R.drawable.empty_small);
        
        m_list.setEmptyView(l_emptyView);
        
        // Starts empty; rows are loaded in onResume and replaced by onEvent.
        m_adapter = new AlertAdapter(getActivity(), new ArrayList<AlertEntry>());

        m_list.setAdapter(m_adapter);
        m_list.setDivider(null);
        m_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Offers a single delete action for the long-pressed alert.
				Dialog_List_Action mDialog = new Dialog_List_Action(getActivity(), null,
				                                                    new int[]{R.string.alert_list_delete_new});
				mDialog.setOnActionClick(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int arg2, long arg3) {
                        // Only sends the delete request; the row disappears once an updated list
                        // reaches onEvent.
                        new AlertRequest(m_adapter.getItem(position)).setType(AlertRequest.AlertRequestType.DELETE).send();
                        mDialog.dismiss();
                    }
                });
				mDialog.showDialog();
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});
        
        m_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Sends the alert's symbol, price and message id to the detail view, the id under
                // the "AlertIDTag" key.
                AlertEntry l_alertEntry = m_adapter.getItem(position);
                Bundle l_bundle = new Bundle();
                l_bundle.putString(SYMBOL_CODE_KEY, l_alertEntry.getSymbol());
                l_bundle.putString(SYMBOL_PRICE_KEY, l_alertEntry.getPrice());//price
                l_bundle.putString("AlertIDTag", l_alertEntry.getMsgId());
                BaseApplication.getInstance().getNetworkManager().showView(86005, l_bundle, false);
            }
        });
        
        initTitleBar(mainView);

		return mainView;
	}
	

	/**
	 * Called by the alert manager's event bus while registered; the work is posted to the UI
	 * thread because the adapter may only change there.
	 */
	public void onEvent(final AlertList.AlertListChanged pEvent){
		final AlertList tAlert = pEvent.list;
		Activity ac = Fragment_Portfolio_AlertList.this.getActivity();
		// A detached fragment has no activity, and the event is then dropped.
		if (ac != null) {
			ac.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a successful result holding a non-null list of PRICE alerts replaces
                    // the rows; any other event leaves the list as it is.
                    if (pEvent.status == SocialManager.ResultState.SUCCESS && tAlert != null && tAlert.getType() == PriceAlertManager.AlertType.PRICE) {
                            // Clear then addAll swaps the whole content rather than merging it
                            // with the rows already shown.
                            m_adapter.clear();
                            m_adapter.addAll(tAlert.getAlerts());
                    }
                }
            });
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so no list events reach the adapter while the
		// fragment is paused.
		DataManager.getInstance().getAlertManager().getEventBus().unregister(this);
	}



	@Override
	public void onResume() {
		super.onResume();
		// Registration comes first, so a list change sent after this point reaches onEvent.
		DataManager.getInstance().getAlertManager().getEventBus().register(this);
		// Clears leftover rows so that only the current market's unsent alerts show until a list
		// event arrives.
		m_adapter.clear();

		// Queries by the market enum's name, e.g. "FX" for the default; a null result leaves the
		// list empty and shows the empty view.
		AlertList l_inProcess = DataManager.getInstance().getAlertManager().getNoSendAlerts(m_market.name());
        if (l_inProcess != null) {
            m_adapter.addAll(l_inProcess.getAlerts());

        }
    }

}
