/*
 * Two-slot photo picker. Slot 0 and slot 1 each have a photo button, cancel button, title, image,
 * progress bar and mask. The slot methods pick one set by slot number and ignore other numbers.
 * Clicks are filtered through PhotoListener's canUpload and canDelete, with no listener counting
 * as allowed, and then lead to the uploadPhoto or cancelPhoto callbacks. Each image view's content
 * description holds the slot's current URL or media id. requestPhoto reads it to choose between
 * starting an upload and offering a replace-or-remove menu. updateProgress drives the upload
 * overlay until progress reaches 100.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Photo_Selector;

public class EditSchoolPhotoView extends LinearLayout implements View.OnClickListener {
    private View btnOnePhoto;
    private View btnOneCancel;
    private TextView titleOne;
    private FDTImageView imgOne;
    private SeekBar progressOne;
    private View maskOne;
    private View btnTwoPhoto;
    private View btnTwoCancel;
    private TextView titleTwo;
    private FDTImageView imgTwo;
    private SeekBar progressTwo;
    private View maskTwo;
    private int photoMaxSize = 0;
    private PhotoListener photoListener;
    /**
     * Target size in pixels passed to setImageUrl; findViews sets it from 78 dp.
     */
    private int imageSize = 0;

    private View errorPanel;

    public EditSchoolPhotoView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public EditSchoolPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public EditSchoolPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout.
        View view = View.inflate(context, R.layout.me_edit_school_photo_view, this);
        findViews(view);
    }

    private void bindListeners() {
        btnOnePhoto.setOnClickListener(this);
        btnOneCancel.setOnClickListener(this);
        btnTwoPhoto.setOnClickListener(this);
        btnTwoCancel.setOnClickListener(this);
    }

    private void findViews(View view) {
        btnOnePhoto = view.findViewById(R.id.me_edit_school_photo_one_btn_photo);
        btnOneCancel = view.findViewById(R.id.me_edit_school_photo_one_btn_cancel);
        titleOne = (TextView) view.findViewById(R.id.me_edit_school_photo_one_tv_title);
        imgOne = (FDTImageView) view.findViewById(R.id.me_edit_school_photo_one_img_photo);
        progressOne = (SeekBar) view.findViewById(R.id.me_edit_school_photo_one_bar_seek);
        errorPanel = view.findViewById(R.id.me_edit_school_panel_error);
        maskOne = view.findViewById(R.id.me_edit_school_photo_one_img_mask);
        btnTwoPhoto = view.findViewById(R.id.me_edit_school_photo_two_btn_photo);
        btnTwoCancel = view.findViewById(R.id.me_edit_school_photo_two_btn_cancel);
        titleTwo = (TextView) view.findViewById(R.id.me_edit_school_photo_two_tv_title);
        imgTwo = (FDTImageView) view.findViewById(R.id.me_edit_school_photo_two_img_photo);
        progressTwo = (SeekBar) view.findViewById(R.id.me_edit_school_photo_two_bar_seek);
        // Converts 78 dp to pixels with CommonUtils.dpToPx; both images are loaded at this size.
        imageSize = (int) CommonUtils.dpToPx(78f);
        maskTwo = view.findViewById(R.id.me_edit_school_photo_two_img_mask);
        // Listeners are bound only after every button has been found.
        bindListeners();
    }

    /**
     * Hides the cancel button, mask and progress bar and restores the idle title text and color,
     * the same state updateProgress shows at 100. The image and its description are left alone.
     */
    private void resetSlot(int slot) {
        TextView title = null;
        SeekBar progress = null;
        View btnCancel = null;
        View mask = null;

        if (slot == 0) {
            title = titleOne;
            progress = progressOne;
            btnCancel = btnOneCancel;
            mask = maskOne;
        } else if (slot == 1) {
            title = titleTwo;
            progress = progressTwo;
            btnCancel = btnTwoCancel;
            mask = maskTwo;
        } else {
            return;
        }

        btnCancel.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        title.setTextColor(getResources().getColorStateList(R.color.edit_school_photo_title));
        title.setText(R.string.edit_school_student_id);
    }

    public void cancelPhotoSlot(int slot) {
        // Resets the overlay before telling the listener, so the view looks idle even if the
        // listener does nothing.
        resetSlot(slot);
        if (photoListener != null) {
            photoListener.cancelPhoto(slot);
        }
    }

    /**
     * 更新进度
     * @param slot 位置，0 or 1
     * @param progress 进度，100 表示上传完成
     */
    public void updateProgress(int slot, int progress) {
        TextView title = null;
        SeekBar progressView = null;
        View btnCancel = null;
        View mask = null;

        if (slot == 0) {
            title = titleOne;
            progressView = progressOne;
            btnCancel = btnOneCancel;
            mask = maskOne;
        } else if (slot == 1) {
            title = titleTwo;
            progressView = progressTwo;
            btnCancel = btnTwoCancel;
            mask = maskTwo;
        } else {
            return;
        }

        // Only exactly 100 counts as done. Any other value, including negative or above 100, shows
        // the uploading overlay; for example, 42 gives the uploading string followed by " 42%".
        if (progress == 100) {
            btnCancel.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            progressView.setProgress(progress);
            title.setTextColor(getResources().getColorStateList(R.color.edit_school_photo_title));
            title.setText(R.string.edit_school_student_id);
        } else {
            mask.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
            title.setTextColor(getResources().getColor(R.color.sys_bg));
            // In the format, %% yields a literal percent sign after the number.
            title.setText(String.format("%s %d%%", getResources().getString(R.string.edit_school_uploading), progress));
        }
    }

    public void setPhotoImage(int slot, MediaPhoto photo) {
        FDTImageView imgPhoto = null;

        if (slot == 0) {
            imgPhoto = imgOne;
        } else if (slot == 1) {
            imgPhoto = imgTwo;
        } else {
            return;
        }

        if (imgPhoto != null) {
            // The media id, not the URI, becomes the description; photo must not be null, since
            // its URI is read directly.
            imgPhoto.setImageUrl(photo.getUri().toString(), imageSize);
            imgPhoto.setContentDescription(photo.getMediaId());
        }
    }

    public void setPhotoUrl(int slot, String photoUrl) {
        FDTImageView rtPhoto = null;

        if (slot == 0) {
            rtPhoto = imgOne;
        } else if (slot == 1) {
            rtPhoto = imgTwo;
        } else {
            return;
        }

        if (rtPhoto != null) {
            // The literal text "null" is treated like a missing URL. The placeholder image is
            // shown and the description is emptied, so requestPhoto can see the slot as holding no
            // photo.
            if (photoUrl == null || photoUrl.equals("") || photoUrl.equals("null")) {
                rtPhoto.setImageRes(R.drawable.edit_school_photo);
                rtPhoto.setContentDescription("");
            } else {
                rtPhoto.setImageUrl(photoUrl, imageSize);
                rtPhoto.setContentDescription(photoUrl);
            }
        }
    }

    public void showPhotoMenu(final int slot, final boolean replace) {
        Popup_Photo_Selector photoSelector = new Popup_Photo_Selector();
        photoSelector.show(new Popup_Photo_Selector.OnItemClick() {
            @Override
            public void onItemClick(String title) {
                // Menu choices are matched by their displayed text against the string resources.
                // Update asks for an upload with replace true; remove calls cancelPhoto directly
                // without resetting the overlay.
                if (title.equals(getResources().getString(R.string.edit_school_photo_select_update))) {
                    if (photoListener != null) {
                        photoListener.uploadPhoto(slot, true);
                    }
                } else if (title.equals(getResources().getString(R.string.edit_school_photo_select_remove))) {
                    if (photoListener != null) {
                        photoListener.cancelPhoto(slot);
                    }
                }
            }
        });
    }

    public void setErrorVisible(boolean visible) {
        if (visible) {
            errorPanel.setVisibility(View.VISIBLE);
        } else {
            errorPanel.setVisibility(View.GONE);
        }
    }

    public void setSlotEnabled(int slot, boolean enable) {
        if (slot == 0) {
            CommonUtils.setEnabledRecursive(btnOnePhoto, enable);
            // The cancel button is enabled whatever the flag; only the photo button tree follows
            // it.
            btnOneCancel.setEnabled(true);
        } else if (slot == 1) {
            if (btnTwoPhoto != null) {
                CommonUtils.setEnabledRecursive(btnTwoPhoto, enable);
                btnTwoCancel.setEnabled(true);
            }
        }
    }

    public void setSlotVisible(int slot, boolean visible) {
        if (slot == 0) {
            // Sets the selected state of the photo button tree, not its visibility.
            CommonUtils.setSelectedRecursive(btnOnePhoto, visible);
        } else if (slot == 1) {
            if (btnTwoPhoto != null) {
                CommonUtils.setSelectedRecursive(btnTwoPhoto, visible);
            }
        }
    }

    public void requestPhoto(int slot, boolean replace) {
        FDTImageView imgPhoto = null;
        if (slot == 0) {
            imgPhoto = imgOne;
        } else if (slot == 1) {
            imgPhoto = imgTwo;
        }

        if (imgPhoto == null) {
            return;
        }

        // The description set by setPhotoUrl or setPhotoImage tells whether the slot already holds
        // a photo.
        String imgUrl = imgPhoto.getContentDescription() == null ? "" : imgPhoto.getContentDescription().toString();
        // A filled slot without replace opens the menu; an empty slot, or replace true, goes
        // straight to uploadPhoto.
        if (CommonUtils.isNotEmpty(imgUrl) && !replace) {
            showPhotoMenu(slot, replace);
        } else if (photoListener != null) {
            photoListener.uploadPhoto(slot, replace);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.me_edit_school_photo_one_btn_cancel) {
            // A null listener lets the action through, as in the three branches below.
            if (photoListener == null || photoListener.canDelete(0)) {
                cancelPhotoSlot(0);
            }
        } else if (id == R.id.me_edit_school_photo_two_btn_cancel) {
            if (photoListener == null || photoListener.canDelete(1)) {
                cancelPhotoSlot(1);
            }
        } else if (id == R.id.me_edit_school_photo_one_btn_photo) {
            if (photoListener == null || photoListener.canUpload(0)) {
                requestPhoto(0, false);
            }
        } else if (id == R.id.me_edit_school_photo_two_btn_photo) {
            if (photoListener == null || photoListener.canUpload(1)) {
                requestPhoto(1, false);
            }
        }
    }

    public interface PhotoListener {
        boolean canUpload(int slot);

        boolean canDelete(int slot);

        void uploadPhoto(int slot, boolean replace);

        void cancelPhoto(int slot);
    }

    public void setPhotoEvent(PhotoListener event) {
        photoListener = event;
    }

    public void setPhotoMaxSize(int size) {
        photoMaxSize = size;
    }
}
