/*
 * A full-width drop-down popup that holds an account list. The constructor inflates and configures
 * the window, and initView caches the list's views and hides the content block. showAsDropDown
 * reveals that block with a slide-down animation once the window is on screen.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;
import com.gallerex.views.CompatPopupWindow;

public class Popup_SelectAccount_Expand extends CompatPopupWindow {
    private View m_VSimuAccount;
    private View m_VIncuAccount;
    private View m_VLiveAccount;
    private View contentView;

    public Popup_SelectAccount_Expand(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.layout_account_list, null);
        initView(content);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null but fully transparent background lets outside touches dismiss the window on
        // platforms where PopupWindow needs a background for that, and it draws nothing.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
    }

    private void initView(View container) {
        contentView = container.findViewById(R.id.ll_content);
        // Starts hidden so the list does not appear at its resting position before showAsDropDown
        // begins the slide.
        contentView.setVisibility(View.INVISIBLE);

        m_VSimuAccount = container.findViewById(R.id.ll_sim_account);
        m_VIncuAccount = container.findViewById(R.id.ll_inc_account);
        m_VLiveAccount = container.findViewById(R.id.ll_live_account);
    }

    @Override
    public void showAsDropDown(View anchor){
        super.showAsDropDown(anchor);
        // Moves from 120dp above the resting spot to offset 0 over 200 ms. Fill-before holds the
        // start offset until the animation runs, and fill-after keeps the final offset once it
        // ends.
        TranslateAnimation ta = new TranslateAnimation(0, 0, - CommonUtils.dpToPx(120), 0);
        ta.setDuration(200);
        ta.setFillBefore(true);
        ta.setFillAfter(true);
        contentView.startAnimation(ta);
        // Made visible after the animation starts, so the first visible frame is already at the
        // raised start offset.
        contentView.setVisibility(View.VISIBLE);
    }
}
