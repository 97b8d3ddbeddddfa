/*
 * Shows the contest web page in the app's web container and handles the page's custom URLs for
 * joining a contest and for the "mycontest" callback. onCreateView builds the page address from
 * the API base and the fragment arguments, putQueryParameter adds fresh client parameters to it,
 * and load sends it with matching headers. A join request from the page starts getContestRule: it
 * sets up promises for the contest rule, the user profile and possibly the account value, then
 * fires the requests. Event-bus handlers, registered only between onResume and onPause, resolve or
 * reject those promises. When they all resolve, JoinContest.checkValid decides whether to join,
 * open a profile view, or offer an account reset.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseActivity.DialogButton.DismissCallback;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_ResetAccount;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.ContestRule;
import com.gallerex.web.manager.data.DialogDeepLinkButton;
import com.gallerex.web.manager.data.request.JoinContes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

public class Fragment_Discover_Contests_Web extends Fragment_WebView {
  /**
   * Argument key for an optional extra path segment, appended after "mobile/contest" when the page
   * URL is built.
   */
  public static final String CONTESTS_PATH = "contest_path";
  /**
   * Key for the contest id, used both in the page's join URL query and in the Bundle passed to the
   * profile view.
   */
  public static final String CONTESTS_WEB_CONTEST_ID_TAG = "contestid";
  /**
   * Key for the market, read from deep-link and join URLs and from the fragment arguments.
   */
  public static final String CONTESTS_WEB_MARKET_DEEP_LINK_TAG = "mkt";
  /**
   * Rejection reason used when back is pressed while the account value is still awaited; the join
   * failure callback shows no message for it.
   */
  public static final String CONTESTS_WEB_CONTEST_BACK = "CONTESTS_WEB_CONTEST_BACK";
  /**
   * Rejection reason for a market whose connection service is not ready; the join failure callback
   * turns it into the lts_updating_stop_contest message.
   */
  public static final String CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE =
      "CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE";
  /**
   * When true, getContestRule treats the user as logged in whatever the store reports.
   */
  boolean m_Test = false;
  /**
   * Same object as the superclass's m_wv, set in onCreateView and set to null in onDestroyView.
   */
  private FDTWebContainer m_webContainer;

  private FDTTextView m_FdtTvTitle;

  /**
   * Pending while a join check waits for the user profile; resolved or rejected by the
   * UserProfileEvent handler.
   */
  private DeferredObject<SocialUser, String, Void> m_PromiseSocialUser;
  /**
   * Carries the JoinContest, so the ContestRuleEvent handler can match the incoming rule against
   * the requested contest id.
   */
  private ContestDeferredObject<JoinContest, ContestRule, String, Void> m_PromiseContestRule;
  /**
   * Set only when the account value is not yet known. Account.RefreshEvent resolves it; the block
   * events or back press reject it.
   */
  private ContestDeferredObject<JoinContest, JoinContest, String, Void> m_PromiseAccountValue;

  /**
   * A DeferredObject that also holds a payload of type Data. Event handlers can then read the
   * request's context straight from the pending promise.
   */
  public class ContestDeferredObject<Data, D, F, P> extends DeferredObject<D, F, P> {
    private Data m_Data;

    ContestDeferredObject() {}

    ContestDeferredObject(Data pData) {
      m_Data = pData;
    }

    public Data getData() {
      return m_Data;
    }

    public void setData(Data pData) {
      m_Data = pData;
    }
  }

  /**
   * Runs when a button from a server-sent join-failure dialog is dismissed, acting on the button's
   * link.
   */
  public class DialogDeepLinkButtonBeforeDismissListener
      implements BaseActivity.DialogButton.DismissCallback {
    private DialogDeepLinkButton m_DialogDeepLinkButton;

    public DialogDeepLinkButtonBeforeDismissListener(DialogDeepLinkButton pDialogDeepLinkButton) {
      m_DialogDeepLinkButton = pDialogDeepLinkButton;
    }

    @Override
    public void beforeDismiss() {
      // A link whose path has a "resetaccount" segment starts resetAccount for its mkt parameter,
      // and does nothing if that parameter is missing or empty. Any other link is opened through
      // the network manager. Any exception from parsing or opening is swallowed, so dismissing the
      // dialog always goes on.
      try {
        final Uri l_Uri = Uri.parse(m_DialogDeepLinkButton.link);
        if (l_Uri.getPathSegments().contains("resetaccount")) {
          final String l_Market = l_Uri.getQueryParameter(CONTESTS_WEB_MARKET_DEEP_LINK_TAG);
          if (l_Market != null && !l_Market.isEmpty()) {
            resetAccount(l_Market);
          }
        } else {
          BaseApplication.getInstance().getNetworkManager().openUrl(l_Uri.toString());
        }
      } catch (Exception l_E) {
        // ignored
      }
    }
  }

  /**
   * Holds everything a join decision needs: ids taken from the page's URL, profile fields copied
   * from the SocialUser, the contest rule and the account value. m_CheckField collects the names
   * of the conditions that failed, and joinContes sends them with the request.
   */
  public class JoinContest implements Serializable {
    public String m_ContestId;
    public String m_market;
    public String m_IsVerified;
    public String m_Phone;
    public String m_School_key;
    public String m_School_name;
    public ArrayList<String> m_CheckField = new ArrayList<String>();
    public ContestRule m_ContestRule;
    public long m_AccountValue;
    /**
     * Set by checkValid when the account value is below the rule's least money; it then decides
     * whether a reset dialog is offered.
     */
    boolean m_NeedResetAccount = false;

    /**
     * The max-money check runs first and stops everything else. Example: max 1000000 and account
     * 1200000 gives the join-failure message with the formatted max, and no join. A rule max of
     * Long.MAX_VALUE means no upper limit. When this check passes, the phone, school, verification
     * and least-money conditions are gathered, and then one outcome is chosen.
     */
    public void checkValid() {
      if (m_ContestRule.getMaxMoney() < Long.MAX_VALUE && m_AccountValue >= m_ContestRule.getMaxMoney()) {
        final String l_title =
            BaseApplication.getInstance().getString(R.string.discover_contest_join_fail_title);
        String l_msg =
            BaseApplication.getInstance().getString(R.string.discover_contest_join_cond_max_money);
        l_msg = String.format(l_msg, CommonUtils.addThousandsSeparator(m_ContestRule.getMaxMoney() + ""));
        BaseApplication.getInstance().getCurrentActivity().showMessage(l_title, l_msg, Gravity.CENTER);
      } else {

        final Bundle l_Bundle = new Bundle();
        // A phone counts as missing when it is null, empty or the literal text "null", which can
        // come from the profile data.
        if (m_Phone == null || m_Phone.equals("") || m_Phone.equals("null")) {
          l_Bundle.putBoolean("NEED_BIND_PHONE", true);
          m_CheckField.add("join_cond_has_phone");
        }
        // School is required only when the rule's flag is exactly "Y"; any other value, including
        // null, skips this check.
        if ("Y".equals(m_ContestRule.join_cond_has_school)) {
          if (m_School_key == null || m_School_key.equals("") || m_School_key.equals("null")) {
            m_CheckField.add("join_cond_has_school");
            l_Bundle.putBoolean("NEED_EDIT_SCHOOL", true);
          }
        }
        if ("Y".equals(m_ContestRule.join_cond_school_checking_before)) {
          if (m_IsVerified == null || m_IsVerified.equals("") || m_IsVerified.equals("null")) {
            m_CheckField.add("join_cond_school_checking_before");
            l_Bundle.putBoolean("NEED_VERIFY", true);
          } else {
            // Only the values 1 and 2 count as verified, in either integer text ("1") or decimal
            // text ("1.0"). Any other value adds the check field and asks for verification.
            if (!m_IsVerified.equals("2") && !m_IsVerified.equals("2.0")
                && !m_IsVerified.equals("1") && !m_IsVerified.equals("1.0")) {
              m_CheckField.add("join_cond_school_checking_before");
              l_Bundle.putBoolean("NEED_VERIFY", true);
            }
          }
        }
        // This check is skipped when the account value is 0, which is the case when the pipe
        // resolved without fetching it because the rule had no limits. Example: least 50000 and
        // account 30000 needs a reset; account 60000 passes.
        if (m_AccountValue != 0 && m_ContestRule.getLeastMoney() > 0 && m_AccountValue < m_ContestRule.getLeastMoney()) {
          m_CheckField.add("join_cond_least_money");
          m_NeedResetAccount = true;
        }
        // The Bundle holds only profile flags, so it is non-empty only when phone, school or
        // verification is missing. The contest id and any reset details are added so the opened
        // view has the whole context.
        if (!l_Bundle.isEmpty()) {
          l_Bundle.putString(CONTESTS_WEB_CONTEST_ID_TAG, m_ContestId);
          if (m_NeedResetAccount) {
            l_Bundle.putString("NEED_RESET_ACCOUNT", m_market);
            l_Bundle.putString("NEED_RESET_ACCOUNT_LEAST_MONEY", String.valueOf(m_ContestRule.getLeastMoney()));
          }
          final boolean l_NeedBindPhone = l_Bundle.getBoolean("NEED_BIND_PHONE", false);
          final boolean l_NeedEditSchool = l_Bundle.getBoolean("NEED_EDIT_SCHOOL", false);
          // A missing phone or school opens view 66662 at once. When only verification is missing,
          // a dialog first asks whether to verify now or later.
          if (l_NeedBindPhone || l_NeedEditSchool) {
            BaseApplication.getInstance().getNetworkManager().showView(66662, l_Bundle, false);
          } else {
            final String l_Title =
                BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_title);
            final String lStr =
                BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_msg);
            final String rStr =
                BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_later);
            final String lBtnStr =
                BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_verify_now);
            final ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
            // On the "later" button, a needed reset shows the least-money dialog that offers a
            // reset. Otherwise the join goes ahead, with the verification name already in
            // m_CheckField.
            DialogButton dBtn =
                new DialogButton(rStr, "0", new DismissCallback() {
                  @Override
                  public void beforeDismiss() {
                    if (m_NeedResetAccount) {
                      final String l_Title = BaseApplication.getInstance().getString(R.string.discover_contest_join_fail_title);
                      final String l_Msg = "" + String.format(BaseApplication.getInstance()
                          .getString(R.string.discover_contest_join_cond_less_money), CommonUtils.addThousandsSeparator(m_ContestRule.getLeastMoney() + ""));
                      final String l_Cancel = BaseApplication.getInstance()
                          .getString(R.string.popup_reset_account_cancel);
                      final String l_Ok =
                          BaseApplication.getInstance().getString(R.string.discover_contest_join_reset_account);
                      final ArrayList<DialogButton> l_Buttons = new ArrayList<DialogButton>();
                      l_Buttons.add(new DialogButton(l_Cancel, "0", null));
                      l_Buttons.add(new DialogButton(l_Ok, "0",
                          new DismissCallback() {
                            @Override
                            public void beforeDismiss() {
                              resetAccount(m_market);
                            }
                          }));
                      BaseApplication.getInstance().getCurrentActivity().showMessage(l_Title, l_Msg, l_Buttons, Gravity.CENTER);
                    } else {
                      joinContes(JoinContest.this);
                    }
                  }
                });
            buttons.add(dBtn);
            // On the "verify now" button, view 66662 opens with the same Bundle.
            dBtn =
                new DialogButton(lBtnStr, "0", new DismissCallback() {
                  @Override
                  public void beforeDismiss() {
                    BaseApplication.getInstance().getNetworkManager().showView(66662, l_Bundle, false);
                  }
                });
            buttons.add(dBtn);
            BaseApplication.getInstance().getCurrentActivity().showMessage(l_Title, lStr, buttons, Gravity.CENTER);
          }
        } else if (m_NeedResetAccount) {
          final String l_Title = BaseApplication.getInstance().getString(R.string.discover_contest_join_fail_title);
          final String l_Msg = "" + String.format(BaseApplication.getInstance()
              .getString(R.string.discover_contest_join_cond_less_money), CommonUtils.addThousandsSeparator(m_ContestRule.getLeastMoney() + ""));
          final String l_Cancel = BaseApplication.getInstance()
              .getString(R.string.popup_reset_account_cancel);
          final String l_Ok =
              BaseApplication.getInstance().getString(R.string.discover_contest_join_reset_account);
          final ArrayList<DialogButton> l_Buttons = new ArrayList<DialogButton>();
          l_Buttons.add(new DialogButton(l_Cancel, "0", null));
          l_Buttons.add(new DialogButton(l_Ok, "0",
              new DismissCallback() {
                @Override
                public void beforeDismiss() {
                  resetAccount(m_market);
                }
              }));
          BaseApplication.getInstance().getCurrentActivity().showMessage(l_Title, l_Msg, l_Buttons, Gravity.CENTER);
        } else {
          // Every condition passed, so the join request is sent straight away.
          joinContes(this);
        }
      }
    }
  };

  /**
   * The last validated join. onResume uses it to join after settings are completed, and a
   * successful account reset uses it to join as well. It is cleared when the join check fails.
   */
  private JoinContest m_JoinContest;
  /**
   * Receives the web history in onDestroyView; a non-empty Bundle makes onCreateView restore that
   * history instead of rebuilding the URL.
   */
  private Bundle m_StateBundle = new Bundle();

  // Collects the contest rule, the user profile and the account value, then validates the join
  private void getContestRule(Uri uri) {
    // Without the mkt parameter nothing happens at all, not even a login prompt.
    final String market = uri.getQueryParameter(CONTESTS_WEB_MARKET_DEEP_LINK_TAG);
    if (market != null && !market.isEmpty()) {
      boolean l_LoggedIn =
          DataManager.getInstance().getStore().isLoggedIn();
      if (m_Test) {
        l_LoggedIn = true;
      }
      if (l_LoggedIn) {
        // The loading bar is hidden again by either failure callback or by the done callback.
        showLoading();
        final JoinContest l_JoinContest = new JoinContest();
        l_JoinContest.m_ContestId = uri.getQueryParameter(CONTESTS_WEB_CONTEST_ID_TAG);
        l_JoinContest.m_market = market;
        // Already resolved below with the new JoinContest, so the pipe can find that object among
        // the combined results.
        final DeferredObject<JoinContest, String, Void> l_Promise = new DeferredObject<JoinContest, String, Void>();
        // getContestRule
        m_PromiseContestRule = new ContestDeferredObject<JoinContest, ContestRule, String, Void>(
            l_JoinContest);
        // getSocialUser
        m_PromiseSocialUser =
            new DeferredObject<SocialUser, String, Void>();

        // when() combines the three promises. The first FailCallback receives the first rejection
        // and only hides the loading bar; the DonePipe runs once all three resolve.
        new AndroidDeferredManager()
            .when(l_Promise, m_PromiseContestRule, m_PromiseSocialUser)
            .fail(new FailCallback<OneReject>() {
              @Override
              public void onFail(OneReject pOneReject) {
                hideLoading();
              }
            })
            .then(new DonePipe<MultipleResults, JoinContest, String, Void>() {
              @Override
              public Promise<JoinContest, String, Void> pipeDone(
                  MultipleResults pResults) {
                // Two passes over the results: the first finds the JoinContest, and the second
                // fills it. Filling therefore does not depend on the order of the results.
                JoinContest l_JoinContestOut = null;
                for (final OneResult l_F : pResults) {
                  final Object l_Result = l_F.getResult();
                  if (l_Result != null && l_Result instanceof JoinContest) {
                    l_JoinContestOut = (JoinContest) l_Result;
                  }
                }
                for (final OneResult l_F : pResults) {
                  final Object l_Result = l_F.getResult();
                  if (l_Result != null) {
                    if (l_Result instanceof ContestRule) {
                      l_JoinContestOut.m_ContestRule = (ContestRule) l_Result;
                    }
                    if (l_Result instanceof SocialUser) {
                      final SocialUser l_SocialUser = (SocialUser) l_Result;
                      l_JoinContestOut.m_Phone = l_SocialUser.phone;
                      l_JoinContestOut.m_School_key = l_SocialUser.school_key;
                      l_JoinContestOut.m_School_name = l_SocialUser.school_name;
                      l_JoinContestOut.m_IsVerified = l_SocialUser.is_verified;
                    }
                  }
                }
                final ContestDeferredObject<JoinContest, JoinContest, String, Void> l_Out =
                    new ContestDeferredObject<JoinContest, JoinContest, String, Void>(
                        l_JoinContestOut);
                // A rule with no max (Long.MAX_VALUE) and no least money (0 or less) needs no
                // account value, so the pipe resolves at once with m_AccountValue left at 0.
                if (l_JoinContestOut.m_ContestRule.getMaxMoney() >= Long.MAX_VALUE
                    && l_JoinContestOut.m_ContestRule.getLeastMoney() <= 0) {
                  l_Out.resolve(l_Out.getData());
                } else {
                  // getAccountValue
                  final MarketQuotes l_Quote =
                      DataManager
                          .getInstance()
                          .getQuoteManager()
                          .getMarket(l_JoinContestOut.m_market);
                  // If the market is ready but its service is not, the pipe rejects. If the
                  // service is ready and the account shows a positive total, the pipe resolves.
                  // Otherwise the promise waits in m_PromiseAccountValue for a RefreshEvent.
                  if (ForexApplication.getInstance2().getConnectManager().isMarketReady(l_Quote)) {
                    if (!ForexApplication.getInstance2().getConnectManager().getConnectionFor(l_Quote).isServiceReady()) {
                      l_Out.reject(CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE);
                    } else {
                      final Account l_Account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccount("", l_JoinContestOut.m_market);
                      if (l_Account != null && l_Account.getTotalValue() > 0) {
                        // The cast drops the fraction, for example 12345.67 becomes 12345.
                        l_JoinContestOut.m_AccountValue = (long)l_Account.getTotalValue();
                        l_Out.resolve(l_Out.getData());
                      } else {
                        m_PromiseAccountValue = l_Out;
                      }
                    }
                  } else {
                    m_PromiseAccountValue = l_Out;
                  }
                  // a market other than the active one is linked (and logged in) so its account arrives
                  ForexApplication.getInstance2().getConnectManager().linkMarket(l_Quote);
                }
                // The done and fail callbacks below follow this promise, whether it was resolved
                // here or is still waiting for an event.
                return l_Out;
              }
            }).done(new DoneCallback<JoinContest>() {
                      @Override
                      public void onDone(JoinContest pJoinContest) {
                        // Keeps the result, so onResume or an account reset can still join with it
                        // after checkValid sends the user elsewhere.
                        m_JoinContest = pJoinContest;
                        m_JoinContest.checkValid();
                        hideLoading();
                      }}).fail(new FailCallback<String>() {
                        @Override
                        public void onFail(String pAggregateException) {
                          // Only the service-not-ready reason produces a message; other reasons,
                          // such as back, just hide the loading bar.
                          m_JoinContest = null;
                          if (CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE.equals(pAggregateException)) {
                            final String message = BaseApplication.getInstance().getString(R.string.lts_updating_stop_contest);
                            BaseApplication.getInstance().getCurrentActivity().showMessage(null, message, Gravity.CENTER);
                          }
                          hideLoading();
                        }
                      });
        // Resolved only after the whole chain is wired. The contest rule and the user profile are
        // then requested, and their replies come back as ContestRuleEvent and UserProfileEvent.
        l_Promise.resolve(l_JoinContest);

        // getContestRule
        ForexApplication
            .getInstance2()
            .getSocialManager()
            .getBaseManager()
            .fetchContestRule(l_JoinContest.m_ContestId, l_JoinContest.m_market);
        // getSocialUser
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
        .refreshUser(BaseApplication.getInstance().getCurrentUserId());
      } else {
        // A user who is not logged in is sent to view 70001 instead.
        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
      }
    }
  }

  /**
   * Sends the join request with the contest id, the client version as protocol, the account value
   * as decimal text ("0" when it was never fetched) and the collected check fields. The reply
   * arrives as WebManager.JoinEvent.
   */
  private void joinContes(JoinContest pJoinContest) {
    final JoinContes l_Request = new JoinContes();
    l_Request.contest_id = pJoinContest.m_ContestId;
    l_Request.protocol = BaseApplication.getInstance().getClientVersion();
    l_Request.account_value = String.valueOf(pJoinContest.m_AccountValue);
    l_Request.checkField = pJoinContest.m_CheckField;
    ForexApplication
        .getInstance2()
        .getSocialManager()
        .getBaseManager()
        .joinContest(l_Request, pJoinContest.m_market);
  }

  /**
   * If the market's service is not ready, the user is told so and nothing else happens. Otherwise
   * the coin status for a RESETACCOUNT action is fetched, and the CoinStatusEvent handler then
   * shows the reset popup.
   */
  public void resetAccount(String market) {
    final MarketQuotes l_Quote =
        DataManager.getInstance().getQuoteManager().getMarket(market);

    if (!ForexApplication.getInstance2().getConnectManager().getConnectionFor(l_Quote).isServiceReady()) {
      final String title = getString(R.string.lts_cant_get_new_data_now);
      final String msg = getString(R.string.lts_updating_stop_update_data);
      final ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
      DialogButton dBtn =
          new DialogButton(R.string.lts_ok_i_got_it, "1", null);
      buttons.add(dBtn);
      BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, buttons, Gravity.CENTER);
    } else {
      ForexApplication
          .getInstance2()
          .getSocialManager()
          .getTransactionManager()
          .fetchCoinStatus(CoinManager.CoinAction.RESETACCOUNT, market);
    }
  }

  /**
   * Once the active connection is logged in, the page's JavaScript function named by the callback
   * query parameter is called with six quoted arguments: an empty string, the client version,
   * "android", the custom value for the current URL, the country and the language name. For
   * example, callback=cb gives javascript:cb('','<version>','android',...).
   */
  private void mycontest(Uri uri) {
    final ConnectManager l_Connection =
        ForexApplication.getInstance2().getConnectManager().getActiveConnection();
    final boolean l_IsLoggedIn = l_Connection.isLoggedIn();
    final boolean l_IsLoggingIn = l_Connection.isLoggingIn();
    if (l_IsLoggedIn) {
      final String l_Url = BaseApplication.getInstance().getCustomValue(m_webContainer.getUrl());
      final ArrayList<String> l_Params = new ArrayList<String>();
      l_Params.add("''");
      l_Params.add("'" + BaseApplication.getInstance().getClientVersion() + "'");
      l_Params.add("'" + "android" + "'");
      l_Params.add("'" + l_Url + "'");
      l_Params.add("'" + DataManager.getInstance().getStore().getCountry() + "'");
      l_Params.add("'" + AppSettings.getLanguage2().name() + "'");
      final String callback = "javascript:" + uri.getQueryParameter("callback") + "(" + CommonUtils.joinStrings(l_Params, ",") + ")";
      LogUtils.debug(
          "[Fragment_Discover_Contests_Web]", callback);
      m_webContainer.loadPlainUrl(callback);
    } else if (l_IsLoggingIn) {
      new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.login_msg));
    } else {
      BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The container comes from the superclass, which must have created m_wv in super.onCreateView
    // above.
    m_webContainer = m_wv;
    m_webContainer.setShowProgress(false);
    m_webContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);

    if (NetworkStateHelper.isNetworkConnected(getActivity())) {
      // Online: default cache behaviour
      m_webContainer.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      // Offline: use cached content where available
      m_webContainer.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    // An empty state Bundle means first creation, so the URL is built from the arguments.
    // Otherwise the web history saved in onDestroyView is restored.
    if (m_StateBundle.isEmpty()) {
      final Bundle l_Bundle = getArguments();
      // The base is the API URL with "/apis/" removed. Example: base "B/apis/" with path "rank"
      // and contest id 7 gives "B/mobile/contest/rank/?contest_id=7".
      final Uri.Builder l_Uri = Uri.parse(BaseActivity.getApiUrl().replace("/apis/", "")).buildUpon();
      String l_UrlPath = "";
      l_Uri.appendPath("mobile");
      l_Uri.appendPath("contest");
      if (l_Bundle != null) {
        l_UrlPath = l_Bundle.getString(CONTESTS_PATH);
        // Each argument is removed once read, so a later rebuild from the same Bundle falls back
        // to the defaults.
        l_Bundle.remove(CONTESTS_PATH);
      }
      if (!TextUtils.isEmpty(l_UrlPath)) {
        l_Uri.appendPath(l_UrlPath);
      }
      // An empty segment adds the trailing slash after the last path part.
      l_Uri.appendPath("");
      String l_ContestId = "";
      if (l_Bundle != null) {
        l_ContestId = l_Bundle.getString(CONTESTS_WEB_CONTEST_ID_TAG);
        l_Bundle.remove(CONTESTS_WEB_CONTEST_ID_TAG);
      }
      if (!TextUtils.isEmpty(l_ContestId)) {
        l_Uri.appendQueryParameter("contest_id", l_ContestId);
      }
      String l_Market = "";
      if (l_Bundle != null) {
        l_Market = l_Bundle.getString(CONTESTS_WEB_MARKET_DEEP_LINK_TAG);
        l_Bundle.remove(CONTESTS_WEB_MARKET_DEEP_LINK_TAG);
      }
      if (!TextUtils.isEmpty(l_Market)) {
        l_Uri.appendQueryParameter("market", l_Market);
      }
      // Client parameters are added before loading, so they come after contest_id and market in
      // the query.
      load(putQueryParameter(l_Uri.build()));
    } else {
      m_webContainer.restoreHistory(m_StateBundle);
    }
    m_webContainer.setZoomEnable(false);
    m_webContainer.bringToFront();
    return view;
  }

  /**
   * The headers repeat the values sent in the query; x-token carries the country code, the same
   * value as the token parameter. x-market is sent only when the URL has a market.
   */
  private void load(Uri uri) {
    final HashMap<String, String> l_Header = new HashMap<String, String>();
    final BaseApplication l_BaseApplication = BaseApplication.getInstance();
    l_Header.put("x-token", l_BaseApplication.getCountryCode());
    l_Header.put("x-language", AppSettings.getLanguage2().name());
    l_Header.put("x-country", DataManager.getInstance().getStore().getCountry());
    final String l_Market = uri.getQueryParameter("market");
    if (!TextUtils.isEmpty(l_Market)) {
      l_Header.put("x-market", l_Market);
    }
    // the query carries the token, so it is left out of the log
    LogUtils.debug("[Fragment_Discover_Contests_Web]", uri.buildUpon().clearQuery().build().toString());
    m_webContainer.loadUrlWithParams(uri.toString(), l_Header);
  }

  /**
   * Drops the seven reserved names from the incoming query and keeps the other parameters in their
   * order, then appends fresh values. A page URL that already has, say, a language parameter
   * therefore ends up with one current value and not two. Only the first value of a repeated name
   * survives, because getQueryParameter returns just the first. Width is the dp width truncated,
   * for example 411.4 becomes "411".
   */
  private Uri putQueryParameter(Uri uri) {
    Uri l_Out = null;
    final String l_Protocol = BaseApplication.getInstance().getClientVersion();
    Uri.Builder l_TempUriBuilder = Uri.parse(uri.buildUpon().clearQuery().build().toString()).buildUpon();
    for (final String l_Name : uri.getQueryParameterNames()) {
      if ("protocol".equals(l_Name) || "platform".equals(l_Name) || "token".equals(l_Name)
          || "country".equals(l_Name) || "language".equals(l_Name) || "width".equals(l_Name) || "version".equals(l_Name)) {
        continue;
      }
      l_TempUriBuilder = l_TempUriBuilder.appendQueryParameter(l_Name, uri.getQueryParameter(l_Name));
    }
    l_Out = l_TempUriBuilder.appendQueryParameter("protocol", l_Protocol)
        .appendQueryParameter("platform", "android")
        .appendQueryParameter("token", BaseApplication.getInstance().getCountryCode())
        .appendQueryParameter("country", DataManager.getInstance().getStore().getCountry())
        .appendQueryParameter("language", AppSettings.getLanguage2().name())
        .appendQueryParameter("width", String.valueOf(Float.valueOf(BaseApplication.getInstance().getDpWidth()).intValue()))
        .appendQueryParameter("version", DataManager.getInstance().getStore().getChannelId()).build();
    return l_Out;
  }

  @Override
  public void onDestroyView() {
    // History must be saved before the reference is cleared, and the non-empty Bundle then makes
    // the next onCreateView restore it.
    m_webContainer.saveHistory(m_StateBundle);
    m_webContainer = null;
    super.onDestroyView();
  }

  @Override
  protected boolean doCustomFunction(Uri uri) {
    // The superclass gets the first chance; only URLs it did not handle are matched here by last
    // path segment. Unknown names return false.
    boolean l_IsDone = super.doCustomFunction(uri);
    if (!l_IsDone) {
      LogUtils.debug("[Fragment_Discover_Contests_Web]", uri.toString());
      final String functionName = uri.getLastPathSegment();
      if (functionName != null) {
        if (functionName.equals("joinContest")) {
          getContestRule(uri);
          l_IsDone = true;
        } else if (functionName.equals("mycontest")) {
          mycontest(uri);
          l_IsDone = true;
        }
      }
    }
    return l_IsDone;
  }

  @Override
  public void loginOK() {

  }

  @Override
  public void onPause() {
    // Events posted while paused are missed, so a promise waiting at that moment stays pending
    // until back is pressed or a new join starts.
    super.onPause();
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getBaseManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
    ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
  }

  @Override
  public void onResume() {
    // The handlers below receive events only while the fragment is resumed, so registration has to
    // happen here before any join flow can complete.
    super.onResume();
    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getBaseManager().getEventBus().register(this);
    ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
    ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
    ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    // Runs after returning from the profile or settings view. m_JoinContest is cleared first so
    // this can happen only once. The join is sent only if the cached value for the contest id is
    // "SETTING_DONE"; a missing entry reads as "SETTING_FAIL". The cache entry is removed either
    // way.
    if (m_JoinContest != null && m_JoinContest.m_ContestId != null) {
      final JoinContest l_JoinContest = m_JoinContest;
      m_JoinContest = null;
      // join only when the required settings were completed
      String l_IsSuccess =
          PrefCache.getInstance().getCache(l_JoinContest.m_ContestId, "SETTING_FAIL");
      PrefCache.getInstance().removeCached(l_JoinContest.m_ContestId);
      if (l_IsSuccess.equals("SETTING_DONE")) {
        joinContes(l_JoinContest);
      }
    }
    // The container is null after onDestroyView, so there is nothing to reload then.
    if (m_webContainer != null) {
      m_webContainer.reloadIfExpired();
    }
  }

  /**
   * Work moves to the UI thread because dialogs are shown. After a successful reset, a join still
   * held in m_JoinContest is sent. On failure, the server's message is used when it is non-empty,
   * otherwise the default text. The transition is hidden in both cases.
   */
  public void onEvent(TradeCenter.AccountResetEvent pEvent) {
    final Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (pEvent.success) {
            if (m_JoinContest != null) {
              joinContes(m_JoinContest);
            }
            String message = BaseApplication.getInstance().getResources().getString
                (R.string.me_setting_account_reset_success);
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, message, Gravity.CENTER);
          } else {
            String message =
                BaseApplication.getInstance().getResources().getString(R.string.me_setting_account_reset_err);
            if (pEvent.msg != null && !pEvent.msg.equals("")) {
              message = pEvent.msg;
            }
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, message, Gravity.CENTER);
          }
          ForexApplication.getInstance2().getNetworkManager().hideTransition();
        }
      });
    }
  }

  /**
   * Acts only on a pending account-value wait whose market name matches the account's market. A
   * positive total resolves it with the truncated value. A zero total rejects it only when the
   * service is not ready; otherwise it keeps waiting for a later refresh.
   */
  public void onEvent(Account.RefreshEvent pEvent) {
    final ContestDeferredObject<JoinContest, JoinContest, String, Void> l_Promise =
        m_PromiseAccountValue;
    final Account l_Account = pEvent.account;
    if (l_Promise != null && l_Promise.isPending()) {
      final JoinContest l_Data = l_Promise.getData();
      if (l_Data != null && l_Account != null && l_Account.getMarket().name().equals(l_Data.m_market)) {
        if (l_Account.getTotalValue() > 0) {
          l_Data.m_AccountValue = (long)l_Account.getTotalValue();
          l_Promise.resolve(l_Promise.getData());
        } else {
          final MarketQuotes l_Quote =
              DataManager
                  .getInstance()
                  .getQuoteManager()
                  .getMarket(l_Data.m_market);
          if (!ForexApplication.getInstance2().getConnectManager().getConnectionFor(l_Quote).isServiceReady()) {
            l_Promise.reject(CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE);
          }
        }
      }
    }
  }

  /**
   * Rejects a pending account-value wait for the same market once the connection reports a login
   * block and its service is not ready.
   */
  public void onEvent(ConnectManager.LoginBlockEvent pEvent) {
    final ContestDeferredObject<JoinContest, JoinContest, String, Void> l_Promise =
        m_PromiseAccountValue;
    if (l_Promise != null && l_Promise.isPending()) {
      final JoinContest l_Data = l_Promise.getData();
      if (pEvent.quoteInfo.getMarket().name().equals(l_Data.m_market)
          && !ForexApplication.getInstance2().getConnectManager().getConnectionFor(pEvent.quoteInfo).isServiceReady()) {
        l_Promise.reject(CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE);
      }
    }
  }

  /**
   * Same rule as the login block handler, triggered by a trade block instead.
   */
  public void onEvent(ConnectManager.TradeBlockEvent pEvent) {
    final ContestDeferredObject<JoinContest, JoinContest, String, Void> l_Promise =
        m_PromiseAccountValue;
    if (l_Promise != null && l_Promise.isPending()) {
      final JoinContest l_Data = l_Promise.getData();
      if (pEvent.quoteInfo.getMarket().name().equals(l_Data.m_market)
          && !ForexApplication.getInstance2().getConnectManager().getConnectionFor(pEvent.quoteInfo).isServiceReady()) {
        l_Promise.reject(CONTESTS_WEB_CONTEST_LTS_CLOSE_SERVICE);
      }
    }
  }

  /**
   * A reply with status "success" calls the page's named callback function with no arguments. Any
   * other reply shows the server's title and subtitle, with one button per deep link, or null
   * buttons when the list is empty. A failed request shows its message only when there is one.
   */
  public void onEvent(WebManager.JoinEvent pEvent) {
    if (pEvent.joinResponse != null && pEvent.status == ResultState.SUCCESS) {
      if (pEvent.joinResponse.status != null && pEvent.joinResponse.status.equals("success")) {
        final String l_Url = "javascript:" + pEvent.joinResponse.callbackFunc + "()";
        LogUtils.debug(
            "[Fragment_Discover_Contests_Web]", l_Url);
        m_webContainer.loadPlainUrl(l_Url);
      } else {
        ArrayList<DialogButton> l_Buttons = null;
        if (pEvent.joinResponse.buttonList != null && pEvent.joinResponse.buttonList.size() > 0) {
          l_Buttons = new ArrayList<DialogButton>();
          for (final DialogDeepLinkButton l_DialogDeepLinkButton : pEvent.joinResponse.buttonList) {
            final DialogDeepLinkButtonBeforeDismissListener l_DialogDeepLinkButtonBeforeDismissListener =
                new DialogDeepLinkButtonBeforeDismissListener(l_DialogDeepLinkButton);
            l_Buttons.add(new DialogButton(l_DialogDeepLinkButton.caption,
                "0",
                l_DialogDeepLinkButtonBeforeDismissListener));
          }
        }
        BaseApplication.getInstance().getCurrentActivity().showMessage(pEvent.joinResponse.titleMsg,
            pEvent.joinResponse.subTitleMsg, l_Buttons, Gravity.CENTER);
      }
    } else {
      if (pEvent.message != null) {
        BaseApplication.getInstance().getCurrentActivity().showMessage(null, pEvent.message, Gravity.CENTER);
      }
    }
  }

  public void onEvent(WebManager.ContestRuleEvent pEvent) {
    final ContestDeferredObject<JoinContest, ContestRule, String, Void> l_Promise =
        m_PromiseContestRule;
    // A rule for a different contest leaves the promise pending. A failed fetch rejects it, with
    // the text "null" when the event has no message.
    if (l_Promise == null || pEvent.contestRule == null || !l_Promise.isPending()) {
      // ignore
    } else if (pEvent.status == ResultState.SUCCESS) {
      if (pEvent.contestRule.contest_id != null
          && pEvent.contestRule.contest_id.equals(l_Promise.getData().m_ContestId)) {
        l_Promise.resolve(pEvent.contestRule);
      }
    } else {
      l_Promise.reject("" + pEvent.message);
    }
  }

  /**
   * The event is not checked against a user id, so the first profile event seen while the promise
   * is pending resolves it.
   */
  public void onEvent(SocialUserManager.UserProfileEvent pEvent) {
    final DeferredObject<SocialUser, String, Void> l_Promise =
        m_PromiseSocialUser;
    if (l_Promise == null || !l_Promise.isPending()) {
      // ignore
    } else if (pEvent.status == ResultState.SUCCESS) {
      l_Promise.resolve(pEvent.user);
    } else {
      l_Promise.reject("" + pEvent.message);
    }
  }

  /**
   * A successful coin reply with reset data asks the order manager to reset the account for the
   * market named by accountId. Any other result shows a toast and hides the transition. The
   * TradeCenter.AccountResetEvent handler above completes the flow.
   */
  public void onEvent(CoinManager.AccountResetEvent pEvent) {
    final FragmentActivity activity = getActivity();
    if (activity != null) {
      if (pEvent.status == ResultState.SUCCESS && pEvent.reset != null) {
        ForexApplication.getInstance2()
        .getDataManager()
        .getOrderManager()
        .resetAccount(pEvent.reset.coin_id, DataManager.getInstance().getQuoteManager().getMarket(pEvent.accountId));
      } else {
        Toast.makeText(activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
        ForexApplication.getInstance2().getNetworkManager().hideTransition();
      }
    }
  }

  /**
   * For a RESETACCOUNT action, the cached wallet coin count is updated and the reset popup opens
   * for the market in extra; other successful actions only hide loading. Without an activity
   * nothing happens, not even hiding the loading bar.
   */
  public void onEvent(CoinManager.CoinStatusEvent event) {
    final FragmentActivity activity = getActivity();
    if (activity != null) {
      if (event.status == ResultState.SUCCESS) {
        if (event.action == CoinManager.CoinAction.RESETACCOUNT) {
          final Popup_ResetAccount popup_ResetAccount =
              new Popup_ResetAccount(activity);
          final SocialUser socialuser =
              ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
          if ((socialuser != null) && (socialuser.walletData != null)) {
            socialuser.walletData.coin = event.coinStatus.coins;
          }
          popup_ResetAccount.show(event.coinStatus, DataManager.getInstance().getQuoteManager().getMarket(event.extra));
        }
      } else {
        Toast.makeText(activity, R.string.network_timeout_retry, Toast.LENGTH_SHORT).show();
      }
      hideLoading();
    }
  }

  @Override
  public boolean onBackPress() {
    // Rejecting here runs the join failure callback, which clears m_JoinContest and hides the
    // loading bar. The web history is still stepped back as usual.
    if (m_PromiseAccountValue != null && m_PromiseAccountValue.isPending()) {
      m_PromiseAccountValue.reject(CONTESTS_WEB_CONTEST_BACK);
    }
    return m_webContainer != null && m_webContainer.goBack() ? true : super.onBackPress();
  }

  /**
   * Shows the web view's progress bar. Calls made off the main thread are posted through the
   * current activity, and nothing happens before the view exists or after it is gone.
   */
  private void showLoading() {
    final View tView = getView();
    if (tView != null) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        final BaseActivity currentActivity = BaseApplication.getInstance().getCurrentActivity();
        if (currentActivity != null) {
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              (((ProgressBar) tView.findViewById(R.id.webview_progressBar)))
              .setVisibility(View.VISIBLE);
            }
          });
        }
      } else {
        (((ProgressBar) tView.findViewById(R.id.webview_progressBar))).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Mirrors showLoading but uses INVISIBLE, which keeps the bar's layout space.
   */
  private void hideLoading() {
    final View tView = getView();
    if (tView != null) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        final BaseActivity currentActivity = BaseApplication.getInstance().getCurrentActivity();
        if (currentActivity != null) {
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              (((ProgressBar) tView.findViewById(R.id.webview_progressBar)))
              .setVisibility(View.INVISIBLE);
            }
          });
        }
      } else {
        (((ProgressBar) tView.findViewById(R.id.webview_progressBar))).setVisibility(View.INVISIBLE);
      }
    }
  }
}
