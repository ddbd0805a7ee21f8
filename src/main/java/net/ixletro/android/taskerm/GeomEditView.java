/*
 * Edits a position and size for each of two screen orientations, holding both sets of numbers in
 * per-orientation arrays while the text fields show only the one picked in the spinner. Values
 * come in from a scene or element, are copied into the fields with setUIFromOri, and when the
 * spinner switches orientation the fields are first captured into the orientation being left.
 * captureSelected must run before setSceneGeometry or setElementGeometry so the currently shown
 * edits reach the arrays; the push methods then skip -1, which marks an empty field.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class GeomEditView extends LinearLayout {
    private EditText xEdit, yEdit, widthEdit, heightEdit;
    private Spinner orientationSpinner;
    /**
     * Ordinal of the orientation whose values the fields currently show; the spinner listener
     * ignores selections equal to it.
     */
    private int initialOrientation;

	/**
	 * Two slots each, one per orientation ordinal, matching the two spinner entries; -1 marks a
	 * field left empty.
	 */
	private int[]
		xValues = new int[2],	//indexed by Orientation ordinal
		yValues = new int[2],
		widthValues = new int[2],
		heightValues = new int[2];

    public GeomEditView(Context context) {
        super(context);
        initialOrientation = 0;
        initViews();
    }

    public GeomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialOrientation = 0;
        initViews();
    }

	public void setWantPosition(boolean showPosition) {
		(findViewById(R.id.pos)).setVisibility(showPosition ? VISIBLE : GONE);
	}

	public void setWantDimensions(boolean showDimensions) {
		(findViewById(R.id.dim)).setVisibility(showDimensions ? VISIBLE : GONE);
	}

	public void setWidthFromScene(Scene scene) {
		for (Scene.Orientation ori : Scene.Orientation.values())
			setWidthFromScene(scene, ori);
	}

	public void setHeightFromScene(Scene scene) {
		for (Scene.Orientation ori : Scene.Orientation.values())
			setHeightFromScene(scene, ori);
	}

	public void setWidthFromScene(Scene scene, Scene.Orientation o) {
		int index = o.ordinal();
		widthValues[index] = scene.getWidth(o);
		// The field is rewritten only when this orientation is the one shown; the other slot waits
		// until the spinner switches to it.
		if (index == orientationSpinner.getSelectedItemPosition())
			widthEdit.setText(formatValue(widthValues[index]));
	}

	public void setHeightFromScene(Scene scene, Scene.Orientation o) {
		int index = o.ordinal();
		heightValues[index] = scene.getHeight(o);
		if (index == orientationSpinner.getSelectedItemPosition())
			heightEdit.setText(formatValue(heightValues[index]));
	}

	/**
	 * Sets x and y to 0 for both orientations and leaves the text fields alone, so setUIFromOri is
	 * needed to show the result.
	 */
	public void setGeomFromScene(Scene scene) {
		for (Scene.Orientation o : Scene.Orientation.values())
			setGeom(0, 0,
					scene.getWidth(o),
					scene.getHeight(o),
					o);
	}

	public void setGeomFromElement(SceneElement e) {
       for (Scene.Orientation o : Scene.Orientation.values())
		   setGeom(e.getXIn(o),
				   e.getYIn(o),
				   e.getWidthIn(o),
				   e.getHeightIn(o),
				   o);
	}

	private void setGeom(int x, int y,
						 int w, int h,
						 Scene.Orientation o) {
		int index = o.ordinal();
		xValues[index] = x;
		yValues[index] = y;
		widthValues[index] = w;
		heightValues[index] = h;
	}

	public void captureSelected() {
		captureInputs(orientationSpinner.getSelectedItemPosition());
	}

    public void setSceneGeometry(Scene scene) {
		for(Scene.Orientation o : Scene.Orientation.values())
			pushToScene(scene, o);
    }

    private void pushToScene(Scene scene, Scene.Orientation o) {
	    int index = o.ordinal();
	    // Only positive sizes are written, so an empty field (-1) or 0 leaves the scene's size
	    // unchanged.
	    if (widthValues[index] > 0)
		    scene.setWidth(o, widthValues[index]);
	    if (heightValues[index] > 0)
		    scene.setHeight(o, heightValues[index]);
    }

    public void setElementGeometry(SceneElement element) {
	    for (Scene.Orientation o : Scene.Orientation.values())
		    pushToElement(element, o);
    }

    private void pushToElement(SceneElement e, Scene.Orientation o) {
	    int index = o.ordinal();
	    // Unlike sizes, positions of 0 are written, since only -1 marks an empty field.
	    if (xValues[index] >= 0)
		    e.setXIn(o, xValues[index]);
	    if (yValues[index] >= 0)
		    e.setYIn(o, yValues[index]);
	    if (widthValues[index] > 0)
		    e.setWidthIn(o, widthValues[index]);
	    if (heightValues[index] > 0)
		    e.setHeightIn(o, heightValues[index]);
    }

    /**
     * An empty field, or one that holds no whole number (a "-" alone), becomes -1, which the push
     * methods treat as "leave unchanged".
     */
    private int parseInput(EditText edit) {
        String text = AppUtil.getTrimmedText(edit);
        int result = -1;
        if (text.length() > 0) {
            try {
                result = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                Logger.logWarning("GeomEditView", "not a number: " + text);
            }
        }
        return result;
    }

    private void captureInputs(int index) {
        // Overwrites all four slots for the index, storing -1 for blank fields.
        xValues[index] = parseInput(xEdit);
        yValues[index] = parseInput(yEdit);
        widthValues[index] = parseInput(widthEdit);
        heightValues[index] = parseInput(heightEdit);
    }

    private void captureOrientation(Scene.Orientation o) {
        captureInputs(o.ordinal());
    }

    public void setInitOri(Scene.Orientation ori) {
        // Updating the field before the spinner means that selection, if the listener sees it,
        // equals initialOrientation and is ignored; false asks for no animation.
        initialOrientation = ori.ordinal();
        orientationSpinner.setSelection(ori.ordinal(), false);
    }

    private String formatValue(int value) {
        // -1 shows as an empty field, so an empty input round-trips back to -1 through parseInput,
        // while 0 shows as "0".
        return value < 0 ? "" : String.valueOf(value);
    }

    public void setUIFromOri(Scene.Orientation ori) {
        int index = ori.ordinal();
        xEdit.setText(formatValue(xValues[index]));
        yEdit.setText(formatValue(yValues[index]));
        widthEdit.setText(formatValue(widthValues[index]));
        heightEdit.setText(formatValue(heightValues[index]));
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.geomeditview, this, true);
        xEdit = findViewById(R.id.x);
        yEdit = findViewById(R.id.y);
        widthEdit = findViewById(R.id.width);
        heightEdit = findViewById(R.id.height);
        orientationSpinner = findViewById(R.id.ori);
        int[] oriNames = new int[] {
                R.string.ml_portrait, R.string.ml_landscape,
        };
        orientationSpinner.setAdapter(
                AppUtil.createSpinnerAdapter(
                        getContext(),
                        ResourceStrings.getStrings(getContext().getResources(), oriNames)
                )
        );
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the fields into the orientation being left, the other of the two, before
                // loading the chosen one, then records the new one so a repeated selection does
                // nothing.
                if(position != initialOrientation) {
                    Scene.Orientation ori = Scene.Orientation.values()[position];
                    captureOrientation(Scene.otherOrientation(ori));
                    setUIFromOri(ori);

                    initialOrientation = position;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ((TextView)(view.findViewById(R.id.comma))).setText(",");
        ((TextView)(view.findViewById(R.id.times))).setText("x");
        
        xEdit.setHint(ResourceStrings.getFormattedString(getContext(), R.string.pl_x_coord));
        yEdit.setHint(ResourceStrings.getFormattedString(getContext(), R.string.pl_y_coord));
        widthEdit.setHint(ResourceStrings.getFormattedString(getContext(), R.string.first_letter_of_word_meaning_width));
        heightEdit.setHint(ResourceStrings.getFormattedString(getContext(), R.string.first_letter_of_word_meaning_height));
    }

    public int getWidth(Scene.Orientation o) {
        // Returns the stored value, which lags behind the text field until captureSelected or a
        // spinner switch, and may be -1.
        return widthValues[o.ordinal()];
    }

    public int getHeight(Scene.Orientation o) {
        return heightValues[o.ordinal()];
    }
}
