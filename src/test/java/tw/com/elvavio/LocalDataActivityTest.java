/*
 * Opens LocalDataActivity straight from the application context and checks the list it builds from
 * the local asset table. With an agency and imported assets, it shows the agency title and every
 * record. Without an agency, it sends the user to SystemActivity and lists nothing.
 */
package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalDataActivityTest extends StubServerTest {
	private static LocalDataActivity openLocalData() {
		// Skips the start menu and opens the screen with a plain intent.
		return open(LocalDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocalDataActivity.class));
	}

	@Test
	public void listsEveryImportedAssetByTypeAndNumber() {
		saveAgency();
		importAssets();
		LocalDataActivity local = openLocalData();
		// The title is the agency name, the year less 1911, and then round 1.
		assertEquals("臺中市示範區公所 " + (LocalDate.now().getYear() - 1911) + "年第:1次",
				((TextView) local.findViewById(R.id.textViewGov)).getText().toString());
		ListAdapter list = ((ListView) local.findViewById(R.id.myListViewData)).getAdapter();
		// 12 rows: 財產 at positions 0 to 6, then 物品 from position 7 on, each group in number order.
		assertEquals(12, list.getCount());
		assertEquals("財產:1020001 筆記型電腦 i5/16G 人員:總務課 王小明 地點:一樓辦公室", list.getItem(0));
		assertEquals("財產:1020007 冷氣機 分離式 人員:會計室  地點:倉庫", list.getItem(6));
		assertEquals("物品:1100001 碎紙機 A4 人員:總務課 王小明 地點:一樓辦公室", list.getItem(7));
		local.findViewById(R.id.buttonLocalExit).performClick();
		assertTrue(local.isFinishing());
	}

	@Test
	public void withoutAnAgencyItSendsTheUserToTheSettings() {
		// No saveAgency here, so the screen has no agency to show.
		LocalDataActivity local = openLocalData();
		assertEquals("目前沒有設定機關", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(SystemActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, ((ListView) local.findViewById(R.id.myListViewData)).getAdapter().getCount());
	}
}
