package net.ixletro.android.taskerm;

import java.util.Arrays;
import java.util.List;

/**
 * Results of API calls that come back through reflection, in the forms the callers iterate.
 */
public class CompatUtils {

    public static class CellInfoLists {

        /** A reflected cell info result as a list: a list as it is, an array wrapped, else null. */
        public static List<?> toList(Object cellInfo) {
            if (cellInfo instanceof List)
                return (List<?>) cellInfo;
            if (cellInfo instanceof Object[])
                return Arrays.asList((Object[]) cellInfo);
            return null;
        }
    }
}
