/*
 * Wraps a Fresco drawee view so images load by URL or URI with an optional square resize, while
 * load progress goes to an optional callback and is mirrored on an optional status view.
 * setImageUrl can rewrite the URL with a size suffix through getFormatUrl. setImageURI then builds
 * a pipeline request and a controller whose listener calls onFinish or onFailed. The status view
 * and the loading and failed drawables must be set before a load starts to have any effect. onDraw
 * paints a circular badge in the bottom-right corner over the rendered image, sized from the view
 * and the hierarchy's border width.
 */
package com.gallerex.control.ImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.ForexApplication;

public class FDTImageView extends SimpleDraweeView {

    /**
     * Cached format pattern for getFormatUrl, shared by all instances and filled lazily by
     * getFormat.
     */
    private static String m_strFormat = null;

    /**
     * Notified when a load ends: onFinished after a final image with non-null info is set,
     * onFailed after the pipeline reports a failure.
     */
    public interface IFDTImageView {
        public void onFinished();

        public void onFailed();
    }

    /**
     * Badge drawn by onDraw; null means none.
     */
    private Bitmap m_nBmpBadge = null;

    private IFDTImageView m_callback = null;

    /**
     * Background resources for the status view; 0 leaves its background unchanged.
     */
    private int m_LoadingDrawable;
    private int m_FailedDrawable;
    /**
     * Optional view whose background shows loading or failure and which is hidden once a final
     * image is set.
     */
    private View mStatus;

    /**
     * Returns a radius by radius bitmap holding the image center-cropped to a square of radius
     * minus fRoundWidth and clipped to a circle, with a stroke ring when fRoundWidth is not zero.
     * It returns null if memory runs out before the output exists. The hierarchy border color, 0
     * without rounding params, is used for the fill and the ring only when bNeedBoarder is true;
     * otherwise both are white.
     */
    private Bitmap getCroppedBitmap(Bitmap bmp, int radius, float fRoundWidth, boolean bNeedBoarder) {
        Bitmap sbmp;
        Bitmap output = null;
        int nBackgroundColor = 0;
        try {
            RoundingParams roundingParams = this.getHierarchy().getRoundingParams();
            nBackgroundColor = roundingParams != null ? roundingParams.getBorderColor() : 0;
            // size of the image inside the frame
            int innerSize = (int) (radius - fRoundWidth);
            if (bmp.getWidth() != innerSize || bmp.getHeight() != innerSize) {
                float smallest = Math.min(bmp.getWidth(), bmp.getHeight());
                sbmp = Bitmap.createBitmap(bmp, (int) ((bmp.getWidth() - smallest) / 2), (int) ((bmp.getHeight() - smallest) / 2), (int) smallest, (int) smallest);
                sbmp = Bitmap.createScaledBitmap(sbmp, innerSize, innerSize, false);
            } else {
                sbmp = bmp;
            }
            output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            // The destination spans fRoundWidth to innerSize on both axes; for example, radius 40
            // and width 4 give innerSize 36 and a 32x32 target from 4 to 36.
            RectF rectF = new RectF(fRoundWidth, fRoundWidth, innerSize, innerSize);
            final int sourceSize = sbmp.getWidth();
            final Rect src = new Rect(0, 0, sourceSize, sbmp.getHeight());
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);

            if (fRoundWidth == 0 || !bNeedBoarder) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(nBackgroundColor);
            }
            // Filling the full circle first lets SRC_IN keep only the bitmap pixels that fall
            // inside it.
            canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, output.getWidth() / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sbmp, src, rectF, paint);
            if (fRoundWidth != 0) {
                // The stroke is two pixels wider than the width passed in and is centered half its
                // width inside the edge, so with width 4 it is 6 wide and spans radii 14 to 20 of
                // a 40 pixel output.
                fRoundWidth += 2;
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                if (bNeedBoarder) {
                    paint.setColor(nBackgroundColor);
                } else {
                    paint.setColor(Color.WHITE);
                }
                paint.setStrokeWidth(fRoundWidth);
                canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, output.getWidth() / 2f - fRoundWidth / 2f, paint);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Fills the shared pattern lazily; its %d slot takes the requested size.
     */
    private static String getFormat() {
        if (m_strFormat == null) {
            try {
                m_strFormat = "@%dw_1l_70q";//@160w_1l_70q
            } catch (Exception e) {

            }
        }
        return m_strFormat;
    }

    /**
     * Leaves the URL unchanged when it already contains "resize", lacks the host marker, or when
     * ImageSize is not positive. Otherwise it drops everything from the first '@' (only if that
     * '@' is not at index 0) and appends the pattern with the size. For a URL ending in a.jpg@x
     * and size 160, the result is the URL up to a.jpg followed by the pattern with 160. strUrl
     * must not be null.
     */
    public static String getFormatUrl(String strUrl, int ImageSize) {
        if (!strUrl.contains("resize")) {
            String strFormat = FDTImageView.getFormat();
            if (strFormat != null && strUrl.contains(".investmaster.") && !strFormat.equals("") && ImageSize > 0) {
                int leftPos = strUrl.indexOf('@');
                StringBuilder strBuilder = new StringBuilder();
                if (leftPos > 0) {
                    strUrl = strUrl.substring(0, leftPos);
                }
                strBuilder.append(strUrl);
                strBuilder.append(String.format(strFormat, ImageSize));
                return strBuilder.toString();
            }
        }
        return strUrl;
    }

    /**
     * Last requested address, taken from the raw URL or from the URI string depending on the path
     * used.
     */
    private String mImageUrl;

    public FDTImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initialize(context);
    }

    /**
     * Builds a circular hierarchy with the given border color and width and a FIT_CENTER
     * placeholder from the resource id.
     */
    public FDTImageView(Context context, int nBorderColor, float fBorderWidth, int id) {
        this(context, new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(id), ScalingUtils.ScaleType.FIT_CENTER)
                .setRoundingParams(RoundingParams.asCircle().setBorder(nBorderColor, fBorderWidth))
                .build());
    }

    public FDTImageView(Context context) {
        super(context);
        initialize(context);
    }

    public FDTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FDTImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FDTImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
    }

    private void onFailed() {
        // Shows the failed drawable only when both it and a status view are set; the status view
        // stays visible.
        if (m_FailedDrawable != 0 && mStatus != null) {
            mStatus.setBackgroundResource(m_FailedDrawable);
        }
    }

    private void onFinish() {
        if (mStatus != null) {
            // Hides the status view but keeps its space in the layout.
            mStatus.setVisibility(View.INVISIBLE);
        }
    }

    private void onStartLoading() {
        if (m_LoadingDrawable != 0 && mStatus != null) {
            mStatus.setBackgroundResource(m_LoadingDrawable);
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawee image is drawn first so the badge sits on top of it.
        super.onDraw(canvas);
        if (m_nBmpBadge != null) {
            Bitmap bitmap = null;
            int w = getWidth();
            int h = getHeight();
            int radius = Math.min(h, w);
            RoundingParams roundingParams = this.getHierarchy().getRoundingParams();
            float fROundWidth = roundingParams != null ? roundingParams.getBorderWidth() : 0;
            // The badge is 3/10 of the shorter side, with a white ring a quarter of the hierarchy
            // border width (0 without rounding params); for example, a 100x80 view gives a 24x24
            // badge at x 76, y 56.
            bitmap = getCroppedBitmap(m_nBmpBadge, radius * 3 / 10, fROundWidth * 0.25f, false);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, w - bitmap.getWidth(), h - bitmap.getHeight(), null);
            }
        }
    }

    public void setBadge(int nBadge) {
        // Decoded through the application's resources; postInvalidate triggers a redraw from any
        // thread.
        m_nBmpBadge = BitmapFactory.decodeResource(ForexApplication.getInstance().getResources(), nBadge);
        postInvalidate();
    }

    public void setCallback(IFDTImageView callback) {
        m_callback = callback;
    }

    public void setFailedDrawable(int m_FailedDrawable) {
        this.m_FailedDrawable = m_FailedDrawable;
    }

    public void setImageRes(int id) {
        // Goes through the parent method, so no listener is attached, the callback and status view
        // are not touched, and mImageUrl is not updated.
        super.setImageURI(Uri.parse("res:///" + id));
    }

    @Override
    public void setImageURI(Uri uri) {
        // Loads without a resize hint.
        setImageURI(uri, 0);
    }

    public void setImageURI(Uri uri, int nSize) {
        // A null URI becomes an empty one, so mImageUrl gets an empty string and a request is
        // still built from it.
        if (uri == null) {
            uri = Uri.parse("");
        }
        mImageUrl = uri.toString();
        // Only a non-empty address switches the status view to the loading drawable.
        if (!TextUtils.isEmpty(mImageUrl)) {
            onStartLoading();
        }

        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // A final image without info is ignored: the callback is not called and the status
                // view stays as it is.
                if (imageInfo != null) {
                    imageInfo.getQualityInfo();
                    if (FDTImageView.this.m_callback != null) {
                        FDTImageView.this.m_callback.onFinished();
                    }
                    FDTImageView.this.onFinish();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                LogUtils.error("Fresco", getClass(), throwable, "Error loading %s", id);
                if (FDTImageView.this.m_callback != null) {
                    FDTImageView.this.m_callback.onFailed();
                }
                FDTImageView.this.onFailed();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }
        };

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // A positive size adds an nSize by nSize resize hint to the request.
        if (nSize > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(nSize, nSize));
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setImageRequest(requestBuilder.build());
        setController(controllerBuilder.build());
    }

    public void setImageUrl(String imgUrl, int nSize) {
        setImageUrl(imgUrl, nSize, null);
    }

    /**
     * An empty imgUrl is ignored and the current image stays. mImageUrl keeps the raw URL when
     * strCacheKey is non-empty; otherwise setImageURI overwrites it with the formatted URL string.
     * Only whether strCacheKey is empty is used here; its value does not reach the request.
     */
    public void setImageUrl(String imgUrl, int nSize, String strCacheKey) {
        if (!TextUtils.isEmpty(imgUrl)) {
            onStartLoading();
            mImageUrl = imgUrl;

            // nSize both chooses the URL suffix and, when positive, sets the resize hint.
            Uri uri = Uri.parse(getFormatUrl(mImageUrl, nSize));
            if (CommonUtils.isNotEmpty(strCacheKey)) {

                BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        if (imageInfo != null) {
                            imageInfo.getQualityInfo();
                            if (FDTImageView.this.m_callback != null) {
                                FDTImageView.this.m_callback.onFinished();
                            }
                            FDTImageView.this.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        LogUtils.error("Fresco", getClass(), throwable, "Error loading %s", id);
                        if (FDTImageView.this.m_callback != null) {
                            FDTImageView.this.m_callback.onFailed();
                        }
                        FDTImageView.this.onFailed();
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }
                };

                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                if (nSize > 0) {
                    requestBuilder.setResizeOptions(new ResizeOptions(nSize, nSize));
                }
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setImageRequest(requestBuilder.build());
                setController(controllerBuilder.build());
            } else {
                // This path calls onStartLoading a second time inside setImageURI, which sets the
                // same background again.
                setImageURI(uri, nSize);
            }
        }
    }

    public void setLoadingDrawable(int nLoadingDrawable) {
        m_LoadingDrawable = nLoadingDrawable;
    }

    /**
     * Creates rounding params if the hierarchy has none and sets a non-positive width to 0, then
     * reapplies them. This updates both the border and the badge ring that onDraw derives from its
     * width.
     */
    public void setRoundBorder(int nCorlor, float fWidth) {
        RoundingParams params = this.getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        if (fWidth <= 0) {
            params.setBorder(nCorlor, 0);
        } else {
            params.setBorder(nCorlor, fWidth);
        }
        this.getHierarchy().setRoundingParams(params);
    }

    public void setStatusView(View statusView) {
        this.mStatus = statusView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Mirrors visibility on the status view and clears its background, so a loading or failed
        // drawable does not reappear when the view is shown again.
        super.setVisibility(visibility);
        if (mStatus != null) {
            mStatus.setVisibility(visibility);
            mStatus.setBackground(null);
        }
    }
}
