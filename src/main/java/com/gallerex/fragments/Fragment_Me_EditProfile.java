/*
 * A profile editing screen for the current social user. It fills its form from the server, lets
 * the user change names, bio, gender, birthday, country, school, photo and background, and sends
 * the edits on save. onResume registers on two event buses and calls reload(), and results come
 * back through onEvent(UserProfileEvent). A GETTER result fills the form through setUserProfile;
 * any other type is handled as the outcome of a save. The crop result and the country and school
 * picks return through PrefCache keys that onResume reads and then removes, while onPause copies
 * the form into m_User and unregisters.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * m_User is assigned only on a successful GETTER event, so onPause writes the form back only after
 * at least one load has succeeded.
 */
public class Fragment_Me_EditProfile extends BaseFragment {
	private FDTImageView m_imgBackground;
	private FDTImageView m_imgPhoto;
	private ImageView m_imgSchool;
	private ProgressBar m_progressBar;
	
	private FDTTextView m_tvTitle;
	private TextView m_tvCountry;
	private TextView m_tvDesNumber;
	private TextView m_tvGenderFemale;
	private TextView m_tvGenderMale;
	private TextView m_tvSchool;

	private EditText m_edDes;
	private EditText m_edFirstName;
	private EditText m_edLastName;
	private EditText m_edOrg;
	private EditText m_edPhone;
	private EditText m_edUserID;
	private EditText m_edUserName;

	/**
	 * Request codes that let onActivityResult tell a camera capture from an album pick; they only
	 * need to differ from each other.
	 */
	private final int CODE_CAMERA = 888;
	private final int CODE_ALBUM = 999;

	public static final String EMAIL_TAG = "EmailTag";
	private boolean m_bIsFromSignup = false;
	/**
	 * Once true it stays true for the fragment's life. onResume sets it when a non-empty country
	 * code is waiting in PrefCache, and it stops setUserProfile from replacing that pick with the
	 * server's country on later reloads.
	 */
	private boolean m_bIsCountrySelectedByUser = false;
	private SocialUser m_User;
	private AlertDialog m_dialogDate;
	/**
	 * These defaults come from the arguments. A non-null default name beats the server's username
	 * in setUserProfile, and a default gender of "male" or "female" beats the server's sex.
	 */
	public String m_strDefaultEmail;
	public String m_strDefaultGender;
	public String m_strDefaultName;
	public static final String GENDER_TAG = "GenderTag";
	private Bundle m_bundle = null;

	/**
	 * m_urlBackground is the locally saved JPEG, m_urlImage is the MediaStore entry the camera
	 * writes into, and m_urlTarget is the cropped photo. When set, the local URIs win over server
	 * URLs in setUserProfile and are sent on save.
	 */
	public Uri m_urlBackground;
	public Uri m_urlImage;
	/**
	 * Holds "Photo", "Background" or "" for the image being chosen. It must survive the trip to
	 * the camera, album and crop page so that processImage and onResume know where the result
	 * belongs.
	 */
	public String m_strImageType = "";
	public Uri m_urlTarget;
	public static final String USERNAME_TAG = "UserNameTag";

	/**
	 * Created in initDatePicker during onCreateView; onBackPress checks it for null because back
	 * may be pressed before it exists.
	 */
	TimePickerView pvTime;

	/**
	 * A date in yyyy-MM-dd form, empty until the picker or a loaded profile sets it. The save
	 * button sends it even when empty, but onPause copies it only when it is non-empty.
	 */
	private String mBirthday = "";
	/**
	 * Holds null, "M", "F", or "" when the default gender argument is neither "male" nor "female".
	 */
	private String m_strGender = null;

	private final String GENDER_MALE = "M";
	private final String GENDER_FEMALE = "F";

	private TextView m_tvBirthday;
	private final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

	/**
	 * Records the gender and recolours both tabs. Any value other than "M" or "F", including null
	 * and "", leaves both tabs unselected.
	 */
	private void changeGender(String gender) {
		m_strGender = gender;
		if (gender == null) {
			m_tvGenderMale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
			m_tvGenderFemale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
		} else if (gender.equals(GENDER_MALE)) {
			m_tvGenderMale.setBackgroundResource(R.color.sys_blue);
			m_tvGenderFemale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
		} else if (gender.equals(GENDER_FEMALE)) {
			m_tvGenderMale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
			m_tvGenderFemale.setBackgroundResource(R.color.me_edit_profile_gender_select);
		} else {
			m_tvGenderMale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
			m_tvGenderFemale.setBackgroundResource(R.color.me_edit_profile_gender_unselect);
		}
	}

	/**
	 * Builds a new formatter on each call using the default time zone. For example, a Date on 5
	 * March 1990 gives "1990-03-05", the same pattern that setUserProfile parses with
	 * BIRTHDAY_FORMAT.
	 */
	public static String getDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	public void loginOK() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera returns no URI in data because it wrote into m_urlImage, which was given as
		// EXTRA_OUTPUT in showAddImage.
		if (requestCode == CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			processImage(m_urlImage);
		}
		// An album pick carries its URI in data. A cancelled result of either kind is ignored.
		if (requestCode == CODE_ALBUM && resultCode == Activity.RESULT_OK) {
			processImage(data.getData());
		}
	}

	@Override
	public boolean onBackPress() {
		boolean retValue = true;
		if (pvTime != null && pvTime.isShowing()) {
			pvTime.dismiss();
		} else if (m_bIsFromSignup) {
			BaseApplication.getInstance().getNetworkManager().showView(99995, m_bundle, false);
		} else {
			retValue = false;
		}
		return retValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After this, m_bundle is never null, so it can be forwarded to showView as is.
		Bundle bundle = getArguments();
		// Arguments are read here, before onCreateView, so that the default name and gender are
		// ready when the form is built.
		if (bundle != null) {
			m_bIsFromSignup = bundle.getBoolean("IsFromSignup", false);
			m_strDefaultEmail = bundle.getString(EMAIL_TAG, null);
			m_strDefaultName = bundle.getString(USERNAME_TAG, null);
			m_strDefaultGender = bundle.getString(GENDER_TAG, null);
			m_bundle = bundle;
		} else {
			m_bundle = new Bundle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.me_edit_profile_new, container, false);
		initTitle(view);
		m_imgPhoto = (FDTImageView) view.findViewById(R.id.me_edit_profile_Photo_img);
		m_imgBackground = (FDTImageView) view.findViewById(R.id.me_edit_profile_Background_img);

		m_tvDesNumber = (TextView) view.findViewById(R.id.me_edit_profile_Des_Number_tv);
		m_tvCountry = (TextView) view.findViewById(R.id.me_edit_profile_Country_tv);
		m_tvGenderFemale = (TextView) view.findViewById(R.id.me_edit_profile_Gender_Female_tv);
		m_tvGenderMale = (TextView) view.findViewById(R.id.me_edit_profile_Gender_Male_tv);
		m_tvBirthday = (TextView) view.findViewById(R.id.me_edit_profile_Birthday_tv);
		m_edDes = (EditText) view.findViewById(R.id.me_edit_profile_Des_edt);
		m_progressBar = (ProgressBar) view.findViewById(R.id.me_edit_profile_progressBar);
		m_tvSchool = (TextView) view.findViewById(R.id.me_edit_profile_School_tv);
		m_imgSchool = (ImageView)view.findViewById(R.id.me_edit_profile_school_ic);

		// In the signup flow, the school row and its underline are hidden.
		if (m_bIsFromSignup) {
			view.findViewById(R.id.me_edit_profile_School_underline).setVisibility(View.GONE);
			view.findViewById(R.id.me_edit_profile_School_row).setVisibility(View.GONE);
		}

		// The rows passed false (user ID and phone) are read-only, grey, and have no clear button.
		initEditRow(view, R.id.me_edit_profile_UserID_row, R.string.edit_profile_UserID, false);
		initEditRow(view, R.id.me_edit_profile_UserName_row, R.string.edit_profile_UserName, true);
		initEditRow(view, R.id.me_edit_profile_FirstName_row, R.string.edit_profile_FirstName, true);
		initEditRow(view, R.id.me_edit_profile_LastName_row, R.string.edit_profile_LastName, true);
		initEditRow(view, R.id.me_edit_profile_Phone_row, R.string.edit_profile_Phone, false);
		initEditRow(view, R.id.me_edit_profile_Org_row, R.string.edit_profile_CompanyOrg, true);

		if (m_strDefaultName != null) {
			m_edUserName.setText(m_strDefaultName);
			m_tvTitle.setText(m_strDefaultName);
		}

		// "male" maps to M and "female" to F; any other non-null value becomes "", which shows
		// both tabs unselected.
		if (m_strDefaultGender != null) {
			if (m_strDefaultGender.equals("male")) {
				changeGender(GENDER_MALE);
			} else if (m_strDefaultGender.equals("female")) {
				changeGender(GENDER_FEMALE);
			} else {
				changeGender("");
			}
		}
		initDatePicker(inflater);
		// The country from the store is only an initial value; setUserProfile or a user pick may
		// replace it later.
		updateCountry(ForexApplication.getInstance2().getDataManager().getStore().getCountry());

		
		m_tvBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pvTime.show();
			}
		});
		m_tvCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is passed to view 70010. onResume later picks up any code left under
				// the PrefCache key "SchoolCountryCode".
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromeditfile", true);
				ForexApplication.getInstance2().getNetworkManager().showView(70010, bundle, false);
			}
		});
		m_tvGenderFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the tab that is already selected does nothing, so once a gender is
				// chosen there is no way to clear it.
				if (!"F".equals(m_strGender)) {
					changeGender("F");
				}
			}
		});

		m_tvGenderMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!"M".equals(m_strGender)) {
					changeGender("M");
				}
			}
		});

		m_edDes.addTextChangedListener(new TextWatcher() {
			// Keeps the text from before each change so that an edit past the limit can be undone.
			String m_strTemp = "";

			@Override
			public void afterTextChanged(Editable s) {
				int nLength = s.length();
				// the description is limited to 100 characters
				if (nLength > 100) {
					// Restoring the old text fires this watcher again with at most 100 characters,
					// which updates the counter. For example, 37 characters shows 63.
					m_edDes.setText(m_strTemp);
				} else {
					m_tvDesNumber.setText(String.valueOf(100 - nLength));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				m_strTemp = s.toString();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		m_tvSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The school picker gets no arguments; onResume reads any school key left under
				// "SelectSchool".
				BaseApplication.getInstance().getNetworkManager().showView(87001, null, false);

			}
		});

		view.findViewById(R.id.me_edit_profile_Des_Clear_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_edDes.setText("");
			}
		});

		view.findViewById(R.id.me_edit_profile_Photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type must be set before the dialog opens, because processImage and onResume
				// branch on it after the result comes back.
				m_strImageType = "Photo";
				showAddImage();
			}
		});

		view.findViewById(R.id.me_edit_profile_Background_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strImageType = "Background";
				showAddImage();
			}
		});

		return view;
	}

	public void onEvent(SocialProfileManager.ProfileEvent event) {

	}

	/**
	 * Both branches check for an activity and a view first, because the event can arrive after the
	 * view is gone.
	 */
	public void onEvent(SocialUserManager.UserProfileEvent event) {
		SocialManager.ResultState state = event.status;
		SocialUser user = event.user;
		SocialProfileManager.DataActionType type = event.type;
		FragmentActivity activity = getActivity();
		if (type == SocialProfileManager.DataActionType.GETTER) {

			if (activity == null || getView() == null) {
				// the fragment has not ready, or has been destroyed.
				hideLoading();
				return;
			}
			if (state == SocialManager.ResultState.SUCCESS) {
				m_User = user;
				setUserProfile(user);
			} else {
				BaseApplication.getInstance()
						.getCurrentActivity()
						.showMessage2(BaseApplication.getInstance().getResources().getString(R.string.sys_error),
								event.message);
			}
			hideLoading();

		} else {
			if (activity == null || getView() == null) {
				// the fragment has not ready, or has been destroyed.
				return;
			}
			hideLoading();
			// On success the keyboard is hidden before leaving the screen. The signup flow moves
			// straight on to view 99995; otherwise a dialog is shown whose OK button navigates
			// back in beforeDismiss.
			if (state == SocialManager.ResultState.SUCCESS) {
				// the title shows the name just saved, as it shows the loaded one
				m_tvTitle.setText(m_edUserName.getText().toString());
				InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getCurrentActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				if (m_bIsFromSignup) {
					BaseApplication.getInstance().getNetworkManager().showView(99995, m_bundle, false);
				} else {
					ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
					buttons.add(new BaseActivity.DialogButton(getString(R.string.me_edit_profile_dialog_ok), "0",
							new BaseActivity.DialogButton.DismissCallback() {
								@Override
								public void beforeDismiss() {
									BaseApplication.getInstance().getNetworkManager().navigateBack();
								}
							}));
					BaseApplication.getInstance().getCurrentActivity()
							.showMessage(null, getString(R.string.me_edit_profile_dialog_msg), buttons, Gravity.CENTER);
				}
			} else {
				BaseApplication.getInstance()
						.getCurrentActivity()
						.showMessage(
								BaseApplication.getInstance().getResources()
										.getString(R.string.me_edit_profile_dialog_error), event.message);
			}
		}
	}

	@Override
	public void onPause() {

		// Copies the current form into m_User. The birthday is copied only when one is set, and
		// the school key only when updateSchool has tagged the school field; the country becomes
		// "" when no country is tagged.
		if (m_User != null) {
			Object countryCode = m_tvCountry.getTag();
			String strCountryCode = "";
			if (countryCode != null) {
				strCountryCode = countryCode.toString();
			}
			m_User.country = strCountryCode;
			m_User.username = m_edUserName.getText().toString();

			m_User.firstname = m_edFirstName.getText().toString();
			m_User.lastname = m_edLastName.getText().toString();
			m_User.org = m_edOrg.getText().toString();
			m_User.bio = m_edDes.getText().toString();
			
			if (!TextUtils.isEmpty(mBirthday)) {
				m_User.birthday = mBirthday;
			}
			m_User.sex = m_strGender;
			if (m_tvSchool.getTag() != null) {
				m_User.school_key = m_tvSchool.getTag().toString();
			}
		}

		// Unregistering here means no profile events reach the fragment while it is paused.
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		String strImageUri = PrefCache.getInstance().getCache("KEY_CROP_IMAGE_URI", null);
		// The crop result is consumed once by removing its key, then applied to the photo or
		// background according to m_strImageType. The type is cleared afterwards so a later resume
		// cannot apply it again.
		if (!TextUtils.isEmpty(strImageUri)) {
			PrefCache.getInstance().removeCached("KEY_CROP_IMAGE_URI");
			if ("Photo".equals(m_strImageType)) {
				m_urlTarget = Uri.parse(strImageUri);
			} else if ("Background".equals(m_strImageType)) {
				m_urlBackground = Uri.parse(strImageUri);
			}
			m_strImageType = "";
		}

		// Registration happens before reload() so that the refresh result is not missed.
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);

		reload();
		// The local images are shown right away, without waiting for the reload; setUserProfile
		// also keeps them over the server URLs.
		if (m_urlTarget != null) {
			m_imgPhoto.setImageURI(m_urlTarget);
		}
		if (m_urlBackground != null) {
			m_imgBackground.setImageURI(m_urlBackground);
		}
		String strCountry = PrefCache.getInstance().getCache("SchoolCountryCode", "");
		PrefCache.getInstance().removeCached("SchoolCountryCode");
		// With no pick waiting, strCountry is "": the flag keeps its earlier value and
		// updateCountry ignores the empty code.
		m_bIsCountrySelectedByUser = m_bIsCountrySelectedByUser || !TextUtils.isEmpty(strCountry);
		updateCountry(strCountry);
		String strSchool = PrefCache.getInstance().getCache("SelectSchool", "");
		PrefCache.getInstance().removeCached("SelectSchool");
		updateSchool(strSchool);

	}

	/**
	 * The save button sends the current field values, the country tag, mBirthday, the gender and
	 * the local image URIs. The spinner it shows is hidden in onEvent.
	 */
	public void initTitle(View view) {
		m_tvTitle = (FDTTextView) view.findViewById(R.id.textView1);
		m_tvTitle.setText(R.string.edit_profile_title);

		Button btnBack = (Button) view.findViewById(R.id.button1);
		btnBack.setVisibility(View.INVISIBLE);

		Button btnSave = (Button) view.findViewById(R.id.button2);
		btnSave.setText(R.string.sys_str_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the code set by updateCountry; it is "" if no known country was ever
				// set.
				Object countryCode = m_tvCountry.getTag();
				String strCountryCode = "";
				if (countryCode != null) {
					strCountryCode = countryCode.toString();
				}

				showLoading();
				ForexApplication.getInstance2()
						.getSocialManager()
						.getProfileManager()
						.updateProfileBasic(m_edUserName.getText().toString(), m_edFirstName.getText().toString(),
								m_edLastName.getText().toString(), m_edOrg.getText().toString(),
								m_edDes.getText().toString(), null, strCountryCode, mBirthday, m_strGender, m_urlTarget,
								m_urlBackground);
			}
		});
	}

	/**
	 * Every row layout uses the same child ids, so the row id alone decides which field the
	 * EditText is stored in. A row id not in the list leaves no field assigned.
	 */
	private void initEditRow(View view, int rowId, int strTitle, boolean blnEdit) {
		View rowView = view.findViewById(rowId);
		((TextView) rowView.findViewById(R.id.me_edit_profile_row_Title_tv)).setText(strTitle);
		final EditText tContext = (EditText) rowView.findViewById(R.id.me_edit_profile_row_Context_edt);
		final View vClear = rowView.findViewById(R.id.me_edit_profile_row_Clear_btn);

		tContext.setEnabled(blnEdit);
		tContext.setTextColor(blnEdit ? Color.BLACK : BaseApplication.getInstance().getResources()
				.getColor(R.color.order_text_unchoose));
		vClear.setVisibility(blnEdit ? View.VISIBLE : View.INVISIBLE);
		vClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tContext.setText("");
			}
		});
		if (rowId == R.id.me_edit_profile_UserID_row) {
			m_edUserID = tContext;
		} else if (rowId == R.id.me_edit_profile_UserName_row) {
			m_edUserName = tContext;
		} else if (rowId == R.id.me_edit_profile_FirstName_row) {
			m_edFirstName = tContext;
		} else if (rowId == R.id.me_edit_profile_LastName_row) {
			m_edLastName = tContext;
		} else if (rowId == R.id.me_edit_profile_Phone_row) {
			m_edPhone = tContext;
		} else if (rowId == R.id.me_edit_profile_Org_row) {
			m_edOrg = tContext;
		}
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	private void initDatePicker(LayoutInflater inflater) {

		// The picker allows the years 1900 to 2050 and starts at today; setUserProfile moves it to
		// a loaded birthday.
		pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);

		pvTime.setRange(1900, 2050);

		pvTime.setTime(new Date(System.currentTimeMillis()));

		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// The chosen date is kept as yyyy-MM-dd both for saving and for display.
				mBirthday = getDate(date);
				m_tvBirthday.setText(getDate(date));
			}
		});

	}

	private void processImage(Uri url) {
		// A null URI is ignored, and m_strImageType is then left unchanged.
		if (url != null) {
			if ("Background".equals(m_strImageType)) {
				try {
					// The background is decoded with its rotation applied, scaled by the screen's
					// dp width, and saved as a JPEG at quality 70 under a random name in
					// captured_photos. On success the background URI and image are set only if
					// saving returned a URI.
					Bitmap bmp = ImageUtils.decodeRotatedBitmap(url,
							(int) BaseApplication.getInstance().getDpWidth());
					String strFileName = RandomIds.randomUuid();
					File file = new File(ImageUtils.storageDir, "captured_photos");
					if (m_strImageType.equals("Background")) {
						Uri fileUri = ImageUtils.saveBitmapAsJpeg(bmp, file, strFileName, 70);
						if (fileUri != null) {
							m_urlBackground = fileUri;
							m_imgBackground.setImageURI(m_urlBackground);
						}
					}
				} catch (OutOfMemoryError memoryError) {
					// After running out of memory the background URI is cleared, so no background
					// is sent on save.
					m_urlBackground = null;
					Toast.makeText(BaseApplication.getInstance(), "Out Of Memory! Please try again!", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					Toast.makeText(BaseApplication.getInstance(), R.string.sys_error, Toast.LENGTH_SHORT).show();
				}
				m_strImageType = "";
			} else {
				// the profile photo goes through the crop page first
				Bundle bundle = new Bundle();
				bundle.putParcelable("source_uri", url);
				ForexApplication.getInstance2().getNetworkManager().showView(70037, bundle, false);
			}
		}
	}

	private void reload() {
		// The spinner stays visible until onEvent receives the GETTER result.
		showLoading();
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.refreshUser(SocialManager.getCurrentUserId());
	}

	private void setUserProfile(SocialUser user) {
		m_edUserID.setText(user.userid);
		// the phone comes without its "+", as on the social connections page
		m_edPhone.setText(TextUtils.isEmpty(user.phone) ? "" : "+" + user.phone);
		// The name shown is the default name if given, otherwise the username, otherwise the user
		// ID.
		String name = m_strDefaultName == null ? (user.username == null ? user.userid : user.username)
				: m_strDefaultName;
		m_edUserName.setText(name);
		m_tvTitle.setText(name);
		m_edFirstName.setText(user.firstname == null ? "" : user.firstname);
		m_edLastName.setText(user.lastname == null ? "" : user.lastname);
		m_edOrg.setText(user.org == null ? "" : user.org);
		m_edDes.setText(user.bio == null ? "" : user.bio);
		// Each image shows its local URI first. Otherwise a server URL that is null, "" or the
		// literal "null" clears the view, and any other URL is loaded with the size argument 200.
		if (m_urlTarget != null) {
			m_imgPhoto.setImageURI(m_urlTarget);
		} else if (user.servingUrl == null || user.servingUrl.equals("") || user.servingUrl.equals("null")) {
			m_imgPhoto.setImageURI((android.net.Uri) null);
		} else {
			m_imgPhoto.setImageUrl(user.servingUrl, 200);
		}
		if (m_urlBackground != null) {
			m_imgBackground.setImageURI(m_urlBackground);
		} else if (user.background_Url == null || user.background_Url.equals("")
				|| user.background_Url.equals("null")) {
			m_imgBackground.setImageURI((android.net.Uri) null);
		} else {
			m_imgBackground.setImageUrl(user.background_Url, 200);
		}

		// The server's country is applied only when the user has not picked one on this screen.
		if (!m_bIsCountrySelectedByUser && user.country != null)
			updateCountry(user.country);

		// A default gender of "male" or "female" wins. Otherwise the server's "M" or "F" is used,
		// and any other value leaves the current selection as it is.
		if (m_strDefaultGender != null) {
			if (m_strDefaultGender.equals("male"))
				changeGender(GENDER_MALE);

			else if (m_strDefaultGender.equals("female"))
				changeGender(GENDER_FEMALE);

			else if (user.sex != null) {
				if (user.sex.equals("M"))
					changeGender(GENDER_MALE);
				else if (user.sex.equals("F"))
					changeGender(GENDER_FEMALE);
			}

		} else if (user.sex != null) {
			if (user.sex.equals("M"))
				changeGender(GENDER_MALE);
			else if (user.sex.equals("F"))
				changeGender(GENDER_FEMALE);

		}

		// A school name is shown as given; only when it is empty is the key resolved through
		// updateSchool, which also sets the tag.
		if (!TextUtils.isEmpty(user.school_name)) {
			m_tvSchool.setText(user.school_name);

		} else if (!TextUtils.isEmpty(user.school_key)) {
			updateSchool(user.school_key);
		}

		// The verified icon is used only when is_verified is "2" or "2.0", which covers the value
		// written as either an integer or a float.
		if (user.is_verified!=null && (user.is_verified.equals("2") || user.is_verified.equals("2.0"))) {
			m_imgSchool.setImageResource(R.drawable.icon_user_identify);
		} else {
			m_imgSchool.setImageResource(R.drawable.icon_usertype_unverified);
		}

		if (user.birthday != null && !user.birthday.equals("") && !user.birthday.equals("null")) {

			mBirthday = user.birthday;

			if (mBirthday.length() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(BIRTHDAY_FORMAT);
				try {

					// If the text cannot be parsed, the picker keeps its current date while the
					// raw birthday is still shown as text.
					pvTime.setTime(sdf.parse(user.birthday));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			m_tvBirthday.setText(user.birthday);

		} else {
			// With no birthday this placeholder is shown, and mBirthday keeps whatever value it
			// already had.
			m_tvBirthday.setText("0000/00/00");
		}

	}

	private void showAddImage() {
		// Item 0 is the camera and item 1 the album, in the order they are added below.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 4);
		builder.setCancelable(false);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_singlechoice) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = super.getView(position, convertView, parent);
				TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
				// -1 is the int value of Color.WHITE. Unit 0 is pixels, so the 18dp size is
				// converted first.
				textView.setTextColor(-1);
				textView.setTextSize(0, CommonUtils.dpToPx(18.0F));
				return itemView;
			}
		};
		adapter.add(getString(R.string.camera));
		adapter.add(getString(R.string.album));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						dialog.dismiss();
						m_urlImage = null;
						// An empty MediaStore entry is inserted to get a URI that the camera
						// writes into. If the insert returns null, the camera is not started.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "captured_photo.jpg");
						values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
						m_urlImage = getActivity().getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, m_urlImage);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						intent.putExtra("android.intent.extra.quickCapture", true);
						if (m_urlImage != null) {
							startActivityForResult(intent, CODE_CAMERA);
						}
					} else if (which == 1) {
						dialog.dismiss();
						Intent imageIntent = new Intent();
						imageIntent.setType("image/*");
						imageIntent.setAction(Intent.ACTION_GET_CONTENT);
						imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(imageIntent, CODE_ALBUM);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the camera path failed, the entry inserted for it is deleted so that no
					// empty image is left behind.
					if (which == 0 && m_urlImage != null) {
						getActivity().getContentResolver().delete(m_urlImage, null, null);
						m_urlImage = null;
					}
					Toast.makeText(BaseApplication.getInstance(), R.string.sys_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.show();
		CommonUtils.setTitleDividerColor(dialog, ForexApplication.getInstance2().getResources()
				.getColor(R.color.sys_bg));
		CommonUtils.setTitleStyle(dialog, 20, Color.WHITE);
		CommonUtils.setButtonTextSize(dialog, 14);
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty or unknown code is ignored, so the previous text and tag stay. The tag holds the
	 * code that the save button and onPause read.
	 */
	private void updateCountry(String strCountryCode) {
		if (!TextUtils.isEmpty(strCountryCode)) {
			CountryInfo info = CountryManager.getCountry(strCountryCode);
			if (info != null) {
				m_tvCountry.setText(info.getName());
				m_tvCountry.setTag(strCountryCode);
			}
		}

	}

	/**
	 * Works like updateCountry. The tag set here is what onPause copies into school_key.
	 */
	private void updateSchool(String strSchoolCode) {
		if (!TextUtils.isEmpty(strSchoolCode)) {
			School info = CountryManager.getSchool(strSchoolCode);
			if (info != null) {
				m_tvSchool.setText(info.getName());
				m_tvSchool.setTag(strSchoolCode);
			}
		}

	}

}
