/*
 * Drives ImportAllActivity, which pulls asset records from the server at host() into the local
 * table that selectOrg reads. Setup writes the agency settings and waits until the screen has
 * loaded its round list. Each test then picks categories, a style and filters, confirms, and
 * checks the closing dialog, the imported rows, the scan table, and the year and times saved in
 * SETTING_Pref.
 */
package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.AgencyServer;

@RunWith(RobolectricTestRunner.class)
public class ImportAllActivityTest extends StubServerTest {
	/**
	 * Current year less 1911, which is the value the year field starts with.
	 */
	private static final String YEAR = Integer.toString(LocalDate.now().getYear() - 1911);
	private ImportAllActivity importAll;

	@Before
	public void openImport() {
		settings("gov_c", "376410000A", "gov_c1", "3764100001", "gov", "臺中市示範區公所");
		importAll = fromStart(R.id.SysButtonImport, ImportAllActivity.class);
		Spinner times = importAll.findViewById(R.id.spinnertTimes);
		// The screen loads its rounds after it opens, so the test waits for both an enabled start
		// button and a times spinner with one entry.
		idleUntil(() -> importAll.findViewById(R.id.ButtonStartImport).isEnabled() && times.getCount() == 1);
	}

	private void tick(int... checkBoxes) {
		// Turns on each listed checkbox; boxes not listed keep their state.
		for (int id : checkBoxes) ((CheckBox) importAll.findViewById(id)).setChecked(true);
	}

	/** Confirms the import and waits for its closing dialog; gives that dialog's message. */
	private String confirmImport() {
		importAll.findViewById(R.id.ButtonStartImport).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The import replaces the confirm dialog with its result dialog, so waiting for a
		// different latest dialog waits for the import to end.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Lists local records as REGNO joined with one column, in the order selectOrg returns them;
	 * for example, XTYPE gives "1020001財產".
	 */
	private static List<String> chattle(String column) {
		List<String> rows = new ArrayList<>();
		Cursor c = new ToDoDB(RuntimeEnvironment.getApplication()).selectOrg();
		while (c.moveToNext()) rows.add(c.getString(c.getColumnIndex("REGNO")) + c.getString(c.getColumnIndex(column)));
		c.close();
		return rows;
	}

	@Test
	public void newRoundImportsTheMatchingAssets() {
		// A scan row from before the import, which a new round must clear.
		new ToDoDB(importAll).insert("http://" + host() + "/Form/ShowQc.aspx?id=376410000A_3764100001_0_1020001");
		assertEquals(YEAR, ((EditText) importAll.findViewById(R.id.editTextYear)).getText().toString());
		assertEquals("1", ((Spinner) importAll.findViewById(R.id.spinnertTimes)).getItemAtPosition(0));
		// Box 5 with radio1 brings in the three 財產 records listed below.
		tick(R.id.checkBox5);
		importAll.findViewById(R.id.radio1).performClick();
		assertEquals("3總筆資料    匯入完成 3筆資料", confirmImport());
		assertEquals(List.of("1020001財產", "1020002財產", "1020006財產"), chattle("XTYPE"));
		// Starting a new round empties the scan table.
		assertEquals(0, new ToDoDB(importAll).select().getCount());
		// The import stores the year and round it used in SETTING_Pref.
		assertEquals(YEAR, importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).getString("year", ""));
		assertEquals("1", importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).getString("times", ""));
	}

	@Test
	public void multiPersonDownloadBringsBackTheRoundsCheckedItems() throws Exception {
		// Posts a round-1 file for this year straight to the server, using the app's upload file
		// name and line format. It marks 1020001 with code 8 and 1100002 with code 9.
		MultipartEntity upload = new MultipartEntity();
		upload.addPart("bin", new ByteArrayBody(("*81020001*" + YEAR + "_1\r\n*91100002*" + YEAR + "_1\r\n").getBytes(),
				"376410000A_3764100001_upload.txt"));
		HttpPost post = new HttpPost("http://" + host() + "/Form/upload.aspx");
		post.setEntity(upload);
		new DefaultHttpClient().execute(post);

		((Spinner) importAll.findViewById(R.id.spinnerImportStyle)).setSelection(1);
		// Style 1 takes an existing round; the test waits for round 1 to be offered.
		Spinner times = importAll.findViewById(R.id.spinnertTimes);
		idleUntil(() -> "1".equals(times.getItemAtPosition(0)) && importAll.findViewById(R.id.ButtonStartImport).isEnabled());

		tick(R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7);
		// Five categories bring in all 12 records.
		assertEquals("12總筆資料    匯入完成 12筆資料", confirmImport());
		// The settings are written after the closing dialog, so the test waits for year to appear.
		idleUntil(() -> importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).contains("year"));
		List<String> checked = new ArrayList<>();
		// Keeps the rows whose ISCHK ends in *, which are exactly the two numbers in the uploaded
		// file.
		for (String row : chattle("ISCHK")) if (row.endsWith("*")) checked.add(row);
		assertEquals(List.of("1020001*", "1100002*"), checked);
		// Each checked record also comes back as a scan row.
		assertEquals(2, new ToDoDB(importAll).select().getCount());
		assertEquals("1", importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).getString("times", ""));

		// A new round after it takes the round that the spinner shows.
		((Spinner) importAll.findViewById(R.id.spinnerImportStyle)).setSelection(0);
		// Round 1 already exists on the server, so the spinner moves to 2.
		idleUntil(() -> "2".equals(times.getItemAtPosition(0)));
		confirmImport();
		idleUntil(() -> "2".equals(importAll.getSharedPreferences("SETTING_Pref", Context.MODE_PRIVATE).getString("times", "")));
	}

	@Test
	public void irregularCheckFiltersByDepartmentPlaceAndName() {
		((Spinner) importAll.findViewById(R.id.spinnerFixChk)).setSelection(1);
		// Selection 1 of spinnerFixChk makes the import filter by department, place and name. The
		// wait covers the department and place spinners filling in.
		Spinner depart = importAll.findViewById(R.id.SpinnerSystemDepart);
		Spinner place = importAll.findViewById(R.id.SpinnerSystemPlace);
		idleUntil(() -> depart.getCount() == 3 && place.getCount() == 4);
		depart.setSelection(2);
		place.setSelection(2);
		((EditText) importAll.findViewById(R.id.editTextName)).setText("投影");
		tick(R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7);
		// Only 1100004, a 會計室 record whose name matches 投影, passes all three filters.
		assertEquals("1總筆資料    匯入完成 1筆資料", confirmImport());
		assertEquals(List.of("1100004會計室"), chattle("DEPART"));
	}

	@Test
	public void noCategoryNoMatchOrNoOldRoundImportsNothing() {
		// With no box ticked, the click shows a refusal dialog instead of a confirm dialog.
		importAll.findViewById(R.id.ButtonStartImport).performClick();
		assertEquals("沒選擇第幾類資料 無法匯入!!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		tick(R.id.checkBox3);
		// Box 3 with radio2 matches nothing, so the closing dialog reports no related data and the
		// local table stays empty.
		importAll.findViewById(R.id.radio2).performClick();
		assertEquals("無相關 匯入資料", confirmImport());
		assertTrue(chattle("XTYPE").isEmpty());
		((Spinner) importAll.findViewById(R.id.spinnerImportStyle)).setSelection(1);
		// Style 1 with no earlier round on the server shows 無舊案盤點資料 and keeps the start button
		// off.
		idleUntil(() -> "無舊案盤點資料,請使用建立新案盤點!!".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertFalse(importAll.findViewById(R.id.ButtonStartImport).isEnabled());
	}

	@Test
	public void failedImportKeepsTheLocalDataAndSaysSo() throws Exception {
		ToDoDB db = new ToDoDB(importAll);
		// A checked local record and a scan row, both of which a failed import must leave in
		// place.
		db.insertOrg(1020001, "財產", "5010104-03", "筆記型電腦", "", "台", "", "102/03/10", "總務課", "王小明", "", "", 115, 1);
		db.insert("http://" + host() + "/Form/ShowQc.aspx?id=376410000A_3764100001_0_1020001");
		tick(R.id.checkBox5);
		((EditText) importAll.findViewById(R.id.editTextYear)).setText("");
		// With the year blank, the first import fails.
		assertEquals("匯入失敗 !!", confirmImport());
		// Stopping the server makes the second attempt fail at the network, even with the year
		// restored.
		stub.stop();
		((EditText) importAll.findViewById(R.id.editTextYear)).setText(YEAR);
		assertEquals("匯入失敗 !!", confirmImport());
		// A failed import also hides the progress bar.
		assertEquals(View.GONE, importAll.findViewById(R.id.progressBar1).getVisibility());
		// The record stays marked and the scan row stays.
		assertEquals(List.of("1020001*"), chattle("ISCHK"));
		assertEquals(1, db.select().getCount());
		// Starts a server on port 8080 again and stores it in stub, so stub again refers to a
		// running server.
		stub = AgencyServer.start(8080);
	}

	@Test
	public void unreachableServerKeepsImportOff() {
		// Port 1 on the local machine gives no answer, so the newly opened import screen reports
		// 網路不通無法匯入!! and keeps the start button off.
		settings("cityname", "127.0.0.1:1");
		ImportAllActivity offline = fromStart(R.id.SysButtonImport, ImportAllActivity.class);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "網路不通無法匯入!!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertFalse(offline.findViewById(R.id.ButtonStartImport).isEnabled());
	}
}
