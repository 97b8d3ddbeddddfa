/*
 * Resolves image URLs to local file paths and turns bitmaps into compressed thumbnail bytes for
 * the share subclasses, which implement the install check and the three share variants.
 * getImagePath turns a file URL into a plain path and looks up any other URL in the Fresco main
 * disk cache of encoded images. getThumbData(String) decodes the resolved path at a small sample
 * size, or falls back to the launcher share drawable when nothing is cached. It then hands the
 * bitmap to getThumbData(Bitmap, boolean) for compression.
 */
package com.gallerex.thridparty.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Sharing.ShareType;
import com.gallerex.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

public abstract class BaseShareManager {
	@SuppressWarnings("deprecation")
	public static String getImagePath(String imageUrl) {
		String imagePath = imageUrl;
		// Null or empty input is returned unchanged.
		if(!TextUtils.isEmpty(imageUrl)) {
			if(URLUtil.isFileUrl(imageUrl)) {
				File file = new File(URI.create(imageUrl));
				imagePath = file.getPath();
			} else {
				ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
				CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
		        BinaryResource r = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
		        // Yields null when the image was never written to the disk cache; the cast relies
		        // on the main file cache returning file-backed resources.
		        imagePath = (r != null) ? ((FileBinaryResource)r).getFile().getPath() : null;
			}
		}
		return imagePath;
	}
	
	public abstract boolean isInstalled(ShareType type);
	public abstract void share(final ShareType type, final Bitmap bitmap);
	public abstract void share(final ShareType type, final Uri imageUri);
	public abstract void share(final ShareType type, final String title, final String content, String iconUrl, final String webpageUrl);
	
	protected byte[] getThumbData(final Bitmap image, boolean isJpg) {
		byte[] thumbData;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap smallpic = image;
			// Opaque images are scaled down by whole multiples of 128K pixels
			if(isJpg && !image.hasAlpha()) {
				// The division is integer, so k is whole before sqrt: 1024x768 = 786432 / 131072 =
				// 6, sqrt gives about 2.449, and the bitmap becomes 418x313.
				float k = image.getWidth() * image.getHeight() / (1024 * 128);
				// A k of 0 or 1 keeps the original bitmap.
				if(k > 1) {
					k = (float) Math.sqrt(k);
					smallpic = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / k), 
							(int) (image.getHeight() / k), false);
				}
			}
			// Bitmaps with alpha go to PNG, which is lossless, so its quality argument has no
			// effect; opaque ones go to JPEG at quality 60.
			if(smallpic.hasAlpha()) {
				smallpic.compress(Bitmap.CompressFormat.PNG, 85, baos);
			} else {
				smallpic.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			}
			baos.close();
			thumbData = baos.toByteArray();
		}  catch (Exception e) {
			return null;
		} catch (Error e) {
			return null;
		}
		return thumbData;
	}
	
	protected byte[] getThumbData(final String imageUrl) {
		String imagePath = getImagePath(imageUrl);
		Bitmap smallpic;
		if(!TextUtils.isEmpty(imagePath)) {
			smallpic = BitmapUtils.decodeSampled(imagePath, 156, 156);
		} else {
			smallpic = ForexApplication.getInstance2().getDrawableBitmap(R.drawable.ic_launcher_share);
		}
		// Passing false skips the downscale step, since the bitmap is already decoded small or is
		// the fallback icon.
		return getThumbData(smallpic, false);
	}
}
