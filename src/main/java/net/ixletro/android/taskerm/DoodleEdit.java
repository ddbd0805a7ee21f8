/*
 * Activity that edits a doodle. It unpacks a DoodleElement from the launching intent or from saved
 * state and hands its bitmap to a DoodleView. Toolbar buttons and colour swatches open dialogs
 * that reconfigure the view's single shared Paint, so a later choice keeps earlier ones unless it
 * overwrites them. Swatch 0 is the eraser, and swatch ci maps to element colour ci-1. On back or
 * home, pending strokes are committed, the colours and bitmap are written into the element, and
 * the packed element is returned under "doodle" with RESULT_OK.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DoodleEdit extends MyActivity {

	private DoodleView doodleView;
	private View colourViews[];
	/**
	 * Parallel to colourViews and colourFrames: index 0 is the eraser, held as "#FF000000", and
	 * index ci of 1 or more is element colour ci-1, held as a hex string.
	 */
	private String colours[];
	private FrameLayout colourFrames[];
	private DoodleElement doodle;

	/**
	 * Positions in the effect and brush dialog lists, kept so that each dialog reopens with the
	 * last choice selected.
	 */
	private int effectIndex = 0;
	private int brushIndex = 0;

	/**
	 * Its text doubles as the current width value; showWidthDialog and the eraser read it back
	 * with Integer.parseInt.
	 */
	private Button brushWidthButton;
	private ImageView
		brushButton,
		effectButton,
		undoButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving by any route other than saveAndFinish, such as the cancel menu
		// item, reports a cancel.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.doodle_edit);

		bindViews();
		ActionMenus.setupActionBar(this, false);

		// After a restart the saved state holds a freshly packed doodle under the same "doodle"
		// key that the launching intent uses, so either source can be read the same way.
		Bundle de = (savedInstanceState==null) ? getIntent().getExtras() : savedInstanceState;
		setDoodle(new DoodleElement(new PackedObject(de.getBundle("doodle"))));
	}

	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Flushes pending strokes into the committed bitmap, so strokes drawn before the state
		// save can no longer be undone after it.
		doodle.writeBitmap(doodleView.commitAll());
		// Swatch ci is stored as element colour ci-1, skipping the eraser at 0.
		for (int ci=1; ci<colours.length; ci++)
			doodle.setColor(ci-1, colours[ci]);
		outState.putBundle("doodle", doodle.pack(0).getBundle());
	}

	public void setDoodle(DoodleElement doodle)
	{
		this.doodle = doodle;
		onInitDone();
	}

	/**
	 * Loads the element's bitmap, or blank buffers when it returns null. Then it fills the swatch
	 * colours, highlights swatch 1 and resets the Paint to a 12-pixel round, antialiased stroke in
	 * swatch 1's colour.
	 */
	private void onInitDone() {
		// called whether doodle bitmap exists or not

		int width = AppUtil.scaleToDensity(240);
		int height = AppUtil.scaleToDensity(240);
		Bitmap bitmap = doodle.getBitmap(this, width, height);

		if (bitmap == null)
			doodleView.allocateBuffers(width, height);
		else
			doodleView.setBitmap(bitmap);

		colours[0] = "#FF000000";
		for (int ci = 1; ci < colourViews.length; ci++)
			colours[ci] = doodle.getColor(ci - 1);

		// This only updates the frames and swatch backgrounds; the paint colour is set separately
		// below.
		selectColour(1);

		doodleView.setEnabled(true);

		TipCounter.showTipOnce(this, R.string.tip_scene_doodle);

		// reset paint
		Paint paint = doodleView.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(HexColorUtils.hexToColor(colours[1]));
		paint.setStrokeWidth(12);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Asks for confirmation and wipes the canvas, undo history included, only when the dialog
	 * reports what == 0.
	 */
	private void finishInit() {
        TextPromptDialog.showResource(this, new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 0) {
					// yes
					doodleView.clearAll();
				}
			}
		}, R.string.dc_scene_clear_doodle_confirm);
	}

	/**
	 * Shows the brush-type list. The chosen index is mapped back through brushStrings to a
	 * resource id, and the switch turns that id into a dash effect, cap and style for the shared
	 * Paint.
	 */
	private void finishActionMode() {
		final int brushStrings[] = {
				R.string.ml_brush_solid_round,
				R.string.ml_brush_solid_square,
				R.string.ml_brush_dotted_short_long,
				R.string.ml_brush_dotted_medium_medium,
				R.string.ml_brush_dotted_long_short,
				R.string.ml_brush_arc
		};

		RadioListDialog rld = RadioListDialog.newInstanceFromResource(this, new Handler() { 
			@Override
			public void handleMessage(Message m) {
				if (m.what == 1) {
					int which = m.getData().getInt ("index");
					Paint paint;

					// got one
					DashPathEffect pe = null;
					// These defaults reset style to STROKE and cap to ROUND, so picking a dotted
					// or solid brush after the arc brush goes back to stroking.
					Paint.Style style = Paint.Style.STROKE;
					Paint.Cap cap = Paint.Cap.ROUND;
					boolean ok = true;
					paint = doodleView.getPaint();
					switch(brushStrings[which]) {
					case R.string.ml_brush_solid_round:      pe = null; cap = Paint.Cap.ROUND; break;
					case R.string.ml_brush_solid_square:     pe = null; cap = Paint.Cap.BUTT;  break;
					// FILL paints the area enclosed by the stroke's path instead of its outline.
					case R.string.ml_brush_arc:              pe = null; style = Paint.Style.FILL; break;
                    // Intervals are on and off lengths: 3 pixels drawn, 20 skipped, repeating from
                    // phase 0.
                    case R.string.ml_brush_dotted_short_long:  pe = new DashPathEffect(new float[] {  3, 20 }, 0); break;
                    case R.string.ml_brush_dotted_medium_medium:  pe = new DashPathEffect(new float[] { 10, 20 }, 0); break;
                    case R.string.ml_brush_dotted_long_short:  pe = new DashPathEffect(new float[] { 20, 20 }, 0); break;
					// An unmatched id leaves both the paint and brushIndex untouched.
					default:                                 ok = false;
					}
					if (ok) {
						brushIndex = which;
						paint.setPathEffect(pe);
						paint.setStrokeCap(cap);
						paint.setStyle(style);
					}
				}
			}
		}, R.string.dt_scene_doodle_brush_type);
		rld.setSelected(brushIndex);
		rld.setItems(ResourceStrings.getStrings(getResources(), brushStrings));
		rld.show(this);
	}

	/**
	 * Maps the chosen effect through effectStrings to a mask filter. "None" and unmatched ids both
	 * set a null filter. The filter stays on the Paint across brush and width changes.
	 */
	private void showEffectDialog() {
		final int effectStrings[] = {
				R.string.ml_effect_none,
				R.string.ml_effect_blur_normal,
				R.string.ml_effect_blur_solid,
				R.string.ml_effect_blur_inside,
				R.string.ml_effect_blur_outside,
				R.string.ml_effect_3d
		};

		RadioListDialog rld = RadioListDialog.newInstanceFromResource(this, new Handler() { 
			@Override
			public void handleMessage(Message m) {
				if (m.what == 1) {
					int which = m.getData().getInt ("index");
					MaskFilter mf = null;
					switch(effectStrings[which]){
					case R.string.ml_effect_none           :                                                                                                    break;
					// Every blur variant uses radius 8; only the Blur mode differs.
					case R.string.ml_effect_blur_normal    :  mf = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);                                           break;
					case R.string.ml_effect_blur_solid     :  mf = new BlurMaskFilter(8, BlurMaskFilter.Blur.SOLID);                                            break;
					case R.string.ml_effect_blur_inside    :  mf = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);                                            break;
					case R.string.ml_effect_blur_outside   :  mf = new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER);                                            break;
					// Light from direction (1,1,1), ambient 0.4, specular 6, blur radius 3.5.
					case R.string.ml_effect_3d             :  mf = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);  break;
					default                                :  break;
					}
					effectIndex = which;
					doodleView.getPaint().setMaskFilter(mf);
				}
			}
		}, R.string.dt_scene_doodle_brush_effect);
		rld.setItems(ResourceStrings.getStrings(getResources(), effectStrings));
		rld.setSelected(effectIndex);
		rld.show(this);
	}

	private void showWidthDialog() {
		// Starts the slider at the width shown on the button, within 2 to 60. Each change is
		// applied to the Paint and the label at once, so the commit callback has nothing left to
		// do. While erasing, this sets the eraser's width.
		new SliderDialog(this).configure(R.string.dt_brush_width, Integer.parseInt(brushWidthButton.getText().toString()), 2, 60, new SliderDialog.SliderListener() {
			@Override
			public void onValueChanged(int value) {
				doodleView.getPaint().setStrokeWidth(value);
				setWidthText(value);
			}

			@Override
			public void onValueCommitted(int value) {
			}
		}).show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    // Rebuilt each time so that only the cancel item, id 1, is present.
	    menu.clear();
	    ActionMenus.addCancelMenuItem(this, 1, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 1:  {
	            // Ends without setResult(RESULT_OK), so the RESULT_CANCELED set in onCreate
	            // stands.
	            finish();
	            break;
	        }
	        case android.R.id.home: {
	        	// The home/up button saves just as back does.
	        	saveAndFinish();
	        	break;
	        }
	    }
	    return true;
	}

	private void bindViews() {

		doodleView = (DoodleView)findViewById(R.id.doodle);

		findViewById(R.id.button_doodle_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishInit();
			}	
		});

		brushButton = (ImageView)findViewById(R.id.button_doodle_brush);
		brushButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActionMode();
			}	
		});

		undoButton = (ImageView)findViewById(R.id.button_doodle_undo);
		undoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doodleView.undo();
			}	
		});
		// Hidden until the view reports a stroke that can be undone.
		undoButton.setVisibility(View.INVISIBLE);

		doodleView.setBufferListener(new DoodleView.BufferListener() {
			@Override
			public void onUndoAvailabilityChanged(boolean undoAvailable) {
				undoButton.setVisibility(undoAvailable ? View.VISIBLE : View.INVISIBLE);
			}
		});

		effectButton = (ImageView)findViewById(R.id.button_doodle_effect);
		effectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEffectDialog();
			}	
		});

		brushWidthButton = (Button)findViewById(R.id.button_brush_width);
		brushWidthButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWidthDialog();
			}	
		});

		// One slot per element colour, plus the eraser at index 0.
		int nc = DoodleElement.resetArrays() + 1; // +1 for erase
		colourViews = new View[nc];
		colours = new String[nc];
		colourFrames = new FrameLayout[nc];

		final int cix[] = { 	// colour indices, 0 = erase
			R.id.colour0,
			R.id.colour1,
			R.id.colour2,
			R.id.colour3,
			R.id.colour4,
			R.id.colour5,
			R.id.colour6,
		};

		final int cfx[] = { // must go with colour indices 
			R.id.colour_frame0,
			R.id.colour_frame1,
			R.id.colour_frame2,
			R.id.colour_frame3,
			R.id.colour_frame4,
			R.id.colour_frame5,
			R.id.colour_frame6
		};

		for (int ci=0; ci<cix.length; ci++) {

			colourViews[ci] = findViewById(cix[ci]);
			colourFrames[ci] = (FrameLayout)findViewById(cfx[ci]);

			final int fci = ci; // captured by the listeners

			// set click listener on all, even erase, because it does some paint customisation
			colourViews[ci].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectColour(fci);
					Paint p = doodleView.getPaint();

					// Erase mode stashes the drawing paint first. It then rebuilds the paint as a
					// plain round stroke 4 pixels wider than the shown width, so 12 becomes 16.
					// CLEAR transfer mode makes strokes remove pixels instead of painting them.
					if (fci == 0) {
						TipCounter.showTip(DoodleEdit.this, 0, R.string.tip_scene_doodle_erase, 1);

						// erase start
						brushButton.setEnabled(false);
						// Brush and effect stay disabled until a colour swatch restores the saved
						// paint.
						effectButton.setEnabled(false);

						// savePaint keeps only the first save, so a second eraser tap still
						// restores the pre-erase paint, although it widens the eraser by another
						// 4, from 16 to 20.
						doodleView.savePaint();

						p.reset();
						int edw = Integer.parseInt(brushWidthButton.getText().toString()) + 4;
						p.setStrokeWidth(edw);
						setWidthText(edw);
						p.setStyle(Paint.Style.STROKE);
						p.setStrokeCap(Paint.Cap.ROUND);

						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

					}
					else {
						// Erase mode is left only when a paint was saved. restorePaint copies into
						// the same Paint object, so p still refers to the live paint and the label
						// shows the restored width.
						if (doodleView.hasSavedPaint()) {
							brushButton.setEnabled(true);
							effectButton.setEnabled(true);
							doodleView.restorePaint();
							setWidthText((int)doodleView.getPaint().getStrokeWidth());
						}
					}

					// Also runs for the eraser, where CLEAR mode makes the colour irrelevant.
					p.setColor(HexColorUtils.hexToColor(colours[fci]));
				}	
			});
			// long click picks a new colour, not for the erase index
			if (ci > 0)
				colourViews[ci].setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only swatches 1 onward get this. A confirmed pick (what == 0) stores the
						// hex, then clicks the swatch so the new colour is highlighted and
						// applied, which also ends erase mode.
						ColourPickerDialog.newInstance(DoodleEdit.this, new Handler() { 
							@Override
							public void handleMessage(Message m) {
								if (m.what == 0) {
									// yes
									colours[fci] = HexColorUtils.colorToHex(m.getData().getInt("colour"));
									colourViews[fci].performClick();
								}
							}
						}, HexColorUtils.hexToColor(colours[fci])).show(DoodleEdit.this);
						return true;
					} 
				});
		}
	}

	private void setWidthText(int width) {
		brushWidthButton.setText(String.valueOf(width));
	}

	/**
	 * Outlines the chosen swatch by colouring its frame and clears the other frames. Every
	 * swatch's own background is repainted too, so a changed colour shows at once.
	 */
	private void selectColour(int frameIndex) {
		for (int fi=0; fi<colourFrames.length; fi++) {
			int colour = HexColorUtils.hexToColor(colours[fi]);
			if (fi == frameIndex)
				colourFrames[fi].setBackgroundColor(colour);
			else
				colourFrames[fi].setBackgroundColor(Color.TRANSPARENT);
			colourViews[fi].setBackgroundColor(colour);
		}
	}

	private void saveAndFinish() {
		// commitAll empties the pending strokes so the written bitmap includes every stroke.
		doodle.writeBitmap(doodleView.commitAll());

		for (int ci=1; ci<colours.length; ci++)
			doodle.setColor(ci-1, colours[ci]);

		Intent intent = new Intent();
		intent.putExtra("doodle", doodle.pack(0).getBundle());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Builds an explicit intent for this activity with the packed doodle under "doodle", the key
	 * onCreate reads; the edited doodle comes back under the same key.
	 */
	public static Intent createIntent(DoodleElement doodle) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PackageUtil.getOwnPackageName(), DoodleEdit.class.getName()));		
        intent.putExtra("doodle", doodle.pack(0).getBundle());
        return intent;		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// release recycles the view's bitmaps, after which the view cannot draw.
		if (doodleView != null) {
			doodleView.release();
			doodleView = null;
		}
		brushWidthButton = null;
		brushButton = null;
		effectButton = null;
		undoButton = null;
		colourViews = null;
		colours = null;
		colourFrames = null;
		doodle = null;
	}
	
}
