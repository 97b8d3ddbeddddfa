/*
 * Shows a multi-article card: one large cover with its title, followed by up to five smaller
 * article rows. initView inflates the card and creates five row views once. bind sizes the cover,
 * fills the lead article and passes the remaining list to bindSubItems, which shows or hides the
 * rows it already made. Every clickable part keeps its link in its view tag, and onClick reads
 * that tag to decide where to open it.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.Custom.GraphicTextCusMsg;
import com.gallerex.thridparty.im.Data.Custom.MultiGraphicTextCusMsg;
import com.gallerex.thridparty.im.emotion.EmotionManager;

import java.util.ArrayList;
import java.util.List;

public class MultiGraphicTextView extends TextBaseView<ChatMessage> implements View.OnClickListener {

    private FDTImageView coverView;
    private TextView titleView;

    private LinearLayout subListContainer;
    private List<View> subItemViews;
    private int coverSize;

    private MultiGraphicTextCusMsg graphicMsg;

    public MultiGraphicTextView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Inflated without attaching, so its own layout params are kept; it is added to this view
        // at the end of initView.
        View rootV = LayoutInflater.from(context).inflate(R.layout.msg_view_multi_graphic_text, this, false);

        coverView = (FDTImageView) rootV.findViewById(R.id.iv_cover);
        titleView = (TextView) rootV.findViewById(R.id.tv_title);
        subListContainer = (LinearLayout) rootV.findViewById(R.id.container_sub_list);

        // at most 5 sub items are shown
        subItemViews = new ArrayList<View>(5);
        for (int i = 0; i < 5; i++) {
            View subItemView = View.inflate(subListContainer.getContext(), R.layout.msg_view_item_multi_graphic_text,
                    null);

            // The first row hides its divider line. INVISIBLE rather than GONE keeps that row's
            // spacing the same as the others.
            if (i == 0) {
                subItemView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }

            subListContainer.addView(subItemView);
            subItemViews.add(subItemView);
        }

        coverSize = BaseApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.im_item_multi_graphic_text_cover);

        addView(rootV);
    }

    @Override
    public void bind(ChatMessage msg, boolean isSeparatorVisible) {
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        int padding = BaseApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.im_multi_graphic_text_main_cover_margin);
        // Cover height is half of the screen width minus the margin. For example, a 1080px screen
        // with a 40px margin gives (1080 - 40) / 2 = 520px, and requestLayout applies it.
        lp.height = (EmotionManager.screenWidth - padding) / 2;

        coverView.requestLayout();

        graphicMsg = (MultiGraphicTextCusMsg) msg;
        if (graphicMsg != null) {
            titleView.setText(graphicMsg.getItem().title);
            titleView.bringToFront();
            titleView.setOnClickListener(this);
            // The href goes into the tag of both the cover and the title, so onClick opens the
            // same link from either one.
            coverView.setTag(graphicMsg.getItem().href);
            titleView.setTag(graphicMsg.getItem().href);

            loadImage(coverView, graphicMsg.getItem().image, -1);
            coverView.setOnClickListener(this);

            bindSubItems(graphicMsg.getItems());
        }
    }

    @Override
    public void onClick(View v) {
        // Links starting with "http" (which also covers https) open in the app's web view. Any
        // other non-empty link goes to the network manager, and an empty or missing tag does
        // nothing.
        String link = (String) v.getTag();
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("http")) {
                ForexApplication.getInstance2().getMainActivity().openWebViewUrl(link);
            } else {
                BaseApplication.getInstance().getNetworkManager().openUrl(link);
            }
        }
    }

    private void bindSubItems(List<GraphicTextCusMsg.GraphicTextItem> items) {
        int size = 0;
        if (items != null) {
            // Capped at five because only five row views exist. A null list counts as zero, so
            // every row gets hidden.
            size = Math.min(5, items.size());
        }
        int i = 0;
        for (; i < size; i++) {
            GraphicTextCusMsg.GraphicTextItem graphicTextItem = items.get(i);
            View subItemView = subItemViews.get(i);
            subItemView.setVisibility(View.VISIBLE);
            TextView titleTV = ((TextView) subItemView.findViewById(R.id.tv_title));
            FDTImageView ivIV = ((FDTImageView) subItemView.findViewById(R.id.iv_cover));

            titleTV.setText(graphicTextItem.title);
            subItemView.setTag(graphicTextItem.href);
            subItemView.setOnClickListener(this);
            loadImage(ivIV, graphicTextItem.image, coverSize);
        }

        // Continues from where the filled rows stopped; for example, two items leave rows 2 to 4
        // GONE.
        for (; i < 5; i++) {

            View subItemView = subItemViews.get(i);
            subItemView.setVisibility(View.GONE);
        }
    }

    private void loadImage(FDTImageView imageView, String url, int width) {
        // A null or empty URL leaves the image view unchanged instead of starting a load.
        if (!CommonUtils.StringChecks.isNullOrEmpty(url)) {
            imageView.setImageUrl(url, width);
        }
    }
}
