/*
 * Builds the discover tab's layout in code: a centred title above a list with one row per
 * ENTRY_TITLES string. A tap on row i asks the network manager to show view ENTRY_VIEWS[i] with an
 * empty bundle.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.R;

/**
 * First tab of Fragment_Main (view 99992): lists the discover pages and opens the one tapped.
 */
public class Fragment_Discover extends BaseFragment {

    /** Title of each entry, and the view it opens at the same index. */
    private static final int[] ENTRY_TITLES = {
            R.string.dis_contests,
            R.string.discover_global_ranking,
            R.string.dis_private_group,
            R.string.dis_school,
            R.string.find_people,
            R.string.search_bar_hint_discover
    };
    /**
     * Must match ENTRY_TITLES in length and order. The list has one row per title, and onItemClick
     * indexes this array by row position, so a shorter array would throw on the last rows.
     */
    private static final int[] ENTRY_VIEWS = {
            66663,  // Fragment_Discover_Contests_Web
            85006,  // Fragment_Discover_Leaderboard_User
            81002,  // Fragment_Discover_Group
            81004,  // Fragment_Discover_School
            87003,  // Fragment_Find_People
            99975   // Fragment_Discover_Search
    };

    @Override
    public void loginOK() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.menu_discover);
        title.setGravity(Gravity.CENTER);
        // The 12 dp is converted to pixels once and used on all four sides of the title.
        int padding = BaseApplication.dpToPx(12);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Titles are turned from resource ids into text here because the ArrayAdapter shows
        // strings.
        String[] entries = new String[ENTRY_TITLES.length];
        for (int i = 0; i < ENTRY_TITLES.length; i++) {
            entries[i] = inflater.getContext().getString(ENTRY_TITLES[i]);
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is also the index into ENTRY_VIEWS, because entries was filled
                // in ENTRY_TITLES order. Row 3 (dis_school) opens view 81004.
                BaseApplication.getInstance().getNetworkManager().showView(ENTRY_VIEWS[position], new Bundle(), false);
            }
        });
        // MATCH_PARENT height lets the list take the space left below the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
