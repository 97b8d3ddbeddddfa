/*
 * Popup_Base subclass offering camera, local picture and cancel. Each tap closes the popup, then
 * passes the camera or local-picture choice to the callback if one is set.
 */
package com.gallerex.popup;

import android.content.DialogInterface;
import android.view.View;

import com.gallerex.forex.R;

public class Popup_Choose_Pic extends Popup_Base implements View.OnClickListener{
	
	public interface OnChooseWay{
		public void chooseLocalPic();
		public void chooseCamera();
	}
	
	private OnChooseWay mCallback;
	
	@Override
	protected int getMainViewID() {
		return R.layout.popup_choose_pic;
	}

	@Override
	protected void initView(View v) {
		v.findViewById(R.id.rl_camera).setOnClickListener(this);
		v.findViewById(R.id.rl_local_pic).setOnClickListener(this);
		v.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/**
	 * Nothing extra is done when the popup closes.
	 */
	@Override
	protected void onDismiss(DialogInterface dialog) {
	}
	
	@Override
	public void onClick(View v) {
		// The popup is closed before the callback runs, and cancel reaches only this step.
		dismiss();
		int vId = v.getId();
		if (vId == R.id.rl_camera) {
			if (mCallback!=null){
				mCallback.chooseCamera();
			}
		} else if (vId == R.id.rl_local_pic) {
			if (mCallback!=null){
				mCallback.chooseLocalPic();
			}
		}
	}
	
	public void setCallback(OnChooseWay callback){
		mCallback = callback;
	}

}
