/*
 * Shows a live camera QR scanner and also lets the user pick a gallery photo to decode instead.
 * Both sources end in handleResult: live results come from the QRScanView callback, and photo
 * results come from ScanQRImageTask.onPostExecute. A non-empty result goes to
 * SocialCacheHelper.switchBarcode. Its answer arrives as a SwitchQrResult over EventBus in
 * onEvent, which routes a URL through handleUrl or shows an error dialog. While a result is
 * pending, scanning is paused and the progress overlay is shown. reStartScan resumes scanning and
 * stamps m_reStartTime, so results arriving within one second after a restart are dropped.
 */
package com.gallerex.fragments;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.tools.photo.ImageFolderLoader;
import com.gallerex.core.manager.data.social.manager.SocialCacheHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Select_Pic;
import com.gallerex.thridparty.im.Data.ImTimeUtils;
import com.gallerex.util.PromptToast;
import com.gallerex.views.QRScanView;

import java.io.File;
import java.util.ArrayList;

/***
 * 扫描二维码的Fragment.
 */
public class Fragment_Scan_QR extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, QRScanView.ResultCallback {
    /**
     * Camera preview and decoder; it reports each decoded string to handleResult through the
     * callback set in onCreateView.
     */
    private QRScanView m_QRScanView;
    /**
     * Overlay shown while a result is being decoded or resolved; pauseScan and the switchBarcode
     * path show it, and reStartScan and the rejection branch of handleResult hide it.
     */
    private View m_ProgressViewContainer;

    private boolean m_isScanFinish;
    /**
     * Time in milliseconds of the last reStartScan. For example, a restart at 5000 and a result at
     * 5800 give 800, which is at most 1000, so handleResult discards the result and keeps
     * scanning.
     */
    private long m_reStartTime;

    /**
     * Current photo picker, replaced on each tap of the right button; its callback is cleared on
     * replacement and in onDestroy so an old popup no longer calls into this fragment.
     */
    private Popup_Select_Pic m_PopupChoosePic;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this, onEvent no longer receives
        // SwitchQrResult events.
        EventBus.getDefault().unregister(this);
        if (m_PopupChoosePic != null) {
            m_PopupChoosePic.setOnSelectDone(null);
            m_PopupChoosePic = null;
        }
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive the SwitchQrResult posted after switchBarcode.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_qr, container, false);

        initTitle(view);

        m_QRScanView = (QRScanView) view.findViewById(R.id.qr_scan_view);
        m_ProgressViewContainer = view.findViewById(R.id.scan_processing_container);

        m_QRScanView.setResultCallback(this);

        // The application context, not the activity, is used for the permission check and the
        // message text.
        Context context = ForexApplication.getInstance2();
        // Without camera permission, the only button is OK. It leaves this page through navigateBack
        // before the dialog closes.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<BaseActivity.DialogButton> arrayList = new ArrayList<BaseActivity.DialogButton>();
            arrayList.add(new BaseActivity.DialogButton(getString(R.string.ok), "",
                    new BaseActivity.DialogButton.DismissCallback() {
                        @Override
                        public void beforeDismiss() {
                            ForexApplication.getInstance2().getNetworkManager().navigateBack();
                        }
                    }));
            ForexApplication.getInstance2().getMainActivity()
                    .showMessage(
                            "",
                            context.getString(R.string.no_camera_permission),
                            arrayList,
                            Gravity.CENTER);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera runs only between onResume and onPause.
        m_QRScanView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        m_QRScanView.startCamera();

        // Reapplies the same translucent status bar color that initTitle sets, each time the page
        // returns to the front.
        setStatusBarColor(getResources().getColor(R.color.color_66000000));
    }

    private void checkDeeplink() {
        // If the network manager reports that it handled a pending deep link, scanning stays
        // paused; otherwise scanning restarts.
        if (!BaseApplication.getInstance().getNetworkManager().handlePendingDeepLink()) {
            reStartScan();
        }
    }

    private void initTitle(View v) {
        // One color is shared by the status bar and the title bar background so the two blend.
        int color = getResources().getColor(R.color.color_66000000);

        setStatusBarColor(color);
        v.findViewById(R.id.title_bar_bg).setBackgroundColor(color);

        final ImageView leftBtn = (ImageView) v.findViewById(R.id.leftBtn);
        final TextView title = (TextView) v.findViewById(R.id.titleView);
        final TextView rightBtn = (TextView) v.findViewById(R.id.rightBtn);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        title.setText(R.string.fragment_scan_qr_title);
        rightBtn.setText(R.string.fragment_scan_qr_right);
        leftBtn.setImageResource(R.drawable.nav_bar_arrow);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
                break;

            case R.id.rightBtn:
                if (m_PopupChoosePic != null) {
                    m_PopupChoosePic.setOnSelectDone(null);
                }
                m_PopupChoosePic = new Popup_Select_Pic();
                m_PopupChoosePic.setDefaultTitle(getString(R.string.fragment_scan_select_photo));
                m_PopupChoosePic.setOnSelectDone(new Popup_Select_Pic.OnSelectDone() {
                    @Override
                    public void onPhotoSelect(ArrayList<String> paths) {
                        // An empty selection does nothing, and the live scan is not paused.
                        if (paths == null || paths.size() == 0) {
                            return;
                        }

                        ImageFolderLoader loader = ImageFolderLoader.getInstance();
                        // Only the first selected entry is used; it is an id that
                        // ImageFolderLoader resolves to a file path.
                        String path = loader.findImageById(paths.get(0)).path;
                        if (!TextUtils.isEmpty(path)) {
                            // Pausing first keeps the camera from delivering a competing result
                            // while the photo is being decoded.
                            pauseScan();

                            // Decoding runs off the main thread; its text comes back to
                            // handleResult through onPostExecute.
                            new ScanQRImageTask().execute(path);
                        }
                    }
                });
                m_PopupChoosePic.show();
                break;
        }
    }

    /***
     * 扫不出来的情况下就重新开始扫描.
     */
    private void reStartScan() {
        // Stamps the restart time that the one-second guard in handleResult reads.
        m_reStartTime = System.currentTimeMillis();
        m_ProgressViewContainer.setVisibility(View.INVISIBLE);
        m_QRScanView.resumeScanning();
    }

    private void pauseScan() {
        m_ProgressViewContainer.setVisibility(View.VISIBLE);
        m_QRScanView.pauseScanning();
    }

    // 用户取消propress 重新scan
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog shown with this fragment as its last argument, such as the error and
        // plain-text dialogs, restarts scanning when it closes.
        reStartScan();
    }

    @Override
    public void handleResult(String result) {
        // Results are ignored while the photo picker is open, so the camera cannot act behind it.
        boolean isPopupShown = m_PopupChoosePic != null && m_PopupChoosePic.isShown();
        // Each rejection case (empty text, picker open, or within 1000 ms of a restart) hides the
        // overlay and resumes scanning in place.
        if (TextUtils.isEmpty(result) || isPopupShown || System.currentTimeMillis() - m_reStartTime <= 1000) {
            m_ProgressViewContainer.setVisibility(View.INVISIBLE);
            m_QRScanView.resumeScanning();
            return;
        }

        // Scanning is not resumed here. It restarts only through onDismiss or the empty-url branch
        // of handleUrl, once the SwitchQrResult arrives.
        m_ProgressViewContainer.setVisibility(View.VISIBLE);
        // The result is resolved elsewhere, and the answer comes back asynchronously as a
        // SwitchQrResult to onEvent.
        SocialCacheHelper.switchBarcode(result);
    }

    // 处理switch 切换的结果
    public void onEvent(SocialCacheHelper.SwitchQrResult switchQr) {
        // The event can arrive after the fragment has left its activity; it is then dropped, and
        // scanning is not restarted.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // On failure, an OK-only dialog with this fragment as dismiss listener is shown, so
        // closing it restarts scanning.
        if (switchQr.success) {
            handleUrl(switchQr.url);
        } else {
            ArrayList<BaseActivity.DialogButton> arrayList = new ArrayList<>();
            arrayList.add(new BaseActivity.DialogButton(R.string.ok, "", null));

            String errMsg = switchQr.errorMsg;
            // Falls back to a generic message when the server text is null or empty.
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = activity.getString(R.string.default_err);
            }
            ForexApplication.getInstance2().getMainActivity()
                    .showMessage(null, errMsg, arrayList, Gravity.CENTER, this);
        }
    }


    private void handleUrl(final String url) {
        String keyword = ForexApplication.getInstance2().getClientVersion() + "://fdt";
        // The checks run in order and the first match wins: empty, then the app prefix, then a
        // network URL, then plain text.
        if (TextUtils.isEmpty(url)) {
            reStartScan();
        } else if (url.startsWith(keyword)) {
            ForexApplication.getInstance2().getNetworkManager().openUrl(url);
        } else if (URLUtil.isNetworkUrl(url)) {
            // Network URLs open in the main activity's web view.
            ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
        } else {
            // Any other text is shown as plain text with Close and Copy buttons. Copy puts the
            // text on the clipboard with a toast, and either button's dismissal restarts scanning
            // through onDismiss.
            ArrayList<BaseActivity.DialogButton> arrayList = new ArrayList<BaseActivity.DialogButton>();
            arrayList.add(new BaseActivity.DialogButton(getString(R.string.close), "", null));
            arrayList.add(new BaseActivity.DialogButton(getString(R.string.copy), "", new BaseActivity.DialogButton.DismissCallback() {
                @Override
                public void beforeDismiss() {
                    ImTimeUtils.copyToClipboard(url);
                    PromptToast.showToast(R.string.copied_txt, Toast.LENGTH_SHORT);
                }
            }));

            ForexApplication.getInstance2().getMainActivity()
                    .showMessage(getString(R.string.fragment_scan_text_dialog_title), url, arrayList, Gravity.CENTER, this);
        }
    }

    /**
     * Decodes a QR code from an image file in the background and returns its text, or null on any
     * failure.
     */
    class ScanQRImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // With no path the task returns null, which shows the failure toast and resumes
            // scanning.
            if (params == null || params.length <= 0) {
                return null;
            }

            File file = new File(params[0]);
            // The bitmap is decoded down to about this width, which bounds the size of the pixel
            // array below.
            int sixthScreenWidth = (int) ForexApplication.getInstance2().getDpWidth();
            Bitmap bitmap = com.f.net.ImageUtils.decodeSampledBitmap(Uri.fromFile(file), sixthScreenWidth);

            if (bitmap == null) {
                return null;
            }

            try {
                // One int per pixel; for example, 720 by 1280 gives 921,600 ints, about 3.7 MB,
                // which is why OutOfMemoryError is caught with the rest.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
                BinaryBitmap bitmapBin = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();

                // MultiFormatReader throws when no code is found; the catch below turns that into
                // null.
                return reader.decode(bitmapBin).getText();
            } catch (Exception | OutOfMemoryError e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The failure toast is extra; handleResult still runs, and with empty text it hides
            // the overlay and resumes the live scan.
            if (TextUtils.isEmpty(s)) {
                PromptToast.showToast(R.string.fragment_scan_failed, Toast.LENGTH_LONG);
            }
            handleResult(s);
        }
    }
}
