/*
 * Long-press action menu for one chat message. show(ChatMessage) remembers the message, hides the
 * copy row for image and emotion messages, and picks which delete rows appear before opening the
 * dialog; each tapped row calls the matching SelectorListener method with that message. listener
 * and canDelete are assigned after the base constructor has already run bindContent, but
 * bindContent only wires views and both fields are read later, at show and click time.
 */
package com.gallerex.thridparty.im.action;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.MessageItem;

public class MessageSelectorPopup extends BasePopup implements View.OnClickListener {

	public interface SelectorListener {
		public void onForward(ChatMessage message);

		public void onCopy(ChatMessage message);

		public void onDelete(ChatMessage message);
		
		public void onBackendDelete(ChatMessage message);
		
		public void onBackendDeleteAll(ChatMessage message);
	}

	private TextView forwardText, copyText, deleteText;
	private View deleteContainer, copyContainer;
	private SelectorListener listener;
	private ChatMessage message;
	private View rootView;
	/**
	 * When false, the plain delete row is shown; when true, it is hidden and the backend delete
	 * rows may appear instead.
	 */
	private boolean canDelete;
	private View backendDeleteContainer,backendDeleteAllContainer;

	public MessageSelectorPopup(Context context, boolean canDelete, SelectorListener listener) {
		super(context, R.layout.im_popup_selector);
		this.listener = listener;
		this.canDelete = canDelete;
	}

	@Override
	protected void onDialogDismissed(DialogInterface dialog) {

	}

	public void show(ChatMessage message) {
		this.message = message;


		MessageItem.MessageType type = message.getMessageType();
		copyContainer.setVisibility((type == MessageItem.MessageType.ImageMessage || type == MessageItem.MessageType.EmotionMessage) ? View.GONE
				: View.VISIBLE);
		// The plain delete row and the backend rows never show together: canDelete false shows
		// only the plain row, and canDelete true shows at most the backend rows.
		deleteContainer.setVisibility(canDelete ? View.GONE : View.VISIBLE);
		
		// Backend delete options are only offered to users whose identities include "08"
		SocialUserManager user=ForexApplication.getInstance2().getSocialManager().getSocialUserManager();
		// A missing current user or identity list hides the backend rows rather than throwing.
		if(canDelete&&(user.currentUser!=null)&&(user.currentUser.identifyAll!=null)&&(user.currentUser.identifyAll.contains("08"))){
			this.backendDeleteContainer.setVisibility(View.VISIBLE);
			this.backendDeleteAllContainer.setVisibility(View.VISIBLE);
		}else{
			this.backendDeleteContainer.setVisibility(View.GONE);
			this.backendDeleteAllContainer.setVisibility(View.GONE);
		}
		
		show();
	}

	@Override
	protected void bindContent(View rootView) {
		this.rootView = rootView;
		forwardText = (TextView) rootView.findViewById(R.id.im_popup_selector_fowrad);
		forwardText.setOnClickListener(this);

		copyText = (TextView) rootView.findViewById(R.id.im_popup_selector_copy);
		copyText.setOnClickListener(this);

		deleteText = (TextView) rootView.findViewById(R.id.im_popup_selector_delete);
		deleteText.setOnClickListener(this);
		
		// The backend rows keep no fields; their ids are matched in onClick.
		rootView.findViewById(R.id.im_popup_selector_backend_delete).setOnClickListener(this);
		rootView.findViewById(R.id.im_popup_selector_backend_delete_all).setOnClickListener(this);

		deleteContainer = rootView.findViewById(R.id.im_popup_selector_delete_container);
		copyContainer = rootView.findViewById(R.id.im_popup_selector_copy_container);
		this.backendDeleteContainer=rootView.findViewById(R.id.im_popup_selector_backend_delete_container);
		this.backendDeleteAllContainer=rootView.findViewById(R.id.im_popup_selector_backend_delete_all_container);
		
		
		// The background also routes to onClick, where its id matches no branch, so tapping
		// outside the menu just dismisses it.
		View background = rootView.findViewById(R.id.im_popup_selector_bg);
		background.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (listener != null) {
			if (id == R.id.im_popup_selector_fowrad) {
				listener.onForward(message);
			} else if (id == R.id.im_popup_selector_copy) {
				listener.onCopy(message);
			} else if (id == R.id.im_popup_selector_delete) {
				listener.onDelete(message);
			}else if (id == R.id.im_popup_selector_backend_delete) {
				listener.onBackendDelete(message);
			}else if (id == R.id.im_popup_selector_backend_delete_all) {
				listener.onBackendDeleteAll(message);
			}
		}
		// Every click dismisses, including when listener is null or the id is unmatched.
		dismiss();
	}
}
