/*
 * Base for selection screens: a subclass supplies a layout id and initView, and onCreateView
 * inflates that layout once and reuses the same view until onDestroy clears it. Two nested
 * comparators order School or CountryInfo items by SearchMatcher.compare with its sign flipped.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallerex.common.SearchMatcher;
import com.gallerex.control.View.SiderBar;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

import java.util.Comparator;

public abstract class Fragment_Select extends BaseFragment
{
    protected View view;
    protected ListView mListView;

    protected SiderBar mSiderBar;

    public Fragment_Select()
    {
    }

    public abstract int getLayoutID();
    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation and initView run only when no view is cached, so a later onCreateView before
        // onDestroy returns the same view without rerunning initView.
        if (view == null)
        {
            view = inflater.inflate(getLayoutID(), container, false);
            initView(view);
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the cached view makes the next creation inflate afresh.
        view = null;
    }

    class PinyinComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            // rhs is cast to the type of lhs, so a list must hold only School or only CountryInfo
            // items; for any other type the result stays 1. The result negates
            // SearchMatcher.compare on name and sort key, so a pair for which it returns -1 gets 1
            // here and is ordered the other way round.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            int left = 1;
            if (lhs instanceof School)
            {
                School lhs_school = (School) lhs;
                School rhs_school = (School) rhs;
                left = -SearchMatcher.compare(lhs_school.getName(), lhs_school.getSortKey(), rhs_school.getName(), rhs_school.getSortKey());
            }

            if (lhs instanceof CountryInfo)
            {
                CountryInfo lhs_cCountryInfo = (CountryInfo) lhs;
                CountryInfo rhs_cCountryInfo = (CountryInfo) rhs;
                left = -SearchMatcher.compare(lhs_cCountryInfo.getName(), lhs_cCountryInfo.getSortKey(), rhs_cCountryInfo.getName(), rhs_cCountryInfo.getSortKey());
            }

            return left;
        }
    }

    class EnPinyinComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            // Same logic as PinyinComparator; Fragment_Select_Country picks one or the other by
            // region.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            int left = 1;
            if (lhs instanceof School)
            {
                School lhs_school = (School) lhs;
                School rhs_school = (School) rhs;
                left = -SearchMatcher.compare(lhs_school.getName(), lhs_school.getSortKey(), rhs_school.getName(), rhs_school.getSortKey());
            }

            if (lhs instanceof CountryInfo)
            {
                CountryInfo lhs_cCountryInfo = (CountryInfo) lhs;
                CountryInfo rhs_cCountryInfo = (CountryInfo) rhs;
                left = -SearchMatcher.compare(lhs_cCountryInfo.getName(), lhs_cCountryInfo.getSortKey(), rhs_cCountryInfo.getName(), rhs_cCountryInfo.getSortKey());
            }
            return left;
        }
    }
}
