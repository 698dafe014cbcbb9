package kd.bos.sysint.servicehelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption that SinatureUtil loads by name: the 128-bit key is the first half of the SHA-256
 * of the access token, and the cipher text is Base64 of a random IV followed by the AES/GCM output.
 */
public class AESUtilsEncrypterImpl {
	private static final int IV_LENGTH = 12;

	private static Cipher cipher(int mode, String accessToken, byte[] iv) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public String encrypt(String accessToken, String text) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, accessToken, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
	}

	public String decrypt(String accessToken, String text) throws GeneralSecurityException {
		byte[] all = Base64.getDecoder().decode(text);
		byte[] iv = Arrays.copyOf(all, IV_LENGTH);
		return new String(cipher(Cipher.DECRYPT_MODE, accessToken, iv).doFinal(all, IV_LENGTH, all.length - IV_LENGTH),
				StandardCharsets.UTF_8);
	}
}
