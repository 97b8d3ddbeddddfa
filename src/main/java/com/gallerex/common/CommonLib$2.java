package com.gallerex.common;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Taps go to the tag listener with this span's URL instead of opening it; a null listener makes
 * taps do nothing.
 */
final class CommonLib$2 extends URLSpan {
    final c_2.b_2 tagClickListener;

    CommonLib$2(String url, c_2.b_2 listener) {
        super(url);
        this.tagClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (this.tagClickListener != null) {
            this.tagClickListener.onClickTag(getURL());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(com.gallerex.core.manager.a.b_2.a(com.gallerex.a.j.i(), "sys_bg"));
        ds.setUnderlineText(false);
    }
}
