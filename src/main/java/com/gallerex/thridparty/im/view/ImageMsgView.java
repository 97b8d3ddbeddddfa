/*
 * Shows an image message in the bubble, sized from the image file or from the message's stored
 * dimensions and capped to a maximum box. bind prefers the thumbnail file, then the full local
 * file; otherwise it shows a loading placeholder and waits on the message's callback, which calls
 * setImageSize once the file arrives. Tapping opens a viewer with the local file URI or the remote
 * URL, and a long press goes to the listener.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.RoundedImageView;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.ImageMessage;
import com.gallerex.util.BitmapUtils;

import java.io.File;

public class ImageMsgView extends MsgView implements View.OnClickListener {

    private RoundedImageView imageView;
    private ImageMessage imageMsg;

    private int cornerRadius = 0;
    private int defaultSize = 0;

    public ImageMsgView(Context context, boolean isMy, boolean showName) {
        super(context, isMy, showName);

        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.im_image_corner_radius);
        defaultSize = (int) CommonUtils.dpToPx(120);
    }

    /**
     * False for null or empty paths as well as for missing files.
     */
    private boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * localPath may be null, as when called from the download callback; the message's width and
     * height then size the view, and no bitmap is decoded.
     */
    private void setImageSize(String localPath) {
        int[] size = null;
        if (localPath != null) {
            size = BitmapUtils.getImageSize(new File(localPath));
        }

        if (size == null && imageMsg.getWidth() > 0 && imageMsg.getHeight() > 0) {
            size = new int[] { imageMsg.getWidth(), imageMsg.getHeight() };
        }

        if (size != null) {
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.im_image_max_width);
            int maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.im_image_max_height);
            // The factor is the larger overflow ratio, so both sides fit: 800 by 600 against a 400
            // by 400 box gives max(2, 1.5) = 2 and a 400 by 300 view, while images within the box
            // keep their size.
            float factor = Math.max((size[0] * 1.0f) / maxWidth, (size[1] * 1.0f) / maxHeight);
            if (factor <= 1) {
                imageView.getLayoutParams().width = size[0];
                imageView.getLayoutParams().height = size[1];
            } else {
                imageView.getLayoutParams().width = (int) (size[0] / factor);
                imageView.getLayoutParams().height = (int) (size[1] / factor);
            }
            imageView.requestLayout();
        }

        // A long press reports this message to the listener and returns true, so the press is
        // consumed and no click follows it.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onContainerLongPress(imageMsg);
                }
                return true;
            }
        });
        imageView.setOnClickListener(this);

        if (localPath != null) {
            // Decodes downsampled to the final view size to limit memory.
            Bitmap bitmap = BitmapUtils.decodeSampled(localPath, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            imageView.setImage(bitmap, cornerRadius, 15);
        }
    }

    @Override
    public void bind(ChatMessage data, boolean isScrolling) {
        super.bind(data, isScrolling);
        imageMsg = (ImageMessage) data;

        if (isFileExists(imageMsg.getThumbnailPath())) {
            setImageSize(imageMsg.getThumbnailPath());
        } else if (isFileExists(imageMsg.getLocalPath())) {
            setImageSize(imageMsg.getLocalPath());
        } else {
            imageView.getLayoutParams().width = defaultSize;
            imageView.getLayoutParams().height = defaultSize;
            imageView.requestLayout();
            imageView.setImageResource(R.drawable.image_load_ing);

            // Rows are reused, so the callback compares the current message with the one captured
            // here and ignores results that arrive after the row was bound to another message.
            final ImageMessage boundMsg = imageMsg;
            imageMsg.setCallback(new ImageMessage.ImageCallback() {
                @Override
                public void onSuccess() {
                    if (imageMsg != boundMsg) {
                        return;
                    }
                    setImageSize(imageMsg.getLocalPath());
                }

                @Override
                public void onFail() {
                    if (imageMsg != boundMsg) {
                        return;
                    }
                    imageView.setImageResource(R.drawable.image_load_failed);
                }
            });
        }

    }

    @Override
    protected View createContentView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.msg_view_image, this, false);
        imageView = (RoundedImageView) v.findViewById(R.id.msg_image);
        imageView.setOnClickListener(this);
        imageView.getLayoutParams().width = defaultSize;
        imageView.getLayoutParams().height = defaultSize;
        imageView.requestLayout();

        return v;
    }

    @Override
    public void onClick(View v) {
        String imageUrl = null;

        // Prefer the local file
        if (!TextUtils.isEmpty(imageMsg.getLocalPath())) {
            imageUrl = Uri.fromFile(new File(imageMsg.getLocalPath())).toString();
        } else if (!TextUtils.isEmpty(imageMsg.getUrl())) {
            imageUrl = imageMsg.getUrl();
        }

        // Nothing opens when neither a local path nor a URL is set; the sender account and the
        // image address travel in the bundle.
        if (imageUrl != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userid", imageMsg.getFromAccount());
            bundle.putString("picUrl", imageUrl);
            BaseApplication.getInstance().getNetworkManager().showView(85005, bundle, false);
        }
    }
}
