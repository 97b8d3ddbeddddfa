/*
 * Alphabetic school picker. loadSchools fetches the schools for a locale into allSchools, copies
 * them into displayList and sorts it, and rows are drawn from displayList with a letter header on
 * the first row of each letter. The filter searches allSchools and replaces displayList with the
 * sorted matches. getCount adds one blank row after the schools whenever there are two or more,
 * and bindItem draws that last position empty. The selected school is picked by position in
 * displayList, so it refers to the filtered and sorted list.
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
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolIndexAdapter extends BaseListAdapter2<School> implements Filterable {

    /**
     * Uses the same logic as SchoolNameComparator; sortDisplayList chooses between the two by the
     * China setting.
     */
    class ChinaComparator implements Comparator<Object> {
        ChinaComparator() {
        }

        public int compare(Object lhs, Object rhs) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            int result = 1;
            if (lhs instanceof School) {
                // The result is the negated SearchMatcher.compare of name and sort key. Objects
                // that are neither School nor CountryInfo always compare as 1.
                result = -SearchMatcher.compare(((School) lhs).getName(), ((School) lhs).getSortKey(), ((School) rhs).getName(), ((School) rhs).getSortKey());
            } else if (lhs instanceof CountryInfo) {
                result = -SearchMatcher.compare(((CountryInfo) lhs).getName(), ((CountryInfo) lhs).getSortKey(), ((CountryInfo) rhs).getName(), ((CountryInfo) rhs).getSortKey());
            }
            return result;
        }
    }

    class IndexedSchoolFilter extends Filter {
        IndexedSchoolFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<School> combinedList = new ArrayList();
            // An empty constraint restores all schools, without the OTHER fallback.
            if (StringChecks.isNullOrEmpty(constraint.toString().toLowerCase())) {
                combinedList.addAll(SchoolIndexAdapter.this.allSchools);
                results.values = combinedList;
            } else {
                // In China mode only the display name is searched. Otherwise the search name, a
                // substring of the name and the keywords are tried in turn, and a school is added
                // at most once.
                if (AppSettings.getInstance().isChina()) {
                    for (School school : SchoolIndexAdapter.this.allSchools) {
                        SearchMatcher.getInstance();
                        if (SearchMatcher.matches(constraint.toString().toLowerCase(), school.getName())) {
                            combinedList.add(school);
                        }
                    }
                } else {
                    for (School school : SchoolIndexAdapter.this.allSchools) {
                        SearchMatcher.getInstance();
                        if (SearchMatcher.matches(constraint.toString().toLowerCase(), school.getSearchName())) {
                            combinedList.add(school);
                        } else if (school.getName().contains(constraint.toString().toLowerCase())) {
                            combinedList.add(school);
                        } else if (school.keywords.contains(constraint.toString().toLowerCase())) {
                            combinedList.add(school);
                        }
                    }
                }
                // When nothing matches, the OTHER school from CountryManager is offered as the
                // single result, if it exists.
                if (combinedList.size() == 0 && SchoolIndexAdapter.this.otherSchool != null) {
                    combinedList.add(SchoolIndexAdapter.this.otherSchool);
                }
                results.values = combinedList;
            }
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            SchoolIndexAdapter.this.displayList.clear();
            if (results != null) {
                SchoolIndexAdapter.this.displayList.addAll((List) results.values);
            }
            // Sorting here keeps filtered results in the same order as a fresh load.
            SchoolIndexAdapter.this.sortDisplayList();
            SchoolIndexAdapter.this.notifyDataSetChanged();
        }
    }

    class SchoolNameComparator implements Comparator<Object> {
        SchoolNameComparator() {
        }

        public int compare(Object lhs, Object rhs) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            int result = 1;
            if (lhs instanceof School) {
                result = -SearchMatcher.compare(((School) lhs).getName(), ((School) lhs).getSortKey(), ((School) rhs).getName(), ((School) rhs).getSortKey());
            } else if (lhs instanceof CountryInfo) {
                result = -SearchMatcher.compare(((CountryInfo) lhs).getName(), ((CountryInfo) lhs).getSortKey(), ((CountryInfo) rhs).getName(), ((CountryInfo) rhs).getSortKey());
            }
            return result;
        }
    }

    /**
     * Everything loaded for the locale, in CountryManager order. The filter reads it, and
     * isTopSelected uses its first entry.
     */
    private List<School> allSchools;
    /**
     * What the rows show: either the sorted full list or the sorted filter result.
     */
    private List<School> displayList;
    private IndexedSchoolFilter filter;
    private School otherSchool;
    private School selectedSchool;

    public SchoolIndexAdapter(Context context, List<School> items, String locale) {
        super(context, items);
        // displayList must exist before loadSchools, which clears and refills it.
        this.displayList = new ArrayList();
        this.otherSchool = CountryManager.getSchool("OTHER");
        loadSchools(locale);
    }

    /**
     * The check icon starts hidden and is shown only for the school whose id equals the selected one.
     */
    private void bindItem(int position, ItemViewHolder holder) {
        TextView tvIndex = (TextView) holder.findView(R.id.tv_index);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        ImageView ivSelect = (ImageView) holder.findView(R.id.iv_select);
        View topline = holder.findView(R.id.top_line);
        View greylineshort = holder.findView(R.id.short_line);
        View greyline = holder.findView(R.id.long_line);
        ivSelect.setVisibility(View.INVISIBLE);
        // A single school gets no blank row, so it is drawn directly with the long divider.
        if (getCount() == 1) {
            tvIndex.setText(String.valueOf(this.displayList.get(position).indexLetter));
            tvName.setText(this.displayList.get(position).getName());
            greylineshort.setVisibility(View.GONE);
            greyline.setVisibility(View.VISIBLE);
            if (this.selectedSchool != null) {
                ivSelect.setVisibility(this.displayList.get(position).id.equals(this.selectedSchool.id) ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            return;
        }
        School school = null;
        // The last position is the blank row, so school stays null there. For schools A1, A2, B1,
        // getCount is 4 and position 3 is blank.
        if (position < getCount() - 1) {
            school = this.displayList.get(position);
        }
        if (!(this.selectedSchool == null || school == null)) {
            ivSelect.setVisibility(school.id.equals(this.selectedSchool.id) ? View.VISIBLE : View.INVISIBLE);
        }
        if (school != null) {
            tvName.setText(school.getName());
            tvIndex.setText(String.valueOf(school.indexLetter));
            tvName.setVisibility(View.VISIBLE);
            tvIndex.setVisibility(View.VISIBLE);
            // Row 0 is tested first, so previousIndex never reads position -1.
            if (position == 0 || previousIndex(position) != school.indexLetter) {
                tvIndex.setVisibility(View.VISIBLE);
                topline.setVisibility(View.VISIBLE);
            } else {
                tvIndex.setVisibility(View.GONE);
                topline.setVisibility(View.GONE);
            }
            // getCount()-2 is the last real school. It gets the long divider, and nextIndex is
            // never asked for the blank row, which lies past displayList's end.
            if (position == getCount() - 2 || nextIndex(position) != school.indexLetter) {
                greylineshort.setVisibility(View.GONE);
                greyline.setVisibility(View.VISIBLE);
                return;
            }
            greylineshort.setVisibility(View.VISIBLE);
            greyline.setVisibility(View.GONE);
            return;
        }
        // The blank trailing row clears its texts, so a recycled view shows nothing.
        tvName.setText("");
        tvIndex.setText("");
        tvName.setVisibility(View.INVISIBLE);
        tvIndex.setVisibility(View.INVISIBLE);
        ivSelect.setVisibility(View.INVISIBLE);
    }

    private char previousIndex(int position) {
        return this.displayList.get(position - 1).indexLetter;
    }

    private char nextIndex(int position) {
        return this.displayList.get(position + 1).indexLetter;
    }

    private void sortDisplayList() {
        if (AppSettings.getInstance().isChina()) {
            Collections.sort(this.displayList, new ChinaComparator());
        } else {
            Collections.sort(this.displayList, new SchoolNameComparator());
        }
    }

    public School getSelectedSchool() {
        return this.selectedSchool;
    }

    /**
     * index must be below displayList's size; the blank row at that position has no school.
     */
    public void setSelectedSchool(int index) {
        this.selectedSchool = this.displayList.get(index);
    }

    /**
     * Any active filter result is discarded, and the full list is shown again, sorted.
     */
    public void loadSchools(String locale) {
        this.allSchools = CountryManager.getSchools(locale);
        this.displayList.clear();
        this.displayList.addAll(this.allSchools);
        sortDisplayList();
        notifyDataSetChanged();
    }

    /**
     * Returns the first display position whose indexLetter equals letter, or -1 when there is
     * none.
     */
    public int findPositionById(int letter) {
        for (int i = 0; i < this.displayList.size(); i++) {
            if (this.displayList.get(i).indexLetter == letter) {
                return i;
            }
        }
        return -1;
    }

    public boolean isTopSelected() {
        // Compares group ids with the first school in allSchools, not the first displayed row.
        // Returns false when nothing is selected.
        return this.selectedSchool == null ? false : this.allSchools.get(0).groupId.equals(this.selectedSchool.groupId);
    }

    // With more than one school an extra blank row is appended at the end.
    public int getCount() {
        // For example, 0 schools give 0 rows, 1 gives 1, and 3 give 4, counting the blank row.
        if (this.displayList == null || this.displayList.size() == 0) {
            return 0;
        }
        if (this.displayList.size() == 1) {
            return 1;
        }
        return this.displayList.size() + 1;
    }

    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new IndexedSchoolFilter();
        }
        return this.filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(this.context, convertView, parent, R.layout.item_choose_school, position);
        if (position >= 0 && position < getCount()) {
            bindItem(position, holder);
        }
        return holder.getItemView();
    }
}
