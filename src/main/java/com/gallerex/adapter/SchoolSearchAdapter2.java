/*
 * Search list of schools for a locale. The constructor loads all schools from CountryManager, and
 * the filter copies the matches into items, which the rows show as a name and a check icon. An
 * empty query yields null, which publishResults turns into an empty list. The selection is kept as
 * a row index, separate from the filter.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils.StringChecks;
import com.gallerex.common.SearchMatcher;
import com.gallerex.forex.R;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.School;

import java.util.ArrayList;
import java.util.List;

public class SchoolSearchAdapter2 extends BaseListAdapter2<School> implements Filterable {

    class SchoolSearchFilter extends Filter {
        SchoolSearchFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            // Returning null makes publishResults clear the rows, so an empty query shows nothing.
            if (StringChecks.isNullOrEmpty(constraint.toString())) {
                return null;
            }
            FilterResults results = new FilterResults();
            ArrayList<School> combinedList = new ArrayList();
            // China mode matches only the display name. Otherwise it tries the search name, then a
            // case-sensitive substring of the name, then the lowercased query against keywords,
            // adding each school at most once.
            if (AppSettings.getInstance().isChina()) {
                for (School school : SchoolSearchAdapter2.this.schools) {
                    SearchMatcher.getInstance();
                    if (SearchMatcher.matches(constraint.toString(), school.getName())) {
                        combinedList.add(school);
                    }
                }
            } else {
                for (School school : SchoolSearchAdapter2.this.schools) {
                    SearchMatcher.getInstance();
                    if (SearchMatcher.matches(constraint.toString(), school.getSearchName())) {
                        combinedList.add(school);
                    } else if (school.getName().contains(constraint.toString())) {
                        combinedList.add(school);
                    } else if (school.keywords.contains(constraint.toString().toLowerCase())) {
                        combinedList.add(school);
                    }
                }
            }
            // With no matches, the OTHER school is shown alone, if CountryManager has one.
            if (combinedList.size() == 0 && SchoolSearchAdapter2.this.otherSchool != null) {
                combinedList.add(SchoolSearchAdapter2.this.otherSchool);
            }
            results.values = combinedList;
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // selectedIndex is not reset here, so after a new search the same index can mark a
            // different school.
            SchoolSearchAdapter2.this.items.clear();
            if (results != null) {
                SchoolSearchAdapter2.this.items.addAll((List) results.values);
            }
            SchoolSearchAdapter2.this.notifyDataSetChanged();
        }
    }

    private SchoolSearchFilter filter;
    private School otherSchool;
    /**
     * -1 means no row is selected, since no row has that position.
     */
    private int selectedIndex;
    /**
     * The search source, loaded once for the constructor's locale; the filter never changes it.
     */
    private List<School> schools;

    public SchoolSearchAdapter2(Context context, List<School> items, String locale) {
        super(context, items);
        this.selectedIndex = -1;
        this.schools = CountryManager.getSchools(locale);
        this.otherSchool = CountryManager.getSchool("OTHER");
    }

    /**
     * The check icon is hidden with View.INVISIBLE, so it keeps its space. The index is a
     * row position in the current filtered list, not a school.
     */
    private void bindItem(ItemViewHolder holder, School school, int position) {
        ((TextView) holder.findView(R.id.tv_name)).setText(school.getName());
        ((ImageView) holder.findView(R.id.iv_select)).setVisibility(position != this.selectedIndex ? View.INVISIBLE : View.VISIBLE);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new SchoolSearchFilter();
        }
        return this.filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(this.context, convertView, parent, R.layout.item_search_school, position);
        // There is no range check here, so position must be a valid index into items.
        bindItem(holder, this.items.get(position), position);
        return holder.getItemView();
    }
}
