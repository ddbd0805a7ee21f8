/*
 * Resolves phone numbers to Android contact data, tests them against match specs, and helps the
 * user build those specs in an EditText. A spec is a '/'-separated list of tokens with an optional
 * leading '!', where C:ANY, C:FAV and CG:<group> are special and any other token is a pattern for
 * a name or number. Most lookups go through lookupContactData, which queries the phone_lookup URI
 * for one column of the matching contact; group, extended-data and photo lookups build on its
 * result. Picking either starts a phone picker, whose result must be passed to handleContactResult
 * under the shared request code, or opens a type dialog that appends tokens directly. Each lookup
 * except handleContactResult first checks READ_CONTACTS and yields null or false when it is
 * denied.
 */
package net.ixletro.android.taskerm;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactHelper {
    /**
     * Used as the log tag and as the prefix of each permission-check label, so failures from
     * different callers can be told apart.
     */
    private static final String TAG = "MyContacts";

    /**
     * True when any special token appears anywhere in the text, even inside a longer token or
     * after a '!'; plain name or number patterns give false.
     */
    public static boolean isContactTypeSpec(String s) {
        return s != null && (s.contains("C:ANY") || s.contains("C:FAV") || s.contains("CG:"));
    }

    /**
     * namesList must be non-null and non-empty, since its first char is read. Tokens are tried in
     * order and the first hit ends the loop; a leading '!' inverts the final result. Example:
     * "!C:ANY" for a number with no contact gives displayName null and match false, which becomes
     * true after negation. Without READ_CONTACTS the result is false, even for a negated spec.
     */
    public static boolean matchesContact(Context ctx, String namesList, String number) {
        boolean match = false;

        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/match")) {
            // Looked up once up front because both C:ANY and plain patterns need it; null means
            // the number resolves to no contact.
            String displayName = lookupContactData(ctx, number, ContactsContract.Data.DISPLAY_NAME);

            boolean negate = false;
            if (namesList.charAt(0) == '!') {
                negate = true;
                namesList = namesList.substring(1);
            }

            String[] contactGroupNames = null;
            // Pattern.quote makes the split literal; for example "C:FAV/ Bob " yields "C:FAV" and
            // " Bob ", and the latter is trimmed below.
            String[] names = namesList.split(Pattern.quote("/"));
            for (String name : names) {
                String nameNoBlanks = name.trim();
                if (nameNoBlanks.equals("C:ANY")) {
                    if (displayName != null) {
                        match = true;
                        break;
                    }
                } else if (nameNoBlanks.equals("C:FAV")) {
                    // STARRED comes back as text, so "1" marks a favourite; null means no contact.
                    String s = lookupContactData(ctx, number, ContactsContract.Data.STARRED);
                    if (s != null && s.equals("1")) {
                        match = true;
                        break;
                    }
                } else if (nameNoBlanks.startsWith("CG:")) {
                    String groupName = nameNoBlanks.substring("CG:".length());
                    // Group names cost one query per group, so they are fetched at most once per
                    // call and reused for every CG: token.
                    if (contactGroupNames == null) {
                        contactGroupNames = getContactGroupNames(ctx, number);
                    }
                    if (groupName != null) {
                        if (contactGroupNames != null) {
                            for (String cgn : contactGroupNames) {
                                // The text after "CG:" is the pattern, and it is tested against
                                // each group title of the contact.
                                if (ConditionEval.matchesPattern(groupName, cgn)) {
                                    match = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (!AppUtil.isEmptyArray(contactGroupNames)) {
                            match = true;
                            break;
                        }
                    }
                } else {
                    // A plain token can match either the contact's display name or the raw number,
                    // so numbers that are not in contacts can still match.
                    if ((displayName != null && ConditionEval.matchesPattern(nameNoBlanks, displayName)) ||
                            ConditionEval.matchesPattern(nameNoBlanks, number)) {
                        match = true;
                        break;
                    }
                }
            }
            if (negate) match = !match;
        }

        return (match);
    }

    /**
     * Returns false when READ_CONTACTS is denied. From a plugin the user first chooses a token
     * type; otherwise the phone picker opens directly and its result arrives through
     * handleContactResult.
     */
    public static boolean pickContact(Activity activity, final EditText text, boolean fromPlugin) {
        if (!AppUtil.checkPermissionOrLog(activity, Manifest.permission.READ_CONTACTS, TAG + "/pick")) return false;
        if (fromPlugin) {
            showContactTypeDialog(activity, text);
            return true;
        } else {
            return startContactPicker(activity);
        }
    }

    /**
     * Appends s, adding delim first only when the field is non-empty. Example: "C:FAV" plus
     * "CG:Work" with "/" gives "C:FAV/CG:Work", and "C:FAV/" gives the same result without a
     * doubled slash.
     */
    private static void appendText(EditText et, String s, String delim) {
        if (et.length() > 0) {
            String currentText = et.getText().toString();
            // avoid inserting delimiter unnecessarily
            if (!currentText.endsWith(delim)) et.append(delim);
        }
        et.append(s);
    }

    /**
     * Lists group titles and appends the chosen one as a CG: token; returns false and shows a
     * message when there are none. Callers must hold READ_CONTACTS, since without it
     * getAllGroupNames returns null and groups.length is read.
     */
    private static boolean pickContactGroup(Activity activity, final EditText text) {
        boolean status = false;
        String[] groups = getAllGroupNames(activity, false);
        if (groups.length == 0) {
            AppUtil.showShortMessageRes(activity, R.string.f_nothing_found);
        } else {
            // show accounts if there is more than one
            String[] types = getAllGroupNames(activity, true);
            // When every group has the same account type the details add nothing, so they are
            // shown only when the types differ.
            boolean allSame = true;
            for (int i = 0; i < types.length; i++) {
                if (!types[i].equals(types[0])) {
                    allSame = false;
                    break;
                }
            }

            RadioListDialog rld = RadioListDialog.newInstanceFromResource(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // what == 1 is the selection message, and the chosen title arrives under
                    // "text".
                    if (msg.what == 1) {
                        String item = msg.getData().getString("text");
                        appendText(text, "CG:" + item, "/");
                    }
                }
            }, R.string.timeout_label);
            rld.setItems(groups);
            if (!allSame) rld.setItemDetails(types);
            rld.clearFilter().show(activity);

            status = true;
        }
        return status;
    }

    private static boolean startContactPicker(Activity activity) {
        try {
            // The result is delivered to the activity's onActivityResult with this request code,
            // which isPickRequest and handleContactResult recognise.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, getPhonesUri()), 943472);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "failed to start contact picker at: " + getPhonesUri() + ": " + e.toString());
        }
        return false;
    }

    /**
     * Acts only on the picker's request code with RESULT_OK, and returns true only when a
     * non-empty value was written to et. NAMESMODE_RAW selects how it is written: 0 replaces the
     * text, 1 appends with ',', and any other value appends with '/'. When pickedNumber is set it
     * reads the phone number column and strips separators, so "555-123 4567" becomes "5551234567";
     * otherwise it reads the display name.
     */
    public static boolean handleContactResult(int requestCode, int resultCode,
                                              Intent data, ContentResolver cr, EditText et, int NAMESMODE_RAW, boolean pickedNumber) {

        boolean status = false;

        if (requestCode == 943472) {
            if (resultCode == Activity.RESULT_OK) {
                boolean ok = true;
                if (data == null) {
                    ok = false;
                    Logger.debug(TAG, "null data back from contact select");
                } else {
                    if (data.getData() == null) {
                        Logger.debug(TAG, "null data URI back from: ");
                        ok = false;
                    }
                }

                if (ok) {
                    Cursor contactCursor = null;
                    try {
                        String nameColumn = pickedNumber ? getDisplayNameColumn() : ContactsContract.Data.DISPLAY_NAME;
                        String[] columnNames = {nameColumn};
                        // Only the first row of the returned URI is read. Query failures are
                        // logged and leave status false, and the finally block closes the cursor
                        // on every path.
                        contactCursor = cr.query(data.getData(), columnNames, null, null, null);

                        if (contactCursor == null) {
                            Logger.warn(TAG, "onActivityResult: null cursor");
                        } else {
                            if (contactCursor.moveToFirst()) {
                                String s = contactCursor.getString(0);
                                if (!TextUtils.isEmpty(s)) {
                                    status = true;
                                    // strip blanks and dashes from picked numbers
                                    if (pickedNumber) s = stripSeparators(s);

                                    if (NAMESMODE_RAW == 0) {
                                        et.setText(s);
                                    } else if (NAMESMODE_RAW == 1) {
                                        appendText(et, s, ",");
                                    } else { // names mode
                                        appendText(et, s, "/");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logThrowable(TAG, "onActivityResult", e);
                    } finally {
                        if (contactCursor != null) contactCursor.close();
                    }
                }
            }
        }

        return status;
    }

    /**
     * The same URI is used to launch the picker and in its failure log.
     */
    public static Uri getPhonesUri() {
        return Uri.parse("content://com.android.contacts/data/phones");
    }

    /**
     * Returns the first non-null value of the dataSpec column among contacts matching the number.
     * It returns null on denied permission, no cursor, an unknown column, no match or any
     * exception. Uri.encode keeps characters such as '+', '#' or '/' in the number from breaking
     * the path segment. Callers use it for display names, starred flags, contact IDs and photo
     * URIs.
     */
    public static String lookupContactData(Context ctx, String number, String dataSpec) {
        String data = null;

        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/phoneToData")) {
            Cursor cursor = null;

            try {
                ContentResolver cr = ctx.getContentResolver();

                String uriString = "content://com.android.contacts/phone_lookup";
                Uri uri = Uri.withAppendedPath(Uri.parse(uriString), Uri.encode(number));

                String[] projection = new String[]{dataSpec};
                cursor = cr.query(uri, projection, null, null, null);
                if (cursor == null) {
                    Logger.warn(TAG, "phoneToData: no cursor for URI " + uriString);
                } else {
                    int index = cursor.getColumnIndex(dataSpec);
                    if (index != -1) {
                        // Several contacts can share a number, so rows are scanned until one has a
                        // value for the column.
                        while (cursor.moveToNext()) {
                            String d = cursor.getString(index);
                            if (d != null) {
                                data = d;
                                break;
                            }
                        }
                    } else {
                        Logger.warn(TAG, "phoneToData: no column: " + dataSpec);
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, "phoneToData: column " + dataSpec + ": " + e.toString(), e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return data;
    }

    /**
     * Removes only spaces and dashes; parentheses, dots and '+' are kept, so "(555) 123-4567"
     * becomes "(555)1234567".
     */
    private static String stripSeparators(String s) {
        return (s.replace(" ", "").replace("-", ""));
    }

    /**
     * tryHiRes chooses the full photo URI column over the thumbnail; the result is null when the
     * number has no contact or no photo.
     */
    public static Uri getContactPhotoUri(Context ctx, String number, boolean tryHiRes) {
        String uriString = tryHiRes ? ContactsContract.CommonDataKinds.Phone.PHOTO_URI :
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
        String u = lookupContactData(ctx, number, uriString);
        return (u == null) ? null : Uri.parse(u);
    }

    /**
     * Offers the token types. The handler maps index 0 to the phone picker, 1 to C:FAV, 2 to the
     * group list and any other index to C:ANY, so the order of contact_select_types must follow
     * that mapping.
     */
    private static void showContactTypeDialog(final Activity activity, final EditText text) {
        RadioListDialog rld = RadioListDialog.newInstanceFromResource(activity, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    int which = msg.getData().getInt("index");
                    if (which == 0) {
                        startContactPicker(activity);
                    } else if (which == 2) {
                        pickContactGroup(activity, text);
                    } else if (which == 1) {
                        appendText(text, "C:FAV", "/");
                    } else {
                        appendText(text, "C:ANY", "/");
                    }
                }
            }
        }, R.string.dialog_title_contact_type);
        rld.setItems(ResourceStrings.getStringArray(activity, R.array.contact_select_types));
        rld.show(activity);
    }

    /**
     * Lets an activity route its onActivityResult to handleContactResult.
     */
    public static boolean isPickRequest(int requestCode) {
        return requestCode == 943472;
    }

    /**
     * groupIdIn is placed unquoted into the selection, so it must be a numeric group row ID such
     * as getContactGroupNames passes. Returns the title of the first matching row, or null when
     * none matches or permission is denied.
     */
    public static String getGroupTitle(Context ctx, String groupIdIn) {
        String s = null;
        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/groupIDToGroup")) {
            ContentResolver cr = ctx.getContentResolver();

            String[] cols = {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
            String where = ContactsContract.Groups._ID + "=" + groupIdIn;

            Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, cols, where, null, null);
            if (cursor == null) {
                Logger.warn(TAG, "phoneToCGN: null group cursor");
            } else {
                while (cursor.moveToNext()) {
                    String groupName = cursor.getString(1);
                    s = groupName;
                    break;
                }
                cursor.close();
            }
        }
        return (s);
    }

    /**
     * accounts selects ACCOUNT_TYPE instead of TITLE, giving one entry per group row; null values
     * become "?". Returns null without permission and an empty array when the query gives no
     * cursor.
     */
    public static String[] getAllGroupNames(Context ctx, boolean accounts) {
        String[] names = null;

        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/gacgn")) {
            ContentResolver cr = ctx.getContentResolver();

            String[] cols = {accounts ? ContactsContract.Groups.ACCOUNT_TYPE :
                    ContactsContract.Groups.TITLE};

            Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, cols, null, null, null);
            if (cursor == null) {
                Logger.warn(TAG, "getAllCGN: null group cursor");
                names = new String[0];
            } else {
                // Sized from getCount so that each row fills one slot, in cursor order.
                names = new String[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    String s = cursor.getString(0);
                    names[index++] = (s == null) ? "?" : s;
                }
                cursor.close();
            }
        }
        return (names);
    }

    /**
     * Resolves the number to a contact ID, reads that contact's group-membership Data rows, and
     * turns each group row ID into a title with one getGroupTitle query per group. Returns null
     * when permission is denied, the number has no contact or the query fails; an entry is null if
     * its group has no matching title row.
     */
    public static String[] getContactGroupNames(Context ctx, String phoneNumber) {
        String[] cgn = null;

        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/ptcgn")) {
            String contactId = lookupContactData(ctx, phoneNumber, ContactsContract.Contacts._ID);
            if (!TextUtils.isEmpty(contactId)) {
                Cursor cursor = null;
                try {
                    cursor = ctx.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                    ContactsContract.Data.CONTACT_ID
                            },
                            ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + "=?",
                            new String[]{
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                    contactId
                            },
                            null
                    );
                } catch (IllegalStateException e) {
                    // Either catch leaves cursor null, which is handled just below as a failed
                    // query.
                    Logger.logThrowable(TAG, "phoneToContactGroupNames, " + phoneNumber, e);
                } catch (Exception e) {
                    Logger.logThrowable(TAG, "phoneToContactGroupNames n, " + phoneNumber, e);
                }

                if (cursor == null) {
                    Logger.warn(TAG, "phoneToCGN: null cursor ");
                } else {
                    int numGroupNames = cursor.getCount();
                    // One slot per membership row, so a contact in three groups yields three
                    // titles.
                    cgn = new String[numGroupNames];
                    int index = 0;
                    while (cursor.moveToNext()) {
                        cgn[index] = getGroupTitle(ctx, cursor.getString(0));
                        ++index;
                    }
                    cursor.close();
                }
            }
        }
        return (cgn);
    }

    /**
     * Returns the phone number column, which handleContactResult reads when pickedNumber is set.
     */
    public static String getDisplayNameColumn() {
        return ContactsContract.CommonDataKinds.Phone.NUMBER;
    }

    /**
     * Returns one string per Data row of mimeType for the number's contact, joining that row's
     * non-null columns in cols order with inItemDelim; rows with no non-null column are skipped.
     * Returns null, not an empty list, when permission is denied, no cursor comes back or nothing
     * is found. Example: cols {DATA1, DATA3} with values "Bob" and null give "Bob", and with
     * "Bob", "x" and "," they give "Bob,x".
     */
    public static List<String> getExtendedData(Context ctx, String phoneNumber, String mimeType,
                                               String[] cols, String inItemDelim) {
        List<String> extendedData = null;

        if (AppUtil.checkPermissionOrLog(ctx, Manifest.permission.READ_CONTACTS, TAG + "/ped")) {
            String contactId = lookupContactData(ctx, phoneNumber, ContactsContract.Contacts._ID);

            String where = ContactsContract.Data.CONTACT_ID + "=? AND " +
                    "mimetype='" + mimeType + "'";
            // A number with no contact leaves contactId null, which String.valueOf turns into the
            // text "null".
            String[] selectionArgs = new String[]{String.valueOf(contactId)};

            Cursor cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, cols,
                    where, selectionArgs, null);
            if (cursor == null) {
                Logger.warn(TAG, "phoneToExtendedData: " + mimeType + ": null cursor");
            } else {
                while (cursor.moveToNext()) {
                    String line = null;
                    for (int colNum = 0; colNum < cursor.getColumnCount(); colNum++) {
                        String s = cursor.getString(colNum);
                        if (s != null) {
                            if (line == null) {
                                line = s;
                            } else {
                                line += inItemDelim + s;
                            }
                        }
                    }
                    if (line != null) {
                        if (extendedData == null) extendedData = new ArrayList<>();
                        extendedData.add(line);
                    }
                }
                cursor.close();
            }
        }
        return (extendedData);
    }

    /**
     * Joins DATA1 and DATA3 of each nickname row with ','.
     */
    public static List<String> getNicknames(Context ctx, String phoneNumber) {
        String mt = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
        return getExtendedData(ctx, phoneNumber, mt,
                new String[]{ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA3}, ",");
    }

    /**
     * With a single column the delimiter is never used, so null is passed.
     */
    public static List<String> getEmails(Context ctx, String phoneNumber) {
        String mt = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        return getExtendedData(ctx, phoneNumber, mt,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                null);
    }

    /**
     * Gives the department and company of each organization row, joined by a newline with the
     * department first.
     */
    public static List<String> getOrganizations(Context ctx, String phoneNumber) {
        String mt = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
        return getExtendedData(ctx, phoneNumber, mt,
                new String[]{ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                        ContactsContract.CommonDataKinds.Organization.COMPANY},
                "\n");
    }

    /**
     * TYPE is placed first and joined with '\n' so filterByType can split the type from the
     * address. Only addresses whose type equals filterType are returned, or null if none match.
     */
    public static List<String> getAddresses(Context ctx, String phoneNumber, int filterType) {
        String mt = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        List<String> addresses = getExtendedData(ctx, phoneNumber, mt,
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS},
                "\n");
        return filterByType("phoneToAddress", addresses, filterType);
    }

    /**
     * Keeps only birthday events and returns their START_DATE values as stored.
     */
    public static List<String> getBirthdays(Context ctx, String phoneNumber) {
        String mt = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
        List<String> events = getExtendedData(ctx, phoneNumber, mt,
                new String[]{ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.START_DATE},
                "\n");
        return filterByType("phoneToBday", events, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
    }

    /**
     * Each item must be "type\ndata" with an integer type before the first newline. Example: with
     * filterType 1, "1\n12 High St" gives "12 High St", "3\n..." is dropped, and "12 High St" with
     * no newline is logged as bad. The result stays null unless something matches.
     */
    private static List<String> filterByType(String tag, List<String> listIn, int filterType) {
        List<String> listOut = null;
        if (listIn != null) {
            for (String item : listIn) {
                Logger.debug(TAG, "item:***" + item + "***");
                if (item == null) continue;
                int newLinePos = item.indexOf('\n');
                // newLinePos < 1 catches both a missing newline (-1) and an empty type (0).
                if (newLinePos < 1 || newLinePos >= item.length()) {
                    Logger.warn(TAG, tag + ": bad spec: " + item);
                } else {
                    String typeStr = item.substring(0, newLinePos);
                    // The data keeps any later newlines, as in a multi-line formatted address.
                    String data = item.substring(newLinePos + 1);
                    Integer type = AppUtil.parseIntOrNull(typeStr);
                    if (type == null) {
                        Logger.warn(TAG, tag + "bad type: " + type);
                    } else {
                        if (type == filterType) {
                            if (listOut == null) listOut = new ArrayList<>();
                            listOut.add(data);
                        }
                    }
                }
            }
        }
        return (listOut);
    }
}
