/*
 * Drives DataListActivity, opened from the scanner screen after one label is scanned, against the
 * server at host(). The screen shows an expandable tree of departments and their people, a list of
 * the chosen person's records, and summary counts in txtResultDataList. Tests click tree children,
 * tap list rows and confirm their dialogs, then check the counts, the marks and what the upload
 * leaves on the server.
 */
package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataListActivityTest extends StubServerTest {
	/**
	 * Opened fresh by the setup before each test.
	 */
	private DataListActivity dataList;

	/** Start menu, 掃描盤點 with one label scanned, then its data button. */
	@Before
	public void openFromTheScanner() {
		saveAgency();
		importAssets();
		ScannerLabelActivity scanner = fromStart(R.id.myButtonScanner, ScannerLabelActivity.class);
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "81020001"));
		// The data button starts DataListActivity; open then launches it from the intent the
		// scanner screen sent.
		scanner.findViewById(R.id.myButtonScannerData).performClick();
		dataList = open(DataListActivity.class, shadowOf(scanner).getNextStartedActivity());
	}

	private String result() {
		return ((TextView) dataList.findViewById(R.id.txtResultDataList)).getText().toString();
	}

	private void clickPerson(int group, int child) {
		ExpandableListView tree = dataList.getExpandableListView();
		// Children have flat positions only while their group is expanded, so the group is
		// expanded before getFlatListPosition converts the packed position.
		tree.expandGroup(group);
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private List<String> items() {
		return items((ListView) dataList.findViewById(R.id.myListViewDataList));
	}

	/** Taps an item and answers its dialog with 確定; gives the dialog's title. */
	private String tapItem(int position) {
		ListView list = dataList.findViewById(R.id.myListViewDataList);
		// Builds the row from the adapter and passes it as the clicked view, so the listener gets
		// a real row view.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the positive button before the caller reads the list or the
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ask).getTitle().toString();
	}

	@Test
	public void marksAPersonsItemAndUploads() throws Exception {
		// Starting summary: out of 7 財產 records, only the scanned 1020001 is checked.
		assertEquals("財產全部：7筆  已盤點:1筆  未盤點:6筆 ", result());
		// Group 1 is 總務課 and child 1 is 王小明, who holds two records.
		clickPerson(1, 1);
		assertEquals(List.of("未盤點:財產:1020002 桌上型電腦 i7/32G 人員:總務課 王小明 地點:一樓辦公室",
				"<已盤點:>財產:1020001 筆記型電腦 i5/16G 人員:總務課 王小明 地點:一樓辦公室"), items());
		assertEquals("科室:總務課 人員:王小明　資料共:2筆　未盤點:1筆 　<已盤點:>1筆", result());
		// Tapping the unchecked row asks to mark it. After 確定, the person's counts move from 1
		// unchecked/1 checked to 0/2, and the row stays in the list.
		assertEquals("將此資料指定為已盤點 ??", tapItem(0));
		assertEquals("科室:總務課 人員:王小明　資料共:2筆　未盤點:0筆 　<已盤點:>2筆", result());
		assertEquals(2, items().size());

		// The OK button shows linearlayout1 again, and the top summary now counts 2 checked and 5
		// unchecked out of 7.
		dataList.findViewById(R.id.buttonDataListOk).performClick();
		assertEquals(View.VISIBLE, dataList.findViewById(R.id.linearlayout1).getVisibility());
		assertEquals("財產全部：7筆  已盤點:2筆  未盤點:5筆 ", result());
		// The upload button can still be off right after the screen opens, so the test waits for
		// it before clicking.
		idleUntil(() -> dataList.findViewById(R.id.buttonDataListUpload).isEnabled());
		dataList.findViewById(R.id.buttonDataListUpload).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& (host() + " 成功 !!").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		JSONArray checked = new JSONArray(ask("/Form/GetAndroidCheckYearData.aspx", "TextBoxGOV_C", "376410000A",
				"TextBoxGOV_C1", "3764100001", "TextBoxYear", Integer.toString(LocalDate.now().getYear() - 1911), "TextBoxTimes", "1"));
		// Two records reach the server for round 1: the scanned 1020001 and the tapped 1020002.
		assertEquals(2, checked.length());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everyTypeTreeCountsAndMarksByTheItemsOwnType() {
		((Spinner) dataList.findViewById(R.id.SpinnerDataListXtype)).setSelection(2);
		// Selection 2 covers both 財產 and 物品, 12 records in all.
		assertEquals("財物全部：12筆  已盤點:1筆  未盤點:11筆 ", result());
		ExpandableListView tree = dataList.getExpandableListView();
		// Tree entries are maps with Item Name and Item Subname keys. Group 1 is 總務課 with 7
		// records, and its child 0 is 無保管人 with 1.
		Map<String, String> office = (Map<String, String>) tree.getExpandableListAdapter().getGroup(1);
		assertEquals("科室:總務課", office.get("Item Name"));
		assertEquals("科室資料:7筆  已盤點:1筆  未盤點:6筆 ", office.get("Item Subname"));
		Map<String, String> nobody = (Map<String, String>) tree.getExpandableListAdapter().getChild(1, 0);
		assertEquals("人員:無保管人", nobody.get("Item Name"));
		assertEquals("人員資料:1筆  已盤點:0筆  未盤點:1筆 ", nobody.get("Item Subname"));

		// The 無保管人 child holds only 1100005, whose row shows no person after 總務課.
		clickPerson(1, 0);
		assertEquals(List.of("未盤點:物品:1100005 飲水機 冰溫熱 人員:總務課  地點:倉庫"), items());
		// A marked row gains the 購置 date. A second tap on the same row is refused as already
		// checked, and the list stays at one row.
		tapItem(0);
		assertEquals("<已盤點:>物品:1100005 飲水機 冰溫熱 人員:總務課  地點:倉庫 購置:112/01/30", items().get(0));
		assertEquals("此資料已經為已盤點 !!", tapItem(0));
		assertEquals(1, items().size());

		dataList.findViewById(R.id.buttonDataListOk).performClick();
		((EditText) dataList.findViewById(R.id.editTextDataListRegno)).setText("1020003");
		dataList.findViewById(R.id.buttonDataListKeyIn).performClick();
		// Three checked records: the scanned 1020001, the tapped 1100005 and the keyed-in 1020003,
		// leaving 12 - 3 = 9 unchecked.
		assertEquals("財物全部：12筆  已盤點:3筆  未盤點:9筆 ", result());
		((EditText) dataList.findViewById(R.id.editTextDataListRegno)).setText("1999999");
		// 1999999 matches no imported record.
		dataList.findViewById(R.id.buttonDataListKeyIn).performClick();
		assertEquals("無效的登錄號 !!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void uploadWithoutStorageSaysItFailed() throws Exception {
		// Deleting the empty storage directory leaves the upload nowhere for its files, so it
		// fails and the server records no round.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		idleUntil(() -> dataList.findViewById(R.id.buttonDataListUpload).isEnabled());
		dataList.findViewById(R.id.buttonDataListUpload).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& (host() + " 失敗 !!").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("[{\"TIMES\":null}]", ask("/Form/GetAndroidCheckYearMax.aspx", "TextBoxGOV_C", "376410000A",
				"TextBoxGOV_C1", "3764100001", "TextBoxYear", Integer.toString(LocalDate.now().getYear() - 1911)));
	}

	@Test
	public void unreachableServerSaysSo() {
		settings("cityname", "127.0.0.1:1");
		// A second DataListActivity, opened after cityname points at port 1 of the local machine.
		DataListActivity offline = open(DataListActivity.class, new Intent(dataList, DataListActivity.class));
		// This screen's title ends in a single "!", unlike DataActivity's 網路不通!!.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "網路不通!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals(false, offline.findViewById(R.id.buttonDataListUpload).isEnabled());
	}
}
