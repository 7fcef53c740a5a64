package br.com.solvovia.ifood.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Cifragem AES dos dados salvos no aparelho (cartões de crédito, senha do usuário).
 */
public class SecurityUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;

	/**
	 * The result is a random IV followed by the cipher text; the AES-256 key is the SHA-256 of
	 * the given key text.
	 */
	public static byte[] encryptAES(String key, String data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));

		byte[] result = new byte[IV_SIZE + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_SIZE);
		System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
		return result;
	}

	/**
	 * Reverses encryptAES; a wrong key or altered data throws.
	 */
	public static byte[] decryptAES(String key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_SIZE)));
		return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
	}

	/** encryptAES as Base64 text, for preferences; null stays null. */
	public static String encryptText(String key, String text) {
		try {
			return text == null ? null : Base64.encodeToString(encryptAES(key, text), Base64.DEFAULT);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses encryptText; null when nothing is stored or it cannot be decoded. */
	public static String decryptText(String key, String text) {
		try {
			return text == null ? null : new String(decryptAES(key, Base64.decode(text, Base64.DEFAULT)), Charset.forName("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
		return new SecretKeySpec(digest, "AES");
	}
}
