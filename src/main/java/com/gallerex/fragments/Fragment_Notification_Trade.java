/*
 * Shows a list of trade items under pull-to-refresh, one row each with symbol, side, quantity,
 * price and time. TradeAdapter fills rows from m_AlertList. That list is replaced only when
 * onEvent receives a SUCCESS result whose payload type is TRADE. reload only shows the progress
 * bar, and onEvent hides it and stops the swipe spinner. When the C() flag is set, the fragment is
 * passed to the event bus in onResume and reloads on resume or when it becomes visible; onPause
 * removes it again.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.common.d_2;
import com.gallerex.core.manager.data.b.a_2;
import com.gallerex.core.manager.data.b.b_2;
import com.gallerex.core.manager.data.b.c_2;
import com.gallerex.core.manager.data.d.i;
import com.gallerex.core.manager.data.social.manager.l;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Notification_Trade extends BaseFragment
{

    /**
     * Caches a row's child views so fill can reach them without findViewById on every bind; one is
     * made per inflated row and stored as its tag.
     */
    static class ViewHolder
    {
        ImageView m_imgTime;
        View m_vStopLoss;
        TextView m_tvSymbol;
        TextView m_tvBuySell;
        TextView m_tvQty;
        TextView m_tvPrice;
        TextView m_tvTime;
    }

    /**
     * Shares the fragment's m_AlertList, so clear and addAll on the adapter change that same list.
     */
    class TradeAdapter extends ArrayAdapter<a_2>
    {
        /**
         * Times come in as yyyy-MM-dd HH:mm:ss text and are shown as MM/dd HH:mm, which drops the
         * year and seconds.
         */
        private SimpleDateFormat m_formatOut = new SimpleDateFormat("MM/dd HH:mm");
        private SimpleDateFormat m_formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public TradeAdapter(Context context, List<a_2> objects)
        {
            super(context, 0, objects);
        }
        
        /**
         * Expects the view to already carry a ViewHolder tag, which getView guarantees.
         */
        private void fill(View view, int position)
        {
            final a_2 tAlert = this.getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            
            // The item's e() value picks the instrument and is also the symbol id sent on click;
            // the instrument supplies the symbol text and the unit appended to the quantity.
            i tInstrument = com.gallerex.core.manager.data.b_2.b().e().d(tAlert.e());
            holder.m_tvSymbol.setText(tInstrument.i());
            holder.m_tvPrice.setText(tAlert.c());
            
            String strTime = tAlert.b();
            try
            {
                // If parsing fails, strTime keeps the raw string and that is shown.
                strTime = m_formatOut.format(m_formatIn.parse(strTime));
            }
            catch(Exception e)
            {
                
            }
            holder.m_tvTime.setText(strTime);
            String strQty = tAlert.d();
            // The side comes from the sign in the text: a leading minus gives sell in the sell
            // color, and anything else, including null or empty, gives buy. Both branches set text
            // and color because rows are reused.
            if(strQty != null && strQty.startsWith("-"))
            {
                holder.m_tvBuySell.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_sell));
                holder.m_tvBuySell.setText(R.string.notification_trade_sell);
            }
            else
            {
                holder.m_tvBuySell.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_buy));
                holder.m_tvBuySell.setText(R.string.notification_trade_buy);
            }
            // Null or empty counts as 0; text such as -1500 parses to -1500 and goes to d_2.b with
            // 2 before the unit is appended.
            long qty = Long.parseLong((strQty == null || strQty.equals("")) ? "0" : strQty);
            String strFormatQty = d_2.b(qty, 2);
            holder.m_tvQty.setText(strFormatQty + tInstrument.z().a().getPositionUnit());
            // INVISIBLE keeps the panel's space; the else branch stops a reused row from still
            // showing it.
            if(tAlert.f() == com.gallerex.core.manager.data.e.b_2.d_2.STOPLOSS)
            {
                holder.m_vStopLoss.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.m_vStopLoss.setVisibility(View.INVISIBLE);
            }
            // Set anew on each bind so a recycled row opens view 80005 for the item it now shows,
            // with the change-symbol key set to false.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("symbolid", tAlert.e());
                    bundle.putBoolean("QuoteDetail Can Change Symbol", false);
                    BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
                    
                }});
            
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A holder is built only on fresh inflation; recycled views reuse the tag set here.
            if (convertView == null)
            {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                convertView = vi.inflate(R.layout.notification_trade_row, null);
                ViewHolder holder = new ViewHolder();
                holder.m_imgTime = (ImageView) convertView.findViewById(R.id.notification_trade_row_img_time);
                holder.m_vStopLoss = (View) convertView.findViewById(R.id.notification_trade_row_panel_stoploss);
                holder.m_tvSymbol = (TextView) convertView.findViewById(R.id.notification_trade_row_tv_symbol);
                holder.m_tvBuySell = (TextView) convertView.findViewById(R.id.notification_trade_row_tv_buy_sell);
                holder.m_tvQty = (TextView) convertView.findViewById(R.id.notification_trade_row_tv_qty);
                holder.m_tvPrice = (TextView) convertView.findViewById(R.id.notification_trade_row_tv_price);
                holder.m_tvTime = (TextView) convertView.findViewById(R.id.notification_trade_row_tv_time);
                convertView.setTag(holder);
            }
            this.fill(convertView, position);
            return convertView;
        }
    }
    
    private ArrayList<a_2> m_AlertList = new ArrayList<a_2>();
    private ListView m_listView;
    private ProgressBar m_progressBar;
    private TradeAdapter m_adapter;
    /**
     * Starts true so a resume reloads even if setUserVisibleHint never runs.
     */
    private boolean m_bInViewPager = true;
    private SwipeRefreshLayout m_swipeContainer;
    
    
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        isAlone = true;
    }

    @Override
    public void loginOK()
    {
    }    
    
    @Override
    public View getTitleBar()
    {
        return null;
    }

    private void showLoading()
    {
        this.m_progressBar.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading()
    {
        this.m_progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.notification_trades, container, false);
        m_swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.m_listView = (ListView) view.findViewById(R.id.notification_trade_list);
        this.m_progressBar = (ProgressBar) view.findViewById(R.id.notification_trade_progressBar);
        this.m_listView.setDivider(null);
        this.m_listView.setDividerHeight(0);
        m_adapter = new TradeAdapter(getActivity(), m_AlertList);
        m_listView.setAdapter(m_adapter);        
        // The list shows this layout whenever the adapter is empty, for example before the first
        // successful event.
        LinearLayout emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        this.m_listView.setEmptyView(emptyView);        
        // Keeps the spinner running until onEvent turns it off.
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Fragment_Notification_Trade.this.reload();
                m_swipeContainer.setRefreshing(true);
            }
            });                 
        return view;
    }    

    /**
     * The event's a field holds the payload and b holds the status. Work is posted to the UI
     * thread because views and the adapter must change there. With no activity, the event is
     * dropped and loading stays shown.
     */
    public void onEvent(final c_2.b_2 pEvent)
    {
        final c_2 tAlert = pEvent.a;
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    m_swipeContainer.setRefreshing(false);
                    if(pEvent.b == l.b_2.SUCCESS)
                    {
                        // Any other result keeps the old rows but still stops the spinner and
                        // hides loading.
                        if(tAlert != null && tAlert.a() == b_2.a_2.TRADE)
                        {
                            m_adapter.clear();
                            m_adapter.addAll(tAlert.c());
                        }
                    }
                    hideLoading();
                }
                
            });
        }
    }    
    
    /**
     * Becoming visible reloads only once a view exists, since this can run before onCreateView and
     * reload needs m_progressBar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(ForexApplication.getInstance2().H().f().C() == true)
        {
            m_bInViewPager = isVisibleToUser;
            if(isVisibleToUser)
            {
                if(getView() != null)
                {
                    reload();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(ForexApplication.getInstance2().H().f().C() == true)
        {
            com.gallerex.core.manager.data.b_2.b().h().getEventBus().a(this);
            if(m_bInViewPager)
            {
                reload();
            }
        }
    }

    /**
     * Only shows the progress bar; rows change when onEvent runs.
     */
    private void reload()
    {
        showLoading();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        com.gallerex.core.manager.data.b_2.b().h().getEventBus().b(this);
    }
    
    
}
