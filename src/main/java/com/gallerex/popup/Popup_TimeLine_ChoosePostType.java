/*
 * Shows a two-option popup for starting a new normal post or a new long post. Tapping either
 * option opens the matching post view with the all-groups target and then closes the popup.
 */
package com.gallerex.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.forex.R;

public class Popup_TimeLine_ChoosePostType implements View.OnClickListener {
    private PopupDialog m_popup;
    /**
     * Indices pair with groupResId: 0 is the normal post, 1 is the long post.
     */
    private TextView[] tvActions = new TextView[2];

    protected Context m_context;

    private int [] groupResId = {
            R.string.social_newnormalpost,
            R.string.social_newlongpost
    };

    public Popup_TimeLine_ChoosePostType(Context context) {
        m_context = context;
        m_popup = new PopupDialog(m_context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout layout = new FrameLayout(m_context);
        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.popup_chooseposttype, layout);

        tvActions[0] = (TextView) view.findViewById(R.id.tv_normalpost);
        tvActions[1] = (TextView) view.findViewById(R.id.tv_longpost);

        for (int i = 0; i < tvActions.length; i++) {
            tvActions[i].setOnClickListener(this);
            tvActions[i].setText(groupResId[i]);
        }

        m_popup.setContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }

    private void showNewLongPost() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("target", SocialGroup.groupAll());
        // Both post views get SocialGroup.groupAll() under the target key; they differ only in the
        // view id passed to showView.
        BaseApplication.getInstance().getNetworkManager().showView(83006, bundle, false);
    }

    private void showNewNormalPost() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("target", SocialGroup.groupAll());

        BaseApplication.getInstance().getNetworkManager().showView(83004, bundle, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_normalpost) {
            showNewNormalPost();
        } else if (v.getId() == R.id.tv_longpost) {
            showNewLongPost();
        }
        // Any click on a registered view closes the popup, after the chosen view has been opened.
        m_popup.dismiss();
    }

    public void show() {
        m_popup.show();
    }
}
