package com.soldafen.dayuan;

import com.soldafen.dayuan.moduleviews.DYWelcomeView;
import org.junit.Test;

public class SmokeTest extends DYAppTestBase {
	@Test
	public void startsOnWelcome() {
		startApp();
		waitForView(DYWelcomeView.ID_MODULE_VIEW);
	}
}
