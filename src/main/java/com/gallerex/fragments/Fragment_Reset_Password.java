/*
 * Shows a change-password form as the View side of ResetPasswordContract. onCreate picks a user or
 * trader presenter from a reset-type argument. The presenter is started and registered on its
 * event bus on resume, and unregistered on pause. The save button, or Enter in the repeat field,
 * passes the three field texts to it. The presenter answers through showDialog, which shows a
 * toast and navigates back on success; resetUserPassword and resetTraderPassword open the view
 * with the type argument set.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.account.ResetPasswordContract;
import com.gallerex.control.account.TraderResetPasswordPresenter;
import com.gallerex.control.account.UserResetPasswordPresenter;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;
import com.gallerex.views.PasswordEdit;

public class Fragment_Reset_Password extends BaseFragment implements ResetPasswordContract.View
{
    /**
     * Argument key written by resetPassword and read by onCreate; RESET_USER_PASSWORD and
     * RESET_TRADER_PASSWORD are the values it accepts.
     */
    public static final String KEY_RESET_PASSWORD_TYPE = "reset.password.type";

    public static final int RESET_USER_PASSWORD = 1;
    public static final int RESET_TRADER_PASSWORD = 2;

    private ResetPasswordContract.Presenter mPresenter;

    private PasswordEdit mEtOldPass;
    private PasswordEdit mEtNewPass;
    private PasswordEdit mEtRepeatPass;
    private Button m_btnSave;

    /**
     * Display height in pixels, captured in onCreate and compared with the save button's bottom
     * edge on each layout pass.
     */
    private int m_screenHeight = 0;
    /**
     * Makes sure the layout listener is added only on the first onStart.
     */
    private boolean m_bIsCreate = true;
    /**
     * -1 means no type was given.
     */
    private int mResetPasswordType = -1;

    @Override
    public void loginOK()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mResetPasswordType = getArguments().getInt(KEY_RESET_PASSWORD_TYPE, -1);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // The height comes from the current activity's default display, before this fragment has
        // any view.
        BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_screenHeight = metrics.heightPixels;

        switch (mResetPasswordType)
        {
            case RESET_USER_PASSWORD:
                setPresenter(new UserResetPasswordPresenter(this));
                break;
            case RESET_TRADER_PASSWORD:
                setPresenter(new TraderResetPasswordPresenter(this));
                break;
            // Any other type, including the -1 default, navigates back without setting a
            // presenter.
            default:
                BaseApplication.getInstance().getNetworkManager().navigateBack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.password_reset_main, container, false);
        initTitleBar(view);
        findAllViewId(view);
        initControls();
        return view;
    }

    public void initTitleBar(View view)
    {
        TitleBarHelper.setupTitleBar(view, R.string.password_reset_main_title);
    }

    public void onPause()
    {
        // Unregisters before super, so the presenter stops getting events first.
        mPresenter.unregisterEventBus();
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        // The presenter is started before it joins its event bus.
        mPresenter.start();
        mPresenter.registerEventBus();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getView() == null)
        {
            return;
        }
        getView().setFocusableInTouchMode(true);
        // The root view takes focus as soon as it is shown.
        getView().requestFocus();

        if (m_bIsCreate)
        {
            getView().findViewById(R.id.resetPassword_container).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    int[] location = new int[2];
                    m_btnSave.getLocationOnScreen(location);
                    Rect rect = new Rect(location[0], location[1], location[0] + m_btnSave.getWidth(), location[1] + m_btnSave.getHeight());
                    // Example: on a 1920 px display the button is hidden only when its bottom edge
                    // lands exactly at y 1920, and it is shown at any other position.
                    if (rect.bottom != m_screenHeight)
                    {
                        m_btnSave.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_btnSave.setVisibility(View.INVISIBLE);
                    }
                }
            });
            m_bIsCreate = false;
        }
    }

    private void findAllViewId(View mainView)
    {
        mEtOldPass = (PasswordEdit) mainView.findViewById(R.id.et_old_pwd);
        mEtNewPass = (PasswordEdit) mainView.findViewById(R.id.et_new_pwd);
        mEtRepeatPass = (PasswordEdit) mainView.findViewById(R.id.et_repeat_pwd);
        m_btnSave = (Button) mainView.findViewById(R.id.resetPassword_btn_save);
        mEtRepeatPass.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean b = false;
                // Only an Enter key event submits. Editor actions that arrive with a null event
                // return false and are left to default handling.
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtRepeatPass.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    requestResetPassword();
                    b = true;
                }
                return b;
            }
        });
    }

    private void initControls()
    {
        mEtOldPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_old_pass));
        mEtOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        mEtNewPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_new_pass));
        mEtNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        mEtRepeatPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_repeat_pass));
        mEtRepeatPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // The new and repeat fields share one filter array capped at 12 characters; the old
        // password has no length limit.
        InputFilter[] filters = { new InputFilter.LengthFilter(12) };
        mEtNewPass.setFilters(filters);
        mEtRepeatPass.setFilters(filters);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestResetPassword();
            }
        });
    }

    private void requestResetPassword()
    {
        // Texts are read untrimmed, and all checks are left to the presenter.
        String oldPass = mEtOldPass.getText().toString();
        String newPass = mEtNewPass.getText().toString();
        String repeatPass = mEtRepeatPass.getText().toString();
        mPresenter.modifyPassword(oldPass, newPass, repeatPass);
    }

    private void finishResetPassword()
    {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
    }

    /**
     * Opens view 70036 with the type stored under KEY_RESET_PASSWORD_TYPE, the key onCreate reads.
     */
    private static void resetPassword(int resetPasswordType)
    {
        Bundle b = new Bundle();
        b.putInt(KEY_RESET_PASSWORD_TYPE, resetPasswordType);
        BaseApplication.getInstance().getNetworkManager().showView(70036, b, false);
    }

    public static void resetUserPassword()
    {
        resetPassword(RESET_USER_PASSWORD);
    }

    public static void resetTraderPassword()
    {
        resetPassword(RESET_TRADER_PASSWORD);
    }

    @Override
    public void setPresenter(ResetPasswordContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    @Override
    public void setTitle(int resource)
    {
        // The presenter may call this before the view exists; the call is ignored then.
        if (getView() == null)
        {
            return;
        }
        TextView textView = (TextView) getView().findViewById(R.id.titleView);
        textView.setText(resource);
    }

    @Override
    public void showConfirmPasswordError()
    {
        showDialog(R.string.password_reset_error_msg, false);
    }

    @Override
    public void showDialog(int message, boolean success)
    {
        showDialog(getString(message), success);
    }

    @Override
    public void showDialog(String message, boolean success)
    {
        // On success the given message is replaced by the standard success text and the screen
        // closes. On failure the message is shown and the form stays open.
        PromptToast.showResultMessage(success ? getString(R.string.password_reset_success) : message, success);

        if (success)
        {
            finishResetPassword();
        }
    }
}
