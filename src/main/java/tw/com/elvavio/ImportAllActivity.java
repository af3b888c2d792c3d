package tw.com.elvavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One screen for the whole download. Widgets found in onCreate are shared with listeners and
 * worker threads through fields and final locals.
 */
public class ImportAllActivity extends Activity {
	private WifiManager mWiFiManager01;
	private ProgressBar mProgressBar01;
	private EditText meditTextYear;
	private EditText meditTextName;
	private TextView mtextViewYear;
	private TextView mtextViewTimes;
	private RadioGroup mradioGroupXType;
	private TextView mtextViewImportName;
	private Button mButtonImport;
	private ToDoDB myToDoDB;
	private String msgcityname;
	/**
	 * Reused by the probe thread to show the network failure alert. It is built once in onCreate
	 * before that thread starts.
	 */
	private AlertDialog.Builder dialog;
	/**
	 * Set to true when an import is confirmed; it is read only for logging.
	 */
	public boolean boolHasRec;
	/**
	 * Name of the preference file; the fields below are the keys read from it or written to it.
	 */
	private String SETTING_PREF="SETTING_Pref";
	private String cityname="cityname";
	private String gov_c="gov_c";
	private String gov_c1="gov_c1";
	private String gov="gov";
	private String year="year";
	private String times="times";
	private String orgtimes="";
	public RadioGroup ImpRadioGroupImportStyle;
    
	 /**
	  * Reads settings, sets up every widget and listener, and starts the reachability probe and
	  * the first count lookup. Work after the missing-unit dialog still runs, because showing a
	  * dialog does not stop onCreate.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.importall);
	        // Keeps the soft keyboard closed when the screen opens.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);        		
				
			//讀取系統設定值							
			SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
						// An empty string here means no unit has been chosen in system settings.
						msgcityname = settings.getString(cityname,"");
			String	mgov = settings.getString(gov,"");
			orgtimes = settings.getString(times,"");
			 // Only offers a way back to settings. SystemActivity is resolved by name in this
			 // class's package, and a lookup failure is only printed.
			 if(msgcityname.equals("")){
		            AlertDialog.Builder builder = new AlertDialog.Builder(ImportAllActivity.this);
		            builder.setTitle("請重回到" + "系統設定指定");
		            builder.setMessage("目前沒有設定機關");
		            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int which) {
		            			//準備要啟動的Activity
		            			Intent intent;
								try {
									intent = new Intent(ImportAllActivity.this, Class.forName(getClass().getPackage().getName() + ".SystemActivity"));
									startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
		            		}});
		            builder.show();
			 }
			// The unit name is shown only when both the host and the name are stored.
			if (!msgcityname.equals("") && !mgov.equals("")){
				TextView mTextViewGov = (TextView) findViewById(R.id.textViewGov);
				mTextViewGov.setText(mgov);
			}
			  // For this one stored host the port 81 is appended, so every URL built later
			  // includes it.
			  if (msgcityname.equals("assets.city.example")){
				msgcityname="assets.city.example:81";
			}
			  Log.i("msgcityname", msgcityname);     
	       
	        
	        
	        meditTextYear = (EditText) findViewById(R.id.editTextYear);
			// Takes the first four characters of the "yyyy-MM-dd ..." string, which are the year,
			// and subtracts 1911. The result is the default year that is sent to the server and
			// stored with each row.
			meditTextYear.setText(Integer.toString(Integer.parseInt(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString().substring(0,4))-1911));
			mtextViewYear = (TextView) findViewById(R.id.textViewYear);
			mtextViewTimes = (TextView) findViewById(R.id.textViewTimes);
			mradioGroupXType = (RadioGroup) findViewById(R.id.radioGroupXType);
			mtextViewImportName = (TextView) findViewById(R.id.textViewImportName);
			meditTextName = (EditText) findViewById(R.id.editTextName);	
			// These spinners are final so the anonymous listeners and threads below can capture
			// them.
			final Spinner spinnerFixChk = (Spinner) findViewById(R.id.spinnerFixChk);
			final Spinner spinnerImportStyle = (Spinner) findViewById(R.id.spinnerImportStyle);
			final Spinner mSpinnerSystemDepart = (Spinner) findViewById(R.id.SpinnerSystemDepart);
			final Spinner mSpinnerSystemPlace = (Spinner) findViewById(R.id.SpinnerSystemPlace);			
			
			// Switches the form between the two import modes. Android also calls this once for the
			// first selection, so one branch runs when the screen is laid out.
			spinnerImportStyle.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			        
			        LinearLayout linearlayoutselect = (LinearLayout) findViewById(R.id.linearlayoutselect);	
			        LinearLayout linearlayoutyeartime = (LinearLayout) findViewById(R.id.linearlayoutyeartime);	
			        // Multi-person download: shows the year and count row, loads the counts
			        // already on the server, and resets every filter. The import then sends the
			        // radio0 type, an empty name and no department or place.
			        if(parent.getItemAtPosition(position).toString().equals("多人盤點下載")){
			        	spinnerFixChk.setVisibility(View.INVISIBLE);
			            linearlayoutselect.setVisibility(View.INVISIBLE);	
			            linearlayoutyeartime.setVisibility(View.VISIBLE);	
			            oldServerYearTimes();
			            spinnerFixChk.setSelection(0,true);	
			            mSpinnerSystemDepart.setSelection(0,true);
			            mSpinnerSystemPlace.setSelection(0,true);
						mradioGroupXType.check(R.id.radio0);	
						meditTextName.setText("");				
			        }else{
			        	spinnerFixChk.setVisibility(View.VISIBLE);
			            linearlayoutselect.setVisibility(View.INVISIBLE);	
			            linearlayoutyeartime.setVisibility(View.INVISIBLE);	
			            serverYearTimes();
			        }

			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
			
			// Chooses between a plain periodic count and a filtered one. Filtering loads the
			// department and place lists from the server.
			spinnerFixChk.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			         
			        LinearLayout linearlayoutselect = (LinearLayout) findViewById(R.id.linearlayoutselect); 	         
			        // A periodic count clears every filter so none is sent with the import.
			        if(parent.getItemAtPosition(position).toString().equals("定期盤點")){
			            linearlayoutselect.setVisibility(View.INVISIBLE);
						mradioGroupXType.check(R.id.radio0);	
			            mSpinnerSystemDepart.setSelection(0,true);	
			            mSpinnerSystemPlace.setSelection(0,true);
						meditTextName.setText("");
			        }else{
			        	// Hides the keyboard first, because the filter area has the name text box.
			        	linearlayoutselect.setVisibility(View.VISIBLE);	
			        	InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
			                    InputMethodManager.HIDE_NOT_ALWAYS);
			        	new Thread() {
				            // result and json are fields of the thread, not locals, so the
				            // Runnable posted to the UI thread can read json after run() assigns
				            // it.
				            private String result;
							private JSONArray json;

				            @Override
				            public void run() {
				              try {  
				  				//讀取系統設定值							
				  				SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
				  							String	mgov_c = settings.getString(gov_c,"");
				  				String	mgov_c1 = settings.getString(gov_c1,"");
				                	
				            	  // Posts the two unit codes from preferences as a UTF-8 form. The
				            	  // reply must be a JSON array of objects that each have a DEPART
				            	  // string.
				            	  HttpPost request = new HttpPost("http://" + msgcityname + "/Form/GetAndroidDepart.aspx");
				            
				                //請求需要透過httprequest的setentity方法，像表單一樣提交，需要用namevaluepair來裝參數，
				                //然後再通過urlencodedformentity來包裝
				                //組合NameValuePair
				                	List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
									params.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
									request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));   
								// 取得HttpResponse
				                HttpResponse response = new DefaultHttpClient().execute(request);
									// 取出回應字串
									result = EntityUtils.toString(response.getEntity());
									// 設定清單資料
									  json = new JSONArray(result);
									  // Adapters may only be changed on the UI thread, so the
									  // parsed array is handed over here.
									  runOnUiThread(new Runnable() {
							                    public void run() {
							            try {
							                Spinner mSpinnerSystemDepart = (Spinner) findViewById(R.id.SpinnerSystemDepart);
							                // An empty array leaves the spinner as it was.
							                // Otherwise names[i] takes the DEPART value of object
							                // i, for i from 0 to length-1.
							                if (json.length()>0){
							                	String names[] = new String[json.length()];
						                    	for(int i = 0 ; i <= json.length()-1 ; i++){
						                    		names[i] = json.getJSONObject(i).getString("DEPART");
						                    	}							                	
							                    mSpinnerSystemDepart.setEnabled(true);
							                    mSpinnerSystemDepart.setSelection(0);
							                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImportAllActivity.this,  android.R.layout.simple_spinner_item ,  names);
								                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							                	mSpinnerSystemDepart.setAdapter(adapter);
							                	mSpinnerSystemDepart.setPrompt("請選擇(空白為全部)");					                	
							                }
										}catch (JSONException e) {
							                e.printStackTrace();
							            }
									  }});
							} catch (IOException e) {
								// Network and parse failures are only printed, and the spinner
								// keeps its old contents.
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} 
				            }
    
				        }.start();
				        
				        // Loads the place list in the same way but reads PLACE. It runs at the
				        // same time as the department thread, and either may finish first.
				        new Thread() {
				            private String result;
							private JSONArray json;

				            @Override
				            public void run() {
				              try {  
				  				//讀取系統設定值							
				  				SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
				  							String	mgov_c = settings.getString(gov_c,"");
				  				String	mgov_c1 = settings.getString(gov_c1,"");
	
				            	  HttpPost request = new HttpPost("http://" + msgcityname + "/Form/GetAndroidPlace.aspx");
				            
				                //請求需要透過httprequest的setentity方法，像表單一樣提交，需要用namevaluepair來裝參數，
				                //然後再通過urlencodedformentity來包裝
				                //組合NameValuePair
				                	List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
									params.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
									request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));   
								// 取得HttpResponse
				                HttpResponse response = new DefaultHttpClient().execute(request);
									// 取出回應字串
									result = EntityUtils.toString(response.getEntity());
									// 設定清單資料
									  json = new JSONArray(result);
									  runOnUiThread(new Runnable() {
							                    public void run() {
							            try {
							                Spinner mSpinnerSystemPlace = (Spinner) findViewById(R.id.SpinnerSystemPlace);
							                if (json.length()>0){
							                	String names[] = new String[json.length()];
						                    	for(int i = 0 ; i <= json.length()-1 ; i++){
						                    		names[i] = json.getJSONObject(i).getString("PLACE");
						                    	}							                	
							                    mSpinnerSystemPlace.setEnabled(true);
							                    mSpinnerSystemPlace.setSelection(0);
							                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImportAllActivity.this,  android.R.layout.simple_spinner_item ,  names);
								                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							                	mSpinnerSystemPlace.setAdapter(adapter);
							                	mSpinnerSystemPlace.setPrompt("請選擇(空白為全部)");					                	
							                }
										}catch (JSONException e) {
							                e.printStackTrace();
							            }
									  }});
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} 
				            }
    
				        }.start();
			        }
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
			
			// Category boxes 3 to 7; their digits form the TextBoxNum filter.
			final CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3); 	
			final CheckBox checkBox4 = (CheckBox) findViewById(R.id.checkBox4); 
			final CheckBox checkBox5 = (CheckBox) findViewById(R.id.checkBox5); 
			final CheckBox checkBox6 = (CheckBox) findViewById(R.id.checkBox6); 
			final CheckBox checkBox7 = (CheckBox) findViewById(R.id.checkBox7); 
			mButtonImport = (Button)findViewById (R.id.ButtonStartImport);
	    	// The button and the year, count, type and name inputs stay hidden or disabled until
	    	// the probe below reports the host reachable.
	    	mButtonImport.setEnabled(false);
	    	meditTextYear.setVisibility(View.GONE);
	    	mtextViewYear.setVisibility(View.GONE);
	    	mtextViewTimes.setVisibility(View.GONE);
	    	this.mradioGroupXType.setVisibility(View.GONE);
	    	this.mtextViewImportName.setVisibility(View.GONE);
	    	this.meditTextName.setVisibility(View.GONE);
	    	dialog = new AlertDialog.Builder(ImportAllActivity .this);
	    	//線程不能更新ui,會出現角你程及主線程,所以開runon,必需先開new Thread or其他方式
	    	new Thread(new Runnable() {
	    		
	    		@Override
	    			public void run() {
	    			
	    		       // Probes the bare host off the UI thread, because a network call on the
	    		       // main thread is not allowed.
	    		       String urlString = "http://" + msgcityname;
	    		       if (CommonUtilsNet.isHttpUrlAvailable(urlString)) { 
	    		    	   runOnUiThread(new Runnable() {
		    			 	   		public void run() {
				    			 	 // Reachable: enables import and shows the inputs hidden
				    			 	 // above.
				    			 	 mButtonImport.setEnabled(true);
			    				   	 meditTextYear.setVisibility(View.VISIBLE);
			    				     mtextViewYear.setVisibility(View.VISIBLE);
			    				     mtextViewTimes.setVisibility(View.VISIBLE);
			    				     mradioGroupXType.setVisibility(View.VISIBLE);
			    				     mtextViewImportName.setVisibility(View.VISIBLE);
			    			    	 meditTextName.setVisibility(View.VISIBLE);
				    		}});
		    		} else { 
		    			runOnUiThread(new Runnable() {
		    			 	   		public void run() {
					    			 	// Unreachable: the import button stays disabled unless
					    			 	// oldServerYearTimes enables it later.
					    			 	dialog.setTitle("網路不通無法匯入!!");
					    			 	dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog,int which) {
								                } 
								        });
					    			 	dialog.show();
				    		}});
		    		} 
		       
	    }
	}).start();
	   
	    mWiFiManager01 = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	    // Fills the count spinner with the next new count before the user picks a mode.
	    serverYearTimes();		

	    mProgressBar01 = (ProgressBar) findViewById(R.id.progressBar1);	      	     
        mProgressBar01.setIndeterminate(false);
	    myToDoDB = new ToDoDB(this);
		// Needs at least one category box. It then asks for confirmation and runs the download on
		// a worker thread.
		mButtonImport.setOnClickListener((new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
		    		   		    		

		    		 Log.i("mSpinnerSystemDepart.getVisibility()", String.valueOf(mSpinnerSystemDepart.getVisibility())); 
		    		 Log.i("mSpinnerSystemDepart.getSelectedItemPosition()", String.valueOf(mSpinnerSystemDepart.getSelectedItemPosition())); 
		    		 Log.e("XXXXX", "Test");
					    		if(checkBox3.isChecked() || checkBox4.isChecked() || checkBox5.isChecked() || checkBox6.isChecked() || checkBox7.isChecked()){			    			
		    				   // Only the positive button starts the import; the negative button
		    				   // just closes the dialog.
		    				   new AlertDialog.Builder(ImportAllActivity.this)
							         .setTitle(R.string.app_import_title)
							         .setMessage(R.string.app_import_msg)
							         .setPositiveButton(R.string.str_ok,
							            new DialogInterface.OnClickListener() {
							               
							               @Override
							               public void onClick(DialogInterface dialog,
							                     int which) {
							            	  boolHasRec = true;
							            	  
											    	  // The bar runs from 0 to 100 and is advanced by
											    	  // percent after each inserted row.
											    	  mProgressBar01.setVisibility(ProgressBar.VISIBLE);
											    	  mProgressBar01.setMax(100);
											    	  mProgressBar01.setProgress(0);			    	
											    		         
									            
									        new Thread() {
									            private String result;
												private JSONArray json;
												
									            @Override
									            public void run() {
									              try {         
									            	super.run();
									            	Spinner spinnerTimes = (Spinner) findViewById(R.id.spinnertTimes);	            		   
						            				// The chosen count is taken as text. Later it is
						            				// parsed to an int for each row and saved as text in
						            				// preferences.
						            				String mTimes=String.valueOf(spinnerTimes.getItemAtPosition(spinnerTimes.getSelectedItemPosition()));
									  				//讀取系統設定值			
									  				SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
									  							  String	mgov_c = settings.getString(gov_c,"");
									  				  String	mgov_c1 = settings.getString(gov_c1,"");
									  				  EditText meditTextName = (EditText) findViewById(R.id.editTextName);	  	
									  				// "全部" is the type sent unless mode 0 finds a
									  				// checked radio button, whose label is then sent as
									  				// the type.
									  				String mXtype = "全部";
									  				if (spinnerImportStyle.getSelectedItemId() == 0){
									  			    RadioButton mRadio0;
									  			    RadioButton mRadio1;
									  			    RadioButton mRadio2;							  			    
									  				mRadio0 = (RadioButton)findViewById(R.id.radio0);
									  				mRadio1 = (RadioButton)findViewById(R.id.radio1);
									  				mRadio2 = (RadioButton)findViewById(R.id.radio2);
									  				if (mRadio0.isChecked()) {
									  					mXtype = mRadio0.getText().toString();
									  				} else if (mRadio1.isChecked()) {
									  					mXtype = mRadio1.getText().toString();
									  				} else if (mRadio2.isChecked()) {
									  					mXtype = mRadio2.getText().toString();
									  				}
									  				}else if (spinnerImportStyle.getSelectedItemId() == 1){
									  					 mTimes = String.valueOf(spinnerTimes.getItemAtPosition(spinnerTimes.getSelectedItemPosition()));
									  					 mXtype = "全部";
									  				}
									  				// Joins the digits of the checked boxes in order.
									  				// For example, boxes 3 and 5 checked give "35", and
									  				// all five give "34567".
									  				String mNum = "";
					                    			   
									                    			   if (checkBox3.isChecked())
									                    				   mNum = mNum + "3";
									                    			   if (checkBox4.isChecked())
									                    				   mNum = mNum + "4";
									                    			   if (checkBox5.isChecked())
									                    				   mNum = mNum + "5";
									                    			   if (checkBox6.isChecked())
									                    				   mNum = mNum + "6";
									                    			   if (checkBox7.isChecked())
									                    				   mNum = mNum + "7";
									                    			   Log.i("mNum:", mNum.trim());   	
									                			        
									                			        Spinner mSpinnerSystemDepart = (Spinner) findViewById(R.id.SpinnerSystemDepart);	
									                					 
									                					 String mDepart = ""; 
									                					 String mPlace = "";  
									                					 Log.i("mSpinnerSystemDepart.getVisibility()", String.valueOf(mSpinnerSystemDepart.getVisibility())); 
									                					 Log.i("mSpinnerSystemDepart.getSelectedItemPosition()", String.valueOf(mSpinnerSystemDepart.getSelectedItemPosition())); 
									                					 // The department is sent only when the spinner has a
									                					 // selection and its own visibility flag is VISIBLE.
									                					 // Otherwise an empty string is posted.
									                					 if (mSpinnerSystemDepart.getSelectedItemPosition()!=-1 && mSpinnerSystemDepart.getVisibility()==View.VISIBLE)
									                					   		mDepart =  mSpinnerSystemDepart.getItemAtPosition(mSpinnerSystemDepart.getSelectedItemPosition()).toString(); 
									                	                  if (mSpinnerSystemPlace.getSelectedItemPosition()!=-1 && mSpinnerSystemPlace.getVisibility()==View.VISIBLE)
									                	                	   mPlace =  mSpinnerSystemPlace.getItemAtPosition(mSpinnerSystemPlace.getSelectedItemPosition()).toString(); 
									                	                  
									            	  // Posts seven form fields, all trimmed except the
									            	  // unit codes. The reply is a JSON array with one
									            	  // object per record.
									            	  HttpPost request = new HttpPost("http://" + msgcityname + "/Form/GetDataTable.aspx");
									            
									                //請求需要透過httprequest的setentity方法，像表單一樣提交，需要用namevaluepair來裝參數，
									                //然後再通過urlencodedformentity來包裝
									                //組合NameValuePair
									                	List<NameValuePair> params = new ArrayList<NameValuePair>();
														params.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
														params.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
														params.add(new BasicNameValuePair("TextBoxXtype", mXtype.trim()));
														params.add(new BasicNameValuePair("TextBoxName", meditTextName.getText().toString().trim()));
														params.add(new BasicNameValuePair("TextBoxDepart", mDepart.trim()));
														params.add(new BasicNameValuePair("TextBoxPlace", mPlace.trim()));
														params.add(new BasicNameValuePair("TextBoxNum", mNum.trim()));
														request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));   
													// 取得HttpResponse
									                    HttpResponse response = new DefaultHttpClient().execute(request);
									                    // 取出回應字串
									                    result = EntityUtils.toString(response.getEntity());
									                    // 設定清單資料
									                    json = new JSONArray(result);
									                    
									                    Log.i("GetDataTable", spinnerImportStyle.getItemAtPosition((int) spinnerImportStyle.getSelectedItemId()) + (String.valueOf(spinnerImportStyle.getSelectedItemId())) + "json.length()=" + (String.valueOf(json.length()))); 
									                    // An empty reply leaves both tables untouched and
									                    // shows the "no data" alert from the else branch.
									                    if (json.length()>0){
									                    	 EditText meditTextYear = (EditText) findViewById(R.id.editTextYear);	   
									                    	// 年度, 次數不是數字時在清空前就停止
									                    	int iYear = Integer.parseInt(meditTextYear.getText().toString()), iTimes = Integer.parseInt(mTimes);
									                    	// In mode 0 clearall runs first. clearOrg runs in
									                    	// both modes before any insertOrg in the loop below.
									                    	if (spinnerImportStyle.getSelectedItemId() == 0){
									                    		//將原來的先清空
									                    		myToDoDB.clearall();
									                    	}
									                    	myToDoDB.clearOrg();
									                    for(int i = 0 ; i <= json.length()-1 ; i++){
									                      if (!Thread.currentThread().isInterrupted()) {
									                    	  mProgressBar01.setVisibility(ProgressBar.VISIBLE);
													    	  mProgressBar01.setMax(100);
													    	  // Percent of rows done, in integer math. For
													    	  // example, with 3 rows the bar shows 33, 66 and then
													    	  // 100.
													    	  mProgressBar01.setProgress((i + 1) * 100 / json.length());
									                      }
									                      // Each row's NUM1 and NUM2 are trimmed and joined
									                      // with "-", so " A1" and "7 " become "A1-7". REGNO
									                      // is read as an int, and a missing key throws
									                      // JSONException, which ends the import.
									                      if (spinnerImportStyle.getSelectedItemId() == 0){
									                    	  myToDoDB.insertOrg(json.getJSONObject(i).getInt("REGNO"),json.getJSONObject(i).getString("XTYPE"),(json.getJSONObject(i).getString("NUM1").trim())+"-"+(json.getJSONObject(i).getString("NUM2").trim()),json.getJSONObject(i).getString("NAME1"),json.getJSONObject(i).getString("SPECIFI"),json.getJSONObject(i).getString("UNIT"),json.getJSONObject(i).getString("ENTERDATE"),json.getJSONObject(i).getString("BUYDATE"),json.getJSONObject(i).getString("DEPART"),json.getJSONObject(i).getString("USERNAME"),json.getJSONObject(i).getString("PLACE"),json.getJSONObject(i).getString("Image"), iYear, iTimes);
									                      }else{
									                    	  myToDoDB.insertOrg(json.getJSONObject(i).getInt("REGNO"),json.getJSONObject(i).getString("XTYPE"),(json.getJSONObject(i).getString("NUM1").trim())+"-"+(json.getJSONObject(i).getString("NUM2").trim()),json.getJSONObject(i).getString("NAME1"),json.getJSONObject(i).getString("SPECIFI"),json.getJSONObject(i).getString("UNIT"),json.getJSONObject(i).getString("ENTERDATE"),json.getJSONObject(i).getString("BUYDATE"),json.getJSONObject(i).getString("DEPART"),json.getJSONObject(i).getString("USERNAME"),json.getJSONObject(i).getString("PLACE"),json.getJSONObject(i).getString("Image"), iYear, iTimes);
									                      }
									                      // After the last insert the summary compares the
									                      // server's row count with the rows selectOrg now
									                      // returns. It then closes the cursor.
									                      if (i==json.length()-1){
									                           runOnUiThread(new Runnable() {
									                           		  public void run() {		                           
									                           			  	   AlertDialog.Builder builder = new AlertDialog.Builder(ImportAllActivity.this);
										                                       Cursor c = myToDoDB.selectOrg();
										                                       builder.setMessage(json.length() + "總筆資料    匯入完成 " + c.getCount() + "筆資料");
															                   c.close();
															                   builder.setPositiveButton("確定", null);
															                   builder.show();
									                           		  }
									                           	  });
									                     }					                    	  
									                    }
									                    if (spinnerImportStyle.getSelectedItemId() == 1){//多了多單元要執行的
										                    try {
																	    HttpPost oldrequest = new HttpPost("http://" + msgcityname + "/Form/GetAndroidCheckYearData.aspx");
																	    //組合NameValuePair
																		List<NameValuePair> oldparams = new ArrayList<NameValuePair>();
																		oldparams.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
																		oldparams.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
																		oldparams.add(new BasicNameValuePair("TextBoxYear", meditTextYear.getText().toString()));
																		oldparams.add(new BasicNameValuePair("TextBoxTimes", mTimes));
																		oldrequest.setEntity(new UrlEncodedFormEntity(oldparams, HTTP.UTF_8));
																		
											                            // 取出回應字串
											                            result = EntityUtils.toString(new DefaultHttpClient().execute(oldrequest).getEntity());
											                            // 設定清單資料
											                            JSONArray jsoncheck = new JSONArray(result);
											                            
											   
											                            Log.i("GetAndroidCheckYearData", "Times" + mTimes + "json.length()=" + (String.valueOf(jsoncheck.length()))); 
											                            // The table is cleared only when records come back.
											                            // An empty reply keeps its old entries.
											                            if(jsoncheck.length()>0){
											                            	Log.i("GetAndroidCheckYearData", "boolHasRec=" + (String.valueOf(boolHasRec))); 
											                            	  myToDoDB.clearall();
											                              for(int i2 = 0 ; i2 <= jsoncheck.length()-1 ; i2++){
											                            	  String mXtype1 = "0";
											                            	  // The type digit is "1" for "物品" and "0" otherwise.
											                            	  // For example, GOV_C "A", GOV_C1 "B", XTYPE "物品" and
											                            	  // REGNO 12 give id=A_B_1_12.
											                            	  if (jsoncheck.getJSONObject(i2).getString("XTYPE").trim().equals("物品")){
											                            		  mXtype1 ="1";
											                            	  }
											                            	  String contents = "http://"+msgcityname+"/Form/ShowQc.aspx?id="+jsoncheck.getJSONObject(i2).getString("GOV_C").trim()+"_"+jsoncheck.getJSONObject(i2).getString("GOV_C1").trim()+"_"+mXtype1+"_"+Integer.toString(jsoncheck.getJSONObject(i2).getInt("REGNO"));
											                            	  myToDoDB.insert(contents);
											                              }
											                            }
											                        } catch (IOException e) {
											                          // The org rows inserted above are kept. A
											                          // JSONException from this block is not caught here
											                          // but by the outer handler, which also skips saving.
											                          e.printStackTrace();
											                          // 盤點紀錄未取得時不存年度, 次數
											                          importFailed();
											                          return;
											                        }
										                    }
									    runOnUiThread(new Runnable() {
									          public void run() {
									            // 修改元件
									            mProgressBar01.setVisibility(View.GONE);
									          }
									        });
									              // Reached only after a full import. It stores the
									              // typed year and the count used, and commit writes
									              // them before returning.
									              getSharedPreferences(SETTING_PREF, MODE_PRIVATE)
													.edit()
													.putString(year, meditTextYear.getText().toString().trim())
													.putString(times, mTimes.trim())
													.commit();
									    }else{
									  		runOnUiThread(new Runnable() {
					        			  	public void run() {
						        			  	   AlertDialog.Builder builder = new AlertDialog.Builder(ImportAllActivity.this);
						        			  				builder.setMessage("無相關 匯入資料");
								                            builder.setPositiveButton("確定", null);
								                            builder.show();
						                        	   mProgressBar01.setVisibility(View.GONE);
						                        	  
					        			  	}});
									    }
									} catch (IOException e) {
										// Any failure from the request, the parse or a number ends
										// the import with the failure alert. Rows already inserted
										// are not removed.
										e.printStackTrace();
										importFailed();
									} catch (JSONException e) {
										e.printStackTrace();
										importFailed();
									} catch (NumberFormatException e) {
										e.printStackTrace();
										importFailed();
									}
									            }
					    
									        }.start();
				      
		    							}
		    						})
		    						 .setNegativeButton(R.string.str_no,
			    						 new DialogInterface.OnClickListener() {
	
			    							 @Override
			    							 public void onClick(DialogInterface dialog,
			    							 int which) {
	
		    							 }
		    						}).show();
					    	}else{					    
					    		Log.e("yyyy", "Test");
					    		// No category chosen: a one-button dialog explains it and closes
					    		// on tap.
					    		final Button button = new Button(ImportAllActivity.this);
					    		button.setText("確定");
				    			  	final Dialog dialog = new Dialog(ImportAllActivity.this);
				    			  	dialog.setTitle("沒選擇第幾類資料 無法匯入!!");
				    			  	dialog.setContentView(button);
				    			  	dialog.show();
				    			  	button.setOnClickListener((new View.OnClickListener() {
				    			  		public void onClick(View v) {
				    			  			dialog.dismiss();
				    			  				}
				    			  			}));
					    	}
		    	}}));

		// Closes this screen without touching the stored data.
		Button ButtonImportReturn = (Button)findViewById (R.id.ButtonImportReturn);
		ButtonImportReturn.setOnClickListener((new View.OnClickListener() {
	    @Override
		public void onClick(View v) {	      
	    		  finish();	        
	    }}));	
	} 
	// 匯入失敗: 關閉進度列並告知
	private void importFailed() {
		// Can be called from any thread because it posts its work to the UI thread. It hides the
		// bar and shows the failure alert.
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar01.setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportAllActivity.this);
				builder.setMessage("匯入失敗 !!");
				builder.setPositiveButton("確定", null);
				builder.show();
			}
		});
	}
	/**
	 * Asks GetAndroidCheckYearMax for the largest count in the typed year and puts a single next
	 * count in the count spinner. For example, TIMES "3" gives "4", and the text "null" gives "1".
	 */
	private void serverYearTimes() {
            new Thread() {
                private String result;
    			private JSONArray json;
    				            @Override
    				            public void run() {
    				              super.run();
    				          runOnUiThread(new Runnable() {
    				                  public void run() {
    				                  
    				          	  }});
    	              try {  
    	  				//讀取系統設定值							
    	  				SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
    	              
    					String	mgov_c = settings.getString(gov_c,"");
    	  				String	mgov_c1 = settings.getString(gov_c1,"");
    	  	            // The year is taken from the text box at the time the thread runs, so
    	  	            // changing the year later does not refresh the spinner.
    	  	            EditText meditTextYear = (EditText) findViewById(R.id.editTextYear);	            	  
    	            	HttpPost request = new HttpPost("http://" + msgcityname + "/Form/GetAndroidCheckYearMax.aspx");
    	                //請求需要透過httprequest的setentity方法，像表單一樣提交，需要用namevaluepair來裝參數，
    	                //然後再通過urlencodedformentity來包裝
    	                //組合NameValuePair
    	                	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	                    params.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
    	                    params.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
    	                    params.add(new BasicNameValuePair("TextBoxYear", meditTextYear.getText().toString()));
    	                	request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));   
    				// 取得HttpResponse
    	                    HttpResponse response = new DefaultHttpClient().execute(request);
    	                    // 取出回應字串
    	                    result = EntityUtils.toString(response.getEntity());
    	                    // 設定清單資料
    	                    json = new JSONArray(result);
    						  // An empty array makes getJSONObject(0) throw. The JSONException is
    						  // printed and the spinner keeps its old adapter.
    						  runOnUiThread(new Runnable() {
    			                    public void run() {			  	
    			            try {
    			            	String values[] = new String[1];
    	
    			            		// 下一個盤點次數為伺服器最大次數加一
    			            		if(!(json.getJSONObject(0).getString("TIMES")).equals("null"))
    			            			values[0] = Integer.toString(Integer.parseInt(json.getJSONObject(0).getString("TIMES"))+1);
    			            		else
    			            			values[0] = "1";
    			            	
    				                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImportAllActivity.this,  android.R.layout.simple_spinner_item ,   values);
    				                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				                    Spinner spinnerTimes = (Spinner) findViewById(R.id.spinnertTimes);
    				                    spinnerTimes.setAdapter(adapter);
    			            } catch (JSONException e) {
    			                e.printStackTrace();
    			            }
    					  }});
    	              } catch (Exception e) { 
    	      			   // Every failure in the request or parse is only logged, and the spinner
    	      			   // is left unchanged.
    	      			   Log.e("serverYearTimes", e.toString());
    	                } 
    	            }
      
            }.start();
	}
	/**
	 * Lists the counts that already exist for the typed year, so that multi-person mode can
	 * download one of them. It also enables or disables the import button to match.
	 */
	private void oldServerYearTimes() {
        new Thread() {
            private String result;
			private JSONArray json;
				            @Override
				            public void run() {
				              super.run();
				          runOnUiThread(new Runnable() {
				                  public void run() {
				                  
				          	  }});
	            try {  
				  				//讀取系統設定值							
				  				SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
	            	  
					String	mgov_c = settings.getString(gov_c,"");
				  String	mgov_c1 = settings.getString(gov_c1,"");
	            EditText meditTextYear = (EditText) findViewById(R.id.editTextYear);	            	  
            	HttpPost request = new HttpPost("http://" + msgcityname + "/Form/GetAndroidCheckYearEach.aspx");
                //請求需要透過httprequest的setentity方法，像表單一樣提交，需要用namevaluepair來裝參數，            
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("TextBoxGOV_C", mgov_c));
                    params.add(new BasicNameValuePair("TextBoxGOV_C1", mgov_c1));
                    params.add(new BasicNameValuePair("TextBoxYear", meditTextYear.getText().toString()));
                	request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));   
			// 取得HttpResponse
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    // 取出回應字串
                    result = EntityUtils.toString(response.getEntity());
                    // 設定清單資料	
                    //要放在runOnUiThread之前,defaultHttpClient連線較慢
                    json = new JSONArray(result);

            		  runOnUiThread(new Runnable() {
		                    public void run() {
		            try {
			            	Button mButtonImport = (Button) findViewById(R.id.ButtonStartImport);
		            		// A first TIMES of "null" means the year has no counts, so the user is
		            		// told to create a new count and import is disabled.
		            		if(!(json.getJSONObject(0).getString("TIMES")).equals("null")){ 	            		
		            			int counts=json.length();
		            	        String values[] = new String[counts];
		                		for(int i2 = 0 ; i2 < counts ; i2++){
		                			
		                				try {
		                					// A row without TIMES leaves its slot null, and the
		                					// remaining rows are still read.
		                					values[i2] = json.getJSONObject(i2).getString("TIMES");
		                				} catch (JSONException e) {
		                					e.printStackTrace();
		                				}
		                		}			            	
	            				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImportAllActivity.this,  android.R.layout.simple_spinner_item ,  values);
	            				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            				Spinner spinnerTimes = (Spinner) findViewById(R.id.spinnertTimes);
	            				spinnerTimes.setAdapter(adapter);
	            				spinnerTimes.setPrompt("請選擇");
	            		 		// Selects the last entry. For example, counts ["1","2","3"] select
	            		 		// "3".
	            		 		spinnerTimes.setSelection(counts-1,true);
			            		// Enables import whenever counts exist, whatever the reachability
			            		// probe found.
			            		mButtonImport.setEnabled(true);
			            	}else{
			            		final Button button = new Button(ImportAllActivity.this);
			            		
			            		button.setText("確定");								            	      	
			            		final Dialog dialog = new Dialog(ImportAllActivity.this);
			            		dialog.setTitle("無舊案盤點資料,請使用建立新案盤點!!");
			            		dialog.setContentView(button);
			            		dialog.show();
			            		mButtonImport.setEnabled(false);
			            		button.setOnClickListener((new View.OnClickListener() {
				    			  		public void onClick(View v) {
				    			  			dialog.dismiss();
				    			  				}
				    			  			}));			
			            	}


            } catch (JSONException e) {
                e.printStackTrace();
            }
		  }});
            
             	} catch (IOException e) {
			// A failed request leaves the spinner and the button as they were.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
              }
              
        }.start();
}

}
