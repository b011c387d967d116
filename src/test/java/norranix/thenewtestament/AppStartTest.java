/*
 * Starts the app from the launch intent the manifest declares and drives that activity through to
 * visible. It then walks the activity's view tree, printing each of the app's own views, and
 * checks both the screen class and the four buttons it shows. describe fills the shared list
 * depth-first in child-index order, which is the order the final assertion expects.
 */
package norranix.thenewtestament;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host here, Robolectric: the manifest's launch intent picks the activity,
 * which goes through create, start and resume; what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensTheFourGospelButtons() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The launch intent only names the component, so the class is loaded by that name;
		// asSubclass throws here if it is not an Activity.
		Class<? extends Activity> screen = Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).create()
				.start().resume().visible().get();

		List<String> shown = new ArrayList<String>();
		describe(activity.getWindow().getDecorView(), shown);
		System.out.println("Screen " + screen.getSimpleName() + " \""
				+ activity.getTitle() + "\"");
		for (String line : shown) {
			System.out.println("  " + line);
		}

		assertEquals(FourGospels.class, screen);
		assertEquals("[ImageButton matthew_Button \"Matthew\", ImageButton mark \"Mark\", "
				+ "ImageButton luke_Button \"Luke\", ImageButton john_Button \"John\"]",
				shown.toString());
	}

	/** Lists the app's own views, with their ids and words, in screen order. */
	private static void describe(View view, List<String> shown) {
		// Ids of zero or below (views with no id) are skipped, and so are ids whose top byte is
		// not 0x7f, which keeps the framework's own views out of the list.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			// ImageButton is not a TextView, so each button reports its content description, e.g.
			// "Matthew".
			CharSequence words = view instanceof TextView ? ((TextView) view).getText()
					: view.getContentDescription();
			shown.add(view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()) + " \""
					+ words + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
				describe(((ViewGroup) view).getChildAt(k), shown);
			}
		}
	}
}
