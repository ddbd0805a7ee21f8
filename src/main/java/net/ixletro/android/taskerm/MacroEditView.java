/*
 * Hosts the editor for one task's ordered list of actions: it picks or creates the task, shows its
 * actions in a list, and edits them through a separate activity. Constructors build the views and
 * drag helper, attachToActivity must come next to supply the activity, callback and flag bits, and
 * setTask or initTaskFromName then loads a task and builds the list adapter. Edits are launched
 * with startActivityForResult, and their results come back through handleActivityResult, which
 * inserts, replaces or appends the action and refreshes the list. The selection action mode,
 * drag-and-drop and the clipboard all change the task through the same ActionAdder, chaining its
 * Completables before refreshing. saveTask writes the task back to the data store.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.helper.ActionAdder;
import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Self-inflating editor view that owns the task's adapter, the selection action mode and the drag
 * controller, and reports results to its ParentCallback. Most methods need attachToActivity to
 * have run first, because they use the activity, the action helper and the flag bits.
 */
public class MacroEditView extends LinearLayout
						   implements View.OnClickListener,
									  ActionDragHelper.DropListener {

	private ParentCallback parentCallback;
	private Context context;
	private Task task;
	
	private TextView listHint;
	private ListView actionList;
	private ImageView addActionButton;
	private ImageView macroIcon;
	private ViewGroup listFrame;

	/**
	 * Set once an edit or icon activity is started and cleared when its result arrives; while it
	 * is set, onClick ignores the icon and add buttons so a second activity cannot be launched.
	 */
	public boolean actionPending = false;
	/**
	 * Position used by the long-press options on the empty-list hint; set to 0 there and advanced
	 * once for each pasted action.
	 */
	private int actionIndex;
	private ActionMode actionMode = null;
	/**
	 * Time that the action mode started, read by onListTouch to swallow touches during the first
	 * 300 ms.
	 */
	private long actionModeStartTime = 0;

	private ActionListAdapter macroAdapter = null;
	public ActionAdder actionHelper = null;
	private ActionDragHelper dragController;
	private Activity parentActivity;
	private SharedPreferences prefs;
			
	/**
	 * The last search text and the index it matched; repeating the same text resumes the search
	 * from one row after that index.
	 */
	private String lastSearchText = null;
	private int lastSearchIndex = -1;
	
	private int defaultIconResource = -1;
	private List<String> relevantVariableNames = null;

	private String editingScene = null;
	private ArrayList<String> sceneElements = null;
	private int titleResId = -1;
	/**
	 * Bit set read through hasFlag; attachToActivity supplies it and setFlag changes single bits.
	 */
	private int flags = 0;
	/**
	 * Static, so anything copied or cut in one editor can be pasted in any other instance until it
	 * is replaced.
	 */
	private static Action []clipboardActions = null;
	/**
	 * Passed unchanged to ImageSelect.getIntent when the task icon is tapped.
	 */
	private int taskIconImageSelectFlags = 383;

	public void setTaskIconImageSelectFlags(int taskIconImageSelectFlags) {
		this.taskIconImageSelectFlags = taskIconImageSelectFlags;
	}

	/**
	 * onPrepare runs through notifyEditStart before any change, onComplete when editing ends or a
	 * task was picked with flag 1 set, and onCancel when picking or loading a task is aborted.
	 */
	public interface ParentCallback {
		void onPrepare();
		void onComplete();
		void onCancel();
	}

	/**
	 * Both constructors call initView, so every instance has its views, listeners and drag helper
	 * before attachToActivity runs.
	 */
	public MacroEditView(Context context) {
		super(context);
		initView(context, null);
	}

	public MacroEditView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Builds the subtitle as the task name or the anonymous word; when titleResId is not -1, a
	 * prefix string and " / " come first, so prefix "Edit" and name "Alarm" give "Edit / Alarm".
	 */
	public static String taskTitle(Context context, Task macro, int titleResId) {
		String taskName;
		if ((macro.hasName()))
			taskName = macro.getName();
		else
			taskName = ResourceStrings.getFormattedString(context, R.string.word_anonymous);
		return (titleResId == -1) ? taskName :
			ResourceStrings.getFormattedString(context, titleResId) + " / " + taskName;
	}

	/**
	 * Drops every view, adapter, context and callback reference held by this view so the activity
	 * can be collected; the adapter is released and the drag helper reset before their fields are
	 * nulled.
	 */
	public void releaseResources() {
		MyActivity.unbindAllReferences(this);
		parentActivity = null;

		if (macroAdapter != null) {
			macroAdapter.release();
			macroAdapter = null;
		}

		parentCallback = null;
		context = null;
		task = null;
		listHint = null;
		actionList = null;
		addActionButton = null;
		macroIcon = null;
		listFrame = null;

		if (dragController != null) {
			dragController.reset();
			dragController = null;
		}

		prefs = null;

		if (actionHelper != null)
			actionHelper.dispose();
	}

	/**
	 * Records the start time together with the mode, because the touch guard in onListTouch
	 * measures from this moment.
	 */
	private void setInActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
		this.actionModeStartTime = System.currentTimeMillis();
	}

	public List<Integer> getSelectedActionIndices() {
		return macroAdapter.getItemIds(true);
	}

	public boolean isInActionMode() { return (actionMode != null); }
	
	private long timeSinceActionMode() {
		return System.currentTimeMillis() - actionModeStartTime;
	}

	/**
	 * Inflates the layout into this view, wires click, long-click and touch listeners, and hands
	 * the list, buttons, bars and scroll indicators to the drag helper with this view as its drop
	 * listener.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;

		this.dragController = new ActionDragHelper();

		prefs = context.getSharedPreferences(Constants.actionPreffy, Context.MODE_PRIVATE);

		LayoutInflater li = LayoutInflater.from(context);
		View rootView = li.inflate(R.layout.macroeditview, this, true);

		macroIcon = (ImageView)findViewById(R.id.icon_macro_icon);
		macroIcon.setOnClickListener(this);
		AppUtil.setLongClickCopiesRes(macroIcon, R.string.pl_icon, true);
		ThemeColours.setSelectableBackground(macroIcon);

		listFrame = (ViewGroup)findViewById(R.id.list_frame);

		listHint = (TextView)rootView.findViewById(R.id.list_hint);
		addActionButton = (ImageView)rootView.findViewById(R.id.button_add_action);
		addActionButton.setOnClickListener(this);
		AppUtil.setLongClickCopiesRes(addActionButton, R.string.pl_add, true);

		actionList = (ListView)rootView.findViewById(R.id.action_list);
		applyListMargins();

		// The click passes the row id rather than the row position to selectAction as the action
		// index.
		actionList.setOnItemClickListener((parent, v, position, id) -> onListItemClick(parent, v, position, id));

		actionList.setOnTouchListener((v, event) -> onListTouch(v, event));

		listHint.setText(ResourceStrings.getFormattedString(context, R.string.no_actions_hint_text));
		// Long-pressing the "no actions" hint opens the paste or insert choices at position 0, the
		// only place the empty list offers them.
		listHint.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				actionIndex = 0;
				performHapticFeedback();
				showActionOptions();
				return false;
			}
		});

		// Registering this as the DropListener routes drops on the bin or on a list row to onDrop.
		dragController.init(
			context,
			"MacroEditView",
			actionList, addActionButton,
			findViewById(R.id.bottom_tools),
			findViewById(R.id.bottom_bar_shadow),
			findViewById(R.id.header_bar_bottom),
			false, true,
			(ImageView)findViewById(R.id.scroll_up_indicator),
			(ImageView)findViewById(R.id.scroll_down_indicator),
			null,
			this
		);
	}

	/**
	 * Starts an edit of the clicked action, using the row id as the index.
	 */
	private void onListItemClick(AdapterView<?> parent, View v, int position1, long position) {
		selectAction((int) position, false);
	}

	private boolean onListTouch(View v, MotionEvent event) {
		// In handle mode every touch goes straight to the drag helper; otherwise a touch within
		// 300 ms of entering action mode is consumed, so a touch at 120 ms returns true without
		// reaching the drag helper.
		if (!ActionDragHelper.isHandleMode(parentActivity)) {
			// ignore list touches briefly after entering action mode
			if (isInActionMode() && timeSinceActionMode() < 300) {
				return true;
			}
		}

		return dragController.handleTouch(parentActivity, actionList, isInActionMode(), event);
	}

	/**
	 * Only records the index and opens the editor; the animate argument is not read.
	 */
	private void selectAction(int position, boolean animate) {
		actionIndex = position;
		startActionEdit(actionIndex);
	}

	private void performHapticFeedback() {
		if (AppUtil.isHapticEnabled(context))
			actionList.performHapticFeedback(
				HapticFeedbackConstants.LONG_PRESS,
				HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
			);
	}

	/**
	 * Accepts -1 as "nothing to remove" and returns; otherwise the list and empty hint are
	 * refreshed after the removal.
	 */
	private void removeAction(int position) {
		if (position == -1) return;
		getSelected().removeAction(position);
		refreshActionList();
		updateEmptyState();
	}

	/**
	 * Finishing the mode also triggers onDestroyActionMode in the listener, which clears the field
	 * and restores clickability.
	 */
	public void endActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	public void closeActionMode() {
		endActionMode();
	}

	/**
	 * Tells the parent that editing is complete.
	 */
	public void exitEdit() {
		if (parentCallback != null)
			parentCallback.onComplete();
	}

	public void setDefaultIconResource(int iconRes) {
		this.defaultIconResource = iconRes;
	}

	/**
	 * Called by the host for both request codes this view starts; it clears actionPending first,
	 * and anything other than RESULT_OK is dropped without changes.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, final Intent data) {
		actionPending = false;
		Logger.debug("MacroEditView", "oar: req: " + requestCode + " result: " + resultCode);

		final TaskerDataStore data1 = getData();

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

				// Result from the action editor; the returned "actionindex" encodes the target: at
				// least 0 replaces that action, -9999 appends, and other negatives insert at -1 -
				// value.
				case 65031: {
					notifyEditStart();
					final Bundle actionBundle = data.getBundleExtra("actisss");
					Task macro = getSelected();
					if (macro == null)
						Logger.warn("MacroEditView", "oar: null task selected");
					else if (actionBundle == null)
						Logger.warn("MacroEditView", "oar: null action bundle");
					else {
						// This local shadows the field actionIndex, so the long-press paste
						// position is left unchanged.
						int actionIndex = data.getIntExtra("actionindex", -1);

						// The new Action is built from the returned bundle; when it replaces an
						// action, copyFrom is then applied with the old action at that index
						// before the swap.
						final Action newActionO = new Action(new PackedObject(actionBundle));

						if (actionIndex >= 0) {
							Action oldAction = macro.getAction(actionIndex);
							if (oldAction != null) {
								newActionO.copyFrom(oldAction);
							}

							// When setAction reports a bad index, the code is switched to -9999 so
							// the edited action is appended instead of being lost.
							if (!macro.setAction(actionIndex, newActionO)) {
								Logger.warn("MacroEditView", "bad action index, " + actionIndex);
								actionIndex = -9999;
							}
						}


						io.reactivex.Completable pending = null;
						// Only the append and insert paths produce a Completable; an in-place
						// replacement leaves pending null and applies at once.
						if (actionIndex == -9999) {
							pending = actionHelper.addActionMaybeDialog(macro, newActionO, true);
						}

						// if this was a new action, add it in the correct position
						else if (actionIndex < 0) {
							// Decodes the insert position, so a returned value of -3 inserts at
							// index 2.
							int index = -1 - actionIndex;
							pending = actionHelper.addActionAtIndex(macro, newActionO, index, true);
						}

						final int finalActionIndex = actionIndex;
						Function0<Unit> afterApply = () -> onActionApplied(
								newActionO,
								data1,
								finalActionIndex
						);

						// onActionApplied runs directly when nothing is pending, otherwise only
						// after the ActionAdder's Completable completes.
						if (pending == null) {
							afterApply.invoke();
						} else {
							actionHelper.subscribeCompletable(RxUtils.wrapCompletable(pending), afterApply);
						}
					}
					break;
				}

				// Result from the icon picker: a null icon clears the task's current icon instead
				// of setting one, and the store is marked dirty either way.
				case 34829:
				{
					ActionIcon icon = ImageSelect.getIconFromResult(data);
					Task macro = getSelected();
					if (macro != null) {
						if (icon == null) {
							macro.getIcon().clear();
						} else {
							macro.setIcon(icon);
						}
						updateTaskIcon();
						data1.markDirty();
					}
				}
				break;
			}
		}
	}

	/**
	 * Runs after an action lands in the task: refreshes the list, resolves the action against the
	 * package manager and data, resizes the frame, and shows one-off tips for action codes 810 and
	 * 455.
	 */
	private Unit onActionApplied(Action action, TaskerDataStore data, int actionIndex) {
		refreshActionList();
		action.resolve(context.getPackageManager(), data, editingScene, task);
		updateMinListHeight();

		// Only the append path scrolls, so the new last row is brought into view.
		if (actionIndex == -9999) {
			// new action, scroll to bottom of list.
			actionList.setSelection(actionList.getCount()-1);
		}

		// For code 810 a warning is shown when the system brightness mode setting is non-zero; a
		// missing setting is ignored.
		if (action.getCode() == 810) {
			ContentResolver cResolver = parentActivity.getContentResolver();
			if (cResolver != null) {
				try {
					int auto = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (auto != 0) {
						TipCounter.showWarning(parentActivity, 1, R.string.tip_auto_brightness, 1);
					}
				} catch (android.provider.Settings.SettingNotFoundException ignored) { }
			}
		} else if (action.getCode() == 455) {
			TipCounter.showWarning(parentActivity, 1, R.string.tip_audio_record, 1);
		}
		updateEmptyState();

		return Unit.INSTANCE;
	}

	/**
	 * Marks the store dirty only for a task without a valid id, then redraws rows, the empty hint
	 * and the options menu; without an adapter it logs and stops after the dirty mark.
	 */
	private void refreshActionList() {
		if (!isTaskSaved())
			getData().markDirty();

		if (macroAdapter == null) {
			logEarlyReturn("handleActionChange macroAdapter null");
			return;
		}

		macroAdapter.notifyDataSetChanged();

		updateEmptyState();
		parentActivity.invalidateOptionsMenu();
	}

	public void clearTask() {
		setTask(null, -1);
	}

	public void setEditingSceneData(String editScene, ArrayList<String> sceneElements) {
		this.editingScene = editScene;
		this.sceneElements = sceneElements;
	}

	public void setRelevantVariableNames(List<String> names) {
		this.relevantVariableNames = names;
	}

	/**
	 * Tests a bit with a positive result, so with flags 72 (64 + 8), hasFlag(64) and hasFlag(8)
	 * are true and hasFlag(16) is false.
	 */
	private boolean hasFlag(int fFlag) {
		return ((fFlag & flags) > 0 );
	}

	/**
	 * Bit 64 turns the bottom bar off; clear means it is shown.
	 */
	private boolean isBottomBarEnabled() {
		return !hasFlag(64);
	}

	/**
	 * Hints need bit 8 and also the user setting that disables hints to be off.
	 */
	private boolean isHintEnabled() {
		return hasFlag(8) && !Settings.hintsDisabled(prefs);
	}

	/**
	 * Must run before loading a task, because getData, startActionEdit and setTask use the
	 * activity and the ActionAdder created here.
	 */
	public void attachToActivity(Activity activity, ParentCallback callback, int toListSetting, int flags) {
		this.parentCallback = callback;
		this.parentActivity = activity;
		this.titleResId = toListSetting;
		this.flags = flags;

		actionHelper = new ActionAdder(activity);
		actionHelper.onCreate();

		dragController.setBottomBarVisible(context, actionList, isBottomBarEnabled(), "init");

		// Bottom padding is 0 when the global hide setting is on or bit 64 is set, and the bar
		// height otherwise, so the last row is not covered by the bar.
		final int bottomPadding =
			Settings.hideBottomBar(activity)
				? 0
				: (isBottomBarEnabled()
					   ? ThemeUtils.getDimenPixels(activity, R.dimen.bottom_bar_height)
					   : 0);

		BluetoothCompat.setPaddingBottom(actionList,bottomPadding);

		dragController.attachScrollListener(actionList, isBottomBarEnabled(), false);

		if (ThemeUtils.isLightThemeNow() && isBottomBarEnabled()) {
			ThemeColours.applyShadow(findViewById(R.id.bottom_bar_shadow));
		}
	}

	/**
	 * Depends on parentActivity, so it is only usable between attachToActivity and
	 * releaseResources.
	 */
	public TaskerDataStore getData() {
		return TaskerDataStore.get(parentActivity);
	}

	/**
	 * A null name opens the new-task dialog; any other name creates a task with that name at once,
	 * with no duplicate check.
	 */
	public void initTaskFromName(String taskName) {
		if (taskName == null) {	// create new task
			showNewTaskDialog();
		}
		else {
			createTaskNamed(taskName);
		}
	}

	public void createTaskNamed(String taskName) {
		task = newTask();
		task.setName(taskName);
	
		initTask("handleNewTaskFromName");
	}

	public Task getTask() {
		return task;
	}

	/**
	 * Three paths: a given task is copied and loaded, id -1 opens the task picker, and any other
	 * id is looked up in the store, falling back to the picker if the store or the task is
	 * missing.
	 */
	public void setTask(Task copyThis, int initialTaskID) {
		Logger.debug("MacroEditView", "setTask: " + (copyThis == null ? "null" : copyThis.getLabelOrId())
			+ ": initid: " + initialTaskID);

		if (copyThis != null) {
			this.task = copyThis.copy();
			initTask("setTask1");
		}
		else if (initialTaskID == -1) { // select new (from scratch)
			// The picker path only logs a missing activity; showTaskSelect then returns an
			// already-complete Completable, so no picker appears.
			if (parentActivity == null)
				Logger.warn("MacroEditView", "setTask: (none): no parentActivity");
			actionHelper.subscribeCompletable(showTaskSelect("nmid"));
		}
		else {
			final Task existing;
			final TaskerDataStore data = getData();
			if (data == null) {
				Logger.warn("MacroEditView", "setTask: null data: id " + initialTaskID);

				actionHelper.subscribeCompletable(showTaskSelect("nulldata"));
			}
			else {
				// The editor keeps the result of copy() rather than the stored task object.
				existing = data.getTaskById(initialTaskID);
				if (existing != null) {
					this.task = existing.copy();
					initTask("setTask2");
				}
				else {
					Logger.warn("MacroEditView", "setTask: ID: " + initialTaskID + ": not in data");

					actionHelper.subscribeCompletable(showTaskSelect("existnull"));
				}
			}
		}
	}

	/**
	 * Builds the whole editing state for the current task in order: icon, empty hint, a fresh
	 * adapter, minimum height, action resolution, list wiring, multi-choice listener, drag
	 * listener, title and menu. The argument only labels the error message.
	 */
	public void initTask(String context) {
		try {
			updateTaskIcon();
			updateEmptyState();

			macroAdapter = new ActionListAdapter(this.context, dragController, task);

			updateMinListHeight();
			task.resolveActions(this.context.getPackageManager(), getData());

			// With bit 32 the task's priority is set from the widget icon size percentage.
			if (hasFlag(32))
				task.setPriority(TaskerAppWidgetConfigure.getWidgetIconSizePercent(this.context));

			actionList.setAdapter(macroAdapter);

			setupMultiChoice();

			dragController.attachAdapterListener(this.context, actionList);

			setTitleView();

			// A task without a valid id has its id saved as the last task, so the picker can
			// preselect it.
			if (!isTaskSaved())
				saveLastTaskId(task.getId());

			if (parentActivity != null)
				parentActivity.invalidateOptionsMenu();
		} catch (NullPointerException e) {
			AppUtil.showShortMessage(this.context, "finishTaskInit: " + context + ", interference from xposed ?");
			Logger.logStackTraceAtLevel("mev", 0, e);
			if (parentCallback != null)
				parentCallback.onCancel();
		}
	}

	public void setTitleView() {
		String title = taskTitle(context, task, titleResId);
		parentActivity.getActionBar().setSubtitle(title);
	}

	/**
	 * New tasks come from the data store, with the default icon applied only when
	 * setDefaultIconResource set a value other than -1.
	 */
	private Task newTask() {
		Task o = TaskerDataStore.createTask();
		if (defaultIconResource != -1)
			o.getIcon().setFromResource(this.parentActivity.getResources(), defaultIconResource);
		return o;
	}

	/**
	 * Bit 4 shows the icon view; an unset icon shows the theme's placeholder tinted with the
	 * background icon colour, while a set icon is tinted for the task and drawn with no colour
	 * filter.
	 */
	private void updateTaskIcon() {
		if (hasFlag(4)) {
			try {
				ActionIcon taskerIcon = task.getIcon();
				int iconID;
				if (taskerIcon.isUnset()) {
					iconID = ThemeUtils.getThemedIconId(parentActivity, R.attr.iconIcon);
					macroIcon.setImageResource(iconID);
					ThemeColours.tintImageView(this.context, macroIcon, ThemeColours.getBackgroundIconColour(this.context));
				} else {
					Drawable drawable = taskerIcon.getDrawable(this.context);
					ThemeColours.tintForTask(this.context, taskerIcon,  drawable, ThemeColours.getBackgroundIconColour(this.context));
					macroIcon.setImageDrawable(drawable);
					macroIcon.clearColorFilter();
				}
			}
			catch (Exception ignored) { }

			// Any exception while loading the icon is ignored, and the view is still made visible.
			macroIcon.setVisibility(View.VISIBLE);
		}
		else {
			macroIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Saved here means a non-null task whose id passes the store's validity check.
	 */
	public boolean isTaskSaved() {
		return
			(task != null) &&
				TaskerDataStore.isValidTaskId(task.getId());
	}

	public void notifyEditStart() {
		if (parentCallback != null)
			parentCallback.onPrepare();
	}

	@Override
	public void onClick(View v) {
		// Guards against a second launch while an edit activity is still open.
		if (actionPending) return;

		if      (macroIcon.equals(v))
		{
			parentActivity.startActivityForResult(
				ImageSelect.getIntent(context, taskIconImageSelectFlags),
				34829);
		} else if (addActionButton.equals(v)) {
			notifyEditStart();

			// With a selection, the new action goes before the first selected row; finishing the
			// mode first clears the selection before the editor opens.
			if (isInActionMode()) {
				// add before first selected
				List<Integer> selectedIndices = macroAdapter.getItemIds(false);
				// One is subtracted so that the encoded value decodes to the first selected
				// index. With the first selection at 2 this gives -3, which the result
				// handler turns back into position 2.
				int actionIndex = -1 - selectedIndices.get(0);
				actionMode.finish();
				startActionEdit(actionIndex);
			}
			else if (task != null) {
				// Without action mode, the add button appends, using the -9999 code.
				startActionEdit(-9999);
			}
		}
	}

	/**
	 * Runs the checks in order and shows the first failure; an unsaved empty task fails through
	 * hasActions, which shows its own error, unless fAllowEmpty is set.
	 */
	public boolean validateSelection(boolean fAllowEmpty) {
		Task m = getSelected();
		boolean isOK = false;
		if (m == null)
			AppUtil.showErrorRes(parentActivity, R.string.macroedit_err_needselection);
		else if (!isTaskSaved() && !fAllowEmpty && !hasActions(true))
			;
		else if (!m.hasValidElses())
			AppUtil.showErrorRes(parentActivity, R.string.f_headless_else);
		else if (!m.closeBlocks(false))
			AppUtil.showErrorRes(parentActivity, R.string.f_block_overlap);
		else
			isOK = true;

		return isOK;
	}

	public boolean hasActions(boolean fMustHave) {
		Task macro = getSelected();
		boolean isOK = false;

		if (macro != null) {
			int n = macro.getActionCount();
			// Passes with at least one action, or when fMustHave is false and the task is saved; a
			// saved empty task with fMustHave false returns true.
			if (n > 0 || !fMustHave && isTaskSaved())
				isOK = true;
			else
				AppUtil.showErrorRes(parentActivity, R.string.flash_no_actions);
		}
		
		return isOK;
	}

	/**
	 * Bit 16 is set from the new-task dialog's "disposable" choice.
	 */
	public boolean isDisposable() {
		return (hasFlag(16));
	}

	public int getSelectedNoActions() {
		return (task == null) ? 0 : task.getActionCount();
	}

	public Task getSelected() {
		return task;
	}

	private void logEarlyReturn(String reason) {
		Logger.debug("MacroEditView", "Returning early: " + reason);
	}

	/**
	 * Opens the action editor for an encoded index (at least 0 edits that action, -9999 appends,
	 * other negatives insert at -1 - value) and packs the task's labels, action count, scene data,
	 * dataset names and variable names and replacements into the Intent.
	 */
	public void startActionEdit(int actionIndex) {
		if (task == null) {
			logEarlyReturn("startActionEdit macroX null");
			return;
		}

		final Intent intent;
		final boolean isEditAction = (actionIndex >= 0);
		// Editing an action whose code is 129 opens ActionEditNoResize instead of ActionEdit.
		final boolean editRegardlessResize =
			isEditAction && (task.getAction(actionIndex).getCode() == 129);
		intent = new Intent(this.context, (editRegardlessResize ?
				ActionEditNoResize.class : ActionEdit.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("raf", ActionEdit.Mode.None.toString());
		// The encoded index travels under "actioncode" and is expected back as "actionindex" in
		// the result.
		intent.putExtra("actioncode", actionIndex);
		intent.putStringArrayListExtra("lbl", task.getLabels());

		intent.putExtra("noa", task.getActionCount());
		if (editingScene != null) {
			intent.putExtra("sc", editingScene);
			intent.putStringArrayListExtra("el", sceneElements);
		}

		ArrayList<String> dsNames = new ArrayList<>();
		task.getDatasetNames(dsNames);
		intent.putStringArrayListExtra("dsn", dsNames);

		final TaskerDataStore data = getData();
		TaskerVariables.putVarNamesExtra(parentActivity, data, task, intent, relevantVariableNames);
		// Store variables for this task are gathered first, then the task adds its own
		// replacements for the edit position, and the map goes into the Intent only when
		// MapUtils.toArray returns non-null.
		HashMap<String, String> varReps = new HashMap<>();
		data.updateVariableMap(this.context, task.getId(), varReps);

		task.addVariableReplacements(this.context, actionIndex, true, varReps);

		String[] forStage = MapUtils.toArray(varReps);
		if (forStage != null)
			intent.putExtra("jos", forStage);
			
		if (actionIndex >= 0) {
			// pass in action
			Action action = task.getAction(actionIndex);
			
			// Codes of 1000 and above count as plugin actions; if no plugin is registered for the
			// code, a dialog is shown and nothing starts, so actionPending stays false.
			if (action.getCode() >= 1000 && !ActionLimits.hasPluginCode(ActionLimits.PluginType.Action, action.getCode())) {
				BluetoothCompat.showMissingPluginDialog(parentActivity, action, ActionLimits.PluginType.Action, 1, 2);
				return;
			}
			
			intent.putExtra("aci", action.toPackedObject(0).toBundle());
		}

		// actionPending is set only after the activity is started, which blocks the icon and add
		// buttons until handleActivityResult clears it.
		parentActivity.startActivityForResult(intent, 65031);
		actionPending = true;
	}

	/**
	 * Writes the task back to the store; a saved task is merged only when it has actions, and a
	 * new one is always merged and recorded as the last task.
	 */
	public void saveTask(int initialProfileID) {
		TaskerDataStore data = getData();

		if (isTaskSaved()) {
			if (task.getActionCount() > 0) {
				Logger.debug("MacroEditView", "merge macro: " + task.getLabelOrId());
				data.mergeTask(task);
				// The task joins the given project only when initialProfileID is not -1 and the
				// task has a name.
				if ((initialProfileID != -1) && (task.hasName()))
					data.addTaskToProject(task.getId(), initialProfileID);
                saveLastTaskId(task.getId());
				Logger.debug("MacroEditView", "macro merged");
			}
			else if (!TaskerDataStore.isValidTaskId(task.getId())) { // had no actions so delete
				Logger.debug("MacroEditView", "delete macro: " + task.getLabelOrId());
				data.deleteTask(task.getId());
			}
		}
		else { // new
			data.mergeTask(task);
			saveLastTaskId(task.getId());
		}
	}

    /**
     * commit writes the "lTsk" preference synchronously; populateTaskSelect reads it back to
     * preselect that task.
     */
    private void saveLastTaskId(int id) {
        AppUtil.getPrefs(context)
                .edit().putInt("lTsk", id).commit();
    }

	/**
	 * Returns -1 both for no task and for a task with no actions, so an empty task is never
	 * reported by id.
	 */
	public int getSelectedID() {
		Task m = getSelected();
		return ((m == null) || (m.getActionCount() == 0)) ? -1 : m.getId();
	}

	/**
	 * The hint and the list are never shown together: zero actions shows the hint, and any action
	 * shows the list.
	 */
	private void updateEmptyState() {
		boolean hasActions = (getSelectedNoActions() > 0);
		AppUtil.setViewVisible(listHint, !hasActions);
		AppUtil.setViewVisible(actionList, hasActions);
	}

	public void populateMenu(Menu menu) {
		SubMenu displaySubMenu = menu.addSubMenu(Menu.NONE, R.id.mi_display_toggles_top, Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_display_toggles));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_action_labels,  Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_toggle_action_labels));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_action_numbers, Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_toggle_action_numbers));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_icon,           Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_toggle_icons));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_loop_markers,   Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_toggle_loop_markers));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_margins,        Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.word_margins));
		displaySubMenu.add(Menu.NONE, R.id.mi_toggle_arg_labels,     Menu.NONE, ResourceStrings.getFormattedString(parentActivity, R.string.ml_toggle_arg_labels));

		// Search is offered only when the adapter has rows, which showSearchDialog needs in order
		// to find its anchor view.
		if ((macroAdapter != null) && (macroAdapter.getCount() > 0))
			ActionMenus.addSearchMenuItem(parentActivity, R.id.mi_search_actions, menu);

		if (isHintEnabled())
            ActionMenus.addPropertiesMenuItem(context, R.id.mi_show_icon_hint, menu);

        AppUtil.addHelpMenuItems(context, menu, R.id.menu_help, R.id.menu_whats_new);
	}

	/**
	 * Returns false when no task has been loaded, leaving the item to the caller, and false for
	 * ids it does not know.
	 */
	public boolean handleMenuItem(MenuItem menuItem, String helpURL) {
		if (macroAdapter == null)
			return false;

		boolean handledItem = true;

		// Each display option writes its preference, reloads the adapter's preferences and
		// invalidates the rows so they rebind with the new value.
		switch (menuItem.getItemId()) {
			case R.id.menu_whats_new:
				HTMLView.open(
					parentActivity,
					"index.html"
				);
				break;

			case R.id.mi_toggle_loop_markers:
				Settings.setBoolean(context, "taskEditLoopMarkers", false);
				macroAdapter.loadPreferences();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.menu_help:
				HTMLView.show(
					parentActivity,
					helpURL,
					-1,
					HTMLView.Kind.Inform
				);
				break;

			// Margins also change the list padding, so applyListMargins is run again before the
			// rows are redrawn.
			case R.id.mi_toggle_margins:
				Settings.setBoolean(context, "taskEditMargins", true);
				macroAdapter.loadPreferences();
				applyListMargins();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.mi_toggle_action_labels:
				Settings.setBoolean(context, "taskEditActionLabels", true);
				macroAdapter.loadPreferences();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.mi_toggle_action_numbers:
				Settings.setBoolean(context, "taskEditActionNumbers", true);
				macroAdapter.loadPreferences();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.mi_toggle_icon:
				Settings.setBoolean(context, "taskEditTypeIcon", true);
				macroAdapter.loadPreferences();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.mi_toggle_arg_labels:
				Settings.setBoolean(context, "taskEditArgLabels", true);
				macroAdapter.loadPreferences();
				macroAdapter.notifyDataSetInvalidated();
				break;

			case R.id.mi_search_actions:
				showSearchDialog();
				break;

			case R.id.mi_show_icon_hint:
				notifyEditStart();
				showTaskOptions();
				break;

			default:
				handledItem = false;
		}

		return handledItem;
	}

	public void setListMode(int mode) {
		actionList.setChoiceMode(mode);
	}

	/**
	 * With forceGUI the work is posted to the UI thread and reruns with forceGUI false, so
	 * notifyDataChanged only ever runs from the non-forced path; without an adapter nothing
	 * happens.
	 */
	public void refreshAdapter(boolean forceGUI, final boolean showHints) {
		if (macroAdapter != null) {
			if (forceGUI) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAdapter(false, showHints);
					}
				});
			}
			else
				macroAdapter.notifyDataChanged(showHints);
		}
	}
	
	/**
	 * Sizes the list frame for at least three rows: 52 + 30 for the header plus 70 per row, so one
	 * action gives 82 + 3 × 70 = 292 before density scaling, and ten actions give 782.
	 */
	private void updateMinListHeight() {
		final int rowHeight = AppUtil.scaleToDensity(52) + AppUtil.scaleToDensity(30);
		final int rowMinHeight = AppUtil.scaleToDensity(70);

		if (task == null) {
			logEarlyReturn("setMinListHeight macroX null");
			return;
		}
		
		int actualRows = task.getActionCount();
		int cutOff = 3;
		if (actualRows < cutOff)
			actualRows = cutOff;

		listFrame.setMinimumHeight(rowHeight + actualRows * rowMinHeight);
	}

	public void showIconHint() {
		AppUtil.blinkView(macroIcon, 1000);
	}

	/**
	 * Shows a choice list built from string ids; Paste is listed only while the clipboard holds
	 * actions, and Insert new action is always listed.
	 */
	private void showActionOptions() {
		List<Integer> l = new ArrayList<Integer>();
		List<Integer> iconResIds = new ArrayList<Integer>();

		if (clipboardActions != null) {
			l.add(R.string.ml_paste);
			iconResIds.add(R.attr.iconPaste);
		}

		l.add(R.string.ml_insert_new_action);
		iconResIds.add(R.attr.iconAdd);
		
		List<String> items = new ArrayList<String>();

			for (int i : l)
				items.add(ResourceStrings.getFormattedString(this.context, i));


		// The choice is matched by comparing the chosen text with the same resource strings used
		// to build the list.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // OK
					final String item = msg.getData().getString("text");
					if (item.equals(ResourceStrings.getFormattedString(context, R.string.ml_paste))) {
						if (clipboardActions != null) {
							io.reactivex.Completable afterPaste = io.reactivex.Completable.complete();

							// Each paste is chained after the one before it, and actionIndex++ is
							// evaluated while the chain is built, so with the index at 0 two
							// clipboard actions land at 0 and 1 in clipboard order.
							for (Action pasteAction : clipboardActions) {
								Task m = getSelected();
								if (m != null)
									afterPaste = afterPaste.andThen(
										actionHelper.addActionAt(m, pasteAction.copy(), actionIndex++)
									);
							}

							actionHelper.subscribeCompletable(afterPaste, () -> this.afterPaste());
						}
					}
					else if (item.equals(ResourceStrings.getFormattedString(context, R.string.ml_insert_new_action))) {
						startActionEdit(-9999);
					}
				}
			}

			private Unit afterPaste() {
				refreshActionList();
				updateMinListHeight();
				return Unit.INSTANCE;
			}
		};

		RadioListDialog.newInstanceFromResource(parentActivity,
			handler,
			R.string.dt_action_options
		)
			.setItemsWithIconResources(
				parentActivity,
				items,
				iconResIds
		).show(parentActivity);
	}

	/**
	 * Returns a Completable for the picker step; with no activity it is already complete and
	 * nothing is shown, otherwise a progress dialog is created first and populateTaskSelect runs
	 * when the Completable is subscribed.
	 */
	private io.reactivex.Completable showTaskSelect(final String context) {
		if (parentActivity == null) {
			Logger.warn("MacroEditView", "showTaskSelect: " + context + ": null parent");
			return io.reactivex.Completable.complete();
		}

		final ProgressDialogController progress = ProgressDialogController.Companion.create(parentActivity, R.string.dc_getting_tasks, true);
		return RxUtils.fromRunnable(() -> populateTaskSelect(context, progress));
	}

	/**
	 * Builds the picker arrays from the alphabetically sorted tasks, puts a "new task" entry with
	 * the add icon at index 0, and preselects the last saved task. Missing data, prefs or context
	 * abort: an error message is shown and the callback is cancelled.
	 */
	private void populateTaskSelect(String context, ProgressDialogController progress) {
		TaskerDataStore data = getData();
		boolean fAbort = false;

		if (data == null) {
			Logger.warn("MacroEditView", "showTaskSelect: " + context + ": null data");
			fAbort = true;
		} else if (prefs == null) {
			Logger.warn("MacroEditView", "showTaskSelect: " + context + ": null prefs");
			fAbort = true;
		} else if (this.context == null) {
			Logger.warn("MacroEditView", "showTaskSelect: " + context + ": null context");
			fAbort = true;
		} else {
			try {
				ArrayList<Task> macroList = data.getSortedTasks(-2, Task.SortOrder.Alpha);

				ArrayList<String> macroStringList = data.getTaskNames(macroList);
				// Slot 0 is reserved, so task i in the sorted list sits at array slot i + 1; three
				// tasks make an array of four.
				int size = macroStringList.size() + 1;
				String[] tasksStringArray = new String[size];
				int iNewOffset = 1;
				int iLastSelectedPos = -1;
				ActionIcon[] actionIcons = new ActionIcon[tasksStringArray.length];
				tasksStringArray[0] = this.context.getString(R.string.dialog_entry_new_task);
				actionIcons[0] = new ActionIcon(parentActivity.getResources(), ThemeUtils.getThemedIconId(parentActivity, R.attr.iconAdd));

				SharedPreferences prefs = AppUtil.getPrefs(this.context);
				int lastTaskID = prefs.getInt("lTsk", -1);

				for (int i = iNewOffset; i < tasksStringArray.length; i++) {
					tasksStringArray[i] = macroStringList.get(i - 1);
					Task m = macroList.get(i - iNewOffset);
					if (m == null)
						Logger.warn("MacroEditView", "showTaskSelect: " + context + ": null task at index x");
					else {
						actionIcons[i] = m.getIcon();
						// Tasks with an unset icon get a null entry, not the placeholder icon.
						if (actionIcons[i].isUnset())
							actionIcons[i] = null;
						if (m.getId() == lastTaskID)
							iLastSelectedPos = i;
					}
				}

				ActionIcon[] icons = actionIcons;
				int finalLastSelectedPos = iLastSelectedPos;
				// The picker is shown through doOnMainThread, and blockingAwait waits for that
				// step before the finally block dismisses the progress dialog.
				RxUtils.doOnMainThread(() -> {
					showTaskPicker(tasksStringArray, icons, finalLastSelectedPos);
				}).blockingAwait();
			} finally {
				progress.dismiss();
			}
		}

		if (fAbort) {
			if (parentActivity != null)
				RxUtils.runOnMainThread(() -> reportSelectError());

			if (parentCallback != null)
				parentCallback.onCancel();
			else
				Logger.warn("MacroEditView", "showTaskSelect: " + context + ": no parentHandler");
		}
	}

	/**
	 * Handles the picker result: message 1 with index 0 opens the new-task dialog, a higher index
	 * loads the named task, and message 99 cancels.
	 */
	private void showTaskPicker(String[] tasksStringArray, ActionIcon[] actionIcons, int iLastSelectedPos) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int iChosenIndex = msg.getData().getInt("index");
					if (iChosenIndex == 0) { // new task
						showNewTaskDialog();
					} else if (iChosenIndex > 0) { // old task
						String itemName = msg.getData().getString("text");
						final TaskerDataStore data = getData();
						// The task is found by the chosen text, so each task name must be unique
						// for the right task to load.
						task = data.getTaskByName(itemName).copy();
						// A task used by a profile needs the lock dialog to pass first when the
						// lock is enabled.
						if (data.hasProfileUsingTask(task.getId()) && LockHelper.isLockEnabled(context)) {
							showLockDialog();
						} else {
							// With bit 1 the picked task is handed straight back through
							// onComplete, and no adapter is built.
							if (hasFlag(1)) {
								parentCallback.onComplete();
							} else {
								initTask("handler/taskselect");
							}
						}
					}
				} else if (msg.what == 99) {
					if (parentCallback != null)
						parentCallback.onCancel();
				}
			}
		};

		RadioListDialog dialog = RadioListDialog.newInstanceFromResource(parentActivity,
			handler,
			R.string.dt_task_select
		)
			.applyItems(
				tasksStringArray,
				actionIcons
		);

		// -1 means the last saved task was not in the list, so no row is preselected.
		if (iLastSelectedPos != -1)
			dialog.setSelected(iLastSelectedPos);

		dialog.show(parentActivity);
	}

	private void reportSelectError() {
		AppUtil.showShortMessage(parentActivity,
			"showTaskSelect: unexpected problem, please contact the developer"
		);
	}

	/**
	 * Message 0 carries the entered name: a duplicate name shows an error and reopens the dialog,
	 * an empty name either starts an unnamed task (bit 2) or reopens the dialog, and any other
	 * message cancels.
	 */
	private void showNewTaskDialog() {
		Logger.debug("MacroEditView", "showNewTask");

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					final String taskName = msg.getData().getString("text");
					if (!TextUtils.isEmpty(taskName)) {
						if (getData().hasTaskName(taskName)) {
							AppUtil.showErrorRes(parentActivity, R.string.macroedit_err_nameexists);
							showNewTaskDialog();
						}
						else {
							createTaskNamed(taskName);

							// The dialog's disposable choice sets or clears bit 16, which
							// isDisposable reports.
							setFlag(16, msg.getData().getBoolean("disposable"));
						}
					}
					else if (hasFlag(2)) {	// just start from scratch if no name
						task = newTask();
						initTask("handler/showNewTask");
					}
					else
						showNewTaskDialog();
				}
				else {
                    parentCallback.onCancel();
				}				
			}
		};
		NewTaskDialog.newInstance(
			parentActivity,
			handler,
			hasFlag(2),
			false
		).show(parentActivity);
	}

	/**
	 * Sets or clears one bit, so from 8, setFlag(16, true) gives 24 and setFlag(8, false) then
	 * gives 16.
	 */
	public void setFlag(int fFlag, boolean on) {
		flags = (on) ? (flags | fFlag) : (flags & ~fFlag); 
	}

	/**
	 * Message 0 from the lock dialog continues as the picker would, with onComplete under bit 1 or
	 * initTask otherwise; any other message cancels.
	 */
	private void showLockDialog() {
		LockHelper.newInstance(
			parentActivity,
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						if (hasFlag(1))
							parentCallback.onComplete();
						else
							initTask("handler/lockDialog");
					}
					else {
						if (parentCallback != null)
							parentCallback.onCancel();
					}
				}
			}).show(parentActivity);
	}

	private void showTaskOptions() {
		final Task macro = getSelected();
		if (macro == null) {
			AppUtil.showShortMessage(getContext(), "No task selected");
			return;
		}

		// Priority is passed as -1 unless bit 32 is set, and only then is a returned priority
		// written back.
		int priority = -1;
		if (hasFlag(32))
			priority = macro.getPriority();
		
		TaskOptionsDialog.create(
				parentActivity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only message 0 applies the dialog's values; the stay-awake and repeat
						// settings are written straight onto the selected task.
						if (msg.what == 0) {
							macro.setStayAwake(msg.getData().getBoolean("s"));
							macro.setRepeatType(msg.getData().getInt("c"));
							if (hasFlag(32))
								macro.setPriority(msg.getData().getInt("p"));
						}
					}
				},
				priority,
				macro.isStayAwake(),
				macro.getRepeatType()
		).show(parentActivity);
	}

	/**
	 * A drop on the bin removes either the whole selection or the single dragged row; a drop on a
	 * row moves the selection or the dragged row there. An unsaved task is marked dirty after a
	 * move.
	 */
	@Override
	public void onDrop(ActionDragHelper.DropTarget type, int dropIndex) {
		notifyEditStart();
		if (type == ActionDragHelper.DropTarget.DropBin) {
			if (macroAdapter.isSelectionEnabled()) {
				// multi select mode
				List<Integer> positions = macroAdapter.getItemIds(true);
				Task m = getSelected();

				// Removal runs from the last selected entry back, so with an ascending list such
				// as [1, 4], index 4 goes first and index 1 still names the same action.
				for (int i = (positions.size() - 1); i >= 0; i--) {
					m.removeAction(positions.get(i));
				}

				if (actionMode != null)
					actionMode.finish();

				refreshActionList();
			}
			else {
				// single action drop
				removeAction((int) macroAdapter.getItemId(dragController.getDragPosition()));
			}
		}
		else if (dropIndex != -1) {
			// In action mode the selected actions move as a group, and the mode ends once the
			// chained inserts complete; otherwise the adapter moves the single dragged row.
			if (isInActionMode()) {
				io.reactivex.Completable afterMove = buildActionMove(dropIndex);

				actionHelper.subscribeCompletable(afterMove, () -> finishAfterAction());
			} else
				macroAdapter.moveItem(dragController.getDragPosition(), dropIndex);

			if (!isTaskSaved()) {
				TaskerDataStore data = getData();
				data.markDirty();
			}
		}
	}

	private Unit finishAfterAction() {
		refreshActionList();
		actionMode.finish();
		return Unit.INSTANCE;
	}

	/**
	 * Collects the selected actions, removes them, and re-inserts them in order at the drop point,
	 * returning the chained inserts for the caller to subscribe to.
	 */
	private io.reactivex.Completable buildActionMove(int dropIndex) {
		List<Integer> positions = macroAdapter.getItemIds(true);
		Task m = getSelected();

		Action sourceActions[] = new Action[positions.size()];
		// Computed before the removal, so dropping on the row that was last appends the moved
		// actions at the end.
		boolean putAtEnd = (dropIndex == m.getActionCount() - 1);

		// track selected actions
		for (int i = positions.size() - 1; i >= 0; i--) {
			sourceActions[i] = m.getAction(positions.get(i));
		}

		// remove them from the source, adjusting the drop position
		for (int i = positions.size() - 1; i >= 0; i--) {
			int actionIndex = positions.get(i);
			m.removeAction(actionIndex);
			// Each removed action above the drop point shifts it up one: with rows A–F, selection
			// B and C, and a drop at 4, the drop point becomes 2, which gives A D B C E F.
			if (actionIndex < dropIndex)
				dropIndex--;
		}

		io.reactivex.Completable completed = io.reactivex.Completable.complete();

		if (putAtEnd) {
			for (Action sourceAction : sourceActions)
				completed = completed.andThen(
					actionHelper.addActionMaybeDialog(m, sourceAction, false)
				);
		} else {
			// Incrementing after each insert keeps the moved actions in their original relative
			// order.
			for (Action sourceAction : sourceActions) {
				completed = completed.andThen(
					actionHelper.addActionAtIndex(m, sourceAction, dropIndex, false)
				);
				dropIndex++;
			}
		}

		return completed;
	}

	/**
	 * Installs the action-mode listener that turns list selections into copy, cut, paste, enable,
	 * disable, insert and move operations on the current task.
	 */
	private void setupMultiChoice() {
		actionList.setMultiChoiceModeListener(
			new MultiChoiceListener(
				parentActivity,
				macroAdapter,
				addActionButton,
				(ImageView) findViewById(R.id.image_left_one),
				(ImageView) findViewById(R.id.image_left_two)
			) {
				@Override
				public boolean onActionItemClicked(ActionMode mode,
												   final MenuItem item) {
					final Task m;
					int itemID = item.getItemId();
					switch (itemID) {
						// Turns on selection mode, in which checking a row moves the current
						// selection there instead of toggling it.
						case R.id.mi_action_invert_selection:
							setSelectionMode(true);
							mode.invalidate();
							return true;

						// Copy and cut share this path: every selected action is copied into the
						// static clipboard, and cut then also removes them from the end back.
						case R.id.mi_action_resumeselect:
						case R.id.mi_action_cut:
							List<Integer> positions = macroAdapter.getItemIds(true);

							clipboardActions = new Action[positions.size()];
							m = getSelected();

							for (int i = 0; i < positions.size(); i++) {
								int actionIndex = positions.get(i);
								Action sourceAction = m.getAction(actionIndex);

								clipboardActions[i] = sourceAction.copy();
								clipboardActions[i].copyFrom(sourceAction);
							}

							if (item.getItemId() == R.id.mi_action_cut) {
								for (int i = positions.size() - 1; i >= 0; i--) {
									int actionIndex = positions.get(i);
									m.removeAction(actionIndex);
								}

								refreshActionList();
								updateEmptyState();
							}

							mode.finish();

							return true;

						// Paste above inserts at the first selected row's action index, stepping
						// forward so clipboard order is kept; paste below appends each action at
						// the end.
						case R.id.mi_action_paste_above:
						case R.id.mi_action_paste_below:
							positions = macroAdapter.getSelectedPositions();
							int insertPosition = (int) macroAdapter.getItemId(positions.get(0));

							m = getSelected();

							io.reactivex.Completable updateComplete = io.reactivex.Completable.complete();

							for (Action pasteAction : clipboardActions) {
								Action aa2 = pasteAction.copy();
								aa2.copyFrom(pasteAction);
								if (item.getItemId() == R.id.mi_action_paste_above) {
									updateComplete = updateComplete.andThen(
										actionHelper.addActionAt(m, aa2, insertPosition)
									);
									++insertPosition;
								} else {
									updateComplete = updateComplete.andThen(
										actionHelper.addAction(m, aa2)
									);
								}
							}

							actionHelper.subscribeCompletable(updateComplete, () -> refreshAfterMove(mode));

							return true;

						case R.id.mi_select_all:
							selectAll(actionList);
							return true;

						case R.id.action_disable_actions:

							for (Action action : macroAdapter.getItems(true))
								action.setDisabled(true);

							mode.finish();
							refreshActionList();

							return true;

						case R.id.action_enable_actions:

							for (Action action : macroAdapter.getItems(true))
								action.setDisabled(false);

							mode.finish();
							refreshActionList();

							return true;

						// Opens the editor to insert a new action before the first selected row,
						// using the same -1 - index code as the add button.
						case R.id.mi_action_edit:

							List<Integer> selectedPositions = macroAdapter.getItemIds(false);
							int insertIndex =
									-selectedPositions.get(0) - 1;
							mode.finish();

							startActionEdit(insertIndex);
							return true;


						default:
							return false;
					}
				}

				private Unit refreshAfterMove(ActionMode mode) {
					refreshActionList();
					updateMinListHeight();
					mode.finish();
					return Unit.INSTANCE;
				}

				@Override
				public void onItemCheckedStateChanged(final ActionMode mode,
													  int position,
													  long id,
													  boolean checked) {
					// In selection mode, checking a row moves the current selection to that row's
					// position instead of changing the checks.
					if (hasSelectionMode()) {
						io.reactivex.Completable moved = buildActionMove(position);
						actionHelper.subscribeCompletable(moved, () -> refreshAfterInsert());
					}
					else
						super.onItemCheckedStateChanged(mode, position, id, checked);
				}

				private Unit refreshAfterInsert() {
					refreshActionList();
					actionMode.finish();
					return Unit.INSTANCE;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// onPrepare is signalled only when the adapter already has a selection as the
					// mode starts.
					if (macroAdapter.hasSelection()) {
						notifyEditStart();
					}

					super.onCreateActionMode(mode, menu);

					performHapticFeedback();

					// The icon and first left image are made unclickable for the life of the mode;
					// onDestroyActionMode makes them clickable again.
					macroIcon.setClickable(false);

					findViewById(R.id.image_left_one).setClickable(false);
					if(ThemeUtils.isLightThemeNow()) {
						findViewById(R.id.image_left_one).setBackgroundColor(ThemeColours.getAccentColour(MacroEditView.this.context));
					} else {
						findViewById(R.id.image_left_one).setBackgroundColor(Color.RED);
					}
					// Stored last, which starts the 300 ms touch guard in onListTouch.
					setInActionMode(mode);

					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Clearing the field, not finish, ends the mode here, since this callback runs
					// once the mode is already ending.
					super.onDestroyActionMode(mode);

					actionMode = null;
					
					setSelectionMode(false);
					
					macroIcon.setClickable(true);
					findViewById(R.id.image_left_one).setClickable(true);
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode,
												   Menu menu) {
					super.prepareMode(mode, menu, true);

					// Selection mode offers only Invert selection.
					if (hasSelectionMode()) {
						ActionMenus.addInvertSelection(parentActivity, R.id.mi_action_invert_selection, menu);
						return true;
					}

					// The menu is built only with a selected position; otherwise false is returned
					// and the menu is not refreshed.
					if (selectedPosition != -1) {
						ActionMenus.addCopyMenuItem(parentActivity, R.id.mi_action_resumeselect, menu);
						ActionMenus.addCutMenuItem(parentActivity, R.id.mi_action_cut, menu);

						Action action = (Action) macroAdapter.getItem(selectedPosition);

						if (Settings.getActionEditMode(parentActivity) == 5)
							if (getAdapter().getCount() > 1)
								ActionMenus.addInvertSelection(parentActivity, R.id.mi_action_invert_selection, menu);

						// Paste needs clipboard actions and a contiguous selection, and Paste
						// below appears only when the first selected position is the last row.
						if ((clipboardActions != null) && isContiguous()) {
							ActionMenus.addPasteMenuItem(parentActivity, R.id.mi_action_paste_above, menu);
							List<Integer> positions = macroAdapter.getSelectedPositions();
							int lastSelectPosition = positions.get(0);
							if (lastSelectPosition == (macroAdapter.getCount() - 1))
								ActionMenus.addPasteBelowMenuItem(parentActivity, R.id.mi_action_paste_below, menu);
						}

						// Enable or Disable is chosen from the state of the action at
						// selectedPosition only, though both apply to every selected action.
						if (action.isDisabled())
							ActionMenus.addEnableMenuItem(parentActivity, R.id.action_enable_actions, menu);
						else
							ActionMenus.addDisableMenuItem(parentActivity, R.id.action_disable_actions, menu);

						if (isContiguous()) {
							menu.add(
								Menu.NONE,
								R.id.mi_action_edit,
								Menu.NONE,
								ResourceStrings.getFormattedString(parentActivity, R.string.ml_insert_new_action))
								.setShowAsAction(0);
						}

						if (!getAdapter().isAllSelected())
							ActionMenus.addSelectAllMenuItem(parentActivity, R.id.mi_select_all, menu);

						return true;
					}
					
					return false;
				}
			}
		);
	}

	/**
	 * Highlights the next action through the adapter; does nothing before a task is loaded.
	 */
	public void setNextAction(int position) {
		if (macroAdapter != null)
			macroAdapter.setHighlightedItemId(position);
	}
	
	public void setCurrentAction(int position) {
		if (macroAdapter != null)
			macroAdapter.setSelectedItemId(position);
	}
	
	public void resetSelectedActions() {
		final Task m = getSelected();
		if (m == null)
			return;
		
		m.resetActionStates();
	}
	
	/**
	 * Finds an action by number, comment, label or description, cycling from a start row through
	 * every row once and scrolling to the first match.
	 */
	private void showSearchDialog() {
		// The popup is anchored to the first visible row's type icon, so at least one row must be
		// on screen.
		View anchor = actionList.getChildAt(0).findViewById(R.id.action_type_icon);
		
		SearchPopup searchPopup = new SearchPopup(parentActivity, lastSearchText);	
		
		searchPopup.setVerticalOffset(-AppUtil.scaleToDensity(24));
		searchPopup.setDismissListener(new SearchPopup.DismissListener() {
			@Override
			public void onDismiss(SearchPopup sp) {
				if (!sp.isCancelled()) {
					Resources resources = getContext().getResources();
					final String lcMatch = sp.getText().toLowerCase();

					final int no = macroAdapter.getCount();
					int iStart, iEnd, iMatchPosition;
								
					if (lcMatch.length() > 0) {
						// Repeating the last text resumes one row after the last match; new text
						// starts at the first visible row.
						if (lcMatch.equals(lastSearchText))
							iStart = lastSearchIndex + 1;
						else
							iStart = actionList.getFirstVisiblePosition();

						// The end is the row just before the start, wrapping round; from start 4
						// in five rows the loops visit 4, 0, 1, 2, 3, and from start 5 they visit
						// 0 to 4 through the modulo.
						if (iStart == 0)
							iEnd = actionList.getCount() - 1;
						else
							iEnd = iStart - 1;

						// A digits-only entry is taken as a 1-based action number, so "3" selects
						// row 2; a number above the row count, or "0", gives -1 and falls through
						// to the text searches.
						if (TextUtils.isDigitsOnly(lcMatch)) {
							try {
								iMatchPosition = Integer.valueOf(lcMatch);
								if (iMatchPosition <= macroAdapter.getCount())
									iMatchPosition -= 1;
								else
									iMatchPosition = -1;
							} catch (NumberFormatException e) {
								Logger.warn("MacroEditView", "Wrong number format: " + lcMatch);
								iMatchPosition = -1;
							}							
						}
						else
							iMatchPosition = -1;
						
						// Comments are searched first, then labels, then descriptions, and each
						// later pass runs only if the earlier ones found nothing.
						if (iMatchPosition == -1) { // comments
							int i = iStart - 1;
							do {
								i++;
								i %= no;

								Action action = (Action) macroAdapter.getItem(i);

								if (action.hasComment() && action.getComment().toLowerCase().contains(lcMatch)) {
									iMatchPosition = i;
									break;
								}
							} while (i != iEnd);
						}

						if (iMatchPosition == -1) { // labels
							int i = iStart - 1;
							do {
								i++;
								i %= no;
								
								Action action = (Action) macroAdapter.getItem(i);
								
								if (action.getLabel().toLowerCase().contains(lcMatch)) {
									iMatchPosition = i;
									break;
								}
							} while (i != iEnd);
						}
						
						if (iMatchPosition == -1) { // descriptions
							int i = iStart - 1;
							do {
								i++;
								i %= no;

								Action action = (Action) macroAdapter.getItem(i);

								if (action.getDescription(resources).toLowerCase().contains(lcMatch)) {
									iMatchPosition = i;
									break;
								}
							} while (i != iEnd);
						}
						
						if (iMatchPosition == -1) {
							AppUtil.showShortMessageRes(getContext(), R.string.f_nothing_found);
						}
						else {
							actionList.setSelection(iMatchPosition);
							lastSearchIndex = iMatchPosition;
						}
						
						// Stored only for non-empty text, so the next search with the same text
						// continues past this match.
						lastSearchText = lcMatch;						
					}
				}
			}
		});
		searchPopup.show(anchor, true);
	}
	
	/**
	 * Together with setTopAction, this lets a caller save and restore the scroll position by row
	 * index.
	 */
	public int getTopAction() {
		return actionList.getFirstVisiblePosition();
	}
	
	public void setTopAction(int index) {
		actionList.setSelection(index);
	}

	/**
	 * Sets the list's side padding: the theme's content margins when "taskEditMargins" is on (the
	 * default), otherwise 1 scaled unit on each side.
	 */
	private void applyListMargins() {
		final int leftMargin;
		final int rightMargin;
		if (prefs.getBoolean("taskEditMargins", true)) {
			leftMargin = ThemeUtils.getDimenPixels(context, R.dimen.content_side_margin_left);
			rightMargin = ThemeUtils.getDimenPixels(context, R.dimen.content_side_margin_right);
		}
		else {
			rightMargin = leftMargin = AppUtil.scaleToDensity(1);
		}

		BluetoothCompat.setPaddingLeft(actionList, leftMargin);
		BluetoothCompat.setPaddingRight(actionList, rightMargin);
	}

	/**
	 * Lets the host send activity results to handleActivityResult only for the two request codes
	 * this view starts.
	 */
	public static boolean isActionRequestCode(int requestCode) {
		return
			(requestCode == 65031) ||
				(requestCode == 34829);
	}
}
