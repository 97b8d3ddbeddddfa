/*
 * Builds a share image from a WebView. The page is captured to a bitmap on the calling thread, and
 * a background task then scales it to 640 pixels wide and adds a 190-pixel white footer. The
 * footer holds the user's round avatar, nickname, a description and a QR code for a referral link.
 * The finished bitmap, or null when building fails early, goes to the callback from onPostExecute,
 * on the main thread.
 */
package com.gallerex.util;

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
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.gallerex.app.BaseActivity;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.tencent.smtt.sdk.WebView;

public class ShareImageHelper {

    public static void createShareImage(WebView webView,
            final BitmapCallback callback) {

        // The capture is taken here, before the task starts, so the background thread only touches
        // the resulting bitmap and never the view.
        final Bitmap finalBitmap = CommonUtils.viewToBitmap(webView);

        AsyncTask<Void, Bitmap, Bitmap> task = new AsyncTask<Void, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return buildShareBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                deliverResult(result);
            }

            // Any Exception or Error inside is caught and printed; if it happens after the result
            // bitmap is allocated, the partly drawn bitmap is still returned, otherwise null.
            protected Bitmap buildShareBitmap(Void... params) {

                Bitmap socialResultMap = null;

                try {
                    Context ctx = ForexApplication.getInstance2();

                    SocialUser su = ForexApplication
                            .getInstance2().getSocialManager().getSocialUserManager().getCachedUser(SocialManager.getCurrentUserId());

                    String userid = "";
                    BinaryResource binaryResource = null;
                    // Referral and avatar data are used only when a cached user with a non-empty
                    // referral code exists; otherwise userid stays empty and the default avatar is
                    // drawn.
                    if( su != null && !TextUtils.isEmpty(su.referralCode)){
                        userid = su.referralCode;
                        if( !TextUtils.isEmpty(su.servingUrl) ){
                            ImageRequest imageRequest = ImageRequest.fromUri(su.servingUrl);
                            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                            // Looks for the avatar's encoded bytes in Fresco's main disk cache; a
                            // miss only starts a prefetch, so this run still falls back to the
                            // default avatar.
                            binaryResource = ImagePipelineFactory.getInstance().getMainFileCache()
                                    .getResource(cacheKey);
                            if (binaryResource == null) {
                                Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
                            }
                        }
                    }

                   // The link is the API base URL with "/apis" removed, then the share path and
                   // the referral code, which may be empty.
                   String prefixUrl = BaseActivity.getApiUrl()
                            .replace("/apis", "") + "jsocial/shareFriends?referralCode=";

                    // The QR bitmap is requested at 160, the same edge as the rectangle it is
                    // drawn into below.
                    Bitmap qr_image = QrCodeUtils.createQrCode(prefixUrl + userid, 160);

                    // scale the page capture to a width of 640 and leave 190 pixels below it
                    float scale = (float) (640.0 / finalBitmap.getWidth());
                    int finalWidth = 640;
                    // Example: a 1080×1920 capture gives scale 640/1080 ≈ 0.5926, a scaled page
                    // height of about 1137.8, and finalHeight (int)(1137.8 + 190) = 1327.
                    int finalHeight = (int) (finalBitmap.getHeight() * scale + 190);

                    // RGB_565 stores no alpha, so transparent source pixels drawn later, like the
                    // avatar's round corners, leave the white footer visible.
                    socialResultMap = Bitmap.createBitmap(finalWidth,
                            finalHeight, Bitmap.Config.RGB_565);

                    Paint paint = new Paint();
                    Canvas canvas = new Canvas(socialResultMap);
                    canvas.save();
                    // Scaling the canvas lets the page bitmap be drawn at its own size; restore()
                    // then returns to unscaled coordinates for the footer.
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(finalBitmap, 0, 0, paint);

                    canvas.restore();

                    // white footer area
                    Rect bottomRectF = new Rect(0,
                            (int) (finalBitmap.getHeight() * scale), 640,
                            finalHeight);
                    // The footer starts at the truncated scaled page height, 1137 in the example,
                    // and runs to finalHeight.
                    paint.setColor(Color.WHITE);

                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawRect(bottomRectF, paint);

                    // reset clears color, flags and style, so later draws start from defaults.
                    paint.reset();

                    // QR code in the bottom right corner
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    Rect qrCodeRect = new Rect();
                    // The QR code sits flush with the right edge, 10 pixels above the bottom; in
                    // the example it spans x 480–640 and y 1157–1317.
                    qrCodeRect.bottom = bottomRectF.bottom - 10;
                    qrCodeRect.right = bottomRectF.right;
                    qrCodeRect.left = bottomRectF.right - 160;
                    qrCodeRect.top = bottomRectF.bottom - 10 - 160;

                    LogUtils.error("robin", "qrCodeRect : " + qrCodeRect.toString());
                    canvas.drawBitmap(qr_image,
                            new Rect(0, 0, qr_image.getWidth(), qr_image.getHeight()),
                            qrCodeRect, paint);

                    paint.reset();


                    TextPaint textPaint = new TextPaint();
                    textPaint.setTextSize(22);
                    textPaint.setAntiAlias(true);

                    textPaint.setColor(Color.parseColor("#999999"));

                    String strDesp = ctx.getResources().getString(
                            R.string.share_webimage_desp);
                    // Text wraps within 330 pixels, and the last argument includes the font's
                    // extra top and bottom padding in the height.
                    StaticLayout layoutDesp = new StaticLayout(strDesp, textPaint, 330, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                    // Moves the origin so the description ends 40 pixels above the image bottom,
                    // starting at x 158, right of the avatar; the next translate undoes this
                    // exactly.
                    canvas.translate(158, (float) finalHeight
                            - layoutDesp.getHeight() - 40);
                    layoutDesp.draw(canvas);
                    canvas.translate(-158, (float) -(finalHeight - layoutDesp.getHeight() - 40));

                    //nickname
                    textPaint.setTextSize(28);
                    textPaint.setColor(Color.parseColor("#333333"));

                    String strNick = ctx.getResources().getString(
                            R.string.share_webimage_me)
                            + (su != null ? su.username : "");
                    //long nickname.
                    if (textPaint.measureText(strNick) > 330) {
                        strNick = strNick + "...";
                        int index = strNick.length() - 3;
                        while (textPaint.measureText(strNick) > 330) {
                            strNick = strNick.substring(0, index) + "...";
                            index--;
                        }
                    }
                    
                    // Laid out 340 wide, more than the 330 used when shortening, so a fitted name
                    // stays on one line.
                    StaticLayout layoutNickname = new StaticLayout(strNick, textPaint, 340, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                    // Places the nickname directly above the description, at the same x of 158;
                    // the following translate returns to the original origin.
                    canvas.translate(158, (float) finalHeight
                            - layoutDesp.getHeight() - 40
                            - layoutNickname.getHeight());
                    layoutNickname.draw(canvas);

                    canvas.save();
                    canvas.restore();

                    canvas.translate(-158, (float) -(finalHeight - layoutDesp
                            .getHeight() - 40 - layoutNickname.getHeight()));

                    // round avatar, falling back to the default avatar
                    Bitmap round_bitmap_avatar = null;
                    if (binaryResource != null) {
                        // The cached bytes are decoded and made into a 120-pixel round avatar;
                        // toCircleBitmap returns null on OutOfMemoryError, which leads to the
                        // fallback below.
                        byte[] bytes = binaryResource.read();
                        Bitmap sysAvatarBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        round_bitmap_avatar = toCircleBitmap(sysAvatarBitmap, 120);
                        
                    }
                    
                    // The default avatar is used when no cached avatar was available or its round
                    // conversion failed; if the default's round version also fails, it is drawn
                    // square.
                    if(round_bitmap_avatar == null)
                    {
                        Bitmap bmp_share_default_avatar = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.avatar_large)).getBitmap();
                        round_bitmap_avatar = toCircleBitmap(bmp_share_default_avatar,120);
                        if(round_bitmap_avatar == null)
                        {
                            round_bitmap_avatar = bmp_share_default_avatar;
                        }
                    }
                    
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);

                    // The avatar fills 120×120 pixels starting 20 pixels from the left, with its
                    // bottom 40 pixels above the image bottom, level with the description; in the
                    // example that is x 20–140, y 1167–1287.
                    canvas.drawBitmap(round_bitmap_avatar, new Rect(0, 0, round_bitmap_avatar.getWidth(),
                            round_bitmap_avatar.getHeight()), new Rect(20,
                            finalHeight - 40 - 120,
                            20 + 120, finalHeight - 40), paint);
                    canvas.save();
                    canvas.restore();

                } catch (Exception e) {
                    e.printStackTrace();
                }catch(Error e){
                	e.printStackTrace();
                }

                return socialResultMap;

            };

            // Called from onPostExecute on the main thread; the callback gets null if building
            // failed before the bitmap was allocated.
            protected void deliverResult(Bitmap result) {
                callback.onBitmapReady(result);
            }
        };

        // AsyncTask expects execute() on the main thread, so createShareImage is meant to be
        // called there.
        task.execute();

    }


    /**
     * Crops the bitmap to a centered square, scales it to the given edge length
     * and masks it to a circle.
     *
     * @param bitmap source bitmap
     * @param edgeLength edge length of the result
     * @return the round bitmap, or null if out of memory
     */
    private static Bitmap toCircleBitmap(Bitmap bitmap, int edgeLength) {

        Bitmap output = null;
        try{
            // Cropping and scaling are skipped when the source is already edgeLength square.
            // Example: a 200×300 source gives nrSize 200, a 200×200 crop from (0, 50), then a
            // scale to 120×120.
            if(!(bitmap.getWidth() == edgeLength && bitmap.getHeight() == edgeLength)){
                int nrSize = 0;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > height)
                    nrSize = height;
                else
                    nrSize = width;

                bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, (int) ((width - nrSize) / 2.0f), (int) ((height - nrSize) / 2.0f),
                        nrSize,
                        nrSize),
                        edgeLength, edgeLength, false);
            }
            // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay
            // transparent.
            output = Bitmap.createBitmap(edgeLength,
                    edgeLength, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            RectF rectF = new RectF(0, 0, edgeLength, edgeLength);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Starts fully transparent so that SRC_IN, which keeps the destination's alpha, leaves
            // every pixel outside the white circle transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            // draw the circular mask
            canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, output.getWidth() / 2f, paint);
            // keep only the part of the bitmap inside the circle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, rectF, paint);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        return output;
    }
}
