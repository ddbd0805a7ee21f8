/*
 * Shows a list of icon sources chosen by bit flags. Picking a row returns "none", shows the
 * built-in icons in a grid, or starts another activity to pick an app, an icon pack icon, a file
 * or a gallery image. onCreate fills three parallel lists, so a row's position indexes its source,
 * its pack label and its text alike, and onItemClick dispatches on that position. onActivityResult
 * turns each answer into an ActionIcon, and returnIcon packs it into the result and finishes.
 * Callers start this activity with getIntent and read the answer with getIconFromResult.
 */
package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks an icon: none, one of the built-in icons, an app's icon, an icon of an installed icon
 * pack, an image file or an image from another app. The flags of the intent say which sources
 * are offered. The result holds the icon, packed, under "icon"; no icon means "none".
 */
public class ImageSelect extends MyActivity implements AdapterView.OnItemClickListener {

    /**
     * Each source is a single bit so callers can OR them together; flags 3 offers only none and
     * the built-in icons.
     */
    public static final int SOURCE_NONE = 1, SOURCE_BUILTIN = 2, SOURCE_APP = 4, SOURCE_ICON_PACK = 8,
            SOURCE_FILE = 16, SOURCE_IMAGE = 32;

    private static final String EXTRA_FLAGS = "flags", EXTRA_ICON = "icon";
    private static final String ACTION_ICON_SELECT = "net.ixletro.android.ipack.actions.ICON_SELECT";
    /**
     * These codes let onActivityResult tell which picker answered.
     */
    private static final int REQUEST_APP = 1, REQUEST_ICON_PACK = 2, REQUEST_FILE = 3, REQUEST_IMAGE = 4;

    /**
     * Both lists run parallel to the rows: index i holds row i's source and, for icon pack rows
     * only, the pack's label, else null.
     */
    private final List<Integer> sources = new ArrayList<>();
    private final List<String> iconPacks = new ArrayList<>();
    private ListView sourceList;

    public static Intent getIntent(Context context, int flags) {
        return new Intent(context, ImageSelect.class).putExtra(EXTRA_FLAGS, flags);
    }

    /** The picked icon, null for none. */
    public static ActionIcon getIconFromResult(Intent data) {
        // A missing intent and a missing "icon" bundle both read as no icon, matching returnIcon,
        // which leaves the extra out for none.
        Bundle packed = data == null ? null : data.getBundleExtra(EXTRA_ICON);
        return packed == null ? null : new ActionIcon(new PackedObject(packed));
    }

    /** The folder of the icon sets, one folder each; null when storage is not there. */
    public static File getImageDir() {
        File appDir = AppUtil.getAppStorageDir();
        return appDir == null ? null : new File(appDir, "icons");
    }

    /** The file path that a content URI of a media store or file provider stands for, or null. */
    public static String getPathForUri(ContentResolver resolver, Uri uri) {
        // File URIs already carry the path; other URIs are asked for the media "_data" column, and
        // any exception, a null cursor or an empty cursor gives null.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } catch (Exception e) {
            Logger.warn("ImageSelect", "getPathForUri: " + uri + ": " + e);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flags = getIntent().getIntExtra(EXTRA_FLAGS, 0);
        List<String> labels = new ArrayList<>();
        // Rows always appear in this fixed order whatever the flag value; labelIds lines up with
        // order, and its 0 for icon packs is never read because each pack row uses the pack's own
        // label.
        int[] order = {SOURCE_NONE, SOURCE_BUILTIN, SOURCE_APP, SOURCE_ICON_PACK, SOURCE_FILE, SOURCE_IMAGE};
        int[] labelIds = {R.string.word_none, R.string.pl_icon, R.string.word_application, 0, R.string.pl_file, R.string.cn_image};
        for (int i = 0; i < order.length; i++) {
            if ((flags & order[i]) == 0)
                continue;
            if (order[i] == SOURCE_ICON_PACK) {
                // Adds one row per label the helper returns, so the icon pack flag may add several
                // rows or none at all.
                for (String pack : IpackHelper.getIconSelectLabels(getPackageManager())) {
                    sources.add(SOURCE_ICON_PACK);
                    iconPacks.add(pack);
                    labels.add(pack);
                }
            } else {
                sources.add(order[i]);
                iconPacks.add(null);
                labels.add(ResourceStrings.getFormattedString(this, labelIds[i]));
            }
        }
        sourceList = new ListView(this);
        sourceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        sourceList.setOnItemClickListener(this);
        setContentView(sourceList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes sources directly, which holds because every row added exactly one
        // entry to each list.
        switch (sources.get(position)) {
            case SOURCE_NONE:
                returnIcon(null);
                break;
            case SOURCE_BUILTIN:
                showBuiltinIcons();
                break;
            case SOURCE_APP:
                startActivityForResult(AppSelect.createLaunchIntent(true, false, false, false, false, true, null, null), REQUEST_APP);
                break;
            case SOURCE_ICON_PACK:
                // The row keeps only the label, so the package is looked up again by it before
                // that pack's own picker is started.
                String pack = IpackHelper.findPackageByLabel(getPackageManager(), iconPacks.get(position));
                startActivityForResult(new Intent(ACTION_ICON_SELECT).setPackage(pack), REQUEST_ICON_PACK);
                break;
            case SOURCE_FILE:
                File dir = getImageDir();
                // Starts in the icons folder when it exists, else in external storage, and lists
                // only files whose extension matches a common image type, ignoring case.
                startActivityForResult(FileSelect.getSelectIntent(this, (dir != null && dir.isDirectory() ? dir : AppUtil.getExternalStorageDir()).getPath(),
                        FileSelect.SelectionMode.File, "(?i).*\\.(png|jpe?g|gif|bmp|webp)", false, true), REQUEST_FILE);
                break;
            case SOURCE_IMAGE:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
                break;
        }
    }

    /** The built-in icons in a grid, in place of the sources. */
    private void showBuiltinIcons() {
        // The grid replaces the source list inside this same activity, and a tap returns at once
        // with that resource as the icon.
        final List<Integer> ids = WidgetNames.getResourceIds(getResources(), WidgetNames.Theme.Material, WidgetNames.Group.All, null);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(ThemeUtils.getThemeAccentValue(64));
        grid.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return ids.size(); }
            @Override public Object getItem(int position) { return ids.get(position); }
            @Override public long getItemId(int position) { return ids.get(position); }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid passes one, so only new cells build an
                // ImageView.
                ImageView view = convertView == null ? new ImageView(ImageSelect.this) : (ImageView) convertView;
                view.setImageResource(ids.get(position));
                view.setContentDescription(ThemeColours.stripWidgetPrefix(getResources().getResourceEntryName(ids.get(position))));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnIcon(new ActionIcon(getResources(), ids.get(position)));
            }
        });
        setContentView(grid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer returns without finishing, so the user stays on the source
        // list and can pick again.
        if (resultCode != RESULT_OK || data == null)
            return;
        ActionIcon icon = new ActionIcon();
        if (requestCode == REQUEST_APP) {
            // The app picker's state comes packed under "ssc"; only the first chosen app's package
            // and class are used.
            Bundle state = data.getBundleExtra("ssc");
            if (state == null)
                return;
            AppSelectState apps = new AppSelectState(new PackedObject(state));
            if (apps.size() == 0)
                return;
            icon.setApp(apps.getPackageName(0), apps.getClassName(0));
        } else if (requestCode == REQUEST_ICON_PACK) {
            // the pack answers with its drawable's resource URI
            Uri uri = data.getData();
            if (uri == null)
                return;
            // The URI's authority gives the pack's package and its last path segment gives the
            // drawable, the two parts setIpack takes.
            icon.setIpack(uri.getAuthority(), uri.getLastPathSegment());
        } else if (requestCode == REQUEST_FILE) {
            icon.setFilePath(data.getStringExtra(FileSelect.EXTRA_PATH));
        } else if (requestCode == REQUEST_IMAGE) {
            Uri uri = data.getData();
            // An image the icon cannot be loaded from is dropped the same way as a cancel.
            if (uri == null || !icon.loadFrom(getContentResolver(), uri))
                return;
        }
        returnIcon(icon);
    }

    private void returnIcon(ActionIcon icon) {
        // The result is always RESULT_OK, even for none; the absent extra is what tells the caller
        // that no icon was picked.
        Intent result = new Intent();
        if (icon != null)
            result.putExtra(EXTRA_ICON, icon.toPackedObject(0).toBundle());
        setResult(RESULT_OK, result);
        finish();
    }
}
