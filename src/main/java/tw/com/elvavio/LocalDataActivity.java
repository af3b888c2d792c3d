package tw.com.elvavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

//本機資料讀取
public class LocalDataActivity extends Activity {
	private ToDoDB myToDoDB; // 資料庫變數
	/**
	 * Name of the preference file; the fields below are keys read from it, not the stored values.
	 */
	private String SETTING_PREF = "SETTING_Pref";
	private String cityname = "cityname", msgcityname;
	private String gov_c = "gov_c";
	private String gov_c1 = "gov_c1";
	private String gov = "gov";
	private String year = "year";
	private String times = "times";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localdata);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Opened here and closed as soon as every row has been turned into a string.
		myToDoDB = new ToDoDB(this);
		SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		// 設定預設值
		msgcityname = settings.getString(cityname,"");
		String mgov = settings.getString(gov, "");
		String myear = settings.getString(year, "");
		String mtimes = settings.getString(times, "");
      //判斷是否填資料
		if(msgcityname.equals(""))
		{
			//資料不齊跳出視窗顯示訊息後轉到系統對話框
		    AlertDialog.Builder mydio=new AlertDialog.Builder(this);
		    mydio.setTitle("請重回到系統設定指定");
		    mydio.setMessage("目前沒有設定機關");
		    mydio.setPositiveButton("確定" ,null);
		    mydio.show();
		    // The target class name is built from this class's package at run time, so
		    // SystemActivity must sit in the same package; if it is not found the error is only
		    // printed.
		    try {
				Intent it=new Intent(this,Class.forName
				  (this.getClass().getPackage().getName()+".SystemActivity"));
				startActivity(it);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The header needs both a city name and an agency; with mgov "A", year "5" and times "2"
		// it reads "A 5年第:2次".
		if (!msgcityname.equals("") && !mgov.equals("")) {
			TextView vgov = (TextView) findViewById(R.id.textViewGov);
			if (!myear.equals(""))
				vgov.setText(mgov.trim() + " " + myear + "年" + "第" + ":" + mtimes + "次");
			else
				vgov.setText(mgov);
		}
		// Only this exact stored value gets ":81" appended before it is logged.
		if(msgcityname.equals("assets.city.example"))
			msgcityname="assets.city.example:81";
		Log.i("msgcityname",msgcityname);
   //列出資料庫
		ListView listView = (ListView) findViewById(R.id.myListViewData);
		// 取得所有資料
		Cursor cursor = myToDoDB.selectOrg();
		String[] list;
		// The loop runs getCount() times and advances after each row, so an empty result gives an
		// empty list with no column reads.
		cursor.moveToFirst();
		list = new String[cursor.getCount()]; 
		 for(int i=0;i<list.length;i++) {
			 // REGNO is the only column joined without trim().
			 String dataval=cursor.getString(cursor.getColumnIndex("XTYPE")).trim()+":"+
					 cursor.getString(cursor.getColumnIndex("REGNO"))+" "+
					 cursor.getString(cursor.getColumnIndex("NAME")).trim()+" "+
					 cursor.getString(cursor.getColumnIndex("SPECIFI")).trim()+" "+
					 "人員:"+cursor.getString(cursor.getColumnIndex("DEPART")).trim()+" "+
					 cursor.getString(cursor.getColumnIndex("USERNAME")).trim()+" "+
					 "地點:"+cursor.getString(cursor.getColumnIndex("PLACE")).trim()+"";
			 list[i]=dataval;
			 cursor.moveToNext();
		 }
		cursor.close();
		myToDoDB.close();

		ArrayAdapter<CharSequence> adapter =
	     new ArrayAdapter<CharSequence>(this, R.layout.listitem, list);
		listView.setAdapter(adapter);
		Button buttonLocalExit = (Button) findViewById(R.id.buttonLocalExit);
		// Closing only ends this activity; nothing is saved.
		buttonLocalExit.setOnClickListener(new OnClickListener() {
			//按鈕點擊事件
			@Override
			public void onClick(View v){
				finish(); //關閉 目前 Activity
				return;
			}
		});
	}

}
