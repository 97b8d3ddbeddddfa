/*
 * Shows the list of ambassador schools and routes a tap to either one ambassador or the school's
 * ambassador list. onResume registers on the group manager's event bus and calls reload, which
 * shows the progress bar and asks for schools. onEvent(BaSchoolListEvent) hides the progress bar
 * and, on success, replaces m_arrData on the UI thread. onPause unregisters, so events arrive only
 * while resumed.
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
import com.gallerex.core.manager.data.social.SocialBASchool;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Discover_BA_School extends BaseFragment {
    private ProgressDialog m_progress;
    /**
     * The list that backs the adapter: SocialGroupAdapter2 is given this same reference, so
     * clearing and refilling it and then calling notifyDataSetChanged updates the rows.
     */
    private List<SocialGroup> m_arrData = new ArrayList<SocialGroup>();
    private ListView m_list;
    private ProgressBar m_progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.discover_group, container, false);

        m_list = (ListView) rootView.findViewById(R.id.dis_group_list);
        m_progressBar = (ProgressBar)rootView.findViewById(R.id.dis_group_progressBar);
        View emptyView = rootView.findViewById(R.id.discover_group_empty_view);
        ((ImageView)emptyView.findViewById(R.id.list_empty_view_img))
                .setImageResource(R.drawable.icon_ambassador_empty_discover);

        ((TextView)emptyView.findViewById(R.id.list_empty_view_tv))
                .setText(R.string.discover_empty_view_ba);

        // Shown whenever m_arrData is empty, including before the first load completes.
        m_list.setEmptyView(emptyView);

        m_list.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));

        m_list.setAdapter(new SocialGroupAdapter2(getActivity(), m_arrData));

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click position indexes m_arrData directly; this works because the list has no
                // header view to shift positions.
                SocialBASchool school = (SocialBASchool)m_arrData.get(i);
                // A school with a single ambassador opens that ambassador directly
                if (school.BA_List.size() == 1) {
                    Bundle bundle = new Bundle();
                    // The single ambassador goes to the detail view under its argument key,
                    // skipping the one-row list.
                    bundle.putSerializable(Fragment_Discover_BA_Detail.SOCIAL_BA_TAG, school.BA_List.get(0));
                    BaseApplication.getInstance().getNetworkManager()
                    .showView(86010, bundle, false);
                }
                else {
                    Bundle bundle = new Bundle();
                    // With more than one ambassador, the whole school goes to the list fragment
                    // under BA_SCHOOL_TAG.
                    bundle.putSerializable(Fragment_Discover_BA_List.BA_SCHOOL_TAG, school);
                    BaseApplication.getInstance().getNetworkManager()
                    .showView(86009, bundle, false);
                }
            }
        });

        initTitleBar(rootView);

        return rootView;
    }

    public void initTitleBar(View root) {
        TitleBarHelper.setupTitleBar(root, R.string.dis_private_ba);
    }

    @Override
    public void loginOK() {
    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading(){
        m_progressBar.setVisibility(View.VISIBLE);
    }

    public void onEvent(SocialGroupManager.BaSchoolListEvent pEvent) {
        // Loading is hidden first, whatever the result status.
        hideLoading();
        SocialManager.ResultState status = pEvent.status;
        Activity activity = getActivity();
        // A null activity means the fragment is detached, and then nothing is updated.
        if(activity != null && status == SocialManager.ResultState.SUCCESS){
            // runOnUiThread runs at once on the UI thread and otherwise posts, so the list is
            // changed only on the thread that draws it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing before adding stops each reload from appending a second copy of the
                    // schools.
                    m_arrData.clear();
                    for (SocialBASchool item : pEvent.schools) {
                        m_arrData.add(item);
                    }
                    ((SocialGroupAdapter2) m_list.getAdapter()).notifyDataSetChanged();
                }
            });
        }
        else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Shows the progress bar, then asks for schools; onEvent hides it when the answer arrives.
     */
    private void reload(){
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().loadBaSchools();
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so no event is handled while pausing.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before reload sends its request, so the response cannot arrive unheard.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
        reload();
    }
}
