package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.R;

import java.io.File;

/**
 * Crop page (view 70037) of the profile photo. It shows the picture passed as "source_uri"; OK
 * keeps its centred square, saves it as a JPEG in captured_photos and hands the file URI back to
 * the profile editor through PrefCache "KEY_CROP_IMAGE_URI" (read once in its onResume).
 */
public class Fragment_Crop_Image extends BaseFragment {

    public static final String SOURCE_URI = "source_uri";
    public static final String KEY_CROP_IMAGE_URI = "KEY_CROP_IMAGE_URI";

    private Bitmap m_Bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Uri source = args != null ? (Uri) args.getParcelable(SOURCE_URI) : null;
        if (source != null) {
            try {
                m_Bitmap = ImageUtils.decodeRotatedBitmap(source, (int) BaseApplication.getInstance().getDpWidth());
            } catch (OutOfMemoryError e) {
                m_Bitmap = null;
            }
        }

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setAdjustViewBounds(true);
        if (m_Bitmap != null) {
            image.setImageBitmap(m_Bitmap);
        }
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        Button cancel = new Button(inflater.getContext());
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button ok = new Button(inflater.getContext());
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    @Override
    public void loginOK() {
    }

    /**
     * Centre square of the picture, e.g. 300x200 -> the 200x200 square at x offset 50. Nothing is
     * handed back when the picture could not be read or saved.
     */
    private void saveCrop() {
        if (m_Bitmap == null) {
            return;
        }
        int size = Math.min(m_Bitmap.getWidth(), m_Bitmap.getHeight());
        try {
            Bitmap square = Bitmap.createBitmap(m_Bitmap, (m_Bitmap.getWidth() - size) / 2,
                    (m_Bitmap.getHeight() - size) / 2, size, size);
            File dir = new File(ImageUtils.storageDir, "captured_photos");
            Uri uri = ImageUtils.saveBitmapAsJpeg(square, dir, RandomIds.randomUuid(), 70);
            if (uri != null) {
                PrefCache.getInstance().putCache(KEY_CROP_IMAGE_URI, uri.toString());
            }
        } catch (OutOfMemoryError e) {
            // nothing handed back
        }
    }
}
