/*
 * Drives ScannerLabelActivity, opened from the start menu after setup saves an agency and imports
 * assets. Each scan hands a result back to the screen's request for the ZXing scan action. Tests
 * then check the record's check mark, the scan row stored under the key from key(), the shown text
 * and photo, and the links to the browser and DataListActivity.
 */
package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerLabelActivityTest extends StubServerTest {
	private ScannerLabelActivity scanner;
	/**
	 * Opened on the scanner screen's context once the screen has started.
	 */
	private ToDoDB db;

	@Before
	public void openScanner() {
		saveAgency();
		importAssets();
		scanner = fromStart(R.id.myButtonScanner, ScannerLabelActivity.class);
		db = new ToDoDB(scanner);
	}

	private String key(String type, String regno) {
		// Same layout as a QR label: agency codes, type code, then the seven-digit number.
		return "http://" + host() + "/Form/ShowQc.aspx?id=376410000A_3764100001_" + type + "_" + regno;
	}

	/** Hands the scanner's answer back, as the barcode scanner app does. */
	private void scan(String result) {
		// Fails the test if the screen has not asked for a scan, or asked with another action.
		Intent request = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		shadowOf(scanner).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
	}

	private void continueScanning() {
		scanner.findViewById(R.id.myButtonContinueScanner).performClick();
	}

	private String shown() {
		return ((TextView) scanner.findViewById(R.id.textView1)).getText().toString();
	}

	private String image(String key) {
		// Reads the Image column of the first row for the key; it gives null when no photo was
		// stored.
		Cursor c = db.selectScannerImage(key);
		c.moveToFirst();
		String image = c.getString(c.getColumnIndex("Image"));
		c.close();
		return image;
	}

	private String dialogTitle() {
		return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void scanMarksTheAssetAndShowsItWithItsCounts() {
		scan("81020001");
		// Label 8 plus 1020001 marks 財產 record 1020001 and stores a scan row under type 0.
		assertEquals("*", checkMark("1020001"));
		assertEquals(1, db.selectScannerImage(key("0", "1020001")).getCount());
		assertTrue(shown(), shown().startsWith("財產未盤點:3筆/已盤點:1  共:4筆 \n財產:5010104-03-1020001\n筆記型電腦 i5/16G"));
		assertTrue(shown().endsWith("保管人:總務課王小明\n地點:一樓辦公室"));
		assertNotNull(((ImageView) scanner.findViewById(R.id.imageView1)).getDrawable());
		// The shown link is the full key, and tapping it opens that URL with ACTION_VIEW.
		assertEquals(key("0", "1020001"), ((TextView) scanner.findViewById(R.id.myTextViewInternet)).getText().toString());

		scanner.findViewById(R.id.myTextViewInternet).performClick();
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(key("0", "1020001"), browser.getDataString());
		scanner.findViewById(R.id.myButtonScannerData).performClick();
		assertEquals(DataListActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		scanner.findViewById(R.id.myButtonScannerExit).performClick();
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void barcodeDigitsAndQrCodesMapToTheRecordKey() {
		// A leading 9 maps to type 1, so 1100001 is stored under key("1", ...).
		scan("91100001");
		assertTrue(shown().startsWith("物品未盤點:2筆/已盤點:1  共:3筆"));
		assertEquals(1, db.selectScannerImage(key("1", "1100001")).getCount());
		continueScanning();
		// A leading 6 maps to type 3. The dialog says there is no such number, yet the scan row is
		// still stored.
		scan("61020002");
		assertEquals("沒有此登錄號!!", dialogTitle());
		assertEquals(1, db.selectScannerImage(key("3", "1020002")).getCount());
		continueScanning();
		// A QR code carrying the key itself marks the record just as a barcode does.
		scan(key("0", "1020003"));
		assertEquals("*", checkMark("1020003"));

		continueScanning();
		int stored = db.select().getCount();
		// A key for another agency is refused with a message naming both agencies, and no row is
		// stored.
		scan("http://" + host() + "/Form/ShowQc.aspx?id=376420000B_3764200002_0_2010001");
		assertEquals("376410000A-3764100001設定機關不同376420000B-3764200002掃描資料",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(stored, db.select().getCount());
		// Inputs that match neither the barcode nor the key layout show the no-data text and add
		// no row.
		for (String unrelated : new String[] {"id=AB_1", "ABCDEFGH"}) {
			continueScanning();
			scan(unrelated);
			assertEquals("系 統 無 此 資 料 !!", ((TextView) scanner.findViewById(R.id.myTextView1)).getText().toString());
		}
		assertEquals(stored, db.select().getCount());
	}

	@Test
	public void keyInChecksLikeAScanAndRefusesWrongNumbers() {
		EditText regno = scanner.findViewById(R.id.editTextRegNo);
		scanner.findViewById(R.id.buttonKeyIn).performClick();
		assertEquals("請輸入登錄號 !!", dialogTitle());
		regno.setText("110000");
		scanner.findViewById(R.id.buttonKeyIn).performClick();
		assertEquals("輸入登錄號必須7碼 !!", dialogTitle());
		regno.setText("1100009");
		scanner.findViewById(R.id.buttonKeyIn).performClick();
		// For a seven-digit number with no record, the title ends with that number.
		assertEquals("沒有此登錄號!!1100009", dialogTitle());

		((Spinner) scanner.findViewById(R.id.spinnerXtype)).setSelection(1);
		// With 物品 selected, 1100003 is marked and stored under a type-1 key.
		regno.setText("1100003");
		scanner.findViewById(R.id.buttonKeyIn).performClick();
		assertEquals("*", checkMark("1100003"));
		assertTrue(shown().startsWith("物品未盤點:1筆/已盤點:1  共:2筆 \n物品:6010301-02-1100003\n辦公椅 皮面"));
		assertEquals(1, db.selectScannerImage(key("1", "1100003")).getCount());
	}

	@Test
	public void photoIsStoredWithTheRecordLastShown() {
		scan("81020001");
		continueScanning();
		scan("81020002");
		// The camera result goes to the record shown last, 1020002; the earlier 1020001 row keeps
		// a null image.
		scanner.findViewById(R.id.buttonImage).performClick();
		Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(image(key("0", "1020002")).length() > 0);
		assertNull(image(key("0", "1020001")));
		// The ImageView holds the very Bitmap object the camera returned.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) scanner.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
	}
}
