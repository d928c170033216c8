/*
 * Shows the signed-in account's pools and opens the console for the one the user picks. onCreate
 * shows a spinner and asks UnitListService for the list, using the token and account ID from the
 * AccountManager held by the Global application object. The list callback stores and renders the
 * units, and a row click, or the lone unit when there is exactly one, starts a UnitStatusService
 * request. A successful status reply puts the chosen unit and its details on Global and launches
 * ConsoleActivity. unitSelected and the current unitStatusService instance tie each status reply
 * to the row that asked for it, and a logout broadcast finishes the activity.
 */
package com.briveno.aquaconnect.activities.list;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.AccountManager;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.unit_list.UnitListService;
import com.briveno.aquaconnect.services.unit_list.UnitListServiceDelegate;
import com.briveno.aquaconnect.services.unit_list.UnitListServiceRequest;
import com.briveno.aquaconnect.services.unit_list.UnitListServiceResponse;
import com.briveno.aquaconnect.services.unit_status.UnitStatusService;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceRequest;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.List;

public class UnitListActivity extends ListActivity implements UnitListServiceDelegate, UnitStatusServiceDelegate
{
	/**
	 * Set in onCreate before the list request goes out, because unitListServiceDidFinishLoading
	 * stores the returned units through this field.
	 */
	private AccountManager accountManager;
	/**
	 * Used only to decide whether a reply's error code means the session has ended.
	 */
	private WebServiceHelper webServiceHelper = new WebServiceHelper();
	
	private UnitListService unitListService;
	/**
	 * Replaced by a new instance on every status request; the status callback compares its
	 * argument with this field to drop replies from earlier requests.
	 */
	private UnitStatusService unitStatusService;
	
	/**
	 * Index into AccountManager's unit list. It is written just before each status request and
	 * read when that request succeeds.
	 */
	private int unitSelected;
	
	/**
	 * Spinner for the list fetch; the list callbacks dismiss it.
	 */
	private ProgressDialog dialogList;
	/**
	 * Spinner for the status fetch; the status callbacks dismiss it.
	 */
	private ProgressDialog dialogDetail;
	
	private LogoutReceiver logoutReceiver;
	
	/**
	 * Request code given to startActivityForResult when the console is launched.
	 */
	private static final int REQUEST_CONSOLE = 4;
	
	/* removes the listener registered for events from other activities */
	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate, so the receiver stops getting logout
		// broadcasts once the activity is gone.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
	/**
	 * The spinner is shown before the request starts, so whichever callback answers can dismiss
	 * it. Any exception here is rethrown as an Error and ends the app instead of leaving an empty
	 * screen.
	 */
	@Override
	protected void onCreate(Bundle bundle)
	{
		try
		{
			super.onCreate(bundle);
			
			/* set up the broadcast listener */
			logoutReceiver = new LogoutReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// Must match the action string checked in LogoutReceiver.onReceive.
			intentFilter.addAction("com.package.ACTION_LOGOUT");
			registerReceiver(logoutReceiver, intentFilter);
			
			/* setup progress dialogs */
			dialogDetail = new ProgressDialog(this);
			dialogList = new ProgressDialog(this);
			
			/* change message text size and show spinner dialog */
			SpannableString progressMsg = new SpannableString("Getting pool list");
			// Spans the whole string, from 0 to its length, and draws it at 1.25 times the normal
			// text size.
			progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0);
			dialogList.setMessage(progressMsg);
			dialogList.show();
			
			/* setup and fire off the unit list request */
			unitListService = new UnitListService(this);			
			// Only works if the application class declared for the app is Global; otherwise the
			// cast throws and onCreate rethrows it as an Error.
			final Global appGlobalState = (Global)getApplicationContext();
			accountManager = appGlobalState.getAccountManager();
			
			UnitListServiceRequest unitListRequest = new UnitListServiceRequest();
			unitListRequest.setToken(accountManager.getAccount().getToken());
			unitListRequest.setAccountID(accountManager.getAccount().getAccountID());
			// The answer comes back through unitListServiceDidFinishLoading or
			// unitListServiceFailed.
			unitListService.callUnitListService(unitListRequest);
		}
		catch (Exception ex) { throw new Error(ex); }
	}
	
	/**
	 * Stores the units on the shared AccountManager, shows them and wires up row clicks. Row
	 * positions index that same stored list, so the adapter and AccountManager must hold the same
	 * list. An empty list sends no request.
	 */
	public void renderList(List<Unit> units)
	{
		/* get the account manager object from the global state */
		final Global appGlobalState = (Global)getApplicationContext();
		final AccountManager accountManager = appGlobalState.getAccountManager();
		accountManager.setUnitList(units);
		
		/* setup the list adapter and listener for clicks */
		setContentView(R.layout.activity_list);		
		setListAdapter(new UnitAdapter(this, R.layout.activity_list_row, units));

		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// position is the tapped row, which is also the unit's index in AccountManager's list
			// because both hold the same units list.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				/* change message text size and show spinner dialog */
				SpannableString progressMsg = new SpannableString("Getting pool details");
				progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0);
				dialogDetail.setMessage(progressMsg);
				dialogDetail.show();
				
				/* get the unit selected from the units list */
				unitSelected = position;
				final Global appGlobalState = (Global)getApplicationContext();
				final AccountManager accountManager = appGlobalState.getAccountManager();
				Unit selectedUnit = accountManager.getUnitList().get(unitSelected);
				
				/* setup and fire off the unit status request */
				UnitStatusServiceRequest unitStatusRequest = new UnitStatusServiceRequest();
				unitStatusRequest.setToken(accountManager.getAccount().getToken());
				unitStatusRequest.setAccountID(accountManager.getAccount().getAccountID());
				unitStatusRequest.setUnitID(selectedUnit.getUnitID());
				// A fresh instance per click makes the identity check in
				// unitStatusServiceDidFinishLoading ignore any reply to an earlier tap.
				unitStatusService = new UnitStatusService(UnitListActivity.this);
				unitStatusService.callUnitStatusService(unitStatusRequest);
			}
		});
		
		/* if there is only one pool short circuit and simulate a click */
		if(units.size() == 1)
		{
			/* change message text size and show spinner dialog */
			SpannableString progressMsg = new SpannableString("Getting pool details");
			progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0);
			dialogDetail.setMessage(progressMsg);
			dialogDetail.show();
			
			/* get the unit selected from the units list */
			unitSelected = 0;
			Unit selectedUnit = accountManager.getUnitList().get(unitSelected);
			
			/* setup and fire off the unit status request */
			UnitStatusServiceRequest unitStatusRequest = new UnitStatusServiceRequest();
			unitStatusRequest.setToken(accountManager.getAccount().getToken());
			unitStatusRequest.setAccountID(accountManager.getAccount().getAccountID());
			unitStatusRequest.setUnitID(selectedUnit.getUnitID());
			unitStatusService = new UnitStatusService(UnitListActivity.this);
			unitStatusService.callUnitStatusService(unitStatusRequest);
		}
	}
	
	@Override
	public void unitListServiceDidFinishLoading(UnitListService unitListService, UnitListServiceResponse response)
	{
		if(dialogList.isShowing()) dialogList.dismiss();
		
		/* must check if session is invalidated */
		if(webServiceHelper.doesErrorCodeRepresentInvalidSession(response.getErrorCode()))
		{
			// Clears the service references and hands off to Global.logout before the alert is
			// built.
			this.logout();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your session with the remote service has been closed.\n\nPlease log back in.");
			builder.setPositiveButton(R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.show();
			
			// The dialog's views exist only after show(), which is why centring comes after it.
			// The message view is assumed present, but the title is looked up by name and may be
			// missing.
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			// getIdentifier returns 0 when no such id exists; findViewById(0) then gives null,
			// which the next line checks.
			int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
			if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
		}
		else if(response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0 && response.getUnitList() != null)
		{
			/* on a successful load of units render results and check if we have any units to show */
			accountManager.setUnitList(response.getUnitList());
			renderList(response.getUnitList());
			
			/* if we have no units pop an alert */
			int numberOfUnits = accountManager.numberOfUnits();
			if(numberOfUnits == 0)
			{
				String message = "There are currently no pools to display.";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, null);
				AlertDialog alert = builder.create();
				alert.show();
				
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
				TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
				if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
			}
		}
		else
		{			
			String message = "Failed to get list of pools from remote service.\nIf the problem persists restart the application or contact support.\n(UnitListingErrorCode=2)";
			ErrorManager errorManager = new ErrorManager();
			// ErrorManager combines the fixed local text with the server's error message and code.
			String formattedMessage = errorManager.formatErrorMessage(message, response.getErrorMessage(), response.getErrorCode());
			
			/* show the error message in an alert dialog */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage(formattedMessage);
			builder.setPositiveButton(R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.show();
			
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
			if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
		}
	}
	
	@Override
	public void unitListServiceFailed(UnitListService unitListService, UnitListServiceResponse response)
	{
		// Connection-level failure: the server sends no text, so only the fixed message with code
		// 10 is shown.
		if(dialogList.isShowing()) dialogList.dismiss();
		
		String message = "A connection to the remote service could not be established to retrieve the list of pools.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(UnitListingErrorCode=10)";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
		
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
		TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
		if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
	}
	
	@Override
	public void unitStatusServiceDidFinishLoading(UnitStatusService unitStatusService, UnitStatusServiceResponse response)
	{
		// A reply to an earlier pool's request is dropped: unitSelected now names another pool.
		if(unitStatusService != this.unitStatusService) return;
		
		// Reached only for the current request, so a stale reply cannot close the spinner of a
		// newer one.
		if(dialogDetail.isShowing()) dialogDetail.dismiss();
		
		/* must check if session is invalidated */
		if(webServiceHelper.doesErrorCodeRepresentInvalidSession(response.getErrorCode()))
		{
			this.logout();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your session with the remote service has been closed.\n\nPlease log back in.");
			builder.setPositiveButton(R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.show();
			
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
			if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
		}
		else if(response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0)
		{
			/* on a successful load of the unit status store the selected unit and its details */
			final Global appGlobalState = (Global)getApplicationContext();
			final AccountManager accountManager = appGlobalState.getAccountManager();
			// Valid because the identity check above ensures unitSelected still refers to the row
			// that started this request.
			final Unit selectedUnit = accountManager.getUnitList().get(unitSelected);
			appGlobalState.setUnit(selectedUnit);
			appGlobalState.setUnitDetails(response.getUnitDetails());
			
			/* segue to the console */
			Intent intent = new Intent();
			intent.setClass(this, ConsoleActivity.class);
			startActivityForResult(intent, REQUEST_CONSOLE);
			// Plays the slide animation for the console opening, in place of the default
			// transition.
			overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
		}
		else
		{			
			String message = "Failed to retrieve pool details from remote service response.\nIf the problem persists restart the application or contact support.\n(UnitListingErrorCode=20)";
			ErrorManager errorManager = new ErrorManager();
			String formattedMessage = errorManager.formatErrorMessage(message, response.getErrorMessage(), response.getErrorCode());
			
			/* show the error message in an alert dialog */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage(formattedMessage);
			builder.setPositiveButton(R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.show();
			
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
			if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
		}
	}
	
	@Override
	public void unitStatusServiceFailed(UnitStatusService unitStatusService, UnitStatusServiceResponse response)
	{
		// Dismisses the detail spinner and shows a fixed message with code 50; no server text is
		// used.
		if(dialogDetail.isShowing()) dialogDetail.dismiss();
		
		String message = "A connection to the remote service could not be established to retrieve the pool details.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(UnitListingErrorCode=50)";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
		
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
		TextView alertTitle = (TextView)alert.findViewById(alertTitleId);
		if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
	}
	
	/**
	 * After this both fields are null, so any status reply that arrives later fails the identity
	 * check and is ignored.
	 */
	private void cleanUpResources()
	{
		if(unitListService != null) unitListService = null;
		if(unitStatusService != null) unitStatusService = null;
	}
	
	/**
	 * Called by LogoutReceiver before it finishes the activity.
	 */
	private void cleanUpResourcesForLogout()
	{
		this.cleanUpResources();
	}

	/**
	 * Its public void signature with a single View argument is the form Android requires for an
	 * onClick handler named in a layout.
	 */
	public void logoutButtonClicked(View view)
	{
		this.logout();
	}
	
	/**
	 * Services are cleared first so pending status replies are ignored; Global.logout then
	 * receives this activity as its context.
	 */
	private void logout()
	{
		this.cleanUpResources();

		Global appGlobalState = (Global)getApplicationContext();
		appGlobalState.logout(this);
	}
	
	/* the broadcast receiver class */
	public class LogoutReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the logout action finishes the activity; other actions are ignored.
			if(intent.getAction().equals("com.package.ACTION_LOGOUT"))
			{
				cleanUpResourcesForLogout();
				finish();
			}
		}
	}
	
	/**
	 * Draws one row per Unit, showing its facility name, and reuses recycled rows through a holder
	 * kept in the view's tag.
	 */
	public class UnitAdapter extends ArrayAdapter<Unit>
	{
		private List<Unit> items;
		/**
		 * Overwritten on each getView call, so it only holds the holder of the row being drawn.
		 */
		private UnitViewHolder unitHolder;

		public UnitAdapter(Context context, int textViewResourceId, List<Unit> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{  
			View v = convertView;

			// A new row is inflated only when no recycled view is passed in; a recycled view
			// brings its holder back through getTag.
			if (v == null)
			{
				LayoutInflater vi;
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent and returned directly as the row.
				v = vi.inflate(R.layout.activity_list_row, null);
				unitHolder = new UnitViewHolder();
				unitHolder.name = (TextView)v.findViewById(R.id.textUnitName);
				v.setTag(unitHolder);
			}
			else
			{
				unitHolder = (UnitViewHolder)v.getTag();
			}

			Unit unit = items.get(position);
			// A null entry skips setText, so the row keeps whatever text it already shows.
			if(unit != null) unitHolder.name.setText(unit.getFacilityName());

			return v;
		}
		
		/**
		 * Caches the name TextView so rows don't call findViewById again when they are reused.
		 */
		private class UnitViewHolder
		{
			TextView name;
		}
	}
}
