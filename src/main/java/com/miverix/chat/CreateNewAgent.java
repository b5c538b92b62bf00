/*
 * Shows a form for creating an account, checks it, and posts it to the server's createUser
 * endpoint. onCreate wires the text fields and spinners, whose listeners store the chosen values
 * in fields. The Save action checks connectivity and the required inputs before saveAgentCall
 * builds the request. The selected users come from the static DATA holder rather than from this
 * screen. Meanwhile a broadcast receiver, registered only between onStart and onStop, switches the
 * action bar icon to red while unread messages exist.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewAgent extends SherlockFragmentActivity
{
	/**
	 * Held as the Context for the progress dialog, adapters, toasts and the connectivity lookup,
	 * including inside anonymous listeners.
	 */
	Activity activity;
	/**
	 * Filled by the selection listeners and read by saveAgentCall; country holds a server id
	 * string, not the spinner label.
	 */
	String month, day, year, gender, country;
	String[] months, days;
	/**
	 * Overwritten from each server response in saveAgentCall.
	 */
	String status = "", msg = "";
	EditText etCreateAgentFname, etCreateAgentLname, etCreateAgentUsername, etCreateAgentPassword, etCreateAgentEmail;
	RadioGroup rgGender;
	Spinner spCreateAgentMonth, spCreateAgentDay, spCreateAgentYear,spCreateAgentCountry;
	Button btnAssignClient;
	SharedPreferences prefs;
	JSONObject userInfoObject, jsonObject;
	ProgressDialog pd;
	AsyncHttpClient client;
	CheckForUnreadMsg checkForUnreadMsg;
	/**
	 * Created in onCreate, which the lifecycle runs before onStart, so it is non-null when
	 * registered.
	 */
	private BroadcastReceiver broadcastReceiver;
	ActionBar ab;
	TextView tvdobbb;
	/**
	 * Of these flags, only isCountrySelected gates the Save action; the user-selection check reads
	 * DATA.isUserSelectedForNewAgent instead.
	 */
	private boolean isDaySelected = false, isMonthSelected = false, isYearSelected = false, isGenderSelected = false,isCountrySelected=false,isUsersSelected=false;
	@Override
	protected void onStart()
	{
		super.onStart();
		// Listens for the "com.miverix.chat" action only while the screen is visible; the matching
		// unregister is in onStop.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Must pair with the onStart registration, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_add_new_agent);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		client = new AsyncHttpClient();
		// THEME_DEVICE_DEFAULT_LIGHT exists from API 11, so older devices fall back to the default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pd = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		else
			pd = new ProgressDialog(activity);
		pd.setMessage("LOADING...    ");
		// Keeps the dialog up while the request runs; onSuccess or onFailure dismisses it.
		pd.setCanceledOnTouchOutside(false);
		Typeface.createFromAsset(getAssets(), "fonts/ubunto_medium.ttf");
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(), "fonts/ubunto_regular.ttf");
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		// Sets the initial icon; the receiver below repeats the same check each time a broadcast
		// arrives.
		if (checkForUnreadMsg.checkForUnreadMsgs())
		{
			ab.setIcon(R.drawable.ic_launcher_red);
		}
		else
		{
			ab.setIcon(R.drawable.ic_launcher);
		}
		// Re-evaluates the unread state on every broadcast, so the icon tracks new messages while
		// the screen is open.
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (checkForUnreadMsg.checkForUnreadMsgs())
				{
					ab.setIcon(R.drawable.ic_launcher_red);
				}
				else
				{
					ab.setIcon(R.drawable.ic_launcher);
				}
			}
		};
		tvdobbb=(TextView)findViewById(R.id.tvdobbb);
		etCreateAgentFname = (EditText) findViewById(R.id.etCreateAgentFname);
		etCreateAgentLname = (EditText) findViewById(R.id.etCreateAgentLname);
		etCreateAgentUsername = (EditText) findViewById(R.id.etCreateAgentUsername);
		etCreateAgentPassword = (EditText) findViewById(R.id.etCreateAgentPassword);
		etCreateAgentEmail = (EditText) findViewById(R.id.etCreateAgentEmail);
		spCreateAgentDay = (Spinner) findViewById(R.id.spCreateAgentDay);
		spCreateAgentMonth = (Spinner) findViewById(R.id.spCreateAgentMonth);
		spCreateAgentYear = (Spinner) findViewById(R.id.spCreateAgentYear);
		spCreateAgentCountry = (Spinner) findViewById(R.id.spCreateAgentCountry);
		
		etCreateAgentFname.setTypeface(ubuntoRegular);
		etCreateAgentLname.setTypeface(ubuntoRegular);
		etCreateAgentUsername.setTypeface(ubuntoRegular);
		etCreateAgentPassword.setTypeface(ubuntoRegular);
		etCreateAgentEmail.setTypeface(ubuntoRegular);
		tvdobbb.setTypeface(ubuntoRegular);
		btnAssignClient=(Button)findViewById(R.id.btnAssignClient);
		rgGender = (RadioGroup) findViewById(R.id.rgGender);
        // Gender and birth-date controls are hidden, so the form the user can fill is the text
        // fields, the country and the user picker.
        rgGender.setVisibility(View.GONE);
        spCreateAgentDay.setVisibility(View.GONE);
        spCreateAgentMonth.setVisibility(View.GONE);
        spCreateAgentYear.setVisibility(View.GONE);
		// This activity never sets DATA.selectedUserIDS or DATA.isUserSelectedForNewAgent itself,
		// yet Save requires them, so the chosen users must come from the shared state the picker
		// screen leaves.
		btnAssignClient.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(activity,UsersListForCreateAgent.class);
				startActivity(i);
			}
		});

		// Index 0 of each array holds a placeholder label, and the listeners ignore position 0.
		days = new String[32];
		months = new String[13];
		days[0] = "Day";
		months[0] = "Month";
		for (int i = 1; i < days.length; i++)
		{
			days[i] = String.valueOf(i);
		}
		for (int i = 1; i < months.length; i++)
		{
			months[i] = String.valueOf(i);
		}
		ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, days);
		spCreateAgentDay.setAdapter(daysAdapter);
		ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, months);
		spCreateAgentMonth.setAdapter(monthsAdapter);
		ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, years);
		spCreateAgentYear.setAdapter(yearsAdapter);
		// years and countries are field initializers, which run before onCreate, so they are
		// already filled here.
		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, countries);
		spCreateAgentCountry.setAdapter(countriesAdapter);
		
		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Gender is sent as a code: male gives "0" and female gives "1"; any other id
				// leaves the previous value.
				switch (checkedId)
				{
					case R.id.radioMale:
						gender = "0";
						break;
					case R.id.radioFemale:
						gender = "1";
						break;
				}
			}
		});
		spCreateAgentDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Position 0 is the placeholder; choosing it again clears neither the flag nor the
				// stored day.
				if (position != 0)
				{
					isDaySelected = true;
					day = spCreateAgentDay.getItemAtPosition(position).toString();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		spCreateAgentMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				if (position != 0)
				{
					isMonthSelected = true;
					month = spCreateAgentMonth.getItemAtPosition(position).toString();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		spCreateAgentYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				if (position != 0)
				{
					isYearSelected = true;
					year = spCreateAgentYear.getItemAtPosition(position).toString();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		spCreateAgentCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Maps the spinner position to a server country id: position 1 ("USA") gives "4"
				// and position 2 ("Canada") gives "5"; no other positions exist.
				if (position != 0)
				{
					if(position==1)
					{
						isCountrySelected = true;
						country = "4";
					}
					else if(position==2)
					{
						isCountrySelected = true;
						country = "5";
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.create_agent_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation goes to the parent activity declared for this screen in the manifest.
		if (item.getItemId() == android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
		}
		else if (item.getItemId() == R.id.action_create_agent_save)
		{
			if (isConnectedToInternet())
			{
				// Requires a chosen country, all five text fields non-empty, and a user chosen on
				// the picker screen; fields are not trimmed, so a single space passes.
				if (isCountrySelected&& !etCreateAgentFname.getText().toString().isEmpty() && !etCreateAgentLname.getText().toString().isEmpty() && 
						!etCreateAgentPassword.getText().toString().isEmpty() && !etCreateAgentEmail.getText().toString().isEmpty() && 
						!etCreateAgentUsername.getText().toString().isEmpty() && DATA.isUserSelectedForNewAgent)
				{
					saveAgentCall();
				}
				else
				{
					Toast.makeText(activity, "Please complete the form", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(activity, "No Internet connection found", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		// Reports the home and save items as handled so they are not passed on.
		return true;
	}
	/**
	 * Index 0 is the placeholder, so index 1 is "1970" and the last entry is "2000".
	 */
	String[] years = { "Year", "1970", "1971", "1972", "1973", "1974", "1975", "1976", "1977", "1978", "1979", "1980", "1981", "1982", "1983", "1984", "1985", "1986", "1987",
			"1988", "1989", "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999", "2000" };
	String[] countries=new String[] {"Select Country","USA","Canada"};
	
	public void saveAgentCall()
	{
		// Sent as form fields in a POST body.
		RequestParams params = new RequestParams();
		params.put("fname", etCreateAgentFname.getText().toString());
		params.put("lname", etCreateAgentLname.getText().toString());
		params.put("pass", etCreateAgentPassword.getText().toString());
		params.put("username", etCreateAgentUsername.getText().toString());
		params.put("email", etCreateAgentEmail.getText().toString());
		// Joined without zero padding: year "1985", month "3" and day "7" give "1985-3-7".
		params.put("dob", year + "-" + month + "-" + day);
		params.put("gender", gender);
		// Always sent as "1".
		params.put("status_user", "1");
		params.put("country_id", country);
		// Passes the shared selection string through unchanged.
		params.put("agent_id", DATA.selectedUserIDS);
		pd.show();
		// The endpoint is DATA.mainUrl plus "createUser"; the response handler is a callback, so
		// this method returns before the server answers.
		client.post(DATA.mainUrl + "createUser", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Throwable error, String content)
			{
				pd.dismiss();
				Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String response)
			{
				System.out.println("--Response in create agent: " + response);
				// Dismissed before parsing, so the dialog closes even when the JSON is malformed.
				pd.dismiss();
				try
				{
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");
					// Only the exact status "success" resets the form and closes the screen; any
					// other status shows the server's msg text.
					if (status.equals("success"))
					{
						isDaySelected = false;
						isMonthSelected = false;
						isYearSelected = false;
						isCountrySelected=false;
						isGenderSelected=false;
						etCreateAgentFname.setText("");
						etCreateAgentLname.setText("");
						etCreateAgentEmail.setText("");
						etCreateAgentPassword.setText("");
						etCreateAgentUsername.setText("");
						// Clears the shared flag so the next opening of this screen requires a
						// fresh user selection.
						DATA.isUserSelectedForNewAgent=false;
						Toast.makeText(activity, "Client created successfully", Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					// A parse failure is only logged; the user sees no message.
					System.out.println("--Exception in login: " + e);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Returns true as soon as any network reports CONNECTED; it does not check whether the server
	 * is reachable.
	 */
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	public void onBackPressed()
	{
		// After the default back handling finishes the activity, the fields and the shared
		// selection flag are reset so they do not carry over.
		super.onBackPressed();
		isDaySelected = false;
		isMonthSelected = false;
		isYearSelected = false;
		isCountrySelected=false;
		isGenderSelected=false;
		etCreateAgentFname.setText("");
		etCreateAgentLname.setText("");
		etCreateAgentEmail.setText("");
		etCreateAgentPassword.setText("");
		etCreateAgentUsername.setText("");
		DATA.isUserSelectedForNewAgent=false;
	}
}
