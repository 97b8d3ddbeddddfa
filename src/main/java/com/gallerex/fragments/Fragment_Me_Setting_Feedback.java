/*
 * Feedback form with a question box capped at 200 characters, an optional contact box and a toggle
 * for attaching the local log. Submitting zips the log directory when the toggle is on, then sends
 * the question, the contact and the optional zip through the upload manager and shows a
 * transition. The result arrives as UploadLogResult on the upload manager's event bus, which is
 * registered in onResume and dropped in onPause. On success it toasts, navigates back and removes
 * the zip; on failure it only toasts. The text watcher methods work as a pair: beforeTextChanged
 * saves the text that afterTextChanged restores when an edit passes the cap.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.ImageUtils;
import com.gallerex.core.manager.data.social.manager.SocialUploadManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.emotion.util.FileUtils;
import com.gallerex.util.PromptToast;

import java.io.File;

public class Fragment_Me_Setting_Feedback extends BaseFragment implements TextWatcher, View.OnClickListener {
    // 提交问题反馈
    private Button mBtnCommit;
    // 输入问题信息
    private EditText mEtQuestionInfo;
    // 输入联系方式
    private EditText mEtContactInfo;
    // 本地日志是否选中
    private ImageView mIvSelected;
    // 输入字数提示
    private TextView mTvTextNum;
    /**
     * The question text as it was just before the current edit, used to undo an edit that goes
     * past 200 characters.
     */
    private String mTextBeforeEdit;

    @Override
    public void loginOK() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.me_setting_feedback, null);
        initView( view );
        getTitleBar( view );
        return view;
    }

    private void initView( View view ) {
        mEtQuestionInfo = ( EditText ) view.findViewById( R.id.et_feedback );
        mEtContactInfo = ( EditText ) view.findViewById( R.id.et_contact_infomation );
        mIvSelected = ( ImageView ) view.findViewById( R.id.iv_log_update_selected );
        // The tag holds the log toggle as a Boolean. It must be set here because onClick casts it
        // without a null check.
        mIvSelected.setTag( false );
        mTvTextNum = ( TextView ) view.findViewById( R.id.tv_text_num );
        mBtnCommit = ( Button ) view.findViewById( R.id.btn_commit );

        view.findViewById( R.id.btn_commit ).setOnClickListener( this );
        view.findViewById( R.id.ll_selected_local_log ).setOnClickListener( this );
        mEtQuestionInfo.addTextChangedListener( this );
    }

    /**
     * 问题反馈标题
     */
    public void getTitleBar( View view ) {
        TextView textView = ((TextView) view.findViewById(R.id.titleView));
        textView.setText(R.string.account_settings_feedback);
        view.findViewById( R.id.leftBtn ).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        } );
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mTextBeforeEdit = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged( Editable editable ) {
        // Submitting needs at least one character of question text.
        mBtnCommit.setEnabled(editable.length() > 0);
        if ( editable.length() > 200 ) {
            // Restoring the previous text fires the watcher again with that shorter text, which
            // updates the counter. A paste that would bring the text to 205 characters puts back
            // the text from before the paste.
            mEtQuestionInfo.setText(mTextBeforeEdit);
        }
        // Shows the count against the cap, for example "57/200字".
        mTvTextNum.setText( mEtQuestionInfo.getText().length() + "/" + 200 + "字" );
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getUploadManager().getEventBus().unregister( this );
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getUploadManager().getEventBus().register( this );
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.ll_selected_local_log:
                boolean selected = ( Boolean ) mIvSelected.getTag();
                mIvSelected.setTag( !selected );
                // The new image follows the new state: the selected image is shown when the toggle
                // was off, and the other way round.
                mIvSelected.setImageResource( selected ? R.drawable.local_log_not_select : R.drawable.local_log_select );
                break;
            case R.id.btn_commit:
                String questionInfo = mEtQuestionInfo.getText().toString();
                String contactInfo = mEtContactInfo.getText().toString();
                // 如果选择了本地日志，先压缩，后上传
                if ( (Boolean)mIvSelected.getTag() ) {

                    // The upload names log.zip inside this log directory, the same file that is
                    // removed after a successful upload.
                    String path = ImageUtils.storageDir + File.separator + "log";
                    FileUtils.zip( path, path, "log" );
                    ForexApplication.getInstance2().getSocialManager().getUploadManager()
                            .uploadFeedback( "sync", path + File.separator + "log.zip", questionInfo, contactInfo );
                } else {
                    // Without the log, the file argument is null and the rest of the call is the
                    // same.
                    ForexApplication.getInstance2().getSocialManager().getUploadManager().uploadFeedback( "sync", null, questionInfo, contactInfo );
                }
                // Shown once the upload call returns. The screen leaves only on a successful
                // UploadLogResult.
                ForexApplication.getInstance2().getNetworkManager().showTransition( false );

                break;
        }
    }

    public void onEvent( SocialUploadManager.UploadLogResult event ) {

        // On failure a message is shown, and any log.zip is left in place.
        if ( event.success ) {
            PromptToast.showResultMessage( "问题反馈成功", true );
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
            File file = new File( ImageUtils.storageDir + File.separator +  "log" + File.separator + "log.zip" );
            if ( file.exists() ) {
                file.delete();
            }
        } else {
            PromptToast.showResultMessage( "问题反馈失败", false );
        }
    }
}
