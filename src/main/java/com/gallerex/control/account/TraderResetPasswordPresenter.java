/*
 * Drives the trading account password change: modifyPassword checks the fields locally and hands
 * the change to ScTraderManager, and the result comes back later as a ChangePasswordFailEvent on
 * the store's event bus. The new password is kept in a field between the request and that event,
 * and onEvent saves it only when the result reports success. registerEventBus has to run before
 * the request for the result to reach onEvent.
 */
package com.gallerex.control.account;

import android.os.Handler;
import android.os.Looper;

import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class TraderResetPasswordPresenter implements ResetPasswordContract.Presenter
{
    private final ResetPasswordContract.View mResetPasswordView;
    
    /**
     * Pending new password, set just before the request so the success handler can store it.
     */
    private String  mNewPassword;
    
    public TraderResetPasswordPresenter(ResetPasswordContract.View resetPasswordView)
    {
        this.mResetPasswordView = resetPasswordView;
    }

    private boolean checkIfPasswordMatch(String new_string, String confirm_string)
    {
        // compareTo returning 0 is an exact, case-sensitive match: "Abc" against "abc" fails.
        return (new_string.compareTo(confirm_string) == 0);
    }

    private boolean checkOldPasswordCorrect(String old_string)
    {
        return (old_string.compareTo(ScTraderManager.getCurrentPassword()) == 0);
    }
    
    @Override
    public void start()
    {
        mResetPasswordView.setTitle(R.string.trader_modify_trade_pwd);
    }
    @Override
    public void modifyPassword(String oldPassword, String newPassword, String confirmPassword)
    {
        // All three arguments must be non-null, since isEmpty is called on each. Unlike the user
        // flow there is no length rule, and the old password is passed on without a local check.
        if(oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty())
        {
            mResetPasswordView.showDialog(R.string.password_reset_error_msg_empty_pass, false);
        }
        else if(!checkIfPasswordMatch(newPassword, confirmPassword))
        {
            mResetPasswordView.showConfirmPasswordError();
        }
        else
        {
            // Shows the transition overlay, which onEvent hides once the result arrives.
            ForexApplication.getInstance2().getNetworkManager().showTransition(false);
            mNewPassword = newPassword;
            ScTraderManager.savePassword(oldPassword, newPassword);
        }
    }
    
    public void onEvent(final LoginCenter.ChangePasswordFailEvent event)
    {
        if (event.result.type == LoginCenter.AccountEventType.CHANGE_PASSEORD)
        {
            // Posted to the main looper because the view and the overlay are UI work, and the
            // event may be delivered on another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                
                @Override
                public void run()
                {
                    ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    mResetPasswordView.showDialog(event.result.message, event.result.success);
                    if(event.result.success)
                    {
                        ScTraderManager.savePasswordForCurrent(mNewPassword);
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
