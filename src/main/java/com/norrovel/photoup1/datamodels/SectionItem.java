package com.norrovel.photoup1.datamodels;

/**
 * A header row in a list of Items; it carries only its title.
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

}
