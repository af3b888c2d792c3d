package tw.com.elvavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AgencyServer;

/**
 * Starts the agency server's stand-in for each test, fresh, on its default port 8080, where
 * R.string.update_url points, and points the app's settings at it.
 */
public abstract class StubServerTest {
	protected static AgencyServer stub;

	@Before
	public void startStub() throws IOException {
		stub = AgencyServer.start(8080);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	protected static String host() {
		return "127.0.0.1:" + stub.port();
	}

	/** Saves key, value pairs in SETTING_Pref; cityname always points at the stand-in. */
	protected static void settings(String... keyValues) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).edit().putString("cityname", host());
		for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
		editor.commit();
	}

	/** The settings that 系統設定 saves for the first agency of the stand-in's data. */
	protected static void saveAgency() {
		settings("gov_c", "376410000A", "gov_c1", "3764100001", "gov", "臺中市示範區公所", "user_id", "ADMIN",
				"user_pass", "1234", "times", "1");
	}

	/** Imports every asset of the saved agency as a new round, through 匯入. */
	protected static void importAssets() {
		ImportAllActivity importAll = fromStart(R.id.SysButtonImport, ImportAllActivity.class);
		idleUntil(() -> importAll.findViewById(R.id.ButtonStartImport).isEnabled()
				&& ((Spinner) importAll.findViewById(R.id.spinnertTimes)).getCount() == 1);
		for (int id : new int[] {R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7}) {
			((CheckBox) importAll.findViewById(id)).setChecked(true);
		}
		importAll.findViewById(R.id.ButtonStartImport).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).contains("year"));
	}

	/** Posts a form to the stand-in, as the app's screens do, and gives its answer. */
	protected static String ask(String path, String... params) throws IOException {
		HttpPost post = new HttpPost("http://" + host() + path);
		List<NameValuePair> form = new ArrayList<>();
		for (int i = 0; i < params.length; i += 2) form.add(new BasicNameValuePair(params[i], params[i + 1]));
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
	}

	/** Chattle's ISCHK for an asset: "*" once checked. */
	protected static String checkMark(String regno) {
		Cursor c = new ToDoDB(RuntimeEnvironment.getApplication()).selectOrgScan("5_" + regno);
		c.moveToFirst();
		String mark = c.getString(c.getColumnIndex("ISCHK"));
		c.close();
		return mark;
	}

	/** The rows that a list shows. */
	protected static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
		return items;
	}

	/** Opens a screen as the user does: the start menu, then the button. */
	protected static <T extends Activity> T fromStart(int button, Class<T> screen) {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(button).performClick();
		return open(screen, shadowOf(start).getNextStartedActivity());
	}

	/**
	 * Starts a screen as Android does. Robolectric's activity answers getCurrentFocus() only with a
	 * view that the host hands it: this hands it the view that holds the window's focus.
	 */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
		shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getDecorView().findFocus());
		return controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
	}

	/** Runs the main looper until the app's background threads have brought the condition about. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}
}
