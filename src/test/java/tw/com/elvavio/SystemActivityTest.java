package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest extends StubServerTest {
	private static final String SCHOOL = "376420000B_3764200002 臺中市示範國民中學";

	private static SystemActivity open() {
		SystemActivity system = fromStart(R.id.myButtonSystem, SystemActivity.class);
		Spinner city = system.findViewById(R.id.SpinnerSystemCity);
		idleUntil(() -> city.getCount() == 2);
		return system;
	}

	private static void save(SystemActivity system, String id, String pass) {
		((EditText) system.findViewById(R.id.editTextUserId)).setText(id);
		((EditText) system.findViewById(R.id.editTextUserPass)).setText(pass);
		system.findViewById(R.id.ButtonSystemSave).performClick();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void choosesAnAgencyLogsInAndSaves() {
		settings();
		ToDoDB db = new ToDoDB(RuntimeEnvironment.getApplication());
		db.insertOrg(1020001, "財產", "5010104-03", "筆記型電腦", "", "台", "", "102/03/10", "總務課", "王小明", "", "", 115, 1);
		SystemActivity system = open();
		Spinner city = system.findViewById(R.id.SpinnerSystemCity);
		TextView chosen = system.findViewById(R.id.textViewCity);
		assertEquals("376410000A_3764100001 臺中市示範區公所", city.getItemAtPosition(0));
		city.setSelection(1);
		idleUntil(() -> chosen.getText().toString().equals(SCHOOL));

		save(system, "clerk", "5678");
		SharedPreferences settings = system.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE);
		idleUntil(() -> settings.contains("gov_c"));
		assertEquals(host(), settings.getString("cityname", ""));
		assertEquals("376420000B", settings.getString("gov_c", ""));
		assertEquals("3764200002", settings.getString("gov_c1", ""));
		assertEquals("臺中市示範國民中學", settings.getString("gov", ""));
		assertEquals("clerk", settings.getString("user_id", ""));
		assertEquals("5678", settings.getString("user_pass", ""));
		assertEquals("1", settings.getString("times", ""));
		assertEquals(0, db.selectChattle().getCount());
		assertTrue(ShadowToast.showedToast("376420000B 3764200002 臺中市示範國民中學 寫入完成 !!"));

		SystemActivity again = open();
		assertEquals(SCHOOL, ((TextView) again.findViewById(R.id.textViewCity)).getText().toString());
		assertEquals("CLERK", ((EditText) again.findViewById(R.id.editTextUserId)).getText().toString());
		assertEquals(1, ((Spinner) again.findViewById(R.id.SpinnerSystemCity)).getSelectedItemPosition());
	}

	@Test
	public void refusedLoginAndEmptyFieldsSaveNothing() {
		settings();
		SystemActivity system = open();
		save(system, "ADMIN", "wrong");
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogTitle().startsWith("無此有效權限"));
		save(system, "ADMIN", "");
		assertEquals("請選擇機關 並輸入 機關帳號,密碼", dialogTitle());
		assertFalse(system.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).contains("gov_c"));
	}

	@Test
	public void unreachableServerDisablesTheForm() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).edit().putString("cityname", "127.0.0.1:1").commit();
		SystemActivity system = Robolectric.setupActivity(SystemActivity.class);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("網路不通無法新系統設定!!-", dialogTitle());
		assertEquals(View.GONE, system.findViewById(R.id.SpinnerSystemCity).getVisibility());
		for (int id : new int[] {R.id.ButtonSystemSave, R.id.SysButtonSystemScanner, R.id.editTextUserId, R.id.editTextUserPass}) {
			assertFalse(system.findViewById(id).isEnabled());
		}
	}

	@Test
	public void settingQrSelectsItsAgency() {
		settings();
		SystemActivity system = open();
		((EditText) system.findViewById(R.id.editTextUserId)).setText("ADMIN");
		system.findViewById(R.id.SysButtonSystemScanner).performClick();
		Intent scan = shadowOf(system).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(system).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
				"http://" + host() + "/Form/ShowQc.aspx?id=376420000B_3764200002_0_2010001"));
		idleUntil(() -> ((TextView) system.findViewById(R.id.textViewCity)).getText().toString().equals(SCHOOL));
		assertEquals("", ((EditText) system.findViewById(R.id.editTextUserId)).getText().toString());

		system.findViewById(R.id.SysButtonSystemScanner).performClick();
		shadowOf(system).receiveResult(shadowOf(system).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://" + host() + "/Form/ShowQc.aspx?id=376410000A"));
		assertEquals(1, ((Spinner) system.findViewById(R.id.SpinnerSystemCity)).getSelectedItemPosition());
	}
}
