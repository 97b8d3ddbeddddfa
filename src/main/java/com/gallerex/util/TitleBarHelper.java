/*
 * Wires up title bars: finds views by id inside a given bar, sets the title text and makes the
 * back control call navigateBack on the app's network manager. Two layouts are handled, one with
 * leftBtn and titleView, the other with tv_title, iv_back and iv_right. The setup methods skip any
 * of these views a bar lacks.
 */
package com.gallerex.util;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

/**
 * Helpers for setting up title bars.
 *
 */
public class TitleBarHelper {

    /**
     * Requires rootView to contain a title_bar_bg view, since the lookup result is used directly;
     * GONE also frees the bar's layout space.
     */
    public static void hideTitleBar(final View rootView) {
        View v = rootView.findViewById(R.id.title_bar_bg);
        v.setVisibility(View.GONE);
    }

    /**
     * titleId is a string resource id, which TextView.setText(int) resolves.
     */
    public static void setupTitleBar(final View titleBar, final int titleId) {
        View left_btn = titleBar.findViewById(R.id.leftBtn);
        if (left_btn != null) {
            left_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }

            });
        }

        TextView titleView = (TextView) titleBar.findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(titleId);
        }

    }

    /**
     * Same wiring as the resource-id overload, with the title given as text.
     */
    public static void setupTitleBar(final View titleBar, final String title) {
        View left_btn = titleBar.findViewById(R.id.leftBtn);
        if (left_btn != null) {
            left_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }

            });
        }

        TextView titleView = (TextView) titleBar.findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(title);
        }

    }


    /**
     * Resolves resId through the application's resources, then uses the back-bar layout, so
     * tv_title and iv_back are set rather than titleView.
     */
    public static void setTitleText(View titleBar, int resId) {
        setupBackTitleBar(titleBar, BaseApplication.getInstance().getResources().getString(resId));
    }
    
    public static void setupBackTitleBar(final View titleBar, final String title) {
        TextView titleView = (TextView)titleBar.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View backView = titleBar.findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                }

            });
        }
        ImageView ivAdd2Mitem = (ImageView) titleBar.findViewById(R.id.iv_right);
        if( ivAdd2Mitem != null){
            // INVISIBLE hides the right icon but keeps its space, so the layout does not shift.
            ivAdd2Mitem.setVisibility(View.INVISIBLE);
        }
    }
    

}
