/*
 * Keeps a pair of password-based ciphers per key name in static maps, one for encrypting and one
 * for decrypting. setupFromPreferences or ensureCiphers creates a pair only when the key has none
 * yet, so a new passphrase for an existing key takes effect only after removeKey. encryptString
 * and decryptString turn UTF-8 text into Base64 ciphertext and back. Both return null when the key
 * is unknown or the operation fails.
 */
package net.ixletro.android.taskerm;

import android.content.SharedPreferences;

import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class StreamCrypto {

	/**
	 * Both maps always gain and lose a key together, so hasKey checks only the encrypt map.
	 */
	private static Map<String, Cipher>
			m_ecMap = new HashMap<>(),
			m_dcMap = new HashMap<>();

    // salt placeholder
    private static final byte[]
					salt = { 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00 },
            		      iv = { (byte)0x8e, 0x12, 0x39, (byte)0x9c,
			                     0x07, 0x72, 0x6f, 0x5a };

	/**
	 * Derives a key from the passphrase with the named PBE algorithm and iteration count, then
	 * initialises both ciphers with it. Any failure is logged, returns false and leaves the maps
	 * unchanged.
	 */
	public static boolean setupCiphers(String key, String passphrase, String cipher, int iterations) {

		boolean result = true;
		try {
			// Create the key
			PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, iterations);

			SecretKey pbeKey = SecretKeyFactory.getInstance(cipher).generateSecret(keySpec);

			// Create the ciphers
			final Cipher ec = Cipher.getInstance(pbeKey.getAlgorithm());
			final Cipher dc = Cipher.getInstance(pbeKey.getAlgorithm());

			// Initialize the ciphers with the given key; an explicit IV only below API 19

			IvParameterSpec paramSpec = AppUtil.getSdkVersion() >= 19 ? null : new IvParameterSpec(iv);
			ec.init(Cipher.ENCRYPT_MODE, pbeKey, paramSpec);
			dc.init(Cipher.DECRYPT_MODE, pbeKey, paramSpec);
			m_ecMap.put(key, ec);
			m_dcMap.put(key, dc);
		} catch (Exception e) {
			Logger.error("StreamCrypt", "crypt setup: " + e.toString());
			result = false;
		}

		return result;
	}

	public static synchronized boolean hasKey(String key) {
		return m_ecMap.containsKey(key);
	}

	public static synchronized boolean setupFromPreferences(String key, String passphrase, SharedPreferences prefs) {
		// assuming prefs contains defined values else defaults returned
		final String cipher = prefs.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL");
		final int iterations = prefs.getInt("kit", 1001);
		return ensureCiphers(key, passphrase, cipher, iterations);
	}

	public static synchronized boolean ensureCiphers(String key, String passphrase, String cipher, int iterations) {
		boolean result = true;

		if (!m_ecMap.containsKey(key))
			result = setupCiphers(key, passphrase, cipher, iterations);

		return result;
	}

	public static synchronized void removeKey(String key) {
		m_ecMap.remove(key);
		m_dcMap.remove(key);
	}

	/**
	 * The cached Cipher is reused across calls, since doFinal resets it to its initialised state.
	 * synchronized keeps two threads from using it at once.
	 */
	public static synchronized String encryptString(String key, String plainString) {
		String cipherString = null;

		if (m_ecMap.containsKey(key)) {
			Cipher ec = m_ecMap.get(key);
			try {
				// Encode the string into bytes using utf-8
				byte[] utf8 = plainString.getBytes("UTF8");

				// Encrypt
				byte[] enc = ec.doFinal(utf8);

				// Encode bytes to base64 to get a string
				cipherString = TaskerExtensions.toBase64(enc);

			} catch (Exception e) {
				Logger.error("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
			}
		} else {
			Logger.error("StreamCrypt", "decryptString: no passphrase for key " + key);
		}
		return cipherString;
	}

	public static synchronized String decryptString(String key, String cipherString) {
		String plainString = null;

		if (m_dcMap.containsKey(key)) {
			Cipher dc = m_dcMap.get(key);
			try {
				// Decode base64 to get bytes
				byte[] dec = TaskerExtensions.decodeBase64(cipherString);

				// Decrypt
				byte[] utf8 = dc.doFinal(dec);

				// Decode using utf-8
				plainString = new String(utf8, "UTF8");

            } catch (Exception e) {
                Logger.error("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
            }
		} else {
			Logger.error("StreamCrypt", "decryptString: no passphrase for key " + key);
		}
		return plainString;
	}

	public static String getDefaultKeyName() { return "default"; }

}
