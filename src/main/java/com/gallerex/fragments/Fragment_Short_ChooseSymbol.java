/*
 * Shows a grid of hot symbols for the FC market. Tapping one opens another view with that symbol
 * and a short percentage taken from preferences. onResume registers with the quote and connect
 * event buses and then asks the quote manager for HOT symbols. The reply arrives as a
 * SearchResultEvent and is moved to the UI thread, where a successful, non-empty reply for the
 * category last asked for becomes the grid's adapter. A ConnectOpenEvent for the active quote
 * market repeats the query, and onPause unregisters from both buses.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.Pager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.List;

public class Fragment_Short_ChooseSymbol extends BaseFragment implements View.OnClickListener
{
	private GridView grid_choosesymbol;
	/**
	 * Category of the last search sent, set to HOT in queryHotSymbols; onEvent drops results
	 * tagged with any other category.
	 */
	protected FavoriteSymbolManager.SearchCategory m_enCurrent;

	@Override
	public void loginOK()
	{
	}

	@Override
	public void onClick(View sender)
	{
	}

	private void initView(View selfView)
	{
		grid_choosesymbol = (GridView) selfView.findViewById(R.id.grid_choosesymbol);
		TitleBarHelper.setupTitleBar(selfView, R.string.short_choosesymbol_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.fragment_short_choosesymbol, container, false);
		initView(mainView);
		return mainView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 设置为已读
        setPageViewed();
        super.onActivityCreated(savedInstanceState);
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onEvent(FavoriteSymbolManager.SearchResultEvent pEvent)
	{
		final FavoriteSymbolManager.SearchResultEvent finalEvent = pEvent;
		// The grid is touched only on the UI thread, so the handling is posted through the
		// application's current activity.
		BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Failed replies and replies for another category are ignored, and the grid keeps
				// whatever adapter it already had.
				if (finalEvent.mResult && finalEvent.mSearchCategory == m_enCurrent)
				{
                    List<FavoriteSymbolManager.SearchSymbolItem> symbols = finalEvent.mSearchResultItems;
                    // An empty result leaves the grid with no items, so its count stays 0 and the
                    // next resume or connect event queries again.
                    if (symbols == null || symbols.size() == 0)
                        return ;
                    // A new adapter is built on each accepted result, and it wraps the event's
                    // list directly.
                    SymbolAdapter adapter = new SymbolAdapter(getActivity(), symbols);
                    grid_choosesymbol.setAdapter(adapter);
				}
			}
		});
	}

    public void onEvent(ConnectManager.ConnectOpenEvent pEvent) {
        // Only a connection opened for the same market as the active quote key triggers a new
        // query.
        if(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().isSameMarket(pEvent.quoteInfo)) {
            queryHotSymbols();
        }
    }

    private void queryHotSymbols() {
        // The query runs only while the grid shows nothing: once a non-empty result is bound,
        // later resumes and reconnects do not search again.
        if (grid_choosesymbol.getCount() == 0) {   // 重新查询
            // query hot symbols
            Pager pager = new Pager();
            m_enCurrent = FavoriteSymbolManager.SearchCategory.HOT;
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getMarketQuotes(AppSettings.Market.FC.name()).searchSymbols(m_enCurrent, null, "", 999, false, pager);
        }
    }

    /**
     * Marks this page as viewed for the current broker by storing "1" under an account preference
     * whose key is broker id followed by type. For example, id "12" and type "A" give key "12A".
     * Nothing is stored when there is no broker or its type is empty.
     */
    private void setPageViewed() {
        BrokerItem brokerItem = DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name()).getBroker();
        if (brokerItem != null && !TextUtils.isEmpty(brokerItem.getType())) {
            PrefCache.getInstance().putAccountPref(brokerItem.getBrokerid() + brokerItem.getType(), "1");
        }
    }

	@Override
	public void onPause()
	{
		super.onPause();
		// Mirrors the two registrations in onResume so that no events reach this page while it is
		// paused.
		DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DataManager.getInstance().getQuoteManager().getEventBus().register(this);
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		// queried once registered, so the answer (which may come at once) reaches this page
		queryHotSymbols();
	}

	/**
	 * Binds the search result list to grid cells, one TextView per symbol.
	 */
	class SymbolAdapter extends BaseAdapter
	{
		private Context m_Context;
		private List<FavoriteSymbolManager.SearchSymbolItem> m_symbols;
		private LayoutInflater m_Inflater;

		public SymbolAdapter(Context context, List<FavoriteSymbolManager.SearchSymbolItem> symbols)
		{
			this.m_Inflater = LayoutInflater.from(context);
			this.m_Context = context;
			this.m_symbols = symbols;
		}

		@Override
		public int getCount()
		{
			return m_symbols.size();
		}

		@Override
		public FavoriteSymbolManager.SearchSymbolItem getItem(int position)
		{
			return m_symbols.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The list position doubles as the item id, so ids are not stable across different
			// result lists.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final FavoriteSymbolManager.SearchSymbolItem item = m_symbols.get(position);
			ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in their tag, and only new cells are
			// inflated and looked up.
			if (convertView == null)
			{
				convertView = m_Inflater.inflate(R.layout.list_short_choosesymbol_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_symbol.setText(item.m_strName);
			// The code is kept in the hint so the click handler can read it back from the tapped
			// view. The hint shows on screen only when the name is empty.
			holder.txt_symbol.setHint(item.m_strCode);
			// A fresh listener is set on each bind and replaces the one a recycled cell had for
			// its previous symbol.
			holder.txt_symbol.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View sender)
				{
					TextView clicked = (TextView) sender;
					String symbol = clicked.getHint().toString();

					// Falls back to 30 when no value is cached. The division is done in float, so
					// 30 gives float 0.3, which is widened to a double close to but not exactly
					// 0.3.
					int short_index_value = PrefCache.getInstance().getPrefInt("KEY_SHORT_TRADE",
							PrefConstants.cacheName, 30);
					double percent_value = 1.0f * short_index_value / 100;
					Bundle data = new Bundle();
					data.putString("symbol", symbol);
					data.putDouble("short_percent", percent_value);
					BaseApplication.getInstance().getNetworkManager().showView(99601, data, false);
				}
			});
			return convertView;
		}

		/**
		 * Caches the cell's TextView so getView skips findViewById on recycled cells.
		 */
		class ViewHolder
		{
			public TextView txt_symbol;
			public View rootView;

			public ViewHolder(View rootView)
			{
				this.rootView = rootView;
				this.txt_symbol = (TextView) rootView.findViewById(R.id.txt_symbol);
			}
		}
	}
}
