/*
 * Lets the user edit a school profile (school, concentration, start and end years, and two photos)
 * and send it for review, keeping the screen in step with the profile's is_verified status. On the
 * first resume it fetches the profile. On later resumes it collects the results other screens left
 * in a shared Bundle and in PrefCache, then calls fill, which merges pending picks into the
 * profile and redraws; checkSendStatus then sets the send button. Each photo slot can hold an
 * UploadPhotoTask whose callbacks are posted to a Handler, and those messages drive progress, slot
 * shifting and refresh. Results arrive through onEvent handlers that are registered on the event
 * bus only between onResume and onPause.
 */
package com.gallerex.fragments;

import static com.gallerex.common.CommonUtils.isNotEmpty;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseActivity.DialogButton.DismissCallback;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.oss.OssFileManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.view.EditSchoolPhotoView;
import com.gallerex.common.view.EditSchoolPhotoView.PhotoListener;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_StartEndYear;
import com.gallerex.popup.Popup_StartEndYear.OnSelectedListener;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.data.SchoolProfile;
import com.gallerex.web.manager.WebManager.SchoolProfileEvent;
import com.gallerex.web.manager.WebManager.SchoolSaveEvent;

import java.util.ArrayList;

/**
 * The fragment is itself the click listener for the school, time, concentration and send buttons,
 * and onClick tells them apart by view id.
 */
public class Fragment_Me_EditSchool extends BaseFragment implements OnClickListener {
    /**
     * Profile being edited; it stays null until the first SchoolProfileEvent succeeds. is_verified
     * holds the review status as a string, and each of "0", "1", "2" and "3" is also accepted in a
     * ".0" form.
     */
    private SchoolProfile m_profile;
    private EditSchoolPhotoView m_photoView;
    private LinearLayout m_progressBar;

    /**
     * Placeholder texts of the year fields; fill uses them to recognise a year that the popup
     * returned unchanged from its placeholder.
     */
    private String m_strStartString;
    private String m_strEndString;
    private String m_strModifySchoolAgain;
    private String m_strWarning;
    private String m_strUploadSuccess;
    private String m_strUploadSuccessMsg;
    private String m_strErrorUploadFail;
    private String m_strUploadPhotoAgain;
    private String m_strDeletePhotoVerifying;
    private String m_strDeletePhotoVerified;
    private String m_strSaveSuccess;

    private View m_btnSchool;
    private View m_btnTime;
    private View m_btnConcentration;
    private TextView m_tvSend;
    private TextView m_tvSchool;
    private TextView m_tvStart;
    private TextView m_tvEnd;
    private TextView m_tvConcentration;

    private View m_panelHint;
    /**
     * True until the first profile load succeeds; while it is true, onResume refetches instead of
     * collecting picked results.
     */
    private boolean m_bCreate = true;

    private TextView m_btnSave;

    /**
     * Bundle handed to the school picker; onResume reads school_name, school_key, school_region
     * and IsModify back from this same object.
     */
    private Bundle m_bundle;

    /**
     * Set when the user changes a profile that is already under review or verified. It switches
     * checkSendStatus to its modified rules and is cleared after a successful save.
     */
    private boolean m_bModified = false;

    private int m_colorSeparator;

    private Popup_StartEndYear m_popup;
    /**
     * Pending picks from the year popup, the school picker and the concentration picker. fill
     * copies them into m_profile on every call while they are non-empty, so applying them does not
     * use them up.
     */
    private String m_strStart;
    private String m_strEnd;
    private String m_strSchoolName;
    private String m_strSchoolKey;
    private String m_strSchoolRegion;
    private String m_strConcentrationKey;
    private String m_strConcentrationName;

    private String m_strUrl1ID;
    private String m_strUrl2ID;
    /**
     * Photos picked on the device for slot one and slot two; when set, they are shown in place of
     * the profile's url1 or url2.
     */
    private MediaPhoto m_photoItem1;
    private MediaPhoto m_photoItem2;

    /**
     * Upload for each slot, running or finished; its key replaces that slot's url when the profile
     * is saved or sent.
     */
    private UploadPhotoTask m_taskPhoto1;
    private UploadPhotoTask m_taskPhoto2;

    /**
     * Slot the photo picker was opened for; onResume reads it once and then resets it to -1.
     */
    private int m_nCurrentIdx = -1;

    /**
     * Uploads one picked photo through OssFileManager under a fresh key and turns the SaveCallback
     * calls into Handler messages: 0 for progress, 1 for success and 2 for failure. The fragment
     * keeps the task in m_taskPhoto1 or m_taskPhoto2 to match index, and the index is rewritten
     * when slot two moves up to slot one.
     */
    class UploadPhotoTask {
        /**
         * Set by setCancelPhoto; once it is set, the callbacks stop posting messages.
         */
        private boolean isCanceled = false;
        /**
         * True from start until the upload reports success or failure, or sends a progress report
         * after it was canceled.
         */
        private boolean loading = false;

        private String key;
        private Uri uri;
        private int index = -1;
        public int progress;

        /**
         * The Handler is created with no Looper, so it binds to the thread that builds the task,
         * which is the one running onResume. This moves the callback work onto that thread before
         * it touches views and fields.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Progress is an integer percent of the bytes sent; for example, 300 of 1200 gives
                // 300*100/1200 = 25.
                case 0:
                    // update progress
                    progress = msg.arg1 * 100 / msg.arg2;
                    m_photoView.updateProgress(index, progress);
                    checkSendStatus();
                    break;
                case 1:
                    // success
                    if (isCanceled) {
                        // This branch runs only when the cancel came after the success message was
                        // posted, so the uploaded object is deleted here.
                        OssFileManager.getInstance().delete(key, null);
                    } else {
                        // If slot one was cleared while slot two was still uploading, the finished
                        // second photo moves up so that the photos stay packed from slot one.
                        if (index == 1 && m_taskPhoto1 == null) {
                            // 把第二张照片的内容和状态转移到第一张图
                            changeToPhotoOne();
                        }
                        fill();
                    }
                    break;
                case 2:
                    // error
                    BaseApplication.getInstance().getCurrentActivity()
                            .showMessage(null, m_strErrorUploadFail, 17);
                    // On failure the local photo is dropped and the slot falls back to the
                    // profile's stored url. The task is removed so that checkSendStatus no longer
                    // counts it.
                    clearPhotoItem(index);

                    clearTask(index);
                    // If the first slot failed and the second upload has already finished, the
                    // second photo moves up into the first slot; a second upload that is still
                    // running stays where it is.
                    if (index == 0) {
                        if (m_taskPhoto2 != null && !m_taskPhoto2.loading) {
                            // 把第二张照片的内容和状态转移到第一张图
                            changeToPhotoOne();
                        }
                    }
                    checkSendStatus();
                    break;
                default:
                    break;
                }
            }
        };

        UploadPhotoTask(String key, Uri uri, int index) {
            this.key = key;
            this.uri = uri;
            this.index = index;
        }

        void start() {
            // The task is marked as loading before the upload begins, so checkSendStatus disables
            // sending right away.
            loading = true;
            OssFileManager.getInstance().upload(key, uri, new SaveCallback() {
                @Override
                public void onSuccess(String key) {
                    LogUtils.error("edit", "success = " + key);
                    // Messages are posted only for tasks that were not canceled. loading is
                    // cleared either way, so setCancelPhoto and checkSendStatus see the upload as
                    // over.
                    if (!isCanceled) {
                        loading = false;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = key;
                        handler.sendMessage(msg);
                    } else {
                        loading = false;
                    }
                }

                @Override
                public void onFailure(String key, OSSException errors) {
                    LogUtils.error("edit", "onFailure = " + key + ", EXCEPTION = " + errors.toString());
                    if (!isCanceled) {
                        loading = false;

                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = key;
                        handler.sendMessage(msg);
                    } else {
                        loading = false;
                    }
                }

                @Override
                public void onProgress(String key, int currentSize, int totalSize) {
                    if (!isCanceled) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = key;
                        msg.arg1 = currentSize;
                        msg.arg2 = totalSize;
                        handler.sendMessage(msg);
                    } else {
                        // A progress report that arrives after a cancel also ends loading, so the
                        // task counts as idle from then on.
                        loading = false;
                    }
                }
            });
        }

        /**
         * If the upload is no longer running, the stored object is deleted now; otherwise only the
         * flag is set and the callbacks stop reporting. fill runs in both cases, so the view
         * reflects the slot change the caller has already made.
         */
        void setCancelPhoto() {
            isCanceled = true;
            if (!loading) {
                OssFileManager.getInstance().delete(key, null);
                fill();
            } else {
                fill();
            }
        }
    }

    /**
     * Editing is allowed only when the profile exists and its status is neither under review (1)
     * nor verified (2); a null status counts as editable. For example, "3" passes both checks and
     * returns true, while "2.0" fails the second check.
     */
    private boolean canModify() {
        return m_profile != null && (m_profile.is_verified == null || !m_profile.is_verified.equals("1")
                && !m_profile.is_verified.equals("1.0"))
                && (m_profile.is_verified == null || !m_profile.is_verified.equals("2")
                        && !m_profile.is_verified.equals("2.0"));
    }

    /**
     * Forgets the task for a slot without canceling it.
     */
    private void clearTask(int index) {
        if (index == 0) {
            m_taskPhoto1 = null;
        } else if (index == 1) {
            m_taskPhoto2 = null;
        }
    }

    /**
     * Moves slot two's task, picked photo and url into slot one and empties slot two. The task's
     * index becomes 0, so its later messages update the first slot.
     */
    private void changeToPhotoOne() {
        // 把第二张照片的内容和状态转移到第一张图
        m_taskPhoto1 = m_taskPhoto2;
        if (m_taskPhoto1 != null) {
            m_taskPhoto1.index = 0;
        }
        m_photoItem1 = m_photoItem2;
        m_profile.url1 = m_profile.url2;

        m_taskPhoto2 = null;
        m_photoItem2 = null;
        m_profile.url2 = "";
    }

    /**
     * Drops the picked photo for a slot and shows the profile's stored url there instead; indexes
     * other than 0 and 1 do nothing.
     */
    private void clearPhotoItem(int index) {
        String url = "";
        if (index == 0) {
            m_photoItem1 = null;
            url = m_profile.url1;
        } else if (index == 1) {
            m_photoItem2 = null;
            url = m_profile.url2;
        } else {
            return;
        }
        m_photoView.setPhotoUrl(index, url);
    }

    /**
     * Does nothing until the profile is loaded. Order matters here: a missing status is set to "0"
     * first because later steps call equals on it, and pending picks are merged before the text,
     * photo slots and send button are drawn from the profile.
     */
    private void fill() {
        if (m_profile != null) {
            m_btnSave.setEnabled(true);

            if (!isNotEmpty(m_profile.is_verified)) {
                m_profile.is_verified = "0";
            }

            if (isNotEmpty(m_strSchoolKey) && isNotEmpty(m_strSchoolName)) {
                m_profile.school_key = m_strSchoolKey;
                m_profile.school_name = m_strSchoolName;
            }

            // A school chosen by key alone gets its name from CountryManager.
            if (isNotEmpty(m_profile.school_key) && !isNotEmpty(m_profile.school_name)) {
                m_profile.school_name = CountryManager.getSchool(m_profile.school_key).getName();
            }
            setTextValue(m_tvSchool, m_profile.school_name, R.string.edit_school_sdd_school);

            if (isNotEmpty(m_strConcentrationKey) && isNotEmpty(m_strConcentrationName)) {
                m_profile.concentration_key = m_strConcentrationKey;
                m_profile.concentration_name = m_strConcentrationName;
            }
            setTextValue(m_tvConcentration, m_profile.concentration_name, R.string.edit_school_add_concentration);

            // Years are applied only as a pair. The popup is seeded with the text views' contents,
            // which may be the placeholder. For example, with no start year the field shows the
            // start placeholder, the popup hands that text back, and it is stored as an empty
            // year.
            if (isNotEmpty(m_strStart) && isNotEmpty(m_strEnd)) {
                if (m_strStartString.equals(m_strStart)) {
                    m_strStart = "";
                }
                if (m_strEndString.equals(m_strEnd)) {
                    m_strEnd = "";
                }
                m_profile.start_year = m_strStart;
                m_profile.end_year = m_strEnd;
            }
            setTextValue(m_tvStart, m_profile.start_year, R.string.edit_school_start);
            setTextValue(m_tvEnd, m_profile.end_year, R.string.edit_school_end);

            // For each slot, a picked local photo takes precedence over the stored url.
            if (m_photoItem1 != null) {
                m_photoView.setPhotoImage(0, m_photoItem1);
            } else {
                m_photoView.setPhotoUrl(0, m_profile.url1);
            }

            if (m_photoItem2 != null) {
                m_photoView.setPhotoImage(1, m_photoItem2);
            } else {
                m_photoView.setPhotoUrl(1, m_profile.url2);
            }

            // Slot states: a rejected profile enables and shows both slots along with the error;
            // with no school, both slots are disabled and hidden; with no first photo, only slot
            // one can be used; otherwise both slots are enabled.
            if (m_profile.is_verified.equals("3") || m_profile.is_verified.equals("3.0")) {
                // reject
                m_photoView.setSlotEnabled(0, true);
                m_photoView.setSlotEnabled(1, true);
                m_photoView.setSlotVisible(0, true);
                m_photoView.setSlotVisible(1, true);
                m_photoView.setErrorVisible(true);
            } else if (!isNotEmpty(m_profile.school_name)) {
                m_photoView.setSlotEnabled(0, false);
                m_photoView.setSlotEnabled(1, false);
                m_photoView.setSlotVisible(0, false);
                m_photoView.setSlotVisible(1, false);
                m_photoView.setErrorVisible(false);
            } else if (!isNotEmpty(m_profile.url1) && m_photoItem1 == null) {
                m_photoView.setSlotEnabled(0, true);
                m_photoView.setSlotEnabled(1, false);
                m_photoView.setSlotVisible(0, false);
                m_photoView.setSlotVisible(1, false);
                m_photoView.setErrorVisible(false);
            } else {
                m_photoView.setSlotEnabled(0, true);
                m_photoView.setSlotEnabled(1, true);
                m_photoView.setSlotVisible(0, false);
                m_photoView.setSlotVisible(1, false);
                m_photoView.setErrorVisible(false);
            }
            checkSendStatus();
        }
    }

    /**
     * Sets the send button's text and state. Because && binds tighter than ||, modified mode
     * disables sending when the school name is empty, when slot one has neither a url nor a picked
     * photo, or when either upload is still loading. Outside modified mode the status chooses the
     * text, and only status "0" can enable the button, under the same three conditions.
     */
    protected void checkSendStatus() {
        if (m_bModified) {
            // modified
            if (!isNotEmpty(m_profile.school_name)
                    || !isNotEmpty(m_profile.url1) && m_photoItem1 == null
                    || m_taskPhoto1 != null && m_taskPhoto1.loading || m_taskPhoto2 != null && m_taskPhoto2.loading) {
                m_tvSend.setSelected(false);
                m_tvSend.setEnabled(false);
                m_tvSend.setText(R.string.edit_school_send_for_review);
            } else {
                m_tvSend.setSelected(false);
                m_tvSend.setEnabled(true);
                m_tvSend.setText(R.string.edit_school_send_for_review);
            }
        } else {
            if (m_profile.is_verified.equals("3") || m_profile.is_verified.equals("3.0")) {
                // reject
                m_tvSend.setSelected(false);
                m_tvSend.setEnabled(false);
                m_tvSend.setText(R.string.edit_school_reject);
            } else if (m_profile.is_verified.equals("2") || m_profile.is_verified.equals("2.0")) {
                // verified
                m_tvSend.setSelected(true);
                m_tvSend.setEnabled(false);
                m_tvSend.setText(R.string.edit_school_verified);
            } else if (m_profile.is_verified.equals("1") || m_profile.is_verified.equals("1.0")) {
                // reviewing
                m_tvSend.setSelected(false);
                m_tvSend.setEnabled(false);
                m_tvSend.setText(R.string.edit_school_reviewing);
            } else if (m_profile.is_verified.equals("0") || m_profile.is_verified.equals("0.0")) {
                if (m_taskPhoto1 != null && m_taskPhoto1.loading || m_taskPhoto2 != null && m_taskPhoto2.loading) {
                    m_tvSend.setSelected(false);
                    m_tvSend.setEnabled(false);
                    m_tvSend.setText(R.string.edit_school_send_for_review);
                } else if (!isNotEmpty(m_profile.school_name)
                        || (!isNotEmpty(m_profile.url1) && m_photoItem1 == null)) {
                    m_tvSend.setSelected(false);
                    m_tvSend.setEnabled(false);
                    m_tvSend.setText(R.string.edit_school_send_for_review);
                } else {
                    m_tvSend.setSelected(false);
                    m_tvSend.setEnabled(true);
                    m_tvSend.setText(R.string.edit_school_send_for_review);
                }
            }
        }
    }

    /**
     * Shows the value in black, or shows the placeholder resource in the separator colour when the
     * value is empty.
     */
    private void setTextValue(TextView tv, String value, int defResId) {
        if (isNotEmpty(value)) {
            tv.setTextColor(0xff000000);
            tv.setText(value);
        } else {
            tv.setTextColor(m_colorSeparator);
            tv.setText(defResId);
        }
    }

    private void findView(View v) {
        m_btnSchool = v.findViewById(R.id.me_edit_school_btn_school);
        m_btnTime = v.findViewById(R.id.me_edit_school_btn_time);
        m_btnConcentration = v.findViewById(R.id.me_edit_school_btn_concentration);
        m_tvSend = (TextView) v.findViewById(R.id.me_edit_school_btn_send);

        m_tvSchool = (TextView) v.findViewById(R.id.me_edit_school_tv_school);
        m_tvStart = (TextView) v.findViewById(R.id.me_edit_school_tv_time_start);
        m_tvEnd = (TextView) v.findViewById(R.id.me_edit_school_tv_time_end);
        m_tvConcentration = (TextView) v.findViewById(R.id.me_edit_school_tv_concentration);

        m_panelHint = v.findViewById(R.id.me_edit_school_tv_hint_bottom);
        m_photoView = (EditSchoolPhotoView) v.findViewById(R.id.me_edit_school_field_photo);

        m_progressBar = (LinearLayout) v.findViewById(R.id.me_edit_school_progressBar);

        // swallow touches while loading
        m_progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Caps the photo size handed to the photo view at 1024; for example, a width of 1280 becomes
     * 1024, while 720 stays 720.
     */
    private void initData() {
        int width = (int) BaseApplication.getInstance().getDpWidth();
        if (width > 1024) {
            width = 1024;
        }
        m_photoView.setPhotoMaxSize(width);
    }

    private void initListener() {
        m_btnSchool.setOnClickListener(this);
        m_btnTime.setOnClickListener(this);
        m_btnConcentration.setOnClickListener(this);
        m_tvSend.setOnClickListener(this);
        // The photo view reports slot taps here. canUpload and canDelete always allow them, so the
        // status checks happen inside uploadPhoto and cancelPhoto.
        m_photoView.setPhotoEvent(new PhotoListener() {
            @Override
            public void uploadPhoto(final int index, boolean isUploadPhotoAgain) {
                // upload photo
                if (canModify()) {
                    // Loads the device photo buckets and remembers the slot and the re-upload
                    // flag; onResume picks these up together with PhotoIdTag when the picker
                    // returns.
                    PhotoBucketManager.getInstance().loadBuckets(BaseApplication.getInstance().getCurrentActivity());
                    m_nCurrentIdx = index;

                    PrefCache.getInstance().putCache("IsModify", String.valueOf(isUploadPhotoAgain));

                    BaseApplication.getInstance().getNetworkManager().showView(85003, null, false);

                    // Picking a new photo takes a rejected profile back to "0" so it can be sent
                    // again.
                    if (m_profile.is_verified.equals("3") || m_profile.is_verified.equals("3.0")) {
                        m_profile.is_verified = "0";
                    }
                } else {
                    // When the profile is under review or verified, the user is asked first.
                    // Choosing re-upload resets the status to "0", saves the profile, and then
                    // asks the photo view to request the photo again.
                    ArrayList<DialogButton> list = new ArrayList<DialogButton>();
                    list.add(new DialogButton(R.string.cancel, "0", new DismissCallback() {

                        @Override
                        public void beforeDismiss() {
                            // nothing
                        }
                    }));
                    list.add(new DialogButton(R.string.edit_school_re_upload, "1", new DismissCallback() {

                        @Override
                        public void beforeDismiss() {
                            m_profile.is_verified = "0";
                            ForexApplication.getInstance2().getSocialManager().getBaseManager()
                                    .saveSchoolProfile(m_profile, false, true);
                            m_photoView.requestPhoto(index, true);
                        }
                    }));
                    BaseApplication
                            .getInstance()
                            .getCurrentActivity()
                            .showMessage(null, m_strUploadPhotoAgain,
                                    list);
                }
            }

            @Override
            public void cancelPhoto(final int index) {
                // cancel photo
                if (canModify()) {
                    // Cancelling slot one moves slot two up into it, while cancelling slot two
                    // just empties it. The removed task is kept so that its upload can be
                    // canceled.
                    UploadPhotoTask task = null;
                    if (index == 0) {
                        task = m_taskPhoto1;
                        changeToPhotoOne();
                    } else if (index == 1) {
                        task = m_taskPhoto2;
                        m_taskPhoto2 = null;
                        m_photoItem2 = null;
                        m_profile.url2 = "";
                    } else {
                        return;
                    }

                    if (m_profile.is_verified.equals("3") || m_profile.is_verified.equals("3.0")) {
                        m_profile.is_verified = "0";
                    }
                    // setCancelPhoto calls fill itself, so fill is called directly only when the
                    // slot had no task.
                    if (task != null) {
                        task.setCancelPhoto();
                    } else {
                        fill();
                    }
                } else {
                    // When the profile is under review or verified, a confirming dialog picks its
                    // message by status. Choosing delete resets the status to "0", saves, and then
                    // asks the photo view to clear the slot.
                    String msg = null;
                    if (m_profile.is_verified.equals("1") || m_profile.is_verified.equals("1.0")) {
                        msg = m_strDeletePhotoVerifying;
                    } else if (m_profile.is_verified.equals("2") || m_profile.is_verified.equals("2.0")) {
                        msg = m_strDeletePhotoVerified;
                    }
                    ArrayList<DialogButton> list = new ArrayList<DialogButton>();
                    list.add(new DialogButton(R.string.cancel, "0", new DismissCallback() {

                        @Override
                        public void beforeDismiss() {
                            // nothing
                        }
                    }));
                    list.add(new DialogButton(R.string.edit_school_delete, "1", new DismissCallback() {

                        @Override
                        public void beforeDismiss() {
                            // delete
                            m_profile.is_verified = "0";

                            ForexApplication.getInstance2().getSocialManager().getBaseManager()
                                    .saveSchoolProfile(m_profile, false, true);

                            m_photoView.cancelPhotoSlot(index);
                        }
                    }));

                    BaseApplication.getInstance().getCurrentActivity().showMessage(null, msg, list);
                }
            }

            @Override
            public boolean canUpload(int index) {
                return true;
            }

            @Override
            public boolean canDelete(int index) {
                return true;
            }
        });
    }

    /**
     * Loads strings and the placeholder colour from application resources; fill and the dialogs
     * read them, so they must be loaded before the first profile event arrives.
     */
    private void initResource() {
        m_strUploadPhotoAgain = BaseApplication.getInstance().getString(R.string.edit_school_upload_photo_again);
        m_strDeletePhotoVerifying = BaseApplication.getInstance().getString(
                R.string.edit_school_delete_photo_verifying);
        m_strDeletePhotoVerified = BaseApplication.getInstance().getString(
                R.string.edit_school_delete_photo_verified);
        m_strStartString = BaseApplication.getInstance().getString(R.string.edit_school_start);
        m_strEndString = BaseApplication.getInstance().getString(R.string.edit_school_end);
        m_strModifySchoolAgain = BaseApplication.getInstance().getString(R.string.edit_school_modify_school_again);
        m_strErrorUploadFail = BaseApplication.getInstance().getString(R.string.edit_school_error_upload_fail);
        m_strWarning = BaseApplication.getInstance().getString(R.string.sys_warning);
        m_strUploadSuccess = BaseApplication.getInstance().getString(R.string.edit_school_upload_success);
        m_strUploadSuccessMsg = BaseApplication.getInstance().getString(R.string.edit_school_upload_success_msg);
        m_strSaveSuccess = BaseApplication.getInstance().getString(R.string.edit_school_saved_success);

        m_colorSeparator = BaseApplication.getInstance().getResources().getColor(R.color.find_people_separator);
    }

    /**
     * The year popup stores both years and redraws. The photo view starts disabled, and fill
     * enables its slots once a profile is known.
     */
    private void initViews(View v) {
        findView(v);

        m_popup = new Popup_StartEndYear(new OnSelectedListener() {

            @Override
            public void onSelected(String start, String end) {
                m_strStart = start;
                m_strEnd = end;
                fill();
            }
        });

        CommonUtils.setEnabledRecursive(m_photoView, false);

        initListener();
        initTitleBar(v);
    }

    /**
     * Builds the views, caps the photo size and loads the resources; the first profile fetch
     * happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.me_edit_school, container, false);

        initViews(v);
        initData();
        initResource();

        return v;
    }

    /**
     * The title bar's right button saves; it stays disabled until fill runs with a loaded profile.
     */
    public void initTitleBar(View view) {
        TitleBarHelper.setupTitleBar(view, R.string.edit_school_title);
        m_btnSave = (TextView) view.findViewById(R.id.rightBtn);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.sys_str_save);
        m_btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        m_btnSave.setEnabled(false);
    }

    @Override
    public void loginOK() {
        // nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.me_edit_school_btn_time:
            // The popup gets the current text, which can be a placeholder; fill turns an unchanged
            // placeholder back into an empty year.
            m_popup.show(m_tvStart.getText().toString(), m_tvEnd.getText().toString());
            break;
        case R.id.me_edit_school_btn_school:
            // school
            // find schools
            if (canModify()) {
                // The Bundle is kept in m_bundle so that onResume can read the chosen school from
                // it; a rejected profile goes back to status "0".
                m_bundle = new Bundle();
                m_bundle.putBoolean("IsFromEditSchool", true);
                BaseApplication.getInstance().getNetworkManager()
                        .showView(70006, m_bundle, false);

                if (m_profile.is_verified.equals("3") || m_profile.is_verified.equals("3.0")) {
                    m_profile.is_verified = "0";
                }
            } else {
                // When the profile is under review or verified, continuing marks the Bundle with
                // IsModify. This makes onResume reset the status and enter modified mode once a
                // school key comes back.
                ArrayList<DialogButton> list = new ArrayList<DialogButton>();
                list.add(new DialogButton(R.string.cancel, "0", new DismissCallback() {

                    @Override
                    public void beforeDismiss() {
                        // nothing
                    }
                }));
                list.add(new DialogButton(R.string.edit_school_continue, "1", new DismissCallback() {

                    @Override
                    public void beforeDismiss() {
                        // continue
                        m_bundle = new Bundle();
                        m_bundle.putBoolean("IsFromEditSchool", true);
                        m_bundle.putBoolean("IsModify", true);

                        BaseApplication.getInstance().getNetworkManager()
                                .showView(70006, m_bundle, false);

                    }
                }));
                BaseApplication.getInstance().getCurrentActivity().showMessage(null, m_strModifySchoolAgain, list);
            }
            break;
        case R.id.me_edit_school_btn_concentration:
            BaseApplication.getInstance().getNetworkManager().showView(87002, null, false);
            break;
        case R.id.me_edit_school_btn_send:
            // send for review
            m_profile.is_verified = "1";

            if (m_taskPhoto1 != null) {
                m_profile.url1 = m_taskPhoto1.key;
            }
            if (m_taskPhoto2 != null) {
                m_profile.url2 = m_taskPhoto2.key;
            }

            BaseApplication.getInstance().getNetworkManager().showTransition(false);

            ForexApplication.getInstance2().getSocialManager().getBaseManager().saveSchoolProfile(m_profile, true, false);
            break;
        default:
            break;
        }
    }

    protected boolean shouldOverrideSchoolUploadBeforeDismiss() {
        return false;
    }

    /**
     * A subclass that returns true here keeps the saved dialog's OK from navigating back.
     */
    protected boolean shouldOverrideSchoolSavedBeforeDismiss() {
        return false;
    }

    /**
     * Hides the loading overlay in either case. On success, the profile is taken and m_bCreate is
     * cleared, so later resumes collect picked results instead of refetching. On error, a dialog
     * is shown and its OK leaves the screen.
     */
    public void onEvent(SchoolProfileEvent ev) {
        hideLoading();
        if (ev.status == ResultState.SUCCESS) {
            m_bCreate = false;
            m_profile = ev.profile;
            fill();
        } else if (ev.status == ResultState.ERROR) {
            String title = m_strWarning;
            String msg = ev.message;
            ArrayList<DialogButton> list = new ArrayList<DialogButton>();
            list.add(new DialogButton(R.string.sys_ok, "0", new DismissCallback() {

                @Override
                public void beforeDismiss() {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }
            }));
            BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, list);
        }
    }

    public void onEvent(SchoolSaveEvent ev) {
        // Only saves reported with refreshAfter false are handled here; they end the transition
        // that save or send showed.
        if (!ev.refreshAfter) {
            BaseApplication.getInstance().getNetworkManager().hideTransition();
            if (ev.status == ResultState.SUCCESS) {
                // show finish message
                if (ev.showMessage) {
                    BaseActivity.DialogButton out = new BaseActivity.DialogButton(R.string.sys_ok, null,
                            new BaseActivity.DialogButton.DismissCallback() {
                                @Override
                                public void beforeDismiss() {
                                    if (!shouldOverrideSchoolUploadBeforeDismiss()) {
                                    }
                                }
                            });
                    ArrayList<BaseActivity.DialogButton> list = new ArrayList<BaseActivity.DialogButton>();
                    list.add(out);
                    BaseApplication.getInstance().getCurrentActivity()
                            .showMessage(m_strUploadSuccess, m_strUploadSuccessMsg, list);
                } else {
                    // A plain save shows a saved dialog whose OK leaves the screen unless a
                    // subclass overrides shouldOverrideSchoolSavedBeforeDismiss.
                    BaseActivity.DialogButton out = new BaseActivity.DialogButton(R.string.sys_ok, null,
                            new BaseActivity.DialogButton.DismissCallback() {
                                @Override
                                public void beforeDismiss() {
                                    if (!shouldOverrideSchoolSavedBeforeDismiss()) {
                                        BaseApplication.getInstance().getNetworkManager()
                                        .navigateBack();
                                    }
                                }
                            });
                    ArrayList<BaseActivity.DialogButton> list = new ArrayList<BaseActivity.DialogButton>();
                    list.add(out);
                    BaseApplication.getInstance().getCurrentActivity()
                            .showMessage(m_strSaveSuccess, null, list);
                }

                // A successful save ends modified mode and redraws, so the send button follows the
                // status again.
                m_bModified = false;
                fill();
            } else {
                BaseApplication.getInstance().getCurrentActivity()
                        .showMessage(null, m_strErrorUploadFail, 17);
                // When the failed save had showMessage set, the status goes back to "0" and the
                // screen is redrawn so the user can try again.
                if (ev.showMessage) {
                    m_profile.is_verified = "0";
                    fill();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume means the onEvent handlers run only while
        // the fragment is resumed.
        ForexApplication.getInstance2().getSocialManager().getBaseManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getBaseManager().getEventBus().register(this);

        // Reads the school picker's results from the kept Bundle, using "" for missing values;
        // they are read again on every resume.
        if (m_bundle != null) {
            m_strSchoolName = (m_bundle.getString("school_name") == null) ? "" : m_bundle.getString("school_name");
            m_strSchoolKey = (m_bundle.getString("school_key") == null) ? "" : m_bundle.getString("school_key");
            m_strSchoolRegion = (m_bundle.getString("school_region") == null) ? "" : m_bundle
                    .getString("school_region");

            boolean isModify = m_bundle.getBoolean("IsModify", false);
            // IsModify is removed once applied, so a later resume does not mark the profile
            // modified again.
            if (isModify && isNotEmpty(m_strSchoolKey)) {
                m_profile.is_verified = "0";
                m_bModified = true;
                m_bundle.remove("IsModify");
            }
        }

        // Concentration picks are read from PrefCache and cleared there, so each pick is taken
        // once. The copies in the fields remain and keep being merged by fill.
        m_strConcentrationKey = PrefCache.getInstance().getCache("concentration_key", "");
        m_strConcentrationName = PrefCache.getInstance().getCache("concentration_name", "");

        PrefCache.getInstance().putCache("concentration_key", "");
        PrefCache.getInstance().putCache("concentration_name", "");

        if (m_bCreate) {
            // load profile
            ForexApplication.getInstance2().getSocialManager().getBaseManager().fetchSchoolProfile();

            showLoading();
        } else {
            // Photo picker results are taken once: the tag and the slot are read and reset before
            // use.
            String strPhotoTag = PrefCache.getInstance().getCache("PhotoIdTag", "");
            PrefCache.getInstance().putCache("PhotoIdTag", "");
            int nCurrentIdx = m_nCurrentIdx;
            m_nCurrentIdx = -1;

            // IsModify was stored as "true" or "false" by uploadPhoto and is then cleared to "",
            // which Boolean.valueOf reads as false on later resumes.
            boolean isModify = Boolean.valueOf(PrefCache.getInstance().getCache("IsModify",
                    String.valueOf(false)));
            PrefCache.getInstance().putCache("IsModify", "");

            if (isModify && !strPhotoTag.equals("")) {
                m_profile.is_verified = "0";
                m_bModified = true;
            }

            // A picked photo is shown in its slot at once and its upload starts, replacing any
            // earlier upload for that slot.
            if (!strPhotoTag.equals("")) {
                MediaPhoto photoItem = PhotoBucketManager.getInstance().findPhotoById(strPhotoTag);
                if (nCurrentIdx == 0) {
                    m_photoItem1 = photoItem;
                } else if (nCurrentIdx == 1) {
                    m_photoItem2 = photoItem;
                }
                m_photoView.setPhotoImage(nCurrentIdx, photoItem);

                uploadPhoto(nCurrentIdx);
            }

            // Running uploads push their last progress to the photo view again.
            if (m_taskPhoto1 != null && m_taskPhoto1.loading) {
                m_photoView.updateProgress(0, m_taskPhoto1.progress);
            }
            if (m_taskPhoto2 != null && m_taskPhoto2.loading) {
                m_photoView.updateProgress(1, m_taskPhoto2.progress);
            }

            // fill runs after the upload has started, so checkSendStatus sees the upload loading
            // and disables sending.
            fill();
        }
    }

    /**
     * Saves without changing the status; it does nothing before the profile is loaded.
     */
    protected void save() {
        if (m_profile != null) {
            if (m_taskPhoto1 != null) {
                m_profile.url1 = m_taskPhoto1.key;
            }
            if (m_taskPhoto2 != null) {
                m_profile.url2 = m_taskPhoto2.key;
            }

            BaseApplication.getInstance().getNetworkManager().showTransition(false);
            ForexApplication.getInstance2().getSocialManager().getBaseManager().saveSchoolProfile(m_profile, false, false);
        }
    }

    /**
     * Starts a fresh upload for a slot, using a new request id as the key. Any existing task for
     * the slot is canceled first, which deletes its object if that upload has finished. The slot's
     * picked photo must be set, since its uri is read here.
     */
    private void uploadPhoto(int index) {
        String key = ConnectCenter.generateRequestId();

        if (index == 0) {
            if (m_taskPhoto1 != null) {
                m_taskPhoto1.setCancelPhoto();
                m_taskPhoto1 = null;
            }
            m_taskPhoto1 = new UploadPhotoTask(key, m_photoItem1.getUri(), index);
            m_taskPhoto1.start();
        } else if (index == 1) {
            if (m_taskPhoto2 != null) {
                m_taskPhoto2.setCancelPhoto();
                m_taskPhoto2 = null;
            }
            m_taskPhoto2 = new UploadPhotoTask(key, m_photoItem2.getUri(), index);
            m_taskPhoto2.start();
        }
    }
}
