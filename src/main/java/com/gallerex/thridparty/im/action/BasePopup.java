/*
 * Builds a translucent full-screen PopupDialog once, in the constructor: the layout is inflated
 * into a FrameLayout root, the subclass wires its views in bindContent, and the root becomes the
 * dialog content with dismissals forwarded to onDialogDismissed. Subclasses then open and close it
 * only through show and dismiss.
 */
package com.gallerex.thridparty.im.action;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;

/**
 * Wraps a PopupDialog whose content is inflated from layoutId. Subclasses find their views in
 * bindContent and react to dismissal in onDialogDismissed.
 */
abstract public class BasePopup {
	protected Context context;
	
	private PopupDialog dialog;
	
	public BasePopup(Context context, int layoutId){
		this.context = context;
		dialog = new PopupDialog(context,android.R.style.Theme_Translucent_NoTitleBar);

		FrameLayout root = new FrameLayout(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because root is non-null, the layout is attached to it and root itself is passed on.
		// bindContent runs inside this superclass constructor, before any subclass constructor
		// body, so fields a subclass assigns after super() are still unset here.
		bindContent(inflater.inflate(layoutId, root));

		dialog.initWindow();
		dialog.setContent(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogDismissed(dialog);
			}
		});
	}
	
	protected abstract void bindContent(View rootView);
	
	protected abstract void onDialogDismissed(DialogInterface dialog);
	
	protected final void show(){
		dialog.show();
	}
	
	protected final void dismiss(){
		dialog.dismiss();
	}

}
