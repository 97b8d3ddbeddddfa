/*
 * Runs the coin store screen: it lists purchasable coin products, shows the user's coin balance
 * and starts purchases. onCreate takes the User from the arguments and builds the payment dialog
 * listener; onCreateView shows the balance and attaches an empty product adapter. onResume
 * registers on the purchase, transaction and social user event buses, asks for products while the
 * list is empty, and retries any purchase data not yet uploaded; onPause unregisters from all
 * three. A successful PurchaseEvent reloads the user, and the resulting SelfUserEvent shows how
 * many coins were gained and updates the balance. m_CanBack is false while a pending upload or its
 * dialog is running, and onBackPress reports that state.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.Product;
import com.gallerex.core.manager.data.social.User;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Me_Store extends BaseFragment
{
    /**
     * Argument key: the caller must put a Serializable User under it, because onCreate reads the
     * arguments bundle without a null check.
     */
    public static final String       USER_COIN_TAG = "UserCoinTag";

    private TextView                 m_tvCoin;

    private Fragment_Me_Store.StoreAdapter m_adapter;

    /**
     * Set false by the buy button and onResume when an upload is pending, and by an UNDONE
     * purchase. Set true again by the dialog's close or contactUs, a failed or cancelled purchase,
     * and every SelfUserEvent.
     */
    private boolean                  m_CanBack     = true;

    /**
     * The baseline balance; SelfUserEvent compares against it, then replaces it.
     */
    private User                     m_User;

    /**
     * One listener is shared by the buy button's dialog and the UNDONE branch, so both end the
     * same way: hide the transition and allow back again.
     */
    private CustomPurchaseManager.PaymentListener m_Listener;

    private void updateCoins(User user) {
        // Returns quietly when there is no user yet, or when it is called before onCreateView has
        // found the text view.
        if (user == null || m_tvCoin == null) {
            return;
        }

        // A zero balance picks a separate template. Either way the count is put into the string
        // with String.format and the result is parsed as HTML, e.g. 0 coins uses the zero template
        // with "0".
        if (user.coins == 0) {
            m_tvCoin.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.me_store_coin_detail_zero), String.valueOf(user.coins))));
        } else {
            m_tvCoin.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.me_store_coin_detail_non_zero), String.valueOf(user.coins))));
        }
    }

    @Override
    public void loginOK() {

    }

    public void initTitleBar(View view) {
        TitleBarHelper.setupTitleBar(view, R.string.me_store_title);
    }

    @Override
    public boolean onBackPress() {
        // Returns true exactly while m_CanBack is false.
        return !m_CanBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        m_User = (User) bundle.getSerializable(USER_COIN_TAG);

        m_Listener = new CustomPurchaseManager.PaymentListener() {

            @Override
            public void tryAgain() {
            }

            @Override
            public void contactUs() {
                ForexApplication.getInstance2().getNetworkManager().hideTransition();
                m_CanBack = true;
            }

            @Override
            public void close() {
                ForexApplication.getInstance2().getNetworkManager().hideTransition();
                m_CanBack = true;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.me_store, container, false);
        ListView listView = (ListView) view.findViewById(R.id.me_store_list);
        m_tvCoin = (TextView) view.findViewById(R.id.me_store_detail_tv_coin);

        TextView titleTextView = ((TextView) view.findViewById(R.id.me_store_detail_tv_title));
        // The title resource is rendered as HTML markup.
        titleTextView.setText(Html.fromHtml(BaseApplication.getInstance().getString(R.string.me_store_coin_title)));

        updateCoins(m_User);

        // Removes row dividers entirely by clearing both the drawable and its height.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The adapter starts empty. onResume treats a count of 0 as "products not loaded yet", and
        // a ProductsEvent fills it.
        m_adapter = new StoreAdapter(BaseApplication.getInstance().getCurrentActivity(), new ArrayList<Product>());
        listView.setAdapter(m_adapter);

        initTitleBar(view);

        return view;
    }

    // store list
    private static class ViewHolder {
        TextView m_tvCoin;
        TextView m_tvMoney;
        Button   m_btnBuy;
    }

    private class StoreAdapter extends ArrayAdapter<Product>
    {
        public StoreAdapter(Context context, List<Product> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // A new row view is inflated and given its holder only when no recycled view is passed
            // in; a recycled view already carries a holder from an earlier inflate.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.me_store_row, null);

                ViewHolder holder = new ViewHolder();
                holder.m_tvCoin = (TextView) v.findViewById(R.id.me_store_row_tv_coin);
                holder.m_tvMoney = (TextView) v.findViewById(R.id.me_store_row_tv_money);
                holder.m_btnBuy = (Button) v.findViewById(R.id.me_store_row_btn_buy);
                v.setTag(holder);
            } else {
                v = convertView;
            }

            fill(v, position);
            return v;
        }

        private void fill(View v, final int pPosition) {
            ViewHolder holder = (ViewHolder) v.getTag();
            final Product data = getItem(pPosition);

            holder.m_tvCoin.setText(data.packageName);
            holder.m_tvMoney.setText(data.currency + String.valueOf(data.price));
            // A new listener is set on every fill because rows are recycled; it replaces the one
            // bound to the row's previous position.
            holder.m_btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again at click time, and nothing happens if it or the
                    // purchase manager is null.
                    Product item = getItem(pPosition);
                    CustomPurchaseManager purchaseManager = ForexApplication.getInstance2().getPurchaseManager();
                    if (purchaseManager != null && item != null) {
                        // While an earlier purchase is still not uploaded, no new payment starts.
                        // Back is blocked and the upload dialog is shown instead, and m_Listener
                        // unblocks back when it closes.
                        if (purchaseManager.hasNotUploadedData()) {
                            m_CanBack = false;
                            ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                            purchaseManager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
                        } else {
                            purchaseManager.payment(item);
                        }
                    }
                }
            });
        }
    }

    public void onEvent(CustomPurchaseManager.ProductsEvent event) {
        // Hides the transition shown by onResume before it asked for products. A null product list
        // leaves the current rows unchanged.
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (event.products != null) {
            // update store list
            m_adapter.clear();
            m_adapter.addAll(event.products);
        }
    }

    public void onEvent(CustomPurchaseManager.PurchaseEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // On success the transition stays up and back stays as it was until the reloaded user
            // arrives in the SelfUserEvent handler.
            if(event.status == CustomPurchaseManager.ResultStatus.SUCCESS) {
                // update coin upload succeeded
                // need to refresh user data
                ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                ForexApplication.getInstance2().getSocialManager().getSocialUserManager().loadSelfUser(CoinManager.CoinAction.UPLOAD);
            } else if (event.status == CustomPurchaseManager.ResultStatus.ERROR){
                Toast.makeText(activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
                ForexApplication.getInstance2().getNetworkManager().hideTransition();
                m_CanBack = true;
            } else if (event.status == CustomPurchaseManager.ResultStatus.CANCEL) {
                ForexApplication.getInstance2().getNetworkManager().hideTransition();
                m_CanBack = true;
            } else if (event.status == CustomPurchaseManager.ResultStatus.UNDONE) {
                m_CanBack = false;
                // Blocks back and reuses the manager carried by the event to show the upload
                // dialog.
                event.manager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
            }
        }
    }

    public void onEvent(final SocialUserManager.SelfUserEvent pEvent) {
        // Set before the activity check so back is unblocked even when the fragment is detached.
        m_CanBack = true;
        final Activity activity = getActivity();
        if (activity != null) {
            // The work is posted to the UI thread because it changes views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                        // The gain is the new balance minus the old one, e.g. 100 before and 150
                        // after formats the message with "50". m_User is then replaced, so the
                        // next comparison starts from 150.
                        if (m_User.coins != pEvent.user.coins) {
                            // update user coins and show alert view
                            String title = BaseApplication.getInstance().getResources().getString(R.string.me_store_success_title);
                            String msg = BaseApplication.getInstance().getResources().getString(R.string.me_store_success_msg);
                            BaseApplication.getInstance().getCurrentActivity().showMessage(title, String.format(msg, "" + (pEvent.user.coins - m_User.coins)));
                        }
                        m_User = pEvent.user;
                        updateCoins(pEvent.user);
                    }
                    m_CanBack = true;
                    ForexApplication.getInstance2().getNetworkManager().hideTransition();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The purchase manager can be null; the two social buses are unregistered either way.
        CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
        if (manager != null) {
            manager.getEventBus().unregister(this);
        }
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
        if (manager != null) {
            manager.getEventBus().register(this);
            // Products are only queried while the list is empty, so returning to this screen does
            // not fetch them again.
            if (m_adapter.getCount() == 0) {
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                manager.queryCoinProducts();
            }

            // Retries the pending upload on every resume, and blocks back while it runs.
            if (manager.hasNotUploadedData()) {
                m_CanBack = false;
                ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                manager.UploadedData();
            }
        }
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    }
}
