/*
 * Lists brokers from BrokerManager in a ListView and opens a detail view for the tapped one.
 * onCreateView reads trader mode first. That flag decides in initView whether a protocol footer
 * link is added, and in the adapter whether row descriptions are hidden. queryBroker fills the
 * list once the activity exists, and again after a pull-to-refresh succeeds; when there are no
 * brokers it shows an empty layout instead. A row tap passes the chosen BrokerItem in a Bundle,
 * and a footer tap opens a web page.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.List;

/**
 * 
* @ClassName: Fragment_multiBroker 
* @Description: 多经纪商界面 
*
 */
public class Fragment_multiBroker extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final String TAG = "Fragment_multiBroker";
	
	private ListView lv_multibroker;
	private LinearLayout llayout_nocontent;
	private SwipeRefreshLayout m_swipeContainer;
	private TextView m_tvTradeProtocol;
    private List<BrokerItem> mBrokers;

    private LinearLayout m_llayout_protocol;
    
    /**
     * Set from the store in onCreateView before initView runs; read by initView, getView and
     * onClick.
     */
    private boolean m_tradermode = false;

	//------------------------------- 私有接口、组件 -------------------------------
	private void initView(LayoutInflater inflater, View v){
		lv_multibroker = (ListView) v.findViewById(R.id.lv_multibroker);
		lv_multibroker.setOnItemClickListener(this);
		// The footer is attached here, before queryBroker sets any adapter. It becomes the row
		// after the last broker, which onItemClick filters out.
		if(m_tradermode) {
			View headView = inflater.inflate(R.layout.layout_multibroker_footer, null,
					false);
			lv_multibroker.addFooterView(headView);
			m_tvTradeProtocol = (TextView)headView.findViewById(R.id.tv_trade_protocol);
			m_tvTradeProtocol.setOnClickListener(this);
		}

		llayout_nocontent = (LinearLayout) v.findViewById(R.id.llayout_nocontent);
		
		m_swipeContainer = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
		m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
		m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
                // The spinner is cleared right after the request starts, not in a callback. The
                // list is rebuilt only when onSuccess runs, and onFail leaves the current list
                // shown.
                BrokerManager.notifyAllModes(new BrokerManager.BrokerCallback() {
                    @Override
                    public void onSuccess() {
                        queryBroker();
                    }

                    @Override
                    public void onFail() {

                    }
                });
                m_swipeContainer.setRefreshing(false);
			}
		});
	}
	
	// 初始化数据 
	private void queryBroker() {
		// Each non-empty result gets a new adapter over the list returned now, so the adapter and
		// onItemClick read the same list. On null or empty the list view's adapter is left
		// untouched and only the empty layout is made visible.
		mBrokers = BrokerManager.getBrokers();
		if(mBrokers == null || mBrokers.size() == 0) {
            llayout_nocontent.setVisibility(View.VISIBLE);
        } else {
            llayout_nocontent.setVisibility(View.GONE);
        	BrokerAdapter adapter = new BrokerAdapter(getActivity(), mBrokers);
	        lv_multibroker.setAdapter(adapter);
	        lv_multibroker.setVisibility(View.VISIBLE);
        }
	}
	
	//------------------------------- 公有接口 -------------------------------
	public Fragment_multiBroker(){
	}

	public void showProgresser() {
		// Posts to the UI thread so it can be called from any thread. It does nothing when the
		// fragment is detached and getActivity returns null.
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_swipeContainer.setRefreshing(true);
				}
			});
		}
	}

	/**
	 * Same pattern as showProgresser, posting the stop of the spinner to the UI thread.
	 */
	public void hideProgresser() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    m_swipeContainer.setRefreshing(false);
				}
			});
		}
	}
	//------------------------------- 生命周期接口 -------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Must be read before initView, which decides from it whether to add the footer.
		m_tradermode = DataManager.getInstance().getStore().isTraderMode();
		View v = inflater.inflate(R.layout.fragment_multibroker, container, false);
		initView(inflater, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the views queryBroker touches already exist.
		queryBroker();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean isEnableChangeStatusBarColor() {
		return false;
	}

	@Override
	public void loginOK() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position mBrokers.size(). With three brokers it is position 3,
        // which fails this check and is ignored.
        if(mBrokers == null || position >= mBrokers.size()) {
            return;
        }
		Bundle bundle = new Bundle();
        bundle.putSerializable("broker_item", mBrokers.get(position));
		ForexApplication.getInstance2().getNetworkManager().showView(70021, bundle, false);
	}

	class BrokerAdapter extends BaseAdapter {

		private Context m_Context;
		private LayoutInflater m_Inflater;
		private List<BrokerItem> m_brokers;

		public BrokerAdapter(Context c, List<BrokerItem> brokers) {
			m_Inflater = LayoutInflater.from(c);
			m_Context = c;
			m_brokers = brokers;
		}

		@Override
		public int getCount() {
			return m_brokers.size();
		}

		@Override
		public BrokerItem getItem(int position) {
			return m_brokers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row finds its child views through the ViewHolder kept in its tag, so
			// findViewById runs only when a row is first inflated.
			BrokerItem item  = m_brokers.get(position);
			ViewHolder holder = null;

			if (convertView == null) {

				convertView = m_Inflater.inflate(R.layout.layout_broker_row, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_broker_title.setText(item.getBrokername());
			if(item.getIcon()!=null)
				holder.img_broker_mark.setImageURI(Uri.parse(item.getIcon()));

			// In trader mode the description view is hidden and its text is not set; otherwise it
			// shows the broker's intro.
			if(m_tradermode)
				holder.tv_broker_description.setVisibility(View.GONE);
			else
				holder.tv_broker_description.setText(item.getIntro());
			return convertView;
		}

		class ViewHolder {
			public View rootView;
			public FDTImageView img_broker_mark;
			public TextView tv_broker_title;
			public TextView tv_broker_description;
			public ViewHolder(View v) {
				rootView = v;
				img_broker_mark = (FDTImageView) v.findViewById(R.id.img_broker_mark);
				tv_broker_title = (TextView) v.findViewById(R.id.tv_broker_title);
				tv_broker_description = (TextView) v.findViewById(R.id.tv_broker_description);

			}
		}

		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_trade_protocol) {
			String dst = "https://academy.example/school/guide/20160713/2329.shtml";
			// In trader mode a relative path replaces the default absolute address, and
			// openWebViewUrl gets whichever string is chosen.
			if(m_tradermode) {
				dst = "/jsocial/appShareDown?p=TraderIntroduce&v=TraderIntroduce";
			}
			ForexApplication.getInstance2().getMainActivity().openWebViewUrl(dst);
		}
	}

}
