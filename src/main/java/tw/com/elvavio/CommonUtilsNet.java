package tw.com.elvavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtilsNet {

	/**
	 * Shared by all static methods and replaced by each new instance; it stays null until the
	 * first construction, so earlier calls to methods that use it throw NullPointerException.
	 */
	private static Context context;
	private static CharSequence message;
	private static AlertDialog.Builder builder;
	/**
	 * Serves both as the preferences key of the cached list and as the base name of the remote
	 * file, so the request goes to update_url followed by "CityJson.json".
	 */
	private static String keyCityJson = "CityJson";

	public CommonUtilsNet(Context context) {
		CommonUtilsNet.context = context;
	}

	public static JSONArray getCityJsonNet() {
		JSONArray json = null;
		try {
			// The empty array is the fallback: if the download throws IOException or the body does
			// not parse, the method returns it rather than null.
			json = new JSONArray("[]");
			json = new JSONArray(OkHttpUtil.doGetHttpRequest(context
					.getString(R.string.update_url)
					+ keyCityJson + ".json"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads only the cached copy, with no network call. A missing key, an empty value or malformed
	 * text each yield an empty array, because jArray is replaced only after a successful parse.
	 */
	public static JSONArray getCityJson() {
		JSONArray jArray = null;
		try {
			jArray = new JSONArray("[]");

			SharedPreferences settings = context.getSharedPreferences(
					context.getString(R.string.app_sharedpreferences),
					Activity.MODE_PRIVATE);
			String json = settings.getString(keyCityJson, "");

			if (!json.equals("")) {
				jArray = new JSONArray(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray;
	}

	public static String getUrl(String cityname) {
		return "";
	}

	/**
	 * Returns true only for a 2xx response. UnknownHostException and other IOExceptions return
	 * false, and the finally block logs in every case, including after those returns.
	 */
	public static boolean isHttpUrlAvailable(String urlString) {
		boolean res = false;
		try {
			res = OkHttpUtil.getResponse(urlString).isSuccessful();
			Log.e("isHttpUrlAvailable", "[" + urlString + "]ok");
		} catch (UnknownHostException e) {
			Log.e("isHttpUrlAvailable", "[" + urlString + "]UnknownHostException");
			return false;
		} catch (IOException e) {
			Log.e("isHttpUrlAvailable", "[" + urlString + "]IOException");
			return false;
		} finally {
			Log.e("isHttpUrlAvailable", "[" + urlString + "]finally");
		}
		return res;
	}
	/**
	 * Builds the table on each call. A label not in it returns null, and a null argument throws
	 * NullPointerException, because Hashtable rejects null keys.
	 */
	public static String getXTYPE(String strXTYPE) {
		Hashtable<String, String> XTYPE = new Hashtable<String, String>();
		XTYPE.put("財產", "0");
		XTYPE.put("物品", "1");
		XTYPE.put("鄉鎮", "3");
		XTYPE.put("國有", "2");
		XTYPE.put("其他", "9");
		return XTYPE.get(strXTYPE);
	}

	public static String getCityUrl(String name) {
		Log.e("getCityUrl","name="+name);
		// When the debug switch is on, a fixed local address is returned before the cache is
		// consulted.
		if (getDebug()) {
			return "http://192.168.0.2/finance";
		}
		try {
			JSONArray jArray = getCityJson();
			
			// Returns the url of the first entry whose name matches exactly. With no match, or if
			// an entry lacks a name or url, it returns "".
			for (int i = 0; i < jArray.length(); i++) {
				if (jArray.getJSONObject(i).getString("name").equals(name)) {
					return jArray.getJSONObject(i).getString("url");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return "";
	}
	public static String getCityNameByUrl(String url) {
		JSONArray jArray;
		try {
			jArray = getCityJson();
			for (int i = 0; i < jArray.length(); i++) {
				// The test is a substring match, so a partial url selects the first entry that
				// contains it; an empty argument matches the first entry.
				if(jArray.getJSONObject(i).getString("url").contains(url)){
					return jArray.getJSONObject(i).getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	/**
	 * Returns 0 both when nothing matches and when an entry lacks a field, so 0 alone does not
	 * show that a match was found.
	 */
	public static int getCityPosByUrl(String url) {
		JSONArray jArray;
		try {
			jArray = getCityJson();
			for (int i = 0; i < jArray.length(); i++) {
				if(jArray.getJSONObject(i).getString("url").contains(url)){
					return jArray.getJSONObject(i).getInt("pos");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	public static int getCityPos(String name) {
		JSONArray jArray;
		try {
			jArray = getCityJson();
			for (int i = 0; i < jArray.length(); i++) {
				if(jArray.getJSONObject(i).getString("name").equals(name)){
					return jArray.getJSONObject(i).getInt("pos");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * Returns names in cached order, or an empty array for an empty cache; it returns null only if
	 * some entry has no "name".
	 */
	public static Object[] getCitys() {
		JSONArray jArray;
		try {
			ArrayList arr=new ArrayList();
			jArray = getCityJson();
			for (int i = 0; i < jArray.length(); i++) {
				arr.add(jArray.getJSONObject(i).getString("name"));
			}
			return arr.toArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	public static void uploadImageList(ArrayList<String> imageList,
			final ProgressDialog progressDialog) {
	}

	public static void putImageList(final Activity context,
			ArrayList<String> imageList) {

		SharedPreferences settings = context.getSharedPreferences(
				"SETTING_Pref", Activity.MODE_PRIVATE);
		String _gov_c = settings.getString("gov_c", "");// 管理單位代碼
		String _gov_c1 = settings.getString("gov_c1", "");// 管理人代碼

		ToDoDB myToDoDB = new ToDoDB(context);
		// 取得所有資料(cursor)
		Cursor myCursor = myToDoDB.select();
		Log.e("putImageList", "" + myCursor.getCount());
		// 將指標移到第一筆資料
		myCursor.moveToFirst();
		try {
			for (int i = 0; i < myCursor.getCount(); i++) {
				// Rows with a null Image are skipped, but the cursor still advances, so the loop
				// index keeps counting rows.
				if (myCursor.getType(myCursor.getColumnIndex("Image")) == Cursor.FIELD_TYPE_NULL) {
					myCursor.moveToNext();
					continue;
				}
				String mString = myCursor.getString(myCursor
						.getColumnIndex("todo_text"));
				String mImageStr = myCursor.getString(myCursor
						.getColumnIndex("Image"));
				// The type digit is the ninth character from the end and the registration number is
				// the last seven; the character between them is skipped. For a 20-character text that
				// is index 11 and indexes 13 to 19. Texts shorter than nine characters or a non-digit
				// there throw to the caller, after the cursor and database are closed.
				String xtypeCode = mString.substring(mString.length() - 9,
						mString.length() - 8);
				String Print_Type = "4";
				// Digits 0 to 3 keep their value; 9 and any digit not listed leave Print_Type at
				// "4". For example, a 5 gives "4", just as 9 does.
				switch (Integer.parseInt(xtypeCode)) {
				case 0:// 財產
					Print_Type = "0";
					break;
				case 1:// 物品
					Print_Type = "1";
					break;
				case 2:// 國有
					Print_Type = "2";
					break;
				case 3:// 鄉鎮
					Print_Type = "3";
					break;
				case 9:// 其他
					Print_Type = "4";
					break;
				}
				String REGNO = mString.substring(mString.length() - 7,
						mString.length());
				String Image = mImageStr.trim();
				// Built by plain concatenation, so the values go into the JSON text exactly as
				// stored.
				String json = "";
				json += "{";
				json += "\"DepartUnit\":" + "\"" + _gov_c + "\",";
				json += "\"DepartManager\":" + "\"" + _gov_c1 + "\",";
				json += "\"Print_Type\":" + "\"" + Print_Type + "\",";
				json += "\"RegNo\":" + "\"" + REGNO + "\",";
				json += "\"Image\":" + "\"" + Image + "\"";
				json += "}";
				imageList.add(json);
				myCursor.moveToNext();
			}
		} finally {
			// Runs even when substring or parseInt throws, so the cursor and database are released
			// before the exception reaches the caller.
			myCursor.close();
			myToDoDB.close();
		}
	}

	public static boolean putImage(final Activity context, String city,
			String jsonArray) {

		String url = "";
		try {
			// The address is the city base from the cache plus the uploadImg_url path; an unknown
			// city gives an empty base.
			url=getCityUrl(city)+context.getString(R.string.uploadImg_url);
			FormBody requestBody = new FormBody
					.Builder()
					.add("json",
							jsonArray).build();
			// The caller is told whether the server took the post: a 2xx answer.
			try (Response response = OkHttpUtil.post(url, requestBody)) {
				return response.isSuccessful();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void putJsonList(final Activity context,
			ArrayList<String> jsonList) {

		SharedPreferences settings = context.getSharedPreferences(
				"SETTING_Pref", Activity.MODE_PRIVATE);
		String _gov_c = settings.getString("gov_c", "");// 管理單位代碼
		String _gov_c1 = settings.getString("gov_c1", "");// 管理人代碼

		ToDoDB myToDoDB = new ToDoDB(context);
		// 取得所有資料(cursor)
		Cursor myCursor = myToDoDB.select();
		// 將指標移到第一筆資料
		myCursor.moveToFirst();
		// Unlike putImageList, every row is included. The code reads columns 1 and 2 by position,
		// turns a null status into "", and sends the type as a label rather than a code.
		for (int i = 0; i < myCursor.getCount(); i++) {

			String mString = myCursor.getString(1);
			String mStatus="";
			if (myCursor.getString(2)!=null)
			{
				mStatus = myCursor.getString(2);
			}
			String xtypeName="";
			String xtypeCode = mString.substring(mString.length() - 9,
					mString.length() - 8);
			// A digit other than 0, 1, 2, 3 or 9 leaves xtype as an empty string.
			switch (Integer.parseInt(xtypeCode)) {
			case 0:// 財產
				xtypeName="財產";
				break;
			case 1:// 物品
				xtypeName="物品";
				break;
			case 2:// 國有
				xtypeName="國有";
				break;
			case 3:// 鄉鎮
				xtypeName="鄉鎮";
				break;
			case 9:// 其他
				xtypeName="其他";
				break;
			}
			String REGNO = mString.substring(mString.length() - 7,
					mString.length());
			String json = "";
			json += "{";
			json += "\"gov_c\":" + "\"" + _gov_c + "\",";
			json += "\"gov_c1\":" + "\"" + _gov_c1 + "\",";
			json += "\"xtype\":" + "\"" + xtypeName + "\",";
			json += "\"regno\":" + "\"" + REGNO + "\",";
			json += "\"status\":" + "\"" + mStatus + "\"";
			json += "}";
			jsonList.add(json);
			myCursor.moveToNext();
		}
		myCursor.close();
		myToDoDB.close();
	}

	public static boolean putJson(final Activity context,String city,
			String jsonArray) {

		String url = "";
		try {
			// Same flow as putImage, but the path comes from upload_url; the try-with-resources
			// closes the response after its status is read.
			url=getCityUrl(city)+context.getString(R.string.upload_url);

			FormBody requestBody = new FormBody
					.Builder()
					.add("json", jsonArray).build();
			try (Response response = OkHttpUtil.post(url, requestBody)) {
				return response.isSuccessful();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public static void uploadReqno(
			final String urlPath,
			final ArrayList<String> jsonList
		) {
	}
	public static void upload(final Activity dataActivity,
			final String urlPath, final ArrayList<String> jsonList) {
		message="test";

		String data = "";

		// Reads the file at urlPath line by line and logs each line at info level; a missing or
		// unreadable file is printed, not thrown.
		try ( // 開啟檔案
			BufferedReader br = new BufferedReader(
					new FileReader(urlPath)
			)) {
			// 逐行記錄檔案內容
			while ((data = br.readLine()) != null) {
				Log.i("CommonUtils.upload", data);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

		/**
		 * When this returns true, getCityUrl answers every name with the fixed local address.
		 */
		public static boolean getDebug(){
			return false;
		}
}
