/*
 * Hosts a bottom tab bar of four child fragments and a locked left drawer that lists the current
 * market's portfolio symbol groups. onCreateView inflates the root once and builds the tabs and
 * drawer. setupPortfolioGroup turns the quote manager's groups into drawer rows for GroupAdapter,
 * and tapping a row hands its group to changePortfolioGroup. The fragment listens on several event
 * buses for user, login, favorite-symbol, bundle-download and announcement events: two are
 * registered from onCreate to onDestroy, and the rest from onResume to onPause. onPause saves the
 * current tab index in PrefCache under "TabHost", and onResume restores it and then removes it.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.analytics.Statistics;
import com.gallerex.core.manager.connect.BundleDownloader;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.social.SocialAnnouncement;
import com.gallerex.core.manager.data.social.manager.AnnouncementManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A back press never pops this fragment; it asks whether to leave the app instead.
 */
public class Fragment_Main extends BaseFragment {
    public static final String TAB_HOST_PAGE_INDEX = "tab_host_page_index";
    private MainActivity mActivity;
    FragmentTabHost mTabHost;
    /**
     * Set only by getAnnouncement when the bundle status is not yet OK. While it is set, this
     * fragment stays registered on its client until an OK BundleStatusEvent arrives or onPause
     * runs.
     */
    protected BundleDownloader m_ResourceDownaload;

    private DrawerLayout mDrawer;
    private View mDrawerLeft;
    private ListView mGroupListView;
    /**
     * The backing list of mGroupAdapter. It is refilled in place with clear and addAll, so the
     * adapter keeps the same list reference.
     */
    private List<GroupAble> mGroupAbleArrayList;
    private GroupAdapter mGroupAdapter;


    /**
     * Index i of mImages, mFragmentTags, mFragmentNames and mFragments together describe tab i.
     * initView loops to mImages.length and indexes the other three arrays, so all four must keep
     * the same length and order.
     */
    private int[] mImages = {
            R.drawable.selector_tab_discover,
            R.drawable.selector_tab_portfolio,
            R.drawable.selector_tab_account,
            R.drawable.selector_tab_me
    };

    /**
     * These strings serve as both the tab tags and the child fragment tags. getCurrentFragmentID
     * parses them with Integer.valueOf, and setDisplayTabByViewID compares them with
     * String.valueOf(viewID), so they must stay plain integer strings.
     */
    private String[] mFragmentTags = {
            "99992",
            "99995",
            "99980",
            "99600"
        };

    private int[] mFragmentNames = {
            R.string.menu_discover,
            R.string.menu_portfolio,
            R.string.menu_me,
            R.string.menu_profile,
        };
    private Class[] mFragments = {
            Fragment_Discover.class,
            Fragment_Trades_MultiMarket.class,
            Fragment_Me_Account.class,
            Fragment_Me_New.class,
        };

    /**
     * An empty marker event. When it is delivered on a bus this fragment is registered to,
     * onEvent(Event_Portfolio) opens the drawer.
     */
    public static class Event_Portfolio {

    }

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister(this) calls in onDestroy, so these two buses span create to
        // destroy.
        // The buses used in onResume are paired with onPause instead.
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
        DataManager.getInstance().getStore().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is kept for showFinishDialog, which shows the leave-app dialog through it.
        mActivity = ForexApplication.getInstance2().getMainActivity();
        // The root view is inflated once and reused on later onCreateView calls (taken out of the
        // container it may still be leaving, when a page above goes back at once). Tabs, drawer and
        // adapter are set up only the first time.
        if (mRootView != null && mRootView.getParent() != null) {
            // A view can have only one parent, so it must leave its old container before the
            // fragment manager adds it to the new one. Otherwise addView throws an
            // IllegalStateException.
            ViewGroup leaving = (ViewGroup) mRootView.getParent();
            leaving.endViewTransition(mRootView);
            leaving.removeView(mRootView);
        }
        if (mRootView == null) {
            // The view is inflated without a parent and not attached, because the fragment manager
            // attaches the returned view itself.
            mRootView = inflater.inflate(R.layout.fragment_main, null, false);

            initView(mRootView);
            ForexApplication.getInstance2().getNetworkManager().setMainFragment(this);
        }

        // This runs on every onCreateView, not only the first. The refreshed user arrives as a
        // CurrentUserEvent, handled by onEvent(SocialUserManager.CurrentUserEvent).
        if (DataManager.getInstance().getStore().canAutoLogin()) {
            ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshCurrentUser();
        }

        return mRootView;
    }

    private void initView(View parent) {
        mTabHost = (FragmentTabHost) parent.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. Using the child fragment manager makes the tab
        // fragments children of this fragment, and tabcontent is the container they are placed in.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        for (int i = 0; i < mImages.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mFragmentTags[i])
                    .setIndicator(getItemView(i));

            // With null args, FragmentTabHost creates the fragment only when its tab is first
            // shown and tags it with the tab tag. getCurrentFragment depends on that tag to find
            // it.
            mTabHost.addTab(tabSpec, mFragments[i], null);
            // Child i exists at this point because addTab has just added indicator i.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.sys_bottom_bar_bg);
        }

        mDrawer = (DrawerLayout) parent.findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be swiped open by the user. The openDrawer call in
        // onEvent(Event_Portfolio) can still open it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLeft = parent.findViewById(R.id.drawer_left);
        mGroupListView = (ListView) parent.findViewById(R.id.group_list_view);
        mGroupAbleArrayList = new ArrayList<GroupAble>();
        mGroupAdapter = new GroupAdapter(getContext(), mGroupAbleArrayList);
        mGroupListView.setAdapter(mGroupAdapter);

        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag was set in GroupAdapter.getView and holds the Group for a group row.
                // Separator rows have no tag.
                if (!(view.getTag() instanceof Group)) {
                    return;
                }
                mDrawer.closeDrawer(mDrawerLeft);
                // symGroup is private to Group but can be read here because both are nested in the
                // same outer class.
                FavoriteSymbolManager.SymbolGroup symGroup = ((Group)view.getTag()).symGroup;
                changePortfolioGroup(symGroup);
            }
        });
        parent.findViewById(R.id.tv_group_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the active connection is not ready, only a toast is shown and the drawer
                // stays open.
                if(!ForexApplication.getInstance2().getConnectManager().getActiveConnection().isServiceReady()) {
                    PromptToast.showResultMessage(getString(R.string.lts_updating), false);
                } else {
                    // Both the local store and the active connection must report a login. If
                    // either does not, view 70001 is shown instead of 86019, and the drawer closes
                    // in both cases.
                    if(ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn() &&
                            ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn()) {

                        Bundle bundle = new Bundle();
                        BaseApplication.getInstance().getNetworkManager().showView(86019, bundle, false);
                        BaseApplication.getInstance().trackScreenEvent(getEventAnalyticsClass(),AppDefine.AnalyticsCategory.Portfolio.getName(),"Edit","Group");
                        Statistics.logEvent("Edit_Group","Market",AppSettings.Market.getAppMarket().name());
                    } else {
                        BaseApplication.getInstance().getNetworkManager().showView(70001,null,false);
                    }
                    mDrawer.closeDrawers();
                }

            }
        });
        // Fills the drawer on first inflation. Later refreshes come from FavoriteSymbolsEvent.
        setupPortfolioGroup();
    }
    
    /**
     * Each tab gets its own freshly inflated indicator, with its icon and label taken from the
     * parallel arrays at the same index.
     */
    private View getItemView(int index){
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null, false);
    	setTabHostImageAndText(view, mImages[index], mFragmentNames[index]);
    	
    	return view;
    }
    
    private void setTabHostImageAndText(View view, int drawableId, int textId){
    	TextView tv = (TextView) view.findViewById(R.id.tv_tab_name);
    	tv.setText(textId);
    	
    	ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
    	iv.setImageResource(drawableId);
    }

    /**
     * Indexes 0 to 3 map to the system tag icons, and any other index returns 0.
     * Group.getDrawableId treats 0 as unset and falls back to the dot icon.
     */
    private int getSystemTagDrawable(int index) {
        switch (index) {
            case 0:
                return R.drawable.ic_group_tag_all;
            case 1:
                return R.drawable.ic_group_tag_us;
            case 2:
                return R.drawable.ic_group_tag_cn;
            case 3:
                return R.drawable.ic_group_tag_hk;
        }
        return 0;
    }



    @Override
    public boolean isEnableChangeStatusBarColor() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
        DataManager.getInstance().getStore().getEventBus().unregister(this);
    }

    public void onEvent(SocialUserManager.CurrentUserEvent event) {
    	// Acts only while attached, and only for the current user's own record without a phone. In
    	// that case it shows view 70008 with "unbind" set to true.
    	if ((getActivity() != null)&&event.isSelf && !event.hasPhone) {
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("unbind", true);
    		ForexApplication.getInstance2().getNetworkManager().showView(70008, bundle, false);
    	}
    }

    public void onEvent(BundleDownloader.BundleStatusEvent event) {
        // The OK branch repeats what getAnnouncement does when the cached status is already OK. If
        // the announcement is unread, the fetch waits for MainActivity's dismiss callback. Any
        // status other than OK leaves the registration in place.
        if (event.status.equals(BundleDownloader.BundleStatus.OK)) {
            if (!ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().isRead()) {
                ForexApplication.getInstance2().getMainActivity().setDismissCallback(new MainActivity.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().fetchAnnouncement();
                    }
                });
            }
            // Paired with the register(this) call in getAnnouncement. It is also undone in onPause.
            if (m_ResourceDownaload != null) {
                m_ResourceDownaload.getClient().unregister(this);
            }
        }

    }

    public void onEvent(FavoriteSymbolManager.FavoriteSymbolsEvent event) {
        // Events that arrive while the fragment is detached or hidden are dropped, so the drawer
        // keeps its last list until the next event. changePortfolioGroup posts this event type on
        // the default bus, which this fragment listens to while resumed, so switching groups also
        // rebuilds the list here.
        if (getActivity() != null && isVisible()) {
            setupPortfolioGroup();
        }
    }

    public void onEvent(LoginCenter.WebLoginResultEvent event) {
        // The refreshed user reaches onEvent(SocialUserManager.CurrentUserEvent) like the one
        // requested from onCreateView.
        if (event.loggedIn) {
            ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshCurrentUser();
        }
    }

    public void setupPortfolioGroup() {
        // The rows are built in a local list, and the adapter's backing list is changed only
        // inside the runOnUiThread block, whatever thread calls this method.
        final List<GroupAble> groupAbleArrayList = new ArrayList<GroupAble>();
        final List<FavoriteSymbolManager.SymbolGroup> symGroupArray = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketQuotes().getGroups();
        int count = symGroupArray.size();

        // With no groups the method returns early, so the drawer keeps whatever it showed before.
        if (count == 0) {
            return;
        }
        // In the SC market the first four groups get system tag icons. In other markets only the
        // first group does, and the rest show the dot.
        boolean bDrawSystemTag = (AppSettings.Market.getAppMarket() == AppSettings.Market.SC);

        for (int i = 0; i < count; i++) {
            FavoriteSymbolManager.SymbolGroup symGroup = symGroupArray.get(i);
            Group group = new Group(symGroup);
            if (i == 0) {
                group.setDrawableId(getSystemTagDrawable(0));
            } else if (bDrawSystemTag && i <= 3) {
                group.setDrawableId(getSystemTagDrawable(i));
            }
            groupAbleArrayList.add(group);
        }

        // separator line after the system groups
        if (groupAbleArrayList.size() > 1) {
            if (bDrawSystemTag) {
                if (groupAbleArrayList.size() >= 4) {
                    groupAbleArrayList.add(4, new GroupLine());
                }
            } else {
                groupAbleArrayList.add(1, new GroupLine());
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGroupAbleArrayList.clear();
                mGroupAbleArrayList.addAll(groupAbleArrayList);
                mGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    public void changePortfolioGroup(FavoriteSymbolManager.SymbolGroup symGroup) {
        // The quote manager records the selection first, so listeners that handle the event below
        // already see the new group. The event carries the group's quotes, with updated set to
        // true.
        DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().selectGroup(symGroup);

        FavoriteSymbolManager.FavoriteSymbolsEvent favoriteSymbolsEvent = new FavoriteSymbolManager.FavoriteSymbolsEvent(true, false, "", symGroup.getQuotes());
        favoriteSymbolsEvent.updated = true;
        EventBus.getDefault().post(favoriteSymbolsEvent);
        BaseApplication.getInstance().trackScreenEvent(getEventAnalyticsClass(),AppDefine.AnalyticsCategory.Portfolio.getName(),"Switch","Group");
        Statistics.logEvent("Switch_Group","Market",AppSettings.Market.getAppMarket().name());
    }







    public void onEvent(Event_Portfolio event) {

        LogUtils.debug("taylor", "drawer open event");
        // mDrawer stays null until initView runs, yet two buses are registered from onCreate,
        // before any view exists. The drawer is opened only if it is not already open.
        if (null != mDrawer && !mDrawer.isDrawerOpen(mDrawerLeft)) {
            mDrawer.openDrawer(mDrawerLeft);
        }

    }

    @Override
    public boolean onBackPress() {
        // Returning true marks the back press as handled, so the confirmation dialog replaces the
        // default back action.
        showFinishDialog();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A drawer left open when the fragment paused is shut again on return.
        mDrawer.closeDrawers();

        // These three registrations, and any on the bundle downloader's client, are undone in
        // onPause.
        ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);

        EventBus.getDefault().register(this);

        // -1 means no tab was saved. The key is removed once used, so from then on
        // getCurrentFragmentID reads the live tab tag.
        int tabHostIndex = PrefCache.getInstance().getCachedInt("TabHost", -1);
        if (tabHostIndex >= 0) {
            PrefCache.getInstance().removeCached("TabHost");
            mTabHost.setCurrentTab(tabHostIndex);
        }
        getAnnouncement();
    }

    public void onEvent(AnnouncementManager.AnnouncementEvent event) {
        // Status values other than SUCCESS still unregister, so no dialog appears until the next
        // onResume registers again.
        if (isResumed()) { // unregisters itself, so the announcement is handled only once
            ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().getEventBus().unregister(this);
            if (event.status == SocialManager.ResultState.SUCCESS) {
                final SocialAnnouncement sa = event.announcement;
                // The three comma-separated fields line up by index, one entry per button.
                // "".split(",") gives one empty entry, while a value made only of commas gives
                // none, and the length check below skips the dialog in that case. For example,
                // types "2,1" with captions "Open" give an "Open" button, then a cancel button
                // whose missing caption falls back to R.string.cancel.
                final String[] buttonTypes = sa.button_type.split(",");
                final String[] buttonActions = sa.button_action.split(",");
                String[] buttonCaptions = sa.button_caption.split(",");

                if (buttonTypes.length > 0) {
                    ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<>();

                    for (int i = 0; i < buttonTypes.length; i++) {
                        final int index = i;
                        // Type 1 is a plain dismiss button with id "0". Its caption falls back to
                        // the cancel string when the entry is empty or missing, and a missing
                        // entry is caught here.
                        if (buttonTypes[i].equals("1")) {
                            String caption = getString(R.string.cancel);
                            try {
                                if (!TextUtils.isEmpty(buttonCaptions[i])) {
                                    caption = buttonCaptions[i];
                                }
                            } catch (Exception e) {

                            }
                            buttons.add(new BaseActivity.DialogButton(caption, "0", new BaseActivity.DialogButton.DismissCallback() {
                                @Override
                                public void beforeDismiss() {

                                }
                            }));
                        } else if (buttonTypes[i].equals("2")) {
                            // Type 2 has an empty caption by default. Before dismissing, it opens
                            // buttonActions[index] with ACTION_VIEW, and a missing action or an
                            // intent no activity handles throws inside the try and is only
                            // printed.
                            String caption = "";
                            try {
                                if (!TextUtils.isEmpty(buttonCaptions[i]))
                                {
                                    caption = buttonCaptions[i];
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {

                            }
                            buttons.add(new BaseActivity.DialogButton(caption, "1",
                                    new BaseActivity.DialogButton.DismissCallback() {
                                        @Override
                                        public void beforeDismiss() {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(buttonActions[index])));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }));
                        } else if (buttonTypes[i].equals("3")) {
                            // Type 3 builds its button the same way as type 2: id "1" and a view
                            // intent on the matching action. Types other than 1, 2 and 3 add no
                            // button.
                            String caption = "";
                            try {
                                if (!TextUtils.isEmpty(buttonCaptions[i])) {
                                    caption = buttonCaptions[i];
                                }
                            } catch (Exception e) {

                            }
                            buttons.add(new BaseActivity.DialogButton(caption, "1",
                                    new BaseActivity.DialogButton.DismissCallback() {
                                        @Override
                                        public void beforeDismiss() {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(buttonActions[index])));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }));
                        }
                    }

                    // The dialog is shown on whichever activity is current, even if no button was
                    // added. Marking the announcement read stops later OK paths from scheduling
                    // another fetch.
                    ForexApplication.getInstance().getCurrentActivity().showMessage(sa.msg_title, sa.msg_text,
                            buttons);
                    ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().setRead(true);
                }
            }
        }
    }

    private void getAnnouncement() {
        // The cached status defaults to the INIT name, and only the exact OK name counts as
        // downloaded.
        if (PrefCache.getInstance().getCache("BundleDownloadStatus",
                BundleDownloader.BundleStatus.INIT.name())
                .equals(BundleDownloader.BundleStatus.OK.name())) {
            if (!ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().isRead()) {
                ForexApplication.getInstance2().getMainActivity().setDismissCallback(new MainActivity.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().fetchAnnouncement();
                    }
                });
            }

        } else {
            // resources not downloaded yet: wait for the bundle status event
            m_ResourceDownaload = ForexApplication.getInstance2().getMainActivity().getConnectManager();

            if (m_ResourceDownaload != null) {
                m_ResourceDownaload.getClient().register(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The index is stored as a string, and onResume and getCurrentFragmentID read it back as
        // an int.
        PrefCache.getInstance().putCache("TabHost", String.valueOf(getCurrentTab()));

        ForexApplication.getInstance2().getSocialManager().getAnnouncementManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
        EventBus.getDefault().unregister(this);

        // This is non-null only if getAnnouncement took the waiting branch at some point.
        if (m_ResourceDownaload != null) {
            m_ResourceDownaload.getClient().unregister(this);
        }
    }

    public void setDisplayTabByViewID(int viewID) {
        // A detached fragment returns early, and the tab host is left unchanged.
        if (isDetached()) {
            return;
        }
        MenuItem curItem = BaseApplication.getInstance().getLocalDataManager().getMenuItem(viewID);
        if (curItem != null) {
            // A menu item whose "IsAddTab" value is "Y" is a tab, and its view ID as a string is
            // the tab tag. For example, viewID 99995 selects the tab tagged "99995", the second
            // one.
            boolean isAddTab = curItem.getValue("IsAddTab").equals("Y") ? true : false;
            if (isAddTab) {
                if (!mTabHost.getCurrentTabTag().equals(String.valueOf(viewID))) {
                    mTabHost.setCurrentTabByTag(String.valueOf(viewID));
                }
            }
        }
    }

    public void setDisplayTabByIndex(int index) {
        if (isDetached()) {
            return;
        }
        // The tab host is changed only when the index differs from the current tab.
        if (mTabHost.getCurrentTab() != index) {
            mTabHost.setCurrentTab(index);
        }
    }

    public int getCurrentTab() {
        return mTabHost.getCurrentTab();
    }

    /**
     * get current fragment
     */
    public BaseFragment getCurrentFragment() {
        // This returns null when the current tab's fragment has not been created yet. The cast
        // assumes every tab class is a BaseFragment.
        BaseFragment fragment = (BaseFragment) getChildFragmentManager()
                .findFragmentByTag(mFragmentTags[mTabHost.getCurrentTab()]);
        return fragment;
    }

    public int getCurrentFragmentID() {
        String tag = mTabHost.getCurrentTabTag();
        // While the fragment is paused on tab 2, the cached index 2 yields "99980", so the result
        // is 99980. After onResume removes the key, the live tab tag is parsed instead.
        int index = PrefCache.getInstance().getCachedInt("TabHost", -1);
        if (index >= 0 && index < mFragmentTags.length) {
            tag = mFragmentTags[index];
        }

        return Integer.valueOf(tag);
    }

    @Override
    public void loginOK() {
        // Only the tab fragment now showing is told about the login, and nothing happens if it
        // does not exist yet.
        BaseFragment frag = getCurrentFragment();
        if (frag != null) {
            frag.loginOK();
        }
    }

    private void showFinishDialog() {
        ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
        // "No" has id "0" and no callback, so it only dismisses. "Yes" finishes the current
        // activity before dismissing. All dialog strings are looked up by name through
        // ResourceCache.
        buttons.add(new BaseActivity.DialogButton(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_no")), "0", null));
        buttons.add(new BaseActivity.DialogButton(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_yes")), "1", new BaseActivity.DialogButton.DismissCallback() {

            @Override
            public void beforeDismiss() {
                BaseApplication.getInstance().getCurrentActivity().finish();
            }
        }));

        mActivity.showMessage(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_msg")),
                getString(ResourceCache.getStringId(BaseApplication.getInstance(), "leave_app")),
                buttons,
                Gravity.CENTER);
    }

    /**
     * Each row is inflated fresh from its item's own layout, and convertView is never reused, so a
     * recycled line row never shows up as a group row or the other way round.
     */
    public static class GroupAdapter extends ArrayAdapter<GroupAble> {
        public GroupAdapter(Context context, List<GroupAble> groupArray) {
            super(context, 0, groupArray);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupAble group = getItem(position);
            View view = LayoutInflater.from(parent.getContext()).inflate(group.getLayoutId(), parent, false);
            if (!group.isLine()) {
                TextView tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(group.getDrawableId(), 0, 0, 0);
                StringBuilder stringBuilder = new StringBuilder();
                // A group keyed "Tech" with 5 symbols shows as "Tech(5)". Only group rows get a
                // tag, and the drawer's click listener depends on that.
                stringBuilder.append(group.getTag()).append("(").append(group.getCount()).append(")");
                tvGroupName.setText(stringBuilder.toString());
                view.setTag(group);
            }
            return view;
        }
    }

    /**
     * The defaults describe a plain row with no count, an empty tag and the dot icon. Subclasses
     * override only what differs.
     */
    public static abstract class GroupAble {
        public abstract int getLayoutId();

        public String getSystemTagId() {
            return "";
        }

        public boolean isSystemTag() {
            return false;
        }

        public int getCount() {
            return 0;
        }

        public boolean isLine() {
            return false;
        }

        public String getTag() {
            return "";
        }

        public int getDrawableId() {
            return R.drawable.ic_group_tag_dot;
        }

    }

    public static class Group extends GroupAble {
        private final FavoriteSymbolManager.SymbolGroup symGroup;
        /**
         * 0 means no icon has been chosen, and getDrawableId then returns the inherited dot icon.
         */
        private int drawableId = 0;

        public Group(FavoriteSymbolManager.SymbolGroup symGroup) {
            this.symGroup = symGroup;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_main_group_item;
        }

        @Override
        public String getSystemTagId() {
            return symGroup.getDisplayName();
        }

        @Override
        public boolean isSystemTag() {
            return symGroup.isDefault();
        }

        @Override
        public int getCount() {
            return symGroup.getSymbolCount();
        }

        @Override
        public String getTag() {
            return symGroup.getKey();
        }

        @Override
        public int getDrawableId() {
            if (drawableId == 0) {
                return super.getDrawableId();
            }
            return drawableId;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }
    }

    /**
     * A separator row. Apart from its layout and isLine returning true, it keeps every default,
     * and GroupAdapter gives it no text and no tag.
     */
    public static class GroupLine extends GroupAble {
        @Override
        public int getLayoutId() {
            return R.layout.fragment_main_group_line;
        }

        @Override
        public boolean isLine() {
            return true;
        }
    }
}
