/*
 * Drives FY_System_WebViewWrapper through the host activity: show starts it by intent, and each
 * test builds the wrapper from that intent and takes the web view and back button out of its
 * layout to check loading, placement and closing.
 */
package fuel.fy_libraries.fy_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import fuel.unity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FY_System_WebViewWrapperTest {

	private FY_System_WebViewWrapper browser;
	private WebView webView;
	private ImageButton button;

	/**
	 * The wrapper's layout is the content view's first child; its children 0 and 1 are the page
	 * and the button.
	 */
	private void open (boolean showToolbar) {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		FY_System_WebViewWrapper.show(UnityPlayer.currentActivity, "https://example.com/page", showToolbar, null);
		browser = Robolectric.buildActivity(FY_System_WebViewWrapper.class,
				shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		webView = (WebView) layout.getChildAt(0);
		button = (ImageButton) layout.getChildAt(1);
	}

	private static int[] rules (android.view.View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
	}

	@Test
	public void showLoadsTheUrlUnderTheBundledBackButton () {
		open(true);

		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		Bitmap image = ((BitmapDrawable) button.getDrawable()).getBitmap();
		// The bundled back-button image is expected at 96 by 48 pixels.
		assertEquals(96, image.getWidth());
		assertEquals(48, image.getHeight());
	}

	@Test
	public void toolbarDecidesWhereThePageSits () {
		open(true);
		assertEquals(button.getId(), rules(webView)[RelativeLayout.BELOW]);
		assertEquals(0, rules(webView)[RelativeLayout.ALIGN_PARENT_TOP]);

		// A second open launches a new host and wrapper and replaces all three fields.
		open(false);
		assertEquals(0, rules(webView)[RelativeLayout.BELOW]);
		// Without the toolbar, the page and the button both align to the parent's top, so the
		// button lies over the page.
		assertEquals(RelativeLayout.TRUE, rules(webView)[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules(button)[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	@Test
	public void backButtonClosesTheBrowser () {
		open(true);

		button.performClick();

		assertTrue(browser.isFinishing());
	}
}
