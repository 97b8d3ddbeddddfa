/*
 * Binds a list of emotions to grid cells. Each cell is a FrameLayout holding one centered 60 dp
 * image and is reused through convertView. Cells start invisible; setHeight stores the row height,
 * makes them visible and rebinds, so the page calls it once it has measured. Taps go to whichever
 * listener is set at click time.
 */
package com.gallerex.thridparty.im.emotion.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.thridparty.im.emotion.model.Emotion;

import java.util.List;

/**
 * The cells of one emotion page: each shows its sticker and reports a tap. Cells are hidden until
 * the page tells the row height.
 */
public class EmotionGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Emotion> emotions;
    private EmotionPage.OnEmotionClickListener listener;
    private int height;
    /**
     * Applied to every bound cell, so setVisibility can hide or show all of them at once.
     */
    private int visibility = View.INVISIBLE;

    public EmotionGridAdapter(Context context, List<Emotion> emotions) {
        this.context = context;
        this.emotions = emotions;
    }

    public void setOnEmotionClickListener(EmotionPage.OnEmotionClickListener listener) {
        this.listener = listener;
    }

    public int getHeight() {
        return height;
    }

    /** Sets the row height and shows the cells. */
    public void setHeight(int height) {
        this.height = height;
        this.visibility = View.VISIBLE;
        notifyDataSetChanged();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid never asks getItem for a position.
        return emotions != null ? emotions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        FDTImageView image;
        if (cell == null) {
            cell = new FrameLayout(context);
            image = new FDTImageView(context);
            // 60 dp in pixels; at a density of 2.0 the image is 120 by 120 px.
            int size = (int) (context.getResources().getDisplayMetrics().density * 60);
            cell.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        } else {
            // Recycled cells were built by the branch above, so child 0 is the image.
            image = (FDTImageView) cell.getChildAt(0);
        }
        // Until a height is known the cell keeps its default layout params.
        if (height > 0) {
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        cell.setVisibility(visibility);
        final Emotion emotion = emotions.get(position);
        emotion.showIn(image);
        // Set on each bind because a recycled cell may now show another emotion.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmotionClicked(emotion);
                }
            }
        });
        return cell;
    }
}
