package tw.com.elvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends StubServerTest {
	@Test
	public void eachButtonOpensItsScreenAndExitCloses() {
		settings();
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		int[] ids = {R.id.myButtonScanner, R.id.myButtonData, R.id.SysButtonImport, R.id.myButtonSystem};
		String[] labels = {"掃描盤點", "盤點資料", "匯入", "系統設定"};
		Class<?>[] screens = {ScannerLabelActivity.class, DataActivity.class, ImportAllActivity.class, SystemActivity.class};
		for (int i = 0; i < ids.length; i++) {
			Button button = start.findViewById(ids[i]);
			assertEquals(labels[i], button.getText().toString());
			button.performClick();
			Intent intent = shadowOf(start).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
		}
		Button exit = start.findViewById(R.id.myButtonExit);
		assertEquals("離開", exit.getText().toString());
		exit.performClick();
		assertTrue(start.isFinishing());
	}
}
