package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

// starts speech recognition and forwards the results to ExecuteService
public class VoiceProxy extends Activity {

	public static Intent createRecognizeIntent() {
		return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Recognition is started only on first creation; after recreation the pending result
		// is delivered to the recreated activity.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			Intent recognizeIntent = createRecognizeIntent();
			if (extras != null)
				recognizeIntent.putExtras(extras);
		
			startActivityForResult(recognizeIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.logInfo("VoiceProxy","oar: req " + requestCode + " res: " + resultCode);

		// A result is forwarded even on cancel or failure, so ExecuteService always hears back
		// once per recognition.
		Intent rIntent = new Intent("net.ixletro.android.tasker.RECCY");

		rIntent.setComponent(new ComponentName(this.getPackageName(), ExecuteService.class.getName()));

		if ( (data != null) && (data.getExtras() != null) )
			rIntent.putExtras(data.getExtras());

		startService(rIntent);
		
		finish();
	}

}
