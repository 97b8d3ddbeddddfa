/*
 * Searches users by name and shows the matches in a paged list, or shows a ranking web page when
 * the query is empty. Pressing Enter starts a new search, and scrolling to the last row asks for
 * more results of the same query; both only send a request through the user search manager.
 * Replies come back as UserSearchResultEvent in onEvent, which fills m_listData on the UI thread;
 * that same list backs the adapter. When the view is rebuilt, m_strUserQuery holds the last
 * submitted query and decides whether the list or the web page shows.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserSearchManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.UserIdentityIcon;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Discover_Search extends BaseFragment {

    private EditText                m_edtSearch;
    private ImageView               m_imgClear;
    private ListView                m_lvSearch;
    private ProgressBar             m_pbProgress;
    /**
     * Last submitted query, which queryNext repeats. Null or empty means the suggestion page is
     * shown.
     */
    private String                  m_strUserQuery;

    /**
     * Backs Discover_Search_Adapter and the row clicks by position. Rows are only changed through
     * this list and then announced with notifyDataSetChanged.
     */
    private List<Object>            m_listData;
    /**
     * Holds the same users as m_listData and is cleared and filled alongside it.
     */
    private List<Object>            m_listUserData;

    private Discover_Search_Adapter m_Adapter;
    private View                    m_vEmpty;
    private FDTWebContainer         m_webView;

    private void hideLoading() {
        m_pbProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the last query and wires the text and key listeners. The text is set before the
     * watcher is added, so restoring it doesn't call showSuggestResults while the list views are
     * still unassigned.
     */
    private void initSearchEdt() {
        m_edtSearch.setText(m_strUserQuery);

        m_edtSearch.setHint(R.string.search_bar_hint_discover);

        m_edtSearch.addTextChangedListener(new TextWatcher() {

            // Emptying the field, by typing or with the clear button, switches back to the
            // suggestion page and hides the clear button. Any other text only shows the button; a
            // search starts only on Enter.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    showSuggestResults();
                    m_imgClear.setVisibility(View.GONE);
                } else {
                    m_imgClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        m_edtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter pressed: start a new search with the typed text

                String strQuery;
                // Only the key-down event counts, so one press of Enter starts one search rather
                // than two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER | keyCode == 66)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    strQuery = ((EditText) v).getText().toString();
                    // An empty query is stored but nothing is sent, and returning false leaves the
                    // key unhandled.
                    if (strQuery.equals("")) {
                        m_strUserQuery = strQuery;
                        return false;
                    }
                    // Hidden keyword that turns on the live market setting
                    if ("qwertyuiopasdfghjkl".equals(strQuery.toLowerCase())) {
                        PrefCache
                                .getInstance()
                                .putPref("showLiveMarket",
                                        "1", PrefConstants.cacheName);
                    }
                    // Shows the list in place of the web page and starts the spinner before the
                    // request goes out.
                    setAdapterToList();
                    showLoading();

                    m_strUserQuery = strQuery;

                    // Passes true here. queryNext passes false for the same argument when it asks
                    // for more results of the stored query.
                    ForexApplication
                            .getInstance2()
                            .getSocialManager()
                            .getUserSearchManager()
                            .searchUsers(
                                    strQuery, true,
                                    "all");

                    // Returning true consumes the Enter key.
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Asks for more results of m_strUserQuery. In onEvent the reply is appended to the list unless
     * it is marked as a refresh.
     */
    private void queryNext() {
        showLoading();
        ForexApplication
                .getInstance2()
                .getSocialManager()
                .getUserSearchManager()
                .searchUsers(m_strUserQuery, false,
                        "all");
    }

    /**
     * Shows the result list instead of the web page and wires row clicks and scroll-based paging.
     * Because the list has an empty view set, setAdapter makes it show either itself or m_vEmpty,
     * depending on whether the adapter has rows.
     */
    private void setAdapterToList() {

        m_webView.setVisibility(View.GONE);

        m_lvSearch.setAdapter(m_Adapter);
        m_lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only rows holding a SocialUser open a view, passing that user's id under the
                // "userid" key. The instanceof test also rules out null.
                Object item = m_listData.get(position);
                if (item != null && item instanceof SocialUser) {
                    String userid = ((SocialUser) item).userid;
                    Bundle bd = new Bundle();
                    bd.putString("userid", userid);
                    BaseApplication
                            .getInstance()
                            .getNetworkManager()
                            .showView(
                                    83005,
                                    bd, false);
                }
            }
        });

        m_lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Latest values from onScroll, read when scrolling stops.
            private int m_nFirst        = 0;
            private int m_nVisibleCount = 0;
            private int m_nTotalCount   = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // On an empty list the index is -1, so getChildAt returns null, bottom becomes
                    // -1 and no paging starts. With first row 10, 8 rows visible and 18 in total,
                    // 10 + 8 equals 18; if the eighth visible row's bottom also equals the list
                    // height, queryNext runs.
                    View v = m_lvSearch
                            .getChildAt(m_nVisibleCount - 1);
                    int bottom = v == null ? -1 : v.getBottom();

                    // Load the next page once the last row is fully shown
                    if (m_nVisibleCount + m_nFirst == m_nTotalCount
                            && bottom == view.getHeight()) {
                        queryNext();
                    }
                }
            }
        });
    }

    private void showLoading() {
        hideLoading();
        m_pbProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the ranking web page in place of the list, empty view and spinner. It returns early
     * when the page is already visible, so repeated empty edits don't reload it.
     */
    private void showSuggestResults() {
        if (m_webView.getVisibility() == View.VISIBLE) {
            return;
        }
        m_webView.setVisibility(View.VISIBLE);
        m_vEmpty.setVisibility(View.GONE);
        m_lvSearch.setVisibility(View.GONE);
        m_pbProgress.setVisibility(View.GONE);
        m_webView.loadUrlWithHeaders("/jsocial/rankingIndex?from=search");
    }

    @Override
    public void loginOK() {
    }

    /**
     * The lists are created once per fragment, not once per view. Results therefore survive when
     * the view is rebuilt, and the new adapter wraps the same m_listData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_listUserData = new ArrayList<Object>();
        m_listData = new ArrayList<Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.discover_search, container, false);

        m_edtSearch = (EditText) v
                .findViewById(R.id.title_bar_search_edt_search);
        m_imgClear = (ImageView) v
                .findViewById(R.id.title_bar_search_img_clear);
        m_webView = (FDTWebContainer) v
                .findViewById(R.id.webview);

        View vBack = v.findViewById(R.id.title_bar_search_img_back);
        vBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
        m_imgClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_edtSearch.setText("");
                m_strUserQuery = "";
            }
        });
        initSearchEdt();
        m_lvSearch = (ListView) v.findViewById(R.id.discover_search_list);
        m_pbProgress = (ProgressBar) v
                .findViewById(R.id.discover_search_progress);
        m_vEmpty = v.findViewById(android.R.id.empty);
        TextView textView = (TextView) m_vEmpty
                .findViewById(R.id.list_empty_view_tv);
        textView.setText(R.string.sys_no_results);
        ImageView imgButterfly = (ImageView) m_vEmpty
                .findViewById(R.id.list_empty_view_img);
        imgButterfly.setImageResource(R.drawable.search_symbol_empty);
        // The empty view's text and image start hidden, so nothing says "no results" before a
        // search has answered; onEvent makes them visible.
        m_vEmpty.findViewById(R.id.list_empty_view_tv)
                .setVisibility(View.GONE);
        m_vEmpty.findViewById(R.id.list_empty_view_img)
                .setVisibility(View.GONE);
        m_lvSearch.setEmptyView(m_vEmpty);
        m_lvSearch.setDividerHeight(0);
        m_lvSearch.setDivider(null);
        // The layout id 0 is never used, because getView inflates its own row layout.
        m_Adapter = new Discover_Search_Adapter(this.getActivity(), m_listData);

        // A rebuilt view with a stored query goes back to the result list; otherwise the
        // suggestion page shows.
        if (TextUtils.isEmpty(m_strUserQuery)) {
            showSuggestResults();
        } else {
            setAdapterToList();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs for each search reply delivered while registered, from onResume to onPause, and updates
     * the UI on the main thread. A null activity means the fragment is detached, and the reply is
     * dropped.
     */
    public void onEvent(final SocialUserSearchManager.UserSearchResultEvent pEvent) {
        final SocialManager.ResultState state = pEvent.state;
        final Activity activity = this.getActivity();
        if (activity != null && state == SocialManager.ResultState.SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_vEmpty.findViewById(R.id.list_empty_view_tv)
                            .setVisibility(View.VISIBLE);
                    m_vEmpty.findViewById(R.id.list_empty_view_img)
                            .setVisibility(View.VISIBLE);

                    if (pEvent.state == SocialManager.ResultState.SUCCESS) {
                        // A refresh reply replaces the rows; a reply without it, such as the
                        // answer to queryNext, is appended after them. A null user list adds
                        // nothing but still refreshes the view.
                        if (pEvent.refresh) {
                            m_listData.clear();
                            m_listUserData.clear();
                        }

                        if (pEvent.users != null) {
                            for (SocialUser pUser : pEvent.users) {
                                m_listUserData.add(pUser);
                                m_listData.add(pUser);
                            }
                        }
                        m_Adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                }
            });
        } else if (activity != null) {
            // Any state other than SUCCESS empties the results and forgets the query, leaving the
            // empty view with its no-results text showing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_vEmpty.findViewById(R.id.list_empty_view_tv)
                            .setVisibility(View.VISIBLE);
                    m_vEmpty.findViewById(R.id.list_empty_view_img)
                            .setVisibility(View.VISIBLE);
                    m_listData.clear();
                    m_strUserQuery = "";
                    m_listUserData.clear();
                    m_Adapter.notifyDataSetChanged();
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Stops both event buses from calling this fragment while paused; onResume registers it
        // again.
        ForexApplication
                .getInstance2()
                .getSocialManager()
                .getUserSearchManager()
                .getEventBus()
                .unregister(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
        if (m_Adapter != null) {
            m_Adapter.notifyDataSetChanged();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        ForexApplication
                .getInstance2()
                .getSocialManager()
                .getUserSearchManager()
                .getEventBus()
                .register(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);

        // Puts the cursor in the search field each time the screen returns.
        m_edtSearch.requestFocus();

        super.onResume();
    }

    /**
     * Row adapter over m_listData. It reads items from that list directly, so the list given to
     * the constructor must be m_listData.
     */
    class Discover_Search_Adapter extends ArrayAdapter<Object> {
        private LayoutInflater m_inflater;

        public Discover_Search_Adapter(Context context, List<Object> data) {
            super(context, 0, data);
            m_inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View target = convertView;

            // A recycled row is reused and refilled below; a new row is inflated without a parent.
            if (target == null) {
                target = m_inflater.inflate(
                        R.layout.discover_search_listitem, null, false);
            }

            TextView tvTitle = null;
            ImageView imgLeft = null;
            String strURL;

            Object item = m_listData.get(position);
            // Only SocialUser items fill the row. Any other item leaves the view as it was, which
            // for a recycled row is its previous content.
            if (item instanceof SocialUser) {
                tvTitle = (TextView) target
                        .findViewById(R.id.discover_search_list_tv_name);
                SocialUser user = (SocialUser) item;
                tvTitle.setText(user.username);
                imgLeft = (FDTImageView) target
                        .findViewById(R.id.discover_search_list_img_left);
                ((FDTImageView) imgLeft).setRoundBorder(Color.WHITE,
                        CommonUtils.dpToPx(1));
                strURL = user.servingUrl;
                // A null URL, an empty one or the literal "null" clears the avatar, which also
                // stops a recycled row from showing the previous user's picture. Otherwise the
                // image loads sized to 38dp.
                if (strURL == null || strURL.equals("")
                        || strURL.equals("null")) {
                    ((FDTImageView) imgLeft).setImageURI((android.net.Uri) null);
                } else {
                    ((FDTImageView) imgLeft).setImageUrl(strURL,
                            (int) CommonUtils.dpToPx(38));
                }
                ImageView imgRight = (ImageView) target.
                        findViewById(R.id.discover_search_list_img_right);
                // Clears the right-hand icon, which may hold a drawable from an earlier use of
                // this row.
                imgRight.setImageDrawable(null);

                ImageView identifyIcon = (ImageView) target.findViewById(R.id.icon_user_identify);
                UserIdentityIcon.setUserIdentityIcon(identifyIcon, user.identify);
            }

            return target;
        }
    }

}
