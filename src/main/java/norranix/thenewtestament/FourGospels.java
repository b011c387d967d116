/*
 * Shows four image buttons, one per gospel. Each button opens StartActivity with a "name" extra
 * holding "Matthew", "Mark", "Luke" or "John", and closes this screen first. The options menu
 * opens an about dialog built from an HTML string. When the user leaves the app and
 * MainActivity.isPlay() is true, MainActivity.externStop() is called.
 */
package norranix.thenewtestament;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class FourGospels extends Activity {

	private ImageButton matthew;
	private ImageButton mark;
	private ImageButton luke;
	private ImageButton john;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below. Otherwise they return null
		// and the setOnClickListener calls throw.
		setContentView(R.layout.activity_four_gospels);

		// Locate the button in activity_four_gospels.xml
		matthew = findViewById(R.id.matthew_Button);

		// Locate the button in activity_four_gospels.xml
		mark = findViewById(R.id.mark);

		// Locate the button in activity_four_gospels.xml
		luke = findViewById(R.id.luke_Button);

		// Locate the button in activity_four_gospels.xml
		john = findViewById(R.id.john_Button);

		// Capture button clicks
		matthew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent FromGospleScreen = new Intent(getApplicationContext(),
						StartActivity.class);

				// StartActivity compares this value with equals, so it must match one of its four
				// names exactly. Any other string gives that screen no title image and no chapter
				// buttons, because its chapter range stays 0 to 0.
				FromGospleScreen.putExtra("name", "Matthew");
				// Finishing first takes this screen off the back stack, so Back on StartActivity
				// does not return here. StartActivity handles Back by starting FourGospels again
				// instead.
				finish();
				startActivity(FromGospleScreen);

			}
		});

		// Capture button clicks
		mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent FromGospleScreen = new Intent(getApplicationContext(),
						StartActivity.class);

				FromGospleScreen.putExtra("name", "Mark");
				finish();
				startActivity(FromGospleScreen);

			}
		});

		// Capture button clicks
		luke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent FromGospleScreen = new Intent(getApplicationContext(),
						StartActivity.class);

				FromGospleScreen.putExtra("name", "Luke");
				finish();
				startActivity(FromGospleScreen);

			}
		});

		// Capture button clicks
		john.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent FromGospleScreen = new Intent(getApplicationContext(),
						StartActivity.class);

				FromGospleScreen.putExtra("name", "John");
				finish();
				startActivity(FromGospleScreen);

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.four_gospels, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		// Shows the "about" dialog
		case R.id.action_settings: {

			// The <br> tags become line breaks once Html.fromHtml turns the string into styled
			// text for the dialog.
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
			// The title and the message are each wrapped in the same font colour tag that
			// StartActivity uses for its chapter buttons. Html.fromHtml turns that tag into
			// coloured spans.
			builder.setTitle(Html
					.fromHtml("<font color='#5F04B4'><b>Swartha - The Holy Gospel of Jesus Christ.</b></font>"))
					.setMessage(
							Html.fromHtml("<font color='#5F04B4'>" + info
									+ "</font>")).setIcon(R.drawable.ic_launcher);
			AlertDialog alert = builder.create();
			alert.show();
			// Returning true marks the item as handled. Every other item id falls through to the
			// superclass.
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();

		// This callback runs when the user sends the activity to the background, for example with
		// the Home key. Unlike StartActivity, this screen has no back-key flag to suppress the
		// call.
		if (MainActivity.isPlay()) {

			MainActivity.externStop();
		}

	}
}
