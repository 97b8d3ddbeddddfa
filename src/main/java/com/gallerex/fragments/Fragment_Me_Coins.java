/*
 * Shows the current user's coin and fuel balances, avatar and fuel-to-coin rate, and lets the user
 * convert fuel to coins through a Popup_Fuel dialog. onResume registers the fragment on the user
 * and transaction event buses, then calls reload, which shows the spinner and asks the user
 * manager to refresh. The resulting UserProfileEvent fills the views through setUserProfile and
 * hides the spinner. The popup callback built in onCreate starts a conversion, and its
 * SelfUserEvent writes the new balances into the shared current user, redraws the views and shows
 * a toast. m_user holds the last profile drawn, and both ways of opening the popup require it.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.view.BubbleTip;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Fuel;

public class Fragment_Me_Coins extends BaseFragment {

    /**
     * Builds a translucent, title-less PopupDialog holding a BubbleTip in a full-width frame,
     * positioned just below an anchor view.
     */
    public class Popup_Tip {

        private PopupDialog m_popup;
        private Context m_Context;

        /**
         * The tip's top margin is the anchor's bottom edge in screen coordinates plus 5dp. For
         * example, an anchor at y=300 that is 40px tall, on a density-2 screen, gives a margin of
         * 340 + 10 = 350px.
         */
        public Popup_Tip(Context context, View attachedView) {
            m_Context = context;

            m_popup = new PopupDialog(m_Context, android.R.style.Theme_Translucent_NoTitleBar);
            FrameLayout layout = new FrameLayout(m_Context);
            BubbleTip bubbleTip = new BubbleTip(m_Context);
            layout.addView(bubbleTip);

            int[] location = new int[2];
            // The anchor should already be laid out. Before layout its height reads as 0, so the
            // bottom edge equals its top and the tip sits higher.
            attachedView.getLocationOnScreen(location);
            // Get rect for anchor view
            Rect anchorRect = new Rect(location[0],
                    location[1],
                    location[0] + attachedView.getWidth(),
                    location[1] + attachedView.getHeight());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            params.topMargin = anchorRect.bottom + (int) CommonUtils.dpToPx(5.0F);

            m_popup.setContent(layout, params, Gravity.TOP);

            m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        public void show() {
            m_popup.show();
        }

        public void dismiss() {
            m_popup.dismiss();
        }

        public boolean isShowing() {
            return m_popup.isShowing();
        }

        /**
         * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
         * when no such resource exists, and the method then returns 0 instead of reading a size.
         */
        public int getStatusBarHeight() {
            int result = 0;
            int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        public void setOnDismissListener(PopupDialog.DismissListener listener) {
            // Guards the listener setter against a dialog that was never built.
            if (m_popup != null) {
                m_popup.setDismissListener(listener);
            }
        }
    }

    private SwipeRefreshLayout m_swipeContainer;
    private ProgressBar m_progressBar;

    private FDTImageView m_vUserImg;
    private TextView m_tvCoins;
    private TextView m_tvFuel;
    private TextView m_tvRowCoinsDes;
    private TextView m_tvRowCoins;
    private TextView m_tvRowGet;
    private Toast m_Toast;

    /**
     * Last profile passed to setUserProfile. It stays null until a non-null user arrives, and both
     * popup openers require it to have fuel and wallet data.
     */
    private SocialUser m_user = null;
    /**
     * Latest popup opened. Each opening replaces it, so onDestroyView only dismisses the most
     * recent one.
     */
    private Popup_Fuel m_Popup_Fuel;
    private Popup_Fuel.Popup_Fuel_Callback m_Popup_Fuel_Callback;

    @Override
    public void loginOK() {

    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the request is made here. The spinner stays visible until a UserProfileEvent of type
     * GETTER reaches onEvent.
     */
    private void reload() {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(SocialManager.getCurrentUserId());
    }

    /**
     * A null user is ignored, which leaves the views and m_user showing the previous profile.
     */
    private void setUserProfile(SocialUser user) {
        if (user != null) {
            m_user = user;
            // A null or empty servingUrl, or the literal text "null", falls back to the bundled
            // avatar. Clearing the URI first drops any image the view was already showing.
            if (user.servingUrl != null && !user.servingUrl.equals("") && !user.servingUrl.equals("null")) {
                m_vUserImg.setImageUrl(user.servingUrl, (int) CommonUtils.dpToPx(90.0F));
            } else {
                m_vUserImg.setImageURI((android.net.Uri) null);
                m_vUserImg.setImageResource(R.drawable.avatar_large);
            }
            if (user.walletData != null) {
                m_tvCoins.setText("" + user.walletData.coin);
                m_tvFuel.setText("" + user.walletData.fuel);
            }

            if (user.fuelData != null) {
                String des = BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_exchange_description);
                m_tvRowCoinsDes.setText(String.format(des, user.fuelData.fuelChangeCoinQuantity));
            }

            // The get button is enabled only when fuel reaches fuelCanChangeLimit. For example,
            // fuel 80 with a limit of 100 disables it, and fuel 100 enables it. If either data
            // block is missing, the button keeps its current state.
            if (m_user.fuelData != null && m_user.walletData != null) {
                if (m_user.walletData.fuel >= m_user.fuelData.fuelCanChangeLimit ) {
                    m_tvRowGet.setEnabled(true);
                } else {
                    m_tvRowGet.setEnabled(false);
                }
            }

            //append the coin image on coins label
            String coinone = BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_one_coins);
            // The span covers only the first of the two leading spaces, so the icon replaces it
            // and the second space separates the icon from the text.
            SpannableString str = new SpannableString("  " + coinone);
            Drawable drawable;
            drawable = BaseApplication.getInstance().getResources().getDrawable(R.drawable.icon_coin_large_tradingassistant_me);
            int s = (int) m_tvRowCoins.getTextSize();
            // The icon is as wide as the text size, and its height keeps the drawable's aspect
            // ratio in integer pixels. For example, a text size of 42px and a 60x40 icon give 42 x
            // 42*40/60 = 28px.
            drawable.setBounds(0, 0, s, s * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            str.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_tvRowCoins.setText(str);
        }
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.me_coins, container, false);

        m_swipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        m_swipeContainer.setColorSchemeResources(R.color.color_FF4A86EA);
        m_progressBar = (ProgressBar) root.findViewById(R.id.me_coins_progressBar);

        m_vUserImg = (FDTImageView) root.findViewById(R.id.me_coins_photo_img);
        m_tvCoins = (TextView) root.findViewById(R.id.tv_coins_num);
        m_tvFuel = (TextView) root.findViewById(R.id.tv_num_fuel);
        m_tvRowCoinsDes = (TextView) root.findViewById(R.id.me_coins_tv_row_coins_description);
        m_tvRowCoins = (TextView) root.findViewById(R.id.me_coins_tv_row_coins);
        m_tvRowGet = (TextView) root.findViewById(R.id.me_coins_tv_get);

        // Opens the conversion popup without its description. It does nothing until a profile with
        // fuel and wallet data has been drawn.
        m_tvRowGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_user != null && m_user.fuelData != null  && m_user.walletData != null) {
                    m_Popup_Fuel = new Popup_Fuel(getActivity(), m_Popup_Fuel_Callback).setMode(Popup_Fuel.PopupFuelMode.HIDE_DESCRIPTION).setData(m_user);
                    m_Popup_Fuel.show();
                }
            }
        });

        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // The swipe indicator is stopped at once. The progress bar started by reload shows
            // loading until the profile event hides it.
            @Override
            public void onRefresh() {
                reload();
                m_swipeContainer.setRefreshing(false);
            }
        });

        setUserProfile(ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser);

        root.findViewById(R.id.tv_illustrate_fuel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupFuel();
            }
        });

        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });

        // Tapping the available-coins label opens a web view, passing the learn-more URL and its
        // title through the bundle keys that view reads.
        root.findViewById(R.id.tv_label_availbale_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("WebViewUrlTag", BaseApplication.getInstance().getResources().getString(R.string.fuel_popup_learn_more_url));
                bundle.putString("WebViewTitleTag", BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_learn_more_title));
                BaseApplication.getInstance().getNetworkManager().showView(86011, bundle, false);
            }
        });

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before any popup can open. The conversion is for the
        // current market, and its result arrives as a SelfUserEvent on the transaction bus.
        m_Popup_Fuel_Callback = new Popup_Fuel.Popup_Fuel_Callback() {
            @Override
            public void didClickedButton(final String fuelQuantity) {
                showLoading();
                String strMarket = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketCode();
                ForexApplication.getInstance2().getSocialManager().getTransactionManager().convertFromFuel(CoinManager.CoinAction.CONVERT_FROM_FUEL, fuelQuantity, strMarket);
            }
        };
    }

    /**
     * Dismisses an open conversion popup so it does not stay on screen after the view it was
     * opened from is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_Popup_Fuel != null && m_Popup_Fuel.isShowing()) {
            m_Popup_Fuel.dismiss();
        }
    }

    /**
     * Only GETTER profile actions are handled. The spinner is hidden whatever the status, but the
     * views are redrawn only on success while the fragment still has an activity and a view.
     */
    public void onEvent(SocialUserManager.UserProfileEvent e) {

        if (e.type == SocialProfileManager.DataActionType.GETTER) {
            if (getActivity() != null && getView() != null) {
                if (e.status == SocialManager.ResultState.SUCCESS) {
                    setUserProfile(e.user);
                }
                hideLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Conversion results patch the shared currentUser object in place with the returned fuel and
     * coins, so other readers of that user see the new balances too. Events for other coin actions
     * skip this branch but still hide the spinner.
     */
    public void onEvent(SocialUserManager.SelfUserEvent e) {
        if (getActivity() != null) {
            if (e.callback == CoinManager.CoinAction.CONVERT_FROM_FUEL) {
                if (e.status == SocialManager.ResultState.SUCCESS) {
                    SocialUser user = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
                    if (user != null && user.walletData != null) {
                        user.walletData.fuel = e.user.fuel;
                        user.walletData.coin = e.user.coins;
                        setUserProfile(user);
                    }
                    // The success toast is shown even when there is no current user or wallet to
                    // update.
                    showToast(BaseApplication.getInstance().getResources().getString(R.string.fuel_toast_exchange), true);
                } else {
                    showToast(BaseApplication.getInstance().getResources().getString(R.string.fuel_toast_exchange_fail), false);
                }
            }
            hideLoading();
        }
    }

    /**
     * Unregisters from the same two buses that onResume registers on.
     */
    @Override
    public void onPause() {
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Registration happens before reload so the profile event that the refresh produces has a
     * subscriber.
     */
    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
        reload();
    }

    /**
     * Same checks as the get button, but the popup shows its description.
     */
    public void showPopupFuel() {
        if (m_user != null && m_user.fuelData != null  && m_user.walletData != null) {
            m_Popup_Fuel = new Popup_Fuel(getActivity(), m_Popup_Fuel_Callback).setMode(Popup_Fuel.PopupFuelMode.SHOW_DESCRIPTION).setData(m_user);
            m_Popup_Fuel.show();
        }
    }

    /**
     * The toast is built once and reused, with the custom layout as its view; later calls only
     * change the text and icon. true selects the success icon.
     */
    private void showToast(String message, boolean status) {
        if (m_Toast == null) {
            View v = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_delete_post, null);
            m_Toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
            // makeText is given an empty text and a short duration. The duration is then raised to
            // long, and the custom view supplies the visible text.
            m_Toast.setDuration(Toast.LENGTH_LONG);
            m_Toast.setGravity(Gravity.CENTER, 0, 0);

            // the custom layout is the toast's view: a text toast has no view of its own to fill
            // (Android 11+ targets), as ToastTask and BaseActivity.showToast do
            m_Toast.setView(v);
        }

        // The views are looked up on every call because only their text and icon change between
        // toasts.
        TextView tvDes = (TextView) m_Toast.getView().findViewById(R.id.toast_delete_post_tv);
        tvDes.setText(message);
        tvDes.setGravity(Gravity.CENTER);
        ImageView imgBitmap = (ImageView) m_Toast.getView().findViewById(R.id.toast_delete_post_img);
        if (status) {
            imgBitmap.setImageResource(R.drawable.message_success);
        } else {
            imgBitmap.setImageResource(R.drawable.message_failed);
        }
        m_Toast.show();
    }

}
