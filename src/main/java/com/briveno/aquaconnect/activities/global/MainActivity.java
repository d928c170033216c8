/*
 * Launch screen that records the device's smallest screen width in dp, sets up the notification,
 * database and account services, and then opens either auto-login or login. Services are stored on
 * the Global application object so later activities share them. When login or auto-login reports
 * success, the unit list is started. This activity finishes itself after any child result.
 */
package com.briveno.aquaconnect.activities.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.briveno.aquaconnect.activities.list.UnitListActivity;
import com.briveno.aquaconnect.activities.login.AutoLoginActivity;
import com.briveno.aquaconnect.activities.login.LoginActivity;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.database.DatabaseManager;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.global.Account;
import com.briveno.aquaconnect.services.global.AccountManager;
import com.briveno.aquaconnect.services.global.Global;

public class MainActivity extends Activity 
{
	/**
	 * Request codes tell onActivityResult which child reported back; REQUEST_LIST is passed when
	 * the list starts but no branch tests for it.
	 */
	private static final int REQUEST_AUTOLOGIN		= 1;
	private static final int REQUEST_LOGIN			= 2;
	private static final int REQUEST_LIST			= 3;
        
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// The application context is cast to Global, which holds the state that later activities
		// read.
		Global appGlobalState = (Global)getApplicationContext();
		
		try
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
			
			int pxWidth = displaymetrics.widthPixels;
			int pxHeight = displaymetrics.heightPixels;
		   	float density = displaymetrics.density;
		
		   // Convert the pixels to dps, based on density scale
		    float dpWidth = pxWidth / density;
		    float dpHeight = pxHeight / density;
		    
			// Taking the minimum gives the same value in both orientations, e.g. 1080x1920 px at
			// density 3.0 gives 360x640 dp, so 360 is stored.
			float dpSmallestWidth = Math.min( dpWidth, dpHeight );
			appGlobalState.setDeviceSmallestWidth( dpSmallestWidth );
			
			NotificationManager notificationManager = new NotificationManager( this );
			appGlobalState.setNotificationManager( notificationManager );

			DatabaseManager databaseManager = new DatabaseManager( this );
			databaseManager.createDatabase();
			
			AccountManager accountManager = new AccountManager();
			appGlobalState.setAccountManager( accountManager );
			
			EncryptionHelper helper = new EncryptionHelper();
			
			// See if there is a cached account
			Account account = helper.getCachedAccount( this );
			
			// A cached account is placed in the shared AccountManager before AutoLoginActivity
			// starts, so it is already there when that screen runs.
			if ( account != null )
			{
				appGlobalState.getAccountManager().setAccount( account );
				
				
				Intent autoLoginIntent = new Intent( this, AutoLoginActivity.class );
				startActivityForResult( autoLoginIntent, REQUEST_AUTOLOGIN );
				overridePendingTransition( 0, 0 );  // no animation
			}
			else
			{
				// Show the login activity
				Intent loginIntent = new Intent( this, LoginActivity.class );
				startActivityForResult( loginIntent, REQUEST_LOGIN );  // Activity is started with requestCode 2
				overridePendingTransition( 0, 0 ); // no animation
			}
		}
		catch( Exception e )
		{
			// Any setup failure is only logged; no child activity is started then, so this
			// activity stays open with no content.
			Log.e( "Briveno", e.toString() );
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
	{
		// Only an OK result from login or auto-login leads on; cancelled logins and results for
		// REQUEST_LIST fall through to finish.
		if ( (requestCode == REQUEST_LOGIN || requestCode == REQUEST_AUTOLOGIN) && resultCode == Activity.RESULT_OK)
		{
			Global appGlobalState = (Global)getApplicationContext();
			AccountManager accountManager = appGlobalState.getAccountManager();
        	
			int numUnits = accountManager.numberOfUnits();
        
        	// With zero units the list still starts, and tells the user there are no pools.
        	if ( numUnits == 0 )
        	{
        		Log.d( "briveno", "Zero units" );
        	}
        	Intent listIntent = new Intent( this, UnitListActivity.class );
        	startActivityForResult( listIntent, REQUEST_LIST );  // Activity is started with requestCode 3 to display the UI
        	overridePendingTransition( 0, 0 ); // no animation
		}
		
		// finish runs on every result path, whether or not the unit list was just started.
		finish();
	}
}
