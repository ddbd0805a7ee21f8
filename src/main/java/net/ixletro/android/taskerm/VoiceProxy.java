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
		
		// After recreation the saved state supplies the extras, so the first launch's extras are
		// used only on first creation.
		Bundle extras = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		Intent recognizeIntent = createRecognizeIntent();
		recognizeIntent.putExtras(extras);
		
		startActivityForResult(recognizeIntent, 0);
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
