/*
 * Encrypts and decrypts text with a key derived from a hash string. Both directions use the same
 * key from chave and the same layout: a 16-byte IV followed by the cipher text, all
 * Base64-encoded. A null input gives null back, and every failure is rethrown as GenericException.
 */
package base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import swa.persistency.exceptions.GenericException;

/**
 * AES encryption of the stored secrets (card data, gateway tokens) with the server's hash as
 * the key: AES-128/CBC/PKCS5, key = first 16 bytes of SHA-256(hash), a random IV written before
 * the cipher text, all in Base64.
 */
public class EncryptorUtil {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

	public static String encryptAES(String texto, String hash) throws GenericException {
		if (texto == null) {
			return null;
		}
		try {
			// A fresh random IV on each call makes two encryptions of the same text differ, and
			// decryptAES depends on it being exactly 16 bytes.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			cipher.init(Cipher.ENCRYPT_MODE, chave(hash), new IvParameterSpec(iv));
			byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
			// copyOf pads the IV with zeros up to the full length, and arraycopy then writes the
			// cipher text over that tail; for example, 5 text bytes give one 16-byte block, so 32
			// bytes in all and 44 Base64 characters.
			byte[] saida = Arrays.copyOf(iv, iv.length + cifrado.length);
			System.arraycopy(cifrado, 0, saida, iv.length, cifrado.length);
			return Base64.getEncoder().encodeToString(saida);
		} catch (Exception e) {
			throw new GenericException("Não foi possível criptografar o valor.", e);
		}
	}

	public static String decryptAES(String cifrado, String hash) throws GenericException {
		if (cifrado == null) {
			return null;
		}
		try {
			byte[] dados = Base64.getDecoder().decode(cifrado.trim());
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			// The first 16 decoded bytes are read as the IV and the rest as cipher text; input
			// shorter than 16 bytes fails here and is reported as GenericException.
			cipher.init(Cipher.DECRYPT_MODE, chave(hash), new IvParameterSpec(dados, 0, 16));
			return new String(cipher.doFinal(dados, 16, dados.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new GenericException("Não foi possível descriptografar o valor.", e);
		}
	}

	private static SecretKeySpec chave(String hash) throws Exception {
		// The key is derived again on each call; the same hash always yields the same key.
		byte[] sha = MessageDigest.getInstance("SHA-256").digest(hash.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(sha, 16), "AES");
	}
}
