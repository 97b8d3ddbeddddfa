/*
 * Shows a full-width drop-down list of the user's broker bindings, followed by one extra row that
 * opens account management, and switches the active trading account when a different binding is
 * picked. show() must run before any item click, because it loads the list and records the current
 * binding, and the adapter and click handler both read those. A pick flows through onItemClick in
 * a fixed order. It saves the broker id and account under keys for the current trade mode, resets
 * the FC market account, pauses FC symbols, notifies the OnVendorSelected callback, updates the
 * current binding and finally asks the market state to log in with the new binding.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.BrokerLoginManager.BrokerBinding;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.ArrayList;

/**
 * Also acts as the list's item click listener, so list taps come straight to onItemClick.
 */
public class Popup_Choose_Vendor_Account implements AdapterView.OnItemClickListener {
    private Context mContext;
    private PopupWindow m_popup;
    /**
     * Replaced on every show() call; the adapter indexes into it, and its size is also the
     * position of the trailing management row.
     */
    private ArrayList<BrokerBinding> mBindInfoList;
    /**
     * The binding shown as active; rows compare against its account string to decide where the
     * check mark goes.
     */
    private BrokerBinding mCurrentVendor;
    private OnVendorSelected mOnVendorSelected;
    private ListView mListView;
    private ChooseAccountAdapter mAdapter;
    private onDissmissListener mOnDismissListener;

    public Popup_Choose_Vendor_Account(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_choose_vendor_account, null, false);
        initView(view);
        m_popup = new PopupWindow();
        m_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popup.setFocusable(true);
        // Gives the focusable window a background, which PopupWindow needs on older platform
        // versions before outside touches can dismiss it.
        m_popup.setBackgroundDrawable(new BitmapDrawable());
        m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popup.setContentView(view);
        // Forwards the window's own dismissal to the optional external listener, so outside taps,
        // the empty area and row clicks all report it the same way.
        m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss();
            }
        });

    }

    private void initView(View view) {
        mListView = (ListView)view.findViewById(R.id.lv_bind_infos);
        mListView.setOnItemClickListener(this);
        // Tapping the area around the list closes the popup without changing anything.
        View empty = view.findViewById(R.id.v_empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (m_popup != null && m_popup.isShowing()) {
            m_popup.dismiss();
        }
    }

    /**
     * Dismisses first, then returns early for the management row or for the already-active
     * account. Otherwise it runs the switch sequence in order: prefs, account reset, symbol pause,
     * callback, state update, auto-login.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dismiss();
        // The row at index size() is the management row, which handles its own click. With an
        // empty list, position 0 is that row, so 0 == 0 returns here.
        if (i == mBindInfoList.size())
            return;
        BrokerBinding bindInfo = mBindInfoList.get(i);
        // Only account strings are compared, so a binding with the same account counts as the
        // current one whatever its broker id.
        if (bindInfo.account.equals(mCurrentVendor.account))
            return;
        // The pref keys come from the current trade mode, so each mode keeps its own saved broker
        // and account.
        PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type"), bindInfo.brokerId);
        PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_account"), bindInfo.account);
        MarketQuotes fc = DataManager.getInstance().getQuoteManager().getMarket(AppSettings.Market.FC.name());
        Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(MarketQuotes.getInstance(AppSettings.Market.FC.name()));
        // The account may not exist yet. When it does, its state is cleared before the new login.
        if (account != null) {
            account.reset();
        }
        fc.pauseSymbols();
        if (mOnVendorSelected != null)
            mOnVendorSelected.onVendorSelected(bindInfo);

        // Set after the callback, so the callback still sees the previous binding in
        // mCurrentVendor.
        mCurrentVendor = bindInfo;
        ForexApplication.getInstance2().getDataManager().getOrderManager().getMarketState(fc.getMarketCode()).autoLoginIfPossible(bindInfo);
    }

    public void setOnDismissListener(onDissmissListener onDissmissListener) {
        mOnDismissListener = onDissmissListener;
    }

    public void setOnVendorSelected(OnVendorSelected onVendorSelected) {
        mOnVendorSelected = onVendorSelected;
    }

    /**
     * Reloads the bindings and builds a new adapter on every call, so the list reflects the
     * bindings at the time it opens.
     */
    public void show(View view, BrokerBinding bindInfo) {
        if (m_popup != null) {
            mBindInfoList = OrderHelper.loadBrokerBindings();
            mCurrentVendor = bindInfo;
            mAdapter = new ChooseAccountAdapter();
            mListView.setAdapter(mAdapter);
            m_popup.showAsDropDown(view);
        }
    }

    public  interface onDissmissListener{
        void onDismiss();
    }

    public  interface OnVendorSelected{
        void onVendorSelected(BrokerBinding info);
    }

    /**
     * Binding rows first, then one management row at the end, which is the only row when there are
     * no bindings.
     */
    class ChooseAccountAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Example: three bindings give 4 rows (positions 0 to 2 are bindings, 3 is
            // management). A null or empty list gives 1.
            return mBindInfoList != null && mBindInfoList.size() != 0 ? mBindInfoList.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            if (getCount() <= 1)
                return null;
            return mBindInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // All positions except the last are binding rows, recycled through a ViewHolder.
            if (position != getCount() - 1) {

                ViewHolder viewHolder;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_bind_info, null, false);
                    viewHolder = initViewHolder(view);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                    // A recycled view can be a management row, which has no ViewHolder tag, so a
                    // fresh binding row is inflated instead.
                    if (viewHolder == null) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_bind_info, null, false);
                        viewHolder = initViewHolder(view);
                    }
                }
                bindInfo(position, viewHolder);
            } else {
                 // The management row is inflated anew each time and never set up for reuse as a
                 // binding row.
                 view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_add_manager_vendor, null, false);
                view.findViewById(R.id.rlayout_manage_account).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();

                        // Closes the popup before opening the management screen through the
                        // network manager.
                        ForexApplication.getInstance2().getNetworkManager().showView(70019, null, false);
                    }
                });
            }
            return view;
        }

        private void bindInfo(int position, ViewHolder viewHolder) {
            BrokerBinding bindInfo = mBindInfoList.get(position);
            BrokerItem brokerItem = BrokerManager.findBroker(bindInfo.brokerId);
            // A binding whose brokerId matches no known broker shows only its account, with no icon.
            if (brokerItem != null) {
                viewHolder.tvVendorName.setText(brokerItem.getBrokername() + "(" + bindInfo.account + ")");
                viewHolder.ivVendorIcon.setImageURI(Uri.parse(brokerItem.getIcon()));
                // The check mark uses INVISIBLE rather than GONE, so rows keep the same layout
                // whether or not they are current.
                viewHolder.ivIsCurrentVendor.setVisibility(bindInfo.account.equals(mCurrentVendor.account) ? View.VISIBLE : View.INVISIBLE);
            } else {
                viewHolder.tvVendorName.setText(bindInfo.account);
                viewHolder.ivVendorIcon.setImageURI((Uri) null);
                viewHolder.ivIsCurrentVendor.setVisibility(bindInfo.account.equals(mCurrentVendor.account) ? View.VISIBLE : View.INVISIBLE);
            }

        }

        private ViewHolder initViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivVendorIcon = (FDTImageView)view.findViewById(R.id.iv_vendor_logo);
            viewHolder.ivIsCurrentVendor = (ImageView)view.findViewById(R.id.iv_selected);
            viewHolder.tvVendorName = (TextView)view.findViewById(R.id.tv_vendor_name_account);
            view.setTag(viewHolder);
            return viewHolder;
        }

        class ViewHolder
        {
            TextView tvVendorName;
            FDTImageView ivVendorIcon;
            ImageView ivIsCurrentVendor;
        }
    }
}
