/*
 * Carries one test outcome: a single value, a list of values, or neither, plus a flag saying
 * whether the test was handled.
 */
package net.ixletro.android.taskerm;

import java.util.List;

/**
 * What one of the Test actions found (TestFunctions): a value, or a list of them, and whether the
 * test could be handled at all.
 */
public class TestResult {
    public String value = null;
    public List<String> list = null;
    /**
     * Starts true, so every constructor yields a handled result unless a caller clears it.
     */
    public boolean handled = true;

    public TestResult() {
    }

    public TestResult(String value) {
        this.value = value;
    }

    public TestResult(List<String> list) {
        this.list = list;
    }
}
