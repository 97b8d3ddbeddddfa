/*
 * Updates the user's profile and loads follower and following lists, posting every outcome on the
 * event bus. A profile change starts from SocialManager.getAuthParams() and adds the caller's
 * fields. When photos are given, each is first uploaded through a chain of UploadTask threads in
 * which each success starts the next upload. Only the last upload's success sends setUserProfile
 * with the shared params. User lists come either whole and parsed by Gson (loadUserList) or in
 * pages of 20 keyed by a server label (loadUserListPage), and each result is posted as a
 * UserListEvent.
 */
package com.gallerex.core.manager.data.social.manager;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.oss.UploadTask;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryUser;
import com.gallerex.web.manager.data.request.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialProfileManager extends WebManager {

	private com.f.net.RequestManager requestClient;
	private PagingCounter pager;

	/**
	 * Only FOLLOWERS, FOLLOWING and FOLLOW make the list loaders send a request; any other mode
	 * returns at once and posts nothing.
	 */
	public enum UserListMode {
		FOLLOWERS, FOLLOWING, LIKES, FOLLOW, GROUPMEMBER, GROUPINVITE, COMMENTLIKE
	};

	public enum DataActionType {
		GETTER, SETTER
	};

	/** Profile change notice; Fragment_Me_EditProfile and Popup_Social_Group_Picker subscribe with empty handlers, nothing in the app posts it. */
	public static class ProfileEvent {
	}

	/**
	 * Both list loaders post this with isLast true, even for paged loads, whose real end-of-list
	 * state goes in SocialPostManager.UserListEvent.hasMore; users is null on error.
	 */
	public static class UserListEvent {
		public ArrayList<SocialUser> users;
		public UserListMode listType;
		public ResultState status;
		public boolean loaded = false;
		public boolean isLast;

		public UserListEvent(ResultState _status,
				ArrayList<SocialUser> _users, UserListMode l, boolean isLast) {
			status = _status;
			users = _users;
			listType = l;
			this.isLast = isLast;
		}
	}

	// build up the class and initialize
	public SocialProfileManager(com.f.net.RequestManager requestClient) {
		this.requestClient = requestClient;
		pager = new PagingCounter();
	}

	/**
	 * Pairs one UploadTask, built from an object ID and a local file, with request params; in
	 * updateProfileFull every entry holds the same map, so the first entry's params already
	 * contain every generated URL key.
	 */
	public class PhotoUpload {
		public UploadTask uploader;
		public HashMap<String, String> params;

		public PhotoUpload(String objID, Uri localPath,
				HashMap<String, String> params) {
			uploader = new UploadTask(objID, localPath);
			this.params = params;
		}
	}

	// upload the photos serially
	private void uploadPhotos(final ArrayList<PhotoUpload> photos) {
		// Final callback of the chain: it is attached only to the last photo, so its onSuccess
		// means every upload finished, in order.
		uploadPhotosSequentially(photos, new com.alibaba.sdk.android.oss.callback.SaveCallback() {
			@Override
			public void onProgress(String localPath, int current, int max) {
			}

			@Override
			public void onFailure(final String localPath,
					final com.alibaba.sdk.android.oss.model.OSSException error) {
				// Uploads are started on new threads, so the error event is posted through
				// runOnUiThread on the current activity.
				BaseApplication.getInstance().getCurrentActivity()
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getEventBus()
										.post(new SocialUserManager.UserProfileEvent(
												ResultState.ERROR,
												null,
												DataActionType.SETTER,
												"Upload Photo Error"));
							}
						});
			}

			@Override
			public void onSuccess(final String e) {
				Looper.prepare();

				BaseApplication.getInstance().getCurrentActivity()
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Sends the first photo's params, which in updateProfileFull is
								// the same map that holds both serving_url and background_url.
								updateUserProfile(photos.get(0).params);
							}
						});

				Looper.myLooper().quit();
				Looper.loop();

			}
		});
	}

	// upload the photos serially
	private void uploadPhotosSequentially(ArrayList<PhotoUpload> AppDefines,
			com.alibaba.sdk.android.oss.callback.SaveCallback callback) {
		// A null or empty list starts nothing, so no event is posted for it.
		if (AppDefines == null || AppDefines.size() == 0)
			return;
		for (int i = 0; i < AppDefines.size(); i++) {
			// Every task except the last gets a callback that starts the following task on a new
			// thread: with photos A, B and C, A's success starts B, B's starts C, and C reports to
			// the caller's callback.
			if (i != (AppDefines.size() - 1)) {
				UploadTask thisTask = AppDefines.get(i).uploader;
				final UploadTask nextTask = AppDefines.get(i + 1).uploader;

				thisTask.setCallback(new com.alibaba.sdk.android.oss.callback.SaveCallback() {
					@Override
					public void onProgress(String key, int progress, int max) {
					}

					@Override
					public void onFailure(final String key,
							final com.alibaba.sdk.android.oss.model.OSSException error) {
						// A failure partway through posts the error and ends the chain, because
						// the next task is never started.
						BaseApplication.getInstance().getCurrentActivity()
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getEventBus()
												.post(new SocialUserManager.UserProfileEvent(
														ResultState.ERROR,
														null, DataActionType.SETTER,
														"Upload Photo Error"));
									}
								});
					}

					@Override
					public void onSuccess(String key) {
						new Thread(nextTask).start();
					}
				});

			} else {
				UploadTask thisTask = AppDefines.get(i).uploader;
				thisTask.setCallback(callback);

			}
		}

		// Only the first task is started here; the rest run as each callback fires.
		if (AppDefines != null && AppDefines.size() > 0) {
			new Thread(AppDefines.get(0).uploader).start();
		}

	}

	/**
	 * Wraps params in a UserProfile body and sends setUserProfile; both outcomes post a SETTER
	 * UserProfileEvent with no user, and the error case carries e.getMessage().
	 */
	private void updateUserProfile(HashMap<String, String> params) {

		UserProfile updateUserProfile = new UserProfile(
params);
		createRetrofit().create(SocialApi.class)
				.setUserProfile(updateUserProfile)
				.enqueue(new MetaJsonCallback("/user/v3/setUserProfile") {

					public void onResult(String result) {
						getEventBus().post(
								new SocialUserManager.UserProfileEvent(
										ResultState.SUCCESS,
										null, DataActionType.SETTER,
										null));
					}

					@Override
					public void onError(Throwable e) {
						getEventBus().post(
								new SocialUserManager.UserProfileEvent(
										ResultState.ERROR,
										null, DataActionType.SETTER,
										e.getMessage()));

					}

					@Override
					public void onSuccess(String object) {
						onResult((String) object);
					}
				});

	}

	/**
	 * Updates the profile, uploading the photo first if one is given.
	 * 
	 * @param userPhoto
	 * @param userInfo
	 * 
	 */
	public void updateProfileWithPhoto(Uri userPhoto,
			Map<String, String> userInfo) {

		// The caller's map is copied and stripped of id, serving_url, auth_token and email before
		// merging, so userInfo cannot overwrite those keys in the auth params.
		HashMap<String, String> params = SocialManager.getAuthParams();
		if (userInfo != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.putAll(userInfo);
			map.remove("id");
			map.remove("serving_url");
			map.remove("auth_token");
			map.remove("email");
			params.putAll(map);
		}

		if (userPhoto != null) {
			ArrayList<PhotoUpload> uploaders = new ArrayList<PhotoUpload>();
			// One generated request ID is both the upload's object ID and the serving_url value
			// sent with the profile, which ties the stored photo to that field.
			String servingUrl = ConnectCenter.generateRequestId();
			params.put("serving_url", servingUrl);
			PhotoUpload userPhotoUploader = new PhotoUpload(servingUrl,
					userPhoto, params);
			uploaders.add(userPhotoUploader);

			// perform upload
			uploadPhotos(uploaders);
		} else {
			updateUserProfile(params);
		}

	}

	/**
	 * Loads the followers or followings of the given user.
	 * 
	 * @param type
	 * 
	 */

	public void loadUserList(String target_userid, final UserListMode type) {
		QueryUser query = new QueryUser();
		query.target_userid = target_userid;

		SocialApi api = createRetrofit().create(SocialApi.class);
		retrofit2.Call<String> ac;
		String description;
		// FOLLOW calls the same followings endpoint as FOLLOWING; only the callback description
		// differs.
		if (type == UserListMode.FOLLOWERS) {
			ac = api.getUserFollowers(query.target_userid);
			description = "getUserFollowers";
		} else if (type == UserListMode.FOLLOWING) {
			ac = api.getUserFollowings(query.target_userid);
			description = "getUserFollowings";
		} else if (type == UserListMode.FOLLOW) {
			ac = api.getUserFollowings(query.target_userid);
			description = "getUserFollow";
		} else {
			return;
		}

		ac.enqueue(new MetaJsonCallback(description) {

			public void onResult(String result) {
				ArrayList<SocialUser> users = null;
				String key = "users";

				if (type == UserListMode.FOLLOWERS) {
					key = "followers";
				} else if (type == UserListMode.FOLLOWING) {
					key = "followings";
				} else if (type == UserListMode.FOLLOW) {
					key = "followings";
				}

				// json is the response parsed by MetaJsonCallback; the array under followers or
				// followings is turned back into text and handed to Gson as a list of SocialUser.
				String arrayValues = json.opt(key).toString();
				Gson gson = new Gson();
				users = gson.fromJson(arrayValues,
						new TypeToken<ArrayList<SocialUser>>() {
						}.getType());
				if (users != null) {
					for (SocialUser user : users) {
						user.testdata();
					}
				}

				getEventBus().post(
						new UserListEvent(ResultState.SUCCESS,
								users, type, true));
			}

			@Override
			public void onError(Throwable e) {
				getEventBus().post(
						new UserListEvent(ResultState.ERROR,
								null, type, true));
			}

			@Override
			public void onSuccess(String object) {
				onResult((String) object);
			}
		});
	}

	public void loadUserListPage(String target_userid, final UserListMode type,
			String label) {

		QueryUser query = new QueryUser();

		query.target_userid = target_userid;

		SocialApi api = createRetrofit().create(SocialApi.class);
		retrofit2.Call<String> ac;
		String description;
		if (type == UserListMode.FOLLOWERS) {
			description = "getUserFollowers";
			// Each request asks for 20 users after the cursor label; a null label asks for the
			// first page.
			ac = api.getUserFollowerList(query.target_userid, 20, label);
		} else if (type == UserListMode.FOLLOWING) {
			description = "getUserFollowings";
			ac = api.getUserFollowingList(query.target_userid, 20, label);
		} else if (type == UserListMode.FOLLOW) {
			description = "getUserFollow";
			ac = api.getUserFollowingList(query.target_userid, 20, label);
		} else {
			return;
		}

		// Only a request without a label asks for the first page.
		final boolean firstPage = label == null;
		ac.enqueue(new MetaJsonCallback(description) {

			public void onResult(String result) {
				ArrayList<SocialUser> users = new ArrayList<SocialUser>();
				String label = "0";
				boolean isLast = false;
				// Any exception ends parsing and is swallowed, so users keeps the entries read so
				// far; if data is absent, label stays "0", isLast stays false and the list is
				// empty, so hasMore comes out true.
				try {
					JSONObject data = json.optJSONObject("data");

					label = data.optString("label");

					isLast = data.optBoolean("isLast");
					JSONArray jUsers = data.optJSONArray("list");
					int length = jUsers.length();
					for (int i = 0; i < length; i++) {
						JSONObject jUser = jUsers.optJSONObject(i);
						com.gallerex.core.manager.data.social.feed.UserItem item = new com.gallerex.core.manager.data.social.feed.UserItem(
								jUser);
						users.add(item.toSocialUser());
					}

				} catch (Exception e) {
				}

				// Paging subscribers receive the returned label as the next cursor in this event;
				// the UserListEvent posted next serves subscribers of this class's event.
				SocialPostManager.UserListEvent e = new SocialPostManager.UserListEvent(
						firstPage, label);
				e.hasMore = !isLast;
				e.users = users;
				getEventBus().post(e);

				getEventBus().post(
						new UserListEvent(ResultState.SUCCESS,
								users, type, true));
			}

			@Override
			public void onError(Throwable e) {
				getEventBus().post(
						new UserListEvent(ResultState.ERROR,
								null, type, true));
			}

			@Override
			public void onSuccess(String object) {
				onResult((String) object);
			}
		});
	}

	/**
	 * Shorthand for updateProfileFull that leaves openId through qq_vip null, so none of those
	 * fields is sent.
	 */
	public void updateProfileBasic(String username, String firstname,
			String lastname, String org, String bio, String email,
			String country, String birthday, String sex, Uri userPhoto,
			Uri backgroundPhoto) {

		updateProfileFull(username, firstname, lastname, org, bio, email,
				country, birthday, sex, userPhoto, backgroundPhoto, null,
				null, null, null, null, null);
	}

	/**
	 * Only non-null arguments become params, and sex is sent only when it is exactly "M" or "F";
	 * for example, "m" or "" is dropped.
	 */
	public void updateProfileFull(String username, String firstname,
			String lastname, String org, String bio, String email,
			String country, String birthday, String sex, Uri userPhoto,
			Uri backgroundPhoto, String openId, String unionId, String city,
			String province, String wechat_privilege, String qq_vip) {

		HashMap<String, String> params = SocialManager.getAuthParams();

		if (username != null) {
			params.put("username", username);
		}

		if (firstname != null) {
			params.put("firstname", firstname);
		}

		if (lastname != null) {
			params.put("lastname", lastname);
		}

		if (org != null) {
			params.put("org", org);
		}

		if (bio != null) {
			params.put("bio", bio);
		}

		if (email != null) {
			params.put("email", email);
		}

		if (country != null) {
			params.put("country", country);
		}

		if (birthday != null) {
			params.put("birthday", birthday);
		}

		if (openId != null) {
			params.put("openid", openId);
		}
		if (unionId != null) {
			params.put("unionid", unionId);
		}
		if (city != null) {
			params.put("city", city);
		}
		if (province != null) {
			params.put("province", province);
		}
		if (wechat_privilege != null) {
			params.put("wechat_privilege", wechat_privilege);
		}
		if (qq_vip != null) {
			params.put("qq_vip", qq_vip);
		}

		if (sex != null && (sex.equals("M") || sex.equals("F"))) {
			params.put("sex", sex);
		}

		// The user photo is queued before the background photo, so when both are given the
		// background upload starts only after the user photo succeeds.
		ArrayList<PhotoUpload> uploaders = new ArrayList<PhotoUpload>();
		if (userPhoto != null) {
			String servingUrl = ConnectCenter.generateRequestId();
			params.put("serving_url", servingUrl);
			PhotoUpload userPhotoUploader = new PhotoUpload(servingUrl,
					userPhoto, params);
			uploaders.add(userPhotoUploader);

		}

		if (backgroundPhoto != null) {
			String backgroundUrl = ConnectCenter.generateRequestId();
			params.put("background_url", backgroundUrl);
			// Both uploaders share one params map, and both URL keys are put into it before any
			// upload starts, so the update sent after the last upload carries serving_url and
			// background_url.
			PhotoUpload backPhotoUploader = new PhotoUpload(backgroundUrl,
					backgroundPhoto, params);
			uploaders.add(backPhotoUploader);
		}

		// Without photos the profile is sent at once; with photos it is sent only from the chain's
		// final success.
		if (uploaders != null && uploaders.size() > 0) {
			uploadPhotos(uploaders);
		} else {
			updateUserProfile(params);
		}
	}

}
