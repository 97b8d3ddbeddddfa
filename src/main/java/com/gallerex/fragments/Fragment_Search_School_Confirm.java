/*
 * Shows a prompt to search for a school, with an HTML-formatted description. Search opens view
 * 70006 with the fragment's arguments. Skip and close both open the same yes/no dialog: yes sets
 * IsFromSignup in those arguments and opens view 99982, and no opens view 99995. The arguments are
 * read in onCreate, which Android runs before onCreateView, so every handler sees them.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.forex.R;

public class Fragment_Search_School_Confirm extends BaseFragment
{
	private Bundle m_bundle = null;

	private boolean m_bIsFromSignup = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.search_school_confirm, container, false);
		TextView tvDes = (TextView) v.findViewById(R.id.search_school_confirm_tv_des);
		// Html.fromHtml turns the markup in the description resource into styled text.
		tvDes.setText(Html.fromHtml(BaseApplication.getInstance().getResources().getString(R.string.search_school_confirm_des)));

		/**
		 * 用户点击search按钮跳到搜索页面
		 */
		v.findViewById(R.id.search_school_confirm_btn_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the original arguments on unchanged, or null if none were given.
				BaseApplication.getInstance().getNetworkManager().showView(70006, m_bundle, false);
			}
		});

		/**
		 * 用户点击skip按钮显示是否编辑资料的对话框
		 * 
		 * @see {@link com.gallerex.fragments.Fragment_Search_School_Confirm#showDialog()}
		 */
		v.findViewById(R.id.search_school_confirm_btn_skip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});

		/**
		 * 用户点击关闭按钮显示是否编辑资料的对话框
		 * 
		 * @see {@link com.gallerex.fragments.Fragment_Search_School_Confirm#showDialog()}
		 */
		v.findViewById(R.id.search_school_confirm_btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
		return v;
	}

	/**
	 * 显示是否去编辑资料的对话框，选择yes跳转到编辑资料页面，选择no跳转到下一页面
	 */
	private void showDialog()
	{
		// Both options navigate with the same m_bundle object, so the flag set by yes is carried
		// in that Bundle to the next view.
		BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg), 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
				.getString(R.string.edit_profile_dialog_yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The flag is written before navigating, so view 99982 receives IsFromSignup as
				// true.
				m_bundle.putBoolean("IsFromSignup", true);
				BaseApplication.getInstance().getNetworkManager().showView(99982, m_bundle, false);
			}
		}), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				BaseApplication.getInstance().getNetworkManager().showView(99995, m_bundle, false);
			}
		}));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_bundle = getArguments();
		if (m_bundle != null)
		{
			// Defaults to false when the key is absent, and stays false when there are no
			// arguments at all.
			m_bIsFromSignup = m_bundle.getBoolean("IsFromSignup", false);
		}
	}

	@Override
	public void loginOK()
	{

	}

	@Override
	public boolean onBackPress()
	{
		return true;
	}
}
