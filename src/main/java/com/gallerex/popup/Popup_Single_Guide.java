/*
 * Shows a series of full-screen guide images one at a time, moving to the next image on each tap
 * of the image and closing the popup after the last. show() resets the index and displays the
 * first image, and the tap listener moves through the array that show() passed in.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

public class Popup_Single_Guide
{
    private Context m_context;
    private PopupDialog m_popup;
    private ImageView m_vImage;
    private int m_index;
    private int[] m_imageIds;

    public Popup_Single_Guide(Context context)
    {
        this.m_context = context;
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout vContent = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_single_guide, vContent);

        m_popup.setContent(vContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);

        m_vImage = (ImageView) view.findViewById(R.id.imageView);
        m_vImage.setOnClickListener(mListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it.
     */
    private View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Example: with three images, taps move the index from 0 to 1 and then to 2, and the
            // third tap dismisses the popup.
            if (m_index < m_imageIds.length - 1)
            {
                ++m_index;
                m_vImage.setImageResource(m_imageIds[m_index]);
            }
            else
            {
                m_popup.dismiss();
            }
        }
    };

    /**
     * The array must hold at least one image id, because element 0 is read at once. Calling show
     * again restarts from the first image.
     */
    public void show(int[] arrayImageId)
    {
        m_index = 0;
        m_imageIds = arrayImageId;
        m_vImage.setImageResource(m_imageIds[0]);
        m_popup.show();
    }
}
