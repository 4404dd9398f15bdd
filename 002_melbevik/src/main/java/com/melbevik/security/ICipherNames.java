/*
 * String constants that name ciphers, block modes, paddings, digests and character sets, so
 * callers can look these up by a shared name instead of a literal.
 */
package com.melbevik.security;

public interface ICipherNames {
	public final static String AES_ALGORITHM = "AES";
	public final static String ARCFOURRC4_ALGORITHM = "ARCFOUR/RC4"; // alias for RC4
	public final static String BLOWFISH_ALGORITHM = "Blowfish";
	public final static String DES_ALGORITHM = "DES";
	public final static String DESEDE_ALGORITHM = "DESede";
	public final static String ECIES_ALGORITHM = "ECIES";
	public final static String RC2_ALGORITHM = "RC2";
    public final static String RRC4_ALGORITHM = "RC4";
    public final static String RC5_ALGORITHM = "RC5";
    public final static String RSA_ALGORITHM = "RSA";
  
	/**
	 * Modes and paddings are joined with an algorithm into JCA transformation strings such as
	 * AES/CBC/PKCS5Padding.
	 */
	public final static String CBC_MODE = "CBC";
	public final static String CFB_MODE = "CFB";
	public final static String ECB_MODE = "ECB";
	public final static String OFB_MODE = "OFB";
	public final static String PCBC_MODE = "PCBC";
	
	public final static String ISO10126_PADDING = "ISO10126Padding";
	public final static String NO_PADDING = "NoPadding";
	public final static String PKCS5_PADDING = "PKCS5Padding";
	public final static String SSL3_PADDING = "SSL3Padding";
	
	/**
	 * These names are the forms MessageDigest.getInstance accepts, hyphen included for the SHA
	 * family.
	 */
	public final static String MD2_ALGORITHM= "MD2";
	public final static String MMD5_ALGORITHM= "MD5";
	public final static String SHA1_ALGORITHM= "SHA-1";
	public final static String SHA256_ALGORITHM= "SHA-256";
	public final static String SHA384_ALGORITHM= "SHA-384";
	public final static String SHA512_ALGORITHM= "SHA-512";

	/**
	 * Charset names for byte-to-text conversion, such as String.getBytes or Charset.forName.
	 */
	public final static String UTF_8_CHARSET = "UTF-8";   
	public final static String WINDOWS_CHARSET = "windows-1252";
	
}
