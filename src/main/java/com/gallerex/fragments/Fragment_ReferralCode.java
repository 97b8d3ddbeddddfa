/*
 * Shows the signed-in user's own referral code, lets them enter someone else's code, and shares an
 * invite message through installed apps. Each resume fetches the user's code from the server
 * again. The reply fills m_tvCode and decides whether the confirm button and the input stay
 * usable. Share taps go through getShareIntent, which looks for an installed activity for a
 * plain-text ACTION_SEND whose package or class name contains a keyword. It builds the message
 * from m_tvCode's current text, so sharing before the fetch completes sends whatever that view
 * shows. The three share hooks are protected so a subclass can change the targets.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.request.QueryReferralCode;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.MetaJsonCallback;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment_ReferralCode 显示用户自己的referral code，并可输入别人的referral code。
 * 用户可以通过已安装的第三方应用（Messenger、WeChat/Twitter、Line、WhatsApp、email）把自己的referral code分享给好友。
 * 此页面继承自BaseFragment，中国版在此基础上进行改动。
 * 
 * @see BaseFragment
 */

public class Fragment_ReferralCode extends BaseFragment
{
	/**
	 * 通过bundle向此fragment传递referral code的key
	 * 
	 */
	public static final String REFERRAL_CODE = "referralcode";

	/**
	 * 用户自己的referral code的显示
	 */
	protected TextView m_tvCode;
	/**
	 * 用户点击此区域可以将referral信息分享到Messenger
	 */
	private View m_vFacebook;
	/**
	 * 用户点击此区域可以将referral信息分享到WeChat（中国版）或Twitter
	 */
	private View m_vWeChat;
	/**
	 * 用户点击此区域可以将referral信息分享到line
	 */
	private View m_vLine;
	/**
	 * 用户点击此区域可以将referral信息分享到WhatsApp
	 */
	private View m_vWhatsapp;
	/**
	 * 用户点击此区域可以将referral信息分享到email
	 */
	private View m_vEmail;
	/**
	 * 输入别人的referral code
	 */
	private EditText m_edtCode;
	/**
	 * 用户点击此按钮可以提交输入的referral code
	 */
	private FDTFontText m_btnConfirm;
	/**
	 * 请求执行阶段的圆形进度条
	 */
	private ProgressBar m_progressBar;
	/**
	 * 用户点击动作事件监听器，用于监听用户点击m_vFacebook、m_vWeChat、m_vLine、m_vWhatsapp、m_vEmail、
	 * m_btnConfirm动作事件。
	 */
	private View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Views are matched by identity, so only the exact views bound in onCreateView trigger
			// an action, and a tap on any other view does nothing.
			if (v == m_vFacebook)
			{
				customShare();
			}
			else if (v == m_vWeChat)
			{
				// The region decides which keyword this view searches for. Either way, if no app
				// is found, the alert names that target and nothing is started.
				if (AppSettings.getRegion2().isChina())
				{
					Intent intent = getShareIntent("tencent.mm", "text/plain");
					if (intent != null)
					{
						startActivity(intent);
					}
					else
					{
						showAlert("Wechat");
						LogUtils.debug("sambow", "wechat not found");
					}
				}
				else
				{
					Intent intent = getShareIntent("twitter.android.composer", "text/plain");
					if (intent != null)
					{
						startActivity(intent);
					}
					else
					{
						showAlert("Twitter");
						LogUtils.debug("Fragment_ReferralCode", "Twitter not found");
					}
				}
			}
			else if (v == m_vLine)
			{
				customShare2();
			}
			else if (v == m_vWhatsapp)
			{
				customShare3();
			}
			else if (v == m_vEmail)
			{
				Intent intent = getShareIntent("email", "text/plain");
				if (intent != null)
				{
					startActivity(intent);
				}
				else
				{
					showAlert("email");
					LogUtils.debug("sambow", "email not found");
				}
			}
			else if (v == m_btnConfirm)
			{
				// Empty input is ignored without any message. Any non-empty text, including only
				// spaces, is sent as it is.
				if (checkCode())
					sendCode(m_edtCode.getText().toString());
			}
		}
	};

	/**
	 * 邀请好友页面的入口。
	 * 已登录时：配置了INVITE_FRIEND_URL则打开该url，否则跳转到referral code页面；
	 * 未登录时跳转到登录页面。
	 */
	public static void changeMainView(Bundle bundle)
	{
		// Only singletons are used here, with no instance state, so this can be called before any
		// fragment instance exists.
		if (DataManager.getInstance().getStore().isLoggedIn())
		{
			// If INVITE_FRIEND_URL is empty or absent, the code falls through to view 86013 and
			// passes the caller's bundle on, so a code in it can reach onResume.
			String inviteUrl = PrefCache.getInstance().getCache("INVITE_FRIEND_URL", "");
			if (!TextUtils.isEmpty(inviteUrl))
			{
				inviteUrl = ForexApplication.getInstance2().buildUrl(inviteUrl, true, "");
				BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(inviteUrl);
			}
			else
			{
				BaseApplication.getInstance().getNetworkManager().showView(86013, bundle, false);
			}
		}
		else
		{
			// When logged out, the caller's bundle is dropped and view 70001 is shown with null
			// arguments.
			BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
		}
	}

	/**
	 * 获取邀请好友的web url，如果uri中带有referralcode则附加到url后面
	 */
	public static String getReferralCodeWebUrl(Uri uri)
	{
		// Returns the empty default when no INVITE_FRIEND_URL is cached, and in that case the uri
		// is never read.
		String url = PrefCache.getInstance().getCache("INVITE_FRIEND_URL", "");
		if (!TextUtils.isEmpty(url))
		{
			url = ForexApplication.getInstance2().buildUrl(url, true, "");
			String referralCode = uri.getQueryParameter(REFERRAL_CODE);
			if (!TextUtils.isEmpty(referralCode))
			{
				// The code is URL-encoded and joined with "&", so for example "AB C" is appended
				// as "&referralcode=AB+C".
				url += "&referralcode=" + URLEncoder.encode(referralCode);
			}
		}
		return url;
	}

	@Override
	public void loginOK()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
	{
		super.onCreateView(inflater, container, saved);
		View v = inflater.inflate(R.layout.me_referral_code, container, false);

		m_tvCode = (TextView) v.findViewById(R.id.me_referral_code_tv_code);
		m_vFacebook = v.findViewById(R.id.me_referral_code_v_facebook);
		m_vWeChat = v.findViewById(R.id.me_referral_code_v_wechat);
		m_vEmail = v.findViewById(R.id.me_referral_code_v_email);
		m_edtCode = (EditText) v.findViewById(R.id.me_referral_code_edt_code);
		m_btnConfirm = (FDTFontText) v.findViewById(R.id.me_referral_code_btn_confirm);
		m_progressBar = (ProgressBar) v.findViewById(R.id.me_referral_code_progressBar);

		m_vLine = v.findViewById(R.id.me_referral_code_v_line);
		m_vWhatsapp = v.findViewById(R.id.me_referral_code_v_whatsapp);
		// One shared listener handles all six clickable views and tells them apart in onClick.
		m_vLine.setOnClickListener(m_listener);
		m_vWhatsapp.setOnClickListener(m_listener);

		m_vFacebook.setOnClickListener(m_listener);
		m_vWeChat.setOnClickListener(m_listener);
		m_vEmail.setOnClickListener(m_listener);
		m_btnConfirm.setOnClickListener(m_listener);

		TitleBarHelper.setupTitleBar(v, R.string.me_profile_referral_code_title);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The reload runs on every resume, so coming back from a share app refreshes the code and
		// the button state.
		reload();
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			String strReferral = bundle.getString(Fragment_ReferralCode.REFERRAL_CODE);
			if (strReferral != null)
			{
				// The argument is nulled after use so that a later resume does not overwrite what
				// the user has typed since.
				bundle.putString(Fragment_ReferralCode.REFERRAL_CODE, null);
				m_edtCode.setText(strReferral);
			}
		}
	}

	/**
	 * 请求自己的referral code
	 */
	private void reload()
	{
		// The button stays disabled for the whole request, so no code can be submitted before the
		// referral state is known.
		m_progressBar.setVisibility(ProgressBar.VISIBLE);
		setConfirmButtonBackground(false);
		WebManager.createRetrofit().create(ProfileApi.class).getReferralCode().enqueue(new MetaJsonCallback("getReferralCode")
		{
			@Override
			public void onError(Throwable e)
			{
				// On failure the button stays disabled and the code text keeps its previous value
				// until the next resume.
				setConfirmButtonBackground(false);
				m_progressBar.setVisibility(ProgressBar.INVISIBLE);
			}

			@Override
			public void onSuccess(String result)
			{
				// `meta.opt(...) + ""` turns a missing value into the text "null", so the check
				// below treats "" and "null" both as "not yet referred".
				m_tvCode.setText(meta.opt("referralCode") + "");
				String referredBy = meta.opt("referredBy") + "";
				if (referredBy.equals("") || referredBy.equals("null"))// =
																		// null说明没有referral过
				{
					setConfirmButtonBackground(true);
				}
				else
				{
					// A non-empty referrer means this account has already used a code, so the
					// button is disabled and relabelled and the input is hidden.
					setConfirmButtonBackground(false);
					m_btnConfirm.setText(R.string.me_referral_btn_referred);
					m_edtCode.setVisibility(View.GONE);
				}
				m_progressBar.setVisibility(ProgressBar.INVISIBLE);
			}

		});
	}

	/**
	 * 
	 * 分享apk referral页面的信息
	 */
	protected void customShare()
	{
		// The keyword is lowercase because getShareIntent compares it against lowercased names.
		Intent intent = getShareIntent("messenger", "text/plain");
		if (intent != null)
		{
			startActivity(intent);
		}
		else
		{
			showAlert("Messenger");
			LogUtils.debug("sambow", "facebook not found");
		}
	}

	/**
	 * 
	 * 分享apk referral页面的信息
	 */
	protected void customShare2()
	{
		Intent intent = getShareIntent("line", "text/plain");
		if (intent != null)
		{
			startActivity(intent);
		}
		else
		{
			showAlert("Line");
			LogUtils.debug("sambow", "line not found");
		}
	}

	/**
	 * 
	 * 分享apk referral页面的信息
	 */
	protected void customShare3()
	{
		Intent intent = getShareIntent("whatsapp", "text/plain");
		if (intent != null)
		{
			startActivity(intent);
		}
		else
		{
			showAlert("Whatsapp");
			LogUtils.debug("sambow", "whatsapp not found");
		}
	}

	protected void customView(View v)
	{
		m_vLine = v.findViewById(R.id.me_referral_code_v_line);
		m_vWhatsapp = v.findViewById(R.id.me_referral_code_v_whatsapp);
		m_vLine.setOnClickListener(m_listener);
		m_vWhatsapp.setOnClickListener(m_listener);
	}

	/**
	 * 
	 * 发送referral code给服务器。
	 * 绑定成功后服务器返回推荐人和赚取的coins，并提示用户；失败时提示错误。
	 * 
	 * @param referralCode
	 */
	private void sendCode(String referralCode)
	{
		// Disabling first stops a second tap from sending the same code while the request is in
		// flight.
		setConfirmButtonBackground(false);
		m_progressBar.setVisibility(ProgressBar.VISIBLE);
		QueryReferralCode referral = new QueryReferralCode();
		referral.referralCode = referralCode;
		WebManager.createRetrofit().create(ProfileApi.class).setReferralCode(referral.referralCode).enqueue(new MetaJsonCallback("setReferralCode")
		{
			@Override
			public void onError(Throwable e)
			{
				String errorMsg = getMessage(e);
				if (meta != null)
				{
					Object codeO = meta.opt("error_code");
					if (codeO != null)
					{
						String errorCode = codeO.toString();
						PrefCache.getInstance().getCache(errorCode, errorMsg);
					}
				}
				String title = BaseApplication.getInstance().getResources().getString(R.string.error_referral_code_title);

				// The dialog shows a fixed message resource, not the server's error text.
				BaseApplication.getInstance().getCurrentActivity().showMessage(title, ForexApplication.getInstance2().getString(R.string.error_referral_code), 3);
				m_progressBar.setVisibility(ProgressBar.INVISIBLE);
				// The button is enabled again after an error so the user can correct the code and
				// retry.
				setConfirmButtonBackground(true);
			}

			@Override
			public void onSuccess(String result)
			{
				String referredBy = meta.opt("referredBy") + "";
				String ReferralCoins = meta.opt("ReferralCoins") + "";
				// Only the whole part of the coin count is kept: "25.0" becomes "25" and "12.75"
				// becomes "12". A missing value stays as the text "null".
				if (ReferralCoins.contains("."))
				{
					ReferralCoins = ReferralCoins.substring(0, ReferralCoins.indexOf("."));
				}
				// If the reply carries no referrer, the button is simply enabled again and no
				// success dialog appears.
				if (referredBy.equals("") || referredBy.equals("null"))// =
																		// null说明没有referral过
				{
					setConfirmButtonBackground(true);
				}
				else
				{
					setConfirmButtonBackground(false);
					m_btnConfirm.setText(R.string.me_referral_btn_referred);
					m_edtCode.setVisibility(View.GONE);

					String title = BaseApplication.getInstance().getResources().getString(R.string.referral_code_success);
					// The confirmed-message format receives the referrer first and the coin count
					// second.
					String msg = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_confirmed), referredBy, ReferralCoins);
					BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, 3);
				}
				m_progressBar.setVisibility(ProgressBar.INVISIBLE);
			}

		});
	}

	/**
	 * 获取分享的intent
	 * 
	 * @param keyword 用于筛选app的关键字 如”messenger“,”whatsapp“ 等等
	 * @param type 分享内容的MIME类型，分享用普通的text就可以
	 * @return 如果没有安装或者没有找到返回 null，其他返回对应的intent
	 */
	protected Intent getShareIntent(String keyword, String type)
	{
		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.setType(type);

		// The overload either returns this same intent with extras and a target package added, or
		// returns null.
		return getShareIntent(textIntent, keyword);
	}

	private Intent getShareIntent(Intent textIntent, String keyword)
	{
		Intent intent = textIntent;
		PackageManager pagemanager = BaseApplication.getInstance().getPackageManager();
		List<ResolveInfo> resInfo = pagemanager.queryIntentActivities(textIntent, 0);
		LogUtils.debug("sambow", "resInfo=" + resInfo);
		if (!resInfo.isEmpty())
		{
			boolean exist = false;
			for (ResolveInfo ri : resInfo)
			{
				// Only the app side is lowercased, not the keyword, so keywords must be passed in
				// lowercase. The first matching entry in the list wins.
				if (ri.activityInfo.packageName.toLowerCase().contains(keyword) || ri.activityInfo.name.toLowerCase().contains(keyword))
				{
					Resources res = BaseApplication.getInstance().getResources();
					// The title falls back to the app name when no "Referral_Title" is cached.
					String inviteTitle = PrefCache.getInstance().getCache("Referral_Title", res.getString(R.string.app_name));
					String inviteUrl = BaseApplication.getInstance().getString(R.string.me_profile_fdt_pass_url) + "/friends?referralcode=" + m_tvCode.getText().toString();
					String inviteMsg = PrefCache.getInstance().getCache("Referral_Msg", "");
					// The cached message is a format string: the first %s gets the code and the
					// second the invite URL. For example, "Use %s at %s" with code AB12 gives "Use
					// AB12 at <pass url>/friends?referralcode=AB12". With the empty default, the
					// shared text is empty.
					inviteMsg = String.format(inviteMsg, m_tvCode.getText().toString(), inviteUrl);
					// The cached text stores backslash-n as two characters, and this turns each
					// pair into a real line break.
					inviteMsg = inviteMsg.replace("\\n", "\n");
					textIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, inviteTitle);
					textIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteMsg);
					textIntent.putExtra(android.content.Intent.EXTRA_TITLE, inviteTitle);

					// Setting the package sends the share straight to the matched app instead of
					// offering a chooser.
					textIntent.setPackage(ri.activityInfo.packageName);
					exist = true;
					break;
				}
			}
			// Returns null when no listed activity matched, which makes the callers show the "not
			// installed" alert.
			if (!exist)
				intent = null;
		}
		else
		{
			intent = null;
		}
		return intent;
	}

	protected void showAlert(String app)
	{
		String title = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
		String msg = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_not_install), app);
		BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, 3);
	}

	private boolean checkCode()
	{
		// Only the empty string fails this check; text made only of whitespace passes.
		return !m_edtCode.getText().toString().equals("");
	}

	/**
	 * 
	 * @param b
	 *            true 如果referralcode没有使用过 《-》bg is green false 已经referral过了 《-》 bg is
	 *            grey
	 */
	private void setConfirmButtonBackground(boolean b)
	{
		// Returns early while the button is still unbound, before onCreateView has run.
		if (m_btnConfirm == null)
			return;
		Resources res = BaseApplication.getInstance().getResources();
		if (b)
		{
			m_btnConfirm.setBackgroundResource(R.drawable.sys_selecor_btn_rectangle);
		}
		else
		{
			m_btnConfirm.setBackgroundColor(res.getColor(R.color.sys_grey));
		}
		// The enabled state always follows the background: the selector background goes with
		// clickable, and grey goes with not clickable.
		m_btnConfirm.setEnabled(b);
	}
}
