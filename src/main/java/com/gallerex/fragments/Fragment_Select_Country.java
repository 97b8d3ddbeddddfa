/*
 * Lists countries so the user can pick one. onCreate loads the list from CountryManager and sorts
 * it before the base class inflates the view and calls initView, which builds the adapter on that
 * sorted list. Row 0 is a header that opens another view; any other row stores that country's code
 * in PrefCache under "SchoolCountryCode" and pops this screen, and the side letter bar jumps the
 * list to the first matching country.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.adapter.ChooseItemAdapter;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.View.SiderBar;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.CountryManager;

import java.util.Collections;
import java.util.List;

public class Fragment_Select_Country extends Fragment_Select
{
    /**
     * Argument key read in onCreate; its value is passed to the adapter.
     */
    public static final String IS_FROM_EDITPROFILE = "isfromeditfile";

    boolean isFromEditProfile;

    ChooseItemAdapter mAdapter;

    List<CountryInfo> mCountries;

    @Override
    public int getLayoutID()
    {
        return R.layout.fragment_select_country;
    }

    public void initTitleBar(View view)
    {
        TitleBarHelper.setupTitleBar(view, R.string.school_country);
    }

    @Override
    public void initView(View view)
    {
        mSiderBar = (SiderBar) view.findViewById(R.id.sider_bar);
        mSiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // findPosition works in adapter indices and returns -1 for no match, so a hit is
                // shifted by one for the header row: a letter found at adapter index 4 selects
                // list row 5.
                int position = mAdapter.findPosition(s.charAt(0));
                if (position != -1)
                {
                    mListView.setSelection(position + 1);
                }
            }
        });

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_select_school, null);
        // The header's search row is hidden, leaving only its text, set to the country_search
        // string.
        headerView.findViewById(R.id.rl_search_country).setVisibility(View.GONE);
        ((TextView)headerView.findViewById(R.id.tv_find_country)).setText(R.string.country_search);

        mListView = (ListView) view.findViewById(R.id.lv_county);
        mListView.addHeaderView(headerView);
        mAdapter = new ChooseItemAdapter(getActivity(), mCountries, isFromEditProfile);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions count the header, so row 0 is the header and row n maps to
                // mCountries.get(n - 1).
                if (position == 0)
                {
                    BaseApplication.getInstance().getNetworkManager().showView(70011, null, false);
                }
                else
                {
                    PrefCache.getInstance().putCache("SchoolCountryCode", mCountries.get(position - 1).code);
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
                }
            }
        });

        initTitleBar(view);
    }

    @Override
    public void loginOK()
    {

    }

    @Override
    public boolean onBackPress()
    {
        // Back always pops exactly one entry here and returns true.
        BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isFromEditProfile = getArguments().getBoolean(IS_FROM_EDITPROFILE);
        // Collections.sort reorders this list in place: the China region uses PinyinComparator,
        // any other region EnPinyinComparator.
        mCountries = CountryManager.getCountries();

        if (AppSettings.getRegion2().isChina())
        {
            Collections.sort(mCountries, new PinyinComparator());
        }
        else
        {
            Collections.sort(mCountries, new EnPinyinComparator());
        }
    }
}
