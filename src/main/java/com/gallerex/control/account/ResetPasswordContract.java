/*
 * MVP contract shared by the trader and user password reset presenters: the presenter checks the
 * input and reports back through the view's dialogs and title.
 */
package com.gallerex.control.account;

import com.gallerex.control.mvp.BasePresenter;
import com.gallerex.control.mvp.BaseView;

public interface ResetPasswordContract 
{
    public interface Presenter extends BasePresenter{
        public void modifyPassword(String oldPassword, String newPassword, String confirmPassword);
        public void registerEventBus();
        public void unregisterEventBus();
    }
    
    public interface View extends BaseView<Presenter>{
        public void showConfirmPasswordError();
        /**
         * Presenters pass false for input errors and pass the change's success flag once a result
         * arrives.
         */
        public void showDialog(int resID, boolean finish);
        public void showDialog(String message, boolean finish);
        public void setTitle(int resID);
    }
}
