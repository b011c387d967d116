/*
 * Drives each screen the way a user would and checks what it shows, plays and posts. Most tests go
 * through Phone, so setUp must install its player hooks first. The static helpers at the end read
 * views, the web view's last page and the notifications, step the main looper one second at a
 * time, and send back-key presses and seekbar touches. RulesTest imports text, image, page and
 * notifications from here.
 */
package norranix.thenewtestament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** What the screens do for the user, one test for each thing; the start is in AppStartTest. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	@After
	public void tearDown() {
		// Passing null restores the system default zone, undoing the change
		// labelsTickAndTheSeekBarSeeks makes, which would otherwise carry into later tests in the
		// same JVM.
		TimeZone.setDefault(null);
	}

	@Test
	public void gospelButtonStartsItsChapterList() {
		FourGospels gospels = Robolectric.buildActivity(FourGospels.class).setup().get();
		gospels.findViewById(R.id.luke_Button).performClick();

		Intent started = shadowOf(gospels).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Luke", started.getStringExtra("name"));
		// The gospel screen finishes itself once it has started the list.
		assertTrue(gospels.isFinishing());
	}

	@Test
	public void chapterListShowsTheGospelAndItsChapters() {
		StartActivity luke = Robolectric.buildActivity(StartActivity.class,
				new Intent().putExtra("name", "Luke")).setup().get();
		assertEquals(R.drawable.luke, image(luke, R.id.imageTitle));
		LinearLayout chapters = (LinearLayout) luke.findViewById(R.id.layoutId);
		assertEquals(24, chapters.getChildCount());

		// Without a "name" extra, the list falls back to Matthew's picture but builds no chapter
		// buttons.
		StartActivity none = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(R.drawable.matthew, image(none, R.id.imageTitle));
		assertEquals(0, ((LinearLayout) none.findViewById(R.id.layoutId)).getChildCount());
	}

	@Test
	public void chapterButtonOpensThePage() throws Exception {
		StartActivity luke = Robolectric.buildActivity(StartActivity.class,
				new Intent().putExtra("name", "Luke")).setup().get();
		((LinearLayout) luke.findViewById(R.id.layoutId)).getChildAt(0).performClick();
		assertTrue(luke.isFinishing());
		Intent picked = shadowOf(luke).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), picked.getComponent().getClassName());
		// Luke chapter 1 is running chapter 45, and "restarted" is sent as "1".
		assertEquals("45", picked.getStringExtra("name"));
		assertEquals("1", picked.getStringExtra("restarted"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, picked).setup().get();
		assertEquals("<img src=\"45.png\"  width=\"100%\"/>", page(main));
		assertEquals("file:///android_asset/", shadowOf((WebView) main
				.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().baseUrl);
		// Throws if 45.png is not among the app's assets, so the page the web view loads can be
		// found under its base URL.
		main.getAssets().open("45.png").close();
		assertEquals("Luke - Chapter 1", text(main, R.id.titel));
	}

	@Test
	public void nextAndPreviousMoveTheChapterAndStreamIt() {
		MainActivity main = Phone.open("Luke", 1).get();
		main.findViewById(R.id.matthew_Button).performClick();

		main.findViewById(R.id.forward_button).performClick();
		assertEquals("<img src=\"46.png\"  width=\"100%\"/>", page(main));
		assertEquals("Luke - Chapter 2", text(main, R.id.titel));
		assertStreaming(46);

		// Moving while playing streams the new chapter at once; two steps back from Luke 2 cross
		// into the previous gospel, since running chapter 44 is Mark 16.
		main.findViewById(R.id.reverse_button).performClick();
		main.findViewById(R.id.reverse_button).performClick();
		assertEquals("<img src=\"44.png\"  width=\"100%\"/>", page(main));
		assertEquals("Mark - Chapter 16", text(main, R.id.titel));
		assertStreaming(44);
	}

	@Test
	public void playStreamsAndPostsTheNotificationPauseCancelsIt() {
		MainActivity main = Phone.open("Luke", 1).get();
		ImageButton play = (ImageButton) main.findViewById(R.id.matthew_Button);
		play.performClick();

		assertStreaming(45);
		assertEquals(R.drawable.stop, image(main, R.id.matthew_Button));
		Notification shown = notifications().getNotification(1933);
		assertEquals("Now playing Luke - Chapter 1.",
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification must carry the ongoing flag while playing.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		play.performClick();
		assertEquals(State.PAUSED, Phone.player().getState());
		assertEquals(R.drawable.play_button, image(main, R.id.matthew_Button));
		assertNull(notifications().getNotification(1933));
	}

	@Test
	public void labelsTickAndTheSeekBarSeeks() {
		// a zone half an hour off the hour, as Adelaide's, must not show in the minutes
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Adelaide"));
		MainActivity main = Phone.open("Luke", 1).get();
		main.findViewById(R.id.matthew_Button).performClick();
		// Worked numbers: the drag puts the player at 60500 ms and five idle seconds bring it to
		// 65500, shown as 1:05; the 200000 ms stream then has 134500 ms left, shown truncated as
		// -2:14.
		drag(MainActivity.seekbar, 60500);
		assertEquals(60500, Phone.player().getCurrentPositionRaw());
		idleSeconds(5);
		assertEquals("1:05", text(main, R.id.startTime));
		assertEquals("-2:14", text(main, R.id.endTime));

		// Even after pausing, a drag updates both labels at once: 30000 ms shows 0:30, and the
		// 170000 ms left shows -2:50.
		main.findViewById(R.id.matthew_Button).performClick();
		drag(MainActivity.seekbar, 30000);
		assertEquals("0:30", text(main, R.id.startTime));
		assertEquals("-2:50", text(main, R.id.endTime));
	}

	@Test
	public void theNextChapterPlaysWhenOneEnds() {
		MainActivity main = Phone.open("Luke", 1).get();
		main.findViewById(R.id.matthew_Button).performClick();
		// This is one second past LENGTH (200 s), so the end of the stream has been reached.
		idleSeconds(Phone.LENGTH / 1000 + 1);

		assertEquals("<img src=\"46.png\"  width=\"100%\"/>", page(main));
		assertEquals("Luke - Chapter 2", text(main, R.id.titel));
		assertStreaming(46);
	}

	@Test
	public void aCallPausesPlaybackAndItsEndResumesIt() {
		ActivityController<MainActivity> screen = Phone.open("Luke", 1);
		MainActivity main = screen.get();
		main.findViewById(R.id.matthew_Button).performClick();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

		// Ringing pauses playback and swaps the icon back; going idle again restarts the same
		// chapter.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.isPlay());
		assertEquals(R.drawable.play_button, image(main, R.id.matthew_Button));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertStreaming(45);

		// turned, then moved on: only the screen now shown takes the call
		screen.recreate().get().findViewById(R.id.forward_button).performClick();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// 46 rather than 45 shows that the call was handled by the recreated screen, which had
		// moved forward.
		assertStreaming(46);

		// in the background, a call still pauses playback
		screen.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.isPlay());
	}

	@Test
	public void backOpensTheChapterListOfTheOpenedGospel() {
		MainActivity main = Phone.open("Mark", 3).get();
		// Without playback, the back button goes straight to the list of the gospel that was
		// opened, and the screen finishes.
		main.findViewById(R.id.mark).performClick();
		assertEquals("Mark", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
		assertTrue(main.isFinishing());

		MainActivity playing = Phone.open("Mark", 3).get();
		playing.findViewById(R.id.matthew_Button).performClick();
		// With playback on, the back key asks first instead of finishing: yes moves the task back
		// and keeps playing, no stops playback and finishes.
		backKey(playing);
		assertFalse(playing.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Continue playing in background?", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(playing).isTaskMovedToBack());
		assertTrue(MainActivity.isPlay());

		backKey(playing);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.isPlay());
		assertTrue(playing.isFinishing());

		StartActivity list = Robolectric.buildActivity(StartActivity.class,
				new Intent().putExtra("name", "Mark")).setup().get();
		// From a chapter list, back starts the gospel screen.
		backKey(list);
		assertEquals(FourGospels.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeFromTheListsStopsPlaybackButTheBackKeyDoesNot() {
		// a fresh process: nothing has stopped a player yet
		MainActivity.notificationManager = null;
		MainActivity main = Phone.open("Matthew", 1).get();
		main.findViewById(R.id.matthew_Button).performClick();
		main.findViewById(R.id.mark).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();

		ActivityController<StartActivity> back = Robolectric.buildActivity(StartActivity.class, list).setup();
		// After the back key, leaving does not stop playback; a fresh list left without it stops
		// the player, resets the icon and cancels the notification.
		backKey(back.get());
		back.userLeaving();
		assertTrue(MainActivity.isPlay());

		Robolectric.buildActivity(StartActivity.class, list).setup().userLeaving();
		assertEquals(State.STOPPED, Phone.player().getState());
		assertEquals(R.drawable.play_button, image(main, R.id.matthew_Button));
		assertNull(notifications().getNotification(1933));

		main.findViewById(R.id.matthew_Button).performClick();
		// Leaving the gospel screen stops a restarted player too.
		Robolectric.buildActivity(FourGospels.class).setup().userLeaving();
		assertEquals(State.STOPPED, Phone.player().getState());
	}

	@Test
	public void aChapterPickedWhilePlayingGoesToTheSameScreen() {
		ActivityController<MainActivity> screen = Phone.open("Luke", 1);
		MainActivity main = screen.get();
		// Players made so far; the new chapter must reuse this screen and its player, not add one.
		int made = Phone.playersMade();
		main.findViewById(R.id.matthew_Button).performClick();
		main.findViewById(R.id.forward_button).performClick();
		main.findViewById(R.id.mark).performClick();
		screen.pause().stop();

		Intent picked = Phone.pick("Luke", 5);
		// The pick is delivered to the stopped screen as a new intent, and the same instance is
		// then brought back to the front.
		screen.newIntent(picked).restart().resume();

		assertSame(main, screen.get());
		assertEquals(made, Phone.playersMade());
		assertFalse(MainActivity.isPlay());
		assertEquals("<img src=\"49.png\"  width=\"100%\"/>", page(main));
		assertEquals("Luke - Chapter 5", text(main, R.id.titel));
	}

	@Test
	public void rotationKeepsThePlayerAndTheChapter() {
		ActivityController<MainActivity> screen = Phone.open("Luke", 1);
		screen.get().findViewById(R.id.matthew_Button).performClick();
		screen.get().findViewById(R.id.forward_button).performClick();
		idleSeconds(3);
		// Counted after the forward step, so only players made by recreating could change it.
		int made = Phone.playersMade();

		MainActivity turned = screen.recreate().get();
		assertEquals(made, Phone.playersMade());
		assertTrue(MainActivity.isPlay());
		assertEquals("Luke - Chapter 2", text(turned, R.id.titel));
		assertEquals("<img src=\"46.png\"  width=\"100%\"/>", page(turned));
		// Three idle seconds into chapter 2 survive the rotation, which shows the player was kept
		// rather than rebuilt.
		assertEquals("0:03", text(turned, R.id.startTime));
		assertEquals(R.drawable.stop, image(turned, R.id.matthew_Button));
	}

	@Test
	public void eachScreensMenuShowsTheAbout() {
		Activity[] screens = { Robolectric.buildActivity(FourGospels.class).setup().get(),
				Robolectric.buildActivity(StartActivity.class).setup().get(),
				Phone.open("John", 1).get() };
		for (Activity screen : screens) {
			// The about dialog is dismissed each time so that, on the next screen, the latest
			// dialog is that screen's own.
			assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
			AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(about.isShowing());
			assertEquals("Swartha - The Holy Gospel of Jesus Christ.",
					shadowOf(about).getTitle().toString());
			about.dismiss();
		}
	}

	@Test
	public void urlChecksAnswerForAServerThatAnswers() throws Exception {
		// Port 0 lets the system pick a free port; the handler answers /45.mp3 only, with status
		// 200 and the two bytes "ok".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/45.mp3", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		int closed;
		// This port is bound and then released, so nothing listens on it during the test.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			String answers = "http://127.0.0.1:" + server.getAddress().getPort() + "/45.mp3";
			assertTrue(MainActivity.IsReachable(answers));
			// For a URL that answers, exists gives back something readable, and the first
			// character read is the 'o' of "ok".
			try (Reader reader = (Reader) MainActivity.exists(answers)) {
				assertEquals('o', reader.read());
			}

			// A closed port refuses the connection, an unserved path gets the server's 404 and a
			// malformed URL fails; each gives false or null.
			String silent = "http://127.0.0.1:" + closed + "/45.mp3";
			assertFalse(MainActivity.IsReachable(silent));
			assertNull(MainActivity.exists(silent));
			assertNull(MainActivity.exists(answers.replace("45", "46")));
			assertFalse(MainActivity.IsReachable("no url"));
			assertNull(MainActivity.exists("no url"));
		} finally {
			// Stops at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	static void assertStreaming(int chapter) {
		// Both the player state and the exact stream URL must match, and the URL ends in the
		// running chapter number.
		assertEquals(State.STARTED, Phone.player().getState());
		assertEquals(DataSource.toDataSource("http://audio.example/" + chapter + ".mp3"),
				Phone.player().getDataSource());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int image(Activity screen, int id) {
		// Returns the resource id the drawable was made from, so icons compare by resource.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String page(Activity main) {
		// Returns the HTML passed to the last loadDataWithBaseURL call.
		return shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static void idleSeconds(int seconds) {
		for (int s = 0; s < seconds; s++) {
			// Advances the main looper's clock one second per step and runs whatever falls due;
			// 201 steps cover a whole stream plus a second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	static void backKey(Activity screen) {
		// Sends a full press, down then up, since back handling is taken on release.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Moves the thumb to the progress, then lets go of it there, as a finger does. */
	static void drag(SeekBar bar, int progress) {
		// Queued main-thread work runs first, so none of it lands after the new progress.
		shadowOf(Looper.getMainLooper()).idle();
		bar.setProgress(progress);
		// The touch x is the thumb position for that progress: the left padding plus the track
		// width times progress / max.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft()
				- bar.getPaddingRight()) * (float) progress / bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		// Drains what the touch posts, so the player has seeked before the caller checks its
		// position.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
