package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.Custom.BlockUserMsg;
import com.gallerex.thridparty.im.Data.Custom.CusMsg;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.util.UserIdentityIcon;

public class RecentContactView<T extends FDTRecentContact> extends BaseRowView<T> {
    private TextView contactView;
    private TextView contentView;
    private TextView timeView;
    private TextView countView;
    private FDTImageView photoView;
    private TextView memberCountView;
    private View identifyView;
    private View muteView;
    private TextView notifyView;
    private View underLineView;

	public RecentContactView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.im_main_recent_row, this, false);
        addView(v);
        photoView = (FDTImageView)v.findViewById(R.id.im_main_recent_img_photo);
        contactView = (TextView)v.findViewById(R.id.im_main_recent_tv_contact);
        contentView = (TextView)v.findViewById(R.id.im_main_recent_tv_content);
        timeView = (TextView)v.findViewById(R.id.im_main_recent_tv_time);
        countView = (TextView)v.findViewById(R.id.im_main_recent_tv_count);
        memberCountView = (TextView)v.findViewById(R.id.im_main_recent_tv_group_member);
        muteView = v.findViewById(R.id.im_main_recent_mute);
        identifyView = v.findViewById(R.id.im_main_recent_identify);
        underLineView = v.findViewById(R.id.under_line);
        notifyView = (TextView)v.findViewById(R.id.im_main_recent_tv_notify);
	}

	@Override
	public void bind(T data, boolean isScrolling) {
		IMUser user = data.getUser();
		String name = ForexApplication.getInstance2().getImManager().getSocialImManager().getDisplayName(user);
		
    	if(!"1970/01/01".equals(data.getTimeLabel())) {
    		timeView.setText(data.getTimeLabel());
    	} else {
    		timeView.setText("");
    	}

    	int unreadCount = data.getUnreadCount();
        if(unreadCount > 0) {
            if(unreadCount > 999) {
            	countView.setText(String.format("%d+", unreadCount));
            } else {
            	countView.setText(String.format("%d", unreadCount));
            }
            countView.setVisibility(VISIBLE);
        } else {
        	countView.setVisibility(INVISIBLE);
        }
        
        String realContent = data.getContent();
        String content = data.getDraft();
		contentView.setLinkTextColor(getResources().getColor(R.color.im_grey));
		if (!TextUtils.isEmpty(data.getDraft())) {
			String s = BaseApplication.getInstance().getString(R.string.im_send_draft, content);
			Spanned draftText = Html.fromHtml(s);
			contentView.setText(draftText);
		} else if(data.getCustomType() == CusMsg.CustomType.BlockUser && data.getContent().equalsIgnoreCase(BlockUserMsg.BlockType.Block.getKey())){
			String str = BaseApplication.getInstance().getString(R.string.im_msg_block_someone);
			str = String.format(str, name, name, name);
			contentView.setText(str);
		} else if(data.getCustomType() == CusMsg.CustomType.Notification) {
			String str = data.getContent();
			contentView.setText(str);
		} else if(data.getCustomType() == CusMsg.CustomType.BlockUser && realContent.equalsIgnoreCase(BlockUserMsg.BlockType.UnBlock.getKey())){
			String str = BaseApplication.getInstance().getString(R.string.im_msg_unblock_someone);
			str = String.format(str, name, name);
			contentView.setText(str);
		} else if (data.getCustomType() == CusMsg.CustomType.MultiGraphicText || data.getCustomType() == CusMsg.CustomType.GraphicText) {
			contentView.setText(realContent);
		} else {
			if((user.isGroup && (data.getCustomType() == CusMsg.CustomType.Unknown)) || data.getCustomType() == CusMsg.CustomType.EmotionMessage) { // prefix the sender's name
		        IMUser targetUser = ImProvider.getUser(data.getSummary());
				if(!CommonUtils.StringChecks.isNullOrEmpty(data.getSummary())){
	                String userName = targetUser != null ? (targetUser.username == null ? "" : targetUser.username) : data.getSummary();
	                realContent = userName + ":" + realContent;
				} else {
					realContent = "";
				}
            }
		   
            String string = realContent;
			if ("[语音]".equals(realContent) && unreadCount > 0) { //Unread Voice Message
                string = BaseApplication.getInstance().getString(R.string.social_im_receivevoice, "");
            }
			contentView.setText(Html.fromHtml(string));
		}
		
		String tags = PrefCache.getInstance().getAccountPref("IM_GROUPCHAT_NOTIFY");
		if(tags != null && tags.contains( data.getUser().userid )){
		    notifyView.setText( BaseApplication.getInstance().getString(R.string.social_im_recent_notify) );
		}else{
		    notifyView.setText("");
		}
        
        if (data.isMute2()) {
            muteView.setVisibility(View.VISIBLE);
        } else {
            muteView.setVisibility(View.INVISIBLE);
        }
        
        if (data.isIdentify2() && !data.isMute2() && !data.isGroup()) {
            UserIdentityIcon.setUserIdentityIcon(identifyView, data.getUser().identify);
        } else {
            identifyView.setVisibility(View.INVISIBLE);
        }
		
        if(user.isGroup && user.groupMemberNum > 0) {
            memberCountView.setText("(" + user.groupMemberNum + ")");
        } else {
        	memberCountView.setText("");
        }
        contactView.setText(name);
        String url = data.getUser().servingUrl;
        if(!CommonUtils.StringChecks.isNullOrEmpty(url)){
            photoView.setImageUrl( url , BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.im_user_size));
        }else{
            photoView.setImageURI((Uri) null);
        }
	}
	
	public void setUnderLineVisible(boolean visible) {
		underLineView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

}
