/*
 * Base class for a full-screen popup that shows one drawable sized to fit a share of the screen.
 * Subclasses supply the layout and image resource, and may change the view ids, the scale ratio
 * and the customizeView hook. The constructor inflates the layout, wires the close view and sizes
 * the image view from the drawable's bounds. show() loads the drawable and opens the popup only
 * when customizeView returns true.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

public abstract class Popup_Simple_Image
{
    private Context m_context;
    private PopupDialog m_popup;
    private View m_view;
    private View m_vClose;
    private ImageView m_vImage;

    /**
     * The overridable getters are called from this constructor before any subclass fields are set,
     * so their return values must not depend on subclass instance state.
     */
    public Popup_Simple_Image(Context context)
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
            // Only popups with a close view get enableDismiss.
            m_popup.enableDismiss();
        }

        m_vImage = (ImageView) m_view.findViewById(getImageViewId());

        m_popup.setContent(vContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);

        // Adjust for a large image
        // Get the size of the original image
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the drawable's dimensions without allocating a bitmap. The image itself is
        // loaded later in show().
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeResource(context.getResources(), getImageRes(), options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // Layout for original image
        float scaledWidth = context.getResources().getDisplayMetrics().widthPixels * getScaleRatio();
        float scaledHeight = context.getResources().getDisplayMetrics().heightPixels * getScaleRatio();
        float rWidth = originalWidth / scaledWidth;
        float rHeight = originalHeight / scaledHeight;
        // Example: a 2000x1000 image on a 1080x1920 screen at 0.8 gives a 864x1536 target. The
        // ratios are 2.31 and 0.65, so the image is sized by 2.31 to 864x432. A ratio below 1
        // enlarges smaller images.
        float ratio = rWidth > rHeight ? rWidth : rHeight; //Use the bigger ratio to fit the screen
        // Uses RelativeLayout parameters, so the image view's parent in the layout has to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (originalWidth / ratio), (int) (originalHeight / ratio));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_vImage.setLayoutParams(lp);
        m_vImage.postInvalidate();
    }

    protected boolean customizeView(Context context, View view)
    {
        return true;
    }

    protected int getCloseViewId()
    {
        return R.id.close;
    }

    protected abstract int getImageRes();

    protected int getImageViewId()
    {
        return R.id.imageView;
    }

    protected abstract int getLayoutRes();

    protected float getScaleRatio()
    {
        return 0.8f;
    }

    public void show()
    {
        if (customizeView(m_context, m_view))
        {
            try
            {
                // If decoding runs out of memory, the popup isn't shown.
                m_vImage.setImageResource(getImageRes());
            }
            catch (OutOfMemoryError e)
            {
                return;
            }
            m_popup.show();
        }
    }
}
