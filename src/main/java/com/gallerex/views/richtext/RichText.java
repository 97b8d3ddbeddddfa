/*
 * Renders an HTML string into a TextView with clickable images, links and tags; the chained
 * setters configure it and into applies it. render parses the HTML and, for each image, returns a
 * cached drawable or an empty placeholder, starting a background download for any image that is
 * missing. Each finished download is cached in RichTextManager and triggers another render on the
 * text view's thread, which then finds the image. Link spans are replaced by spans that call the
 * url listener, and then plain urls and the @ and $ tags get their own spans. release cuts the
 * link to the view and listeners, so late downloads and later taps do nothing.
 */
package com.gallerex.views.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.TagItem;
import com.gallerex.views.richtext.listener.ImageClickListener;
import com.gallerex.views.richtext.listener.UrlClickListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows HTML post text in a TextView: images (loaded once and kept by RichTextManager), links,
 * and the post's @user and $symbol tags, each clickable through the listeners given.
 */
public class RichText {

    /**
     * Application context set by init; it gives loaded bitmaps the display's resources, and
     * without it drawables are made without them.
     */
    private static Context sContext;

    private final String mSource;

    private boolean mLinkable = true;

    /**
     * A value of zero or less leaves the text view's line limit untouched.
     */
    private int mMaxLines = -1;

    private ImageClickListener mImageClickListener;

    private UrlClickListener mUrlClickListener;

    private List<TagItem> mSymbolTags;

    private List<TagItem> mUserTags;

    private CommonUtils.TagClickListener mSymbolClickListener;

    private CommonUtils.TagClickListener mUserClickListener;

    private CommonUtils.TagClickListener mUrlTagClickListener;

    /**
     * Image sources in the order the HTML parser asks for them, refilled on each render; image
     * clicks report indexes into this list.
     */
    private final List<String> mImageUrls = new ArrayList<String>();

    private TextView mTextView;

    private RichText(String source) {
        // Null becomes an empty string, so parsing always has input.
        mSource = source == null ? "" : source;
    }

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold an activity.
        sContext = context.getApplicationContext();
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    /**
     * Whether plain-text urls in the content become links (through the url tag listener).
     */
    public RichText setLinkable(boolean linkable) {
        mLinkable = linkable;
        return this;
    }

    public RichText setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        return this;
    }

    public RichText setImageClickListener(ImageClickListener listener) {
        mImageClickListener = listener;
        return this;
    }

    public RichText setUrlClickListener(UrlClickListener listener) {
        mUrlClickListener = listener;
        return this;
    }

    public RichText setSymbolTags(List<TagItem> tags) {
        mSymbolTags = tags;
        return this;
    }

    public RichText setUserTags(List<TagItem> tags) {
        mUserTags = tags;
        return this;
    }

    public RichText setSymbolClickListener(CommonUtils.TagClickListener listener) {
        mSymbolClickListener = listener;
        return this;
    }

    public RichText setUserClickListener(CommonUtils.TagClickListener listener) {
        mUserClickListener = listener;
        return this;
    }

    public RichText setUrlTagClickListener(CommonUtils.TagClickListener listener) {
        mUrlTagClickListener = listener;
        return this;
    }

    public RichText into(TextView textView) {
        mTextView = textView;
        render();
        return this;
    }

    /**
     * Detaches the text view and listeners; images still loading are then not shown.
     */
    public void release() {
        // Listeners are read when a span is tapped, so clearing them also turns off clicks on text
        // that is already shown.
        mTextView = null;
        mImageClickListener = null;
        mUrlClickListener = null;
        mSymbolClickListener = null;
        mUserClickListener = null;
        mUrlTagClickListener = null;
    }

    private void render() {
        final TextView textView = mTextView;
        if (textView == null) {
            return;
        }
        // Cleared because render runs again after each image download and would otherwise add the
        // sources twice.
        mImageUrls.clear();
        Spanned html = Html.fromHtml(mSource, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                mImageUrls.add(source);
                Drawable drawable = RichTextManager.getImage(source);
                if (drawable == null) {
                    loadImage(source);
                    // A transparent 0x0 drawable stands in for the image until the download
                    // finishes and render runs again.
                    drawable = new ColorDrawable(0);
                    drawable.setBounds(0, 0, 0, 0);
                }
                return drawable;
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(html);

        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (int i = 0; i < images.length; i++) {
            // indexOf returns the first match, so an image url used twice reports the index of its
            // first use; -1 means no click is reported.
            final int position = mImageUrls.indexOf(images[i].getSource());
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mImageClickListener != null && position >= 0) {
                        // The listener gets a copy, so a later render that clears mImageUrls does
                        // not change what it holds.
                        mImageClickListener.imageClicked(new ArrayList<String>(mImageUrls), position);
                    }
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan link : links) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The URLSpan is removed, so a tap runs only the url listener and not URLSpan's own
            // action of opening the link.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mUrlClickListener != null) {
                        mUrlClickListener.urlClicked(link.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Plain urls are linked only when linking is on and a url tag listener is set.
        if (mLinkable && mUrlTagClickListener != null) {
            CommonUtils.linkifyUrls(text, mUrlTagClickListener);
        }
        // Tags are matched against the text as shown after HTML parsing, not against the source
        // markup.
        String raw = text.toString();
        CommonUtils.addTagSpans(text, raw, "@", mUserTags, mUserClickListener);
        CommonUtils.addTagSpans(text, raw, "$", mSymbolTags, mSymbolClickListener);

        if (mMaxLines > 0) {
            textView.setMaxLines(mMaxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // ClickableSpans only react to taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    private void loadImage(final String url) {
        // Starts one thread per missing image; a failed download or undecodable data leaves the
        // placeholder in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (bitmap == null) {
                    return;
                }
                // With resources the drawable is scaled for the display's density.
                BitmapDrawable drawable = sContext == null ? new BitmapDrawable(bitmap)
                        : new BitmapDrawable(sContext.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RichTextManager.putImage(url, drawable);
                // Read once into a local, so a release between the check and the post cannot null
                // it; render checks mTextView again on the UI thread.
                final TextView textView = mTextView;
                if (textView != null) {
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            render();
                        }
                    });
                }
            }
        }).start();
    }
}
