/*
 * Base class for scene elements. It holds geometry for each orientation, a list of typed
 * parameters described by the subclass's ArgTable, and bindings from events to tasks with optional
 * filters. It also keeps saved and runtime bit flags. Elements come either fresh from
 * createElement or unpacked from a PackedObject through fromProperties, where older saved formats
 * are migrated; saveTo writes the same keys back. At display time setupView builds the view,
 * scroll view and editor frame, updateWithContext and updateLayout refresh them, and subclasses
 * bind listeners through setHandler and the helpers here, which report through fireEvent. Static
 * tables indexed by enum ordinal supply names, icons, parameter codes and event variable keys.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the event list, the ArgTable, view creation and packing. This class keeps the
 * shared state and maps positions in the event list to slots in the taskIds and filters arrays.
 */
public abstract class SceneElement implements ElementHost {
    /**
     * Events that count as user interaction in hasInteractiveEvent. PageLoaded, FocusChange and
     * Video are left out, so an element bound only to those reports no interactive event.
     */
    public static final EventType[] interactiveEvents = {EventType.Click, EventType.LongClick,
            EventType.ValueSelected, EventType.LinkClick, EventType.Stroke, EventType.MapClick,
            EventType.MapLongClick, EventType.ItemClick, EventType.ItemLongClick, EventType.CheckChange,
            EventType.Key, EventType.IconClick, EventType.ItemSelected};
    /**
     * Label strings in the same order as BoundsIndex (Position, Size, Value, Visibile, Depth,
     * MaxValue), so an ordinal of that enum indexes this array; paramLabels resolves them all at
     * once.
     */
    private static final int[] paramLabelIds = {R.string.an_scene_element_position,
            R.string.an_scene_element_size,
            R.string.pl_value,
            R.string.an_scene_element_visibility,
            R.string.an_scene_element_depth,
            R.string.ml_max_value};
    /**
     * One row per EventType ordinal, so the rows must keep the enum's order and its count of
     * sixteen. getParamKeys appends the row for an event after the common keys; for example Stroke
     * adds %stroke_len and %stroke_dir.
     */
    private static final String[][] eventParamKeys = {
            /* Click */ new String[0],
            /* LongClick */ new String[0],
            /* ValueSelected */ {"%old_val", "%new_val"},
            /* LinkClick */ {"%url"},
            /* PageLoaded */ {"%url"},
            /* Stroke */ {"%stroke_len", "%stroke_dir"},
            /* MapClick */ {"%coord", "%label"},
            /* MapLongClick */ {"%coord", "%label"},
            /* ItemClick */ {"%tap_index", "%tap_label", "%select_indices", "%select_labels"},
            /* ItemLongClick */ {"%tap_index", "%tap_label", "%select_indices", "%select_labels"},
            /* CheckChange */ {"%old_val", "%new_val"},
            /* Key */ {"%key_code", "%key_name"},
            /* IconClick */ new String[0],
            /* ItemSelected */ {"%tap_index", "%tap_label"},
            /* FocusChange */ {"%focused"},
            /* Video */ {"%event_subtype"}
    };
    /**
     * Common variable keys offered for events of ordinary elements. fireEventWith itself supplies
     * %event_type, %element_name and %element_type, but not the scene name.
     */
    private static final String[] defaultParamKeys = {"%scene_name", "%element_name",
            "%element_type",
            "%event_type"};
    /**
     * Properties elements get no element name or type in their key list, so only the scene name
     * and event type are offered.
     */
    private static final String[] propertiesParamKeys = {"%scene_name",
            "%event_type"};

    /**
     * Theme attribute per ElementType ordinal, resolved through ThemeUtils.getThemedIconId. The
     * picker entry is chosen by isLightThemeNow once, when the class is initialised, so a later
     * theme switch does not change it.
     */
    private static final int[] iconIds = new int[]{
            R.attr.iconButton,
            R.attr.iconAccept,
            R.attr.iconPicture,
            R.attr.iconText,
            R.attr.iconEdit,
            R.attr.iconBrush,
            R.attr.iconContextLoc,
            R.attr.iconList,
            ThemeUtils.isLightThemeNow() ? R.attr.iconNumberPicker : R.attr.iconDrag,
            R.attr.iconOval,
            R.attr.iconRectangle,
            R.attr.iconSlider,
            R.attr.iconExpanded,
            R.attr.iconSwitchInput,
            R.attr.iconContextState,
            R.attr.iconVideo,
            R.attr.iconWWW,
            R.attr.iconProperties
    };

    /**
     * String resource per ElementType ordinal, read by nameResId, nameFor and nameIdsForAll. It
     * must keep the enum's order and its length of eighteen.
     */
    private static final int[] nameIds = new int[]{
            R.string.scene_element_name_button,
            R.string.scene_element_name_checkbox,
            R.string.scene_element_name_image,
            R.string.scene_element_name_text,
            R.string.scene_element_name_edittext,
            R.string.scene_element_name_doodle,
            R.string.scene_element_name_map,
            R.string.scene_element_name_list,
            R.string.scene_element_name_number_picker,
            R.string.scene_element_name_oval,
            R.string.scene_element_name_rect,
            R.string.scene_element_name_slider,
            R.string.scene_element_name_spinner,
            R.string.scene_element_name_switch,
            R.string.scene_element_name_toggle,
            R.string.usb_class_video,
            R.string.scene_element_name_web,
            R.string.button_label_properties
    };
    /**
     * Parameter codes per ElementType ordinal, searched by typesWithFlag. The properties row is
     * empty, so that type never matches any code.
     */
    private static final int[][] paramCodes = new int[][]{
            /* Button */ {57, 58, 68, 66, 67, 73, 65, 195, 51, 54, 71},
            /* Checkbox */ {68, 67, 73, 57, 58, 65, 195, 50},
            /* Image */ {68, 67, 73, 57, 58, 65, 195, 66, 56, 55},
            /* Text */ {68, 67, 73, 57, 58, 65, 195, 51, 54, 71, 55, 56},
            /* Textedit */ {68, 67, 73, 57, 58, 65, 195, 51, 54, 71, 55, 56},
            /* Doodle */ {68, 67, 73, 57, 58, 65, 195},
            /* Map */ {68, 67, 73, 57, 58, 65, 195, 60, 63, 64},
            /* List */ {68, 67, 73, 57, 58, 65, 195, 56, 55},
            /* Picker */ {68, 67, 73, 57, 58, 65, 195, 50},
            /* Oval */ {68, 67, 73, 57, 58, 65, 195, 55, 56},
            /* Rect */ {68, 67, 73, 57, 58, 65, 195, 55, 56},
            /* Slider */ {68, 66, 67, 73, 57, 58, 65, 195, 50},
            /* Spinner */ {68, 67, 73, 57, 58, 65, 195, 50},
            /* Switch */ {68, 67, 73, 57, 58, 65, 195, 50},
            /* Toggle */ {68, 67, 73, 57, 58, 65, 195, 50},
            /* Video */ {68, 67, 73, 57, 58, 65, 195, 612},
            /* Web */ {68, 67, 73, 57, 58, 65, 195, 53},
            /* Properties */ new int[]{}
    };

    /**
     * Fixed at construction and read by isType and getType. It selects the row in every table
     * indexed by ordinal.
     */
    private ElementType type;
    /**
     * Set while the element belongs to a scene. When it is null, getSceneScale falls back to 1.0
     * and getSceneBundle to null.
     */
    protected Scene scene = null;
    /**
     * Created by createScrollView when allowsScroll is true. It then wraps the display and becomes
     * the main view for layout, visibility and adding to the parent.
     */
    protected ScrollView scrollView = null;
    private View display;
    /**
     * One entry per ArgTable argument, filled by reloadParams or by unpackArg. Index 0 is the text
     * parameter that holds the element name.
     */
    private List<ElementParam> params = new ArrayList<>();
    /**
     * Natural padding of the last created display, in the order left, right, top, bottom.
     * setupView captures it and applyPadding reads it back for buttons.
     */
    private int[] paddings = new int[4];
    /**
     * Chooses which slot of the geometry arrays the plain getX, getWidth and related accessors
     * use.
     */
    private Scene.Orientation orientation = Scene.Orientation.Port;
    /**
     * Saved flags; the bits are listed on isPinned. The first constructor sets bit 4, so new
     * elements start visible.
     */
    private int flags = 0;
    /**
     * Runtime-only bits that saveTo never writes: 1 marked, 2 locked, 4 error.
     */
    private int stateFlags = 0;
    private Scene.SceneMode sceneMode = null;
    /**
     * Optional background shape, null meaning none. getBackground creates one on demand, after
     * which hasBackground is true and saveTo packs it.
     */
    private RectElement background = null;
    /**
     * Geometry arrays indexed by orientation ordinal, with -1 meaning unset. Values are stored
     * divided by scale, and the accessors multiply by scale again.
     */
    private int[] xPositions = new int[Scene.Orientation.values().length];
    private int[] yPositions = new int[2];
    private int[] widths = new int[2];
    private int[] heights = new int[2];
    /**
     * Editor frame drawn around the element, holding the warning and collapsed badges; null when
     * none has been created or set.
     */
    private MyRelativeLayout frameLayout = null;
    /**
     * Parallel to getEvents(): slot i holds the task for event i, with -1 meaning none, and
     * filters[i] holds its optional filter. resetArrays sizes both arrays.
     */
    private int[] taskIds = null;
    private ElementFilter[] filters = null;
    /**
     * Multiplier between stored and displayed geometry. With 1.5, a stored width of 100 reads as
     * 150, and setting 150 stores 100.
     */
    private double scale = 1.0;


    /**
     * Builds a fresh element with no tasks, all geometry unset at -1 and the visible bit on.
     * resetArrays calls the abstract getEvents and reloadParams calls the abstract getArgTable
     * during construction, so the subclass overrides run before the subclass's own field
     * initialisers and must not rely on them.
     */
    public SceneElement(ElementType type) {
        this.type = type;

        resetArrays();

        Arrays.fill(taskIds, -1);
        Arrays.fill(xPositions, -1);
        Arrays.fill(yPositions, -1);
        Arrays.fill(widths, -1);
        Arrays.fill(heights, -1);
        setVisible(true);

        reloadParams();
    }

    /**
     * Unpacks a saved element. checkType returns the saved format version, which drives the
     * parameter migrations below. Geometry comes from the combined geom string or, when that is
     * absent, from separate x, y, width and height keys with orientation suffixes, each defaulting
     * to -1. Properties elements skip geometry entirely.
     */
    public SceneElement(ElementType t, PackedObject p, String typeName,
                        int autoApplyFlags)
    {
        int version = p.checkType(typeName, autoApplyFlags);
        type = t;

        if (type != ElementType.PROPERTIES) {
            String geomString = p.getString("geom");
            if (geomString == null) {
                for (int i = 0; i < 2; i++) {
                    xPositions[i] = p.getInt("x" + Scene.SUFFIXES[i], -1);
                    yPositions[i] = p.getInt("y" + Scene.SUFFIXES[i], -1);
                    widths[i] = p.getInt("width" + Scene.SUFFIXES[i], -1);
                    heights[i] = p.getInt("height" + Scene.SUFFIXES[i], -1);
                }
            } else {
                // The string holds eight comma-separated ints, slot 0 then slot 1, each as x, y,
                // width, height. For instance 10,20,300,100,5,5,200,80 gives slot 0 a width of 300
                // and slot 1 a height of 80. Any other count only logs and leaves the arrays at
                // their initial zeros; a non-number throws NumberFormatException.
                String[] gs = geomString.split(",");

                if (gs.length == 8) {
                    xPositions[0] = Integer.parseInt(gs[0]);
                    yPositions[0] = Integer.parseInt(gs[1]);
                    widths[0] = Integer.parseInt(gs[2]);
                    heights[0] = Integer.parseInt(gs[3]);
                    xPositions[1] = Integer.parseInt(gs[4]);
                    yPositions[1] = Integer.parseInt(gs[5]);
                    widths[1] = Integer.parseInt(gs[6]);
                    heights[1] = Integer.parseInt(gs[7]);
                } else {
                    Logger.w("SE", "unpack: bad geom: " + geomString);
                }
            }
        }

        flags = p.getInt("flags", 0);

        // The arrays are sized only now, from getEvents, just before the event loop fills taskIds
        // and filters.
        resetArrays();

        EventType[] eventTypes = getEvents();
        if (p.contains("background")) {
            background = new RectElement(
                    p.getPackedObject("background"));
        }
        // Each event first looks for a key such as ClickTask and otherwise for the lowercase
        // clickTask, which is the form saveTo writes. Tasks are keyed by event name, but filters
        // by position in getEvents, so reordering a subclass's event list moves saved filters to
        // other events.
        for (int i = 0; i < eventTypes.length; i++) {
            String taskKey, filterKey;
            String eventName = eventTypes[i].toString();
            String newTaskKey = eventName + "Task";
            String oldTaskKey = eventName.toLowerCase() + "Task";

            if (p.contains(newTaskKey)) {
                taskKey = newTaskKey;
            } else taskKey = oldTaskKey;

            taskIds[i] = p.getInt(taskKey, -1);

            filterKey = PackedObject.appendIndex("filter", i);

            if (p.contains(filterKey)) {
                filters[i] = ElementFilter.fromPacked(
                        p.getPackedObject(filterKey));
            } else filters[i] = null;
        }

        // For each ArgTable argument, forceIn is the packed value to use; when no migration rule
        // applies, it is the value saved under the same index. unpackArg then stores it into
        // params at position i.
        for (int i = 0; i < getParamCount(); i++) {

            PackedObject forceIn = null;

            // params stored by older versions are moved or initialised here
            if (version < 2) {
                // Version-1 maps get parameter 5 forced to true. Version-1 web elements get
                // parameter 1 set to the Uri mode and parameter 2 read from saved index 1.
                if (isType(ElementType.MAP) && i == 5) {
                    forceIn = new BooleanValue(true).packAt(0);
                } else if (isType(ElementType.TEXT)) {
                    if (i == 7) {
                        IntParam scrollParam = new IntParam();

                        scrollParam.setValue(
                                (new BooleanValue(null).isSet() ?
                                        TextElement.TextOverflowMode.Scroll :
                                        TextElement.TextOverflowMode.None).ordinal());
                        forceIn = scrollParam.packAt(0);
                    }
                } else if (isType(ElementType.WEB)) {
                    if (i == 1) {
                        forceIn = new IntParam(WebElement.WebMode.Uri.ordinal()).packAt(0);
                    } else if (i == 2) {
                        forceIn = p.getPackedObject(ArgTable.argKey(1));
                    }
                }
            }

            // Textual elements saved before version 3 lack parameter 5. For a version-2 text
            // element, parameter 5 becomes empty text, parameter 6 is read from saved index 5,
            // parameter 7 from saved index 6, and so on. This rule runs after the version-1 rules,
            // so it overrides their forceIn for the same index.
            if (version < 3 && isTextual(type)) {
                if (i == 5) {
                    // initialise to empty text param
                    forceIn = new TextParam().packAt(0);
                } else if (i > 5) {
                    // param now one index down
                    forceIn = p.getPackedObject(ArgTable.argKey(i - 1));
                }
            }

            // A slider save with nothing at index 6 is treated as missing parameter 4: that
            // parameter is set to 0, and later parameters are read from one index lower. This
            // check does not look at the version.
            if (isType(ElementType.SLIDER) && !p.contains(ArgTable.argKey(6))) {
                if (i == 4) {
                    forceIn = new IntParam(0).packAt(0);
                } else if (i > 4) {
                    // param now one index down
                    forceIn = p.getPackedObject(ArgTable.argKey(i - 1));
                }
            }

            if (forceIn == null) {
                forceIn = p.getPackedObject(ArgTable.argKey(i));
            }

            getArgTable().unpackArg(i, forceIn, params);
        }
    }

    /**
     * Returns every type whose paramCodes row contains the code. For example, 50 yields CHECKBOX,
     * PICKER, SLIDER, SPINNER, SWITCH and TOGGLE, and 612 yields only VIDEO.
     */
    public static Set<ElementType> typesWithFlag(int i) {
        Set<ElementType> out = new HashSet<>();

        for (ElementType e : ElementType.values()) {
            if (AppUtil.indexOfInt(i, paramCodesOf(e)) != -1) {
                out.add(e);
            }
        }

        return out;
    }

    public static int[] paramCodesOf(ElementType t) {
        return paramCodes[t.ordinal()];
    }

    public static boolean isNotProperties(ElementType t) {
        return t != ElementType.PROPERTIES;
    }

    /**
     * Returns name resources for every type except PROPERTIES, in enum order.
     */
    public static int[] nameIdsForAll(Resources rr) {
        ElementType[] ts = elementTypesExceptProperties();
        int[] out = new int[ts.length];

        int cnt = 0;
        for (ElementType t : ts) {
            out[cnt++] = nameResId(t);
        }
        return out;
    }

    /**
     * The array is one shorter than the enum, which holds because exactly one constant is
     * PROPERTIES; the result keeps enum order.
     */
    public static ElementType[] elementTypesExceptProperties() {
        ElementType[] out = new ElementType[ElementType.values().length - 1];
        int cnt = 0;

        for (ElementType t : ElementType.values()) {
            if (isNotProperties(t)) {
                out[cnt++] = t;
            }
        }

        return out;
    }

    public static final int nameResId(ElementType t) {
        return nameIds[t.ordinal()];
    }

    public static final String nameFor(Resources rr, ElementType t) {
        return ResourceStrings.lookupString(rr, nameIds[t.ordinal()]);
    }

    public static int iconResId(ElementType t) {
        return iconIds[t.ordinal()];
    }

    public static int themedIconId(Context context, ElementType t) {
        return ThemeUtils.getThemedIconId(context, iconResId(t));
    }

    /**
     * Picks the subclass from the packed type name and returns null for unknown names, so callers
     * must check. The name "SceneElement" maps to CameraUtils, the map element.
     */
    public static SceneElement fromProperties(PackedObject p) {
        if (p.getTypeName().equals("ButtonElement"))
            return new ButtonElement(p);
        else if (p.getTypeName().equals("SpinnerElement"))
            return new SpinnerElement(p);
        else if (p.getTypeName().equals("CheckBoxElement"))
            return new CheckBoxElement(p);
        else if (p.getTypeName().equals("SwitchElement"))
            return new SwitchElement(p);
        else if (p.getTypeName().equals("ToggleElement"))
            return new ToggleElement(p);
        else if (p.getTypeName().equals("SceneElement"))
            return new CameraUtils(p);
        else if (p.getTypeName().equals("EditTextElement"))
            return new EditTextElement(p);
        else if (p.getTypeName().equals("RectElement"))
            return new RectElement(p);
        else if (p.getTypeName().equals("OvalElement"))
            return new OvalElement(p);
        else if (p.getTypeName().equals("ImageElement"))
            return new ImageElement(p);
        else if (p.getTypeName().equals("TextElement"))
            return new TextElement(p);
        else if (p.getTypeName().equals("DoodleElement"))
            return new DoodleElement(p);
        else if (p.getTypeName().equals("SliderElement"))
            return new SliderElement(p);
        else if (p.getTypeName().equals("PickerElement"))
            return new PickerElement(p);
        else if (p.getTypeName().equals("WebElement"))
            return new WebElement(p);
        else if (p.getTypeName().equals("ListElement"))
            return new LayoutConfig(p);
        else if (p.getTypeName().equals("PropertiesElement"))
            return new PropertiesElement(p);
        else if (p.getTypeName().equals("VideoElement"))
            return new VideoElement(p);
        else {
            Logger.e("SE", "unknown element class: " + p.getTypeName());
            return null;
        }
    }

    /**
     * Creates an element of the given type with default content. PROPERTIES has no case here, so
     * it returns null for that type. LIST and MAP are built as LayoutConfig and CameraUtils,
     * matching fromProperties. SPINNER, LIST and IMAGE use the Context to build their defaults.
     */
    public static SceneElement createElement(Context ctx, ElementType t) {
        SceneElement se = null;

        switch (t) {
            case BUTTON:
                se = new ButtonElement();
                break;
            case SPINNER:
                se = new SpinnerElement(ctx);
                break;
            case CHECKBOX:
                se = new CheckBoxElement();
                break;
            case VIDEO:
                se = new VideoElement();
                break;
            case SWITCH:
                se = new SwitchElement();
                break;
            case TOGGLE:
                se = new ToggleElement();
                break;
            case LIST:
                se = new LayoutConfig(ctx, LayoutConfig.LayoutStyle.Standard);
                break;
            case MAP:
                se = new CameraUtils();
                break;
            case TEXTEDIT:
                se = new EditTextElement();
                break;
            case RECT:
                se = new RectElement();
                break;
            case OVAL:
                se = new OvalElement();
                break;
            case IMAGE:
                se = new ImageElement(ctx);
                break;
            case TEXT:
                se = new TextElement();
                break;
            case DOODLE:
                se = new DoodleElement();
                break;
            case SLIDER:
                se = new SliderElement();
                break;
            case PICKER:
                se = new PickerElement();
                break;
            case WEB:
                se = new WebElement();
                break;
        }

        return se;
    }

    /**
     * The flags are set to the inverse of the argument: staticDisplay=true makes the view not
     * clickable and not focusable.
     */
    public static void setStaticDisplay(View display, boolean staticDisplay) {
        display.setClickable(!staticDisplay);
        display.setLongClickable(!staticDisplay);
        display.setFocusable(!staticDisplay);
        display.setFocusableInTouchMode(!staticDisplay);
    }

    public static boolean isShape(ElementType e) {
        return e == ElementType.OVAL || e == ElementType.RECT;
    }

    public static boolean isTextual(ElementType e) {
        return e == ElementType.TEXT || e == ElementType.TEXTEDIT ||
                e == ElementType.BUTTON;
    }

    /**
     * Everything except ovals, rectangles and images counts as plain, PROPERTIES included.
     */
    public static boolean isPlainElement(ElementType e) {
        return !isShape(e) && e != ElementType.IMAGE;
    }

    public static String[] paramLabels(Resources rr) {
        return ResourceStrings.getStrings(rr, paramLabelIds);
    }

    /**
     * Only text that starts with % goes through variable replacement, so %name is expanded but
     * Hello %name is returned unchanged. Empty text is replaced by defaultText, which is not
     * expanded. A null text throws NullPointerException.
     */
    public static String expandText(Context ctx, String text, String defaultText,
                                    Bundle vs) {
        if (text.startsWith("%")) {
            text = TaskerVariables.replaceVars(ctx, text,
                    false, false, true, false, null, vs);
        } else if (text.length() == 0) {
            text = defaultText;
        }

        return text;
    }

    /**
     * Uses the owning scene's scale, or 1.0 while the element has no scene.
     */
    public float getSceneScale() {
        return scene == null ? 1.0f : scene.getScale();
    }

    public void clearScene() {
        scene = null;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public View getDisplay() {
        return display;
    }

    /**
     * Allocates fresh taskIds and filters sized by the current event count, discarding any
     * existing bindings. New slots start at 0 and null, so callers that need unset tasks fill in
     * -1 themselves, as the first constructor does.
     */
    private void resetArrays() {
        int c = getEventCount();

        taskIds = new int[c];
        filters = new ElementFilter[c];
    }

    /**
     * The default size is a third of the given dimension, so a 900-pixel-wide area gives a width
     * of 300. Subclasses can override it.
     */
    public int getDefaultWidth(int coord) {
        return coord / 3;
    }

    public int getDefaultHeight(int coord) {
        return coord / 3;
    }

    /**
     * Null is refused and only logged, so the current display stays; detachViews is the way to
     * clear it.
     */
    public void setDisplay(View v) {
        if (v == null) {
            Logger.w("SE", "setDisplay: refusing to set null");
        } else {
            display = v;
        }
    }

    /**
     * The group must be a MyRelativeLayout, or the cast throws ClassCastException.
     */
    protected void setFrame(ViewGroup viewGroup) {
        if (viewGroup == null) {
            Logger.w("SE", "setFrame: refusing to set null");
        } else {
            frameLayout = (MyRelativeLayout) viewGroup;
        }
    }

    /**
     * Refreshes the element in a fixed order. Visibility comes first, then the background bitmap
     * only while the element is visible, then the warning and collapsed badges on the editor
     * frame. Last, the subclass's onUpdate runs with the same flags. Without a display, it only
     * logs.
     */
    public void updateWithContext(Context ctx,
                                  TaskerDataStore taskContext,
                                  int flags,
                                  Bundle vars) {
        if (display == null) {
            Logger.w("SE", "udc: no display");
        } else {

            updateVisibility();

            if (isVisible() && hasBackground()) {
                applyBackgroundBitmap();
            }

            if (hasFrameLayout()) {
                toggleIcon(ctx, R.drawable.cust_warning, RelativeLayout.CENTER_IN_PARENT,
                        -1, hasErrors());

                toggleIcon(ctx, ThemeUtils.getThemedIconId(ctx, R.attr.iconFocus),
                        RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, isCollapsed());
            }

            onUpdate(ctx, taskContext, flags);
        }
    }

    public void updateVisibility() {

        // The visible flag (bit 4 of flags) drives visibility here: when it is clear, the
        // element is GONE.
        int vis = isVisible() ? View.VISIBLE : View.GONE;

        // The display and its wrapping scroll view get the same visibility, because the scroll
        // view is what sits in the parent when it exists.
        if (hasDisplay()) {
            display.setVisibility(vis);
        }

        if (hasScrollView()) {
            scrollView.setVisibility(vis);
        }
    }

    /**
     * Adds or removes a badge image on the editor frame, using the drawable resource id as the
     * view id so the badge can be found again. Showing a badge already present, or hiding one that
     * is absent, does nothing. Each non-negative rule argument is added as a layout rule; the
     * warning badge passes -1 for the second, so it is only centred. frameLayout must already be
     * set.
     */
    private void toggleIcon(Context context, int iconRid, int addOption, int removeOption, boolean showIt) {
        ImageView icon = (ImageView) frameLayout.findViewById(iconRid);

        if (showIt) {
            if (icon == null) {
                icon = new ImageView(context);
                icon.setId(iconRid);
                icon.setImageResource(iconRid);

                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                if (addOption >= 0) {
                    lp.addRule(addOption);
                }

                if (removeOption >= 0) {
                    lp.addRule(removeOption);
                }

                frameLayout.addView(icon, lp);
                frameLayout.requestLayout();
            }

        } else {
            if (icon != null) frameLayout.removeView(icon);
        }
    }

    protected boolean hasBackground() {
        return background != null;
    }

    /**
     * Renders the background shape into a bitmap at the element's current displayed size, using
     * the scene's variable bundle and a key made from the element name plus /udb. The bitmap
     * becomes the background of the main view; a null bitmap leaves the old background in place.
     */
    protected void applyBackgroundBitmap() {
        View v = getMainView();
        if (v != null) {

            SceneContext ctx = getBackgroundContext();

            Bitmap bitmap = ctx.transform(v.getContext(), getWidth(), getHeight(),
                    getSceneBundle(), getName() + "/udb");

            if (bitmap != null) {
                Context cx = v.getContext();

                Mirror.ViewBackgroundApi.setBackground(v,
                        new BitmapDrawable(cx.getResources(), bitmap));
            }
        }
    }

    public String describe(Resources rr) {
        StringBuilder sb = new StringBuilder();

        appendDescription(rr, sb);

        return sb.toString();
    }

    /**
     * Builds a multi-line summary. It starts with the name, type name and geometry in both
     * orientations (P and L, as x,y widthxheight, from the stored unscaled values). Then come the
     * parameters from index 1, since index 0 is the name, and last only the events whose task is
     * set and is not a special id. Properties elements skip the name and geometry lines.
     */
    public void appendDescription(Resources rr, StringBuilder sb) {
        int port = Scene.Orientation.Port.ordinal();
        int land = Scene.Orientation.Land.ordinal();

        if (getType() != ElementType.PROPERTIES) {

            sb.append(getName());
            sb.append('/');
            sb.append(nameFor(rr, type));

            sb.append("\n\tGeometry:\n\t\tP:");
            sb.append(xPositions[port]);
            sb.append(",");
            sb.append(yPositions[port]);
            sb.append(' ');
            sb.append(widths[port]);
            sb.append("x");
            sb.append(heights[port]);

            sb.append(" L:");
            sb.append(xPositions[land]);
            sb.append(",");
            sb.append(yPositions[land]);
            sb.append(' ');
            sb.append(widths[land]);
            sb.append("x");
            sb.append(heights[land]);
        }
        sb.append('\n');

        if (getType() != ElementType.PROPERTIES) {
            sb.append("\tContent:\n");
        }
        for (int i = 1; i < params.size(); i++) {
            sb.append("\t\t");
            sb.append(getParamLabel(rr, i));
            sb.append(": ");
            sb.append(paramText(rr, i));
            sb.append('\n');
        }

        EventType[] eventTypes = getEvents();

        boolean doneHeading = false;
        for (int i = 0; i < eventTypes.length; i++) {
            if (!isEventActiveAt(i)) continue;

            if (!doneHeading) {
                sb.append("\tEvents:\n");
                doneHeading = true;
            }

            sb.append("\t\t");
            sb.append(eventTypes[i].toString());
            sb.append(": ");
            sb.append(getTaskId(i));
            sb.append('\n');
        }
    }

    public ElementParam getParam(int i) {
        return params.get(i);
    }

    public boolean isParamSet(int i) {
        return getIntParam(i).isSet();
    }

    /**
     * Turns parameter i into display text according to its ArgTable type. Type 0 is an int, shown
     * raw when its code is at most 1000 and otherwise as an entry of getValues. Type 1 is text, 3
     * a toggle, 4 an icon and 6 a scene; any other type shows ???.
     */
    public String paramText(Resources rr, int i) {
        String val;

        switch (getParamType(i)) {
            case 0:
                if (isSimpleParam(i)) {
                    val = getIntParam(i).getString();
                } else {
                    String[] valStrings = getValues(rr, i);
                    if (valStrings == null) {
                        val = getIntParam(i).getString();
                    } else {
                        int ord = getIntParam(i).getIntValue();
                        // An ordinal outside the value list is shown as index N. With the values
                        // None and Scroll, ordinal 1 shows Scroll and ordinal 5 shows index 5.
                        if (ord >= valStrings.length || ord < 0) {
                            val = "index " + ord;
                        } else {
                            val = valStrings[ord];
                        }
                    }
                }
                break;

            case 1:
                val = getTextValue(i);
                break;

            case 3:
                val = getToggleParam(i).getDisplayText(rr);
                break;

            case 4:
                val = getActionIcon(i).getText();
                break;

            case 6:
                val =
                        getSceneParam(i).toLabel(rr);
                break;

            default:
                val = "???";
                break;
        }
        return val;
    }

    public final ElementType getType() {
        return type;
    }

    /**
     * True when ElementFilter supports filtering the event at that position in getEvents.
     */
    public boolean isOn(int flags) {
        return ElementFilter.isSupported(getEventType(flags));
    }

    /**
     * The typed accessors cast the entry at that index. Asking for the wrong kind throws
     * ClassCastException, and an index beyond params throws IndexOutOfBoundsException.
     */
    @Override
    public TextParam getTextParam(int flags) {
        return (TextParam) params.get(flags);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public ActionIcon getActionIcon(int flags) {
        return (ActionIcon) params.get(flags);
    }

    public Scene getParamScene(int flags) {
        return getSceneParam(flags).getScene();
    }

    public SceneParam getSceneParam(int flags) {
        return (SceneParam) params.get(flags);
    }

    public String getTextValue(int flags) {
        return getTextParam(flags).getText();
    }

    public void setParam(int flags, ElementParam ai) {
        params.set(flags, ai);
    }

    public void setIntValue(int flags, int i) {
        getIntParam(flags).setValue(i);
    }

    public void setBoolValue(int flags, boolean b) {
        getToggleParam(flags).setValue(b);
    }

    public void setSceneValue(int flags, Scene s) {
        getSceneParam(flags).setScene(s);
    }

    public boolean isEnabledParam(int i) {
        return getToggleParam(i).isSet();
    }

    @Override
    public void setText(int paramIndex, String text) {
        setTextValue(paramIndex, text);
    }

    public void setTextValue(int i, String text) {
        getTextParam(i).setText(text);
    }

    @Override
    public IntParam getIntParam(int flags) {
        return (IntParam) params.get(flags);
    }

    @Override
    public FlagParam getFlagParam(int flags) {
        return (FlagParam) params.get(flags);
    }

    public int getIntValue(int flags) {
        return getIntParam(flags).getIntValue();
    }

    @Override
    public BooleanValue getToggleParam(int flags) {
        return (BooleanValue) params.get(flags);
    }

    /**
     * This getter and the four after it look up the argument's name in the ArgTable and pass it to
     * the ArgSpec method named in each call.
     */
    public int getParamCode(int flags) {
        return ArgSpec.getMaxValue(getArgTable().getName(flags));
    }

    public int getParamKind(int flags) {
        return ArgSpec.getDefaultValue(getArgTable().getName(flags));
    }

    public int getParamFlags(int flags) {
        return ArgSpec.getIntValue(getArgTable().getName(flags));
    }

    /**
     * paramText shows a parameter with a code at or below 1000 as its raw int; above 1000, the int
     * becomes an index into getValues.
     */
    public boolean isSimpleParam(int flags) {
        return getParamCode(flags) <= 1000;
    }

    public boolean isParamVisible(int flags) {
        return !ArgSpec.isVisible(getArgTable().getName(flags));
    }

    @Override
    public int getParamType(int flags) {
        return getArgTable().getType(flags);
    }

    public String getParamLabel(Resources rr, int flags) {
        return ResourceStrings.lookupString(rr, getArgTable().getFlags(flags));
    }

    public String getParamDescription(int flags) {
        return ArgSpec.getName(getArgTable().getName(flags));
    }

    public int getParamDefault(int flags) {
        return ArgSpec.getVersion(getArgTable().getName(flags));
    }

    @Override
    public int getParamCount() {
        return getArgTable().getCount();
    }

    /**
     * Discards the current values and rebuilds the defaults from the ArgTable, so all parameter
     * content, including the name at index 0, is lost.
     */
    public void reloadParams() {
        params.clear();
        getArgTable().createArgs(params);
    }

    /**
     * Bit 2 of the runtime stateFlags; it is not saved.
     */
    public boolean isLocked() {
        return (stateFlags & 2) > 0;
    }

    public void setLocked(boolean b) {
        if (b) stateFlags |= 2;
        else stateFlags &= ~2;
    }

    public void toggleLocked() {
        setLocked(!isLocked());
    }

    /**
     * The bits of flags are 1 (user), 2 (pinned), 4 (visible) and 8
     * (collapsed). They are saved only when non-zero.
     */
    public boolean isPinned() {
        return (flags & 2) > 0;
    }

    public void setVisible(boolean b) {
        if (b) flags |= 4;
        else flags &= ~4;
    }

    public boolean isCollapsed() {
        return (flags & 8) > 0;
    }

    public void setCollapsed(boolean b) {
        if (b) flags |= 8;
        else flags &= ~8;
    }

    /**
     * Bit 4 of stateFlags. hasErrors reads it, and through that the warning badge in
     * updateWithContext.
     */
    public void setErrorFlag(boolean b) {
        if (b) stateFlags |= 4;
        else stateFlags &= ~4;
    }

    /**
     * Flips bit 2, the pinned bit, through setFlagTwo.
     */
    public void togglePinned() {
        setFlagTwo(!isPinned());
    }

    public abstract SceneElement copy(boolean complete);

    /**
     * Writes the geometry as the eight-value geom string that the unpacking constructor parses,
     * then the flags and background, then the filters and tasks for each event, and last the
     * parameters through the ArgTable. Properties elements write only events and parameters.
     */
    public void saveTo(PackedObject p, int version) {
        if (getType() != ElementType.PROPERTIES) {
            String geomString =
                    String.valueOf(xPositions[0]) + "," +
                            String.valueOf(yPositions[0]) + "," +
                            String.valueOf(widths[0]) + "," +
                            String.valueOf(heights[0]) + "," +
                            String.valueOf(xPositions[1]) + "," +
                            String.valueOf(yPositions[1]) + "," +
                            String.valueOf(widths[1]) + "," +
                            String.valueOf(heights[1]);

            p.putString("geom", geomString);

            if (flags > 0) p.putInt("flags", flags);

            if (background != null) {
                p.putObject("background", background.toPacked(version));
            }
        }

        EventType[] eventTypes = getEvents();
        for (int i = 0; i < eventTypes.length; i++) {
            // A filter is kept when it does not pass everything through, or when its event has a
            // task. A pass-through filter on an unbound event is dropped.
            if (hasFilterAt(i) &&
                    (!filters[i].passesThrough() || hasTaskAt(i))) {
                p.putObject(PackedObject.appendIndex("filter", i),
                        filters[i].toPackedObject(0));
            }
            // Tasks are written under the lowercase key, such as clickTask, which the unpacking
            // constructor accepts along with ClickTask. Unbound slots holding -1 are not written,
            // and they read back as -1.
            if (hasTaskAt(i)) {
                p.putInt(eventTypes[i].toString().toLowerCase() + "Task",
                        taskIds[i]);
            }
        }

        getArgTable().packArgs(p, params, version);
    }

    public abstract View getView();

    /**
     * Index into getEvents; an index past the end of the list throws
     * ArrayIndexOutOfBoundsException.
     */
    public EventType getEventType(int flags) {
        return getEvents()[flags];
    }

    /**
     * A linear scan with no end check. evType must be in getEvents; otherwise the loop runs off
     * the array and throws ArrayIndexOutOfBoundsException. With duplicate events, the first
     * position wins.
     */
    protected int indexOfEvent(EventType evType) {
        int evIndex = 0;
        EventType[] eventList = getEvents();

        for (; eventList[evIndex] != evType; evIndex++) ;

        return evIndex;
    }

    public void setEventTask(EventType evType, int newID) {
        setTaskId(indexOfEvent(evType), newID);
    }

    public void setTaskId(int i, int id) {
        taskIds[i] = id;
    }

    /**
     * A task counts here only when it is set and is not one of the special ids recognised by
     * Scene.isSpecialTaskId, whereas isEventTaskActive counts special ids too.
     */
    public boolean hasEventTaskFor(EventType evType) {
        return isEventTaskActive(evType) &&
                !Scene.isSpecialTaskId(getTaskIdFor(evType));
    }

    public boolean isEventActiveAt(int i) {
        return hasEventTaskFor(getEventType(i));
    }

    public boolean isEventTaskActive(EventType evType) {
        return hasTaskAt(indexOfEvent(evType));
    }

    public boolean hasTaskAt(int i) {
        return taskIds[i] != -1;
    }

    public int getTaskId(int i) {
        return taskIds[i];
    }

    public int getTaskIdFor(EventType evtType) {
        return getTaskId(indexOfEvent(evtType));
    }

    public abstract EventType[] getEvents();

    /**
     * The name is the text of parameter 0.
     */
    @Override
    public String getName() {
        return getTextValue(0);
    }

    public void setName(String newName) {
        setTextValue(0, newName);
    }

    /**
     * Valid means width and height above 0, and x and y at least 0, in the current orientation.
     * The -1 unset values fail these checks.
     */
    public boolean isValid() {
        return isValidIn(orientation);
    }

    public boolean hasSizeIn(Scene.Orientation o) {
        return hasWidthIn(o) && hasHeightIn(o);
    }

    public boolean hasHeight() {
        return hasHeightIn(orientation);
    }

    public boolean hasHeightIn(Scene.Orientation o) {
        return getHeightIn(o) > 0;
    }

    public boolean hasWidth() {
        return hasWidthIn(orientation);
    }

    public boolean hasWidthIn(Scene.Orientation o) {
        return getWidthIn(o) > 0;
    }

    public boolean hasY() {
        return hasYIn(orientation);
    }

    public boolean hasYIn(Scene.Orientation o) {
        return getYIn(o) >= 0;
    }

    public boolean hasX() {
        return hasXIn(orientation);
    }

    public boolean hasXIn(Scene.Orientation o) {
        return getXIn(o) >= 0;
    }

    public boolean hasPositionIn(Scene.Orientation o) {
        return hasXIn(o) && hasYIn(o);
    }

    boolean isValidIn(Scene.Orientation o) {
        return hasSizeIn(o) && hasPositionIn(o);
    }

    // stored geometry is unscaled
    public final void setYIn(Scene.Orientation o, int y) {
        yPositions[o.ordinal()] = scaleDown(y);
    }

    public final void setXIn(Scene.Orientation o, int x) {
        xPositions[o.ordinal()] = scaleDown(x);
    }

    public final void setHeightIn(Scene.Orientation o, int h) {
        heights[o.ordinal()] = scaleDown(h);
    }

    public final void setWidthIn(Scene.Orientation o, int w) {
        widths[o.ordinal()] = scaleDown(w);
    }

    public final int getXIn(Scene.Orientation o) {
        return scaleUp(xPositions[o.ordinal()]);
    }

    public final int getYIn(Scene.Orientation o) {
        return scaleUp(yPositions[o.ordinal()]);
    }

    /**
     * Scales the current orientation's box with separate x and y factors, truncating each result.
     * With factors 0.5 and 2, a box at 100,40 sized 300x50 becomes one at 50,80 sized 150x100. The
     * getters and setters apply scale, so the factors act on displayed values.
     */
    public void scaleBounds(double xFactor, double yFactor) {
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        setX((int) (getX() * xFactor));
        setY((int) (getY() * yFactor));
        setWidth((int) (getWidth() * xFactor));
        setHeight((int) (getHeight() * yFactor));
        Logger.d("SE",
                getName() + ": scale bounds: xm " + xFactor + " ym " + yFactor + " old: " + oldWidth + "x" + oldHeight
                        + " new: " + getWidth() + "x" + getHeight());
    }

    /**
     * Scales one orientation's box by a single factor, truncating each value. List and spinner
     * data sources are scaled too unless skipItems is set; then onScale lets subclasses react.
     */
    public void scaleIn(Scene.Orientation o, float factor, boolean skipItems) {
        setHeightIn(o, (int) (getHeightIn(o) * factor));
        setWidthIn(o, (int) (getWidthIn(o) * factor));
        setXIn(o, (int) (getXIn(o) * factor));
        setYIn(o, (int) (getYIn(o) * factor));
        if (!skipItems && isListOrSpinner()) {
            ((TaskedElement) this).getDataSource().scaleIn(orientation, factor, skipItems);
        }
        onScale(o, factor);
    }

    public final int getX() {
        return getXIn(orientation);
    }

    public final void setX(int x) {
        setXIn(orientation, x);
    }

    public final int getY() {
        return getYIn(orientation);
    }

    public final void setY(int y) {
        setYIn(orientation, y);
    }

    public final int getRight() {
        return getX() + getWidth();
    }

    public final int getBottom() {
        return getY() + getHeight();
    }

    public final int getBottomIn(Scene.Orientation o) {
        return getYIn(o) + getHeightIn(o);
    }

    public final int getWidth() {
        return getWidthIn(orientation);
    }

    public final void setWidth(int w) {
        setWidthIn(orientation, w);
    }

    public final int getHeight() {
        return getHeightIn(orientation);
    }

    public final void setHeight(int h) {
        setHeightIn(orientation, h);
    }

    public final int getWidthIn(Scene.Orientation o) {
        return scaleUp(widths[o.ordinal()]);
    }

    public final int getHeightIn(Scene.Orientation o) {
        return scaleUp(heights[o.ordinal()]);
    }

    public final boolean isVisible() {
        return (flags & 4) > 0;
    }

    /**
     * Bit 1 of stateFlags.
     */
    public boolean isMarked() {
        return (stateFlags & 1) > 0;
    }

    /**
     * True when any of the given bits is set in stateFlags, not necessarily all of them.
     */
    protected boolean hasStateFlag(int field) {
        return (field & stateFlags) > 0;
    }

    protected void clearStateFlag(int field) {
        stateFlags &= ~field;
    }

    protected void setStateFlag(int field) {
        stateFlags |= field;
    }

    public void setFrameColour(int c) {
        if (frameLayout != null) {
            frameLayout.setFrameColour(c);
            frameLayout.invalidate();
        }
    }

    /**
     * Maps and text edits report false; every other type, PROPERTIES included, reports true.
     */
    public boolean isResizable() {
        ElementType et = getType();
        return
                et != ElementType.MAP &&
                        et != ElementType.TEXTEDIT;
    }

    /**
     * Unlike getRect, this uses the stored values without applying scale. With scale 2 and a
     * stored x of 50, getRect gives a left of 100 but this gives 50.
     */
    public Rect getBoundsRect() {
        int[] xs = xPositions;
        int[] ys = yPositions;
        int oi = orientation.ordinal();
        int x = xs[oi];
        int y = ys[oi];
        return new Rect(
                x,
                y,
                x + widths[oi],
                y + heights[oi]
        );
    }

    public Rect getRect() {
        return new Rect(getX(), getY(), getRight(), getBottom());
    }

    public void setRect(Rect r) {
        setX(r.left);
        setY(r.top);
        setWidth(r.right - r.left);
        setHeight(r.bottom - r.top);
    }

    /**
     * Rect.intersects with a zero-size rectangle uses strict comparisons, so a point lying exactly
     * on any edge of the element is not counted as inside.
     */
    public boolean containsPoint(int x, int y) {
        return getRect().intersects(x, y, x, y);
    }

    public boolean hasFrameLayout() {
        return frameLayout != null;
    }

    /**
     * Creates a wrap-content frame drawn as a 6-wide outline of short square dots; updateLayout
     * later sizes and places it like the element.
     */
    protected void createFrame(Context ctx) {
        frameLayout = new MyRelativeLayout(ctx);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(lp);

        frameLayout.setFrame(true);
        frameLayout.setFrameWidth(6);
        frameLayout.setFrameStyle(MyRelativeLayout.FrameStyle.ShortSquareDots);
    }

    public abstract View createView(Context ctx, int style);

    protected abstract void onUpdate(Context ctx,
                                     TaskerDataStore taskContext,
                                     int flags);

    /**
     * Subclasses return true to have setupView wrap their view in a ScrollView.
     */
    protected boolean allowsScroll() {
        return false;
    }

    /**
     * Creates or replaces the element's views. Linked text and linked web elements keep the
     * caller's context; the others get a theme wrapper over the application context built from
     * displayStyleId. The display is rebuilt when shouldReplaceView says so, and always for linked
     * web, where the old web view is handed on for reuse. Flag bit 2 skips web setup and the
     * scroll view; bit 4 asks for the editor frame.
     */
    protected void setupView(Context ctx,
                             int displayStyleId,
                             int flags) {

        Context viewContext;

        boolean isWebLink = isWeb() && ((WebElement) this).isWebLinked();

        boolean isLinked = getType() == ElementType.TEXT ?
                ((TextElement) this).getTextFormat() == TextElement.TextFormat.PlainTextLinked :
                isWebLink;

        if (!isLinked) {
            viewContext = new ContextThemeWrapper(ctx.getApplicationContext(), displayStyleId);
        } else {
            viewContext = ctx;
        }

        if (isWebLink || shouldReplaceView(display, flags)) {
            View oldDisplay = display;

            display = createView(viewContext, flags);

            if (display != null) {
                // Captures the natural padding of the new view, stored as left, right, top,
                // bottom, before applyPadding overwrites it. Buttons later derive their vertical
                // padding from these values.
                paddings[0] = display.getPaddingLeft();
                paddings[1] = display.getPaddingRight();
                paddings[2] = display.getPaddingTop();
                paddings[3] = display.getPaddingBottom();
            }

            if (oldDisplay != null && isWebLink) {
                ((WebElement) this).reuseWebView((MyWebView) oldDisplay, (MyWebView) display);
            }
        }

        if ((flags & 2) == 0) {
            if (isWeb()) ((WebElement) this).initWeb(ctx);
            if (allowsScroll()) createScrollView(viewContext);
        }

        // The frame is built only when bit 4 is set and there is no frame yet or bit 8 forces a
        // replacement.
        if ((flags & 4) > 0 && shouldReplaceView(frameLayout, flags)) {
            createFrame(viewContext);
        }
    }

    /**
     * Replace when there is no view yet, when bit 8 is set, or, for text and buttons, when bit 2
     * is set.
     */
    protected boolean shouldReplaceView(View view, int flags) {
        return view == null ||
                ((isType(ElementType.TEXT) || isType(ElementType.BUTTON)) &&
                        (flags & 2) > 0) ||
                (flags & 8) > 0;
    }

    /**
     * Sliders get 20 density-scaled pixels on the sides. Buttons get scaleUp(8) on the sides and,
     * when the natural top padding was smaller than the bottom, only the difference at the bottom;
     * for example top 4 and bottom 10 give 0 and 6. Otherwise buttons get the side value all
     * round. Text gets scaleUp of 6 plus the density-scaled background stroke. Other types with a
     * background get the stroke width, and the rest get zero.
     */
    private void applyPadding(View v) {
        int left, top, bottom, right;
        top = bottom = left = right = 0;

        if (getType() == ElementType.SLIDER) {
            left = right = AppUtil.scaleToDensity(20);
        } else if (getType() == ElementType.BUTTON) {
            left = right = scaleUp(8);

            if (paddings[2] < paddings[3]) {
                top = 0;
                bottom = paddings[3] - paddings[2];
            } else {
                top = bottom = left;
            }
        } else if (getType() == ElementType.TEXT) {
            int pad = 6;

            if (hasBackground()) pad += AppUtil.scaleToDensity(getBackgroundContext().getStrokeWidth());

            left = top = right = bottom = scaleUp(pad);
        } else if (hasBackground()) {
            top = bottom = left = right = AppUtil.scaleToDensity(getBackgroundContext().getStrokeWidth());
        }

        v.setPadding(left, top, right, bottom);
    }

    /**
     * Sizes the view to the element's displayed width and height, and places it through left and
     * top margins inside a RelativeLayout parent.
     */
    private void applyLayout(View view) {
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(getWidth(),
                        getHeight());

        lp.setMargins(getX(), getY(), 0, 0);

        view.setLayoutParams(lp);
    }

    public void setDisplayStatic(boolean staticDisplay) {
        setStaticDisplay(getDisplay(), staticDisplay);
    }

    public ViewGroup getFrameLayout() {
        return frameLayout;
    }

    /**
     * Runs updateWithContext later on the view's thread through View.post, with the active data
     * store and flags 0. A NullPointerException during that run is logged rather than thrown.
     */
    public void postUpdateUi(final Context ctx, final Bundle bundle) {
        if (hasDisplay()) {
            final SceneElement element = this;
            getView().post(() -> element.updateUi(ctx, bundle));
        }
    }

    private void updateUi(Context ctx, Bundle bundle) {
        if (hasDisplay()) {
            Logger.d("SE", "udcui");
            try {
                updateWithContext(ctx, TaskerDataStore.getActiveData(ctx), 0, bundle);
            } catch (NullPointerException e) {
                Logger.d("SE", "udcui", e);
            }
            Logger.d("SE", "udcui-done");
        }
    }

    /**
     * The same posted pattern, for the layout refresh done by updateGui.
     */
    public void postUpdateGui() {
        if (hasDisplay())
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Logger.d("SE", "udgui");
                    try {
                        updateGui();
                    } catch (NullPointerException e) {
                        Logger.d("SE", "udgui", e);
                    }
                    Logger.d("SE", "udgui-done");
                }
            });
    }

    /**
     * Built only once. The current view is added to a viewport-filling ScrollView at match-parent
     * size, so that view must not already have a parent.
     */
    protected void createScrollView(Context ctx) {
        if (scrollView == null) {
            scrollView = new ScrollView(ctx);
            scrollView.setFillViewport(true);

            scrollView.addView(getView(),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean hasScrollView() {
        return scrollView != null;
    }

    protected void updateGui() {
        updateLayout(true);
    }

    /**
     * Lays out the frame first, then the scroll view if present or else the display, then pads the
     * display and updates the list column count. With neither a display nor a scroll view, it
     * returns early, logging only when logIt is set.
     */
    public void updateLayout(boolean logIt) {
        if (hasFrameLayout()) {
            applyLayout(frameLayout);
        }
        if (hasScrollView()) {
            applyLayout(scrollView);
        } else if (!hasDisplay()) {
            Logger.logConditional("SE", logIt, "udg: no display");
            return;
        } else {
            applyLayout(display);
        }
        if (hasDisplay()) {
            applyPadding(display);
        }
        if (isList()) {
            asList().updateColumnCount("udg");
        }
    }

    /**
     * Based on getView, which subclasses implement, not directly on the display field.
     */
    public boolean hasDisplay() {
        return getView() != null;
    }

    public int getEventCount() {
        return getEvents().length;
    }

    public void setSceneMode(Scene.SceneMode sceneMode) {
        this.sceneMode = sceneMode;
    }

    /**
     * Installs a touch listener only when a stroke filter exists or taps are wanted. The listener
     * tells taps, long presses and strokes apart by duration and movement.
     */
    protected void setStrokeHandler(
            final View display,
            final EventFilterList elementFilters,
            final ElementEventListener eventListener,
            final boolean swipePassthrough,
            final boolean hasTaps
    ) {
        final boolean hasStroke = elementFilters.hasEvent(EventType.Stroke);

        if (display == null) {
            Logger.e("SE", "setStrokeHandler: null display, type " + getType());

        } else if (hasStroke || hasTaps) {

            // taps are detected here too so that stroke and click events can coexist
            display.setOnTouchListener(new View.OnTouchListener() {
                // State for one gesture. The value -1 marks that no down event was seen, so an up
                // event without a down is ignored.
                long downTime;
                float downX = -1;
                float downY = -1;
                boolean moved = false;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean retVal;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            retVal = false;

                            downX = event.getX();
                            downY = event.getY();
                            downTime = System.currentTimeMillis();

                            // Matches exact classes only, so subclasses of these views are
                            // excluded. Returning true for the down event keeps the following move
                            // and up events coming to this listener, which Android delivers only
                            // when the down event is consumed. With swipePassthrough set, the
                            // event is left to the view.
                            if ((view.getClass() == TextView.class ||
                                    view.getClass() == ImageView.class ||
                                    view.getClass() == MyVideoView.class) &&
                                    !swipePassthrough) {
                                retVal = true;
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            float xd = event.getX() - downX;
                            // reverse y (up gives +ve pos)
                            float yd = downY - event.getY();

                            // For example, a release after 150 ms with no move over 20 pixels is a
                            // click, and one after 600 ms is a long click. Slower or moved
                            // gestures go to the stroke filter, which fires Stroke with length and
                            // direction only when it matches the deltas.
                            if (downX != -1 && downY != -1) {
                                float durMs = System.currentTimeMillis() - downTime;

                                if (hasTaps && !moved && durMs < 200) {
                                    display.performClick();

                                } else if (hasTaps && !moved && durMs < 1000) {
                                    display.performLongClick();

                                } else if (hasStroke) {
                                    StrokeFilter sf =
                                            (StrokeFilter) elementFilters.getFilter(EventType.Stroke);
                                    if (sf != null && sf.matches(xd, yd)) {
                                        fireEvent(eventListener, EventType.Stroke,
                                                new EventExtra("%stroke_len",
                                                        sf.getDistance(xd, yd)),
                                                new EventExtra("%stroke_dir",
                                                        sf.getDirection(xd, yd).toString()));
                                    }
                                }
                            }

                            // Resets for the next gesture; returning false leaves the view's
                            // normal handling in place.
                            moved = false;
                            downX = downY = -1;
                            retVal = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float xmd = event.getX() - downX;
                            float ymd = downY - event.getY();

                            // Moving more than 20 pixels on either axis at any point during the
                            // gesture marks it as moved, even if the finger returns to the start.
                            if (Math.abs(xmd) > 20 || Math.abs(ymd) > 20) {
                                moved = true;
                            }

                            retVal = false;
                            break;

                        default:
                            retVal = false;
                            break;
                    }

                    return retVal;
                }
            });
        }
    }

    /**
     * Binds click and long-click listeners only for events in the filter list, and returns whether
     * either was bound. When there is no LongClick event, the view is made not long-clickable.
     * Each handler starts the fake-click effect before firing its event.
     */
    protected boolean setClickHandler(final View display,
                                      final EventFilterList elementFilters,
                                      final ElementEventListener eventListener) {
        boolean set = false;

        if (display == null) {
            Logger.e("SE", "setClickHandler: null display, type " + getType());

        } else {
            if (elementFilters.hasEvent(EventType.Click)) {
                display.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        simulateClick(display);
                        fireEvent(eventListener, EventType.Click);
                    }
                });

                set = true;
            }

            if (elementFilters.hasEvent(EventType.LongClick)) {
                display.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        simulateClick(display);
                        fireEvent(eventListener, EventType.LongClick);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                set = true;
            } else {
                display.setLongClickable(false);
            }
        }

        return set;
    }

    /**
     * Schedules onFakeClickEnd 130 ms later on the view, only for subclasses whose
     * supportsFakeClick returns true. Only NullPointerException is caught inside the delayed run.
     */
    private void simulateClick(View display) {
        final long l = System.currentTimeMillis();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.d("SE", getName() + ": do fakeClickEnd elapsed " +
                        (System.currentTimeMillis() - l));
                try {
                    onFakeClickEnd();
                } catch (NullPointerException e) {
                    Logger.d("SE", "fce", e);
                }
                Logger.d("SE", "fce-done");
            }
        };

        Logger.d("SE", getName() + " " + getType() + ": fakeClickStart");

        if (supportsFakeClick()) {
            Logger.d("SE", getName() + ": post fakeEnd");
            display.postDelayed(r, 130);
        }
    }

    protected boolean supportsFakeClick() {
        return false;
    }

    protected void onFakeClickEnd() {

    }

    /**
     * Moves the element to 0,0 in the current orientation as well as sizing it.
     */
    public void setSize(int w, int h) {
        setRect(new Rect(0, 0, w, h));
    }

    /**
     * Integer centring: in a 1000 by 600 area, a 300 by 100 element goes to 350,250. An element
     * larger than the area gets a negative position.
     */
    public void centerIn(int w, int h) {
        setX((w - getWidth()) / 2);
        setY((h - getHeight()) / 2);
    }

    /**
     * Only these ten types count; BUTTON, MAP, DOODLE, the shapes, SPINNER, TOGGLE and PROPERTIES
     * report false.
     */
    public boolean hasInteractiveContent() {
        switch (getType()) {
            case CHECKBOX:
            case VIDEO:
            case SWITCH:
            case LIST:
            case TEXTEDIT:
            case IMAGE:
            case TEXT:
            case SLIDER:
            case PICKER:
            case WEB:
                return true;
            default:
                return false;
        }
    }

    public void setOrientation(Scene.Orientation o) {
        orientation = o;
    }

    /**
     * Copies through getters and setters, so values are converted from the other element's scale
     * to this one's. With a scale of 2 there and 1 here, a stored width of 50 there becomes 100
     * here.
     */
    public void copyBoundsFrom(SceneElement e) {
        for (Scene.Orientation o : Scene.Orientation.values()) {
            setWidthIn(o, e.getWidthIn(o));
            setHeightIn(o, e.getHeightIn(o));

            setXIn(o, e.getXIn(o));
            setYIn(o, e.getYIn(o));
        }
    }

    public void copyBounds(Scene.Orientation srcOrientation, Scene.Orientation destOrientation) {
        setWidthIn(destOrientation, getWidthIn(srcOrientation));
        setHeightIn(destOrientation, getHeightIn(srcOrientation));
        setXIn(destOrientation, getXIn(srcOrientation));
        setYIn(destOrientation, getYIn(srcOrientation));
    }

    /**
     * Pulls the element back inside the scene, shrinking it only when moving is not enough. With a
     * scene width of 1000, x 900 and width 300 give an overshoot of 200, so x becomes 700. With x
     * 100 and width 1200, the overshoot of 300 exceeds x, so x becomes 0 and width 1000. The
     * vertical case works the same way.
     */
    public void fitInsideScene(int sw, int sh) {
        int over = getRight() - sw;
        if (over > 0) {
            if (over > getX()) {
                int dx = over - getX();
                setX(0);
                setWidth(getWidth() - dx);
            } else {
                setX(getX() - over);
            }
            Logger.d("SE", "fitInsideScene: element off scene right, adjusted bounds, now " + getRect().toShortString());
        }

        over = getBottom() - sh;
        if (over > 0) {
            if (over > getY()) {
                int dy = over - getY();
                setY(0);
                setHeight(getHeight() - dy);
            } else {
                setY(getY() - over);
            }

            Logger.d("SE", "fitInsideScene: element off scene bottom, adjusted bounds, now " + getRect().toShortString());
        }
    }

    /**
     * Returns the previous scale so a caller can restore it. Stored geometry is unchanged, so
     * displayed values change at once. The scale must stay non-zero, because scaleDown divides by
     * it.
     */
    public double swapScale(double newScale) {
        double oldScale = scale;
        scale = newScale;
        return oldScale;
    }

    public void onScale(Scene.Orientation orientation, float scale) {

    }

    public abstract void bindHandlers(ElementEventListener listener, EventFilterList elementFilters);

    public double setScaleValue(double newScale) {
        return swapScale(newScale);
    }

    /**
     * Both conversions truncate toward zero, so a round trip can lose a pixel. With scale 1.5,
     * setting 101 stores 67, which reads back as 100.
     */
    protected int scaleUp(int i) {
        return (int) (scale * i);
    }

    public int scaleDown(int i) {
        return (int) (i / scale);
    }

    /**
     * Properties elements have no display but still get their handlers bound.
     */
    public void setHandler(ElementEventListener listener, EventFilterList filters) {
        if (display == null && getType() != ElementType.PROPERTIES) {
            Logger.e("SE", "setHandler: no display");
        } else {
            bindHandlers(listener, filters);
        }
    }

    /**
     * Collects the events that have a task or a stored filter and binds them through setHandler.
     * The filter passed for an event with a task but no stored filter is null.
     */
    public void setAllHandlers(ElementEventListener listener) {
        EventFilterList filterList = new EventFilterList();

        for (EventType type : getEvents()) {

            int index = indexOfEvent(type);

            if (taskIds[index] != -1 || filters[index] != null) {
                filterList.addFilter(type, filters[index]);
            }
        }

        setHandler(listener, filterList);
    }

    /**
     * True when any event with a task set, special ids included, is one of interactiveEvents.
     */
    public boolean hasInteractiveEvent() {

        for (EventType ev : getEvents()) {
            int index = indexOfEvent(ev);

            if (taskIds[index] != -1) {
                for (EventType e : interactiveEvents) {
                    if (ev == e) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    protected void fireEvent(ElementEventListener eventListener,
                             EventType eventType, EventExtra... extraList) {

        fireEventWith(eventListener, eventType, null, extraList);
    }

    /**
     * Extras are passed in this order: the caller's extras, then %event_type, %element_name and
     * %element_type. The task id is -1 when the event has no task, and a null listener means
     * nothing is sent.
     */
    protected void fireEventWith(ElementEventListener eventListener,
                                 EventType eventType, Action[] ongoingEvents, EventExtra... extraList) {

        if (eventListener != null) {
            int taskID = getTaskIdFor(eventType);

            ArrayList<EventExtra> ecs = new ArrayList<EventExtra>();
            for (EventExtra e : extraList) ecs.add(e);

            ecs.add(new EventExtra("%event_type", eventType.toString()));
            ecs.add(new EventExtra("%element_name", getName()));
            ecs.add(new EventExtra("%element_type", getType().toString()));

            eventListener.onEvent(eventType, taskID, ongoingEvents, ecs);
        }
    }

    public boolean hasFilterFor(EventType eventType) {
        return hasFilterAt(indexOfEvent(eventType));
    }

    public boolean hasFilterAt(int i) {
        return filters[i] != null;
    }

    public void setFilterAt(int flags, ElementFilter f) {
        filters[flags] = f;
    }

    public ElementFilter getFilterFor(EventType eventType) {
        return getFilterAt(indexOfEvent(eventType));
    }

    /**
     * When no filter is stored, a fresh default filter for the event type is returned but not
     * kept, so changes to it are lost unless set back with setFilterAt.
     */
    public ElementFilter getFilterAt(int i) {
        if (filters[i] == null) {
            return ElementFilter.createFilter(getEventType(i));
        } else {
            return filters[i];
        }
    }

    /**
     * Common keys come first, then the event's own. For Stroke on a button, the list is
     * %scene_name, %element_name, %element_type, %event_type, %stroke_len, %stroke_dir.
     */
    public List<String> getParamKeys(EventType ev) {
        List<String> out = new ArrayList<String>();

        String[] pks = isProperties() ? propertiesParamKeys : defaultParamKeys;

        for (String pk : pks) out.add(pk);
        for (String pk : eventParamKeys[ev.ordinal()]) out.add(pk);

        return out;
    }

    public List<String> getParamKeysAt(int flags) {
        return getParamKeys(getEventType(flags));
    }

    /**
     * Adds references for the tasks bound to active events, then the type's own dependencies. A
     * null set is replaced by a new one, and the set is returned either way.
     */
    public Set<ItemRef> collectTasks(PackageManager pm, Set<ItemRef> taskIdsSet) {
        if (taskIdsSet == null) taskIdsSet = new HashSet<ItemRef>();

        EventType[] elTypes = getEvents();

        for (EventType elType : elTypes) {
            int flags = indexOfEvent(elType);
            if (isEventActiveAt(flags)) {
                taskIdsSet.add(new ItemRef(ProjectContext.ItemKind.Task, taskIds[flags]));
            }
        }

        switch (getType()) {
            case BUTTON:
                ((ButtonElement) this).collectDependencies(pm, taskIdsSet);
                break;
            case SPINNER:
            case LIST:
                asTasked().resolveItems(pm, taskIdsSet);
                break;

            case IMAGE:
                ((ImageElement) this).collectDependencies(pm, taskIdsSet);
                break;

            case VIDEO:
                ((VideoElement) this).addFiles(pm, taskIdsSet);
                break;

            case SLIDER:
                ((SliderElement) this).addFiles(pm, taskIdsSet);
                break;

            case PROPERTIES:
                ((PropertiesElement) this).collectIds(taskIdsSet);
                asListItems().resolveItems(pm, taskIdsSet);
                break;

            default:
                break;
        }

        return taskIdsSet;
    }

    /**
     * Unbinds every event slot that points at the given task id.
     */
    public void clearTaskId(int id) {

        for (EventType eventType : getEvents()) {
            int flags = indexOfEvent(eventType);
            if (taskIds[flags] == id) {
                taskIds[flags] = -1;
            }
        }
    }

    public boolean hasErrors() {
        return (stateFlags & 4) > 0;
    }

    /**
     * Clears the error flag, then sets it if any collected reference is unavailable, or otherwise
     * if any bound task present in the store reports usesPermission. It stops at the first hit.
     */
    public void validate(String errorType, PackageManager pm, TaskerDataStore taskContext) {
        setErrorFlag(false);

        Set<ItemRef> ids = collectTasks(pm, null);
        for (ItemRef iid : ids) {
            if (!iid.isAvailable(pm, taskContext, null)) {
                setErrorFlag(true);
                break;
            }
        }

        if (!hasErrors()) {
            for (int eventIndex = 0; eventIndex < getEventCount(); eventIndex++) {
                if (hasTaskAt(eventIndex)) {
                    int taskId = getTaskId(eventIndex);
                    if (taskContext.hasId(taskId)) {
                        Task t = taskContext.getTask(taskId);

                        if (t.usesPermission((Context) null)) {
                            setErrorFlag(true);

                            return;
                        }
                    }
                }
            }
        }
    }

    public View getMainView() {
        return (scrollView != null) ? scrollView : getView();
    }

    /**
     * Unbinds and drops the scroll view, display and frame in that order, then the background's
     * views. setupView must run again before the element is shown.
     */
    public void detachViews() {
        if (scrollView != null) {
            MyActivity.unbindView(scrollView, false);
            scrollView = null;
        }

        if (display != null) {
            MyActivity.unbindView(display, false);
            display = null;
        }

        if (frameLayout != null) {
            MyActivity.unbindView(frameLayout, false);
            frameLayout = null;
        }

        if (hasBackground()) {
            getBackground().detachViews();
        }
    }

    /**
     * The main view is added before the frame, so the frame is drawn over it. Any failure, such as
     * a view that already has a parent, is logged, and it is reported through RxUtils when the
     * parent has a context.
     */
    public void addToParent(ViewGroup parentView) {
        try {
            parentView.addView(getMainView());
            if (hasFrameLayout()) {
                parentView.addView(frameLayout);
            }
        } catch (Throwable t) {
            Logger.d("SE", "Can't add to parent", t);
            if (parentView == null) return;
            Context ctx = parentView.getContext();
            if (ctx == null) return;
            RxUtils.report(ctx, t);
        }
    }

    public abstract PackedObject toPacked(int version);

    /** The name Describable gives toPacked; the element types implement Describable. */
    public PackedObject toPackedObject(int version) { return toPacked(version); }

    public boolean isTextualType() {
        return isTextual(getType());
    }

    public void setUserFlag() {
        flags |= 1;
    }

    public boolean isUserFlagSet() {
        return (flags & 1) > 0;
    }

    public boolean isShapeType() {
        return isShape(type);
    }

    public void setBackgroundStyle(SceneContext ctx) {
        background = new RectElement(ctx);
    }

    /**
     * Created on demand with an empty name. Calling this or getBackgroundContext makes
     * hasBackground true from then on.
     */
    public RectElement getBackground() {
        if (background == null) {
            background = new RectElement();
            background.setName2("");
        }
        return background;
    }

    public SceneContext getBackgroundContext() {
        return getBackground().getContext();
    }

    public void setFlagTwo(boolean b) {
        if (b) flags |= 2;
        else flags &= ~2;
    }

    /**
     * This cast and the three after it are unchecked; calling one on the wrong type throws
     * ClassCastException.
     */
    public LayoutConfig asList() {
        return (LayoutConfig) this;
    }

    public TaskedElement asTasked() {
        return (TaskedElement) this;
    }

    public PropertiesElement asProperties() {
        return (PropertiesElement) this;
    }

    public ListItemsElement asListItems() {
        return (ListItemsElement) this;
    }

    public boolean isList() {
        return isType(ElementType.LIST);
    }

    public boolean isSpinner() {
        return isType(ElementType.SPINNER);
    }

    public boolean isListOrSpinner() {
        return isList() || isSpinner();
    }

    public boolean canHandle(int filterType, int role) {
        return false;
    }

    public boolean hasListItems() {
        return isListOrSpinner() || isType(ElementType.PROPERTIES);
    }

    public boolean isProperties() {
        return isType(ElementType.PROPERTIES);
    }

    public boolean isWeb() {
        return isType(ElementType.WEB);
    }

    public boolean isType(ElementType t) {
        return type == t;
    }

    public boolean matchesText(String first, String second) {
        return hasBackground() ? background.matchesText(first, second) : false;
    }

    public void collectVariables(boolean flag, Set<String> names, boolean first, boolean second) {
        TaskerVariables.collectElementVariables(this, flag, names, first, second);
    }

    /**
     * The content parameter is at index 2 for textual types and images, and at index 4 for
     * toggles; other types have none.
     */
    public boolean isContentParam(int index) {
        return isTextualType() && index == 2 || isType(ElementType.TOGGLE) && index == 4 ||
                isType(ElementType.IMAGE) && index == 2;
    }

    public boolean isDisabledElement() {
        return false;
    }

    public String getPosString() {
        return getX() + "," + getY();
    }

    public String getSizeString() {
        return getWidth() + "x" + getHeight();
    }

    /**
     * For example, LIST gives element_menu.html and BUTTON gives element_button.html.
     */
    public String getHtmlName() {
        return "element_" +
                (isList() ? "menu" : getType().toString().toLowerCase()) +
                ".html";
    }

    /**
     * Only task ids found in the map are replaced; the others stay as they are.
     */
    public void remapTaskIds(Map<Integer, Integer> idMap) {
        for (int eventIndex = 0; eventIndex < getEventCount(); eventIndex++) {
            if (hasTaskAt(eventIndex)) {
                int oldID = getTaskId(eventIndex);
                if (idMap.containsKey(oldID)) {
                    int newID = idMap.get(oldID);
                    Logger.d("SE", getName() + ": remap taskID " + oldID + " -> " + newID);
                    setTaskId(eventIndex, newID);
                }
            }
        }
    }

    /**
     * With useRunnable, the change is posted to the view's queue; otherwise it runs at once.
     * getView must not return null when posting.
     */
    public void requestFocus(boolean useRunnable, final boolean requestFocus) {
        if (useRunnable) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyFocus(requestFocus);
                    } catch (NullPointerException e) {
                        Logger.d("SE", "requestDisplayFocus", e);
                    }
                }
            });
        } else applyFocus(requestFocus);
    }

    /**
     * Turning focusable off and then on again drops any focus the view holds, while leaving it
     * focusable.
     */
    private void applyFocus(boolean requestFocus) {
        View v = getView();
        if (v != null) {
            if (requestFocus) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            } else {
                v.setFocusable(false);
                v.setFocusable(true);
            }
        }
    }

    /**
     * Gives each active event its own copy of its task. The clone gets id -1 before mergeTask, and
     * the element then takes whatever id the clone has after merging. Unknown ids are logged and
     * deleted tasks are skipped; both keep their old binding.
     */
    public void cloneTasks(TaskerDataStore taskStore) {
        for (int eventIndex = 0; eventIndex < getEventCount(); eventIndex++) {
            if (isEventActiveAt(eventIndex)) {
                int taskId = getTaskId(eventIndex);
                Task task = taskStore.getTask(taskId);
                if (task == null) {
                    Logger.e("SE", "cloneTask: skipping unknown task ID " + taskId);
                } else if (!task.isDeleted()) {
                    Task clone = task.copy();
                    clone.setId(-1);
                    taskStore.mergeTask(clone);
                    setTaskId(eventIndex, clone.getId());
                }
            }
        }
    }

    public void onAttach(Context context, Bundle varsMap) {

    }

    public void onResume() {

    }

    public void onDetach(Context context) {

    }

    protected abstract ArgTable getArgTable();

    public abstract int[] getParamCodesAll();

    public abstract String getTitle(Context ctx);

    public String getSubtitle(Resources rr) {
        return null;
    }

    public abstract String getDescription(Context ctx);

    /**
     * Blocks the calling thread, checking hasDisplay every minCheckWaitMs (or sooner if notified),
     * until a display exists or maxWaitMs has passed. Waits of 10 ms or less return at once. A
     * minCheckWaitMs of 0 waits until a notify, whatever the deadline.
     */
    public void waitForDisplay(long maxWaitMs, long minCheckWaitMs) {
        if (maxWaitMs > 10) {
            final long giveUpTime = System.currentTimeMillis() + maxWaitMs;

            if (!hasDisplay()) {
                while (!hasDisplay() &&
                        System.currentTimeMillis() < giveUpTime) {
                    synchronized (this) {
                        try {
                            wait(minCheckWaitMs);
                        } catch (Exception e) {
                            Logger.d("SE", "wait: " + getName() + " exc: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    public void onTextChange(String oldText, String newText) {

    }

    @Override
    public ActionCondition getCondition() {
        return null;
    }

    @Override
    public void setCondition(ActionCondition cond) {

    }

    public abstract String[] getValues(Resources rr, int flags);

    /**
     * True only for parameter 0 with bit 0x100 set in dynRight. For example, 0 with 0x104 gives
     * true, and 1 with 0x100 gives false.
     */
    public boolean canChangeParam(int flags, int dynRight) {
        return flags == 0 && (dynRight & 0x100) > 0;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public int getDefaultId() {
        return -1;
    }

    @Override
    public String getLabel(Context ctx) {
        return getName();
    }

    @Override
    public boolean hasExtras() {
        return false;
    }

    /**
     * Builds one search result for the element when its name or the element kind matches. It then
     * attaches as children the task matches tied to bound tasks, the parameters from index 1 whose
     * label or text matches, and matching list items. Each stage has its own exception guard, so a
     * failure keeps earlier results; a failure while matching tasks returns at once.
     */
    public ContextMatch searchFor(List<ContextMatch> tcs,
                                  Context ctx, FilterContext fc) {
        Resources rr = ctx.getResources();

        ContextMatch out = null;
        String nn = getName();

        boolean isCtxtRelevant = fc.matchesWith(rr, ContextMatch.MatchType.UserSceneElement);
        boolean isNameRelevant = fc.matchesText(nn);

        if (isNameRelevant || isCtxtRelevant) {
            out = new ContextMatch(
                    ContextMatch.MatchType.UserSceneElement,
                    nn,
                    new ActionIcon(rr, themedIconId(ctx, getType())),
                    isNameRelevant, this);
        }

        try {
            for (int eventIndex = 0; eventIndex < getEventCount(); eventIndex++) {
                if (isEventActiveAt(eventIndex)) {
                    int taskID = getTaskId(eventIndex);

                    for (ContextMatch tc : tcs) {
                        // Task results are paired with events by comparing getCount with the bound
                        // task id.
                        if (tc.getCount() == taskID) {
                            if (out == null) out = createSearchResult(ctx, fc);

                            out.addChild(tc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("SE", "search/" + (scene == null ? "?" : scene.getName()) + "/" + getName() +
                    "/misc", e);
            return out;
        }

        try {
            for (int paramIndex = 1; paramIndex < getParamCount(); paramIndex++) {
                String paramLabel = getParamLabel(rr, paramIndex);
                String paramVal = paramText(rr, paramIndex);

                if (fc.matchesText(paramLabel) ||
                        fc.matchesText(paramVal)) {
                    if (out == null) out = createSearchResult(ctx, fc);

                    out.addChild(new ContextMatch(ContextMatch.MatchType.UserSceneElementParam,
                            paramLabel + ": " + paramVal,
                            true, getParam(paramIndex)));
                }
            }

        } catch (Exception e) {
            Logger.d("SE", "search/" + (scene == null ? "?" : scene.getName()) + "/" + getName() +
                    "/" + getType() + "/params", e);
        }

        try {

            if (hasListItems()) {
                List<ContextMatch> listResults = ListItemsElement.buildListItems(rr, fc,
                        asListItems().getItems());

                if (listResults != null) {
                    if (out == null) out = createSearchResult(ctx, fc);

                    out.addChildren(listResults);
                }
            }

        } catch (Exception e) {
            Logger.d("SE", "search/" + (scene == null ? "?" : scene.getName()) + "/" + getName() +
                    "/listitems", e);
        }

        try {
            // out is never null here, because a relevant element kind already created it above.
            if (isCtxtRelevant) {
                out.typeMatch = true;
            }
        } catch (Exception e) {
            Logger.d("SE", "search/" + (scene == null ? "?" : scene.getName()) + "/" + getName() +
                    "/misc", e);
        }

        return out;
    }

    /**
     * The name was not the reason for the match, so the name flag is false; typeMatch is still set
     * when the filter matches the element kind.
     */
    private ContextMatch createSearchResult(Context ctx, FilterContext fc) {
        ContextMatch out = new ContextMatch(ContextMatch.MatchType.UserSceneElement,
                getName(),
                new ActionIcon(ctx.getResources(), themedIconId(ctx, getType())),
                false,
                this);

        if (fc.matchesWith(ctx.getResources(), ContextMatch.MatchType.UserSceneElement)) {
            out.typeMatch = true;
        }
        return out;
    }

    public Bundle getSceneBundle() {
        return scene == null ? null : scene.getBundle();
    }

    /**
     * Sets the current orientation only.
     */
    public void setWidthFromScene(Scene scene) {
        setWidth(scene.getWidth());
    }

    public void setHeightFromScene(Scene scene) {
        setHeight(scene.getHeight());
    }

    public void setSizeFromScene(Scene scene) {
        setWidthFromScene(scene);
        setHeightFromScene(scene);
    }

    /**
     * Order matters: the ordinal indexes iconIds, nameIds and paramCodes, so a new constant needs
     * an entry at the same position in each table.
     */
    public enum ElementType {
        BUTTON,
        CHECKBOX,
        IMAGE,
        TEXT,
        TEXTEDIT,
        DOODLE,
        MAP,
        LIST,
        PICKER,
        OVAL,
        RECT,
        SLIDER,
        SPINNER,
        SWITCH,
        TOGGLE,
        VIDEO,
        WEB,
        PROPERTIES
    }

    /**
     * Same order as paramLabelIds.
     */
    public enum BoundsIndex {
        Position,
        Size,
        Value,
        Visibile,
        Depth,
        MaxValue;
    }

    /**
     * The ordinal indexes eventParamKeys, so a new constant needs a row at the same position
     * there.
     */
    public enum EventType {
        Click,
        LongClick,
        ValueSelected,
        LinkClick,
        PageLoaded,
        Stroke,
        MapClick,
        MapLongClick,
        ItemClick,
        ItemLongClick,
        CheckChange,
        Key,
        IconClick,
        ItemSelected,
        FocusChange,
        Video,
        ;
    }

    /**
     * Parallel lists of events and filters. With duplicates, the first entry wins, and a filter
     * may be null. As an inner class, each list holds a reference to its element.
     */
    public class EventFilterList {
        private List<EventType> events = new ArrayList<EventType>();
        private List<ElementFilter> filters = new ArrayList<ElementFilter>();

        public EventFilterList() {
        }

        public void addFilter(EventType eventType, ElementFilter filter) {
            events.add(eventType);
            filters.add(filter);
        }

        public boolean hasEvent(EventType eventType) {
            return indexOfEvent(eventType) != -1;
        }

        private int indexOfEvent(EventType eventType) {
            int cnt = 0;
            for (EventType type : events) {
                if (type == eventType) return cnt;
                cnt++;
            }
            return -1;
        }

        /**
         * Returns null both when the event is absent, which is logged, and when the event was
         * added with a null filter.
         */
        public ElementFilter getFilter(EventType eventType) {
            ElementFilter f = null;
            int flags = indexOfEvent(eventType);

            if (flags == -1) {
                Logger.e("SE", "getFilter: no filter of type " + eventType.toString());
            } else {
                f = filters.get(flags);
            }

            return f;
        }
    }

    /**
     * taskId is -1 when the event has no task bound, and extras is the list built by
     * fireEventWith.
     */
    public interface ElementEventListener {
        public void onEvent(EventType evType, int taskId,
                            Action[] onGoingEvents, ArrayList<EventExtra> extras);
    }

}
