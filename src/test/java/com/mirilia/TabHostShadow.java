package com.mirilia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: replaces Robolectric's TabHost shadow so that the real TabHost runs. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
