/*
 * Builds a non-cancelable QA settings dialog where the user picks a bundle server, a bundle
 * environment and a connect environment, and writes all three choices into PrefCache. Two radio
 * groups hold the server and bundle-environment choices; tapping a row in the environment list
 * reads both groups, stores the prefs, notifies the callback and closes the dialog. Each radio
 * button gets its own checked/unchecked icon from createColorButtonDrawable, which loads resource
 * bitmaps downscaled through getResizeBitmap, getResizedDimension and findBestSampleSize. The
 * callback must be set before a row is tapped, since without it no preference is written.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine.ConnectEnv;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.R;

public class Popup_QAMode {

    private PopupDialog m_popup;

    private RadioGroup m_radioGroupServer;

    private RadioGroup m_radioGroupServerBundleEnv;

    private ListView m_listViewEnvironment;

    private Popup_QAMode_Callback m_callback;

    public Popup_QAMode(Context context) {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout popupFrame = new FrameLayout(context);
        popupFrame.setBackgroundColor(context.getResources().getColor(R.color.color_88000000));

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.qa_mode, popupFrame);

        // Stays empty if the package lookup fails, so the heading then starts with a bare line
        // break.
        String appVersion = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvServer = (TextView) popupView.findViewById(R.id.qa_mode_tv_server);
        tvServer.setText(appVersion + "\n" + "Select Bundle Server :");

        m_radioGroupServer = (RadioGroup) popupView.findViewById(R.id.qa_mode_radioGroup_server);
        RadioButton radio_normal = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_normal);
        radio_normal.setPadding(10, 0, 0, 0);
        // Each button gets a freshly built drawable rather than a shared one, because a drawable
        // tracks checked state for the one view it is attached to.
        radio_normal.setButtonDrawable(createColorButtonDrawable());
        RadioButton radio_test = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_test);
        radio_test.setPadding(10, 0, 0, 0);
        radio_test.setButtonDrawable(createColorButtonDrawable());

        m_radioGroupServerBundleEnv = (RadioGroup) popupView.findViewById(R.id.qa_mode_radioGroup_bundleEnv);
        RadioButton radio_bundleEnv_auto = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_bundleEnv_auto);
        radio_bundleEnv_auto.setPadding(10, 0, 0, 0);
        radio_bundleEnv_auto.setButtonDrawable(createColorButtonDrawable());
        RadioButton radio_bundleEnv_dev = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_bundleEnv_dev);
        radio_bundleEnv_dev.setPadding(10, 0, 0, 0);
        radio_bundleEnv_dev.setButtonDrawable(createColorButtonDrawable());
        RadioButton radio_bundleEnv_test = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_bundleEnv_test);
        radio_bundleEnv_test.setPadding(10, 0, 0, 0);
        radio_bundleEnv_test.setButtonDrawable(createColorButtonDrawable());
        RadioButton radio_bundleEnv_uat = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_bundleEnv_uat);
        radio_bundleEnv_uat.setPadding(10, 0, 0, 0);
        radio_bundleEnv_uat.setButtonDrawable(createColorButtonDrawable());
        RadioButton radio_bundleEnv_prod = (RadioButton) popupView.findViewById(R.id.qa_mode_radio_bundleEnv_prod);
        radio_bundleEnv_prod.setPadding(10, 0, 0, 0);
        radio_bundleEnv_prod.setButtonDrawable(createColorButtonDrawable());

        m_listViewEnvironment = (ListView) popupView.findViewById(R.id.qa_mode_listView_environment);
        m_listViewEnvironment.setDivider(new ColorDrawable(context.getResources().getColor(R.color.sys_layout_boarder)));
        m_listViewEnvironment.setDividerHeight(2);

        // Lists every ConnectEnv constant in declaration order, so a row's position indexes
        // straight into ConnectEnv.values() in the click handler.
        ArrayAdapter<ConnectEnv> adapterDefaultOne =
            new ArrayAdapter<ConnectEnv>(context, android.R.layout.simple_list_item_1, ConnectEnv.values()) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setTextSize(12);
                    textView.setTextColor(Color.BLACK);

                    // Fixes each row at full width and 40dp tall, replacing whatever params the
                    // stock row layout carried.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) CommonUtils.dpToPx(40)));
                    return view;
                }
            };
        m_listViewEnvironment.setAdapter(adapterDefaultOne);

        m_listViewEnvironment.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_callback != null) {
                    // Server pref becomes "0" for the normal button and "1" for the test button;
                    // if neither is checked nothing is written and the previous value stays.
                    int radioButtonId = m_radioGroupServer.getCheckedRadioButtonId();
                    if (radioButtonId == R.id.qa_mode_radio_normal) {
                        PrefCache.getInstance().putPref("KEY_LAST_ENV_BUNDLE_SERVER", "0", PrefConstants.cacheName);
                    }else if(radioButtonId == R.id.qa_mode_radio_test){
                        PrefCache.getInstance().putPref("KEY_LAST_ENV_BUNDLE_SERVER", "1", PrefConstants.cacheName);
                    }

                    // Starts as AUTO so an unchecked group still stores a value.
                    ConnectEnv bundleEnv = ConnectEnv.AUTO;
                    int bundleEnvID = m_radioGroupServerBundleEnv.getCheckedRadioButtonId();
                    if (bundleEnvID == R.id.qa_mode_radio_bundleEnv_auto) {
                        bundleEnv = ConnectEnv.AUTO;
                    } else if (bundleEnvID == R.id.qa_mode_radio_bundleEnv_dev) {
                        bundleEnv = ConnectEnv.DEV;
                    } else if (bundleEnvID == R.id.qa_mode_radio_bundleEnv_test) {
                        bundleEnv = ConnectEnv.TEST;
                    } else if (bundleEnvID == R.id.qa_mode_radio_bundleEnv_uat) {
                        bundleEnv = ConnectEnv.UAT;
                    } else if (bundleEnvID == R.id.qa_mode_radio_bundleEnv_prod) {
                        bundleEnv = ConnectEnv.PROD;
                    }
                    PrefCache.getInstance().putPref("KEY_LAST_ENV_BUNDLE", bundleEnv.getEnv(), PrefConstants.cacheName);

                    // The tapped row decides the main environment, e.g. position 0 stores the env
                    // string of the first declared constant.
                    ConnectEnv env = ConnectEnv.values()[position];
                    PrefCache.getInstance().putPref("KEY_LAST_ENV", env.getEnv(), PrefConstants.cacheName);
                    
                    m_callback.onConfirm();
                }
                // Dismisses even with no callback set, in which case the tap closes the dialog
                // without saving anything.
                m_popup.dismiss();
            }
        });

        m_popup.initWindow();
        // Back press and outside touches can't close it, so within this class the only way out is
        // tapping a row.
        m_popup.setCancelable(false);

        m_popup.setContent(popupFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
    }

    /**
     * Builds a two-state icon: the selected bitmap for state_checked and the default bitmap for
     * its negation, both fitted inside 20dp by 20dp. The two state sets exclude each other, so
     * every checked state matches exactly one entry.
     */
    private Drawable createColorButtonDrawable() {
        Bitmap selectedBitmap = getResizeBitmap(R.drawable.icon_cir_select_symbol_portfolio, (int) CommonUtils.dpToPx(20),
                (int) CommonUtils.dpToPx(20));
        Drawable selectedDrawable = new BitmapDrawable(BaseApplication.getInstance().getResources(), selectedBitmap);

        Bitmap defaultBitmap = getResizeBitmap(R.drawable.icon_cir_default_symbol_portfolio, (int) CommonUtils.dpToPx(20),
                (int) CommonUtils.dpToPx(20));
        Drawable defaultDrawable = new BitmapDrawable(BaseApplication.getInstance().getResources(), defaultBitmap);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, selectedDrawable);
        stateListDrawable.addState(new int[] { -android.R.attr.state_checked }, defaultDrawable);
        return stateListDrawable;
    }

    /**
     * Returns the largest power of two not above the smaller of the width and height shrink
     * ratios, the form inSampleSize works with. Example: 120x90 into 60x45 gives ratios 2 and 2,
     * so n goes from 1 to 2 and stops since 4 > 2; 100x100 into 40x40 gives 2.5 and also yields 2.
     * Any ratio below 2 keeps 1, meaning no subsampling.
     */
    private int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Computes the primary-axis size that fits both limits while keeping the aspect ratio, a zero
     * limit meaning that axis is unconstrained. Example with limits 60 by 60 and a 120x90 image:
     * for width the ratio is 90/120 = 0.75 and 60 * 0.75 = 45 fits, so 60; for height the ratio is
     * 120/90 ≈ 1.33 and 60 * 1.33 = 80 exceeds 60, so 60 / 1.33 = 45, giving 60x45.
     */
    private int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {

        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        // With only the primary limit set it is used outright; the caller's call for the other
        // axis then lands in the maxPrimary == 0 branch and scales proportionally.
        if (maxSecondary == 0) {
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    private Bitmap getResizeBitmap(int resId, int nReqWidth, int nReqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // First pass decodes only the bounds into outWidth/outHeight without allocating pixels, so
        // the target size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), resId, opts);

        int actualWidth = opts.outWidth;
        int actualHeight = opts.outHeight;
        int desiredWidth = getResizedDimension(nReqWidth, nReqHeight, actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(nReqHeight, nReqWidth, actualHeight, actualWidth);

        opts.inJustDecodeBounds = false;
        // Second pass subsamples by a power of two, which can still leave the bitmap larger than
        // the target.
        opts.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
        Bitmap tempBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), resId, opts);

        // Scales to the exact target only when the subsampled bitmap still exceeds it, recycling
        // the intermediate to free its pixels; a null decode or one already within bounds is
        // returned unchanged.
        if ((tempBitmap != null) && ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap.getHeight() > desiredHeight))) {
            bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
            tempBitmap.recycle();
            return bitmap;
        } else {
            bitmap = tempBitmap;
        }

        return bitmap;
    }

    /**
     * Must be set before the user taps a row; the list handler saves preferences only when a
     * callback exists.
     */
    public void setCallback(Popup_QAMode_Callback callback) {
        m_callback = callback;
    }

    public void show() {
        m_popup.show();
    }

    public interface Popup_QAMode_Callback {
        public void onConfirm();
    }
}
