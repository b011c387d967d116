/*
 * Checks the numbering and boundary rules for all four gospels, and the paths where playback must
 * not start. Chapters are numbered in one running sequence across the four gospels, and the tests
 * check both ends of each gospel against that sequence. The error tests open Luke 1 and then take
 * away the network, make the stream fail or change the call state.
 */
package norranix.thenewtestament;

import static norranix.thenewtestament.ScreensTest.image;
import static norranix.thenewtestament.ScreensTest.notifications;
import static norranix.thenewtestament.ScreensTest.page;
import static norranix.thenewtestament.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The rules that the screens rest on: where each gospel begins and ends, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final String[] GOSPELS = { "Matthew", "Mark", "Luke", "John" };
	/**
	 * FIRST[g] is the running number of the gospel's chapter 1, the sum of the chapter counts
	 * before it: Mark starts at 1 + 28 = 29, Luke at 29 + 16 = 45, John at 45 + 24 = 69.
	 */
	private static final int[] FIRST = { 1, 29, 45, 69 };
	private static final int[] CHAPTERS = { 28, 16, 24, 21 };

	@Before
	public void setUp() {
		Phone.setUp();
	}

	@Test
	public void chapterButtonsSendTheRunningNumber() {
		for (int g = 0; g < GOSPELS.length; g++) {
			StartActivity list = Robolectric.buildActivity(StartActivity.class,
					new Intent().putExtra("name", GOSPELS[g])).setup().get();
			LinearLayout chapters = (LinearLayout) list.findViewById(R.id.layoutId);
			assertEquals(CHAPTERS[g], chapters.getChildCount());
			for (int k : new int[] { 1, CHAPTERS[g] }) {
				TextView button = (TextView) chapters.getChildAt(k - 1);
				assertEquals("Chapter " + k, button.getText());
				// The button id is the zero-based running index and the extra is the one-based
				// running number: Luke chapter 1 has id 44 and sends "45".
				assertEquals(FIRST[g] + k - 2, button.getId());
				button.performClick();
				assertEquals(Integer.toString(FIRST[g] + k - 1), shadowOf(list)
						.getNextStartedActivity().getStringExtra("name"));
			}
		}
	}

	@Test
	public void firstAndLastChaptersNameTheirGospelAndGoBackToIt() {
		for (int g = 0; g < GOSPELS.length; g++) {
			for (int k : new int[] { 1, CHAPTERS[g] }) {
				MainActivity main = Phone.open(GOSPELS[g], k).get();
				assertEquals(GOSPELS[g] + " - Chapter " + k, text(main, R.id.titel));
				main.findViewById(R.id.mark).performClick();
				assertEquals(GOSPELS[g], shadowOf(main).getNextStartedActivity()
						.getStringExtra("name"));
			}
		}
	}

	@Test
	public void thereIsNoChapterBeforeTheFirstOrAfterTheLast() {
		MainActivity first = Phone.open("Matthew", 1).get();
		first.findViewById(R.id.reverse_button).performClick();
		assertEquals("You've reached the first chapter!", ShadowToast.getTextOfLatestToast());
		// The page stays where it was: 1.png for Matthew 1, and 89.png for John 21, since 69 + 21
		// - 1 = 89.
		assertEquals("<img src=\"1.png\"  width=\"100%\"/>", page(first));

		MainActivity last = Phone.open("John", 21).get();
		last.findViewById(R.id.forward_button).performClick();
		assertEquals("You've reached the last chapter!", ShadowToast.getTextOfLatestToast());
		assertEquals("<img src=\"89.png\"  width=\"100%\"/>", page(last));
	}

	@Test
	public void offlinePlayTellsAndStaysSilent() {
		MainActivity main = Phone.open("Luke", 1).get();
		// With no active network, the play click must toast and leave the play icon in place.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		main.findViewById(R.id.matthew_Button).performClick();
		assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.isPlay());
		assertEquals(R.drawable.play_button, image(main, R.id.matthew_Button));
	}

	@Test
	public void aFailingStreamTellsAndResetsTheLabels() {
		// 45.mp3 is Luke chapter 1's stream; the registered IOException makes that source fail
		// when a player is given it.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://audio.example/45.mp3"),
				new IOException("no answer"));
		MainActivity main = Phone.open("Luke", 1).get();
		main.findViewById(R.id.matthew_Button).performClick();
		assertEquals("Couldn't connect to server.\n Please try again later.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.isPlay());
		assertEquals(R.drawable.play_button, image(main, R.id.matthew_Button));
		assertEquals("0:00", text(main, R.id.startTime));
		assertEquals("-0:00", text(main, R.id.endTime));
		assertFalse(MainActivity.seekbar.isEnabled());
		assertNull(notifications().getNotification(1933));
	}

	@Test
	public void aCallWhileSilentStartsNothing() {
		MainActivity main = Phone.open("Luke", 1).get();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Going off-hook and then back to idle must not start playback that was never running
		// before the call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Queued main-thread work runs first, so the check sees any reaction to the call.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.isPlay());
	}
}
