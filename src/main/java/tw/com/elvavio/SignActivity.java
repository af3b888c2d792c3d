package tw.com.elvavio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignActivity extends ExpandableListActivity {
	/**
	 * Name of the private SharedPreferences file read in this screen; cityname, gov_c and gov_c1
	 * below are key names inside that file, not setting values.
	 */
	private String SETTING_PREF="SETTING_Pref";
	private String cityname="cityname";
	public String gov_c="gov_c";
	public String gov_c1="gov_c1";
	/**
	 * City setting loaded in onCreate. CommonUtilsNet.getCityUrl turns it into the base URL that
	 * starts every record key built here.
	 */
	private String msgcityname;
	private ToDoDB myToDoDB;
	private SearchView sv;
	/**
	 * Filter context read by the SearchView listener. onChildClick sets it from the chosen
	 * department, custodian and type, with the placeholder labels already turned into empty
	 * strings.
	 */
	protected String _mUSERNAME;
	protected String _mDEPART;
	protected String _mmXtype;
	private Spinner _spinnerXtype;
	private TextView mTxtResult;
	private CommonUtilsNet commonUtils;
	/**
	 * Map keys shared by group and child rows; the adapter binds ITEM_NAME to text1 and
	 * ITEM_SUBNAME to text2 of the two-line platform layout.
	 */
	private static final String ITEM_NAME="Item Name";
	private static final String ITEM_SUBNAME="Item Subname";
	/**
	 * Parallel lists rebuilt by setupViewComponent: entry i of childList2D holds the custodian
	 * rows of department i in groupList, so one group position indexes both lists.
	 */
	private List<Map<String, String>> groupList;
	private List<List<Map<String, String>>> childList2D;
	private ExpandableListAdapter mExpaListAdap; 	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		
		commonUtils = new CommonUtilsNet(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		TextView mtextViewDataListGov = (TextView) findViewById(R.id.textViewDataListGov);
		// The first four characters of the formatted date are the year, and 1911 is subtracted
		// from it before display; the hour pattern has no effect because only the date part is
		// sliced.
		String mNowYear = Integer.toString(Integer.parseInt(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString().substring(0,4))-1911);
		// Characters 5 and 6 of "yyyy-MM-dd" are the two-digit month, kept with its leading zero.
		String mNowMonth = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString().substring(5,7);
		mtextViewDataListGov.setText("指定盤點資料 " + mNowYear + "年 " + mNowMonth + "月");
		
		myToDoDB=new ToDoDB(this);
		
		//---顯示所有盤點狀態----
		showallstatus();
		SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
		msgcityname = settings.getString(cityname, "");
		Log.i("SignActivity","msgcityname="+msgcityname);
		// A missing city and a city that getCityUrl maps to an empty URL are treated alike. The
		// dialog is shown and SystemActivity is started by a class name built from this class's
		// package, but onCreate still goes on to set up the rest of the screen.
		if (msgcityname.equals("") || CommonUtilsNet.getCityUrl(msgcityname).length()<1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("請重回到系統設定指定");
			builder.setMessage("目前沒有設定機關");
		  	builder.setPositiveButton("確定", null);
			builder.show();
			try {
				
	      Intent intent = new Intent(this,Class.forName(getClass().getPackage().getName()+ ".SystemActivity"));
	      startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
	  } 
		
		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		spinnerDataXtype.setOnItemSelectedListener(
			new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					//資料類型變更時，自動回復到原起始 lay
					((LinearLayout)findViewById(R.id.linearlayout1)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.linearlayout2)).setVisibility(View.GONE);
					//把鍵盤隱藏起來
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//---顯示所有盤點狀態----
					showallstatus();
							//---部門與人員的顯示---
					setupViewComponent();							//顯示部門列表
					
				}//end onItemSelected
				@Override
				public void onNothingSelected(AdapterView<?> parent){		
			
				}//end onNothingSelected
			}
		);//end OnItemSelectedListener
		
		// Status presets; MyOnItemSelectedListener copies the chosen preset into the status text
		// field that the marking code stores.
		Spinner mSpinnerStatus = (Spinner) findViewById(R.id.spinnerDataListStatus);
		mSpinnerStatus.setOnItemSelectedListener(new MyOnItemSelectedListener());
			
		
		// Bulk check-in stays hidden until a department group or a custodian row is clicked.
		Button ButtonDataListSignAll = (Button)findViewById(R.id.buttonDataListSignAll);
		ButtonDataListSignAll.setVisibility(View.GONE);  
		ButtonDataListSignAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
				// getVal keeps each label up to its first comma. The placeholder labels then
				// become empty strings for the queries but stay as they are in the dialog text.
				String  mDEPART = getVal(mtextViewDataListDepart.getText().toString());
				
				TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
				String  mUSERNAME = getVal(mtextViewDataListUser.getText().toString());
				// 無科室, 無保管人 查詢時為空白
				final String qDEPART = mDEPART.equals("無科室") ? "" : mDEPART;
				final String qUSERNAME = mUSERNAME.equals("無保管人") ? "" : mUSERNAME;

				EditText mEditTextStatus = (EditText) findViewById(R.id.editTextDataListStatus);

				String msgTitle=mUSERNAME.trim() + " 全部指定為已盤點 ??";
				// After a group click the custodian text is empty, so the title names the whole
				// department instead of one person.
				if(mUSERNAME.trim().equals("")) msgTitle=mDEPART.trim() + " 所有人全部指定為已盤點 ??";
				if(mEditTextStatus.getText().toString().equals("")){
					msgTitle = msgTitle + " 盤點狀況:空白"; 
				}else{
					msgTitle = msgTitle + " 盤點狀況:" + mEditTextStatus.getText().toString(); 
				}
				
				new AlertDialog.Builder(SignActivity.this)
			
				.setTitle(msgTitle)
				.setMessage(mDEPART.trim() + " " + mUSERNAME.trim() + " 將所有為盤點資料指定為已盤點 ??")
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database loop runs on a worker thread. Each view change goes through
						// runOnUiThread: first to show the progress bar, then to refresh the
						// screen and hide the bar again.
						new Thread(){
							@Override
							public void run(){
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
										bar.setVisibility(View.VISIBLE);
									}
								});
								
								//---部門與人員的顯示---
								Spinner spinnerXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
								String mmXtype = spinnerXtype.getItemAtPosition(spinnerXtype.getSelectedItemPosition()).toString();						
								if(spinnerXtype.getSelectedItemPosition() == 1){
									
								}
								String mXtype = CommonUtilsNet.getXTYPE(String.valueOf(spinnerXtype.getSelectedItem()));
								Log.i("mXtype",mXtype);
										
								SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
								String msggov_c = settings.getString(gov_c, "");
								String msggov_c1 = settings.getString(gov_c1, "");
					      			
								// An empty custodian means a group was clicked, so every unchecked
								// record of the department is marked. A child click always leaves
								// a non-empty label, even 無保管人, which reaches the else branch with
								// qUSERNAME set to "".
								if(mUSERNAME.trim().equals("")){//只有指定科室
									Cursor c=myToDoDB.selectOrgNotScan(mmXtype.trim(),qDEPART.trim());
									c.moveToFirst();
									for (int i1 = 0; i1 < c.getCount(); i1++){
										//新增已盤點資料
										String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_" + c.getString(c.getColumnIndex("REGNO"));
										myToDoDB.insert(contents);
										myToDoDB.updateStatus(contents,mEditTextStatus.getText().toString());
										c.moveToNext();
									}//end for
									c.close();
									
									// A department-wide change alters the totals and the counts
									// shown in the tree, so both are rebuilt rather than a record
									// list.
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											showallstatus();//顯示總結統計
											setupViewComponent();
											ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
											bar.setVisibility(View.GONE);
										}
									});
										
									
								}else{
								Log.i("selectDepartUserNot","219");
								// Only the custodian's unchecked records are fetched, so records
								// that are already checked keep their earlier status text.
								Cursor c=myToDoDB.selectDepartUserNot(mmXtype.trim(),qDEPART.trim(),qUSERNAME.trim());
								c.moveToFirst();
								for (int i1 = 0; i1 < c.getCount(); i1++){
									//新增已盤點資料
									String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_" + c.getString(c.getColumnIndex("REGNO"));
									myToDoDB.insert(contents);
									myToDoDB.updateStatus(contents,mEditTextStatus.getText().toString());
									c.moveToNext();
								}//end for
								c.close();
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
										String  mmDEPART = mtextViewDataListDepart.getText().toString();
										TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
										String  mmUSERNAME = mtextViewDataListUser.getText().toString();
										String nDEPART =mmDEPART;
										String nUSERNAME =mmUSERNAME;
										ListView ShowAllListView = (ListView)findViewById(R.id.myListViewDataList);
									
										// Same normalization as the click handlers: cut at the
										// first comma, then map 無科室 and 無保管人 to empty strings
										// before querying.
										if(mmDEPART.indexOf(",") > -1) mmDEPART=mmDEPART.substring(0,mmDEPART.indexOf(","));
										if(mmDEPART.equals("無科室")) mmDEPART="";
										if(mmUSERNAME.indexOf(",") > -1) mmUSERNAME=mmUSERNAME.substring(0,mmUSERNAME.indexOf(","));
										if(mmUSERNAME.equals("無保管人")) mmUSERNAME="";
									
										Cursor Okc = myToDoDB.selectDepartUserOk(mmXtype.trim(),mmDEPART.trim(),mmUSERNAME.trim());
										int total_Ok=Okc.getCount();
									
										Cursor c=myToDoDB.selectDepartUserNot(mmXtype.trim(),mmDEPART.trim(),mmUSERNAME.trim());
										int total_Not=c.getCount();
										c.moveToFirst();
	    	        	
										// Unchecked rows fill the first total_Not slots and
										// checked rows follow from offset total_Not. With 3
										// unchecked and 2 checked rows, indices 0 to 2 hold
										// unchecked rows and 3 to 4 hold checked ones.
										CharSequence[] list = new CharSequence[total_Ok+total_Not];
										for (int i = 0; i < total_Not; i++){
											list[i]="未盤點:" + c.getString(c.getColumnIndex("XTYPE")).trim()+ ":" + c.getString(c.getColumnIndex("REGNO")) + " " + c.getString(c.getColumnIndex("NAME")).trim() + " " + c.getString(c.getColumnIndex("SPECIFI")).trim() + " 人員:" + c.getString(c.getColumnIndex("DEPART")).trim() + " " + c.getString(c.getColumnIndex("USERNAME")).trim() + " 地點:" + c.getString(c.getColumnIndex("PLACE")).trim() + " 購置:" + c.getString(c.getColumnIndex("BUYDATE")).trim() + " 年限:" + c.getString(c.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(c.getString(c.getColumnIndex("BUYDATE")).trim());
											c.moveToNext();  
										}//end for
										c.close();
										Okc.moveToFirst();
										for (int i = 0; i < total_Ok; i++){
											list[i+total_Not]="<已盤點:>" + Okc.getString(Okc.getColumnIndex("XTYPE")).trim()+ ":" + Okc.getString(Okc.getColumnIndex("REGNO")) + " " + Okc.getString(Okc.getColumnIndex("NAME")).trim() + " " + Okc.getString(Okc.getColumnIndex("SPECIFI")).trim() + " 人員:" + Okc.getString(Okc.getColumnIndex("DEPART")).trim() + " " + Okc.getString(Okc.getColumnIndex("USERNAME")).trim() + " 地點:" + Okc.getString(Okc.getColumnIndex("PLACE")).trim() + " 購置:" + Okc.getString(Okc.getColumnIndex("BUYDATE")).trim() + " 年限:" + Okc.getString(Okc.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(Okc.getString(Okc.getColumnIndex("BUYDATE")).trim());
											Okc.moveToNext();  
										}//end for
										Okc.close();
										
										// The header uses nDEPART and nUSERNAME, which keep the
										// placeholder labels, while the queries above used the
										// blanked names.
										nDEPART =getVal(nDEPART);
										nUSERNAME =getVal(nUSERNAME);
										String s="科室:" + nDEPART.trim() + " 人員:" + nUSERNAME.trim() + "　資料共:" + Integer.toString(total_Not + total_Ok) + "筆　未盤點:" + Integer.toString(total_Not) + "筆 　<已盤點:>" + Integer.toString(total_Ok) + "筆" ;
										mTxtResult.setText(s);				
										
										ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(SignActivity.this, R.layout.listitem, list);
										ShowAllListView.setAdapter(adapter);
										Log.i("ShowAllListView","280");
										ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
										bar.setVisibility(View.GONE);
									
									}
								});	  
								}//end if							
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
									}//end run
								});	
							}//end run
						}.start();
					}//end onClick
				})//end DialogInterface.OnClickListener
					
				.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}//end onClick
				}) //end DialogInterface.OnClickListener
				.show();
				
			}//end public void onClick
		});	
		
		
		// Bulk reversal of check-ins; like the check-in button, it stays hidden until a department
		// or custodian is chosen.
		Button buttonDataListClearAll = (Button)findViewById(R.id.buttonDataListClearAll);
		buttonDataListClearAll.setVisibility(View.GONE);  
		buttonDataListClearAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log.i("buttonDataListClearAll","setOnClickListener");
				TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
				String  mDEPART = getVal(mtextViewDataListDepart.getText().toString());
				
				TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
				String  mUSERNAME = getVal(mtextViewDataListUser.getText().toString());
				// 無科室, 無保管人 查詢時為空白
				final String qDEPART = mDEPART.equals("無科室") ? "" : mDEPART;
				final String qUSERNAME = mUSERNAME.equals("無保管人") ? "" : mUSERNAME;
				
				EditText mEditTextStatus = (EditText) findViewById(R.id.editTextDataListStatus);

				String msgTitle=mUSERNAME.trim() + " 全部取消為未盤點 ??";
				if(mUSERNAME.trim().equals("")) msgTitle=mDEPART.trim() + " 所有人全部取消為未盤點 ??";
				
				
				new AlertDialog.Builder(SignActivity.this)
				.setTitle(msgTitle)
				.setMessage(mDEPART.trim() + " " + mUSERNAME.trim() + " 將所有為盤點資料取消為未盤點 ??")
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(){
							@Override
							public void run(){
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
										bar.setVisibility(View.VISIBLE);
									}
								});
		
								//---部門與人員的顯示---
								Spinner spinnerXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
								String mmXtype = spinnerXtype.getItemAtPosition(spinnerXtype.getSelectedItemPosition()).toString();						
								if(spinnerXtype.getSelectedItemPosition() == 1){
									
								}
								String mXtype = CommonUtilsNet.getXTYPE(String.valueOf(spinnerXtype.getSelectedItem()));
								Log.i("mXtype",mXtype);
									
								SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
								String msggov_c = settings.getString(gov_c, "");
								String msggov_c1 = settings.getString(gov_c1, "");
					      			
								if(mUSERNAME.trim().equals("")){//只有指定科室
									// For a whole department, selectOrgOkScan returns its checked
									// records. Each key is rebuilt exactly as it was written at
									// check-in, so deleteOkScan can find it, and updateStatus with
									// "" clears its status text.
									Cursor c=myToDoDB.selectOrgOkScan(mmXtype.trim(),qDEPART.trim());
									c.moveToFirst();
									for (int i1 = 0; i1 < c.getCount(); i1++){
										//取消已盤點資料
										String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_" + c.getString(c.getColumnIndex("REGNO"));
										myToDoDB.deleteOkScan(contents);
										myToDoDB.updateStatus(contents,"");
										c.moveToNext();
									}//end for
									c.close();
									
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											showallstatus();//顯示總結統計
											setupViewComponent();
											ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
											bar.setVisibility(View.GONE);
										}
									});
									
								}else{ 
									Log.i("buttonDataListClearAll","selectDepartUserOk");
									// For a single custodian only their checked records are
									// fetched, and their keys are removed the same way.
									Cursor c=myToDoDB.selectDepartUserOk(mmXtype.trim(),qDEPART.trim(),qUSERNAME.trim());
									c.moveToFirst();
									for (int i1 = 0; i1 < c.getCount(); i1++){
										//取消已盤點資料
										String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_" + c.getString(c.getColumnIndex("REGNO"));
										myToDoDB.deleteOkScan(contents);
										myToDoDB.updateStatus(contents,"");
										c.moveToNext();
									}//end for
									c.close();
									
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
											String  mmDEPART = mtextViewDataListDepart.getText().toString();
											TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
											String  mmUSERNAME = mtextViewDataListUser.getText().toString();
											ListView ShowAllListView = (ListView)findViewById(R.id.myListViewDataList);
										
											if(mmDEPART.indexOf(",") > -1) mmDEPART=mmDEPART.substring(0,mmDEPART.indexOf(","));
											if(mmDEPART.equals("無科室")) mmDEPART="";
											if(mmUSERNAME.indexOf(",") > -1) mmUSERNAME=mmUSERNAME.substring(0,mmUSERNAME.indexOf(","));
											if(mmUSERNAME.equals("無保管人")) mmUSERNAME="";
										
											Cursor Okc = myToDoDB.selectDepartUserOk(mmXtype.trim(),mmDEPART.trim(),mmUSERNAME.trim());
											int total_Ok=Okc.getCount();
										
											Cursor c=myToDoDB.selectDepartUserNot(mmXtype.trim(),mmDEPART.trim(),mmUSERNAME.trim());
											int total_Not=c.getCount();
											c.moveToFirst();
	    	        	
											CharSequence[] list = new CharSequence[total_Ok+total_Not];
											for (int i = 0; i < total_Not; i++){
												list[i]="未盤點:" + c.getString(c.getColumnIndex("XTYPE")).trim()+ ":" + c.getString(c.getColumnIndex("REGNO")) + " " + c.getString(c.getColumnIndex("NAME")).trim() + " " + c.getString(c.getColumnIndex("SPECIFI")).trim() + " 人員:" + c.getString(c.getColumnIndex("DEPART")).trim() + " " + c.getString(c.getColumnIndex("USERNAME")).trim() + " 地點:" + c.getString(c.getColumnIndex("PLACE")).trim() + " 購置:" + c.getString(c.getColumnIndex("BUYDATE")).trim() + " 年限:" + c.getString(c.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(c.getString(c.getColumnIndex("BUYDATE")).trim());
												c.moveToNext();  
											}//end for
											c.close();
											Okc.moveToFirst();
											for (int i = 0; i < total_Ok; i++){
												list[i+total_Not]="<已盤點:>" + Okc.getString(Okc.getColumnIndex("XTYPE")).trim()+ ":" + Okc.getString(Okc.getColumnIndex("REGNO")) + " " + Okc.getString(Okc.getColumnIndex("NAME")).trim() + " " + Okc.getString(Okc.getColumnIndex("SPECIFI")).trim() + " 人員:" + Okc.getString(Okc.getColumnIndex("DEPART")).trim() + " " + Okc.getString(Okc.getColumnIndex("USERNAME")).trim() + " 地點:" + Okc.getString(Okc.getColumnIndex("PLACE")).trim() + " 購置:" + Okc.getString(Okc.getColumnIndex("BUYDATE")).trim() + " 年限:" + Okc.getString(Okc.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(Okc.getString(Okc.getColumnIndex("BUYDATE")).trim());
												Okc.moveToNext();  
											}//end for
											Okc.close();
											// The header takes mDEPART and mUSERNAME from click
											// time: already cut at the comma, with the placeholder
											// labels kept.
											String s="科室:" + mDEPART.trim() + " 人員:" + mUSERNAME.trim() + "　資料共:" + Integer.toString(total_Not + total_Ok) + "筆　未盤點:" + Integer.toString(total_Not) + "筆 　<已盤點:>" + Integer.toString(total_Ok) + "筆" ;
											mTxtResult.setText(s);				
											
											ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(SignActivity.this, R.layout.listitem, list);
											ShowAllListView.setAdapter(adapter);
											
												ProgressBar bar=(ProgressBar)findViewById(R.id.progressBar1);
												bar.setVisibility(View.GONE);
										
									}
								});	  
							}//end if							
								runOnUiThread(new Runnable(){
										@Override
										public void run(){
								}//end run
							});	
						}//end run
					}.start();
				}//end onClick
			})//end DialogInterface.OnClickListener
			.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}//end onClick
			}) //end DialogInterface.OnClickListener
			.show();
		}
		});	
		
		// The return button shows only in the record-list layout. It brings back the tree layout,
		// refreshes totals and tree, hides the bulk and return buttons, and shows Exit again.
		Button ButtonReturn = (Button)findViewById(R.id.buttonSignReturn);
		ButtonReturn.setVisibility(View.GONE);
		ButtonReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//資料類型變更時，自動回復到原起始 lay
				((LinearLayout)findViewById(R.id.linearlayout1)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.linearlayout2)).setVisibility(View.GONE);
				
				//把鍵盤隱藏起來
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				//---顯示所有盤點狀態----
				showallstatus();
						//---部門與人員的顯示---
				setupViewComponent();	
				
				

				Button ButtonDataListSignAll = (Button)findViewById(R.id.buttonDataListSignAll);
				ButtonDataListSignAll.setVisibility(View.GONE);

				Button buttonDataListClearAll = (Button)findViewById(R.id.buttonDataListClearAll);
				buttonDataListClearAll.setVisibility(View.GONE);

				Button ButtonReturn = (Button)findViewById(R.id.buttonSignReturn);
				ButtonReturn.setVisibility(View.GONE);

				Button ButtonExit = (Button)findViewById(R.id.buttonSignExit);
				ButtonExit.setVisibility(View.VISIBLE);
				
			
			}//end public void onClick
		});
		
		
		
		// Exit closes the activity; onChildClick hides this button while a record list is showing.
		Button ButtonExit = (Button)findViewById(R.id.buttonSignExit);
		ButtonExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}//end onClick
				
		});//
	}
	
	/**
	 * Turns null into "" and cuts the text before the first comma, so "A, B" becomes "A". A string
	 * without a comma, including "", comes back unchanged.
	 */
	private String getVal(String _val){
		
		if(_val==null) _val="";
		int _comma = _val.indexOf(",");
		if(_comma > -1) _val = _val.substring(0,_comma);
		return _val;
		
	}
	

	/**
	 * Shows the QTY, OKQTY and NOTQTY totals from selectAll for the selected type. s is
	 * overwritten for each row, so only the last row's numbers appear. With no rows it opens a
	 * dialog whose single button dismisses it, and the summary is left blank.
	 */
	private void showallstatus(){
		String s ="";
		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mXtype = spinnerDataXtype.getItemAtPosition(spinnerDataXtype.getSelectedItemPosition()).toString();
		// Normalizes the search-filter fields; on the first call both are still null and become
		// "".
		_mDEPART=getVal(_mDEPART);
		_mUSERNAME=getVal(_mUSERNAME);
		Cursor Allc=myToDoDB.selectAll(mXtype);
		int total_All=Allc.getCount();
		Allc.moveToFirst();
		if (total_All>0){
			for (int i = 0; i < Allc.getCount(); i++){
				s = mXtype + "全部：" + Allc.getString(Allc.getColumnIndex("QTY")) + "筆  已盤點:" + Allc.getString(Allc.getColumnIndex("OKQTY")) + "筆  未盤點:" + Allc.getString(Allc.getColumnIndex("NOTQTY")) + "筆 " ;
				Allc.moveToNext();
			}//end for
		}else{
			Button button = new Button(SignActivity.this);  
			button.setText("確定");  
			final Dialog dialog = new Dialog(SignActivity.this);  
			dialog.setTitle(mXtype + "無任何資料!!");  
			dialog.setContentView(button);  
			dialog.show();  
			button.setOnClickListener(new Button.OnClickListener() {  

				@Override  
				public void onClick(View v) {
					dialog.dismiss();
				}//end onClick
					 
			});//end setOnClickListener
		}//end if
		// mTxtResult is assigned here and in setupViewComponent. The bulk actions, row clicks and
		// UPmyListViewDataList write to it, so one of these methods must have run first.
		mTxtResult = (TextView) findViewById(R.id.txtResultDataList);	
		if(mTxtResult!=null && Allc!=null) mTxtResult.setText(s);
		Allc.close();
	}//end private void showallstatus()
	
	/**
	 * Rebuilds the department and custodian tree for the selected type from selectDepart and
	 * selectDepartUser, and registers the group click handler that enables the bulk buttons.
	 */
	private void setupViewComponent()
	{
		ExpandableListView myList = getExpandableListView();

		myList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group rows are HashMaps, whose values print as "[a, b]" in no fixed order. The
				// code keeps the text after "科室:" up to the closing bracket. With the name first,
				// "[科室:X, 科室資料:5筆 …]" gives "X, 科室資料:5筆 …", which getVal later cuts to "X". With
				// the summary first, the match falls on the name at the end and gives "X"
				// directly.
				String mDEPART =groupList.get(groupPosition).values().toString();
				
				mDEPART = mDEPART.substring(mDEPART.indexOf("科室:")+3,mDEPART.length()-1);
				TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
				mtextViewDataListDepart.setText(mDEPART);
				TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
				// An empty custodian marks a department-wide selection for the bulk handlers.
				mtextViewDataListUser.setText("");
				Log.i("onGroupClick",mDEPART);
		
				Button ButtonDataListSignAll = (Button)findViewById(R.id.buttonDataListSignAll);
				ButtonDataListSignAll.setVisibility(View.VISIBLE);
				Button buttonDataListClearAll = (Button)findViewById(R.id.buttonDataListClearAll);
				buttonDataListClearAll.setVisibility(View.VISIBLE);
				
				// Returning false leaves the list free to expand or collapse the group as usual.
				return false;
			}
		});
		
		mTxtResult = (TextView) findViewById(R.id.txtResultDataList);
		groupList = new ArrayList<Map<String, String>>();
		childList2D = new ArrayList<List<Map<String,String>>>();
		
		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mXtype = spinnerDataXtype.getItemAtPosition(spinnerDataXtype.getSelectedItemPosition()).toString();
	
		Cursor AllDepc=myToDoDB.selectDepart(mXtype);
		int total_AllDepc=AllDepc.getCount();
		AllDepc.moveToFirst();
		if (total_AllDepc>0){
			for (int i = 0; i < total_AllDepc; i++){
				Map<String,String> group = new HashMap<String, String>();
				// An empty department is shown as 無科室; every handler maps that label back to ""
				// before querying.
				if(AllDepc.getString(AllDepc.getColumnIndex("DEPART")).equals("")){
					group.put(ITEM_NAME, "科室:無科室");
				}else{
					group.put(ITEM_NAME, "科室:" + AllDepc.getString(AllDepc.getColumnIndex("DEPART")));
				}
				group.put(ITEM_SUBNAME, "科室資料:" + AllDepc.getString(AllDepc.getColumnIndex("QTY")) + "筆  已盤點:" + AllDepc.getString(AllDepc.getColumnIndex("OKQTY")) + "筆  未盤點:" + AllDepc.getString(AllDepc.getColumnIndex("NOTQTY")) + "筆 " );
				groupList.add(group);
				
				List<Map<String,String>> childList = new ArrayList<Map<String,String>>();
				// The raw DEPART value is passed on, so an empty department still finds its
				// custodians.
				Cursor AllDepUserc=myToDoDB.selectDepartUser(mXtype,AllDepc.getString(AllDepc.getColumnIndex("DEPART")));
				int total_AllDepUserc=AllDepUserc.getCount();
				AllDepUserc.moveToFirst();
				if (total_AllDepUserc>0){
			
					for (int i1 = 0; i1 < total_AllDepUserc; i1++){
						Map<String, String> child = new HashMap<String, String>();
						if(AllDepUserc.getString(AllDepUserc.getColumnIndex("USERNAME")).equals("")){
							child.put(ITEM_NAME, "人員:無保管人");
						}else{
							child.put(ITEM_NAME, "人員:" + AllDepUserc.getString(AllDepUserc.getColumnIndex("USERNAME")));
						}
						child.put(ITEM_SUBNAME,"人員資料:" + AllDepUserc.getString(AllDepUserc.getColumnIndex("QTY")) + "筆  已盤點:" + AllDepUserc.getString(AllDepUserc.getColumnIndex("OKQTY")) + "筆  未盤點:" + AllDepUserc.getString(AllDepUserc.getColumnIndex("NOTQTY")) + "筆 " );
						childList.add(child);
						AllDepUserc.moveToNext();
					}//end for
				
				}//end if
				AllDepUserc.close();
				// The child list is added even when it is empty, which keeps its index aligned
				// with groupList.
				childList2D.add(childList);
				AllDepc.moveToNext();
			}//end for	
			
			
		}else{					
			// With no departments a dismissable dialog is shown, and the adapter is still set with
			// empty lists, so the tree is cleared.
			Button button = new Button(SignActivity.this);  
			button.setText("確定");  
			final Dialog dialog = new Dialog(SignActivity.this);  
			dialog.setTitle(mXtype + "無任何資料!!");  
			dialog.setContentView(button);  
			dialog.show();  
			button.setOnClickListener(new Button.OnClickListener() {  

				@Override  
				public void onClick(View v) {
					dialog.dismiss();
				}
					 
			});
		}//end if
		AllDepc.close();
		
		mExpaListAdap = new SimpleExpandableListAdapter(
		this, 
		groupList,
		android.R.layout.simple_expandable_list_item_2,
		new String[] {ITEM_NAME,ITEM_SUBNAME},
		new int[] {
			android.R.id.text1,
			android.R.id.text2,
			},
			childList2D,
			android.R.layout.simple_expandable_list_item_2,
			new String[] {ITEM_NAME,ITEM_SUBNAME},
			new int[] { android.R.id.text1, android.R.id.text2 }
		);
			
		setListAdapter(mExpaListAdap);	
}	
	
/**
 * Switches to the record-list layout for the clicked custodian and stores department and custodian
 * in the two TextViews. It then loads the records through _filter with an empty query and enables
 * search, row clicks and the bulk and return buttons.
 */
@Override
public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		LinearLayout ly1 = (LinearLayout)findViewById(R.id.linearlayout1);
		ly1.setVisibility(View.GONE);
		LinearLayout ly2 = (LinearLayout)findViewById(R.id.linearlayout2);
		ly2.setVisibility(View.VISIBLE);
		
		String mDEPART =groupList.get(groupPosition).values().toString();
		mDEPART = mDEPART.substring(mDEPART.indexOf("科室:")+3,mDEPART.length()-1);
		// Parsed the same way as group rows but keyed on "人員:". The TextViews receive the raw
		// result, which may still end in ", 人員資料:…" until a comma cut trims it.
		String mUSERNAME =childList2D.get(groupPosition).get(childPosition).values().toString();
		mUSERNAME = mUSERNAME.substring(mUSERNAME.indexOf("人員:")+3,mUSERNAME.length()-1);
		String nDEPART =mDEPART;
		String nUSERNAME =mUSERNAME;
		TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
		mtextViewDataListDepart.setText(mDEPART);
		TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
		mtextViewDataListUser.setText(mUSERNAME);
		Spinner spinnerDataListXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mXtype = spinnerDataListXtype.getItemAtPosition(spinnerDataListXtype.getSelectedItemPosition()).toString();
		ListView ShowAllListView = (ListView)findViewById(R.id.myListViewDataList);
			
		if(mDEPART.indexOf(",") > -1) mDEPART=mDEPART.substring(0,mDEPART.indexOf(","));
		if(mDEPART.equals("無科室")) mDEPART="";
		if(mUSERNAME.indexOf(",") > -1) mUSERNAME=mUSERNAME.substring(0,mUSERNAME.indexOf(","));
		if(mUSERNAME.equals("無保管人")) mUSERNAME="";
		
		Cursor Okc = myToDoDB.selectDepartUserOk(mXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Ok=Okc.getCount();

		Log.i("selectDepartUserNot","772");
		Cursor c=myToDoDB.selectDepartUserNot(mXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Not=c.getCount();
		c.moveToFirst();
	    	        	
		CharSequence[] list = new CharSequence[total_Ok+total_Not];
		for (int i = 0; i < total_Not; i++){
			list[i]="未盤點:" + c.getString(c.getColumnIndex("XTYPE")).trim()+ ":" + c.getString(c.getColumnIndex("REGNO")) + " " + c.getString(c.getColumnIndex("NAME")).trim() + " " + c.getString(c.getColumnIndex("SPECIFI")).trim() + " 人員:" + c.getString(c.getColumnIndex("DEPART")).trim() + " " + c.getString(c.getColumnIndex("USERNAME")).trim() + " 地點:" + c.getString(c.getColumnIndex("PLACE")).trim() + " 購置:" + c.getString(c.getColumnIndex("BUYDATE")).trim() + " 年限:" + c.getString(c.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(c.getString(c.getColumnIndex("BUYDATE")).trim());
			c.moveToNext();  
		}//end for
		c.close();
		Okc.moveToFirst();
		for (int i = 0; i < total_Ok; i++){
			list[i+total_Not]="<已盤點:>" + Okc.getString(Okc.getColumnIndex("XTYPE")).trim()+ ":" + Okc.getString(Okc.getColumnIndex("REGNO")) + " " + Okc.getString(Okc.getColumnIndex("NAME")).trim() + " " + Okc.getString(Okc.getColumnIndex("SPECIFI")).trim() + " 人員:" + Okc.getString(Okc.getColumnIndex("DEPART")).trim() + " " + Okc.getString(Okc.getColumnIndex("USERNAME")).trim() + " 地點:" + Okc.getString(Okc.getColumnIndex("PLACE")).trim() + " 購置:" + Okc.getString(Okc.getColumnIndex("BUYDATE")).trim() + " 年限:" + Okc.getString(Okc.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(Okc.getString(Okc.getColumnIndex("BUYDATE")).trim());
			Okc.moveToNext();  
		}//end for
		Okc.close();
		String s="科室:" + nDEPART.trim() + " 人員:" + nUSERNAME.trim() + "　資料共:" + Integer.toString(total_Not + total_Ok) + "筆　未盤點:" + Integer.toString(total_Not) + "筆 　<已盤點:>" + Integer.toString(total_Ok) + "筆" ;

		// An empty query keeps every row, with unchecked records listed before checked ones.
		ArrayAdapter<String> adapter1 = _filter(mXtype,mDEPART.trim(),mUSERNAME.trim(),"");
		ShowAllListView.setAdapter(adapter1);
		// sv is first assigned here. The row click listener, which reads its query and calls
		// UPmyListViewDataList, is attached further down, so it only runs after sv is set.
		sv=(SearchView) findViewById(R.id.searchView1);
		// The search listener reads these fields instead of the TextViews, so searching stays on
		// the custodian chosen by this click until another child is clicked.
		_mDEPART = getVal(((TextView) findViewById(R.id.textViewDataListDepart)).getText().toString());
		_mUSERNAME = getVal(((TextView) findViewById(R.id.textViewDataListUser)).getText().toString());
		_spinnerXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		_mmXtype = _spinnerXtype.getItemAtPosition(_spinnerXtype.getSelectedItemPosition()).toString();//取第幾個選項值
		if(_mDEPART.equals("無科室")) _mDEPART="";
		if(_mUSERNAME.equals("無保管人")) _mUSERNAME="";

		// Besides refreshing the totals, this call passes _mDEPART and _mUSERNAME through getVal,
		// which leaves them as they are: they were cut at the first comma above, before the
		// placeholder checks, so the search listener below queries the names themselves.
		showallstatus();
		// Each change to the search text replaces the adapter with a freshly filtered one.
		// Returning false from both callbacks leaves the SearchView's default handling in place.
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String filterText) {
			ShowAllListView.setAdapter(_filter(_mmXtype,_mDEPART,_mUSERNAME,filterText));
			Log.i("ShowAllListView","816");
			return false;
		}
	});

	ShowAllListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	ShowAllListView.setTextFilterEnabled(true);								//啟動過濾功能
	// Row clicks toggle a record's check state through listviewOnItemClkLis.
	ShowAllListView.setOnItemClickListener(listviewOnItemClkLis);

	// While the record list shows, the bulk and return buttons appear and Exit is hidden; the
	// return button reverses this.
	Button ButtonDataListSignAll = (Button)findViewById(R.id.buttonDataListSignAll);
	ButtonDataListSignAll.setVisibility(View.VISIBLE);
	Button buttonDataListClearAll = (Button)findViewById(R.id.buttonDataListClearAll);
	buttonDataListClearAll.setVisibility(View.VISIBLE);
	Button ButtonReturn = (Button)findViewById(R.id.buttonSignReturn);
	ButtonReturn.setVisibility(View.VISIBLE);
	
	((Button)findViewById(R.id.buttonSignExit)).setVisibility(View.GONE);
	return false;
}
 
/**
 * Toggles the clicked record. An unchecked row is inserted with the current status text, and any
 * other row has its key deleted; both paths end by refreshing the list and the header.
 */
AdapterView.OnItemClickListener listviewOnItemClkLis=new AdapterView.OnItemClickListener(){
@Override
public void onItemClick(AdapterView<?> parent,View view, int position, long id){
  String mSelectText;

	Log.i("OnItemClickListener", Integer.toString(position));
	EditText mEditTextStatus = (EditText) findViewById(R.id.editTextDataListStatus);
	mSelectText =((TextView) view).getText().toString(); 
	String msgTitle="將此資料指定為已盤點 ??";
	if(!mSelectText.substring(0,4).equals("未盤點:")) msgTitle="將此資料寫入盤點狀況 ??";
	if(mEditTextStatus.getText().toString().equals("")){
		msgTitle = msgTitle + " 盤點狀況:空白"; 
	}else{
		msgTitle = msgTitle + " 盤點狀況:" + mEditTextStatus.getText().toString(); 
	}
	
	Spinner spinnerXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
	if(spinnerXtype.getSelectedItemPosition() == 1){
		
	}//end if
	// The key uses the mapped type code, as the bulk actions do, so a key written here can be
	// removed by either path.
	String mXtype = CommonUtilsNet.getXTYPE(String.valueOf(spinnerXtype.getSelectedItem()));
		
	SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
	String msggov_c = settings.getString(gov_c, "");
	String msggov_c1 = settings.getString(gov_c1, "");
	// The row text is parsed by position: "未盤點:" takes 4 characters, then come the type, a colon
	// at index 6 and REGNO at 7 to 13. So "未盤點:AB:1234567 …" yields REGNO "1234567" and type "AB"
	// for the toast. The offsets hold only when XTYPE has two characters and REGNO seven.
	if(mSelectText.substring(0,4).equals("未盤點:")){
		String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_" + mSelectText.substring(7,14);
		myToDoDB.insert(contents);
		myToDoDB.updateStatus(contents,mEditTextStatus.getText().toString());
		TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
		String  mDEPART = mtextViewDataListDepart.getText().toString();
		if(mDEPART.indexOf(",")>-1) mDEPART=mDEPART.substring(0,mDEPART.indexOf(","));
		TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
		String  mUSERNAME = mtextViewDataListUser.getText().toString();
		if(mUSERNAME.indexOf(",")>-1) mUSERNAME=mUSERNAME.substring(0,mUSERNAME.indexOf(","));
		Spinner spinnerDataListXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mmXtype = spinnerDataListXtype.getItemAtPosition(spinnerDataListXtype.getSelectedItemPosition()).toString();
		ListView ShowAllListView = (ListView)findViewById(R.id.myListViewDataList);
				
		// The placeholder labels become empty strings for the queries, so the header below shows
		// blanks for them.
		if(mDEPART.equals("無科室")) mDEPART="";
		if(mUSERNAME.equals("無保管人")) mUSERNAME="";
		Cursor Okc = myToDoDB.selectDepartUserOk(mmXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Ok=Okc.getCount();
					
		Log.i("selectDepartUserNot","914");
		Cursor c=myToDoDB.selectDepartUserNot(mmXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Not=c.getCount();
		c.moveToFirst();
			
		CharSequence[] list = new CharSequence[total_Ok+total_Not];
		for (int i = 0; i < total_Not; i++){
			list[i]="未盤點:" + c.getString(c.getColumnIndex("XTYPE")).trim()+ ":" + c.getString(c.getColumnIndex("REGNO")) + " " + c.getString(c.getColumnIndex("NAME")).trim() + " " + c.getString(c.getColumnIndex("SPECIFI")).trim() + " 人員:" + c.getString(c.getColumnIndex("DEPART")).trim() + " " + c.getString(c.getColumnIndex("USERNAME")).trim() + " 地點:" + c.getString(c.getColumnIndex("PLACE")).trim() + " 購置:" + c.getString(c.getColumnIndex("BUYDATE")).trim() + " 年限:" + c.getString(c.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(c.getString(c.getColumnIndex("BUYDATE")).trim());
			c.moveToNext();  
		}//end for
		c.close();
		Okc.moveToFirst();
		for (int i = 0; i < total_Ok; i++){
			list[i+total_Not]="<已盤點:>" + Okc.getString(Okc.getColumnIndex("XTYPE")).trim()+ ":" + Okc.getString(Okc.getColumnIndex("REGNO")) + " " + Okc.getString(Okc.getColumnIndex("NAME")).trim() + " " + Okc.getString(Okc.getColumnIndex("SPECIFI")).trim() + " 人員:" + Okc.getString(Okc.getColumnIndex("DEPART")).trim() + " " + Okc.getString(Okc.getColumnIndex("USERNAME")).trim() + " 地點:" + Okc.getString(Okc.getColumnIndex("PLACE")).trim() + " 購置:" + Okc.getString(Okc.getColumnIndex("BUYDATE")).trim() + " 年限:" + Okc.getString(Okc.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(Okc.getString(Okc.getColumnIndex("BUYDATE")).trim());
			Okc.moveToNext();  
		}//end for
		Okc.close();
		String s="科室:" + mDEPART.trim() + " 人員:" + mUSERNAME.trim() + "　資料共:" + Integer.toString(total_Not + total_Ok) + "筆　未盤點:" + Integer.toString(total_Not) + "筆 　<已盤點:>" + Integer.toString(total_Ok) + "筆" ;
			
		mTxtResult.setText(s);
			
		// The current search text is applied again, so an active filter survives the refresh.
		ShowAllListView.setAdapter(_filter(mmXtype,mDEPART.trim(),mUSERNAME.trim(),sv.getQuery().toString()));

		Toast.makeText(SignActivity.this,  mSelectText.substring(0,4) + " "+  mSelectText.substring(4,6) + " "+  mSelectText.substring(7,14) + " 寫入已盤點 完成",Toast.LENGTH_LONG).show();
	}else{
		//取消已盤點
		String contents=CommonUtilsNet.getCityUrl(msgcityname) + "/Form/ShowQc.aspx?id=" + msggov_c + "_" + msggov_c1 + "_" + mXtype + "_";
					
		// Checked rows start with the 6-character "<已盤點:>", so the type sits at 6 to 7, a colon at
		// 8 and REGNO at 9 to 15; rows without that prefix use the unchecked offsets.
		if(mSelectText.indexOf("<已盤點:>")>-1){
			contents = contents + mSelectText.substring(9,16);
		}else{
			contents = contents + mSelectText.substring(7,14);
		}
		Log.e("contents",contents);
		// Only the key is deleted here; unlike the clear-all action, the status text is not reset.
		myToDoDB.deleteOkScan(contents);
		Toast.makeText(SignActivity.this,  mSelectText.substring(6,8) + " "+ mSelectText.substring(9,16) + " 取消盤點 完成",Toast.LENGTH_LONG).show();
	}//end if
	// Runs after either branch, rebuilding the list with the search text and recounting the
	// header.
	UPmyListViewDataList(position);
	}
};
	
/**
 * Rebuilds the record list for the current custodian with the current search text, then counts
 * checked and unchecked records for the header. The placeholder labels are blanked first, so they
 * show as empty in the header.
 */
public void UPmyListViewDataList(int _position){
		TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
		String  mUSERNAME = mtextViewDataListUser.getText().toString();
		if(mUSERNAME.indexOf(",") > -1) mUSERNAME=mUSERNAME.substring(0,mUSERNAME.indexOf(","));
		
		TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
		String  mDEPART = mtextViewDataListDepart.getText().toString();
		if(mDEPART.indexOf(",") > -1) mDEPART=mDEPART.substring(0,mDEPART.indexOf(","));
		
		Spinner spinnerDataListXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String  mmXtype = spinnerDataListXtype.getItemAtPosition(spinnerDataListXtype.getSelectedItemPosition()).toString();
		
		if(mDEPART.equals("無科室")) mDEPART="";
		if(mUSERNAME.equals("無保管人")) mUSERNAME="";
		
		ListView ShowAllListView = (ListView)findViewById(R.id.myListViewDataList);
		ShowAllListView.setAdapter(_filter(mmXtype,mDEPART.trim(),mUSERNAME.trim(),sv.getQuery().toString()));
		
		Cursor Okc = myToDoDB.selectDepartUserOk(mmXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Ok=Okc.getCount();
		Okc.close();
		
		Cursor Noc = myToDoDB.selectDepartUserNot(mmXtype.trim(),mDEPART.trim(),mUSERNAME.trim());
		int total_Not=Noc.getCount();
		Noc.close();
		
		String s="科室:" + mDEPART.trim() + " 人員:" + mUSERNAME.trim() + "　資料共:" + Integer.toString(total_Not + total_Ok) + "筆　未盤點:" + Integer.toString(total_Not) + "筆 　<已盤點:>" + Integer.toString(total_Ok) + "筆" ;
		mTxtResult.setText(s);

}//end public void UPmyListViewDataList(){

/**
 * Builds one display line per record for one type, department and custodian: unchecked records
 * first, then checked ones. It keeps the lines that contain _Query. The match is a case-sensitive
 * substring test over the whole line, so a query can hit any field, such as place or purchase
 * date. An empty query keeps every line, because every string contains "".
 */
public ArrayAdapter<String> _filter(String _mmXtype,String _mDEPART,String _mUSERNAME,String _Query){
	String _s="";
	ArrayList<String>_arr=new ArrayList<String>();
	Cursor _cNot=myToDoDB.selectDepartUserNot(_mmXtype,_mDEPART,_mUSERNAME);
	_cNot.moveToFirst();
	for(int i=0;i<_cNot.getCount();i++){
		// Field order matters: prefix, type, colon, REGNO, then name and spec, followed by
		// labelled custodian, place, purchase date, service life and the years in use from
		// useyear(BUYDATE). The row click handler reads the type and REGNO by character position.
		_s="未盤點:" + _cNot.getString(_cNot.getColumnIndex("XTYPE")).trim()+ ":" + _cNot.getString(_cNot.getColumnIndex("REGNO")) + " " + _cNot.getString(_cNot.getColumnIndex("NAME")).trim() + " " + _cNot.getString(_cNot.getColumnIndex("SPECIFI")).trim() + " 人員:" + _cNot.getString(_cNot.getColumnIndex("DEPART")).trim() + " " + _cNot.getString(_cNot.getColumnIndex("USERNAME")).trim() + " 地點:" + _cNot.getString(_cNot.getColumnIndex("PLACE")).trim() + " 購置:" + _cNot.getString(_cNot.getColumnIndex("BUYDATE")).trim() + " 年限:" + _cNot.getString(_cNot.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(_cNot.getString(_cNot.getColumnIndex("BUYDATE")).trim());
		if(_s.contains(_Query)){
			_arr.add(_s);
		}else if(_Query.equals("")){
			_arr.add(_s);
		}//end if
		_cNot.moveToNext();  
	}//end for
	_cNot.close();

	Cursor _cOk=myToDoDB.selectDepartUserOk(_mmXtype,_mDEPART,_mUSERNAME);
	_cOk.moveToFirst();
	for (int i1 = 0; i1 < _cOk.getCount(); i1++){
		_s="<已盤點:>" + _cOk.getString(_cOk.getColumnIndex("XTYPE")).trim()+ ":" + _cOk.getString(_cOk.getColumnIndex("REGNO")) + " " + _cOk.getString(_cOk.getColumnIndex("NAME")).trim() + " " + _cOk.getString(_cOk.getColumnIndex("SPECIFI")).trim() + " 人員:" + _cOk.getString(_cOk.getColumnIndex("DEPART")).trim() + " " + _cOk.getString(_cOk.getColumnIndex("USERNAME")).trim() + " 地點:" + _cOk.getString(_cOk.getColumnIndex("PLACE")).trim() + " 購置:" + _cOk.getString(_cOk.getColumnIndex("BUYDATE")).trim() + " 年限:" + _cOk.getString(_cOk.getColumnIndex("YERLMT")).trim() + " 已用年限:" + myToDoDB.useyear(_cOk.getString(_cOk.getColumnIndex("BUYDATE")).trim());
		if(_s.contains(_Query)){
			_arr.add(_s);
		}else if(_Query.equals("")){
			_arr.add(_s);
		}//end if
	_cOk.moveToNext();
	}//
	_cOk.close();

	// Each call returns a new adapter built from its own list, so callers replace the ListView's
	// adapter rather than filtering an existing one.
	return new ArrayAdapter<String>(SignActivity.this, android.R.layout.simple_list_item_single_choice,_arr);
}//end public ArrayAdapter<String> _filter

/**
 * Fills the status text field from the preset spinner. A blank item leaves the field unchanged,
 * "自訂" empties it so a custom status can be typed, and any other item is copied in as it is. Bulk
 * check-in and row clicks store this field through updateStatus.
 */
public class MyOnItemSelectedListener implements OnItemSelectedListener {
  @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		EditText mEditTextStatus = (EditText) findViewById(R.id.editTextDataListStatus);
    if(!parent.getItemAtPosition(pos).toString().equals("")){
			if(parent.getItemAtPosition(pos).toString().equals("自訂")){
					mEditTextStatus.setText("");
			}else{
					mEditTextStatus.setText(parent.getItemAtPosition(pos).toString());
			}//end if
		}//end if
  }
  @Override
	public void onNothingSelected(AdapterView<?> parent) {
			
	}
}//

			
}
