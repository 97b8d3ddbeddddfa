/*
 * Event posted after a share that carries its type, with resultCode 0 for success and -1 for
 * cancel or error.
 */
package com.gallerex.thridparty.share;

import com.gallerex.popup.Popup_Sharing.ShareType;

public class ShareResult {
	public ShareType shareType;
	public int resultCode;
	
	public ShareResult(ShareType shareType, boolean isSuccess) {
		this.shareType = shareType;
		this.resultCode = isSuccess ? 0 : -1;
	}
}
