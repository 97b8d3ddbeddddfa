/*
 * Link span for tag text: a click hands the span's URL to a tag listener, with null as the second
 * argument, instead of opening it, and the link is drawn in the cached "sys_bg" color.
 */
package com.gallerex.common;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

final class TagClickSpan extends URLSpan {
    final CommonUtils.TagClickListener tagClickListener;

    TagClickSpan(String url, CommonUtils.TagClickListener listener) {
        super(url);
        this.tagClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (this.tagClickListener != null) {
            this.tagClickListener.onClickTag(getURL(), null);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_bg"));
        // Set after the parent call, which would otherwise leave the default link underline in
        // place.
        ds.setUnderlineText(false);
    }
}
