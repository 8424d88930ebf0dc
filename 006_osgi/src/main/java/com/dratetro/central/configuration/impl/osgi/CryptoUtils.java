/*
 * Provides two shared Encryption strategies: a reversible AES one keyed from a hex-encoded key
 * resource on the class path, and a one-way MD5 digest. The AES key is read and decoded once, when
 * the class initializes, so a missing resource fails the first use of the class rather than a
 * later encryption call. Both strategies emit lowercase hex text through the same helper, and AES
 * decryption turns that hex back into bytes before deciphering. Callers reach the strategies only
 * through the two getters, which return the same instances on every call.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.CryptographyException;
import com.dratetro.central.configuration.api.Encryption;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for cryptographic functions.
 */
final class CryptoUtils {
  
  private static final String AES = "AES";
  private static final String CHARSET = "UTF-8";
  
  private static final String RESOURCE = "/com/dratetro/central/configuration/impl/osgi/password.key";
  
  /**
   * Loaded once during class initialization; every AES encrypt and decrypt call shares this key.
   */
  private static final SecretKeySpec SPEC = getSecretKeySpec();
  
  private static final Encryption DEFAULT_ENCRYPTION = new AESDefaultEncryption();
  
  private static final Encryption MD5_ENCRYPTION = new MD5Encryption();
  
  private CryptoUtils() {
    super();
  }
  
  /**
   * AES encryption/general security encryption.
   * @return the encryption.
   */
  @NonNull
  public static Encryption getDefaultEncryption() {
    return DEFAULT_ENCRYPTION;
  }
  
  /**
   * MD5 encryption.
   * @return the encryption.
   */
  @NonNull
  public static Encryption getMD5Encryption() {
    return MD5_ENCRYPTION;
  }

  @NonNull
  private static SecretKeySpec getSecretKeySpec() {
    final InputStream in = CryptoUtils.class.getResourceAsStream(RESOURCE);
    if (in == null) {
      // Thrown from static initialization, this surfaces as ExceptionInInitializerError, and later
      // uses of the class fail with NoClassDefFoundError.
      throw new Error("Resource not found: " + RESOURCE);
    }
    final byte[] key = readKeyFile(in);
    return new SecretKeySpec(key, AES);
  }

  @NonNull
  private static byte[] readKeyFile(@NonNull final InputStream in) {
    // The \Z delimiter makes next() return the whole stream as one token, without a single
    // trailing line terminator, so the entire resource becomes the hex key; an empty resource
    // makes next() throw NoSuchElementException.
    final Scanner scanner = new Scanner(in, CHARSET).useDelimiter("\\Z");
    final String keyValue = scanner.next();
    scanner.close();
    return hexStringToByteArray(keyValue);
  }
  
  @NonNull
  private static String byteArrayToHexString(@NonNull final byte[] bytes) {
    final StringBuilder buf = new StringBuilder(bytes.length * 2);
    for (final byte byteValue : bytes) {
      // Each byte gives two lowercase hex digits, high nibble first; masking after the shift drops
      // sign extension, so byte -1 (0xFF) gives "ff" and byte 10 gives "0a".
      buf.append(Character.forDigit((byteValue >> 4) & 0xF, 16)).append(Character.forDigit(byteValue & 0xF, 16));
    }
    return buf.toString();
  }
  
  private static byte[] hexStringToByteArray(String hexString) {
    final int len = hexString.length();
    final byte[] data = new byte[len / 2];
    
    // Consumes two characters per byte, so "1a" gives (1 << 4) + 10 = 26; with an odd length,
    // charAt(i + 1) throws StringIndexOutOfBoundsException on the last character.
    for(int i = 0; i < len; i+=2){
        data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                             +Character.digit(hexString.charAt(i+1), 16));
    }
    
    return data;
  }
  
  private static class AESDefaultEncryption implements Encryption {

    @Override
    public String encrypt(final String value) {
      try {
        // A new Cipher is obtained on each call because Cipher objects hold state, so this shared
        // strategy keeps none of its own.
        final Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, SPEC, cipher.getParameters());
        final byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return byteArrayToHexString(encrypted);
      } catch (final GeneralSecurityException e) {
        throw new CryptographyException(e);
      } catch (final RuntimeException ex) {
        throw new CryptographyException(ex);
      }
    }

    @Override
    public String decrypt(final String value) throws UnsupportedOperationException {
      try {
        final Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, SPEC);
        // Input must be the hex text that encrypt produced; odd-length hex or bytes that fail
        // deciphering end as a CryptographyException through the catches below.
        final byte[] decrypted = cipher.doFinal(hexStringToByteArray(value));
        return new String(decrypted, StandardCharsets.UTF_8);
      } catch (final GeneralSecurityException e) {
        throw new CryptographyException(e);
      }  catch (final RuntimeException ex) {
        throw new CryptographyException(ex);
      }
    }

    @Override
    public boolean isDecryptable() {
      return true;
    }

    @Override
    public String getType() {
      return "default";
    }
    
  }
  
  private static class MD5Encryption implements Encryption {

    @Override
    public String encrypt(final String value) {
      try {
        final MessageDigest md = MessageDigest.getInstance("MD5");
        // An MD5 digest is always 16 bytes, so the result is always 32 hex characters.
        final byte[] digest = md.digest(value.getBytes());
        return byteArrayToHexString(digest);
      } catch (final NoSuchAlgorithmException ex) {
        throw new CryptographyException(ex);
      } catch (final RuntimeException ex) {
        throw new CryptographyException(ex);
      }
    }

    @Override
    public String decrypt(final String value) throws UnsupportedOperationException {
      // A digest cannot be reversed; isDecryptable returns false so callers can check before
      // calling this.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean isDecryptable() {
      return false;
    }

    @Override
    public String getType() {
      return "md5";
    }
    
  }
}
