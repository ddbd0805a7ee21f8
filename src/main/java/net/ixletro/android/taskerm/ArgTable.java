/*
 * Holds a table of argument specs in parallel arrays, one slot per argument, filled from a flat
 * varargs list at construction. Each slot's type code decides three things: which ElementParam
 * subclass createArgs builds, how packArgs writes it into a PackedObject under "arg" plus its
 * index, and which constructor unpackArg uses to rebuild it. Callers keep a List<ElementParam>
 * whose positions match the table indexes. packArgs reads by index and casts to the class the type
 * implies, so the list must be filled in table order.
 */
package net.ixletro.android.taskerm;

import java.util.List;

public class ArgTable {
    private int[] types, flags;
    private String[] names;
    private int[] defaults, extras, access;

    /**
     * Splits the elements into blocks of blockSize. Each block holds type, flags, name and access,
     * then extra when blockSize is at least 5 and default when it is at least 6. A missing extra
     * becomes 0 and a missing default -1. Example: blockSize 4 with 8 elements gives two args,
     * each with extra 0 and default -1. Integer division drops any leftover elements at the end.
     */
    public ArgTable(int blockSize, Object... argSpecElements) {
        int argCount = argSpecElements.length/blockSize;
        allocate(argCount);

        for (int i=0; i<argCount; i++) {
            int base = i*blockSize;
            int j = base;
            int type = (Integer) argSpecElements[j++];
            int f = (Integer) argSpecElements[j++];
            String name = (String) argSpecElements[j++];
            int a = (Integer) argSpecElements[j++];

            // optional trailing elements: extra and default value
            int extra = blockSize >= 5 ? (Integer) argSpecElements[j++] : 0;
            int def = blockSize >= 6 ? (Integer) argSpecElements[j++] : -1;

            setArg(i, type, f, name, a, extra, def);
        }
    }

    public String getName(int i) { return names[i]; }
    public PackageChecks.PrivacyLevel getAccess(int i) {
        // Only bit 0 of the access value is read, so 1 and 3 give Private while 0 and 2 give
        // Public.
        return ((access[i]&1) > 0) ? PackageChecks.PrivacyLevel.Private : PackageChecks.PrivacyLevel.Public;
    }
    public int getDefault(int i) { return defaults[i]; }
    public int getType(int i) { return types[i]; }

    /**
     * Zero while the arrays have not been allocated.
     */
    public int getCount() { return types == null ? 0 : types.length; }

    protected void allocate(int argCount) {
        types = new int[argCount];
        flags = new int[argCount];
        names = new String[argCount];
        defaults = new int[argCount];
        extras = new int[argCount];
        access = new int[argCount];
    }

    protected void setArg(int i, int type, int f, String name, int a, int extra, int def) {
        types[i] = type;
        access[i] = a;
        flags[i] = f;
        names[i] = name;
        extras[i] = extra;
        defaults[i] = def;
    }

    public int getExtra(int i) { return extras[i]; }
    public int getFlags(int i) { return flags[i]; }

    /**
     * Appends one new param per table entry in table order, choosing the class by type codes 0 to
     * 6. A boolean param takes its starting value from ArgSpec.isTrue applied to the arg's name.
     * Unknown codes are logged and add nothing.
     */
    public void createArgs(List<ElementParam> args) {
        for (int i=0; i<getCount(); i++)
            switch(getType(i)) {
                case 0:
                    args.add(new IntParam());
                    break;
                case 1:
                    args.add(new TextParam());
                    break;
                case 2:
                    args.add(new AppArg());
                    break;
                case 3:
                    args.add(new BooleanValue(ArgSpec.isTrue(getName(i))));
                    break;
                case 4:
                    args.add(new ActionIcon());
                    break;
                case 5:
                    args.add(new FlagParam());
                    break;
                case 6:
                    args.add(new SceneParam());
                    break;
                default:
                    Logger.error("SpecCommon", "createArgs: bad arg type: " + getType(i));
                    break;
            }
    }

    /**
     * Key for arg argId, built by PackedObject.appendIndex.
     */
    public static String argKey(int argId) { return PackedObject.appendIndex("arg", argId); }

    /**
     * Delegates with secureText true.
     */
    public void packArgs(PackedObject po, List<ElementParam> args, int version) {
        packArgs(po, args, version, true);
    }

    public void packArgs(PackedObject po, List<ElementParam> args, int version, boolean secureText) {
        boolean checkSecure;
        for (int i=0; i<getCount(); i++) {
            int argType = getType(i);

            String argKey = argKey(i);
            switch(argType) {
                case 0:
                    po.putObject(argKey, ((IntParam)args.get(i)).toPackedObject(0));
                    break;
                case 1: {
                    // A text arg is packed as secure only when bit 4 of version is set and
                    // TextParam.isSecure accepts the arg's base name; every other type is packed
                    // with 0.
                    checkSecure = (version & 4) > 0;
                    po.putObject(argKey, ((TextParam)args.get(i)).toPackedObject(version, checkSecure && TextParam.isSecure(ArgSpec.getName(getName(i)))));
                    break;
                }
                case 2:
                    po.putObject(argKey, ((AppArg)args.get(i)).toPackedObject(0));
                    break;
                case 5:
                    po.putObject(argKey, ((FlagParam)args.get(i)).toPackedObject(0));
                    break;
                case 4:
                    po.putObject(argKey, ((ActionIcon)args.get(i)).toPackedObject(0));
                    break;
                case 3:
                    po.putObject(argKey, ((BooleanValue)args.get(i)).toPackedObject(0));
                    break;
                case 6:
                    po.putObject(argKey, ((SceneParam)args.get(i)).toPackedObject(0));
                    break;
                default:
                    Logger.error("SpecCommon", "packArgs: unknown arg type: " + Integer.toString(argType));
                    break;
            }
        }
    }

    /**
     * Rebuilds one param from po and appends it, so calls must come in ascending argId for list
     * positions to match the table. A text arg is read as secure only when po is non-null, bit 8
     * of its version is set and the name passes TextParam.isSecure.
     */
    public void unpackArg(int argId, PackedObject po, List<ElementParam> args) {
        int argType = getType(argId);
        switch(argType) {
            case 0:
                args.add(new IntParam(po));
                break;
            case 1: {
                boolean secureText = (po != null) && ((po.getVersion() & 8) > 0)
                    && TextParam.isSecure(ArgSpec.getName(getName(argId)));
                args.add(new TextParam(po, secureText));
                break;
            }
            case 2:
                args.add(new AppArg(po));
                break;
            case 4:
                args.add(new ActionIcon(po));
                break;
            case 3:
                args.add(new BooleanValue(po));
                break;
            case 5:
                args.add(new FlagParam(po));
                break;
            case 6:
                args.add(new SceneParam(po));
                break;
            default:
                Logger.error("SpecCommon", " unpackArg: unknown arg type: " + Integer.toString(argType));
                break;
        }
    }
}
