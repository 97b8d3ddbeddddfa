/*
 * Shows an action sheet for a post with report, delete, save-photo and cancel buttons. show()
 * stores the post id, an optional bitmap and a file name, then sets which buttons appear for the
 * given mode; the dismiss listener clears those three values again. Report opens a
 * Popup_Post_Report whose choice is forwarded with the stored id to the PostMoreListener. Delete
 * closes the sheet and builds a confirmation alert whose OK calls onDelete. Save photo writes the
 * bitmap to the media store.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Popup_Post_More
{

	private Context			  mContext;
	private PopupDialog       m_popup;
	private Button	          m_btnCancel;
	private Button	          m_btnReport;
	private Button	          m_btnDelete;
	private Button	          m_btnSavePhoto;
	private String            m_strPostID = null;
	/**
	 * Created once in the constructor and reused for every report request.
	 */
	private Popup_Post_Report m_popupReport;
	private PostMoreListener  m_listener;
	private Popup_InfoAlert	  m_InfoAlert;
	private PostMoreMode      m_mode;
	private Bitmap            m_bitmap;
	private String            m_strFileName;
	public enum PostMoreMode
	{
		REPORT, DELETE, SAVEPHOTO
	}

	public Popup_Post_More(Context context)
	{
		mContext = context;
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout oPanel = new FrameLayout(context);
		LayoutInflater oInflater = LayoutInflater.from(context);
		View oView = oInflater.inflate(R.layout.popup_post_more, oPanel);
		m_btnCancel = (Button) oView.findViewById(R.id.popup_post_more_btn_cancel);
		m_btnReport = (Button) oView.findViewById(R.id.popup_post_more_btn_report);
		m_btnDelete = (Button) oView.findViewById(R.id.popup_post_more_btn_delete);
		m_btnSavePhoto = (Button) oView.findViewById(R.id.popup_post_more_btn_save_photo);
		m_btnCancel.setOnClickListener(m_listenerClick);
		m_btnReport.setOnClickListener(m_listenerClick);
		m_btnDelete.setOnClickListener(m_listenerClick);
		m_btnSavePhoto.setOnClickListener(m_listenerClick);
		m_popupReport = new Popup_Post_Report(context);
		// onReport is called before dismiss, because the dismiss listener clears m_strPostID. The
		// sheet closes even when no listener is set.
		m_popupReport.setListener(new Popup_Post_Report.PostReportListener()
		{
			@Override
			public void onSelected(Popup_Post_Report.PostReportMode mode)
			{
				if(m_listener != null)
					m_listener.onReport(m_strPostID, mode);
				m_popup.dismiss();
			}
		});
		m_popup.initWindow();
		m_popup.setContent(oPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 1);
		// Clears the per-show data so that each show() works only from the values it is given.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				m_strPostID = null;
				m_bitmap = null;
				m_strFileName = null;
				
			}} 
		);
	}

	/**
	 * Builds the delete confirmation with its title, question, and cancel and yes labels. Cancel
	 * gets no handler, and OK passes to onDelete the post id captured when this method runs.
	 */
	private void initDialog( Context mContext,final String pPostId )
	{
		m_InfoAlert = new Popup_InfoAlert(mContext);
		m_InfoAlert.setContent(R.string.postdetail_delete_post, R.string.postdetail_are_you_sure, R.string.postdetail_cancel, R.string.postdetail_yes);
		View.OnClickListener ok = new View.OnClickListener()
		{
			public void onClick(View v) {
				if(m_listener != null)
					m_listener.onDelete(pPostId);
			}
		};
		m_InfoAlert.setOnClick(null, ok);
	}
	
	private void showDialog()
	{
    }
	private View.OnClickListener m_listenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(view == m_btnReport)
			{
				m_popupReport.show();
			}
			else if(view == m_btnDelete)
			{
				m_popup.dismiss();
				initDialog(mContext, m_strPostID);
				// These buttons are hidden here, but show() sets the visibility of all four
				// buttons again on every call.
				m_btnDelete.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.GONE);
				m_btnSavePhoto.setVisibility(View.GONE);
			}
			else if(view == m_btnCancel)
				m_popup.dismiss();
			else if(view == m_btnSavePhoto)
			{
				// Saves only when both a bitmap and a file name were given. The toast appears only
				// when insertImage returns a non-null location, and the sheet closes either way.
				if(m_bitmap != null && m_strFileName != null)
				{
					if(MediaStore.Images.Media.insertImage(BaseApplication.getInstance().getCurrentActivity().getContentResolver(), m_bitmap, m_strFileName, "") != null)
						PromptToast.showResultMessage(ForexApplication.getInstance2().getString(R.string.fragment_share_save), true);
				}
				m_popup.dismiss();
			}
		}
	};

	public void setListener(PostMoreListener listener)
	{
		m_listener = listener;
	}

	public void show(PostMoreMode mode, String pPostId)
	{
		show(mode, pPostId, null, null);
	}
	public void show(PostMoreMode mode, String pPostId,Bitmap bitmap, String fileName)
	{
		m_mode = mode;
		m_strPostID = pPostId;
		m_bitmap = bitmap;
		m_strFileName = fileName;
		// REPORT shows report and keeps delete's space as INVISIBLE, and DELETE does the reverse.
		// SAVEPHOTO removes both with GONE and leaves only cancel among these three.
		switch(m_mode)
		{
			case REPORT:
				m_btnDelete.setVisibility(View.INVISIBLE);
				m_btnReport.setVisibility(View.VISIBLE);
				m_btnCancel.setVisibility(View.VISIBLE);
				break;
			case DELETE:
				m_btnReport.setVisibility(View.INVISIBLE);
				m_btnDelete.setVisibility(View.VISIBLE);
				m_btnCancel.setVisibility(View.VISIBLE);
				break;
			case SAVEPHOTO:
				m_btnDelete.setVisibility(View.GONE);
				m_btnReport.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);
				break;
			default:
				m_btnDelete.setVisibility(View.INVISIBLE);
				m_btnReport.setVisibility(View.VISIBLE);
				m_btnCancel.setVisibility(View.VISIBLE);
				break;
		}
		// Save photo appears in any mode once a bitmap is given; for example, REPORT with a bitmap
		// shows report, save photo and cancel.
		if(m_bitmap == null)
			m_btnSavePhoto.setVisibility(View.INVISIBLE);
		else
			m_btnSavePhoto.setVisibility(View.VISIBLE);
		m_popup.show();
	}

	public interface PostMoreListener
	{
		public void onDelete(String pPostId);

		public void onReport(String pPostId, Popup_Post_Report.PostReportMode mode);
	}
}
