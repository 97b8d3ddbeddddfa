/*
 * RecyclerView adapter that shows rows held in a SortedCache keyed by String. Each row is a map
 * from field ID to cell data. onCreateViewHolder stacks the given row layout and a divider in a
 * vertical LinearLayout. The holder collects every FDTTextView and CircleImageView in that tree
 * once. onBindViewHolder looks up each collected view's field ID in the row map and applies text,
 * format, colours, visibility and icons. Clicks reach the listener with the adapter position and
 * view type. The listener must be set before holders are created, since each holder copies it.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.control.ImageView.CircleImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;

class SymbolRankUpDownListAdapter extends RecyclerView.Adapter<SymbolRankUpDownListAdapter.SymbolRankUpDownListViewHolder> {

    /**
     * Kept by reference from the constructor; rows are read by position through getAt, and size
     * gives the item count.
     */
    private SortedCache<String, HashMap<Integer, SymbolRankUpDownListRowData>> m_Datas;
    private LayoutInflater inflater;
    SymbolRankUpDownListItemClickListener m_ItemClickListener;
    int m_PriceRowResId;

    public SymbolRankUpDownListAdapter(Context context, int rowResId, SortedCache<String, HashMap<Integer, SymbolRankUpDownListRowData>> datas) {
        inflater = LayoutInflater.from(context);
        m_Datas = datas;
        m_PriceRowResId = rowResId;
    }

    @Override
    public int getItemCount() {
        return m_Datas.size();
    }

    @Override
    public void onBindViewHolder(SymbolRankUpDownListViewHolder holder, int position) {
        // A null row leaves the recycled views as they were.
        HashMap<Integer, SymbolRankUpDownListRowData> rowData = m_Datas.getAt(position);
        try {
            if (rowData != null) {
                for (FDTTextView textView : holder.m_FDTTextViewList) {
                    int fieldID = textView.getFieldID();
                    // Views whose field ID has no entry in the row keep whatever a previous
                    // binding set.
                    SymbolRankUpDownListRowData thisCellData = rowData.get(fieldID);
                    if (thisCellData != null) {
                        // Digits and format are set before setFDTText is called with the cell's
                        // text.
                        if (fieldID == 20004) {
                            textView.setDigit(2);
                            textView.setFormat(FDTTextView.FORMAT.VOLUMEVALUE);
                        }
                        if (fieldID == 20005) {
                            textView.setDigit(2);
                            textView.setFormat(FDTTextView.FORMAT.RATE);
                        }
                        textView.setFDTText(thisCellData.m_FDT_TV_text);
                        // Only the field ID named by Fragment_SymbolRankUpDownList gets the tag
                        // icon, chosen by isHkConnect.
                        if (fieldID == Fragment_SymbolRankUpDownList.SYMBOL_SUB_NAME_FIELD_ID) {
                            QuoteRankList.setTagIcon(thisCellData.isHkConnect, textView);
                        }
                        // MAX_VALUE means no colour was given, so the view keeps its current
                        // colour.
                        if (thisCellData.m_FDT_TV_Bgcolor != Integer.MAX_VALUE) {
                            textView.setBackgroundColor(thisCellData.m_FDT_TV_Bgcolor);
                        }
                        if (thisCellData.m_FDT_TV_text_color != Integer.MAX_VALUE) {
                            textView.setTextColor(thisCellData.m_FDT_TV_text_color);
                        }
                        textView.setVisibility(thisCellData.m_FDT_Visibility);
                        // The market icon is applied only when the cell names a sub-market.
                        if (thisCellData.subMarket != null) {
                            QuoteRankList.RankMarket.setMarketIcon(thisCellData.subMarket, textView);
                        }
                    }
                }
                for (CircleImageView imageView : holder.m_circleImageViewList) {
                    int fieldID = imageView.getFieldID();
                    SymbolRankUpDownListRowData thisCellData = rowData.get(fieldID);
                    if (thisCellData != null) {
                        // Image views take only a background colour and visibility from their
                        // cell.
                        if (thisCellData.m_FDT_IMG_Bgcolor != Integer.MAX_VALUE) {
                            imageView.setBackgroundColor(thisCellData.m_FDT_IMG_Bgcolor);
                        }
                        imageView.setVisibility(thisCellData.m_FDT_Visibility);

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public SymbolRankUpDownListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout ll = new LinearLayout(parent.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // With attachToRoot true, the row and then the divider become children of the wrapper.
        inflater.inflate(m_PriceRowResId, ll, true);
        inflater.inflate(R.layout.portfolio_list_divider, ll, true);
        return new SymbolRankUpDownListViewHolder(ll, m_ItemClickListener);
    }

    public void setOnItemClickListener(SymbolRankUpDownListItemClickListener listener) {
        // Holders that already exist keep the listener they were created with.
        m_ItemClickListener = listener;
    }

    static class SymbolRankUpDownListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View m_ItemView;
        SymbolRankUpDownListItemClickListener m_Listener;
        ArrayList<FDTTextView> m_FDTTextViewList;
        ArrayList<CircleImageView> m_circleImageViewList;

        public SymbolRankUpDownListViewHolder(View itemView, SymbolRankUpDownListItemClickListener listener) {
            super(itemView);
            m_ItemView = itemView;
            m_FDTTextViewList = new ArrayList<FDTTextView>();
            m_circleImageViewList = new ArrayList<CircleImageView>();
            m_Listener = listener;
            // The view lists are filled once per holder, so binding never searches the tree again.
            getFDTTextView(itemView, m_FDTTextViewList);
            getFDTImageView(itemView, m_circleImageViewList);
            m_ItemView.setOnClickListener(SymbolRankUpDownListViewHolder.this);
            // The row background is a state drawable built from white and two highlight colour
            // drawables.
            m_ItemView.setBackgroundDrawable(
                    CommonUtils.createStateDrawable(
                            new ColorDrawable(CommonUtils.getColorRes(R.color.sys_white)),
                            new ColorDrawable(CommonUtils.getColorRes(R.color.sys_list_item_highlight)),
                            new ColorDrawable(CommonUtils.getColorRes(R.color.sys_list_item_highlight))
                            ));
        }

        /**
         * Depth-first walk in child order: ViewGroups are descended into, and only non-group
         * FDTTextViews are collected.
         */
        private void getFDTTextView(View itemView, ArrayList<FDTTextView> fdtTextViewList) {
            if (itemView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) itemView;
                int childrenCount = vg.getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    getFDTTextView(vg.getChildAt(i), fdtTextViewList);
                }
            } else if (itemView instanceof FDTTextView) {
                fdtTextViewList.add((FDTTextView) itemView);
            }
        }

        /**
         * Same walk as getFDTTextView, collecting CircleImageViews instead.
         */
        private void getFDTImageView(View itemView, ArrayList<CircleImageView> fdtImageViewList) {
            if (itemView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) itemView;
                int childrenCount = vg.getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    getFDTImageView(vg.getChildAt(i), fdtImageViewList);
                }
            } else if (itemView instanceof CircleImageView) {
                fdtImageViewList.add((CircleImageView) itemView);
            }
        }

        @Override
        public void onClick(View v) {
            if (m_Listener == null)
                return;
            // getAdapterPosition can be RecyclerView.NO_POSITION if the holder is not bound to a
            // current position.
            m_Listener.onItemClick(v, getAdapterPosition(), getItemViewType());
        }

    }

}
