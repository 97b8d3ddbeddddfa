/*
 * Builds a trading screen whose market can be switched, made of a custom title bar, a tab control
 * and a ViewPager that hosts inner portfolio and account page fragments. Market switches arrive
 * from the title bar's change-market view or from a market-list event, and updateMarket notifies
 * the current page with before, on and after callbacks, moves the app to the new market and
 * rebuilds the pager adapter so pages are recreated for it. The inner pages share state with this
 * fragment: each inserts its own title bar into m_TitleBar, and the portfolio page reads and
 * writes m_CurrentGroupID. onCreate captures the arguments, and onCreateView must run init to
 * build m_TitleBar before the pager creates pages that attach to it. onResume registers the
 * onEvent handlers on two event buses and onPause unregisters them.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.common.a_2;
import com.gallerex.common.d_2;
import com.gallerex.common.e_2;
import com.gallerex.common.view.FDTChangeMarketView;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.b_2;
import com.gallerex.core.manager.data.d.i;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Base;
import com.gallerex.popup.Popup_Bubble_Select;
import com.gallerex.popup.Popup_Bubble_Tip;
import com.gallerex.popup.Popup_Order_Quick;
import com.gallerex.popup.Popup_Order_Quick_Kind_Future;
import com.gallerex.popup.Popup_Order_Quick_Kind_Stock;

import java.util.ArrayList;

public class Fragment_Trades_Multiple_Market extends BaseFragment {

    /**
     * Callback contract for a market chooser: onSelect receives the chosen market code, and
     * onDismiss fires when the chooser closes without a choice.
     */
    public interface Popup_ChangeMarket_Listener {

        void onSelect(String pCode);

        void onDismiss();
    }

    /**
     * Holds the same text that the group popup uses, as a literal, for the code of its trailing
     * edit entry.
     */
    private static final String EDIT_GROUP_TAG = "EDIT_GROUP_TAG";

    /**
     * Its current item decides which page receives login, same-tab and market-change calls.
     */
    protected ViewPager m_ViewPager;
    /**
     * The fragment's arguments, or an empty bundle. It is passed to every page through
     * setArguments, so the pages and this fragment share one object, and one-shot keys removed
     * here or by a page stay removed for the rest.
     */
    private Bundle m_Bundle;
    private View m_PanelNoNetwork;
    private FDTTabControl m_FDTTabControl;
    /**
     * Index of the last page selected in the pager, and the fallback that getDisplayTab returns
     * when the arguments name no page.
     */
    private int m_DefaultFragment = 0;
    private TextView m_tvUpdateMsg;
    private FrameLayout m_TitleBar;
    /**
     * The market treated as current here. It is refreshed from the app market in init and
     * updateMarket, and checked against incoming market lists in onEvent.
     */
    protected a_2.b_2 m_DefaultMarket;

    private FDTFontText m_FdtTvMarket;
    private ImageView m_IvArrow;

    /**
     * Replaced with a new instance on every market switch, so getFragmentByIndex always asks the
     * newest adapter.
     */
    private TradesPagerAdapter m_TradesPagerAdapter;
    private FDTFontText m_FdtTvLoginMsg;
    /**
     * Title bars handed over by the pages. They are kept so that a recreated page can remove its
     * old bar from m_TitleBar before inserting a new one.
     */
    private View m_PortfolioTitleBar;
    private View m_AccountTitleBar;

    /**
     * Portfolio group shared across pages. Portfolio page creation reads it, changeGroup and the
     * group popup write it, and the account page passes it on when adding a contract.
     */
    private String m_CurrentGroupID;
    /**
     * Page indexes in the same order as the tab titles given to setData: portfolio first, account
     * second.
     */
    private final int PORTFOLIO_INDEX = 0, ACCOUNT_INDEX = 1;

    /**
     * Portfolio page that adapts layouts, quote colours, order popups and the chart to the kind of
     * market or item. It is a non-static inner class so it can read and write the outer fragment's
     * fields. The annotation silences Android lint's ValidFragment check, which flags inner
     * Fragment classes because the system cannot re-instantiate them on its own.
     */
    @SuppressLint("ValidFragment")
    public class Fragment_Portfolio_Multiple_Market extends Fragment_Portfolio implements com.gallerex.d.a_2 {

        public Fragment_Portfolio_Multiple_Market() {
            super();
        }

        @Override
        public void changeGroup(String pGroupId){
            super.changeGroup(pGroupId);
            Fragment_Trades_Multiple_Market.this.m_CurrentGroupID = pGroupId;

        }

        @Override
        public void onMarketChanged(String pLastMkt, String pNewMkt) {
        }

        /**
         * Pauses the page before the app market changes. Any exception is printed and swallowed,
         * so the switch in updateMarket still goes ahead.
         */
        @Override
        public void beforeMarketChanged(String pMkt) {
            try {
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterMarketChanged(String pNewMkt) {
        }

        @Override
        protected int getAppendRowResId(String pGroupID) {
            // Looks up the group's detail by id. A Stock group gets the sc row layout and a
            // Futures group the fc layout, while an unknown group or any other kind falls back to
            // the default row.
            i detail = b_2.b().e().d(pGroupID);
            if (detail != null) {
                if (detail.A() == a_2.c_2.Stock) {
                    return R.layout.portfolio_fdtlist_content_kind_sc;
                } else if (detail.A() == a_2.c_2.Futures) {
                    return R.layout.portfolio_fdtlist_content_kind_fc;
                }
            }
            return R.layout.portfolio_fdtlist_content;
        }

        @Override
        protected void updateAppendViewQuote(TextView view, int pUpdateFlag,
                                             com.gallerex.core.manager.data.d.c_2 pItem) {
            // Only items whose market is not FX are recoloured. The update flag is passed to
            // setTextColor for every FDTTextView except those whose field id is 0x2ea or 0x4e2b,
            // which keep their colour.
            if (pItem.d() != a_2.b_2.FX) {
                if (view != null && view instanceof FDTTextView) {
                    FDTTextView tvContent = (FDTTextView) view;
                    Integer tCode = tvContent.getFieldID();
                    if ((tCode.intValue() != 0x2ea) && (tCode.intValue() != 0x4e2b)) {
                        tvContent.setTextColor(pUpdateFlag);
                    }
                }
            }
        }

        @Override
        protected int getPortfolioRowResId() {
            int resid = R.layout.portfolio_main;
            // Resolves the current app market code to a market kind. FC, FT and SC each have their
            // own main layout, and FX or any other kind keeps portfolio_main.
            a_2.b_2 tCurrMarket = a_2.b_2.getAppMarket(ForexApplication.getInstance2().H().d().c());
            switch (tCurrMarket) {
                case FC:
                    resid = R.layout.portfolio_main_fc;
                    break;
                case FT:
                    resid = R.layout.portfolio_main_ft;
                    break;
                case SC:
                    resid = R.layout.portfolio_main_sc;
                    break;
                default:
                    break;
            }
            return resid;
        }

        
        @Override
		protected void setButtonStatus(i pItem,
				LinearLayout pLayout) {
        	// The base class sets the buttons first, and the branches below only override the ones
        	// named for Stock and Futures items.
        	super.setButtonStatus(pItem, pLayout);
        	if (pItem.A() == a_2.c_2.Stock) {
				com.gallerex.core.manager.data.e.a_2.a_3 buySell = pItem.x().b().a();
				
				View sell = pLayout.findViewById(R.id.rl_sell);
				View close = pLayout.findViewById(R.id.rl_close);
				
				// Stock rows hide sell and close when the state is null, INVISIBLE or DISABLE, and
				// show both for VISIBLE. Any other value leaves what the base class set.
				if (buySell == null || buySell == com.gallerex.core.manager.data.e.a_2.a_3.INVISIBLE) {
				sell.setVisibility(View.GONE);
				close.setVisibility(View.GONE);
				} else if (buySell == com.gallerex.core.manager.data.e.a_2.a_3.DISABLE) {
				sell.setVisibility(View.GONE);
				close.setVisibility(View.GONE);
				} else if (buySell == com.gallerex.core.manager.data.e.a_2.a_3.VISIBLE) {
				sell.setVisibility(View.VISIBLE);
				close.setVisibility(View.VISIBLE);
				}
			} else if(pItem.A() == a_2.c_2.Futures) {
				View btBuy = pLayout.findViewById(R.id.rl_buy);
				
				com.gallerex.core.manager.data.a.a_2 acc = ForexApplication
						.E().G().f().c();
				// With an account whose c() is true, the buy button shows only when the item's
				// x().e() holds and its side is SELL. Without such an account, buy is always
				// shown.
				if (acc != null && acc.c()) {
					if (pItem.x().e()
							&& pItem.x().g() == com.gallerex.core.manager.data.e.b_2.a_2.SELL) {
						btBuy.setVisibility(View.VISIBLE);
					} else {
						btBuy.setVisibility(View.GONE);
					}
				} else {
					btBuy.setVisibility(View.VISIBLE);
				}
			}
		}
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Set before super.onCreateView so the base view is built for the group shared by the
            // outer fragment, and isAlone is set for the same reason.
            m_GroupID = Fragment_Trades_Multiple_Market.this.m_CurrentGroupID;
            isAlone = true;
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            // Removes the bar left by an earlier instance of this page, for example one created
            // before a market switch rebuilt the adapter, so bars do not pile up.
            if (Fragment_Trades_Multiple_Market.this.m_PortfolioTitleBar != null) {
                Fragment_Trades_Multiple_Market.this.m_TitleBar.removeView(Fragment_Trades_Multiple_Market.this.m_PortfolioTitleBar);
            }
            Fragment_Trades_Multiple_Market.this.m_PortfolioTitleBar = getTitleBar();
            Fragment_Trades_Multiple_Market.this.m_PortfolioTitleBar.setVisibility(View.INVISIBLE);
            // Inserted at index 0 and invisible. FrameLayout draws children in order, so this bar
            // sits beneath the login message and change-market view that init added, and
            // changeTitle decides when it shows.
            Fragment_Trades_Multiple_Market.this.m_TitleBar.addView(Fragment_Trades_Multiple_Market.this.m_PortfolioTitleBar, 0);
            return rootView;
        }

        @Override
        protected void resume() {
            super.resume();
            // The tab icon follows b_2.b().g().t(): true shows the "on" icon and false clears it
            // to an empty drawable. The tip check runs on every resume.
            if (b_2.b()
                    .g()
                    .t()) {
                Fragment_Trades_Multiple_Market.this.setPortfolioTabDrawableOn();
            } else {
                Fragment_Trades_Multiple_Market.this.setPortfolioTabDrawableEmpty();
            }
            Fragment_Trades_Multiple_Market.this.showTip();

        }


        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public Popup_Order_Quick createOrderPopup(Fragment_Portfolio fragment,
                                                  final com.gallerex.core.manager.data.e.b_2 pOrder, boolean pZeroCoast) {
            // The popup type follows the kind of the order's item. Stock and Futures get their own
            // popup with a delegate that supplies units and layout, and any other kind uses the
            // base popup.
            if (pOrder.l()
                    .A() == a_2.c_2.Stock) {
                return new Popup_Order_Quick_Kind_Stock(fragment, pOrder,
                        pZeroCoast, new Popup_Order_Quick.Order_Quick_Delegate() {

                    @Override
                    public String tradeUnit() {
                        return "";
                    }

                    @Override
                    public String quantityUnit() {
                        return BaseApplication.getInstance().getString(R.string.stock_unit);
                    }

                    @Override
                    public String hintText() {
                        return "";
                    }

                    @Override
                    public boolean showHint() {
                        return true;
                    }

                    @Override
                    public int getViewResId() {
                        return R.layout.order_quick;
                    }

                });
            } else if (pOrder.l()
                    .A() == a_2.c_2.Futures) {
                return new Popup_Order_Quick_Kind_Future(fragment, pOrder,
                        pZeroCoast, new Popup_Order_Quick.Order_Quick_Delegate() {

                    @Override
                    public String tradeUnit() {
                        // The detail is looked up by the order's code each time the popup asks.
                        // The text is the trade-unit title followed by the detail's p() value.
                        i tDetail = ForexApplication
                                .E()
                                .G()
                                .e()
                                .d(pOrder.d());
                        String string = c_2
                                .j()
                                .getString(R.string.popup_order_quick_trade_unit_title);

                        return string + tDetail.p();
                    }

                    @Override
                    public String quantityUnit() {
                        return BaseApplication.getInstance().getString(R.string.future_unit);
                    }

                    @Override
                    public String hintText() {
                        return "";
                    }

                    @Override
                    public boolean showHint() {
                        return true;
                    }

                    @Override
                    public int getViewResId() {
                        return R.layout.order_quick_kind_fc;
                    }

                });
            } else {
                return super.createOrderPopup(fragment, pOrder, pZeroCoast);
            }
        }

        @Override
        protected void customAppendChart(LinearLayout pLayout,
                                         FDTChart pChart, String pKey, i pItem) {
            // Only markets other than FX restyle the chart, and FX delegates to the base class. If
            // the row has no avgpx view, the chart is left untouched.
            if (a_2.b_2.getAppMarket(ForexApplication
                    .E()
                    .H()
                    .d()
                    .c()) != a_2.b_2.FX) {
                com.gallerex.core.manager.data.d.a_2 avgPx = pItem.M();
                FDTTextView avgPxRow = (FDTTextView) pLayout.findViewById(R.id.avgpx);
                if (avgPxRow != null) {
                    if (avgPx != null) {
                        // Concatenation with "" turns field h into its default string form, and
                        // "--" is shown when there is no average-price data.
                        avgPxRow.setFDTText(avgPx.h + "");
                    } else {
                        avgPxRow.setFDTText("--");
                    }

                    // Sets the chart type, then replaces layer 0 with two layers. An AVG layer in
                    // a fixed yellow is added first and a DAILY layer second, both taking the
                    // item's B() value as yesterday's close.
                    pChart.setChartType(com.gallerex.core.manager.data.d.b_2.a_2.CP_DC);
                    pChart.removeLayer(0);
                    Layer avgLayer = new Layer(Layer.ChartTypeEnum.AVG, new RectF(0, 0, 1, 1), "Avg");
                    avgLayer.setColor(Color.parseColor("#FFC400"));
                    avgLayer.setYesterClose((float) pItem.B());
                    avgLayer.showYesterClose(true);
                    // Only the AVG layer switches its coordinates off. The DAILY layer keeps the
                    // default.
                    avgLayer.isShowCoordinate(false);
                    pChart.addLayer(avgLayer);

                    Layer dailyLayer = new Layer(Layer.ChartTypeEnum.DAILY, new RectF(0, 0, 1, 1), "Daily");
                    dailyLayer.setColor(BaseApplication.j().getResources()
                            .getColor(R.color.portfolio_chart_line_color));
                    dailyLayer.setYesterClose((float) pItem.B());
                    dailyLayer.showYesterClose(true);
                    pChart.addLayer(dailyLayer);
                    // Data is queried only after both layers are in place, so each layer gets data
                    // for the new setup.
                    pChart.queryData();
                }
            } else {
                super.customAppendChart(pLayout, pChart, pKey, pItem);
            }
        }
    }

    /**
     * Account page for the same pager. Like the portfolio page, it inserts its own title bar into
     * the outer m_TitleBar, and it also covers its content with a full-size LoginCheckView. It is
     * an inner class for the same reason, with the lint check silenced the same way.
     */
    @SuppressLint("ValidFragment")
    public class Fragment_Account_Multiple_Market extends Fragment_Me_Account implements com.gallerex.d.a_2 {

        public Fragment_Account_Multiple_Market() {
            super();

        }

        @Override
        public void onResume() {
            super.onResume();

            // Arguments are the shared m_Bundle. When LoginCheckView.a accepts the view and "RESET
            // ACCOUNT" is present, the account is reset once and the key is removed so later
            // resumes skip it.
            if (LoginCheckView.a(getView()) && getArguments() != null
                    && getArguments().containsKey("RESET ACCOUNT")) {
                super.accountReset();
                getArguments().remove("RESET ACCOUNT");
            }
        }

        @Override
        protected void addContractGroupId() {

            // While the service check f().e() is false, only a toast appears. Otherwise C()
            // chooses between the add-contract view, which gets the shared group id, and a second
            // view opened with no bundle.
            if (!ForexApplication.getInstance2()
                    .H()
                    .f()
                    .e()) {
                showToast(getString(R.string.lts_updating), false);
            } else {
                if (ForexApplication
                        .E()
                        .H()
                        .f()
                        .C()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("AddContract_GroupID", Fragment_Trades_Multiple_Market.this.m_CurrentGroupID);
                    BaseApplication.getInstance()
                            .getNetworkManager()
                            .showView(0x00018688, bundle, false);
                } else {
                    BaseApplication.getInstance()
                            .getNetworkManager()
                            .showView(0x00011171, null, false);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Set before super.onCreateView so the base view is built in standalone mode.
            this.isAlone = true;
            ViewGroup ret = (ViewGroup) super.onCreateView(inflater, container,
                    savedInstanceState);
            // Removes any bar from an earlier instance before inserting this one at index 0. The
            // textView1 inside the bar is hidden, and changeTitle later toggles the bar as a
            // whole.
            if (Fragment_Trades_Multiple_Market.this.m_AccountTitleBar != null) {
                Fragment_Trades_Multiple_Market.this.m_TitleBar.removeView(Fragment_Trades_Multiple_Market.this.m_AccountTitleBar);
            }
            Fragment_Trades_Multiple_Market.this.m_AccountTitleBar = getTitleBar();
            Fragment_Trades_Multiple_Market.this.m_AccountTitleBar.setVisibility(View.INVISIBLE);
            Fragment_Trades_Multiple_Market.this.m_AccountTitleBar.findViewById(R.id.textView1)
                    .setVisibility(View.INVISIBLE);
            Fragment_Trades_Multiple_Market.this.m_TitleBar.addView(Fragment_Trades_Multiple_Market.this.m_AccountTitleBar, 0);
            Fragment_Trades_Multiple_Market.this.m_AccountTitleBar.setVisibility(View.INVISIBLE);
            // Added last and MATCH_PARENT, so it is drawn above the account content. Setting a
            // click listener, even an empty one, makes it clickable, so touches stop at it instead
            // of reaching the views below.
            LoginCheckView view = new LoginCheckView(ret.getContext());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            view.setId(R.id.login_check_view);
            ret.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return ret;
        }

        @Override
        public void onMarketChanged(String pLastMkt, String pNewMkt) {
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        /**
         * Same as the portfolio page: pauses before the switch and prints and ignores any failure.
         */
        @Override
        public void beforeMarketChanged(String pMkt) {
            try {
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterMarketChanged(String pNewMkt) {
        }
    }

    /**
     * Posted to the title bar's queue, so it runs on the UI thread after pending work such as
     * pages inserting their bars. The portfolio index shows only the portfolio bar, the account
     * index shows only the account bar, and any other index hides both. Each bar is null-checked
     * because it exists only after its page has created its view.
     */
    protected void changeTitle(final int tabIndex) {
        if (tabIndex == PORTFOLIO_INDEX) {
            m_TitleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (m_PortfolioTitleBar != null
                            && m_PortfolioTitleBar.getVisibility() != View.VISIBLE) {
                        m_PortfolioTitleBar.setVisibility(View.VISIBLE);
                    }
                    if (m_AccountTitleBar != null
                            && m_AccountTitleBar.getVisibility() != View.INVISIBLE) {
                        m_AccountTitleBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else if (tabIndex == ACCOUNT_INDEX) {
            m_TitleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (m_PortfolioTitleBar != null
                            && m_PortfolioTitleBar.getVisibility() != View.INVISIBLE) {
                        m_PortfolioTitleBar.setVisibility(View.INVISIBLE);
                    }
                    if (m_AccountTitleBar != null
                            && m_AccountTitleBar.getVisibility() != View.VISIBLE) {
                        m_AccountTitleBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Any index other than the two page indexes hides both bars.
            m_TitleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (m_PortfolioTitleBar != null
                            && m_PortfolioTitleBar.getVisibility() != View.INVISIBLE) {
                        m_PortfolioTitleBar.setVisibility(View.INVISIBLE);
                    }
                    if (m_AccountTitleBar != null
                            && m_AccountTitleBar.getVisibility() != View.INVISIBLE) {
                        m_AccountTitleBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public AppDefine.AnalyticsClass getEventAnalyticsClass() {
        AppDefine.AnalyticsClass ret = null;
        com.gallerex.core.manager.data.d.c_2 tCurrMkt = ForexApplication.getInstance2().H().d();
        if (tCurrMkt != null) {
            // Maps the current market's kind to an analytics class for FX, FC, FT or SC. A kind
            // outside these four leaves null, and only a missing market falls back to the base
            // class.
            switch (tCurrMkt.d()) {
                case FX:
                    ret = AppDefine.AnalyticsClass.Fragment_FX_Portfolio;
                    break;
                case FC:
                    ret = AppDefine.AnalyticsClass.Fragment_FC_Portfolio;
                    break;
                case FT:
                    ret = AppDefine.AnalyticsClass.Fragment_FT_Portfolio;
                    break;
                case SC:
                    ret = AppDefine.AnalyticsClass.Fragment_SC_Portfolio;
                    break;
            }
        } else {
            ret = super.getEventAnalyticsClass();
        }
        return ret;
    }

    /**
     * ColorDrawable with no colour, so nothing shows. The bounds in setPortfolioTabDrawable still
     * come out square, as the worked example there shows.
     */
    private void setPortfolioTabDrawableEmpty() {
        setPortfolioTabDrawable(new ColorDrawable());
    }

    /**
     * "On" icon, shown while the group popup is usable.
     */
    private void setPortfolioTabDrawableOn() {

        setPortfolioTabDrawable(getActivity().getResources().getDrawable(R.drawable.icon_portfolio_selectportfolio_n));
    }

    /**
     * "Off" icon, shown while the group popup is open, and swapped back by the popup's onDismiss.
     */
    private void setPortfolioTabDrawableOff() {
        setPortfolioTabDrawable(getActivity().getResources().getDrawable(R.drawable.icon_portfolio_selectportfolio_f));
    }

    private void setPortfolioTabDrawable(Drawable drawable) {

        // Width is 80% of the tab title size, and height keeps the drawable's aspect ratio,
        // evaluated left to right in integer math. Example: title 40 and a 30x20 icon give width
        // 32 and height 40*20*8/30/10 = 21. A ColorDrawable reports -1 for both sizes, so the
        // signs cancel and it gets 32x32 with no division by zero.
        int nHeight = m_FDTTabControl.getTitleSize();
        drawable.setBounds(0, 0, nHeight * 8 / 10, nHeight * drawable.getIntrinsicHeight() * 8 / drawable.getIntrinsicWidth() / 10);
        // Tab 0 is the portfolio tab. The icon goes on the right of its title with a gap sized by
        // d_2.a(5).
        m_FDTTabControl.getTabItem(0)
                .setCompoundDrawablePadding((int) d_2.a(5));
        m_FDTTabControl.getTabItem(0)
                .setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Replaces the portfolio tab title, tab 0.
     */
    private void setPortfolioTabText(String pText) {
        m_FDTTabControl.getTabItem(0)
                .setTitle(pText);
    }

    /**
     * The FrameLayout built in init. It is null until onCreateView has run, and both pages add
     * their bars into it.
     */
    @Override
    public View getTitleBar() {
        return m_TitleBar;
    }

    @Override
    public void loginOK() {
        // Only the page the pager currently shows is told. The getters return null unless that
        // page is resumed, so a page that is not resumed misses this call, and the tip check runs
        // either way.
        if (m_ViewPager != null) {
            int index = m_ViewPager.getCurrentItem();
            if (index == PORTFOLIO_INDEX) {
                Fragment_Portfolio f = getPortfolioFragment();
                if (f != null) {
                    f.loginOK();
                }
            } else if (index == ACCOUNT_INDEX) {
                Fragment_Me_Account f = getAccountFragment();
                if (f != null) {
                    f.loginOK();
                }
            }
        }
        showTip();
    }

    /**
     * The panel always updates. Only a resumed portfolio page gets the event, and the account page
     * is not told.
     */
    @Override
    public void netChange(final com.gallerex.common.net.a_2 pEvent) {

        setNetworkPanelVisibility(pEvent);
        Fragment_Portfolio fragment = getPortfolioFragment();
        if (fragment != null && fragment.isResumed()) {
            fragment.netChange(pEvent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on m_Bundle is never null, which getDisplayTab and init rely on.
        m_Bundle = getArguments();
        if (m_Bundle == null) {
            m_Bundle = new Bundle();
        }
    }

    private void init() {
        // Must run before the "mkt" key is removed below, because getDisplayTab treats "mkt" as a
        // request for the portfolio page.
        m_DefaultFragment = getDisplayTab();
        m_DefaultMarket = ForexApplication.getInstance2()
                .H()
                .d()
                .d();
        // A "mkt" argument is read once and then removed, so a recreated view does not apply it
        // again. The app only switches market when the requested one differs from the current one.
        if (m_Bundle.getString("mkt") != null) {
            m_DefaultMarket = e_2.b(m_Bundle);
            m_Bundle.remove("mkt");
            if (m_DefaultMarket != ForexApplication.getInstance2()
                    .H()
                    .d()
                    .d()) {
                ForexApplication
                        .E()
                        .H()
                        .f(b_2
                                .b()
                                .e()
                                .c(m_DefaultMarket.name()));
            }
        } else {
            // Without "mkt", the app's current market is kept.
            m_DefaultMarket = ForexApplication.getInstance2()
                    .H()
                    .d()
                    .d();
        }

        // A fresh title bar is built on every onCreateView. Pages created afterwards insert their
        // bars into this instance.
        m_TitleBar = new FrameLayout(getActivity());
        m_TitleBar.setBackgroundResource(R.color.sys_bg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) d_2.a(50));
        m_TitleBar.setLayoutParams(params);

        // Login-in-progress message, hidden until showLoginMsg is called. It fills the bar except
        // for side margins sized by d_2.a(80), so the bar's edges stay uncovered.
        m_FdtTvLoginMsg = new FDTFontText(getActivity());
        m_FdtTvLoginMsg.setFontType(FDTFontText.FONT_TYPE.DIN_ALTERNATE_BOLD);
        m_FdtTvLoginMsg.setText(R.string.portfolio_updating);
        m_FdtTvLoginMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                d_2.a(17));
        m_FdtTvLoginMsg.setTextColor(Color.WHITE);
        m_FdtTvLoginMsg.setGravity(Gravity.CENTER);
        m_FdtTvLoginMsg.setBackgroundResource(R.color.sys_bg);
        m_FdtTvLoginMsg.setVisibility(View.GONE);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        param.leftMargin = (int) d_2.a(80);
        param.rightMargin = (int) d_2.a(80);
        m_TitleBar.addView(m_FdtTvLoginMsg, param);

        // Centred in the bar. A pick here is a user-initiated switch, so updateMarket gets byUser
        // true, and the title bars are then re-synced for the current page.
        FDTChangeMarketView changeMarketView = new FDTChangeMarketView(getActivity());
        changeMarketView.setListener(new FDTChangeMarketView.a_2() {
            @Override
            public void changeMarket(String pMarket) {
                updateMarket(pMarket, true);
                changeTitle(m_ViewPager.getCurrentItem());
            }
        });
        FrameLayout.LayoutParams marketParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        marketParam.gravity = Gravity.CENTER;
        m_TitleBar.addView(changeMarketView, marketParam);
    }


    private void showLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            // Posting runs the change on the view's UI thread, whichever thread the login event
            // arrives on. bringToFront puts the message above the change-market view added after
            // it.
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.VISIBLE);
                    m_FdtTvLoginMsg.bringToFront();
                }
            });
        }
    }

    /**
     * Counterpart of showLoginMsg, also posted to the view's UI thread.
     */
    private void hideLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.GONE);
                }
            });

        }
    }

    private void checkIsLTSOnService() {
        // Does nothing before the view exists. The update message shows while f().e() is false and
        // hides when it is true, and the change runs on the current activity's UI thread.
        if (getView() != null) {
            if (ForexApplication
                    .E()
                    .H()
                    .f()
                    .e()) {
                BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_tvUpdateMsg.setVisibility(View.GONE);
                    }
                });
            } else {
                BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_tvUpdateMsg.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * "account" wins over "mkt" and is consumed here, while "mkt" is left in place for init to
     * read and remove. Example: arguments {mkt, account} give ACCOUNT_INDEX and keep "mkt". With
     * neither key, the last selected page is returned, which is 0 at first.
     */
    private int getDisplayTab() {
        int index = 0;
        if (m_Bundle.containsKey("account")) {
            index = ACCOUNT_INDEX;
            m_Bundle.remove("account");
        } else if (m_Bundle.containsKey("mkt")) {
            index = PORTFOLIO_INDEX;
        } else {
            index = m_DefaultFragment;
        }
        return index;
    }

    public void onEvent(com.gallerex.core.manager.connect.c_2.a_2 pEvent) {
        com.gallerex.common.f.a_2.b("Fragment_Trades_Multiple_Market",
                "Event_MarketListChange::", pEvent.a);
        // The list is copied so the dialog callback keeps its own contents. An empty list is
        // ignored, and no dialog appears while the current market is still listed.
        final ArrayList<String> tMarketList = new ArrayList<String>(pEvent.a);
        // Current market is no longer offered: ask the user, then switch to the first available one
        if (!tMarketList.isEmpty() && !tMarketList.contains(m_DefaultMarket.name())) {
            // Example: list [FC, SC] while the current market is FX shows the alert, and pressing
            // OK calls updateMarket("FC", false), a switch not made by the user.
            String title = getString(R.string.sys_alert);
            String message = getString(R.string.market_not_support_msg);
            ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
            buttons.add(new BaseActivity.DialogButton(R.string.sys_ok, "0",
                    new BaseActivity.DialogButton.DismissCallback() {
                        @Override
                        public void beforeDismiss() {
                            // The fragment may be detached by the time the dialog is dismissed, so
                            // the switch is skipped when there is no activity.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMarket(tMarketList.get(0), false);
                                        changeTitle(m_ViewPager.getCurrentItem());
                                    }
                                });
                            }
                        }
                    }));
            ForexApplication.getInstance2().getMainActivity().showMessage(title, message, buttons);
        }
    }

    public void onEvent(com.gallerex.core.manager.connect.e_2.g pEvent) {
        // Acts only when the current market's a() accepts the event's value. In that case it
        // refreshes the update message and forwards the event to a resumed portfolio page.
        if (ForexApplication.getInstance2()
                .H()
                .d()
                .a(pEvent.a)) {
            checkIsLTSOnService();
            Fragment_Portfolio fragment = getPortfolioFragment();
            if (fragment != null && fragment.isResumed()) {
                fragment.onEvent(pEvent);
            }
        }
    }

    /**
     * Unlike the event type above, this one is forwarded without a market check.
     */
    public void onEvent(com.gallerex.core.manager.connect.e_2.h pEvent) {
        checkIsLTSOnService();
        Fragment_Portfolio fragment = getPortfolioFragment();
        if (fragment != null && fragment.isResumed()) {
            fragment.onEvent(pEvent);
        }
    }

    /**
     * Also forwarded without a market check.
     */
    public void onEvent(com.gallerex.core.manager.connect.e_2.i pEvent) {
        checkIsLTSOnService();
        Fragment_Portfolio fragment = getPortfolioFragment();
        if (fragment != null && fragment.isResumed()) {
            fragment.onEvent(pEvent);
        }
    }

    /**
     * LOGIN_ING shows the login message, and every other login state hides it.
     */
    public void onEvent(com.gallerex.core.manager.data.c.a_2.d_2 pEvent) {
        if (pEvent.a == com.gallerex.core.manager.data.c.a_2.h.LOGIN_ING) {
            showLoginMsg();
        } else {
            hideLoginMsg();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come first, because the pages the adapter creates below insert their title bars
        // into the m_TitleBar that init builds.
        init();

        View rootView = inflater.inflate(R.layout.trades_multiple_market,
                container, false);

        m_tvUpdateMsg = (TextView) rootView
                .findViewById(R.id.trades_multiple_market_tv_update_msg);
        m_PanelNoNetwork = rootView
                .findViewById(R.id.trades_multiple_market_panel_no_network_msg);

        m_PanelNoNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showView(66664, null, false);
            }
        });
        // The tab control is configured but set to GONE. The titles are given in page-index order,
        // and canRepeatTrigger lets a second tap on the active tab reach onSameTabClick.
        m_FDTTabControl = (FDTTabControl) rootView
                .findViewById(R.id.trades_multiple_market_tab);
        m_FDTTabControl.setVisibility(View.GONE);
        m_FDTTabControl.canRepeatTrigger(true);
        m_FDTTabControl.setTitleSize((int) d_2.a(15));
        m_FDTTabControl
                .setFocusColor(BaseApplication.getInstance()
                        .getResources()
                        .getColor(R.color.sys_tab_text_focus));
        m_FDTTabControl
                .setBackgroundColor(BaseApplication.getInstance()
                        .getResources()
                        .getColor(R.color.sys_lightGray));
        m_FDTTabControl.setData(
                BaseApplication.getInstance().getString(R.string.portfolio_list_titlebar), c_2
                        .j()
                        .getString(R.string.account_title));
        setPortfolioTabDrawableEmpty();
        m_FDTTabControl.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onSameTabClick(int pIndex, final FDTTabControl.TabItem pItem) {
                // The group popup opens only when b_2.b().g().t() is true and the portfolio tab is
                // tapped again. If the portfolio page is not resumed, nothing happens.
                if (b_2.b().g().t() &&
                        pIndex == PORTFOLIO_INDEX) {

                    final Fragment_Portfolio fragment = getPortfolioFragment();
                    if (fragment == null) {
                        return;
                    }

                    final Popup_Bubble_Select portfolioGroupList = new Popup_Bubble_Select();
                    ArrayList<Popup_Bubble_Select.BubbleSelectItem> portfolioGroupData = new ArrayList<Popup_Bubble_Select.BubbleSelectItem>();
                    final String currentGroupId = fragment.getCurrentGroupID();
                    // Stays 0 when the current group is not in the list, so the first group is
                    // focused.
                    int focusindex = 0;

                    // Each group becomes one popup item named by b() and coded by a(). If there
                    // are no groups, no popup is built or shown.
                    ArrayList<com.gallerex.core.manager.data.d.d_2.e_2> tList = b_2.b().e()
                            .c()
                            .a();
                    int length = tList.size();
                    if (tList != null && tList.size() > 0) {
                        for (int i = 0; i < length; i++) {
                            com.gallerex.core.manager.data.d.d_2.e_2 data = tList.get(i);
                            portfolioGroupData.add(portfolioGroupList
                                    .new BubbleSelectItem(data.b(), data.a()));
                            if (data.a().equals(currentGroupId)) {
                                focusindex = i;
                            }
                        }
                        // Trailing entry coded "EDIT_GROUP_TAG". It is drawn by a custom getView
                        // rather than the default item view.
                        portfolioGroupData.add(portfolioGroupList.new BubbleSelectItem(c_2
                                .j()
                                .getString(R.string.multiple_portfolio_edit_group),"EDIT_GROUP_TAG"){
                            @Override
                            public View getView(Context context, boolean pFavorite){
                                LinearLayout out = new LinearLayout(context);
                                out.setOrientation(LinearLayout.VERTICAL);
                                TextView tv  = new TextView(context);
                                // Builds a rounded button from the popup's own size fields. It has
                                // a sys_bg border, a white background normally and light gray when
                                // touched or focused, and sys_bg text in every state.
                                float roundRadius = this.m_fRoundRadius;
                                int roundColor =
                                        BaseApplication.getInstance()
                                                .getResources()
                                                .getColor(R.color.sys_bg);
                                int px = (int) d_2.a(1);
                                GradientDrawable defaultBg = new GradientDrawable();
                                // setCornerRadii takes an x and a y radius for each of the four
                                // corners, so the eight equal values round every corner the same.
                                defaultBg
                                        .setCornerRadii(new float[]{
                                                roundRadius,
                                                roundRadius,
                                                roundRadius,
                                                roundRadius,
                                                roundRadius,
                                                roundRadius,
                                                roundRadius,
                                                roundRadius});
                                // Dash width and gap of 0 draw a solid border.
                                defaultBg.setStroke(px, roundColor, 0F, 0F);
                                defaultBg.setColor(Color.WHITE);

                                GradientDrawable touchBg = new GradientDrawable();
                                touchBg.setCornerRadii(new float[]{
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius});
                                touchBg.setStroke(px, roundColor, 0F, 0F);
                                touchBg.setColor(com.gallerex.a.c_2
                                        .j()
                                        .getResources()
                                        .getColor(R.color.sys_lightGray));

                                GradientDrawable focusBg = new GradientDrawable();
                                focusBg.setCornerRadii(new float[]{
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius,
                                        roundRadius});
                                focusBg.setStroke(px, roundColor, 0F, 0F);
                                focusBg.setColor(com.gallerex.a.c_2
                                        .j()
                                        .getResources()
                                        .getColor(R.color.sys_lightGray));
                                // The three backgrounds are combined into one StateListDrawable by
                                // d_2.a. The text colour list uses roundColor for all four states,
                                // so the text never changes colour.
                                StateListDrawable drawable = d_2
                                        .a(defaultBg,
                                                touchBg,
                                                focusBg);
                                ColorStateList colorDrawable = d_2
                                        .a(roundColor,
                                                roundColor,
                                                roundColor,
                                                roundColor);

                                tv.setBackgroundDrawable(drawable);
                                tv.setTextColor(colorDrawable);

                                tv.setText(c_2
                                        .j()
                                        .getString(R.string.multiple_portfolio_edit_group));
                                tv.setSingleLine(true);
                                tv.setGravity(Gravity.CENTER);
                                tv.setIncludeFontPadding(false);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        this.m_nTextSize);
                                // Item height comes from m_nItemHeight, with m_nMargin on all four
                                // sides.
                                LinearLayout.LayoutParams outParams = new
                                        LinearLayout
                                                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        this.m_nItemHeight);
                                outParams.setMargins(this.m_nMargin, this.m_nMargin, this.m_nMargin, this.m_nMargin);
                                out.addView(tv,outParams);

                                return out;
                            }
                        });
                        // Focuses the current group, or the first item when it was not found.
                        portfolioGroupList.setData(portfolioGroupData,
                                focusindex);

                        portfolioGroupList
                                .setListener(new Popup_Bubble_Select.IPopupBubbleSelect() {

                                    // Restores the "on" icon that was swapped to "off" just before
                                    // the popup opened.
                                    @Override
                                    public void onDismiss() {
                                        setPortfolioTabDrawableOn();
                                    }

                                    @Override
                                    public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem pItem) {
                                        // The edit entry is handled separately from group items.
                                        // While f().e() is false, only a toast appears on a
                                        // resumed portfolio page.
                                        if("EDIT_GROUP_TAG".equals(pItem.getCode())){
                                            if (!ForexApplication
                                                    .E()
                                                    .H()
                                                    .f()
                                                    .e()) {
                                                final Fragment_Portfolio f = getPortfolioFragment();
                                                if (f != null) {
                                                    f.showToast(
                                                            getString(R.string.lts_updating),
                                                            false);
                                                }
                                            } else {
                                                // If G().g().m() or C() is false, it falls back to
                                                // the same view that addContractGroupId opens in
                                                // that case. Otherwise it opens the group editor
                                                // with an empty bundle and logs Edit/Group
                                                // analytics.
                                                if(!ForexApplication.getInstance2().G().g().m() ||
                                                        !ForexApplication
                                                                .E()
                                                                .H()
                                                                .f()
                                                                .C()){
                                                    BaseApplication.getInstance()
                                                            .getNetworkManager().showView(0x00011171, null,
                                                            false);
                                                } else {
                                                    Bundle bundle = new Bundle();

                                                    BaseApplication.getInstance()
                                                            .getNetworkManager()
                                                            .showView(0x00015003, bundle,
                                                                    false);
                                                    BaseApplication.getInstance()
                                                            .a(getEventAnalyticsClass(),
                                                                    AppDefine.AnalyticsCategory.Portfolio
                                                                            .getName(),
                                                                    "Edit",
                                                                    "Group");
                                                }
                                            }
                                        } else {
                                            // Any other item is a group id. It is written to the
                                            // shared field and passed to changeGroup, whose
                                            // override writes it again, and the switch is logged.
                                            // Nothing happens if the page is not resumed.
                                            final Fragment_Portfolio f = getPortfolioFragment();
                                            if (f != null) {
                                                m_CurrentGroupID = pItem.getCode();
                                                f.changeGroup(pItem
                                                        .getCode());
                                                BaseApplication.getInstance()
                                                        .a(getEventAnalyticsClass(),
                                                                AppDefine.AnalyticsCategory.Portfolio
                                                                        .getName(),
                                                                "Switch",
                                                                "Group");
                                            }
                                        }
                                    }

                                });
                        // The icon reads "off" while the popup is open, and the popup is anchored
                        // to the tapped tab's rectangle.
                        setPortfolioTabDrawableOff();
                        portfolioGroupList.show(pItem.getRect());
                    }

                }
            }

            @Override
            public void onTabChange(int tabIndex, FDTTabControl.TabItem pItem) {
                // Moves the pager without animation. The page listener below then syncs the tab
                // and title.
                m_ViewPager.setCurrentItem(tabIndex, false);
            }
        });
        m_ViewPager = (ViewPager) rootView
                .findViewById(R.id.trades_multiple_market_viewPager);

        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pArg0) {
                // Remembers the page for getDisplayTab, syncs the tab selection, and clears the
                // portfolio icon on any page other than the portfolio page. Title bars are
                // switched last.
                m_DefaultFragment = pArg0;
                m_FDTTabControl.setSelected(pArg0, true);
                if (pArg0 != 0) {
                    setPortfolioTabDrawableEmpty();
                }
                changeTitle(pArg0);

            }

            @Override
            public void onPageScrolled(int pArg0, float pArg1, int pArg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pArg0) {

            }
        });

        // Uses the child fragment manager, so the pages are nested in this fragment and follow its
        // lifecycle.
        m_TradesPagerAdapter = new TradesPagerAdapter(
                getChildFragmentManager());
        m_ViewPager.setAdapter(m_TradesPagerAdapter);

        return rootView;
    }

    /**
     * Builds a network event from the current availability and network type read through the net
     * c_2 helpers, then applies it like a received event.
     */
    private void setNetworkPanelVisibility() {
        com.gallerex.common.net.c_2.c(BaseApplication.getInstance());
        boolean isAvailable = com.gallerex.common.net.c_2.a(BaseApplication.getInstance());
        com.gallerex.common.net.b_2 networkType = com.gallerex.common.net.c_2.b(c_2
                .j());
        com.gallerex.common.net.a_2 pEvent = new com.gallerex.common.net.a_2(
                isAvailable, networkType);
        setNetworkPanelVisibility(pEvent);
    }

    private void setNetworkPanelVisibility(final com.gallerex.common.net.a_2 pEvent) {
        if (m_PanelNoNetwork != null) {
            m_PanelNoNetwork.post(new Runnable() {

                @Override
                public void run() {
                    if (m_PanelNoNetwork != null) {
                        // The panel hides when the event reports the network available and shows
                        // otherwise. The work is posted to run on the panel's UI thread.
                        if (pEvent.a()) {
                            m_PanelNoNetwork.setVisibility(View.GONE);
                        } else {
                            m_PanelNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }
    }

    private String getMarketName(String pMkt) {
        a_2.b_2 tMarket = a_2.b_2.getAppMarket(pMkt);
        String marketName = "?";
        // Returns "?" when the code is null or maps to no market. Otherwise it returns the
        // market's display name.
        if (tMarket != null && pMkt != null) {
            marketName = tMarket.getMarketName(BaseApplication.getInstance());
        }
        return marketName;
    }

    /**
     * Logs a Switch event labelled "Market_" plus the code, for example "Market_FC". byUser does
     * not change the event.
     */
    protected void statisticMarketSwitch(String pMkt, boolean byUser) {
        c_2
                .j()
                .a(getEventAnalyticsClass(),
                        AppDefine.AnalyticsCategory.Portfolio
                                .getName(),
                        "Switch",
                        "Market_"
                                + pMkt);

    }

    /**
     * Without force, nothing is rebuilt when pMkt equals the current market.
     */
    protected void updateMarket(final String pMkt, final boolean byUser) {
        updateMarket(pMkt, byUser, false);
    }

    protected void updateMarket(final String pMkt, final boolean byUser, boolean pForce) {
        String tCurrentMarket = ForexApplication.getInstance2()
                .H()
                .d()
                .c();
        // Runs on every call, even without a switch, so m_DefaultMarket and the label follow the
        // app market.
        m_DefaultMarket = a_2.b_2.getAppMarket(tCurrentMarket);
        if (m_FdtTvMarket != null) {
            m_FdtTvMarket.setText(getMarketName(pMkt));
        }

        // Example: current "FX" with pMkt "FC" switches. pMkt "FX" or null without force only
        // refreshes the fields above.
        if (pForce || (pMkt != null && !pMkt.equals(tCurrentMarket))) {
            int index = m_ViewPager.getCurrentItem();
            // Only pages implementing com.gallerex.d.a_2 get the before, on and after market-change
            // calls.
            com.gallerex.d.a_2 pageFragment = null;
            // getFragmentByIndex goes through instantiateItem, so it returns the existing page for
            // the current index, or creates one.
            Fragment fragment = getFragmentByIndex(index);
            if (fragment != null && fragment instanceof com.gallerex.d.a_2) {
                pageFragment = (com.gallerex.d.a_2) fragment;
            }
            if (pageFragment != null) {
                // Called with the old market while the old page and adapter are still in place.
                pageFragment.beforeMarketChanged(tCurrentMarket);
            }
            // The app market changes here, between beforeMarketChanged and onMarketChanged.
            ForexApplication
                    .E()
                    .H()
                    .f(b_2
                            .b()
                            .e()
                            .c(pMkt));
            // Re-read from the app, so m_DefaultMarket reflects what the app actually switched to.
            m_DefaultMarket = ForexApplication.getInstance2()
                    .H()
                    .d()
                    .d();

            if (pageFragment != null) {
                pageFragment.onMarketChanged(tCurrentMarket, pMkt);
            }

            // A new adapter makes the pager drop the old pages and create new ones through
            // getItem. The new pages pick layouts for the new market and reinsert their title
            // bars.
            m_TradesPagerAdapter = new TradesPagerAdapter(
                    Fragment_Trades_Multiple_Market.this
                            .getChildFragmentManager());
            m_ViewPager.setAdapter(m_TradesPagerAdapter);
            // Restores the index that was current before the rebuild, without animation.
            m_ViewPager.setCurrentItem(index, false);
            m_TradesPagerAdapter.notifyDataSetChanged();
            if (pageFragment != null) {
                // afterMarketChanged goes to the page instance captured before the rebuild, not to
                // the new one.
                pageFragment.afterMarketChanged(pMkt);
            }
            // Logs the switch and refreshes the update message for the new market's service state.
            statisticMarketSwitch(pMkt, byUser);
            checkIsLTSOnService();
        }
    }

    /**
     * Creates the inner pages and gives each the shared m_Bundle as arguments. getCount reports
     * one page, so the pager pages only position 0, while getFragmentByIndex calls instantiateItem
     * with explicit indexes.
     */
    private class TradesPagerAdapter extends FragmentStatePagerAdapter {

        private TradesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than the two page indexes yield null.
            Fragment ret = null;
            if (position == PORTFOLIO_INDEX) {
                ret = new Fragment_Portfolio_Multiple_Market();
                ret.setArguments(m_Bundle);
            } else if (position == ACCOUNT_INDEX) {
                ret = new Fragment_Account_Multiple_Market();
                ret.setArguments(m_Bundle);
            }

            return ret;
        }

        @Override
        public int getCount() {
            return 1;
        }

        // Removes the saved page fragments instead of restoring them
        @Override
        public void restoreState(Parcelable pState, ClassLoader pLoader) {
            // FragmentStatePagerAdapter saves page fragments under keys starting with "f". Each
            // one found is removed in a single transaction, and the base restoreState is not
            // called, so getItem builds fresh pages.
            try {
                FragmentTransaction trans = getChildFragmentManager()
                        .beginTransaction();
                if (pState != null) {
                    Bundle bundle = (Bundle) pState;
                    String key;
                    for (String keys : bundle.keySet()) {
                        key = keys;
                        if (key.startsWith("f")) {
                            Fragment f = getChildFragmentManager()
                                    .getFragment(bundle, key);
                            if (f != null) {
                                trans.remove(f);
                            } else {
                                Log.w("TradesPagerAdapter",
                                        "Bad fragment at key " + key);
                            }
                        }
                    }
                    // commitAllowingStateLoss does not throw if the manager's state was already
                    // saved. Executing pending transactions at once makes the removals take effect
                    // before the pager asks for pages, and any exception is printed and ignored.
                    trans.commitAllowingStateLoss();
                    getChildFragmentManager()
                            .executePendingTransactions();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on the two event buses that the onEvent handlers listen to. The login message
        // is set from the current login state, so a login that began while paused still shows.
        ForexApplication.getInstance2()
                .G()
                .g()
                .getEventBus().a(this);
        if (ForexApplication.getInstance2()
                .G()
                .g()
                .u() == com.gallerex.core.manager.data.c.a_2.h.LOGIN_ING) {
            showLoginMsg();
        } else {
            hideLoginMsg();
        }
        ForexApplication.getInstance2()
                .H()
                .getEventBus().a(this);

        // Uses the tab control's current item to show the matching title bar, then refreshes the
        // update message and tip.
        changeTitle(m_FDTTabControl.getCurrentItem());

        checkIsLTSOnService();
        showTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from both buses, so no onEvent handler runs while paused.
        ForexApplication.getInstance2()
                .G()
                .g()
                .getEventBus().b(this);
        ForexApplication.getInstance2()
                .H()
                .getEventBus().b(this);
    }

    /**
     * Returns null unless the page at ACCOUNT_INDEX exists, is resumed and is an account fragment.
     * Callers treat null as "do nothing".
     */
    private Fragment_Me_Account getAccountFragment() {

        BaseFragment fragment = getFragmentByIndex(ACCOUNT_INDEX);
        if (fragment != null && fragment.isResumed() && fragment instanceof Fragment_Me_Account) {
            return (Fragment_Me_Account) fragment;
        }
        return null;
    }

    /**
     * Same rule for the portfolio page: null unless it is resumed and of the right type.
     */
    private Fragment_Portfolio getPortfolioFragment() {
        BaseFragment fragment = getFragmentByIndex(PORTFOLIO_INDEX);
        if (fragment != null && fragment.isResumed() && fragment instanceof Fragment_Portfolio) {
            return (Fragment_Portfolio) fragment;
        }
        return null;
    }

    public BaseFragment getFragmentByIndex(int pIndex) {
        if (m_TradesPagerAdapter != null && m_ViewPager != null) {
            // Needs both the adapter and the pager, and returns null before onCreateView. The
            // result is null when the page is not a BaseFragment.
            Object f = m_TradesPagerAdapter
                    .instantiateItem(m_ViewPager, pIndex);
            if (f != null && f instanceof BaseFragment) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && m_IvArrow != null) {
        }
    }

    /**
     * Forwards a repeat tap on this screen's tab to a resumed portfolio page.
     */
    @Override
    public void onSameTabClick() {
        super.onSameTabClick();

        Fragment_Portfolio fragment = getPortfolioFragment();
        if (fragment != null && fragment.isResumed()) {
            fragment.onSameTabClick();
        }
    }

    private void showTip(){
        // The "MultiMarketTip" preference defaults to "display". The tip is attempted only after
        // the main activity's b callback reports a dismissal, and only while this fragment is
        // resumed.
        ForexApplication.getInstance2().getMainActivity().b(new MainActivity.a_2() {
            @Override
            public void onDismiss() {

                if (isResumed() && PrefCache.getInstance().getPref("MultiMarketTip", PrefConstants.cacheName, "display").equals("display")){
                    // Marked "showing" before the post, so a second showTip call in the meantime
                    // finds a value other than "display" and skips.
                    PrefCache.getInstance().putPref("MultiMarketTip", "showing" , PrefConstants.cacheName);


                    m_TitleBar.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may pause before the posted task
                            // runs.
                            if (isResumed()) {
                                Popup_Bubble_Tip pop_up_bubble_tip = new Popup_Bubble_Tip();
                                pop_up_bubble_tip.show(m_TitleBar, BaseApplication.getInstance()
                                        .getResources().getString(R.string.
                                                multiple_market_tip));
                                pop_up_bubble_tip.setListener(new Popup_Base.Popup_Base_Listener() {
                                    @Override
                                    public void onDismiss(DialogInterface pDialog) {
                                        // Once the tip is dismissed it is marked "hide". The
                                        // following showTip call then finds a value other than
                                        // "display" and shows nothing.
                                        PrefCache.getInstance().putPref("MultiMarketTip", "hide", PrefConstants.cacheName);

                                        showTip();
                                    }
                                });
                            } else {
                                // If the fragment paused before the tip could show, "showing" goes
                                // back to "display", so the next resume tries again.
                                if (PrefCache.getInstance().getPref("MultiMarketTip", PrefConstants.cacheName, "").equals("showing")) {
                                    PrefCache.getInstance().putPref(
                                            "MultiMarketTip", "display", PrefConstants.cacheName);

                                }
                            }
                        }
                    });
                }
            }
        });

    }

}
