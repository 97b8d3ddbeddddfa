/*
 * Replaces the parent's three share hooks with other targets and keeps its code fetch, code entry
 * and share-intent lookup. The first hook looks for an app by the "qq" keyword. The second sends
 * an image share to one fixed component, with the formatted invite text and the launcher icon
 * copied to external storage. The third creates a share manager from a class name and shares a
 * title, summary and link through it. customView is left empty.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.gallerex.cn.forex.R;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.share.BaseShareManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fragment_ReferralCode_CN 中国版本的referral code界面，在国际版的基础上改用QQ、微信朋友圈和QQ SDK分享
 * 
 * @see Fragment_ReferralCode
 */
public class Fragment_ReferralCode_CN extends Fragment_ReferralCode
{

	/**
	 * 检查微信分享的时候icon是否存在，不存在则保存
	 * 
	 */
	private void checkIcon(File iconpath)
	{
		if (!iconpath.exists())
		{
			// The icon file is written only when missing, so later shares reuse it.
			saveIcon(iconpath);
		}
	}

	private void saveIcon(File iconpath)
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			is = getResources().openRawResource(R.drawable.ic_launcher);
			os = new FileOutputStream(iconpath);
			byte[] data = new byte[1024];
			int len = 0;

			// Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
			// loop.
			while ((len = is.read(data)) > 0)
			{
				os.write(data, 0, len);
			}
			os.close();
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			closeQuietly(os);
			// A failed copy deletes the partial file, so checkIcon finds it missing and tries
			// again on the next share.
			iconpath.delete();
		}
		finally
		{
			closeQuietly(os);
			closeQuietly(is);
		}
	}

	private void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// Errors on close are only printed and never rethrown, so the caller's own flow
				// continues.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void customView(View v)
	{
	}

	@Override
	protected void customShare()
	{
		Intent intent = getShareIntent("qq", "text/plain");
		if (intent != null)
		{
			startActivity(intent);
		}
		else
		{
			showAlert("QQ");
			LogUtils.debug("sambow", "qq not found");
		}
	}

	@Override
	protected void customShare2()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		// With an explicit component no lookup happens. If that activity is absent, startActivity
		// throws ActivityNotFoundException, which is caught below to show the alert.
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setAction(Intent.ACTION_SEND);
		String url = BaseApplication.getInstance().getString(R.string.me_profile_fdt_pass_url) + "/friend?referralcode=" + m_tvCode.getText().toString();
		// Uses the same format as the parent, code first and link second, and turns literal
		// backslash-n into line breaks.
		String desc = String.format(PrefCache.getInstance().getCache("Referral_Msg", ""), m_tvCode.getText().toString(), url).replace("\\n", "\n");
		intent.putExtra("Kdescription", desc);
		String iconPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
		File iconfile = new File(iconPath);
		// mkdirs also creates any missing parent folders of the target path.
		if (!iconfile.exists())
			iconfile.mkdirs();
		File iconname = new File(iconfile, "icon.png");
		checkIcon(iconname);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconname));
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			showAlert("Wechat");
		}
	}

	@Override
	protected void customShare3()
	{
		BaseShareManager qqManager = null;
		try
		{
			Object o = CommonUtils.newInstanceByName("com.gallerex.thridparty.share", "QQShareManager");
			if (o != null && o instanceof BaseShareManager)
			{
				qqManager = (BaseShareManager) o;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If creating the manager fails or yields another type, qqManager stays null and the tap
		// does nothing, with no alert shown.
		if (qqManager != null)
		{
			String title = PrefCache.getInstance().getCache("Referral_Title", BaseApplication.getInstance().getResources().getString(R.string.app_name));
			// This summary format only gets the code; the link is passed separately as targetUrl.
			String summary = String.format(PrefCache.getInstance().getCache("Referral_Msg_QZone", ""), m_tvCode.getText().toString());
			String targetUrl = BaseApplication.getInstance().getString(R.string.me_profile_fdt_pass_url) + "/friend?referralcode=" + m_tvCode.getText().toString();
			qqManager.share(Popup_Sharing.ShareType.QQ_SDK, title, summary, null, targetUrl);
		}
	}
}
