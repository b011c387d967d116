/*
 * Shows the chapter list for one gospel. It reads the gospel name from the launching intent, shows
 * a matching title image and, when the name was supplied, adds one button per chapter to the
 * layout. Each button maps its chapter to an overall 1-based chapter number, passes that number as
 * a string to MainActivity, calls MainActivity.clearForwardPrev() and closes this screen. Back
 * restarts FourGospels and sets backClicked, so onUserLeaveHint skips MainActivity.externStop().
 */
package norranix.thenewtestament;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StartActivity extends Activity {

	private ImageView imageNu;
	private Intent FromGospleScreen;
	/**
	 * Set only by the back-key handler and read by onUserLeaveHint. It tells leaving with Back
	 * apart from other ways of leaving.
	 */
	private boolean backClicked = false;
	/**
	 * The default is used when the intent has no "name" extra. In that case only the Matthew image
	 * is shown, because setButtons is never called.
	 */
	String name = "Matthew";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		FromGospleScreen = getIntent();
		if (FromGospleScreen.getStringExtra("name") != null) {
			name = FromGospleScreen.getStringExtra("name");
			// setButtons reads name and looks up layoutId. It must therefore run after both the
			// assignment above and setContentView.
			setButtons();
		}

		imageNu = findViewById(R.id.imageTitle);

		// A name matching none of the four branches leaves the image as the layout defines it.
		if (name.equals("Matthew")) {

			imageNu.setImageResource(R.drawable.matthew);
		}

		else if (name.equals("Mark")) {

			imageNu.setImageResource(R.drawable.mark);
		}

		else if (name.equals("Luke")) {

			imageNu.setImageResource(R.drawable.luke);
		}

		else if (name.equals("John")) {

			imageNu.setImageResource(R.drawable.john);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		// Shows the "about" dialog
		case R.id.action_settings: {

			String info = "Holy Bible, The New Testament, The Holy Gospel, in Assyrian Swartha."

					+ "<br><br>"
					+ "This is the first Holy Gospel application in Assyrian for Android, developed for everyone that wants to read and hear The words of God in Assyrian."
					+ "<br><br>"
					+ "You can listen to The Holy Gospel of Jesus Christ according to the Four Evangelists, Matthew, Mark, Luke and John. <br><br>"
					+ "Special Thanks to his Grace Elias Varden Bishop of Australia for his accept to use his recorded reading of the Holy Gospel, and special thanks to father Tomas Halden, the pastor of Ancient Church of the East in Denmark, for supporting this project."
					+ "<br><br>"
					+ "Features: "
					+ "<br>"
					+ "- Read and play to listen to  chapters of  Evangelists: Matthew, Mark, Luke and John in Assyrian language."
					+ "<br><br>"
					+ "- Automatically change to next chapter when playing of the current chapter is completed."
					+ "<br><br>"
					+ "- Possible to listen to the chapters when the application is moved to background."
					+ "<br><br>"
					+ "- Automatically stop playing when the phone is ringing or when you make a call, and automatically playback again when the call is ended."
					+ "<br><br>"
					+ "The Holy Gospel read by his Grace Elias Varden Bishop of Australia. (John, chapter 5 & 15 read by Daniel Brenner)."
					+ "<br>"
					+ "Please note that you need to be connected to internet in order to access our server and play the audio files."
					+ "<br><br>" + "Enjoy reading and listining to words of God in Assyrian."
					+ "<br><br>" + "Daniel Brenner, developer." + "<br><br><br>";

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Html
					.fromHtml("<font color='#5F04B4'><b>Swartha - The Holy Gospel of Jesus Christ.</b></font>"))
					.setMessage(
							Html.fromHtml("<font color='#5F04B4'>" + info
									+ "</font>")).setIcon(R.drawable.ic_launcher);
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void setButtons() {
		// Each gospel gets a half-open range [start, max) of overall chapter indexes. Matthew is 0
		// to 27 (28 buttons), Mark is 28 to 43 (16), Luke is 44 to 67 (24) and John is 68 to 88
		// (21). An unknown name leaves both at 0, so the loop adds nothing.
		int SrartFromGosple = 0;
		int max = 0;

		// Range of overall chapter indexes belonging to the chosen gospel
		if (name.equals("Matthew")) {
			SrartFromGosple = 0;
			max = 28;

		} else if (name.equals("Mark")) {
			SrartFromGosple = 28;
			max = 44;

		} else if (name.equals("Luke")) {
			SrartFromGosple = 44;
			max = 68;

		} else if (name.equals("John")) {
			SrartFromGosple = 68;
			max = 89;

		}

		for (int i = SrartFromGosple; i < max; i++) {

			// Turns the overall index into a chapter number within the gospel. For example, Mark
			// i=28 gives 28-27=1, Luke i=67 gives 67-43=24 and John i=88 gives 88-67=21.
			int chapterNr = 0;
			if (name.equals("Matthew")) {
				chapterNr = i + 1;
			} else if (name.equals("Mark")) {
				chapterNr = i - 27;
			} else if (name.equals("Luke")) {
				chapterNr = i - 43;
			} else if (name.equals("John")) {
				chapterNr = i - 67;
			}


			// DYNAMIC BUTTON CREATION MANUALLY !!

			Button btn = new Button(this);
			// The view id is the 0-based overall index, not the chapter number.
			btn.setId(i);
			btn.setText("Chapter " + chapterNr);

			btn.setTextColor(Color.parseColor("#5F04B4"));
			btn.setTypeface(null, Typeface.BOLD);
			btn.setPadding(0, 10, 0, 10);

			// The container is looked up and padded on every pass. The values are the same each
			// time, so only the first pass changes anything.
			LinearLayout linear = findViewById(R.id.layoutId);
			// ADDING PADDING - TOP MANUALLY!!
			linear.setPadding(0, 40, 0, 0);
			linear.addView(btn);

			// Holds the 1-based overall chapter number. For example, Mark chapter 1 (i=28) sends
			// "29" and John chapter 21 (i=88) sends "89". It is final so the anonymous listener
			// can capture it.
			final String x = Integer.toString(i + 1);

			// Capture button clicks
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent nextScreen = new Intent(getApplicationContext(),
							MainActivity.class);

					// Overall chapter number for MainActivity to open
					nextScreen.putExtra("name", x);
					nextScreen.putExtra("restarted", "1");
					nextScreen.putExtra("fromStartActivity", true);

					// This screen is finished after the launch, so Back from MainActivity does not
					// return to this chapter list.
					startActivity(nextScreen);
					MainActivity.clearForwardPrev();
					finish();

				}
			});
		}
	}

	// stops playback when the user leaves, unless leaving via the back key
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Skips MainActivity.externStop() when the leave was caused by the back handler, which
		// starts FourGospels and would otherwise stop playback.
		if (MainActivity.isPlay() && backClicked != true) {

			MainActivity.externStop();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts a fresh FourGospels, because that screen finished itself when it opened this
		// one. backClicked is set in the same handler, before onUserLeaveHint can read it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nextScreen = new Intent(getApplicationContext(),
					FourGospels.class);
			startActivity(nextScreen);
			backClicked = true;
			finish();

		}

		// The key event is still passed to the superclass, including Back.
		return super.onKeyDown(keyCode, event);
	}
}
