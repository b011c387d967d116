/*
 * Shared setup and navigation for the screen tests. setUp must run before each test, since it
 * installs the player hooks and empties the list of players made. pick and open reach MainActivity
 * only through StartActivity's chapter buttons, so the intent extras are the ones the app itself
 * builds.
 */
package norranix.thenewtestament;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of the tests: Robolectric's stand-in player is told what a phone's player knows
 * (a new player has length 0, a chapter stream has a length), and chapters are opened the way a
 * user opens them, through StartActivity's buttons.
 */
final class Phone {

	/** Each chapter stream lasts 3:20. */
	static final int LENGTH = 200000;
	private static final DataSource NO_SOURCE = DataSource.toDataSource("");
	private static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	static void setUp() {
		players.clear();
		// Only a player still on NO_SOURCE reports length 0; any real stream reports LENGTH, so
		// 200 idle seconds reach its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(
				source.equals(NO_SOURCE) ? 0 : LENGTH, 0));
		// Every new player is recorded and given NO_SOURCE at once, so its length reads 0 until
		// the app sets a stream.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			try {
				shadow.setDataSource(NO_SOURCE);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The player that MainActivity made last. */
	static ShadowMediaPlayer player() {
		// Throws if no player has been made since setUp.
		return shadowOf(players.get(players.size() - 1));
	}

	static int playersMade() {
		return players.size();
	}

	/** Clicks chapter k of the gospel in StartActivity and gives back the intent it starts. */
	static Intent pick(String gospel, int k) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class,
				new Intent().putExtra("name", gospel)).setup().get();
		LinearLayout chapters = (LinearLayout) start.findViewById(R.id.layoutId);
		// Children are zero-based, so chapter k is child k - 1.
		chapters.getChildAt(k - 1).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	static ActivityController<MainActivity> open(String gospel, int k) {
		return Robolectric.buildActivity(MainActivity.class, pick(gospel, k)).setup();
	}
}
