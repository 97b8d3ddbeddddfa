/*
 * Declares a named listener type for ViewPager page changes, adding no methods.
 */
package com.gallerex.thridparty.im.emotion.view;

import android.support.v4.view.ViewPager;

public interface EmotionPageChangeListener extends
		ViewPager.OnPageChangeListener {
}
