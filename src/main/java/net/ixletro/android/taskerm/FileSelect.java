/*
 * Lets the user walk folders and pick a file, or in Dir mode the folder being shown, and returns
 * its path in the result intent under EXTRA_PATH. The caller builds the launching intent with
 * getSelectIntent, and onCreate reads its extras back into fields. showFolder then rebuilds the
 * entries list and a parallel label list for the current folder. Row clicks, the OK footer and
 * Back either move between folders or finish. The folder on screen survives recreation through the
 * saved state.
 */
package net.ixletro.android.taskerm;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Picks a file or a folder by walking the folders from a start folder. The result carries the
 * chosen path under "path".
 */
public class FileSelect extends ListActivity {

    public enum SelectionMode { File, Dir }

    /**
     * Key of the chosen path in the result intent. The other keys pass only from getSelectIntent
     * to onCreate, and EXTRA_DIR also stores the saved folder.
     */
    public static final String EXTRA_PATH = "path";
    private static final String EXTRA_DIR = "dir", EXTRA_MODE = "mode", EXTRA_MATCH = "match",
            EXTRA_SHOW_HIDDEN = "hidden", EXTRA_ALLOW_UP = "up";

    /**
     * root is the start folder, which is the top the user can reach unless allowUp is set; current
     * is the folder on screen.
     */
    private File root, current;
    private SelectionMode mode;
    private Pattern match;
    private boolean showHidden, allowUp;
    /**
     * Holds the files behind the list rows, by position, in step with the labels built in
     * showFolder; it has no row for the footer button.
     */
    private final List<File> entries = new ArrayList<>();

    /**
     * An intent for the picker, starting in startDir. match, a regular expression, limits the
     * files shown by name; showHidden shows names that start with a dot; allowUp lets the user
     * go above startDir.
     */
    public static Intent getSelectIntent(Context context, String startDir, SelectionMode mode, String match,
                                         boolean showHidden, boolean allowUp) {
        Intent i = new Intent();
        // The component is named explicitly, so the intent opens this activity in the app's own
        // package.
        i.setComponent(new ComponentName(PackageUtil.getOwnPackageName(), FileSelect.class.getName()));
        i.putExtra(EXTRA_DIR, startDir);
        // Stored by name so that onCreate can turn it back into the enum with valueOf.
        i.putExtra(EXTRA_MODE, mode.name());
        i.putExtra(EXTRA_MATCH, match);
        i.putExtra(EXTRA_SHOW_HIDDEN, showHidden);
        i.putExtra(EXTRA_ALLOW_UP, allowUp);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String dir = intent.getStringExtra(EXTRA_DIR);
        // Without a start folder, the file system root is used.
        root = new File(dir == null ? "/" : dir);
        // After recreation, the folder saved in onSaveInstanceState wins over the start folder.
        current = savedInstanceState == null ? root : new File(savedInstanceState.getString(EXTRA_DIR, root.getPath()));
        mode = SelectionMode.valueOf(intent.hasExtra(EXTRA_MODE) ? intent.getStringExtra(EXTRA_MODE) : SelectionMode.File.name());
        String m = intent.getStringExtra(EXTRA_MATCH);
        // An empty or absent expression shows every file. Otherwise the whole name must match,
        // ignoring case, so "txt" alone does not match "a.txt" while ".*\.txt" does.
        match = m == null || m.isEmpty() ? null : Pattern.compile(m, Pattern.CASE_INSENSITIVE);
        showHidden = intent.getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        allowUp = intent.getBooleanExtra(EXTRA_ALLOW_UP, false);

        if (mode == SelectionMode.Dir) {
            // In Dir mode a footer button returns the folder on screen, since clicking a folder
            // row only opens it.
            Button choose = new Button(this);
            choose.setText(R.string.button_label_ok);
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPath(current);
                }
            });
            getListView().addFooterView(choose);
        }
        // Leaving by Back without choosing reports a cancel.
        setResult(RESULT_CANCELED);
        showFolder(current);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DIR, current.getPath());
    }

    private boolean canGoUp() {
        // A null parent means the file system root. Without allowUp the start folder is the top,
        // so Back there closes the picker.
        return current.getParentFile() != null && (allowUp || !current.equals(root));
    }

    private void showFolder(File folder) {
        current = folder;
        setTitle(folder.getPath());
        entries.clear();
        List<String> labels = new ArrayList<>();
        // When the ".." row is present, it is always at position 0.
        if (canGoUp()) {
            entries.add(folder.getParentFile());
            labels.add("..");
        }
        // listFiles gives null for an unreadable folder, which leaves only the ".." row.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!showHidden && f.getName().startsWith("."))
                    continue;
                if (f.isDirectory()) {
                    entries.add(f);
                    labels.add(f.getName() + File.separator);
                } else if (mode == SelectionMode.File && (match == null || match.matcher(f.getName()).matches())) {
                    entries.add(f);
                    labels.add(f.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The Dir mode footer sits one past the last entry and is handled by its own listener.
        if (position >= entries.size())
            return;
        File f = entries.get(position);
        if (f.isDirectory())
            showFolder(f);
        else
            returnPath(f);
    }

    private void returnPath(File f) {
        Intent result = new Intent();
        result.putExtra(EXTRA_PATH, f.getPath());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder while that is allowed, and leaves the activity only from the top.
        if (canGoUp())
            showFolder(current.getParentFile());
        else
            super.onBackPressed();
    }
}
