/*
 * Edits one condition (a StateContext) in an activity with up to seven argument rows. A picker
 * sets the condition code, updateUiFromState builds the rows from the state, and saveUiToState
 * copies them back before the state is packed into the result Intent under "scntxt". The same
 * packed form is saved under "tst" when the activity is recreated, and onCreate restores from
 * that, from the launching Intent, or else opens the picker. Leaving runs validateUiValues, then
 * saveUiToState, then code-specific checks that may show a dialog before returnResult. For the
 * cell code the grab button feeds cell readings into two parallel lists shown in row 0, and for
 * the magnet code it shows a live sensor readout.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.helper.edit.ArgEditRequest;
import com.fenvolia.taskerm.helper.edit.StateEditHelper;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.telephony.TelephonyHelper;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.NewCodeList;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class StateEdit extends HasArgsEdit implements ResultCallback {
	/**
	 * The condition being edited. It is null until a code is chosen or a bundle is restored, and
	 * it is set to null again in onDestroy, so several methods check it first.
	 */
	private StateContext state;
	/**
	 * Non-null only while cell monitoring runs, and setCellMonitoring uses it as its on/off flag:
	 * a second start is refused while it is set, and a stop does nothing when it is null.
	 */
	private PhoneStateListenerCommon phoneListener = null;
	/**
	 * Registered with the sensor manager only while the magnet readout is on. setMagnetSensor
	 * unregisters any previous listener before it creates a new one.
	 */
	private SensorEventListener magnetListener = null;
	/**
	 * Cell IDs seen while grabbing, index-aligned with seenCellRssi. putCellValue and
	 * loadSeenCells keep both lists the same length.
	 */
	private List<String> seenCellIds = new ArrayList<String>();
	private List<Integer> seenCellRssi = new ArrayList<Integer>();
	/**
	 * Last strength sent in arg1 of a what-0 message from the phone listener. grabCurrentCell
	 * stores it against the current cell.
	 */
	private int signalStrength = 0;
	/**
	 * ID of the serving cell. updateCellsDisplay marks its line with " <", and saveUiToState
	 * strips that marker again for the cell code.
	 */
	private String curCellId = "";

	private ToggleButton grabButton;
	private CheckBox invertCheckbox;
	
	public StateEditHelper helper = new StateEditHelper(this);
	/**
	 * True while updateUiFromState(-1) draws the rows for the first time, so refreshArgs does not
	 * copy half-filled rows back into the state.
	 */
	private boolean drawingRows = false;

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// The rows are copied into the state first so unsaved edits survive recreation. When no
		// code has been chosen yet, nothing is stored under "tst".
		if (state != null){
			saveUiToState();
			outState.putBundle("tst", state.toPackedObject(0).toBundle());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.createLayout(savedInstanceState, R.layout.stateedit);

		setupValueHeaders(true, R.string.word_variable, R.string.pl_value);

		setTitle(ResourceStrings.getFormattedString(this, R.string.at_state_edit));

		invertCheckbox = (CheckBox) findViewById(R.id.invert_checkbox);
		
		// Seven rows are built, which matches the fixed bound of 7 used by every row loop in this
		// class. The second value depends only on advanced mode.
		setupArgs(7, advancedMode ? 49131 : 16363);

		for (int i=0; i < 7; i++){
			plusButton[i].setOnClickListener(this);
			minusButton[i].setOnClickListener(this);				
			argCheckbox[i].setOnClickListener(this);
			pluginButton[i].setOnClickListener(this);		
		}

		grabButton = (ToggleButton) findViewById(R.id.button_grab);
		grabButton.setOnClickListener(this);
		setActionMode(false);

		AppUtil.setTextFromResource(this, R.id.word_invert, R.string.word_invert);
		
		Bundle b = null;

		// A fresh start reads the state the caller passed under "scntxt", while a recreated
		// activity reads the bundle that onSaveInstanceState stored under "tst".
		if(savedInstanceState == null) {
			final Intent i = this.getIntent();
			b = i.getBundleExtra("scntxt");
		}else
			b = savedInstanceState.getBundle("tst");
		
		// On a fresh start with no bundle, a blank form is prepared and the picker is opened, and
		// applyStateCode creates the state once a code is chosen.
		if (b == null){
			if (savedInstanceState == null){
				prepareNew();
				showStateEditDialog();
			}
		}
		else {
			state = new StateContext(new PackedObject(b));
			updateUiFromState(-1);

			if (state.getCode() == 7)
				TipCounter.showTipOnce(this, R.string.tip_cell_near_workarounds);
		}
		// The helper is started last, after any restored state has already drawn the rows.
		helper.onCreate();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = false;

	    // The accept item gets id 8, which onOptionsItemSelected handles by reopening the
	    // condition picker.
	    ActionMenus.addAcceptMenuItem(this,
	    		8,
	    		R.string.word_state,
	    		menu);
	    
	    // The help item (id 7777) is added only when the current state has a help tag, and
	    // onOptionsItemSelected opens the help page for that tag.
	    if(state != null && state.getHelpTag()!=null)
	    	ActionMenus.addHelpMenuItem(this, 7777, menu);

	    result = super.addHelpMenu(menu, R.string.ml_help_this_screen, R.string.ml_state_help_index);

	    return result;
	}

	/**
	 * Opens the picker that matches the row's string subtype. Most branches set editIndex first,
	 * because the dialog handlers and onActivityResult later write into argEdit[editIndex] rather
	 * than into a fixed row.
	 */
	private void openValueEditor(int argIndex){
		argEdit[argIndex].requestFocus();
		final String argType = StateNames.getArgSubtype(state.getCode(), argIndex);
		
		if(argType.equals("cloc")) {
			this.editIndex = argIndex;

			showChoiceDialog(R.string.dialog_title_calendar_loc,
					DateFormatter.getEventLocations(getContentResolver(), getCalendarSpec()),
					R.string.warn_no_calendar_tits);
		} else if(argType.equals("m")) {
			// The media picker's handler appends to the row captured here, so it does not depend
			// on editIndex.
			pickMedia(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String text = msg.getData().getString("text");
						AppUtil.appendPath(argEdit[argIndex], text);
					}
				}
			}, getMediaSpec());
		}else if(argType.equals("prof")) {
			pickProfile(argIndex, true);
		}else if(argType.equals("btn")) {
			editIndex = argIndex;
			showBluetoothDialog(R.string.dialog_title_bt_name);
		}else if(argType.equals("bta")) {
			editIndex = argIndex;					
			showBluetoothDialog(R.string.dialog_title_bt_address);
		}else if(argType.equals("btc")) {
			editIndex = argIndex;					
			showBluetoothClassDialog();
		}else if(argType.equals("ssid")) {					
			this.editIndex = argIndex;					
			showWifiDialog(R.string.dialog_title_wifi_ssid);
		}else if(argType.equals("mac")) {					
			this.editIndex = argIndex;					
			showWifiDialog(R.string.dialog_title_wifi_mac);
		}else if(argType.equals("p") || argType.equals("sms")){
			// editIndex is set after the picker starts. That is early enough, because the contact
			// arrives later through onActivityResult.
			ContactHelper.pickContact(this, argEdit[argIndex], true);
			editIndex = argIndex;
		} else if(argType.equals("ctit")) {
			this.editIndex = argIndex;					
			showChoiceDialog(R.string.dialog_title_calendar_tit,
					DateFormatter.getEventTitles(getContentResolver(), getCalendarSpec()),
					R.string.warn_no_calendar_tits);
		} else if(state.getCode() == 7) {
			this.editIndex = argIndex;
			showRecentCellsDialog();
		} else if(argType.equals("ccal")) {
			this.editIndex = argIndex;
			showChoiceDialog(R.string.dialog_title_calendar_cal,
					AppUtil.toArrayList(DateFormatter.getCalendarNameMap(getContentResolver(), -1, true, true).keySet()),
					R.string.warn_no_calendars);
		
		} else if(state.getCode() == 186) {
			helper.pickFromLists(argSpinner, argEdit);
		}
		
		// This check is separate from the branches above, so a row whose helper owns a value
		// picker is also sent to the helper with its index and the state.
		if (helper.hasValuePicker(argIndex))
			helper.requestValue(new ArgEditRequest(argIndex, state));
	}
	
	private void openVariableSelect(int adpos){
		// variable
		argEdit[adpos].requestFocus();
		showVariableSelect(R.string.dialog_title_variable_select, false,
				state, null);
	}
	
	/**
	 * Clicks are tried in order: first the base class's shared buttons, then the grab toggle, then
	 * each row's own buttons. With no state the click is only logged.
	 */
	@Override
	public void onClick(View v){
		if(state == null){
			logNull(this, "onClick tState null");
		} else {
			final int code = state.getCode();

			// handleClick returns true when the base class consumed the click. Only then is the
			// dynamic variable button checked, and the helper's variable list is passed only when
			// the focused view is one the helper recognises.
			if (super.handleClick(v, state)) {
				if (dynamicVarButton.equals(v))
					showDynamicVariableSelect(R.string.dialog_title_variable_select_dynamic, false,
							state, null,
							helper.isDynamicVarView(getFocusView(state)) ?
									helper.getDynamicVariables(state.getStateBase()) : null);
			} else if (grabButton.equals(v)){
				// This local shadows the state field. It holds the toggle's new checked value,
				// which is the on/off request.
				final boolean state = grabButton.isChecked();
				
				// The magnet code drives the sensor readout, codes with a helper grab button go to
				// the helper, and anything else starts or stops cell monitoring. When a start
				// fails, the toggle is flipped back so it shows what is actually running.
				if (code == 106)
					setMagnetSensor(state);
				else{
					if (helper.hasGrabButton()){
						if (!helper.setGrabbing(state))
							grabButton.setChecked(!state);
					}
					else
						try{
							if (!setCellMonitoring(state))
								grabButton.setChecked(!state);
						}
						catch(SecurityException se){
							AppUtil.showShortMessage(this, se.getMessage());
							grabButton.setChecked(false);
						}
				}
			} else {
				// The clicked view is compared against every row's buttons, so the row index comes
				// from its position in these arrays.
				for(int i=0; i<7; i++){
					if(v == pluginButton[i]){
						this.editIndex = 0;
						Intent intent = ActionLimits.createEditIntent(this, ActionLimits.PluginType.Condition, state.getPluginArg(0), code, null);
						if (intent != null)
							startActivityForResult(intent, 1);
					}
					else if(v == plusButton[i]){
						// A plus or minus press moves the seek bar by one step and then calls
						// onProgressChanged with fromUser true, so the value label and the helper
						// update as if the bar had been dragged.
						argSeekBar[i].incrementProgressBy(1);
						onProgressChanged(argSeekBar[i], argSeekBar[i].getProgress(), true);
					}
					else if(v == minusButton[i]){
						argSeekBar[i].incrementProgressBy(-1);
						onProgressChanged(argSeekBar[i], argSeekBar[i].getProgress(), true);
					}
					else if(v == valueButton[i]){
						openValueEditor(i);
					}
					else if(v == varButton[i]){
						openVariableSelect(i);
					}
					else if (v == argCheckbox[i] && code == 4 && i == 4 && argCheckbox[i].isChecked()){
						TipCounter.showWarning(this, 1, R.string.tip_bluetooth_le, 1);
					}
				}
			}
		}
	}

	/**
	 * Packs the state under "scntxt", the key onCreate reads, and finishes. The rows must already
	 * have been copied in by saveUiToState, which saveAndExit does before any path reaches here.
	 */
	private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("scntxt", state.toPackedObject(0).toBundle());
        setResult(RESULT_OK, intent);
        finish();
	}

	@Override
	public void onPause(){
		super.onPause();
		
		// Any monitoring the grab button started is stopped on pause, and the toggle is unchecked
		// so it does not show as running after the user returns.
		if (state != null)
		switch(state.getCode()){
		case 7: setCellMonitoring(false); break;
		case 106: setMagnetSensor(false); break;
		default:
			if(helper.isHelperCode(state.getCode()))
				helper.setGrabbing(false);
		}

		grabButton.setChecked(false);
		helper.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		helper.onResume();		
	}

	/**
	 * With parami -1 the whole form is redrawn: setupFromContext, every row, and then a second
	 * pass row by row once drawingRows is cleared. Any other value redraws just that one row,
	 * which onActivityResult and the helper's updateUi use.
	 */
	private void updateUiFromState(int parami) {
        final int code = state.getCode();
        helper.setCode(code);
        
        // When argument buttons are suppressed by preference, the variable button of every row
        // stays hidden.
        final boolean suppressButtons = Settings.suppressArgButtons(prefs);

        getActionBar().setSubtitle(state.getDisplayName());

        if (invertCheckbox == null){
        	logNull(this, "setUIFromState invertCheckbox null");
        }else{
        	invertCheckbox.setChecked(state.isInverted());

	        int from = 0;
	        int to = 0;
	        
	        if(parami == -1){
	            drawingRows = true;
	            setupFromContext(state);
	            if(getFocusView(state) == null)
	            	helper.requestInitialFocus();
	            
	            from = 0;
	            to = state.getArgCount();
	        } else {
	            from = parami;
	            to = parami+1;
	        }

        for(int i = from; i < to; i++) {

            // Every view of the row starts as GONE and only the matching case turns it on, so
            // views left over from a previous code or argument type are hidden.
            int argViewState = View.GONE;
            int textViewState = View.GONE;
            int buttonViewState = View.GONE;
            int helpVS = View.GONE;
            int varSelectVS = View.GONE;
            int seekBarVS = View.GONE;
            int grabVS = View.GONE;
            int checkVS = View.GONE;
            int argItemVS = View.GONE;
            int spinnerVS = View.GONE;
            boolean needOptionalHint = false;

            // For plugin codes only row 0 shows the plugin button and keeps its row visible; later
            // rows are hidden further down.
            final boolean isMulti = StateNames.isPlugin(code);
            
            if (i < state.getArgCount()){
                argLayout[i].setVisibility(View.VISIBLE);
                argLabel[i].setText(state.getArgLabel(getResources(), i));
                textViewState = View.VISIBLE;
                
                final int argType = state.getArgType(i);
                
            	switch(argType){
				case 0:
					// For an integer row the display source follows the same precedence
					// saveUiToState reads back: choices give a spinner, then a seek bar, else a
					// text field. For example, an unset signal-level row gets the value 2 and its
					// seek bar starts at 2.
					final IntParam ip = state.getIntArg(i);
					final boolean bVar = ip.hasValue();
					int value = 0;
					// Unset values start from the defaults, and signal-level args default to 2.
					// The MIN_VALUE marker for "no default" becomes 0 so seek bars and spinners
					// get a valid position.
					if (!bVar) // if not variable
						if (StateNames.isSignalLevelArg(code, i))
							value = 2;
						else{
							value = StateNames.getIntDefault(code, i);
							if (value == Integer.MIN_VALUE)
								value = 0;
						}

					// A stored value overrides the default computed above.
					if (bVar)
						value = ip.getValue();

					final String[] choices = StateNames.getChoices(res, code, i, state);
					if (choices != null){
                        spinnerVS = View.VISIBLE;
						// The int value is used as the spinner's selected index, so choices map
						// positions 0..n-1 to the stored int.
						setupSpinner(i, choices, value);
					}else{
						if (StateNames.usesSeekBar(code, i, helper.forceSeekBar(i))){
							final int max = StateNames.getIntMax(code, i);
							argSeekBar[i].setMax(max);
							argSeekBar[i].setProgress(value);

							argValueText[i].setText(StateNames.getIntLabel(res, code, i, value));
							
                            argItemVS = View.VISIBLE;
                            seekBarVS = View.VISIBLE;
						}else{
							// A plain integer field is one line of at most 20 characters, which
							// leaves room for variable references that the number-only keyboard
							// type cannot enforce.
							argEdit[i].setLines(1);
							argEdit[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

							if (bVar)
								AppUtil.replaceText(argEdit[i], Integer.toString(ip.getValue()));
                            else if(value == Integer.MIN_VALUE)
                                argEdit[i].setText("");
							else
                                AppUtil.replaceText(argEdit[i], Integer.toString(value));
                            
                            BluetoothCompat.setInputTypeSafely(argEdit[i], InputType.TYPE_CLASS_NUMBER);
                        
                            needOptionalHint = !StateNames.isIntMandatory(code, i);

                            argViewState = View.VISIBLE;
						}
					}
					break;
				case 3:
					final BooleanValue bp = state.getBooleanArg(i);
					argCheckbox[i].setChecked(bp.hasValue() ? bp.isTrue() : false);
					checkVS = View.VISIBLE;
					break;					

				case 1:
					final String subtype = StateNames.getArgSubtype(code, i);
					String content = state.getStringArg(i).getString();
					// These subtypes, and rows where the helper owns a picker, show the value
					// button that openValueEditor handles.
					if (subtype.equals("cloc") || subtype.equals("ctit") ||
							subtype.equals("ccal") ||
							subtype.equals("ssid") || subtype.equals("mac") || 
							subtype.equals("btn") || subtype.equals("bta") || 
							subtype.equals("btc") ||
							subtype.equals("p") || subtype.equals("sms") || 
							subtype.equals("prof") ||
							subtype.equals("m") || 
							subtype.equals("sset") ||
							helper.hasValuePicker(i)){
						buttonViewState = View.VISIBLE;
					}
					else{ // string field
						// An empty variable-name field starts as "%" so the user types straight
						// after it.
						if ((subtype.equals("var") || subtype.equals("uvar")) && content.length() == 0)
							content = "%";
					}

					// The cell code shows the value button on every string row, which matches
					// openValueEditor sending those rows to the recent-cells list.
					if (code == 7)
						buttonViewState = View.VISIBLE;
					
					EditText et = argEdit[i];

					final int nLines = StateNames.getLines(code, i);
					int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
					// The multi-line input flag is added only when the row has more than one line.
					if (nLines > 1){ // will be a multiline field
						inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					}

					super.setArgLines(i, nLines);
					AppUtil.replaceText(et, content);
					BluetoothCompat.setInputTypeSafely(et, inputType);
					needOptionalHint = !StateNames.isStringMandatory(code, i);
					AppUtil.moveCursorToEnd(argEdit[i]);

					argViewState = View.VISIBLE;
					break;
	            case 5:
	            	// A plugin row shows the configuration's description, styled with its icon, as
	            	// its value text.
	            	final FlagParam fp = state.getPluginArg(i);
	            	
	            	helper.setupPluginArg(this, i, fp);
	            	
	            	final String argDesc = fp.getDescription(isMulti);
                    argValueText[i].setText(argDesc);
                    
                    ActionLimits.styleLabel(argValueText[i], fp.getIconInfo());
                    
                    argItemVS = View.VISIBLE;
                    
                    if (isMulti && i == 0)
                    	grabVS = View.VISIBLE;
                    break;
	            default: Logger.warn("StateEdit", "setUIFromAction: bad arg type"); break;
				}
            }

            // Optional fields show the "optional" hint, while every other field gets an empty hint
            // so that a hint from a previous code does not linger.
            if (argViewState != View.INVISIBLE){
            	final EditText et1 = argEdit[i];
            	String hint = "";
            	if (needOptionalHint)
            		hint = ResourceStrings.getFormattedString(this, R.string.word_optional);
            	et1.setHint(hint);
            }
            
            // The variable button follows the text field's visibility unless buttons are
            // suppressed.
            varSelectVS = argViewState;
            if (suppressButtons)
            	varSelectVS = View.GONE;
            
            // helpVS ends up as the visibility of the whole row container (argLayout), so GONE
            // here hides the entire row. Signal-level rows before Marshmallow and row 4 of code
            // 110 are hidden, while row 0 of the magnet code stays visible without its label and
            // spinner.
            if ((!AppUtil.isMarshmallowOrLater() && StateNames.isSignalLevelArg(code, i)) || (code == 110 && i == 4))
            	helpVS = View.GONE;
            else if(code == 106 && i == 0){
            	// special case for magnet sensor
            	helpVS = View.VISIBLE;
            	textViewState = View.GONE;
            	spinnerVS = View.GONE;
            }
            else if(!helper.hidesHelp(i))
            	if (code == 4 && (i == 3 || i == 4))
            		if (!BluetoothProfiles.supportsLowEnergy(getPackageManager())){
            			// Without Bluetooth LE support, rows 3 and 4 of code 4 are hidden with row
            			// 3 ticked and row 4 cleared. This keeps validateUiValues' at-least-one
            			// check satisfied.
            			if (i == 3)
                			argCheckbox[i].setChecked(true);
                		else
                			argCheckbox[i].setChecked(false);
            			helpVS = View.GONE;
            		}else
            			helpVS = View.VISIBLE;
            	else
            		helpVS = View.VISIBLE;

            // This overrides every earlier decision, so plugin rows after the first are always
            // hidden.
            if (isMulti && i != 0)
                helpVS = View.GONE;
            
            // All visibilities are applied together after the decisions, and argLayout last, so a
            // hidden row stays hidden even though it was made visible at the start.
            argLabel[i].setVisibility(textViewState);
            argValueText[i].setVisibility(argItemVS);
            valueButton[i].setVisibility(buttonViewState);
            varButton[i].setVisibility(varSelectVS);
            argEdit[i].setVisibility(argViewState);
            argCheckbox[i].setVisibility(checkVS);
            argSpinner[i].setVisibility(spinnerVS);
            argSeekBar[i].setVisibility(seekBarVS);
            plusButton[i].setVisibility(seekBarVS);
            minusButton[i].setVisibility(seekBarVS);
            pluginButton[i].setVisibility(grabVS);
            argLayout[i].setVisibility(helpVS);
            // Row values and extras are refreshed only after the row's visibility has been
            // applied.
            updateArg(i);
            updateArgExtras(i, state);
        }
        
        if (parami == -1){
            // the edit helper reads every row, so the rows it hides are decided again once all hold their values
            drawingRows = false;
            for (int i = from; i < to; i++)
                updateUiFromState(i);
            // Rows beyond the argument count keep no content from an earlier code and are hidden.
            for(int i2=to; i2<7; i2++){
            	argLayout[i2].setVisibility(View.GONE);
            }
            
           	// The extra section appears for code 165 or when the helper declares one;
           	// saveUiToState uses the same test to decide whether to read it back.
           	setExtrasVisibility(code == 165 || helper.hasExtraSection() ? View.VISIBLE : View.GONE);
            
            updateLayout();
            setPluginTitle(R.string.pl_conditions);
        }

        // The grab button exists only for the cell code, the magnet code, or codes whose helper
        // provides one.
        AppUtil.setViewVisible(grabButton, code == 7 || code == 106 || helper.hasGrabButton());
        
        // For the cell code the seen lists are rebuilt from row 0 on every redraw, so they match
        // the text shown there.
        if (code == 7)
        	loadSeenCells();
        
        helper.onUiUpdated(state, parami);
        helper.updateForCode(code, 121);
        }
	}

	@Override
	public void onResult(PermissionRequester pr, MessageError me) {
		// When the helper does not claim a permission result, the picker is reopened.
		if(!helper.handlePermissionResult(pr, me))
			showStateEditDialog();
	}

	/**
	 * Rebuilds the seen lists from the cell spec in row 0, using StateContext.parseCellSpec to
	 * collect the IDs. Each ID gets strength 0 until a reading arrives, which keeps the two lists
	 * index-aligned.
	 */
	private void loadSeenCells(){
		seenCellIds.clear();
		seenCellRssi.clear();

		StateContext.parseCellSpec(AppUtil.getTrimmedText((TextView) argEdit[0]), seenCellIds);

		for(int i=0; i < seenCellIds.size(); i++)
			seenCellRssi.add(0);
	}

	/**
	 * Copies each row back into the state, reading integers from the same source updateUiFromState
	 * chose: spinner position, seek bar progress, or text. Plugin rows are skipped because
	 * onActivityResult already stored their bundle.
	 */
	private void saveUiToState(){
		final int code = state.getCode();
		
		state.setInverted(invertCheckbox.isChecked());
		
		if (code == 165 || helper.hasExtraSection())
			state.setPluginData(getPluginData());
		
		for(int a2=0; a2<state.getArgCount(); a2++){
			final int argType = state.getArgType(a2);
			String s = "";
			switch(argType){
			case 0:
				int i = 0;
				boolean bVar = false;
				// For example, text "12" stores 12, text with a variable reference is stored as a
				// variable, and empty text stores 0.
				if (StateNames.getChoices(res, code, a2, state) != null)
					i = argSpinner[a2].getSelectedItemPosition();
				else if (StateNames.usesSeekBar(code, a2, helper.forceSeekBar(a2)))
					i = argSeekBar[a2].getProgress();
				else{
					s = AppUtil.getTrimmedText((TextView)argEdit[a2]);
					if (s.length() > 0){
						if (!TaskerVariables.containsVarRef(s)){
							try{
								i = (new Integer(s)).intValue();
							}catch(NumberFormatException nfe){
								// For example, "99999999999" overflows int and leaves the previous
								// value untouched, because bVar skips setIntArg.
								bVar = true; // too large for an int: keep the stored value
							}
						}
						else{
							state.getIntArg(a2).setVariable(s);
							bVar = true; // don't set value below
						}
					}
				}
				
				if (!bVar)
					state.setIntArg(a2, i);
				break;
			case 3:
				boolean b = argCheckbox[a2].isChecked();
				state.setBooleanArg(a2, b);
				break;
			case 1:
				String buttonText;
				// Text for the "btn" subtype is kept untrimmed; every other string is trimmed.
				if (StateNames.getArgSubtype(state.getCode(), a2).equals("btn"))
					buttonText = argEdit[a2].getText().toString();
				else
					buttonText = AppUtil.getTrimmedText((TextView)argEdit[a2]);
				if (a2==4 && code == 5){
					// Only the first colon with spaces around it is tidied, so "Work : Home"
					// becomes "Work:Home".
					s = buttonText.replaceFirst("\\s*:\\s*", ":"); // tidy up spaces
				} else if (code == 7)
					s = buttonText.replace(" <", "").trim();
				else
					s = buttonText;
				
				state.setStringArg(a2, s);
				break;
            case 5:
				// nothing to save
				break;
			default: Logger.warn("StateEdit", "onClick: bad arg type"); break;
			}
		}		
	}
	
	/**
	 * Checks run in order: plugin configuration, calendar specs, the Bluetooth and code 110
	 * checkbox rules, each row, then from/to ordering and the helper. The first failure shows its
	 * message, and the error helper's return value becomes the result.
	 */
	private boolean validateUiValues(){
		int a2, i;
		final int code = state.getCode();

		if (!validateOnExit())
			return false;

		// Row 4 of the calendar code holds one URL, or several calendar specs separated by "/",
		// optionally preceded by "!". For example, "!Work/Home" is checked as "Work" and then
		// "Home".
		if (code == 5){
			String calTimePlus = AppUtil.getTrimmedText((TextView)argEdit[4]);
			if (!TextUtils.isEmpty(calTimePlus)){
				if (calTimePlus.charAt(0) == '!')
					calTimePlus = calTimePlus.substring(1);
				String []specs;
				if (DateFormatter.isUrl(calTimePlus))
					specs = new String []{calTimePlus};
				else
					specs = calTimePlus.split(Pattern.quote("/"));
				
				for(a2=0; a2<specs.length; a2++){
					final String spec = specs[a2].trim();
					// Specs containing a variable reference are skipped because they are only
					// known at run time.
					if(!TaskerVariables.containsVarRef(spec)){
						String calName = DateFormatter.getCalendarNameFromSpec(spec);
						int source = DateFormatter.getSourceIndex(spec);
						Logger.debug("StateEdit", "spec *" + a2 + "* trim *" + spec + "* calName *" + calName + "* source *" + source);
						if (calName == null)
							return AppUtil.showErrorRes(this, R.string.err_bad_calendar_spec);
						else if (source == -1)
							return AppUtil.showError(this,
									ResourceStrings.getFormattedString(this, R.string.err_unknown_calendar_source) + " " + spec);
						else {
							final Collection<String> calNames = DateFormatter.getCalendarNameMap(getContentResolver(),
									source, true, false).keySet();

							boolean found = false;
							
							for (String cn:calNames){
								if (DateFormatter.matchesCalendarName(calName, cn)){
									found = true;
									break;
								}
							}
							
							// A calendar that is not found only shows a short message and does not
							// block saving. A bad spec or an unknown source, by contrast, fails
							// validation.
							if (!found)
								AppUtil.showShortMessage(this,
										ResourceStrings.getFormattedString(this, R.string.err_unknown_calendar) + " " + spec);
						}
					}
				}
			}
		}

		// Code 4 needs at least one of the two device-type checkboxes in rows 3 and 4 to be
		// ticked.
		if(code == 4 && !argCheckbox[3].isChecked() && !argCheckbox[4].isChecked())
			return AppUtil.showErrorRes(this,
					R.string.f_select_at_least_one_of,
					ResourceStrings.getFormattedString(this, R.string.pl_standard_devices),
					ResourceStrings.getFormattedString(this, R.string.pl_le_devices));

		// Code 110 needs at least one of its first four checkboxes to be ticked.
		if (code == 110 && ! (
				argCheckbox[0].isChecked() || argCheckbox[1].isChecked() || 
				argCheckbox[2].isChecked() || argCheckbox[3].isChecked()))
			return AppUtil.showErrorRes(this, R.string.err_must_make_selection);

		for(a2=0; a2<state.getArgCount(); a2++){
			String label = AppUtil.getTrimmedText(argLabel[a2]) + " ";

			EditText et = argEdit[a2];
			
			int argType = state.getArgType(a2);
			switch(argType){
			case 0:
				// Seek bar and spinner rows always hold a valid number, so only text fields are
				// checked. Empty text fails only when the argument is mandatory, and text with a
				// variable reference is not parsed.
				if (StateNames.usesSeekBar(code, a2, helper.forceSeekBar(a2))){
					i = argSeekBar[a2].getProgress();
				} else if (StateNames.getChoices(res, code, a2, state) != null){
					;
				} else if(et.length()==0){
					if (StateNames.isIntMandatory(code, a2))
						return AppUtil.showErrorRes(this, R.string.f_zero_length_num, label);		
				}else{
					String sContent = AppUtil.getTrimmedText((TextView)et);
					if (TaskerVariables.containsVarRef(sContent)){
						;
					}
					else
						try{
							i = (new Integer(sContent)).intValue();
						}catch(NumberFormatException nfe){
							// The row label is put in front of the parse error, so the message
							// names the field that failed.
							return AppUtil.showError(this, label + nfe.getMessage());
						}
				}
				break;
			case 3:
				break;
			case 1:
				final String sContent = AppUtil.getTrimmedText((TextView)et);
				if (et.length()==0){
					if (StateNames.isStringMandatory(code, a2))
						return AppUtil.showErrorRes(this, R.string.f_zero_length_string, label);
				}else if (code == 7){
					// For the cell code a non-empty spec must parse; passing null checks it
					// without collecting IDs.
					if (!StateContext.parseCellSpec(sContent, null))
						return AppUtil.showErrorRes(this, R.string.f_invalid_cell_spec);
				}
				
				// Any string row for which TaskerVariables.firstVarIsLocal reports true is
				// rejected, whatever the code.
				if(TaskerVariables.firstVarIsLocal(sContent))
					return AppUtil.showErrorRes(this, R.string.f_no_local_vars, label);

				break;
            case 5:
            	final FlagParam fp = state.getPluginArg(a2);
            	// A plugin row is valid only once it holds configuration data.
            	if (!fp.hasConfigData())
					return AppUtil.showErrorRes(this, R.string.f_no_plugin_config_data);
				break;
			default: Logger.warn("StateEdit", "validateUIValues: bad arg type"); break;
			}
		}

		// check integer arg ordering
		int i0 = -1, i1 = -1;

		if (code == 140 || code == 145 || code == 103 || code == 104 ||
				code == 185 || code == 180 || code == 182){
			// These codes compare rows 0 and 1, and the magnet code compares rows 1 and 2. For
			// example, a progress of 5 in the first and 3 in the second fails with the
			// from-more-than-to error.
			i0 = 0; i1 = 1;
		}else if (code == 106){
			i0 = 1; i1 = 2;
		}
		if (i0 != -1)
			if (argSeekBar[i0].getProgress() > argSeekBar[i1].getProgress())
				return AppUtil.showErrorRes(this, R.string.err_from_more_than_to);
		
		if (!helper.validate())
			return false;
		
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Only user changes move focus to the bar and refresh its label, whereas every change,
		// whatever its source, is forwarded below.
		if (fromUser){
			final SeekBar sb2 = seekBar;
			sb2.requestFocus();
			
			for(int i=0; i<7; i++){
				if (sb2.equals(argSeekBar[i])){
					argValueText[i].setText(StateNames.getIntLabel(res, state.getCode(), i, sb2.getProgress()));
					break;
				}
			}
		}

		// The loop is bounded by the argument count, so hidden rows past it never reach the
		// helper.
		for(int a2=0; a2<state.getArgCount(); a2++){
			if (seekBar.equals(argSeekBar[a2]))
				helper.onArgProgress(a2, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
		View view = getFocusView(state);
		// Dragging a bar clears focus from the currently focused row view when shouldClearFocus
		// allows it.
		if (shouldClearFocus(view))
			view.clearFocus();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;

	    switch(keyCode){
	    case KeyEvent.KEYCODE_BACK:
	    	// When saveAndExit returns false (invalid input, or a dialog that will decide later)
	    	// Back is consumed and the activity stays. When it returns true, returnResult has
	    	// already finished the activity.
	    	if(!saveAndExit())
	    		return true;
	    }
	     
	    if (!handled) handled = super.onKeyDown(keyCode, event);

	    return handled;
	}
	
	/**
	 * Validation runs before saving so that invalid rows are never written into the state. Some
	 * codes then show a dialog whose handler calls returnResult, and false is returned so that the
	 * caller does not leave now.
	 */
	private boolean saveAndExit(){
		try{
			if (!validateUiValues())
				return false;

			saveUiToState();

			// The && terms bind tighter than ||, so there are two cases. The first is code 170 on
			// release "6.0" with location off; the second is codes 170 or 160 with location off on
			// API O_MR1 or later, or when targeting M or later.
			if (state != null){
				// check location is enabled
				if (state.getCode() == 170 &&
						AppUtil.isMarshmallowOrLater() && "6.0".equals(Build.VERSION.RELEASE) && !LocationContext.isLocationEnabled(this) ||
						(state.getCode() == 170 || state.getCode() == 160) &&
						(AppUtil.getSdkVersion() >= Build.VERSION_CODES.O_MR1 || PackageUtil.getTargetSdk(this) >= Build.VERSION_CODES.M) && !LocationContext.isLocationEnabled(this)
						){
					TextPromptDialog.createFromResources(
							this,
							new Handler(){
								@Override
								public void handleMessage(Message msg){
									// Button 0 opens location settings with request 2, and
									// onActivityResult returns the result when that screen closes.
									// The other button returns at once.
									if (msg.what == 0)
										startActivityForResult(
												new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
												2
												);
									else
										returnResult();
								}
							},
							R.string.dt_need_location,
							ResourceStrings.getFormattedString(this, R.string.dc_need_location),
							R.string.button_label_ok,
							R.string.button_label_no,
							-1,
							0
							).show(this);
					return false;
				}
				else if (state.getCode() == 4){
					// The paired-device check runs only when boolean arg 5 of code 4 is not true
					// and the adapter is present and on. The warning's handler returns the result
					// on any message.
					BooleanValue bp = state.getBooleanArg(5);
		            
					if (bp != null && !bp.isTrue()){
		            	BluetoothAdapter btAdapter = BluetoothProfiles.getAdapter(this);
		            	if (btAdapter != null){
		            		if (btAdapter.isEnabled()){
				            	Set <BluetoothDevice>pairedDevices = btAdapter.getBondedDevices();
				            	boolean found = false;
				            	for (BluetoothDevice device:pairedDevices)
				            		if (state.matchesDevice(this, device)){
				            			found = true;
				            			break;
				            		}
				            	if(!found){
				            		BluetoothCompat.showMessageDialog(
				            				this, R.string.word_warning, R.string.dc_bt_no_matching_paired_device,
				            				new Handler(){
				            					@Override
				            					public void handleMessage(Message msg){
				            						returnResult();
				            					}
				            				});
				            		return false;
				            	}
		            		}
		            	}
	            	}
				}else if (state.getCode() == 105){
					// On code 105 from Oreo on, missing media-key permissions open a dialog and
					// nothing is returned, so the user must save again afterwards.
					if(AndroidVersions.isOreoOrLater()){
						PermissionRequester pr = PermissionRequester.forMediaKeyPermissions(this);
						
						if(!pr.hasNoPermissionsToRequest()){
							helper.showDialog(DialogFactory.showMediaKeyPermission(this));
							return false;
						}
					}
				}
			}

			returnResult();
			return true;
		}catch(NullPointerException npe){
			Logger.debug("StateEdit", "saveAndExit: npe");
			return false;
		}
	}

	/**
	 * Never returns null: a missing Wi-Fi manager or null scan results give an empty list.
	 */
	private List<ScanResult> getWifiScanResults(){
		List<ScanResult> scanResults = null;

		WifiManager wm = (WifiManager) BluetoothCompat.getSystemServiceSafely(this, Context.WIFI_SERVICE, "StateEdit", "getScanRes");
		if(wm == null)
			Logger.error("StateEdit", ResourceStrings.getFormattedString(this, R.string.err_no_wifi_manager));
		else
			scanResults = wm.getScanResults();
		
		if (scanResults == null)
			scanResults = new ArrayList<ScanResult>();
		
		return scanResults;
	}
	
	private String getCalendarSpec() {
		// Row 4 holds the calendar spec, which scopes the calendar location and title pickers.
		return AppUtil.getTrimmedText((TextView) argEdit[4]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // A picked contact is written into the row that editIndex recorded when the picker opened.
	    if (ContactHelper.isPickRequest(requestCode)){
	    	if(!ContactHelper.handleContactResult(requestCode, resultCode, data,
	    			getContentResolver(), argEdit[editIndex], 2, false))
	    		AppUtil.showShortMessageRes(this, R.string.f_cant_get_contact_data);
	    	
	    } else if (requestCode == 2) {
	    	returnResult();
	    } else if (requestCode == 1) {
	    	// editIndex is reset to 0 first, so the plugin bundle goes into arg 0 and the first
	    	// redraw below is row 0, followed by rows 2 and 1.
	    	this.editIndex = 0;
	        if (resultCode == RESULT_OK){
	            Bundle bundle = ActionLimits.getResultBundle(data);
	            if (bundle != null){
	            	if (ActionLimits.isBundleSizeOk(bundle)){
	                    state.setPluginBundle(0, bundle);
	                    ActionLimits.setMetaData(state, state.getCode(), ActionLimits.PluginType.Condition);
	                    updateUiFromState(this.editIndex);
	                    updateUiFromState(2);
	                    updateUiFromState(1);
	            	}else
						AppUtil.showErrorRes(this, R.string.f_plugin_data_too_large);

	            }
	        } else if (resultCode == RESULT_CANCELED) {
	            Logger.debug("StateEdit", "Cancelled");
	        } else {
	            Logger.debug("StateEdit", "R: " + resultCode);
	        }
	    }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * The parameter shadows the state field and is the on/off request. The result is false only
	 * when starting failed the permission check; in that case nothing is started, but the warning
	 * is still shown.
	 */
	private boolean setCellMonitoring(final boolean state){
		boolean result = true;
		boolean localState = state;
		
		if (localState){
			if (!helper.checkPermissions()){
				result = false;
				localState = false;
			}

			AppUtil.showWarningRes(this, R.string.warning_try_new_cell_near_mode);
		}
		
		TelephonyManager tm =
				(TelephonyManager) BluetoothCompat.getSystemServiceSafely(this, Context.TELEPHONY_SERVICE, "StateEdit", "sspsm");
		if(tm == null)
			AppUtil.showErrorRes(this, R.string.err_no_telephony_manager);
		else{
			if (localState){
				// Row 0 is disabled while monitoring because updateCellsDisplay keeps rewriting
				// it.
				if (phoneListener == null){
					phoneListener = PhoneStateListenerCommon.getInstance(this);
					if (phoneListener != null){
						loadSeenCells();
						argEdit[0].setEnabled(false);
	
						PhoneStateHandler seh =
								new PhoneStateHandler(this);
						phoneListener.setHandler(seh);
	
						int flags;
						// The flags depend on the kind of listener instance: a new instance asks
						// for cell info, otherwise cell location is used. Both kinds listen for
						// signal strengths.
						if (PhoneStateListenerCommon.isNewInstance(phoneListener)){ // is new instance
							Logger.debug("StateEdit", "is new instance, use cell info");
							flags =
									PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
									PhoneStateListener.LISTEN_CELL_INFO;
						}else // old instance
							flags =
									PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
									PhoneStateListener.LISTEN_CELL_LOCATION;
						
						tm.listen(phoneListener, flags);

						BluetoothCompat.requestCellLocationUpdate();
						grabButton.setChecked(true);
					}
					else{
						Logger.error("StateEdit", "no phone state listener");
					}
					
					// The wake lock is taken only when a listener was created, matching the
					// release below, which runs only when phoneListener is non-null.
					if (phoneListener != null)
						WakeLocks.acquirePartial(this, "StateEdit", false, false);
				}else{
					Logger.error("StateEdit", "phone state monitor already started");
				}
			}else if (phoneListener != null){
				
				// Stopping re-enables row 0, stops all telephony callbacks, clears the listener so
				// monitoring can start again, and releases the wake lock taken at start.
				argEdit[0].setEnabled(true);
	
				tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
				phoneListener = null;
	
				WakeLocks.release(this, "StateEdit");
			}
		}
		
		return result;
	}

	/**
	 * Static, holding the activity only through a weak reference so that pending messages do not
	 * keep a destroyed activity alive. Messages that arrive after the activity is gone are logged
	 * and dropped.
	 */
	private static class PhoneStateHandler extends Handler {
		WeakReference<StateEdit> editRef;
		
		PhoneStateHandler(StateEdit editInstance){
			editRef = new WeakReference<StateEdit>(editInstance);
		}

        @Override
        public void handleMessage(Message message) {
            final StateEdit mainInstance = editRef.get();
            if (mainInstance == null){
            	Logger.error("StateEdit", "phoneStateHandler: handleMessage: no activity");
            }else{
            	// Message 0 carries the signal strength in arg1 before refreshing; messages 1 and
            	// 3 only refresh; any other what value is ignored.
            	switch(message.what){
            	case 0:
            		Logger.debug("StateEdit", "--- listener sent ss");
    				mainInstance.signalStrength = message.arg1;
            		mainInstance.updateCells();
            		break;
            	case 1:
            		Logger.debug("StateEdit", "--- listener sent loc");
            		mainInstance.updateCells();
            		break;
            	case 3:
            		Logger.debug("StateEdit", "--- listener sent info");
            		mainInstance.updateCells();
            		break;
            	}
            }
        }
    }

	/**
	 * The readout is hidden first and any earlier listener is unregistered, so turning off just
	 * leaves both hidden. The readout is shown again only when registration succeeds.
	 */
	private void setMagnetSensor(boolean state){
		argValueText[0].setVisibility(View.GONE);
		argExtra[0].setVisibility(View.GONE);
		
		SensorManager sm =
				(SensorManager)BluetoothCompat.getSystemServiceSafely(this, Context.SENSOR_SERVICE, "StateEdit", "ssmfm");
		if (sm == null)
			Logger.error("StateEdit", "no sensor manager");
		else{
			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensor == null)
				Logger.error("StateEdit", "no sensor");
			else{
				if (magnetListener != null){
					sm.unregisterListener(magnetListener);
					magnetListener = null;
				}

				if (state){
					magnetListener = new SensorEventListener(){
						@Override
						public void onAccuracyChanged(Sensor arg0, int arg1) {
							;
						}

						@Override
						public void onSensorChanged(SensorEvent arg0) {
							try{

								float xvalf = arg0.values[0];
								float yvalf = arg0.values[1];
								float zvalf = arg0.values[2];

								// The magnitude is the sum of absolute axis values, not the vector
								// length; for example, readings (3, -4, 5) show 12.0.
								float mag = Math.abs(xvalf) + Math.abs(yvalf) + Math.abs(zvalf);
								argValueText[0].setText(String.valueOf(mag));
							}catch (Exception e){
								Logger.exception("StateEdit", "onSensorChanged (magnet)", e);
							}
						}  
					};

					if (sm.registerListener(magnetListener, sensor, SensorManager.SENSOR_DELAY_GAME)){
						argValueText[0].setVisibility(View.VISIBLE);
						argExtra[0].setVisibility(View.VISIBLE);
					}else{
						Logger.warn("StateEdit", "no magnetic sensor, or couldn't enable");
						// When registration fails the listener is dropped, so a later call does
						// not unregister one that was never registered.
						magnetListener = null;
					}
				}
			}
		}
	}

	/**
	 * Merges every cell that has an ID into the seen lists and vibrates once if any new ID was
	 * added; updated strengths alone do not vibrate.
	 */
	private void grabInfoCells(){
		List cells = (List) CellUtils.getAllCellInfo(this);
		
		boolean changed = false;

		if (cells == null)
			Logger.debug("StateEdit", "grabInfoCells: null info list");
		else{
			Logger.debug("StateEdit", "grabInfoCells: " + cells.size() + " cells");
			for(Object cell:cells){
				String cellId;
				if ((cellId = CellUtils.getCellId(cell)) != null){
					int ss = CellUtils.getSignalStrength(cell);
					Logger.debug("StateEdit", "grabInfoCells: " + cellId + " ss " + ss);
					if (putCellValue(cellId, ss))
						changed = true;
				}
			}
		}

		if (changed)
			AppUtil.vibrateIf(this, 100, true);
	}
	
    private void updateCells(){
		Logger.debug("StateEdit", "update cells: start");

		// The new API reads all cell info at once. The old path grabs neighbours and then the
		// current cell, and each step is guarded separately so that a failure in one still lets
		// the others and the display run.
		if(PhoneStateListenerCommon.wantAndHaveNewAPI(this)){
			Logger.debug("StateEdit", "updateCells: use new API");
			grabInfoCells();
		}else{
			Logger.debug("StateEdit", "updateCells: use old API");
	        try{
		        grabNeighbourCells();
	        } catch (NullPointerException e) {    		
	        	Logger.exception("StateEdit", "updateCells:grabNeighbour", e);
	        }
		
	        try{
		        grabCurrentCell();
	        } catch (NullPointerException e) {    		
	        	Logger.exception("StateEdit", "updateCells:grabCurrent", e);
	        }
		}
        try{
        	updateCellsDisplay();
        } catch (NullPointerException e) {    		
        	Logger.exception("StateEdit", "updateCells:updateDisplay", e);
        }

        Logger.debug("StateEdit", "update cells: done");    		
    }

    /**
     * Writes one line per seen cell as "ID / strength" into row 0, marking the serving cell. For
     * example, IDs a and b with strengths -70 and 0 and current cell b give "a / -70" and "b / 0
     * <".
     */
    private void updateCellsDisplay(){
    	final StringBuilder sb= new StringBuilder();
    	for(int i=0; i < seenCellIds.size(); i++) {
    		final String cid = seenCellIds.get(i);
    		final int rssi = seenCellRssi.get(i);

    		if (i>0)
    			sb.append("\n");
    		sb.append(cid).append(" / ").append(rssi);
    		if (cid.equals(curCellId))
    			sb.append(" <");
        }
    	
    	AppUtil.replaceText(argEdit[0], sb.toString());
    }
    
    /**
     * A known ID has its strength updated in place so order is kept, and a new ID is appended to
     * both lists. Only the append returns true, and that is what triggers vibration.
     */
    private boolean putCellValue(String cid, int ss){
		boolean newAdded = false;

		final List<String> cids = seenCellIds;
		final List<Integer> ssvs = seenCellRssi;
		
		if (cids == null || ssvs == null)
			logNull(this, "putCellValue seenCellIDs or seenCellRSSI null");
		else{
			boolean found = false;
			for(int i=0; i < cids.size(); i++) {
				if (cids.get(i).equals(cid)){
					found = true;
					ssvs.set(i, ss);
					break;
				}
			}

			if (!found){
				cids.add(cid);
				ssvs.add(ss);
				newAdded = true;
			}
		}
		
		return newAdded;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		boolean result = true;
		
		int itemId = menuItem.getItemId();
		switch(itemId){
		case android.R.id.home:
			// Home goes through the same save path as Back, and when validation fails the activity
			// simply stays.
			saveAndExit();
			break;
		// Item 6 finishes without setting a result.
		case 6:
			finish();
			break;
		case 8:
			showStateEditDialog();
			break;
		case 7777:
			HTMLView.show(this, getHelpUrl("sh", state.getHelpTag()), -1, HTMLView.Mode.Inform);
			break;
		default:
			result = handleHelpItem(menuItem, "help/sh_index.html", "activity_stateedit.html");
			break;
		}

		return result;
	}

    /**
     * Stores the latest strength from the listener against the current cell and records it as
     * curCellId even when the ID was already known.
     */
    private void grabCurrentCell(){
		Object cloc = CellUtils.getCellLocation(this);
		if (cloc == null)
			Logger.debug("StateEdit", "grabCUrrentCell: null cur cell location");
		else{
			String cid = CellUtils.getCellId(cloc);
			if (cid == null)
				Logger.error("StateEdit", "grabCurrentCell: unknown cell ID");
			else{
				Logger.debug("StateEdit", "grabCurrentCell: " + cid + ": " + signalStrength);

				if (putCellValue(cid, signalStrength))
					AppUtil.vibrateIf(this, 100, true);

				curCellId = cid;
			}	
		}
    }
    
    /**
     * Neighbouring cells are merged with their own strengths, and the device vibrates once if any
     * new ID appeared.
     */
    private void grabNeighbourCells(){
    	boolean added = false;
    	
        TelephonyManager tm = 
        	(TelephonyManager)BluetoothCompat.getSystemServiceSafely(this, Context.TELEPHONY_SERVICE, "StateEdit", "gn");

		Logger.debug("StateEdit", "grabNeighbourCells");

        final List<NeighboringCellInfo> neighboringList = TelephonyHelper.getNeighboringCells(tm);
        
        if(AppUtil.isEmpty(neighboringList) == false) {
            for(NeighboringCellInfo cell : neighboringList) {
            	final String cid = CellUtils.getCellId(cell);
                if(cid != null){
            		Logger.debug("StateEdit", "grabNeighbourCells: " + cid);
    				if (putCellValue(cid, CellUtils.getSignalStrength(cell)))
    					added = true;
                }
            }
        }
        
        if (added)
        	AppUtil.vibrateIf(this, 100, true);
    }
    
    private void showWifiDialog(final int titleId){
    	final List<ScanResult> results = getWifiScanResults();
    	// With no scan results the permission check is run, which may prompt, and the user is told
    	// that there is nothing to pick.
    	if (results.size() == 0){
    		helper.checkPermissions();
    		AppUtil.showShortMessageRes(this, R.string.message_no_wifi_scan_results);
    	}
    	else{
    		final String []items = new String[results.size()];
    		for (int i=0; i < results.size(); i++){
    			final ScanResult result = results.get(i);
    			final String ssid= result.SSID;
    			final String bssid = result.BSSID;
    			final int frequency = result.frequency;
    			final String capability = result.capabilities;
    			// The raw level is reduced to a 0 to 9 scale by calculateSignalLevel with 10
    			// levels.
    			final String strength = "Signal: " + WifiManager.calculateSignalLevel(result.level, 10);
        	
    			items[i] = ssid + "\n" +
    				"Mac: " + bssid + "\n" +
    				"Frequency: " + frequency + "\n" +
    				"Cap: " + capability + "\n" +
    				strength;
    		}
    	
    		final RadioListDialog rd = RadioListDialog.newInstanceFromResource(
                    this,
                    new Handler(){
						@Override
						public void handleMessage(Message msg){
							if(msg.what == 1){
								// The items were built in the same order as results, so the chosen
								// index maps directly back to a ScanResult. The MAC title appends
								// the BSSID; any other title appends the SSID.
								final int index = msg.getData().getInt("index");
								if (results.size() > 0){
									final ScanResult result = results.get(index);
									AppUtil.appendPath(argEdit[editIndex],
											titleId == R.string.dialog_title_wifi_mac ?
												result.BSSID : result.SSID);
								}
							}
						}
			    	},
					titleId
                );
        	
			rd
			.setItems(items)
			.show(this);
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();

    	// References are dropped at destroy, so later callbacks find state null and only log.
    	phoneListener = null;
    	magnetListener = null;
    	grabButton = null;
    	invertCheckbox = null;
    	seenCellIds = null;
    	seenCellRssi = null;
    	state = null;
                
    	helper.onDestroy();
    }

    /**
     * Lists recent cells from MonitorService, giving an accept icon to those whose second
     * whitespace-separated token is already in the seen list and a cancel icon to the rest.
     */
    private void showRecentCellsDialog(){
    	final List<String> cells = MonitorService.getRecentCells();
    	
    	if(cells.size() == 0){
    		AppUtil.showShortMessageRes(this, R.string.f_no_recent_cells);
    	}else{

    		final List<Integer> icons = new ArrayList<Integer>();
    		for (String cell:cells)
    			icons.add(ThemeUtils.getThemedIconId(this, seenCellIds.contains(cell.split("\\s+")[1]) ? R.attr.iconAccept :  R.attr.iconCancel));
    		

    		final RadioListDialog rld = RadioListDialog.newInstanceFromResource(
    				this,
    				new Handler(){
    					@Override
    					public void handleMessage(Message msg){
    						if(msg.what == 1){
    							String item = msg.getData().getString("text");
    							// The chosen item's second space-separated token is taken as the
    							// cell ID. Row 1 gets it appended on a new line, while any other
    							// row rebuilds the seen list from row 0, adds the ID with strength
    							// 0 and redraws row 0.
    							String cid = item.split(" ")[1];
    							if (editIndex == 1)
    								argEdit[editIndex].append("\n" + cid);
    							else{
    								loadSeenCells();
    								putCellValue(cid, 0);
    								updateCellsDisplay();
    							}
    						}
    					}
    				},
    				R.string.dt_recent_cell_ids
    				).setItemsWithIconIds(getResources(), cells, icons);
    		
    		
    		rld.show(this);
    	}
    }
    
    /**
     * The form is hidden while the picker is open. Dismissing applies the chosen code, while
     * cancelling with no state yet finishes the activity, because there is nothing to edit.
     */
    private void showStateEditDialog(){
    	final View scroller = findViewById(R.id.content_scroller);
    	final ConditionPicker statePicker = new ConditionPicker(this);
    	if (state != null)
    		statePicker.setSelectedCode(state.getCode());

    	statePicker.setCategoryMode(true);
    	statePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface di) {
				scroller.setVisibility(View.VISIBLE);

				applyStateCode(statePicker.getSelectedCode());

				dialog = null;
			}
		});
    	
    	statePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface di) {
				if(state == null) // cancelled without choosing a state, leave
					finish();
				else
					scroller.setVisibility(View.VISIBLE);

				dialog = null;
			}
		});
    	scroller.setVisibility(View.INVISIBLE);
    	statePicker.show();
    	// The picker is kept in dialog while open, and each listener clears it again.
    	dialog = statePicker;
	}

    private void applyStateCode(final int stateCode){
		// Nothing changes for -1 or for the code already set; onCodeChosen still runs in every
		// case.
		if (stateCode != -1 && (state == null || stateCode != state.getCode())){
			helper.setNewCode(stateCode);
			helper.setCode(stateCode);
			
			NewCodeList.markTertiaryCodeSeen(this, stateCode);
			
			// An existing state keeps its object and only changes code, while a missing one is
			// created from the code.
			if(state == null)
				state = new StateContext(stateCode);
			else
				state.setCode(stateCode);
			
			// The menu is rebuilt so that the help item reflects the new code's help tag.
			invalidateOptionsMenu();
			
			// Code 165 gets fresh extras data and helper codes are initialised by the helper, both
			// before the full redraw reads them.
			if (stateCode == 5)
				TipCounter.showTipOnce(this, R.string.tip_calendar_entry_values);
			else if (stateCode == 165)
				state.setPluginData(new StateExtras(new StateExtrasData()));
			else if(helper.isHelperCode(stateCode))
				helper.initState(state);
			
			updateUiFromState(-1);
		}
		onCodeChosen();
    }
    
	@Override
	public void updateUi(int argIndex) {
		// Lets the helper redraw a single row, or the whole form with -1.
		updateUiFromState(argIndex);
	}

	/** A spinner's choice goes to the edit helper, as a seek bar's progress does. */
	@Override
	protected void onArgSelected(int i, int position) {
		// Choosing the value already stored does nothing, so the helper sees only real changes.
		if (state == null || state.getIntArg(i).getValue() == position)
			return;
		state.setIntArg(i, position);
		helper.onArgProgress(i, position);
	}

	/** The rows are redrawn from the state, so it first takes their values (not while they are first drawn). */
	@Override
	public void refreshArgs(int... indices) {
		if (state == null || drawingRows)
			return;
		saveUiToState();
		super.refreshArgs(indices);
	}

	protected boolean validateOnExit(){
		// Only plugin items are checked, and whether the plugin is configured decides what
		// validatePlugin reports.
		if (!isPluginItem())
			return true;
		
		return super.validatePlugin(!isPluginConfigured(), false);		
	}

	public boolean isPluginConfigured() {
		// Without a state or a state base the plugin counts as not configured.
		if (state == null)
			return false;
		final StateBase sb = state.getStateBase();
		if (sb == null)
			return false;
		return sb.isConfigured(this);
	}


}
