package com.veltarex.scrm.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabActivity (returns a detached TabHost) so the real TabActivity code runs. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {}
