/*
 * Shows the address a password-reset mail was sent to and lets the user ask for another reset mail
 * for the same user. The address and user id come from the "mail" and "userid" arguments, read in
 * onCreate before the view is built. Resend calls resetPassword, and its outcome returns as a
 * ResetPasswordEvent on the profile manager's event bus. The fragment is registered on that bus
 * only between onResume and onPause, so results that arrive while paused show no toast.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;

public class Fragment_SendMail_Success extends BaseFragment {
  private Button m_BtnFinish;
  private String userId;
  private String email;
  private TextView m_TvMail;
  private TextView m_TvResend;

  /**
   * Without arguments both fields stay null; the resend request then carries a null user id.
   */
  private void getData() {
    Bundle bundle = this.getArguments();
    if (null != bundle) {
      this.userId = bundle.getString("userid");
      this.email = bundle.getString("mail");
    }
  }

  private void initView(View v) {

    m_TvMail = (TextView) v.findViewById(R.id.tv_mail);
    m_TvMail.setText(email);

    m_TvResend = (TextView) v.findViewById(R.id.tv_resend);
    m_TvResend.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Each tap sends a new request; the outcome is handled in onEvent, not here.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().resetPassword(userId);
      }
    });
    m_BtnFinish = (Button) v.findViewById(R.id.btn_finish);
    m_BtnFinish.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
      }
    });
    TitleBarHelper.setupTitleBar(v, "");
  }

  @Override
  public void loginOK() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_getpwdback_bymail, container, false);
    initView(v);
    return v;
  }

  /**
   * The bus may call this off the main thread, so the toast is posted through runOnUiThread; any
   * status other than SUCCESS is shown as a failure.
   */
  public void onEvent(SocialUserManager.ResetPasswordEvent event) {
    if (event.status == SocialManager.ResultState.SUCCESS) {
      this.getActivity().runOnUiThread(new Runnable() {
        public void run() {
          PromptToast.showResultMessage(R.string.send_mail_success, true);
        }
      });
    } else {
      this.getActivity().runOnUiThread(new Runnable() {
        public void run() {
          PromptToast.showResultMessage(R.string.send_mail_fail, false);
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
  }

}
