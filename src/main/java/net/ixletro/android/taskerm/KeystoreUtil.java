/*
 * Manages the app's signing keystore files in private storage: it finds the user and auto keystore
 * files, and copies one of them to or from a "factory" folder on external storage. It builds an
 * explicit Intent that sends a separate factory component a command to create a BKS keystore with
 * an RSA key and certificate. importKeystoreResult writes the keystore bytes from an activity
 * result into a private file. getUserCertFingerprint loads the user file with the same store
 * password used by createRandomKeystoreIntent and hashes the certificate stored under alias
 * "Cert".
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fenvolia.taskerm.util.PermissionRequester;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

public class KeystoreUtil {

    /**
     * Sent as the last command argument by both intent builders.
     */
    private static int PROTOCOL_VERSION = 9125;

    private static String ALGORITHM = "RSA";

    /**
     * If loading fails, loadKeystore returns null; the NullPointerException from ks.aliases() is
     * then caught in getCertFingerprint, so the result is null.
     */
    public static String getUserCertFingerprint(Context context, String certPwd) {
        KeyStore ks = loadKeystore(getUserKeystoreFile(context), "bl^!)*(!*{a");
        return getCertFingerprint(ks, "bl^!)*(!*{a", "Cert", certPwd, true, true);
    }



    /**
     * Only an exact, case-sensitive alias match whose entry class is exactly PrivateKeyEntry
     * produces a value, so a subclass would not match; otherwise the result is null.
     */
    public static String getCertFingerprint(KeyStore ks, String sourcePassword, String alias, String certPwd, boolean separated, boolean uppercase) {
        String fingerprint = null;
        try {
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                final String certAlias = e.nextElement();

                // The entry is read before the alias is checked, so an exception for any alias
                // ends the loop, and whatever fingerprint was computed before it is returned.
                KeyStore.Entry entry = ks.getEntry(certAlias, new KeyStore.PasswordProtection(certPwd.toCharArray()));
                if (certAlias.equals(alias) && entry.getClass() == KeyStore.PrivateKeyEntry.class) {
                    KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) entry;

                    // generate the sha1 here
                    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                    sha1.update(keyEntry.getCertificate().getEncoded());
                    // SHA-1 gives 20 bytes, which is 40 hex characters before any separators are
                    // added.
                    fingerprint = HexUtil.toHexString(sha1.digest());

                    if (separated) fingerprint = HexUtil.insertSeparators(fingerprint);
                    // Upper-casing runs after separators are inserted, so it applies to the final
                    // string.
                    if (uppercase) fingerprint = fingerprint.toUpperCase();
                }
            }
        } catch (Exception e) {
            Logger.logException("MKS", "getCertFingerprint", e);
        }
        return fingerprint;
    }

    /**
     * Falls back when the locale has no two-letter country, for example "" becomes "US" while "gb"
     * becomes "GB".
     */
    public static String getCountryCode(Resources r) {
        String c = r.getConfiguration().locale.getCountry();

        if (TextUtils.isEmpty(c) || c.length() != 2)
            c = "US";

        return c.toUpperCase();
    }

    public static File getUserKeystoreFile(Context c) {
        return new File(c.getFilesDir(), "keystore.user");
    }

    public static File getAutoKeystoreFile(Context c) {
        return new File(c.getFilesDir(), "keystore.auto");
    }

    /**
     * The user keystore wins over the auto one, and only one is copied; with neither present the
     * result is still true, while a missing external folder or a failed copy gives false.
     */
    public static boolean backupToFactory(Context c) {
        boolean ok = true;
        File toCopy = null, factoryFolder = null;

        File f = getUserKeystoreFile(c);

        if (f.exists())
            toCopy = f;
        else {
            f = getAutoKeystoreFile(c);

            if (f.exists())
                toCopy = f;
        }

        if (toCopy != null) {
            factoryFolder = AppUtil.getExternalFile("factory", true);

            ok = ok && factoryFolder != null;

            if (ok) {
                ok = FileUtil.copyFile(null, toCopy, new File(factoryFolder, toCopy.getName()), false);
            }
        }

        return ok;
    }

    public static boolean restoreFromFactory(Context c) {
        File factoryFolder = AppUtil.getExternalFile("factory", true);

        if (factoryFolder != null) {
            File userKS = new File(factoryFolder, "keystore.user");
            File autoKS = new File(factoryFolder, "keystore.auto");

            File toRestore = null;
            if (userKS.exists()) toRestore = userKS;
            else if (autoKS.exists()) toRestore = autoKS;

            // Having nothing to restore counts as success.
            if (toRestore == null)
                return true;

            File myFolder = c.getFilesDir();

            boolean ok = myFolder != null;

            if (ok) {
                // Keeping the file name puts the copy at the same path that getUserKeystoreFile or
                // getAutoKeystoreFile resolves.
                File dest = new File(myFolder, toRestore.getName());
                ok = FileUtil.copyFile(null, toRestore, dest, false);
            }

            return ok;
        } else
            return false;
    }

    public static boolean hasUserKeystore(Context c) {
        return AppUtil.deviceFileExists(c, "keystore.user");
    }

    public static boolean hasAutoKeystore(Context c) {
        return AppUtil.deviceFileExists(c, "keystore.auto");
    }

    /**
     * Command 'k' asks for a BKS store with alias "Cert", an RSA key of 2048 bits, a SHA1withRSA
     * signature and the protocol version.
     */
    public static Intent createKeystoreIntent(Context context, String pwdKS, String pwdCert, String CN, String OU, String O, String city, String state, String country) {
        ArrayList<String> commands = new ArrayList<String>();
        AppFactoryExporter.addCommand(commands, 'k', "BKS", pwdKS, "Cert", pwdCert, CN, OU, O, city, state, country, ALGORITHM, "SHA1withRSA", String.valueOf(2048), String.valueOf(PROTOCOL_VERSION));
        return launchFactory(context, commands);
    }

    /**
     * The component is named explicitly, so this Intent only resolves if that other package is
     * installed; "return" and "commands" carry the request.
     */
    private static Intent launchFactory(Context context, ArrayList<String> commands) {
        return new Intent()
                .setComponent(new ComponentName("net.ixletro.android.appfactory", "net.ixletro.android.appfactory.Factory"))
                .putExtra("title", ResourceStrings.getFormattedString(context, R.string.ml_create_keystore))
                .putExtra("return", true)
                .putExtra("commands", commands)
                .putExtra("light", ThemeUtils.isLightTheme(context));
    }

    public static Intent createRandomKeystoreIntent(Context context) {
        String pwdKS = "bl^!)*(!*{a", pwdCert = "ImACertPass";

        String CN = "Tasker User ", OU = "Android Developers", O = "Tasker Users", city = "Anon", state = "Anon", country = getCountryCode(context.getResources());
        int keysize = 2048;

        // The random number follows the trailing space in CN, which usually makes each generated
        // subject distinct.
        CN += String.valueOf(Math.abs(new Random().nextInt()));

        ArrayList<String> commands = new ArrayList<String>();
        AppFactoryExporter.addCommand(commands, 'k', "BKS", pwdKS, "Cert", pwdCert, CN, OU, O, city, state, country, ALGORITHM, "SHA1withRSA", String.valueOf(keysize), String.valueOf(PROTOCOL_VERSION));
        return launchFactory(context, commands);
    }

    /**
     * KeyStore.Builder.newInstance throws IllegalArgumentException for a file that does not exist,
     * and getKeyStore throws KeyStoreException on a load failure; both are logged and give null.
     */
    public static KeyStore loadKeystore(File store, String password) {
        try {
            KeyStore.Builder builder = KeyStore.Builder.newInstance("BKS", null, store, new KeyStore.PasswordProtection(password.toCharArray()));

            return builder.getKeyStore();
        } catch (KeyStoreException e) {
            Logger.logErrorException("MKS", "fromFile: " + store, e);
            return null;
        } catch (IllegalArgumentException e) {
            Logger.logErrorException("MKS", "fromFile: " + store, e);
            return null;
        }
    }

    public static void makeKeystoresReadable(Context c) {
        File[] files = new File[]{
                KeystoreUtil.getUserKeystoreFile(c),
                KeystoreUtil.getAutoKeystoreFile(c),
        };

        for (File f : files) {
            // Owner-only read access; the return value is ignored, so a missing file is skipped
            // silently.
            f.setReadable(true, true);
        }
    }

    public static boolean importKeystoreResult(Context context, int resultCode, Intent resultData, String keystoreFilename) {
        // Without storage permission, nothing is written and the method returns false.
        PermissionRequester requester = PermissionRequester.forStoragePermissions(context, 12);
        if (!requester.isAllGranted()) return false;

        if (resultCode == Activity.RESULT_OK) {
            byte[] out = resultData.getByteArrayExtra("result");

            try {
                // MODE_PRIVATE replaces any existing file with this name, and the result is
                // whatever copyStream reports.
                return AppUtil.copyStream(new ByteArrayInputStream(out), context.openFileOutput(keystoreFilename, Context.MODE_PRIVATE));
            } catch (FileNotFoundException fnfe) {
                Logger.logErrorException("MKS", "createFromIntent", fnfe);
            }
        }

        return false;
    }
}
