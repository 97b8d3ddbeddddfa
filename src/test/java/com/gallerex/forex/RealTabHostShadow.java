package com.gallerex.forex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own TabHost/TabSpec shadows (robolectric.properties "shadows"): those keep tabs
 * in the shadow and return a null getTabWidget() unless the TabHost's context is an Activity that already
 * holds android:id/tabs, which breaks the app's FragmentTabHost (Fragment_Main). With these empty shadows
 * the real TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
