/*
 * Encrypts a string with AES in GCM mode and returns the random 12-byte IV followed by the cipher
 * text and tag, Base64 encoded; decrypt reverses this. Both derive the same key on every call from
 * this class's name, so a value stored by one run decrypts in another. Cipher errors, bad Base64,
 * null or too-short input and tag mismatches surface as a BaseException with the decrypt or
 * encrypt code.
 */
package com.ibm.es.oss;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible storage of the passwords kept in the configuration files: AES-GCM, the IV in front
 * of the cipher text, all in Base64. Text that is not such a value does not decrypt.
 */
public class Cryption
{
  public static String encrypt(String plain) throws BaseException
  {
    try {
      byte[] iv = new byte[S_IV_LENGTH];
      // A fresh IV per call means the same password encrypts to a different string each time.
      s_random.nextBytes(iv);
      Cipher c = Cipher.getInstance(S_TRANSFORMATION);
      // 128 is the tag length in bits; doFinal appends the 16-byte tag to the cipher text.
      c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
      byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
      // Layout: IV, then cipher text plus tag. For example, a 5-byte password gives 12 + 5 + 16 =
      // 33 bytes, which is 44 Base64 characters.
      byte[] all = new byte[iv.length + body.length];
      System.arraycopy(iv, 0, all, 0, iv.length);
      System.arraycopy(body, 0, all, iv.length, body.length);
      return Base64.getEncoder().encodeToString(all);
    } catch (GeneralSecurityException e) {
      throw new BaseException(S_FUNCTION_ID, S_MSG_ENCRYPT_FAILED, e);
    }
  }

  public static String decrypt(String encrypted) throws BaseException
  {
    try {
      byte[] all = Base64.getDecoder().decode(encrypted.trim());
      // Input no longer than the IV cannot hold cipher text and is refused before the cipher is
      // set up.
      if (all.length <= S_IV_LENGTH) {
        throw new BaseException(S_FUNCTION_ID, S_MSG_DECRYPT_FAILED);
      }
      Cipher c = Cipher.getInstance(S_TRANSFORMATION);
      // The IV is read in place from the first 12 bytes; GCM checks the tag in doFinal, so altered
      // text fails there.
      c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, S_IV_LENGTH));
      byte[] plain = c.doFinal(all, S_IV_LENGTH, all.length - S_IV_LENGTH);
      return new String(plain, StandardCharsets.UTF_8);
    } catch (GeneralSecurityException e) {
      throw new BaseException(S_FUNCTION_ID, S_MSG_DECRYPT_FAILED, e);
    } catch (IllegalArgumentException e) {
      // Malformed Base64 ends here.
      throw new BaseException(S_FUNCTION_ID, S_MSG_DECRYPT_FAILED, e);
    } catch (NullPointerException e) {
      // Null input, failing at trim, ends here.
      throw new BaseException(S_FUNCTION_ID, S_MSG_DECRYPT_FAILED, e);
    }
  }

  private static SecretKeySpec key() throws GeneralSecurityException
  {
    // The key is the first 16 bytes of the SHA-256 digest of the class's full name, giving
    // AES-128. Renaming or moving the class changes the key, and stored values no longer decrypt.
    byte[] k = MessageDigest.getInstance("SHA-256").digest(
        Cryption.class.getName().getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(k, 0, 16, "AES");
  }

  private static final String S_TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int S_IV_LENGTH = 12;
  private static final SecureRandom s_random = new SecureRandom();

  private static final int S_FUNCTION_ID = 0x18000002;
  private static final int S_MSG_ENCRYPT_FAILED = 0x18000201;
  private static final int S_MSG_DECRYPT_FAILED = 0x18000202;
}
