/*
 * Adapts a task list for a ListView. Each row shows the task's name, icon, a permission warning, a
 * lock icon and a drag marker. loadTasks sorts on the calling thread and swaps the list in on the
 * UI thread before notifyDataSetChanged, so the list the views read changes only on the UI thread.
 * Rows reuse views through a ViewHolder cached as the view's tag. release drops the references,
 * after which getCount reports zero.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TaskListAdapter extends BaseListAdapter {

    private ArrayList<Task> tasks = new ArrayList<Task>();
    private boolean userList;
    private LayoutInflater inflater;
    private SharedPreferences prefs;

    public TaskListAdapter(final Context context) {
        super(context, "TLA");
        inflater = LayoutInflater.from(this.context);
        prefs = AppUtil.getPrefs(this.context);
    }

    @Override
    public void release() {
        super.release();
        inflater = null;
        prefs = null;
        tasks = null;
    }

    public void loadTasks(final TaskerDataStore dataStore, final int taskLock, final Task.SortOrder order) {
        // Fetching and sorting run on the caller's thread; only the assignment and refresh are
        // posted to the UI thread.
        final ArrayList<Task> newTasks = dataStore.getSortedTasks(taskLock, order);
        // Only a user-ordered list shows the drag marker in getView.
        final boolean newUserList = (order == Task.SortOrder.User);
        com.fenvolia.taskerm.rx.RxUtils.runOnUi(() -> {
            tasks = newTasks;
            userList = newUserList;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getCount() {
        return (tasks == null) ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position logs and returns null instead of throwing.
        if (position < 0 || position >= tasks.size()) {
            Logger.warn("TLA", "getItem: bad index " + position + " size " + tasks.size());
            return null;
        } else
            return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tasks.get(position).getId();
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView problemIcon;
        ImageView lockIcon;
        LinearLayout itemLayout;
        View dragMargin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // convtertview is scrap view to be reused

        if (convertView == null) {
            // Setup that does not depend on the position, such as title style, lock tint and
            // selectable background, happens once per newly inflated row.
            convertView = inflater.inflate(R.layout.task_list_item, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
                applyTitleStyle(holder.nameView);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.list_item);
            holder.problemIcon = (ImageView) convertView.findViewById(R.id.problem_icon);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.icon_lock);
            ThemeColours.tintImageView(context, holder.lockIcon, ThemeUtils.getPrimaryTextColour(context));
            holder.dragMargin = convertView.findViewById(R.id.drag_margin);
            setSelectableBackground(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything from here runs on every bind, because a reused view still shows the previous
        // task's state.
        updateItemBackground(position, holder.itemLayout);

        // The marker is shown according to userList, so it appears only when tasks are in user
        // order.
        ActionDragHelper.showMarker(context, holder.dragMargin, userList, parent.getWidth(),
                50, ThemeUtils.getDragMarginColour(context));

        final Task t = tasks.get(position);
        final String name = t.getName();
        final ActionIcon icon = t.getIcon();

        holder.nameView.setText(name);

        if (icon.isEmpty())
            holder.iconView.setVisibility(View.GONE);
        else {
            boolean iconValid = false;
            float alpha = 1.0f;
            try {
                Drawable themedDrawable = null;
                // A themed icon is mapped to the current theme's resource name; if the mapped name
                // differs, the drawable comes from another theme and is drawn at 0.4 alpha.
                if (icon.isThemed() && ThemeUtils.isThemedName(icon.getResourceName())) {
                    final String themedResourceName = ThemeUtils.toCurrentThemeName(context, icon.getResourceName());
                    themedDrawable = new ActionIcon(themedResourceName).loadDrawable(context);
                    // dim icons taken from another theme
                    if(!themedResourceName.equals(icon.getResourceName()))
                        alpha = 0.4f;
                }

                // Falls back to the icon itself when it is not themed or the themed lookup gave no
                // drawable.
                if (themedDrawable == null)
                    themedDrawable = icon.loadDrawable(context);

                ThemeColours.tintForTask(context, icon, themedDrawable, ThemeUtils.getPrimaryTextColour(context));

                holder.iconView.setImageDrawable(themedDrawable);
                // Set on every bind so a reused row does not keep a previous row's 0.4 alpha.
                holder.iconView.setAlpha(alpha);
                iconValid = true;
            } catch (final Exception e) {
                Logger.error("TLA", "getView", e);
            }

            // Any failure while loading or tinting hides the icon instead of breaking the row.
            holder.iconView.setVisibility(iconValid ? View.VISIBLE : View.GONE);
        }

        // problem icon
        holder.problemIcon.setVisibility(
                t.usesPermission(context) ? View.VISIBLE : View.GONE
        );

        LockHelper.bindLockIcon(
                context,
                holder.lockIcon,
                t.getLockMode(),
                t.getLockSource(),
                LockHelper.getDefaultColour(context),
                LockHelper.getDefaultAlpha()
        );

        // Text size is read from preferences on each bind, so a changed setting shows on the next
        // refresh.
        ThemeUtils.applyTextSize(prefs, holder.nameView);

        return (convertView);
    }
}
