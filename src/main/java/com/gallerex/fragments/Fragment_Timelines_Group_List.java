/*
 * Shows the private groups of the user whose ID arrives in the fragment arguments under "userid".
 * On every resume the fragment registers on the social group manager's event bus and calls reload,
 * which shows the progress bar and asks the manager for PRIVATE groups. The answer comes back as a
 * GroupListResult through onEvent, which refills the rows shared with the adapter and hides the
 * progress bar. onPause unregisters, so results are only applied while the fragment is resumed.
 * reload and onEvent use views made in onCreateView, so that must run before onResume.
 */
package com.gallerex.fragments;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.adapter.SocialGroupAdapter;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Timelines_Group_List extends BaseFragment
{
    public final static String USER_LIST_MODE_TAG = "UserListModeTag";
    public final static String USER_LIST_TARGETID_TAG = "UserListTargetIDTag";

    protected SocialGroupAdapter m_adapter;

    /**
     * The adapter is built over this same list instance, so onEvent clears and refills it in place
     * and then notifies the adapter; assigning a new list would leave the adapter showing the old
     * one.
     */
    protected ArrayList<SocialGroup> m_rows = new ArrayList<SocialGroup>();

    private ProgressDialog m_progressDialog;
    private String m_strUserID;
    private SwipeRefreshLayout m_swipeContainer;
    private ListView m_listView;
    private ProgressBar m_progressBar;



    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    public void initTitleBar(View viewRoot) {
        FDTTextView titleText = (FDTTextView) viewRoot.findViewById(R.id.textView1);
        titleText.setText( R.string.group_title );
        Button button1 = (Button) viewRoot.findViewById(R.id.button1);
        button1.setVisibility(View.INVISIBLE);
        Button button2 = (Button) viewRoot.findViewById(R.id.button2);
        button2.setVisibility(View.INVISIBLE);
        ImageView buttonright = (ImageView) viewRoot.findViewById(R.id.buttonRight1);
        buttonright.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here or this throws; a missing "userid" key leaves the
        // ID null, and that null is what reload sends to the manager.
        m_strUserID = getArguments().getString("userid");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume so the bus stops delivering GroupListResult to
        // a fragment that is not on screen.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.timelines_user_list, container, false);

        m_swipeContainer = (SwipeRefreshLayout) viewRoot.findViewById(R.id.swipe_container);
        m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
        m_listView = (ListView) viewRoot.findViewById(R.id.timelines_user_list_lv);
        m_progressBar = (ProgressBar) viewRoot.findViewById(R.id.timelines_user_list_progressBar);

        // Inflated without a parent, then added to the root at full size and set as the list's
        // empty view, so the "no group" image and text appear whenever m_rows is empty.
        View emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.list_empty_view_img);
        imageView.setImageResource(R.drawable.empty_group);
        TextView textView = (TextView) emptyView.findViewById(R.id.list_empty_view_tv);
        textView.setText(R.string.list_empty_view_no_data_group);
        ((ViewGroup) viewRoot).addView(emptyView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        ));
        m_listView.setEmptyView(emptyView);
        // A pull to refresh calls reload and then stops the swipe spinner at once; from then on
        // the progress bar alone shows that the request is still running.
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                m_swipeContainer.setRefreshing(false);
            }
        });

        m_listView.setDividerHeight(0);
        m_listView.setDivider(null);

        m_adapter = new SocialGroupAdapter(m_rows);
        m_listView.setAdapter(m_adapter);

        // The empty view was added to the root after the progress bar, so this keeps the bar drawn
        // on top of it.
        m_progressBar.bringToFront();

        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void loginOK() {

    }

    public void onEvent(SocialGroupManager.GroupListResult result) {
        // A result with a null groups list keeps the rows already shown, but the progress bar is
        // hidden either way.
        if (result.groups != null)
        {
            m_rows.clear();
            for (SocialGroup group : result.groups) {
                m_rows.add(group);
            }
            m_adapter.notifyDataSetChanged();

        }
        hideLoading();
    }

    public void reload(){
        showLoading();
        // Only starts the load; the outcome reaches this fragment later through
        // onEvent(GroupListResult) while it is registered on the bus.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().onGroupTypeChanged(SocialGroupManager.GroupType.PRIVATE, m_strUserID);
    }
}
