/*
 * Shows the portfolio group manager screen, whose title-bar button toggles an edit mode. The
 * button's label names the action it will perform next, and onBackPress consults the same flag the
 * button flips.
 */
package com.gallerex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

public class Fragment_Portfolio_Manager extends BaseFragment {

    /**
     * True while edit mode is on; only the button's click handler flips it, and onBackPress reads
     * it.
     */
    private boolean isEditing = false;

    private TextView m_btnDone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.portfolio_group_manager, container, false);
    }

    /**
     * While editing, back leaves edit mode through the button and returns true, so back is reported
     * as handled; otherwise back is not handled here.
     */
    @Override
    public boolean onBackPress() {
        if (!isEditing) {
            return false;
        }
        m_btnDone.performClick();

        return true;
    }

    @Override
    public void loginOK() {
    }

    public void initTitleBar(View view) {
        TitleBarHelper.setupTitleBar(view, getString(R.string.portfolio_group_manager));
        m_btnDone = (TextView) view.findViewById(R.id.rightBtn);
        m_btnDone.setVisibility(View.VISIBLE);
        m_btnDone.setText(R.string.edit_group);
        // The label first offers editing. Each click swaps it to the done text or back, and then
        // flips isEditing, so the label always describes the next toggle.
        m_btnDone.setTextColor(Color.parseColor("#4A86EA"));
        m_btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    m_btnDone.setText(R.string.edit_group);
                } else {
                    m_btnDone.setText(R.string.portfolio_edit_done);
                }
                isEditing = !isEditing;
            }
        });
    }
}
