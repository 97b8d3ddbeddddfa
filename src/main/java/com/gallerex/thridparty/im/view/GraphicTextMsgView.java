/*
 * Renders a card message with a cover image, title, date and body, and tapping the card opens the
 * link kept in the container's tag. The single-argument constructor makes BaseRowView call
 * initView at once, so the views and the date format exist before any bind. bind resizes the cover
 * first, then fills each field from the message's item.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.Custom.GraphicTextCusMsg;
import com.gallerex.thridparty.im.emotion.EmotionManager;

import java.util.Calendar;

public class GraphicTextMsgView extends TextBaseView<ChatMessage> implements View.OnClickListener {
    private View container;
    
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    
    private FDTImageView coverImage;
    
    private GraphicTextCusMsg msg;
    
    /**
     * Format resource that bind fills with the month and then the day, both as strings.
     */
    private String timeFormat;

	public GraphicTextMsgView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
        final View v = LayoutInflater.from(context).inflate(R.layout.msg_view_graphic_text, this, false);
        container = v.findViewById(R.id.container);
        
        coverImage = (FDTImageView)v.findViewById(R.id.iv_cover);
        
        titleView = (TextView)v.findViewById(R.id.tv_title);
		timeView = (TextView) v.findViewById(R.id.tv_time);
		contentView = (TextView)v.findViewById(R.id.tv_content);
		
		timeFormat = context.getString(R.string.formatter_graphic_text_data);
		
		addView(v);
	}
	
	@Override
	public void bind(ChatMessage data, boolean isScrolling) {
		ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
		// The cover spans the screen width less a margin at a 2:1 ratio, for example 1080 minus 60
		// gives 1020 by 510 pixels.
		lp.width = EmotionManager.screenWidth - BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.im_multi_graphic_text_main_cover_margin);
		lp.height = lp.width / 2;
		coverImage.requestLayout();
		
		msg = (GraphicTextCusMsg)data;
		if(msg != null) {
			titleView.setText(msg.getItem().title);
			
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(msg.getItem().time);
			// Calendar field 2 is the zero-based month, hence the plus one, and field 5 is the day
			// of month.
			timeView.setText(String.format(timeFormat, String.valueOf(instance.get(2) + 1), String.valueOf(instance.get(5))));

			contentView.setText(msg.getItem().content);
			container.setTag(msg.getItem().href);
			container.setOnClickListener(this);
			
			if(!CommonUtils.StringChecks.isNullOrEmpty(msg.getItem().image)){
				coverImage.setImageURI(Uri.parse(msg.getItem().image));
			} else {
				// Clears the cover so a reused row does not keep the previous card's image.
				coverImage.setImageURI((Uri) null);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		String url = (String)v.getTag();
		if(!TextUtils.isEmpty(url)) {
			// Also matches https; such links open in the main activity's web view, and every other
			// target goes to the network manager.
			if(url.startsWith("http")) {
				ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
			} else {
                BaseApplication.getInstance().getNetworkManager().openUrl(url);
			}
		}
	}

}
