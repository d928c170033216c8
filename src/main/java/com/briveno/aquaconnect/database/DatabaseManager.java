package com.briveno.aquaconnect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.briveno.aquaconnect.services.error.BrivenoBaseException;

public class DatabaseManager {
	public static final String PROPERTY_NAME_USERNAME = "username";
	public static final String PROPERTY_NAME_PASSWORD = "password";
	public static final String PROPERTY_NAME_TEMPERATURE = "displaySetTemperatureMessage";
	
	private SQLiteDatabase db;

	private DatabaseHelper dbHelper;
	
	public DatabaseManager(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
    
    public DatabaseManager createDatabase() {
    	try {
    		boolean mDatabaseExist = dbHelper.checkDatabase();
    		if(mDatabaseExist) {
    			try {
    				testDatabase(PROPERTY_NAME_USERNAME);
    			} catch (Exception e) {
    				if(dbHelper.deleteDatabase()) {
    					dbHelper.createDatabase();
    				}
    			}
    		} else {
    			dbHelper.createDatabase();
    		}
    		
    		return this;
    	} catch(Exception e) {
    		throw new Error("Error creating database", e);
    	}
    }
	 
    public DatabaseManager open() throws SQLException {
    	try {
    		dbHelper.openDatabase();
	   		dbHelper.close();
	   		db = dbHelper.getWritableDatabase();
	        return this;
    	} catch (SQLException mSQLException) {
    		throw mSQLException;
    	}
    }
 
    public void close() {
    	dbHelper.close();
    }
    
    /******************************************
     *   
     * METHOD - testDatabase 
     *   Tests if you can use the database or not 
     * @throws BrivenoBaseException
     *    if the database can't be opened or queried
     * @param
     * 	  property - the name of the property to search for to test the db
     * 
     ******************************************/
    public void testDatabase(String property) throws BrivenoBaseException {
    	
    	try {
    		if (open() != null) {
	    		String query = "SELECT value FROM property WHERE name=?";
	    		db.rawQuery(query, new String[] { property }).close();
    		}
    	}
    	catch(Exception e) {
    		throw new BrivenoBaseException("Database testing failed" + e.toString());
    	}
    	finally {
    		try {
    			close();
    		} catch(Exception e) {
    			; // Do nothing... just trying to prevent crash
    		}
    	}
    }

	/******************************************
	 *   
	 * METHOD - getPropertyValue 
	 * 
     * @param
     * 	  name - name of the property to search for
     * 
	 * @returns
	 * 	  value - value of property
	 */
    public String getPropertyValue(String name) {
    	String value = null;

    	try {
    		if (open() != null) {
		    	String query =  "SELECT value FROM property WHERE name=?";
		    	Cursor cur = db.rawQuery(query, new String[] { name });
		    	if (cur != null) {
		    		cur.moveToFirst();
		    		value = cur.getString(cur.getColumnIndex("value"));
		    		cur.close();
		    	}
    		}
    		else {
    			String message = "Failed to perform DB 'select' to get property: " +
	    				"[name=" + name + "]";
	    		Log.e("Briveno", message);
    		}
    	}
    	catch(Exception e) {
    		String message = "Failed to perform DB 'select' to get property: " +
    				"[name=" + name + "]";
    		Log.e("Briveno", message + "\n" + e.toString());
    	}
    	finally {
    		try {
    			close();
    		} catch(Exception e) {
    			; // Do nothing... just trying to prevent crash
    		}
    	}
	   	
    	return value;
    }
    
    /******************************************
     *   
     * METHOD - setPropertyValue 
     * 
     * @param 
     * 	  name - name of the property to set
     * @param
     * 	  value - value of the property to set
     * @returns
     *    the number of rows affected by the update method
     * 
     ******************************************/
    public int setPropertyValue(String name, String value) {
    	int returnVal = 0;
    	try {
    		if (open() != null) {
    			ContentValues cv = new ContentValues();
    			cv.put("value", value);
    			returnVal = db.update("property", cv, "name=?", new String[] { name });
    		}
    		else {
	    		String message = "Failed to perform DB 'update' to update property: " +
	    				"[name=" + name + "]";
	    		Log.e("Briveno", message);
    		}
    	}
    	catch(Exception e) {
    		String message = "Failed to perform DB 'update' to update property: " +
    				"[name=" + name + "]";
    		Log.e("Briveno", message + "\n" + e.toString());
    	}
    	finally {
    		try {
    			close();
    		} catch(Exception e) {
    			; // Do nothing... just trying to prevent crash
    		}
    	}
    	
    	return returnVal;
    }

}
