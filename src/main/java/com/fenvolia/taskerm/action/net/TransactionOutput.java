/*
 * Wraps the transaction code that MobileNetworkAction reports after a successful network type
 * change.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class TransactionOutput {
    private final Integer code;

    public TransactionOutput(Integer num) {
        this.code = num;
    }

    /**
     * Published as the output variable transaction_code, and code may be null.
     */
    @TaskerOutputVariable(htmlLabelResId = 2131168409, labelResId = 2131168408, name = "transaction_code")
    public final Integer getCode() {
        return this.code;
    }
}
