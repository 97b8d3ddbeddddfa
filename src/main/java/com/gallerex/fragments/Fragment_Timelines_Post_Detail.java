/*
 * Shows one social post with its comment list and lets the user like, repost, comment on, reply to
 * and delete the post and its comments. onCreate reads the post id and optional post object from
 * the arguments and may request the full post. onCreateView builds the title bar, counters and
 * list header, and the header build asks for the first page of comments. Results come back as
 * SocialPostManager events on an event bus that is registered in onResume and unregistered in
 * onPause; each handler switches to the UI thread before touching views. The static refresh flags
 * and the m_bIsTag/goTag flags carry state between screens and between overlapping click handlers.
 */
package com.gallerex.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.SubscriptSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.RequestManager;
import com.facebook.drawee.drawable.ScalingUtils;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.view.LoadMoreListView;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTLinkMovementMethod;
import com.gallerex.control.goodview.GoodView;
import com.gallerex.core.manager.data.social.SocialModuleNum;
import com.gallerex.core.manager.data.social.SocialPostComment;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.TagItem;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.PromptToast;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Comment_delete;
import com.gallerex.popup.Popup_Post_More;
import com.gallerex.popup.Popup_Post_delete;
import com.gallerex.views.richtext.RichText;
import com.gallerex.views.richtext.listener.ImageClickListener;
import com.gallerex.views.richtext.listener.UrlClickListener;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Timelines_Post_Detail extends BaseFragment {
	
	/**
	 * Argument keys read in onCreate; POSTOBJ is also used when a SocialPostItem is passed on to
	 * the compose view.
	 */
	public static final String POSTOBJ = "PostObj";
	public static final String TARGETID = "postId";
	public static final String SHOW_KEYBOARD = "showKeyboard";
	public static final String NEEDLOGIN = "needlogin";
	public static final String LOCATECOMMENT = "locatecomment";//是否直接定位评论
	/**
	 * Lower-case variant of TARGETID; onCreate falls back to it only when the TARGETID value is
	 * empty.
	 */
	public static final String TARGETIDLOWER = "postid";

	/**
	 * Group 1 captures the src value, group 3 the width digits and group 5 the height digits.
	 * Width must come before height: for <img src="a.png" width="300" height="200"/> the groups
	 * are a.png, 300 and 200, but a tag that lists height first, or puts other attributes between
	 * them, leaves one or both size groups empty.
	 */
	private static final Pattern ImagePattern = Pattern.compile("<img[^<>]*?src=['\"]([^'\"]*)['\"][^<>\\w]*(width=['\"](\\d+)['\"])?[^<>\\w]*(height=['\"](\\d+)['\"])?[^<>]*/>");

	protected View m_emptyView;
    private PostDetailAdapter m_adapter;
    private LoadMoreListView m_listView;
	private SwipeRefreshLayout swipeContainer;
	private ProgressBar m_progressBar;
	/**
	 * Holder for the header's views, filled by initHeaderView and later used by HeaderView.fill.
	 */
	private HeaderView m_header = new HeaderView();
	private FooterView m_footer = new FooterView();
	private ViewGroup m_empty;
	private View m_emptySub;

	private SocialPostItem m_post;

	private View m_panelFoot;
	private View m_panelRepost;

	private View m_panelLike;
	private View m_panelCommend;
	private FrameLayout m_panelQueryList;
	private TextView m_Title;
	private Popup_Post_More m_popupMore;
	ImageView ivRight;
	/**
	 * Set by every tag, symbol and URL span click in the post and repost text; resetTag reads and
	 * clears it so the container click that follows a span click does not also open the original
	 * post.
	 */
	private boolean m_bIsTag;
	protected String m_ModuleTag;
	protected String m_ModuleKey;
	protected String m_CommentModuleKey;
	private GoodView mGoodView;
	/**
	 * Holds the first visible list position saved in onPause.
	 */
	private int m_listSelection;
	private View m_RootView;
	private boolean m_bNeedLogin = false;
	private String m_postId = null;
	private String m_strReposterId = null;
    private String m_strReposterName = null;
    private String m_strRepostId = null;
	private String m_strReposted = null;
	private boolean m_ShowKeyboard = false;
	private boolean m_bIsCreate = true;
	private Bitmap m_bitmap = null;
	private RequestManager stm = new RequestManager();
	/**
	 * Pixel bounds for post images, computed in initHeaderView; mMaxImageSize is the full-width
	 * size that updateImageViewSize and setImageUrl use.
	 */
	private int mMinImageSize;
	private int mMaxImageSize;
	/**
	 * True while the last comment page received was not marked last; the list's load-more listener
	 * reads it to decide whether to ask for more.
	 */
	protected boolean m_hasMore;
	/**
	 * Paging cursor sent with the current comment request; null asks for the first page, and
	 * CommentsEvent handling uses it to recognise its own responses.
	 */
	protected String m_currentLabel;
	protected String m_nextLabel;
	protected ImageView m_like_icon;

	private View mForwardContainer;
	private TextView mForwordNum;
	private View mCommentContainer;
	private TextView mCommentNum;
	private View mLikeContainer;
	private TextView mLikeNum;

	/**
	 * Rich-text renderer for the long post body; it is released on swipe refresh and in onDestroy.
	 */
	private RichText mRichText;

	/**
	 * 需要刷新 list，表现在重载 onResume 时需要重新查询最新的列表
	 */
	public static boolean m_backNeedRefreshList = false;
	/**
	 * 需要刷新 Post 信息，表现在重载 onResume 时需要重新获取 Post Detail
	 */
	public static boolean m_backNeedRefreshInfo = false;
	private boolean m_bLocateComment;//是否直接定位评论

	/**
	 * Shared by the post like button and every comment like button, so any two like clicks less
	 * than 800 ms apart are dropped: a click at 1000 ms followed by one at 1500 ms is ignored
	 * because 500 < 800.
	 */
	private long mLastClickTime = 0;

	private HashSet<InputFieldQueryItem> m_setFriend = new HashSet<>();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is kept across onCreateView calls, so views, listeners and the header are
        // built only once per fragment instance.
        if (m_RootView == null)
        {
            m_RootView = inflater.inflate(R.layout.timelines_post_detail_new, container, false);

            m_listView = (LoadMoreListView) m_RootView.findViewById(R.id.list_view);
			swipeContainer = (SwipeRefreshLayout) m_RootView.findViewById(R.id.swipe_container);
			swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
            m_progressBar = (ProgressBar) m_RootView.findViewById(R.id.post_detail_progress_view);
            m_emptyView = m_RootView.findViewById(R.id.empty_view);

			initTitleBar(m_RootView);

			mForwardContainer = m_RootView.findViewById(R.id.forward_container);
			mForwordNum = (TextView) m_RootView.findViewById(R.id.forward_num);

			mCommentContainer = m_RootView.findViewById(R.id.comment_container);
			mCommentNum = (TextView) m_RootView.findViewById(R.id.comment_num);

			mLikeContainer = m_RootView.findViewById(R.id.like_container);
			mLikeNum = (TextView) m_RootView.findViewById(R.id.like_num);
			m_like_icon = (ImageView) m_RootView.findViewById(R.id.like_icon);

			// Forward and comment buttons open the same compose view with type 1 or 2, passing the
			// post and, for reposts, the original post's id; nothing happens until m_post is
			// known.
			mForwardContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != m_post) {
						Bundle extras = new Bundle();
						extras.putInt("type", 1);
						extras.putString("postId", m_post.postId);
						extras.putSerializable(POSTOBJ, m_post);
						if (m_post.originPost != null) {
							extras.putString("originalPostId", m_post.originPost.postId);
						}
						BaseApplication.getInstance().getNetworkManager().showView(83004, extras, false);
					}

				}
			});
			mCommentContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != m_post) {
						Bundle extras = new Bundle();
						extras.putInt("type", 2);
						extras.putString("postId", m_post.postId);
						extras.putSerializable(POSTOBJ, m_post);
						if (m_post.originPost != null) {
							extras.putString("originalPostId", m_post.originPost.postId);
						}
						BaseApplication.getInstance().getNetworkManager().showView(83004, extras, false);
					}

				}
			});
			mLikeContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Liking sets the approved icon and plays the GoodView animation at once, but
					// the counter and the liked flag change only when the LikeResultEvent reports
					// success; unliking waits for the event to change the icon too.
					long nTime = System.currentTimeMillis();
					if (nTime - mLastClickTime < 800) {
						return;
					}
					mLastClickTime = nTime;
					if (m_post == null)
						return;
					// Without a logged-in store the click opens view 70001 instead of sending a
					// like request.
					if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
						BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
					} else {
						boolean bLike;
						if (m_post.liked == 1) {
							bLike = false;
						} else {
							bLike = true;
							ImageView img = (ImageView) v.findViewById(R.id.like_icon);
							img.setImageResource(R.drawable.dynamic_approved);
							mGoodView.setImage(R.drawable.dynamic_approved);
							mGoodView.show(img);
						}
						ForexApplication.getInstance2().getSocialManager().getPostManager().setLike("fdtPost", m_post.postId, bLike /*生效*/, 0);
					}

				}
			});

			// The header has to be added before any adapter is set, so the list starts with a null
			// adapter and gets a real one when the first comment page arrives.
			m_listView.addHeaderView(initHeaderView(inflater));
			m_listView.setAdapter(null);
			LogUtils.debug("tingsocial", "m_listView.setAdapter(null);");
			// Load-more is gated by m_hasMore, and swipe-to-refresh is turned on only while the
			// list is scrolled to its top so the two gestures do not compete.
			m_listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
				@Override
				public boolean canLoadMore() {
					return m_hasMore;
				}

				@Override
				public void loadMoreData() {
					queryNext();
				}

				@Override
				public void scrollHead(boolean isTop) {
					swipeContainer.setEnabled(isTop);
				}
			});
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (mRichText != null)
						mRichText.release();
					ForexApplication.getInstance2().getSocialManager().getPostManager().loadPost(m_postId);
					reload();
				}
			});
        }
        return m_RootView;
    }

	/**
	 * 初始化评论加载更多的部分
	 */
	private View initFooterView(LayoutInflater inflater) {
		m_panelFoot = inflater.inflate(R.layout.list_post_detail_footer, null);
		m_panelFoot.setVisibility(View.GONE);
		return m_panelFoot;
	}

	private void queryNext() {
		// The next-page cursor from the last response becomes the current label first, because
		// CommentsEvent matching compares incoming events against m_currentLabel.
		m_currentLabel = m_nextLabel;
		ForexApplication.getInstance2().getSocialManager().getPostManager().loadComments(m_postId, m_currentLabel);
	}

	private void reload() {
		// Clearing the cursor requests the first page, and clearing m_hasMore keeps load-more off
		// until that page reports whether more exist.
		m_currentLabel = null;
		m_hasMore = false;
		ForexApplication.getInstance2().getSocialManager().getPostManager().loadComments(m_postId, m_currentLabel);
	}

	public void initTitleBar(View view) {
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.social_post_detail_title);
		view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForexApplication.getInstance2().getNetworkManager().navigateBack();
			}
		});
		// The delete icon stays invisible until HeaderView.fill decides the post belongs to the
		// current user.
		ivRight = (ImageView)view.findViewById(R.id.iv_right);
		ivRight.setImageResource(R.drawable.details_delete);
		ivRight.setVisibility(View.INVISIBLE);
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePost(m_postId);
			}
		});
		m_Title = (TextView)view.findViewById(R.id.tv_title);
	}

	/**
	 * Opens a confirmation popup; only its onDelete callback calls the delete API, with the id the
	 * popup hands back.
	 */
	public void deletePost(final String postId)
	{
		Popup_Post_delete popPostDel = new Popup_Post_delete(BaseApplication.getInstance().getCurrentActivity(), new Popup_Post_delete.PopupPostListener() {
			@Override
			public void onDelete(final String pid) {
				// 删除自己的贴子
				showLoading();
				SocialApi api = WebManager.createRetrofit().create(SocialApi.class);
				HashMap<String, String> params = new HashMap<>();
				params.put("postId", pid);
				api.deletePost(params).enqueue(new MetaJsonCallback("deletePost") {
					@Override
					public void onSuccess(String data) {
						// On success the timeline screen is flagged to refresh, a success toast is
						// shown and this screen is closed; on error the loading bar is hidden and
						// a failure toast is shown.
						hideLoading();
						Fragment_Timelines.m_NeedRefrsh = true;
						showToast(getString(R.string.postdetail_post_delete), true);
						BaseApplication.getInstance().getNetworkManager().navigateBack();
					}

					@Override
					public void onError(Throwable e) {
						hideLoading();
						showToast(getString(R.string.postdetail_failed_try_again_later), false);
					}
				});

			}

			@Override
			public void onCancel() {

			}
		});
		popPostDel.show(postId);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void showToast(String text, boolean bSuc) {
		// The custom layout is the toast's view: a text toast has no view of its own to fill
		// (Android 11+ targets, Robolectric).
		View layout = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_delete_post, null);
		Toast toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_LONG);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		TextView txt = (TextView) layout.findViewById(R.id.toast_delete_post_tv);
		txt.setText(text);
		if (bSuc)
			((ImageView) layout.findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_success);
		else
			((ImageView) layout.findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_failed);
		toast.show();
	}

	@Override
	public void loginOK() {
	}

	@Override
	public boolean onBackPress() {
		// A screen opened with the needlogin argument pops two back-stack entries at once, with no
		// further checks.
		if (m_bNeedLogin) {
			ForexApplication.getInstance2().getNetworkManager().popBackStackCount(2, false);
			return true;
		}
		return super.onBackPress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		// The flag is read before it is removed from the bundle, so this instance keeps
		// m_bNeedLogin for onBackPress.
		m_bNeedLogin = b.getBoolean(NEEDLOGIN, false);
		// When login is required and missing, the same bundle is passed to view 70001 with ViewID
		// 83002, and none of the post fields below are set for this instance.
		if (m_bNeedLogin && !ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
			b.putInt("ViewID", 83002);
			BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
		} else {
			// Removing the flag keeps a later use of this bundle from taking the login branch
			// again.
			b.remove(NEEDLOGIN);
			m_postId = b.getString(TARGETID, "");
			if (TextUtils.isEmpty(m_postId)) {
				m_postId = b.getString(TARGETIDLOWER, "");
			}
			m_post = (SocialPostItem) b.getSerializable(POSTOBJ);
			m_bLocateComment = b.getBoolean(LOCATECOMMENT, false);
			mGoodView = new GoodView(getActivity());
			m_backNeedRefreshList = false;
			// A post passed in with type 1 is thrown away so that only the loaded copy fills the
			// header; the header then waits for the PostItemEvent.
			if ((m_post == null) || (m_post.type == 1)) {
				m_post = null;
				ForexApplication.getInstance2().getSocialManager().getPostManager().loadPost(m_postId); // 显示长贴子需要 Post 内容
			}
			// Keys used to filter module-number events and to request like counts for comments.
			m_ModuleTag = "Timeline";
			m_ModuleKey = "fdtPost";
			m_CommentModuleKey = "fdtPostComment";

			// init RichText
			RichText.init(getActivity());
		}
	}

	/**
	 * 初始化评论的列表的头部
	 */
	private View initHeaderView(LayoutInflater inflater) {

		View v = inflater.inflate(R.layout.list_post_detail_header, null);

		// 图片最大尺寸减去空间占用
		int maxViewWidth = ((int) BaseApplication.getInstance().getDpWidth());
		int marginWidth = (int) CommonUtils.dpToPx(15 + 15);

		mMinImageSize = (int) CommonUtils.dpToPx(60);
		mMaxImageSize = maxViewWidth - marginWidth;
		m_header.m_vRoot = v;
		m_empty = (ViewGroup) v.findViewById(R.id.empty_panel);
		// A null CHANGE_DISAPPEARING animator turns off the resize animation for children that
		// disappear from the empty panel; the other transitions run for 300 ms.
		LayoutTransition lt = new LayoutTransition();
		lt.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
		lt.setDuration(300);
		m_empty.setLayoutTransition(lt);
		m_emptySub = v.findViewById(R.id.empty_sub_panel);
		m_header.m_tvPostTime = (TextView) v.findViewById(R.id.post_time);
		m_header.m_tvPostUserName = (TextView) v.findViewById(R.id.post_user_name);
		m_header.m_tvPostUserID = (TextView) v.findViewById(R.id.post_userid);
		m_header.m_tvPostTitle = (TextView) v.findViewById(R.id.post_title);
		m_header.m_tvPostContent = (TextView) v.findViewById(R.id.post_content);
		m_header.m_tvCommend = (TextView) v.findViewById(R.id.post_detail_header_commend_count_tv);
		m_header.m_repost_container = v.findViewById(R.id.repost_container);
		m_header.m_repost_username = (TextView) v.findViewById(R.id.repost_username);
		m_header.m_repost_title = (TextView) v.findViewById(R.id.repost_title);
		m_header.m_repost_content = (TextView) v.findViewById(R.id.repost_content);

		m_header.m_repost_image = (FDTImageView) v.findViewById(R.id.repost_content_photo_img);

		m_header.m_imgPostUser = (FDTImageView) v.findViewById(R.id.m_postUserImg);
		m_header.m_panelLikeCount = v.findViewById(R.id.post_detail_header_like_count_panel);
		m_header.m_imgPostPhoto = (FDTImageView) v.findViewById(R.id.post_content_photo_img);
		m_header.m_imgPostPhotoLoading = (ImageView) v.findViewById(R.id.post_content_loading_img);
        m_header.mIdentify = (ImageView) v.findViewById(R.id.iv_identify);

		// Both post and repost images get the same status view handling, loading drawable and
		// failed drawable.
		m_header.m_imgPostPhoto.setStatusView(v.findViewById(R.id.post_image_status));
		m_header.m_repost_image.setStatusView(v.findViewById(R.id.repost_image_status));

		m_header.m_imgPostPhoto.setLoadingDrawable(R.drawable.image_load_ing);
		m_header.m_repost_image.setLoadingDrawable(R.drawable.image_load_ing);

		m_header.m_imgPostPhoto.setFailedDrawable(R.drawable.image_load_failed);
		m_header.m_repost_image.setFailedDrawable(R.drawable.image_load_failed);

        // Avatar and user-name clicks share the same behaviour: skip while the post or its author
        // is unknown, otherwise open the user page, going through view 70001 with a ViewID when
        // not logged in.
        m_header.m_imgPostUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_post == null || m_post.author == null) {
                    return;
                }

                // go to user view
                Bundle b = new Bundle();
				b.putString("userid", m_post.author);
				if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
					b.putInt("ViewID", 83005);
					BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
				} else {
					BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
				}
            }
        });
        m_header.m_tvPostUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_post == null || m_post.author == null) {
                    return;
                }

                // go to user view
                Bundle b = new Bundle();
				b.putString("userid", m_post.author);
				if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
					b.putInt("ViewID", 83005);
					BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
				} else {
					BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
				}
            }
        });
        
        // Only a normal (type 0) post can fill the header right away; other posts are filled by
        // the PostItemEvent handler.
        if (m_post != null && m_post.type == 0) {
			m_header.fill(m_post);
		}
        // The first comment request is sent as soon as the header exists, not on resume.
        reload();
        return v;
	}
	
	protected boolean isEventListener(SocialPostManager.ModuleNumEvent pEvent)
	{
		// Filters module-number events by comparing the module tag and comment module key with the
		// event's fields.
		return m_ModuleTag == pEvent.moduleKey && m_CommentModuleKey == pEvent.moduleId;
	}

	protected boolean isEventListener(SocialPostManager.CommentsEvent pEvent)
	{
		// Comment events count as ours only when matchesPostId accepts the current paging label.
		return pEvent.matchesPostId(m_currentLabel);
	}

	@Override
	public void onDestroy() {
		if (mRichText != null)
			mRichText.release();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onEvent(final SocialPostManager.CommentDeletedEvent pEvent) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// Looks the deleted comment up by id, so a comment that is already gone leaves the
				// list alone; the counters are still decremented on every success.
				if (pEvent.status == SocialManager.ResultState.SUCCESS) {
					int nSize = m_adapter.getCount();
					int index = -1;
					for (int i = 0; i < nSize; i++) {
						if (m_adapter.getItem(i).commentId.equals(pEvent.commentId)) {
							index = i;
							break;
						}
					}
					if (index != -1 && index < nSize)
						m_adapter.remove(index);
					if (m_post != null) {
						// The post's comment count drops by one and is written to both the header
						// counter and the bottom bar, where a count of 0 shows the default label.
						m_post.numComment--;
						m_header.m_tvCommend.setText(m_post.numComment + "");
						mCommentNum.setText(getNumberOrDefault(m_post.numComment, R.string.comment));
					}
				}
				// Runs on success and on failure alike, so the loading bar shown by the comment
				// popup's onDelete is always hidden.
				hideLoading();
            }
        });
	}

	public void onEvent(final SocialPostManager.PostItemEvent pEvent) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful post load replaces m_post, hides the empty sub-panel and refills
                // the whole header, including the repost block and like state.
                if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                    if (pEvent.item != null) {
                        m_post = pEvent.item;
						if (m_post != null) {
							m_emptySub.setVisibility(View.GONE);
							m_header.fill(pEvent.item);
						}
                    }

                }
            }
        });
	}

	public void onEvent(final SocialPostManager.PostsRefreshedEvent pEvent) {
	}

	public void onEvent(final SocialPostManager.ModuleNumEvent pEvent)
	{
		// Checked before switching threads, so ignored events never queue UI work.
		if (pEvent.numbers == null || !isEventListener(pEvent)) {
			return;
		}
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
		if (m_adapter == null) {
			return;
		}
		List<SocialPostComment> data = m_adapter.getData();
		if (data == null) {
			return;
		}
		
		// Comments are indexed by commentId so each incoming number is matched in one lookup; when
		// two comments share an id, the later one wins.
		List<SocialPostComment> posts = new ArrayList<SocialPostComment>(data);
		Map<String, SocialPostComment> postsMap = new HashMap<String, SocialPostComment>();
		
		for (SocialPostComment post : posts) {
			postsMap.put(post.commentId, post);
		}
		
		boolean bNumberChanged = false;
		for (SocialModuleNum num : pEvent.numbers) {
			SocialPostComment post = postsMap.get(num.moduleId);
			if (post != null) {
				// update reports whether the comment changed; the results are OR-ed so the list
				// redraws once, and only when at least one count changed.
				bNumberChanged |= post.update(num);
			}
		}
		
		if (bNumberChanged) {
			m_adapter.notifyDataSetChanged();
		}
            }
        });
	}

	public void onEvent(final SocialPostManager.CommentsEvent pEvent) {
		// Like counts for every comment in a successful, non-empty batch are requested on the
		// calling thread, before the isEventListener check below.
		if(pEvent.status == SocialManager.ResultState.SUCCESS&&pEvent.comments!=null&&pEvent.comments.size()>0){
			// 收到讨论后，如果有评论，则发送一个查询点赞数的命令
			List<String> posts = new ArrayList<String>();
			for (SocialPostComment post : pEvent.comments) {
				posts.add(post.commentId);
			}
			// 评论点赞数请求
			ForexApplication.getInstance2().getSocialManager().getPostManager().loadLikeNums(m_ModuleTag, m_CommentModuleKey, posts);
		}
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (!isEventListener(pEvent)) {
					return;
				}
                if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                    // The next cursor and hasMore are stored before the adapter changes so the
                    // next load-more request uses the new page label.
                    m_nextLabel = pEvent.label;
                    m_hasMore = !pEvent.isLast;
					// An empty postId in the event replaces the whole list with a new adapter; any
					// other value appends the page to the existing adapter.
					if (TextUtils.isEmpty(pEvent.postId)) {//为空即请求为初始化还是刷新等等
						m_adapter = new PostDetailAdapter(new ArrayList<SocialPostComment>(pEvent.comments), tListener);
						m_listView.setAdapter(m_adapter);
						LogUtils.debug("tingsocial", "m_listView.setAdapter(PostDetailAdapter);");
						if(m_bLocateComment){
							// Position 1 is the first comment because the header takes position 0;
							// the 50 ms delay lets the new adapter lay out first, and the flag is
							// cleared so the jump happens only once.
							m_listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									m_listView.setSelection(1);//+header 偏移
									m_bLocateComment = false;
								}
							}, 50);
						}
					} else {
						m_adapter.addData(pEvent.comments);
						LogUtils.debug("tingsocial", "m_adapter.addData(pEvent.m_comments)");
                    }
				}

				// The refresh spinner and the load-more state are cleared for every matching
				// event, including failed ones, so the list never stays stuck in loading.
				if (swipeContainer.isRefreshing()) {
					swipeContainer.setRefreshing(false);
				}
				m_listView.finishLoading();
            }
        });
	}

	public void onEvent(final SocialPostManager.LikeResultEvent pEvent) {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                	// Post likes carry the fdtPost module key; any other key is treated as a
                	// comment like and located by the list position sent with the request.
                	if ("fdtPost".equals(pEvent.moduleKey)) {
	                    if (pEvent.liked) {
	                        m_post.liked = 1;
	                        m_post.numLike++;
	                        m_like_icon.setImageResource(R.drawable.dynamic_approved);
	                    } else {
	                        m_post.liked = 0;
	                        m_post.numLike--;
	                        m_like_icon.setImageResource(R.drawable.dynamic_approve);
	                    }
	                    mLikeNum.setText(getNumberOrDefault(m_post.numLike, R.string.likes));
                	} else {
                		// The position is bounds-checked and the comment id compared because the
                		// list may have changed since the click; a mismatch leaves the counts
                		// alone.
                		SocialPostComment post = pEvent.position < m_adapter.mList.size() ? m_adapter.mList.get(pEvent.position) : null;
						if (post != null && post.commentId.equals(pEvent.moduleId)) {
							if (pEvent.liked) {
								post.liked = 1;
								post.numLike++;
							} else {
								post.liked = 0;
								post.numLike--;
							}
							m_adapter.notifyDataSetChanged();
						}
                	}
                } else {
                	// Any failed like result, for the post or for a comment, only shows a failure
                	// message; the icon already changed on a like click stays changed.
                	PromptToast.showResultMessage(getString(R.string.social_post_like_fail), false);
                }

            }
        });

	}



    /**
     * Formats as MM/dd HH:mm when the year matches the current year, otherwise as yyyy/MM/dd
     * HH:mm, with zero padding; month 3, day 7 at 9:05 gives 03/07 09:05.
     */
    private String getDateString(long timestamp)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minf = cal.get(Calendar.MINUTE);
        String time;
        if (y == Calendar.getInstance().get(Calendar.YEAR)) {
            // same year: omit the year
			time = String.format("%02d/%02d %02d:%02d", m, d, h, minf);
        } else {
            // have date and time
			time = String.format("%04d/%02d/%02d %02d:%02d", y, m, d, h, minf);
        }

        return time;
    }

	private String getNumberOrDefault(int count, int defaultResId) {
		// Returns the count as text only when it is positive, so 5 gives "5" while 0 or a negative
		// count gives the label string.
		return count > 0 ? String.valueOf(count) : ForexApplication.getInstance().getString(defaultResId);
	}

    /**
     * Groups the header's views so the post can be re-rendered by fill whenever a new
     * SocialPostItem arrives.
     */
    class HeaderView {
        View m_vRoot;
        FDTImageView m_imgPostUser;
        TextView m_tvPostUserName;
        TextView m_tvPostUserID;
        TextView m_tvPostTitle;
        TextView m_tvPostContent;
        FDTImageView m_imgPostPhoto;
        ImageView m_imgPostPhotoLoading;
        TextView m_tvPostTime;
        TextView m_tvCommend;

        View m_repost_container;
        TextView m_repost_username;
        TextView m_repost_title;
        TextView m_repost_content;
        FDTImageView m_repost_image;

        View m_panelLikeCount;
        View m_panelFunction;

        ImageView mIdentify;

        View m_vFunctionUnderline;

        public void fill(SocialPostItem pItem) {
        	// The delete icon is shown when the post author equals BaseApplication.getLanguage();
        	// fill never hides it again once it is shown.
        	if (pItem.author.equals(BaseApplication.getInstance().getLanguage())) {
        		ivRight.setVisibility(View.VISIBLE);
        	}
            m_tvPostTime.setText(getDateString(pItem.publishTime));

            //set status
            m_tvPostUserName.setText(pItem.nickName);
            m_tvPostUserID.setText(pItem.author);
			if (pItem.liked == 1) {
				m_like_icon.setImageResource(R.drawable.dynamic_approved);
            }
            else {
				m_like_icon.setImageResource(R.drawable.dynamic_approve);
            }
			mLikeNum.setText(getNumberOrDefault(pItem.numLike, R.string.likes));
			mCommentNum.setText(getNumberOrDefault(pItem.numComment, R.string.comment));
			mForwordNum.setText(getNumberOrDefault(pItem.numRepost, R.string.im_popup_selector_forward));

			m_tvCommend.setText(pItem.numComment + "");
			// An avatar value that is null, empty or the text "null" clears the image URI and
			// shows the default avatar.
			if (pItem.avatar != null && !pItem.avatar.equals("") && !pItem.avatar.equals("null")) {
				m_imgPostUser.setImageUrl(pItem.avatar, 100);
			} else {
				m_imgPostUser.setImageURI((android.net.Uri) null);
				m_imgPostUser.setImageResource(R.drawable.avatar_small);
			}

            UserIdentityIcon.setUserIdentityIcon(mIdentify, pItem.identify);

			// The main post body always goes through the rich-text path, which renders images
			// inline, while the repost block below uses setContentText with a separate image view.
			setLongPostContentText(m_tvPostTitle, m_tvPostContent, m_imgPostPhoto, pItem.title, pItem.msg, pItem.tagUsers, pItem.tagSymbols,pItem.postId);
            /**
             * 判断原文
             */
            final SocialPostItem originPost = pItem.originPost;
			if (originPost != null) {
				m_repost_container.setVisibility(View.VISIBLE);
				String title = "";
				String text = "";
                // A copy is made so that inserting the original author's tag at index 0 does not
                // change originPost.tagUsers.
                ArrayList<TagItem> listTagUser = new ArrayList<TagItem>(originPost.tagUsers);
                // A disabled original post shows only the deleted text and gets no click
                // listeners; a normal original shows "@nick : msg", and a long one shows its title
                // and message separately.
                if (originPost.enable == 0) {
					text = ForexApplication.getInstance2().getResources().getString(R.string.social_post_deleted);
				} else {
					if (originPost.type == 0) {
                        // Normal
						text = "@" + originPost.nickName + " : " + originPost.msg;
                    } else {
                        // Long
                        title = originPost.title;
						text = originPost.msg;
                    }
                    TagItem user = new TagItem();
                    user.m_strKey = originPost.author;
                    user.m_strText = originPost.nickName;
                    user.m_strValue = originPost.author;
                    // The original author goes first in the tag list because setContentText builds
                    // the "@nick :" user-name line from item 0.
                    listTagUser.add(0, user);


					m_header.m_repost_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // resetTag returns true right after a tag span was clicked, so that click
                        // is swallowed instead of opening the original post.
                        if (!resetTag()) {
                            openOriginPost();
                        }
                    }
                    });
					m_header.m_repost_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!resetTag()) {
                                openOriginPost();
                            }
                        }
                    });
                }

				setContentText(m_repost_title, m_repost_content, m_repost_username,
						m_repost_image, title, text, listTagUser, originPost.tagSymbols, originPost.postId);
			} else {
				m_repost_container.setVisibility(View.GONE);
			}
        }
    }
	/**
	 * Keeps the tag's aspect ratio and caps the width at mMaxImageSize. With a max of 330 px,
	 * 600x400 becomes 330x220 and 200x100 stays 200x100; a zero width or height gives a 330x330
	 * square. The layout params are changed in place and FIT_XY stretches the image to them.
	 */
	private void updateImageViewSize(FDTImageView pImageView, long width, long height) {
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
		// default size is full width
		int nWidth = mMaxImageSize;
		int nHeight = mMaxImageSize;
		if (width != 0 && height != 0) {
			// take magnifier ration
			double ratio = 1.0 * height / width;
			// smaller image
			if (width > mMaxImageSize) {
				nWidth = mMaxImageSize;
			} else {
				nWidth = (int) width;
			}
			nHeight = (int) (ratio * nWidth);
		}
		pImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) pImageView.getLayoutParams();
		rl.width = nWidth;
		rl.height = nHeight;
		pImageView.setAdjustViewBounds(false);
	}

	private void setContentText(TextView pTitleView, final TextView pTextView,
								TextView pUsernameView, FDTImageView pImgView,
								String pTitle, String szContent,
								List<TagItem> pListTagUser, List<TagItem> pListTagSymbol, final String postId) {
		if (!TextUtils.isEmpty(pTitle)) {
			// Two leading spaces reserve room: the ImageSpan replaces the first character with the
			// long-post icon. The icon is scaled to the text height with its aspect kept, so a
			// 40x20 drawable at text size 30 gets bounds 60x30.
			SpannableString ss = new SpannableString("  " + pTitle);
			Drawable d = BaseApplication.getInstance().getResources().getDrawable(R.drawable.dynamic_long_text);
			int nHeight = (int)pTitleView.getTextSize();
			d.setBounds(0, 0, d.getIntrinsicWidth() * nHeight / d.getIntrinsicHeight(), nHeight);
			ImageSpan imgSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pTitleView.setText(ss);
			pTitleView.setVisibility(View.VISIBLE);
		} else {
			pTitleView.setVisibility(View.GONE);
		}
        if (pUsernameView != null) {
            // The user-name line shows only for titled (long) original posts, because a normal
            // repost already starts with "@nick :" in its text; only the first tag item becomes
            // clickable there.
            if (!TextUtils.isEmpty(pTitle)) {
                pUsernameView.setVisibility(View.VISIBLE);
                if (pListTagUser.size() > 0) {
                    TagItem user = pListTagUser.get(0);
                    String strDispName = "@" + user.m_strText + " :";
                    SpannableString spText = new SpannableString(strDispName);
                    CommonUtils.addTagSpans(spText, strDispName, "@", pListTagUser.subList(0,1), new CommonUtils.TagClickListener() {
                        @Override
                        public void onClickTag(String tag, String value) {
                            // Tag clicks check connectivity first and show a no-network toast
                            // instead of navigating.
                            if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                                String msg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                                BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);
                                return;
                            }
                            m_bIsTag = true;
                            // tag 为 user id
                            Bundle b = new Bundle();
                            b.putString("userid", tag);
                            BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
                        }
                    });

                    pUsernameView.setMovementMethod(LinkMovementMethod.getInstance());
                    pUsernameView.setText(spText);
                }
            } else {
                pUsernameView.setVisibility(View.GONE);
            }
        }

		if (TextUtils.isEmpty(szContent)) {
			pTextView.setText("");
			pImgView.setVisibility(View.GONE);
			return;
		}
		if (pImgView != null) {
			// Only the first img tag is used: the text is cut at the tag's start, so everything
			// from the tag onward is dropped, and the image goes into the separate image view
			// sized from its width and height attributes.
			Matcher m = ImagePattern.matcher(szContent);
			if (m.find()) {
				int startPos = m.start();
				int endPos   = m.end();
				szContent = szContent.substring(0, startPos);
				final String imageUrl = m.group(1);
				String szWidth = m.group(3);
				String szHeight = m.group(5);
				long width = CommonUtils.parseLongSafe(szWidth);
				long height = CommonUtils.parseLongSafe(szHeight);
				updateImageViewSize(pImgView, width, height);//设置长微博里面图片大小
				pImgView.setImageUrl(imageUrl, mMaxImageSize);
				pImgView.setVisibility(View.VISIBLE);
				pImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The image's on-screen bounds are sent as a Rect with the post id and URL
						// so the picture view can use them.
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
						Bundle bundle = new Bundle();
						bundle.putString("postid", postId);
						bundle.putParcelable("rect", rect);
						bundle.putString("picUrl", imageUrl);
						if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
							bundle.putInt("ViewID", 85005);
							BaseApplication.getInstance().getNetworkManager().showView(70001, bundle, false);
						} else {
							BaseApplication.getInstance().getNetworkManager().showView(85005, bundle, false);
						}
					}
				});
			} else {
				pImgView.setVisibility(View.GONE);
			}
		}
        // User tags, symbol tags and URLs are all turned into clickable spans on the same
        // Spannable, and each click sets m_bIsTag so the surrounding container ignores the same
        // tap.
        Spannable spanText = new SpannableString(szContent);

        // 用户标签
		CommonUtils.addTagSpans(spanText, szContent, "@", pListTagUser, new CommonUtils.TagClickListener() {
            @Override
            public void onClickTag(String tag, String value) {
                if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                    String msg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                    BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);
                    return;
                }
				m_bIsTag = true;
				// tag 为 user id
				Bundle b = new Bundle();
				b.putString("userid", tag);
				BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
            }
        });
        // symbol link
        CommonUtils.addTagSpans(spanText, szContent, "$", pListTagSymbol, new CommonUtils.TagClickListener() {
            @Override
            public void onClickTag(String tag, String value) {
				m_bIsTag = true;
				final String szSymbolID = getSymbolID(tag, value);
				if (!TextUtils.isEmpty(szSymbolID)) {
					Bundle bundle = new Bundle();
					bundle.putString("symbolid", szSymbolID);
					bundle.putBoolean("QuoteDetail Can Change Symbol", false);
					BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
				}
            }
        });

        // 处理链接地址
		CommonUtils.linkifyUrls(spanText, new CommonUtils.TagClickListener() {
			@Override
			public void onClickTag(String strUrl, String title) {
				m_bIsTag = true;
				BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(strUrl);
			}
		});

        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
		//固定长微博字体设置
		spanText.setSpan(new SubscriptSpan(), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pTextView.setText(spanText);
	}
	/**
	 * 设置长微博文本，图片
	 */
	private void setLongPostContentText(TextView pTitleView, final TextView pTextView,
								FDTImageView pImgView,
								String pTitle, String szContent,
								List<TagItem> pListTagUser, List<TagItem> pListTagSymbol, final String postId) {

		// Builds the title the same way as setContentText: a long-post icon in place of the first
		// of two leading spaces.
		if (!TextUtils.isEmpty(pTitle)) {
			SpannableString ss = new SpannableString("  " + pTitle);
			Drawable d = BaseApplication.getInstance().getResources().getDrawable(R.drawable.dynamic_long_text);
			int nHeight = (int)pTitleView.getTextSize();
			d.setBounds(0, 0, d.getIntrinsicWidth() * nHeight / d.getIntrinsicHeight(), nHeight);
			ImageSpan imgSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pTitleView.setText(ss);
			pTitleView.setVisibility(View.VISIBLE);
		} else {
			pTitleView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(szContent)) {
			pTextView.setText("");
			pImgView.setVisibility(View.GONE);
			return;
		}

		// The separate image view is hidden because the rich-text renderer draws images inside the
		// text.
		pImgView.setVisibility(View.GONE);
		// Newlines become br tags because the content is rendered as HTML, where plain newlines
		// would not break lines.
		szContent = szContent.replace("\n", "<br/>");
		// Rich text limited to two lines, with tag, URL and image clicks routed to the listener
		// fields below; the returned instance is kept so it can be released later.
		mRichText = RichText.from(szContent).setLinkable(false)
				.setMaxLines(2)
				.setImageClickListener( imageClickListener )
				.setUrlClickListener( onUrlClickListener )
				.setSymbolTags(pListTagSymbol)
				.setUserTags(pListTagUser)
				.setSymbolClickListener(symbolTagListener)
				.setUserClickListener(userTagListener)
				.setUrlTagClickListener(urlTagListener)
                .into(pTextView);
	}

	/**
	 * Returns true after opening the web view, and sets m_bIsTag so the container click is
	 * suppressed.
	 */
	UrlClickListener onUrlClickListener = new UrlClickListener() {
		@Override
		public boolean urlClicked(String strUrl) {
			m_bIsTag = true;
			BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(strUrl);
			return true;
		}
	};

	/**
	 * 固定长微博的点击事件
	 */
	ImageClickListener imageClickListener = new ImageClickListener() {
		@Override
		public void imageClicked(List<String> imageUrls, int clickPosition) {
			Bundle b = new Bundle();
			// Opens the picture view with the clicked URL from the list the renderer passes;
			// without login it goes through view 70001 with ViewID 85005.
			b.putString("picUrl", imageUrls.get(clickPosition));
			if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
				b.putInt("ViewID", 85005);
				BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
			} else {
				BaseApplication.getInstance().getNetworkManager().showView(85005, b, false);
			}
		}
	};

	CommonUtils.TagClickListener userTagListener = new CommonUtils.TagClickListener() {
		@Override
		public void onClickTag(String tag, String value) {
			if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
				String msg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
				BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);
				return;
			}
			m_bIsTag = true;
			// tag 为 user id
			Bundle b = new Bundle();
			b.putString("userid", tag);
			BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
		}
	};

	CommonUtils.TagClickListener symbolTagListener = new CommonUtils.TagClickListener() {
		@Override
		public void onClickTag(String tag, String value) {
			m_bIsTag = true;
			final String szSymbolID = getSymbolID(tag, value);
			if (!TextUtils.isEmpty(szSymbolID)) {
				Bundle bundle = new Bundle();
				bundle.putString("symbolid", szSymbolID);
				bundle.putBoolean("QuoteDetail Can Change Symbol", false);
				BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
			}
		}
	};

	CommonUtils.TagClickListener urlTagListener = new CommonUtils.TagClickListener() {
		@Override
		public void onClickTag(String strUrl, String title) {
			m_bIsTag = true;
			BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(strUrl);
		}
	};
	
    /**
     * Gets comment taps from the adapter and opens the comment popup, which offers deleting or
     * replying; the popup's isMyPost argument decides what it offers.
     */
    IPostDetailEvent tListener = new IPostDetailEvent() {

		@Override
		public void onOperateComment(final int position, final String commentId,
									 final String author, final String nickName, final boolean isMyPost) {
			final Popup_Comment_delete popComBye = new Popup_Comment_delete(BaseApplication.getInstance().getCurrentActivity(),
					new Popup_Comment_delete.PopupCommentListener() {
				
				@Override
				public void onDelete(final int nPosition, final String cmtId) {
					// 删除自己的评论
					showLoading();
					// Deletion reports back through CommentDeletedEvent, and that handler hides
					// the loading bar shown here.
					ForexApplication.getInstance2().getSocialManager().getPostManager().deleteComment(m_post.postId, cmtId);
				}
				
				@Override
				public void onCancel() {

				}

				@Override
				public void onComment(int position, String replyCommentId, String replyFor, String replyForName) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("postId", m_post.postId);
					if (m_post.originPost != null) {
						bundle.putString("originalPostId", m_post.originPost.postId);
					}
					// Reply fields are added only for a non-empty reply comment id; otherwise the
					// compose view opens as a plain comment on the post.
					if (replyCommentId.length() != 0) {
						bundle.putString("replyCommentId", replyCommentId);
						bundle.putString("replyFor", replyFor);
						bundle.putString("replyForName", replyForName);
					}
					BaseApplication.getInstance().getNetworkManager().showView(83004, bundle, false);

				}
			});
			popComBye.show(position, commentId, author, nickName, isMyPost);
		}

	};

	/**
	 * Backs the comment list. One placeholder row stands in for an empty list, and the fill path
	 * wires up like buttons, reply links, tag spans and the comment popup for each row.
	 */
	class PostDetailAdapter extends BaseAdapter {
        public List<SocialPostComment> mList;
        IPostDetailEvent m_listener;
        /**
         * Toggled by row clicks between the tapped position and -1; setReplyInedx sets it only for
         * indexes below getCount.
         */
        int m_nReplyIndex = -1;
		private LayoutInflater mInflater;
        public PostDetailAdapter(List<SocialPostComment> listTimelineData, IPostDetailEvent pListener) {
            mList = listTimelineData;
            m_listener = pListener;
        }

        @Override
        public int getCount() {
        	// An empty or null list still reports one row so getView can show the empty
        	// placeholder.
        	return (mList == null || mList.size() == 0) ? 1 : mList.size();
        }

        @Override
        public SocialPostComment getItem(int position) {
			return mList.get(position);
		}

		public void setData(List<SocialPostComment> data) {
			mList = data;
			notifyDataSetChanged();
		}
		
		public List<SocialPostComment> getData() {
			return mList;
		}

		public void addData(List<SocialPostComment> posts) {
			if (posts != null) {
				if (mList == null) {
					mList = new ArrayList<SocialPostComment>();
				}
				mList.addAll(posts);
				notifyDataSetChanged();
			}
		}

		public void remove(int index) {
			mList.remove(index);
			notifyDataSetChanged();
		}

		private LayoutInflater getInflater(View view) {
			if (mInflater == null) {
				Context context = view.getContext();
				mInflater = LayoutInflater.from(context);
			}
			return mInflater;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int nCurPos = position;
			View view = convertView;
			//如果没有结果显示空白页
			if (mList.size() == 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postdetail_empty_view, parent, false);
			} else {
				if(convertView == null){
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_post_detail_comment, parent, false);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.post_icon = (FDTImageView) view.findViewById(R.id.post_icon);
					viewHolder.m_iv_identify = (ImageView) view.findViewById(R.id.iv_identify);
					viewHolder.post_content = (TextView) view.findViewById(R.id.post_content);
					viewHolder.m_post_reoly_username = (FDTFontText) view.findViewById(R.id.post_reoly_username);
					viewHolder.m_imgLike = (ImageView) view.findViewById(R.id.common_img_like);
					viewHolder.m_tvTime = (TextView) view.findViewById(R.id.commont_time);
					viewHolder.m_tvLike = (TextView) view.findViewById(R.id.commont_like);
					viewHolder.m_tvLikeCount = (TextView) view.findViewById(R.id.commont_like_count);
					viewHolder.ll_like = (LinearLayout)view.findViewById(R.id.ll_like);
					view.setTag(viewHolder);
				}
				fill(view, nCurPos);
			}
			return view;
		}

		public void setReplyInedx(int nIndex) {
			if (nIndex < getCount()) {
				m_nReplyIndex = nIndex;
				notifyDataSetChanged();
			}
		}

		/**
		 * Adapter-level counterpart of m_bIsTag: span and avatar clicks set it so the row click
		 * that follows only clears it.
		 */
		boolean goTag;

		private final Pattern ImagePattern = Pattern.compile("<img[^<>]*?src=['\"]([^'\"]*)['\"][^<>\\w]*(width=['\"](\\d+)['\"])?[^<>\\w]*(height=['\"](\\d+)['\"])?[^<>]*/>");

		private void fill(View view, final int position){
			final SocialPostComment target = getItem(position);
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			// like panel
			if (target.numLike > 0) {
				viewHolder. m_tvLikeCount.setText(target.numLike + "");
			} else {
				viewHolder. m_tvLikeCount.setText(BaseApplication.getInstance().getResources().getString(R.string.likes));
			}

			if (target.liked == 1) {
				viewHolder.m_imgLike.setImageResource(R.drawable.dynamic_approved);
				viewHolder.m_tvLike.setText(R.string.post_comment_unlike);
				// Both like branches debounce on the fragment's shared mLastClickTime and send the
				// row position so LikeResultEvent can find the comment; only the like branch
				// animates at once.
				viewHolder.ll_like.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long nTime = System.currentTimeMillis();
						if (nTime - mLastClickTime < 800) {
							return;
						}
						mLastClickTime = nTime;
						if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
							BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
							return;
						}
						ForexApplication.getInstance2().getSocialManager().getPostManager().setLike("fdtPostComment", target.commentId, false /*生效*/, position);

					}
				});
            }
			else {
				viewHolder.m_imgLike.setImageResource(R.drawable.dynamic_approve);
				viewHolder.m_tvLike.setText(R.string.post_comment_like);
				viewHolder.ll_like.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long nTime = System.currentTimeMillis();
						if (nTime - mLastClickTime < 800) {
							return;
						}
						mLastClickTime = nTime;
						if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
							BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
							return;
						}
						ImageView img = (ImageView) v.findViewById(R.id.common_img_like);
						img.setImageResource(R.drawable.dynamic_approved);
						mGoodView.setImage(R.drawable.dynamic_approved);
						mGoodView.show(img);
						ForexApplication.getInstance2().getSocialManager().getPostManager().setLike("fdtPostComment", target.commentId, true /*生效*/, position);

					}
				});
			}
			if (target.timeStr != null) {
				viewHolder.m_tvTime.setText(target.timeStr);
			} else {
				viewHolder.m_tvTime.setText("");
			}
			String szIcon = target.avatar; // Person Icon
			// An avatar value that is null, empty or the text "null" sets an empty URI on the
			// icon.
			if (szIcon == null || szIcon.equals("") || szIcon.equals("null")) {
				viewHolder.post_icon.setImageURI(Uri.parse(""));
			} else {
				viewHolder.post_icon.setImageUrl(target.avatar, (int) CommonUtils.dpToPx(30));
			}

            UserIdentityIcon.setUserIdentityIcon(viewHolder.m_iv_identify, target.identify);
			viewHolder.m_post_reoly_username.setText(target.nickName);
			String prefix1 = "";
			int replystart = -1;
			int replyend = -1;
			// A reply gets a prefix whose nickname part becomes clickable. If the reply text
			// resource is "Reply", with nick "Ann", the prefix is "Reply Ann:" (10 chars) and the
			// span covers 6 to 9, which is "Ann" without the colon.
			if (target.replyForAuthor != null && !target.replyForAuthor.equals("")) {
				prefix1 = BaseApplication.getInstance().getResources().getString(R.string.post_comment_replied_to) + " ";
				replystart = prefix1.length();
				prefix1 = prefix1 + target.replyForNickName + ":";
				replyend = prefix1.length()-1;
			}
			final String text = prefix1 + target.comment;
			final Spannable spanText = new SpannableString(text);
			if (replystart != -1) {
					spanText.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							goTag = true;
							Bundle b = new Bundle();
							b.putString("userid", target.replyForAuthor);
							if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
								b.putInt("ViewID", 83005);
								BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
							} else {
								BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));
							ds.setUnderlineText(false);
						}
					}, replystart, replyend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			viewHolder.post_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goTag = true;
					openUserInfoPage(target.author);
				}
			});
			viewHolder.m_post_reoly_username.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goTag = true;
					openUserInfoPage(target.author);
				}
			});
			// Tag spans are added before setText; URL spans are added afterwards to the view's own
			// text.
			CommonUtils.addTagSpans(spanText, text, "@", target.tagUsers, new CommonUtils.TagClickListener() {
				@Override
				public void onClickTag(String tag, String value) {
					goTag = true;
					openUserInfoPage(tag);
				}
			});
			CommonUtils.addTagSpans(spanText, text, "$", target.tagSymbols, new CommonUtils.TagClickListener() {
				@Override
				public void onClickTag(String tag, String value) {
					goTag = true;
					final String szSymbolID = getSymbolID(tag, value);
					if (!TextUtils.isEmpty(szSymbolID)) {
						Bundle bundle = new Bundle();
						bundle.putString("symbolid", szSymbolID);
						bundle.putBoolean("QuoteDetail Can Change Symbol", false);
						BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
					}
				}
			});
			// The movement method makes the TextView keep a Spannable buffer, which is what lets
			// getText be cast to Spannable for the URL pass below.
			viewHolder.post_content.setMovementMethod(FDTLinkMovementMethod.getInstance());
			viewHolder.post_content.setText(spanText);
			CommonUtils.linkifyUrls((Spannable) viewHolder.post_content.getText(), new CommonUtils.TagClickListener() {
				@Override
				public void onClickTag(String tag, String value) {
					goTag = true;
					BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(tag);
				}
			});

			// 点击评论：弹出回复/删除菜单；刚点过标签时只复位标记
			View.OnClickListener itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that just hit a span or avatar only clears goTag; logged-out users get
					// no popup.
					if (goTag) {
						goTag = false;
						return;
					}
					if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
						return;
					}
					// isMyPost is true when either the comment author or the post author equals
					// BaseApplication.getLanguage(); while m_post is null, only the comment author
					// is checked.
					if (!target.author.equals(BaseApplication.getInstance().getLanguage())
							&& (m_post == null || !m_post.author.equals(BaseApplication.getInstance().getLanguage()))) {
						m_listener.onOperateComment(position, target.commentId, target.author, target.nickName, false);
					} else {
						m_listener.onOperateComment(position, target.commentId, target.author, target.nickName, true);
					}
					// Tapping the same row twice clears the reply index, and tapping another row
					// moves it there.
					if (m_nReplyIndex == position) {
						m_nReplyIndex = -1;
					} else {
						m_nReplyIndex = position;
					}
					notifyDataSetChanged();
				}
			};
			view.setOnClickListener(itemClickListener);
			// The listener is also set on the content TextView because its movement method takes
			// its taps, which would otherwise never reach the row.
			viewHolder.post_content.setOnClickListener(itemClickListener);
		}

		public void openUserInfoPage(String username)
		{
			Bundle b = new Bundle();
			String myId = ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId();
			// The userid entry is left out when the user is the saved user, so view 83005 opens
			// without a userid.
			if (!username.equals(myId)) {
				b.putString("userid", username);
			}
			if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
				b.putInt("ViewID", 83005);
				BaseApplication.getInstance().getNetworkManager().showView(70001, b, false);
			} else {
				BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
			}
		}
    }

	/**
	 * Caches the row's child views on the row tag so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		FDTImageView post_icon;//发言人头像
		TextView post_content; //发言人内容
		FDTFontText m_post_reoly_username;//发言人名字
		TextView m_tvTime;//显示时间
		TextView m_tvLike;
		ImageView m_imgLike;//点赞图案
		View m_panel;
		TextView m_tvLikeCount;
		LinearLayout ll_like;
		ImageView m_iv_identify;
	}

	public void openOriginPost() {
		ViewManager network = ForexApplication.getInstance2().getNetworkManager();
		Bundle b = new Bundle();
		// Opens this same detail view (83002) for the original post, keyed by TARGETID; it needs
		// m_post.originPost to be set.
		b.putString(TARGETID, m_post.originPost.postId);
		network.showView(83002, b, false);
    }

    /**
     * Read-and-clear of m_bIsTag: returns true once after a span click and false after that.
     */
    public boolean resetTag() {
        if (m_bIsTag) {
            m_bIsTag = false;
            return true;
        } else {
            return false;
        }
    }

	class FooterView {
    }

	/**
	 * Callback from the adapter to the fragment for a tapped comment; bIsMyPost controls what the
	 * popup offers.
	 */
	interface IPostDetailEvent {
		void onOperateComment(int nPosition, String szCommentId, String szAuthor, String nickname, boolean bIsMyPost);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Both event buses are registered only while resumed, so events that arrive while paused
		// are not handled here.
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);

        // The empty sub-panel shows while no post is loaded and is hidden again when a
        // PostItemEvent fills the header.
        if (m_post == null) {
			m_emptySub.setVisibility(View.VISIBLE);
        }
		
		// Each static flag is cleared right after use, so a refresh requested from another screen
		// runs once, on the next resume.
		if (m_backNeedRefreshList) {
			reload();
			m_backNeedRefreshList = false;
		}

		if (m_backNeedRefreshInfo) {
			ForexApplication.getInstance2().getSocialManager().getPostManager().loadPost(m_postId);
			m_backNeedRefreshInfo = false;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
		// The first visible position is saved after the buses are unregistered.
		m_listSelection = m_listView.getFirstVisiblePosition();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
