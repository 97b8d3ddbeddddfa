/*
 * Replaces the profile fragment's community click listener: the first community button opens a
 * WeChat QR code popup and the second opens m_strCommunityUrl2 in a web view.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.view.View;

import com.gallerex.cn.forex.R;
import com.gallerex.popup.Popup_WeChat_QR_Code;

public class Fragment_Me_Profile_CN extends Fragment_Me_Profile {

    @Override
    protected View.OnClickListener createCommunityListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks on any other view are ignored.
                int id = v.getId();

                if (id == R.id.me_tab_profile_community1_btn) {
                    new Popup_WeChat_QR_Code(v.getContext()).show();
                }
                else if (id == R.id.me_tab_profile_community2_btn) {
                    // A null or empty URL makes the second button do nothing.
                    if (m_strCommunityUrl2 != null && !m_strCommunityUrl2.equals("")) {
                        BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(m_strCommunityUrl2);
                    }
                }
            }
        };
    }

}
