/*
 * Base for controllers that handle view clicks for either a CoreActivity or a
 * CoreFragmentActivity; whichever constructor runs sets only its own field.
 */
package com.norrovel.photoup1;

import android.view.View;

public abstract class CoreController implements View.OnClickListener {
	protected CoreActivity act;
	protected CoreFragmentActivity fragAct;

	public CoreController(CoreActivity _act) {
		act = _act;
		// Runs initView then initValue inside the constructor, before subclass field initializers
		// have run.
		initController();
	}

	public CoreController(CoreFragmentActivity _act) {
		fragAct = _act;
		initController();
	}

	abstract public void cleanUp();

	abstract protected void initView();

	abstract protected void initValue();

	protected void initController() {
		initView();
		initValue();
	}

	public CoreActivity getAct() {
		return act;
	}

	public CoreFragmentActivity getFragAct() {
		return fragAct;
	}
}
