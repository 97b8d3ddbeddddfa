/*
 * Shows a screen that either creates a new social group or edits an existing one. The mode depends
 * on whether a serialized "group" arrives in the fragment arguments. onCreateView fills the name
 * and description fields and sets mEditMode, then initTitleBar labels the right button and routes
 * taps to setGroupProfile() or createGroup(). A camera or gallery pick comes back through
 * onActivityResult into processImage, which saves a resized JPEG and keeps its Uri in targetUri
 * for the onResume preview. On submit, a chosen photo is uploaded first and its object key is sent
 * as serving_url in the Retrofit request; with no photo the request goes out directly.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.gallerex.util.BitmapUtils;
import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.oss.UploadTask;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryCreateGroup;

import java.io.File;
import java.util.ArrayList;

public class Fragment_Timelines_Group_Edit extends BaseFragment {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static int CODE_CAMERA = 1000;
	private static int CODE_ALBUM = 1001;

	/**
	 * Non-null only in edit mode, taken from the arguments in onCreateView;
	 * setGroupProfile(ArrayList) reads its groupid.
	 */
	private SocialGroup group;
	/**
	 * Must be set before initTitleBar runs, because the title text, the button label and the
	 * submit target all read it; onCreateView calls initTitleBar last for that reason.
	 */
	private boolean mEditMode;

	private TextView m_titleView;
	private TextView m_navBtn1, m_navBtn2;
	private ImageView navBtnR1, navBtnR2;
	private FDTImageView group_img;
	/**
	 * imageUri is the MediaStore entry the camera writes into. targetUri is the saved JPEG to
	 * upload, and it stays null when no photo was chosen or processing failed.
	 */
	private Uri imageUri, targetUri;
	private ProgressDialog loading;
	private RequestManager stateMachine;
	private ConnectManager m_connectManager;
	private EditText name_input, desc_input;
	private TextView desc_text_count, desc_title;
	private ImageView desc_clear;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and cancelled and cleared in onDestroy, so it exists for the whole fragment
		// lifetime.
		stateMachine = new RequestManager();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Fills one shared row layout: its title, whether the field is editable (black text) or grayed
	 * out, and a clear button that empties the field; the button is hidden when the row is not
	 * editable.
	 */
	private void initEditRow(View parent, int rowid, int string_res_id, boolean need_edit) {
		View row_cont = parent.findViewById(rowid);
		((TextView) row_cont.findViewById(R.id.me_edit_profile_row_Title_tv)).setText(string_res_id);
		final EditText tContext = (EditText) row_cont.findViewById(R.id.me_edit_profile_row_Context_edt);
		View clear_btn = row_cont.findViewById(R.id.me_edit_profile_row_Clear_btn);

		tContext.setEnabled(need_edit);
		tContext.setTextColor(need_edit ? Color.BLACK : BaseApplication.getInstance().getResources()
				.getColor(R.color.order_text_unchoose));
		clear_btn.setVisibility(need_edit ? View.VISIBLE : View.INVISIBLE);
		clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				tContext.setText("");
			}
		});

		// Only the group-name row is captured, and name_input is read by every submit path, so
		// this row must be set up before the arguments are applied.
		if (rowid == R.id.group_edit_Group_Name)
			name_input = tContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated page includes the title bar views that initTitleBar looks up, so the same
		// root is passed there and returned.
		View title_bar = inflater.inflate(R.layout.page_group_edit, null);
		group_img = (FDTImageView) title_bar.findViewById(R.id.group_edit_Photo_img);
		desc_input = (EditText) title_bar.findViewById(R.id.group_edit_Des_edt);
		desc_title = (TextView) title_bar.findViewById(R.id.group_edit_Des_Title_tv);
		desc_text_count = (TextView) title_bar.findViewById(R.id.group_edit_Des_Number_tv);
		desc_clear = (ImageView) title_bar.findViewById(R.id.group_edit_Des_Clear_btn);

		desc_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (desc_input != null)
					desc_input.setText("");
			}
		});
		// Runs before the arguments block below, because that block writes into name_input, which
		// is assigned here.
		initEditRow(title_bar, R.id.group_edit_Group_Name, R.string.group_edit_Name, true);

		desc_input.addTextChangedListener(new TextWatcher() {

			// Holds the text as it was before each edit so afterTextChanged can restore it.
			String m_strTemp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				m_strTemp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a 101st character makes setText restore the 100-character text,
				// which fires this watcher again and sets the counter to 0.
				int number = s.length();

				// description is limited to 100 characters; revert to the previous text when exceeded
				if (number > 100) {
					desc_input.setText(m_strTemp);
				} else
					desc_text_count.setText(String.valueOf(100 - number));
			}
		});

		Bundle bundle = this.getArguments();
		// The cast and assignment happen inside the condition, so group ends up null whenever edit
		// mode is not entered.
		if (bundle != null && (group = (SocialGroup) bundle.getSerializable("group")) != null) {
			mEditMode = true;
			name_input.setText(group.name);
			desc_input.setText(group.description);
			// The literal string "null" is treated like an absent URL and clears the image.
			if (group.servingUrl != null && !group.servingUrl.equals("") && !group.servingUrl.equals("null")) {
				group_img.setImageUrl(group.servingUrl, 200);
			} else {
				group_img.setImageURI((android.net.Uri) null);
			}
		} else {
			mEditMode = false;
		}

		title_bar.findViewById(R.id.group_edit_Photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddImage();
			}
		});

		initTitleBar(title_bar);

		return title_bar;
	}

	/**
	 * Dismissing any previous dialog first keeps at most one dialog on screen; the new one is
	 * indeterminate and cannot be cancelled by the user.
	 */
	public void showLoading() {
		hideLoading();
		loading = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
	}

	/**
	 * The field is cleared even when the dialog was not showing, so later calls see no stale
	 * dialog.
	 */
	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = null;
	}

	private void showAddImage() {
		// The item order added below decides the index passed to the click handler: 0 is camera
		// and 1 is album.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setCancelable(false);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_singlechoice) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Restyles each row in white at 18dp so it reads on the dark dialog theme.
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(18.0F));
				return v;
			}
		};
		adapter.add(getString(R.string.camera));
		adapter.add(getString(R.string.album));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Inserts an empty MediaStore image row first so the camera writes into a known
				// Uri; onActivityResult reads that stored imageUri, not the returned intent.
				if (which == 0) {
					dialog.dismiss();
					imageUri = null;
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "captured_photo.jpg");
					values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
					imageUri = getActivity().getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(cameraIntent, CODE_CAMERA);
				}

				// Opens any app that can return an openable image; the chosen Uri comes back as
				// the result intent's data.
				if (which == 1) {
					dialog.dismiss();
					Intent photoPickerIntent = new Intent();
					photoPickerIntent.setType("image/*");
					photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
					photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(photoPickerIntent, CODE_ALBUM);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog tAlertDialog = builder.show();
		CommonUtils.setTitleDividerColor(tAlertDialog, ForexApplication.getInstance2().getResources()
				.getColor(R.color.sys_bg));
		CommonUtils.setTitleStyle(tAlertDialog, 20, Color.WHITE);
		CommonUtils.setButtonTextSize(tAlertDialog, 14);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
		super.onActivityResult(requestCode, resultCode, imageIntent);
		if (requestCode == CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			processImage(imageUri);
		}
		if (requestCode == CODE_ALBUM && resultCode == Activity.RESULT_OK) {
			processImage(imageIntent.getData());
		}
	}

	/**
	 * Decodes the image with its rotation applied, scaled to the width returned by getDpWidth, and
	 * writes a quality-90 JPEG named by a random UUID into captured_photos. Any failure resets
	 * targetUri to null so no photo is uploaded; only out-of-memory shows a toast.
	 */
	public void processImage(Uri imageUri) {
		try {
			Bitmap tTmp = ImageUtils.decodeRotatedBitmap(imageUri,
					(int) BaseApplication.getInstance().getDpWidth());
			String tId = RandomIds.randomUuid();
			targetUri = ImageUtils.saveBitmapAsJpeg(tTmp, new File(ImageUtils.storageDir,
					"captured_photos"), tId, 90);
		} catch (OutOfMemoryError ex) {
			targetUri = null;
			Toast.makeText(BaseApplication.getInstance(), "Out Of Memory! Please try again!",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			targetUri = null;
		}
	}

	/**
	 * Must run after mEditMode is set. The left button and both right-hand icons are hidden,
	 * leaving the title and one submit button.
	 */
	public void initTitleBar(View v) {
		m_titleView = (TextView) v.findViewById(R.id.textView1);
		m_titleView.setText(mEditMode ? R.string.edit_group : R.string.create_group);

		m_navBtn1 = (TextView) v.findViewById(R.id.button1);
		m_navBtn1.setVisibility(View.INVISIBLE);
		m_navBtn2 = (TextView) v.findViewById(R.id.button2);
		if (mEditMode)
			m_navBtn2.setText(R.string.save);
		else
			m_navBtn2.setText(R.string.next);

		m_navBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 25-character check uses the untrimmed length. A 30-character name shows the
				// prefix string, the count 30 and the suffix string, and no request is sent.
				if (name_input.getText().toString().length() <= 25) {
					if (mEditMode)
						setGroupProfile();
					else
						createGroup();
				} else {
					showMsg(getString(R.string.group_name_limit_pre) + " "
							+ name_input.getText().toString().length() + " " + getString(R.string.limit_suf));
				}
			}
		});

		navBtnR1 = (ImageView) v.findViewById(R.id.buttonRight1);
		navBtnR1.setVisibility(View.INVISIBLE);
		navBtnR2 = (ImageView) v.findViewById(R.id.buttonRight2);
		navBtnR2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only acts when a view has focus, since the keyboard is hidden through that view's window
	 * token.
	 */
	protected void hideKB() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Rejects a blank trimmed name, then shows the loading dialog and builds a list of at most one
	 * photo. The generated request id serves both as the upload key and as the serving_url sent to
	 * the server.
	 */
	public void createGroup() {
		hideKB();
		if (TextUtils.isEmpty(name_input.getText().toString().trim())) {
			showMsg(getString(R.string.msg_input_group_name));
		} else {
			showLoading();
			final ArrayList<PhotoUri> tPhotos = new ArrayList<PhotoUri>();
			if (targetUri != null)
				tPhotos.add(new PhotoUri(ConnectCenter.generateRequestId(), targetUri, "serving_url"));
			if (tPhotos != null && tPhotos.size() > 0) {
				UploadPhoto(tPhotos, new SaveCallback() {
					@Override
					public void onProgress(String key, int progress, int max) {
					}

					// Runs on the upload thread. Looper.prepare gives that thread a looper, and
					// loop() blocks it until the Runnable posted to the UI thread calls
					// createGroup(tPhotos) and then quits that looper.
					@Override
					public void onSuccess(String key) {
						Looper.prepare();
						final Looper tLooper = Looper.myLooper();
						getView().post(new Runnable() {
							public void run() {
								createGroup(tPhotos);
								tLooper.quit();
							}
						});
						Looper.loop();
					}

					// Posting through the view moves the dialog and message work onto the UI
					// thread.
					@Override
					public void onFailure(String key, OSSException error) {
						getView().post(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showMsg(getString(R.string.err_upload_photo_error));
							}
						});
					}
				});
			} else {
				// No photo to upload, so the request goes straight out with no serving_url.
				createGroup(null);
			}
		}
	}

	// uploads the photos one after another; the last upload reports to the given callback
	private void UploadPhoto(ArrayList<PhotoUri> photos, final SaveCallback call) {
		// Chains the uploads: each task except the last starts the next one on a new thread when
		// it succeeds. With three photos, 0 starts 1 and 1 starts 2, and only 2 reports to call. A
		// failure partway stops the chain and shows an error. With one photo, call is attached to
		// it directly.
		if (photos != null && photos.size() != 0) {
			for (int i = 0; i < photos.size(); i++) {
				if (i == photos.size() - 1) {
					photos.get(i).m_Upload_Photo.setCallback(call);
				} else {
					final UploadTask tUploadTask = photos.get(i).m_Upload_Photo;
					final UploadTask tNextUpload_Photo = photos.get(i + 1).m_Upload_Photo;
					tUploadTask.setCallback(new SaveCallback() {

						@Override
						public void onProgress(String key, int progress, int max) {
						}

						@Override
						public void onSuccess(String key) {
							new Thread(tNextUpload_Photo).start();
						}

						@Override
						public void onFailure(String key, OSSException error) {
							Fragment_Timelines_Group_Edit.this.getView().post(new Runnable() {
								@Override
								public void run() {
									hideLoading();
									showMsg(getString(R.string.err_upload_photo_error));
								}
							});
						}
					});
				}
			}
			// Only the first task is started here; every callback has to be attached before this
			// point, or the chain would run without them.
			if (photos != null && photos.size() > 0)
				new Thread(photos.get(0).m_Upload_Photo).start();
		}
	}

	/**
	 * Pairs an upload task with the object key it uploads under; that key is later sent as
	 * serving_url.
	 */
	public class PhotoUri {
		public UploadTask m_Upload_Photo;
		public String m_ParamName, m_ObjectKey;

		public PhotoUri(String objectkey, Uri uri, String param_name) {
			m_Upload_Photo = new UploadTask(objectkey, uri);
			m_ParamName = param_name;
			m_ObjectKey = objectkey;
		}
	}

	/**
	 * Sends the create request with type fixed to "public". Unlike setGroupProfile, the trimmed
	 * description is sent even when empty, and serving_url is null without a photo.
	 */
	public void createGroup(ArrayList<PhotoUri> photos) {
		QueryCreateGroup vo = new QueryCreateGroup();
		vo.type = "public";
		vo.name = name_input.getText().toString().trim();
		vo.description = desc_input.getText().toString().trim();
		if (photos != null && photos.size() > 0) {
			vo.serving_url = photos.get(0).m_ObjectKey;
		}
		WebManager.createRetrofit().create(GroupApi.class)
				.createGroup(vo.type, vo.name, vo.description, vo.serving_url)
				.enqueue(new MetaJsonCallback("createGroup") {
			@Override
			public void onError(Throwable exception) {
				hideLoading();
				String msg = this.getMessage(exception);
				// A server error_code is mapped to a localized message, falling back to the
				// exception's message; without meta, that message is shown as is.
				if (meta != null) {
					String tErrorCode = meta.optString("error_code");
					if (tErrorCode != null)
						msg = LocalizedStrings.getErrorMessage(tErrorCode.toString(), msg);
					showMsg(msg);
				} else {
					showMsg(msg);
				}
			}

			@Override
			public void onSuccess(String object) {
				hideLoading();
				// Parses the "group" object from the response with Gson; only its groupid is
				// passed on, together with a localized title.
				String tGroup = json.opt("group").toString();
				SocialGroup tSocialGroup = new Gson().fromJson(tGroup, new TypeToken<SocialGroup>() {
				}.getType());
				Bundle bundle = new Bundle();
				bundle.putString("groupid", tSocialGroup.groupid);
				bundle.putString("title", getString(R.string.invite_users));
				// open the invite-users page for the new group
				BaseApplication.getInstance().getNetworkManager().showView(82001, bundle, false);
			}
		});
	}

	/**
	 * Builds an update request for the group loaded from the arguments, so it needs edit mode,
	 * where group is non-null.
	 */
	public void setGroupProfile(ArrayList<PhotoUri> photos) {
		QueryCreateGroup vo = new QueryCreateGroup();
		vo.type = "public";
		vo.groupid = group.groupid;
		vo.name = name_input.getText().toString().trim();
		// A blank description is sent as a single space, so the request always carries a non-empty
		// description.
		if (!CommonUtils.StringChecks
				.isNullOrEmpty(desc_input.getText().toString().trim())) {
			vo.description = desc_input.getText().toString().trim();
		} else {
			vo.description = " ";
		}
		// Without a new photo, serving_url stays null in the request.
		if (photos != null && photos.size() > 0) {
			vo.serving_url = photos.get(0).m_ObjectKey;
		}
		WebManager.createRetrofit().create(GroupApi.class)
				.setGroupProfile(vo.type, vo.groupid, vo.name, vo.description, vo.serving_url)
				.enqueue(new MetaJsonCallback("setGroupProfile") {
			@Override
			public void onError(Throwable exception) {
				hideLoading();
				if (meta != null) {
					String tErrorCode = meta.optString("error_code");
					String msg = this.getMessage(exception);
					if (tErrorCode != null)
						msg = LocalizedStrings.getErrorMessage(tErrorCode.toString(), msg);
					showMsg(msg);
				} else {
					showMsg(this.getMessage(exception));
				}
			}

			@Override
			public void onSuccess(String object) {
				// On success, the screen returns to the previous page rather than opening another
				// one.
				hideLoading();
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
	}

	/**
	 * Same flow as createGroup(): blank-name check, loading dialog, optional single-photo upload.
	 * It finishes with setGroupProfile(list) instead.
	 */
	public void setGroupProfile() {
		hideKB();
		if (TextUtils.isEmpty(name_input.getText().toString().trim())) {
			showMsg(getString(R.string.msg_input_group_name));
		} else {
			showLoading();
			final ArrayList<PhotoUri> tPhotos = new ArrayList<PhotoUri>();
			if (targetUri != null)
				tPhotos.add(new PhotoUri(ConnectCenter.generateRequestId(), targetUri, "serving_url"));
			if (tPhotos != null && tPhotos.size() > 0) {
				UploadPhoto(tPhotos, new SaveCallback() {
					@Override
					public void onProgress(String key, int progress, int max) {
					}

					@Override
					public void onSuccess(String key) {
						// Same looper handoff as in createGroup(): the upload thread blocks until
						// the UI thread has sent the update and quit this looper.
						Looper.prepare();
						final Looper tLooper = Looper.myLooper();
						getView().post(new Runnable() {
							public void run() {
								setGroupProfile(tPhotos);
								tLooper.quit();
							}
						});
						Looper.loop();
					}

					@Override
					public void onFailure(String key, OSSException error) {
						getView().post(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showMsg(getString(R.string.err_upload_photo_error));
							}
						});
					}
				});
			} else {
				setGroupProfile(null);
			}
		}
	}

	@Override
	public void loginOK() {

	}

	@Override
	public void onPause() {
		// Hides the keyboard before the fragment leaves the screen.
		hideKB();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a fresh pick is previewed here. The image is
		// decoded at up to 800, center-cropped to 400x400, blurred, and replaces the image just
		// set from the Uri. This repeats on every resume while targetUri is set.
		if (targetUri != null) {
			group_img.setImageURI(targetUri);
			Bitmap thumb = ThumbnailUtils.extractThumbnail(
					ImageUtils.decodeRotatedBitmap(targetUri, 800), 400, 400);
			thumb = BitmapUtils.blurBitmap(thumb, 1.0f, 20);
			group_img.setImageBitmap(thumb);
		}
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled and the dialog dismissed before the fragment is
		// destroyed, so neither outlives it.
		stateMachine.cancelAll();
		stateMachine = null;
		hideLoading();
		super.onDestroy();
	}

	/**
	 * Every message, including validation ones, is shown through the current activity under the
	 * sys_error title.
	 */
	protected void showMsg(String msg) {
		String sys_err = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
		BaseApplication.getInstance().getCurrentActivity().showMessage(sys_err, msg, 3);
	}

}
