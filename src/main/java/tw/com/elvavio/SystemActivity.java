/*
 * Lets the user pick a government organisation and sign in with its account, then saves that
 * choice as the app's settings. onCreate reads the saved host and organisation from the private
 * preferences, and a worker thread fetches the organisation list from that host into the spinner.
 * Picking an item copies its name into the city label, and the Save button splits that label into
 * codes and posts them with the account fields to the host. A non-empty JSON reply makes Save
 * write everything back to the same preferences. A scanned QR code only moves the spinner to the
 * matching organisation, so the list must already be loaded.
 */
package tw.com.elvavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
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
 * Network work runs on plain threads, and every view change from those threads is posted back with
 * runOnUiThread.
 */
public class SystemActivity extends Activity {
	private WifiManager mWiFiManager01;
	private String msgcityname;
	private TextView mTextViewCity;
	private EditText meditTextUser_Id;
	private EditText meditTextUser_Pass;
	private Button mButtonSave;
	private Button mButtonScanner;
	/**
	 * Database helper; its only use in this class is clearOrg after a successful save.
	 */
	private ToDoDB myToDoDB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 畫面 載入 就不要跳出 鍵盤
		myToDoDB = new ToDoDB(this);
		final Spinner spinnercity = (Spinner) findViewById(R.id.SpinnerSystemCity);	
		mButtonSave=(Button)findViewById(R.id.ButtonSystemSave);
		mButtonScanner=(Button)findViewById(R.id.SysButtonSystemScanner);
		mTextViewCity=(TextView)findViewById(R.id.textViewCity);
		meditTextUser_Id=(EditText)findViewById(R.id.editTextUserId);
		meditTextUser_Pass=(EditText)findViewById(R.id.editTextUserPass);
		// These keys are the same ones the save handler writes, so a successful save is what fills
		// these fields on the next visit.
		SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
		msgcityname =settings.getString(cityname, "newproperty.taichung.gov.tw");
		String mgov_c =settings.getString(gov_c, "");
		String mgov_c1 =settings.getString(gov_c1, "");
		String mgov =settings.getString(gov, "");
		String muser_id =settings.getString(user_id, "");
		// With nothing saved, the label stays empty, and Save refuses to run until a spinner
		// choice fills it.
		if (msgcityname.equals("") || mgov.equals("")) {
			Toast.makeText(this, "目前沒有設定機關", Toast.LENGTH_SHORT).show();
		}
		else {
			// Rebuilds the label in the "gov_c_gov_c1 gov" form that the save handler later splits
			// by position.
			mTextViewCity.setText(mgov_c+"_"+mgov_c1+" "+mgov);
			meditTextUser_Id.setText(muser_id.toUpperCase());			
		}
			// The saved host already carries ":81" after a save, so the exact match fails on later
			// loads and the port is never appended twice.
			if (msgcityname.equals("newproperty.taichung.gov.tw")) { 								
			msgcityname = "newproperty.taichung.gov.tw:81"; 				
				}				
			// 台中 remote port 改為 81 
			Log.i("msgcityname", msgcityname);
			//check wifi state
			mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);	 
			if(mWiFiManager01.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
					}				
			//get all local government orgs
			if (!msgcityname.equals("")) { 
			new Thread()
				{
				private String result;
				private JSONArray json;
					public void run () 
							{
							super.run();
							// 更新機關伺服器清單 (CommonUtilsNet.getCityJson 讀取)
							new CommonUtilsNet(SystemActivity.this);
							// The city server list is cached only when the fetch returned entries,
							// so a failed fetch keeps the previous cache.
							JSONArray citys = CommonUtilsNet.getCityJsonNet();
							if (citys.length() > 0) {
								getSharedPreferences(getString(R.string.app_sharedpreferences), MODE_PRIVATE).edit().putString("CityJson", citys.toString()).commit();
							}
							String urlString ="http://"+msgcityname;
							// An unreachable host disables every input and shows a dialog instead
							// of building the spinner.
							if (CommonUtilsNet.isHttpUrlAvailable(urlString)) {
									try {
										HttpPost request = new HttpPost("http://"+msgcityname+"/Form/GetAndroidGov.aspx");
										HttpResponse response = new DefaultHttpClient().execute(request);
										this.result = EntityUtils.toString(response.getEntity());
										json = new JSONArray(result);
										SystemActivity.this.runOnUiThread(new Runnable()
										{
										public void run()
											{										
		 										// The array is parsed on the worker thread and only
		 										// read here, on the UI thread.
		 										int count = json.length(); 
		 										int FoundCount=0;
		 										String[] govList = new String[count];
		 										for (int i = 0; i < govList.length; i++) {
		 										try {
		 												if (!msgcityname.equals("") && !mgov.equals("")) {
		 													// Matching runs only when an organisation was saved,
		 													// and only on names longer than 22 characters. For
		 													// "AAAAAAAAAA_BBBBBBBBBB Office", the first 21
		 													// characters must equal the saved gov_c, "_" and
		 													// gov_c1. A later match overwrites an earlier one,
		 													// and without a match the first item is selected.
		 													if (json.getJSONObject(i).getString("GOV_NAME").length()>22)	{
		 														if ((mgov_c+"_"+mgov_c1).equals(json.getJSONObject(i).getString("GOV_NAME").substring(0, 21))) {
		 															FoundCount =i;
		 																							}					
		 																				}
																			}
		 										   // If reading an element throws, its slot in govList
		 										   // is left null.
		 										   govList[i] = json.getJSONObject(i).getString("GOV_NAME");
		 										}
		 										catch (JSONException e) {
		 										e.printStackTrace();
													};
		 										}
		 								ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(SystemActivity.this, R.layout.multiline_spinner_dropdown_item, govList);
		 						        spinnerArrayAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		 						        spinnercity.setAdapter(spinnerArrayAdapter);
		 						        spinnercity.setPrompt("請選擇");
		 						        spinnercity.setOnItemSelectedListener(new MyOnItemSelectedListener());        
		 						        // Selecting with the listener already attached lets it
		 						        // copy the found name into the city label.
		 						        spinnercity.setSelection(FoundCount, true);
		 						        
											}
												});
									}
									catch (IOException e)	{
									e.printStackTrace();
									toastFailed("無法取得機關清單 !!");
									}
									catch (JSONException e)
									{	e.printStackTrace();
									toastFailed("無法取得機關清單 !!");
									};
									}
							else {
								SystemActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										spinnercity.setVisibility(View.GONE);	
										mButtonSave.setEnabled(false);
										mButtonScanner.setEnabled(false);
										meditTextUser_Id.setEnabled(false);
										meditTextUser_Pass.setEnabled(false);
										
										final Button button = new Button(SystemActivity.this);
										button.setText("確定");										
											final Dialog dialog = new Dialog(SystemActivity.this);
											dialog.setTitle("網路不通無法新系統設定!!-");
											dialog.setContentView(button);
											dialog.show();
											//關閉畫面
											button.setOnClickListener(new OnClickListener()	{
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
									}
								});
								
							}

					}
					
				}.start();
			
				}
			else {
				spinnercity.setVisibility(View.GONE);	
				mButtonSave.setEnabled(false);
				mButtonScanner.setEnabled(false);
				meditTextUser_Id.setEnabled(false);
				meditTextUser_Pass.setEnabled(false);
				
				final Button button = new Button(this);
				button.setText("確定");										
					final Dialog dialog = new Dialog(this);
					dialog.setTitle("網路不通無法新系統設定!!");
					dialog.setContentView(button);
					dialog.show();
					//關閉畫面
					button.setOnClickListener(new OnClickListener()	{
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
						});
			}
			Button ButtonSystemReturn;
			ButtonSystemReturn=(Button)findViewById(R.id.ButtonSystemReturn);
			ButtonSystemReturn.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View v)
			{
			finish();
			}
			});
			//	login server save now committee data	
			mButtonSave.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					TextView TextViewCity = (TextView) findViewById(R.id.textViewCity);					
					EditText meditTextUserId = (EditText) findViewById(R.id.editTextUserId);					
					EditText meditTextUserPass = (EditText) findViewById(R.id.editTextUserPass);					
					// All three must be non-empty: the label, the user id and the password.
					if (TextViewCity.getText().equals("") || meditTextUserId.getText().toString().equals("") || meditTextUserPass.getText().toString().equals(""))	{
						final Button button = new Button(SystemActivity.this);
						button.setText("確定");
						
						final Dialog dialog = new Dialog(SystemActivity.this);
						dialog.setTitle("請選擇機關 並輸入 機關帳號,密碼");
						dialog.setContentView(button);
						dialog.show();
						//關閉畫面
						button.setOnClickListener(new OnClickListener()	{
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					else	
						{
							// The label must look like "AAAAAAAAAA_BBBBBBBBBB Office". With the
							// first "_" at index 10, gov_c is "AAAAAAAAAA", gov_c1 is the next 10
							// characters (11 to 21), and gov starts at index 22, which skips the
							// space.
							final String xgov_c = TextViewCity.getText().toString().substring(0, TextViewCity.getText().toString().indexOf("_"));
							final String xgov_c1 = TextViewCity.getText().toString().substring(TextViewCity.getText().toString().indexOf("_")+1,TextViewCity.getText().toString().indexOf("_")+11 );
							final String xgov = TextViewCity.getText().toString().substring(TextViewCity.getText().toString().indexOf("_")+12,TextViewCity.getText().toString().length());					
							new Thread()
							{
								private String result;
								private JSONArray json;
									public void run () 
									{
										super.run();
										SystemActivity.this.runOnUiThread(new Runnable() {
											public void run()
												{
													
												}});													
										try
											{
												// Sends the two codes and the credentials as a UTF-8
												// form post to the host from onCreate, which may
												// include the ":81" port.
												HttpPost request = new HttpPost("http://"+msgcityname+"/Form/GetAndroidUserPass.aspx");
												List <NameValuePair> params = new ArrayList <NameValuePair>();
												params.add(new BasicNameValuePair("TextBoxGOV_C",xgov_c));												
												params.add(new BasicNameValuePair("TextBoxGOV_C1",xgov_c1));
												// The user id is sent upper-cased, but saved below
												// only trimmed.
												params.add(new BasicNameValuePair("TextBoxUSER_ID",meditTextUserId.getText().toString().toUpperCase().trim()));
												params.add(new BasicNameValuePair("TextBoxUSER_PASS",meditTextUserPass.getText().toString().trim()));
												request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
												HttpResponse response = new DefaultHttpClient().execute(request);

												this.result = EntityUtils.toString(response.getEntity());
												json = new JSONArray(result);
												SystemActivity.this.runOnUiThread(new Runnable()
													{
													public void run()
														{			
														// Any non-empty JSON array counts as an accepted
														// login; an empty array shows the no-permission
														// dialog.
														if (json.length() >0 ) {			
														// Saving the host with its port, the codes, the
														// account and times "1" gives the next onCreate
														// these values to restore.
														SharedPreferences settings = getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
										 				settings.edit()
										 				.putString(cityname, msgcityname)
														.putString(gov_c, xgov_c.toUpperCase())									
														.putString(gov_c1, xgov_c1.toUpperCase())
														.putString(gov, xgov.trim())
														.putString(user_id, meditTextUserId.getText().toString().trim())
														.putString(user_pass, meditTextUserPass.getText().toString().trim())
														.putString(times, "1")
										 				.commit(); 
	
										 				// Runs only after the new settings are committed.
										 				myToDoDB.clearOrg();	 			   
										 				Toast.makeText(SystemActivity.this, xgov_c+" "+xgov_c1+" "+xgov+" 寫入完成 !!", Toast.LENGTH_SHORT).show();
														}
														else {
															final Button button = new Button(SystemActivity.this);
															button.setText("確定");											
															final Dialog dialog = new Dialog(SystemActivity.this);
															dialog.setTitle("無此有效權限 請重新選擇機關 並輸入 機關帳號,密碼");
															dialog.setContentView(button);
															dialog.show();
															//關閉畫面
															button.setOnClickListener(new OnClickListener()	{
																@Override
																public void onClick(View v) {
																	dialog.dismiss();
																}
															});
															
														}
													}																
													});
											}
												catch (IOException e) {
												e.printStackTrace();
												toastFailed("寫入失敗 !!");
													}							
												catch (JSONException e)
													{	e.printStackTrace();
													toastFailed("寫入失敗 !!");};
											}
									}.start();
			
						}
					}
				});
			
			
			
		//掃描 系統設定 QR CODE
			mButtonScanner.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View v){
				// Opens the ZXing barcode scanner app in QR mode; request code 1 is what
				// onActivityResult checks for.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 1);
				}

			});					
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) // 處理QR 設定圖文檔
		 {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (resultCode == RESULT_OK)){
			String contents = data.getStringExtra("SCAN_RESULT");
			// 不是 http://<機關主機>/Form/ShowQc.aspx?id=<gov_c>_<gov_c1> 的條碼不是設定 QR CODE, 不處理
			if (contents.indexOf("/Form/ShowQc.aspx?id=") < contents.indexOf("http://")+7 || contents.indexOf("_") < contents.indexOf("?id=")+4 || contents.length() < contents.indexOf("_")+11) return;
			// The scanned host is checked for emptiness but never stored; settings change only
			// through Save.
			String mcityname=contents.substring(contents.indexOf("http://")+7, contents.indexOf("/Form/ShowQc.aspx?id="));
			String mgov_c=contents.substring(contents.indexOf("?id=")+4, contents.indexOf("_"));
			String mgov_c1=contents.substring(contents.indexOf("_")+1, contents.indexOf("_")+11);
			
			Spinner spinnercity = (Spinner) findViewById(R.id.SpinnerSystemCity);
		 	 	if (mcityname.equals("") || mgov_c.equals("")) {
		 		}
		 		else {
		 				// Uses the same 21-character prefix test as the list loader, but on the
		 				// spinner's current items, so a spinner that never loaded has no items to
		 				// match.
		 				int count= spinnercity.getCount();
		 				int FoundCount=0;
		 				for (int i=0; i< count; i++) {
		 					if (spinnercity.getItemAtPosition(i).toString().length()>22)	{
		 						if ((mgov_c+"_"+mgov_c1).equals(spinnercity.getItemAtPosition(i).toString().substring(0, 21))) {
		 						FoundCount =i;
		 						}							
		 					}

		 				 }
		 			
	                spinnercity.setSelection(FoundCount, true);  
	                EditText meditTextUser_Id=(EditText)findViewById(R.id.editTextUserId);
	                // Clears the user id because it belonged to the previously shown organisation.
	                meditTextUser_Id.setText("");
		 		}
	            
	            }
	        }//onActivityResult

	
	// 網路錯誤或回應無法解讀時告知
	private void toastFailed(final String msg) {
		// Posts to the UI thread, so the network threads can call it directly.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SystemActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows a toast for any non-empty selection and writes it into the city label, which is the
	 * text the save handler parses.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
 			@Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        TextView mTextView1=(TextView)findViewById(R.id.textViewCity);		      
		      	if (!parent.getItemAtPosition(pos).toString().equals("")) {
		      		Toast.makeText(parent.getContext(), "你所選的機關是-" + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show(); 
		      		mTextView1.setText(parent.getItemAtPosition(pos).toString());
		      	}		       
		    	   		    	 
		    }
		    @Override 
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		}
	/**
	 * Name of the private preference file; the keys below are read in onCreate and written
	 * together on a successful save.
	 */
	private String SETTING_PREF = "SETTING_Pref";
	private String cityname = "cityname";	
	private String gov_c = "gov_c";
	private String gov_c1 = "gov_c1";
	private String gov = "gov";
	private String user_id = "user_id";
	/**
	 * The password and times keys are only written in this class, never read.
	 */
	private String user_pass = "user_pass";
	private String times="times";
}
