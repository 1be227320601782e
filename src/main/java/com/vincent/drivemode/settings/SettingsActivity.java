/*
 * Shows the settings fragment as the whole content view and routes activity results from its
 * location-settings dialog back to that fragment.
 */
package com.vincent.drivemode.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SettingsActivity extends Activity
{
	SettingsFragment fragment;


	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		switch( requestCode )
		{
			// The resolution dialog is started on this activity, so its result arrives here and
			// must be handed on by code.
			case 123:
			case 456:
			{
				fragment.onActivityResult( requestCode, resultCode, intent );
				break;
			}

			default:
			{
				super.onActivityResult( requestCode, resultCode, intent );
				break;
			}
		}
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		fragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace( android.R.id.content, fragment ).commit();
	}
}
