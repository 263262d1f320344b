/*
 * Base for Jackson-bound models; unmatched JSON properties reach handleUnknown, and subclasses
 * must supply toString.
 */
package com.norrovel.photoup1.datamodels;

import org.codehaus.jackson.annotate.JsonAnySetter;

public abstract class CoreJackson {
	@JsonAnySetter
	public abstract void handleUnknown(String key, Object value);

	@Override
	public abstract String toString();
}
