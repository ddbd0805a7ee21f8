/*
 * Broadcasts the system long-press search intent once when started, then finishes at once without
 * showing anything.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LongPressSearch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sendBroadcast(new Intent(Intent.ACTION_SEARCH_LONG_PRESS));
		
		finish();
	}
}
