/*
 * Feedback screen with mail and comment fields and a send button that calls sendComment. On the
 * first onStart after each view creation, it attaches a global layout listener to the container.
 * The listener shows the send button only while its bottom edge stays more than 50dp above the
 * screen height measured in onCreate.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

public class Fragment_Me_UserFeedback extends BaseFragment {

    private EditText m_edtMail;
    private EditText m_edtComment;
    private Button m_btnSend;

    /**
     * Screen height in pixels, taken in onCreate from the current activity's default display and
     * compared with the button's on-screen bottom.
     */
    private int m_screenHeight = 0;
    /**
     * Set true in onCreateView and cleared once the layout listener is added in onStart. Each
     * created view therefore gets one listener even when onStart runs again.
     */
    private boolean m_bIsCreate = true;

    private Drawable resize(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 30, 30, false);

        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmapResized);
    }

    private void sendComment() {
        String strMail = m_edtMail.getText().toString();
        String strComment = m_edtComment.getText().toString();
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_screenHeight = metrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vView = inflater.inflate(R.layout.me_user_feedback_main, container, false);
        m_bIsCreate = true;
        m_edtMail = (EditText) vView.findViewById(R.id.user_feedback_edt_mail);
        m_edtComment = (EditText) vView.findViewById(R.id.user_feedback_edt_comment);
        m_btnSend = (Button) vView.findViewById(R.id.user_feedback_btn_send);

        // findViewById on the button itself returns the button, since its id matches.
        m_btnSend.findViewById(R.id.user_feedback_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        TitleBarHelper.setupTitleBar(vView, R.string.me_user_feedback_main_title);

        return vView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (m_bIsCreate) {
            getView().findViewById(R.id.user_feedback_container).getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int pos[] = new int[2];
                            m_btnSend.getLocationOnScreen(pos);

                            // Only rect.bottom is used. If dpToPx(50) gives 150 on a 1920-pixel
                            // screen, a bottom of 1700 leaves 220 and the button shows. A bottom
                            // of 1800 leaves 120, and a bottom of exactly 1920 fails the first
                            // test, so the button hides in both cases.
                            Rect rect = new Rect(pos[0], pos[1], pos[0] + m_btnSend.getWidth(), pos[1] + m_btnSend.getHeight());

                            // Hide the send button when the keyboard pushes it near the screen bottom
                            if (rect.bottom != m_screenHeight && m_screenHeight - rect.bottom > CommonUtils.dpToPx(50.0F)) {
                                m_btnSend.setVisibility(View.VISIBLE);
                            } else {
                                m_btnSend.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
            m_bIsCreate = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
