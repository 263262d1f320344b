/* Stand-in for the Android port of JH Labs filters (com.jabistudio.androidjhlabs), which no
 * registry serves: it hands each pixel on to the served com.jhlabs:filters. */
package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

/** com.jhlabs.image.ChannelMixFilter on an array of ARGB pixels. */
public class ChannelMixFilter extends com.jhlabs.image.ChannelMixFilter {
	public int[] filter(int[] src, int width, int height) {
		return AndroidUtils.filterPixels(this, src, width, height);
	}
}
