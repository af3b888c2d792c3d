package tw.com.elvavio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class ToDoDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "todo_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "todo_table";
	private static final String TABLE_Chattle = "Chattle";	

	/**
	 * _id is the key column name Android's CursorAdapter expects, and delete and update look rows
	 * up by it.
	 */
	public static final String FIELD_id = "_id";
	public static final String FIELD_TEXT = "todo_text";

	/**
	 * The database file is opened lazily: onCreate runs on the first getReadableDatabase or
	 * getWritableDatabase call when the file does not yet exist.
	 */
	public ToDoDB(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void  onCreate(SQLiteDatabase db) {
		// Both CREATE statements use IF NOT EXISTS, so clearall, clearOrg and onUpgrade can call
		// onCreate to rebuild just the table they dropped.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_id
				+ " INTEGER primary key autoincrement,  " + FIELD_TEXT + " text, status text, Image text)";
		db.execSQL(sql);
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_Chattle+" ( Unid      INTEGER primary key autoincrement, "
				+" REGNO     integer ,  XTYPE     text    ,  NUM       text    ,  NAME      text    ,  SPECIFI   text    , "
				+" UNIT      text    ,  ENTERDATE text    ,  BUYDATE   text    ,  DEPART    text    ,  USERNAME  text    , "
				+" PLACE     text    ,  Image     text    ,  YEAR      integer ,  TIMES     integer ,  ISCHK     text    , "
				+" YERLMT int DEFAULT 0 NOT NULL ) " );  
		
		// Sets ISCHK to empty on every Chattle row. On a fresh table this changes nothing, but
		// when called from clearall or onUpgrade it clears every scan mark in the Chattle table
		// that was kept.
		ContentValues ct = new ContentValues();
		ct.put("ISCHK","");
		db.update(TABLE_Chattle,ct,null,null);		
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

    /**
     * Image is created by onCreate; modiscanner adds it to an older todo_table.
     */
    public void updateImage(String id_text, String text) {
        //將SQLiteDatabase設為可寫的模式，方便進行更新的操作。
        SQLiteDatabase db = getWritableDatabase();
        String where = FIELD_TEXT + " = ?";
        String[] whereValue = {id_text} ;
        ContentValues cv = new ContentValues();
        cv.put("Image", text);
        db.update(TABLE_NAME, cv, where, whereValue);
    }
	
	public void modidatastru(){
		SQLiteDatabase db = getWritableDatabase();
		// Adds YERLMT to a Chattle table created before that column existed. On a table built by
		// the current onCreate the column is already there, and SQLite throws on the duplicate
		// ADD.
		String sql = "ALTER TABLE "+TABLE_Chattle+" ADD YERLMT int DEFAULT 0 NOT NULL";
        db.execSQL(sql);
	}
	
	public  void modiscanner(){
		SQLiteDatabase db = getWritableDatabase();
		// NOT NULL is accepted here because a DEFAULT is given, so existing rows read ''. Running
		// this when Image already exists throws, as in modidatastru.
		String sql = "ALTER TABLE todo_table ADD Image TEXT NOT NULL DEFAULT '' ";
		db.execSQL(sql);
	}
	
	
	public  void clearall(){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	public  void clearOrg(){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + TABLE_Chattle;
		db.execSQL(sql);
		onCreate(db);
	}
    public Cursor selectScannerImage(String text) {
        SQLiteDatabase db = getReadableDatabase();
        String where = FIELD_TEXT +"=?";
        Cursor cursor = db.query(
                 TABLE_NAME, null,where ,new String[]{String.valueOf(text)}, null, null, null);
        return cursor;
    }

	public Cursor select() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				TABLE_NAME, null,null,null, null, null, FIELD_id+" desc");
		return cursor;
	}

	public Cursor selectChattle() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				TABLE_Chattle, null,null,null, null, null, null);
		return cursor;
	}
	
	public Cursor selectOrg() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				TABLE_Chattle, null,null,null, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");
		return cursor;
	}
	public Cursor selectOrgScan(String Intext) {

		// Intext has a digit type code at index 0, one skipped character at index 1, and REGNO
		// from index 2 on. For '1-0000123', REGNO is 123 and the type is 物品. A non-digit in either
		// part throws NumberFormatException.
		int mRegno=Integer.parseInt(Intext.substring(2,Intext.length()));
		String mxtype="財產";
		// Codes without a case (4, 6, 7, 8) keep the default 財產.
		switch(Integer.parseInt(Intext.substring(0,1))){
		case 0:
			mxtype="財產";
			break;
		case 1:
			mxtype="物品";
			break;
		case 2:
			mxtype="國有";
			break;
		case 3:
			mxtype="鄉鎮";
			break;
		case 5:
			mxtype="財物";
			break;
		case 9:
			mxtype="其他";
			break;				
		}			
		SQLiteDatabase db = getReadableDatabase();
		// XTYPE is compared after Rtrim, so stored labels with trailing spaces still match.
		// Results come back in Unid order.
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)='"+mxtype.trim()+"' And REGNO ="+mRegno ,
				null, null, null, " Unid");
		// Code 5 (財物) is not filtered by type: the first cursor is closed and replaced by one that
		// matches REGNO in every type, which can return several rows.
		if(mxtype.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null," REGNO ="+mRegno ,
					null, null, null, " Unid");			
		}
		return cursor;
	}	
	
	public Cursor selectAll(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		// The aggregates have no GROUP BY, so the cursor has exactly one row. QTY counts rows of
		// the type, OKQTY those marked '*', and NOTQTY the rest. Rows with a NULL ISCHK fall into
		// neither subcount, because NULL <> '*' is not true.
		String[] sqlSUM = {"Count(REGNO) as QTY"," (Select Count(REGNO) "
						   +"From '"+TABLE_Chattle+"' Where Rtrim(XTYPE)=? And ISCHK = '*')  As OKQTY"
						   ," (Select Count(REGNO) From '"+TABLE_Chattle+"' Where Rtrim(XTYPE)=? And ISCHK <> '*')  As NOTQTY"};
		// The three arguments fill the placeholders in SQL order: the two subqueries in the column
		// list come before the WHERE clause.
		Cursor cursor = db.query(
				TABLE_Chattle, sqlSUM,"Rtrim(XTYPE)=?",
				new String[]{mXTYPE.trim(), mXTYPE.trim(), mXTYPE.trim()}, null, null, null);
		// The branch test uses the untrimmed argument, while the filters above use the trimmed
		// one.
		if(mXTYPE.equals("財物")){
			cursor.close();
			sqlSUM = new String[] {"Count(REGNO) as QTY"," (Select Count(REGNO) "
					   +"From '"+TABLE_Chattle+"' Where ISCHK = '*')  As OKQTY"
					   ," (Select Count(REGNO) From '"+TABLE_Chattle+"' Where ISCHK <> '*')  As NOTQTY"};
			cursor = db.query(
					TABLE_Chattle, sqlSUM,null, null, null, null, null);			
		}
		return cursor;
	}	
	
	public Cursor selectAllNotScan(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		// Unscanned rows of one type, sorted by REGNO. For 財物 it returns all unscanned rows, in
		// selectOrg's order.
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And ISCHK <> '*' ",
				new String[]{mXTYPE.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null," ISCHK <> '*' ",
					null, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}		
		return cursor;
	}

	public Cursor selectAllOkScan(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And ISCHK = '*' ",
				new String[]{mXTYPE.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null," ISCHK = '*' ",
					null, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}				
		return cursor;
	}
	
	public Cursor selectAllDepNotScan(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		// Groups the unscanned rows of a type by DEPART, giving one row per department with its
		// count. Count(DEPART) reports 0 for the group of rows with a NULL DEPART.
		Cursor cursor = db.query(
				TABLE_Chattle, new String[] {"DEPART","Count(DEPART) as QTY"},"Rtrim(XTYPE)=? And ISCHK <> '*' ",
				new String[]{mXTYPE.trim()}, " DEPART ", null, " DEPART ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, new String[] {"DEPART","Count(DEPART) as QTY"}," ISCHK <> '*' ",
					null, " DEPART ", null, " DEPART ");			
		}		
		return cursor;
	}

	public Cursor selectAllDepOkScan(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		// Same grouping as selectAllDepNotScan, but over rows marked '*'.
		Cursor cursor = db.query(
				TABLE_Chattle, new String[] {"DEPART","Count(DEPART) as QTY"},"Rtrim(XTYPE)=? And ISCHK = '*' ",
				new String[]{mXTYPE.trim()}, " DEPART ", null, " DEPART ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, new String[] {"DEPART","Count(DEPART) as QTY"}," ISCHK = '*' ",
					null, " DEPART ", null, " DEPART ");			
		}		
		return cursor;
	}	
	
	public Cursor selectDepart(String mXTYPE) {
		SQLiteDatabase db = getReadableDatabase();
		// A and B alias the same Chattle table. For each outer department A.DEPART, the subqueries
		// count the rows of the same type with and without the '*' mark, so each cursor row
		// carries DEPART, QTY, OKQTY and NOTQTY. A NULL DEPART never satisfies B.DEPART =
		// A.DEPART, so its subcounts are 0.
		String[] sqlDepSUM = {"A.DEPART","Count(A.DEPART) as QTY"
				   +", (Select Count(B.DEPART) From '"+TABLE_Chattle+"' B Where Rtrim(B.XTYPE)=? And B.DEPART = A.DEPART And B.ISCHK = '*')  As OKQTY"
				   +", (Select Count(B.DEPART) From '"+TABLE_Chattle+"' B Where Rtrim(B.XTYPE)=? And B.DEPART = A.DEPART And B.ISCHK <> '*')  As NOTQTY"};	  				   
		// The argument order again follows the SQL text: two arguments for the subqueries, then
		// one for the outer XTYPE filter.
		Cursor cursor = db.query(TABLE_Chattle+" A ", sqlDepSUM,"Rtrim(A.XTYPE)=?",
				new String[]{mXTYPE.trim(), mXTYPE.trim(), mXTYPE.trim()}, " A.DEPART ", null, " A.DEPART ");
		
		if(mXTYPE.equals("財物")){
			cursor.close();
			sqlDepSUM =new String[] {"A.DEPART","Count(A.DEPART) as QTY"
					   +", (Select Count(B.DEPART) From '"+TABLE_Chattle+"' B Where  B.DEPART = A.DEPART And B.ISCHK = '*')  As OKQTY"
					   +", (Select Count(B.DEPART) From '"+TABLE_Chattle+"' B Where B.DEPART = A.DEPART And B.ISCHK <> '*')  As NOTQTY"};			
			cursor = db.query(TABLE_Chattle+" A ", sqlDepSUM,null,
					null, " A.DEPART ", null, " A.DEPART ");		
		}		
		return cursor;
	}	

	
	public Cursor selectDepartUser(String mXTYPE,String mDEPART) {
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlDepSUM = {"A.USERNAME","Count(A.USERNAME) as QTY"
				   +", (Select Count(B.USERNAME) From '"+TABLE_Chattle+"' B Where Rtrim(B.XTYPE)=? And B.DEPART = A.DEPART And B.USERNAME = A.USERNAME And B.ISCHK = '*')  As OKQTY"
				   +", (Select Count(B.USERNAME) From '"+TABLE_Chattle+"' B Where Rtrim(B.XTYPE)=? And B.DEPART = A.DEPART And B.USERNAME = A.USERNAME And B.ISCHK <> '*')  As NOTQTY"};	  				   
		// Four arguments: XTYPE for each subquery, then XTYPE and DEPART for the outer WHERE. The
		// subqueries match B.DEPART to A.DEPART exactly, while the outer filter compares DEPART
		// after Rtrim.
		Cursor cursor = db.query(TABLE_Chattle+" A ", sqlDepSUM,"Rtrim(A.XTYPE)=? And Rtrim(A.DEPART) =?",
				new String[]{mXTYPE.trim(), mXTYPE.trim(), mXTYPE.trim(), mDEPART.trim()}, " A.USERNAME ", null, " A.USERNAME ");
		
		if(mXTYPE.equals("財物")){
			cursor.close();
			sqlDepSUM =new String[] {"A.USERNAME","Count(A.USERNAME) as QTY"
					   +", (Select Count(B.USERNAME) From '"+TABLE_Chattle+"' B Where B.DEPART = A.DEPART And B.USERNAME = A.USERNAME And B.ISCHK = '*')  As OKQTY"
					   +", (Select Count(B.USERNAME) From '"+TABLE_Chattle+"' B Where B.DEPART = A.DEPART And B.USERNAME = A.USERNAME And B.ISCHK <> '*')  As NOTQTY"};			
			cursor = db.query(TABLE_Chattle+" A ", sqlDepSUM," Rtrim(A.DEPART) =?",
					new String[]{mDEPART.trim()}, " A.USERNAME ", null, " A.USERNAME ");	
		}
		return cursor;
	}		
	
	public Cursor selectOrgNotScan(String mXTYPE,String mDEPART) {
		SQLiteDatabase db = getReadableDatabase();
		// Unscanned rows of one type in one department. 財物 drops the type filter and sorts by
		// type, then REGNO.
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And Rtrim(DEPART) =? And ISCHK <> '*' ",
				new String[]{mXTYPE.trim(), mDEPART.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null,""
						  +" Rtrim(DEPART) =? And ISCHK <> '*' ",
					new String[]{mDEPART.trim()}, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}		
		return cursor;
	}	
	
	public Cursor selectOrgOkScan(String mXTYPE,String mDEPART) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And Rtrim(DEPART) =? And ISCHK = '*' ",
				new String[]{mXTYPE.trim(), mDEPART.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null," Rtrim(DEPART) =? And ISCHK = '*' ",
					new String[]{mDEPART.trim()}, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}				
		return cursor;
	}
	
	public Cursor selectDepartUserNot(String mXTYPE,String mDEPART,String mUSERNAME) {
		SQLiteDatabase db = getReadableDatabase();
		// Narrows selectOrgNotScan to one USERNAME, compared after Rtrim.
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And Rtrim(DEPART) =? And Rtrim(USERNAME) =? And ISCHK <> '*' ",
				new String[]{mXTYPE.trim(), mDEPART.trim(), mUSERNAME.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null,""
						  +" Rtrim(DEPART) =? And Rtrim(USERNAME) =? And ISCHK <> '*' ",
					new String[]{mDEPART.trim(), mUSERNAME.trim()}, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}		
		return cursor;
	}	
	
	public Cursor selectDepartUserOk(String mXTYPE,String mDEPART,String mUSERNAME) {
		SQLiteDatabase db = getReadableDatabase();
		// Same filters as selectDepartUserNot, but keeping rows marked '*'.
		Cursor cursor = db.query(
				TABLE_Chattle, null,"Rtrim(XTYPE)=? And Rtrim(DEPART) =? And Rtrim(USERNAME) =? And ISCHK = '*' ",
				new String[]{mXTYPE.trim(), mDEPART.trim(), mUSERNAME.trim()}, null, null, " REGNO ");
		if(mXTYPE.equals("財物")){
			cursor.close();
			cursor = db.query(
					TABLE_Chattle, null," Rtrim(DEPART) =? And Rtrim(USERNAME) =? And ISCHK = '*' ",
					new String[]{mDEPART.trim(), mUSERNAME.trim()}, null, null, "Rtrim(XTYPE) Desc,REGNO Asc");			
		}				
		return cursor;
	}	
	
	
	public void insert(String text) {
		SQLiteDatabase db = getWritableDatabase();
		boolean isboolHasRec=false;
		// check
		Cursor c = db.query(TABLE_NAME, null, FIELD_TEXT + "=?",
				new String[]{String.valueOf(text)}, null, null, null);
		if (c.getCount()>0){
			isboolHasRec=true;
		}
		c.close();
		if (isboolHasRec){
		} else{
			ContentValues cv = new ContentValues();
			cv.put(FIELD_TEXT, text);
			db.insert(TABLE_NAME, null, cv);
			Log.i("db.insert", text);
		}
		// The last seven characters are REGNO. The character nine from the end is the type code,
		// and the one eight from the end is skipped. For '1-0000123' that gives REGNO 123 and code
		// 1, 物品. Text shorter than nine characters throws StringIndexOutOfBoundsException.
		int mRegno=Integer.parseInt(text.substring(text.length()-7,text.length()));
		String mxtype="財產";
		// This switch has no case 5, so codes other than 0, 1, 2, 3 and 9 mark rows of type 財產.
		switch(Integer.parseInt(text.substring((text.length()-9),(text.length()-8)))){
		case 0:
			mxtype="財產";
			break;
		case 1:
			mxtype="物品";
			break;
		case 2:
			mxtype="國有";
			break;
		case 3:
			mxtype="鄉鎮";
			break;
		case 9:
			mxtype="其他";
			break;				
		}			
		ContentValues ct = new ContentValues();
		ct.put("ISCHK","*");
		// Every Chattle row with that type and REGNO gets ISCHK '*', which moves it from the
		// NOTQTY counts to the OKQTY counts. If no row matches, Chattle is unchanged.
		db.update(TABLE_Chattle,ct,"Rtrim(XTYPE)='"+mxtype.trim()+"' And REGNO ="+mRegno,null);
	}

	/**
	 * ISCHK starts empty, so a new record counts as unscanned. Unid and YERLMT are filled in by
	 * the schema.
	 */
	public void insertOrg(Integer mREGNO,String mXTYPE,String mNUM,String mNAME,String mSPECIFI,String mUNIT,String mENTERDATE,String mBUYDATE,String mDEPART,String mUSERNAME,String mPLACE,String mImage,Integer mYEAR,Integer mTIMES) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("REGNO", mREGNO);
		cv.put("XTYPE", mXTYPE);
		cv.put("NUM", mNUM);
		cv.put("NAME", mNAME);
		cv.put("SPECIFI", mSPECIFI);
		cv.put("UNIT", mUNIT);
		cv.put("ENTERDATE", mENTERDATE);
		cv.put("BUYDATE", mBUYDATE);
		cv.put("DEPART", mDEPART);
		cv.put("USERNAME", mUSERNAME);
		cv.put("PLACE", mPLACE);
		cv.put("Image", mImage);
		cv.put("YEAR", mYEAR);
		cv.put("TIMES", mTIMES);
		cv.put("ISCHK","");
		db.insert(TABLE_Chattle,null, cv);
		
	}	
	
	
	public void delete(int id) {
		SQLiteDatabase db = getWritableDatabase();
		String text="";
		// Reads back the stored scan text, so the Chattle mark that insert set can be located from
		// the same code.
		Cursor c = db.query(TABLE_NAME, null, FIELD_id + "=" + id,
				   null, null, null, null);
		if (c.getCount()>0){
			c.moveToFirst();
			text=c.getString(c.getColumnIndex(FIELD_TEXT));
		}
		c.close();		
		int mRegno=0;
		String mxtype="";		
	
		// If no row has this id or its text is empty, mRegno stays 0 and mxtype stays ''. Codes
		// without a case also leave mxtype ''. In these cases the update below targets rows with a
		// blank type and REGNO 0.
		if (text.length()>0){
			mRegno=Integer.parseInt(text.substring(text.length()-7,text.length()));
			switch(Integer.parseInt(text.substring((text.length()-9),(text.length()-8)))){
			case 0:
				mxtype="財產";
				break;
			case 1:
				mxtype="物品";
				break;
			case 2:
				mxtype="國有";
				break;
			case 3:
				mxtype="鄉鎮";
				break;
			case 9:
				mxtype="其他";
				break;				
			}
		}
		
		
		
		
		ContentValues ct = new ContentValues();
		ct.put("ISCHK","");
		db.update(TABLE_Chattle,ct,"Rtrim(XTYPE)='"+mxtype.trim()+"' And REGNO ="+mRegno,null);
		
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };		
		
		
		
		// An id that is not present deletes nothing.
		db.delete(TABLE_NAME, where, whereValue);
	}	
	
	
	public void update(int id, String text) {
		//將SQLiteDatabase設為可寫的模式，方便進行更新的操作。
		SQLiteDatabase db = getWritableDatabase();		
		String where = FIELD_id + " = ?";		
		String[] whereValue = {Integer.toString(id)};
		ContentValues cv = new ContentValues();		
		cv.put(FIELD_TEXT, text);
		db.update(TABLE_NAME, cv, where, whereValue);
		
	}

	public void updateStatus(String text, String status) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		// Sets status on every row holding this text, not on a single _id.
		db.update(TABLE_NAME, cv, FIELD_TEXT + " = ?", new String[]{text});
	}

	/**
	 * Removes the row with this text and clears its Chattle mark, as delete does for an id.
	 */
	public void deleteOkScan(String text) {
		Cursor c = getReadableDatabase().query(TABLE_NAME, null, FIELD_TEXT + "=?",
				new String[]{text}, null, null, null);
		// Each matching row goes through delete, which reads its text again by _id and clears the
		// mark for that code.
		while (c.moveToNext()) {
			delete(c.getInt(c.getColumnIndex(FIELD_id)));
		}
		c.close();
	}

	/**
	 * Years in use from a ROC BUYDATE such as "102/03/15" to this year (Gregorian - 1911).
	 */
	public int useyear(String buydate) {
		// DateFormat.format with 'yyyy' yields the current year as digits, which are parsed before
		// converting.
		int nowYear = Integer.parseInt(DateFormat.format("yyyy", new Date()).toString()) - 1911;
		// The part before the first slash is taken as the purchase year, so '95/11/02' yields 95.
		// A buydate with no slash makes indexOf return -1, and substring then throws.
		return nowYear - Integer.parseInt(buydate.substring(0, buydate.indexOf("/")));
	}
}
