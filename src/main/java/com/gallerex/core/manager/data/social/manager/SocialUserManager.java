/*
 * Loads and caches social user profiles, pages through the top-trader, popular-trader and friend
 * lists, and runs account actions such as binding a phone or email, resetting a password and
 * banning an account. Every request is asynchronous and reports its outcome by posting one of the
 * nested event objects to the inherited event bus instead of returning a value. Retrofit
 * ProfileApi calls and the older RequestManager GET calls both feed that bus. Each list keeps a
 * page counter and a has-more flag, and profile state lives in currentUser, userCache and
 * cachedUserIds, which the public methods and the response callbacks all share.
 */
package com.gallerex.core.manager.data.social.manager;

import android.text.TextUtils;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.social.Fuel;
import com.gallerex.core.manager.data.social.SocialFriend;
import com.gallerex.core.manager.data.social.SocialPopularTrader;
import com.gallerex.core.manager.data.social.SocialTopTrader;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.SocialWishTrader;
import com.gallerex.core.manager.data.social.User;
import com.gallerex.core.manager.data.social.Wallet;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.ResetPasswordApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class SocialUserManager extends WebManager {

	/**
	 * Client for the older GET endpoints, used only by uploadSocialList and loadFriends; the other
	 * requests go through createRetrofit.
	 */
	private RequestManager apiClient;

	/**
	 * Each list pages the same way: the counter is the page sent with the next request, and the
	 * has-more flag turns false once the server echoes back the same page that was asked for.
	 */
	private int friendPage;
	private boolean hasMoreFriends;
	/**
	 * Profile of the signed-in user. It is set only when a fetched userid matches the current user
	 * id, and clearUserCache sets it to null.
	 */
	public SocialUser currentUser;
	/**
	 * While this list is null or empty, updateFollowState returns at once.
	 */
	private ArrayList<SocialWishTrader> wishTraders;
	private int topTraderPage;
	private boolean hasMoreTopTraders;
	private int popularTraderPage;
	private boolean hasMorePopularTraders;
	/**
	 * User ids whose own-profile fetch has succeeded. A self refresh for an id in this set returns
	 * without a request or event until clearUserCache empties it.
	 */
	private Set<String> cachedUserIds = new HashSet<String>();
	/**
	 * Epoch milliseconds of the last self refresh that was let through; starting at 0 lets the
	 * first call pass.
	 */
	private long lastRefreshTime;
	private boolean hasLoaded = false;
	private HashMap<String, ArrayList<SocialTopTrader>> topTraderCache = new HashMap<String, ArrayList<SocialTopTrader>>();

	/**
	 * Keyed by userid, but fetchUserProfile writes only the signed-in user's profile, so a lookup
	 * for any other id finds nothing.
	 */
	private HashMap<String, SocialUser> userCache = new HashMap<String, SocialUser>();

	/**
	 * Set true when updateFollowState removes the last wish trader; this class never sets it back
	 * to false.
	 */
	private boolean wishListEmpty;

	public SocialUserManager(RequestManager apiClient) {
		this.apiClient = apiClient;
		this.wishListEmpty = false;

	}

	/**
	 * Each reset returns its counter to page 0 and re-enables loading, so the next load call
	 * starts the list over.
	 */
	private void resetTopTraderPaging() {
		hasMoreTopTraders = true;
		topTraderPage = 0;
	}

	private void resetPopularPaging() {
		hasMorePopularTraders = true;
		popularTraderPage = 0;
	}

	private void resetFriendPaging() {
		hasMoreFriends = true;
		friendPage = 0;
	}

	/**
	 * Binds a phone number with the given code. Only a reply whose meta code parses as 200 counts:
	 * it refreshes the current user's profile, stores the phone locally and posts a SUCCESS
	 * PhoneBindEvent, while any other code on the success path posts nothing.
	 */
	public void sendVerifyCode(final String phone, final String phoneCountry,
			String verifyCode, String luotestResponse) {
		final ProfileApi api = this.createRetrofit().create(ProfileApi.class);
		api.bindPhone(phoneCountry, phone, verifyCode, luotestResponse).enqueue(
				new MetaJsonCallback("setPhoneNumber") {

					@Override
					public void onSuccess(String rst) {
						if (SocialUserManager.this.parseResponseCode(rst) == 200) {
							SocialUserManager.this
									.refreshUser(ForexApplication.getInstance2()
											.getCurrentUserId());
							ForexApplication.getInstance2().getDataManager()
									.getStore().setPhone(phone);
							SocialUserManager.this
									.getEventBus()
									.post(new PhoneBindEvent(
											SocialManager.ResultState.SUCCESS,
											"", 200));
						}
					}

					@Override
					public void onError(Throwable t) {
						// Error events carry the callback's message text and its m_Code value, so
						// subscribers can tell failure kinds apart.
						String errorMsg = getMessage(t);
						int errorCode = m_Code;
						SocialUserManager.this.getEventBus().post(
								new PhoneBindEvent(
										SocialManager.ResultState.ERROR,
										errorMsg, errorCode));
					}

				});
	}

	/**
	 * Shared worker behind refreshCurrentUser (isSelf true) and refreshUser (isSelf false). Self
	 * fetches answer with CurrentUserEvent and other fetches with UserProfileEvent.
	 */
	private void fetchUserProfile(final String userId, final boolean isSelf) {
		// check cache
		if (isSelf) {
			// A self fetch for an id that was already fetched is skipped entirely, and no event is
			// posted.
			if (cachedUserIds.contains(userId)) {
				return;
			}
		} else {
			// For other users a cached copy is posted at once and the request below still runs, so
			// one call can produce two SUCCESS events.
			SocialUser userProfile = userCache.get(userId);
			if (userProfile != null) {
				this.getEventBus().post(
						new UserProfileEvent(SocialManager.ResultState.SUCCESS,
								userProfile,
								SocialProfileManager.DataActionType.GETTER,
								null));
			}
		}

		final QueryUser queryUser = new QueryUser();

		queryUser.target_userid = userId;

		ProfileApi api = this.createRetrofit().create(ProfileApi.class);
		api.getUserProfile(queryUser.target_userid, "newPost").enqueue(
				new MetaJsonCallback("getUserProfile") {

					@Override
					public void onSuccess(String rst) {
						// The id is marked only after a successful reply, so a failed self fetch
						// is tried again on the next refresh.
						if (isSelf) {
							// cached by the userid
							cachedUserIds.add(userId);
						}
						// json parse
						Gson gson = new Gson();
						// User, wallet and fuel data arrive as sibling objects in the reply. Each
						// is parsed on its own, and the wallet and fuel are then attached to the
						// user.
						String user = json.opt("user").toString();
						SocialUser item = gson.fromJson(user,
								new TypeToken<SocialUser>() {
								}.getType());
						String walletData = json.opt("walletData").toString();
						Wallet w = gson.fromJson(walletData,
								new TypeToken<Wallet>() {
								}.getType());
						String fuelData = json.opt("fuelData").toString();
						Fuel f = gson.fromJson(fuelData,
								new TypeToken<Fuel>() {
								}.getType());

						item.walletData = w;
						item.fuelData = f;

						item.testdata();

						// Only the signed-in user's profile updates currentUser, userCache and the
						// two identity preferences, whichever path requested it.
						if (item.userid.equals(ForexApplication
								.getInstance2().getCurrentUserId())) {
							currentUser = item;
							userCache.put(item.userid, item);
							// Stores "1" when identify equals "04" and "0" for any other value,
							// including null.
							PrefCache.getInstance().putPref(
									"IDENTTFY_SEED",
									"04".equals(item.identify) ? "1"
											: "0", PrefConstants.cacheName);
							PrefCache.getInstance().putPref(
									"IDENTTFY_USER_ALL",
									item.identifyAll, PrefConstants.cacheName);
						}
						// notify
						if (isSelf) {
							// hasPhone is true only when the phone string is non-empty.
							boolean hasPhone = item != null
									&& !TextUtils.isEmpty(item.phone);
							SocialUserManager.this.getEventBus().post(
									new CurrentUserEvent(true, item, hasPhone));
						} else {
							SocialUserManager.this.getEventBus().post(
									new UserProfileEvent(
											SocialManager.ResultState.SUCCESS,
											item,
											SocialProfileManager.DataActionType.GETTER,
											null));
						}
					}

					@Override
					public void onError(Throwable t) {
						// A failed self fetch posts CurrentUserEvent with false, a null user and
						// no phone.
						if (isSelf) {
							SocialUserManager.this.getEventBus().post(
									new CurrentUserEvent(false, null, false));
						} else {
							String errorMsg = t.getMessage();
							// For other users, a cached profile is posted as SUCCESS before the
							// ERROR event, so a subscriber handling both sees the cached data
							// first and then the failure message.
							SocialUser userProfile = userCache.get(userId);
							if (userProfile != null) {
								SocialUserManager.this
										.getEventBus()
										.post(new UserProfileEvent(
												SocialManager.ResultState.SUCCESS,
												userCache.get(userId),
												SocialProfileManager.DataActionType.GETTER,
												null));
							}
							SocialUserManager.this
									.getEventBus()
									.post(new UserProfileEvent(
											SocialManager.ResultState.ERROR,
											null,
											SocialProfileManager.DataActionType.GETTER,
											errorMsg));
						}

					}

				});

	}

	public SocialUser getCachedUser(String uid) {
		return userCache.get(uid);
	}

	/**
	 * Forgets which self profiles were fetched and drops currentUser, so the next
	 * refreshCurrentUser outside the 5-second window fetches again. userCache entries are kept.
	 */
	public void clearUserCache() {
		cachedUserIds.clear();
		currentUser = null;
	}

	/**
	 * Fetches the signed-in user's profile as a plain User without touching any cache. It hands
	 * the given CoinAction back inside SelfUserEvent so the subscriber can finish that action, and
	 * on failure it posts an empty User rather than null.
	 */
	public void loadSelfUser(CoinManager.CoinAction callback) {
		final QueryUser queryUser = new QueryUser();

		queryUser.target_userid = SocialManager.getCurrentUserId();

		ProfileApi api = this.createRetrofit().create(ProfileApi.class);
		final CoinManager.CoinAction item = callback;
		api.getUserProfile(queryUser.target_userid, "newPost").enqueue(
				new MetaJsonCallback("getUserProfile") {

					@Override
					public void onSuccess(String rst) {
						// json parse
						Gson gson = new Gson();
						String user = json.opt("user").toString();
						User u = gson.fromJson(user, new TypeToken<User>() {
						}.getType());
						// notify
						SocialUserManager.this.getEventBus().post(
								new SelfUserEvent(
										SocialManager.ResultState.SUCCESS, u,
										item));
					}

					@Override
					public void onError(Throwable t) {
						SocialUserManager.this.getEventBus().post(
								new SelfUserEvent(
										SocialManager.ResultState.ERROR,
										new User(), item));
					}

				});

	}

	/**
	 * Updates the wish trader whose user_id matches userid. State "1" or "2" removes that trader;
	 * any other state is written to isfollowing and clears isLoading.
	 */
	public void updateFollowState(String userid, String state) {
		if (!(wishTraders != null && !wishTraders.isEmpty())) {
			return;
		}
		for (SocialWishTrader user : wishTraders) {
			// For states other than "1" and "2" the loop keeps going, so every entry with that
			// user_id is updated.
			if (!TextUtils.isEmpty(userid) && userid.equals(user.user_id)) {
				if ("1".equals(state) || "2".equals(state)) {
					// remove
					wishTraders.remove(user);
					if (wishTraders.size() == 0) {
						wishListEmpty = true;
					}
					return;
				}
				user.isfollowing = state;
				user.isLoading = false;
			}
		}
	}

	/**
	 * Uploads the contact list as a single string. A null or empty list posts ERROR without
	 * sending a request.
	 */
	public void uploadSocialList(ArrayList<String> contact) {
		if (contact == null || contact.isEmpty()) {
			this.getEventBus().post(
					new UploadResultEvent(SocialManager.ResultState.ERROR));
		} else {
			HashMap<String, String> param = SocialManager.getAuthParams();
			// ArrayList.toString gives the bracketed, comma-separated form, for example [a, b] for
			// two entries.
			param.put("social", contact.toString());
			apiClient.sendGet(SocialManager.ApiEndpoint.User.getUrl("uploadSocialList", 1),
					param, new JsonResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onError(String url, String errorcode,
								String message) {
							// notify
							SocialUserManager.this.getEventBus().post(
									new UploadResultEvent(
											SocialManager.ResultState.ERROR));
						}

						@Override
						public void onSuccess(String code) {
							// notify
							SocialUserManager.this.getEventBus().post(
									new UploadResultEvent(
											SocialManager.ResultState.SUCCESS));

						}
					});
		}

	}

	/**
	 * Requests a verify code for banning an account. Success does nothing, and failure shows the
	 * error text as a toast.
	 */
	public void requestBanVerifyCode() {
		this.createRetrofit().create(ProfileApi.class)
				.requestVerifyCode("banAccount").enqueue(new MetaJsonCallback("/jsocial/user/requestVerifyCode") {
					@Override
					public void onError(Throwable t) {
						PromptToast.showResultMessage(t.getMessage(),false);
					}
					@Override
					public void onSuccess(String arg0) {

					}
				});
	}

	/**
	 * On success the target's profile is fetched again through refreshUser, which posts a
	 * UserProfileEvent, and then a success toast is shown.
	 */
	public void banAccount(String verifyCode, final String targetUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("verifyCode", verifyCode);
		params.put("targetUserId", targetUserId);
		this.createRetrofit().create(ProfileApi.class).banAccount(params)
				.enqueue(new MetaJsonCallback("/jsocial/user/banAccount") {
					@Override
					public void onError(Throwable t) {
						String message = t.getMessage();
						// An empty error message falls back to the fixed failure string resource.
						if(!TextUtils.isEmpty(message)){
							PromptToast.showResultMessage(message, false);
						}else{
							PromptToast.showResultMessage(R.string.im_popup_selector_backend_forbidden_failed, false);
						}

					}

					@Override
					public void onSuccess(String arg0) {
						refreshUser(targetUserId);
						PromptToast.showResultMessage(R.string.im_popup_selector_backend_forbidden_success, true);
					}
				});
	}

	public boolean hasMoreTopTraders() {
		return hasMoreTopTraders;
	}

	/**
	 * Requests the current top-trader page; if hasMoreTopTraders is false and no reset is asked
	 * for, nothing is sent and no event is posted. Trace: with the counter at 0 the request asks
	 * for "0", a reply with page 1 moves the counter to 1, and a later reply that again says 1
	 * clears the flag, though that reply's items are still posted.
	 */
	public void loadTopTraders(boolean resetPage) {
		if (resetPage) {
			resetTopTraderPaging();
		}

		if (hasMoreTopTraders) {
			ProfileApi api = this.createRetrofit().create(ProfileApi.class);
			api.getTopTrader(String.valueOf(topTraderPage)).enqueue(
					new MetaJsonCallback("/user/v3/getTopTrader") {
						@Override
						public void onSuccess(String result) {
							// json parse
							Gson gson = new Gson();
							String data = json.opt("data").toString();
							ArrayList<SocialTopTrader> users = gson.fromJson(
									data,
									new TypeToken<ArrayList<SocialTopTrader>>() {
									}.getType());
							if (users != null) {
								for (SocialTopTrader u : users) {
									u.testdata();
								}
							}
							int pageNav = json.optInt("page");
							// A page echoed back equal to the one requested marks the end of the
							// list.
							if (topTraderPage == pageNav) {
								hasMoreTopTraders = false;
							} else {
								topTraderPage = pageNav;
							}
							SocialUserManager.this.getEventBus().post(
									new TopTraderListEvent(
											SocialManager.ResultState.SUCCESS,
											users));
						}

						@Override
						public void onError(Throwable t) {
							// Failures post an empty list, never null, and leave the counter and
							// flag unchanged so the same page can be tried again.
							SocialUserManager.this.getEventBus().post(
									new TopTraderListEvent(
											SocialManager.ResultState.ERROR,
											new ArrayList<SocialTopTrader>()));
						}
					});
		}
	}

	/**
	 * Uses the same paging scheme as loadTopTraders, with its own counter and flag for the
	 * popular-trader list.
	 */
	public void loadPopularTraders(boolean resetPage) {
		if (resetPage) {
			resetPopularPaging();
		}

		if (hasMorePopularTraders) {
			ProfileApi api = this.createRetrofit().create(ProfileApi.class);
			api.getPopularTrader(String.valueOf(popularTraderPage)).enqueue(
					new MetaJsonCallback("/user/v3/getPopularTrader") {

						@Override
						public void onSuccess(String result) {
							// json parse
							Gson gson = new Gson();
							String data = json.opt("data").toString();
							ArrayList<SocialPopularTrader> users = gson
									.fromJson(
											data,
											new TypeToken<ArrayList<SocialPopularTrader>>() {
											}.getType());
							if (users != null) {
								for (SocialPopularTrader u : users) {
									u.testdata();
								}
							}

							int pageNav = json.optInt("page");
							if (popularTraderPage == pageNav) {
								hasMorePopularTraders = false;
							} else {
								popularTraderPage = pageNav;
							}
							SocialUserManager.this.getEventBus().post(
									new PopularTraderListEvent(
											SocialManager.ResultState.SUCCESS,
											users));
						}

						@Override
						public void onError(Throwable t) {
							SocialUserManager.this
									.getEventBus()
									.post(new PopularTraderListEvent(
											SocialManager.ResultState.ERROR,
											new ArrayList<SocialPopularTrader>()));
						}
					});
		}
	}

	/**
	 * Refreshes the signed-in user's profile at most once per 5000 ms, and does nothing when there
	 * is no current user id. Example: a call at 12000 after one let through at 8000 has a gap of
	 * 4000 and is dropped, while one at 13001 passes and records 13001.
	 */
	public void refreshCurrentUser() {
		String userId = ForexApplication.getInstance2().getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			// refresh at most once every 5 seconds
			long now = System.currentTimeMillis();
			if (now - lastRefreshTime > 5000) {
				lastRefreshTime = now;
				// The time is recorded before the request, so even a failed fetch blocks calls for
				// the next 5 seconds.
				fetchUserProfile(userId, true);
			}
		}
	}

	/**
	 * Always takes the non-self path, even for the current user id, so it is held back neither by
	 * cachedUserIds nor by the time limit.
	 */
	public void refreshUser(String userId) {
		fetchUserProfile(userId, false);
	}

	/**
	 * Reads meta.code from a raw JSON reply. Any parse failure or missing field returns -200,
	 * which does not equal 200, so sendVerifyCode treats it as failure.
	 */
	public int parseResponseCode(String response) {
		int code = -200;
		try {
			code = new JSONObject(response).getJSONObject("meta").getInt("code");
		} catch (Exception e) {
			// an unparsable response keeps the default code
		}
		return code;
	}

	/**
	 * Posted by uploadSocialList with only a status.
	 */
	public static class UploadResultEvent {
		public SocialManager.ResultState status;

		public UploadResultEvent(SocialManager.ResultState status) {
			this.status = status;
		}
	}

	public static class EmptyEvent {

	}

	/**
	 * Carries one page of top traders; on ERROR the list is empty.
	 */
	public static class TopTraderListEvent {
		public SocialManager.ResultState status;
		public ArrayList<SocialTopTrader> traders;

		public TopTraderListEvent(SocialManager.ResultState status,
				ArrayList<SocialTopTrader> res) {
			this.status = status;
			this.traders = res;
		}
	}

	public static class PopularTraderListEvent {
		public SocialManager.ResultState status;
		public ArrayList<SocialPopularTrader> traders;

		public PopularTraderListEvent(SocialManager.ResultState status,
				ArrayList<SocialPopularTrader> res) {
			this.status = status;
			this.traders = res;
		}
	}

	public static class AccountInfo {
		public String userId;
		public String phoneNumber;
		public String emailAddress;

		public AccountInfo(String id, String phone, String email) {
			this.userId = id;
			this.phoneNumber = phone;
			this.emailAddress = email;
		}
	}

	/**
	 * Result of loadSelfUser, carrying the caller's CoinAction back to the subscriber.
	 */
	public static class SelfUserEvent {
		public User user;

		public SocialManager.ResultState status;
		public CoinManager.CoinAction callback;

		public SelfUserEvent(SocialManager.ResultState status, User user,
				CoinManager.CoinAction callback) {
			this.user = user;
			this.status = status;
			this.callback = callback;
		}
	}

	/**
	 * On success the message is empty and the code is 200; on error both come from the failed
	 * callback.
	 */
	public static class PhoneBindEvent {

		public SocialManager.ResultState status;
		public String message;
		public int code;

		public PhoneBindEvent(SocialManager.ResultState status, String message,
				int code) {
			this.status = status;
			this.message = message;
			this.code = code;
		}
	}

	/**
	 * isSelf reports the outcome of a self fetch: true with the user on success, false with a null
	 * user on failure.
	 */
	public static class CurrentUserEvent {

		public SocialUser user;
		public boolean isSelf;
		public boolean hasPhone;

		public CurrentUserEvent(boolean isself, SocialUser user, boolean hasPhone) {
			this.user = user;
			this.isSelf = isself;
			this.hasPhone = hasPhone;
		}
	}

	/**
	 * Every event built in this class uses type GETTER, and message is non-null only on ERROR.
	 */
	public static class UserProfileEvent {

		public SocialUser user;

		public SocialManager.ResultState status;
		public String message;
		public SocialProfileManager.DataActionType type;

		public UserProfileEvent(SocialManager.ResultState status,
				SocialUser user, SocialProfileManager.DataActionType type, String message) {
			this.user = user;
			this.status = status;
			this.type = type;
			this.message = message;
		}
	}

	public static class EmailChangeEvent {
		public SocialManager.ResultState status;
		public String message;

		public EmailChangeEvent(SocialManager.ResultState status, String message) {
			this.status = status;
			this.message = message;
		}
	}

	/**
	 * One page of friends; on ERROR the list is empty.
	 */
	public static class FriendListEvent {
		public ArrayList<SocialFriend> friends;

		public SocialManager.ResultState status;

		public FriendListEvent(SocialManager.ResultState status,
				ArrayList<SocialFriend> friends) {
			this.status = status;
			this.friends = friends;
		}

	}

	public boolean getHasMorePopularTraders() {
		return hasMorePopularTraders;
	}

	public boolean getHasMoreTopTraders() {
		return hasMoreTopTraders;
	}

	public boolean getHasMoreFriends() {
		return hasMoreFriends;
	}

	/**
	 * Uses the same page-echo scheme as the trader lists, but sends the request through apiClient
	 * with the auth params plus the page number.
	 */
	public void loadFriends(boolean resetPage) {

		if (resetPage) {
			resetFriendPaging();
		}

		if (this.hasMoreFriends) {
			HashMap<String, String> param = SocialManager.getAuthParams();
			param.put("page", String.valueOf(friendPage));
			apiClient.sendGet(SocialManager.ApiEndpoint.User.getUrl("getFriendList", 1),
					param, new JsonResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onError(String url, String errorcode,
								String message) {
							// notify
							SocialUserManager.this.getEventBus().post(
									new FriendListEvent(
											SocialManager.ResultState.ERROR,
											new ArrayList<SocialFriend>()));
						}

						@Override
						public void onSuccess(String code) {
							// json parse
							Gson gson = new Gson();
							// The data value is serialised back to a JSON string before Gson maps
							// it to SocialFriend objects.
							String data = gson.toJson(json.get("data"));
							ArrayList<SocialFriend> users = gson
									.fromJson(
											data,
											new TypeToken<ArrayList<SocialFriend>>() {
											}.getType());
							// The page number arrives as a string in this reply and is parsed to
							// an int.
							int pageNav = Integer.parseInt((String) json
									.get("page"));
							if (friendPage == pageNav) {
								hasMoreFriends = false;
							} else {
								friendPage = pageNav;
							}
							// notify
							SocialUserManager.this.getEventBus().post(
									new FriendListEvent(
											SocialManager.ResultState.SUCCESS,
											users));
						}
					});
		}

	}

	/**
	 * Result of resetPassword. mail holds the address on success and the error text on failure,
	 * and code is 200 or the callback's m_Code.
	 */
	public static class ResetPasswordEvent {
		public SocialManager.ResultState status;
		public String mail;
		public int code;

		public ResetPasswordEvent(SocialManager.ResultState status,
				String mail, int code) {
			this.status = status;
			this.mail = mail;
			this.code = code;
		}

	}

	/**
	 * Requests a password reset for the account and reports the mail address the server returns.
	 */
	public void resetPassword(String account) {
		final ResetPasswordApi api = this.createRetrofit().create(
				ResetPasswordApi.class);
		api.resetPassword(account).enqueue(new MetaJsonCallback("resetPassword") {

			@Override
			public void onSuccess(String arg0) {
				// get email address
				String mail = json.optString("mail");
				if (mail == null) {
					mail = "";
				}
				SocialUserManager.this.getEventBus().post(
						new ResetPasswordEvent(SocialManager.ResultState.SUCCESS,
								mail, 200));
			}

			@Override
			public void onError(Throwable t) {
				String errorMsg = getMessage(t);
				int errorCode = m_Code;
				SocialUserManager.this.getEventBus().post(
						new ResetPasswordEvent(SocialManager.ResultState.ERROR,
								errorMsg, errorCode));
			}
		});
	}

	/**
	 * Binds a new email. On success the address is stored locally first, then the current user's
	 * profile is fetched again and a SUCCESS event is posted; on error only the message is posted.
	 */
	public void setEmailAddress(final String mail) {

		final ProfileApi api = this.createRetrofit().create(ProfileApi.class);
		api.bindEmail(mail).enqueue(new MetaJsonCallback("setEmailAddress") {

			@Override
			public void onSuccess(String arg0) {
				// set the email
				ForexApplication.getInstance2().getDataManager().getStore()
						.setEmail(mail);
				SocialUserManager.this.refreshUser(ForexApplication
						.getInstance2().getCurrentUserId());
				SocialUserManager.this.getEventBus().post(
						new EmailChangeEvent(SocialManager.ResultState.SUCCESS,
								""));
			}

			@Override
			public void onError(Throwable t) {
				String errorMsg = getMessage(t);
				SocialUserManager.this.getEventBus().post(
						new EmailChangeEvent(SocialManager.ResultState.ERROR,
								errorMsg));
			}
		});
	}

}
