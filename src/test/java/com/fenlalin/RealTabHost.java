package com.fenlalin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows adds tab indicators to the TabHost instead of its TabWidget, which a
 * phone never does; these empty shadows (named in robolectric.properties) take their place, so TabHost runs
 * its real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * This one is empty too, so TabSpec's indicator and content setters run their framework code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
