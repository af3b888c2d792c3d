package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest extends StubServerTest {
	/**
	 * Year in the form the server's TextBoxYear takes: the current year less 1911, so 2024 gives
	 * "113".
	 */
	private static final String YEAR = Integer.toString(LocalDate.now().getYear() - 1911);
	/**
	 * Agency field names and codes, laid out in the name, value order that ask takes; every server
	 * query below starts with them.
	 */
	private static final String[] GOV = {"TextBoxGOV_C", "376410000A", "TextBoxGOV_C1", "3764100001"};

	@Before
	public void agencyWithAssets() {
		// Runs before every test, so the count texts below, such as 全部共:7筆, rest on this imported
		// data.
		saveAgency();
		importAssets();
	}

	private String key(String type, String regno) {
		// Builds a scan-table key in the same layout a QR label carries: agency codes, type code,
		// then the seven-digit number. For example, key("1", "1100002") ends in _1_1100002.
		return "http://" + host() + "/Form/ShowQc.aspx?id=376410000A_3764100001_" + type + "_" + regno;
	}

	/**
	 * Types a number into the regno field and presses key-in, the manual way of marking a record.
	 */
	private static void keyIn(DataActivity data, String regno) {
		((EditText) data.findViewById(R.id.editTextDataRegno)).setText(regno);
		data.findViewById(R.id.buttonDataKeyIn).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks upload and waits for the posts to end: the button is on again and the dialog tells. */
	private static String upload(DataActivity data) {
		View button = data.findViewById(R.id.buttonDataUpload);
		button.performClick();
		idleUntil(button::isEnabled);
		// Reads the newest alert dialog only after the button is back on, so the message belongs
		// to this upload and not to an earlier dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String file(String name) throws Exception {
		// Reads a file the upload wrote to external storage as UTF-8 text. A missing file makes
		// readAllBytes throw, which fails the test.
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()), "UTF-8");
	}

	@Test
	public void keyInAndUploadReachTheServerWithThePhoto() throws Exception {
		// Scans label 81020001 and attaches a 4x4 photo to it, so the upload below carries one
		// scanned record with an image.
		ScannerLabelActivity scanner = fromStart(R.id.myButtonScanner, ScannerLabelActivity.class);
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "81020001"));
		scanner.findViewById(R.id.buttonImage).performClick();
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

		DataActivity data = fromStart(R.id.myButtonData, DataActivity.class);
		// After the scan, 總務課 shows one checked record out of 7 財產 records.
		assertEquals("已盤點:總務課1筆 \n財產全部已盤點:1  全部共:7筆 ", text(data, R.id.textViewOkScan));
		// Keying in 1020005 marks a 會計室 record, giving one checked out of that department's three.
		keyIn(data, "1020005");
		assertTrue(text(data, R.id.textViewOkScan).startsWith("部門:會計室已盤點:1筆  / 會計室 共:3筆 \n財產:3010101-01-1020005"));
		assertTrue(text(data, R.id.textViewNotScan).endsWith("財產全部未盤點:5  全部共:7筆 "));

		// The result dialog names the server it posted to, followed by 成功.
		assertEquals(host() + " 成功 !!", upload(data));
		// Round 1 is now on the server for this year.
		assertEquals("[{\"TIMES\":1}]", ask("/Form/GetAndroidCheckYearMax.aspx", GOV[0], GOV[1], GOV[2], GOV[3], "TextBoxYear", YEAR));
		JSONArray checked = new JSONArray(ask("/Form/GetAndroidCheckYearData.aspx", GOV[0], GOV[1], GOV[2], GOV[3],
				"TextBoxYear", YEAR, "TextBoxTimes", "1"));
		// Both marked records arrive, with the keyed-in 1020005 listed before the scanned 1020001.
		assertEquals(2, checked.length());
		assertEquals(1020005, checked.getJSONObject(0).getInt("REGNO"));
		assertEquals(1020001, checked.getJSONObject(1).getInt("REGNO"));
		JSONArray assets = new JSONArray(ask("/Form/GetDataTable.aspx", GOV[0], GOV[1], GOV[2], GOV[3], "TextBoxXtype", "財產",
				"TextBoxName", "筆記型電腦", "TextBoxDepart", "", "TextBoxPlace", "", "TextBoxNum", "5"));
		String photo = file("376410000A_3764100001_imageupload.txt");
		// The image file starts with "*81020001*", which is ten characters, so substring(10)
		// leaves the photo text. Whitespace is stripped before comparing it with the Image stored
		// for the 筆記型電腦 record.
		assertEquals(photo.substring(10).replaceAll("\\s", ""), assets.getJSONObject(0).getString("Image"));
	}

	@Test
	public void uploadLinesCarryTheTypeCodeYearAndRound() throws Exception {
		ToDoDB db = new ToDoDB(RuntimeEnvironment.getApplication());
		String[] types = {"0", "1", "2", "3", "9"};
		// Five keys for the same number 1100002, one per type code.
		for (String type : types) db.insert(key(type, "1100002"));
		// Only the type-1 key gets an image.
		db.updateImage(key("1", "1100002"), "QUJD\nREVG\n");
		DataActivity data = fromStart(R.id.myButtonData, DataActivity.class);
		upload(data);
		String round = "*" + YEAR + "_1\r\n";
		// Each type becomes a leading digit in its upload line, followed by *year_round and CRLF.
		// The expected text fixes both the digits and the order of the lines.
		assertEquals("*51100002" + round + "*61100002" + round + "*71100002" + round + "*91100002" + round + "*81100002" + round,
				file("376410000A_3764100001_upload.txt"));
		// Only the record with an image appears in the image file. It carries the leading 9 that a
		// scanned 9-label also maps to type 1, and the image's last newline becomes the line's
		// CRLF.
		assertEquals("*91100002*QUJD\nREVG\r\n", file("376410000A_3764100001_imageupload.txt"));
	}

	@Test
	public void uploadToAnUnreachableServerOrWithoutStorageSaysItFailed() throws Exception {
		new ToDoDB(RuntimeEnvironment.getApplication()).insert(key("0", "1020001"));
		// File.delete removes only an empty directory, so this also shows nothing was stored yet.
		// With the directory gone, the upload has nowhere to write its files.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		assertEquals(host() + " 失敗 !!", upload(fromStart(R.id.myButtonData, DataActivity.class)));
		// A null TIMES means the failed upload left no round on the server.
		assertEquals("[{\"TIMES\":null}]", ask("/Form/GetAndroidCheckYearMax.aspx", GOV[0], GOV[1], GOV[2], GOV[3], "TextBoxYear", YEAR));

		// Storage is restored so that the next failure comes from the network alone.
		assertTrue(Environment.getExternalStorageDirectory().mkdir());
		// Port 1 of the local machine; the failure message names this address where host() stood
		// before.
		settings("cityname", "127.0.0.1:1");
		assertEquals("127.0.0.1:1 失敗 !!", upload(fromStart(R.id.myButtonData, DataActivity.class)));
	}

	@Test
	public void countsFollowTypeDepartmentAndPerson() {
		ToDoDB db = new ToDoDB(RuntimeEnvironment.getApplication());
		db.insert(key("0", "1020001"));
		db.insert(key("1", "1100003"));
		DataActivity data = fromStart(R.id.myButtonData, DataActivity.class);
		Spinner depart = data.findViewById(R.id.SpinnerDataDepart);
		Spinner person = data.findViewById(R.id.SpinnerDataUser);
		((Spinner) data.findViewById(R.id.SpinnerDataXtype)).setSelection(1);
		// Selection 1 is 物品, with 5 records: one checked in 會計室 and four unchecked, one in 會計室 and
		// three in 總務課.
		assertEquals("1已盤點:會計室1筆 \n物品全部已盤點:1  全部共:5筆 ", text(data, R.id.textViewOkScan));
		assertEquals("未盤點:會計室1筆   總務課3筆 \n物品全部未盤點:4  全部共:5筆 ", text(data, R.id.textViewNotScan));
		// Choosing a department narrows the checked text to that department's 2 records.
		depart.setSelection(1);
		assertEquals("物品 已盤點部門:會計室已盤點:1筆  / 會計室 部門共:2筆 \n全部已盤點:1  全部共:5筆 ", text(data, R.id.textViewOkScan));
		// With 會計室 chosen, the person spinner's second entry is 陳美玲, and choosing her narrows the
		// unchecked text to her records.
		assertEquals("陳美玲", person.getItemAtPosition(1));
		person.setSelection(1);
		assertTrue(text(data, R.id.textViewNotScan).startsWith("物品 未盤點部門:會計室 使用者:陳美玲 1筆  / 部門:會計室 使用者共:陳美玲 2筆 "));

		// Three refusals in order: blank, six digits, and then a seven-digit number that still
		// draws 無效的登錄號 while 物品 is selected.
		keyIn(data, "");
		assertEquals("請輸入登錄號 !!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		keyIn(data, "102000");
		assertEquals("輸入登錄號必須7碼 !!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		keyIn(data, "1020001");
		assertEquals("無效的登錄號 !!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void clearEmptiesTheScansAndWifiOffBlocksUpload() {
		ToDoDB db = new ToDoDB(RuntimeEnvironment.getApplication());
		db.insert(key("0", "1020001"));
		DataActivity data = fromStart(R.id.myButtonData, DataActivity.class);
		data.findViewById(R.id.buttonDataClear).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(data.getString(R.string.app_clearall_msg), shadowOf(ask).getMessage().toString());
		// Confirms the clear. Idling the main looper runs the work the click posted before the
		// table and the activity are checked.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.select().getCount());
		assertTrue(data.isFinishing());

		((WifiManager) data.getApplicationContext().getSystemService(Activity.WIFI_SERVICE)).setWifiEnabled(false);
		// With wifi off before the screen opens, the new activity starts with upload disabled and
		// shows the 網路不通 dialog.
		DataActivity offline = fromStart(R.id.myButtonData, DataActivity.class);
		assertFalse(offline.findViewById(R.id.buttonDataUpload).isEnabled());
		assertEquals("網路不通!!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
