/*
 * Totals a set of NetworkStats buckets into received and sent byte and packet counts, exposed as
 * task outputs under the nd prefix. The constructor sums each counter across all buckets, then
 * derives kilo, mega and giga values from the byte totals by dividing by powers of 1024. All
 * values are computed once and only read afterwards.
 */
package com.fenvolia.taskerm.action.net;

import android.app.usage.NetworkStats;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.Arrays;

import kotlin.collections.CollectionsKt;

@TaskerOutputObject(varPrefix = "nd")
public class OutputQueryNetworkDataSummary {
    private final long bytesReceived;
    private final double bytesReceivedG;
    private final double bytesReceivedK;
    private final double bytesReceivedM;
    private final long bytesSent;
    private final double bytesSentG;
    private final double bytesSentK;
    private final double bytesSentM;
    private final long packetsReceived;
    private final long packetsSent;

    public OutputQueryNetworkDataSummary(NetworkStats.Bucket[] bucketArr) {
        // Each of the four loops copies one Bucket counter per bucket into a boxed array so that
        // sumOfLong can total it; an empty array gives 0 for every total.
        Long[] lArr = new Long[bucketArr.length];
        for (int i = 0; i < bucketArr.length; i++) {
            lArr[i] = bucketArr[i].getRxBytes();
        }
        this.bytesReceived = CollectionsKt.sumOfLong(Arrays.asList(lArr));
        Long[] lArr2 = new Long[bucketArr.length];
        for (int i2 = 0; i2 < bucketArr.length; i2++) {
            lArr2[i2] = bucketArr[i2].getTxBytes();
        }
        this.bytesSent = CollectionsKt.sumOfLong(Arrays.asList(lArr2));
        // The scaled values read the summed byte fields, so they must stay after both byte totals
        // are assigned.
        this.bytesReceivedK = convert(this.bytesReceived, 1);
        this.bytesSentK = convert(this.bytesSent, 1);
        this.bytesReceivedM = convert(this.bytesReceived, 2);
        this.bytesSentM = convert(this.bytesSent, 2);
        this.bytesReceivedG = convert(this.bytesReceived, 3);
        this.bytesSentG = convert(this.bytesSent, 3);
        Long[] lArr3 = new Long[bucketArr.length];
        for (int i3 = 0; i3 < bucketArr.length; i3++) {
            lArr3[i3] = bucketArr[i3].getRxPackets();
        }
        this.packetsReceived = CollectionsKt.sumOfLong(Arrays.asList(lArr3));
        Long[] lArr4 = new Long[bucketArr.length];
        for (int i4 = 0; i4 < bucketArr.length; i4++) {
            lArr4[i4] = bucketArr[i4].getTxPackets();
        }
        this.packetsSent = CollectionsKt.sumOfLong(Arrays.asList(lArr4));
    }

    /**
     * Divides the byte count by 1024 to the power i in double arithmetic, then passes the quotient
     * and 2 to TaskerExtensions.round. For example, 1,572,864 bytes gives 1536 for i = 1 and 1.5
     * for i = 2.
     */
    private final double convert(long j, int i) {
        return TaskerExtensions.round(j / Math.pow(1024.0d, (double) i), 2);
    }

    /**
     * The raw sum is kept as a long, separate from the rounded scaled values.
     */
    @TaskerOutputVariable(htmlLabelResId = 2131168284, labelResId = 2131168283, name = "bytes_received")
    public final long getBytesReceived() {
        return this.bytesReceived;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168286, labelResId = 2131168285, name = "bytes_sent")
    public final long getBytesSent() {
        return this.bytesSent;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168284, labelResId = 2131168283, name = "k_bytes_received")
    public final double getBytesReceivedK() {
        return this.bytesReceivedK;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168286, labelResId = 2131168285, name = "k_bytes_sent")
    public final double getBytesSentK() {
        return this.bytesSentK;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168284, labelResId = 2131168283, name = "m_bytes_received")
    public final double getBytesReceivedM() {
        return this.bytesReceivedM;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168286, labelResId = 2131168285, name = "m_bytes_sent")
    public final double getBytesSentM() {
        return this.bytesSentM;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168284, labelResId = 2131168283, name = "g_bytes_received")
    public final double getBytesReceivedG() {
        return this.bytesReceivedG;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168286, labelResId = 2131168285, name = "g_bytes_sent")
    public final double getBytesSentG() {
        return this.bytesSentG;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168288, labelResId = 2131168287, name = "packets_received")
    public final long getPacketsReceived() {
        return this.packetsReceived;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168290, labelResId = 2131168289, name = "packets_sent")
    public final long getPacketsSent() {
        return this.packetsSent;
    }
}
