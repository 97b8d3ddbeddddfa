/*
 * Binds InputFieldQueryItem rows into list views in one of three display modes. getView inflates a
 * row layout looked up by name through ResourceCache, stores the row's child views in a ViewHolder
 * kept as the row's tag, and then hands the row to fill. fill reads the current mode and the
 * picked-position list to decide which parts show and which tick image appears. The mode and the
 * picked list are shared state that callers change through setMode and getPicked. Neither change
 * redraws rows by itself; it shows on the next getView for each row.
 */
package com.gallerex.control.InputField;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class InputFieldQueryAdapter extends ArrayAdapter<InputFieldQueryItem> {

    /**
     * Read by fill on every bind. It stays SIMPLE until setMode is called.
     */
    private InputQueryItemMode m_mode = InputQueryItemMode.SIMPLE;

    private int                m_nDefaultIconRes = 0;

    /**
     * Holds row positions, not item keys. getPicked returns this same list, so callers add or
     * remove positions directly. Only DETAIL_MULTI rows look at it.
     */
    private ArrayList<Integer> m_listPicked;

    /**
     * Holds the photo size in pixels. -1 means it has not been computed yet; see getPhotoSize.
     */
    private int                m_nPhotoSize      = -1;

    public InputFieldQueryAdapter(Context context, List<InputFieldQueryItem> items, int res) {
        super(context, 0, items);

        m_nDefaultIconRes = res;

        m_listPicked = new ArrayList<Integer>();
    }

    /**
     * Requires the row's tag to be a ViewHolder, which getView sets when it inflates a row. Every
     * field is set for the current item, so a reused row keeps nothing from the item it showed
     * before.
     */
    private void fill(View view, int position) {
        InputFieldQueryItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.m_tvTitle.setText(item.getTitle());

        // In SIMPLE mode only the title is shown. The tick is INVISIBLE rather than GONE, so it
        // still keeps its space in the row.
        if (m_mode == InputQueryItemMode.SIMPLE) {
            holder.m_tvDetail.setVisibility(View.GONE);
            holder.m_imgPhoto.setVisibility(View.GONE);
            holder.m_imgTick.setVisibility(View.INVISIBLE);
        } else if (m_mode == InputQueryItemMode.DETAIL || m_mode == InputQueryItemMode.DETAIL_MULTI) {
            holder.m_tvDetail.setVisibility(View.VISIBLE);
            holder.m_imgPhoto.setVisibility(View.VISIBLE);
            if (m_mode == InputQueryItemMode.DETAIL_MULTI) {
                holder.m_imgTick.setVisibility(View.VISIBLE);
                // The position is boxed, so contains compares by value. For example, row 3 shows
                // select_done only while the list holds 3.
                if (m_listPicked.contains(new Integer(position)))
                    holder.m_imgTick.setImageResource(R.drawable.select_done);
                else
                    holder.m_imgTick.setImageResource(R.drawable.select01);
            } else
                holder.m_imgTick.setVisibility(View.INVISIBLE);
            holder.m_tvDetail.setText(item.getDetail());
            // An item of type "@" hides its detail line even in the detail modes.
            if ("@".equals(item.getType()))
                holder.m_tvDetail.setVisibility(View.GONE);

            String imgUrl = item.getImgUrl();
            // An empty string or the literal text "null" counts the same as a missing URL.
            if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
                holder.m_imgPhoto.setImageUrl(imgUrl, getPhotoSize());
            } else {
                // With no usable URL, an empty URI replaces the photo, so a reused row does not
                // keep an earlier item's image.
                holder.m_imgPhoto.setImageURI(Uri.parse(""));
            }
        }
    }

    /**
     * Converts 40dp to pixels on first use and reuses the result afterwards. For example, at
     * density 2.0 this gives 80.
     */
    private int getPhotoSize() {
        if (m_nPhotoSize <= 0)
            m_nPhotoSize = (int) CommonUtils.dpToPx(40.0F);
        return m_nPhotoSize;
    }

    public InputQueryItemMode getMode() {
        return m_mode;
    }

    public ArrayList<Integer> getPicked() {
        return m_listPicked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A row is inflated only when there is no view to reuse. Child ids are looked up by name
        // through ResourceCache.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(ResourceCache.getLayoutId(BaseApplication.getInstance(), "share_control_input_query_item"), null);
            ViewHolder holder = new ViewHolder();
            holder.m_tvTitle = (TextView) view.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "input_query_item_title_tv"));
            holder.m_tvDetail = (TextView) view.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "input_query_item_detail_tv"));
            holder.m_imgPhoto = (FDTImageView) view.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "input_query_item_photo_img"));
            holder.m_imgTick = (ImageView) view.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "input_query_item_img_tick"));
            view.setTag(holder);
        }

        // fill runs for new and reused rows alike.
        fill(view, position);

        return view;
    }

    public void setMode(InputQueryItemMode mode) {
        m_mode = mode;
    }

    public enum InputQueryItemMode {
        SIMPLE, // Only title
        DETAIL, // Title, detail and photo
        /**
         * Like DETAIL, plus a visible tick whose image shows whether the position is in
         * m_listPicked.
         */
        DETAIL_MULTI
    }

    /**
     * Caches one row's child views, so findViewById runs only when the row is inflated.
     */
    static class ViewHolder {
        FDTImageView m_imgPhoto;
        TextView     m_tvTitle;
        TextView     m_tvDetail;

        ImageView    m_imgTick;
    }
}
