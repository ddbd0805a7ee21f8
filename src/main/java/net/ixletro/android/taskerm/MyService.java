/*
 * A bound service that gives clients a binder returning the service itself and keeps a count of
 * bound clients. onBind increments the count, onUnbind decrements it with a floor of zero, and
 * hasClients reports whether it is above zero. onCreate applies the app's theme.
 */
package net.ixletro.android.taskerm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MyService extends Service
	{
	private Integer clientCount = 0;
	private final IBinder binder = new LocalBinder();
	private final String tag = "MS";

	public class LocalBinder extends android.os.Binder
		{
		MyService getService() { return MyService.this; }
		}

	public boolean hasClients()
		{
		synchronized(clientCount)
			{
			return clientCount > 0;
			}
		}
	
	@Override
	public void onCreate()
		{
		super.onCreate();
		setTheme(ThemeUtils.getThemeStyle(this));
		}

	@Override
	public IBinder onBind(Intent intent)
		{
		synchronized(clientCount)
			{
			clientCount++;
			Logger.debug(tag, "bound, now "+clientCount+" clients");
			}
		return binder; 
		}

	@Override
	public boolean onUnbind(Intent intent)
		{
		synchronized(clientCount)
			{
			clientCount--;
			if(clientCount < 0)
				{
				Logger.warn(tag, "unbind: client count < 0");
				clientCount = 0;
				}
			else
				Logger.debug(tag, "unbound, now "+clientCount+" clients");
			}
		// Returning false means onRebind is not called when clients bind again.
		return false;
		}

	}
