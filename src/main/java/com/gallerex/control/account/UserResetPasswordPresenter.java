/*
 * Drives the user's own password change: modifyPassword runs four checks in order, stopping at the
 * first that fails, then asks the store to change the password. The outcome comes back as a
 * LoginResultEvent of type CHANGE_PASSEORD. onEvent shows its message on the main thread and, on
 * success, writes the new password held in a field into the store. registerEventBus has to run
 * first so the result reaches onEvent.
 */
package com.gallerex.control.account;

import android.os.Handler;
import android.os.Looper;

import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class UserResetPasswordPresenter implements ResetPasswordContract.Presenter{

    private final ResetPasswordContract.View mResetPasswordView;
    
    private String  mNewPassword;
    
    public UserResetPasswordPresenter(ResetPasswordContract.View resetPasswordView)
    {
        this.mResetPasswordView = resetPasswordView;
    }

    private boolean checkIfPasswordMatch(String new_string, String confirm_string)
    {
        return (new_string.compareTo(confirm_string) == 0);
    }

    private boolean checkOldPasswordCorrect(String old_string)
    {
        // Compares against the password the store holds, so a wrong old password is rejected
        // before any request is sent.
        return (old_string.compareTo(ForexApplication.getInstance2().getDataManager().getStore().getPassword()) == 0);
    }
    
    @Override
    public void start()
    {
        mResetPasswordView.setTitle(R.string.password_reset_main_title);
    }
    @Override
    public void modifyPassword(String oldPassword, String newPassword, String confirmPassword)
    {
        // Order matters: empty fields, then a length under 8, then a mismatch, then a wrong old
        // password. For example, a new "abc1234" of 7 characters stops at the length dialog even
        // if the confirmation differs. All three arguments must be non-null.
        if(oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty())
        {
            mResetPasswordView.showDialog(R.string.password_reset_error_msg_empty_pass, false);
        }
        else if(newPassword.length() < 8)
        {
            mResetPasswordView.showDialog(R.string.sign_up_err_pw_simple, false);
        }
        else if(!checkIfPasswordMatch(newPassword, confirmPassword))
        {
            mResetPasswordView.showConfirmPasswordError();
        }
        else if(!checkOldPasswordCorrect(oldPassword))
        {
            mResetPasswordView.showDialog(R.string.password_reset_error_msg_pass_error, false);
        }
        else
        {
            ForexApplication.getInstance2().getNetworkManager().showTransition(false);
            // Kept for onEvent, which runs later and no longer has the arguments.
            mNewPassword = newPassword;
            ForexApplication.getInstance2().getDataManager().getStore().changeOwnPassword(oldPassword, newPassword, false);
        }
    }
    
    public void onEvent(final LoginCenter.LoginResultEvent event)
    {
        // Other account event types on the same bus are ignored here.
        if (event.type == LoginCenter.AccountEventType.CHANGE_PASSEORD)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                
                @Override
                public void run()
                {
                    ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    mResetPasswordView.showDialog(event.message, event.success);
                    if(event.success)
                    {
                        // Keeps the store's copy in step, so the next change checks its old
                        // password against the new one.
                        ForexApplication.getInstance2().getDataManager().getStore().setPassword(mNewPassword);
                    }
                }
            });
        }
    }

    @Override
    public void registerEventBus() 
    {
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
    }

    @Override
    public void unregisterEventBus() {
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
    }

}
