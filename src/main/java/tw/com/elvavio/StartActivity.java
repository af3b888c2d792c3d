/*
 * Builds the start menu. onCreate wires four buttons, through open, to start their activities, and
 * the exit button finishes this activity.
 */
package tw.com.elvavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The start menu: each button opens its screen, the exit button closes the app.
 */
public class StartActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		open(R.id.myButtonScanner, ScannerLabelActivity.class);
		open(R.id.myButtonData, DataActivity.class);
		open(R.id.SysButtonImport, ImportAllActivity.class);
		open(R.id.myButtonSystem, SystemActivity.class);
		Button mButtonExit = (Button) findViewById(R.id.myButtonExit);
		mButtonExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Registers a listener that starts screen on each click. The id must name a Button in
	 * R.layout.start; otherwise findViewById returns null and setOnClickListener throws.
	 */
	private void open(int id, final Class<?> screen) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, screen));
			}
		});
	}
}
