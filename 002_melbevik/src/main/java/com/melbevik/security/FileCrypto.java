package com.melbevik.security;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.EncodingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

  public static final  String PUBLIC_ALG         = "RSA";
  public static final  String PUBLIC_TRANSFORM   = "RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING";
  public static final int    PUBLIC_KEY_LENGTH  = 2048;

  public static final  String SECRET_ALG         = "AES";
  public static final int    SECRET_ALG_BLOCK_SIZE = 16;
  public static final  String SECRET_TRANSFORM   = "AES/CBC/PKCS5Padding";
  public static final int    SECRET_KEY_LENGTH  = 128;
  private static final IvParameterSpec SECRET_IV      = new IvParameterSpec(new byte[] {0x3A,-46,0x3F,-119,(byte)0x80,0x6B,9,(byte)0xAF,(byte)0x95,(byte)0xC6,(byte)0xDD,0x66,(byte)0xDB,(byte)0x88,(byte)0xAC,(byte)0xC9});
  private static final int           SECRET_PAD_LEN      = SECRET_ALG_BLOCK_SIZE - 13;
  
  public static final int    DECRYPT_IO_BLOCK_SIZE = 524288; // 512K

  private KeyFactory publicKeyFactory;
  private KeyGenerator secretKeyGenerator;
  private FileCryptoKeysStore fileCryptoKeysStore;

  public static SecretKeySpec toLegacyKey(byte[] legacyKeyBytes) {
    SecretKeySpec legacyKey = new SecretKeySpec(legacyKeyBytes, SECRET_ALG);
    return legacyKey;
  }

  public static SecretKeySpec toLegacyKey(String legacyKeyString) throws SplkIllegalArgumentException {
    byte[] bytes = EncodingUtils.decodeString(legacyKeyString, "HexEncoding");
    SecretKeySpec legacyKey = new SecretKeySpec(bytes, SECRET_ALG);
    return legacyKey;
  }
  
  public static String toPublicKeyString(RSAPublicKey rsaPublicKey) {
    if (rsaPublicKey == null) {
      throw new IllegalArgumentException("rsaPublicKey is null");
    }
    return rsaPublicKey.getModulus().toString(16) + ":" + rsaPublicKey.getPublicExponent().toString(16);
  }

  public static String toPrivateKeyString(RSAPrivateKey rsaPrivateKey) {
    if (rsaPrivateKey == null) {
      throw new IllegalArgumentException("rsaPrivateKey is null");
    }
    return rsaPrivateKey.getPrivateExponent().toString(16) + ":" + rsaPrivateKey.getModulus().toString(16);
  }

  public FileCrypto(FileCryptoKeysStore fileCryptoKeysStore) throws GeneralSecurityException {
    this();
    this.fileCryptoKeysStore = fileCryptoKeysStore;
  }

  public FileCrypto() throws GeneralSecurityException {
    this.publicKeyFactory = KeyFactory.getInstance(PUBLIC_ALG);
    this.secretKeyGenerator = KeyGenerator.getInstance(SECRET_ALG);
    this.secretKeyGenerator.init(SECRET_KEY_LENGTH);
  }

  public void decryptFile(File inFile, File outFile) throws NoFileCryptoHeaderException, IOException, UnknownKeyVerException, GeneralSecurityException {
    decryptFile(inFile, outFile, null, null);
  }

  public long decryptFile(InputStream inStream, File outFile) throws NoFileCryptoHeaderException, IOException, UnknownKeyVerException, GeneralSecurityException {
    return decryptFile(inStream, outFile, null);
  }

  /**
   * Decrypts a stream that may contain an encrypted file header encrypted by RSA key
   * @param inStream source stream to decrypt
   * @param outFile destination file to decrypt to
   * @param legacyKey secret key to decrypt with when the stream has no header
   * @throws UnknownKeyVerException The key version found in the file was not found on this system.
   * This probably means that the real key store file is missing, or the key version in the file is corrupt
   * @throws GeneralSecurityException Could not decrypt the input file. The key or key version may be incorrect, or there is a JCE problem
   * @throws IOException 
   */
  public long decryptFile(InputStream inStream, File outFile, Key legacyKey) throws IOException, UnknownKeyVerException, GeneralSecurityException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(outFile);
      return decryptFile(inStream, fos, null, legacyKey);
    }
    catch (NoFileCryptoHeaderException e) {
      return 0l;
    }
    finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {
           System.err.println(e);
        }
      }
    }
  }

  public long decryptFile(InputStream inStream, FileOutputStream outStream) throws NoFileCryptoHeaderException, IOException, UnknownKeyVerException, GeneralSecurityException {
    return decryptFile(inStream, outStream, null, null);
  }
  
  public void decryptFile(File inFile, File outFile, Key legacyKey) throws IOException, UnknownKeyVerException, GeneralSecurityException {
    if (legacyKey == null) {
      throw new IllegalArgumentException("legacyKey is null");
    }
    
    try {
      decryptFile(inFile, outFile, null, legacyKey);
    }
    catch (NoFileCryptoHeaderException e) {
      /* This will never be thrown because a legacy secret key is always supplied */
      
      /* do nothing */
    }
  }
  
  /**
   * Decrypts a file that may contain an encrypted file header encrypted by RSA key
   * @param inFile source file to decrypt
   * @param outFile destination file to decrypt
   * @param privateKey RSA private key to decrypt with
   * @throws NoFileCryptoHeaderException The input file contains no encrypted file header
   * @throws IOException 
   * @throws GeneralSecurityException Could not decrypt the input file. The key or key version may be incorrect, or there is a JCE problem
   */
  public void decryptFile(File inFile, File outFile, PrivateKey privateKey) throws NoFileCryptoHeaderException, IOException, GeneralSecurityException {
    try {
      decryptFile(inFile, outFile, privateKey, null);
    }
    catch (UnknownKeyVerException e) {
      /* Not expected when an RSA private key is supplied */
        
      /* do nothing */
    }
  }

  /**
   * Encrypts a file using an public key string.
   * The source file will be encrypted with a secret key. The secret key
   * will be encrypted with the RSA public key and saved in a file header, then prepended
   * to the encrypted file.
   * @param publicKeyString the RSA public key string
   * @param keyVer the key version to store with the header.
   * @param inFile the source file to encrypt.
   * @param outFile the destination to save the file to.
   * @throws IOException 
   * @throws GeneralSecurityException 
   */
  public void encryptFile(File inFile, File outFile, String publicKeyString, long keyVer) throws IOException, GeneralSecurityException {
    encryptFile(inFile, outFile, toPublicKey(publicKeyString), keyVer);
  }

  /**
   * Encrypts a file using an public key.
   * The source file will be encrypted with a secret key. The secret key
   * will be encrypted with the RSA public key and saved in a file header, then prepended
   * to the encrypted file.
   * @param publicKey the RSA public key
   * @param keyVer the key version to store with the header.
   * @param inFile the source file to encrypt.
   * @param outFile the destination to save the file to.
   * @throws IOException 
   * @throws GeneralSecurityException 
   */
  public void encryptFile(File inFile, File outFile, PublicKey publicKey, long keyVer) throws IOException, GeneralSecurityException {
    FileInputStream inStream = null;
    FileOutputStream outStream = null;
    try {
      SecretKey customerKey = secretKeyGenerator.generateKey();
      byte[] customerKeyBytes = customerKey.getEncoded();

      // encrypt the CUSTOMER key
      Cipher cipher = Cipher.getInstance(PUBLIC_TRANSFORM);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      byte[] customerKeyEncodedBytes = cipher.doFinal(customerKeyBytes);
      FileCryptoHeader hdr = new FileCryptoHeader(keyVer, customerKeyEncodedBytes);

      // write the header out
      outStream = new FileOutputStream(outFile);
      hdr.writeHeader(outStream);

      // encrypt the file
      inStream = new FileInputStream(inFile);
      encryptFileLegacy(customerKey, inStream, outStream);
    }
    finally {
      if (outStream != null) {
        try {
          outStream.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
    }
  }

  private void encryptFileLegacy(Key customerKey, FileInputStream inStream, FileOutputStream outStream) throws IOException, GeneralSecurityException {
    // encrypt the file
    CipherOutputStream cos = null;
    try {
      Cipher c = Cipher.getInstance(SECRET_TRANSFORM);
      c.init(Cipher.ENCRYPT_MODE, customerKey, SECRET_IV);

      //  Write out the random padding ahead of the data
      cos = new CipherOutputStream(outStream, c);
      SecureRandom random = new SecureRandom();
      byte[] pad = random.generateSeed(SECRET_PAD_LEN);
      cos.write(pad, 0, pad.length);

      WritableByteChannel outByteChannel = Channels.newChannel(cos);
      FileChannel inFileChannel = inStream.getChannel();

      inFileChannel.transferTo(0, inFileChannel.size(), outByteChannel);
    }
    finally {
      if (cos != null) {
        try {
          cos.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
    }   
  }

  public PublicKey toPublicKey(String publicKeyString) throws InvalidKeySpecException {
    if (publicKeyString == null) {
      throw new InvalidKeySpecException("Public key string is null");
    }
    // break up the public key string
    String[] keypart = publicKeyString.split(":");
    if (keypart.length != 2) {
      throw new InvalidKeySpecException("Public key string does not have 2 fields separated by :");
    }

    // get the public key
    BigInteger modulus = null;
    BigInteger pubExp = null;

    try{
      modulus = new BigInteger(keypart[0], 16);
    }
    catch (NumberFormatException e) {
      throw new InvalidKeySpecException("Public key string modulus is not a hex string");
    }
    try {
      pubExp = new BigInteger(keypart[1], 16);
    }
    catch (NumberFormatException e) {
      throw new InvalidKeySpecException("Public key string public exponent is not a hex string");
    }
    
    RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, pubExp);
    return publicKeyFactory.generatePublic(rsaPublicKeySpec);
  }

  public PrivateKey toPrivateKey(String privateKeyString) throws InvalidKeySpecException {
    if (privateKeyString == null) {
      throw new InvalidKeySpecException("Private key string is null");
    }
    
    // break up the private key string
    String[] keypart = privateKeyString.split(":");
    if (keypart.length != 2) {
      throw new InvalidKeySpecException("Private key string does not have 2 fields separated by :");
    }

    // get the private key
    BigInteger modulus = null;
    BigInteger privExp = null;

    try{
      modulus = new BigInteger(keypart[0], 16);
    }
    catch (NumberFormatException e) {
      throw new InvalidKeySpecException("Private key string modulus is not a hex string");
    }
    try {
      privExp = new BigInteger(keypart[1], 16);
    }
    catch (NumberFormatException e) {
      throw new InvalidKeySpecException("Private key string private exponent is not a hex string");
    }
    
    RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, privExp);
    return publicKeyFactory.generatePrivate(rsaPrivateKeySpec);
  }

  public static FileCryptoHeader fileInfo(File inFile) throws IOException {
    FileInputStream fis = new FileInputStream(inFile);
    try {
      return FileCryptoHeader.getHeader(fis);
    }
    finally {
      fis.close();
    }
  }
  
  /**
  * Does the actual decrypt work.
  * If privateKey is null, an attempt will be made to load it from the key store.
  */
  private void decryptFile(File inFile, File outFile, PrivateKey privateKey, Key legacyKey) throws NoFileCryptoHeaderException, IOException, UnknownKeyVerException, GeneralSecurityException {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      fis = new FileInputStream(inFile);
      fos = new FileOutputStream(outFile);
      decryptFile(fis, fos, privateKey, legacyKey);
    }
    finally {
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {
           System.err.println(e);
        }
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {
           System.err.println(e);
        }
      }
    }
  }
  
  /*
   * Does the actual decrypt work.
   * If privateKey is null, an attempt will be made to load it from the key store.
   * If legacyKey is null, an attempt will be made to read the crypto header.
   */
  public long decryptFile(InputStream inStream, FileOutputStream outStream, PrivateKey privateKey, Key legacyKey) throws NoFileCryptoHeaderException, IOException, UnknownKeyVerException, GeneralSecurityException {
    FileCryptoHeader hdr = null;
    
    long bytesRead = 0l;
    
    try {
      hdr = FileCryptoHeader.getHeader(inStream);
      if (hdr.isOldFormat()) {
        if (legacyKey != null) {
          bytesRead += decryptFileLegacy(legacyKey, hdr.getHeadID(), inStream, outStream);
        }
        else {
          /* No header file was found and a secret legacy key was not provided...
           * Just copy the input stream to the output stream
           */
          if (inStream instanceof FileInputStream) {
            throw new NoFileCryptoHeaderException("File contains no header and no legacy key was provided.");
          } 
          else {
            byte[] b = hdr.getHeadID();
            
            bytesRead = b.length;
            outStream.write(b, 0, b.length);
            
            byte[] block = new byte[DECRYPT_IO_BLOCK_SIZE];
            int i;
            while ((i = inStream.read(block)) != -1) {
              outStream.write(block, 0, i);
              bytesRead += i;
            }
          }
        }
      } 
      else {
        /*
         * If the private key wasn't passed in,
         * load it based on the key version in the file from the keystore
         */
        bytesRead += (long)hdr.getHeaderLength();
        
        if (privateKey == null) {
          if (fileCryptoKeysStore == null) {
            throw new UnknownKeyVerException("Crypto Keys file is missing " + Long.toHexString(hdr.getKeyVer()));
          }
          FileCryptoKeyEntry fileCryptoKeyEntry = fileCryptoKeysStore.get(hdr.getKeyVer());
          privateKey = fileCryptoKeyEntry.keyPair.getPrivate();
        }

        // decrypt the customer key
        byte[] customerKeyBytes = null;
        Cipher rsaCipher = Cipher.getInstance(PUBLIC_TRANSFORM);
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        customerKeyBytes = rsaCipher.doFinal(hdr.getEncryptedKey());
        Key customerKey = new SecretKeySpec(customerKeyBytes, SECRET_ALG);
        bytesRead += decryptFileLegacy(customerKey, null, inStream, outStream);
      }
      
      inStream.close();
      outStream.close();
    }
    catch (GeneralSecurityException nestedException) {
      // pass the exception through as a generic security exception
      throw new GeneralSecurityException("Could not decrypt stream",nestedException);
    }
    finally {
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
      if (outStream != null) {
        try {
          outStream.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
    }

    return bytesRead;
  }
  
  private long decryptFileLegacy(Key customerKey, byte[] beginBytes, InputStream inStream, FileOutputStream outStream) throws IOException, GeneralSecurityException {
    CipherInputStream cis = null;
    
    long bytesRead = (beginBytes == null ? 0 : beginBytes.length);
    
    try {
        Cipher c = Cipher.getInstance(SECRET_TRANSFORM);
        c.init(Cipher.DECRYPT_MODE, customerKey, SECRET_IV);

        // read off the random padding ahead of the data
        int paddingBytesLeftToRead = SECRET_PAD_LEN;

        if (beginBytes != null && beginBytes.length > 0) {
          int beginBytesToWrite = beginBytes.length - paddingBytesLeftToRead;
          if (beginBytesToWrite > 0 ) {
            byte[] decryptedBytes = c.update(beginBytes, 0, beginBytes.length);
            if (decryptedBytes.length > 0) {
              outStream.write(decryptedBytes, SECRET_PAD_LEN, beginBytesToWrite);
            }
            paddingBytesLeftToRead = SECRET_PAD_LEN - decryptedBytes.length;
          }
        }
        
        cis = new CipherInputStream(inStream, c);
        
        if (paddingBytesLeftToRead > 0) {
          byte[] pad = new byte[paddingBytesLeftToRead];
          bytesRead += cis.read(pad, 0, paddingBytesLeftToRead);
        }
 
        if (inStream instanceof FileInputStream) {
          FileChannel inFileChannel = ((FileInputStream)inStream).getChannel();
          
          ReadableByteChannel inByteChannel = Channels.newChannel(cis);
          
          FileChannel outFileChannel = outStream.getChannel();
          bytesRead += outFileChannel.transferFrom(inByteChannel, 0, inFileChannel.size());
          
          bytesRead = getAdjustedBytesRead(bytesRead);
        } 
        else {
          byte[] block = new byte[DECRYPT_IO_BLOCK_SIZE];
          int i;
          while ((i = cis.read(block)) != -1) {
            bytesRead += i;
            outStream.write(block, 0, i);
          }
          
          bytesRead = getAdjustedBytesRead(bytesRead);
        }
    }
    finally {
      if (cis != null) {
        try {
          cis.close();
        }
        catch (Exception e) {
          System.out.println(e);
        }
      }
    }
    
    return bytesRead;
  }
  
  private long getAdjustedBytesRead(long bytesRead) {
    /*
     * Adjust the bytes read total up to the next full cipher block
     */
    long blockPad = bytesRead % SECRET_ALG_BLOCK_SIZE;
    
    return blockPad == 0 ? bytesRead + SECRET_ALG_BLOCK_SIZE : bytesRead + (SECRET_ALG_BLOCK_SIZE - blockPad);
  }
}
