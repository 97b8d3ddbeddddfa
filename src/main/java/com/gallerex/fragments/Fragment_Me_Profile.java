/*
 * Shows the signed-in user's profile header and a list of rows that open other views or start the
 * store and account-reset flows. One shared click listener handles most rows. It acts at once for
 * the message, update and FAQ rows and requires a logged-in store for the others. onResume
 * registers with several event buses and calls reload, which asks SocialUserManager to refresh the
 * user, and the UserProfileEvent reply fills the header. The reset flow chains fetchCoinStatus,
 * CoinStatusEvent, the reset popup, CoinManager.AccountResetEvent, the order manager and
 * TradeCenter.AccountResetEvent. Pending purchase uploads interrupt the store and reset flows with
 * a dialog and clear m_CanBack until that dialog closes.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_ResetAccount;

import java.util.ArrayList;

/**
 * Implements IMeProfile so a host can request the FAQ, ask for an account reset after the next
 * profile load, or receive the user name through setIMeProfile.
 */
public class Fragment_Me_Profile extends BaseFragment implements IMeProfile
{
  private ProgressBar m_progressBar;
  private TextView m_tvNickName;
  private TextView m_tvOrg;
  private TextView m_tvFollowers;
  private TextView m_tvFollowing;
  private TextView m_tvGroups;
  private FDTTextView m_tvTitle;
  private ImageView m_imgSex;
  private ImageView m_imgCountry;
  private ImageView m_imgOrg;
  private ImageView m_ImgSetting;
  private ImageView m_ImgLearnMore;
  private FDTImageView m_imgPhoto;
  /**
   * Holds the last setUserVisibleHint value. It starts true, so a fragment that never gets a hint
   * still reloads in onResume and passes net changes on.
   */
  private boolean m_bInViewPager = true;
  private IMeProfile.MeProfileListener m_listenerMeProfile;

  private boolean m_bIsLoading = false;
  /**
   * Last profile given to setUserProfile. While it is null, reload shows the spinner and a header
   * click does nothing.
   */
  private SocialUser m_user = null;
  /**
   * Coin count from the last successful CoinManager.AccountResetEvent. It is written to the store
   * row subtitle when TradeCenter reports the reset succeeded.
   */
  private int m_Coins;
  private CustomPurchaseManager.PaymentListener m_Listener;
  /**
   * Cleared while the purchase upload dialog or an upload is pending, and onBackPress returns its
   * inverse. It is set true again by the dialog's close or contactUs callback and by a purchase
   * ERROR or CANCEL.
   */
  private boolean m_CanBack = true;
  /**
   * Argument key read in onAttach. When its boolean is true, onCreateView adds no LoginCheckView
   * overlay.
   */
  public static final String ISALONETAG = "IsAlone";
  //native widgets
  private View m_btnConnections;
  private View m_btnQRCode;
  private View m_btnStore;
  protected View m_btnCommunity1;
  protected View m_btnCommunity2;
  private View m_btnReferralCode;
  private View m_btnResetAccount;
  private View m_btnAppUpdate;
  private View m_btnFAQ;
  private View m_btnSettings;

  //community urls, read from resources
  protected String m_strCommunityUrl1 = "";
  /**
   * Filled in onCreate. An empty value makes the matching community row ignore clicks.
   */
  protected String m_strCommunityUrl2 = "";

  /**
   * Set through needResetAccount and consumed by the next successful GETTER profile event, which
   * then starts the reset flow once.
   */
  private boolean m_bNeedResetAccount = false;
  /**
   * Set through needShowFAQ. The next reload that passes the login check clears it and posts a
   * click on the FAQ row.
   */
  private boolean m_bShowFAQ = false;

  /**
   * Result of customAccountResetListener, stored by initRowButton instead of being set on the
   * reset row. It is only called from m_listener, after the login and service checks.
   */
  private View.OnClickListener m_listenerAccountReset = null;
  /**
   * The message, app update and FAQ branches return before the login check, so they work while
   * logged out. Every other id handled here needs a logged-in store.
   */
  private View.OnClickListener m_listener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      int nViewID = v.getId();
      if (nViewID == R.id.me_tab_profile_Message_btn)
      {
        com.gallerex.thridparty.im.action2.ImActions.openServiceChat();
        return;
      } else if (nViewID == R.id.me_tab_profile_AppUpdate_btn)
      {
        ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
        return;
      } else if (nViewID == R.id.me_tab_profile_FAQ_btn)
      {
        // Clears the FAQ dot pref, hides this row's dot at once and refreshes the main view before
        // opening the page.
        PrefCache.getInstance().putPref("FAQShowDot", "false", PrefConstants.cacheName);
        changeRowBtnMode(v, FunctionMode.NORMAL);
        ForexApplication.getInstance2().getMainActivity().refreshMainView();
        // The FAQ url is read again at click time. onCreateView hid this row when the cached url
        // was empty, so a visible row normally has a url.
        BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(PrefCache.getInstance().getCache("FAQ_Url", ""));
        return;
      }
      if (com.gallerex.core.manager.data.DataManager.getInstance().getStore().isLoggedIn())
      {
        if (nViewID == R.id.me_tab_profile_EditProfile_btn)
        {
          BaseApplication.getInstance().getNetworkManager().showView(99982, null, false);
        } else if (nViewID == R.id.me_tab_profile_Store_btn)
        {
          CustomPurchaseManager mgr = ForexApplication.getInstance2().getPurchaseManager();
          if (mgr != null)
          {
            // With purchases not yet uploaded, the upload dialog takes the place of the store, and
            // back is blocked until m_Listener's close or contactUs runs.
            if (mgr.hasNotUploadedData())
            {
              m_CanBack = false;
              mgr.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
            } else
            {
              // The STORE action returns as SelfUserEvent.callback, and that handler opens store
              // view 86007 with the loaded user.
              ForexApplication.getInstance2().getSocialManager().getSocialUserManager().loadSelfUser(CoinManager.CoinAction.STORE);
            }
            // Loading shows in both branches. It is hidden by the dialog's close or contactUs
            // callback, or by a later SelfUserEvent.
            showLoading();
          }
        } else if (nViewID == R.id.me_tab_profile_ReferralCode_btn)
        {
          Fragment_ReferralCode.changeMainView(null);
        } else if (nViewID == R.id.me_tab_profile_ResetAccount_btn)
        {
          // Reset requires a ready service connection. Otherwise only an info dialog appears and
          // no coin status is fetched.
          if (ForexApplication.getInstance2().getConnectManager().getActiveConnection().isServiceReady())
          {
            if (m_listenerAccountReset != null)
            {
              // A subclass listener runs first and the default popup flow still follows. With the
              // default customAccountResetListener this listener is null.
              m_listenerAccountReset.onClick(v);
            }
            showResetAccountPopup();
          } else
          {
            BaseApplication.getInstance().getCurrentActivity().
                    showMessage(getString(R.string.lts_cant_get_new_data_now), getString(R.string.lts_updating_stop_update_data), new ArrayList<BaseActivity.DialogButton>()
                    {{
                      add(new BaseActivity.DialogButton(R.string.lts_ok_i_got_it, "1", null));
                    }
                    }, Gravity.CENTER);
          }
        } else if (nViewID == R.id.me_tab_profile_Followers_btn)
        {
          Bundle bundle = new Bundle();
          bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWERS);
          // Followers and Following both use SocialManager.getCurrentUserId() as the target id. Groups uses BaseApplication.getInstance().getCurrentUserId()
          // instead.
          bundle.putString("UserListTargetIDTag", SocialManager.getCurrentUserId());
          bundle.putString("AppTitleTag", getString(R.string.followers));
          BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);
        } else if (nViewID == R.id.me_tab_profile_Following_btn)
        {
          Bundle bundle = new Bundle();
          bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWING);
          bundle.putString("UserListTargetIDTag", SocialManager.getCurrentUserId());
          bundle.putString("AppTitleTag", getString(R.string.following));
          BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);
        } else if (nViewID == R.id.me_tab_profile_Groups_btn)
        {
          Bundle bundle = new Bundle();
          bundle.putString("userid", BaseApplication.getInstance().getCurrentUserId());
          BaseApplication.getInstance().getNetworkManager().showView(82005, bundle, false);
        } else if (nViewID == R.id.me_tab_profile_Header_btn)
        {
          // Before the first successful profile load, m_user is null and the header click has no
          // effect.
          if (m_user != null)
          {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserTag", m_user);
            BaseApplication.getInstance().getNetworkManager().showView(99978, bundle, false);
          }
        } else if (nViewID == R.id.me_tab_profile_connection_btn)
        {
          BaseApplication.getInstance().getNetworkManager().showView(86017, null, false);
        } else if (nViewID == R.id.me_tab_profile_qr_code_btn)
        {
          BaseApplication.getInstance().getNetworkManager().showView(86018, null, false);
        }
      } else
      {
        // Any login-only row tapped while logged out opens view 70001 instead of its own target.
        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Read here, before onCreateView, so the community listener sees the final urls. An empty
    // resource string leaves the row inert.
    m_strCommunityUrl1 = BaseApplication.getInstance().getResources().getString(R.string.settings_communityUrl1);
    m_strCommunityUrl2 = BaseApplication.getInstance().getResources().getString(R.string.settings_communityUrl2);

    // Shared by the store and reset flows as the callback of showUploadedDialog. close and
    // contactUs hide the spinner and unblock back, while tryAgain changes neither.
    m_Listener = new CustomPurchaseManager.PaymentListener()
    {
      @Override
      public void tryAgain()
      {
      }

      @Override
      public void contactUs()
      {
        hideLoading();
        m_CanBack = true;
      }

      @Override
      public void close()
      {
        hideLoading();
        m_CanBack = true;
      }
    };
  }

  @Override
  public void netChange(com.gallerex.common.net.NetStateEvent netType)
  {
    // Net state changes are passed to the base class only while this page is marked visible.
    if (m_bInViewPager)
    {
      super.netChange(netType);
    }
  }

  @Override
  public boolean onBackPress()
  {
    return !m_CanBack;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    // The stored flag also gates reload in onResume. getView is null before onCreateView, so an
    // early hint only records the flag.
    m_bInViewPager = isVisibleToUser;
    if (m_bInViewPager)
    {
      View v = getView();
      if (v != null)
      {
        reload();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    // The root is kept as a ViewGroup so the LoginCheckView overlay can be added to it below.
    ViewGroup frag = (ViewGroup) inflater.inflate(R.layout.me_tab_profile_new, container, false);
    m_progressBar = (ProgressBar) frag.findViewById(R.id.me_tab_profile_progressBar);

    m_tvNickName = (TextView) frag.findViewById(R.id.me_tab_profile_header_nickname_tv);
    m_tvOrg = (TextView) frag.findViewById(R.id.me_tab_profile_Header_Org_tv);
    m_tvFollowers = (TextView) frag.findViewById(R.id.me_tab_profile_Header_Followers_tv);
    m_tvFollowing = (TextView) frag.findViewById(R.id.me_tab_profile_Header_Following_tv);
    m_tvGroups = (TextView) frag.findViewById(R.id.me_tab_profile_Header_Groups_tv);
    m_imgSex = (ImageView) frag.findViewById(R.id.me_tab_profile_Header_Sex_img);
    m_imgCountry = (ImageView) frag.findViewById(R.id.me_tab_profile_Header_Country_img);
    m_imgOrg = (ImageView) frag.findViewById(R.id.me_tab_profile_Header_Org_img);
    m_imgPhoto = (FDTImageView) frag.findViewById(R.id.me_tab_profile_Header_Photo_img);
    //for native widgets init.
    m_btnConnections = frag.findViewById(R.id.me_tab_profile_connection_btn);
    m_btnQRCode = frag.findViewById(R.id.me_tab_profile_qr_code_btn);
    m_btnStore = frag.findViewById(R.id.me_tab_profile_Store_btn);
    m_btnCommunity1 = frag.findViewById(R.id.me_tab_profile_community1_btn);
    m_btnCommunity2 = frag.findViewById(R.id.me_tab_profile_community2_btn);
    m_btnReferralCode = frag.findViewById(R.id.me_tab_profile_ReferralCode_btn);
    m_btnResetAccount = frag.findViewById(R.id.me_tab_profile_ResetAccount_btn);
    m_btnAppUpdate = frag.findViewById(R.id.me_tab_profile_AppUpdate_btn);
    m_btnFAQ = frag.findViewById(R.id.me_tab_profile_FAQ_btn);
    m_btnSettings = frag.findViewById(R.id.me_tab_profile_Settings_btn);

    // The FAQ row starts with its dot when the FAQShowDot pref is missing or true. A FAQ click
    // clears it.
    FunctionMode fMode = FunctionMode.NORMAL;
    if (PrefCache.getInstance().getPrefBool("FAQShowDot", PrefConstants.cacheName, true))
    {
      fMode = FunctionMode.DOT;
    }

    //for row btn listener.
    View.OnClickListener cListener = createCommunityListener();
    //for XML setting.
    initRowButton(m_btnCommunity1, R.drawable.icon_list_community1_link, R.string.about_me_fdt_webchat, "", FunctionMode.NORMAL, cListener);
    // Both community rows share one listener that tells them apart by view id.
    initRowButton(m_btnCommunity2, R.drawable.icon_list_community2_link, R.string.about_me_fdt_weibo, "", FunctionMode.NORMAL, cListener);

    // Rows given a null listener fall back to m_listener in initRowButton.
    initRowButton(m_btnConnections, R.drawable.ic_bind_account, R.string.me_social_connections_title, "", FunctionMode.NORMAL, null);

    // initRowButton stores this row's listener in m_listenerAccountReset rather than attaching it.
    initRowButton(m_btnResetAccount, R.drawable.icon_list_resetaccount_link, R.string.me_setting_account_reset, "", FunctionMode.NORMAL, customAccountResetListener());

    initRowButton(m_btnAppUpdate, R.drawable.ic_app_update, R.string.me_profile_app_update, "", FunctionMode.NORMAL, null);

    // The FAQ row does not go through initRowButton, so only its badge and click handler are set
    // here.
    changeRowBtnMode(m_btnFAQ, fMode);
    m_btnFAQ.setOnClickListener(m_listener);

    // Store row is always hidden.
    m_btnStore.setVisibility(View.GONE);
    frag.findViewById(R.id.me_tab_profile_Store_underline).setVisibility(View.GONE);

    // The update row is shown only when a channel update url exists.
    if (TextUtils.isEmpty(ForexApplication.getInstance2().getChannelUpdateUrl()))
    {
      m_btnAppUpdate.setVisibility(View.GONE);
      frag.findViewById(R.id.me_tab_profile_AppUpdate_underline).setVisibility(View.GONE);
    }

    // The FAQ and referral rows are hidden when their cached url is empty. Both are checked only
    // here, so a url cached later shows its row only after the view is rebuilt.
    if (PrefCache.getInstance().getCache("FAQ_Url", "").equals(""))
    {
      m_btnFAQ.setVisibility(View.GONE);
      frag.findViewById(R.id.me_tab_profile_FAQ_underline).setVisibility(View.GONE);
    }

    if (PrefCache.getInstance().getCache("Referral_Url", "").equals(""))
    {
      m_btnReferralCode.setVisibility(View.GONE);
      frag.findViewById(R.id.me_tab_profile_ReferralCode_underline).setVisibility(View.GONE);
    }



    View v;
    v = frag.findViewById(R.id.me_tab_profile_Message_btn);
    View vEP = frag.findViewById(R.id.me_tab_profile_EditProfile_btn);
    View d = v.findViewById(R.id.me_tab_profile_Message_dot);
    // Both dots start hidden, and no code in this class makes them visible again.
    d.setVisibility(View.INVISIBLE);
    d = vEP.findViewById(R.id.me_tab_profile_EditProfile_dot);
    d.setVisibility(View.INVISIBLE);

    v.setOnClickListener(m_listener);
    vEP.setOnClickListener(m_listener);
    v = frag.findViewById(R.id.me_tab_profile_Followers_btn);
    v.setOnClickListener(m_listener);
    v = frag.findViewById(R.id.me_tab_profile_Following_btn);
    v.setOnClickListener(m_listener);
    v = frag.findViewById(R.id.me_tab_profile_Groups_btn);
    v.setOnClickListener(m_listener);
    v = frag.findViewById(R.id.me_tab_profile_Header_btn);
    v.setOnClickListener(m_listener);
    // Unless the fragment is alone, a full-size LoginCheckView is added last, so it sits above
    // every other child of the root. reload continues only when LoginCheckView.updateVisibility
    // returns true for this root.
    if (!isAlone)
    {
      LoginCheckView loginCheckView = new LoginCheckView(frag.getContext());
      loginCheckView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Consumes clicks so they don't reach the views below.
        }
      });
      loginCheckView.setId(R.id.login_check_view);
      ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      frag.addView(loginCheckView, viewParam);
    }
    return frag;
  }

  /**
   * Badge state of a row. DOT shows iv_item_new_dot, NEW shows iv_item_new_icon, and NORMAL hides
   * both.
   */
  public enum FunctionMode
  {
    NORMAL, NEW, DOT
  }

  /**
   * Protected so a subclass can replace community row clicks. Ids other than the two community
   * rows are ignored.
   */
  protected View.OnClickListener createCommunityListener()
  {
    return new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        int nViewID = v.getId();
        if (nViewID == R.id.me_tab_profile_community1_btn)
        {
          if (m_strCommunityUrl1 == null || m_strCommunityUrl1.equals(""))
          {
            // if url equals null or blank, no function. 
            return;
          }
          BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(m_strCommunityUrl1);
          return;
        } else if (nViewID == R.id.me_tab_profile_community2_btn)
        {
          if (m_strCommunityUrl2 == null || m_strCommunityUrl2.equals(""))
          {
            // if url equals null or blank, no function. 
            return;
          }
          BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(m_strCommunityUrl2);
        }
      }
    };
  }

  /**
   * Hook for a subclass. A non-null listener runs on reset row clicks after the login and service
   * checks, before the default popup flow.
   */
  protected View.OnClickListener customAccountResetListener()
  {
    return null;
  }

  /**
   * The row must contain iv_item_icon, tv_item_title, tv_item_subtitle and both badge views. Every
   * shown caller passes an empty subtitle.
   */
  private void initRowButton(View v, int iconResId, int titleResId, String subTitle, FunctionMode functionMode, View.OnClickListener listener)
  {
    // An OutOfMemoryError from setting the icon is caught, so the row still gets its title, badge
    // and listener.
    try
    {
      ImageView icon = (ImageView) v.findViewById(R.id.iv_item_icon);
      icon.setImageResource(iconResId);
    } catch (OutOfMemoryError oome)
    {
      oome.printStackTrace();
    }

    TextView title = (TextView) v.findViewById(R.id.tv_item_title);
    title.setText(titleResId);
    TextView subTitleTv = (TextView) v.findViewById(R.id.tv_item_subtitle);
    subTitleTv.setText(subTitle);

    changeRowBtnMode(v, functionMode);
    // The reset row always routes through m_listener, so the login check and the isServiceReady() check
    // run before any custom listener. The custom listener is kept and only called from there.
    if (v == m_btnResetAccount)
    {
      m_listenerAccountReset = listener;
      v.setOnClickListener(m_listener);
    } else
    {
      if (listener == null)
      {
        v.setOnClickListener(m_listener);
      } else
      {
        v.setOnClickListener(listener);
      }
    }
  }

  /**
   * Reloads only once the view exists. Without a view, the next onResume reloads instead when the
   * page is visible.
   */
  @Override
  public void loginOK()
  {
    View v = getView();
    if (v != null)
    {
      reload();
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Retrieve data from arguments
    Bundle args = getArguments();
    if (args != null)
    {
      // isAlone keeps its previous value when the arguments are null or lack the key.
      if (args.containsKey(ISALONETAG))
      {
        isAlone = args.getBoolean(ISALONETAG);
      }
    }
  }

  @Override
  public void onPause()
  {
    // Unregisters from the same buses onResume registered with, so no onEvent handler here runs
    // while paused. A null purchase manager is skipped, as in onResume.
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
    CustomPurchaseManager mgr = ForexApplication.getInstance2().getPurchaseManager();
    if (mgr != null)
    {
      mgr.getEventBus().unregister(this);
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Registration comes before reload, so the UserProfileEvent that answers refreshUser is
    // received.
    ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
    ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
    CustomPurchaseManager mgr = ForexApplication.getInstance2().getPurchaseManager();
    if (mgr != null)
    {
      mgr.getEventBus().register(this);
    }
    if (m_bInViewPager)
    {
      reload();
    }
  }

  private void showLoading()
  {
    m_progressBar.setVisibility(View.VISIBLE);
  }

  private void hideLoading()
  {
    m_progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * Falls back to userid when username is null or empty. The title view and listener still get the
   * raw username.
   */
  private void setUserProfile(SocialUser user)
  {
    m_user = user;
    if (user.username != null && !user.username.equals(""))
    {
      m_tvNickName.setText(user.username);
    } else
    {
      m_tvNickName.setText(user.userid);
    }
    if (m_tvTitle != null)
    {
      m_tvTitle.setText(user.username);
    }
    if (this.m_listenerMeProfile != null)
    {
      m_listenerMeProfile.setUserName(user.username);
    }
    m_tvFollowers.setText(String.valueOf(user.numFollower));
    m_tvFollowing.setText(String.valueOf(user.numMaster));
    m_tvGroups.setText(String.valueOf(user.numGroup));
    // Country, org and photo treat null, empty and the literal string "null" alike as absent.
    if (user.country != null && !user.country.equals("") && !user.country.equals("null"))
    {
      String name = user.country.toLowerCase();
      // The lower-cased country is looked up as a drawable name. For example, a country of "US"
      // looks for a drawable named "us".
      m_imgCountry.setImageResource(com.gallerex.core.manager.resource.ResourceCache.getDrawableId(BaseApplication.getInstance(), name));
    } else
    {
      m_imgCountry.setImageDrawable(null);
    }
    if (user.org != null && !user.org.equals("") && !user.org.equals("null"))
    {
      m_imgOrg.setVisibility(View.VISIBLE);
      m_tvOrg.setText(user.org);
    } else
    {
      m_imgOrg.setVisibility(View.INVISIBLE);
      m_tvOrg.setText("");
    }
    if (user.servingUrl != null && !user.servingUrl.equals("") && !user.servingUrl.equals("null"))
    {
      int size = 200;
      m_imgPhoto.setImageUrl(user.servingUrl, size);
    } else
    {
      m_imgPhoto.setImageURI((android.net.Uri) null);
    }
    // A null sex, or one other than M or F, leaves the icon as it was from the layout or the
    // previous user.
    if (user.sex != null)
    {
      if (user.sex.equals("M"))
      {
        m_imgSex.setVisibility(View.VISIBLE);
        m_imgSex.setImageResource(R.drawable.icon_gender_male);
      } else if (user.sex.equals("F"))
      {
        m_imgSex.setVisibility(View.VISIBLE);
        m_imgSex.setImageResource(R.drawable.icon_gender_female);
      }

    }
  }

  /**
   * The work is posted with runOnUiThread because it touches views. Both outcomes end with
   * navigateBack.
   */
  public void onEvent(final TradeCenter.AccountResetEvent e)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if (e.success)
          {
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.me_setting_account_reset_success));
            TextView coin = (TextView) m_btnStore.findViewById(R.id.tv_item_subtitle);
            // The subtitle is built as "(%d %s)". With m_Coins at 5 it reads "(5 " followed by the
            // me_profile_coins text and ")".
            coin.setText(String.format("(%d %s)", m_Coins, getResources().getString(R.string.me_profile_coins)));
          } else
          {
            String defaultMsg = BaseApplication.getInstance().getResources().getString(R.string.me_setting_account_reset_err);
            // A null or empty server message falls back to the default error text.
            String msg = e.msg != null && !e.msg.equals("") ? e.msg : defaultMsg;
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, msg);
          }
          ForexApplication.getInstance2().getNetworkManager().navigateBack();
        }
      });
    }
  }

  public void onEvent(SocialUserManager.UserProfileEvent e)
  {
    // Only GETTER results are handled. Other action types leave the spinner as it is.
    if (e.type == SocialProfileManager.DataActionType.GETTER)
    {
      Activity activity = getActivity();
      View v = getView();
      if (activity == null || v == null)
      {
        // With no activity or view there is nothing to fill, but the spinner is still hidden.
        hideLoading();
        return;
      } else
      {
        if (e.status == SocialManager.ResultState.SUCCESS)
        {
          SocialUser user = e.user;
          setUserProfile(user);
          // A reset requested through needResetAccount waits for a successful profile load, and
          // the flag is cleared first so it runs only once.
          if (m_bNeedResetAccount)
          {
            m_bNeedResetAccount = false;
            showResetAccountPopup();
          }
        }
        // Hidden on failure too, in which case the header keeps the last profile shown.
        hideLoading();
      }
    }

  }

  public void onEvent(CustomPurchaseManager.ProductsEvent msg)
  {
  }

  public void onEvent(CustomPurchaseManager.PurchaseEvent e)
  {
    FragmentActivity ac = getActivity();
    if (ac != null)
    {
      if (e.status == CustomPurchaseManager.ResultStatus.SUCCESS)
      {
        // Success starts an UPLOAD request. Loading and m_CanBack stay set until the SelfUserEvent or dialog
        // callback.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().loadSelfUser(CoinManager.CoinAction.UPLOAD);
      } else if (e.status == CustomPurchaseManager.ResultStatus.ERROR)
      {
        Toast.makeText(ac, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
        hideLoading();
        m_CanBack = true;
      } else if (e.status == CustomPurchaseManager.ResultStatus.CANCEL)
      {
        hideLoading();
        m_CanBack = true;
      } else if (e.status == CustomPurchaseManager.ResultStatus.UNDONE)
      {
        // UNDONE reopens the upload dialog and blocks back. The spinner stays until the dialog's
        // close or contactUs callback.
        m_CanBack = false;
        e.manager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
      }
    }
  }

  /**
   * Answers the RESETACCOUNT fetch from showResetAccountPopup. On success it opens
   * Popup_ResetAccount with the coin status and the market for e.extra, and the spinner is hidden
   * for any status or action.
   */
  public void onEvent(CoinManager.CoinStatusEvent e)
  {
    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      if (e.status == SocialManager.ResultState.SUCCESS)
      {
        if (e.action == CoinManager.CoinAction.RESETACCOUNT)
        {
          Popup_ResetAccount popUp = new Popup_ResetAccount(activity);
          popUp.show(e.coinStatus, com.gallerex.core.manager.data.DataManager.getInstance().getQuoteManager().getMarket(e.extra));
        }
      }

      hideLoading();
    }
  }

  /**
   * Answers loadSelfUser. STORE opens view 86007 with the user, and UPLOAD writes e.user.coins to
   * the store row subtitle, so 12 coins gives "(12 " plus the coins text and ")".
   */
  public void onEvent(SocialUserManager.SelfUserEvent e)
  {
    if (getActivity() != null)
    {
      if (e.status == SocialManager.ResultState.SUCCESS)
      {
        if (e.callback == CoinManager.CoinAction.STORE)
        {
          Bundle bundle = new Bundle();
          bundle.putSerializable("UserCoinTag", e.user);
          BaseApplication.getInstance().getNetworkManager().showView(86007, bundle, false);
        } else if (e.callback == CoinManager.CoinAction.UPLOAD)
        {
          TextView coin = (TextView) m_btnStore.findViewById(R.id.tv_item_subtitle);
          coin.setText(String.format("(%d %s)", e.user.coins, getResources().getString(R.string.me_profile_coins)));
        }
      }
      hideLoading();
    }
  }

  /**
   * A successful reset with data is passed to the order manager with the coin id and the market
   * for e.accountId. The new coin count is kept for the TradeCenter success message, and any other
   * outcome shows a toast and navigates back.
   */
  public void onEvent(CoinManager.AccountResetEvent e)
  {
    FragmentActivity ac = getActivity();

    if (ac != null)
    {
      if (e.status == SocialManager.ResultState.SUCCESS && e.reset != null)
      {
        ForexApplication.getInstance2().getDataManager().getOrderManager().resetAccount(e.reset.coin_id, com.gallerex.core.manager.data.DataManager.getInstance().getQuoteManager().getMarket(e.accountId));
        // m_Coins is used only when TradeCenter.AccountResetEvent later reports success.
        m_Coins = Integer.valueOf(e.reset.coin_num);
      } else
      {
        Toast.makeText(ac, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
        ForexApplication.getInstance2().getNetworkManager().navigateBack();
      }
    }
  }

  /**
   * On success, opens list view 85002 with the received users, typed with the followers text for
   * FOLLOWERS and the masters text for any other mode. m_bIsLoading is cleared whatever the
   * status.
   */
  public void onEvent(SocialProfileManager.UserListEvent e)
  {
    m_bIsLoading = false;
    SocialManager.ResultState status = e.status;
    final ArrayList userList = e.users;
    final SocialProfileManager.UserListMode followMode = e.listType;
    Activity activity = getActivity();
    if (activity != null && status == SocialManager.ResultState.SUCCESS)
    {
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {

          Bundle bundle = new Bundle();
          bundle.putSerializable("users", userList);

          if (followMode == SocialProfileManager.UserListMode.FOLLOWERS)
          {
            bundle.putString("type", getString(R.string.followers));
          } else
          {
            bundle.putString("type", getString(R.string.masters));
          }

          BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);
          hideLoading();
        }
      });
    } else
    {
      hideLoading();
    }
  }

  /**
   * With unuploaded purchases, the upload dialog runs first with back blocked. Otherwise the coin
   * status for the current market code is fetched with RESETACCOUNT, and CoinStatusEvent opens the
   * popup. Without a purchase manager nothing happens, not even the spinner.
   */
  private void showResetAccountPopup()
  {
    CustomPurchaseManager mgr = ForexApplication.getInstance2().getPurchaseManager();

    if (mgr != null)
    {
      if (mgr.hasNotUploadedData())
      {
        m_CanBack = false;
        mgr.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
      } else
      {
        String acc = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketCode();
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().fetchCoinStatus(CoinManager.CoinAction.RESETACCOUNT, acc);
      }

      showLoading();
    }
  }

  @Override
  public void needShowGuide()
  {
  }

  @Override
  public void needShowFAQ()
  {
    m_bShowFAQ = true;
  }

  @Override
  public void needResetAccount(boolean boo)
  {
    m_bNeedResetAccount = boo;
  }

  /**
   * Public so the FAQ click can clear its own badge. Every FunctionMode value sets both badge
   * views, so a row never keeps a stale badge.
   */
  public void changeRowBtnMode(View rowV, FunctionMode fMode)
  {
    if (fMode == FunctionMode.DOT)
    {
      rowV.findViewById(R.id.iv_item_new_dot).setVisibility(View.VISIBLE);
      rowV.findViewById(R.id.iv_item_new_icon).setVisibility(View.INVISIBLE);
    } else if (fMode == FunctionMode.NEW)
    {
      rowV.findViewById(R.id.iv_item_new_dot).setVisibility(View.INVISIBLE);
      rowV.findViewById(R.id.iv_item_new_icon).setVisibility(View.VISIBLE);
    } else
    {
      rowV.findViewById(R.id.iv_item_new_dot).setVisibility(View.INVISIBLE);
      rowV.findViewById(R.id.iv_item_new_icon).setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean isFuelMode()
  {
    return false;
  }

  public void showPopupFuel()
  {
  }

  /**
   * Does nothing unless LoginCheckView.updateVisibility returns true for the root. The spinner
   * shows only before the first profile, and refreshUser is requested only while logged in, with
   * its UserProfileEvent hiding the spinner.
   */
  private void reload()
  {
    if (LoginCheckView.updateVisibility(getView()))
    {
      if (m_ImgSetting != null && m_ImgLearnMore != null)
      {
        m_ImgSetting.setVisibility(View.VISIBLE);
        m_ImgLearnMore.setVisibility(View.VISIBLE);
      }
      if (m_bShowFAQ)
      {
        m_bShowFAQ = false;
        if (m_btnFAQ != null)
        {
          // Posted so the click runs after the current message, through m_listener like a real
          // tap.
          m_btnFAQ.post(new Runnable()
          {

            @Override
            public void run()
            {
              m_btnFAQ.performClick();
            }
          });
        }

      }
      if (m_user == null)
      {
        showLoading();
      }
      if (com.gallerex.core.manager.data.DataManager.getInstance().getStore().isLoggedIn())
      {
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(SocialManager.getCurrentUserId());
      }
    }
  }

  /**
   * The listener receives the username on every later setUserProfile call, and null stops those
   * calls.
   */
  @Override
  public void setIMeProfile(IMeProfile.MeProfileListener l)
  {
    m_listenerMeProfile = l;
  }

}
