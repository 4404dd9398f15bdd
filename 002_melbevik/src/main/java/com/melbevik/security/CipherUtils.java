package com.melbevik.security;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.EncodingUtils;
import com.melbevik.util.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {

  /**
   * Separator for algorithm name, mode, and padding. i.e: AES/CBC/PKCS5Padding
   */
  public static final String ALGORITHM_DELIMITER = "/";

  /**
   * This is the default symetric encryption algorithm (LEGACY NAME - DO NOT CHANGE) (DEFAULT).
   */
  public static final String DEFAULT_SYMETRIC_ALGORITHM = "AES";

  /**
   * This is the default symetric encryption mode (LEGACY SETTING - DO NOT CHANGE) (DEFAULT).
   */
  public static final String DEFAULT_SYMETRIC_MODE = "CBC";

  /**
   * This is the default symetric encryption padding (LEGACY SETTING - DO NOT CHANGE) (DEFAULT).
   */
  public static final String DEFAULT_SYMETRIC_PADDING = "PKCS5Padding";

  /**
   * This is the default symetric encryption algorithm strength (DEFAULT).
   */
  public static final int DEFAULT_SYMETRIC_STRENGTH = 128;

  /**
   * Default length of the initialization vector (IV) in bytes.
   */
  public static final int DEFAULT_IV_LENGTH = 16;

  /**
   * This is the default number of random bytes to prepend to the front of an encrypted stream.
   */
  public static final int DEFAULT_SYMETRIC_PREPAD_LENGTH = 3;

  /**
   * This is the default string encoding for binary data (LEGACY SETTING - DO NOT CHANGE).
   * (DEFAULT) NOTE: READ INFORMATION IN EncodingUtils BEFORE CHANGING/ADDING THIS VALUE!!
   */
  public static final String DEFAULT_STRING_ENCODING = "HexEncoding";

  /**
   * This is the default hash algorithm (LEGACY ALGORITHM - DO NOT CHANGE) (DEFAULT).
   */
  public static final String DEFAULT_HASH_ALGORITHM = "SHA-512";

  /**
   * Constant for initialization vector (IV) used by PH to do encryption/decryption. Any change is
   * destructive! (DEFAULT)
   */
  private static final String DEFAULT_IV = "3AD23F89806B09AF95C6DD66DB88ACC9";

  private static final CipherUtils instance = new CipherUtils();

  /**
   * This is the default Algorithm for encrypting things.
   */
  private String symetricAlgorithm;

  /**
   * This is the default mode for the algorithm.
   */
  private String symetricMode;

  /**
   * This is the default padding for the algorithm.
   */
  private String symetricPadding;

  /**
   * This is the default strength for the algorithm.
   */
  private int symetricStrength;

  /**
   * This is the default value for the number of bytes to pad the front of an encrypted stream with.
   */
  private int symetricPrepadLength;

  /**
   * Initialization vector (IV) used by PH to do encryption and decryption. Any change is
   * destructive!
   */
  private String symetricIV;

  /**
   * This is the default hash algorithm.
   */
  private String hashAlgorithm;

  /**
   * This is the default string encoding.
   */
  private String stringEncoding;

  /**
   * This is the default string character set.
   */
  private Charset defaultCharset;

  /**
   * This is the CipherUtil class instance retrieval function. (GLOBAL).
   *
   * @return The single CipherUtil class instance.
   */
  public static CipherUtils getInstance() {
    return instance;
  }

  /**
   * This is the initialization vector (IV) generator for an AES cipher. (CONVENIENCE).
   *
   * @return This returns a byte[] of 16 random bytes
   */
  public static byte[] generateInitializationVector() {
    return generateInitializationVector(DEFAULT_IV_LENGTH);
  }

  /**
   * This is the initialization vector (IV) generator for an AES cipher. (CONVENIENCE).
   *
   * @param length This is the size of the initialization vector (IV) to generate.
   *
   * @return This returns a byte[] of length bytes.
   */
  public static byte[] generateInitializationVector(int length) {
    length = length > 0 ? length : DEFAULT_IV_LENGTH;
    SecureRandom random = new SecureRandom();
    return random.generateSeed(length);
  }

  /**
   * This is the symetric encryption key generator.
   *
   * @param algorithm
   *          This is the algorithm for encryption
   * @param strength
   *          This is the algorithm strength in bits (must be multiple of 8).
   *
   * @return This returns the generated key object.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public static Key generateKey(String algorithm, int strength) throws SplkIllegalArgumentException {
    try {
      ExceptionUtils.isNullOrEmpty(algorithm, "Symetric algorithm");
      ExceptionUtils.belowMin(strength, 1, "Symetric algorithm stength");
      KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
      keyGen.init(strength);
      SecretKey secretKey = keyGen.generateKey();
      byte[] raw = secretKey.getEncoded();
      SecretKeySpec key = new SecretKeySpec(raw, algorithm);
      return key;
    }
    catch (GeneralSecurityException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid encryption algorithm %s.", algorithm), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a conversion routine that converts a string hex key to a symetric key. This assumes the
   * DEFAULT string encoding.
   *
   * @param buffer
   *          This is the string hex key
   * @param algorithm
   *          This is the algorithm for encryption
   *
   * @return This returns the key object.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public static Key toKey(String buffer, String algorithm) throws SplkIllegalArgumentException {
    return toKey(buffer, algorithm, "HexEncoding");
  }

  /**
   * This is a conversion routine that converts a string hex key to a symetric key.
   *
   * @param buffer
   *          This is the string hex key
   * @param algorithm
   *          This is the algorithm for encryption
   * @param stringEncoding
   *          This is the encoding of the string buffer
   *
   * @return This returns the key object.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public static Key toKey(String buffer, String algorithm, String stringEncoding)
      throws SplkIllegalArgumentException {
    try {
      ExceptionUtils.isNullOrEmpty(buffer, "String buffer");
      ExceptionUtils.isNullOrEmpty(algorithm, "Symetric algorithm");
      byte[] bytes = EncodingUtils.decodeString(buffer, stringEncoding);
      SecretKeySpec key = new SecretKeySpec(bytes, algorithm);
      return key;
    }
    catch (IllegalArgumentException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid encryption algorithm %s.", algorithm), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is the symetric encryption algorithm transformation string builder. The creates a string
   * in form of <algorithm>[/<mode>[/<padding>]] to be used by encrypt/decrypt routines. NOTE:
   * Padding is optional unless mode is defined.
   *
   * @param algorithm
   *          This is the encryption algorithm (required).
   * @param mode
   *          This is the encryption mode (optional).
   * @param padding
   *          This is the encryption padding (optional).
   *
   * @return This returns the complete symetric algorithm descriptor as a string.
   */
  public static String formSymetricAlgorithmString(String algorithm, String mode, String padding) {
    if (null == algorithm) {
      return null;
    }
    if (null != mode && mode.length() > 0) {
      algorithm = algorithm + ALGORITHM_DELIMITER + mode;
      if (null != padding && padding.length() > 0) {
        algorithm = algorithm + ALGORITHM_DELIMITER + padding;
      }
    }
    return algorithm;
  }

  /**
   * This is the simple CipherUtils constructor (SINGLETON).
   */
  private CipherUtils() {
    // Load the UTF-8 character set, falling back to the JVM default.
    try {
      defaultCharset = Charset.forName("UTF-8");
    }
    catch (IllegalCharsetNameException e) {
      defaultCharset = Charset.defaultCharset();
    }
    catch (UnsupportedCharsetException e) {
      defaultCharset = Charset.defaultCharset();
    }

    // Load default values for class accessors
    symetricAlgorithm = DEFAULT_SYMETRIC_ALGORITHM;
    symetricMode = DEFAULT_SYMETRIC_MODE;
    symetricPadding = DEFAULT_SYMETRIC_PADDING;
    symetricStrength = DEFAULT_SYMETRIC_STRENGTH;
    symetricPrepadLength = DEFAULT_SYMETRIC_PREPAD_LENGTH;

    // Note: The following IV is required to generate encrypted values the same for existing
    // encrypted values, so this value CANNOT be changed for existing encrypted values that we need
    // read
    symetricIV = DEFAULT_IV;

    hashAlgorithm = DEFAULT_HASH_ALGORITHM;
    stringEncoding = DEFAULT_STRING_ENCODING;
  }

  public String getSymetricAlgorithm() {
    return symetricAlgorithm;
  }

  public String getSymetricMode() {
    return symetricMode;
  }

  public String getSymetricPadding() {
    return symetricPadding;
  }

  public int getSymetricStrength() {
    return symetricStrength;
  }

  public int getSymetricPrepadLength() {
    return symetricPrepadLength;
  }

  public String getSymetricIV() {
    return symetricIV;
  }

  public String getHashAlgorithm() {
    return hashAlgorithm;
  }

  public String getStringEncoding() {
    return stringEncoding;
  }

  public Charset getDefaultCharset() {
    return defaultCharset;
  }

  public void setSymetricAlgorithm(String symetricAlgorithm) throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(symetricAlgorithm, "Symetric algorithm");
    this.symetricAlgorithm = symetricAlgorithm;
  }

  public void setSymetricMode(String symetricMode) {
    this.symetricMode = symetricMode;
  }

  public void setSymetricPadding(String symetricPadding) {
    this.symetricPadding = symetricPadding;
  }

  public void setSymetricStrength(int symetricStrength) throws SplkIllegalArgumentException {
    ExceptionUtils.belowMin(symetricStrength, 1, "Symetric algorithm stength");
    this.symetricStrength = symetricStrength;
  }

  public void setSymetricPrepadLength(int symetricPrepadLength) throws SplkIllegalArgumentException {
    ExceptionUtils.belowMin(symetricPrepadLength, 1, "Symetric algorithm prepad length");
    this.symetricPrepadLength = symetricPrepadLength;
  }

  public void setSymetricIV(String symetricIV) throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(symetricIV, "Symetric initiation vector");
    this.symetricIV = symetricIV;
  }

  public void setHashAlgorithm(String hashAlgorithm) throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(hashAlgorithm, "Hash algorithm");
    this.hashAlgorithm = hashAlgorithm;
  }

  public void setStringEncoding(String stringEncoding) throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(stringEncoding, "String encoding");
    if (!"HexEncoding".equals(stringEncoding)
        && !"DelimiteredEncoding".equals(stringEncoding)) {
      SplkIllegalArgumentException exception =
          new SplkIllegalArgumentException("Internal error: Invalid string encoding " + stringEncoding);
      exception.logWarn();
      throw exception;
    }
    this.stringEncoding = stringEncoding;
  }

  public void setDefaultCharset(Charset defaultCharset) throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(defaultCharset, "Default charset");
    this.defaultCharset = defaultCharset;
  }

  /**
   * This builds the currently set symetric algorithm descriptor for use by the encrypt/decrypt
   * routines.
   *
   * @return This returns the currently set symetric algorithm descriptor.
   */
  public String formSymetricAlgorithmString() {
    return formSymetricAlgorithmString(getSymetricAlgorithm(), getSymetricMode(),
        getSymetricPadding());
  }

  /**
   * This is the data encryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to encrypt.
   * @param key
   *          This is the key to use for encryption.
   *
   * @return This returns the encrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] encrypt(byte[] value, Key key) throws SplkIllegalArgumentException {
    return encrypt(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is the data encryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to encrypt.
   * @param key
   *          This is the key to use for encryption.
   * @param ivBytes
   *          This is the initialization vector.
   *
   * @return This returns the encrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] encrypt(byte[] value, Key key, byte[] ivBytes) throws SplkIllegalArgumentException {
    return encrypt(value, key, ivBytes, formSymetricAlgorithmString());
  }

  /**
   * This is the data encryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to encrypt.
   * @param key
   *          This is the key to use for encryption.
   * @param ivBytes
   *          This is the initialization vector.
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the encrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] encrypt(byte[] value, Key key, byte[] ivBytes, String algorithm)
      throws SplkIllegalArgumentException {
    try {
      if (null == value) {
        value = new byte[0];
      }
      ExceptionUtils.isNull(key, "Key");
      ExceptionUtils.isNullOrEmpty(algorithm, "Symetric algorithm");
      IvParameterSpec iv = null;
      if (null == ivBytes) {
        iv = new IvParameterSpec(decodeString(getSymetricIV()));
      }
      else {
        iv = new IvParameterSpec(ivBytes);
      }
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.ENCRYPT_MODE, key, iv);
      byte[] encryptedValue = cipher.doFinal(prepadData(value));
      return encryptedValue;
    }
    catch (GeneralSecurityException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid encryption algorithm %s.", algorithm), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is the data decryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to decrypt.
   * @param key
   *          This is the key to use for decryption.
   *
   * @return This returns the decrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] decrypt(byte[] value, Key key) throws SplkIllegalArgumentException {
    return decrypt(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is the data decryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to decrypt.
   * @param key
   *          This is the key to use for decryption.
   * @param ivBytes
   *          This is the initialization vector.
   *
   * @return This returns the decrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] decrypt(byte[] value, Key key, byte[] ivBytes) throws SplkIllegalArgumentException {
    return decrypt(value, key, ivBytes, formSymetricAlgorithmString());
  }

  /**
   * This is the data decryption routine for a symetric algorithm (AES128 default).
   *
   * @param value
   *          This is the data to decrypt.
   * @param key
   *          This is the key to use for decryption.
   * @param ivBytes
   *          This is the initialization vector.
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the decrypted data.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS",
      justification = "legacy code. caller checks return.")
  public byte[] decrypt(byte[] value, Key key, byte[] ivBytes, String algorithm)
      throws SplkIllegalArgumentException {
    try {
      if (null == value) {
        return null;
      }
      ExceptionUtils.isNull(key, "Key");
      ExceptionUtils.isNullOrEmpty(algorithm, "Symetric algorithm");
      IvParameterSpec iv = null;
      if (null == ivBytes) {
        iv = new IvParameterSpec(decodeString(getSymetricIV()));
      }
      else {
        iv = new IvParameterSpec(ivBytes);
      }
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.DECRYPT_MODE, key, iv);
      byte[] decryptedValue = stripDataPadding(cipher.doFinal(value));
      return decryptedValue;
    }
    catch (GeneralSecurityException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid encryption algorithm %s.", algorithm), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level string encryption function (AES128 w/hex encoding default). The encrypted
   * value is returned encoded as specified by this class' configuration.
   *
   * @param value
   *          This is the string value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   *
   * @return This returns the encrypted, hex string encoded value of the string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptString(String value, String key) throws SplkIllegalArgumentException {
    return encryptString(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level string encryption function (AES128 w/hex encoding default). The encrypted
   * value is returned encoded as specified by this class' configuration.
   *
   * @param value
   *          This is the string value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @return This returns the encrypted, hex string encoded value of the string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptString(String value, String key, String iv)
      throws SplkIllegalArgumentException {
    return encryptString(value, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level string encryption function (AES128 w/hex encoding default). The encrypted
   * value is returned encoded as specified by this class' configuration.
   *
   * @param value
   *          This is the string value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the encrypted, hex string encoded value of the string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptString(String value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(value, "Value");
    try {
      byte[] encoded = internalEncrypt(value.getBytes(getDefaultCharset().name()), key, iv, algorithm);
      return encodeString(encoded);
    }
    catch (UnsupportedEncodingException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid charset %s.", getDefaultCharset()), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level string decryption function (AES128 default). The decrypted value is
   * returned as a jstring.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   *
   * @return This returns the decrypted string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String decryptString(String value, String key) throws SplkIllegalArgumentException {
    return decryptString(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level string decryption function (AES128 default). The decrypted value is
   * returned as a jstring.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @return This returns the decrypted string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String decryptString(String value, String key, String iv) throws SplkIllegalArgumentException {
    return decryptString(value, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level string decryption function (AES128 default). The decrypted value is
   * returned as a jstring.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the decrypted string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String decryptString(String value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(value, "Value");
    try {
      byte[] decoded = internalDecrypt(decodeString(value), key, iv, algorithm);
      return new String(decoded, getDefaultCharset().name());
    }
    catch (UnsupportedEncodingException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String
          .format("Internal error: Invalid charset %s.", getDefaultCharset()), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level encryption function for ints (AES128 w/hex encoding default). The
   * encrypted value is returned as a jstring.
   *
   * @param value
   *          This is the int value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   *
   * @return This returns the encrypted, hex string encoded value of the int.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptInt(int value, String key) throws SplkIllegalArgumentException {
    return encryptInt(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function for ints (AES128 w/hex encoding default). The
   * encrypted value is returned as a jstring.
   *
   * @param value
   *          This is the int value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @return This returns the encrypted, hex string encoded value of the int.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptInt(int value, String key, String iv) throws SplkIllegalArgumentException {
    return encryptInt(value, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function for ints (AES128 w/hex encoding default). The
   * encrypted value is returned as a jstring.
   *
   * @param value
   *          This is the int value to encrypt.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the encrypted, hex string encoded value of the int.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String encryptInt(int value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    return encryptString(Integer.toString(value), key, iv, algorithm);
  }

  /**
   * This is a high level decryption function for ints (AES128 default). The decrypted value is
   * returned as an integer.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   *
   * @return This returns the decrypted integer.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public int decryptInt(String value, String key) throws SplkIllegalArgumentException {
    return decryptInt(value, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function for ints (AES128 default). The decrypted value is
   * returned as an integer.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @return This returns the decrypted integer.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public int decryptInt(String value, String key, String iv) throws SplkIllegalArgumentException {
    return decryptInt(value, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function for ints (AES128 default). The decrypted value is
   * returned as an integer.
   *
   * @param value
   *          This is the hex string encoded value to decrypt.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the decrypted integer.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public int decryptInt(String value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    try {
      String result = decryptString(value, key, iv, algorithm);
      return Integer.decode(result);
    }
    catch (NumberFormatException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
          "Encrypted value is not an integer.", nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level encryption function that does stream to stream encryption (AES128
   * w/hex encoding). The encryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the plain text data.
   * @param output
   *          This is the stream/pipe to write the encrypted data.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptStream(InputStream input, OutputStream output, String key)
      throws SplkIllegalArgumentException, SplkAccessException {
    encryptStream(input, output, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function that does stream to stream encryption (AES128
   * w/hex encoding). The encryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the plain text data.
   * @param output
   *          This is the stream/pipe to write the encrypted data.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptStream(InputStream input, OutputStream output, String key, String iv)
      throws SplkIllegalArgumentException, SplkAccessException {
    encryptStream(input, output, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function that does stream to stream encryption (AES128
   * w/hex encoding). The encryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the plain text data.
   * @param output
   *          This is the stream/pipe to write the encrypted data.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptStream(InputStream input, OutputStream output, String key, String iv,
      String algorithm) throws SplkIllegalArgumentException, SplkAccessException {
    ExceptionUtils.isNull(input, "Input stream");
    ExceptionUtils.isNull(output, "Output stream");
    byte[] encoded = internalEncrypt(FileUtils.getStreamContent(input).array(), key, iv, algorithm);
    FileUtils.writeStream(output, encoded);
  }

  /**
   * This is a high level decryption function that does stream to stream decryption (AES128
   * w/hex encoding). The decryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the encrypted data.
   * @param output
   *          This is the stream/pipe to write the plain text data.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptStream(InputStream input, OutputStream output, String key)
      throws SplkIllegalArgumentException, SplkAccessException {
    decryptStream(input, output, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function that does stream to stream decryption (AES128
   * w/hex encoding). The decryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the encrypted data.
   * @param output
   *          This is the stream/pipe to write the plain text data.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptStream(InputStream input, OutputStream output, String key, String iv)
      throws SplkIllegalArgumentException, SplkAccessException {
    decryptStream(input, output, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function that does stream to stream decryption (AES128
   * w/hex encoding). The decryption uses the class default setting.
   *
   * @param input
   *          This is the stream/pipe to read the encrypted data.
   * @param output
   *          This is the stream/pipe to write the plain text data.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptStream(InputStream input, OutputStream output, String key, String iv,
      String algorithm) throws SplkIllegalArgumentException, SplkAccessException {
    ExceptionUtils.isNull(input, "Input stream");
    ExceptionUtils.isNull(output, "Output stream");
    byte[] decoded = internalDecrypt(FileUtils.getStreamContent(input).array(), key, iv, algorithm);
    FileUtils.writeStream(output, decoded);
  }

  /**
   * This is a high level encryption function that does file to file encryption for a filename
   * (AES128 w/hex encoding). The encryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the plain text.
   * @param outputFile
   *          This is the fully resolved pathname to write the encrypted file.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptFile(String inputFile, String outputFile, String key)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    encryptFile(inputFile, outputFile, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function that does file to file encryption (AES128 w/hex
   * encoding). The encryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the plain text.
   * @param outputFile
   *          This is the fully resolved pathname to write the encrypted file.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptFile(String inputFile, String outputFile, String key, String iv)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    encryptFile(inputFile, outputFile, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level encryption function that does file to file encryption (AES128 w/hex
   * encoding). The encryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the plain text.
   * @param outputFile
   *          This is the fully resolved pathname to write the encrypted file.
   * @param key
   *          This is the hex encoded encryption key to encrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void encryptFile(String inputFile, String outputFile, String key, String iv,
      String algorithm) throws SplkIllegalArgumentException, SplkObjectNotFoundException,
      SplkAccessException {
    ExceptionUtils.isNullOrEmpty(inputFile, "Input filename");
    ExceptionUtils.isNullOrEmpty(outputFile, "Output filename");
    byte[] encoded = internalEncrypt(FileUtils.getFileContent(inputFile).array(), key, iv, algorithm);
    FileUtils.writeFile(outputFile, encoded);
  }

  /**
   * This is a high level decryption function that does file to file decryption for a filename
   * (AES128 w/hex encoding). The decryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the encrypted file.
   * @param outputFile
   *          This is the fully resolved pathname to write the plain text.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptFile(String inputFile, String outputFile, String key)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    decryptFile(inputFile, outputFile, key, null, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function that does file to file decryption (AES128
   * w/hex encoding). The decryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the encrypted file.
   * @param outputFile
   *          This is the fully resolved pathname to write the plain text.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptFile(String inputFile, String outputFile, String key, String iv)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    decryptFile(inputFile, outputFile, key, iv, formSymetricAlgorithmString());
  }

  /**
   * This is a high level decryption function that does file to file decryption (AES128
   * w/hex encoding). The decryption uses the class default setting.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the encrypted file.
   * @param outputFile
   *          This is the fully resolved pathname to write the plain text.
   * @param key
   *          This is the hex encoded decryption key to decrypt to.
   * @param iv
   *          This is the Hex Encoded Initialization Vector (IV).
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public void decryptFile(String inputFile, String outputFile, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    ExceptionUtils.isNullOrEmpty(inputFile, "Input filename");
    ExceptionUtils.isNullOrEmpty(outputFile, "Output filename");
    byte[] decoded = internalDecrypt(FileUtils.getFileContent(inputFile).array(), key, iv, algorithm);
    FileUtils.writeFile(outputFile, decoded);
  }

  /**
   * This is a digest function (DEFAULT Algorithm).
   *
   * @param value
   *          This is the input data to hash.
   *
   * @return This returns the digest of value using the default algorithm.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] hash(byte[] value) throws SplkIllegalArgumentException {
    return hash(value, getHashAlgorithm());
  }

  /**
   * This is a digest function.
   *
   * @param value
   *          This is the input data to hash.
   * @param algorithm
   *          This is the algorithm to use (Defaults to the configured hash algorithm if null or
   *          empty).
   *
   * @return This returns the digest of value using the specified algorithm.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public byte[] hash(byte[] value, String algorithm) throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(value, "Value");
    try {
      MessageDigest md = MessageDigest.getInstance(getDigest(algorithm));
      md.update(value);
      return md.digest();
    }
    catch (NoSuchAlgorithmException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
          "Hash algorithm " + algorithm + " is not supported.", nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level string digest function.
   *
   * @param value
   *          This is the input string to hash.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String hashString(String value) throws SplkIllegalArgumentException {
    return hashString(value, getHashAlgorithm());
  }

  /**
   * This is a high level string digest function.
   *
   * @param value
   *          This is the input string to hash.
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String hashString(String value, String algorithm) throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(value, "Value");
    try {
      byte[] raw = hash(value.getBytes(getDefaultCharset().name()), algorithm);
      return encodeString(raw);
    }
    catch (UnsupportedEncodingException nestedException) {
      SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
          "Internal error: Invalid charset " + getDefaultCharset(), nestedException);
      exception.logWarn();
      throw exception;
    }
  }

  /**
   * This is a high level integer digest function.
   *
   * @param value
   *          This is the input integer to hash.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String hashInt(int value) throws SplkIllegalArgumentException {
    return hashInt(value, getHashAlgorithm());
  }

  /**
   * This is a high level integer digest function.
   *
   * @param value
   *          This is the input integer to hash.
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   */
  public String hashInt(int value, String algorithm) throws SplkIllegalArgumentException {
    return hashString(Integer.toString(value), algorithm);
  }

  /**
   * This is a high level file digest function.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the plain text.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public String hashFile(String inputFile)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    return hashFile(inputFile, getHashAlgorithm());
  }

  /**
   * This is a high level file digest function.
   *
   * @param inputFile
   *          This is the fully resolved pathname to read the plain text.
   * @param algorithm
   *          This is the algorithm to use.
   *
   * @return This returns the digest of value as a hex encoded string.
   *
   * @throws SplkIllegalArgumentException
   *           This is thrown on error.
   * @throws SplkObjectNotFoundException
   *           This is thrown on error.
   * @throws SplkAccessException
   *           This is thrown on error.
   */
  public String hashFile(String inputFile, String algorithm)
      throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
    byte[] raw = hash(FileUtils.getFileContent(inputFile).array(), algorithm);
    return encodeString(raw);
  }

  /**
   * This is for prepading random bytes to the beginning of data for encryption.
   *
   * @param data
   *          This is the data to prepad.
   *
   * @return This returns the data prepadded with the current size.
   */
  private byte[] prepadData(byte[] data) {
    byte[] pad = generateInitializationVector(getSymetricPrepadLength());
    if (null == data) {
      return pad;
    }
    ByteBuffer buffer = ByteBuffer.allocate(pad.length + data.length);
    buffer.put(pad);
    buffer.put(data);
    buffer.flip();
    return buffer.array();
  }

  /**
   * This strips the random prepad bytes from the beginning of decrypted data.
   *
   * @param buffer
   *          This is the decrypted data including the prepad.
   *
   * @return This returns the data without the prepad, or null if buffer is null.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS",
      justification = "legacy code. caller checks return.")
  private byte[] stripDataPadding(byte[] buffer) {
    if (null == buffer) {
      return null;
    }
    int prepadLength = getSymetricPrepadLength();
    int size = buffer.length - prepadLength;
    byte[] data = new byte[size > 0 ? size : 0];
    int index = 0;
    for (int i = prepadLength; i < buffer.length; i++) {
      data[index++] = buffer[i];
    }
    return data;
  }

  /**
   * Retrieve the digest name.
   *
   * @param algorithm
   *          This is the specified algorithm. (default SHA-512).
   *
   * @return This returns the desired digest name.
   */
  private String getDigest(String algorithm) {
    if ((null == algorithm) || (0 == algorithm.length())) {
      return getHashAlgorithm();
    }
    return algorithm;
  }

  private String extractAlgorithmElement(String algorithm) throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(algorithm, "Algorithm");
    String algo;
    String[] elements = algorithm.split(CipherUtils.ALGORITHM_DELIMITER);
    if (elements.length > 0) {
      algo = elements[0]; // Grab the first element as the algorithm to use.
    }
    else {
      algo = algorithm;
    }
    return algo;
  }

  private byte[] internalEncrypt(byte[] value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    String algo = extractAlgorithmElement(algorithm);
    Key secretKey = toKey(key, algo, getStringEncoding());
    byte[] ivBytes = null != iv && iv.length() > 0 ? decodeString(iv) : null;
    return encrypt(value, secretKey, ivBytes, algorithm);
  }

  private byte[] internalDecrypt(byte[] value, String key, String iv, String algorithm)
      throws SplkIllegalArgumentException {
    String algo = extractAlgorithmElement(algorithm);
    Key secretKey = toKey(key, algo, getStringEncoding());
    byte[] ivBytes = null != iv && iv.length() > 0 ? decodeString(iv) : null;
    return decrypt(value, secretKey, ivBytes, algorithm);
  }

  private String encodeString(byte[] buffer) {
    return EncodingUtils.encodeString(buffer, getStringEncoding());
  }

  private byte[] decodeString(String buffer) throws SplkIllegalArgumentException {
    return EncodingUtils.decodeString(buffer, getStringEncoding());
  }
}
