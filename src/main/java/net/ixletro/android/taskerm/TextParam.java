/*
 * Holds one text argument and converts it to and from a PackedObject under "val". When the secure
 * flag is set and the default key exists, the text is encrypted on write and decrypted on read
 * with StreamCrypto. isSecure decides from the argument's name whether that flag should apply.
 */
package net.ixletro.android.taskerm;

/**
 * A text argument (arg type 1). Packs as type "Str" with the text under "val", written as the
 * element's own text, which PackedObject's parser reads back under "val". Text of a secure
 * argument (a password, a key) is stored encrypted with the default key when one is set up.
 */
public class TextParam extends ElementParam implements Describable {
    private String text;

    public TextParam() { text = ""; }

    public TextParam(String s) { text = s; }

    public TextParam(PackedObject po, boolean secureText) {
        // Starts empty, so a null packed object or one without "val" gives "".
        text = "";
        if (po != null && po.contains("val")) {
            text = po.getString("val");
            if (secureText && StreamCrypto.hasKey(StreamCrypto.getDefaultKeyName())) {
                // If decryption returns null, the stored text is kept as it is.
                String plain = StreamCrypto.decryptString(StreamCrypto.getDefaultKeyName(), text);
                if (plain != null) text = plain;
            }
        }
    }

    public String getText() { return text; }
    public String getValue() { return text; }
    public String getString() { return text; }
    public void setText(String s) { text = s; }
    public boolean hasValue() { return text != null; }

    /** Arguments whose names mark a password, PIN or key are kept encrypted. */
    public static boolean isSecure(String argName) {
        if (argName == null) return false;
        // Case-insensitive substring test: "PIN code" lowercases to "pin code", which contains
        // "pin", so it counts as secure.
        String n = argName.toLowerCase();
        return n.contains("pass") || n.contains("pin") || n.contains("key");
    }

    @Override
    public PackedObject toPackedObject(int flags) { return toPackedObject(flags, false); }

    public PackedObject toPackedObject(int flags, boolean secure) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        // A null text is stored as an empty string.
        String stored = text == null ? "" : text;
        if (secure && StreamCrypto.hasKey(StreamCrypto.getDefaultKeyName())) {
            String cipher = StreamCrypto.encryptString(StreamCrypto.getDefaultKeyName(), stored);
            // If encryption returns null, the plain text is stored instead.
            if (cipher != null) stored = cipher;
        }
        po.putString("val", stored);
        // Makes "val" the element's own text rather than a separate field.
        po.setTextKey("val");
        return po;
    }

    @Override
    public String toString() { return text; }

    public static String getTypeName() { return "Str"; }
    public static int getVersion() { return 1; }
}
