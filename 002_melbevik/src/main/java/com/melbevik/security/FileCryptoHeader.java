/*
 * Reads and writes the fixed-size header placed ahead of encrypted file data. The header is a
 * marker, a one-byte header version, an 8-byte key version and a 256-byte encrypted key. getHeader
 * consumes bytes from a stream and compares them with the marker; on a mismatch it flags the
 * result as old format and clears the key fields, so the caller can treat the consumed bytes
 * (getHeadID) as the start of the payload. writeHeader emits the fields in the same order
 * getHeader reads them.
 */
package com.melbevik.security;

import com.melbevik.util.EncodingUtils;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FileCryptoHeader {
  
  private final static SplkLoggerSSFJ log = new SplkLoggerSSFJ(FileCryptoHeader.class);
 
  public static final byte LATEST_VERSION = 1;

  /**
   * Marker compared against the first bytes of a stream; being 5 bytes, it makes HEAD_ID_LEN 5.
   */
  static final byte[] HEAD_ID = {(byte)0xCA, 0x1A, (byte)0xB4, 0x10, (byte)0xEF};
  
  public static final int HEAD_ID_LEN = HEAD_ID.length;
  public static final int HEAD_VER_LEN = 1;
  public static final int KEY_VER_LEN = 8;
  public static final int ENCRYPTED_KEY_LEN_LEN = 256;
  /**
   * 5 + 1 + 8 + 256 = 270 bytes, the size writeHeader emits and getHeaderLength reports whatever
   * the format.
   */
  public static final int HEADER_LEN = 
          HEAD_ID_LEN + HEAD_VER_LEN + KEY_VER_LEN + ENCRYPTED_KEY_LEN_LEN ;
  
  /**
   * Set to true by getHeader when the marker did not match; the constructors leave it false.
   */
  private boolean        oldEncryptionFormat = false;

  private byte[] headID;
  private byte   headerVer;
  private byte[] keyVer;
  private byte[] encryptedKey;

  public FileCryptoHeader(byte[] keyVer, byte[] encryptedKey, byte[] headID, byte headerVer) {
    setKeyVer(keyVer);
    setEncryptedKey(encryptedKey); 
    setHeadID(headID);
    setHeaderVer(headerVer);
  }
  
  public FileCryptoHeader(long keyVer, byte[] encryptedKey) {
    setHeadID();
    this.headerVer = LATEST_VERSION;
    setKeyVer(keyVer);
    this.encryptedKey = encryptedKey.clone();
  }
  
  /**
   * Pre-sizes every buffer so getHeader can fill them in place with readFully.
   */
  private FileCryptoHeader() {
    this.headID = new byte[HEAD_ID_LEN];
    this.headerVer = 0;
    this.keyVer = new byte[KEY_VER_LEN];
    this.encryptedKey = new byte[ENCRYPTED_KEY_LEN_LEN];
  }
  
  public int getHeaderLength() {
    return HEADER_LEN;   
  }

  public byte[] getHeadID() {
    return headID.clone();
  }
  
  public void setHeadID(byte[] headID) {
    // copyOf truncates or zero-pads to 5 bytes, so a 3-byte input becomes those 3 bytes followed
    // by two zeros.
    this.headID = Arrays.copyOf(headID, HEAD_ID_LEN);
  }

  public void setHeadID() {
    // Points at the shared static marker array rather than a copy.
    this.headID = HEAD_ID;
  }

  public byte getHeaderVer() {
    return headerVer;
  }

  public void setHeaderVer(byte headerVer) {
    this.headerVer = headerVer;
  }
  
  public byte[] getKeyVerBytes() {
    return keyVer.clone();
  }
  /**
   * Returns 0 when keyVer was cleared by an old-format read.
   */
  public long getKeyVer() {
    if (keyVer == null) {
      return 0l;
    }
    // ByteBuffer is big-endian by default, so the bytes 00 00 00 00 00 00 01 02 give 0x0102 = 258,
    // mirroring setKeyVer(long).
    ByteBuffer bb = ByteBuffer.allocate(KEY_VER_LEN);
    bb.put(keyVer);
    bb.flip();//need flip 
    return bb.getLong();
  }

  public void setKeyVer(byte[] keyVer) {
    if (keyVer != null) {
      // Truncates or zero-pads to exactly 8 bytes so getKeyVer can read a full long.
      this.keyVer = Arrays.copyOf(keyVer, KEY_VER_LEN);
    } 
    else {
      throw new IllegalArgumentException("keyVer may not be null");
    }
  }
  
  public void setKeyVer(long keyVerLong) {
    ByteBuffer bb1 = ByteBuffer.allocate(KEY_VER_LEN);
    bb1.putLong(keyVerLong);
    this.keyVer = bb1.array();
  }  
  
  public byte[] getEncryptedKey() {
    return encryptedKey.clone();
  }
  
  public void setEncryptedKey(byte[] encryptedKey) {
    if (encryptedKey != null) {
      // Truncates or zero-pads to 256 bytes, the fixed length writeHeader and getHeader use for
      // this field.
      this.encryptedKey = Arrays.copyOf(encryptedKey, ENCRYPTED_KEY_LEN_LEN);
    } 
    else {
      throw new IllegalArgumentException("encryptedKey may not be null");
    }
  }

  public boolean isOldFormat() {
    return oldEncryptionFormat;
  }

  public static FileCryptoHeader getHeader(InputStream inStream) throws IOException {
    if (inStream == null) {
      throw new IllegalArgumentException("inStream is null");
    }

    FileCryptoHeader fileCryptoHeader = new FileCryptoHeader();
    // Treated as old format until the marker has been read and matched.
    fileCryptoHeader.oldEncryptionFormat = true;
    
    int bytesRead = readFully(inStream, fileCryptoHeader.headID);

    // If the header is there, then read it.
    if (bytesRead == HEAD_ID_LEN && Arrays.equals(fileCryptoHeader.headID, HEAD_ID)) {
      // Marker matched, so the remaining 265 bytes must follow; a short key version or key raises
      // IOException.
      fileCryptoHeader.oldEncryptionFormat = false;
      fileCryptoHeader.headerVer = (byte)inStream.read();
      
      bytesRead = readFully(inStream, fileCryptoHeader.keyVer);
      if (bytesRead != KEY_VER_LEN) {
        throw new IOException("Could not read Key version");
      }
      
      bytesRead = readFully(inStream, fileCryptoHeader.encryptedKey);
      if (bytesRead != ENCRYPTED_KEY_LEN_LEN) {
        throw new IOException("Could not read Key");
      }
    }
    
    // Only the marker bytes are kept, so the caller can replay them as data; clearing the key
    // fields makes getKeyVer return 0 and writeHeader write nothing.
    if (fileCryptoHeader.oldEncryptionFormat) {
      // No header was found. Do not return the header values that were read.
      fileCryptoHeader.keyVer = null;
      fileCryptoHeader.encryptedKey = null;
    }
    return fileCryptoHeader;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getName());
    sb.append("(");
    
    if (oldEncryptionFormat) {
      sb.append("No header");
    }
    else {
      sb.append("headID=");
      sb.append(headID == null ? "null" : EncodingUtils.toHexString(headID));
      
      sb.append(",headerVer=");
      sb.append(headerVer);
      
      sb.append(",key Ver=");
      sb.append(keyVer == null ? "null" : String.format("%016x", getKeyVer()));
      
      sb.append(",encryptedKey=");
      sb.append(encryptedKey == null ? "null" : EncodingUtils.toHexString(encryptedKey));
    }
    sb.append(")");
    return sb.toString();
  }
  
  public void writeHeader(FileOutputStream outStream) throws IOException {

    if (outStream == null) {
      throw new IllegalArgumentException("outStream is null");
    }

    // Old-format headers have null key fields, and nothing is written for them.
    if (keyVer == null || encryptedKey == null) {
      return;
    }
    
    if (headID == null) {
      setHeadID();
    }
    outStream.write(headID, 0, HEAD_ID_LEN);
    outStream.write(headerVer);
    outStream.write(keyVer, 0, KEY_VER_LEN);
    outStream.write(encryptedKey, 0, ENCRYPTED_KEY_LEN_LEN);
  }
  
  /**
   * Keeps reading after partial reads; it returns fewer than buffer.length bytes only when the
   * stream ends first.
   */
  private static int readFully(InputStream in, byte[] buffer) throws IOException {
    int bytesRead = 0;
    int totalBytes = 0;
    
    // read until the buffer is full or the stream ends
    while ((bytesRead = in.read(buffer, totalBytes, buffer.length - totalBytes)) != -1) {
      totalBytes += bytesRead;
      log.dump("Bytes Read this read: %d. Total Bytes Read: %d. Expected Bytes: %d", bytesRead, totalBytes, buffer.length);
      if (totalBytes == buffer.length) {
        return totalBytes;
      }
    }
    
    log.debug("Did not read expected bytes. Total Bytes Read: %d. Expected Bytes: %d", totalBytes, buffer.length);
    return totalBytes;
  }
}
