/*
 * Base for a fragment-activity view part: the constructor stores the activity, then calls
 * initLayout and initValue in that order.
 */
package com.norrovel.photoup1;

public abstract class CoreFragmentView {
	protected CoreFragmentActivity fragAct;

	public CoreFragmentView(CoreFragmentActivity _fragAct) {
		fragAct = _fragAct;
		initLayout();
		initValue();
	}

	abstract public void cleanUp();

	abstract protected void initLayout();

	abstract protected void initValue();
}
