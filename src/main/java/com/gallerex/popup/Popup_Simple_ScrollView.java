/*
 * Base class for a full-screen popup whose content sits in a scroll view limited to a share of the
 * screen. Subclasses supply the layout and may change the ids, the ratios and the customizeView
 * hook. The constructor inflates the layout, wires an optional close button and caps the scroll
 * view's size. show() opens the popup only when customizeView returns true.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.ScrollView.FDTScrollView;
import com.gallerex.forex.R;

public abstract class Popup_Simple_ScrollView
{

    protected Context m_context;
    protected PopupDialog m_popup;
    protected View m_view;
    protected View m_vClose;

    /**
     * Overridable getters run here before any subclass fields are set, so they must not rely on
     * subclass instance state.
     */
    public Popup_Simple_ScrollView(Context context)
    {
        this.m_context = context;
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout vContent = new FrameLayout(context);
        m_view = LayoutInflater.from(context).inflate(getLayoutRes(), vContent);

        m_vClose = m_view.findViewById(getCloseViewId());
        if (m_vClose != null)
        {
            m_vClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_popup.dismiss();
                }
            });
            m_popup.enableDismiss();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        m_popup.setContent(vContent, params, 1);

        // Scroll View
        View vScroll = m_view.findViewById(getScrollViewId());
        // The size cap applies only when the found view is an FDTScrollView. Example: on a
        // 1080x1920 screen the defaults give a maximum width of 810 and a maximum height of 1344
        // pixels.
        if (vScroll != null && vScroll instanceof FDTScrollView)
        {
            FDTScrollView scrollView = (FDTScrollView) vScroll;
            float nScreenWidth = context.getResources().getDisplayMetrics().widthPixels * getHorizontalRatio();
            float nScreenHeight = context.getResources().getDisplayMetrics().heightPixels * getVerticalRatio();
            scrollView.setMaxHeight((int) nScreenHeight);
            scrollView.setMaxWidth((int) nScreenWidth);
        }
    }

    protected boolean customizeView(Context context, View view)
    {
        return true;
    }

    public void dismiss(){
    	m_popup.dismiss();
    }
    protected int getCloseViewId()
    {
        return R.id.close;
    }

    protected float getHorizontalRatio()
    {
        return 0.75f;
    }

    protected abstract int getLayoutRes();

    protected int getScrollViewId()
    {
        return R.id.fdtscrollview;
    }

    protected float getVerticalRatio()
    {
        return 0.7f;
    }
    
    public boolean isShowing(){
    	return m_popup.isShowing();
    }

    /**
     * Final, so subclasses can change what is shown only through customizeView, which can also
     * cancel the show by returning false.
     */
    public final void show()
    {
        if (customizeView(m_context, m_view))
        {
            m_popup.show();
        }
    }
}
