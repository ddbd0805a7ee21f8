/*
 * Input spec for a key in a file. new FileKeyInput("a", 3) fixes label() as key(3:a), and the
 * inherited getLabel appends the weight, giving key(3:a)[1.0].
 */
package com.fenvolia.taskerm.action.input;

public final class FileKeyInput extends InputSpec {
    private final String filePath;
    private final int key;
    private final String keyLabel;

    public FileKeyInput(String filePath, int i) {
        super(0.0F, 1, null);
        this.filePath = filePath;
        this.key = i;
        this.keyLabel = "key(" + this.key + ":" + this.filePath + ")";
    }

    public String toString() {
        return "File: " + this.filePath + "; Key: " + this.key + ";";
    }

    public String label() {
        return this.keyLabel;
    }
}
