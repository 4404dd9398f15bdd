/*
 * Holds one RSA key pair together with a numeric key version and a creation time in milliseconds
 * that the constructor rounds down to whole seconds. Two entries are equal when their versions,
 * moduli and public and private exponents match; the timestamp is not compared, and the hash uses
 * only the version. The string getters give the hex and decimal forms that the flat file store
 * joins with colons to write each entry as one line.
 */
package com.melbevik.security;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

/**
 * An entry in  a FileCrypto keystore
 * 
 *
 */
public class FileCryptoKeyEntry {
	/**
	 * Must hold RSA keys, because equals and the string getters cast both halves to RSAPublicKey
	 * and RSAPrivateKey and would throw ClassCastException otherwise.
	 */
	public  KeyPair keyPair;
	public long keyVer;
	public long timestamp ;// miliseconds
	public FileCryptoKeyEntry(long keyVer, KeyPair keyPair, long timestamp)
	{
		if (keyPair == null) throw new IllegalArgumentException("keyPair may not be null");
		this.keyVer = keyVer;
		this.keyPair = keyPair;
		// Integer division drops the milliseconds, so 1500123 becomes 1500000; the value then
		// survives getTimestampString (seconds) and a reload that multiplies by 1000 without
		// change.
		this.timestamp = (timestamp/1000L)*1000L;
	}
	
	/**
	 * Checks the version first, then compares the moduli and exponents by value; a null argument
	 * throws NullPointerException when its keyVer is read.
	 */
	public boolean equals(FileCryptoKeyEntry anotherFileCryptoKeyEntry){
		if (this.keyVer != anotherFileCryptoKeyEntry.keyVer) 
			return false;
		
		RSAPublicKey pub = (RSAPublicKey) this.keyPair.getPublic();
		RSAPrivateKey priv = (RSAPrivateKey) this.keyPair.getPrivate();
		RSAPublicKey anotherPub = (RSAPublicKey) anotherFileCryptoKeyEntry.keyPair.getPublic();
		RSAPrivateKey anotherPriv = (RSAPrivateKey) anotherFileCryptoKeyEntry.keyPair.getPrivate();
		if(pub.getModulus().compareTo(anotherPub.getModulus()) == 0
			&& pub.getPublicExponent().compareTo(anotherPub.getPublicExponent()) == 0
			&& priv.getModulus().compareTo(anotherPriv.getModulus()) == 0
			&& priv.getPrivateExponent().compareTo(anotherPriv.getPrivateExponent()) == 0)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object object){
		if(object == null)
			return false;
		
		if(this == object)
			return true;
		
		if(!(object instanceof FileCryptoKeyEntry))
			return false;

		return equals((FileCryptoKeyEntry)object);
	}
	@Override
	public int hashCode()
	{
	  // Keeps only the low 32 bits, so keyVer 0x100000005 hashes to 5; equal entries share keyVer
	  // and therefore share a hash.
	  return (int) keyVer;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append("(");
		sb.append("key Ver=");
		sb.append(getKeyVerString());
		sb.append("(");
		sb.append(keyVer);
		sb.append(")");
		sb.append(',');
		
		sb.append("modulus=");
		sb.append(getModulusString());
		sb.append(',');
		
		sb.append("public exponent=");
		sb.append(getPublicExponentString());
		sb.append(',');
		
		sb.append("private exponent=");
		sb.append(getPrivateExponentString());
		sb.append(',');
		
		sb.append("timestamp=" + getTimestampString());
		sb.append("(" + new Date(this.timestamp) + ")");
		sb.append(',');
		
		sb.append("hashCode=" + Integer.toHexString(hashCode()));
		sb.append("(" + hashCode() );
		sb.append(")");
		sb.append(")");
		return sb.toString();
		
	}
	public String getPublicExponentString() {
		return  ((RSAPublicKey) this.keyPair.getPublic()).getPublicExponent().toString(16);
	}
	public String getPrivateExponentString() {
		return  ((RSAPrivateKey) this.keyPair.getPrivate()).getPrivateExponent().toString(16);
	}
	public String getModulusString() {
		return  ((RSAPublicKey) this.keyPair.getPublic()).getModulus().toString(16);
	}
	public String  getPublicKeyString() {
		return FileCrypto.toPublicKeyString((RSAPublicKey) this.keyPair.getPublic());
	}
	public String  getPrivateKeyString() {
		return FileCrypto.toPrivateKeyString((RSAPrivateKey)this.keyPair.getPrivate());
	}

	public String getKeyVerString()
	{
		// Zero-padded to 16 hex digits, with negatives shown in two's complement: 255 gives
		// 00000000000000ff and -1 gives ffffffffffffffff.
		return String.format("%016x", this.keyVer);
	}
	
	public String getTimestampString()
	{
		// Whole seconds in decimal, which is the form the store file holds.
		return String.format("%d", this.timestamp/1000L);
	}
}
