/*
 * Runs the Variables category's actions. run() takes the variable name from argument 0 and hands
 * it to one method per action; Test Variable is the exception and names its target in argument 2.
 * All reads and writes go through TaskerVariables with the execution's local variables, e.vars.
 * Arrays are the indexed names name1, name2 and so on, and storeArray replaces them as a whole and
 * sends one set broadcast. Each method answers OK, or Err with its message appended to err.
 * Convert also leaves its result in e.output.
 */
package net.ixletro.android.taskerm;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Variables category's actions as a task runs them (ExecuteService.runAction): arrays
 * (name1, name2 ...), splitting and joining, sections, search and replace, conversions, maths.
 */
final class ExecuteVariables {

    /** Base64 flags in the order of the mode choices (R.array.base64_modes). */
    private static final int[] BASE64_FLAGS = { Base64.DEFAULT, Base64.NO_PADDING, Base64.NO_WRAP, Base64.URL_SAFE };

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteVariables(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    Action.ActionResult run() {
        // Test Variable doesn't take a variable name in argument 0, so it is dispatched before the
        // name check.
        if (action.getCode() == 345) return testVariable();
        String name = service.getVariableNameArg(action, 0, e.vars);
        if (name == null) return fail("no variable name");
        switch (action.getCode()) {
            case 354: return arraySet(name);
            case 355:
                // Positions count from 1, and 0 or a negative number inserts at 1.
                TaskerVariables.insertIndexed(service, name, Math.max(1, intArg(1)), text(2), action.getBoolArg(3).isTrue(), e.vars);
                return Action.ActionResult.OK;
            case 356: {
                String to = service.getVariableNameArg(action, 2, e.vars);
                // Pop takes the item at the position, at least 1; with no target variable an empty
                // name is passed.
                TaskerVariables.popIndexed(service, name, Math.max(1, intArg(1)), to == null ? "" : to, e.vars);
                return Action.ActionResult.OK;
            }
            case 357:
                TaskerVariables.clearIndexedVars(service, name, e.vars);
                return Action.ActionResult.OK;
            case 369: return arrayProcess(name);
            case 545: return randomize(name);
            case 590: return split(name);
            case 592: return join(name);
            case 596: return convert(name);
            case 597: return section(name);
            case 598: return searchReplace(name);
            // Add and Subtract share add(), differing only in the sign applied to the amount.
            case 888: return add(name, 1);
            case 890: return add(name, -1);
            default: return fail("no runner for this action");
        }
    }

    private Action.ActionResult fail(String message) {
        err.append(message);
        return Action.ActionResult.Err;
    }

    private String text(int index) {
        // Resolves variables in the argument but keeps surrounding spaces.
        return ExecuteService.getArgument(service, index, action, e.vars);
    }

    private int intArg(int index) {
        // A value that doesn't resolve to a number reads as 0.
        Integer v = action.getIntArg(index).getValue(service, e.vars);
        return v == null ? 0 : v;
    }

    /** The variable's value, null when it isn't set. */
    private String value(String name) {
        String v = TaskerVariables.getValueWithBundle(service, name, e.vars);
        // An unset variable comes back as its own name, so a value equal to the name means unset,
        // even when the variable truly holds its own name.
        return (v == null || v.equals(name)) ? null : v;
    }

    private void store(String name, String value) {
        TaskerVariables.storeValueInternal(service, name, value, true, e.vars, action.getName());
    }

    /** Replaces the array's items by the values given, from index 1; a null leaves a gap. */
    private void storeArray(String name, List<String> values) {
        // Clearing first drops items past the new length, so a five-item array set to three values
        // keeps no name4 or name5.
        TaskerVariables.clearIndexedVars(service, name, e.vars);
        TaskerVariables.storeList(service, name, values, e.vars);
        // Null entries are cleared one by one after storeList, so their index stays unset while
        // later items keep their numbers.
        for (int i = 0; i < values.size(); i++)
            if (values.get(i) == null) TaskerVariables.clearVarWithOptions(service, name + (i + 1), false, false, e.vars);
        // A single set broadcast covers the whole array after all the writes.
        TaskerVariables.sendSetIntentWithBundle(service, name, e.vars);
    }

    /** The store-result-in argument, or the variable itself when it is empty. */
    private String resultName(int index, String name) {
        String to = service.getVariableNameArg(action, index, e.vars);
        return to == null ? name : to;
    }

    /** Test Variable: the text test (TestFunctions.TextTests) of the data, into the variable given. */
    private Action.ActionResult testVariable() {
        String to = service.getVariableNameArg(action, 2, e.vars);
        if (to == null) return fail("no variable to store the result in");
        int kind = action.getIntArg(0).getValue();
        if (kind < 0 || kind >= TestFunctions.TextTests.getLabels(service.getResources()).length) return fail("unknown test " + kind);
        TestResult r = TestFunctions.TextTests.runTest(service, action.getName(), kind, text(1), e.vars);
        if (r.value == null) TaskerVariables.clearVarWithOptions(service, to, false, false, e.vars);
        else store(to, r.value);
        return Action.ActionResult.OK;
    }

    /** Array Set: the values, split at the splitter (a comma when none is given). */
    private Action.ActionResult arraySet(String name) {
        String splitter = text(2);
        if (splitter.isEmpty()) splitter = ",";
        List<String> values = new ArrayList<>();
        // Pattern.quote makes the splitter literal and limit -1 keeps empty parts: "a,,b," gives
        // a, empty, b, empty.
        Collections.addAll(values, text(1).split(Pattern.quote(splitter), -1));
        storeArray(name, values);
        return Action.ActionResult.OK;
    }

    /** Array Process: the choice of ActionInfoUtil.listActionLabelIds on the array's items. */
    private Action.ActionResult arrayProcess(String name) {
        List<String> items = TaskerVariables.getValuesForList(service, name, e.vars);
        int type = action.getIntArg(1).getValue();
        // Types 5 and up (the sorts and 13, Squash) first drop unset items, since the natural and
        // case orders can't compare null; types 0 to 4 keep the gaps in place.
        if (type >= 5) items.removeAll(Collections.singleton((String) null)); // sorts and Squash
        // Numeric order by number(), where a non-number counts as Double.MAX_VALUE.
        Comparator<String> numeric = (a, b) -> Double.compare(number(a), number(b));
        switch (type) {
            // LinkedHashSet keeps the first of each item in its order: a, b, a, c gives a, b, c.
            case 0: items = new ArrayList<>(new LinkedHashSet<>(items)); break;
            case 1: Collections.reverse(items); break;
            // Rotating by -1 moves the first item to the end, so a, b, c gives b, c, a; rotating
            // by 1 moves the last to the front.
            case 2: Collections.rotate(items, -1); break;
            case 3: Collections.rotate(items, 1); break;
            case 4: Collections.shuffle(items); break;
            case 5: Collections.sort(items); break;
            case 6: items.sort(Collections.reverseOrder()); break;
            case 7: items.sort(String.CASE_INSENSITIVE_ORDER); break;
            case 8: items.sort(Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER)); break;
            case 9: items.sort(Comparator.comparingInt(String::length)); break;
            case 10: items.sort(Comparator.comparingInt(String::length).reversed()); break;
            // Sorts by the number cast to long, so 2.9 and 2.1 tie at 2 and keep their order
            // because List.sort is stable; type 12 compares the full doubles.
            case 11: items.sort(Comparator.comparingLong(s -> (long) number(s))); break;
            case 12: items.sort(numeric); break;
            // Squash: only the null removal above applies, closing the gaps.
            case 13: break;
            default: return fail("unknown process " + type);
        }
        storeArray(name, items);
        return Action.ActionResult.OK;
    }

    /** An item's number for the numeric sorts; an item that isn't one sorts last. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            // Double.MAX_VALUE puts a non-number after every real number; in type 11 it casts to
            // Long.MAX_VALUE and stays last.
            return Double.MAX_VALUE;
        }
    }

    /** Variable Randomize: a whole number from min to max, both included. */
    private Action.ActionResult randomize(String name) {
        int min = intArg(1), max = intArg(2);
        if (min > max) return fail("min " + min + " > max " + max);
        // Worked in long so max - min + 1 can't overflow: -2147483648 to 2147483647 spans
        // 4294967296, and nextDouble stays below 1, so the result never passes max.
        store(name, Long.toString(min + (long) (new Random().nextDouble() * ((long) max - min + 1))));
        return Action.ActionResult.OK;
    }

    /** Variable Split: the value into name1, name2 ... at the splitter (white space when none). */
    private Action.ActionResult split(String name) {
        String v = value(name);
        if (v == null) return fail(name + " isn't set");
        String splitter = text(1);
        List<String> parts = new ArrayList<>();
        if (splitter.isEmpty()) {
            // Without a splitter, runs of white space separate parts after the ends are trimmed: "
            // a  b " gives a, b, and an all-blank value gives an empty array.
            if (!v.trim().isEmpty()) Collections.addAll(parts, v.trim().split("\\s+"));
        } else Collections.addAll(parts, v.split(Pattern.quote(splitter), -1));
        storeArray(name, parts);
        // Argument 2 clears the source variable only after its parts are stored.
        if (action.getBoolArg(2).isTrue()) TaskerVariables.clearVarWithOptions(service, name, false, false, e.vars);
        return Action.ActionResult.OK;
    }

    /** Variable Join: name1, name2 ... with the joiner between, into name; the parts cleared if asked. */
    private Action.ActionResult join(String name) {
        List<String> parts = TaskerVariables.getValuesForList(service, name, e.vars);
        // Unset items are skipped, so gaps in the array add no empty parts between joiners.
        parts.removeAll(Collections.singleton((String) null));
        if (parts.isEmpty()) return fail("no parts of " + name);
        // The joiner isn't trimmed, so ", " keeps its space.
        store(name, TextUtils.join(text(1), parts));
        if (action.getBoolArg(2).isTrue()) TaskerVariables.clearIndexedVars(service, name, e.vars);
        return Action.ActionResult.OK;
    }

    /** Variable Section: length characters from the from-th (from 1), in place or into another. */
    private Action.ActionResult section(String name) {
        String v = value(name);
        if (v == null) return fail(name + " isn't set");
        // The from argument counts from 1 and becomes a 0-based index here.
        int from = intArg(1) - 1, length = intArg(2);
        boolean adapt = action.getBoolArg(3).isTrue();
        if (from < 0 || length < 0) return fail("bad section " + (from + 1) + "/" + length);
        // With Adapt, a section running past the end is cut there: "hello" from 4 for 5 gives
        // "lo", and a start past the end gives an empty string.
        if (from + length > v.length()) {
            if (!adapt) return fail("section past the end of " + name);
            from = Math.min(from, v.length());
            length = v.length() - from;
        }
        // Argument 4 names a target; left empty, the variable itself is overwritten.
        store(resultName(4, name), v.substring(from, from + length));
        return Action.ActionResult.OK;
    }

    /** Variable Search Replace: the matches of the pattern into an array, and replaced if asked. */
    private Action.ActionResult searchReplace(String name) {
        String v = value(name);
        if (v == null) return fail(name + " isn't set");
        // Argument 2 ignores case, and argument 3 makes ^ and $ match at each line break.
        int flags = (action.getBoolArg(2).isTrue() ? Pattern.CASE_INSENSITIVE : 0)
                | (action.getBoolArg(3).isTrue() ? Pattern.MULTILINE : 0);
        boolean one = action.getBoolArg(4).isTrue();
        Pattern p = Pattern.compile(text(1), flags);
        String matchesName = service.getVariableNameArg(action, 5, e.vars);
        // Matches are stored only when argument 5 names an array; with argument 4 set the array
        // holds at most the first match.
        if (matchesName != null) {
            List<String> found = new ArrayList<>();
            Matcher m = p.matcher(v);
            while (m.find()) {
                found.add(m.group());
                if (one) break;
            }
            storeArray(matchesName, found);
        }
        if (action.getBoolArg(6).isTrue()) {
            Matcher m = p.matcher(v);
            // The replacement is a Matcher replacement string, so $1 in it inserts group 1 and a
            // literal $ needs a backslash.
            String replaced = one ? m.replaceFirst(text(7)) : m.replaceAll(text(7));
            store(name, replaced);
        }
        return Action.ActionResult.OK;
    }

    /** Variable Add (sign 1) and Subtract (-1): the value given; past the wrap value, from 1 again. */
    private Action.ActionResult add(String name, int sign) {
        String v = value(name);
        long current;
        try {
            // An unset variable parses as "" and fails, so Add never starts from an implied 0.
            current = Long.parseLong(v == null ? "" : v.trim());
        } catch (NumberFormatException ex) {
            return fail(name + " isn't a whole number: " + v);
        }
        // Worked in long so a large value plus an int amount doesn't overflow.
        long result = current + sign * (long) intArg(1);
        int wrap = intArg(2);
        // With a wrap value the result is brought into 1 to wrap: with wrap 10, 9 + 3 = 12 gives
        // 2, and 1 - 3 = -2 gives 8.
        if (wrap > 0) {
            while (result > wrap) result -= wrap;
            while (result < 1) result += wrap;
        }
        store(name, Long.toString(result));
        return Action.ActionResult.OK;
    }

    /** Variable Convert: the function of ActionInfoUtil.CONVERT_MODE_NAMES, in place or into another. */
    private Action.ActionResult convert(String name) {
        String v = value(name);
        if (v == null) return fail(name + " isn't set");
        int function = action.getIntArg(1).getValue();
        if (function < 0 || function >= ActionInfoUtil.CONVERT_MODE_NAMES.length) return fail("unknown function " + function);
        String result;
        try {
            // The value is trimmed, and argument 3, the Base64 mode, is read whether or not the
            // function uses it.
            result = convert(ActionInfoUtil.CONVERT_MODE_NAMES[function], v.trim(), action.getIntArg(3).getValue());
        } catch (Exception ex) {
            return fail(ActionInfoUtil.CONVERT_MODE_NAMES[function] + ": " + v + ": " + ex);
        }
        store(resultName(2, name), result);
        // The result also becomes the step's output.
        e.output = result;
        return Action.ActionResult.OK;
    }

    /**
     * Picks by function name; a name not listed falls to the default, which upper-cases only the
     * first character.
     */
    private static String convert(String function, String v, int base64Mode) throws Exception {
        switch (function) {
            case "byteToKbyte": return decimal(Double.parseDouble(v) / 1024);
            case "byteToMbyte": return decimal(Double.parseDouble(v) / (1024 * 1024));
            // 1024 * 1024 * 1024 is 1073741824, still within int, so the product doesn't overflow.
            case "byteToGbyte": return decimal(Double.parseDouble(v) / (1024 * 1024 * 1024));
            // Uses the first of the SHORT, MEDIUM and LONG forms that parses in the default locale
            // and zone, giving whole seconds.
            case "datetimeToSec": return Long.toString(parseDateTime(v).getTime() / 1000);
            case "secToDatetime": return dateTime(DateFormat.SHORT, v);
            case "secToDatetimeM": return dateTime(DateFormat.MEDIUM, v);
            case "secToDatetimeL": return dateTime(DateFormat.LONG, v);
            case "htmlToText": return Html.fromHtml(v, Html.FROM_HTML_MODE_LEGACY).toString().trim();
            case "celsToFahr": return decimal(Double.parseDouble(v) * 9 / 5 + 32);
            case "fahrToCels": return decimal((Double.parseDouble(v) - 32) * 5 / 9);
            case "centToInch": return decimal(Double.parseDouble(v) / 2.54);
            case "inchToCent": return decimal(Double.parseDouble(v) * 2.54);
            case "metreToFeet": return decimal(Double.parseDouble(v) / 0.3048);
            case "feetToMetre": return decimal(Double.parseDouble(v) * 0.3048);
            case "kgToPound": return decimal(Double.parseDouble(v) / 0.45359237);
            case "poundToKg": return decimal(Double.parseDouble(v) * 0.45359237);
            case "kmToMile": return decimal(Double.parseDouble(v) / 1.609344);
            case "mileToKm": return decimal(Double.parseDouble(v) * 1.609344);
            case "urlDecode": return URLDecoder.decode(v, "UTF-8");
            case "urlEncode": return URLEncoder.encode(v, "UTF-8");
            case "binToDec": return Long.toString(Long.parseLong(v, 2));
            // decToBin and decToHex write a negative number as its 64-bit two's complement, so -1
            // gives 64 ones or ffffffffffffffff.
            case "decToBin": return Long.toBinaryString(Long.parseLong(v));
            case "hexToDec": return Long.toString(Long.parseLong(v, 16));
            case "decToHex": return Long.toHexString(Long.parseLong(v));
            // The encoded text is trimmed because the DEFAULT mode ends with a line break.
            case "base64encode": return Base64.encodeToString(v.getBytes(StandardCharsets.UTF_8), base64Flags(base64Mode)).trim();
            case "base64decode": return new String(Base64.decode(v, base64Flags(base64Mode)), StandardCharsets.UTF_8);
            case "toMd5": return digest("MD5", v);
            case "toSha1": return digest("SHA-1", v);
            case "toLowerCase": return v.toLowerCase();
            case "toUpperCase": return v.toUpperCase();
            default: return v.isEmpty() ? v : v.substring(0, 1).toUpperCase() + v.substring(1); // toUpperCaseFirst
        }
    }

    private static int base64Flags(int mode) {
        // A mode outside the table falls back to DEFAULT.
        return (mode >= 0 && mode < BASE64_FLAGS.length) ? BASE64_FLAGS[mode] : Base64.DEFAULT;
    }

    /** A number with at most three decimals, as Set Variable's maths rounds by default. */
    private static String decimal(double d) {
        // Locale.US fixes the decimal point as "." and the pattern drops trailing zeros: 1536
        // bytes give 1.5 and 1/3 gives 0.333.
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
    }

    private static String dateTime(int style, String seconds) {
        // Seconds become milliseconds, formatted in the default locale and zone with the one style
        // for both date and time.
        return DateFormat.getDateTimeInstance(style, style).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /** A date and time in one of the forms that the To Date Time functions write. */
    private static Date parseDateTime(String v) throws ParseException {
        for (int style : new int[]{ DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG }) {
            try {
                // Each style is tried in turn, and a text that none of them parses ends in a
                // ParseException carrying the text.
                return DateFormat.getDateTimeInstance(style, style).parse(v);
            } catch (ParseException ignored) {
                // the next form
            }
        }
        throw new ParseException(v, 0);
    }

    private static String digest(String algorithm, String v) throws Exception {
        // Hashes the UTF-8 bytes and writes the digest as hex through HexUtil.
        return HexUtil.toHexString(MessageDigest.getInstance(algorithm).digest(v.getBytes(StandardCharsets.UTF_8)));
    }
}
