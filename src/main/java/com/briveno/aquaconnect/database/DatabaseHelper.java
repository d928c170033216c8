package com.briveno.aquaconnect.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	//The Android's default system path of your application database.
    private static String DB_PATH = "";
 
    private static String DB_NAME = "aquaconnect.sqlite";
 
    private SQLiteDatabase database;
 
    private final Context context;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */ 
    public DatabaseHelper(Context context) {
    	super(context, DB_NAME, null, 1);
    	if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
        	File outFile = context.getDatabasePath(DB_NAME);
        	String outFileName = outFile.getPath();
        	DB_PATH = outFileName.substring(0, outFileName.lastIndexOf("/")+1);
        }
        this.context = context;
    }	
 
    public void createDatabase() {
    	 this.getWritableDatabase();
         this.close();
 
        try {
            copyDatabase(); 
        } catch (Exception e) {
            throw new Error("Error creating database", e);
        }
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDatabase() {
    	File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }
    
    public boolean deleteDatabase() {
    	File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.delete();
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering byte stream.
     * */
    private void copyDatabase() throws IOException {
    	InputStream mInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer))>0){
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
    
    public boolean openDatabase() throws SQLException {
    	database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database != null;
    }
    
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

}
