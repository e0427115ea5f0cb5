/*
 * Runs one Robolectric test from a main method through JUnitCore, with exit status 0 when it
 * passes and 1 otherwise. startApp starts the stub site on a free port and points
 * MainActivity.URL_BASE at it. It then sets up the home screen and runs the main looper until the
 * feed list has an adapter and the banner shows one of its images, or 20 s pass. Finally it prints
 * the slider titles, the rows, the banners (with GIF frame counts) and the banner shown, and stops
 * the site.
 */
package com.obveno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obveno.site.NewsSite;

import it.ToCal.Banner.TCBannerClass;
import it.ToCal.Libs.AdvancedImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as a user would: the stub site on a free port, then MainActivity hosted by Robolectric;
// prints what the home screen shows. Not a test: run it with the README's start command.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void startApp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through port().
		NewsSite site = NewsSite.start(0);
		MainActivity.URL_BASE = "http://127.0.0.1:" + site.port() + "/";
		System.out.println("Stub site: " + MainActivity.URL_BASE);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		ListView list = home.findViewById(R.id.listViewHomePage);
		long end = System.currentTimeMillis() + 20000;
		// The banner rotation starts 2 s after the banners are loaded
		while (System.currentTimeMillis() < end && (list.getAdapter() == null
				|| !MainActivity.tcBanner.getGlobalData().aivBannerVerticalList.contains(MainActivity.tcBanner.getChildAt(0)))) {
			// Robolectric's main looper runs only when idled, so each pass runs the UI work posted
			// by the background loads, then sleeps 50 ms.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// If the 20 s run out before the feed arrives, the adapter is null and the next line
		// throws, failing the run with exit status 1.
		ListAdapter rows = list.getAdapter();
		View slider = rows.getView(0, null, list);
		System.out.println("Slider:");
		for (int id : new int[] { R.id.imageSliderView1, R.id.imageSliderView2, R.id.imageSliderView3, R.id.imageSliderView4, R.id.imageSliderView5 }) {
			System.out.println("  " + slider.findViewById(id).getContentDescription());
		}
		System.out.println("Rows:");
		for (int i = 1; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView header = row.findViewById(R.id.customHeader);
			System.out.println(header.getVisibility() == View.VISIBLE ? "  == " + header.getText() + " ==" : "  " + ((TextView) row.findViewById(R.id.customTitle)).getText());
		}
		System.out.println("Banners:");
		for (int i = 0; i < MainActivity.tcBanner.getListBanner().size(); i++) {
			TCBannerClass banner = MainActivity.tcBanner.getListBanner().get(i);
			// getListBanner and aivBannerVerticalList are read by the same index, so the i-th
			// image belongs to the i-th banner.
			AdvancedImageView image = MainActivity.tcBanner.getGlobalData().aivBannerVerticalList.get(i);
			System.out.println("  " + banner.getBannerVerticalSrc() + " -> " + banner.getBannerUrl()
					+ (image.IsGif ? " (GIF, " + image.getBitmapArray().size() + " frames)" : ""));
		}
		// getCurrentBanner counts from 0, so it is printed counting from 1.
		System.out.println("Banner shown: " + (MainActivity.tcBanner.getCurrentBanner() + 1));
		site.stop();
	}
}
