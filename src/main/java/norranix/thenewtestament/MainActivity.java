/*
 * Shows a chapter image in a WebView and plays that chapter's audio, streamed over HTTP, through
 * one static MediaPlayer. A one-based chapter index i (1 to 89) ties the image, the audio file,
 * the title and the notification together. Buttons, the completion listeners and the call-state
 * listener all reach playMusicFromWeb to start audio and stop to pause it and clear the ongoing
 * notification. A one-second Handler loop copies the player position into the seek bar and the two
 * time labels. The "name" extra sent by StartActivity picks the chapter, and the restarted flag
 * lets onResume read it once per arrival.
 */
package norranix.thenewtestament;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends Activity {

	/**
	 * Chapter count. The chapter ranges used by getChapterName and the back handlers are Matthew
	 * 1–28, Mark 29–44, Luke 45–68 and John 69 up to this value.
	 */
	private int numberOfFiles = 89;
	private ImageButton back;
	private WebView myWebView;
	private String filePath;
	TextView startTime, endTime;
	private Intent firstScreen;
	private static ImageButton play;
	private ImageButton forward, reverse;
	static SeekBar seekbar;
	/**
	 * Static so the static helpers at the end of the class and a recreated screen reach the same
	 * player. onCreate replaces it with the instance retained across a configuration change.
	 */
	private static MediaPlayer mp = new MediaPlayer();
	/**
	 * One-based chapter number. It builds both the asset image name "i.png" and the audio file
	 * name "i.mp3".
	 */
	private int i = 1;
	private ProgressBar wait;
	private final Handler handler = new Handler();
	private Runnable progressUpdater = null;
	static Notification minNotification;
	static NotificationManager notificationManager;
	/**
	 * Set by forward, reverse and both completion listeners. While it is true, onResume stops
	 * taking the chapter from the intent. clearForwardPrev resets it.
	 */
	static boolean forward_prev = false;
	String name = "";
	private TextView titel;
	/**
	 * Flag values "0" (initial), "1" (leaving for StartActivity, or told so by the intent extra)
	 * and "2" (onResume has applied the extra).
	 */
	String restarted = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Holds the player returned by onRetainNonConfigurationInstance, so audio keeps playing
		// through a rotation. On a first launch it is null and a new player is made.
		mp = (MediaPlayer) getLastNonConfigurationInstance();
		if (mp == null) {
			mp = new MediaPlayer();
		}

		setContentView(R.layout.activity_main);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		startTime = findViewById(R.id.startTime);
		endTime = findViewById(R.id.endTime);
		seekbar = findViewById(R.id.seekBar1);
		play = findViewById(R.id.matthew_Button);
		wait = findViewById(R.id.progressBar1);

		forward = findViewById(R.id.forward_button);
		reverse = findViewById(R.id.reverse_button);

		titel = findViewById(R.id.titel);

		// If a retained player is still playing, this restarts the progress loop. It also installs
		// the nextChapter completion listener.
		startPlayProgressUpdater();

		if (savedInstanceState != null) {

			i = savedInstanceState.getInt("gem_i");
			name = savedInstanceState.getString("gem_name");
			filePath = savedInstanceState.getString("gem_filePath");

			startTime.setText(savedInstanceState.getString("gem_startTime"));
			endTime.setText(savedInstanceState.getString("gem_endTime"));
			restarted = savedInstanceState.getString("gem_restarted");
		}

		// The icon follows the player's real state, which matters when the player came through a
		// configuration change.
		if (mp.isPlaying()) {
			play.setImageResource(R.drawable.stop);
		} else {
			play.setImageResource(R.drawable.play_button);
		}

		myWebView = findViewById(R.id.webView1);
		WebSettings settings = myWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		// These calls override the zoom settings made just above, so zoom ends up off.
		myWebView.getSettings().setBuiltInZoomControls(false);
		myWebView.getSettings().setSupportZoom(false);
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.setScrollbarFadingEnabled(true);
		// filePath holds HTML markup, not a path. The asset base URL lets the img src resolve to
		// an image inside the app assets.
		myWebView.loadDataWithBaseURL("file:///android_asset/", filePath,
				"text/html", "utf-8", null);

		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		// Registered here and removed in onDestroy with LISTEN_NONE.
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playMusicFromWeb toggles: it starts the chapter when the player is idle and
				// pauses it when it is playing.
				if (isOnline()) {
					playMusicFromWeb();
					initViews();
					startPlayProgressUpdater();
				} else {
					stop();
					Context context = getApplicationContext();
					CharSequence text = "No internet connection!";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		initViews();
		startPlayProgressUpdater();

		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves on only below the last chapter; at the last chapter it shows a toast
				// instead.
				if (i < numberOfFiles) {
					forward();
				} else if (i >= numberOfFiles) {
					Context context = getApplicationContext();
					CharSequence text = "You've reached the last chapter!";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				else {
					stop();
				}
			}
		});

		reverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Moves back only above chapter 1, so reverse never takes i below 1 from this
				// button.
				if (i > 1) {
					reverse();
				} else if (i <= 1) {
					Context context = getApplicationContext();
					CharSequence text = "You've reached the first chapter!";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					stop();
					Context context = getApplicationContext();
					CharSequence text = "No internet connection!";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		// On ACTION_DOWN the icon switches to stop before the click fires. Returning false lets
		// the click listener still run.
		play.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (!mp.isPlaying()) {
						play.setImageResource(R.drawable.stop);
					}
					break;

				}

				return false;
			}
		});

		back = findViewById(R.id.mark);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent nextScreen = new Intent(getApplicationContext(),
						StartActivity.class);
				restarted = "1";
				String gospelName = "";

				// Turns the chapter number into the gospel name for StartActivity; for example
				// "30" gives Mark. parseInt throws if name is null or not numeric.
				if (Integer.parseInt(name) <= 28) {
					gospelName = "Matthew";
				} else if (Integer.parseInt(name) <= 44) {
					gospelName = "Mark";
				} else if (Integer.parseInt(name) <= 68) {
					gospelName = "Luke";
				} else if (Integer.parseInt(name) <= numberOfFiles) {
					gospelName = "John";
				}

				nextScreen.putExtra("name", gospelName);
				startActivity(nextScreen);

				// While audio plays, this screen stays alive with its player and listeners;
				// otherwise it closes.
				if (!mp.isPlaying()) {
					MainActivity.this.finish();
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the current one only after the user has left for StartActivity,
		// so onResume then reads the fresh extras.
		if (restarted.equals("1")) {
			setIntent(intent);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the live player to the next instance, which picks it up with
		// getLastNonConfigurationInstance in onCreate.
		final MediaPlayer obj = mp;
		mp = null;
		return obj;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putInt("gem_i", i);
		bundle.putString("gem_name", name);
		bundle.putString("gem_filePath", filePath);

		// Stops the progress loop; onResume starts it again.
		handler.removeCallbacks(progressUpdater);

		bundle.putString("gem_startTime", startTime.getText().toString());
		bundle.putString("gem_endTime", endTime.getText().toString());
		bundle.putString("gem_restarted", restarted);

	}

	@Override
	public void onPause() {

		super.onPause();
		// Like the nextChapter listener, this one advances on every completion.
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// This listener replaces the nextChapter one while the screen is paused. It resets
				// the display, then compares position and duration as m:ss strings. It returns
				// early only on the last chapter when those two strings match; in every other case
				// it moves to chapter i+1 and streams it.
				stop();
				play.setImageResource(R.drawable.play_button);
				seekbar.setProgress(0);
				endTime.setText("-0:00");
				startTime.setText("0:00");

				Date d_curr = new Date();
				d_curr.setTime(mp.getCurrentPosition());

				Date d_dura = new Date();
				d_dura.setTime(mp.getDuration());

				SimpleDateFormat timeFormat_curr = new SimpleDateFormat("m:ss");
				String time_curr = timeFormat_curr.format(d_curr).toString();

				SimpleDateFormat timeFormat_dura = new SimpleDateFormat("m:ss");
				String time_dura = timeFormat_dura.format(d_dura).toString();

				if (i == numberOfFiles && time_curr.equals(time_dura)) {
					stop();
					return;
				}
				boolean playNext = true;
				i++;
				filePath = "<img src=\"" + i + ".png\"  width=\"100%\"/>";
				myWebView.loadDataWithBaseURL("file:///android_asset/",
						filePath, "text/html", "utf-8", null);
				// Marks in-app navigation, so the next onResume keeps this chapter instead of the
				// intent's.
				forward_prev = true;

				if (playNext) {
					try {

						seekbar.setProgress(0);
						endTime.setText("-0:00");
						startTime.setText("0:00");

						if (isOnline()) {

							// stop has just paused the player, so isPlaying is false and
							// playMusicFromWeb resets it and loads chapter i.
							playMusicFromWeb();
							initViews();

						} else {
							stop();
							Context context = getApplicationContext();
							CharSequence text = "No internet connection!";
							int duration = Toast.LENGTH_SHORT;

							Toast toast = Toast.makeText(context, text,
									duration);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (Exception e) {

						Context context = getApplicationContext();
						CharSequence text = "Couldn't connect to server.";
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the loop that onSaveInstanceState may have cancelled.
		startPlayProgressUpdater();

		if (!forward_prev) {

			try {

				firstScreen = getIntent();
				name = firstScreen.getStringExtra("name");

				boolean maaStoppes = false;

				// A different requested chapter means the current audio must stop. For example,
				// while chapter 5 plays, an extra of "12" stops playback, clears the labels and
				// shows chapter 12.
				if (i != Integer.parseInt(name)) {
					maaStoppes = true;
				}

				// Once the flag is "2", the extra is no longer read. If the extra is missing,
				// restarted or name is null and the code below throws, which lands in the catch.
				if (!restarted.equals("2")) {
					restarted = firstScreen.getStringExtra("restarted");
				}

				if (restarted.equals("1")) {

					i = Integer.parseInt(name);
					filePath = "<img src=\"" + i + ".png\"  width=\"100%\"/>";
					myWebView.loadDataWithBaseURL("file:///android_asset/",
							filePath, "text/html", "utf-8", null);

					if (maaStoppes) {
						stop();
						seekbar.setProgress(0);
						seekbar.setEnabled(false);
						endTime.setText("-0:00");
						startTime.setText("0:00");
					}
					restarted = "2";

				}
			} catch (Exception e) {
				// Keeps name equal to the current chapter, so the back handlers can still parse
				// it.
				name = Integer.toString(i);
			}
		}

		titel.setText(getChapterName(i));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener registered in onCreate goes with this screen, so a screen made after a
		// configuration change is the only one that answers calls.
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Unregisters the listener registered in onCreate.
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_settings:
			// HTML text with br breaks, shown through Html.fromHtml in an about dialog.
			String info = "Holy Bible, The New Testament, The Holy Gospel, in Assyrian Swartha."
					+ "<br>"
					+ "<br>This is the first Holy Gospel application in Assyrian for Android, "
					+ "developed for everyone that wants to read and hear The words "
					+ "of God in Assyrian."
					+ "<br>"
					+ "<br>You can listen to The Holy Gospel of Jesus Christ according to the Four Evangelists, Matthew, "
					+ "Mark, Luke and John. "
					+ "<br>"
					+ "<br>Special Thanks to his Grace Mar Mari Emmanuel Bishop of Australia for his accept to use "
					+ "his recorded reading of the Holy Gospel, and special thanks to father Ninos Adamo, "
					+ "the pastor of Ancient Church of the East in Denmark, for supporting this project."
					+ "<br>"
					+ "<br>Features: "
					+ "<br>- Read and play to listen to  chapters of  Evangelists: Matthew, Mark, Luke and John in Assyrian language."
					+ "<br>"
					+ "<br>- Automatically change to next chapter when playing of the current chapter is completed."
					+ "<br>"
					+ "<br>- Possible to listen to the chapters when the application is moved to background."
					+ "<br>"
					+ "<br>- Automatically stop playing when the phone is ringing or when you make a call, "
					+ "and automatically playback again when the call is ended."
					+ "<br>"
					+ "<br>The Holy Gospel read by his Grace Mar Mari Emmanuel Bishop of Australia. "
					+ "(John, chapter 5 & 15 read by Daniel Shimun)."
					+ "<br>Please note that you need to be connected to internet in order to access "
					+ "our server and play the audio files."
					+ "<br>"
					+ "<br>Enjoy reading and listining to words of God in Assyrian."
					+ "<br>" + "<br>Daniel Shimun, developer." + "<br>"
					+ "<br><br>";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(
					Html.fromHtml("<font color='#5F04B4'><b>Swartha - The Holy Gospel of Jesus Christ.</b></font>"))
					.setMessage(
							Html.fromHtml("<font color='#5F04B4'>" + info
									+ "</font>"))
					.setIcon(R.drawable.ic_launcher);

			AlertDialog alert = builder.create();
			alert.show();
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void playMusicFromWeb() {
		seekbar.setEnabled(true);
		// This local variable shadows the field. For example, i = 30 requests the file 30.mp3.
		String filePath = "http://audio.example/" + i + ".mp3";

		if (!mp.isPlaying()) {
			// The reset lets setDataSource be called from any player state, including paused or
			// stopped.
			mp.reset();
			try {

				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(filePath);
				// prepare is synchronous, so it blocks the UI thread while the stream opens. Any
				// failure goes to the catch, which resets the controls and shows a long toast.
				mp.prepare();
				mp.start();
				// Starts from the seek bar's position. forward, reverse and both completion
				// listeners zero the bar first, so a new chapter starts at 0.
				mp.seekTo(seekbar.getProgress());

				play.setImageResource(R.drawable.stop);
				wait.setVisibility(View.INVISIBLE);
				play.setVisibility(View.VISIBLE);

				titel.setText(getChapterName(i));

			} catch (Exception e) {
				stop();
				play.setImageResource(R.drawable.play_button);
				seekbar.setProgress(0);
				seekbar.setEnabled(false);
				endTime.setText("-0:00");
				startTime.setText("0:00");
				Context context = getApplicationContext();
				CharSequence text = "Couldn't connect to server.\n Please try again later.";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = "SWARTHA - Playing " + getChapterName(i)
					+ ".";
			long when = System.currentTimeMillis();
			// An ongoing notification with id 1933. stop and externStop cancel it by the same id,
			// and tapping it opens this activity.
			Notification minNnotification = new Notification(icon, tickerText,
					when);
			minNnotification.flags |= Notification.FLAG_ONGOING_EVENT;

			Context context = getApplicationContext();
			CharSequence contentTitle = "SWARTHA - The Holy Gospel in Assyrian.";
			CharSequence contentText = "Now playing " + getChapterName(i) + ".";
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			minNnotification.setLatestEventInfo(context, contentTitle,
					contentText, contentIntent);

			mNotificationManager.notify(1933, minNnotification);

		} else {

			// A second press on play pauses.
			stop();
		}

	}

	private void stop() {
		// It pauses rather than stops, so the next playMusicFromWeb reset reloads the stream and
		// seeks to the bar position.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1933);
		if (mp.isPlaying()) {
			mp.pause();
		}
		play.setImageResource(R.drawable.play_button);
	}

	private void initViews() {

		if (mp != null) {
			// The bar's maximum is in milliseconds, so progress matches player positions directly.
			seekbar.setMax(mp.getDuration());
		} else {
			seekbar.setMax(0);
		}

		seekbar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// When both labels show the reset values "-0:00" and "0:00", the bar is disabled.
				if ("-0:00".equals(endTime.getText().toString())
						&& "0:00".equals(startTime.getText().toString())) {
					seekbar.setEnabled(false);
				} else {
					seekbar.setEnabled(true);
				}

				// While playing, touches seek the player. While paused, only the labels preview
				// the bar position.
				if (mp.isPlaying()) {

					seekChange(v);
				} else {
					try {
						if (seekbar.isEnabled()) {
							getStartTimeStringStopped();
						}
					} catch (Exception e) {

					}
				}
				// Returning false lets the SeekBar handle the drag itself.
				return false;
			}
		});

	}

	public void startPlayProgressUpdater() {
		if (mp.isPlaying()) {

			seekbar.setProgress(mp.getCurrentPosition());

			if (progressUpdater == null) {
				progressUpdater = new Runnable() {
					public void run() {
						startPlayProgressUpdater();
					}
				};
			}
			// The same Runnable is reused so handler.removeCallbacks(progressUpdater) can cancel it.
			// It only reschedules itself while playing, so once playback stops the one-second loop
			// ends and must be restarted by a caller.
			handler.postDelayed(progressUpdater, 1000);

			getStartTimeString();
			getSlutTimeString();
		}
		// Runs on every call, so the nextChapter completion listener is installed again each tick.
		// That replaces the one onPause set once the loop runs again.
		nextChapter();
	}

	private void seekChange(View v) {
		if (mp.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			// Jumps to the bar's position in milliseconds, then refreshes both labels.
			mp.seekTo(sb.getProgress());
			getStartTimeString();
			getSlutTimeString();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mp.isPlaying()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Continue playing in background?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								"Yes, Continue playing.",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Sends the task to the background without finishing, so
										// the player keeps going.
										moveTaskToBack(true);
									}

								});
				builder.setNegativeButton("No, stop and exit.",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								stop();
								MainActivity.this.finish();

							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				// The dialog's choice decides, so the key is not handed on to close the screen.
				return true;
			} else {
				Intent nextScreen = new Intent(getApplicationContext(),
						StartActivity.class);
				restarted = "1";

				String gospelName = "";

				// Same chapter-to-gospel mapping as the back button in onCreate.
				if (Integer.parseInt(name) <= 28) {
					gospelName = "Matthew";
				} else if (Integer.parseInt(name) <= 44) {
					gospelName = "Mark";
				} else if (Integer.parseInt(name) <= 68) {
					gospelName = "Luke";
				} else if (Integer.parseInt(name) <= numberOfFiles) {
					gospelName = "John";
				}

				nextScreen.putExtra("name", gospelName);
				startActivity(nextScreen);

				MainActivity.this.finish();

			}

		}
		// Other keys, and the back key when audio is idle, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void nextChapter() {
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The chapter has ended: the next one follows, and on the last chapter the player stops.
				if (i == numberOfFiles) {
					// On the last chapter playback stops. playNext stays false, so nothing further
					// plays.
					stop();
				}
				boolean playNext = false;
				if (i < numberOfFiles) {
					i++;
					filePath = "<img src=\"" + i + ".png\"  width=\"100%\"/>";
					myWebView.loadDataWithBaseURL("file:///android_asset/",
							filePath, "text/html", "utf-8", null);
					seekbar.setProgress(0);
					stop();
					playNext = true;
					forward_prev = true;
				}

				if (playNext) {
					try {
						if (isOnline()) {

							playMusicFromWeb();
							initViews();

						} else {
							stop();
						}
					} catch (Exception e) {

						Context context = getApplicationContext();
						CharSequence text = "Couldn't connect to server.";
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
	}

	/**
	 * For example, 45 gives "Luke - Chapter 1" and 89 gives "John - Chapter 21". Values above
	 * numberOfFiles give an empty string.
	 */
	private String getChapterName(int i) {
		String s = "";
		if (i <= 28) {
			s = "Matthew - Chapter " + i;
		} else if (i > 28 && i <= 44) {
			s = "Mark - Chapter " + (i - 28);
		} else if (i > 44 && i <= 68) {
			s = "Luke - Chapter " + (i - 44);
		} else if (i > 68 && i <= numberOfFiles) {
			s = "John - Chapter " + (i - 68);
		}
		return s;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// A network that is still connecting also counts as online.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnectedOrConnecting());
	}

	private void getStartTimeString() {
		Date d = new Date();

		// Clamps the position to the duration, so the elapsed label never passes the length.
		if (mp.getCurrentPosition() <= mp.getDuration()) {
			d.setTime(mp.getCurrentPosition());
		} else {
			d.setTime(mp.getDuration());
		}

		SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
		// With UTC, a millisecond count formats as elapsed time; for example, 125000 ms gives
		// "2:05". The m pattern shows only minutes within the hour.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = timeFormat.format(d).toString();

		startTime.setText(time);

	}

	private void getSlutTimeString() {
		Date d = new Date();

		if (mp.getCurrentPosition() <= mp.getDuration()) {
			// Remaining time; for example, duration 300000 and position 125000 give 175000, shown
			// as "-2:55".
			d.setTime(mp.getDuration() - mp.getCurrentPosition());
		} else {
			d.setTime(0);
		}

		SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = timeFormat.format(d).toString();
		endTime.setTextSize(15);
		endTime.setText("-" + time);

	}

	private void getStartTimeStringStopped() {
		// Works from the bar, not the player, so a paused drag can show times before playback
		// resumes.
		int progress = seekbar.getProgress();
		int max = seekbar.getMax();

		Date d = new Date();
		d.setTime(progress);
		SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = timeFormat.format(d).toString();
		startTime.setText(time);

		Date d1 = new Date();
		d1.setTime(max - progress);
		SimpleDateFormat timeFormat1 = new SimpleDateFormat("m:ss");
		timeFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time1 = timeFormat1.format(d1).toString();

		endTime.setText("-" + time1);

	}

	/**
	 * Moves the image and title. Audio restarts only if it was already playing; while paused, only
	 * the page changes and the zeroed bar means the next play starts at 0.
	 */
	private void forward() {
		boolean playNext = false;
		if (i < numberOfFiles) {
			i++;
			filePath = "<img src=\"" + i + ".png\"  width=\"100%\"/>";
			myWebView.loadDataWithBaseURL("file:///android_asset/", filePath,
					"text/html", "utf-8", null);

			titel.setText(getChapterName(i));
			playNext = true;
			forward_prev = true;
		}

		if (playNext) {
			try {

				seekbar.setProgress(0);
				endTime.setText("-0:00");
				startTime.setText("0:00");

				if (isOnline()) {
					if (mp.isPlaying()) {
						// Pausing first makes playMusicFromWeb load the new chapter instead of
						// treating the call as a pause.
						stop();
						playMusicFromWeb();
						initViews();
						startPlayProgressUpdater();
					}
				} else {
					stop();
				}
			} catch (Exception e) {

				Context context = getApplicationContext();
				CharSequence text = "Couldn't connect to server.";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private void reverse() {
		boolean playNext = false;
		// The reverse button calls this only when i > 1, so i stays at least 1.
		if (i > 0) {
			i--;
			filePath = "<img src=\"" + i + ".png\"  width=\"100%\"/>";
			myWebView.loadDataWithBaseURL("file:///android_asset/", filePath,
					"text/html", "utf-8", null);

			titel.setText(getChapterName(i));
			playNext = true;
			forward_prev = true;
		}

		if (playNext) {
			try {
				seekbar.setProgress(0);
				endTime.setText("-0:00");
				startTime.setText("0:00");
				if (isOnline()) {

					if (mp.isPlaying()) {
						stop();
						playMusicFromWeb();
						initViews();
						startPlayProgressUpdater();
					}
				} else {
					stop();
				}
			} catch (Exception e) {

				Context context = getApplicationContext();
				CharSequence text = "Couldn't connect to server.";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
	}

	/**
	 * Returns true when a connection opens within the 200 ms timeout, and false on any exception.
	 */
	public static boolean IsReachable(String _strURL_) {
		try {
			final URL urlServer = new URL(_strURL_);
			URLConnection conn = urlServer.openConnection();
			conn.setConnectTimeout(200);
			conn.connect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns a reader over the response, or null for a malformed URL, a failed connection or a
	 * failed stream open. The caller must close the reader.
	 */
	public static Object exists(String URLName) {
		URL u;
		try {
			u = new URL(URLName);
		} catch (MalformedURLException e) {
			System.out.println("Malformed URL");
			return null;
		}

		URLConnection urlConnection;
		try {
			urlConnection = u.openConnection();
		} catch (IOException e) {
			System.out.println("Could not create connection");
			return null;
		}

		InputStreamReader inputStream;
		try {
			inputStream = new InputStreamReader(urlConnection.getInputStream());
		} catch (IOException e) {
			System.out.printf("File \"%s\" does not exist!", URLName);
			inputStream = null;
		}

		return inputStream;
	}

	// Pauses playback during a call and resumes it when the call ends.
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		// Remembers that a call interrupted playback, so audio resumes only in that case.
		protected boolean mWasPlayingWhenCalled = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:

				if (mp.isPlaying()) {
					stop();
					mWasPlayingWhenCalled = true;
				}

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (state == TelephonyManager.CALL_STATE_IDLE
						&& mWasPlayingWhenCalled) {
					// The player is paused here, so this restarts chapter i from the bar position
					// that the progress loop last set.
					playMusicFromWeb();
					mWasPlayingWhenCalled = false;
				}

				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	public static boolean isPlay() {
		// Reports the shared player's state to other screens.
		if (mp.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	public static void externStop() {
		// Uses stop rather than pause; the reset in playMusicFromWeb makes the player usable
		// again. The static view fields refer to the views of the latest onCreate.
		MainActivity.mp.stop();
		MainActivity.play.setImageResource(R.drawable.play_button);
		MainActivity.notificationManager.cancel(1933);
	}

	public static void clearForwardPrev() {
		// Lets onResume read the chapter from the intent again.
		forward_prev = false;
	}

}
