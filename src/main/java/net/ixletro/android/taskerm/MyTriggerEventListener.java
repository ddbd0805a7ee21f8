/*
 * Keeps at most one one-shot trigger-sensor listener in a static field. listen first cancels any
 * existing registration, then registers a listener that clears the field and calls the callback
 * when it fires. cancel unregisters the listener and clears the field.
 */
package net.ixletro.android.taskerm;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

public class MyTriggerEventListener
	{
	private static TriggerEventListener l = null;

	public static boolean listen(SensorManager mm, Sensor sensor, TriggerSensorHelper.TriggerCallback callback)
		{
		boolean result = true;

		// A null sensor asks SensorManager to cancel this listener on every sensor, so the null
		// check below always sees an empty field.
		cancel(mm, null);

		if(l == null)
			{
			l = new TriggerEventListener()
				{
				@Override public void onTrigger(TriggerEvent event)
					{
					Logger.debug("MTEL", "triggered");
					// Trigger sensors fire once and are then disabled, so the field is cleared to
					// let the next listen register again.
					l = null;
					if(callback != null)
						callback.onTrigger();
					else
						Logger.error("MTEL", "no interface");
					}
				};

			if(!mm.requestTriggerSensor(l, sensor))
				Logger.error("MTEL", "requestTriggerSensor failed");
			else
				Logger.debug("MTEL", "requested trigger sensor");
			}
		else
			Logger.debug("MTEL", "skipping setup, already registered");

		return result;
		}

	public static void cancel(SensorManager mm, Sensor sensor)
		{
		Logger.debug("MTEL", "cancel: have listener: "+(l != null)+" have manager: "+(mm != null));
		if(l != null)
			{
			// When a listener is held, mm must be non-null because it is dereferenced here.
			if(!mm.cancelTriggerSensor(l, sensor))
				Logger.error("MTEL", "cancelTriggerSensor: failed");
			else
				Logger.debug("MTEL", "cancelled");
			
			l = null;
			}
		}
	}
