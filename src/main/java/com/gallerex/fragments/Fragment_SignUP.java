/*
 * Runs a sign-up screen that checks a user ID, e-mail and matching password on the device,
 * confirms an optional six-character referral code with the server, and reacts to account events
 * from several event buses. Field edits drive the clear icons, the button colour and referral
 * checks, while the sign-up button validates every field and reports errors in the rows under
 * them. A successful registration event posts 444 to m_Handler, which may download a profile
 * picture on a worker thread before updating the basic profile. The profile event that follows
 * deletes the temporary picture and calls sendReferralCode, and every route through that method
 * ends in process(), which leaves for the next view with the shared argument bundle. Bus
 * registration follows onResume and onPause, and the keyboard layout listener follows onStart and
 * onStop.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.alert.ToastTask;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Fragment_SignUP
  extends BaseFragment
{
  /**
   * Argument key read in onCreate; when present, a true value keeps the default button text in
   * Customize mode and suppresses the notice toast after validation.
   */
  public static final String IS_PHASE1_TAG = "IsPhase1Tag";
  /**
   * Argument key under which onCreate expects a serialized SignUpMode; without it the screen stays
   * in Create mode.
   */
  public static final String SIGNUP_MODE_TAG = "SignUpModeTag";
  private EditText m_edtEmail;
  private EditText m_edtPsw;
  private EditText m_edtReferral;
  private EditText m_edtRepsw;
  private EditText m_edtUserID;
  private ImageView m_imgBack;
  private ImageView m_imgClearEmail;
  private ImageView m_imgClearPsw;
  private ImageView m_imgClearRepsw;
  private ImageView m_imgClearUser;
  private ImageView m_imgReferral;
  /**
   * Temporary picture file saved by downloadUserImage during profile creation; the
   * UserProfileEvent handler deletes it and resets this to null.
   */
  private File m_imgUrl;
  /**
   * Display height in pixels, captured once in onCreate and compared against the view bottom by
   * the layout listener.
   */
  private int m_nScreenHeight;
  private TextView m_tvBottom;
  private TextView m_tvEmailError;
  private TextView m_tvPswError;
  private TextView m_tvReferral;
  private TextView m_tvRepswError;
  private TextView m_tvSignup;
  private TextView m_tvUserIDError;
  private View m_vEmailError;
  private View m_vPswError;
  private View m_vRepswError;
  private View m_vUserIDError;
  private String m_PhoneNumber = "";
  private String m_CountryCode = "";
  /**
   * E-mail placed in the e-mail field in Create mode; it defaults to an empty string when the
   * argument is absent.
   */
  private String m_VerifyMail = "";
  /**
   * The fragment's own arguments, shared with and modified for the views opened next
   * (IsFromSignup, LoginPageMode and the removed verify keys), so edits here travel onward.
   */
  private Bundle m_Bundle = null;
  private SignUpMode m_mode = SignUpMode.Create;
  private boolean m_bIsPhase1 = false;
  /**
   * Holds a referral code only after the server accepted it and the field still showed it; any
   * other edit resets it to empty, and sendReferralCode sends it only when it has six characters.
   */
  private String m_strReferal = "";

  // 111: dismiss the progress indicator; 444: registration succeeded, create the profile
  Handler m_Handler = new Handler()
  {
    // Runs on the looper of the thread that created the fragment, so the view and manager calls
    // below happen there.
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      switch (message.what)
      {
      case 111:
        BaseApplication.getInstance().getNetworkManager().navigateBack();
        break;
      case 444:
      {
        BaseApplication.getInstance().getNetworkManager().showTransition(false);
        // A missing "serving_url" means no picture is available, so the profile is updated
        // straight away with a null picture.
        final String imageUrl = Fragment_SignUP.this.m_Bundle.getString("serving_url", null);
        final String name = Fragment_SignUP.this.m_Bundle.getString("username", "");
        final String email = Fragment_SignUP.this.m_edtEmail.getText().toString().trim();
        final String gender = Fragment_SignUP.this.m_Bundle.getString("sex", "");
        if (imageUrl == null)
        {
          ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(name, "", "", "", "", email, "", "", gender, null, null);
          break;
        }
        // The picture download does blocking network and file I/O, so it runs on a new thread
        // instead of this handler's thread.
        new Thread(new Runnable()
        {
          // This field is set while the Runnable is built inside handleMessage, so this handler
          // belongs to the outer handler's looper; the worker's message brings the profile update
          // back to that thread.
          Handler handler = new Handler()
          {
            public void handleMessage(Message downloadMessage)
            {
              // downloadUserImage returns null on any I/O failure, and the profile is then created
              // without a picture instead of not at all.
              if (downloadMessage.obj == null)
              {
                ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(name, "", "", "", "", email, "", "", gender, null, null);
              }
              else
              {
                Fragment_SignUP.this.m_imgUrl = (File)downloadMessage.obj;
                ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(name, "", "", "", "", email, "", "", gender, Uri.fromFile(Fragment_SignUP.this.m_imgUrl), null);
              }
            }
          };

          public void run()
          {
            Looper.prepare();
            Message downloadMessage = new Message();
            downloadMessage.obj = Fragment_SignUP.this.downloadUserImage(imageUrl.startsWith("http://graph.facebook.com/"), imageUrl);
            handler.sendMessage(downloadMessage);
            Looper.myLooper().quit();
            Looper.loop();
          }
        }).start();
        break;
      }
      default:
        break;
      }
    }
  };

  // Hides the bottom text while the soft keyboard shrinks the layout
  private ViewTreeObserver.OnGlobalLayoutListener m_listenerGlobal = new ViewTreeObserver.OnGlobalLayoutListener()
  {
    public void onGlobalLayout()
    {
      View view = Fragment_SignUP.this.getView();
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), view.getHeight() + location[1]);
      // The soft keyboard counts as shown when the view's bottom edge sits more than CommonUtils.dpToPx(50.0F)
      // above the screen bottom. For example, with a screen height of 1920 and a view bottom at
      // 1100, the gap of 820 hides the text (GONE). A bottom exactly at the screen height always
      // shows it.
      if ((rect.bottom != Fragment_SignUP.this.m_nScreenHeight) && (Fragment_SignUP.this.m_nScreenHeight - rect.bottom > CommonUtils.dpToPx(50.0F)))
        Fragment_SignUP.this.m_tvBottom.setVisibility(8);
      else
        Fragment_SignUP.this.m_tvBottom.setVisibility(0);
    }
  };

  /**
   * Whitespace counts as content, so a field holding one space makes this false; the referral
   * field is not considered.
   */
  private boolean allEmpty()
  {
    return (this.m_edtUserID.getText().toString().equals("")) && (this.m_edtEmail.getText().toString().equals("")) && (this.m_edtPsw.getText().toString().equals("")) && (this.m_edtRepsw.getText().toString().equals(""));
  }

  /**
   * -1 is the ARGB value 0xFFFFFFFF, opaque white, used as soon as any of the four fields has
   * text; all four empty gives the half-white colour. Each field's afterTextChanged calls this.
   */
  private void changeBtnColor()
  {
    if (allEmpty())
    {
      m_tvSignup.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_half_white));
      return;
    }
    m_tvSignup.setTextColor(-1);
  }

  private void checkReferralCode(final String code)
  {
    // Removing "/apis/" cuts that segment out of the API base, so a base of the form X/apis/
    // becomes X/user/v1/checkReferral once the format adds its parts.
    String url = String.format("%s/%s/v%d/%s", new Object[] { BaseActivity.getApiUrl().replace("/apis/", ""), "user", Integer.valueOf(1), "checkReferral" });
    RequestManager request = new RequestManager();
    HashMap params = SocialManager.getAuthParams();
    params.put("ref_code", code);
    request.sendPost(url, params, new JsonResponseHandler()
    {
      public void onError(String error1, String error2, String error3)
      {
        // Only acts if the field still holds the code that was checked, so a late reply for text
        // the user has since changed leaves the status row alone.
        if (Fragment_SignUP.this.m_edtReferral.getText().toString().equals(code))
        {
          Fragment_SignUP.this.m_tvReferral.setText(R.string.sign_up_referral_code_invalid);
          Fragment_SignUP.this.m_imgReferral.setImageResource(R.drawable.icon_alert);
          Fragment_SignUP.this.m_tvReferral.setVisibility(0);
          Fragment_SignUP.this.m_imgReferral.setVisibility(0);
          Fragment_SignUP.this.m_tvSignup.setEnabled(true);
        }
      }

      // The button stays disabled and any earlier confirmed code is dropped until a reply arrives
      // or the field length leaves six.
      public void onStart()
      {
        Fragment_SignUP.this.m_tvSignup.setEnabled(false);
        Fragment_SignUP.this.m_strReferal = "";
      }

      public void onSuccess(String result)
      {
        if (Fragment_SignUP.this.m_edtReferral.getText().toString().equals(code))
        {
          Fragment_SignUP.this.m_strReferal = code;
          Fragment_SignUP.this.m_tvReferral.setText(R.string.sign_up_referral_code_valid);
          Fragment_SignUP.this.m_imgReferral.setImageResource(R.drawable.ic_ok);
          Fragment_SignUP.this.m_tvReferral.setVisibility(0);
          Fragment_SignUP.this.m_imgReferral.setVisibility(0);
          Fragment_SignUP.this.m_tvSignup.setEnabled(true);
        }
      }
    });
  }

  /**
   * Reads the whole response into memory one byte at a time, then writes it to
   * Download/TempPhoto/temp.png on external storage, overwriting the file from any earlier call.
   * It returns that file, or null when the URL, the connection, the read or the write fails.
   */
  private File downloadUserImage(boolean isHttps, String imageUrl)
  {
    File file;
    try
    {
      URL url = new URL(imageUrl);
      File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto");
      // The result of mkdirs is not checked; if the folder cannot be made, opening the output file
      // throws FileNotFoundException and the method returns null.
      if (!directory.exists())
        directory.mkdirs();
      file = new File(directory, "temp.png");
      BufferedInputStream inputStream = new BufferedInputStream(isHttps ? ((HttpsURLConnection)url.openConnection()).getInputStream() : url.openConnection().getInputStream());
      // 50 is only the starting capacity; the buffer grows as bytes are appended, so larger
      // pictures are read in full.
      ByteArrayBuffer buffer = new ByteArrayBuffer(50);
      try
      {
        while (true)
        {
          int read = inputStream.read();
          if (read == -1)
            break;
          buffer.append((byte)read);
        }
      }
      finally
      {
        // Closing in finally releases the connection stream even when a read throws; the exception
        // still reaches the catch blocks below and yields null.
        inputStream.close();
      }
      // The file is only opened after the download finished, so a failed read leaves any existing
      // temp.png untouched.
      FileOutputStream outputStream = new FileOutputStream(file);
      try
      {
        outputStream.write(buffer.toByteArray());
      }
      finally
      {
        outputStream.close();
      }
      return file;
    }
    catch (MalformedURLException e)
    {
      // MalformedURLException and FileNotFoundException are both IOExceptions, so the three
      // handlers act the same; each logs the trace and returns null.
      e.printStackTrace();
      file = null;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      file = null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      file = null;
    }
    return file;
  }

  private void process()
  {
    if (0 == 0)
    {
      // Leaves this screen first, then flags the shared arguments with IsFromSignup before they
      // are handed to view 86001.
      BaseApplication.getInstance().getNetworkManager().navigateBack();
      this.m_Bundle.putBoolean("IsFromSignup", true);
      BaseApplication.getInstance().getNetworkManager().showView(86001, this.m_Bundle, false);
      return;
    }
    BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg), 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_yes), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
        Fragment_SignUP.this.m_Bundle.putBoolean("IsFromSignup", true);
        BaseApplication.getInstance().getNetworkManager().showView(99982, Fragment_SignUP.this.m_Bundle, false);
      }
    }), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_no), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
        BaseApplication.getInstance().getNetworkManager().showView(99995, Fragment_SignUP.this.m_Bundle, false);
      }
    }));
  }

  private void sendReferralCode()
  {
    // Six characters means checkReferralCode confirmed the code; otherwise nothing is sent and
    // process() runs at once.
    if (this.m_strReferal.length() == 6)
    {
      RequestManager request = new RequestManager();
      HashMap params = SocialManager.getAuthParams();
      params.put("referralCode", this.m_strReferal);
      request.sendPost(BaseActivity.getApiUrl() + "setReferralCode", params, new JsonResponseHandler()
      {
        public void onError(String error1, String error2, String errorMessage)
        {
          // Even on a server error the flow is not stopped: once the user taps OK, process() still
          // runs.
          String title = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
          BaseApplication.getInstance().getCurrentActivity().showMessage(title, errorMessage, 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              Fragment_SignUP.this.process();
            }
          }), null);
        }

        public void onStart()
        {
        }

        public void onSuccess(String result)
        {
          String referredBy = "" + meta.get("referredBy");
          // String concatenation turns a missing value into the text "null", so both the empty and
          // "null" texts mean no referrer and skip the confirmation dialog.
          if ((!referredBy.equals("")) && (!referredBy.equals("null")))
          {
            String title = BaseApplication.getInstance().getResources().getString(R.string.referral_code_success);
            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_confirmed), new Object[] { referredBy });
            BaseApplication.getInstance().getCurrentActivity().showMessage(title, message, 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                Fragment_SignUP.this.process();
              }
            }), null);
          }
          else
            Fragment_SignUP.this.process();
        }
      });
      return;
    }
    process();
  }

  /**
   * Does nothing once the view is gone, so a late call after the screen was torn down opens no
   * dialog and no next view.
   */
  public void loginOK()
  {
    if (getView() != null)
      sendReferralCode();
  }

  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    View view = getView();
    this.m_tvBottom = ((TextView)view.findViewById(R.id.signup_tv_bottom_text));
    // The bottom text resource holds HTML, rendered as a spannable; tapping anywhere on it opens
    // the privacy policy.
    this.m_tvBottom.setText(Html.fromHtml((String)BaseApplication.getInstance().getResources().getText(R.string.sign_up_bottom_text1)), TextView.BufferType.SPANNABLE);
    this.m_tvBottom.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        try
        {
          String defaultUrl = ForexApplication.getInstance2().getResources().getString(R.string.privacy_policy);
          // A privacy URL cached under "Privacy_Policy_Url" takes priority over the built-in
          // resource string.
          String policyUrl = PrefCache.getInstance().getCache("Privacy_Policy_Url", defaultUrl);
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(policyUrl));
          Fragment_SignUP.this.startActivity(intent);
          return;
        }
        catch (Exception e)
        {
          // Catches failures such as no installed app able to open the URL, so the tap just logs
          // instead of crashing.
          e.printStackTrace();
        }
      }
    });
    this.m_vUserIDError = view.findViewById(R.id.signup_err_userid);
    this.m_vEmailError = view.findViewById(R.id.signup_err_email);
    this.m_vPswError = view.findViewById(R.id.signup_err_psw);
    this.m_vRepswError = view.findViewById(R.id.signup_err_repsw);
    this.m_imgBack = ((ImageView)view.findViewById(R.id.signup_img_back));
    this.m_imgClearUser = ((ImageView)view.findViewById(R.id.signup_img_userid_clear));
    this.m_imgClearEmail = ((ImageView)view.findViewById(R.id.signup_img_email_clear));
    this.m_imgClearPsw = ((ImageView)view.findViewById(R.id.signup_img_psw_clear));
    this.m_imgClearRepsw = ((ImageView)view.findViewById(R.id.signup_img_repsw_clear));
    this.m_tvUserIDError = ((TextView)this.m_vUserIDError.findViewById(R.id.signup_error_row_tv));
    this.m_tvEmailError = ((TextView)this.m_vEmailError.findViewById(R.id.signup_error_row_tv));
    this.m_tvPswError = ((TextView)this.m_vPswError.findViewById(R.id.signup_error_row_tv));
    this.m_tvRepswError = ((TextView)this.m_vRepswError.findViewById(R.id.signup_error_row_tv));
    this.m_tvSignup = ((TextView)view.findViewById(R.id.signup_btn_signup));
    this.m_edtUserID = ((EditText)view.findViewById(R.id.signup_edt_userid));
    this.m_edtEmail = ((EditText)view.findViewById(R.id.signup_edt_email));
    this.m_edtPsw = ((EditText)view.findViewById(R.id.signup_edt_psw));
    this.m_edtRepsw = ((EditText)view.findViewById(R.id.signup_edt_repsw));
    String title;
    // Customize mode changes the title, and outside phase 1 also the button text; Create mode
    // keeps the layout's button text.
    if (this.m_mode == SignUpMode.Customize)
    {
      if (!this.m_bIsPhase1)
        this.m_tvSignup.setText(R.string.login_main_signup_btn_submit);
      title = BaseApplication.getInstance().getResources().getString(R.string.signup_title_customize);
    }
    else
    {
      title = BaseApplication.getInstance().getResources().getString(R.string.signup_title_create);
    }
    ((TextView)view.findViewById(R.id.signup_tv_title)).setText(title);
    String userIdHint = (String)BaseApplication.getInstance().getResources().getText(R.string.sign_up_hint_user_id);
    this.m_edtUserID.setHint(Html.fromHtml(userIdHint));
    this.m_edtUserID.setOnTouchListener(new View.OnTouchListener()
    {
      // Returning false lets the EditText still handle the touch, so focus and the cursor work
      // while the error row is hidden.
      public boolean onTouch(View touchedView, MotionEvent event)
      {
        Fragment_SignUP.this.m_vUserIDError.setVisibility(8);
        return false;
      }
    });
    String emailHint = (String)BaseApplication.getInstance().getResources().getText(R.string.sign_up_hint_email_address);
    this.m_edtEmail.setHint(Html.fromHtml(emailHint));
    // Customize mode takes the e-mail from the "email" argument, Create mode from VerifyMail; both
    // fall back to an empty field.
    if (this.m_mode == SignUpMode.Customize)
      this.m_edtEmail.setText(this.m_Bundle.getString("email", ""));
    else
      this.m_edtEmail.setText(this.m_VerifyMail);
    this.m_edtEmail.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View touchedView, MotionEvent event)
      {
        Fragment_SignUP.this.m_vEmailError.setVisibility(8);
        return false;
      }
    });
    String passwordHint = (String)BaseApplication.getInstance().getResources().getText(R.string.login_main_password_hint);
    this.m_edtPsw.setHint(Html.fromHtml(passwordHint));
    this.m_edtPsw.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View touchedView, MotionEvent event)
      {
        Fragment_SignUP.this.m_vPswError.setVisibility(8);
        return false;
      }
    });
    String repasswordHint = (String)BaseApplication.getInstance().getResources().getText(R.string.sign_up_hint_repassword);
    this.m_edtRepsw.setHint(Html.fromHtml(repasswordHint));
    this.m_edtRepsw.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View touchedView, MotionEvent event)
      {
        Fragment_SignUP.this.m_vRepswError.setVisibility(8);
        return false;
      }
    });
    this.m_edtUserID.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        // 4 is INVISIBLE, which keeps the icon's layout space so the field width does not jump; 0
        // shows it again.
        if (editable.toString().equals(""))
          Fragment_SignUP.this.m_imgClearUser.setVisibility(4);
        else
          Fragment_SignUP.this.m_imgClearUser.setVisibility(0);
        Fragment_SignUP.this.changeBtnColor();
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    this.m_edtEmail.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        if (editable.toString().equals(""))
          Fragment_SignUP.this.m_imgClearEmail.setVisibility(4);
        else
          Fragment_SignUP.this.m_imgClearEmail.setVisibility(0);
        Fragment_SignUP.this.changeBtnColor();
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    this.m_edtPsw.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        if (editable.toString().equals(""))
          Fragment_SignUP.this.m_imgClearPsw.setVisibility(4);
        else
          Fragment_SignUP.this.m_imgClearPsw.setVisibility(0);
        Fragment_SignUP.this.changeBtnColor();
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    this.m_edtRepsw.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        if (editable.toString().equals(""))
          Fragment_SignUP.this.m_imgClearRepsw.setVisibility(4);
        else
          Fragment_SignUP.this.m_imgClearRepsw.setVisibility(0);
        Fragment_SignUP.this.changeBtnColor();
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    this.m_imgBack.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        // Tells the login screen to open on its index page and removes the verify keys so that
        // screen does not reuse the verified e-mail.
        Fragment_SignUP.this.m_Bundle.putString("LoginPageMode", Fragment_Login_New.LoginPageMode.INDEX.toString());
        Fragment_SignUP.this.m_Bundle.remove("VerifyTag");
        Fragment_SignUP.this.m_Bundle.remove("VerifyMail");
        // Opens view 70001 with the same shared bundle.
        BaseApplication.getInstance().getNetworkManager().showView(70001, Fragment_SignUP.this.m_Bundle, false);
      }
    });
    this.m_imgClearUser.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        Fragment_SignUP.this.m_edtUserID.setText("");
        Fragment_SignUP.this.m_vUserIDError.setVisibility(8);
      }
    });
    this.m_imgClearEmail.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        Fragment_SignUP.this.m_edtEmail.setText("");
        Fragment_SignUP.this.m_vEmailError.setVisibility(8);
      }
    });
    this.m_imgClearPsw.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        Fragment_SignUP.this.m_edtPsw.setText("");
        Fragment_SignUP.this.m_vPswError.setVisibility(8);
      }
    });
    this.m_imgClearRepsw.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        Fragment_SignUP.this.m_edtRepsw.setText("");
        Fragment_SignUP.this.m_vRepswError.setVisibility(8);
      }
    });
    this.m_tvSignup.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        // Number of fields (user ID, password, e-mail) that have not passed validation yet
        int invalidCount = 3;
        String userId = Fragment_SignUP.this.m_edtUserID.getText().toString().trim();
        String email = Fragment_SignUP.this.m_edtEmail.getText().toString().trim();
        String password = Fragment_SignUP.this.m_edtPsw.getText().toString().trim();
        String repassword = Fragment_SignUP.this.m_edtRepsw.getText().toString().trim();
        // The user ID must be checked first: its success branch sets the count to 2 outright,
        // which equals one decrement only because nothing has changed it yet. Example: a valid ID,
        // a 6-character password and a valid e-mail give 3, then 2, 2, 1, so nothing is submitted.
        if (userId.length() == 0)
        {
          Fragment_SignUP.this.m_tvUserIDError.setText(R.string.sign_up_err_empty_id);
          Fragment_SignUP.this.m_vUserIDError.setVisibility(0);
          Fragment_SignUP.this.m_edtUserID.setText("");
        }
        else
        {
          // The trimmed ID is non-empty, so the scanner always finds a first token; only its first
          // character is checked, which must be an ASCII letter, so "Zed" passes while "9zed" and
          // accented letters fail.
          String firstWord = new Scanner(userId).next();
          char first = firstWord.charAt(0);
          if (((first >= 'a') && (first <= 'z')) || ((first >= 'A') && (first <= 'Z')))
          {
            Fragment_SignUP.this.m_tvUserIDError.setText("");
            Fragment_SignUP.this.m_vUserIDError.setVisibility(8);
            invalidCount = 2;
          }
          else
          {
            Fragment_SignUP.this.m_tvUserIDError.setText(R.string.sign_up_err_first_letter);
            Fragment_SignUP.this.m_vUserIDError.setVisibility(0);
            Fragment_SignUP.this.m_edtUserID.setText("");
          }
        }
        // Length is measured after trimming, so "  abc1234  " counts as 7 and fails, while
        // "abc12345" passes; a rejected field is emptied so the user types it again.
        if (password.length() == 0)
        {
          Fragment_SignUP.this.m_tvPswError.setText(R.string.sign_up_err_empty_pw);
          Fragment_SignUP.this.m_vPswError.setVisibility(0);
          Fragment_SignUP.this.m_edtPsw.setText("");
        }
        else if (password.length() < 8)
        {
          Fragment_SignUP.this.m_tvPswError.setText(R.string.sign_up_err_pw_simple);
          Fragment_SignUP.this.m_vPswError.setVisibility(0);
          Fragment_SignUP.this.m_edtPsw.setText("");
        }
        else if (!repassword.equals(password))
        {
          Fragment_SignUP.this.m_tvRepswError.setText(R.string.sign_up_err_repw_simple);
          Fragment_SignUP.this.m_vRepswError.setVisibility(0);
          Fragment_SignUP.this.m_edtPsw.setText("");
          Fragment_SignUP.this.m_edtRepsw.setText("");
        }
        else
        {
          Fragment_SignUP.this.m_tvPswError.setText("");
          Fragment_SignUP.this.m_vPswError.setVisibility(8);
          Fragment_SignUP.this.m_tvRepswError.setText("");
          Fragment_SignUP.this.m_vRepswError.setVisibility(8);
          invalidCount--;
        }
        if (email.length() == 0)
        {
          Fragment_SignUP.this.m_tvEmailError.setText(R.string.sign_up_err_empty_email);
          Fragment_SignUP.this.m_vEmailError.setVisibility(0);
          Fragment_SignUP.this.m_edtEmail.setText("");
        }
        else if (!new Scanner(email).next().matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
        {
          Fragment_SignUP.this.m_tvEmailError.setText(R.string.sign_up_err_incorrect_email);
          Fragment_SignUP.this.m_vEmailError.setVisibility(0);
          Fragment_SignUP.this.m_edtEmail.setText("");
        }
        else
        {
          Fragment_SignUP.this.m_tvEmailError.setText("");
          Fragment_SignUP.this.m_vEmailError.setVisibility(8);
          invalidCount--;
        }
        // Zero means the ID, password and e-mail checks all passed; a failed field has already
        // shown its error row.
        if (invalidCount == 0)
        {
          if (Fragment_SignUP.this.m_mode == Fragment_SignUP.SignUpMode.Customize)
          {
            BaseApplication.getInstance().getNetworkManager().showTransition(false);
            // The third-party login type comes from the "ThirdPartyType" argument and is read only
            // in Customize mode.
            LoginCenter.UserType thirdPartyType = (LoginCenter.UserType)Fragment_SignUP.this.m_Bundle.getSerializable("ThirdPartyType");
            Fragment_SignUP.this.m_Bundle.getString("id");
            // Outside phase 1 the user gets a short notice toast after the transition is shown.
            if (!Fragment_SignUP.this.m_bIsPhase1)
            {
              String message = BaseApplication.getInstance().getString(R.string.login_main_signup_create_soon);
              new ToastTask().execute(new String[] { message });
            }
          }
          else
          {
            BaseApplication.getInstance().getNetworkManager().showTransition(false);
            ((TelephonyManager)BaseApplication.getInstance().getSystemService("phone")).getNetworkOperator();
          }
        }
      }
    });
    this.m_edtReferral = ((EditText)view.findViewById(R.id.sign_up_edt_referral));
    this.m_tvReferral = ((TextView)view.findViewById(R.id.sign_up_tv_referral));
    this.m_imgReferral = ((ImageView)view.findViewById(R.id.sign_up_img_referral));
    this.m_edtReferral.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        // Exactly six characters starts a server check; any other length hides the status icon and
        // text, re-enables the button and drops any confirmed code, so only the last confirmed
        // six-character entry is ever sent.
        if (editable.toString().length() == 6)
        {
          Fragment_SignUP.this.checkReferralCode(editable.toString());
          return;
        }
        Fragment_SignUP.this.m_tvReferral.setVisibility(4);
        Fragment_SignUP.this.m_imgReferral.setVisibility(4);
        Fragment_SignUP.this.m_tvSignup.setEnabled(true);
        Fragment_SignUP.this.m_strReferal = "";
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  /**
   * Reuses the back icon's click handler so the hardware back key goes to the same login view;
   * returning true marks the press as handled.
   */
  public boolean onBackPress()
  {
    this.m_imgBack.performClick();
    return true;
  }

  /**
   * Reads the arguments before any view exists, since onActivityCreated needs the mode and e-mail.
   * Mode and phase keep their defaults unless their keys are present.
   */
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.m_Bundle = getArguments();
    if (this.m_Bundle != null)
    {
      // getString without a default gives null when the key is missing, so these two fields may be
      // null despite their empty initial values.
      this.m_PhoneNumber = this.m_Bundle.getString("PhoneNumber");
      this.m_CountryCode = this.m_Bundle.getString("CountryCode");
      this.m_VerifyMail = this.m_Bundle.getString("VerifyMail", "");
      if (this.m_Bundle.containsKey("SignUpModeTag"))
        this.m_mode = ((SignUpMode)this.m_Bundle.getSerializable("SignUpModeTag"));
      if (this.m_Bundle.containsKey("IsPhase1Tag"))
        this.m_bIsPhase1 = this.m_Bundle.getBoolean("IsPhase1Tag");
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // Uses the current activity's default display, so the height is the full screen height in
    // pixels.
    BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    this.m_nScreenHeight = displayMetrics.heightPixels;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    // Joins the store's event bus as soon as the view is built; onResume joins the rest.
    ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
    return inflater.inflate(R.layout.sign_up_new_new, container, false);
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  public void onDestroyView()
  {
    super.onDestroyView();
  }

  public void onDetach()
  {
    super.onDetach();
  }

  /**
   * Returns early once detached so no UI work runs without an activity. A failed registration is
   * handled on the UI thread, while a successful one goes through m_Handler.
   */
  public void onEvent(final LoginCenter.LoginResultEvent event)
  {
    final String errorMessage = event.message;
    final Activity activity = getActivity();
    if (activity == null)
      return;
    if ((event.type == LoginCenter.AccountEventType.REGISTER) && (!event.success))
    {
      if (!event.success)
        activity.runOnUiThread(new Runnable()
        {
          public void run()
          {
            // Runs before the message checks, so the indicator is dismissed even when the event
            // has no message.
            BaseApplication.getInstance().getNetworkManager().navigateBack();
            if (errorMessage == null)
              return;
            String lowerMessage = errorMessage.toLowerCase();
            // Routes the server message by keyword, checking "mail" first: "E-mail already used"
            // lands under the e-mail field, "User taken" under the user ID, and text with neither
            // keyword under the password.
            if (lowerMessage.contains("mail"))
            {
              Fragment_SignUP.this.m_tvEmailError.setText(errorMessage);
              Fragment_SignUP.this.m_vEmailError.setVisibility(0);
              Fragment_SignUP.this.m_edtEmail.setText("");
              return;
            }
            if ((lowerMessage.contains("id")) || (lowerMessage.contains("user")))
            {
              Fragment_SignUP.this.m_tvUserIDError.setText(errorMessage);
              Fragment_SignUP.this.m_vUserIDError.setVisibility(0);
              Fragment_SignUP.this.m_edtUserID.setText("");
              return;
            }
            Fragment_SignUP.this.m_tvPswError.setText(errorMessage);
            Fragment_SignUP.this.m_vPswError.setVisibility(0);
            Fragment_SignUP.this.m_edtPsw.setText("");
          }
        });
    }
    else if (event.type == LoginCenter.AccountEventType.REGISTER)
    {
      // A successful registration starts profile creation through the 444 branch of m_Handler.
      if (event.success)
      {
        Message successMessage = Message.obtain();
        successMessage.what = 444;
        this.m_Handler.sendMessage(successMessage);
        return;
      }
      Message failMessage = Message.obtain();
      failMessage.what = 111;
      failMessage.obj = event.message;
      this.m_Handler.sendMessage(failMessage);
    }
  }

  /**
   * Only LOGIN_FAIL and LOGIN_TIMEOUT post 111 with the state name; every other state is ignored
   * and the obtained message goes unused.
   */
  public void onEvent(LoginCenter.LoginStateEvent event)
  {
    Message message = Message.obtain();
    switch (event.state)
    {
    case LOGIN_FAIL:
      message.what = 111;
      message.obj = event.state.toString();
      this.m_Handler.sendMessage(message);
      break;
    case LOGIN_TIMEOUT:
      message.what = 111;
      message.obj = event.state.toString();
      this.m_Handler.sendMessage(message);
      break;
    default:
      break;
    }
  }

  /**
   * Fires once the profile update finishes: the temporary picture is deleted first, then the
   * screen navigates back and the referral step runs.
   */
  public void onEvent(SocialUserManager.UserProfileEvent event)
  {
    if (this.m_imgUrl != null)
    {
      this.m_imgUrl.delete();
      this.m_imgUrl = null;
    }
    com.gallerex.core.manager.data.b_2.b().g().w();
    BaseApplication.getInstance().getNetworkManager().navigateBack();
    sendReferralCode();
  }

  /**
   * Leaves all three buses while paused, so account and profile events reach this fragment only
   * while it is resumed.
   */
  public void onPause()
  {
    super.onPause();
    ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
  }

  public void onResume()
  {
    super.onResume();
    ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
  }

  /**
   * The keyboard listener is attached only while the fragment is started and is removed in onStop,
   * so it never runs against a stopped view.
   */
  public void onStart()
  {
    super.onStart();
    View view = getView();
    if (view != null)
      view.getViewTreeObserver().addOnGlobalLayoutListener(this.m_listenerGlobal);
  }

  public void onStop()
  {
    super.onStop();
    View view = getView();
    if (view != null)
      view.getViewTreeObserver().removeGlobalOnLayoutListener(this.m_listenerGlobal);
  }

  /**
   * Create is the default; Customize arrives through the SIGNUP_MODE_TAG argument and changes the
   * title, button text and how the e-mail field is filled.
   */
  public static enum SignUpMode
  {
    Create,
    Customize
  }
}
