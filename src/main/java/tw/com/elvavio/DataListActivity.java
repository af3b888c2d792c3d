package tw.com.elvavio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Extends ExpandableListActivity, so the list view, setListAdapter and the onChildClick callback
 * used below come from the base class.
 */
public class DataListActivity extends ExpandableListActivity {

	/**
	 * Name of the SharedPreferences file; the five fields below it hold key names inside that
	 * file, not the values themselves.
	 */
	private String SETTING_PREF = "SETTING_Pref";
	private String cityname = "cityname";
	private String gov_c = "gov_c";
	private String gov_c1 = "gov_c1";
	private String year = "year";
	private String times = "times";
	private String gov = "gov";

	/**
	 * Read only by the upload thread, where its result does not change the path taken.
	 */
	private WifiManager mWiFiManager01;

	/**
	 * Shared builder used only by the startup reachability thread for its "network down" dialog.
	 */
	private AlertDialog.Builder dialog;

	private String msgcityname;

	private ExpandableListAdapter mExpaListAdap;

	/**
	 * Index i of groupList pairs with index i of childList2D; both are rebuilt by
	 * setupViewComponent and read back by the click handlers to recover the shown names.
	 */
	private List<Map<String, String>> groupList;
	/**
	 * Map keys for the two lines of each list row: the title and the count summary.
	 */
	private static final String ITEM_NAME = "Item Name";
	private static final String ITEM_SUBNAME = "Item Subname";
	private List<List<Map<String, String>>> childList2D;
	/**
	 * Summary label shared by showallstatus, onChildClick and the mark-as-counted dialog.
	 */
	private TextView mTxtResult;

	private ToDoDB myToDoDB;
	/**
	 * Cursor field reused by writeToFile and writeImageToFile, which both run on the upload thread
	 * and close it when their loop ends.
	 */
	private Cursor myCursor;
	private Button buttonDataUpload;
	/**
	 * Root of external storage; both upload files are written directly under it.
	 */
	private final String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.datalist);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mWiFiManager01 = (WifiManager) getSystemService(WIFI_SERVICE);

		myToDoDB = new ToDoDB(this);

		showallstatus();
		setupViewComponent();

		SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);

		// Missing keys read as "", which is what every check below compares against.
		msgcityname = settings.getString(cityname, "");
		String mgov = settings.getString(gov, "");
		String myear = settings.getString(year, "");
		String mtimes = settings.getString(times, "");
		// With no host configured the user is offered SystemActivity; the rest of onCreate still
		// runs after the dialog is shown.
		if (msgcityname.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("請重回到系統設定指定");
			builder.setMessage("目前沒有設定機關");
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// SystemActivity is resolved by name from this class's package; if
								// it cannot be found the error is only logged and nothing opens.
								Intent intent = new Intent(
										DataListActivity.this,
										Class.forName(getClass().getPackage()
												.getName()
												+ ".SystemActivity"));
								startActivity(intent);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

						}
					});
			builder.show();
		}
		// Header shows the agency name, plus year and round when a year is set; e.g. gov "X ",
		// year "112", times "2" gives "X 112年第:2次".
		if (!msgcityname.equals("") && !mgov.equals("")) {
			TextView mTextViewGov = (TextView) this
					.findViewById(R.id.textViewDataListGov);
			if (!myear.equals("")) {
				mTextViewGov.setText(mgov.trim() + " " + myear + "年" + "第:"
						+ mtimes + "次");
			} else {
				mTextViewGov.setText(mgov);
			}
		}
		// The port is appended after the header is set and before any URL is built, so the
		// reachability check, ShowQc strings and uploads all use it.
		if (msgcityname.equals("newproperty.taichung.gov.tw")) {
			msgcityname = "newproperty.taichung.gov.tw:81";
		}
		Log.i("msgcityname", msgcityname);

		Button ButtonDataReturn = (Button) findViewById(R.id.buttonDataListReturn);
		// Hides the keyboard before finishing, so it does not stay open over the previous screen.
		ButtonDataReturn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});

		Button ButtonDataOk = (Button) findViewById(R.id.buttonDataListOk);
		// Leaves detail mode: summary layout shown, detail layout and OK hidden, return and upload
		// shown again. Only the summary label is refreshed; the expandable list is kept as it was.
		ButtonDataOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
				linearlayout1.setVisibility(View.VISIBLE);
				LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
				linearlayout2.setVisibility(View.GONE);
				Button ButtonDataOk = (Button) findViewById(R.id.buttonDataListOk);
				ButtonDataOk.setVisibility(View.GONE);
				Button ButtonDataReturn = (Button) findViewById(R.id.buttonDataListReturn);
				ButtonDataReturn.setVisibility(View.VISIBLE);
				buttonDataUpload = (Button) findViewById(R.id.buttonDataListUpload);
				buttonDataUpload.setVisibility(View.VISIBLE);

				// 返回主畫面隱藏鍵盤
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				showallstatus();
			}
		});
		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		spinnerDataXtype
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> av, View v,
							int i, long l) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
						linearlayout1.setVisibility(View.VISIBLE);
						LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
						linearlayout2.setVisibility(View.GONE);
						Button ButtonDataOk = (Button) findViewById(R.id.buttonDataListOk);
						ButtonDataOk.setVisibility(View.GONE);
						Button ButtonDataReturn = (Button) findViewById(R.id.buttonDataListReturn);
						ButtonDataReturn.setVisibility(View.VISIBLE);
						buttonDataUpload = (Button) findViewById(R.id.buttonDataListUpload);
						buttonDataUpload.setVisibility(View.VISIBLE);

						// 返回主畫面隱藏鍵盤
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						showallstatus();
						setupViewComponent();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// The thread below enables this button only when the host answers; it does not disable it
		// on failure.
		buttonDataUpload = (Button) findViewById(R.id.buttonDataListUpload);
		dialog = new AlertDialog.Builder(this);

		// 建立子執行緒
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The check runs off the UI thread, and both outcomes are posted back with
				// runOnUiThread because views and dialogs may only be changed on the UI thread.
				String urlString = "http://" + msgcityname;
				if (CommonUtilsNet.isHttpUrlAvailable(urlString)) {
					// 更新元件要runOnUiThread
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							buttonDataUpload.setEnabled(true);

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dialog's button has an empty handler, so pressing it just closes
							// the dialog.
							dialog.setTitle("網路不通!");
							dialog.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							dialog.show();
						}
					});
				}
			}
		}).start();

		final EditText meditTextDataRegno = (EditText) findViewById(R.id.editTextDataListRegno);
		Button mButtonDataKeyin = (Button) findViewById(R.id.buttonDataListKeyIn);

		mButtonDataKeyin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!meditTextDataRegno.getText().toString().equals("")) {
					if (meditTextDataRegno.getText().length() == 7) {
						Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
						String StrXtype = spinnerDataXtype
								.getItemAtPosition(
										spinnerDataXtype
												.getSelectedItemPosition())
								.toString();
						// Key prefix for the lookup: "財產" gives 0, "物品" gives 1, any other spinner
						// text gives 5; e.g. 物品 with 1234567 looks up "1_1234567".
						String mXtype = "5";
						if (StrXtype.equals("財產")) {
							mXtype = "0";
						} else {
							if (StrXtype.equals("物品")) {
								mXtype = "1";
							}
						}

						// 查詢盤點區域資料
						Cursor c = myToDoDB.selectOrgScan(mXtype + "_"
								+ meditTextDataRegno.getText().toString());
						// A miss shows the invalid-number dialog; the cursor is closed after
						// either branch.
						if (c.getCount() > 0) {

							// 輸入正確寫入盤點資料
							c.moveToFirst();
							// The stored type digit comes from the found row's XTYPE (物品 gives 1,
							// anything else 0), not from the spinner, so a hit under prefix 5
							// still yields 0 or 1.
							mXtype = "0";
							if (c.getString(
									c.getColumnIndex("XTYPE"))
									.equals("物品")) {
								mXtype = "1";
							}
							SharedPreferences settings = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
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
							myToDoDB.insert(contents);

							// 設定鍵盤隱藏
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// 設定查詢科室與保管人
							LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
							// After the insert the screen returns to summary mode and both views
							// are rebuilt, so the new count appears at once.
							linearlayout1.setVisibility(View.VISIBLE);
							LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
							linearlayout2.setVisibility(View.GONE);
							Button ButtonDataOk = (Button) findViewById(R.id.buttonDataListOk);
							ButtonDataOk.setVisibility(View.GONE);
							Button ButtonDataReturn = (Button) findViewById(R.id.buttonDataListReturn);
							ButtonDataReturn.setVisibility(View.VISIBLE);
							buttonDataUpload = (Button) findViewById(R.id.buttonDataListUpload);
							buttonDataUpload.setVisibility(View.VISIBLE);
							showallstatus();
							setupViewComponent();

						} else {
							// 輸入錯誤對話窗
							final Button button = new Button(
									DataListActivity.this);
							// The dialog's only content is this button, and its listener closes
							// the dialog; attaching it after show() still works because clicks
							// come later.
							button.setText("確定");
							final Dialog dialog = new Dialog(
									DataListActivity.this);
							dialog.setTitle("無效的登錄號 !!");
							dialog.setContentView(button);
							dialog.show();
							/* 按鈕按下後關閉Dialog */
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						c.close();
					} else {
						// 輸入錯誤對話窗
						final Button button = new Button(DataListActivity.this);
						// Length is counted in characters, so "123456" or "12345678" lands here.
						button.setText("確定");
						final Dialog dialog = new Dialog(DataListActivity.this);
						dialog.setTitle("輸入登錄號必須7碼 !!");
						dialog.setContentView(button);
						dialog.show();
						/* 按鈕按下後關閉Dialog */
						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					// Shown when the field is empty.
					final Button button = new Button(DataListActivity.this);
					button.setText("確定");
					final Dialog dialog = new Dialog(DataListActivity.this);
					dialog.setTitle("請輸入登錄號 !!");
					dialog.setContentView(button);
					dialog.show();
					/* 按鈕按下後關閉Dialog */
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		// Upload click handler that holds the button it disables. The work runs on a new thread,
		// and the button is re-enabled at the end whichever branch was taken.
		class buttonDataUploadOnClickListener implements View.OnClickListener {
			private View button;

			public buttonDataUploadOnClickListener(View button) {
				this.button = button;
			}

			@Override
			public void onClick(View v) {

				/* 更新元件要runOnUiThread */
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						button.setEnabled(false);
					}
				});
				/* 建立Thread建構內部類別 */
				Thread thread = new Thread() {

					/* 內部類別覆寫run */
					public void run() {
						super.run();
						// Reachability is tested again at click time; the log line makes a
						// separate call of its own.
						String urlString = "http://" + msgcityname;
						Log.i("isHttpUrlAvailable", String
								.valueOf(CommonUtilsNet
										.isHttpUrlAvailable(urlString)));
						if (mWiFiManager01.isWifiEnabled()) {

						} else {

						}
						if (CommonUtilsNet.isHttpUrlAvailable(urlString)) {
							SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
							// Files are named from the agency codes; e.g. gov_c "A", gov_c1 "B"
							// gives SD_PATH + "/A_B_upload.txt" and "/A_B_imageupload.txt". Each
							// upload runs only if its file was written, and the image step runs
							// whatever the data upload returned.
							final String mgov_c = settings.getString(gov_c, "");
							String mgov_c1 = settings.getString(gov_c1, "");
							// 寫資料至SDcard
							final boolean saved = writeToFile(SD_PATH + "/" + mgov_c + "_" + mgov_c1 + "_upload.txt");
							// 自動上傳 (寫不出的檔案不上傳)
							final boolean sent = saved && uploadFile(msgcityname, SD_PATH + "/" + mgov_c + "_" + mgov_c1 + "_upload.txt");
							// 寫出圖片
							final boolean imageSaved = writeImageToFile(SD_PATH + "/" + mgov_c + "_" + mgov_c1 + "_imageupload.txt");
							// 自動上傳圖片
							final boolean imageSent = imageSaved && uploadImageFile(msgcityname, SD_PATH + "/" + mgov_c + "_" + mgov_c1 + "_imageupload.txt");
							/* 子執行緒內部類別 */
							class showDialogOnUiThread implements Runnable {

								private String msg;

								public showDialogOnUiThread(String msg) {
									this.msg = msg;
								}

								/**
								 * Reports success only when both uploads returned true; e.g. data
								 * sent but images failed gives host + " 失敗 !!". sent and imageSent
								 * are final so this local class can read them.
								 */
								public void run() {
									showDialog(msg + (sent && imageSent ? " 成功 !!" : " 失敗 !!"));
								}
							}
							showDialogOnUiThread _showDialogOnUiThread = new showDialogOnUiThread(
									msgcityname);
							runOnUiThread(_showDialogOnUiThread);
						} else {
							/* 子執行緒內部類別 */
							class showDialogOnUINetMess implements
									Runnable {

								/**
								 * Host unreachable: nothing is written or sent, only this dialog
								 * is shown.
								 */
								public void run() {
									AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
											DataListActivity.this);
									mAlertDialog.setTitle("網路WiFi不通:");
									mAlertDialog.setMessage("無法上傳盤點資料");
									mAlertDialog.setPositiveButton("確定", null);
									mAlertDialog.show();
								}
							}
							showDialogOnUINetMess _showDialogOnUINetMess = new showDialogOnUINetMess();

							runOnUiThread(_showDialogOnUINetMess);
						}
						/* 子執行緒內部類別 */
						class enableButtonOnUiThread implements Runnable {

							/**
							 * Posted after the result dialog in both branches, so the button comes
							 * back once the outcome is queued.
							 */
							public void run() {
								button.setEnabled(true);
							}
						}
						enableButtonOnUiThread enableButton = new enableButtonOnUiThread();
						runOnUiThread(enableButton);
					}
				};
				/* call thread start() */
				thread.start();
			}
		}
		/* 按鈕設定onClick */
		buttonDataUpload.setOnClickListener(new buttonDataUploadOnClickListener(
				buttonDataUpload));
	}

	/**
	 * Shows the overall count line for the spinner's type. The loop overwrites s on each row, so
	 * the label shows the last row; e.g. type 財產 with QTY 10, OKQTY 4, NOTQTY 6 gives "財產全部：10筆
	 * 已盤點:4筆  未盤點:6筆 ". An empty result shows a no-data dialog and clears the label.
	 */
	private void showallstatus() {

		String s = "";
		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		final String mXtype = spinnerDataXtype.getItemAtPosition(
				spinnerDataXtype.getSelectedItemPosition()).toString();
		Cursor Allc = myToDoDB.selectAll(mXtype);
		// On an empty cursor moveToFirst just returns false, and the count check below skips every
		// read.
		Allc.moveToFirst();

		if (Allc.getCount() > 0) {
			for (int i = 0; i < Allc.getCount(); i++) {
				s = mXtype
						+ "全部："
						+ Allc.getString(Allc
								.getColumnIndex("QTY"))
						+ "筆  已盤點:"
						+ Allc.getString(Allc
								.getColumnIndex("OKQTY"))
						+ "筆  未盤點:"
						+ Allc.getString(Allc
								.getColumnIndex("NOTQTY"))
						+ "筆 ";
				Allc.moveToNext();
			}
		} else {
			final Button button = new Button(DataListActivity.this);
			button.setText("確定");
			final Dialog dialog = new Dialog(DataListActivity.this);
			dialog.setTitle(mXtype + "無任何資料!!");
			dialog.setContentView(button);
			dialog.show();
			/* 按鈕按下後關閉Dialog */
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		Allc.close();
		mTxtResult = (TextView) findViewById(R.id.txtResultDataList);
		mTxtResult.setText(s);
	}

	/**
	 * Rebuilds the department/custodian tree for the spinner's type. It also re-registers the
	 * group click listener, which shows the department name and clears the custodian label.
	 */
	private void setupViewComponent() {

		ExpandableListView myList = getExpandableListView();
		myList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 載入畫面要載入的控制項目
				String mDEPART = groupList.get(groupPosition).values()
						.toString();
				// values() of a HashMap prints like "[a, b]" in no fixed order. Text after "科室:"
				// up to the closing bracket is taken, then cut at the first comma; e.g. "[科室:總務,
				// 科室資料:5筆...]" gives "總務". "科室資料:" does not contain "科室:", so it is never matched.
				mDEPART = mDEPART.substring(mDEPART.indexOf("科室:") + 3,
						mDEPART.length() - 1);
				// values() 的次序不固定，名稱後可能接著 ", 科室資料:..."
				if (mDEPART.indexOf(",") > -1) mDEPART = mDEPART.substring(0, mDEPART.indexOf(","));

				TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
				mtextViewDataListDepart.setText(mDEPART);

				TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
				mtextViewDataListUser.setText("");

				Log.i("onGroupClick", mDEPART);
				// Returning false leaves the click unconsumed, so the list still expands or
				// collapses the group as usual.
				return false;
			}
		});

		mTxtResult = (TextView) findViewById(R.id.txtResultDataList);

		// Fresh lists on each call drop the previous tree before the adapter is replaced at the
		// end.
		groupList = new ArrayList<Map<String, String>>();
		childList2D = new ArrayList<List<Map<String, String>>>();

		Spinner spinnerDataXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mXtype = spinnerDataXtype.getItemAtPosition(
				spinnerDataXtype.getSelectedItemPosition()).toString();

		Cursor AllDepc = myToDoDB.selectDepart(mXtype);
		AllDepc.moveToFirst();

		if (AllDepc.getCount() > 0) {
			for (int i = 0; i < AllDepc.getCount(); i++) {
				Map<String, String> group = new HashMap<String, String>();
				// An empty DEPART shows as "無科室"; the raw value, empty or not, is still what the
				// custodian query below receives.
				if (AllDepc.getString(
						AllDepc.getColumnIndex("DEPART"))
						.equals("")) {
					group.put(ITEM_NAME, "科室:無科室");
				} else {
					group.put(
							ITEM_NAME,
							"科室:"
									+ AllDepc
											.getString(AllDepc
													.getColumnIndex("DEPART")));
				}
				group.put(
						ITEM_SUBNAME,
						"科室資料:"
								+ AllDepc.getString(AllDepc
										.getColumnIndex("QTY"))
								+ "筆  已盤點:"
								+ AllDepc
										.getString(AllDepc
												.getColumnIndex("OKQTY"))
								+ "筆  未盤點:"
								+ AllDepc
										.getString(AllDepc
												.getColumnIndex("NOTQTY"))
								+ "筆 ");
				groupList.add(group);

				List<Map<String, String>> childList = new ArrayList<Map<String, String>>();

				Cursor AllDepUserc = myToDoDB.selectDepartUser(mXtype, AllDepc
						.getString(AllDepc
								.getColumnIndex("DEPART")));
				AllDepUserc.moveToFirst();

				if (AllDepUserc.getCount() > 0) {
					for (int j = 0; j < AllDepUserc.getCount(); j++) {
						Map<String, String> child = new HashMap<String, String>();
						// An empty USERNAME shows as "無保管人"; onChildClick maps both placeholders
						// back to "" before querying.
						if (AllDepUserc
								.getString(
										AllDepUserc
												.getColumnIndex("USERNAME"))
								.equals("")) {
							child.put(ITEM_NAME, "人員:無保管人");
						} else {
							child.put(
									ITEM_NAME,
									"人員:"
											+ AllDepUserc
													.getString(AllDepUserc
															.getColumnIndex("USERNAME")));
						}
						child.put(
								ITEM_SUBNAME,
								"人員資料:"
										+ AllDepUserc
												.getString(AllDepUserc
														.getColumnIndex("QTY"))
										+ "筆  已盤點:"
										+ AllDepUserc
												.getString(AllDepUserc
														.getColumnIndex("OKQTY"))
										+ "筆  未盤點:"
										+ AllDepUserc
												.getString(AllDepUserc
														.getColumnIndex("NOTQTY"))
										+ "筆 ");
						childList.add(child);
						AllDepUserc.moveToNext();
					}
				}
				AllDepUserc.close();
				// A child list is added for every group, even an empty one, keeping indexes
				// aligned with groupList for onChildClick.
				childList2D.add(childList);
				AllDepc.moveToNext();

			}
		} else {
			final Button button = new Button(DataListActivity.this);
			button.setText("確定");
			final Dialog dialog = new Dialog(DataListActivity.this);
			dialog.setTitle(mXtype + "無任何資料!!");
			dialog.setContentView(button);
			dialog.show();
			/* 按鈕按下後關閉Dialog */
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		AllDepc.close();
		// The same stock two-line layout is used for groups and children, mapping the title key to
		// text1 and the count key to text2.
		mExpaListAdap = new SimpleExpandableListAdapter(this, groupList,
				android.R.layout.simple_expandable_list_item_2, new String[] {
						ITEM_NAME, ITEM_SUBNAME },
				new int[] { android.R.id.text1, android.R.id.text2 },
				childList2D, android.R.layout.simple_expandable_list_item_2,
				new String[] { ITEM_NAME, ITEM_SUBNAME }, new int[] {
						android.R.id.text1, android.R.id.text2 });

		setListAdapter(mExpaListAdap);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
		linearlayout1.setVisibility(View.GONE);
		LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
		linearlayout2.setVisibility(View.VISIBLE);
		Button ButtonDataOk = (Button) findViewById(R.id.buttonDataListOk);
		ButtonDataOk.setVisibility(View.VISIBLE);
		Button ButtonDataReturn = (Button) findViewById(R.id.buttonDataListReturn);
		ButtonDataReturn.setVisibility(View.GONE);
		buttonDataUpload = (Button) findViewById(R.id.buttonDataListUpload);
		buttonDataUpload.setVisibility(View.GONE);

		// Same values() parsing as the group click; "人員:" is also 3 characters, so +3 skips it.
		// The comma cut is applied to both names.
		String mDEPART = groupList.get(groupPosition).values().toString();
		mDEPART = mDEPART.substring(mDEPART.indexOf("科室:") + 3,
				mDEPART.length() - 1);
		String mUSERNAME = childList2D.get(groupPosition).get(childPosition)
				.values().toString();
		mUSERNAME = mUSERNAME.substring(mUSERNAME.indexOf("人員:") + 3,
				mUSERNAME.length() - 1);
		// values() 的次序不固定，名稱後可能接著 ", 科室資料:..." 或 ", 人員資料:..."
		if (mDEPART.indexOf(",") > -1) mDEPART = mDEPART.substring(0, mDEPART.indexOf(","));
		if (mUSERNAME.indexOf(",") > -1) mUSERNAME = mUSERNAME.substring(0, mUSERNAME.indexOf(","));
		// Copies taken before the placeholders are cleared, so the summary still shows "無科室" or
		// "無保管人".
		final String nDEPART = mDEPART;
		final String nUSERNAME = mUSERNAME;

		// The labels keep the placeholder text; the item dialog reads them back and maps them
		// again.
		TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
		mtextViewDataListDepart.setText(mDEPART);
		TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
		mtextViewDataListUser.setText(mUSERNAME);

		Spinner spinnerDataListXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
		String mXtype = spinnerDataListXtype.getItemAtPosition(
				spinnerDataListXtype.getSelectedItemPosition()).toString();
		ListView ShowAllListView = (ListView) findViewById(R.id.myListViewDataList);
		if (mDEPART.equals("無科室")) {
			mDEPART = "";
		}
		if (mUSERNAME.equals("無保管人")) {
			mUSERNAME = "";
		}
		Cursor Okc = myToDoDB.selectDepartUserOk(mXtype.trim(), mDEPART.trim(),
				mUSERNAME.trim());

		int total_Ok = Okc.getCount();

		Cursor c = myToDoDB.selectDepartUserNot(mXtype.trim(), mDEPART.trim(),
				mUSERNAME.trim());

		int total_Not = c.getCount();

		// Sized to hold both results; uncounted rows fill indexes 0..total_Not-1 and counted rows
		// follow.
		final CharSequence list[] = new CharSequence[total_Ok + total_Not];
		c.moveToFirst();

		for (int i = 0; i < total_Not; i++) {
			// Row layout that the item click handler slices by position: "未盤點:" is 4 characters,
			// the XTYPE text comes next, then ":" and REGNO, so with a two-character type and a
			// 7-character number the number occupies indexes 7 to 13.
			list[i] = "未盤點:"
					+ c.getString(
							c.getColumnIndex("XTYPE")).trim()
					+ ":"
					+ c.getString(c.getColumnIndex("REGNO"))
					+ " "
					+ c.getString(c.getColumnIndex("NAME"))
							.trim()
					+ " "
					+ c.getString(c.getColumnIndex("SPECIFI"))
							.trim()
					+ " 人員:"
					+ c.getString(c.getColumnIndex("DEPART"))
							.trim()
					+ " "
					+ c.getString(c.getColumnIndex("USERNAME"))
							.trim()
					+ " 地點:"
					+ c.getString(c.getColumnIndex("PLACE"))
							.trim();

			c.moveToNext();
		}

		c.close();
		Okc.moveToFirst();
		for (int i = 0; i < total_Ok; i++) {
			// Counted rows start with "<已盤點:>", whose first four characters are not "未盤點:", so the
			// click handler treats them as already counted.
			list[i + total_Not] = "<已盤點:>"
					+ Okc.getString(Okc.getColumnIndex("XTYPE"))
							.trim()
					+ ":"
					+ Okc.getString(Okc.getColumnIndex("REGNO"))
					+ " "
					+ Okc.getString(Okc.getColumnIndex("NAME"))
							.trim()
					+ " "
					+ Okc.getString(Okc.getColumnIndex("SPECIFI"))
							.trim()
					+ " 人員:"
					+ Okc.getString(Okc.getColumnIndex("DEPART"))
							.trim()
					+ " "
					+ Okc.getString(Okc.getColumnIndex("USERNAME"))
							.trim()
					+ " 地點:"
					+ Okc.getString(Okc.getColumnIndex("PLACE"))
							.trim();
			Okc.moveToNext();
		}

		Okc.close();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				DataListActivity.this, R.layout.listitem, list);
		ShowAllListView.setAdapter(adapter);
		ShowAllListView.setOnItemClickListener(listviewOnItemClkLis);

		String s = "科室:" + nDEPART + " 人員:" + nUSERNAME + "　資料共:"
				+ Integer.toString(total_Not + total_Ok) + "筆　未盤點:"
				+ Integer.toString(total_Not) + "筆 　<已盤點:>"
				+ Integer.toString(total_Ok) + "筆";
		mTxtResult.setText(s);

		return false;

	}

	/**
	 * Confirms marking a tapped row as counted. Only rows that start with "未盤點:" are written; for
	 * others the dialog shows a notice and the OK button does nothing.
	 */
	AdapterView.OnItemClickListener listviewOnItemClkLis = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			final String mSelectText = ((TextView) view).getText().toString();
			String msgTitle = "將此資料指定為已盤點 ??";
			if (!mSelectText.substring(0, 4).equals("未盤點:")) {
				msgTitle = "此資料已經為已盤點 !!";
			}
			new AlertDialog.Builder(DataListActivity.this)
					.setTitle(msgTitle)
					.setMessage(((TextView) view).getText())
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									String mXtype = "0";
									// Parses the row built in onChildClick: indexes 4-5 hold the
									// type and 7-13 the number; e.g. "未盤點:物品:1234567 ..." gives
									// type 1 and id A_B_1_1234567 for agency codes A and B.
									if (mSelectText.substring(4, 6).equals(
											"物品")) {
										mXtype = "1";
									}
									SharedPreferences settings = getSharedPreferences(
											SETTING_PREF, MODE_PRIVATE);
									String msggov_c = settings.getString(gov_c,
											"");
									String msggov_c1 = settings.getString(
											gov_c1, "");
									if (mSelectText.substring(0, 4).equals(
											"未盤點:")) {

										Toast.makeText(
												DataListActivity.this,
												mSelectText.substring(0, 4) + " "
														+ mSelectText.substring(4, 6)
														+ " "
														+ mSelectText.substring(7, 14)
														+ " " + "寫入已盤點 完成",
												Toast.LENGTH_LONG).show();

										String contents = "http://"
												+ msgcityname
												+ "/Form/ShowQc.aspx?id="
												+ msggov_c
												+ "_"
												+ msggov_c1
												+ "_"
												+ mXtype
												+ "_"
												+ mSelectText.substring(7, 14);
										myToDoDB.insert(contents);
										// The list is rebuilt from the department and custodian
										// labels set in onChildClick, not from the list position,
										// so the counts update without leaving detail mode.
										TextView mtextViewDataListDepart = (TextView) findViewById(R.id.textViewDataListDepart);
										String mDEPART = mtextViewDataListDepart
												.getText().toString();
										TextView mtextViewDataListUser = (TextView) findViewById(R.id.textViewDataListUser);
										String mUSERNAME = mtextViewDataListUser
												.getText().toString();

										String nDEPART = mDEPART;
										String nUSERNAME = mUSERNAME;

										Spinner spinnerDataListXtype = (Spinner) findViewById(R.id.SpinnerDataListXtype);
										String mmXtype = spinnerDataListXtype
												.getItemAtPosition(
														spinnerDataListXtype
																.getSelectedItemPosition())
												.toString();
										ListView ShowAllListView = (ListView) findViewById(R.id.myListViewDataList);
										if (mDEPART.equals("無科室")) {
											mDEPART = "";
										}
										if (mUSERNAME.equals("無保管人")) {
											mUSERNAME = "";
										}
										Cursor Okc = myToDoDB.selectDepartUserOk(
												mmXtype.trim(), mDEPART.trim(),
												mUSERNAME.trim());

										int total_Ok = Okc.getCount();

										Cursor c = myToDoDB.selectDepartUserNot(
												mmXtype.trim(), mDEPART.trim(),
												mUSERNAME.trim());

										int total_Not = c.getCount();

										final CharSequence list[] = new CharSequence[total_Ok
												+ total_Not];
										Log.i("total_Not",
												Integer.toString(total_Not));
										c.moveToFirst();

										for (int j = 0; j < total_Not; j++) {
											// Unlike onChildClick, these rows also append " 購置:"
											// and BUYDATE; the sliced prefix positions stay the
											// same.
											list[j] = "未盤點:"
													+ c.getString(
															c.getColumnIndex("XTYPE"))
															.trim()
													+ ":"
													+ c.getString(c
															.getColumnIndex("REGNO"))
													+ " "
													+ c.getString(
															c.getColumnIndex("NAME"))
															.trim()
													+ " "
													+ c.getString(
															c.getColumnIndex("SPECIFI"))
															.trim()
													+ " 人員:"
													+ c.getString(
															c.getColumnIndex("DEPART"))
															.trim()
													+ " "
													+ c.getString(
															c.getColumnIndex("USERNAME"))
															.trim()
													+ " 地點:"
													+ c.getString(
															c.getColumnIndex("PLACE"))
															.trim()
													+ " 購置:"
													+ c.getString(
															c.getColumnIndex("BUYDATE"))
															.trim();
											c.moveToNext();
										}

										c.close();
										Okc.moveToFirst();
										for (int j = 0; j < total_Ok; j++) {
											list[j + total_Not] = "<已盤點:>"
													+ Okc.getString(Okc
															.getColumnIndex("XTYPE"))
															.trim()
													+ ":"
													+ Okc.getString(Okc
															.getColumnIndex("REGNO"))
													+ " "
													+ Okc.getString(Okc
															.getColumnIndex("NAME"))
															.trim()
													+ " "
													+ Okc.getString(Okc
															.getColumnIndex("SPECIFI"))
															.trim()
													+ " 人員:"
													+ Okc.getString(Okc
															.getColumnIndex("DEPART"))
															.trim()
													+ " "
													+ Okc.getString(Okc
															.getColumnIndex("USERNAME"))
															.trim()
													+ " 地點:"
													+ Okc.getString(Okc
															.getColumnIndex("PLACE"))
															.trim()
													+ " 購置:"
													+ Okc.getString(Okc
															.getColumnIndex("BUYDATE"))
															.trim();
											Okc.moveToNext();
										}
										Okc.close();

										String s = "科室:" + nDEPART.trim() + " 人員:"
												+ nUSERNAME.trim() + "　資料共:"
												+ Integer.toString(total_Not + total_Ok)
												+ "筆　未盤點:"
												+ Integer.toString(total_Not)
												+ "筆 　<已盤點:>"
												+ Integer.toString(total_Ok) + "筆";
										mTxtResult.setText(s);

										ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
												DataListActivity.this, R.layout.listitem, list);
										// Only the adapter is replaced; the item click listener
										// already set on the ListView stays in place.
										ShowAllListView.setAdapter(adapter);
									}
								}
							})
					.setNegativeButton(R.string.str_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
								}
							}).show();
		}
	};

	public boolean writeToFile(String filename) {
		BufferedOutputStream out = null;
		boolean written = false;
		try {

			SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
			String myear = settings.getString(year, "");
			String mtimes = settings.getString(times, "");
			out = new BufferedOutputStream(new FileOutputStream(filename));
			myCursor = myToDoDB.select();
			myCursor.moveToFirst();
			for (int i = 0; i < myCursor.getCount(); i++) {
				String mString = myCursor.getString(myCursor
						.getColumnIndex("todo_text"));
				String mXtype = mString.substring(mString.length() - 9,
						mString.length() - 8);
				switch (Integer.parseInt(mXtype)) {
				case 0:
					mXtype = "8";
					break;
				case 1:
					mXtype = "9";
					break;
				case 2:
					mXtype = "7";
					break;
				case 3:
					mXtype = "6";
					break;
				case 9:
					mXtype = "5";
					break;
				default:
					break;
				}
				// Example: a row ending "_1_1234567" with year "112" and times "2" writes
				// "*91234567*112_2".
				out.write(("*"
						+ mXtype
						+ mString.substring(mString.length() - 7,
								mString.length()) + "*" + myear.trim() + "_" + mtimes
								.trim()).getBytes());
				out.write("\r\n".getBytes());
				myCursor.moveToNext();
			}
			myCursor.close();
			written = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even after a write error; a failed flush or
			// close overrides an earlier success.
			if (null != out) {
				try {
					out.flush();
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
			}
		}
		return written;
	}

	/**
	 * getType and FIELD_TYPE_NULL were added in API 11; the annotation silences the lint check for
	 * that.
	 */
	@SuppressLint("NewApi")
	public boolean writeImageToFile(String filename) {
		BufferedOutputStream out = null;
		boolean written = false;
		Log.e("filename", filename);
		try {
			out = new BufferedOutputStream(new FileOutputStream(filename));
			myCursor = myToDoDB.select();
			myCursor.moveToFirst();
			for (int i = 0; i < myCursor.getCount(); i++) {
				// Rows whose Image column is SQL NULL are skipped, but the cursor still advances
				// below, so every row is visited.
				if (myCursor.getType(myCursor
						.getColumnIndex("Image")) != Cursor.FIELD_TYPE_NULL) {
					String mString = myCursor
							.getString(myCursor
									.getColumnIndex("todo_text"));
					String mImageStr = myCursor
							.getString(myCursor
									.getColumnIndex("Image"));
					String mXtype = mString.substring(mString.length() - 9,
							mString.length() - 8);
					switch (Integer.parseInt(mXtype)) {
					case 0:
						mXtype = "8";
						break;
					case 1:
						mXtype = "9";
						break;
					case 2:
						mXtype = "7";
						break;
					case 3:
						mXtype = "6";
						break;
					case 9:
						mXtype = "5";
						break;
					default:
						break;
					}
					// Same "*" + mapped type + number + "*" prefix as writeToFile, followed by the
					// trimmed Image text instead of year_round.
					out.write(("*"
							+ mXtype
							+ mString.substring(mString.length() - 7,
									mString.length()) + "*" + mImageStr
								.trim()).getBytes());
					out.write("\r\n".getBytes());
				}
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
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
			}
		}
		return written;
	}

	/**
	 * Posts the file to /Form/upload.aspx on the given host as a multipart body with a "bin" file
	 * part and a "comment" text part. It returns true only for a 2xx status, e.g. 201/100 = 2 but
	 * 404/100 = 4.
	 */
	private boolean uploadFile(String UrlPath, String FilePath) {
		try {
			// Lifts StrictMode limits for the calling thread; if the class is missing, this is
			// only logged and the upload still proceeds.
			Class.forName("android.os.StrictMode");
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		/* Create HttpClient and POST Method Object */
		HttpClient httpclient = new DefaultHttpClient();

		// Every exception path logs and falls through to false, and the finally block shuts this
		// call's own client down in every case.
		try {
			HttpPost httppost = new HttpPost("http://" + UrlPath
					+ "/Form/upload.aspx");
			Log.e("uploadFile", String.valueOf(new File(FilePath).exists()));

			FileBody bin = new FileBody(new File(FilePath));
			StringBody comment = new StringBody("A binary file of some kind");

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("bin", bin);
			reqEntity.addPart("comment", comment);

			httppost.setEntity(reqEntity);
			// 伺服器回 2xx 才算收下
			if (httpclient.execute(httppost).getStatusLine().getStatusCode() / 100 == 2) {
				Log.i("uploadFile", "成功");
				return true;
			}
			Log.i("uploadFile", "失敗");
		} catch (UnsupportedEncodingException e) {
			Log.i("uploadFile", "失敗");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("uploadFile", "失敗");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("uploadFile", "失敗");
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
	 * Same request shape and 2xx rule as uploadFile, sent to /Form/uploadImage.aspx and without
	 * the success or failure log lines.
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
		/* Create HttpClient and POST Method Object */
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
			// 伺服器回 2xx 才算收下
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
	 * Builds an AlertDialog, so it must be called on the UI thread; the upload thread reaches it
	 * through runOnUiThread. The button only closes the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(DataListActivity.this).setTitle("盤點資料上傳")
				.setMessage(mess)
				.setNegativeButton("確定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}
}
