package tw.com.elvavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Both lookup paths, key-in and scan, build the same record URL form and the same nine-character
 * lookup key: type digit, underscore and seven-character number.
 */
public class ScannerLabelActivity extends Activity {
	/**
	 * Fetched again in onActivityResult, so the Wi-Fi state is checked on each scan and not only
	 * at startup.
	 */
	private WifiManager mWiFiManager01;
	private Button mButtonExit, mButtonData, mButtonScanner;
	/**
	 * Database helper: lookups, URL inserts and photo updates all go through it.
	 */
	private ToDoDB myToDoDB;
	/**
	 * Header TextView: onCreate fills it with the agency line, and a scan result replaces that
	 * with a status message.
	 */
	private TextView mTextView1;
	/**
	 * Name of the preference file read in onCreate and onActivityResult.
	 */
	public String SETTING_PREF = "SETTING_Pref";
	/**
	 * Preference keys: cityname holds the host used in record URLs, and gov_c and gov_c1 hold the
	 * two agency codes that a scanned URL must match.
	 */
	public String cityname = "cityname", gov_c = "gov_c", gov_c1 = "gov_c1";
	/**
	 * Keys for the header text; msgcityname keeps the loaded host, with port 81 added for one
	 * specific host value.
	 */
	private String gov = "gov", year = "year", times = "times",msgcityname;
	/**
	 * Last decoded bitmap shown in imageView1; onActivityResult declares its own local of the same
	 * name for the camera photo.
	 */
	private Bitmap bm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 不要推出鍵盤
		myToDoDB = new ToDoDB(this);
		// The cursor is used only to inspect its columns: a missing YERLMT column marks the older
		// table layout, which modidatastru upgrades, and a failure is logged while startup
		// continues.
		Cursor c = myToDoDB.selectChattle();
		if (c != null) {
			if (c.getColumnIndex("YERLMT") == -1){
				// 以舊結構則新增
				try {
					myToDoDB.modidatastru();
				} catch (SQLException e) {
					Log.e("SQLException",
							"Could not modidatastru Exception: " + e.getMessage());
				}

			}
		}
		c.close();
		// Same check for the scan table: without an Image column, modiscanner adds it so that
		// later photo lookups and updates can read and write that column.
		c = myToDoDB.select();
		if (c != null) {
			if (c.getColumnIndex("Image") == -1){
				// 以舊結構則新增
				try {
					myToDoDB.modiscanner();
				} catch (SQLException e) {
					Log.e("SQLException",
							"Could not modidatastru Exception: " + e.getMessage());
				}

			}
		}
		c.close();
		
		// Every value defaults to the empty string, so the checks below compare against empty and
		// not null.
		SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		msgcityname = settings.getString(cityname, "");
		String mgov = settings.getString(gov, "");
		String myear = settings.getString(year, "");
		String mtimes = settings.getString(times, "");
		
		// Without a host no record URL can be built, so the alert is shown and the settings
		// screen, found by name in this package, is opened on top.
		if (msgcityname.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("請重回到系統設定指定");
			builder.setMessage("目前沒有設定機關");
			builder.setPositiveButton("確定", null);
			builder.show();
			try {
				    Intent intent = new Intent(this, Class
						.forName(getClass().getPackage().getName()
								+ ".SystemActivity"));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		// Header shows the agency name, plus year and round when a year is set; for example gov 'X
		// ', year '5' and times '2' give 'X 5年第:2次'.
		if (!msgcityname.equals("") && !mgov.equals("")) {
			TextView mTextViewGov = (TextView) findViewById(R.id.myTextView1);
			if (!myear.equals("")) {
				mTextViewGov.setText(mgov.trim() + " " + myear + "年第:"
						+ mtimes + "次");
			} else {
				mTextViewGov.setText(mgov);
			}
			
		}
		
		// URLs for this one host value use port 81, so the port is appended before any URL is
		// built from msgcityname.
		if (msgcityname.equals("assets.city.example")){
			msgcityname = "assets.city.example:81";
		}
		Log.i("msgcityname", msgcityname);

		// 啟動條碼掃描
		Intent Scannerintent = new Intent("com.google.zxing.client.android.SCAN");
		Scannerintent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(Scannerintent, 1);

		// From here on, lookups use this newly created helper instance.
		myToDoDB = new ToDoDB(this);
		final TextView mTextViewInternet = (TextView) findViewById(R.id.myTextViewInternet);
		mTextView1 = (TextView) findViewById(R.id.myTextView1);
		final EditText mEditTextRegNo = (EditText) findViewById(R.id.editTextRegNo);
		Button mButtonKeyin = (Button) findViewById(R.id.buttonKeyIn);
		mButtonKeyin.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Key-in path: empty input and input that is not exactly seven characters each get
				// their own dialog, and only a seven-character entry reaches the lookup.
				if (!mEditTextRegNo.getText().toString().equals("")) {
					if (mEditTextRegNo.getText().length() == 7) {
						Spinner spinnerXtype = (Spinner) findViewById(R.id.spinnerXtype);
						String mXtype = "0";
						// Spinner position 1 selects type '1' and any other position keeps '0'.
						// For example, '1' with '1234567' gives key '1_1234567', the same form the
						// scan path cuts from a URL's tail.
						if (spinnerXtype.getSelectedItemPosition() == 1){
							mXtype = "1";
						}
						TextView textView1 = (TextView) findViewById(R.id.textView1);

						Cursor c = myToDoDB.selectOrgScan(mXtype + "_"
								+ mEditTextRegNo.getText().toString());
						// For a matching row, the same record URL form as a scan is built from the
						// stored host and agency codes, stored with insert and shown as the
						// browser link.
						if (c.getCount() > 0) {
							c.moveToFirst();
	                        SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
	                        String msggov_c = settings.getString(gov_c, "");
	                        String msggov_c1 = settings.getString(gov_c1, "");
	                        String contents = "http://" + msgcityname + "/Form/ShowQc.aspx?id=" + msggov_c + "_"
	                        		+ msggov_c1 + "_" + mXtype + "_" + mEditTextRegNo.getText().toString();
							myToDoDB.insert(contents);
							mTextViewInternet.setText(contents);
							ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
							// The row's own Image column is decoded and shown first as the label
							// image.
							byte[] data = Base64.decode(
									c.getString(c.getColumnIndex("Image")),
									Base64.DEFAULT);
							int offset = 0;
							int length = data.length;
							bm = BitmapFactory.decodeByteArray(data, offset, length);
							imageView1.setImageBitmap(bm);
							imageView1.setVisibility(View.VISIBLE);
							// ----------抓取Qrcode 照片-------------------
							Cursor ci = myToDoDB.selectScannerImage(contents);
							// A photo saved earlier under this record URL replaces the label image
							// when it is found.
							if (ci.getCount() > 0){
								ci.moveToFirst();
								// With a NULL column, or when the
								// decoded data is empty, the label image from the record stays on
								// screen instead of the captured photo.
								if (ci.getType(ci.getColumnIndex("Image")) != Cursor.FIELD_TYPE_NULL){
									data = Base64.decode(
											ci.getString(ci.getColumnIndex("Image")),
											Base64.DEFAULT);
									length = data.length;
									if (length > 0){
										bm = BitmapFactory.decodeByteArray(data, offset, length);
										imageView1.setImageBitmap(bm);
									}
								}
							}
		                    ci.close();
		                    

							// Both counts are limited to the row's XTYPE and DEPART; for example,
							// 3 unchecked and 5 checked rows give 共:8. Only the counts are used,
							// and both cursors are closed once the text is built.
							Cursor Okc = myToDoDB
									.selectOrgOkScan(c.getString(c
											.getColumnIndex("XTYPE"))
											, c.getString(c
													.getColumnIndex("DEPART")));
							Cursor Notc = myToDoDB
									.selectOrgNotScan(c.getString(c
											.getColumnIndex("XTYPE"))
											, c.getString(c
													.getColumnIndex("DEPART")));
							int total = Notc.getCount() + Okc.getCount();
							// Summary order: counts, then type:number-registration number, name
							// and spec, unit with entry and purchase dates, custodian department
							// and name, and place.
							textView1.setText(c.getString(c
									.getColumnIndex("XTYPE"))
									+ "未盤點:"
									+ Notc.getCount()
									+ "筆/已盤點:"
									+ Okc.getCount()
									+ "  共:"
									+ total
									+ "筆 \n"
									+ c.getString(c.getColumnIndex("XTYPE"))
									+":"
									+ c.getString(c.getColumnIndex("NUM"))
											.trim()
									+ "-"
									+ c.getString(c.getColumnIndex("REGNO"))
									+ "\n"
									+ c.getString(c.getColumnIndex("NAME"))
									+ " "
									+ c.getString(c.getColumnIndex("SPECIFI"))
											.trim() + "\n單位:"
									+ c.getString(c.getColumnIndex("UNIT"))
									+ " 入帳日期:"
									+ c.getString(c
											.getColumnIndex("ENTERDATE"))
									+ " 購置日期:"
									+ c.getString(c.getColumnIndex("BUYDATE"))
									+ "\n保管人:"
									+ c.getString(c.getColumnIndex("DEPART"))
									+ c.getString(c.getColumnIndex("USERNAME"))
									+ "\n地點:"
									+ c.getString(c.getColumnIndex("PLACE")));
							Okc.close();
							Notc.close();

							// 隱藏鍵盤
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden so that it does not cover the summary and the
							// image.
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// Status text holds the URL of the record now shown; the photo button
							// refuses to start while it is empty, and updateImage uses it as the
							// key.
							TextView mTextViewStatusContents = (TextView) findViewById(R.id.textViewStatusContents);
							mTextViewStatusContents.setText(contents);
						} else {
							// When no row matches the key, the link falls back to the default
							// page, the image is hidden and a dialog names the number that was not
							// found.
							mTextViewInternet.setText("http://www.vendor.example");
							textView1.setText("一維及二維條碼均適用");
							ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
							imageView1.setVisibility(View.GONE);
							final Button button = new Button(
									ScannerLabelActivity.this);
							button.setText("確定");
							final Dialog dialog = new Dialog(
									ScannerLabelActivity.this);
							dialog.setTitle("沒有此登錄號!!"
									+ mEditTextRegNo.getText().toString());
							dialog.setContentView(button); // 在此处可以添加你想要显示的控件
							dialog.show();
							button.setOnClickListener(new Button.OnClickListener() {
								// 添加button的事件处理机制。
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						// Closed after both branches; the row cursor has to stay open until the
						// summary text has been read from it.
						c.close();

					} else {
						// Entry of the wrong length: the link is reset and nothing is looked up or
						// stored.
						mTextViewInternet.setText("http://www.vendor.example");
						final Button button = new Button(
								ScannerLabelActivity.this);
						button.setText("確定");
						final Dialog dialog = new Dialog(
								ScannerLabelActivity.this);
						dialog.setTitle("輸入登錄號必須7碼 !!");
						dialog.setContentView(button); // 在此处可以添加你想要显示的控件
						dialog.show();
						button.setOnClickListener(new Button.OnClickListener() {
							// 添加button的事件处理机制。
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					// Empty entry: same reset, with a prompt to enter a number.
					mTextViewInternet.setText("http://www.vendor.example");
					final Button button = new Button(ScannerLabelActivity.this);
					button.setText("確定");
					final Dialog dialog = new Dialog(ScannerLabelActivity.this);
					dialog.setTitle("請輸入登錄號 !!");
					dialog.setContentView(button); // 在此处可以添加你想要显示的控件
					dialog.show();
					button.setOnClickListener(new Button.OnClickListener() {
						// 添加button的事件处理机制。
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});

		// Exit only finishes this activity; inserts already happen at lookup time.
		mButtonExit = (Button) findViewById(R.id.myButtonScannerExit);
		mButtonExit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// Opens the list screen, found by name in this package like the settings screen.
		mButtonData = (Button) findViewById(R.id.myButtonScannerData);
		mButtonData.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
                try {
                    Intent intent = new Intent(ScannerLabelActivity.this, Class
                            .forName(getClass().getPackage().getName()
                                    + ".DataListActivity"));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
			}
		});
		// Rescan reuses request code 1, so its result takes the same path as the first scan.
		mButtonScanner = (Button) findViewById(R.id.myButtonContinueScanner);
		mButtonScanner.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 1);
			}
		});


		// The link click handler is attached only when Wi-Fi is enabled at startup. It opens
		// whatever URL the text holds at click time, and later lookups replace that with the
		// record URL.
		mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);

		if (mWiFiManager01.isWifiEnabled()) {
			if (mWiFiManager01.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				mTextViewInternet.setText("http://www.vendor.example");
				mTextViewInternet.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (!mTextViewInternet.getText().toString().equals("")) {
							// 開啟瀏覽器
							Uri uri = Uri.parse(mTextViewInternet.getText()
									.toString());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else {
							// An empty link, left after a scan with Wi-Fi off, shows an error text
							// in place of opening a page.
							mTextViewInternet.setText("Ooops!!出錯了");
						}
					}
				});
			}
		}
		
		final Button mButtonImage = (Button) findViewById(R.id.buttonImage);
		mButtonImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A photo is stored against the record shown, so none is taken before one is shown.
				if (((TextView) findViewById(R.id.textViewStatusContents)).getText().length() == 0) {
					Toast.makeText(ScannerLabelActivity.this, "請先掃描標籤", Toast.LENGTH_SHORT).show();
					return;
				}
				// Without an output location, the camera returns a small bitmap in the result
				// extras under 'data', with request code 2.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 2);
			}
		});
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {

			// Photo path: the bitmap is shown at once, then compressed to JPEG at quality 100,
			// Base64-encoded and saved against the URL in the status text, which is the record
			// shown when the camera was opened.
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			Log.e("照片尺寸：","Width:"+bm.getWidth()
					         +"/Height:"+bm.getHeight()
					         +"/ByteCount:"+bm.getByteCount()
					         +"/Pixel:"+bm.getPixel(bm.getWidth()-1, bm.getHeight()-1));
			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			imageView1.setImageBitmap(bm);

			TextView mTextViewStatusContents = (TextView) findViewById(R.id.textViewStatusContents);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] Rdata = baos.toByteArray();//进行数组转码
			String base64 = Base64.encodeToString(Rdata, Base64.DEFAULT);//进行Base64编码
			
			myToDoDB.updateImage(mTextViewStatusContents.getText().toString(),base64);
		}

		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A scan replaces any typed number, so the field is emptied first.
			EditText mEditTextRegNo = (EditText) findViewById(R.id.editTextRegNo);
			mEditTextRegNo.setText("");
			// This is cleared when the host is missing, the code is no label of this system or the
			// agency does not match. A cleared flag skips the insert and shows the not-found message.
			boolean boolHasRec = true;
			// Two input forms are accepted: an eight-character code that is turned into a record
			// URL here, or a full record URL that is checked against the configured agency codes.
			String contents = data.getStringExtra("SCAN_RESULT");
			SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
            String msggov_c = settings.getString(gov_c, "");
            String msggov_c1 = settings.getString(gov_c1, "");
            if (contents.length() == 8){
            	// Without a host no URL can be built, so the barcode is rejected, and so is a code
            	// that is not 8 digits: it is no label of this system.
            	if (msgcityname.equals("") || !contents.matches("[0-9]{8}")) {
            		boolHasRec = false;
            	}else{
            		// 一維條碼首碼轉換為類別代碼
            		String xtype = contents.substring(0, 1);
            		switch (Integer.parseInt(xtype)){
                    case 5:
                    	xtype = "9";
                    	break;          
                    case 6:          
                    	xtype = "3";
                       break;
                    case 7:          
                    	xtype = "2";
                       break;
                    case 8:
           	             xtype = "0";
                         break;
                    case 9:
            	         xtype = "1";
                         break;
            		}
            		contents = "http://" + msgcityname + "/Form/ShowQc.aspx?id=" + msggov_c + "_"
            				                    + msggov_c1 + "_" + xtype + "_"
            				                    + contents.substring(1, 8);
            	}
        		
        	}else if (contents.length() < Math.max(contents.indexOf("id=")+13, contents.indexOf("_")+11)){
            // Too short to hold the two 10-character agency codes read below: no label of this
            // system, so nothing is stored.
            boolHasRec = false;
        	}else{
            // Agency codes are the ten characters after 'id=' and the ten after the first
            // underscore; for example, id=AAAAAAAAAA_BBBBBBBBBB_0_1234567 gives AAAAAAAAAA and
            // BBBBBBBBBB.
            String xgov_c = contents.substring(contents.indexOf("id=")+3,
            		                           contents.indexOf("id=")+3 + 10);
            String xgov_c1 = contents.substring(contents.indexOf("_")+1,
                                                contents.indexOf("_")+1 + 10);
            // A code from another agency is reported with both pairs of codes shown, and it is not
            // stored.
            if (!msggov_c.equals(xgov_c) || !msggov_c1.equals(xgov_c1)){
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);   
            	builder.setMessage(msggov_c + "-" + msggov_c1 + "設定機關不同"+
    	            xgov_c + "-" + xgov_c1+ "掃描資料");  
            	builder.setPositiveButton("此筆無法盤點", null);   		
            	builder.show();
            	boolHasRec = false;
            }
            
        	}
			TextView mTextViewInternet = (TextView) findViewById(R.id.myTextViewInternet);
			// Accepted codes are stored before the lookup, so a code is recorded even when no
			// asset row matches it.
			if (boolHasRec){
				/*
				 * 抓出所回傳的內容字串之後開始處理，首先判斷是否有
				 * Internet，如果有就顯示該內容在TextView，沒有就顯示字串
				 */
                //------------Save Qrcode------------                
                myToDoDB.insert(contents);
				// When Wi-Fi is off or not fully enabled, the link text is cleared so the link has
				// no page to open.
				mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);
				if (mWiFiManager01.isWifiEnabled()) {                        
					if (mWiFiManager01.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						mTextView1.setText("掃描到標籤詳細請按↓");
						mTextViewInternet.setText(contents);
					} else {
						    mTextView1.setText("掃描到標籤但網路不通無法查看詳細資料");
						    mTextViewInternet.setText("");
					}
				} else {
	    				mTextView1.setText("掃描到標籤但網路不通無法查看詳細資料");
	    				mTextViewInternet.setText("");
				}
				// Lookup key is the last nine characters of the URL; for example,
				// '...id=C_C1_0_1234567' gives '0_1234567', the same form the key-in path builds.
				Cursor c = myToDoDB.selectOrgScan(contents.substring(contents.trim().length()-9, contents.trim().length()));
				TextView textView1 = (TextView) findViewById(R.id.textView1);
				// Display steps match the key-in path: label image, then any saved photo, then
				// counts and summary, with the status text set to this URL last.
				if (c.getCount() > 0){
					c.moveToFirst();
					// ----------Show Qrcode Image-------------------
	                ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
	                byte[] data1 = Base64.decode(c.getString(c.getColumnIndex("Image")), Base64.DEFAULT);
	                int offset = 0;
	                int length = data1.length;
	                bm = BitmapFactory.decodeByteArray(data1, offset, length);
	                imageView1.setImageBitmap(bm);
	                imageView1.setVisibility(View.VISIBLE);
	                // ----------抓取Qrcode 照片-------------------
					Cursor ci = myToDoDB.selectScannerImage(contents);
					if (ci.getCount() > 0){
						ci.moveToFirst();
						if (ci.getType(ci.getColumnIndex("Image")) != Cursor.FIELD_TYPE_NULL){
							data1 = Base64.decode(
									ci.getString(ci.getColumnIndex("Image")),
									Base64.DEFAULT);
							length = data1.length;
							if (length > 0){
								bm = BitmapFactory.decodeByteArray(data1, offset, length);
								imageView1.setImageBitmap(bm);
							}
						}
					}
	                ci.close();
	                				
	                
	                Cursor Okc = myToDoDB
	                        .selectOrgOkScan(c.getString(c.getColumnIndex("XTYPE")),
	                                c.getString(c.getColumnIndex("DEPART")));
	                Cursor Notc = myToDoDB
	                        .selectOrgNotScan(c.getString(c.getColumnIndex("XTYPE")),
	                                c.getString(c.getColumnIndex("DEPART")));
	                int total = Notc.getCount() + Okc.getCount();
	                textView1.setText(c.getString(c.getColumnIndex("XTYPE"))+"未盤點:"+Notc.getCount()+"筆/已盤點:"+Okc.getCount()+
	                		          "  共:"+
	                		          total+"筆 \n"
							+ c.getString(c.getColumnIndex("XTYPE"))
							+":"
							+ c.getString(c.getColumnIndex("NUM"))
									.trim()
							+ "-"
							+ c.getString(c.getColumnIndex("REGNO"))
							+ "\n"
							+ c.getString(c.getColumnIndex("NAME"))
							+ " "
							+ c.getString(c.getColumnIndex("SPECIFI"))
									.trim() + "\n單位:"
							+ c.getString(c.getColumnIndex("UNIT"))
							+ " 入帳日期:"
							+ c.getString(c.getColumnIndex("ENTERDATE"))
							+ " 購置日期:"
							+ c.getString(c.getColumnIndex("BUYDATE"))
							+ "\n保管人:"
							+ c.getString(c.getColumnIndex("DEPART"))
							+ c.getString(c.getColumnIndex("USERNAME"))
							+ "\n地點:"
							+ c.getString(c.getColumnIndex("PLACE")));
					Okc.close();
					Notc.close();
					TextView mTextViewStatusContents = (TextView) findViewById(R.id.textViewStatusContents);
					mTextViewStatusContents.setText(contents);	
				} else {
					// The toast shows the nine-character key that found no row.
					Toast.makeText(this, contents.substring(contents.trim().length()-9, contents.trim().length()), 
							       Toast.LENGTH_SHORT).show();
					textView1.setText("一維及二維條碼均適用");
					ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
					imageView1.setVisibility(View.GONE);					
					final Button button = new Button(this);
			        button.setText("確定");				        
			        final Dialog dialog = new Dialog(this);
			        dialog.setTitle("沒有此登錄號!!" + mEditTextRegNo.getText().toString());
		            dialog.setContentView(button); //在此处可以添加你想要显示的控件
		            dialog.show();
			        button.setOnClickListener(new Button.OnClickListener() {   //添加button的事件处理机制。
			        public void onClick(View v) {
			        	dialog.dismiss();
			        }
		            });						
			    }
				c.close();
			}else{
				// Rejected codes reach here: no host, wrong form, too short, or another agency.
				// Nothing was stored for them.
				mTextView1.setText("系 統 無 此 資 料 !!");
				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				imageView1.setVisibility(View.GONE);					
				final Button button = new Button(this);
		        button.setText("確定");				        
		        final Dialog dialog = new Dialog(this);
		        dialog.setTitle("沒有此登錄號!!" + mEditTextRegNo.getText().toString());
	            dialog.setContentView(button); //在此处可以添加你想要显示的控件
	            dialog.show();
		        button.setOnClickListener(new Button.OnClickListener() {   //添加button的事件处理机制。
		        public void onClick(View v) {
		        	dialog.dismiss();
		        }
	            });						
			}
		}
	}

}
