/*
 * MVP contract pairing an account report view, which shows a tip and switches currency, with a
 * presenter that handles event bus registration and password changes.
 */
package com.gallerex.control.account;

import com.gallerex.control.mvp.BasePresenter;
import com.gallerex.control.mvp.BaseView;

public interface AccountReportContract
{
    interface View extends BaseView<Presenter> {
        void showTip();
        void switchCurrency(int currency);
    }

    interface Presenter extends BasePresenter {
        void registerEventBus();
        void unregisterEventBus();
        void modifyPassword(String oldPassword, String newPassword, String confirmPassword);
    }
}
