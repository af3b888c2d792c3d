package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest extends StubServerTest {
	private static final int ROC_YEAR = LocalDate.now().getYear() - 1911;
	private SignActivity sign;
	private ToDoDB db;

	/** The agency saved and imported, 系統設定 opened once (it fetches the server list), then this screen. */
	@Before
	public void openSign() {
		saveAgency();
		importAssets();
		SystemActivity system = fromStart(R.id.myButtonSystem, SystemActivity.class);
		idleUntil(() -> system.getSharedPreferences(system.getString(R.string.app_sharedpreferences), Context.MODE_PRIVATE).contains("CityJson"));
		sign = open(SignActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignActivity.class));
		db = new ToDoDB(sign);
	}

	private ExpandableListView tree() {
		return sign.getExpandableListView();
	}

	private void clickDepartment(int group) {
		tree().performItemClick(null, tree().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
	}

	private void clickPerson(int group, int child) {
		tree().expandGroup(group);
		tree().performItemClick(null, tree().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private List<String> items() {
		return items((ListView) sign.findViewById(R.id.myListViewDataList));
	}

	private void tapItem(int position) {
		ListView list = sign.findViewById(R.id.myListViewDataList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Presses a bulk button, answers 確定 and waits for the list or tree to be redrawn. */
	private void bulk(int button) {
		// The worker hides the bar once its work is done. Shown from the start, the bar can't be
		// seen hidden before the worker has even begun.
		sign.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		sign.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil(() -> sign.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
	}

	private String status(String type, String regno) {
		Cursor c = db.selectScannerImage("http://" + host() + "/Form/ShowQc.aspx?id=376410000A_3764100001_" + type + "_" + regno);
		String status = c.moveToFirst() ? c.getString(c.getColumnIndex("status")) : null;
		c.close();
		return status;
	}

	private String result() {
		return ((TextView) sign.findViewById(R.id.txtResultDataList)).getText().toString();
	}

	@Test
	public void tappingAnItemMarksItWithTheStatusAndTappingAgainUnmarksIt() {
		assertNull(shadowOf(sign).getNextStartedActivity());
		((Spinner) sign.findViewById(R.id.spinnerDataListStatus)).setSelection(3);
		assertEquals("待修", ((EditText) sign.findViewById(R.id.editTextDataListStatus)).getText().toString());
		clickPerson(1, 1);
		assertEquals(List.of(
				"未盤點:財產:1020001 筆記型電腦 i5/16G 人員:總務課 王小明 地點:一樓辦公室 購置:102/03/10 年限:0 已用年限:" + (ROC_YEAR - 102),
				"未盤點:財產:1020002 桌上型電腦 i7/32G 人員:總務課 王小明 地點:一樓辦公室 購置:103/05/18 年限:0 已用年限:" + (ROC_YEAR - 103)),
				items());
		tapItem(0);
		assertEquals("*", checkMark("1020001"));
		assertEquals("待修", status("0", "1020001"));
		assertTrue(items().get(1).startsWith("<已盤點:>財產:1020001"));
		assertEquals("科室:總務課 人員:王小明　資料共:2筆　未盤點:1筆 　<已盤點:>1筆", result());
		tapItem(1);
		assertEquals("", checkMark("1020001"));
		assertNull(status("0", "1020001"));
		assertTrue(items().get(0).startsWith("未盤點:財產:1020001"));
	}

	@Test
	public void signAllAndClearAllForADepartmentAndForAPerson() {
		((EditText) sign.findViewById(R.id.editTextDataListStatus)).setText("正常使用");
		clickDepartment(1);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.buttonDataListSignAll).getVisibility());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.buttonDataListClearAll).getVisibility());
		bulk(R.id.buttonDataListSignAll);
		for (String regno : new String[] {"1020001", "1020002", "1020003", "1020004"}) assertEquals("正常使用", status("0", regno));
		assertEquals("", checkMark("1020005"));
		assertEquals("財產全部：7筆  已盤點:4筆  未盤點:3筆 ", result());
		bulk(R.id.buttonDataListClearAll);
		assertEquals("", checkMark("1020003"));
		assertEquals(0, db.select().getCount());

		clickPerson(0, 1);
		bulk(R.id.buttonDataListSignAll);
		assertEquals("*", checkMark("1020005"));
		assertEquals("", checkMark("1020007"));
		assertEquals("科室:會計室 人員:陳美玲　資料共:2筆　未盤點:0筆 　<已盤點:>2筆", result());
		assertEquals(2, items().size());
		bulk(R.id.buttonDataListClearAll);
		assertEquals("", checkMark("1020006"));
		assertEquals("科室:會計室 人員:陳美玲　資料共:2筆　未盤點:2筆 　<已盤點:>0筆", result());
	}

	@Test
	public void signAllClearAllAndSearchReachTheItemsWithNoKeeper() {
		clickPerson(0, 0);
		assertEquals(List.of("未盤點:財產:1020007 冷氣機 分離式 人員:會計室  地點:倉庫 購置:110/04/10 年限:0 已用年限:" + (ROC_YEAR - 110)), items());
		((SearchView) sign.findViewById(R.id.searchView1)).setQuery("冷氣", false);
		assertEquals(1, items().size());
		bulk(R.id.buttonDataListSignAll);
		assertEquals("*", checkMark("1020007"));
		assertEquals("", checkMark("1020005"));
		assertEquals("科室:會計室 人員:無保管人　資料共:1筆　未盤點:0筆 　<已盤點:>1筆", result());
		bulk(R.id.buttonDataListClearAll);
		assertEquals("", checkMark("1020007"));
		assertEquals(0, db.select().getCount());
	}

	@Test
	public void searchKeepsMatchingRowsAndCustomStatusEmptiesTheBox() {
		clickPerson(0, 1);
		assertTrue(items().get(0).endsWith("購置:99/01/20 年限:0 已用年限:" + (ROC_YEAR - 99)));
		((SearchView) sign.findViewById(R.id.searchView1)).setQuery("印表機", false);
		assertEquals(1, items().size());
		assertTrue(items().get(0).startsWith("未盤點:財產:1020006 印表機"));
		EditText status = sign.findViewById(R.id.editTextDataListStatus);
		status.setText("待報廢");
		((Spinner) sign.findViewById(R.id.spinnerDataListStatus)).setSelection(1);
		assertEquals("", status.getText().toString());
		sign.findViewById(R.id.buttonSignReturn).performClick();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.linearlayout1).getVisibility());
		sign.findViewById(R.id.buttonSignExit).performClick();
		assertTrue(sign.isFinishing());
	}
}
