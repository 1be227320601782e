/*
 * Home-screen widget provider whose button toggles drive mode. onUpdate attaches one broadcast
 * PendingIntent to both the plain and the glowing button view, so a tap returns to onReceive with
 * the custom click action. onReceive then starts DriveModeService with a terminate flag when the
 * do-not-disturb manager reports active, or starts it otherwise. On an update broadcast it shows
 * the glowing view when active and the plain one otherwise. Either way it pushes the views to
 * every instance of this provider.
 */
package com.vincent.drivemode.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.a.a;
import android.view.View;
import android.widget.RemoteViews;

import com.vincent.drivemode.R;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.services.DriveModeService;

public class Widget extends AppWidgetProvider
{
	/**
	 * Re-fetched from the singleton on each broadcast, since a receiver instance does not outlive
	 * one onReceive call.
	 */
	DoNotDisturbManager driveMode;

	static void updateWidget( Context context, AppWidgetManager appWidgetManager, int appWidgetId )
	{
		RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.widget );

		Intent intent = new Intent( context, Widget.class );
		intent.setAction( "com.vincent.drivemode.WIDGET_BUTTON_CLICK" );

		// Request code 0 and a fixed action make every widget id share one PendingIntent, and
		// FLAG_UPDATE_CURRENT updates it in place rather than creating another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		views.setOnClickPendingIntent( R.id.button, pendingIntent );
		views.setOnClickPendingIntent( R.id.buttonGlow, pendingIntent );
		appWidgetManager.updateAppWidget( appWidgetId, views );
	}


	@Override
	public void onDisabled( Context context )
	{

	}


	@Override
	public void onEnabled( Context context )
	{

	}


	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The base class turns ACTION_APPWIDGET_UPDATE into an onUpdate call, so click intents are
		// bound before the visibility change below.
		super.onReceive( context, intent );

		driveMode = DoNotDisturbManager.getInstance();
		RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.widget );
		if( "com.vincent.drivemode.WIDGET_BUTTON_CLICK".equals( intent.getAction() ) )
		{
			intent = new Intent( context, DriveModeService.class );
			intent.putExtra( "origin", "widget" );

			if( driveMode.isActive() )
			{
				intent.putExtra( "terminate", true );
				context.startService( intent );
			}
			else
			{
				a.a( context, intent );
			}
		}
		else if( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals( intent.getAction() ) )
		{
			if( driveMode.isActive() )
			{
				views.setViewVisibility( R.id.button, View.INVISIBLE );
				views.setViewVisibility( R.id.buttonGlow, View.VISIBLE );
			}
			else
			{
				views.setViewVisibility( R.id.buttonGlow, View.INVISIBLE );
				views.setViewVisibility( R.id.button, View.VISIBLE );
			}
		}

		// Applies the set visibilities to every instance of this provider at once, keeping their click intents.
		ComponentName thisWidget = new ComponentName( context, Widget.class );
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
		appWidgetManager.partiallyUpdateAppWidget( appWidgetManager.getAppWidgetIds( thisWidget ), views );
	}


	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
	{
		super.onUpdate( context, appWidgetManager, appWidgetIds );

		for( int appWidgetId : appWidgetIds )
		{
			updateWidget( context, appWidgetManager, appWidgetId );
		}
	}
}
