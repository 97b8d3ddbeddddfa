/*
 * Swaps the two third-party buttons to WeChat and QQ using this module's R resources; the
 * customView override does not call super, so button two stays visible.
 */
package com.gallerex.fragments;

import android.view.View;
import android.widget.ImageView;

import com.gallerex.cn.forex.R;
import com.gallerex.core.manager.data.b.a_2;

public class Fragment_Login_New_CN extends Fragment_Login_New {
    @Override
    protected void customThirdParty1() {
        thirdPartyLogin(a_2.m.WeChat);
    }

    @Override
    protected void customThirdParty2() {
        thirdPartyLogin(a_2.m.QQ);
    }

    /**
     * Only sets the images; both buttons remain visible.
     */
    @Override
    protected void customView(View view) {
        ((ImageView) view.findViewById(R.id.login_thirdparty_btn1))
                .setImageResource(R.drawable.btn_signin_wechat);
        ((ImageView) view.findViewById(R.id.login_thirdparty_btn2))
                .setImageResource(R.drawable.btn_signin_qq);
    }
}
