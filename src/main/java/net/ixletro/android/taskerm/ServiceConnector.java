/*
 * Binds an Activity to the local MyService and reports the outcome to a Handler as empty messages:
 * 0 when the binder was unwrapped into the service, 1 on disconnect, 2 when unwrapping threw. Call
 * bind first; getService and isBound reflect the last callback, so the service is null until
 * message 0 arrives and again after message 1 or 2.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

public class ServiceConnector {
	private MyService service = null;
	private Activity activity = null;
	private String intentUri = null;

	private ServiceConnection connection;

	public ServiceConnector(Activity activity, final Handler handler) {
		this.activity = activity;
		this.connection = new ServiceConnection() {
			/**
			 * interface for communication with service
			 */
            public void onServiceConnected(ComponentName className,
            		IBinder rawBinder) {
                Logger.debug("MSC", "connected: " + intentUri);
                try {
                	// center point where local service code gets wired in
                	service = ((MyService.LocalBinder)rawBinder).getService();
                	// The service is stored before the message is sent so the handler can already
                	// call getService.
                	handler.sendEmptyMessage(0);
                } catch(Exception e) {
                	Logger.logErrorException("MSC", "onServiceConnected", e);
                	service = null;
                	handler.sendEmptyMessage(2);
                }
            }

    		/**
			 * this only called on end of connection, not unbinding
			 */
            public void onServiceDisconnected(ComponentName className) {
                Logger.debug("MSC", "disconnected: " + intentUri);
                // Clearing the service makes isBound false until the next connect.
                service = null;
                handler.sendEmptyMessage(1);
            }

		};
	}

	public MyService getService() {
		return service;
	}

	public void unbind() {
        Logger.debug("MSC", "unbind: " + intentUri);
		// The service field is not cleared here and onServiceDisconnected does not run on
		// unbinding, so isBound can still report true afterwards.
		activity.unbindService(connection);
	}

	public boolean bind(Class<?> cls, int flags) {
        Intent intent = new Intent(activity, cls);
        // The URI form of the intent is kept only for log messages.
        intentUri = intent.toUri(0);
		return activity.bindService(intent, connection, flags);
	}

	public boolean isBound() {
		return service != null;
	}
}
