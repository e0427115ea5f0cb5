package com.obveno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obveno.site.NewsSite;

import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// The app's tests run against the stub site on a free port of this machine, set as URL_BASE before the app starts
public abstract class SiteTestBase {
	/**
	 * This is static, so one site serves every test class in the JVM, and it is never stopped
	 * here.
	 */
	protected static NewsSite site;
	protected ActivityController<MainActivity> homeController;
	protected MainActivity home;
	protected ListView list;

	@Before
	public void pointAppAtSite() {
		// Port 0 lets the system pick a free port, and base() then reads the real one.
		if (site == null) site = NewsSite.start(0);
		// Set before each test, ahead of any activity the test builds.
		MainActivity.URL_BASE = base();
	}

	// The banners' timers outlive the test's activities: those still shown are paused, which stops their banners
	@After
	public void stopBanners() {
		for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
	}

	protected static String base() {
		return "http://127.0.0.1:" + site.port() + "/";
	}

	// The app's start: MainActivity with its feed loaded
	protected void startHome() {
		homeController = Robolectric.buildActivity(MainActivity.class).setup();
		home = homeController.get();
		list = home.findViewById(R.id.listViewHomePage);
		waitFor("home feed", () -> list.getAdapter() != null);
	}

	protected void click(int position) {
		// Clicks the row view the adapter builds for that position, with the position also given
		// as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Each call removes the intent it returns, so call it once per started screen.
	 */
	protected Intent nextStarted() {
		return shadowOf(home).getNextStartedActivity();
	}

	// Runs the main looper while the app's background work (AsyncTask, Timer) goes on, until done or 20 s
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs what background threads posted to the main thread before checking, so their
			// results are seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				// Short sleeps let the background threads make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
