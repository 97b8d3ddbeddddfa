/*
 * Sends image and webpage messages to WeChat through the IWXAPI held by WCLoginManager. Each share
 * builds a WXMediaMessage with a thumbnail from BaseShareManager and wraps it in a
 * SendMessageToWX.Req with a unique transaction id. WECHATFRIEND_SDK is sent to the timeline scene
 * and any other type to the chat session scene. The request is only dispatched, and no ShareResult
 * is posted here.
 */
package com.gallerex.thridparty.share;

import android.graphics.Bitmap;
import android.net.Uri;

import com.gallerex.app.BaseApplication;
import com.gallerex.popup.Popup_Sharing.ShareType;
import com.gallerex.thridparty.login.WCLoginManager;
import com.gallerex.util.BitmapUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.net.URI;

public class WCShareManager extends BaseShareManager {
	private String buildTransaction(final ShareType type,
			final String content) {
		// The id has the form share_wx_img_<millis>, and the wx label goes with WECHATFRIEND_SDK;
		// the timestamp keeps ids distinct between calls.
		StringBuilder sb = new StringBuilder();
		sb.append("share_")
				.append(type == ShareType.WECHATFRIEND_SDK ? "wx" : "wxfriends")
				.append('_').append(content).append('_')
				.append(System.currentTimeMillis());
		return sb.toString();
	}

	@Override
	public boolean isInstalled(ShareType type) {
		IWXAPI api = WCLoginManager.getWXAPI();
		if(type == ShareType.WECHATFRIEND_SDK) {
			// The timeline type also needs the installed WeChat to report a supported API level of
			// at least Build.MIN_SDK_INT.
			return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
		} else {
			return api.isWXAppInstalled();
		}
	}

	@Override
	public void share(final ShareType type, Bitmap bitmap) {
		final IWXAPI api = WCLoginManager.getWXAPI();
		final WXImageObject imageObj = new WXImageObject(bitmap);
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		// Passing true lets large opaque bitmaps be downscaled before JPEG compression; a failure
		// leaves thumbData null.
		msg.thumbData = getThumbData(bitmap, true);
		final Req req = new Req();
		req.transaction = buildTransaction(type, "img");
		req.message = msg;
		req.scene = type == ShareType.WECHATFRIEND_SDK ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void share(final ShareType type, Uri imageUri) {
		File file = new File(URI.create(imageUri.toString()));
		// The image is decoded against the screen width before sending, and the same decoded
		// bitmap also feeds the thumbnail.
		Bitmap smallpic = BitmapUtils.decodeSampled(file.getPath(),
				BaseApplication.getInstance().getResources()
						.getDisplayMetrics().widthPixels, 0);
		final IWXAPI api = WCLoginManager.getWXAPI();
		
		final WXImageObject imageObj = new WXImageObject(smallpic);
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		msg.thumbData = getThumbData(smallpic, true);
		final Req req = new Req();
		req.transaction = buildTransaction(type, "img");
		req.message = msg;
		req.scene = type == ShareType.WECHATFRIEND_SDK ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void share(final ShareType type, final String title, final String desc,
			String iconUrl, final String webpageUrl) {
		final IWXAPI api = WCLoginManager.getWXAPI();
		
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		// The icon is looked up in the disk cache, and the launcher share icon is used when it is
		// missing or empty.
		msg.thumbData = getThumbData(iconUrl);
		final Req req = new Req();
		req.transaction = buildTransaction(type, "url");
		req.message = msg;
		req.scene = type == ShareType.WECHATFRIEND_SDK ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
