/*
 * Provides district lookups from a prebuilt SQLite file. init copies the raw address resource into
 * the cache directory as address_2.db, and the static queries open that file directly by path
 * rather than through a helper instance. Each query opens the database, maps the matching rows of
 * the address table into Addr objects, and then closes the cursor and the database. init must run
 * before any query, because a query opens or creates the file at that path, and init skips the
 * copy once the file exists. onCreate only defines the table schema for databases opened through
 * the constructor.
 */
package com.fenneno.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenneno.app.R;
import com.fenneno.app.bean.Addr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressHelper extends SQLiteOpenHelper {
	
	Context mCtx;
	private static final String DB_NAME = "address_2.db"; 
    private static final int version = 2; 
    
    public AddressHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, version);
		mCtx = context;
	}

    public static File getDir(Context ctx){
    	File dir = ctx.getCacheDir();
    	return new File(dir, DB_NAME);
    }
    
    public static boolean init(Context ctx){
    	boolean result= false;
    	
    	try{
    		File file = getDir(ctx);
    		// An existing file is never overwritten, so a different resource is only copied after
    		// the cached file is removed.
    		if(!file.exists()){
    		 	int temp= 0;
    			InputStream is = ctx.getResources().openRawResource(R.raw.address);
    			boolean copied = false;
    			try{
    	        FileOutputStream fos = new FileOutputStream(file);
    	        try{
    	        byte[] buffer = new byte[1024];  
    	        while((temp=is.read(buffer))>0){
    	            fos.write(buffer,0,temp);  
    	            fos.flush();
    	        }
    	        }finally{
    	        fos.close();  
    	        }
    	        copied = true;
    			}finally{
    				// Removes a partial copy when reading or writing failed, so a later init
    				// retries instead of keeping an incomplete file.
    				if(!copied){
    					file.delete();
    				}
    	        is.close();  
    			}
    		}
    		// Reached when the file already existed or the copy finished; any exception skips it,
    		// and init returns false.
    		result = true;
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}catch(Exception e){
    		
    	}
    	
    	return result;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// first time db create
		db.execSQL("CREATE TABLE if not exists address " +
				"(districtID INTEGER PRIMARY KEY," +
				"pid INTEGER," +
				"districtName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns every district whose pid equals the argument, in cursor order. The list is empty
	 * when none match or the database did not open.
	 */
	public static List<Addr> get(Context context, int pid){
		List<Addr> list = new ArrayList<Addr>();
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				getDir(context).getAbsolutePath(), null);
		
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from address where pid="+pid, null);
			while (cursor.moveToNext()) {
				Addr addr = new Addr();
				addr.setDistrictID(cursor.getInt(cursor.getColumnIndex("districtID")));
				addr.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				addr.setDistrictName(cursor.getString(cursor.getColumnIndex("districtName")));
				list.add(addr);
			}
			cursor.close();
			
			db.close();
		}
		
		return list;
	}
	
	/**
	 * If no row has this districtID, the returned Addr is left as newly constructed.
	 */
	public static Addr getAddr(Context context, int districtID){
		Addr addr = new Addr();
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				getDir(context).getAbsolutePath(), null);
		
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from address where districtID=" + districtID, null);
			while (cursor.moveToNext()) {
				addr.setDistrictID(cursor.getInt(cursor.getColumnIndex("districtID")));
				addr.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				addr.setDistrictName(cursor.getString(cursor.getColumnIndex("districtName")));
			}
			cursor.close();
			
			db.close();
		}
		
		return addr;
	}

	/**
	 * Matches districtName as a substring through LIKE. When several rows match, the loop leaves
	 * the values of the last row read; when none match, the Addr stays as newly constructed.
	 */
	public static Addr getAddr(Context context, String districtName){
		Addr addr = new Addr();
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				getDir(context).getAbsolutePath(), null);
		
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from address where districtName like ?",
					new String[]{"%" + districtName + "%"});
			while (cursor.moveToNext()) {
				addr.setDistrictID(cursor.getInt(cursor.getColumnIndex("districtID")));
				addr.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				addr.setDistrictName(cursor.getString(cursor.getColumnIndex("districtName")));
			}
			cursor.close();
			
			db.close();
		}
		
		return addr;
	}

}
