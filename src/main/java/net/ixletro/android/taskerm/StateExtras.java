/*
 * Keeps a plugin state's report data and stamps each report with the time it arrived. report
 * overwrites the flag and variables of the data object passed in, in place.
 */
package net.ixletro.android.taskerm;

/**
 * The run-time data of a plugin state: the plugin's last report, and when it came.
 */
public class StateExtras {
    private final StateExtrasData data;
    /**
     * 0 until the first report arrives.
     */
    private long reportTime = 0;

    public StateExtras(StateExtrasData data) {
        this.data = data;
    }

    public StateExtrasData getData() { return data; }
    public long getReportTime() { return reportTime; }

    public void report(boolean satisfied, android.os.Bundle variables) {
        data.setSatisfied(satisfied);
        data.setVariables(variables);
        reportTime = System.currentTimeMillis();
    }
}
