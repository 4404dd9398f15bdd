package com.melbevik.security;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public abstract class FileCryptoKeysStore {
	
	private KeyFactory publicKeyFactory = null;
	private KeyPairGenerator keyPairGenerator = null;
	private Random generator = new Random();
	private final  Map<Long,FileCryptoKeyEntry> fileCryptoKeyEntryMap =  new LinkedHashMap<Long,FileCryptoKeyEntry>();
  
	/**
	 * create  a FileCryptoKeysStore using an RSA key pair to encrypt a symmetric key
	 * @param int keySize the RSA key size used when generating new key pairs
	 * @throws GeneralSecurityException
	 */
	protected   FileCryptoKeysStore(int keySize) throws GeneralSecurityException
	{
		publicKeyFactory = KeyFactory.getInstance("RSA");
		keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		try{
			keyPairGenerator.initialize(keySize);
		}catch(InvalidParameterException e)
		{
			throw new GeneralSecurityException("Invalid RSAkey size " + keySize );
		}
	}

	/**
	 * 
	 * @return unmodifiable map of entries that may be used to decrypt  a  file created by a 
	 * FileCrypto.encryptFile
	 */
	public synchronized Map<Long,FileCryptoKeyEntry> getAll() 
	{
		return Collections.unmodifiableMap(fileCryptoKeyEntryMap);
	}
	
	/**
	 * 
	 * @param long keyVer the version hash of the key set
 	 * @return the map entry matching keyVer
 	 * @throws UnknownKeyVerException if the long keyVer is not recognized
	 */
	public synchronized FileCryptoKeyEntry get(long keyVer)  throws UnknownKeyVerException
	{
		FileCryptoKeyEntry fileCryptoKeyEntry = fileCryptoKeyEntryMap.get(keyVer);
		if (null != fileCryptoKeyEntry) { 
			return fileCryptoKeyEntry;
		}else
			throw new  UnknownKeyVerException("Key does not exist in keystore " + Long.toHexString(keyVer)); 
	}
	
	/**
	 *
	 * @return the FileCryptoKeyEntry with the most recent timestamp
	 */
	public synchronized FileCryptoKeyEntry getLatest() 
	{
		FileCryptoKeyEntry latestFCKE = null;
		long latestestTS = -1L;
		for (Map.Entry<Long, FileCryptoKeyEntry> e: fileCryptoKeyEntryMap.entrySet()) {	
			FileCryptoKeyEntry fckEntry = e.getValue();
			if (fckEntry.timestamp >= latestestTS){
				latestestTS = fckEntry.timestamp;
				latestFCKE = fckEntry;
			}
		}
		return latestFCKE;
	}
	
	/**
	 * make a new set of RSA keys and return the keyVer 
	 * @return long keyVer the keyEntry's version hash
	 * @throws GeneralSecurityException 
	 * @throws IOException 
	 */
	public abstract long makeNewKeys() throws GeneralSecurityException,IOException;
	
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Long, FileCryptoKeyEntry> e: fileCryptoKeyEntryMap.entrySet()) {	
			FileCryptoKeyEntry fckEntry = e.getValue();
			sb.append(fckEntry.toString());
		}
		return sb.toString();
	}

	/**
	 * @param String modulusHexStr an RSA modulus in hex
	 * @param String publicExponentHexStr an RSA public exponent in hex
	 * @param String  privateExponentHexStr an RSA private exponent in hex
	 * @return a KeyPair composed from the parameters
	 * @throws InvalidKeySpecException
	 */
	public synchronized KeyPair createKeyPair(String modulusHexStr,
	 		String publicExponentHexStr,String privateExponentHexStr)
	 		throws InvalidKeySpecException
	{

		PublicKey publicKey = null;
		PrivateKey privateKey = null;
		BigInteger modulus = null;
		BigInteger pubExp = null;
		BigInteger privExp = null;
		
		try
		{
			modulus = new BigInteger(modulusHexStr,16);
		}catch (NumberFormatException e)
		{
			throw new InvalidKeySpecException("Public key string modulus is not a hex string");
		}
		try
		{
			pubExp = new BigInteger(publicExponentHexStr,16);
		}catch (NumberFormatException e)
		{
			throw new InvalidKeySpecException("Public key string public exponent is not a hex string");
		}
		
		try
		{
			privExp = new BigInteger(privateExponentHexStr,16); 
		}
		catch (NumberFormatException e)
		{
			throw new InvalidKeySpecException("Private key string public exponent is not a hex string");
		}
	
		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus,pubExp);
		publicKey = publicKeyFactory.generatePublic(rsaPublicKeySpec);
		
		RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, privExp);	
		privateKey = publicKeyFactory.generatePrivate(rsaPrivateKeySpec);
		
	
		return new KeyPair(publicKey,privateKey);
	}


	/**
	 * 
	 * @return KeyPair a KeyPair sized according to the key size given to the constructor
	 */
	public synchronized KeyPair createKeyPair() 
	{
		// Create KeyPair
		return keyPairGenerator.genKeyPair();
	}
	

	/**
	 * generates a  default entry  based on a specific random seed.
	 * @return the default FileCryptoKeyEntry with keyVer 0
	 * @throws GeneralSecurityException 
	 */
	public static FileCryptoKeyEntry genDefaultEntry() throws GeneralSecurityException
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG","SUN");
	 	random.setSeed(123456L);
		kpg.initialize(FileCrypto.PUBLIC_KEY_LENGTH,random);
		KeyPair keyPair = kpg.genKeyPair();
		return new FileCryptoKeyEntry(0L,keyPair,0L);
	}
	
	/**
	 * add the entry to the keystore
	 * @param fileCryptoKeyEntry the FileCryptoKeyEntry to add
	 */
	protected synchronized void put(FileCryptoKeyEntry fileCryptoKeyEntry)
	{
		fileCryptoKeyEntryMap.put(fileCryptoKeyEntry.keyVer, fileCryptoKeyEntry);
	}
	
	/**
	 * create a random keyVer using a random twists on the given long ts
	 * @param ts  a long timestamp
	 * @return a long keyVer
	 */
	protected long genRandomKeyVer(long ts)
	{
		long key = 0;
		int fourByteTime  = (int) (ts/1000L);
		int fourByteRandom = generator.nextInt();
		key = fourByteTime;
		key <<= 32;
		key += fourByteRandom;
		return key;
	}
	
	/**
	 * remove all keys from  the internal map
	 */
	protected void clearMap()
	{
		fileCryptoKeyEntryMap.clear();
	}
	
	/**
	 * calculate new entries that can be added from the target store to make target and this match
	 * @param targetStore the target keystore
	 * @return the map of entries from the  targetStore to add the  store this  entries to  make the  stores match
	 * @throws FileCryptoKeyVerConflictException if  one or more entries conflict 
	 */
	protected  Map<Long,FileCryptoKeyEntry> getMergeMap(FileCryptoKeysStore targetStore) throws FileCryptoKeyVerConflictException
	{ 
		if (targetStore == null) throw new IllegalArgumentException("targetStore is null");
		
		Map<Long,FileCryptoKeyEntry> targetMap = targetStore.getAll();
		Map<Long,FileCryptoKeyEntry> mergeMap = new LinkedHashMap<Long,FileCryptoKeyEntry>();
		
		for (Map.Entry<Long, FileCryptoKeyEntry> e: targetMap.entrySet()) {	
			long targetKeyVer = e.getKey();
			FileCryptoKeyEntry targetFileCryptoKeyEntry =e.getValue();
			try
			{
				FileCryptoKeyEntry fckEntry = get(targetKeyVer);
				if (! targetFileCryptoKeyEntry.equals(fckEntry)  ){
					throw new FileCryptoKeyVerConflictException("Found conflicting keyVer " + Long.toHexString(targetKeyVer));
				}
			}catch (UnknownKeyVerException exception ) {
				mergeMap.put(targetKeyVer, targetFileCryptoKeyEntry);
			}
		}
		
		return mergeMap;
	}

}
