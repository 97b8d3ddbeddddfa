/*
 * Shares images and link cards through the Tencent QQ SDK, using the Tencent instance from
 * QQLoginManager and the application's current activity as host. A bitmap share is first written
 * to a temporary JPEG and then sent through the Uri variant, which passes the local path resolved
 * by getImagePath. Each SDK callback posts a ShareResult on the default EventBus, and only
 * onComplete counts as success. For the QZONE_SDK type, both variants add the QZone auto-open flag
 * to the request.
 */
package com.gallerex.thridparty.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.popup.Popup_Sharing.ShareType;
import com.gallerex.thridparty.login.QQLoginManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QQShareManager extends BaseShareManager {

	@Override
	public boolean isInstalled(ShareType type) {
		return Popup_Sharing.isInstallPackage(type);
	}

	@Override
	public void share(final ShareType type, Bitmap bitmap) {
		// The same file name is used on every call. If saving fails, nothing is shared and no
		// ShareResult is posted.
		File imageFile = CommonUtils.saveTempJpg(bitmap, "fdt_share_image.jpg");
		if (imageFile != null && imageFile.exists()) {
			share(type, Uri.fromFile(imageFile));
		}
	}

	@Override
	public void share(final ShareType type, Uri imageUri) {
		if(imageUri != null) {
			Tencent mTencent = QQLoginManager.getTencent();
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
	        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, getImagePath(imageUri.toString()));
	        // Only QZONE_SDK adds the extra flag; every other type sends a plain QQ share.
	        if (type == ShareType.QQZONE_SDK) {
	        	bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
	        }
			// The listener maps cancel and error to a failed ShareResult and complete to a
			// successful one, so subscribers learn the outcome only through EventBus.
			mTencent.shareToQQ(BaseApplication.getInstance().getCurrentActivity(), bundle, new IUiListener() {
				@Override
				public void onCancel() {
					LogUtils.debug("test1", "onCancel");
					ShareResult result = new ShareResult(type, false);
					EventBus.getDefault().post(result);
				}

				@Override
				public void onComplete(Object arg0) {
					LogUtils.debug("test1", "onComplete=" + arg0);
					ShareResult result = new ShareResult(type, true);
					EventBus.getDefault().post(result);
				}

				@Override
				public void onError(UiError arg0) {
					LogUtils.debug("test1", "onError=" + arg0);
					ShareResult result = new ShareResult(type, false);
					EventBus.getDefault().post(result);
				}
			});
		}
	}

	@Override
	public void share(final ShareType type, final String title, final String desc,
			String iconUrl, final String webpageUrl) {
		// An empty icon URL is replaced by a default icon chosen by the AppSettings.isStockPro
		// setting.
		if (TextUtils.isEmpty(iconUrl)) {
			if(AppSettings.isStockPro())
				iconUrl = "http://img.share.example/icons/stock_icon.png";
			else
				iconUrl = "http://img.share.example/icons/trade_icon.png";
		}
		
		Tencent mTencent = QQLoginManager.getTencent();
		final Bundle params = new Bundle();
		// The default share type sends a card with a title, a summary, a target link and a remote
		// image URL.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, iconUrl);
		if (type == ShareType.QQZONE_SDK) {
        	params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
		// The callbacks behave the same way as in the image share, each posting a ShareResult
		// tagged with the requested type.
		mTencent.shareToQQ(BaseApplication.getInstance().getCurrentActivity(), params, new IUiListener() {
			@Override
			public void onCancel() {
				LogUtils.debug("test1", "onCancel");
				ShareResult result = new ShareResult(type, false);
				EventBus.getDefault().post(result);
			}

			@Override
			public void onComplete(Object arg0) {
				LogUtils.debug("test1", "onComplete=" + arg0);
				ShareResult result = new ShareResult(type, true);
				EventBus.getDefault().post(result);
			}

			@Override
			public void onError(UiError arg0) {
				LogUtils.debug("test1", "onError=" + arg0);
				ShareResult result = new ShareResult(type, false);
				EventBus.getDefault().post(result);
			}
		});
	}
}
