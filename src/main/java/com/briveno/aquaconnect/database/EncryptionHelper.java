/*
 * Encrypts strings with AES in CBC mode and stores or reloads a username and password through the
 * property table. encrypt joins a fresh random IV and the ciphertext into one Base64 string, and
 * decrypt splits them apart again; both derive the same key each time from a fixed string.
 * cacheAccountUsername writes the encrypted pair. getCachedAccount reads both values back and
 * decrypts them into an Account, returning null when either stored value comes back null. Failures
 * surface as an Error.
 */
package com.briveno.aquaconnect.database;

import android.content.Context;
import android.util.Base64;

import com.briveno.aquaconnect.services.global.Account;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

	private static final String keyPassword = "KEY_PASSWORD_PLACEHOLDER_32BYTES";
	private SecureRandom random = new SecureRandom();
	
	private SecretKey generateKey() {
		try {
			// The key is the first 16 bytes of the UTF-8 encoding of keyPassword, giving a 128-bit
			// AES key.
			return new SecretKeySpec(keyPassword.getBytes("UTF-8"), 0, 16, "AES");
		} catch(Exception e) {
			throw new Error("Generating key " + e);
		}
	}
	
	public String encrypt(String decrypted) {
		try {
			SecretKey key = generateKey();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// One random IV per call, sized to the cipher block (16 bytes for AES), so encrypting
			// the same text twice gives different output.
			byte[] iv = new byte[cipher.getBlockSize()];
			random.nextBytes(iv);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
			byte[] cipherText = cipher.doFinal(decrypted.getBytes("UTF-8"));
			
			String base64IV = Base64.encodeToString(iv, Base64.DEFAULT);
			String base64Text = Base64.encodeToString(cipherText, Base64.DEFAULT);
				
			// The format is Base64(IV) + "]" + Base64(ciphertext); "]" is not a Base64 character,
			// so decrypt can split on it.
			String encryptedBase64 = base64IV + "]" + base64Text;
			
			return encryptedBase64;
		} catch(Exception e) {
			throw new Error("Encryption " + e);
		}
	}
	
	public String decrypt(String encryptedBase64) throws Exception {
		try {
			// fields[0] is the IV and fields[1] the ciphertext, as laid out by encrypt.
			String[] fields = encryptedBase64.split("]");
			byte[] iv = Base64.decode(fields[0], Base64.DEFAULT);
			byte[] encryptedText = Base64.decode(fields[1], Base64.DEFAULT);
			
			SecretKey key = generateKey();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
			byte[] decrypted = cipher.doFinal(encryptedText);
			
			return new String(decrypted, "UTF-8");
		} catch(Exception e) {
			throw new Error("Decryption " + e);
		}
	}
	
	public void cacheAccountUsername(Context context, String username, String password) {
		try {
			DatabaseManager dbManager = new DatabaseManager(context);

			String encryptedUsername = encrypt(username);
			String encryptedPassword = encrypt(password);
			
			// Each setPropertyValue call opens and closes the database on its own and updates the
			// existing row with that name.
			dbManager.setPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME, encryptedUsername);
			dbManager.setPropertyValue(DatabaseManager.PROPERTY_NAME_PASSWORD, encryptedPassword);
		} catch(Exception e) {
			throw new Error("Error saving username password to database " + e);
		}
	}
	
	public Account getCachedAccount(Context context) {
		try {
			Account account = null;
			
			DatabaseManager dbManager = new DatabaseManager(context);
			
			String encryptedUsername = dbManager.getPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME);
			if (encryptedUsername != null) {
				String encryptedPassword = dbManager.getPropertyValue(DatabaseManager.PROPERTY_NAME_PASSWORD);
				if (encryptedPassword != null) {
					String username = decrypt(encryptedUsername);
					String password = decrypt(encryptedPassword);
					if (username != null && password != null) {
						account = new Account();
						account.setUsername(username);
						account.setPassword(password);
					}
				}
			}

			return account;
		} catch(Exception e) {
			throw new Error("Error getting user information from database " + e);
		}
	}
}
