package com.veltarex.scrm.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's ShadowActivityGroup (fake getCurrentActivity) so the real ActivityGroup code runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivity {}
