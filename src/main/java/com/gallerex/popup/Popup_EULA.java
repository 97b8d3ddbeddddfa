/*
 * Shows the end user license agreement in a scroll-view popup that can't be cancelled with back or
 * a touch outside. Agreeing stores a done flag in the preference cache and closes the popup.
 * Disagreeing closes it and opens an alert. The link opens the agreement page in a web view popup.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.R;

public class Popup_EULA extends Popup_Simple_ScrollView
{

	public Popup_EULA(Context context)
	{
		super(context);

		m_popup.setCancelable(false);
		m_popup.setCanceledOnTouchOutside(false);
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.eula_btn_agree)
			{
				PrefCache.getInstance().putPref("END_USER_LICENSE_AGREEMENT_DONE", "done", PrefConstants.cacheName);
				m_popup.dismiss();
			}
			else if (id == R.id.eula_btn_disagree)
			{
				// The alert's button gets this same listener, so its click runs onClick again;
				// unless its id matches one of the three above, it lands in the last branch and
				// shows the agreement again.
				new Popup_Alert(m_context).setTitle(R.string.eula_disagree_title).setMessage(R.string.eula_disagree_content).setButton(R.string.eula_disagree_ok, this).show();
				m_popup.dismiss();
			}
			else if (id == R.id.eula_tv_link)
			{
				String url = BaseApplication.getInstance().getResources().getString(R.string.eula_link);
				new Popup_WebView(m_context).show(url);
			}
			else
			{
				Popup_EULA.this.show();
			}
		}
	};

	@Override
	protected int getCloseViewId()
	{
		return R.id.eula_btn_agree;
	}
	
	@Override
	protected int getLayoutRes()
	{
		return R.layout.popup_eula;
	}

	@Override
	protected boolean customizeView(Context context, View layout)
	{
		layout.findViewById(R.id.eula_btn_disagree).setOnClickListener(m_onClickListener);
		layout.findViewById(R.id.eula_btn_agree).setOnClickListener(m_onClickListener);
		layout.findViewById(R.id.eula_tv_link).setOnClickListener(m_onClickListener);
		return true;
	}
}
