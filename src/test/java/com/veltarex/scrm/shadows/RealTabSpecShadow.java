package com.veltarex.scrm.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabHost.ShadowTabSpec (fakes setIndicator/setContent). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {}
