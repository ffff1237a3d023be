package com.fenneno.app.utils;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.android.frame.util.Trace;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenneno.app.bean.JsonModel;

import java.sql.SQLException;

/**
 * Owns message.db, which holds only the JsonModel table.
 */
public class OrmliteHelper extends OrmLiteSqliteOpenHelper {
	
	public static final String TAG = OrmliteHelper.class.getSimpleName();

	// name of the database file
	private static final String DB_NAME = "message.db";
	/**
	 * Raising VERSION triggers onUpgrade, which discards every stored JsonModel row.
	 */
	private static final int VERSION = 1;

	private static OrmliteHelper dbHelper;

	/**
	 * Synchronized so concurrent first calls share one instance; the first Application passed is
	 * kept.
	 */
	public static synchronized OrmliteHelper getHelper(Application context){
		if (dbHelper == null){
			dbHelper = new OrmliteHelper(context);
		}
			
		return dbHelper;
	}

	private OrmliteHelper(Application context){
		super(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// A failure is only logged and onCreate returns normally, so the table can be missing
			// and later DAO calls fail.
			TableUtils.createTable(connectionSource, JsonModel.class);
		} catch (SQLException e) {
			Trace.e(TAG, "", e);
		}
	}
	
	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// true ignores errors if the table is absent; the table is then recreated empty.
			TableUtils.dropTable(connectionSource, JsonModel.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Trace.e(TAG, "", e);
		}
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our JsonModel class.
	 * It will create it or just give the cached value.
	 */
	public Dao<JsonModel, Integer> getJsonDao() throws SQLException {
		return getDao(JsonModel.class);
	}
}
