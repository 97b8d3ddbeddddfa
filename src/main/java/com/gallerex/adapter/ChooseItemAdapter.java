/*
 * Renders a list of CountryInfo entries as alphabetic sections. Each row shows the name,
 * optionally followed by the code in parentheses, plus a letter header that appears only on the
 * first row of each letter. bindItem compares each row's indexLetter with its neighbours through
 * previousIndex and nextIndex to choose the header line and divider. findPosition maps a letter to
 * the first row of its section.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.forex.R;
import com.gallerex.web.manager.country.model.CountryInfo;

import java.util.List;

public class ChooseItemAdapter extends BaseListAdapter2<CountryInfo> {

    /**
     * When true, each name is shown as "name(code)"; when false, the name alone.
     */
    private boolean showCode;

    public ChooseItemAdapter(Context context, List<CountryInfo> items, boolean showCode) {
        super(context, items);
        this.showCode = false;
        this.showCode = showCode;
    }

    private void bindItem(int position, ItemViewHolder holder) {
        TextView tvIndex = (TextView) holder.findView(R.id.tv_index);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        ImageView ivSelect = (ImageView) holder.findView(R.id.iv_select);
        View topline = holder.findView(R.id.top_line);
        View greylineshort = holder.findView(R.id.short_line);
        View greyline = holder.findView(R.id.long_line);
        CountryInfo info = this.items.get(position);
        String code = "";
        if (this.showCode) {
            code = "(" + info.code + ")";
        }
        ivSelect.setVisibility(View.INVISIBLE);
        tvName.setText(info.getName() + code);
        tvIndex.setText("" + info.indexLetter);
        tvName.setVisibility(View.VISIBLE);
        tvIndex.setVisibility(View.VISIBLE);
        if (position == getCount() - 1) {
            greylineshort.setVisibility(View.GONE);
            greyline.setVisibility(View.GONE);
        }
        // The header shows at row 0 or wherever the letter changes. Row 0 is tested first, so
        // previousIndex never reads position -1.
        if (position == 0 || previousIndex(position) != info.indexLetter) {
            tvIndex.setVisibility(View.VISIBLE);
            topline.setVisibility(View.VISIBLE);
        } else {
            tvIndex.setVisibility(View.GONE);
            topline.setVisibility(View.GONE);
        }
        // The last-row test comes first, so nextIndex never reads past the end. For letters A, A,
        // B: row 0 gets the short divider, row 1 the long one because B follows, and row 2 the
        // long one as the last row.
        if (position == getCount() - 1 || nextIndex(position) != info.indexLetter) {
            greylineshort.setVisibility(View.GONE);
            greyline.setVisibility(View.VISIBLE);
            return;
        }
        greylineshort.setVisibility(View.VISIBLE);
        greyline.setVisibility(View.GONE);
    }

    private char previousIndex(int position) {
        return this.items.get(position - 1).indexLetter;
    }

    private char nextIndex(int position) {
        return this.items.get(position + 1).indexLetter;
    }

    /**
     * Returns the first row whose indexLetter, widened from char to int, equals letter, or -1 when
     * no row has it.
     */
    public int findPosition(int letter) {
        for (int i = 0; i < getCount(); i++) {
            if (this.items.get(i).indexLetter == letter) {
                return i;
            }
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(this.context, convertView, parent, R.layout.item_choose_school, position);
        // Out-of-range positions still get a view, but it is left unbound.
        if (position >= 0 && position < getCount()) {
            bindItem(position, holder);
        }
        return holder.getItemView();
    }
}
