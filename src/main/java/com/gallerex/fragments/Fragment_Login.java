/*
 * Runs the login screen, which has a panel of third-party sign-in buttons and an account panel
 * with username and password fields. Account logins go to the store's loginWithAccount; a
 * third-party login loads a LoginManager subclass by reflection and chains its authorize, token
 * and profile callbacks. Login results arrive as event-bus events and are turned into m_Handler
 * messages, so navigation, error display and profile creation run on the thread that built the
 * handler. After a successful registration the saved third-party profile values go to the profile
 * manager, sometimes after an image download on a worker thread; the profile event that follows
 * schedules a web login and offers a dialog. m_Bundle is shared by all of these steps and is
 * handed to every view opened from here.
 */
package com.gallerex.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.login.LoginCenter.LoginType;
import com.gallerex.core.manager.data.login.LoginCenter.UserType;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.login.LoginManager;
import com.gallerex.thridparty.login.LoginManager.AuthorizeException;
import com.gallerex.thridparty.login.LoginManager.LoginListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Fragment_Login extends BaseFragment {

	/**
	 * Message codes for m_Handler. Each case in handleMessage is chosen by these values, so they
	 * only need to differ from one another.
	 */
	private static final int CREATE_LOGIN = 444;

	private static final int RESET_PASSWORD = 333;
	private static final int RESULT_OK = 222;
	/**
	 * Sent for LOGIN_FAIL, LOGIN_TIMEOUT and failed result events. The text put in msg.obj is not
	 * read by handleMessage, which always shows the fixed login_msg.
	 */
	private static final int MSG_ERROR = 111;

	/**
	 * Fragment参数:true,显示第三方登录界面;false，直接显示账号登录界面
	 */
	public static final String SHOW_THIRD_PARTY_PANEL = "SHOW_THIRD_PARTY_PANEL";

	private ImageView m_ImgLogo;
	private TextView m_TvReadme;
	/**
	 * Built in onCreate, so it belongs to that thread's looper. Event callbacks send messages here
	 * so that their UI work runs on that thread.
	 */
	private Handler m_Handler = null;
	/**
	 * Never null after onCreate. When arguments exist this is the same Bundle object, so puts and
	 * removes here change the fragment's arguments. The keys read are "TabIndex", "ViewID" and
	 * "showAlert".
	 */
	private Bundle m_Bundle = null;
	private View m_ViewTransition = null;
	private TextView m_TvLoginMsg = null;
	/**
	 * Height in pixels of the current activity's default display, measured at the end of onCreate.
	 */
	private int m_screenHeight = 0;
	private View m_vThirdPartyPanel;
	private View m_vMainPanel;

	private final String m_strThirdPartyUrl = "%sfdtapi/auth/%s/";


	/**
	 * Defaults to true and is then overwritten from the argument. When false, onCreateView opens
	 * straight on the account panel, except in the LOGIN_OK state.
	 */
	private boolean m_IsShowThirdPartyPanel = true;

	/**
	 * Replaced on every third-party tap and set to null when the reflective load fails. The
	 * listener callbacks read this field, so they always talk to the most recent manager.
	 */
	private LoginManager m_loginManager;

	/**
	 * Filled by gotUserProfile from the profile keys "id", "email", "username", "sex" and
	 * "serving_url", and any of them may be null. CREATE_LOGIN substitutes "" for a null name,
	 * email or gender.
	 */
	private String m_strThirdPartyID;
	private String m_strThirdPartyEmail;
	private String m_strThirdPartyName;
	private String m_strThirdPartyGender;
	private String m_strThirdPartyImg;

	/**
	 * The downloaded temporary image handed to updateProfileBasic. onEvent(UserProfileEvent)
	 * deletes it and clears the field.
	 */
	private File m_uriImg = null;


	/**
	 * constructor
	 */
	public Fragment_Login() {

	}

	public LoginManager getLoginManager() {
		return m_loginManager;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// getArguments can return null. An empty Bundle keeps the later lookups working: getString
		// then gives null and getInt gives 0.
		m_Bundle = getArguments();
		if (m_Bundle == null)
			m_Bundle = new Bundle();

		m_IsShowThirdPartyPanel = m_Bundle.getBoolean(SHOW_THIRD_PARTY_PANEL, true);
		// The flag read above stays in the field, but the bundle is passed to other views by
		// showView, so from here on it carries true and a later use of these arguments opens on
		// the third-party panel again.
		m_Bundle.putBoolean(SHOW_THIRD_PARTY_PANEL, true);

		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESET_PASSWORD:
					Fragment_Reset_Password.resetUserPassword();
					break;
				case RESULT_OK:
					// The tab index is stored as a String. A non-numeric value only prints a stack
					// trace, and navigation still goes on below.
					String strTabIndex = m_Bundle.getString("TabIndex");
					if (strTabIndex != null) {
						try {
							int iTabIndex = Integer.valueOf(strTabIndex);
							BaseApplication.getInstance().getNetworkManager().selectTabByIndex(iTabIndex);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// A missing "ViewID" reads as 0. Examples: 0 or any other non-positive value
					// except -99999 leads to goHome, -99999 runs the deep-link check, and a
					// positive id such as 5 opens that view with the same bundle.
					int localViewId = m_Bundle.getInt("ViewID");
					if ( localViewId > 0 ) {
						BaseApplication.getInstance().getNetworkManager().showView(localViewId, m_Bundle, false);
					}
					else{ //其他两种情况，看有没有带schemes数据
						if(localViewId == -99999 ) {
							// Calls BaseFragment's checkDeepLink, which skips this class's
							// override that always returns false.
							Fragment_Login.super.checkDeepLink();
						}
						else{ //直接去首页					
							BaseApplication.getInstance().getNetworkManager().goHome();
						}
					}

					break;
				case MSG_ERROR:
					// Hides the overlay and puts back login_msg, since the text may have been
					// switched to login_auto_msg during an automatic login.
					m_ViewTransition.setVisibility(View.INVISIBLE);
					m_TvLoginMsg.setText(R.string.login_msg);
					BaseApplication.getInstance().getNetworkManager().hideTransition();
					break;
				case CREATE_LOGIN:
					BaseApplication.getInstance().getNetworkManager().showTransition(false);
					// A null image URL takes the direct path. Null name, email and gender become
					// "" and no image Uri is sent.
					if ( m_strThirdPartyImg == null )
						ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(m_strThirdPartyName == null?"":m_strThirdPartyName, "", "", "", "",
								m_strThirdPartyEmail == null?"":m_strThirdPartyEmail, "", "", m_strThirdPartyGender == null?"":m_strThirdPartyGender, null, null);
					else{
						// The Runnable's handler field is initialized while this handleMessage
						// runs. Its handleMessage therefore runs on this thread, and the worker
						// only does the download.
						new Thread(new Runnable() {
				            Handler handler = new Handler() {
				              public void handleMessage(Message msg) {
				                // A null obj means downloadUserImage failed, so the profile is
				                // updated without an image.
				                if (msg.obj == null) {
				                  ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(m_strThirdPartyName == null?"":m_strThirdPartyName, "", "", "", "",
										  m_strThirdPartyEmail == null?"":m_strThirdPartyEmail, "", "", m_strThirdPartyGender == null?"":m_strThirdPartyGender, null, null);
				                }
				                else{
				                	m_uriImg = (File)msg.obj;
				                	ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileBasic(m_strThirdPartyName == null?"":m_strThirdPartyName, "", "", "", "",
											m_strThirdPartyEmail == null?"":m_strThirdPartyEmail, "", "", m_strThirdPartyGender == null?"":m_strThirdPartyGender, Uri.fromFile(m_uriImg), null);
				                }
				              }
				            };
				            public void run(){
				              Looper.prepare();
				              Message msg = new Message();				             
						      // The flag is true only when the image URL starts with a fixed host
						      // prefix, and it selects the HttpsURLConnection branch in
						      // downloadUserImage.
						      msg.obj = downloadUserImage(m_strThirdPartyImg.startsWith("http://graph.facebook.com/")); 	
				              handler.sendMessage(msg);
				              Looper.myLooper().quit();
				              Looper.loop();
				            }
				          }).start();
					}
					break;
				}
			}
		};

		DisplayMetrics dm = new DisplayMetrics();
		BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenHeight = dm.heightPixels;
	}

	/**
	 * Reads the whole response byte by byte into a buffer that grows from 50 bytes, then writes it
	 * to Download/TempPhoto/temp.png on external storage, replacing any earlier file. Returns that
	 * File, or null after any IOException, including a malformed URL or a file that cannot be
	 * opened.
	 */
	private File downloadUserImage(boolean isHttps){
		File jpgfile = null;
		try  {  
		    URL url = new URL (m_strThirdPartyImg);
		    String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Download/TempPhoto";
		    File m_dir = new File(filepath);
		    if(!m_dir.exists()) {
		    	// The result of mkdirs is not checked. If the directory is still missing, the
		    	// FileOutputStream below throws FileNotFoundException and the method returns null.
		    	m_dir.mkdirs();
		    }
		    jpgfile = new File(m_dir,"temp.png");
		    InputStream is;
		    HttpsURLConnection conn;
		    if ( isHttps ) {
		    	conn = (HttpsURLConnection)url.openConnection();
		    	is = conn.getInputStream();
		    }
		    else{
		    	is = url.openConnection().getInputStream();
		    }
		     
		    BufferedInputStream bs = new  BufferedInputStream(is);
		    ByteArrayBuffer baf = new  ByteArrayBuffer(50 );
		    int current = 0; 
		    try {
		    // read() returns 0–255 for each byte and -1 at end of stream. The cast to byte keeps
		    // the low 8 bits.
		    while((current=bs.read()) != -1){ 
		      baf.append((byte)current); 		    	
		    }
		    } finally {
		    	// Closes the stream even when a read throws. The exception then reaches the outer
		    	// catches, which return null.
		    	bs.close();
		    }
		  		    
		    
		    FileOutputStream fos = new FileOutputStream(jpgfile);  
		    try {
		    fos.write(baf.toByteArray());
		    } finally {
			fos.close(); 	
		    }
			
		}catch (MalformedURLException e) { 
		   
		    e.printStackTrace(); 
		    // jpgfile may already be set before the failure. Resetting it makes the caller take
		    // the no-image path instead of using a partly written file.
		    jpgfile = null;
		} catch  (FileNotFoundException e) { 
		       
		    e.printStackTrace(); 
		    jpgfile = null;
		} catch (IOException e) { 
		  
		    e.printStackTrace(); 
		    jpgfile = null;
		} 
		return jpgfile;
	}
	
	/**
	 * Returns false without checking anything. The RESULT_OK path reaches the base behaviour
	 * through super instead.
	 */
	@Override
	public boolean checkDeepLink() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered on the store's bus each time the view is built and unregistered in
		// onDestroyView, so login events are only handled while a view exists.
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
		View v = inflater.inflate(R.layout.login_main_new, null);
		m_ImgLogo = (ImageView) v.findViewById(R.id.login_img_logo);
		m_TvReadme = (TextView) v.findViewById(R.id.login_tv_readme);
		m_ViewTransition = v.findViewById(R.id.login_rl_transition);
		m_TvLoginMsg = (TextView) v.findViewById(R.id.login_tv_msg);
		m_TvLoginMsg.setText(R.string.login_msg);
		m_vThirdPartyPanel = v.findViewById(R.id.login_main_panel_thirdparty);
		m_vMainPanel = v.findViewById(R.id.login_main_panel_main);

		View imgLoginClose = v.findViewById(R.id.login_img_close);
		// While the account panel is showing, the close button goes back to the third-party panel.
		// From any other panel state it goes home.
		imgLoginClose.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				if ( m_vThirdPartyPanel.getVisibility() == View.GONE && m_vMainPanel.getVisibility() == View.VISIBLE ) {
					m_vThirdPartyPanel.setVisibility( View.VISIBLE );
					m_vMainPanel.setVisibility( View.GONE );
				}
				else
					BaseApplication.getInstance().getNetworkManager().goHome();
			}

		});

		View btnMasterLogin = v.findViewById(R.id.login_main_panel_forexmaster);
		btnMasterLogin.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_vThirdPartyPanel.setVisibility( View.GONE );
				m_vMainPanel.setVisibility( View.VISIBLE );
			}
		});

		View btnFB = v.findViewById(R.id.login_main_panel_facebook);
		btnFB.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				thirdPartyLogin(UserType.FaceBook);
			}
		});

		// The id is looked up by name. A result of 0 is treated as absent, so this button is
		// optional in the layout and gets a listener only when it exists.
		int[] resourceIds = new int[] { ResourceCache.getViewId(BaseApplication.getInstance(), "login_main_img_wechat") };
		if (resourceIds[0] != 0) {
			View iv = v.findViewById(resourceIds[0]);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdPartyLogin(UserType.WeChat);
				}
			});
		}

		resourceIds = new int[] { ResourceCache.getViewId(BaseApplication.getInstance(), "login_main_img_qq") };
		if (resourceIds[0] != 0) {
			View iv = v.findViewById(resourceIds[0]);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdPartyLogin(UserType.QQ);
				}
			});
		}

		
		// Consumes every touch while visible, so taps cannot reach the panels behind the overlay
		// while a login is in progress.
		m_ViewTransition.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		//此处添加逻辑，看用户是否已经登录成功
		LoginCenter.LoginState state = ForexApplication.getInstance2().getDataManager().getStore().getLoginState();
		// In LOGIN_OK the overlay is shown and navigation is posted to run after the view is
		// attached. None of the account-panel listeners are wired in this state, and "ViewID" goes
		// to showView as it is, even when it is 0.
		switch(state){
		case LOGIN_OK:
			m_ViewTransition.setVisibility(View.VISIBLE);
			v.post(new Runnable() {
				@Override
				public void run() {
					String strTabIndex = m_Bundle.getString("TabIndex");
					if (strTabIndex != null) {
						try {
							int iTabIndex = Integer.valueOf(strTabIndex);
							BaseApplication.getInstance().getNetworkManager().selectTabByIndex(iTabIndex);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					BaseApplication.getInstance().getNetworkManager().showView(m_Bundle.getInt("ViewID"), m_Bundle, false);
				}
			});
			break;
		// Falls through into default on purpose: during an automatic login the overlay and message
		// show, but the account controls are still wired underneath.
		case LOGIN_ING:
			m_TvLoginMsg.setText(R.string.login_auto_msg);
			m_ViewTransition.setVisibility(View.VISIBLE);
		default:
			Button btnLogin = (Button) v.findViewById(R.id.login_btn_login);
			btnLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					thirdPartyLogin(UserType.Normal);
				}
			});
	
			TextView tvForgotPwd = (TextView) v.findViewById(R.id.login_tv_forgot_pwd);
			tvForgotPwd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The numeric view ids are passed to showView as they stand. Only the sign-up
					// call below passes true as the third argument.
					BaseApplication.getInstance().getNetworkManager().showView(99986, m_Bundle, false);
				}
			});
			TextView tvSignup = (TextView) v.findViewById(R.id.login_tv_not_registered);
			tvSignup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseApplication.getInstance().getNetworkManager().showView(99999, m_Bundle, true);
				}
			});
			
			ImageView imgUserClean = (ImageView) v.findViewById(R.id.login_main_img_userid_clear);
			imgUserClean.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is looked up through getView() at click time rather than kept in a
					// field.
					EditText etc = (EditText) getView().findViewById(R.id.login_ed_username);
					etc.setText("");
				}
			});
			ImageView imgPwdClean = (ImageView) v.findViewById(R.id.login_main_img_password_clear);
			imgPwdClean.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText etc = (EditText) getView().findViewById(R.id.login_ed_password);
					etc.setText("");
				}
			});	
			// Runs only in the states other than LOGIN_OK, so an already logged-in user never sees
			// this panel switch.
			if ( !m_IsShowThirdPartyPanel ) {
				m_vThirdPartyPanel.setVisibility( View.GONE );
				m_vMainPanel.setVisibility( View.VISIBLE );
			}
			break;
		}
		return v;

	}
	
	/**
	 * For UserType.Normal it checks the fields and starts an account login, and the result later
	 * comes back as a LoginResultEvent. For any other type it loads the matching manager class and
	 * starts its authorize step.
	 */
	private void thirdPartyLogin( UserType ut ) {
		if ( ut == UserType.Normal ) {
			EditText etc = (EditText) getView().findViewById(R.id.login_ed_username);
			EditText etp = (EditText) getView().findViewById(R.id.login_ed_password);
			String strUserName = etc.getText().toString();
			String strPassword = etp.getText().toString();
			// The username is checked first, so when both fields are empty only the id toast
			// appears. The values are not trimmed, so whitespace passes.
			if (strUserName.equals("")) {
				Toast.makeText(getActivity(), getString(R.string.login_no_id), Toast.LENGTH_LONG).show();
			} else if (strPassword.equals("")) {
				Toast.makeText(getActivity(), getString(R.string.login_no_pswd), Toast.LENGTH_LONG).show();
			} else {
				DataManager dm = ForexApplication.getInstance2().getDataManager();
				dm.getStore().loginWithAccount(LoginType.ID_EMAIL, strUserName, strPassword);
				m_ViewTransition.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Example: a type whose getString() is "QQ" loads
			// com.gallerex.thridparty.login.QQLoginManager. That class needs a public (LoginListener,
			// BaseFragment) constructor.
			String manager = ut.getString()+"LoginManager";
			// Cleared first so that a failed load leaves null and getAuthorize below is skipped.
			m_loginManager = null;
			try {
				// login manager classes are looked up by user type name
				Class<?> loginManagerClass = Class.forName("com.gallerex.thridparty.login."+manager);
				Constructor<?> constructor = loginManagerClass.getConstructor(LoginListener.class,BaseFragment.class);
				// The callbacks chain: getAuthorize leads to gotAuthorize(code), then getToken,
				// then gotToken, then getUserProfile, then gotUserProfile. A null or empty code or
				// token stops the chain without any message.
				m_loginManager = (LoginManager) constructor.newInstance(new LoginListener() {
					
					public void onLogout() {
						
					}

					public void onReceiveFriendList(String jsondata) {
						
					}
					
					@Override
					public void gotUserProfile(Map<String,String> profile) {
						
						// A null profile keeps the values from any earlier attempt.
						if ( profile != null ) {
							m_strThirdPartyID = profile.get("id");
							m_strThirdPartyEmail = profile.get("email");
							m_strThirdPartyName = profile.get("username");
							m_strThirdPartyGender = profile.get("sex");
							m_strThirdPartyImg = profile.get("serving_url");
						}
					}
					

					@Override
					public void gotToken(String access_token) {

						if ( access_token != null && !access_token.equals("") )
							m_loginManager.getUserProfile();
					}
					
					@Override
					public void gotAuthorize(String code) {

						if ( code != null && !code.equals("") )
							m_loginManager.getToken(code);
					}
				},this);
			} catch (ClassNotFoundException e) {
				// Every reflection failure only prints a stack trace. m_loginManager stays null
				// and nothing is shown to the user.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
			if ( m_loginManager != null )
				try {
					m_loginManager.getAuthorize();
				} catch (AuthorizeException e) {
					e.printStackTrace();
					// The exception message is shown in a dialog titled with sys_error.
					BaseApplication.getInstance().getCurrentActivity().showMessage(BaseApplication.getInstance().getResources().getString(R.string.sys_error),
							e.getMessage(),3,null,null);
				}
		}
	
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Arrives on the social user manager's bus, which is registered only between onResume and
	 * onPause. It deletes the temporary image, schedules the web login, hides the transition and
	 * asks whether to edit the profile. Yes marks "IsFromSignup" and opens one view, and No opens
	 * another, both with m_Bundle.
	 */
	public void onEvent(SocialUserManager.UserProfileEvent event) {
		if ( m_uriImg != null ) {
			m_uriImg.delete();
			m_uriImg = null;
		}
		DataManager dm = DataManager.getInstance();
		dm.getStore().scheduleWebLogin();
		BaseApplication.getInstance().getNetworkManager().hideTransition();
		BaseApplication.getInstance().getCurrentActivity().showMessage(null,
				BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg),3,
				new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.sys_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_Bundle.putBoolean("IsFromSignup", true);
						BaseApplication.getInstance().getNetworkManager().showView(99982, m_Bundle, false);
					}
				}),new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.sys_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseApplication.getInstance().getNetworkManager().showView(99995, m_Bundle, false);
					}
				}));
	}

	/**
	 * Only LOGIN_FAIL and LOGIN_TIMEOUT are acted on. Every other state leaves the current screen
	 * unchanged.
	 */
	public void onEvent(LoginCenter.LoginStateEvent event) {

		Message msg = Message.obtain();
		switch (event.state) {
		case LOGIN_FAIL:
			msg.what = MSG_ERROR;
			msg.obj = event.state.toString();
			m_Handler.sendMessage(msg);
			break;
		case LOGIN_TIMEOUT:
			msg.what = MSG_ERROR;
			msg.obj = event.state.toString();
			m_Handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	public void onEvent(LoginCenter.LoginResultEvent event) {

		// Registration results use event.success and trigger profile creation. All other account
		// events use isLoginSuccess() and trigger the RESULT_OK navigation.
		if (event.type == LoginCenter.AccountEventType.REGISTER) {
			if (event.success) {
				Message msg = Message.obtain();
				msg.what = CREATE_LOGIN;
				m_Handler.sendMessage(msg);

			} else {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
				msg.obj = event.message;
				m_Handler.sendMessage(msg);
			}
		} else {
			if (event.isLoginSuccess()) {
				Message msg = Message.obtain();
				msg.what = RESULT_OK;
				m_Handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
				msg.obj = event.message;
				m_Handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onCreateView, so the store's bus stops delivering to
		// this fragment once its view is gone.
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both social buses are registered here and unregistered in onPause, so profile events
		// reach this fragment only while it is resumed.
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
		
		// "showAlert" is shown once and then removed, so resuming again does not repeat the
		// dialog.
		String strShowAlertMsg = m_Bundle.getString("showAlert",null);
		if ( strShowAlertMsg != null ) {
			BaseApplication.getInstance().getCurrentActivity().showMessage(null, m_Bundle.getString("showAlert",null),
					3,new BaseActivity.DialogOption(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}),null);
			m_Bundle.remove("showAlert");
		}
	}
	
	@Override
	public void loginOK() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);

	}
}
