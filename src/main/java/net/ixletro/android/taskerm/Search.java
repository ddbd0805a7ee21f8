/*
 * Runs a text search across the user's stored data, feature descriptions, the user guide and FAQs,
 * and shows the hits as an expandable list. The scope toggles, match type spinner and filter text
 * are restored from preferences and saved back to them. Starting a search cancels any running
 * SearchTask and opens a progress dialog sized to the chosen scopes. The search then runs off the
 * UI thread: each progress update steps the dialog, and the finished list is handed to
 * ResultAdapter. Clicking a result that is neither a file nor a feature stores it in the static
 * pendingResult, sets RESULT_OK and finishes, after saving the list position so that the next
 * launch reruns the same search and scrolls back.
 */
package net.ixletro.android.taskerm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.LinkedList;
import java.util.List;

public class Search extends MyActivity {

  /**
   * The four toggle arrays are indexed by SearchScope ordinal, so each must keep the enum's order
   * UserData, Features, UserGuide, FAQs; for example index 2 ties the user-guide label, view id,
   * preference key and default of false together.
   */
  private static final int[] toggleTextIds = {
    R.string.bl_user_data,
    R.string.bl_features,
    R.string.bl_user_guide,
    R.string.bl_faqs
    };

  private static final int[] toggleIds = {
    R.id.userdata_toggle,
    R.id.features_toggle,
    R.id.userguide_toggle,
    R.id.faq_toggle
    };

  private static final String[] togglePrefKeys = {
    "searchUserdata",
    "searchFeatures",
    "searchUserguide",
    "searchFAQs"
    };

  private static final boolean[] toggleDefaults = {
    true,
    true,
    false,
    false
    };

  /**
   * Ordinals index the toggle arrays and the toggles field, which onCreate sizes from
   * values().length.
   */
  public enum SearchScope {UserData, Features, UserGuide, FAQs};

  private EditText       filterText;
  private ListView       resultsList;
  private ImageButton    searchButton;
  private ToggleButton[] toggles;
  private Spinner        matchTypeSpinner;

  private SearchTask     searchTask = null;

  // used by results action to communicate back
  public static volatile ContextMatch pendingResult = null;
  /**
   * Static so that the static dismissProgress and the SearchTask can reach the dialog; it holds
   * the dialog created by the latest showProgressDialog.
   */
  private static ProgressDialog progressDialog = null;

  /**
   * Hands the stored result over once: reading clears it, so a second call returns null until
   * another result is clicked.
   */
  public static ContextMatch takePendingResult()
  {
    ContextMatch result = pendingResult;
    pendingResult = null;
    return result;
  }

  /**
   * Does nothing when no dialog is held, and clears the reference so that later calls also do
   * nothing.
   */
  public static void dismissProgress()
  {
    if (progressDialog != null) {

        progressDialog.dismiss();
        progressDialog = null;
    }
  }

  /**
   * A position of -1 means no search should be resumed; hasSavedPosition tests for exactly this
   * value.
   */
  public static void resetSavedPosition(Context context) { saveLastPosition(context, -1, 0); }


  /**
   * Stores the first visible row and the result count in the state preferences; commit writes
   * synchronously, so the values are in place before the activity finishes.
   */
  private static void saveLastPosition(Context context, int position, int itemCount)
  {
    SharedPreferences.Editor editor = com.fenvolia.taskerm.preference.PreferenceUtils.getStatePreferences(context).edit();
    editor.putInt("searchLast", position);
    editor.putInt("searchLastCount", itemCount);
    editor.commit();
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Starts as cancelled so that leaving by back or home returns RESULT_CANCELED; only a clicked
    // data result replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);

    // Allocated before setupViews, which fills in one toggle per scope.
    toggles = new ToggleButton[SearchScope.values().length];

    setContentView(R.layout.search);

    setupViews();

    refreshControlStates();

    ActionMenus.setupActionBar(this, true);

    setTitle(ResourceStrings.getFormattedString(this, R.string.dt_search_tasker));

    // A saved position means the user left by clicking a result, so the same search runs again at
    // once; the filter is made unfocusable so the keyboard stays down until showResults restores
    // focusability.
    if (hasSavedPosition()) {

      resultsList.requestFocus();
      filterText.setFocusable(false);

      startSearch();
    }
  }

  /**
   * With restoreFocus the current scroll position is saved, so the next launch reruns the search
   * and scrolls back; otherwise the saved position is cleared and the next launch starts fresh.
   */
  private void finishSearch(boolean restoreFocus)
  {
    if (restoreFocus) {

      // go back to where search result was clicked
      saveScrollPosition();
    }
    else
      resetSavedPosition(this);

    finish();
  }

  private void refreshControlStates()
  {
    // called after rotation and onCreate etc

    updateSearchButton();
    updateToggleStates();
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Stops any running search so that its results are not delivered to a paused screen, then
    // persists the trimmed query, which setupViews reads back.
    cancelSearch();

    AppUtil.getPrefs(this).edit()
      .putString("searchFilterText", AppUtil.getTrimmedText((TextView)filterText))
      .commit();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // views will have been recreated, restore user state
    String existingFilterText = filterText.getText().toString();
    // Captured before setContentView replaces the views, because setupViews resets the text and
    // spinner from preferences; the toggles need no capture because each click already saved its
    // state.
    int matchType = matchTypeSpinner.getSelectedItemPosition();
    ResultAdapter adapter = (ResultAdapter)resultsList.getAdapter();

    setContentView(R.layout.search);
    setupViews();

    filterText.setText(existingFilterText);
    matchTypeSpinner.setSelection(matchType, false);

    refreshControlStates();

    // Reattaching the old adapter keeps the results without searching again.
    if (adapter != null)
      resultsList.setAdapter(adapter);
  }

  private void updateToggleStates()
  {
    // The FAQ toggle needs both the user guide and a saved language of en; the user-guide toggle
    // needs only the guide.
    final boolean userguideFound = HTMLView.isUserGuidePresent(this);
    // Skipped while the toggles are not yet set.
    if (toggles [SearchScope.UserData.ordinal()] != null) {

      final boolean enableFAQs = userguideFound && ConfigUtils.getSavedLanguage(AppUtil.getPrefs(this)).equals("en");

      toggles [SearchScope.FAQs.ordinal()].setEnabled(enableFAQs);
      toggles [SearchScope.UserGuide.ordinal()].setEnabled(userguideFound);

      // turn off if userguide not there
      if (!userguideFound) {

        // enableFAQs is false on this path, so both HTML scopes are unchecked when the guide is
        // missing.
        toggles [SearchScope.FAQs.ordinal()].setChecked(enableFAQs);
        toggles [SearchScope.UserGuide.ordinal()].setChecked(false);
      }
    }
  }

  /**
   * Counts trimmed characters, so " ab " has length 2 and fails, while "abc" passes.
   */
  private boolean isQueryLongEnough() { return AppUtil.getTrimmedText((TextView)filterText).length() >= 3; }

  private void updateSearchButton()
  {
    if (searchButton != null)
      searchButton.setEnabled(isQueryLongEnough());
  }

  private void setupViews()
  {
    final SharedPreferences prefs = AppUtil.getPrefs(this);

    findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) { 
        cancelSearch();
        startSearch();
      }
    });

    resultsList = (ListView)findViewById(R.id.results);
    
    matchTypeSpinner = (Spinner) findViewById(R.id.match_type);
    matchTypeSpinner.setAdapter(AppUtil.createSpinnerAdapter(this, FilterContext.getMatchLabels(getResources())));
    matchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                  // Persists the position, which setupViews restores
                                                  // and runSearch maps onto FilterContext.MatchType.
                                                  AppUtil.getPrefs(view.getContext()).edit().putInt("searchMatchType", position).commit();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                              });

    // The match type saved by the spinner listener is restored here; its position also picks
    // FilterContext.MatchType in runSearch, so the label order and the enum order must agree.
    int matchType = prefs.getInt("searchMatchType", FilterContext.MatchType.Contains.ordinal());
    matchTypeSpinner.setSelection(matchType, false);

    filterText = (EditText)findViewById(R.id.filter_text);
    filterText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable e) { updateSearchButton(); }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });

    filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          cancelSearch();
          startSearch();
        }
        // Returning false leaves the editor to carry out its default handling after the search has
        // started.
        return false;
      }
    });

    // Restores the query saved in onPause; selectAll lets new typing replace it.
    filterText.setText(prefs.getString("searchFilterText", ""));
    filterText.selectAll();

    for (SearchScope scope: SearchScope.values()) {
      // index is final so that each click listener reads and saves its own toggle.
      final int index = scope.ordinal();
      boolean toggleState = prefs.getBoolean(togglePrefKeys[index], toggleDefaults[index]);
      toggles[index] = (ToggleButton)findViewById(toggleIds[index]);
      String text = ResourceStrings.getFormattedString(this, toggleTextIds[index]);
      // The same label is used for on and off, so the state shows only through the button's
      // checked look.
      toggles[index].setTextOn(text);
      toggles[index].setTextOff(text);
      toggles[index].setChecked(toggleState);
      toggles[index].setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                            final boolean isChecked = toggles[index].isChecked();
                                            // Each click saves immediately, so toggle state
                                            // survives rotation and restarts without onPause
                                            // having to store it.
                                            AppUtil.getPrefs(v.getContext()).edit().putBoolean(togglePrefKeys[index], isChecked).commit();
                                          }
                                        });
    }

    AppUtil.setTextFromResource(this, R.id.title, R.string.dt_search_tasker);

    // The header bars and shadow are shown only in the light theme, and each view is null-checked
    // before use.
    if (ThemeUtils.isLightThemeNow()) {

      View headerTop = findViewById(R.id.header_bar_top);
      if (headerTop != null) {
        headerTop.setVisibility(View.VISIBLE);

        headerTop.setElevation(ThemeUtils.getDimenPixels(this, R.dimen.top_bar_elevation));
      }

      View headerBottom = findViewById(R.id.header_bar_bottom);
      if (headerBottom != null) {
        headerBottom.setVisibility(View.VISIBLE);
      }

      View shadow = findViewById(R.id.bottom_header_shadow);
      if (shadow != null)
        ThemeColours.applyShadow(shadow);
    }
  }


  /**
   * cancel(true) allows the running task to be interrupted; the field is cleared so the next start
   * creates a new task, and the progress dialog is closed in either case.
   */
  private void cancelSearch()
  {
    if (searchTask != null) {

      searchTask.cancel(true);
      searchTask = null;
    }

    dismissProgress();
  }



  private void startSearch()
  {
    // Clears the previous task, pending result and listed results before showing progress, so
    // stale hits are not visible while the new search runs.
    cancelSearch();
    pendingResult = null;

    ResultAdapter adapter = (ResultAdapter)resultsList.getAdapter();
    if (adapter != null)
      adapter.clearResults();

    showProgressDialog();

    searchTask = new SearchTask(this);
    searchTask.execute();
  }

  private void showProgressDialog()
  {
    // determine max
    int max = 0;
    // The maximum counts the publishProgress calls runSearch will make: one each for user data,
    // user guide and FAQs, and four for features; with all scopes on this gives 1 + 1 + 4 + 1 = 7.
    if (isUserGuideChecked())
      max++;
    if (isFaqsChecked())
      max++;
    if (isFeaturesChecked()) {

      int featurePhases = 4;
      max += featurePhases;
    }
    if (isUserDataChecked())
      max++;

    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMax(max);
    progressDialog.setCancelable(true);
    // Cancelling the dialog stops the search through cancelSearch.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        cancelSearch();
      }
    });
    progressDialog.show();
  }

  private boolean isFeaturesChecked()  { return isScopeChecked(SearchScope.Features); }
  private boolean isUserDataChecked()  { return isScopeChecked(SearchScope.UserData); }
  private boolean isUserGuideChecked() { return isScopeChecked(SearchScope.UserGuide); }
  private boolean isFaqsChecked()      { return isScopeChecked(SearchScope.FAQs); }

  private boolean isScopeChecked(SearchScope scope)
  {
    // Returns false once onDestroy has cleared the toggles array.
    return (this.toggles == null) ? false : toggles[scope.ordinal()].isChecked();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {

      // Home leaves the same way as back: the search stops and the saved position is cleared.
      case android.R.id.home:

        cancelSearch();
        finishSearch(false);
        break;
    }

    // Every menu item is reported as handled.
    return true;
  }

  @Override
  public void onBackPressed()
  {
    cancelSearch();
    finishSearch(false);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Also clears the static fields, so they do not keep this activity's dialog or a result alive
    // after it is gone.
    searchButton = null;
    filterText = null;
    searchTask = null;
    resultsList = null;
    pendingResult = null;
    progressDialog = null;
    toggles = null;
    matchTypeSpinner = null;
  }

  private void restoreScrollPosition()
  {
    int position = com.fenvolia.taskerm.preference.PreferenceUtils.getStatePreferences(this).getInt("searchLast", -1);
    int listCount = com.fenvolia.taskerm.preference.PreferenceUtils.getStatePreferences(this).getInt("searchLastCount", 0);
    // Scrolls only when the rerun returns as many rows as were saved, so a row saved against 30
    // results is restored only if this search also returns 30.
    if (position != -1 && listCount == resultsList.getCount())
      resultsList.setSelection(position);
  }

  private void saveScrollPosition()
  {
    saveLastPosition(this, resultsList.getFirstVisiblePosition(), resultsList.getCount());
  }

  /**
   * True after finishSearch(true) has saved a row, until showResults or a cancelled exit resets
   * it.
   */
  private boolean hasSavedPosition() { return com.fenvolia.taskerm.preference.PreferenceUtils.getStatePreferences(this).getInt("searchLast", -1) != -1; }


  /**
   * Shows one list entry per top-level result; child results are added as extra indented rows
   * inside the same item layout rather than as separate list entries.
   */
  private class ResultAdapter extends BaseAdapter
  {
    class ViewHolder {
      TextView typeLabel;
      TextView nameLabel;
      TextView detailsLabel;
      LinearLayout rootLayout;
      LinearLayout headerLayout;
      ImageView iconView;
      ImageView expandIcon;
    }

    /**
     * The list produced by SearchTask, cleared in place by clearResults when a new search starts.
     */
    private List<ContextMatch> results;
    private LayoutInflater inflater;

    public ResultAdapter(Context context, List<ContextMatch> results)
    {
      this.inflater = LayoutInflater.from(context);
      this.results  = results;
    }

    public void clearResults() { results.clear(); notifyDataSetChanged(); }

    public final int getCount() { return results.size(); }
    public final Object getItem(int position) { return results.get(position); }
    public final long getItemId(int position) { return position; }

    private int primaryColor() { return ThemeUtils.getPrimaryTextColour(Search.this); }
    private int secondaryColor() { return ThemeUtils.getSecondaryTextColour(Search.this); }

    /**
     * Inflates a fresh row for a child result, appends it to the parent item's layout and recurses
     * into the child's own children; the indent is 20 pixels per level, so a row at level 2 gets
     * 40 and its child 60.
     */
    private void addResultRow(LinearLayout rootLayout, ContextMatch result, int nestLevel)
    {
      LinearLayout row = (LinearLayout)inflater.inflate(R.layout.search_result_item, null);
      rootLayout.addView(row);

      final int indentPixels = 20;
      row.setPadding(nestLevel * indentPixels, 0, 0, 0);

      TextView nameLabel = (TextView)row.findViewById(R.id.name);

      // A default scene shows no name; its type label carries the continuation label instead.
      if (result.isDefaultScene())
        nameLabel.setText("");
      else
        nameLabel.setText(result.name);

      TextView typeLabel = (TextView)row.findViewById(R.id.type);
      bindTypeLabel(typeLabel, result);

      TextView detailsLabel = (TextView)row.findViewById(R.id.details);
          bindDetails(detailsLabel, result);

      View headerLayout = row.findViewById (R.id.header_layout);
      bindClickListeners(headerLayout, detailsLabel, result);

      ImageView iconView = (ImageView)row.findViewById(R.id.icon);
      bindIcon(iconView, result);

      bindNameColor(Search.this.getResources(), nameLabel, result);

      addChildRows(rootLayout, result, nestLevel);
    }

    private void bindTypeLabel(TextView typeLabel, ContextMatch result)
    {
      if (result.isDefaultScene())
        typeLabel.setText(PropertiesElement.getContinuationLabel());
      else {
        final String typeText = ContextMatch.getLabel(Search.this.getResources(), result.type);
        // The colon is added only to a non-empty label, so an empty label stays empty; the colour
        // shows whether the type itself matched the query.
        typeLabel.setText(!TextUtils.isEmpty(typeText) ? typeText + ": " : typeText);
        typeLabel.setTextColor(result.typeMatch ? primaryColor() : secondaryColor());
      }
    }

    private void bindNameColor(Resources res, TextView nameLabel, ContextMatch result)
    {
      // Primary colour when the name matched, secondary otherwise.
      nameLabel.setTextColor(result.match ? primaryColor() : secondaryColor());
    }

    private void addChildRows(LinearLayout rootLayout, ContextMatch result, int nestLevel)
    {
      if (result.children != null)
        for (ContextMatch child: result.children)
          addResultRow(rootLayout, child, nestLevel + 1);
    }

    private void bindIcon(ImageView iconView, ContextMatch result)
    {
      // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not a
      // result has a drawable.
      int visibility = View.INVISIBLE;
      if (result.filter != null) {
        Drawable drawable = result.filter.getDrawable(Search.this, 32, 32);
        if (drawable != null) {

          ThemeColours.tintForTask(iconView.getContext(), result.filter, drawable, ThemeColours.getBackgroundIconColour(iconView.getContext()));

          visibility = View.VISIBLE;
          iconView.setImageDrawable(drawable);
        }
      }
      iconView.setVisibility(visibility);
    }

    private void bindDetails(TextView detailsLabel, ContextMatch result)
    {
      // Details are HTML; the view is GONE when a result has none, so the row takes no space for
      // them.
      int visibility = View.GONE;
      if (result.hasDetails()) {

        detailsLabel.setText(Html.fromHtml(result.details));
        visibility = View.VISIBLE;
        detailsLabel.setTextColor(primaryColor());
      }

      detailsLabel.setVisibility(visibility);
    }

    private void bindClickListeners(View headerLayout, View detailsLabel, final ContextMatch result)
    {
      // Listeners are cleared for disabled results because a recycled view may still carry one
      // from an earlier result.
      if (result.enabled) {

        View.OnClickListener listener = new View.OnClickListener()
            {
                public void onClick(View view)
                {
                  // User guide, FAQ and excerpt results open the file named by result.object, and
                  // feature results do nothing. Any other result is returned to the caller through
                  // pendingResult, with the scroll position saved.
                  switch (result.type) {

                    case UserguideFile:
                    case FAQFile:
                      HTMLView.showFile(Search.this, (String)result.object);
                      break;

                    case FileExcerpt:
                      HTMLView.showFile(Search.this, (String)result.object);
                      break;

                    case FeatureState:
                    case FeatureEvent:
                    case FeatureAction:
                    case FeatureVar:
                    case FeatureActionPlugin:
                    case FeatureEventPlugin:
                    case FeatureStatePlugin:
                      break;

                    default:
                      pendingResult = result;
                      setResult(RESULT_OK);
                      finishSearch(true);
                      break;
                  }
                }
              };

        headerLayout.setOnClickListener(listener);
        detailsLabel.setOnClickListener(listener);
      }
      else {
        headerLayout.setOnClickListener(null);
        detailsLabel.setOnClickListener(null);
      }
    }



    /**
     * Reuses the holder of a recycled view and strips the child rows added last time. It then
     * rebinds the header and decides from the result type whether an expand icon is shown and
     * whether collapsing hides children and details.
     */
    public View getView(final int position, View thisView, ViewGroup parent)
    {
      ViewHolder holder;
      if (thisView == null) {
        thisView = inflater.inflate(R.layout.search_result_item, null);
        holder = new ViewHolder();
        holder.typeLabel = (TextView)thisView.findViewById(R.id.type);
        holder.nameLabel = (TextView)thisView.findViewById(R.id.name);
        holder.detailsLabel = (TextView)thisView.findViewById(R.id.details);
        holder.rootLayout = (LinearLayout)thisView.findViewById (R.id.root_layout);
        holder.headerLayout = (LinearLayout)thisView.findViewById (R.id.header_layout);
        holder.iconView = (ImageView) thisView.findViewById(R.id.icon);
        holder.expandIcon = (ImageView) thisView.findViewById(R.id.expand_icon);
        ThemeColours.tintImageView(Search.this, holder.expandIcon, ThemeColours.getBackgroundIconColour(Search.this));

        thisView.setTag(holder);
      }
      else {
        holder = (ViewHolder) thisView.getTag();
      }

      // remove child rows except first two (base viewholder rows)
      for (int i = holder.rootLayout.getChildCount() - 1; i > 1; i--)
        holder.rootLayout.removeViewAt(i);

      final ContextMatch result = results.get(position);
      holder.nameLabel.setText(result.name);

      bindTypeLabel(holder.typeLabel, result);
      bindIcon(holder.iconView, result);
      bindNameColor(getResources(), holder.nameLabel, result);
      bindClickListeners(holder.headerLayout, holder.detailsLabel, result);

      final int iconExpanded = R.attr.iconExpanded;
      final int iconCollapsed = R.attr.iconCollapsed;

      int icon = -1;
      boolean fixedDetailsVisibility = false;
      // Files and projects always get an expand icon and keep their details when collapsed.
      // Feature results get an icon only when they have details, and collapsing hides those
      // details. Every other type has no icon and always shows its children.
      switch (result.type) {
        case FAQFile:
        case UserProject:
        case UserguideFile:
          {
            icon = ThemeUtils.getThemedIconId(Search.this, !result.hidden ? iconExpanded : iconCollapsed);
            fixedDetailsVisibility = false;
          }
          break;
        case FeatureAction:
        case FeatureEvent:
        case FeatureState:
        case FeatureVar:
          if (result.hasDetails()) {
            icon = ThemeUtils.getThemedIconId(Search.this, !result.hidden ? iconExpanded : iconCollapsed);
          }
          fixedDetailsVisibility = true;
          break;
        default:
          fixedDetailsVisibility = false;
          icon = -1;
          break;
      }
      if (icon == -1)
        holder.expandIcon.setVisibility(View.GONE);
      else {
        holder.expandIcon.setImageResource(icon);
        holder.expandIcon.setVisibility(View.VISIBLE);
        // Toggling hidden invalidates the list so every row rebinds, then scrolls back to this
        // row.
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View v) {
                                                 result.hidden = !result.hidden;
                                                 notifyDataSetInvalidated();

                                                 // after rebuild, keep where we were
                                                 resultsList.setSelection(position);
                                               }
                                             });
      }

      // Children are added from level 1, so their rows are indented 40 pixels. For example, a
      // hidden FeatureAction with details gets the collapsed icon, no children and GONE details,
      // while a hidden UserguideFile shows no children but keeps its details.
      if (icon == -1 || !result.hidden)
        addChildRows(holder.rootLayout, result, 1);

      if (!fixedDetailsVisibility || !result.hidden)
        bindDetails(holder.detailsLabel, result);
      else
        holder.detailsLabel.setVisibility(View.GONE);

      return thisView;
    }
  }

    /**
     * doInBackground runs runSearch, each publishProgress becomes one step of the static progress
     * dialog, and onPostExecute passes the finished list to showResults.
     */
    public class SearchTask extends AsyncTask<Boolean, Integer, List<ContextMatch>>
    {
      /**
       * The context passed to the constructor; runSearch refers to it as this.context because its
       * local FilterContext variable has the same name.
       */
      Context context;

    public List<ContextMatch> runSearch(Boolean ... params) {
      final List<ContextMatch> results = new LinkedList<ContextMatch>();
      Logger.debug("Search", "do in background");
      final TaskerDataStore tasks = TaskerDataStore.getPassiveData(this.context);

      // The spinner position indexes FilterContext.MatchType.values(), so the label order and the
      // enum order must match.
      int matchTypeIndex = matchTypeSpinner.getSelectedItemPosition();
      final FilterContext context = new FilterContext(FilterContext.MatchType.values()[matchTypeIndex], AppUtil.getTrimmedText((TextView) filterText));

      Logger.debug("Search", "start search");
      // Every scope appends to the same list in a fixed order: user data, then actions, events,
      // states and variables, then the user guide and FAQs. Each stage publishes once, stepping
      // the dialog by one.
      boolean searchData     = isUserDataChecked();
      if (searchData) {

        Logger.debug("Search", "search data");

        tasks.buildLayout(Search.this, context, results);

        publishProgress(results.size());
        Logger.debug("Search", "search data done");
      }
      final boolean userguideFound = HTMLView.isUserGuidePresent(this.context);
      if (isFeaturesChecked()) {

        Logger.debug("Search", "search features");
        ActionInfoUtil.search(this.context, context, userguideFound, results);
        publishProgress(results.size());

        EventSpecs.search(this.context, context, userguideFound, results);
        publishProgress(results.size());

        StateNames.search(this.context, context, userguideFound, results);
        publishProgress(results.size());

        TaskerVariables.addFeatureVars(this.context, context, results);
        publishProgress(results.size());

        Logger.debug("Search", "search features done");
      }

      // HTML sources only when the userguide is present
      if (userguideFound) {

        if (isUserGuideChecked()) {

          Logger.debug("Search", "search userguide");
          HTMLView.search(this.context, context, null, ContextMatch.MatchType.UserguideFile, results);
          publishProgress(results.size());
          Logger.debug("Search", "search userguide done");
        }

        if (isFaqsChecked()) {

          Logger.debug("Search", "search faqs");
          HTMLView.search(this.context, context, "faqs", ContextMatch.MatchType.FAQFile, results);
          publishProgress(results.size());
          Logger.debug("Search", "search faqs done");
        }
      }

      Logger.debug("Search", "results: " + results.size());

      // collapse all if any result has many children or collapsible details
      boolean contractAll = false;
      contract:
        {

          // The labelled break stops at the first result that has more than four children or is a
          // feature with details, and then every result starts collapsed; for example, one result
          // with 5 children collapses the whole list.
          for (ContextMatch result: results)
            if (result.children != null && result.children.size() > 4 || result.isFeature() && result.hasDetails()) {

              contractAll = true;
              break contract;
            }
        }
      Logger.debug("Search", "contract all: " + contractAll);

      if (contractAll) {

        for (ContextMatch result: results)
          result.hidden = true;
      }

      Logger.debug("Search", "done");

      return results;
    }



    /**
     * Ignores the published count and steps the dialog by one per call, matching the step total
     * set in showProgressDialog.
     */
    protected void incrementProgress(Integer ... params) {
      if (Search.progressDialog != null)
        Search.progressDialog.incrementProgressBy(1);
    }
    /**
     * Runs on the UI thread after the search; an empty list produces a short message and no new
     * adapter.
     */
    protected void showResults(List<ContextMatch> results) {
      dismissProgress();
      searchTask = null;

      if (AppUtil.isEmpty(results))
        AppUtil.showShortMessageRes(Search.this, R.string.f_nothing_found);
      else {
        resultsList.setAdapter(new ResultAdapter(context, results));
        AppUtil.setSoftKeyboardVisible(context, filterText, false, -1, -1L);
        restoreScrollPosition();
      }
      // The filter becomes focusable again however the search ended, undoing the change made on
      // onCreate's resume path.
      filterText.setFocusable(true);
      filterText.setFocusableInTouchMode(true);

      // The saved position has now been used, so it is cleared and a later plain launch does not
      // rerun the search.
      resetSavedPosition(Search.this);
    }

      @Override
      protected void onPostExecute(List<ContextMatch> results) { showResults(results); }

      @Override
      public List<ContextMatch> doInBackground(Boolean... params) { return runSearch(params); }

      @Override
      protected void onProgressUpdate(Integer... values) {
        incrementProgress(values);
      }

      public SearchTask(Context context)
      {
        this.context = context;
      }

    }

}
