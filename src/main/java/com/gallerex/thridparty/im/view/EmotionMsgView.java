/*
 * Shows an emotion message inside the MsgView bubble. createContentView supplies the image view
 * while MsgView is being constructed, and bind sizes that view from the message before drawing the
 * emotion, reusing a cached image when EmotionManager holds one.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.Custom.EmotionMsg;
import com.gallerex.thridparty.im.emotion.EmotionManager;
import com.gallerex.thridparty.im.emotion.model.Emotion;

public class EmotionMsgView extends MsgView {

	private EmotionMsg emotionMsg;
	
    private FDTImageView emotionImage;

	public EmotionMsgView(Context context, boolean isMy, boolean showName) {
		super(context, isMy, showName);
	}
	
	@Override
	public void bind(ChatMessage data, boolean isScrolling) {
		super.bind(data, isScrolling);
		emotionMsg = (EmotionMsg)data;
		int w = emotionMsg != null ? emotionMsg.getWidth() : 240;
		int h = emotionMsg != null ? emotionMsg.getHeight() : 240;
		// Displayed size is half the stored size scaled by screen density, so the 240 fallback
		// with density 2.0 gives 240 pixels each way.
		emotionImage.getLayoutParams().width = (int)((w / 2.0) * EmotionManager.density);
		emotionImage.getLayoutParams().height = (int)((h / 2.0) * EmotionManager.density);
		emotionImage.requestLayout();
		
		if(emotionMsg != null) {
	        // The cache key is the category id and message id joined by a dash; a cached image
	        // replaces the one built by toEmotionItem.
	        String id = emotionMsg.getCategoryId() + "-" + emotionMsg.getMsgId();
	        Emotion emotion = emotionMsg.toEmotionItem();
	        Emotion cachedEmotion = EmotionManager.getEmotion(id);
	        if(cachedEmotion != null) {
	        	emotion.setImage(cachedEmotion.getImage());
	        }
			emotion.showIn(emotionImage);
		}
	}
	
	@Override
	protected View createContentView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.msg_view_emotion, this, false);
        emotionImage = (FDTImageView)v.findViewById(R.id.msg_image);
        return v;
	}

}
