/*
 * Shows a list of social groups or schools, chosen by the GroupType passed under GROUP_TYPE_TAG,
 * and opens a ranking view for the row the user taps. Each time the fragment resumes it registers
 * with the group manager's event bus and asks that manager to load the list for the current type.
 * The answer comes back through onEvent(GroupListResult), which refills the m_arrData list shared
 * with the adapter on the UI thread. onPause unregisters, so results that arrive while the
 * fragment is paused are never delivered.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.adapter.SocialGroupAdapter2;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialSchool;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager.GroupListResult;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager.GroupType;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingPeriod;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingType;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// @formatter:off
/**
 * When launching this fragment, the caller needs to pass the group type in the argument bundle.
 * Constant key is GROUP_TYPE_TAG
 */
// @formatter:on
public class Fragment_Discover_Group extends BaseFragment
{
    /**
     * Argument key under which callers put a GroupType; if the value is absent, onCreate falls
     * back to PRIVATE.
     */
    public static final String         GROUP_TYPE_TAG = "GroupTypeTag";          // SocialGroupManager.GroupType
    private ProgressDialog             m_progress;

    /**
     * The same list object is handed to SocialGroupAdapter2 in onCreateView, so onEvent can clear
     * and refill it and then call notifyDataSetChanged to redraw the rows; it is created in
     * onCreate so it exists before the view does.
     */
    private List<SocialGroup>   m_arrData;
    private ListView                   m_list;
    private ProgressBar                m_progressBar;

    protected GroupType          m_enType       = GroupType.PRIVATE;

    private void hideLoading()
    {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the spinner and then asks the group manager for the current type's list; the result is
     * only received through onEvent while the fragment is registered, between onResume and
     * onPause.
     */
    private void reload()
    {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager()
                .onGroupTypeChanged(m_enType, null);
    }

    private void showLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only SCHOOL and PRIVATE set a title; any other type keeps whatever title the layout already
     * has.
     */
    public void initTitleBar(View rootView)
    {
        if (m_enType == GroupType.SCHOOL)
        {
            TitleBarHelper.setTitleText(rootView, R.string.dis_school);
        }
        else if (m_enType == GroupType.PRIVATE)
        {
            TitleBarHelper.setTitleText(rootView, R.string.dis_private_group);
        }
    }

    @Override
    public void loginOK()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // argument bundle even when it carries no type.
        Serializable temp = getArguments().getSerializable(GROUP_TYPE_TAG);
        m_enType = temp == null ? GroupType.PRIVATE : (GroupType) temp;
        m_arrData = new ArrayList<SocialGroup>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.discover_group, container, false);
        initTitleBar(rootView);
        m_list = (ListView) rootView.findViewById(R.id.dis_group_list);
        m_progressBar = (ProgressBar) rootView.findViewById(R.id.dis_group_progressBar);

        View emptyView = rootView.findViewById(R.id.discover_group_empty_view);
        // The empty view's image and text depend on the type; the ListView shows this view in
        // place of the rows whenever the adapter is empty.
        if (m_enType == GroupType.PRIVATE)
        {
            ((ImageView) emptyView.findViewById(R.id.list_empty_view_img)).setImageResource(R.drawable.icon_group_empty_discover);
            ((TextView) emptyView.findViewById(R.id.list_empty_view_tv)).setText(R.string.discover_empty_view_group);
        }
        else if (m_enType == GroupType.SCHOOL)
        {
            ((ImageView) emptyView.findViewById(R.id.list_empty_view_img)).setImageResource(R.drawable.icon_school_empty_discover);
            ((TextView) emptyView.findViewById(R.id.list_empty_view_tv)).setText(R.string.discover_empty_view_school);
        }

        m_list.setEmptyView(emptyView);

        m_list.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));
        m_list.setAdapter(new SocialGroupAdapter2(getActivity(), m_arrData));
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("LeaderModeTag", RankingType.GROUP);
                // The keys written here ("LeaderModeTag", "contestid", "AppTitleTag",
                // "LeaderRangeTag") are the ones Fragment_Discover_Leaderboard_Group.onCreate
                // reads. In PRIVATE mode a row supplies its groupid and name. Otherwise the row is
                // cast to SocialSchool, so in that mode every item must be a SocialSchool.
                if (m_enType == GroupType.PRIVATE)
                {
                    bundle.putSerializable("LeaderModeTag", RankingType.GROUP);
                    bundle.putSerializable("contestid", m_arrData.get(pos).groupid);
                    bundle.putSerializable("AppTitleTag", m_arrData.get(pos).name);
                }
                else
                {
                    bundle.putSerializable("LeaderModeTag", RankingType.SCHOOL);
                    bundle.putSerializable("contestid", ((SocialSchool) m_arrData.get(pos)).SchoolID);
                    bundle.putSerializable("AppTitleTag", ((SocialSchool) m_arrData.get(pos)).Name);
                }
                // Always opens the ranking on the one-day period.
                bundle.putSerializable("LeaderRangeTag", RankingPeriod.DAY);
                // 85007 opens the group leaderboard page
                BaseApplication.getInstance().getNetworkManager().showView(85007, bundle, false);
            }

        });

        return rootView;
    }

    /**
     * Called by the group manager's event bus, possibly off the UI thread, so changes to the list
     * are posted with runOnUiThread. Only SUCCESS replaces the rows. If the fragment is detached,
     * getActivity() is null and the result is dropped.
     */
    public void onEvent(final GroupListResult event)
    {
        hideLoading();
        final ResultState state = event.status;
        final Activity activity = getActivity();
        if (activity != null && state == ResultState.SUCCESS)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_arrData.clear();
                    for (SocialGroup item : event.groups)
                    {
                        // In PRIVATE mode only groups whose type is "public" are kept; any other
                        // mode keeps every group in the event.
                        if (m_enType == GroupType.PRIVATE && !item.type.equals("public"))
                        {
                            continue;
                        }
                        m_arrData.add(item);
                    }

                    ((SocialGroupAdapter2) m_list.getAdapter()).notifyDataSetChanged();
                }
            });
        }
        else if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                }
            });
        }
    }

    @Override
    public void onPause()
    {
        // Unregistering stops onEvent from touching the list and views after the fragment leaves
        // the foreground.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers before reload() so that the response to this request is received.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
        reload();
    }

}
