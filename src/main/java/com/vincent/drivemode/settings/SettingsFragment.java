package com.vincent.drivemode.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.google.android.gms.b.b;
import com.google.android.gms.b.d;
import com.google.android.gms.common.api.i;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.f;
import com.google.android.gms.location.j;
import com.google.android.gms.location.k;
import com.google.android.gms.location.l;
import com.vincent.drivemode.R;
import com.vincent.drivemode.activities.PersonalizedMessagesActivity;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.services.LocationService;

public class SettingsFragment extends PreferenceFragment
{
	/**
	 * Client used to interact with Google APIs.
	 */
	f locationClient;
	/**
	 * Preference responsible for enabling automatic speed mode
	 */
	CheckBoxPreference speedModePreference;
	/**
	 * Preference responsible for informing coordinates to the response message
	 */
	CheckBoxPreference sendLocationPreference;
	/**
	 * Default shared preferences of the app
	 */
	private SharedPreferences preferences;


	/**
	 * Disable "send location" on the preferences
	 */
	private void disableSendLocation()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( "settingsAllowSendLocation", false );

		// The checkbox is unchecked only if the stored value was written, so the screen never
		// shows off while the preference is still on.
		if( editor.commit() )
		{
			sendLocationPreference.setChecked( false );
		}
	}


	/**
	 * Request location settings
	 * @param enable
	 *            should the location be allowed if all the settings are satisfied
	 */
	private void requestLocationSettings( final boolean enable )
	{
		LocationRequest request = new LocationRequest();
		k.a builder = new k.a().a( request ).a( true );

		d<l> task = j.a( getContext() ).a( builder.a() );
		// The success callback starts the service only when enable is true.
		task.a( getActivity(), new b<l>()
		{
			@Override
			public void a( l result )
			{
				if( enable )
				{
					LocationService.getInstance( getContext() ).startUpdates( getContext() );
				}
			}
		});

		task.a( getActivity(), new com.google.android.gms.b.a()
		{
			@Override
			public void a( Exception e )
			{
				// Any status other than the one below is ignored, and nothing is started or reset.
				switch( ( (com.google.android.gms.common.api.b) e ).a() )
				{
					// Settings can be fixed by the user through a resolution dialog
					case 6:
					{
						try
						{
							// show the dialog and check the result in onActivityResult().
							i rae = (i) e;
							// Its result returns as request 123 (speed mode) or 456 (send
							// location) through SettingsActivity to onActivityResult here.
							rae.a( getActivity(), enable ? 123 : 456 );
						}
						catch( IntentSender.SendIntentException sie )
						{
							// Ignore the error.
						}
						break;
					}
				}
			}
		});
	}


	/**
	 * Unchecks {@link #speedModePreference}
	 */
	private void resetSpeedModePreference()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( "settingsAutomaticSpeedMode", false );

		// Unchecked only after a successful commit, keeping the checkbox and the stored value in
		// step.
		if( editor.commit() )
		{
			speedModePreference.setChecked( false );
		}
	}


	/**
	 * Updates the message preferences that can be modified based on others preferences
	 */
	private void updateMessagePreferences()
	{
		// A missing key counts as enabled, so both dependent entries start enabled.
		boolean sendResponseMessage = preferences.getBoolean( "settingsSendResponseMessage", true );
		EditTextPreference preference = (EditTextPreference) findPreference( "settingsResponseMessage" );
		PreferenceScreen screen = (PreferenceScreen) findPreference( "settingsPersonalizedMessages" );

		if( !sendResponseMessage )
		{
			preference.setEnabled( false );
			screen.setEnabled( false );
		}
		else
		{
			preference.setEnabled( true );
			screen.setEnabled( true );
		}
	}


	/**
	 * Updates the current send location permission state based on the current speed mode
	 *
	 * @param context
	 *            the app current context
	 * @param preferences
	 *            the current preferencess
	 */
	private void updateSendLocation( final Context context, final SharedPreferences preferences )
	{
		boolean allowSendLocation = preferences.getBoolean( "settingsAllowSendLocation", false );
		boolean automaticSpeedMode = preferences.getBoolean( "settingsAutomaticSpeedMode", false );

		if( allowSendLocation )
		{
			// Check the location settings without starting the location service
			requestLocationSettings( false );
		}
		else if( !automaticSpeedMode )
		{
			// Destroy the location service if we are not in speed mode and the location should not be sent in response message
			LocationService.getInstance( context ).stopUpdates( context );
		}
	}


	/**
	 * Updates the current speed mode based on the existence of an activate drive mode and current speed mode
	 *
	 * @param context
	 *            the app current context
	 * @param preferences
	 *            the current preferencess
	 */
	public void updateSpeedMode( final Context context, final SharedPreferences preferences )
	{
		boolean automaticSpeedMode = preferences.getBoolean( "settingsAutomaticSpeedMode", false );
		boolean allowSendLocation = preferences.getBoolean( "settingsAllowSendLocation", false );

		// Starting the location service when we are in speed mode to guarantee the availability of location while in da car
		if( automaticSpeedMode )
		{
			// Request Location Settings
			requestLocationSettings( true );
		}
		else if( !allowSendLocation || !( DoNotDisturbManager.getInstance().isActive() ) )
		{
			// Destroy the location service if we are not in speed mode and the location should not be sent in response message
			LocationService.getInstance( context ).stopUpdates( context );
		}
	}


	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		// A success for 123 starts the service the dialog was shown for. A refusal for 123
		// unchecks speed mode, and a refusal for 456 turns send-location off, so neither setting
		// stays on without working location settings.
		if( Activity.RESULT_OK == resultCode )
		{
			if( 123 == requestCode )
			{
				LocationService.getInstance( getContext() ).startUpdates( getContext() );
			}
		}
		else
		{
			if( 123 == requestCode )
			{
				resetSpeedModePreference();
			}
			else if( 456 == requestCode )
			{
				disableSendLocation();
			}
		}
	}


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		addPreferencesFromResource( R.xml.settings );

		preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
		locationClient = j.b( getContext() );

		// Update message preferences
		updateMessagePreferences();
		// Returning false lets the checkbox run its own click handling.
		findPreference( "settingsSendResponseMessage" ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				updateMessagePreferences();
				return false;
			}
		});

		speedModePreference = (CheckBoxPreference) findPreference( "settingsAutomaticSpeedMode" );
		speedModePreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				// The application context outlives this activity.
				Context context = getActivity().getApplicationContext();

				updateSpeedMode( context, preferences );
				return false;
			}
		});

		sendLocationPreference = (CheckBoxPreference) findPreference( "settingsAllowSendLocation" );
		sendLocationPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Context context = getActivity().getApplicationContext();

				updateSendLocation( context, preferences );
				return false;
			}
		});

		findPreference( "settingsPersonalizedMessages" ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Context context = getActivity().getApplicationContext();
				Intent intent = new Intent( context, PersonalizedMessagesActivity.class );
				startActivity( intent );
				return false;
			}
		});
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}
}
