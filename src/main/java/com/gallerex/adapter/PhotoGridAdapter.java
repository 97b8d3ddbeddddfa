/*
 * Binds each ImageFile into a grid cell through Fresco, loading the file path as a local Uri and
 * decoding it downsampled to about 200x200 pixels. A tap on the image is passed to an optional
 * PhotoSelectListener as the adapter position. The adapter never changes the selection itself; it
 * only reads SelectedImages while binding.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gallerex.common.tools.photo.ImageFile;
import com.gallerex.common.tools.photo.SelectedImages;
import com.gallerex.forex.R;

import java.io.File;
import java.util.List;

/**
 * Grid of local image files. The check mark comes from SelectedImages and changes only when a row
 * is bound again.
 */
public class PhotoGridAdapter extends RecyclerAdapter<ImageFile> {

	/**
	 * Receives the position of the tapped cell rather than the ImageFile, so the receiver looks
	 * the item up itself.
	 */
	public interface PhotoSelectListener {
		public void onPhotoSelect(int position);
	}

	public PhotoGridAdapter(Context context, List<ImageFile> dataSet) {
		super(context, dataSet, R.layout.item_img_sel);

		context2 = context;
	}

	public void setPhotoSelectListener(PhotoSelectListener listener) {
		photoSelectListener = listener;
	}

	@Override
	protected void bindItem(SparseViewHolder holder, final int position, ImageFile item) {
		SimpleDraweeView img = (SimpleDraweeView) holder.findView(R.id.ivImage);
		// ResizeOptions make Fresco decode a smaller bitmap than the full file, which keeps grid
		// memory low.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(item.path)))
				.setResizeOptions(new ResizeOptions(200, 200)).build();
		// Passing the old controller lets Fresco reuse it when a recycled cell is bound to a new
		// file.
		PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
				.setOldController(img.getController());

		img.setController(builder.setImageRequest(request).build());

		ImageView cheak = (ImageView) holder.findView(R.id.ivPhotoCheaked);

		if (SelectedImages.isSelected(item)) {
			cheak.setImageResource(R.drawable.camera_select);
		} else {
			cheak.setImageResource(R.drawable.camera_not_select);
		}

		// The position is captured at bind time, so it stays correct only while the data set is
		// unchanged since the last bind. A null listener makes taps do nothing.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoSelectListener != null) {
					photoSelectListener.onPhotoSelect(position);
				}
			}
		});
	}

	private PhotoSelectListener photoSelectListener;
	private Context context2;
}
