/*
 * Hosts the app's main screen and acts as the hub for events from the connection, login, quote,
 * order, IM, upload and version managers, which it registers with in initCommon,
 * initScreenMetrics, initApp and onCreate. Startup runs initEnv, which restores the connection
 * environment, shows the first view and registers the buses. It then runs the user guide and
 * licence checks, SDK init, the database copy and intent dispatch. Connection open events start
 * one automatic combined login once both the login server and the app server are ready, and a
 * successful login triggers a one-time update check. Its UpdateInfo result leads to a prompt, a
 * background download or an install, and DownloadFinishReceiver and handler2 retry failed
 * downloads. Photo uploads requested by a web page go through showPhotoChooser and uploadPhoto,
 * and the page gets the outcome back through JavaScript calls.
 */
package com.gallerex.forex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.StreamUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.oss.UploadTask;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.tools.photo.ImageFolderLoader;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.control.WebView.FDTWebView;
import com.gallerex.core.manager.connect.AccountTypes;
import com.gallerex.core.manager.connect.BundleDownloader;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.SocialUploadManager;
import com.gallerex.core.manager.data.social.manager.VersionManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.popup.Popup_Camera;
import com.gallerex.popup.Popup_Choose_Pic;
import com.gallerex.popup.Popup_EULA;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_Select_Pic;
import com.gallerex.popup.Popup_User_Guide_New;
import com.gallerex.thridparty.ThirdPartySdk;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg;
import com.gallerex.thridparty.im.Data.Custom.UnifyNotificationCusMsg;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.login.LoginManager;
import com.gallerex.update.DownloadService;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;
import com.gallerex.views.richtext.RichTextManager;
import com.gallerex.web.manager.cache.db.DbPaths;
import com.gallerex.web.manager.data.UploadInfo;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
{

    /**
     * Run when the user guide closes. setDismissCallback stores it only while a guide is showing,
     * and the guide's dismiss listener clears it after running it once.
     */
    private DismissCallback dismissCallback = null;
    /**
     * Set by showUserGuide and cleared by its own onDismiss, so it is non-null only while a guide
     * is up; setDismissCallback uses it to choose between waiting and running at once.
     */
    private DialogInterface.OnDismissListener dismissListener = null;
    /**
     * A second callback run after dismissCallback when the guide closes, then cleared in the same
     * dismiss listener.
     */
    private DismissCallback extraDismissCallback = null;
    /**
     * Replaced with a new reflection-built instance on every startLogin and on isLoginAllowed for
     * any type other than Normal. onActivityResult hands every result to whichever instance is
     * current.
     */
    private LoginManager loginManager;

    public LoginManager getLoginManager()
    {
        return loginManager;
    }
    /**
     * Guards performAutoLogin in updateAutoUnionLogin, so a burst of open events starts only one
     * login. The connect close and login connect close handlers reset it, allowing a new attempt
     * after a reconnect.
     */
    boolean unionLoginStarted = false;

    /**
     * Read from the app's BuildConfig DEBUG field in onCreate. While false, updateConnectColor and
     * updateStatusColor return without touching the status panel.
     */
    boolean debugMode = false;
    /**
     * Lets runFirstTimeSetup post the version check only once per activity instance.
     */
    boolean firstRun = true;
    /**
     * Static, so they outlive a single activity instance; onCreate zeroes them. Each counts the
     * ConnectOK events of one server and is shown in that server's count view.
     */
    private static int lgConnectCounter = 0;
    private static int fxConnectCounter = 0, fcConnectCounter = 0, scConnectCounter = 0, ftConnectCounter = 0;
    /**
     * Counts debug colour updates, only for the log line written by each update.
     */
    private static int logCounter = 0;

    private Popup_Choose_Pic choosePicPopup;
    private String photoPath;
    /**
     * Soft reference to the page that asked for a photo. The upload notifications skip the call
     * only when no page has asked yet; get() may still return null once the page has been
     * collected.
     */
    private SoftReference<WebView> webViewRef;
    /**
     * Key of the current upload request. Keys containing "card" use the in-app camera and the
     * compress-and-upload route; all others use the system camera and a direct upload. Callbacks
     * read this field when they fire, so a newer request's key is the one reported.
     */
    private String uploadKey;

    private DeepLinkRouter deepLinkParser = new DeepLinkRouter();

    /**
     * Run once when the user guide closes, or at once if no guide is showing when it is handed to
     * setDismissCallback.
     */
    public interface DismissCallback
    {
        public void onDismiss();
    }

    // Text colors of the debug network status panel
    private enum ConnectStatus
    {
        /**
         * Each constant holds one shared ColorStateList instance. updateStatusColor compares a
         * view's current colours against these instances by reference and skips setTextColor when
         * they already match.
         */
        ConnectClose(ColorStateList.valueOf(Color.GRAY)), ConnectOK(ColorStateList.valueOf(Color.YELLOW)), NotLogin(
                ColorStateList.valueOf(Color.RED)), LoginOK(ColorStateList.valueOf(Color.GREEN)), Logout(
                ColorStateList.valueOf(Color.RED));

        ColorStateList m_Color;

        ConnectStatus(ColorStateList color)
        {
            m_Color = color;
        }

        public ColorStateList getColor()
        {
            return m_Color;
        }
    }

    /**
     * Parses the deep link cached under "DeepLink" after the base class has handled the intent.
     * When the parsed queue holds 99995 and the bundle has a symbol id, a launch stores the target
     * market name under KEY_DEEP_LINK_MARKET. A link reaching a running activity switches the
     * active quote at once, but only to a market the connect manager lists as enabled.
     */
    @Override
    protected void handleDeepLink(Intent intent, boolean onCreate)
    {
        super.handleDeepLink(intent, onCreate);

        String url = PrefCache.getInstance().getCache("DeepLink", "");
        ArrayList<Integer> queue = new ArrayList<Integer>();
        Bundle args = new Bundle();
        // Parse errors are dropped. Whatever the parser put into queue and args before failing is
        // still checked below.
        try
        {
            deepLinkParser.handleDeepLink(queue, args, url);
        }
        catch (Exception e)
        {

        }
        if (queue.contains(99995) && DeepLinkRouter.hasSymbolId(args))
        {
            if (onCreate)
            {
                PrefCache.getInstance().putCache("KEY_DEEP_LINK_MARKET",
                        DeepLinkRouter.getMarketFromBundle(args).name());
            }
            else
            {

                // Any failure here, such as a bundle without a known market, leaves the active
                // quote unchanged.
                try
                {
                    AppSettings.Market deepLinkMarket = DeepLinkRouter.getMarketFromBundle(args);
                    if (ForexApplication.getInstance2().getConnectManager().getEnabledMarkets()
                            .contains(deepLinkMarket.name()))
                    {
                        ForexApplication.getInstance2()
                                .getConnectManager()
                                .switchActiveQuote(
                                        DataManager.getInstance().getQuoteManager().getMarket(deepLinkMarket.name()));
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * With no guide showing, the callback runs immediately on the calling thread and nothing is
     * stored. Otherwise it is kept for the guide's dismiss listener, and a later call while the
     * guide is up replaces it.
     */
    public void setDismissCallback(DismissCallback callback)
    {
        if (dismissListener == null)
        {
            callback.onDismiss();
            dismissCallback = null;
        }
        else
        {
            dismissCallback = callback;
        }
    }

    /**
     * Remembers the request's key and page, then shows the chooser popup. The camera and album
     * choices both end in uploadPhoto, either directly or through onActivityResult.
     */
    public void showPhotoChooser(UploadInfo info, WebView webview)
    {
        uploadKey = info.uploadKey;
        webViewRef = new SoftReference<WebView>(webview);
        if (null == choosePicPopup)
        {
            choosePicPopup = new Popup_Choose_Pic();
            // The popup and its callback are built once and reused. The callback reads uploadKey
            // at click time, so the latest request's key decides the route.
            choosePicPopup.setCallback(new Popup_Choose_Pic.OnChooseWay() {

                @Override
                public void chooseCamera()
                {
                    if (uploadKey.contains("card"))
                    {
                        final Popup_Camera cameraPopup = new Popup_Camera();
                        cameraPopup.show();
                        cameraPopup.setOnPhotoSaved(new Popup_Camera.OnPhotoSaved() {

                            @Override
                            public void onPhotoSaved(String path)
                            {
                                uploadPhoto(path);
                                cameraPopup.dismiss();
                            }
                        });
                    }
                    else
                    {
                        // The system camera writes to the path prepared by createPhotoUri.
                        // onActivityResult uploads photoPath when CAMERA_REQUEST_CODE returns
                        // RESULT_OK.
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = createPhotoUri(uploadKey);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                    }
                }

                @Override
                public void chooseLocalPic()
                {
                    pickPhotoFromAlbum();
                }
            });
        }
        choosePicPopup.show();
    }

    /**
     * For a non-Normal type the login manager is rebuilt without a profile callback before it is
     * asked. For Normal the existing manager, if any, answers. Without a manager, for example when
     * reflection finds no class, the answer is false.
     */
    public boolean isLoginAllowed(LoginCenter.UserType type)
    {
        if (type != LoginCenter.UserType.Normal)
        {
            loginManager = null;
            createLoginManager(type, null);
        }

        if (loginManager != null)
            return loginManager.isAllowLogin();

        return false;
    }

    /**
     * Posts the toast to the UI thread, so any thread may call it.
     */
    public void showToast(final String msg)
    {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                PromptToast.showResultMessage(msg, false);
            }
        });
    }

    /**
     * Reads a public static field of the BuildConfig class in the package named by APPLICATION_ID,
     * by reflection. Any failure prints the stack trace and returns null, so callers must check
     * the type of the result, as onCreate does for DEBUG.
     */
    public Object getBuildConfigField(String fieldName)
    {
        Object value = null;
        Class<?> buildConfig;
        try
        {
            buildConfig = Class.forName(com.gallerex.cn.forex.BuildConfig.APPLICATION_ID + ".BuildConfig");
            Field field = buildConfig.getField(fieldName);
            value = field.get(null);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True when a file of that exact name exists directly in getApkDir; the name must include any
     * extension.
     */
    public boolean hasLocalApk(String fileName)
    {
        File file = new File(getApkDir() + File.separator + fileName);
        return file.exists();
    }


    /**
     * Registers this activity on the store, quote, order, network, default, version and upload
     * event buses, after initScreenMetrics has added the connect manager's bus. The onEvent and
     * onEventMainThread methods below are the handlers these registrations feed.
     */
    @Override
    protected void initCommon()
    {
        initScreenMetrics();
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
        ForexApplication.getInstance2().getNetworkManager().getEventBus().register(this);
        de.greenrobot.event.EventBus.getDefault().register(this);
        ForexApplication.getInstance2().getSocialManager().getVersionManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getUploadManager().getEventBus().register(this);
    }

    /**
     * Copies assets/db/school.db to School.db in DbPaths.dir when the asset's date is newer than
     * the date stored under the "School.db" pref. The stored value is the asset's date name, so it
     * is compared with the same pattern.
     */
    private void copySchoolDbFromAssets()
    {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date assetsDbDate = null;
        Date cacheDbDate = null;
        AssetManager assets = BaseApplication.getInstance().getAssets();
        String fileName = null;
        try
        {
            // The asset date comes from the first entry in assets/db other than school.db.
            // Underscores in that name are turned back into colons so it fits the yyyy-MM-dd
            // HH:mm:ss pattern.
            String[] files = assets.list("db");
            for (String f : files)
            {
                if (f.equals("school.db"))
                {
                    continue;
                }

                // asset names carry the db date with "_" in place of ":"
                fileName = f.replace("_", ":");
                assetsDbDate = dataFormat.parse(fileName);
                break;
            }
            cacheDbDate =
                    dataFormat.parse(PrefCache.getInstance().getPref("School.db", PrefConstants.cacheName, ""));
        }
        catch (Exception e)
        {
            // Any listing or parse failure clears both dates, so the copy below runs. A first
            // start with no stored date also fails to parse and copies.
            assetsDbDate = null;
            cacheDbDate = null;
        }

        // Copies when nothing was stored or the asset date is strictly later; equal dates skip the
        // copy.
        if (cacheDbDate == null || assetsDbDate.getTime() > cacheDbDate.getTime())
        {
            File f = new File(DbPaths.dir, "School.db");
            try
            {
                inputStream = assets.open("db/school.db");
                fileOutputStream = new FileOutputStream(f);
                byte databuff[] = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(databuff)) != -1)
                {
                    fileOutputStream.write(databuff, 0, len);
                }
                // The date is stored only after the whole file was written. An IOException leaves
                // the old value, so the next start tries the copy again.
                PrefCache.getInstance().putPref("School.db", fileName, PrefConstants.cacheName);
            }
            catch (IOException e)
            {

            }
            finally
            {
                StreamUtils.close(inputStream);
                StreamUtils.close(fileOutputStream);
            }
        }
    }

    /**
     * The license dialog shows until the agreement stores "done"; a missing value (first start)
     * reads as "not-yet".
     */
    private void showEulaIfNeeded()
    {
        if ("not-yet".equals(PrefCache.getInstance().getPref("END_USER_LICENSE_AGREEMENT_DONE",
                PrefConstants.cacheName, "not-yet")))
        {
            new Popup_EULA(this).show();
        }

    }

    private String getVersionName()
    {
        return CommonUtils.getAppVersion(this);
    }

    /**
     * Records the current version name so checkVersionUpdate shows the guide only once per
     * version; showUserGuide calls it as soon as the guide is shown.
     */
    private void saveVersionName()
    {
        String versionName = getVersionName();
        PrefCache.getInstance().putPref("key_version_name", versionName, PrefConstants.cacheName);
    }

    /**
     * Stores SimMode as the account's trade mode only if a user id exists, no guide is showing and
     * no mode was saved yet. It is called both on guide dismissal and on login success, so
     * whichever of the two happens later writes the value.
     */
    private void saveTradeModeIfNeeded()
    {
        if (!CommonUtils.StringChecks.isNullOrEmpty(ForexApplication.getInstance2().getCurrentUserId())
                && (userGuidePopup == null || !userGuidePopup.isShowing())
                && CommonUtils.StringChecks.isNullOrEmpty(PrefCache.getInstance().getAccountPref("KEY_TRADE_MODE_NEW")))
        {
            PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW",
                    ConnectManager.TradeMode.SimMode.getMode());
        }
    }

    /**
     * TraderMode takes precedence over LiveTrade; with neither set, the type is Trade.
     * onEvent(ImMessageEvent) compares this type's value with the message session id.
     */
    private IMUser.UserType getImUserType()
    {
        IMUser.UserType type = IMUser.UserType.Trade;
        LoginCenter store = DataManager.getInstance().getStore();
        if (store.isTraderMode())
        {
            type = IMUser.UserType.TraderMode;
        }
        else if (store.isLiveTrade())
        {
            type = IMUser.UserType.LiveTrade;
        }
        return type;
    }

    /**
     * Finds the first x.y.z with one to three digits per part anywhere in a version name; for
     * example "v2.3.14-beta" gives groups 2, 3 and 14.
     */
    private static Pattern versionPattern = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    /**
     * The guide last shown; saveTradeModeIfNeeded waits while it is showing.
     */
    private Popup_User_Guide_New userGuidePopup;

    /**
     * Normal users return at once. Otherwise a fresh login manager drives the chain getAuthorize,
     * getToken, getUserProfile and then callback.onSuccess through the listener built in
     * createLoginManager. An AuthorizeException hides the network transition and shows its message
     * under the system error title on the current activity.
     */
    public final void startLogin(LoginCenter.UserType type, LoginProfileCallback callback)
    {
        if (type == LoginCenter.UserType.Normal)
            return;

        loginManager = null;
        createLoginManager(type, callback);

        if (loginManager != null)
        {
            try
            {
                loginManager.getAuthorize();
            }
            catch (LoginManager.AuthorizeException e)
            {
                BaseApplication.getInstance().getNetworkManager().hideTransition();
                e.printStackTrace();
                BaseApplication.getInstance()
                        .getCurrentActivity()
                        .showMessage(
                                BaseApplication.getInstance().getResources().getString(R.string.sys_error),
                                e.getMessage(), 3, null, null);
            }
        }
    }

    /**
     * Builds the login manager by reflection as com.gallerex.thridparty.login.<type
     * string>LoginManager. That class needs a public constructor taking a LoginListener. If the
     * class or constructor is missing, loginManager stays as the caller left it, which is null.
     */
    private void createLoginManager(final LoginCenter.UserType pType, final LoginProfileCallback callback)
    {
        try
        {
            // For a type whose getString() is "Foo", this loads
            // com.gallerex.thridparty.login.FooLoginManager.
            String className = pType.getString() + "LoginManager";
            Class<?> loginClass = Class.forName("com.gallerex.thridparty.login." + className);
            Constructor<?> loginConsturctor =
                    loginClass.getConstructor(new Class<?>[] { LoginManager.LoginListener.class });
            // The listener chains the steps: a non-empty authorize URL leads to getToken, a usable
            // token leads to getUserProfile, and a non-null profile with a callback leads to
            // callback.onSuccess.
            loginManager = (LoginManager) loginConsturctor.newInstance(new LoginManager.LoginListener() {

                @Override
                public void gotAuthorize(String callUrl)
                {
                    // An empty or null URL ends the flow with a network toast and hides the
                    // network manager's transition.
                    if (callUrl == null || callUrl.equals(""))
                    {
                        PromptToast.showResultMessage(MainActivity.this, R.string.sys_network_unavailable, false);
                        BaseApplication.getInstance().getNetworkManager().hideTransition();
                    }
                    else
                    {
                        loginManager.getToken(callUrl);
                    }
                }

                @Override
                public void gotToken(String token)
                {
                    // Empty tokens and the strings "Login failed" and "Closed" end the flow with
                    // nothing further done.
                    if (!TextUtils.isEmpty(token) && !token.equals("Login failed")
                            && !token.equals("Closed"))
                    {
                        if (token == null || token.equals(""))
                        {
                            PromptToast.showResultMessage(MainActivity.this, R.string.sys_network_unavailable, false);
                            BaseApplication.getInstance().getNetworkManager().hideTransition();
                        }
                        else
                        {
                            loginManager.getUserProfile();
                        }
                    }
                }

                @Override
                public void gotUserProfile(Map<String, String> userInfo)
                {
                    // With no profile, or no callback as in isLoginAllowed, only the transition is
                    // hidden.
                    if (userInfo == null || callback == null)
                    {
                        BaseApplication.getInstance().getNetworkManager().hideTransition();
                    }
                    else
                    {
                        callback.onSuccess(userInfo);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The latest update info, from VersionManager or rebuilt by DownloadFinishReceiver after a
     * failed download. openUpdateUrl and startDownloadService read its fields, so it must be set
     * before either runs.
     */
    private VersionManager.UpdateInfo updateInfo;
    /**
     * With no HTML address, the archive is downloaded in the foreground mode. Otherwise the
     * address opens in a browser activity, and if that cannot start, the download is the fallback.
     */
    private void openUpdateUrl()
    {
        if (TextUtils.isEmpty(updateInfo.htmlAddress))
        {
            startDownloadService(false);

        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateInfo.htmlAddress));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            catch (Exception e)
            {
                startDownloadService(false);
            }
        }
    }

    /**
     * Loads the message center at most once per activity instance. Synchronized: the two callers
     * run on different socket threads, and the check and clear of firstRun must be one step.
     */
    private synchronized void runFirstTimeSetup()
    {
        // Only the first call posts the check. The check's result returns as an UpdateInfo event
        // handled by onEventMainThread.
        if (firstRun)
        {
            // the callers run on the socket threads; the check's response handler needs a looper
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
                }
            });
        }
        firstRun = false;
    }

    /**
     * Registered in onStart and unregistered in onStop, so finish broadcasts are handled only
     * between those two calls.
     */
    private DownloadFinishReceiver downloadReceiver;

    /**
     * Handles the "finish_down_load" broadcast from the download service. The success flag and the
     * auto flag together pick one of four outcomes: retry, prompt, direct install, or nothing.
     */
    class DownloadFinishReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("finish_down_load"))
            {
                // A missing success flag counts as success, and a missing auto flag counts as a
                // manual download.
                boolean isLoadSuccess = intent.getBooleanExtra("apk_file_is_load_success", true);
                String apkPath = intent.getStringExtra("apk_file_path");
                boolean isAutoDown = intent.getBooleanExtra("apk_file_is_auto_down", false);

                // A failed manual download rebuilds updateInfo from the broadcast extras, which
                // startDownloadService reads on the retry. It then schedules message 101 after 5 s
                // times (retryCount + 1): 5 s the first time, 10 s after one retry and 15 s after
                // two.
                if (!isLoadSuccess && !isAutoDown)
                {
                    updateInfo = new VersionManager.UpdateInfo();
                    updateInfo.version = intent.getStringExtra("apk_file_path");
                    updateInfo.size = intent.getLongExtra("apk_file_size", 0L);
                    updateInfo.address = intent.getStringExtra("apk_file_url");
                    handler2.sendEmptyMessageDelayed(101, 5000L * (retryCount + 1));
                    return;
                }

                // A finished background download asks before installing. A failed background
                // download matches no branch and is dropped.
                if (isAutoDown && isLoadSuccess)
                {
                    showInstallPrompt(apkPath);
                    return;
                }

                // A finished manual download installs at once, still subject to the checks in
                // installApk.
                if (isLoadSuccess && !isAutoDown)
                {
                    installApk(apkPath);
                }
            }
        }
    }

    /**
     * Drives the download retries of message 101. It is created in onCreate before the receiver
     * can be registered in onStart.
     */
    private Handler handler2;

    /**
     * Returns the same login manager as getLoginManager and shows nothing.
     */
    public LoginManager showExitConfirm()
    {
        return loginManager;
    }

    /**
     * Clears the cached "TabHost" entry, then starts the base activity, binds the debug panel
     * views, and runs the startup steps in a fixed order. Buses are registered inside initEnv
     * before the guide, licence, SDK, database and intent steps. The download receiver and retry
     * handler come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        PrefCache.getInstance().removeCached("TabHost");

        // With saved state, the base class is given null, so it restores nothing from that state.
        if (savedInstanceState != null)
        {
            LogUtils.debug("MainActivity", savedInstanceState.toString());
            super.onCreate(null);
            getResources().finishPreloading();
        }
        else
        {
            super.onCreate(savedInstanceState);
        }

        // These counters are static, so without this reset a recreated activity would go on
        // counting from the old instance.
        lgConnectCounter = 0;
        fxConnectCounter = 0;
        fcConnectCounter = 0;
        scConnectCounter = 0;
        ftConnectCounter = 0;
        logCounter = 0;

        lgConnectMessage = (TextView) findViewById(R.id.network_lg_connect_message);
        fxConnectMessage = (TextView) findViewById(R.id.network_fx_connect_message);
        fcConnectMessage = (TextView) findViewById(R.id.network_fc_connect_message);
        scConnectMessage = (TextView) findViewById(R.id.network_sc_connect_message);
        ftConnectMessage = (TextView) findViewById(R.id.network_ft_connect_message);
        lgLoginMessage = (TextView) findViewById(R.id.network_lg_login_message);
        fxLoginMessage = (TextView) findViewById(R.id.network_fx_login_message);
        fcLoginMessage = (TextView) findViewById(R.id.network_fc_login_message);
        scLoginMessage = (TextView) findViewById(R.id.network_sc_login_message);
        ftLoginMessage = (TextView) findViewById(R.id.network_ft_login_message);

        lgConnectCountText = (TextView) findViewById(R.id.network_lg_connect_count);
        fxConnectCountText = (TextView) findViewById(R.id.network_fx_connect_count);
        fcConnectCountText = (TextView) findViewById(R.id.network_fc_connect_count);
        scConnectCountText = (TextView) findViewById(R.id.network_sc_connect_count);
        ftConnectCountText = (TextView) findViewById(R.id.network_ft_connect_count);
        lgLabel = (TextView) findViewById(R.id.network_lg);
        fxLabel = (TextView) findViewById(R.id.network_fx);
        fcLabel = (TextView) findViewById(R.id.network_fc);
        scLabel = (TextView) findViewById(R.id.network_sc);
        ftLabel = (TextView) findViewById(R.id.network_ft);

        // Only a Boolean DEBUG field can switch debugMode on; a missing field or a non-Boolean
        // value keeps it false.
        Object debugObj = getBuildConfigField("DEBUG");
        if (debugObj != null && debugObj instanceof Boolean)
        {
            debugMode = (Boolean) debugObj;
        }
        // The panel starts hidden; the debug updates only change the colours and counts inside it.
        findViewById(R.id.network_error_messge_panel).setVisibility(View.GONE);

        CommonUtils.clearTempPhotos();
        activity = this;


        // initEnv restores the connection environment, makes this the current activity, shows the
        // first view and registers the event buses, all before the guide, licence and intent
        // steps.
        initEnv();
        // the user guide of a first start or a new version (the licence dialog goes over it)
        checkVersionUpdate();
        showEulaIfNeeded();
        ThirdPartySdk thirdPartySdk = ForexApplication.getInstance2().getThirdPartySdk();
        if (thirdPartySdk != null)
            thirdPartySdk.init();
        copySchoolDbFromAssets();
        // The launch intent goes to the IM message manager's notification handling; onNewIntent
        // does the same for intents arriving later.
        dispatchIntent(getIntent());
        // Created here but registered only in onStart, which runs after onCreate, so handler2
        // below already exists when a broadcast arrives.
        downloadReceiver = new DownloadFinishReceiver();


        // retries a failed apk download once the network is back, at most 3 times
        handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Offline waits re-post message 101 and do not count toward the limit.
                    // retryCount is never reset, so the limit holds for the life of this activity
                    // instance.
                    case 101:
                        if (NetworkStateHelper.getNetworkType(MainActivity.this) == NetworkType.No)
                        {
                            handler2.sendEmptyMessageDelayed(101, 5000L);
                        }
                        else if (retryCount < 3)
                        {
                            startDownloadService(false);
                            retryCount++;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered last; onDestroy unregisters this bus first.
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(this);
    }

    /**
     * Unregisters the IM and upload buses and lets the purchase manager clean up. It then calls
     * PrefCache clearAll and clears the rich text cache before the base teardown.
     */
    @Override
    public void onDestroy()
    {
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getUploadManager().getEventBus().unregister(this);
        CustomPurchaseManager cp = ForexApplication.getInstance2().getPurchaseManager();
        if (cp != null)
        {
            cp.onDestroy();
        }

        PrefCache.getInstance().clearAll();
        RichTextManager.clearCache();
        super.onDestroy();
    }



    /**
     * A successful camera capture uploads photoPath. The purchase manager sees the result only
     * when its own request code matches. The login manager, when present, gets every result
     * whatever the code, and the base class runs last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CAMERA_REQUEST_CODE:
                    uploadPhoto(photoPath);
                    break;
                default:
                    break;
            }
        }

        CustomPurchaseManager cp = ForexApplication.getInstance2().getPurchaseManager();
        if (cp != null && cp.getRequestCode() == requestCode)
        {
            cp.onActivityResult(requestCode, resultCode, data);
        }
        if (loginManager != null)
        {
            loginManager.handleLoginData(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When the current fragment reports needClearTask, a view change clears the social manager's
     * caches.
     */
    public void onEvent(ViewManager.ViewChangeEvent event)
    {
        if (BaseApplication.getInstance().getNetworkManager().getCurrentFragment().needClearTask())
            ForexApplication.getInstance2().getSocialManager().clearCaches();
    }

    /**
     * Ignored while fewer than two fragments are attached; otherwise the network change goes to
     * the current fragment, if any.
     */
    public void onEvent(NetStateEvent event)
    {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null || list.size() < 2)
        {
            return;
        }
        BaseFragment fragment = BaseApplication.getInstance().getNetworkManager().getCurrentFragment();
        if (fragment != null)
            fragment.netChange(event);
    }



    /**
     * Views of the debug status panel, looked up in onCreate. The lg row shows the login server,
     * passed as a null market, and the fx, fc, sc and ft rows show the markets with those codes.
     */
    private TextView lgConnectMessage;
    private TextView fxConnectMessage, fcConnectMessage, scConnectMessage, ftConnectMessage;
    private TextView lgLoginMessage;
    private TextView fxLoginMessage, fcLoginMessage, scLoginMessage, ftLoginMessage;
    private TextView lgConnectCountText;
    private TextView fxConnectCountText, fcConnectCountText, scConnectCountText, ftConnectCountText;
    private TextView lgLabel;
    private TextView fxLabel, fcLabel, scLabel, ftLabel;

    /**
     * Debug only. Colours a market's label from its connection state: green when Active, yellow
     * when Link, white otherwise. A null market whitens the login label whatever the state, and
     * codes other than FX, FC, FT and SC change nothing. The work is posted to the UI thread, and
     * any exception inside it is swallowed.
     */
    private void updateConnectColor(final String market, final ConnectManager.ConnectionState state)
    {
        if (debugMode)
        {
            logCounter++;
            LogUtils.debug("MainActivity", logCounter + "");
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        if (market == null)
                        {
                            lgLabel.setTextColor(Color.WHITE);
                        }
                        else if (market.equals("FX"))
                        {
                            if (state == ConnectManager.ConnectionState.Active)
                            {
                                fxLabel.setTextColor(Color.GREEN);
                            }
                            else if (state == ConnectManager.ConnectionState.Link)
                            {
                                fxLabel.setTextColor(Color.YELLOW);
                            }
                            else
                            {
                                fxLabel.setTextColor(Color.WHITE);
                            }
                        }
                        else if (market.equals("FC"))
                        {
                            if (state == ConnectManager.ConnectionState.Active)
                            {
                                fcLabel.setTextColor(Color.GREEN);
                            }
                            else if (state == ConnectManager.ConnectionState.Link)
                            {
                                fcLabel.setTextColor(Color.YELLOW);
                            }
                            else
                            {
                                fcLabel.setTextColor(Color.WHITE);
                            }
                        }
                        else if (market.equals("FT"))
                        {
                            if (state == ConnectManager.ConnectionState.Active)
                            {
                                ftLabel.setTextColor(Color.GREEN);
                            }
                            else if (state == ConnectManager.ConnectionState.Link)
                            {
                                ftLabel.setTextColor(Color.YELLOW);
                            }
                            else
                            {
                                ftLabel.setTextColor(Color.WHITE);
                            }
                        }
                        else if (market.equals("SC"))
                        {
                            if (state == ConnectManager.ConnectionState.Active)
                            {
                                scLabel.setTextColor(Color.GREEN);
                            }
                            else if (state == ConnectManager.ConnectionState.Link)
                            {
                                scLabel.setTextColor(Color.YELLOW);
                            }
                            else
                            {
                                scLabel.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
    }

    /**
     * Debug only. Maps a status to the connect or login label of one server, or of the login
     * server when market is null. The work is posted to the UI thread, and any exception inside it
     * is swallowed.
     */
    private void updateStatusColor(final String market, final ConnectStatus statusColor)
    {
        if (debugMode)
        {
            logCounter++;
            LogUtils.debug("MainActivity", logCounter + "");
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        // LoginOK is also logged, naming the login server for a null market and
                        // the app server otherwise.
                        if (statusColor == ConnectStatus.LoginOK)
                        {
                            if (market == null)
                            {
                                LogUtils.debug("MainActivity", "LoginServer = " + ConnectStatus.LoginOK.name());
                            }
                            else
                            {
                                LogUtils.debug("MainActivity", "AppServer = " + ConnectStatus.LoginOK.name());
                            }
                        }

                        // Logout paints all five login labels red, whatever market was passed.
                        if (statusColor == ConnectStatus.Logout)
                        {
                            lgLoginMessage.setTextColor(ConnectStatus.Logout.getColor());
                            fxLoginMessage.setTextColor(ConnectStatus.Logout.getColor());
                            fcLoginMessage.setTextColor(ConnectStatus.Logout.getColor());
                            ftLoginMessage.setTextColor(ConnectStatus.Logout.getColor());
                            scLoginMessage.setTextColor(ConnectStatus.Logout.getColor());
                        }
                        else
                        {
                            if (market == null)
                            {
                                switch (statusColor)
                                {
                                    // Each ConnectOK raises that server's static counter and shows
                                    // it, so the count reads the number of connects since
                                    // onCreate; a third connect of the login server shows 3.
                                    case ConnectOK:
                                        lgConnectCounter++;
                                        lgConnectCountText.setText(lgConnectCounter + "");
                                        lgConnectMessage.setTextColor(statusColor.getColor());
                                        break;
                                    case ConnectClose:
                                        // setTextColor is skipped when the view already holds this
                                        // constant's ColorStateList instance.
                                        if (lgConnectMessage.getTextColors() != statusColor.getColor())
                                        {
                                            lgConnectMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case NotLogin:
                                        if (lgLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            lgLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case LoginOK:
                                        if (lgLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            lgLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                            else if (market.equals("FX"))
                            {
                                // The market branches repeat the login server's four cases for
                                // their own views and counters.
                                switch (statusColor)
                                {
                                    case ConnectOK:
                                        fxConnectCounter++;
                                        fxConnectCountText.setText(fxConnectCounter + "");
                                        fxConnectMessage.setTextColor(ConnectStatus.ConnectOK.getColor());
                                        break;
                                    case ConnectClose:
                                        if (fxConnectMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fxConnectMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case NotLogin:
                                        if (fxLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fxLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case LoginOK:
                                        if (fxLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fxLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;

                                    default:
                                        break;
                                }

                            }
                            else if (market.equals("FC"))
                            {
                                switch (statusColor)
                                {
                                    case ConnectOK:
                                        fcConnectCounter++;
                                        fcConnectCountText.setText(fcConnectCounter + "");
                                        fcConnectMessage.setTextColor(statusColor.getColor());
                                        break;
                                    case ConnectClose:
                                        if (fcConnectMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fcConnectMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case NotLogin:
                                        if (fcLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fcLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case LoginOK:
                                        if (fcLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            fcLoginMessage.setTextColor(ConnectStatus.LoginOK.getColor());
                                        }
                                        break;

                                    default:
                                        break;
                                }

                            }
                            else if (market.equals("SC"))
                            {
                                switch (statusColor)
                                {
                                    case ConnectOK:
                                        scConnectCounter++;
                                        scConnectCountText.setText(scConnectCounter + "");
                                        scConnectMessage.setTextColor(ConnectStatus.ConnectOK.getColor());
                                        break;
                                    case ConnectClose:
                                        if (scConnectMessage.getTextColors() != statusColor.getColor())
                                        {
                                            scConnectMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case NotLogin:
                                        if (scLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            scLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case LoginOK:
                                        if (scLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            scLoginMessage.setTextColor(statusColor.getColor());
                                        }

                                        break;

                                    default:
                                        break;
                                }

                            }
                            else if (market.equals("FT"))
                            {
                                switch (statusColor)
                                {
                                    case ConnectOK:
                                        ftConnectCounter++;
                                        ftConnectCountText.setText(ftConnectCounter + "");
                                        ftConnectMessage.setTextColor(ConnectStatus.ConnectOK.getColor());
                                        break;
                                    case ConnectClose:
                                        if (ftConnectMessage.getTextColors() != statusColor.getColor())
                                        {
                                            ftConnectMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case NotLogin:
                                        if (ftLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            ftLoginMessage.setTextColor(statusColor.getColor());
                                        }
                                        break;
                                    case LoginOK:
                                        if (ftLoginMessage.getTextColors() != statusColor.getColor())
                                        {
                                            ftLoginMessage.setTextColor(ConnectStatus.LoginOK.getColor());
                                        }
                                        break;

                                    default:
                                        break;
                                }

                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
    }

    /**
     * Only events that carry quoteInfo reach the panel; its market code picks the label to colour.
     */
    public void onEvent(ConnectManager.ConnectStateEvent event)
    {
        if (event.quoteInfo != null)
        {
            updateConnectColor(event.quoteInfo.getMarketCode(), event.state);

        }
    }

    /**
     * Resetting unionLoginStarted lets the next ready connection start an automatic login again.
     * event.quoteInfo must not be null here.
     */
    public void onEvent(ConnectManager.ConnectCloseEvent event)
    {
        // The connect label turns grey first, and the login label is then repainted from the
        // connection's isLoggedIn.
        unionLoginStarted = false;
        updateStatusColor(event.connection.getMarketName(), ConnectStatus.ConnectClose);
        if (event.connection != null)
        {
            if (event.connection.isLoggedIn())
                updateStatusColor(event.connection.getMarketName(), ConnectStatus.LoginOK);
            else
                updateStatusColor(event.connection.getMarketName(), ConnectStatus.NotLogin);
        }

    }

    /**
     * Paints the connect label yellow and counts the connect, then repaints the login label from
     * isLoggedIn. It then lets updateAutoUnionLogin decide whether this open completes the pair of
     * ready servers the automatic login needs.
     */
    public void onEvent(ConnectManager.ConnectOpenEvent event)
    {
        updateStatusColor(event.connection.getMarketName(), ConnectStatus.ConnectOK);
        if (event.connection != null)
        {
            if (event.connection.isLoggedIn())
                updateStatusColor(event.connection.getMarketName(), ConnectStatus.LoginOK);
            else
                updateStatusColor(event.connection.getMarketName(), ConnectStatus.NotLogin);
        }
        if (event.connection != null)
        {
            if (!DataManager.getInstance().getStore().canAutoLogin())
            {
            }
            event.connection.getQuoteInfo();
            updateAutoUnionLogin(event.connection);
        }
    }

    /**
     * The login server's connection closed: a later login connection may start the automatic login
     * again.
     */
    public void onEvent(ConnectManager.LoginConnectCloseEvent event)
    {
        unionLoginStarted = false;
        updateStatusColor(null, ConnectStatus.ConnectClose);
    }

    /**
     * The login server connected. It is counted on the lg row and may start the automatic login if
     * the active app connection is already ready.
     */
    public void onEvent(ConnectManager.LoginEvent event)
    {
        updateStatusColor(null, ConnectStatus.ConnectOK);
        updateAutoUnionLogin(event.connection);
    }

    /**
     * A trader login succeeded outside the login view: the current screen learns it.
     */
    public void onLoginSuccess()
    {
        if (BaseApplication.getInstance().getNetworkManager().getCurrentFragment() != null)
            BaseApplication.getInstance().getNetworkManager().getCurrentFragment().loginOK();
        // Unlike the LoginResult handler, this runs the fragment update on the calling thread and
        // triggers no update check.
        saveTradeModeIfNeeded();
    }

    /**
     * The user logged out: status colours, social user data and the stored PIN code are reset.
     */
    public void onLogout()
    {
        updateStatusColor(null, ConnectStatus.Logout);
        ForexApplication.getInstance2().getSocialManager().clearAllCaches();
        PrefCache.getInstance().removePref("PINCodeKey", PrefConstants.cacheName);
    }

    /**
     * The market changed: the views that follow the current screen are told to refresh.
     */
    public void refreshMainView()
    {
        ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
        viewManager.postViewChangeEvent(null, viewManager.getCurrentFragment(), viewManager.getCurrentTab());
    }

    /**
     * On success, the market's login label turns green, and the current fragment's loginOK and the
     * trade mode save are posted to the UI thread. The one-time update check follows. On failure,
     * only the label turns red.
     */
    public void onEvent(ConnectManager.LoginResult event)
    {
        if (event.isSuccess())
        {
            updateStatusColor(event.market, ConnectStatus.LoginOK);

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        if (BaseApplication.getInstance().getNetworkManager().getCurrentFragment() != null)
                            BaseApplication.getInstance().getNetworkManager().getCurrentFragment().loginOK();
                        saveTradeModeIfNeeded();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // Runs on the event's own thread after the UI work has been posted; runFirstTimeSetup
            // posts its check itself.
            runFirstTimeSetup();

        }
        else
        {
            updateStatusColor(event.market, ConnectStatus.NotLogin);
        }
    }

    public void onEvent(LoginCenter.ProfileUpdateEvent event)
    {
    }

    /**
     * Any state other than LOGIN_OK paints the login server's label as not logged in.
     */
    public void onEvent(LoginCenter.LoginStateEvent event)
    {
        if (event.state == LoginCenter.LoginState.LOGIN_OK)
        {
            updateStatusColor(null, ConnectStatus.LoginOK);
        }
        else
        {
            updateStatusColor(null, ConnectStatus.NotLogin);
        }
    }

    /**
     * Same steps as onLogout, reached through the event bus instead of a direct call.
     */
    public void onEvent(LoginCenter.LogoutEvent event)
    {
        updateStatusColor(null, ConnectStatus.Logout);
        ForexApplication.getInstance2().getSocialManager().clearAllCaches();
        PrefCache.getInstance().removePref("PINCodeKey", PrefConstants.cacheName);
    }

    /**
     * Only an upgrade from SIM to INC shows the account level message; every other change is
     * silent.
     */
    public void onEvent(LoginCenter.AccountTypeChangeEvent event)
    {
        if (event.oldType == AccountTypes.AccountType.SIM && event.newType == AccountTypes.AccountType.INC)
            showMessage2(getString(R.string.account_level_update_title),
                    getString(R.string.account_level_update_desc));
    }

    /**
     * Only a successful event whose info has type 2 opens view 80007, with the info passed under
     * "SETTLEMENTINFO".
     */
    public void onEvent(TradeCenter.SettlementInfoEvent event)
    {
        if (event.success && event.info != null && event.info.getType() == 2)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("SETTLEMENTINFO", event.info);
            ForexApplication.getInstance2().getNetworkManager().showView(80007, bundle, false);
        }
    }

    /**
     * Shows the order error text in a warning alert. Its single button's listener does nothing
     * itself.
     */
    public void onEvent(TradeCenter.ErrorMsgEvent event)
    {
        Popup_InfoAlert infoAlert = new Popup_InfoAlert(this);
        infoAlert.setContent(R.string.sys_warning, event.msg, R.string.configuration_coin_confirm_btn);
        infoAlert.setOnClick(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
            }
        }, null);

        infoAlert.show();
    }

    /**
     * A kicked session resets the current market's quotes.
     */
    public void onEvent(ConnectManager.SessionKickEvent event)
    {
        DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().reset();
    }

    /**
     * A null market is ignored. Otherwise the current fragment gets onMarketChanged on the UI
     * thread, but only if it implements MarketQuotes.QuoteListener.
     */
    public void onEvent(QuoteDataManager.SymbolRequest event)
    {
        final MarketQuotes market = event.market;
        if (market != null)
        {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
                    if (viewManager != null)
                    {
                        BaseFragment fragment = viewManager.getCurrentFragment();
                        if (fragment != null && fragment instanceof MarketQuotes.QuoteListener)
                        {
                            ((MarketQuotes.QuoteListener) fragment).onMarketChanged(market);
                        }
                    }
                }
            });
        }
    }


    /**
     * Result of the compress-and-upload route started in compressAndSavePhoto. The event's type is
     * passed to the page as the upload key.
     */
    public void onEvent(SocialUploadManager.UploadFileResult event)
    {
        notifyUploadResult(event.url, event.type, event.success);
    }

    private void dispatchIntent(Intent intent)
    {
        ForexApplication.getInstance2().getImManager().getMessageManager().handleNotificationIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        dispatchIntent(intent);
    }

    /**
     * Installs only an archive whose canonical path lies under getApkDir and whose signatures
     * equal the installed app's; otherwise it returns without a message. The file goes to the
     * package installer as a file URI in a new task.
     */
    private void installApk(String path)
    {
        if (!isInApkDir(path) || !isSignedLikeThisApp(path))
        {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * A null path or a path that cannot be made canonical is rejected.
     */
    private boolean isInApkDir(String path)
    {
        if (path == null)
        {
            return false;
        }
        try
        {
            String base = new File(getApkDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix keeps a sibling folder with the same prefix out: with base
            // /x/App_CN, /x/App_CN/a.apk passes and /x/App_CN2/a.apk fails. Dot-dot segments and
            // symbolic links are resolved before the check.
            return target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Reads signatures from the archive and from the installed package. Any exception, including a
     * failure to read either one, gives false.
     */
    private boolean isSignedLikeThisApp(String path)
    {
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            {
                return false;
            }
            // Arrays.equals needs the same signatures in the same order; an unreadable or unsigned
            // archive was already rejected above.
            return Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The cancel button has no listener. The install button goes through installApk, so the same
     * path and signature checks apply.
     */
    private void showInstallPrompt(final String apk)
    {
        Popup_InfoAlert infoAlert = new Popup_InfoAlert(this);
        infoAlert.setContent(R.string.update_notification, R.string.update_get_new_version,
                R.string.update_cancel, R.string.update_install);
        infoAlert.setOnClick(null, new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                installApk(apk);
            }
        });

        infoAlert.show();
    }

    /**
     * Receives the profile map at the end of a startLogin flow.
     */
    public interface LoginProfileCallback
    {
        public void onSuccess(Map<String, String> info);
    }

    /**
     * Opens the album picker titled with the album string and uploads the first chosen image.
     */
    private void pickPhotoFromAlbum()
    {
        Popup_Select_Pic selectPop = new Popup_Select_Pic();
        selectPop.setDefaultTitle(getString(R.string.album));
        selectPop.setOnSelectDone(new Popup_Select_Pic.OnSelectDone() {
            @Override
            public void onPhotoSelect(ArrayList<String> ids)
            {
                // Only the first selected id is used, so the selection must hold at least one id.
                String path = ImageFolderLoader.getInstance().findImageById(ids.get(0)).path;
                uploadPhoto(path);
            }
        });
        selectPop.show();
    }

    /**
     * Does nothing until showPhotoChooser has set a key. Card keys are compressed and sent through
     * the upload manager; all others go straight to UploadTask.
     */
    private void uploadPhoto(String path)
    {
        if (null == uploadKey)
            return;
        if (uploadKey.contains("card"))
        {
            compressAndSavePhoto(path);
        }
        else
        {
            uploadPhotoFile(path);
        }
        // The page is told of the start after the upload was launched, with the original file's
        // URI on both routes.
        notifyUploadStart(path);
    }


    /**
     * Uploads the file with a new request id. Both outcomes are posted to the UI thread and passed
     * to the page through notifyUploadResult.
     */
    private void uploadPhotoFile(String path)
    {
        final UploadTask fuplTask =
                new UploadTask(ConnectCenter.generateRequestId(), Uri.fromFile(new File(path)));
        fuplTask.setCallback(new com.alibaba.sdk.android.oss.callback.SaveCallback() {
            @Override
            public void onProgress(String putObjectResult, int progress, int max)
            {

            }

            @Override
            public void onSuccess(String requestId)
            {
                // Results are posted to the UI thread before reaching the page. uploadKey is read
                // when the posted code runs, so it reports the key current at that moment.
                final Activity activity = MainActivity.this;
                final String url = fuplTask.url;
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            notifyUploadResult(url, uploadKey, true);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String requestId, com.alibaba.sdk.android.oss.model.OSSException error)
            {
                final Activity activity = MainActivity.this;
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            notifyUploadResult(null, uploadKey, false);
                        }
                    });
                }
            }
        });
        fuplTask.run();
    }

    /**
     * Request code of the system camera intent. onActivityResult compares the purchase manager's
     * own request code separately.
     */
    private static final int CAMERA_REQUEST_CODE = 1553;

    /**
     * Every capture goes to the same hidden .photo.jpg in the external cache directory,
     * overwriting the last one; photoPath keeps that path for onActivityResult.
     */
    private Uri createPhotoUri(String key)
    {
        String cachePath = this.getExternalCacheDir().getPath();
        photoPath = cachePath + "/.photo.jpg";
        return Uri.fromFile(new File(photoPath));
    }

    /**
     * Decodes the photo and saves it as a JPEG under a random name in the captured_photos folder,
     * created on demand. It hands that file to the upload manager under uploadKey, and the result
     * returns as an UploadFileResult event.
     */
    private void compressAndSavePhoto(String path)
    {
        File f = new File(com.f.net.ImageUtils.storageDir, "captured_photos");
        if (!f.exists())
        {
            f.mkdirs();
        }
        String randomName = com.f.net.RandomIds.randomUuid();
        File compressedFile = new File(com.f.net.ImageUtils.saveBitmapAsJpeg(
                android.graphics.BitmapFactory.decodeFile(path), f, randomName, 70).getPath());
        ForexApplication.getInstance2().getSocialManager().getUploadManager().uploadFile(uploadKey, compressedFile.getPath());
    }

    /**
     * Calls the page's startUploadPhoto with uploadKey and the local file URI as a JSON string.
     */
    private void notifyUploadStart(String path)
    {
        if (webViewRef != null)
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("uploadKey", uploadKey);
                json.put("url", Uri.fromFile(new File(path)).toString());
            }
            catch (Exception e)
            {
            }
            FDTWebView.callJavaScript(webViewRef.get(), null, "startUploadPhoto", json.toString());
        }
    }

    /**
     * Calls finishUploadPhoto with url, key and a result of 0 on success or -1 on failure.
     * JSONObject.put with a null value removes the key, so a failure sends no url field.
     */
    private void notifyUploadResult(String url, String key, boolean result)
    {
        if (webViewRef != null)
        {
            JSONObject jsonObj = new JSONObject();
            try
            {
                jsonObj.put("url", url);
                jsonObj.put("uploadKey", key);
                jsonObj.put("result", result ? 0 : -1);
            }
            catch (Exception e)
            {
            }
            FDTWebView.callJavaScript(webViewRef.get(), null, "finishUploadPhoto", jsonObj.toString());
        }
    }

    /**
     * Starts the automatic login when one event finds both servers ready and the user is neither
     * logged in nor logging in. A login server event needs the active app connection ready; an app
     * server event must itself be Active, with the login connection ready. For example, if the
     * login server opens while the app server is still at Link, nothing happens. The app server's
     * later Active open then starts the login.
     */
    private void updateAutoUnionLogin(ConnectManager client)
    {
        if (((client.getServiceType() == ConnectManager.ServiceType.Login && ForexApplication.getInstance2()
                .getConnectManager().getActiveConnection().isReady())
                || (client.getServiceType() == ConnectManager.ServiceType.AppServer
                && client.getConnectionState() == ConnectManager.ConnectionState.Active && ForexApplication
                .getInstance2().getConnectManager().getLoginConnection().isReady()))
                && !ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()
                && !ForexApplication.getInstance2().getDataManager().getStore().isLoginInProgress())
        {
            LogUtils.debug("MainActivity", "do auto union login when app server and login server are ready");
            if (!unionLoginStarted)
            {
                ForexApplication.getInstance2().getDataManager().getStore().performAutoLogin();
                unionLoginStarted = true;
            }
            // When auto login is not possible, the one-time update check still runs from here,
            // without a login.
            if (!DataManager.getInstance().getStore().canAutoLogin())
                runFirstTimeSetup();
        }
    }

    /**
     * Number of download restarts made by handler2; never reset within an activity instance.
     */
    private int retryCount;

    /**
     * Passes the update's URL, version as file name, size and the target path getApkDir/<version>
     * to DownloadService. The auto flag comes back in the finish broadcast and decides between the
     * install prompt and a direct install.
     */
    private void startDownloadService(boolean isAutoDownload)
    {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, DownloadService.class);
        intent.putExtra("apk_file_url", updateInfo.address);
        intent.putExtra("apk_file_name", updateInfo.version);
        intent.putExtra("apk_file_size", updateInfo.size);
        intent.putExtra("apk_file_path",
                getApkDir() + File.separator + updateInfo.version);
        intent.putExtra("apk_file_is_auto_down", isAutoDownload);
        startService(intent);
    }

    /**
     * Runs on the main thread. Stores the update info, and if an update is needed, prefers a
     * finished local archive, then a silent download, then a dialog whose update button calls
     * openUpdateUrl.
     */
    public void onEventMainThread(VersionManager.UpdateInfo event)
    {
        updateInfo = event;
        if (updateInfo.needUpdate)
        {
            // A finished archive named <version>.apk in the apk folder skips the download and goes
            // straight to the install prompt.
            if (hasLocalApk(updateInfo.version + ".apk"))
            {
                showInstallPrompt(getApkDir() + File.separator + updateInfo.version + ".apk");
            }
            else
            {
                // Gated launch updates download silently only on Wi-Fi; on any other network they
                // fall through to the dialog.
                if (updateInfo.gatedLaunch
                        && NetworkStateHelper.getNetworkType(this) == NetworkType.Wifi)
                {
                    startDownloadService(true);
                }
                else
                {
                    Popup_InfoAlert dlg = new Popup_InfoAlert(this);
                    String content = Html.fromHtml(updateInfo.versionInfo).toString();
                    // A forced update gets a single update button, while other updates offer
                    // cancel and update. The version text is HTML, converted to plain text first.
                    if (updateInfo.forceUpdate)
                    {
                        dlg.setContent(R.string.update_notification, content, R.string.update);
                        dlg.setOnClick(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View arg0)
                            {
                                openUpdateUrl();
                            }
                        }, null);
                    }
                    else
                    {
                        dlg.setContent(R.string.update_notification, content, R.string.update_cancel, R.string.update);
                        dlg.setOnClick(null, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View arg0)
                            {
                                openUpdateUrl();
                            }
                        });
                    }
                    dlg.show();
                }
            }
        }
    }


    /**
     * Both branches pass the same four pages; isTrade goes to the popup itself. The dismiss
     * listener saves the trade mode, runs and clears both callbacks, and clears itself, which
     * tells setDismissCallback that no guide is showing. The version is saved as soon as the guide
     * is shown, so it is not shown again for this version even if the app closes first.
     */
    private void showUserGuide(boolean isTrade)
    {

        List<Popup_User_Guide_New.GuideType> guides = new ArrayList<Popup_User_Guide_New.GuideType>();
        if (isTrade)
        {
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_1);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_2);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_3);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_4);
        }
        else
        {
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_1);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_2);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_3);
            guides.add(Popup_User_Guide_New.GuideType.GUIDE_4);
        }
        dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                saveTradeModeIfNeeded();
                if (dismissCallback != null)
                    dismissCallback.onDismiss();
                dismissCallback = null;
                if (extraDismissCallback != null)
                    extraDismissCallback.onDismiss();
                extraDismissCallback = null;
                dismissListener = null;
            }
        };

        userGuidePopup = new Popup_User_Guide_New(this, guides, dismissListener, isTrade);
        userGuidePopup.show();
        saveVersionName();

    }

    /**
     * Decides between the full guide for a first start or a new minor version and the update guide
     * for a new micro version, then shows it. It returns false when neither applies.
     */
    public boolean checkVersionUpdate()
    {
        boolean update = false;
        boolean reset = false;
        String lastVersionName = PrefCache.getInstance().getPref("key_version_name", PrefConstants.cacheName, "");
        String currentVersionName = getVersionName();

        if (TextUtils.isEmpty(lastVersionName))
        {
            reset = true;
        }
        else
        {
            Matcher matcherLast = versionPattern.matcher(lastVersionName);
            Matcher matcherCurrent = versionPattern.matcher(currentVersionName);
            try
            {
                // A name without x.y.z in either the stored or the current version counts as a
                // micro update, and a parse error counts as a reset.
                if (matcherLast.find() && matcherCurrent.find())
                {
                    // major * 100 + minor
                    int last = Integer.parseInt(matcherLast.group(1)) * 100 + Integer.parseInt(matcherLast.group(2));
                    int current =
                            Integer.parseInt(matcherCurrent.group(1)) * 100
                                    + Integer.parseInt(matcherCurrent.group(2));

                    // With stored 2.3.4 and current 2.4.0, last is 203 and current is 204, so the
                    // full guide shows. With current 2.3.5, both are 203 and micro 5 beats 4, so
                    // the update guide shows. A lower or equal version shows nothing.
                    if (current > last)
                    {
                        reset = true;
                    }
                    else if (current == last)
                    {
                        int microLast = Integer.parseInt(matcherLast.group(3));
                        int microCurrent = Integer.parseInt(matcherCurrent.group(3));
                        if (microCurrent > microLast)
                        {
                            update = true;
                        }
                    }
                }
                else
                {
                    update = true;
                }
            }
            catch (Exception e)
            {
                reset = true;
            }
        }
        // Only a shown guide saves the version name, so a false return leaves the stored name as
        // it was.
        if (reset)
        {
            showUserGuide(false);
        }
        else if (update)
        {
            showUserGuide(true);
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Pauses the bundle fetch, blocks dialogs, drops all connections and ends the current page;
     * onResume reverses the first three. The production environment adds a call with this
     * activity, paired with the one in onResume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (connectManager != null)
            connectManager.pause();
        dialogEnabled = false;
        if (ForexApplication.getInstance2().getConnectManager() != null)
        {
            ForexApplication.getInstance2().getConnectManager().disconnectAll();
        }
        if (BaseApplication.getInstance().getConnectEnv().isProd())
            com.i.a.b_2.a(this);
        BaseApplication.getInstance().endCurrentPage();

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if (connectManager != null)
            connectManager.resumeFetch();


        // Skips the reconnect on the first resume after creation; later resumes reopen the active
        // connection dropped in onPause.
        if (resumed)
        {
            if (ForexApplication.getInstance2().getConnectManager() != null)
            {
                ForexApplication.getInstance2().getConnectManager().reconnectActive();
            }
        }
        // from now on a resume follows a pause that suspended the connections
        markResumed();

        if (BaseApplication.getInstance().getConnectEnv().isProd())
            com.i.a.b_2.b(this);
        dialogEnabled = true;

    }

    /**
     * Pairs with onStop: the download receiver listens only between these two calls.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_down_load");
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * If any broker trader flags are set, the stop time is stored as the last login time.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        unregisterReceiver(downloadReceiver);
        if (BrokerLoginManager.traderFlags.size() > 0)
            BrokerLoginManager.lastLoginTime = System.currentTimeMillis();
    }

    /**
     * Registers this activity on the connect manager's event bus, which the ConnectManager event
     * handlers below listen on.
     */
    public void initScreenMetrics()
    {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }

    /**
     * Restores the quick trade flag and the backup and last connection environments from prefs,
     * then runs initApp. Quick trade is on only when the stored value is exactly "1"; a missing
     * value reads as "0".
     */
    protected void initEnv()
    {

        boolean isSessionConnect = "1".equals(PrefCache.getInstance().getPref(
                "KEY_LAST_ENV_BUNDLE_SERVER", PrefConstants.cacheName, "0"));
        AppDefine.ConnectEnv backupEnv =
                AppDefine.ConnectEnv.getConnectEnv(PrefCache.getInstance().getPref("KEY_LAST_ENV_BUNDLE",
                        PrefConstants.cacheName, ""));
        AppDefine.ConnectEnv lastEnv =
                AppDefine.ConnectEnv.getConnectEnv(PrefCache.getInstance().getPref("KEY_LAST_ENV",
                        PrefConstants.cacheName, ""));

        BaseApplication.getInstance().setQuickTrade(isSessionConnect);
        BaseApplication.getInstance().setBackupConnectEnv(backupEnv);

        BaseApplication.getInstance().setConnectEnv(lastEnv);


        initApp();
    }

    /**
     * The current activity is set before view 99996 is shown. initCommon then registers the buses.
     * The BundleDownloader's client is registered so its BundleStatusEvent reaches
     * onEventMainThread, and onPause and onResume drive this connectManager.
     */
    protected void initApp()
    {

        BaseApplication.getInstance().setCurrentActivity(this, true);
        BaseApplication.getInstance().getNetworkManager().showView(99996, null, false);
        initCommon();


        connectManager = new BundleDownloader();
        connectManager.getClient().register(this);

    }

    /**
     * Builds <external storage>/<fixed folder>/apk/<AppName meta-data>_CN; with AppName "Fx" the
     * last part is Fx_CN. Downloads are written there, and installApk accepts archives only from
     * inside it.
     */
    public String getApkDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ExampleCo"
                + File.separator
                + "apk"
                + File.separator
                + AppSettings.readMetaData("AppName", "")
                + "_CN";
    }

    /**
     * Shows received trade and price alerts as dialogs. Only messages sent to the current IM user
     * type's session or to the Price session are used, and only if their timestamp is within
     * 600000 ms (ten minutes) of now in either direction. A message stamped eleven minutes ago is
     * dropped.
     */
    public void onEvent(IMEvents.ImMessageEvent event)
    {
        IMUser.UserType type = getImUserType();
        ChatMessage msg = event.message;

        // only received trade/price alerts of the current mode that are at most 10 minutes off
        if ((event.kind == IMEvents.MsgKind.RECIEVE)
                && (type.getValue().equals(msg.getSessionId()) || IMUser.UserType.Price.getValue().equals(
                msg.getSessionId()))
                && (Math.abs(msg.getTimestamp() - System.currentTimeMillis()) <= 600000L))
        {
            Context mContext = BaseApplication.getInstance();
            if (msg.getMessageType() == MessageItem.MessageType.AlertAndTrade)
            {
                final AlertAndTradeMsg alert = (AlertAndTradeMsg) msg;

                if (alert.getAlertType() == AlertAndTradeMsg.AlertType.Order)
                {
                    String sys_order_filled = mContext.getString(R.string.sys_order_filled);
                    String sysrade_row_sold = mContext.getString(R.string.notification_trade_row_sold);
                    String trade_row_bought = mContext.getString(R.string.notification_trade_row_bought);
                    StringBuffer text = new StringBuffer();
                    // Trade users get three lines: the filled title; bought or sold with the
                    // localized product name; then the price and order id.
                    if (type == IMUser.UserType.Trade)
                    {
                        text.append(sys_order_filled).append("\n")
                                .append(alert.isSold() ? sysrade_row_sold : trade_row_bought).append(" | ")
                                .append(alert.getLocalizedProdName(AppSettings.getLanguage2())).append("\n")
                                .append(alert.getPriceText()).append(" | ").append(alert.getOrderId());
                    }
                    else
                    {
                        // Other modes get one line listing symbol name, side, order id and price.
                        // The side comes from getOrderSide unless it is NA, in which case bought
                        // or sold is used.
                        QuoteSymbol symbol =
                                DataManager.getInstance().getQuoteManager().getSymbol(alert.getSymbolId());
                        text.append(mContext.getString(R.string.me_profile_trades)).append(" (")
                                .append(symbol.getName()).append(", ");
                        if (alert.getOrderSide() != OrderInfo.PositionEffect.NA)
                        {
                            text.append(alert.getOrderSide().ToShowString(false));
                        }
                        else
                        {
                            text.append(alert.isSold() ? sysrade_row_sold : trade_row_bought);
                        }
                        text.append(", ").append(alert.getOrderId()).append(", ").append(alert.getPriceText())
                                .append(")");

                    }
                    OrderHelper.showOrderMessage(null, text.toString(), true);
                }
                else if (alert.getAlertType() == AlertAndTradeMsg.AlertType.Price)
                {
                    // Button "0" has no action of its own; button "1" opens the alert's deep link,
                    // with its scheme normalized, before the dialog closes.
                    ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
                    String noStr = getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_no"));
                    buttons.add(new DialogButton(noStr, "0", null));
                    String checkStr =
                            getString(ResourceCache.getStringId(BaseApplication.getInstance(), "alert_get_detail"));
                    buttons.add(new DialogButton(checkStr, "1", new DialogButton.DismissCallback() {
                        @Override
                        public void beforeDismiss()
                        {
                            String deeplink = DeepLinkRouter.normalizeScheme(alert.getDeeplink());
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(deeplink, true);
                        }
                    }));

                    StringBuffer info = new StringBuffer();
                    info.append(alert.getLocalizedProdName(AppSettings.getLanguage2())).append(" | ").append(alert.getKey())
                            .append("\n");
                    info.append(getString(R.string.notification_alert_row_info))
                            .append(alert.getCurrencySymbol()).append(alert.getPriceText());
                    showMessage(getString(R.string.price_alert_title), info.toString(), buttons, Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Shows a unified notification as a centred dialog with its own title and content, under the
     * same ten-minute timestamp window as the alerts.
     */
    public void onEvent(IMEvents.MessageReceivedEvent event)
    {
        final ChatMessage msg = event.message;
        if (msg.getMessageType() == MessageItem.MessageType.UnifyNoficationText)
        {
            if ((Math.abs(msg.getTimestamp() - System.currentTimeMillis()) <= 600000L))
            {
                final UnifyNotificationCusMsg notice = (UnifyNotificationCusMsg) msg;

                ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
                // Each button is added only when its label is non-empty, so the dialog has zero,
                // one or two buttons. Both carry tag "0" and open their own deep link before
                // closing.
                if (!CommonUtils.StringChecks.isNullOrEmpty(notice.getNotification().left))
                {
                    buttons.add(new DialogButton(notice.getNotification().left, "0",
                            new DialogButton.DismissCallback() {
                        @Override
                        public void beforeDismiss()
                        {

                            String left_deeplink = notice.getNotification().left_deeplink;
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(left_deeplink, true);
                        }
                    }));
                }
                if (!CommonUtils.StringChecks.isNullOrEmpty(notice.getNotification().right))
                {
                    buttons.add(new DialogButton(notice.getNotification().right, "0",
                            new DialogButton.DismissCallback() {
                        @Override
                        public void beforeDismiss()
                        {
                            String right_deeplink = notice.getNotification().right_deeplink;
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(right_deeplink, true);
                        }
                    }));
                }
                showMessage(notice.getNotification().title, notice.getNotification().content, buttons,
                        Gravity.CENTER);

            }
        }
    }


    /**
     * Once the bundle is OK, the resource config is loaded before all broker modes are notified,
     * with no callback.
     */
    public void onEventMainThread(BundleDownloader.BundleStatusEvent event)
    {
        if (event.status == BundleDownloader.BundleStatus.OK)
        {
            com.gallerex.core.manager.data.social.manager.SocialCacheHelper.loadResourceConfig();

            BrokerManager.notifyAllModes((BrokerManager.BrokerCallback) null);

        }
    }

    /**
     * The broker message shows only while a user is logged in; otherwise it is dropped.
     */
    public void onEventMainThread(BrokerLoginManager.MessageEvent event)
    {
        if (DataManager.getInstance().getStore().isLoggedIn())
        {
            Popup_InfoAlert dlg = new Popup_InfoAlert(this);
            dlg.setContent("", event.message, getString(R.string.login_main_signup_dialog_confirm));
            dlg.show();
        }
    }
}
