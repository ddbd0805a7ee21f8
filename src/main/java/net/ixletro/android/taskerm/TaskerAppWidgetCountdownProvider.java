package net.ixletro.android.taskerm;

/**
 * The timer widget: a task with a countdown. It works as TaskerAppWidgetProvider does, under its
 * own name, so that its widgets and its countdown alarms (WIDGETY) stand apart from the task
 * widgets.
 */
public class TaskerAppWidgetCountdownProvider extends TaskerAppWidgetProvider {
}
