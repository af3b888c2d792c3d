package tw.com.elvavio;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataActivity extends Activity {
	/**
	 * Assigned twice in onCreate. The upload click handler reads this field when it runs, so it
	 * has to be set before that button is wired.
	 */
	private WifiManager mWiFiManager01;
	/**
	 * Server host taken from the cityname preference. onCreate may append a port to it, and the
	 * key-in id, both upload URLs and the result dialog all use the value as it stands after that.
	 */
	private String msgcityname;
	/**
	 * Shared by writeToFile and writeImageToFile, each of which replaces and closes it. The upload
	 * thread calls them one after the other.
	 */
	private Cursor myCursor;
	/**
	 * Name of the preferences file. The string fields below hold key names in that file, not the
	 * values.
	 */
	private String SETTING_PREF = "SETTING_Pref";
	private String cityname = "cityname";
	private ToDoDB myToDoDB;
	/**
	 * gov_c and gov_c1 name the two preference values that are joined with "_" into both the
	 * key-in id and the upload file names.
	 */
	private String gov_c = "gov_c";
	private String gov_c1 = "gov_c1";
	private String year = "year", times = "times", gov = "gov";
	/**
	 * Computed once per instance. Both upload files are written directly under this directory.
	 */
	private final String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * Host, gov label, year and times are read here once and stay fixed for this screen. The gov_c
	 * values are read again on each key-in and upload click.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data);
		// Keeps the soft keyboard closed when the screen opens, even though the
		// registration-number field is present.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);
		myToDoDB = new ToDoDB(this);

		// A missing key reads as "", which every check below treats as "not set".
		SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		msgcityname = settings.getString(cityname, "");
		String mgov = settings.getString(gov, "");
		String myear = settings.getString(year, "");
		String mtimes = settings.getString(times, "");

		// With no host set, shows a notice and starts SystemActivity. onCreate still continues and
		// wires every widget below.
		if (msgcityname.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("請重回到系統設定指定");
			builder.setMessage("目前沒有設定機關");
			builder.setPositiveButton("確定", null);
			builder.show();
			try {
				// The class name is built from the runtime package, for example tw.com.elvavio
				// plus ".SystemActivity". If no such class exists, the exception is only printed.
				Intent intent = new Intent(this, Class.forName(this.getClass()
						.getPackage().getName() + ".SystemActivity"));
				this.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The label is set only when both host and gov are present. With gov "X ", year "102" and
		// times "1" it reads "X 102年第:1次"; with no year it shows gov untrimmed.
		if (!msgcityname.equals("") && !mgov.equals("")) {

			TextView mTextViewGov = (TextView) findViewById(R.id.textViewGov);
			if (!myear.equals("")) {
				mTextViewGov.setText(mgov.trim() + " " + myear + "年第:"
						+ mtimes + "次");
			} else {
				mTextViewGov.setText(mgov);
			}

		}
		// This server is reached on port 81
		if (msgcityname.equals("property.city.example")) {
			msgcityname = msgcityname + ":81";
		}
		Log.i("msgcityname", msgcityname);
		Button buttonDataUpload = (Button) findViewById(R.id.buttonDataUpload);

		mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);
		// This check runs only once, at creation. Once
		// the button is disabled here it stays disabled for this screen, although the upload
		// handler repeats the check on each click.
		if (mWiFiManager01.isWifiEnabled()) {
			// The nested check and the else branch lead to the same disabled button and dialog.
			// Only WIFI_STATE_ENABLED leaves the button usable.
			if (mWiFiManager01.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				buttonDataUpload.setEnabled(false);
				// The dialog's whole content is a single button that dismisses it.
				final Button b = new Button(this);
				b.setText("確定");
				final Dialog dialog = new Dialog(this);
				dialog.setTitle("網路不通!!");
				dialog.setContentView(b);
				dialog.show();
				b.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {

			buttonDataUpload.setEnabled(false);
			final Button b = new Button(this);
			b.setText("確定");
			final Dialog dialog = new Dialog(this);
			dialog.setTitle("網路不通!!");
			dialog.setContentView(b);
			dialog.show();
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Every listener below writes its summaries into these two views, and each write replaces
		// the whole text.
		final TextView mtextViewOkScan = (TextView) findViewById(R.id.textViewOkScan);
		final TextView mtextViewNotScan = (TextView) findViewById(R.id.textViewNotScan);
		final Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataXtype);
		final Spinner spinnerDataDepart = (Spinner) findViewById(R.id.SpinnerDataDepart);
		// Selecting a type rebuilds the department spinner and both summaries. The selected item's
		// text is passed unchanged to each query.
		spinnerDataXtype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Type-wide totals: Alltotal adds the row counts of both cursors, so 30 rows from
				// selectAllOkScan and 12 from selectAllNotScan give 42.
				Cursor AllOkc = myToDoDB.selectAllOkScan(parent
						.getItemAtPosition(position).toString());
				Cursor AllNotc = myToDoDB.selectAllNotScan(parent
						.getItemAtPosition(position).toString());
				int Alltotal = AllOkc.getCount() + AllNotc.getCount();
				String strOkScan = "", strNotScan = "";
				Cursor AllDepOkc = myToDoDB.selectAllDepOkScan(parent
						.getItemAtPosition(position).toString());
				// moveToFirst must come before any read. On an empty cursor it returns false, and
				// the count check below skips the loop.
				AllDepOkc.moveToFirst();

				if (AllDepOkc.getCount() > 0) {
					// One slot more than the rows, so index 0 holds an empty entry. Choosing that
					// entry sends DataDepartOnItemSelectedListener into its type-wide branch. With
					// three departments the array is ["", d1, d2, d3].
					final String[] list = new String[AllDepOkc.getCount() + 1];
					list[0] = "";

					for (int i = 0; i < AllDepOkc.getCount(); i++) {
						// The first entry is prefixed with the row count and a label, and later
						// entries are joined with two spaces. Departments A with QTY 5 and B with
						// QTY 2 give "2已盤點:A5筆   B2筆 "; only the first DEPART is trimmed.
						if (i == 0)
							strOkScan = AllDepOkc.getCount()
									+ "已盤點:"
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("DEPART")).trim()
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("QTY")) + "筆 ";
						else
							strOkScan = strOkScan
									+ "  "
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("DEPART"))
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("QTY")) + "筆 ";
						list[i + 1] = AllDepOkc.getString(AllDepOkc
								.getColumnIndex("DEPART"));
						AllDepOkc.moveToNext();
					}
					// Enabled again here because a type with no department rows disables it.
					spinnerDataDepart.setEnabled(true);
					spinnerDataDepart.setSelection(0);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							DataActivity.this,
							android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerDataDepart.setAdapter(adapter);

					spinnerDataDepart.setPrompt("請選擇");

					// A new listener is attached on each rebuild. Setting the adapter can fire its
					// onItemSelected for position 0, which takes the empty-entry branch.
					spinnerDataDepart
							.setOnItemSelectedListener(new DataDepartOnItemSelectedListener());

				} else {
					// With no department rows both lower spinners are disabled, but their adapters
					// keep the previous type's entries.
					spinnerDataDepart.setEnabled(false);
					Spinner spinnerDataUser = (Spinner) findViewById(R.id.SpinnerDataUser);
					spinnerDataUser.setEnabled(false);

				}
				// Closed before the second query. AllOkc and AllNotc stay open until their counts
				// are written into the texts.
				AllDepOkc.close();
				Cursor AllDepNotc = myToDoDB.selectAllDepNotScan(parent
						.getItemAtPosition(position).toString());
				AllDepNotc.moveToFirst();
				// Same layout as the first summary, but without the leading row count.
				if (AllDepNotc.getCount() > 0) {

					for (int i = 0; i < AllDepNotc.getCount(); i++) {
						if (i == 0)
							strNotScan = "未盤點:"
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("DEPART"))
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("QTY")) + "筆 ";
						else
							strNotScan = strNotScan
									+ "  "
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("DEPART"))
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("QTY")) + "筆 ";

						AllDepNotc.moveToNext();
					}

				}
				AllDepNotc.close();

				// Each text holds the per-department line first, then a line with the type name,
				// the type-wide count and the combined total.
				mtextViewOkScan.setText(strOkScan
						+ "\n"
						+ parent.getItemAtPosition(position).toString()
						+ "全部已盤點:" + AllOkc.getCount() + "  全部共:"
						+ Alltotal + "筆 ");
				mtextViewNotScan.setText(strNotScan
						+ "\n"
						+ parent.getItemAtPosition(position).toString()
						+ "全部未盤點:" + AllNotc.getCount() + "  全部共:"
						+ Alltotal + "筆 ");
				AllOkc.close();
				AllNotc.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Asks for confirmation first. Confirming calls clearall and closes the screen; cancelling
		// does nothing.
		final Button buttonDataClear = (Button) findViewById(R.id.buttonDataClear);
		buttonDataClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(DataActivity.this)
						.setTitle(R.string.app_about)
						.setMessage(R.string.app_clearall_msg)
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// The screen closes right after clearall, so no summary is
										// redrawn here from the cleared store.
										myToDoDB.clearall();
										DataActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.str_no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								}).show();
			}
		});

		Button ButtonDataReturn = (Button) findViewById(R.id.ButtonDataReturn);
		ButtonDataReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DataActivity.this.finish();
			}
		});

		final EditText meditTextDataRegno = (EditText) findViewById(R.id.editTextDataRegno);

		Button mButtonDataKeyin = (Button) findViewById(R.id.buttonDataKeyIn);
		// Checks run in order: empty field, length other than 7, then no row from selectOrgScan.
		// Each failure shows its own dismiss-only dialog and stores nothing.
		mButtonDataKeyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!meditTextDataRegno.getText().toString().equals("")) {
					// length counts characters, so any seven characters pass; the number is not
					// checked for digits.
					if (meditTextDataRegno.getText().length() == 7) {
						final Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataXtype);
						// Only position 1 of the type spinner maps to "1", and every other
						// position gives "0". With position 1 and number 0012345, the lookup key
						// is "1_0012345".
						String mXtype = "0";
						if (spinnerDataXtype.getSelectedItemPosition() == 1)
							mXtype = "1";

						final TextView mtextViewOkScan = (TextView) findViewById(R.id.textViewOkScan);
						final TextView mtextViewNotScan = (TextView) findViewById(R.id.textViewNotScan);
						Cursor c = myToDoDB.selectOrgScan(mXtype
								+ "_"
								+ meditTextDataRegno.getText().toString());
						// A matching row is required before anything is stored, and only the first
						// row of c is read.
						if (c.getCount() > 0) {
							c.moveToFirst();
							SharedPreferences settings = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
							// Read again on each click, so a change in settings applies without
							// reopening this screen.
							String msggov_c = settings.getString(gov_c, "");
							String msggov_c1 = settings.getString(gov_c1, "");

							String contents = "http://"
									+ msgcityname
									+ "/Form/ShowQc.aspx?id="
									+ msggov_c
									+ "_"
									+ msggov_c1
									+ "_"
									+ mXtype
									+ "_"
									+ meditTextDataRegno.getText().toString();
							// Stored even if the same number was entered before; nothing in this
							// handler looks for an earlier entry.
							myToDoDB.insert(contents);
							// Queried after insert. The department and type counts use the XTYPE
							// and DEPART of the matched row, not the spinner selections.
							Cursor Okc = myToDoDB.selectOrgOkScan(c.getString(c
									.getColumnIndex("XTYPE")), c.getString(c
									.getColumnIndex("DEPART")));
							Cursor Notc = myToDoDB.selectOrgNotScan(c
									.getString(c.getColumnIndex("XTYPE")),
									c.getString(c.getColumnIndex("DEPART")));
							// total adds the department's two counts, so 4 and 6 give 10.
							int total = Notc.getCount() + Okc.getCount();
							Cursor AllOkc = myToDoDB.selectAllOkScan(c
									.getString(c.getColumnIndex("XTYPE")));
							Cursor AllNotc = myToDoDB.selectAllNotScan(c
									.getString(c.getColumnIndex("XTYPE")));
							int Alltotal = AllOkc.getCount()
									+ AllNotc.getCount();
							// The first summary combines the department counts with the matched
							// row's details. NUM and SPECIFI are trimmed, and the other columns
							// are used as read.
							String strOkScan = "部門:"
									+ c.getString(c.getColumnIndex("DEPART"))
									+ "已盤點:" + Okc.getCount() + "筆  / "
									+ c.getString(c.getColumnIndex("DEPART"))
									+ " 共:" + total + "筆 \n"
									+ c.getString(c.getColumnIndex("XTYPE"))
									+ ":" + c.getString(c.getColumnIndex("NUM"))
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
									+ c.getString(c.getColumnIndex("PLACE"));
							String strNotScan = "部門:"
									+ c.getString(c.getColumnIndex("DEPART"))
									+ "未盤點:" + Notc.getCount() + "筆  / "
									+ c.getString(c.getColumnIndex("DEPART"))
									+ " 共:" + total + "筆";

							// Rebuilds the department spinner for the matched row's type, the same
							// way the type spinner's listener does.
							Cursor AllDepOkc = myToDoDB
									.selectAllDepOkScan(c.getString(c
											.getColumnIndex("XTYPE")));
							AllDepOkc.moveToFirst();

							if (AllDepOkc.getCount() > 0) {
								final String[] list = new String[AllDepOkc
										.getCount() + 1];
								list[0] = "";

								for (int i = 0; i < AllDepOkc.getCount(); i++) {
									if (i == 0)
										strOkScan = strOkScan
												+ "\n\n已盤點:"
												+ AllDepOkc.getString(AllDepOkc
														.getColumnIndex("DEPART"))
												+ AllDepOkc.getString(AllDepOkc
														.getColumnIndex("QTY"))
												+ "筆 ";
									else
										strOkScan = strOkScan
												+ "  "
												+ AllDepOkc.getString(AllDepOkc
														.getColumnIndex("DEPART"))
												+ AllDepOkc.getString(AllDepOkc
														.getColumnIndex("QTY"))
												+ "筆 ";
									list[i + 1] = AllDepOkc.getString(AllDepOkc
											.getColumnIndex("DEPART"));
									AllDepOkc.moveToNext();
								}
								spinnerDataDepart.setEnabled(true);
								spinnerDataDepart.setSelection(0);
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										DataActivity.this,
										android.R.layout.simple_spinner_item,
										list);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinnerDataDepart.setAdapter(adapter);

								spinnerDataDepart.setPrompt("請選擇");

								spinnerDataDepart
										.setOnItemSelectedListener(new DataDepartOnItemSelectedListener());
							} else {
								spinnerDataDepart.setEnabled(false);

							}
							// Returns the department spinner to its empty entry, also when it was
							// just disabled.
							spinnerDataDepart.setSelection(0);
							AllDepOkc.close();
							Cursor AllDepNotc = myToDoDB
									.selectAllDepNotScan(c.getString(c
											.getColumnIndex("XTYPE")));
							AllDepNotc.moveToFirst();
							if (AllDepNotc.getCount() > 0) {

								for (int i = 0; i < AllDepNotc.getCount(); i++) {
									if (i == 0)
										strNotScan = strNotScan
												+ "\n\n未盤點:"
												+ AllDepNotc.getString(AllDepNotc
														.getColumnIndex("DEPART"))
												+ AllDepNotc.getString(AllDepNotc
														.getColumnIndex("QTY"))
												+ "筆 ";
									else
										strNotScan = strNotScan
												+ "  "
												+ AllDepNotc.getString(AllDepNotc
														.getColumnIndex("DEPART"))
												+ AllDepNotc.getString(AllDepNotc
														.getColumnIndex("QTY"))
												+ "筆 ";

									AllDepNotc.moveToNext();
								}

							}
							AllDepNotc.close();

							mtextViewOkScan.setText(strOkScan
									+ "\n"
									+ c.getString(c.getColumnIndex("XTYPE"))
									+ "全部已盤點:" + AllOkc.getCount() + "  全部共:"
									+ Alltotal + "筆 ");
							mtextViewNotScan.setText(strNotScan
									+ "\n"
									+ c.getString(c.getColumnIndex("XTYPE"))
									+ "全部未盤點:" + AllNotc.getCount() + "  全部共:"
									+ Alltotal + "筆 ");
							AllOkc.close();
							AllNotc.close();
							Okc.close();
							Notc.close();
							// The keyboard is hidden only after a successful lookup; the failure
							// dialogs leave it as it is.
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							// getCurrentFocus() has to return a view here, otherwise this call
							// throws.
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							final Button b = new Button(DataActivity.this);
							b.setText("確定");
							final Dialog dialog = new Dialog(DataActivity.this);
							dialog.setTitle("無效的登錄號 !!");
							dialog.setContentView(b);
							dialog.show();
							b.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						// c is closed on both the found and the not-found paths.
						c.close();
					} else {
						final Button b = new Button(DataActivity.this);
						b.setText("確定");
						final Dialog dialog = new Dialog(DataActivity.this);
						dialog.setTitle("輸入登錄號必須7碼 !!");
						dialog.setContentView(b);
						dialog.show();
						b.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					final Button b = new Button(DataActivity.this);
					b.setText("確定");
					final Dialog dialog = new Dialog(DataActivity.this);
					dialog.setTitle("請輸入登錄號 !!");
					dialog.setContentView(b);
					dialog.show();
					b.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			}

		});
		// Checks Wi-Fi again at click time with the same two conditions as onCreate. Only
		// WIFI_STATE_ENABLED starts an upload.
		buttonDataUpload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("buttonDataUpload", "Click");
				if (mWiFiManager01.isWifiEnabled()) {
					if (mWiFiManager01.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						Toast.makeText(DataActivity.this, "網路通", Toast.LENGTH_SHORT)
								.show();
						SharedPreferences settings = getSharedPreferences(
								SETTING_PREF, MODE_PRIVATE);
						// Read on the UI thread and captured as finals for the worker thread.
						final String mgov_c = settings.getString(gov_c, "");
						final String mgov_c1 = settings.getString(gov_c1, "");
						// The posts run off the UI thread, with the button off until they end.
						buttonDataUpload.setEnabled(false);
						new Thread() {
							public void run() {
								// Each text file is written before it is uploaded, so the server receives
								// the rows present at this moment. Every click overwrites both files. The
								// names come from the two gov values: "A" and "B" give "<external
								// storage>/A_B_upload.txt". A file that could not be written is not sent.
								final boolean sent = writeToFile(SD_PATH + "/" + mgov_c + "_" + mgov_c1
										+ "_upload.txt")
										&& uploadFile(msgcityname, SD_PATH + "/" + mgov_c + "_"
										+ mgov_c1 + "_upload.txt");
								// The image file is written and sent even when the first upload
								// failed, because the two results are computed separately.
								final boolean imageSent = writeImageToFile(SD_PATH + "/" + mgov_c + "_"
										+ mgov_c1 + "_imageupload.txt")
										&& uploadImageFile(msgcityname, SD_PATH + "/" + mgov_c
										+ "_" + mgov_c1 + "_imageupload.txt");

								// The button and the dialog must be touched on the UI thread, so
								// the result is passed back through runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {
										buttonDataUpload.setEnabled(true);
										// Success only when both files were written and the server took both.
										showDialog(msgcityname + (sent && imageSent ? " 成功 !!" : " 失敗 !!"));
									}
								});
							}
						}.start();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DataActivity.this);
						builder.setTitle("網路WiFi不通:");
						builder.setMessage("無法上傳盤點資料");
						builder.setPositiveButton("確定", null);
						builder.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DataActivity.this);
					builder.setTitle("網路WiFi不通:");
					builder.setMessage("無法上傳盤點資料");
					builder.setPositiveButton("確定", null);
					builder.show();
				}
			}
		});
	}

	/**
	 * Writes one line per row from select(), in cursor order. Returns true only when every line
	 * was written and the stream closed without error; an empty store gives an empty file and
	 * true. A value ending in "_1_0012345", with year 102 and times 1, gives "*90012345*102_1"
	 * followed by CR LF.
	 */
	public boolean writeToFile(String filename) {
		BufferedOutputStream out = null;
		boolean written = false;

		try {
			SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
			// Read here, so the year and times current at upload time go into each line.
			String myear = settings.getString(year, "");
			String mtimes = settings.getString(times, "");
			// FileOutputStream truncates an existing file, so each call replaces the earlier
			// content.
			out = new BufferedOutputStream(new FileOutputStream(filename));

			myCursor = myToDoDB.select();
			myCursor.moveToFirst();

			for (int i = 0; i < myCursor.getCount(); i++) {
				// Column 1 is read by position. The value needs at least nine characters and a
				// digit nine from the end, or substring or parseInt throws an unchecked exception
				// that leaves this method.
				String mString = myCursor.getString(1);
				String xtypeCode = mString.substring(mString.length() - 9,
						mString.length() - 8);
				// Map the type digit to its upload code
				switch (Integer.parseInt(xtypeCode)) {
				case 0:
					xtypeCode = "8";
					break;
				case 1:
					xtypeCode = "9";
					break;
				case 2:
					xtypeCode = "7";
					break;
				case 3:
					xtypeCode = "6";
					break;
				case 9:
					xtypeCode = "5";
					break;
				}
				// When no case matched, xtypeCode still holds the digit as read, so 5 is written
				// as 5.
				out.write(("*"
						+ xtypeCode
						+ mString.substring(mString.length() - 7,
								mString.length()) + "*" + myear.trim() + "_"
						+ mtimes.trim()).getBytes());
				// CR LF ends every line, the last one included.
				out.write("\r\n".getBytes());
				myCursor.moveToNext();
			}
			myCursor.close();
			// Set only after the loop finishes. An IOException before this point leaves it false.
			written = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out is null only when the file could not be opened. Otherwise flush and close run on
			// every path, and a failure there turns a finished write into false.
			if (null != out) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
			}
		}
		return written;
	}

	/**
	 * Cursor.getType needs API level 11; the annotation silences the lint check for that call.
	 */
	@SuppressLint("NewApi")
	public boolean writeImageToFile(String filename) {
		BufferedOutputStream out = null;
		boolean written = false;

		try {
			out = new BufferedOutputStream(new FileOutputStream(filename));

			myCursor = myToDoDB.select();
			myCursor.moveToFirst();

			for (int i = 0; i < myCursor.getCount(); i++) {
				// Only rows with a value in the column named Image produce a line. The text
				// written comes from position 3.
				if (myCursor.getType(myCursor.getColumnIndex("Image")) != Cursor.FIELD_TYPE_NULL) {
					String mString = myCursor.getString(1);
					String mImageStr = myCursor.getString(3);
					String xtypeCode = mString.substring(mString.length() - 9,
							mString.length() - 8);
					// Map the type digit to its upload code
					switch (Integer.parseInt(xtypeCode)) {
					case 0:
						xtypeCode = "8";
						break;
					case 1:
						xtypeCode = "9";
						break;
					case 2:
						xtypeCode = "7";
						break;
					case 3:
						xtypeCode = "6";
						break;
					case 9:
						xtypeCode = "5";
						break;
					}
					out.write(("*"
							+ xtypeCode
							+ mString.substring(mString.length() - 7,
									mString.length()) + "*" + mImageStr.trim())
							.getBytes());
					out.write("\r\n".getBytes());

				}
				// moveToNext runs for skipped rows too, so the loop still visits each row once.
				myCursor.moveToNext();
			}
			myCursor.close();
			written = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
			}
		}
		return written;
	}

	private boolean uploadFile(String UrlPath, String FilePath) {
		try {
			// Lifts the thread policy so that network access is allowed on whichever thread calls
			// this; the upload click runs it on a worker thread.
			Class.forName("android.os.StrictMode");
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// Creates a fresh client on each call. Its connection manager is shut down in finally, on
		// success and on failure.
		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpPost httppost = new HttpPost("http://" + UrlPath
					+ "/Form/upload.aspx");

			// FileBody reads the file when the request is sent, so the file must already exist;
			// the upload thread calls writeToFile first.
			FileBody bin = new FileBody(new File(FilePath));

			StringBody comment = new StringBody("A binary file of some kind");

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("bin", bin);
			reqEntity.addPart("comment", comment);

			httppost.setEntity(reqEntity);
			// Only a 2xx answer means the server took the file.
			return httpclient.execute(httppost).getStatusLine().getStatusCode() / 100 == 2;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		// Reached only after an exception, because a response returns from inside the try.
		return false;
	}

	/**
	 * Sends the same kind of request as uploadFile, with the same thread-policy change and the
	 * same 2xx rule, but posts it to /Form/uploadImage.aspx.
	 */
	private boolean uploadImageFile(String UrlPath, String FilePath) {
		try {
			Class.forName("android.os.StrictMode");
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpPost httppost = new HttpPost("http://" + UrlPath
					+ "/Form/uploadImage.aspx");

			FileBody bin = new FileBody(new File(FilePath));

			StringBody comment = new StringBody("A binary file of some kind");

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("bin", bin);
			reqEntity.addPart("comment", comment);

			httppost.setEntity(reqEntity);
			// Only a 2xx answer means the server took the file.
			return httpclient.execute(httppost).getStatusLine().getStatusCode() / 100 == 2;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		return false;
	}

	/**
	 * Shows a titled result dialog whose single button only closes it. It must run on the UI
	 * thread, which the upload thread ensures through runOnUiThread.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(DataActivity.this).setTitle("盤點資料上傳")
				.setMessage(mess)
				.setNegativeButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * On a non-empty selection, shows a toast and copies the text into textViewCity. The empty
	 * entry changes nothing.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView mTextView1 = (TextView) findViewById(R.id.textViewCity);

			if (!parent.getItemAtPosition(pos).toString().equals("")) {
				Toast.makeText(parent.getContext(),
						"你所選的機關是-" + parent.getItemAtPosition(pos).toString(),
						Toast.LENGTH_LONG).show();
				mTextView1.setText(parent.getItemAtPosition(pos).toString());
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Reads the current type from the type spinner. A real department gets a one-department
	 * summary and fills the user spinner; the empty entry disables the user spinner and shows the
	 * per-department lists for the whole type.
	 */
	public class DataDepartOnItemSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			Spinner spinnerDataUser = (Spinner) findViewById(R.id.SpinnerDataUser);
			Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataXtype);
			// The type text and the department text are item strings, passed as they are to the
			// queries.
			String mXtype = spinnerDataXtype.getItemAtPosition(
					spinnerDataXtype.getSelectedItemPosition()).toString();
			final TextView mtextViewOkScan = (TextView) findViewById(R.id.textViewOkScan);
			final TextView mtextViewNotScan = (TextView) findViewById(R.id.textViewNotScan);
			if (!parent.getItemAtPosition(pos).toString().equals("")) {
				Toast.makeText(
						DataActivity.this,
						"你所選的機關是-" + mXtype + " "
								+ parent.getItemAtPosition(pos).toString(),
						Toast.LENGTH_LONG).show();
				Cursor Okc = myToDoDB.selectOrgOkScan(mXtype, parent
						.getItemAtPosition(pos).toString());
				Cursor Notc = myToDoDB.selectOrgNotScan(mXtype, parent
						.getItemAtPosition(pos).toString());
				// total adds the department's not-done and done row counts, so 3 and 7 give 10.
				int total = Notc.getCount() + Okc.getCount();
				String strOkScan = "", strNotScan = "";
				strOkScan = mXtype + " 已盤點部門:"
						+ parent.getItemAtPosition(pos).toString() + "已盤點:"
						+ Okc.getCount() + "筆  / "
						+ parent.getItemAtPosition(pos).toString() + " 部門共:"
						+ total + "筆 ";
				strNotScan = mXtype + " 未盤點部門:"
						+ parent.getItemAtPosition(pos).toString() + "未盤點:"
						+ Notc.getCount() + "筆  / "
						+ parent.getItemAtPosition(pos).toString() + " 部門共:"
						+ total + "筆";
				Okc.close();
				Notc.close();
				Cursor AllOkc = myToDoDB.selectAllOkScan(mXtype);
				Cursor AllNotc = myToDoDB.selectAllNotScan(mXtype);
				int Alltotal = AllOkc.getCount() + AllNotc.getCount();
				Cursor OkUserc = myToDoDB.selectDepartUser(mXtype, parent
						.getItemAtPosition(pos).toString());
				// One slot more than the user rows, so index 0 is the empty entry. With no users
				// the array is just [""], and it is still set as the adapter.
				final String[] list = new String[OkUserc.getCount() + 1];
				list[0] = "";
				OkUserc.moveToFirst();
				if (OkUserc.getCount() > 0) {

					for (int i = 0; i < OkUserc.getCount(); i++) {
						list[i + 1] = OkUserc.getString(OkUserc
								.getColumnIndex("USERNAME"));
						OkUserc.moveToNext();
					}
				}
				OkUserc.close();
				// Enabled even when the list holds only the empty entry.
				spinnerDataUser.setEnabled(true);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						DataActivity.this,
						android.R.layout.simple_spinner_item, list);
				// 將list陣列放入spinner中
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerDataUser.setAdapter(adapter);
				spinnerDataUser.setPrompt("請選擇");
				// Attached on every department choice. DataUserOnItemSelectedListener reads the
				// type and department from the two spinners again when it runs.
				spinnerDataUser
						.setOnItemSelectedListener(new DataUserOnItemSelectedListener());
				mtextViewOkScan
						.setText(strOkScan + "\n" + "全部已盤點:"
								+ AllOkc.getCount() + "  全部共:" + Alltotal
								+ "筆 ");
				mtextViewNotScan.setText(strNotScan + "\n" + "全部未盤點:"
						+ AllNotc.getCount() + "  全部共:" + Alltotal + "筆 ");
				AllOkc.close();
				AllNotc.close();
			} else {
				// setSelection(0) keeps the user spinner on its empty entry while it is disabled.
				spinnerDataUser.setEnabled(false);
				spinnerDataUser.setSelection(0);
				Cursor AllOkc = myToDoDB.selectAllOkScan(mXtype);
				Cursor AllNotc = myToDoDB.selectAllNotScan(mXtype);
				int Alltotal = AllOkc.getCount() + AllNotc.getCount();
				String strOkScan = "", strNotScan = "";
				Cursor AllDepOkc = myToDoDB.selectAllDepOkScan(mXtype);
				AllDepOkc.moveToFirst();

				// In this branch the department spinner keeps its adapter; from this loop only the
				// summary strings reach the views.
				if (AllDepOkc.getCount() > 0) {
					final String[] list = new String[AllDepOkc.getCount() + 1];
					list[0] = "";

					for (int i = 0; i < AllDepOkc.getCount(); i++) {
						if (i == 0)
							strOkScan = strOkScan
									+ "已盤點:"
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("DEPART")).trim()
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("QTY")) + "筆 ";
						else
							strOkScan = strOkScan
									+ "  "
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("DEPART"))
									+ AllDepOkc.getString(AllDepOkc
											.getColumnIndex("QTY")) + "筆 ";
						list[i + 1] = AllDepOkc.getString(AllDepOkc
								.getColumnIndex("DEPART"));
						AllDepOkc.moveToNext();
					}
				}
				AllDepOkc.close();
				Cursor AllDepNotc = myToDoDB.selectAllDepNotScan(mXtype);
				AllDepNotc.moveToFirst();
				if (AllDepNotc.getCount() > 0) {

					for (int i = 0; i < AllDepNotc.getCount(); i++) {
						if (i == 0)
							strNotScan = strNotScan
									+ "未盤點:"
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("DEPART"))
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("QTY")) + "筆 ";
						else
							strNotScan = strNotScan
									+ "  "
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("DEPART"))
									+ AllDepNotc.getString(AllDepNotc
											.getColumnIndex("QTY")) + "筆 ";

						AllDepNotc.moveToNext();
					}

				}
				AllDepNotc.close();
				mtextViewOkScan
						.setText(strOkScan + "\n" + mXtype + "全部已盤點:"
								+ AllOkc.getCount() + "  全部共:" + Alltotal
								+ "筆 ");
				mtextViewNotScan.setText(strNotScan + "\n" + mXtype
						+ "全部未盤點:" + AllNotc.getCount() + "  全部共:" + Alltotal
						+ "筆 ");
				AllOkc.close();
				AllNotc.close();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Summarizes one user within the selected type and department, followed by the department line
	 * and the type-wide line. The empty entry shows only the department and type lines.
	 */
	public class DataUserOnItemSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataXtype);
			String mXtype = spinnerDataXtype.getItemAtPosition(
					spinnerDataXtype.getSelectedItemPosition()).toString();
			Spinner spinnerDataDepart = (Spinner) findViewById(R.id.SpinnerDataDepart);
			// The department comes from the department spinner's selection at the moment of the
			// user choice.
			String mDepart = spinnerDataDepart.getItemAtPosition(
					spinnerDataDepart.getSelectedItemPosition()).toString();
			final TextView mtextViewOkScan = (TextView) findViewById(R.id.textViewOkScan);
			final TextView mtextViewNotScan = (TextView) findViewById(R.id.textViewNotScan);
			if (!parent.getItemAtPosition(pos).toString().equals("")) {
				Toast.makeText(
						DataActivity.this,
						"你所選的機關是-" + mXtype + " " + mDepart + " "
								+ parent.getItemAtPosition(pos).toString(),
						Toast.LENGTH_LONG).show();

				// Usertotal stays 0 when no row's USERNAME equals the chosen text. If several rows
				// match, the QTY of the last one wins.
				int Usertotal = 0;
				Cursor DepartUserTotalc = myToDoDB.selectDepartUser(mXtype,
						mDepart);
				DepartUserTotalc.moveToFirst();
				if (DepartUserTotalc.getCount() > 0) {
					for (int i = 0; i < DepartUserTotalc.getCount(); i++) {
						if (DepartUserTotalc.getString(
								DepartUserTotalc.getColumnIndex("USERNAME"))
								.equals(parent.getItemAtPosition(pos)
										.toString()))
							Usertotal = DepartUserTotalc
									.getInt(DepartUserTotalc
											.getColumnIndex("QTY"));
						DepartUserTotalc.moveToNext();
					}
				}
				DepartUserTotalc.close();

				// These two values are cursor row counts, while Usertotal comes from a QTY value.
				Cursor DepartUserOkc = myToDoDB.selectDepartUserOk(mXtype,
						mDepart, parent.getItemAtPosition(pos).toString());
				Cursor DepartUserNotc = myToDoDB.selectDepartUserNot(mXtype,
						mDepart, parent.getItemAtPosition(pos).toString());

				String strOkScan = "", strNotScan = "";
				strOkScan = mXtype + " 已盤點部門:" + mDepart + " 使用者:"
						+ parent.getItemAtPosition(pos).toString() + " "
						+ DepartUserOkc.getCount() + "筆  / 部門:" + mDepart
						+ " 使用者共:"
						+ parent.getItemAtPosition(pos).toString() + " "
						+ Usertotal + "筆 ";
				strNotScan = mXtype + " 未盤點部門:" + mDepart + " 使用者:"
						+ parent.getItemAtPosition(pos).toString() + " "
						+ DepartUserNotc.getCount() + "筆  / 部門:" + mDepart
						+ " 使用者共:"
						+ parent.getItemAtPosition(pos).toString() + " "
						+ Usertotal + "筆 ";
				DepartUserOkc.close();
				DepartUserNotc.close();
				Cursor Okc = myToDoDB.selectOrgOkScan(mXtype, mDepart);
				Cursor Notc = myToDoDB.selectOrgNotScan(mXtype, mDepart);
				int total = Notc.getCount() + Okc.getCount();

				// The department line is appended after the user line, so the text reads user,
				// then department, then type totals.
				strOkScan = strOkScan + "\n" + mXtype + " 已盤點部門:" + mDepart
						+ "已盤點:" + Okc.getCount() + "筆  / " + mDepart + " 部門共:"
						+ total + "筆 ";
				strNotScan = strNotScan + "\n" + mXtype + " 未盤點部門:" + mDepart
						+ "未盤點:" + Notc.getCount() + "筆  / " + mDepart + " 部門共:"
						+ total + "筆";
				Okc.close();
				Notc.close();
				Cursor AllOkc = myToDoDB.selectAllOkScan(mXtype);
				Cursor AllNotc = myToDoDB.selectAllNotScan(mXtype);
				int Alltotal = AllOkc.getCount() + AllNotc.getCount();
				mtextViewOkScan
						.setText(strOkScan + "\n" + "全部已盤點:"
								+ AllOkc.getCount() + "  全部共:" + Alltotal
								+ "筆 ");
				mtextViewNotScan.setText(strNotScan + "\n" + "全部未盤點:"
						+ AllNotc.getCount() + "  全部共:" + Alltotal + "筆 ");
				AllOkc.close();
				AllNotc.close();
			} else {
				// Empty user entry: the same department and type summaries, without a user line.
				Cursor Okc = myToDoDB.selectOrgOkScan(mXtype, mDepart);
				Cursor Notc = myToDoDB.selectOrgNotScan(mXtype, mDepart);
				int total = Notc.getCount() + Okc.getCount();
				String strOkScan = mXtype + " 已盤點部門:" + mDepart + "已盤點:"
						+ Okc.getCount() + "筆  / " + mDepart + " 部門共:" + total
						+ "筆 ";
				String strNotScan = mXtype + " 未盤點部門:" + mDepart + "未盤點:"
						+ Notc.getCount() + "筆  / " + mDepart + " 部門共:" + total
						+ "筆";
				Okc.close();
				Notc.close();
				Cursor AllOkc = myToDoDB.selectAllOkScan(mXtype);
				Cursor AllNotc = myToDoDB.selectAllNotScan(mXtype);
				int Alltotal = AllOkc.getCount() + AllNotc.getCount();
				mtextViewOkScan
						.setText(strOkScan + "\n" + "全部已盤點:"
								+ AllOkc.getCount() + "  全部共:" + Alltotal
								+ "筆 ");
				mtextViewNotScan.setText(strNotScan + "\n" + "全部未盤點:"
						+ AllNotc.getCount() + "  全部共:" + Alltotal + "筆 ");
				AllOkc.close();
				AllNotc.close();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

}
