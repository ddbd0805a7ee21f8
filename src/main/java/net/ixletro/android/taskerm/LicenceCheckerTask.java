/*
 * Asks a licence server over HTTP for a validation result on a background thread, then acts on the
 * answer on the UI thread. doInBackground passes the URL to queryServer, which returns the
 * response code and, in check mode 1, the Tvl header value. onPostExecute hands that pair to
 * handleResult, which shows messages, updates the stored preferences, refreshes Licence and calls
 * the listener if one is set. The check mode (0 direct validation, 1 Tvl reading, 2 key release)
 * selects which messages and preference changes apply.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class LicenceCheckerTask extends AsyncTask<String, Integer, Integer[]> {

	/**
	 * Receives the check mode, the HTTP status (-1 when no response was received) and the Tvl
	 * value (-1 when it is absent or was not requested).
	 */
	public interface ResultListener {
		public void onResult(int checkType, int responseCode, int responseValue);
	}

	
	private Context context;
	private int checkMode;
	private boolean showMessages;
	private ResultListener listener;

	@Override
	public Integer[] doInBackground(String... params) {
		return runCheck(params);
	}

	@Override
	protected void onPostExecute(Integer[] results) {
		handleResult(results);
	}
	


	protected void reportResult(int checkType, int responseCode, int responseValue) {
		Licence.refresh();

		// call listener if there is one
		if (listener != null) {
			listener.onResult(checkType, responseCode, responseValue);
		}
	}
	
	
	/**
	 * Only the first argument is used. An empty argument list throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Integer[] runCheck(String... params) {  // first is url
		return queryServer(params[0]);
	}
	
     // returned array: 
	 // 1: check return code: good(299), bad(499), or error
	 // 2: if applicable: TVL value
	 protected void handleResult(Integer[] results) {
		// Messages and preference updates run before reportResult, so Licence.refresh and the
		// listener see the updated G_D entry.
		showResultMessage(results);
		reportResult(this.checkMode, results[0], results[1]);			
	}

	private void showResultMessage(Integer[] results) {
		// With showMessages off, no toast or dialog is shown, but the preference updates below
		// still run.
		if (showMessages) {
			switch (results[0]) {
				case -1:
					AppUtil.showErrorRes(context, R.string.licence_err_contact_server, new Object[]{});
					break;
				case 500:
					AppUtil.showErrorRes(context, R.string.licence_err_server_err, new Object[]{});
					break;
				case 497:
					AppUtil.showShortMessageRes(context, R.string.licence_err_client_rate, new Object[]{});
					break;
				case 550:
					AppUtil.showErrorRes(context, R.string.licence_err_server_err, new Object[]{});
					break;
				case 400:
					AppUtil.showShortMessageRes(context, R.string.licence_err_client, new Object[]{});
					break;			
					
				case 299:
					if (this.checkMode == 0)
						AppUtil.showLongMessageRes(context, R.string.licence_validated, new Object[]{});
					break;
				case 499:
					// Casts context to Activity, so in mode 0 the task must hold an Activity.
					if (this.checkMode == 0) // direct validation
						BluetoothCompat.showMessageDialog((Activity)context, R.string.dialog_title_not_validated, R.string.dialog_text_not_validated_direct);
					break;

				case 498:
					AppUtil.showErrorRes(context, R.string.licence_err_already_bound, new Object[]{});
					break;
				
				default:
					AppUtil.showErrorRes(context, R.string.licence_err_server_unknown_response, new Object[]{});
			}
		}
		
		// save result
		SharedPreferences prefs = this.context.getSharedPreferences(PrefKeys.PREFS_NAME, Activity.MODE_PRIVATE);

		// G_D holds the time of the first good check. It is written only when absent, so
		// onFirstGoodCheck runs only on that first 299.
		if (results[0] == 299) {
			// save good check date if not saved yet
			if (!prefs.contains(PrefKeys.LicenceKeys.G_D)) {
				prefs.edit().putLong(PrefKeys.LicenceKeys.G_D, System.currentTimeMillis()).commit();
				Licence.onFirstGoodCheck(this.context);
			}
			
			if (checkMode == 2) {
				AppUtil.showWarningRes(this.context, R.string.licence_msg_release_key_failed, new Object[]{});
			}
		}
		else if (results[0] == 499) {
			// In mode 2 a 499 means the release worked, so the good-check time is removed. A later
			// 299 would then count as a first good check again.
			if (checkMode == 2) {
				AppUtil.showShortMessageRes(this.context, R.string.licence_msg_release_key_ok, new Object[]{});
				prefs.edit().remove(PrefKeys.LicenceKeys.G_D).commit();
			}
			else {
				if (prefs.contains(PrefKeys.LicenceKeys.G_D))
					Logger.error("CheckerTask", "server reports key no longer valid");
			}
		}
	}


	private Integer[] queryServer(String validatorURL)  {
		// -1 in either slot means that value was not received. Any exception returns this array
		// with whatever had been filled in.
		Integer[] results = new Integer[]{-1, -1};
	
	    HttpURLConnection connection = null;
	
	    // create connection
	    try {
	        URL url = new URL(validatorURL);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setRequestProperty("User-Agent", AppUtil.getUserAgent(false));
	        connection.setRequestMethod("GET");
	        // No body is sent or read; only the status code and headers are used.
	        connection.setDoOutput(false);
	        connection.setDoInput(false);
	        connection.setReadTimeout(15*1000); // 15 seconds

	        connection.connect();
	                        
	        // response code
	        int rt = connection.getResponseCode();
	        results[0] = rt;
	     
	        // other header stuff
	        if (checkMode == 1) {
			    Integer porr = connection.getHeaderFieldInt("Tvl", -1);                
				results[1] = porr;
			}
	
	        Logger.log("CheckerTask", "response: " + results[0] + " / " + results[1]);
	        
	    	return results;
	    }
	    catch (UnknownHostException e) {
	        Logger.logWarningMaybeFile("CheckerTask", "unknown host: https://licence.example/cgi-bin/nph-validate.cgi", false);
	        return results;
	    }
	    catch (MalformedURLException e) {
	        Logger.error("CheckerTask", "bad URL");
	        return results;
	    }
	    catch (SocketException e) {
	        Logger.logWarningMaybeFile("CheckerTask", "socket error: https://licence.example/cgi-bin/nph-validate.cgi: " + e.getMessage(), false);
	        return results;
	    }
	    catch (ProtocolException e) {
	        Logger.logWarningMaybeFile("CheckerTask", "protocol error: https://licence.example/cgi-bin/nph-validate.cgi:" + e.toString(), false);
	        return results;
	    }
	    catch (IOException e) {
	       	Logger.logWarningMaybeFile("CheckerTask", "IO Error: https://licence.example/cgi-bin/nph-validate.cgi: " + e.toString(), false);
	       	return results;
	    }
	    catch (Exception e) {
	        Logger.error("CheckerTask", "Unexpected exception: " + e.toString());
	        return results;
	    }
	    finally {
	        // Runs on every path, including the early returns from the catch blocks, so the
	        // connection is released each time.
	        if (connection != null) connection.disconnect();
	    }                    
	}
	

}
