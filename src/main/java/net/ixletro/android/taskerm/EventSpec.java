package net.ixletro.android.taskerm;

/**
 * Plain holder of an event code, with an optional label, handling Action and constraint Task.
 * <p>
 * Also the catalogue entry of an event (see EventSpecs): code, name, category, help page, the
 * intent action it is received by, a key, whether it repeats and whether it is configured
 * elsewhere, then its arguments in blocks of four: type, label, spec, access.
 */
public class EventSpec extends HelpArgTable {
    int code;
    String label = null;
    Action handler = null;
    Task filterTask = null;
    private String intentAction;
    private String key;
    private boolean repeatable;
    private boolean configurable;

    public EventSpec(int logicalEventCode) {
        super(logicalEventCode, -1, 0, null, 4);
        code = logicalEventCode;
    }

    public EventSpec(int logicalEventCode, Action handlingAction, Task constraint) {
        super(logicalEventCode, -1, 0, null, 4);
        code = logicalEventCode;
        handler = handlingAction;
        filterTask = constraint;
    }

    public EventSpec(int logicalEventCode, int labelResId, int category, String helpName, String intentAction,
                     String key, boolean repeatable, boolean configurable, Object... args) {
        super(logicalEventCode, labelResId, category, helpName, 4, args);
        code = logicalEventCode;
        this.intentAction = intentAction;
        this.key = key;
        this.repeatable = repeatable;
        this.configurable = configurable;
    }

    public int getCode() { return code; }

    public String getIntentAction() { return intentAction; }

    public String getKey() { return key; }

    public boolean isRepeatable() { return repeatable; }

    public boolean isConfigurable() { return configurable; }
}
