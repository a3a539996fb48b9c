/*
 * Checks that launching UnityPlayerActivity puts its player first in the content view and leaves
 * the activity in UnityPlayer.currentActivity.
 */
package fuel.unity;

import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	@Test
	public void launchShowsThePlayerAndHandsOnTheActivity () {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// mUnityPlayer is protected, so this same-package test can read it.
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
