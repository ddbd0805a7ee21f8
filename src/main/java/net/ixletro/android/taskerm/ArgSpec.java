/*
 * Reads parameter specs, which are strings of colon-separated fields, where an empty spec stands
 * for "no spec" and each getter then returns its own fallback. Fields are found by position: the
 * same spec can give a name and version ("m:2"), or bounds with an optional default ("0:10:2"). A
 * "?" spec, or "?" as the third field, marks an argument as hidden and therefore not mandatory.
 */
package net.ixletro.android.taskerm;

public class ArgSpec {
    /**
     * Maps the type codes 0 to 6 to short names; any other code is logged as a warning and gives
     * "?".
     */
    public static String typeName(int t) {
        switch (t) {
            case 0:
                return "int";
            case 1:
                return "str";
            case 2:
                return "app";
            case 3:
                return "bool";
            case 4:
                return "icon";
            case 5:
                return "bundle";
            case 6:
                return "scene";
            default:
            Logger.warn("AC", "bad argument type: " + t);
            return "?";
        }
    }

    /**
     * "" or a spec with one field gives version 1; "t:3" gives 3. A second field that is not a
     * number makes Integer.valueOf throw NumberFormatException.
     */
    public static int getVersion(String spec) {
        int version = 1;
        if (!spec.equals("")) {
            String parts[] = spec.split(":");
            if (parts.length >= 2)
                version = Integer.valueOf(parts[1]);
        }

        return version;
    }

    /**
     * "" gives the name "t"; otherwise the name is the first field, so "m:1:?" gives "m".
     */
    public static String getName(String spec) {
        String name = "t";
        if (!spec.equals(""))
            name = spec.split(":")[0];
        return name;
    }

    /**
     * "" means no upper bound (Integer.MAX_VALUE); "0:10" gives 10. A non-empty spec needs at
     * least two fields, or parts[1] throws.
     */
    public static int getMaxValue(String spec) {
        int max = Integer.MAX_VALUE;
        if (!spec.equals("")) {
            String parts[] = spec.split(":");
            max = new Integer(parts[1]);
        }
        return max;
    }

    /**
     * "0:10:2" gives 2; a "?" third part means no default; with no third part the first field, the
     * minimum, is used.
     */
    public static int getDefaultValue(String spec) {
        // Integer.MIN_VALUE is the "no default" marker, both for an empty spec and for a "?" third
        // field.
        int def = Integer.MIN_VALUE;
        if (!spec.equals("")) {
            String parts[] = spec.split(":");
            if (parts.length > 2) {
                def = parts[2].equals("?") ? Integer.MIN_VALUE : new Integer(parts[2]);
            } else
                def = getIntValue(spec);
        }
        return def;
    }

    /**
     * The match is exact and case-sensitive, so "True" or " true" give false.
     */
    public static boolean isTrue(String spec) {
        return spec.equals("true");
    }

    /**
     * "5:10" gives 5; an empty spec gives Integer.MIN_VALUE, the same "no value" marker
     * getDefaultValue uses.
     */
    public static int getIntValue(String spec) {
        int v = Integer.MIN_VALUE;
        if (!spec.equals("")) {
            String parts[] = spec.split(":");
            v = new Integer(parts[0]);
        }
        return v;
    }

    /**
     * "" and specs with fewer than three fields are visible; "?" alone and "a:b:?" are hidden;
     * "a:b:c" is visible.
     */
    public static boolean isVisible(String spec0) {
        boolean displayed = true;

        if (spec0.equals(""))
            displayed = true;
        else if (spec0.equals("?"))
            displayed = false;
        else {
            String parts[] = spec0.split(":");
            if (parts.length < 3)
                displayed = true;
            else
                displayed = !parts[2].equals("?");
        }

        return displayed;
    }

    /**
     * A named spec is mandatory unless it is "?" or its third part is "?" ("m:1:?" is optional,
     * "t:5" is not); an empty spec sets no rule.
     */
    public static boolean isMandatory(String spec) {
        return !spec.equals("") && isVisible(spec);
    }
}
