/*
 * Drives the app's other screens with Robolectric against the local news site. The tests check
 * that settings chosen in ArticoliSetUp shape the article page's CSS, and that ViewPushedArticle
 * loads a pushed article, swaps to a new one on a new intent and handles zoom, comments, debug and
 * back. They also check the DebugDetail and DebugWeb round trip, the Custom_Screen menu and the
 * push-message broadcast. Screens are built from the intents that earlier screens record as
 * started, and the background downloads are waited for with the base class's waitFor, which keeps
 * the main looper running.
 */
package com.obveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

// The other screens: settings, pushed article, debug screens, Custom_Screen, the push broadcast
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SiteTestBase {

	/**
	 * Returns the HTML last given to the WebView through loadData. Callers wait until this is
	 * non-null, since the page arrives after a background download.
	 */
	private static String page(WebView web) {
		return shadowOf(web).getLastLoadData().data;
	}

	@Test
	public void sizesAndBoldChosenInSettingsShowInTheArticle() {
		startHome();
		home.findViewById(R.id.btnImpostazioni).performClick();
		// The settings screen is built from the intent the home screen recorded when the button
		// was clicked, so it gets the same extras the app sent.
		ArticoliSetUp setup = Robolectric.buildActivity(ArticoliSetUp.class, nextStarted()).setup().get();
		Spinner titolo = setup.findViewById(R.id.spinnerTitolo);
		assertEquals("28", titolo.getSelectedItem());
		titolo.setSelection(13); // "34"
		((Spinner) setup.findViewById(R.id.spinnerArticolo)).setSelection(4); // "16"
		((CheckBox) setup.findViewById(R.id.checkBoxTitoloBold)).setChecked(true);
		// The test expects the chosen sizes and bold flag to be kept by the time the settings
		// screen finishes, since the article is opened only afterwards.
		setup.finish();

		click(1);
		// Pausing the home screen before the next screen starts, as Android would, also stops its
		// banner timers.
		homeController.pause();
		Detail detail = Robolectric.buildActivity(Detail.class, nextStarted()).setup().get();
		WebView web = detail.findViewById(R.id.webViewArticle);
		waitFor("article page", () -> shadowOf(web).getLastLoadData() != null);
		// The page is passed through loadData, where a literal percent sign must be written as
		// %25, so "100%25" is a width of 100%.
		assertTrue(page(web).contains(".Titolo {width:100%25; overflow:hidden; text-align: left; font-size:34px; color:#00386b; margin-top: 10px; margin-bottom: 10px; font-weight:bold;}"));
		assertTrue(page(web).contains("font-size:16px; font-weight:normal;}"));
		// A style the test did not change keeps its 20px size and normal weight.
		assertTrue(page(web).contains("font-size:20px; color:#CC0000; font-weight:normal;}"));
	}

	@Test
	public void pushedArticleThenANewIntentForTheOtherType() throws Exception {
		// These extras are what a push notification carries: the article id, its type, title and
		// message text.
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), ViewPushedArticle.class)
				.putExtra("artID", "23").putExtra("artType", "J").putExtra("artTitle", "Notizia").putExtra("message", "Nuovo articolo");
		ActivityController<ViewPushedArticle> controller = Robolectric.buildActivity(ViewPushedArticle.class, pushed).setup();
		ViewPushedArticle article = controller.get();
		WebView web = article.findViewById(R.id.webViewArticlePushView);
		assertTrue(shadowOf(web).getWebViewClient() instanceof ViewPushedArticle.myWebClient);
		// the article is downloaded off the main thread, then shown
		assertNull(shadowOf(web).getLastLoadData());
		waitFor("pushed article", () -> shadowOf(web).getLastLoadData() != null);
		// The title's curly quotes reach the page as HTML entities.
		assertTrue(page(web).contains("<div class=\"Titolo\">Il mister: &ldquo;Siamo pronti per la sfida&rdquo;</div>"));
		// the page's script reaches the bridge's method; a link it opens does not reach the bridge
		Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
		// Only methods annotated with @JavascriptInterface can be called from page scripts on
		// current Android versions, so the annotation is what lets the page reach startVideo.
		assertTrue(bridge.getClass().getMethod("startVideo", String.class).isAnnotationPresent(JavascriptInterface.class));
		// Returning true means the app handles the article link itself rather than letting the
		// WebView navigate.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "articolo.php?id=23"));
		assertNull(shadowOf(web).getJavascriptInterface("JSInterface"));

		// The controller runs onPause, onNewIntent and onResume in the order a real activity gets
		// a new intent. Type K asks for the other article kind.
		controller.pause().newIntent(new Intent().putExtra("artID", "22").putExtra("artType", "K")).resume();
		waitFor("the new article", () -> page(web).contains("<div class=\"Titolo\">Biglietti per la finale: prezzi e orari</div>"));
		// The new page is expected to begin with an XML declaration.
		assertTrue(page(web).startsWith("<?xml"));

		for (int i = 0; i < 4; i++) article.findViewById(R.id.btnViewPushZoomOut).performClick();
		// After four presses the zoom stands at 50, and one press in brings it to 75, a step of
		// 25.
		assertEquals(50, web.getSettings().getTextZoom());
		article.findViewById(R.id.btnViewPushZoomIn).performClick();
		assertEquals(75, web.getSettings().getTextZoom());

		article.findViewById(R.id.buttonFacebookCommentArticlePushView).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		// The comments page must point at the article now shown, id 22, not at the first pushed
		// one, so the new intent also replaced the article link.
		assertTrue(comments.getStringExtra("CommentiFB").contains("data-href=\"" + base() + "articolo.php?id=22\""));
		// A click on the page opens the debug screen with exactly the HTML that was loaded.
		web.performClick();
		Intent debug = shadowOf(article).getNextStartedActivity();
		assertEquals(DebugDetail.class.getName(), debug.getComponent().getClassName());
		assertEquals(page(web), debug.getStringExtra("Contenuto"));
		article.findViewById(R.id.btnArtBackPushView).performClick();
		// The back button finishes the activity instead of starting another one.
		assertTrue(article.isFinishing());
	}

	@Test
	public void debugDetailShowsTheHtmlAndItsEditedPage() {
		Intent intent = new Intent().putExtra("Contenuto", "<html><body>Prima</body></html>");
		// The HTML to inspect travels in the Contenuto extra and fills the editable text box.
		DebugDetail debug = Robolectric.buildActivity(DebugDetail.class, intent).setup().get();
		EditText html = debug.findViewById(R.id.editTextDebug);
		assertEquals("<html><body>Prima</body></html>", html.getText().toString());
		html.setText("<html><body>Dopo</body></html>");
		// The debug web screen gets the edited text, not the original HTML, as the assertion below
		// shows.
		debug.findViewById(R.id.btnWebDebug).performClick();
		Intent web = shadowOf(debug).getNextStartedActivity();
		DebugWeb page = Robolectric.buildActivity(DebugWeb.class, web).setup().get();
		assertEquals("<html><body>Dopo</body></html>", page((WebView) page.findViewById(R.id.webViewDebug)));

		// This button opens a dialog with a fixed welcome message; the test reads the latest
		// dialog Robolectric recorded.
		debug.findViewById(R.id.btn_Vuoto).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome to 9Android.net", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void customScreenOpensWithItsMenu() {
		// setupActivity creates, starts and resumes the screen in one call.
		Custom_Screen screen = Robolectric.setupActivity(Custom_Screen.class);
		// A RoboMenu lets the test inflate the options menu without an action bar, then check that
		// its first item is the settings entry.
		Menu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals(R.id.menu_settings, menu.getItem(0).getItemId());
	}

	@Test
	public void displayMessageBroadcastsThePushMessage() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> received = new ArrayList<>();
		// The receiver is registered for the same action that displayMessage broadcasts, and it
		// records the message extra.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		CommonUtilities.displayMessage(context, "Nuovo articolo");
		// Broadcasts are delivered on the main looper, which waitFor keeps running until the
		// message arrives.
		waitFor("the broadcast", () -> !received.isEmpty());
		// The list holds exactly one entry, so the message was broadcast once, with its text
		// unchanged.
		assertEquals(List.of("Nuovo articolo"), received);
	}
}
