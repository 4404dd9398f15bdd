package com.melbevik.security;

import com.melbevik.SetupTestEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for the FileCrypto class.
 */
public class FileCryptoTest extends TestCase 
{
	/**
	 * Expected getModulusString of the store's default entry, lowercase hex without prefix.
	 * getPublicKeyString returns this, a colon, and publicExponentDefault.
	 */
	private static final String modulusDefault = "c55b78b67fc7b9e7d3e53fcb6a73b570d73f89fcfb8498b0d493f4d63c70cd87" +
			  "fadd76d5d3ec09370919ea421b1a81a24d8b50aa8392f55a89488c547f0139fb" +
			  "2b023b49b0849c3f39a7d5eda990945171d7df3ce13038e6098fa2a38d823028" +
			  "150dce1055d448869fd4abb5adb9f4aa3694b8029e6b9be21db066c471ba1ade" +
			  "c767f18bf3f8956c4bd5ab7080e9f476befbaf0ccfa069a97c38715e5f9da5bc" +
			  "335a584e651436f1373de011ca9ea545fb96141aab07e27426e5643ebf798273" +
			  "3573048017aa5e13c9d81acb29aab48d74321c78499904a89e955b1ba111f751" +
			  "fddd71808891d7b3a35f9b0ebdf7931c59f0d366fbc39a7d8f19abf702405ead";
	/**
	 * Expected getPublicExponentString of the default entry, in the same lowercase hex.
	 */
	private static final String publicExponentDefault = "10001";
	/**
	 * Expected getPrivateExponentString of the default entry. Several tests compare it as an exact
	 * string.
	 */
	private static final String privateExponentDefault = "1a7792efbea135604ebd7ed9b3d402b0385db00eba5864f5c9fc71a84d80bf3f" +
			  "8e382718b40c028c5bef1ac874c4104088efb708b70e7d52fff837c1992abbf0" +
			  "e02ab372c5767351d3549bcefc9f84148c14ec3e48e0e3b08df5b25506c43fdb" +
			  "103fc2b3d41edcff18ee377cece87454636f7c61f586eee7db1d6e1ac839b222" +
			  "93fe365e14627d0d6d9c4b99f7877b34762ce47e4530cbdf23d70f4f8e63be30" +
			  "bfd602cdd3fe813b7c7967dda2218e85c6ee73b6d12045696b622a3da4b44ff9" +
			  "348a4b6dda6f7a8acd557d8d8fd937c807f257f55978a4bb01d7c6575380a807" +
			  "c4d7bce274bc9437998256210fa48ba70a2e763b34ee5d59cde8408381159ecd";
	/**
	 * getKeyVerString of the default entry, version 0, zero-padded to 16 hex digits, the width of
	 * a 64-bit long.
	 */
	private static final String keyVerDefault = "0000000000000000";
	/**
	 * Text form of a public key for toPublicKey and the String overload of encryptFile: hex, a
	 * colon, then more hex. The private key string begins with the same hex before its colon,
	 * which is what pairs the two.
	 */
	private static final String pubKeyCPlusPlusString = "FE01372C2B80C4ED140E7428EF6B0E48770BAA5E5D97E4955057F1B032449F7D" +
            "033DD9BBAD88DFF134B7B5225440910789A3EB84D3DF3888CA2D64859C73A658" +
            "A4E849D37AD194DD6508586DD83F272CF2F870D4C4876858F0090C58155EAF81" +
            "49C4F36CE48809CB7655685738032352E2FE900B1E529694F9D84EC4BC039461" +
            "7B81FFE36E9B283B79107CF012E6204D9E87848F563BD48A4AA733D132255B49" +
            "C4B13BE7D8D483B73F67CBF26BF76041C3133CB98C859999641E45169564D283" +
            "69D5058174411EFD55389FF421BDFAFE1DA406F450EB6553B0D12B1E21D7771E" +
            "52E21A1210EC01AC291216F8C920D0767F03F7A091F91BAD33F7FB8FF53D8FCF" +
            ":11";
	/**
	 * Text form for toPrivateKey. It must stay paired with pubKeyCPlusPlusString.
	 * testDecryptCPlusPlusFileWithKeyString also needs it to match the key used for
	 * CPlusPlusEncryptedFile.txt.
	 */
	private static final String privKeyCPlusPlusString = "FE01372C2B80C4ED140E7428EF6B0E48770BAA5E5D97E4955057F1B032449F7D" +
			"033DD9BBAD88DFF134B7B5225440910789A3EB84D3DF3888CA2D64859C73A658" +
			"A4E849D37AD194DD6508586DD83F272CF2F870D4C4876858F0090C58155EAF81" +
			"49C4F36CE48809CB7655685738032352E2FE900B1E529694F9D84EC4BC039461" +
			"7B81FFE36E9B283B79107CF012E6204D9E87848F563BD48A4AA733D132255B49" +
			"C4B13BE7D8D483B73F67CBF26BF76041C3133CB98C859999641E45169564D283" +
			"69D5058174411EFD55389FF421BDFAFE1DA406F450EB6553B0D12B1E21D7771E" +
			"52E21A1210EC01AC291216F8C920D0767F03F7A091F91BAD33F7FB8FF53D8FCF" +
			":689716B7D5AD7E4380BAA84D174A330EC79B6444F95CA96AA89CAED014B2D842" +
			"88DD3B8983B0D4AE9D3C95E0F583FF7B930742DC573DCBFC1703A1DCA9D5447E" +
			"DA7DC40BC9291F2DFC6CD91E2BDDC4D645EDD41B5FFB8551CC3FF60626EAC0BC" +
			"C405CDA54F0AD6DB4ED7DFAB716AB431304AB3C857C7A76A84FEB705B6D44C27" +
			"51CBD405C681408270906B94F1B44E022F89F1BAE5D8A654BF78A5E78FDF6E82" +
			"B01893339E689651F59B8F1F98EE15CF8E087B0F50539140393E9AB607232B28" +
			"C091C09FA371947F4068480C24F94D7520C522AE549C6771E9A40CE3DE2BCDF9" +
			"91E0D26D83F71CD3D111CA54C713E380B94A596E4654BAF3ABBBB74B224A9BF9";
	/**
	 * Legacy secret passed to both CipherUtils.encryptFile and FileCrypto.toLegacyKey. The two
	 * must receive the same string for a legacy file to decrypt.
	 */
	private static final String secretKeyString = "2783e6d06534d8c2629f32987215c1f7";

	static { SetupTestEnvironment.setup();} // run once when this class is loaded.


    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public FileCryptoTest(String testName  )
    {
        super( testName );
    }

    /**
     * TestSuite built from a class collects only public no-argument void methods whose names start
     * with "test".
     */
    public static Test suite() 
    { return new TestSuite( FileCryptoTest.class ); }

	public static void main(String[] args) 
	{
		TestRunner.run(FileCryptoTest.class);
		suite();
	}

	/*
	 * testFileCryptogetPublicKeyString
	 * 
	 * Test Cases
	 * 
	 * State of provided Arguments
	 * 	Expected good happy path
	 */
    public void testFileCryptogetPublicKeyString()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileI.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		// Deleting the store file first makes addDefaultKey start from an empty store. getLatest
		// can then only return the default entry, whatever earlier tests left in the shared file.
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();

			FileCryptoKeyEntry fcke;
			fcke = store.getLatest();
			String publicKeyVersion = fcke.getKeyVerString();
			String publicKey = fcke.getPublicKeyString();
			
			// The public key string is the modulus and the public exponent joined by a colon.
			String expectedPublicKeyString = modulusDefault + ":" + publicExponentDefault;
			assertEquals("testFileCryptogetPublicKeyString: getPublicKeyString",expectedPublicKeyString, publicKey);
			assertEquals("testFileCryptogetPublicKeyString: getKeyVerString", keyVerDefault, publicKeyVersion);

		}
		catch (Exception e) {thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close();	} 

		assertEquals("testFileCryptogetPublicKeyString: Exception thrown", false, thrown);
    	}
	
	/*
	 * FileCryptoTest.testFileCryptoStreamDecryptByteCount
	 * 
	 * Test Cases
	 * 
	 * 	An encrypted file has a particular length encrypted block and has a length 
	 * 	remaining encrypted data that is less that that. Files are encrypted
	 * 	with a set number of bytes less than block length, equal block length and 
	 * 	greater that block length.
	 */
    public void testFileCryptoStreamDecryptByteCount()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File encryptedtFile = new File(testDir, "stream_encryptedFile.txt");
		File decryptedtFile = new File(testDir, "stream_decryptedFile.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		long bytesStreamed = 0;
		BufferedInputStream bufferedInputStream = null;
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
		store.addDefaultKey();
		FileCrypto fileCrypto = new FileCrypto(store);
		FileCryptoKeyEntry  fcke = store.getLatest();
		
		int unencryptedStartingSize = 1024;
		// Runs 33 consecutive plaintext sizes, 1024 through 1056. For any block size up to 32
		// bytes this covers an exact multiple and every shorter remainder after the last full
		// block.
		for (int i = 0; i <= 32; i++)
		{
			int unencryptedSize = unencryptedStartingSize + i;
			File unencryptedFile = new File(testDir, "stream_unencryptedFile" + unencryptedSize +".txt");
			makeFile(unencryptedFile, unencryptedSize, true);

			try 
			{
				fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
				// Prints the plain and encrypted sizes only in manual mode, to show how each size
				// maps to encrypted length.
				if (SetupTestEnvironment.isManualTestEnabled()) System.out.println(String.format("Encrypted %d byte file to %d encrypted bytes", unencryptedFile.length(), encryptedtFile.length() ));
				bufferedInputStream = new BufferedInputStream(new FileInputStream(encryptedtFile));
				// Decrypts from an open stream. The returned count is what the byte count
				// assertion checks.
				bytesStreamed = fileCrypto.decryptFile(bufferedInputStream, decryptedtFile);

			}
			catch (Exception e) {thrown = true; e.printStackTrace();}
			finally { if (store != null) store.close();	} 
			 
			assertEquals("testFileCryptoStreamDecrypt:  Exception thrown", false, thrown);
			assertEquals("testFileCryptoStreamDecrypt:  Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
			// The count returned by decryptFile is the number of input bytes consumed, header
			// included. It must equal the encrypted file's length, not the plaintext length, so
			// decryption read the whole stream.
			assertEquals("testFileCryptoStreamDecrypt:  " + "difference of " + Long.toString(bytesStreamed - encryptedtFile.length()) + " from expected number of bytes.", encryptedtFile.length(), bytesStreamed);
		}
    	}	
	/*
	 * FileCryptoTest.testFileCryptoFileInfo
	 * 
	 * Test Cases
	 * 
	 * 	Header of an unencrypted file
	 * 	Header of a legacy encrypted file
	 * 	Header of a newer encrypted file
	 */
	public void testFileCryptoFileInfo()
    	throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileI.txt");
		makeFile(unencryptedFile, 1024*1024, true);

		File encryptedtFile = new File(testDir, "encryptedFileI.txt");
		File encryptedtLegacyFile = new File(testDir, "encryptedFileLegacyI.txt");
		File decryptedtFile = new File(testDir, "decryptedFileI.txt");

		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();
			FileCrypto fileCrypto = new FileCrypto(store);
			
			FileCryptoKeyEntry  fcke = store.getLatest();

			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);

			// Check format type on unencrypted file
			FileCryptoHeader unHdr = FileCrypto.fileInfo(unencryptedFile);
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.println("UN encrypted File Info " + unHdr.toString());
			// A file without an encryption header is reported as old format, just like a
			// CipherUtils legacy file. Only the new format carries a key version in its header.
			assertTrue("testFileCryptoFileInfo: Format type", unHdr.isOldFormat());

			// Check format type and key version on newest encrypted file
			FileCryptoHeader newHdr = FileCrypto.fileInfo(encryptedtFile);
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.println("New encryption File Info " + newHdr.toString());
			assertFalse("testFileCryptoFileInfo: Format type", newHdr.isOldFormat());
			// The header records the key version passed to encryptFile, so it must match the
			// store's latest entry.
			assertEquals("testFileCryptoFileInfo: Key Version ", fcke.keyVer, newHdr.getKeyVer());
			
			// Check format type on legacy encrypted file
			CipherUtils cipherUtil = CipherUtils.getInstance();
			// CipherUtils writes the legacy format. fileInfo must classify it as old format even
			// though the file is encrypted.
			cipherUtil.encryptFile(unencryptedFile.getAbsolutePath(), encryptedtLegacyFile.getAbsolutePath(), secretKeyString);
			FileCryptoHeader legHdr = FileCrypto.fileInfo(encryptedtLegacyFile);
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.println("Legacy File Info " + legHdr.toString());
			assertTrue("testFileCryptoFileInfo: Format type", legHdr.isOldFormat());
			
		}
		catch (Exception e) {thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close();	} 
		
		assertEquals("testFileCryptoFileInfo: Exception thrown", false, thrown);
		assertEquals("testFileCryptoFileInfo: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
	}	

	/*
	 * FileCryptoTest.testFileCryptoStreamDecrypt
	 * 
	 * Test Cases
	 * 
	 * 	An encrypted 1 MB file is decrypted from a buffered stream and
	 * 	the number of bytes streamed equals the encrypted file length.
	 */
    public void testFileCryptoStreamDecrypt()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "stream_unencryptedFile.txt");
		int unencryptedBytes = 1024*1024;
		makeFile(unencryptedFile, unencryptedBytes, true);
	
		File encryptedtFile = new File(testDir, "stream_encryptedFile.txt");
		File decryptedtFile = new File(testDir, "stream_decryptedFile.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		long bytesStreamed = 0;
		BufferedInputStream bufferedInputStream = null;
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();
			FileCrypto fileCrypto = new FileCrypto(store);
			
			FileCryptoKeyEntry  fcke = store.getLatest();
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			bufferedInputStream = new BufferedInputStream(new FileInputStream(encryptedtFile));
			// Stream form of decryptFile; its count must cover every byte of the encrypted file.
			bytesStreamed = fileCrypto.decryptFile(bufferedInputStream, decryptedtFile);
		}
		catch (Exception e) {thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close();	} 
		 
		assertEquals("testFileCryptoStreamDecrypt:  Exception thrown", false, thrown);
		assertEquals("testFileCryptoStreamDecrypt:  Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
		assertEquals("testFileCryptoStreamDecrypt:  " + "difference of " + Long.toString(bytesStreamed - encryptedtFile.length()) + " from expected number of bytes.", encryptedtFile.length(), bytesStreamed);
    	}	
	/*
	 * FileCryptoTest.testFileCryptoStreamUnencrypted
	 * 
	 * Test Cases
	 * 	An unencrypted file has a particular length 
	 */
    public void testFileCryptoStreamUnencrypted()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "stream_unencryptedFile.txt");
		int unencryptedBytes = 1024*1024;
		makeFile(unencryptedFile, unencryptedBytes, true);
		
		File decryptedtFile = new File(testDir, "stream_decryptedFile.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		long bytesStreamed = 0;
		BufferedInputStream bufferedInputStream = null;
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();
			FileCrypto fileCrypto = new FileCrypto(store);
			
			bufferedInputStream = new BufferedInputStream(new FileInputStream(unencryptedFile));
			bytesStreamed = fileCrypto.decryptFile(bufferedInputStream, decryptedtFile);
		}
		catch (Exception e) {thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close();	} 
		 
		assertEquals("testFileCryptoStreamUnencrypted:  Exception thrown", false, thrown);
		assertEquals("testFileCryptoStreamUnencrypted:  Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
		// Given plaintext, decryptFile passes the bytes through unchanged, so here the consumed
		// count equals the unencrypted file's length.
		assertEquals("testFileCryptoStreamUnencrypted:  " + "difference of " + Long.toString(bytesStreamed - unencryptedFile.length()) + " from expected number of bytes.", unencryptedFile.length(), bytesStreamed);
    	}	
	/*
	 * FileCryptoTest.testFileCryptoFileStreamDecrypt
	 * 
	 * Test Cases
	 * 
	 * 	An encrypted 1 MB file is decrypted from a plain file input stream and
	 * 	the number of bytes streamed equals the encrypted file length.
	 */
    public void testFileCryptoFileStreamDecrypt()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "stream_unencryptedFile.txt");
		int unencryptedBytes = 1024*1024;
		makeFile(unencryptedFile, unencryptedBytes, true);
	
		File encryptedtFile = new File(testDir, "stream_encryptedFile.txt");
		File decryptedtFile = new File(testDir, "stream_decryptedFile.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		long bytesStreamed = 0;
		FileInputStream fileInputStream = null;
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();
			FileCrypto fileCrypto = new FileCrypto(store);
			
			FileCryptoKeyEntry  fcke = store.getLatest();
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			fileInputStream = new FileInputStream(encryptedtFile);
			// FileInputStream does not support mark and reset, unlike BufferedInputStream.
			// Together with the buffered tests this checks that decryptFile reads the same count
			// from either kind of stream.
			bytesStreamed = fileCrypto.decryptFile(fileInputStream, decryptedtFile);
		}
		catch (Exception e) {thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close();	} 
		 
		assertEquals("testFileCryptoFileStreamDecrypt:  Exception thrown", false, thrown);
		assertEquals("testFileCryptoFileStreamDecrypt:  Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
		assertEquals("testFileCryptoFileStreamDecrypt:  " + "difference of " + Long.toString(bytesStreamed - encryptedtFile.length()) + " from expected number of bytes.", encryptedtFile.length(), bytesStreamed);
    	}	
	/*
	 * FileCryptoTest.testDecryptCPlusPlusFileWithKeyString
	 * 
	 * Test Cases
	 * 	Expected good happy path
	 * 		file encrypted by the C++ implementation decrypts with the private key string
	 * 		decrypted file matches unencrypted file
	 */
	
	public void testDecryptCPlusPlusFileWithKeyString() throws Exception
	{
		boolean thrownException = false;
		File testDir = SetupTestEnvironment.getTestDirectory();
		FileCrypto fileCrypto = new FileCrypto();
    	
		// Neither input is created here. Both files must already be in the test directory, with
		// the encrypted one matching privKeyCPlusPlusString.
		File unencryptedFile = new File(testDir, "CPlusPlusUnencryptedFile.txt");
		File encryptedtFile = new File(testDir, "CPlusPlusEncryptedFile.txt");
		File decryptedtFile = new File(testDir, "decryptedFile.txt");

		// The output is deleted first, so a decrypted file left by an earlier run cannot make the
		// comparison pass.
		decryptedtFile.delete();
		try
		{
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile, fileCrypto.toPrivateKey(privKeyCPlusPlusString));
		}
		catch (Exception e) { e.printStackTrace(); thrownException = true; };
	    assertEquals("testDecryptCPlusPlusFileWithKeyString: decryptStream file created by C++", false, thrownException);
		assertEquals("testDecryptCPlusPlusFileWithKeyString: File Does not match", true, compareFiles(decryptedtFile, unencryptedFile));
	}
	// encrypt with the public key string and decrypt with the matching private key string
	public void testEncryptDecryptWithKeyString() throws Exception
	{
		boolean thrownException = false;
		File testDir = SetupTestEnvironment.getTestDirectory();
		FileCrypto fileCrypto = new FileCrypto();
    	
		File unencryptedFile = new File(testDir, "unencryptedKeyStringFile.txt");
		File encryptedtFile = new File(testDir, "encryptedKeyStringFile.txt");
		File decryptedtFile = new File(testDir, "decryptedKeyStringFile.txt");
		encryptedtFile.delete();
		decryptedtFile.delete();
		
		unencryptedFile.delete();
		makeFile(unencryptedFile, 1024*1024, true);
		try
		{
			// The String overload of encryptFile takes the public key as text plus key version 1.
			// The matching private key string must then decrypt the result.
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, pubKeyCPlusPlusString,1);
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile, fileCrypto.toPrivateKey(privKeyCPlusPlusString));
		}
		catch (Exception e) { e.printStackTrace(); thrownException = true; };

		assertEquals("testEncryptDecryptWithKeyString: Exception thrown", false, thrownException);
		assertEquals("testEncryptDecryptWithKeyString: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
	}

	public void testDecryptLegacyFile() throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		FileCrypto fileCrypto = new FileCrypto();
    	
		File unencryptedFile = new File(testDir, "unencryptedLegacyFile.txt");
		File encryptedtFile = new File(testDir, "encryptedLegacyFile.txt");
		File decryptedtFile = new File(testDir, "decryptedLegacyFile.txt");
		encryptedtFile.delete();
		decryptedtFile.delete();

		unencryptedFile.delete();
		makeFile(unencryptedFile, 1024*1024, true);

		try
		{
			CipherUtils cipherUtil = CipherUtils.getInstance();
			cipherUtil.encryptFile(unencryptedFile.getAbsolutePath(), encryptedtFile.getAbsolutePath(), secretKeyString);
			// toLegacyKey turns the same secret string CipherUtils used into the key for the
			// legacy format. Decrypting with it must reproduce the plaintext.
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile, FileCrypto.toLegacyKey(secretKeyString));
			
			assertEquals("testDecryptLegacyFile: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
		}
		catch (Exception e) { thrown = true; e.printStackTrace();}
		
		assertEquals("testDecryptLegacyFile: Exception thrown", false, thrown);
	}
	
	/*
	 * testFileCryptoKeysFlatFileStoreNullFile
	 * 
	 * Test Cases
	 * 
	 * 	Store created without a backing file
	 * 	New keys are generated in the store and used to encrypt and decrypt a file
	 */
    public void testFileCryptoKeysFlatFileStoreNullFile()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
    	
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);

		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
			
		try 
		{
			// store without a backing file, holding newly generated keys
			FileCryptoKeysFlatFileStore store = new FileCryptoKeysFlatFileStore(null);
			FileCrypto fileCrypto = new FileCrypto(store);

			// makeNewKeys returns the new version, which get must then find in this in-memory
			// store.
			long keyVer = store.makeNewKeys();
			FileCryptoKeyEntry fcke = store.get(keyVer);
			
			assertNotNull("FileCryptoTest: FileCryptoKeyEntry", fcke);
			
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), keyVer);
			// Decrypts with the private key passed directly rather than one found by version.
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile, fcke.keyPair.getPrivate());
		}
		catch (Exception e) { thrown = true; e.printStackTrace();};
		
		assertEquals("testFileCryptoKeysFlatFileStoreNullFile: Exception thrown", false, thrown);
		assertEquals("testFileCryptoKeysFlatFileStoreNullFile: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
	}
	
	/*
	 * FileCryptoTest.testEncrypt100MBFile
	 * 
	 * Test Cases
	 * 	100 MB file
	 * 
	 */

	public void testEncrypt100MBFile()
		throws Exception
	{
		boolean thrownException = false;
		File testDir = SetupTestEnvironment.getTestDirectory();
		FileCrypto fileCrypto = new FileCrypto();

		File unencryptedFile = new File(testDir, "100mbFile.txt");
		// 1024*1024*100 = 104,857,600 bytes, still within int range. overWrite is false, so an
		// existing 100mbFile.txt is reused as it is.
		makeFile(unencryptedFile, 1024*1024*100, false);
		
		File encryptedtFile = new File(testDir, "encrypted100mbFile.txt");
		encryptedtFile.delete();
		try
		{
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.print("Encrypt 100MB: ");
			
			long startEncryptTime = System.nanoTime();
			// Encrypts under key version 1 with the public key parsed from pubKeyCPlusPlusString.
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fileCrypto.toPublicKey(pubKeyCPlusPlusString), 1);
			
			long endEncryptTime = System.nanoTime();
			// Nanoseconds divided by 1,000,000,000 give seconds, so 2,500,000,000 ns prints as
			// "2.5 s".
			float encryptTime = (float)(endEncryptTime - startEncryptTime)/1000000000f;
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.println(String.format("%3.1f s", encryptTime));
		}
		catch (Exception e) { thrownException = true; };
	    assertEquals("testEncrypt100MBFile: Exception thrown", false, thrownException);
	}
 
	/*
	 * FileCryptoTest.testDecrypt100MBFile
	 * 
	 * Test Cases
	 * 	Expected good happy path
	 * 		decrypted file matches unencrypted file
	 * 
	 * decryptStream a large file and see how fast it is
	 */
    
	public void testDecrypt100MBFile()
		throws Exception
	{
		boolean thrownException = false;
		File testDir = SetupTestEnvironment.getTestDirectory();
		FileCrypto fileCrypto = new FileCrypto();
		
    	// Both inputs come from testEncrypt100MBFile: its plaintext and its output encrypted with
    	// pubKeyCPlusPlusString, which pairs with the private key string used below. This test
    	// creates neither file.
    	File unencryptedFile = new File(testDir, "100mbFile.txt");
		File encryptedtFile = new File(testDir, "encrypted100mbFile.txt");
		
		File decryptedtFile = new File(testDir, "decrypted100mbFile.txt");
		decryptedtFile.delete();
		try
		{
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.print("Decrypt 100MB: ");
			
			long startDecryptTime = System.nanoTime();
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile, fileCrypto.toPrivateKey(privKeyCPlusPlusString));
			
			// show the time of decrypt
			long endDecryptTime = System.nanoTime();
			float decryptTime = (float)(endDecryptTime - startDecryptTime)/1000000000f;
			if (SetupTestEnvironment.isManualTestEnabled()) System.out.println(String.format("%3.1f s", decryptTime));
		}
		catch (Exception e) { thrownException = true; };

		assertEquals("testDecrypt100MBFile: File Does not match", true, compareFiles(decryptedtFile, unencryptedFile));
		assertEquals("testDecrypt100MBFile: Exception thrown", false, thrownException);
	}

	/*
	 * testFileCryptoBasicHappyPath
	 * 
	 * Test Cases
	 * 
	 * 	Happy path reading and writing:
	 * 		No existing key file
	 * 		Encrypt and decrypt a file
	 * 	Test default key functionality
	 * 		Default FileCryptoKeyEntry has correct key
	 * 		Default Key File entry (Key Version 0) correct
	 * 		Happy Path (Create key and then encrypt and decrypt)
	 */
    public void testFileCryptoBasicHappyPath()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
		
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();

			FileCrypto fileCrypto = new FileCrypto(store);
			FileCryptoKeyEntry fcke;
			
			fcke = store.getLatest();
			assertNotNull("testFileCryptoBasicHappyPath: FileCryptoKeyEntry", fcke);
			// After one addDefaultKey on an empty file the latest entry is the default at version
			// 0.
			assertEquals("testFileCryptoBasicHappyPath: Key Version 0 is not the latest",fcke.keyVer,0);
			assertEquals("testFileCryptoBasicHappyPath: Public Exponent does not match expected default", publicExponentDefault, fcke.getPublicExponentString());
			assertEquals("testFileCryptoBasicHappyPath: Private Exponent does not match expected default", privateExponentDefault, fcke.getPrivateExponentString());
			assertEquals("testFileCryptoBasicHappyPath: Modulus does not match expected default", modulusDefault, fcke.getModulusString());
			// The store holds exactly the one default entry.
			assertEquals("testFileCryptoMultipleKeyVer: Number of entries in store", 1, store.getAll().size());

			// encrypt the file with the latest key, which should be the default
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			
			// Decrypt file without specifying key
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
		}
		catch (Exception e) { thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close(); }
		
		assertEquals("testFileCryptoBasicHappyPath: Exception thrown", false, thrown);
		assertEquals("testFileCryptoBasicHappyPath: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
    }
    	
	/*
	 * testFileCryptoNoStoreUseDefault
	 * 
	 * Test Cases
	 * 	No existing key file
	 * 	Use the default FileCryptoKeyEntry with explicitly created FileCrypto
	 * 	Encrypt and decrypt a file
	 */
    public void testFileCryptoNoStoreUseDefault()
    		throws Exception
    {
    		boolean thrown = false;

    		File testDir = SetupTestEnvironment.getTestDirectory();
    		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
    		makeFile(unencryptedFile, 1024*1024, true);
    		
    		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
    		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
    		
    		try
    		{	
    			// This store has no file and never gets addDefaultKey. The test still expects
    			// decryptFile without a key to succeed, so looking up version 0 must yield the
    			// default entry.
    			FileCryptoKeysFlatFileStore store = new FileCryptoKeysFlatFileStore(null);
    			FileCrypto fileCrypto = new FileCrypto(store);
    			FileCryptoKeyEntry defKey = FileCryptoKeysFlatFileStore.genDefaultEntry();

    			assertNotNull("testFileCryptoNoStoreUseDefault: FileCryptoKeyEntry", defKey);

    			// encrypt the file with the default key
    			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, defKey.keyPair.getPublic(), defKey.keyVer);
    			
    			// Decrypt file without specifying key
    			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
    		}
    		catch (Exception e) { thrown = true;e.printStackTrace();}

    		assertEquals("testFileCryptoNoStoreUseDefault:  Exception thrown", false, thrown);
    		assertEquals("testFileCryptoNoStoreUseDefault: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
    }

	/*
	 * FileCryptoTest.testFileCryptoDecryptUnknownKeyVer
	 * 
	 * Test Cases
	 * 
	 * 	File encrypted with a key version that is not in the store
	 * 	Decrypting it throws UnknownKeyVerException
	 */
    public void testFileCryptoDecryptUnknownKeyVer()
    		throws Exception
    {
    		boolean thrown = false;
    		
    		File testDir = SetupTestEnvironment.getTestDirectory();
    		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
    		makeFile(unencryptedFile, 1024*1024, true);
    		
    		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
    		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
    		
    		try
    		{
    			FileCryptoKeysFlatFileStore store = new FileCryptoKeysFlatFileStore(null);
    			FileCrypto fileCrypto = new FileCrypto(store);
    			FileCryptoKeyEntry defKey = FileCryptoKeysFlatFileStore.genDefaultEntry();
    			assertNotNull("testFileCryptoDecryptUnknownKeyVer: FileCryptoKeyEntry", defKey);

    			// encrypt the file with the default key but a key version the store does not know
    			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, defKey.keyPair.getPublic(), 57);
    			
    			// Decrypt file without specifying key
    			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
    		}
    		catch  (UnknownKeyVerException e) {thrown = true;}
    		catch  (Exception e) {e.printStackTrace(); fail("testFileCryptoNoStoreUseDefault:  Exception thrown"); }
    		assertTrue("testFileCryptoNoStoreUseDefault:  UnknownKeyVerException not thrown", thrown);

    }

	/*
	 * FileCryptoTest.testFileCryptoDecryptWrongKeyVer
	 * 
	 * Test Cases
	 * 
	 * 	File encrypted with a new key pair but labelled with the default key version
	 * 	Decrypting it throws GeneralSecurityException
	 */
    public void testFileCryptoDecryptWrongKeyVer()
    		throws Exception
    {
    		boolean thrown = false;

    		File testDir = SetupTestEnvironment.getTestDirectory();
    		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
    		makeFile(unencryptedFile, 1024*1024, true);

    		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
    		File decryptedtFile = new File(testDir, "decryptedFileA.txt");

    		try
    		{
    			FileCryptoKeysFlatFileStore store = new FileCryptoKeysFlatFileStore(null);
    			FileCrypto fileCrypto = new FileCrypto(store);
    			FileCryptoKeyEntry defKey = FileCryptoKeysFlatFileStore.genDefaultEntry();
    			assertNotNull("testFileCryptoDecryptWrongKeyVer: FileCryptoKeyEntry", defKey);

    			// encrypt the file with a new key pair but the default key version
    			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, store.createKeyPair().getPublic(), defKey.keyVer);

    			// Only the decrypt sits in this inner try, so a GeneralSecurityException from
    			// setup or encryption reaches the outer catch and fails the test rather than
    			// passing it.
    			try
    			{
    				// Decrypt file without specifying key
    				fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
    			}
    			catch  (GeneralSecurityException e) {thrown = true;}
    		}
    		catch  (Exception e) {e.printStackTrace(); fail("testFileCryptoDecryptWrongKeyVer:  Exception thrown"); }
    		assertTrue("testFileCryptoDecryptWrongKeyVer:  GeneralSecurityException not thrown", thrown);

    }

	/*
	 * testFileCryptoEncryptFileExists 
	 * 
	 * Test Cases
	 * 
	 * File
	 * 	encrypted file already exists
	 * 	notes for testFileCryptoBasicHappyPath all apply
	 * 
	 */
    public void testFileCryptoEncryptFileExists()
    	throws Exception
    {
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);

		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
		// The target already holds 1 MB of plain bytes. Decryption matches only if encryptFile
		// replaces that content entirely.
		makeFile(encryptedtFile, 1024*1024, true);		// encrypted file already exists
		
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();

			FileCrypto fileCrypto = new FileCrypto(store);
			FileCryptoKeyEntry fcke;
			
			fcke = store.getLatest();
			assertNotNull("testFileCryptoEncryptFileExists: FileCryptoKeyEntry", fcke);
			assertEquals("testFileCryptoEncryptFileExists: Key Version 0 is not the latest",fcke.keyVer,0);
			assertEquals("testFileCryptoEncryptFileExists: Public Exponent does not match expected default", publicExponentDefault, fcke.getPublicExponentString());
			assertEquals("testFileCryptoEncryptFileExists: Private Exponent does not match expected default", privateExponentDefault, fcke.getPrivateExponentString());
			assertEquals("testFileCryptoEncryptFileExists: Modulus does not match expected default", modulusDefault, fcke.getModulusString());
			assertEquals("testFileCryptoEncryptFileExists: Number of entries in store", 1,store.getAll().size());
			
			// encrypt the file with the latest key, which should be the default
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			
			// Decrypt file without specifying key
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);

		}
		catch (Exception e) { thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close(); }
		
		assertEquals("testFileCryptoEncryptFileExists: Exception thrown", false, thrown);
		assertEquals("testFileCryptoEncryptFileExists: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
    }

	/*
	 * testFileCryptoEncryptNoParent 
	 * 
	 * Test Cases
	 * 
	 * 	encrypted file no parent directory
	 * 	notes for testFileCryptoBasicHappyPath all apply
	 * 				
	 */
    public void testFileCryptoEncryptNoParent()
    	throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);

		// A bare file name has no parent directory and resolves against the process working
		// directory, outside the test directory. encryptFile must accept an output with no parent.
		File encryptedtFile = new File("encryptedFileNP.txt");

		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();

			FileCrypto fileCrypto = new FileCrypto(store);
			FileCryptoKeyEntry fcke;
			
			fcke = store.getLatest();
			assertNotNull("testFileCryptoEncryptNoParent: FileCryptoKeyEntry", fcke);
			assertEquals("testFileCryptoEncryptNoParent: Key Version 0 is not the latest",fcke.keyVer,0);
			assertEquals("testFileCryptoEncryptNoParent: Public Exponent does not match expected default", publicExponentDefault, fcke.getPublicExponentString());
			assertEquals("testFileCryptoEncryptNoParent: Private Exponent does not match expected default", privateExponentDefault, fcke.getPrivateExponentString());
			assertEquals("testFileCryptoEncryptNoParent: Modulus does not match expected default", modulusDefault, fcke.getModulusString());
			assertEquals("testFileCryptoEncryptNoParent: Number of entries in store", 1,store.getAll().size());
	
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			
			// Decrypt file without specifying key
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
		}
		catch (Exception e) { thrown = true; e.printStackTrace();}
		finally { if (store != null) store.close(); }
		
		assertEquals("testFileCryptoEncryptNoParent: Exception thrown", false, thrown);
		assertEquals("testFileCryptoEncryptNoParent: Files do not match", true, compareFiles(decryptedtFile, unencryptedFile));
	}
	
	/*
	 * testFileCryptoEncryptThreadSafety
	 * 
	 * Test Cases
	 *
	 *  Threads the encrypting and decryptStream
	 * 	File large enough so that there is a chance to run out of sequence
	 * 
	 */
    public void testFileCryptoEncryptThreadSafety()
    	throws Exception
	{
		// Runs only when functional tests are enabled, since it starts 10 threads doing 5 round
		// trips each.
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
    		
		boolean thrown = false;
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileT.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		FileCryptoKeysFlatFileStore store1 = null;
		File storeFile1 = new File(testDir, "storeT.txt");
		if (storeFile1.exists()) assertTrue("testFileCryptoEncryptThreadSafety: Could not delete " + storeFile1.getCanonicalPath(), storeFile1.delete());

		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store1 = new FileCryptoKeysFlatFileStore(storeFile1);
			store1.addDefaultKey();

			FileCrypto fileCrypto1 = new FileCrypto(store1);
			FileCryptoKeyEntry fcke;
	 		
			EncryptDecryptThread[] threads = new EncryptDecryptThread[10];
			for(int i1 = 0; i1 < 10; i1++)
			{
				long newKey = store1.makeNewKeys();
				fcke = store1.getLatest();
				assertNotNull("testFileCryptoEncryptThreadSafety" + i1 + ": FileCryptoKeyEntry", fcke);
				assertEquals("testFileCryptoEncryptThreadSafety" + i1 + ": latest key is not the one just generated",fcke.keyVer,newKey);
				// Each iteration makes a fresh key and starts a thread numbered i1 that encrypts
				// and decrypts 5 times with it. runThread returns right after starting, so up to
				// 10 threads share fileCrypto1 and store1 at once.
				threads[i1] = new EncryptDecryptThread(5,i1, fileCrypto1, fcke.keyPair.getPublic(), fcke.keyVer);
				threads[i1].runThread();	// test multiple thread at once
			}
			for (int i1 = 0; i1 < threads.length; i1++)
				assertTrue("testFileCryptoEncryptThreadSafety: thread " + i1 + " did not complete", threads[i1].joinThread());
		}
		catch (Exception e) { thrown = true; e.printStackTrace();}
		finally { if (store1 != null) store1.close(); }
		
		assertEquals("testFileCryptoEncryptThreadSafety: testCreateFileCryptoKeysFlatFileStore Exception thrown", false, thrown);
	}
	
	/**
	 * Worker for the thread safety test. Each instance owns its plaintext, encrypted and decrypted
	 * files, named by its thread number, so threads meet only in the shared FileCrypto and its
	 * store.
	 */
	class EncryptDecryptThread 
	{
		private int iterations;
		private Thread t;
		int threadNbr;
		FileCrypto fileCrypto;
		PublicKey publicKey;
		long keyVer;
		File encryptedtFile;
		File decryptedtFile;
		File unencryptedFile;
		Random random;
		volatile boolean completed;

		public EncryptDecryptThread(int iterations, int threadNbr, FileCrypto fileCrypto, PublicKey publicKey, long keyVer) throws IOException
		{
			this.iterations = iterations;
			this.threadNbr = threadNbr;
			this.fileCrypto = fileCrypto;
			this.publicKey = publicKey;
			this.keyVer=keyVer;
			this.random = new Random();

			File testDir = SetupTestEnvironment.getTestDirectory();
			this.unencryptedFile = new File(testDir, "unencryptedFile" + threadNbr + ".txt");
			// Each instance rewrites its own 128 KB plaintext when it is built.
			makeFile(unencryptedFile, 128*1024, true);
			this.encryptedtFile = new File(testDir, "encryptedFile" + threadNbr + ".txt");
			this.decryptedtFile = new File(testDir, "decryptedFile" + threadNbr + ".txt");

		}
		private boolean joinThread() throws InterruptedException
		{
			if (t != null) t.join();
			return completed;
		}
		public void runThread()
		{
			// The null check lets runThread start at most one thread per instance. A second call
			// does nothing.
			if (t == null)
			{
				t= new Thread("EncryptDecryptThread" + this.threadNbr)
				{	public void run()
					{
						try 
						{
							for (int i=0; i < iterations; i++)
							{
								// A random pause of 0 to 99 ms before each round staggers the
								// threads, so their encryptions and decryptions interleave in
								// varying order.
								sleep(random.nextInt(100));
								
								if (SetupTestEnvironment.isManualTestEnabled()) System.out.println(String.format("Thread %d iteration %d Encrypt file %s", threadNbr,i, encryptedtFile.getName()));

								fileCrypto.encryptFile(unencryptedFile, encryptedtFile, publicKey, keyVer);
								fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
								assertEquals("testFileCryptoEncryptThreadSafety: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));
							}
							completed = true;
						}
						catch (Exception e) {fail("testFileCryptoEncryptThreadSafety exception thrown inside thread " + threadNbr); e.printStackTrace();}
					}
				};
				t.start();
			}
		}
	}
	
	/*
	 * testFileCryptoMultipleKeyVer
	 * 
	 * Test Cases
	 * 
	 * 	Store with the default key and several newly generated keys
	 * 	Each new key is the latest and encrypts and decrypts a file
	 * 	Number of keys in the store afterwards
	 */
	public void testFileCryptoMultipleKeyVer()
		throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		defaultStoreFile.delete();
		
		FileCryptoKeysFlatFileStore store = null;
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);
			store.addDefaultKey();

			FileCrypto fileCrypto = new FileCrypto(store);
			FileCryptoKeyEntry fcke;
		
			int i;
			for(i = 0; i < 3; i++)
			{
				long newKey = store.makeNewKeys();
				fcke = store.getLatest();
				assertNotNull("testFileCryptoMultipleKeyVer" + i + ": FileCryptoKeyEntry", fcke);
				// makeNewKeys must make its new version the one getLatest returns.
				assertEquals("testFileCryptoMultipleKeyVer" + i + ": latest keyis not the one just generated",fcke.keyVer,newKey);
				fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
				// decryptFile without a key finds the version from the file, so each new version
				// must be usable through the store right away.
				fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
			}
			// After the loop i is 3, so 3 new keys plus the default give 4 entries.
			assertEquals("testFileCryptoMultipleKeyVer: Number of keys",i+1, store.getAll().size());
		}
		catch (Exception e) 
		{
			thrown = true;
			e.printStackTrace();
			if (store != null && SetupTestEnvironment.isManualTestEnabled()) System.out.println(store.toString());
		}
		finally { if (store != null) store.close(); }
		
		assertEquals("testFileCryptoMultipleKeyVer:  Exception thrown", false, thrown);
	}

	/*
	 * testDefaultKeySameEverytime
	 * 
	 * Test Cases
	 * 
	 * Key
	 * 	The default key is the same every time
	 * 
	 */
	public void testDefaultKeySameEverytime()
    	throws Exception
	{
		FileCryptoKeysFlatFileStore store = new FileCryptoKeysFlatFileStore(null);
		// The expected entry is built from the same default hex constants with version 0 and 0 as
		// the last argument. Every genDefaultEntry result must equal it and the result before, so
		// the default cannot depend on time or randomness.
		FileCryptoKeyEntry fckePrev = new FileCryptoKeyEntry(0, store.createKeyPair(modulusDefault, publicExponentDefault, privateExponentDefault), 0);
		
		for (int i = 0; i < 5; i++)
		{
			FileCryptoKeyEntry fcke = FileCryptoKeysFlatFileStore.genDefaultEntry();
			assertEquals("testDefaultKeySameEverytime:  mismatch iteration " + i, fckePrev, fcke);
			fckePrev = fcke;
		}
	}

	/*
	 * testKeyStoreDefaultKeyTwice
	 * 
	 * Test Cases
	 * 
	 * 	Create a store, add the default key twice, then
	 * 	encrypt and decrypt a file with it.
	 * 
	 * Key
	 * 	create store and add default key twice. The second add does not update the store
	 * 			
	 */
	public void testKeyStoreDefaultKeyTwice()
		throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File encryptedtFile = new File(testDir, "encryptedFileA.txt");
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
	
		File defaultStoreFile = new File(testDir, "defaultStore.txt");
		if (defaultStoreFile.exists()) assertTrue("testKeyStoreDefaultKeyTwice: Could not delete " + defaultStoreFile.getCanonicalPath(), defaultStoreFile.delete());
		defaultStoreFile.delete();

		FileCryptoKeysFlatFileStore store = null;
		
		try
		{
			store = new FileCryptoKeysFlatFileStore(defaultStoreFile);

			// add the default key and check that the key file is modified
			long createdTime = defaultStoreFile.lastModified();
			store.addDefaultKey();
			long addDefault1Time = defaultStoreFile.lastModified();
			assertFalse("testKeyStoreDefaultKeyTwice: Store not modified on first add", createdTime == addDefault1Time);
				
			// add the default key again and check that the key file is not modified 
			store.addDefaultKey();
			long addDefault2Time = defaultStoreFile.lastModified();
			// An unchanged modification time shows that adding a version already present does not
			// rewrite the file.
			assertTrue("testKeyStoreDefaultKeyTwice: Store modified on second add", (addDefault2Time == addDefault1Time));

			FileCrypto fileCrypto = new FileCrypto(store);
			FileCryptoKeyEntry fcke;
		
			fcke = store.getLatest();
			assertNotNull("testKeyStoreDefaultKeyTwice: FileCryptoKeyEntry", fcke);
			assertEquals("testKeyStoreDefaultKeyTwice: Key Version 0 is not the latest",fcke.keyVer,0);
			assertEquals("testKeyStoreDefaultKeyTwice: Public Exponent does not match expected default", publicExponentDefault, fcke.getPublicExponentString());
			assertEquals("testKeyStoreDefaultKeyTwice: Private Exponent does not match expected default", privateExponentDefault, fcke.getPrivateExponentString());
			assertEquals("testKeyStoreDefaultKeyTwice: Modulus does not match expected default", modulusDefault, fcke.getModulusString());
			// Two adds of the default key still leave exactly one entry.
			assertEquals("testKeyStoreDefaultKeyTwice: Number of keys",1, store.getAll().size());
			
			// encrypt the file with the latest key, which should be the default key
			fileCrypto.encryptFile(unencryptedFile, encryptedtFile, fcke.keyPair.getPublic(), fcke.keyVer);
			
			// Decrypt file without specifying key
			fileCrypto.decryptFile(encryptedtFile, decryptedtFile);
		}
		catch (Exception e) 
		{
			thrown = true;
			e.printStackTrace();
		}
		finally { if (store != null) store.close(); }
		
		assertEquals("testKeyStoreDefaultKeyTwice: Exception thrown", false, thrown);
		
	}

	/*
	 * testKeyStoreMergeHappyPath
	 * 
	 * Test Cases
	 * 
	 * 	set of keyVer file versions create different encrypt decrypt pairs
	 * 	created by loading different store files and generationg
	 * 	The results from each key ver in a store is the same after
	 * 	a merge
	 * 
	 * Key
	 * 	Happy path random key version and merge stored key into memory
	 * 			
	 */
	public void testKeyStoreMergeHappyPath()
	    	throws Exception
	{
		boolean thrown = false;
		
		File testDir = SetupTestEnvironment.getTestDirectory();
		
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
		// Collects every encrypted file from both stores so all of them can be decrypted again
		// with the merged keys.
		Set<File> encryptedFileSet = new HashSet<File>();
		File freshLoadFile = null;
		
		FileCryptoKeysFlatFileStore store1 = null;
		File storeFile1 = new File(testDir, "store1.txt");
		// A store file left from an earlier run that cannot be deleted fails the test at once,
		// since its keys would throw off every count.
		if (storeFile1.exists()) assertTrue("testKeyStoreMergeHappyPath: Could not delete " + storeFile1.getCanonicalPath(), storeFile1.delete());
		
		FileCryptoKeysFlatFileStore store2 = null;
		File storeFile2 = new File(testDir, "store2.txt");
		if (storeFile2.exists()) assertTrue("testKeyStoreMergeHappyPath: Could not delete " + storeFile2.getCanonicalPath(), storeFile2.delete());
		
		FileCryptoKeysFlatFileStore freshLoadStore = null;
		
		try
		{
			// Both stores make the same number of keys, and the expected counts after the merge
			// are built on that.
			int nbrKeysToMake = 3;
			store1 = new FileCryptoKeysFlatFileStore(storeFile1);
			store1.addDefaultKey();

			FileCrypto fileCrypto1 = new FileCrypto(store1);
			FileCryptoKeyEntry fcke;

			// build first store
			int i1;
			for (i1 = 0; i1 < nbrKeysToMake; i1++)
			{
				long newKey = store1.makeNewKeys();
				fcke = store1.getLatest();
				assertNotNull("testKeyStoreMergeHappyPath" + i1 + ": FileCryptoKeyEntry", fcke);
				assertEquals("testKeyStoreMergeHappyPath" + i1 + ": latest key is not the one just generated",fcke.keyVer,newKey);

				File encryptedtFile = new File(testDir, "encryptedFileStore1" + i1 +".txt");
				encryptedtFile.delete();
				encryptedFileSet.add(encryptedtFile);

				fileCrypto1.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
				fileCrypto1.decryptFile(encryptedtFile, decryptedtFile);
				assertEquals("testKeyStoreMergeHappyPath: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));
			}
			// The LinkedHashMap copy is a snapshot of getAll() at this point, so later makeNewKeys
			// or merge calls on store1 cannot change what map1 is compared against.
			Map<Long, FileCryptoKeyEntry> map1 = new LinkedHashMap<Long, FileCryptoKeyEntry> (store1.getAll());
			assertEquals("testKeyStoreMergeHappyPath: Number of keys store1",i1 + 1, map1.size());
		
			// build a second store with same number of keys
			store2 = new FileCryptoKeysFlatFileStore(storeFile2);
			store2.addDefaultKey();
			FileCrypto fileCrypto2 = new FileCrypto(store2);
			int i2;
			for(i2 = 0; i2 < nbrKeysToMake; i2++)
			{
				long newKey = store2.makeNewKeys();
				fcke = store2.getLatest();
				assertNotNull("testKeyStoreMergeHappyPath" + i2 + ": FileCryptoKeyEntry", fcke);
				assertEquals("testKeyStoreMergeHappyPath" + i2 + ": latest key is not the one just generated",fcke.keyVer,newKey);

				File encryptedtFile = new File(testDir, "encryptedFileStore2" + i2 +".txt");
				encryptedtFile.delete();
				encryptedFileSet.add(encryptedtFile);
				fileCrypto2.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
				fileCrypto2.decryptFile(encryptedtFile, decryptedtFile);
				assertEquals("testKeyStoreMergeHappyPath: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));				}
			Map<Long, FileCryptoKeyEntry> map2 = new LinkedHashMap<Long,FileCryptoKeyEntry> (store2.getAll());
			assertEquals("testKeyStoreMergeHappyPath: Number of keys store2",i2 + 1, map2.size());

			// check that that key values are unique
			for (Map.Entry<Long, FileCryptoKeyEntry> e : map1.entrySet())
			{
				long key1 = e.getKey();
				try 
				{
					FileCryptoKeyEntry fckEntry = store2.get(key1);
					// Only the default version 0 may appear in both stores. Any other shared
					// version would give mergeFile two key pairs under one version. get throws
					// UnknownKeyVerException for an absent version, which is the expected case and
					// moves on to the next key.
					assertTrue("testKeyStoreMergeHappyPath: Duplicate found before merge genRandomKeyVer() isn't random enough", fckEntry.keyVer == 0);
				}
				catch (UnknownKeyVerException exception ) 
				{
					continue;
				}
			}
			//- main flatfilestore.merge store2 flat file store into the first one
			store1.mergeFile(storeFile2);
	
			// copy of the merged store's map to compare
			Map<Long, FileCryptoKeyEntry> mapMerge = new LinkedHashMap<Long,FileCryptoKeyEntry> (store1.getAll());
			// Both stores hold the default key version 0, which counts once after the merge: 3 new
			// in store1 + 3 new in store2 + 1 shared default = 7.
			assertEquals("testFileCryptoMultipleKeyVer: Number of keys after merge",i2 + i1 + 1, mapMerge.size());


			// check to see that all the keys from the main store are in the merged store
			for (Map.Entry<Long, FileCryptoKeyEntry> e1 : map1.entrySet())
			{
				long key1 = e1.getKey();
				FileCryptoKeyEntry entry1 = e1.getValue();
			
				try 
				{
					// check to see that all the keys from the main store are in the key file
					FileCryptoKeyEntry fckEntry = store1.get(key1);
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  key version mismatch", entry1.keyVer, fckEntry.keyVer);
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  modulus mismatch", entry1.getModulusString(), fckEntry.getModulusString());
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  private exponent mismatch", entry1.getPrivateExponentString(), fckEntry.getPrivateExponentString());
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  public exponent mismatch", entry1.getPublicExponentString(), fckEntry.getPublicExponentString());
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  timestamp string mismatch", entry1.getTimestampString(), fckEntry.getTimestampString());
					// A merge must carry each entry's timestamp over unchanged, in both its string
					// and numeric form.
					assertEquals("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  timestamp value mismatch", entry1.timestamp, fckEntry.timestamp);
					// equals is checked in both directions so the comparison must hold
					// symmetrically.
					assertTrue("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  entry mismatch", entry1.equals(fckEntry));
					assertTrue("testKeyStoreMergeHappyPath: map1 Key " + key1 + "  entry mismatch", fckEntry.equals(entry1));
				} 
				catch (UnknownKeyVerException exception ) 
				{
					fail("testKeyStoreMergeHappyPath: Key " + key1+ " from map1 not found in merged map");
				}
				
			}
			
			for (Map.Entry<Long, FileCryptoKeyEntry> e2 : map2.entrySet())
			{
				long key2 = e2.getKey();
				FileCryptoKeyEntry entry1 = e2.getValue();
			
				try 
				{
					// check to see that all the keys from the second store are in the merged file
					FileCryptoKeyEntry fckEntry = store1.get(key2);
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " key version mismatch", entry1.keyVer, fckEntry.keyVer);
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " modulus mismatch", entry1.getModulusString(), fckEntry.getModulusString());
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " private exponent mismatch", entry1.getPrivateExponentString(), fckEntry.getPrivateExponentString());
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " public exponent mismatch", entry1.getPublicExponentString(), fckEntry.getPublicExponentString());
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " timestamp string mismatch", entry1.getTimestampString(), fckEntry.getTimestampString());
					assertEquals("testKeyStoreMergeHappyPath: map2 Key " + key2 + " timestamp value mismatch", entry1.timestamp, fckEntry.timestamp);
					assertTrue("testKeyStoreMergeHappyPath: map2 Key " + key2 + " entry mismatch", entry1.equals(fckEntry));
					assertTrue("testKeyStoreMergeHappyPath: map2 Key " + key2 + " entry mismatch", fckEntry.equals(entry1));
				} 
				catch (UnknownKeyVerException exception ) 
				{
					fail("testKeyStoreMergeHappyPath: Key " + key2 + " from map2 not found in merged map");
				}
			}
			if (store1 != null) store1.close();
			  
			// a completely fresh load of a merged flat file store has the same map as the merge map
			freshLoadFile = new File(testDir, "store1.txt");
			// Opening a new store on the same file after store1 is closed shows the merged result
			// reached the file, not only store1's memory.
			freshLoadStore = new FileCryptoKeysFlatFileStore(freshLoadFile);
			// Key sets are compared before whole maps, so a failure tells missing or extra
			// versions apart from entries whose contents differ.
			if (!freshLoadStore.getAll().keySet().equals(mapMerge.keySet())) fail("testKeyStoreMergeHappyPath: merge map does not have same key set as a fresh load map");
			if (!mapMerge.equals(freshLoadStore.getAll())) fail("testKeyStoreMergeHappyPath: merge map does not equal fresh load map");
			
			// verify that all the files decrypt right when merged flat file is loaded
			for (File f : encryptedFileSet)
			{
				// fileCrypto1 decrypts files made by both stores here, which works only because
				// store1 now also holds store2's key versions.
				fileCrypto1.decryptFile(f, decryptedtFile);
				assertEquals("testKeyStoreMergeHappyPath: " + f.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));	
			} 
		}
		catch (Exception e) 
		{
			thrown = true;
			e.printStackTrace();
			if (SetupTestEnvironment.isManualTestEnabled())
			{
				if (store1 != null ) System.out.println(store1.toString());
				if (store2 != null ) System.out.println(store2.toString());
				if (freshLoadStore != null) System.out.println(freshLoadStore.toString());
			}
		}
		finally 
		{
		 if (store1 != null) store1.close();
		 if (store2 != null) store2.close();
		 if (freshLoadStore != null) freshLoadStore.close();
		}
		assertEquals("testFileCryptoMultipleKeyVer:  Exception thrown", false, thrown);
	}

	
	/*
	 * testKeyStoreMergeConflict
	 * 
	 * Test Cases
	 * 	set of keyVer from one store have the same file versions as another.
	 * 	Verify that incoming store has different keys for the same fileVer 
	 * 	
	 * Key
	 * 	Merge detects the conflict and leaves the main store unchanged
	 * 			
	 */
	public void testKeyStoreMergeConflict()
		    throws Exception
	{
		boolean thrown = false;
			
		File testDir = SetupTestEnvironment.getTestDirectory();
		
		File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
		makeFile(unencryptedFile, 1024*1024, true);
		
		File decryptedtFile = new File(testDir, "decryptedFileA.txt");
		Set<File> encryptedFileSet = new HashSet<File>();
		
		// Write an entry with key version 57 but different keys into each store file so the stores conflict
		FileCryptoKeysFlatFileStore dummyStore = new FileCryptoKeysFlatFileStore(null);
		FileCryptoKeysFlatFileStore store1 = null;
		File storeFile1 = new File(testDir, "store1.txt");
		if (storeFile1.exists()) assertTrue("testKeyStoreMergeConflict: Could not delete " + storeFile1.getCanonicalPath(), storeFile1.delete());
		// Each store file is seeded, before its store is opened, with an entry under version 57
		// holding an independently generated key pair. Both stores then carry the same version
		// with different keys, so mergeFile must report a conflict.
		String conflictingEntry1 = FileCryptoKeysFlatFileStore.toKeyEntryString(new FileCryptoKeyEntry(57, dummyStore.createKeyPair(),0));
		FileOutputStream fop1 = new FileOutputStream(storeFile1);
		fop1.write(conflictingEntry1.getBytes("ASCII"));
		fop1.close();
				
		FileCryptoKeysFlatFileStore store2 = null;
		File storeFile2 = new File(testDir, "store2.txt");
		if (storeFile2.exists()) assertTrue("testKeyStoreMergeConflict: Could not delete " + storeFile2.getCanonicalPath(), storeFile2.delete());
		String conflictingEntry2 = FileCryptoKeysFlatFileStore.toKeyEntryString(new FileCryptoKeyEntry(57, dummyStore.createKeyPair(),0));
		FileOutputStream fop2 = new FileOutputStream(storeFile2);
		fop2.write(conflictingEntry2.getBytes("ASCII"));
		fop2.close();
			
		FileCryptoKeysFlatFileStore freshLoadStore = null;
		
		try
		{
			int nbrKeysToMake = 3;
			store1 = new FileCryptoKeysFlatFileStore(storeFile1);
			store1.addDefaultKey();

			FileCrypto fileCrypto1 = new FileCrypto(store1);
			FileCryptoKeyEntry fcke;

			// build first store
			int i1;
			for (i1 = 0; i1 < nbrKeysToMake; i1++)
			{
				long newKey = store1.makeNewKeys();
				fcke = store1.getLatest();
				assertNotNull("testKeyStoreMergeConflict" + i1 + ": FileCryptoKeyEntry", fcke);
				assertEquals("testKeyStoreMergeConflict" + i1 + ": latest key is not the one just generated",fcke.keyVer,newKey);

				File encryptedtFile = new File(testDir, "encryptedFileStore1" + i1 +".txt");
				encryptedtFile.delete();
				encryptedFileSet.add(encryptedtFile);

				fileCrypto1.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
				fileCrypto1.decryptFile(encryptedtFile, decryptedtFile);
				assertEquals("testKeyStoreMergeConflict: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));
			}
			Map<Long, FileCryptoKeyEntry> map1 = new LinkedHashMap<Long, FileCryptoKeyEntry> (store1.getAll());
			// The seeded version 57 adds one entry beyond the default and the 3 new keys: 3 + 2 =
			// 5.
			assertEquals("testKeyStoreMergeConflict: Number of keys store1",i1 + 2, map1.size());

			
			// build a second store with same number of keys
			store2 = new FileCryptoKeysFlatFileStore(storeFile2);
			store2.addDefaultKey();
			FileCrypto fileCrypto2 = new FileCrypto(store2);
			int i2;
			for(i2 = 0; i2 < nbrKeysToMake; i2++)
			{
				long newKey = store2.makeNewKeys();
				fcke = store2.getLatest();
				assertNotNull("testKeyStoreMergeConflict" + i2 + ": FileCryptoKeyEntry", fcke);
				assertEquals("testKeyStoreMergeConflict" + i2 + ": latest key is not the one just generated",fcke.keyVer,newKey);

				File encryptedtFile = new File(testDir, "encryptedFileStore2" + i2 +".txt");
				encryptedtFile.delete();
				encryptedFileSet.add(encryptedtFile);
				fileCrypto2.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
				fileCrypto2.decryptFile(encryptedtFile, decryptedtFile);
				assertEquals("testKeyStoreMergeConflict: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));				}
			Map<Long, FileCryptoKeyEntry> map2 = new LinkedHashMap<Long,FileCryptoKeyEntry> (store2.getAll());
			// store2 holds its own version 57, the default and 3 new keys, also 5.
			assertEquals("testKeyStoreMergeConflict: Number of keys store2",i2 + 2, map2.size());

			// Detect deliberately placed duplicate key in store 1
			boolean fileCryptoKeyVerConflictExceptionThrown = false;
			try
			{
				//- main flatfilestore.merge store2 flat file store into the first one. Merge detects conflict.
				store1.mergeFile(storeFile2);
			}
			catch (FileCryptoKeyVerConflictException e) { fileCryptoKeyVerConflictExceptionThrown = true;}
			// mergeFile must throw FileCryptoKeyVerConflictException when a version in the
			// incoming file maps to a different key pair than in this store.
			assertTrue("testKeyStoreMergeConflict: conflict was not detected.", fileCryptoKeyVerConflictExceptionThrown);
	
			// copy of the store's map after the merge to compare
			Map<Long, FileCryptoKeyEntry> mapMerge = new LinkedHashMap<Long,FileCryptoKeyEntry> (store1.getAll());
			// A rejected merge must leave store1 as it was, still 5 entries, with none of store2's
			// new keys taken in partially.
			assertEquals("testFileCryptoMultipleKeyVer: Number of keys after merge",i1 + 2, mapMerge.size());
			
			// key in map1 are not changed by merge
			for (Map.Entry<Long, FileCryptoKeyEntry> e : map1.entrySet())
			{
				long key1 = e.getKey();
				FileCryptoKeyEntry entry1 = e.getValue();
			
				try 
				{
					// check to see that all the keys from the main store are in the key file
					FileCryptoKeyEntry fckEntry = store1.get(key1);
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  key version mismatch", entry1.keyVer, fckEntry.keyVer);
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  modulus mismatch", entry1.getModulusString(), fckEntry.getModulusString());
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  private exponent mismatch", entry1.getPrivateExponentString(), fckEntry.getPrivateExponentString());
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  public exponent mismatch", entry1.getPublicExponentString(), fckEntry.getPublicExponentString());
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  timestamp string mismatch", entry1.getTimestampString(), fckEntry.getTimestampString());
					assertEquals("testKeyStoreMergeConflict: map1 Key " + key1 + "  timestamp value mismatch", entry1.timestamp, fckEntry.timestamp);
					assertTrue("testKeyStoreMergeConflict: map1 Key " + key1 + "  entry mismatch", entry1.equals(fckEntry));
					assertTrue("testKeyStoreMergeConflict: map1 Key " + key1 + "  entry mismatch", fckEntry.equals(entry1));
				} 
				catch (UnknownKeyVerException exception ) 
				{
					fail("testKeyStoreMergeHappyPath: Key " + key1+ " from map1 not found in merged map");
				}
				
			}
			
			  
			// a completely fresh load of a merged flat file store has the same map as the merge map
			File freshLoadFile = new File(testDir, "store1.txt");
			// Reloading store1.txt after the rejected merge must give the same 5 entries, so the
			// failed merge wrote nothing new to the file.
			freshLoadStore = new FileCryptoKeysFlatFileStore(freshLoadFile);
			if (!freshLoadStore.getAll().keySet().equals(mapMerge.keySet())) fail("testKeyStoreMergeConflict: merge map does not have key set as a fresh load map");
			if (!mapMerge.equals(freshLoadStore.getAll())) fail("testKeyStoreMergeConflict: merge map does not equal fresh load map");
			
		}
		catch (Exception e) 
		{
			thrown = true;
			e.printStackTrace();
			if (SetupTestEnvironment.isManualTestEnabled())
			{
				if (store1 != null ) System.out.println(store1.toString());
				if (store2 != null ) System.out.println(store2.toString());
			}
		}
		finally 
		{
		 if (store1 != null) store1.close();
		 if (store2 != null) store2.close();
		 if (freshLoadStore != null) freshLoadStore.close();
		}
		assertEquals("testKeyStoreMergeConflict:  Exception thrown", false, thrown);
	}

	/*
	 * testKeyStoreFileOverwrite
	 * 
	 * Test Cases
	 * 
	 * One store waits for another store and and then overwrites that store with 
	 * its contents
	 * 
	 */
	public void testKeyStoreFileOverwrite()
		    throws Exception
	{
			// Runs only when functional tests are enabled, since it waits 10 seconds on the store
			// reload.
			if (!SetupTestEnvironment.isDoFunctionalTest()) return;
			
			boolean thrown = false;
			File testDir = SetupTestEnvironment.getTestDirectory();
			
			File unencryptedFile = new File(testDir, "unencryptedFileA.txt");
			makeFile(unencryptedFile, 1024*1024, true);
			
			File decryptedtFile = new File(testDir, "decryptedFileA.txt");
			Set<File> encryptedFileSet = new HashSet<File>();
			
			FileCryptoKeysFlatFileStore store1 = null;
			File storeFile1 = new File(testDir, "store1a.txt");
			if (storeFile1.exists()) assertTrue("testKeyStoreFileOverwrite: Could not delete " + storeFile1.getCanonicalPath(), storeFile1.delete());
			
			FileCryptoKeysFlatFileStore store2 = null;
			File storeFile2 = new File(testDir, "store2a.txt");
			if (storeFile2.exists()) assertTrue("testKeyStoreFileOverwrite: Could not delete " + storeFile2.getCanonicalPath(), storeFile2.delete());
			
			FileCryptoKeysFlatFileStore freshLoadStore = null;
			
			int nbrKeysToMake = 3;
			try
			{
				store1 = new FileCryptoKeysFlatFileStore(storeFile1);
				store1.addDefaultKey();

				FileCrypto fileCrypto1 = new FileCrypto(store1);
				FileCryptoKeyEntry fcke;

				// build first store
				int i1;
				for (i1 = 0; i1 < nbrKeysToMake; i1++)
				{
					long newKey = store1.makeNewKeys();
					fcke = store1.getLatest();
					assertNotNull("testKeyStoreFileOverwrite" + i1 + ": FileCryptoKeyEntry", fcke);
					assertEquals("testKeyStoreFileOverwrite" + i1 + ": latest key is not the one just generated",fcke.keyVer,newKey);

					File encryptedtFile = new File(testDir, "encryptedFileStore1" + i1 +".txt");
					encryptedtFile.delete();
					encryptedFileSet.add(encryptedtFile);

					fileCrypto1.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
					fileCrypto1.decryptFile(encryptedtFile, decryptedtFile);
					assertEquals("testKeyStoreFileOverwrite: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));
				}
				Map<Long, FileCryptoKeyEntry> map1 = new LinkedHashMap<Long, FileCryptoKeyEntry> (store1.getAll());
				assertEquals("testKeyStoreFileOverwrite: Number of keys store1",i1 + 1, map1.size());

				//- copy first store contents to the second store file
				copyFile(storeFile1,storeFile2);

				// build a second store with same number of keys
				store2 = new FileCryptoKeysFlatFileStore(storeFile2);
				store2.addDefaultKey();
				FileCrypto fileCrypto2 = new FileCrypto(store2);
				int i2;
				for(i2 = 0; i2 < nbrKeysToMake; i2++)
				{
					long newKey = store2.makeNewKeys();
					fcke = store2.getLatest();
					assertNotNull("testKeyStoreFileOverwrite" + i2 + ": FileCryptoKeyEntry", fcke);
					assertEquals("testKeyStoreFileOverwrite" + i2 + ": latest key is not the one just generated",fcke.keyVer,newKey);

					File encryptedtFile = new File(testDir, "encryptedFileStore2" + i2 +".txt");
					encryptedtFile.delete();
					encryptedFileSet.add(encryptedtFile);
					fileCrypto2.encryptFile(unencryptedFile, encryptedtFile,   fcke.keyPair.getPublic(), fcke.keyVer);
					fileCrypto2.decryptFile(encryptedtFile, decryptedtFile);
					assertEquals("testKeyStoreFileOverwrite: " + encryptedtFile.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));
				}
				Map<Long, FileCryptoKeyEntry> map2 = new LinkedHashMap<Long,FileCryptoKeyEntry> (store2.getAll());
				// store2 was opened on a copy of store1's file, so it already holds store1's 4
				// entries. addDefaultKey finds version 0 present and the loop adds 3, giving 3 + 3
				// + 1 = 7.
				assertEquals("testKeyStoreFileOverwrite: Number of keys store2",i1 + i2 + 1, map2.size());

				//- overwrite first store file with second store file 
				copyFile(storeFile2,storeFile1);
			
				//- wait for the store to load into memory
				Thread.sleep(10000);
			
				// copy of the first store's map to compare
				Map<Long, FileCryptoKeyEntry> mapMerge = new LinkedHashMap<Long,FileCryptoKeyEntry> (store1.getAll());
				// After the reload store1 must report all 7 entries from the overwritten file.
				assertEquals("testKeyStoreFileOverwrite: Number of keys after merge",i2 + i1 + 1, mapMerge.size());

				// check to see that all the keys from first store are still there after the merge
				for (Map.Entry<Long, FileCryptoKeyEntry> e : map1.entrySet())
				{
					long key1 = e.getKey();
					FileCryptoKeyEntry entry1 = e.getValue();
				
					try 
					{
						// check to see that all the keys from the main store are in the key file
						FileCryptoKeyEntry fckEntry = store1.get(key1);
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  key version mismatch", entry1.keyVer, fckEntry.keyVer);
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  modulus mismatch", entry1.getModulusString(), fckEntry.getModulusString());
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  private exponent mismatch", entry1.getPrivateExponentString(), fckEntry.getPrivateExponentString());
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  public exponent mismatch", entry1.getPublicExponentString(), fckEntry.getPublicExponentString());
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  timestamp string mismatch", entry1.getTimestampString(), fckEntry.getTimestampString());
						assertEquals("testKeyStoreFileOverwrite: map1 Key " + key1 + "  timestamp value mismatch", entry1.timestamp, fckEntry.timestamp);
						assertTrue("testKeyStoreFileOverwrite: map1 Key " + key1 + "  entry mismatch", entry1.equals(fckEntry));
						assertTrue("testKeyStoreFileOverwrite: map1 Key " + key1 + "  entry mismatch", fckEntry.equals(entry1));
					} 
					catch (UnknownKeyVerException exception ) 
					{
						fail("testKeyStoreFileOverwrite: Key " + key1+ " from map1 not found in merged map");
					}
				}
				
				// check to see that all the keys from second store are there after the overwrite
				for (Map.Entry<Long, FileCryptoKeyEntry> e : map2.entrySet())
				{
					long key2 = e.getKey();
					FileCryptoKeyEntry entry1 = e.getValue();
				
					try 
					{
						// check to see that all the keys from the second store are in the first store
						FileCryptoKeyEntry fckEntry = store1.get(key2);
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " key version mismatch", entry1.keyVer, fckEntry.keyVer);
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " modulus mismatch", entry1.getModulusString(), fckEntry.getModulusString());
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " private exponent mismatch", entry1.getPrivateExponentString(), fckEntry.getPrivateExponentString());
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " public exponent mismatch", entry1.getPublicExponentString(), fckEntry.getPublicExponentString());
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " timestamp string mismatch", entry1.getTimestampString(), fckEntry.getTimestampString());
						assertEquals("testKeyStoreFileOverwrite: map2 Key " + key2 + " timestamp value mismatch", entry1.timestamp, fckEntry.timestamp);
						assertTrue("testKeyStoreFileOverwrite: map2 Key " + key2 + " entry mismatch", entry1.equals(fckEntry));
						assertTrue("testKeyStoreFileOverwrite: map2 Key " + key2 + " entry mismatch", fckEntry.equals(entry1));
					} 
					catch (UnknownKeyVerException exception ) 
					{
						fail("testKeyStoreFileOverwrite: Key " + key2 + " from map2 not found in merged map");
					}
				}
				
				// load a brand new store, and then make sure it has same contents as the merge store
				File freshLoadFile = new File(testDir, "store1a.txt");
				freshLoadStore = new FileCryptoKeysFlatFileStore(freshLoadFile);
				if (!freshLoadStore.getAll().keySet().equals(mapMerge.keySet())) fail("testKeyStoreFileOverwrite: merge map does not have key set as a fresh load map");
				if (!mapMerge.equals(freshLoadStore.getAll())) fail("testKeyStoreFileOverwrite: merge map does not equal fresh load map");
			
				// verify that all the files decrypted right when merged flat file is loaded
				for (File f : encryptedFileSet)
				{
					// fileCrypto1 decrypts files encrypted through fileCrypto2 as well, which
					// needs store2's keys in store1.
					fileCrypto1.decryptFile(f, decryptedtFile);
					assertEquals("testKeyStoreFileOverwrite: " + f.getName()+  " decrypted file does not match unencrypted file", true, compareFiles(decryptedtFile, unencryptedFile));	
				} 
			}
			catch (Exception e) 
			{
				thrown = true;
				e.printStackTrace();
				if (SetupTestEnvironment.isManualTestEnabled())
				{
					if (store1 != null ) System.out.println(store1.toString());
					if (store2 != null ) System.out.println(store2.toString());
				}
			}
			finally 
			{
			 if (store1 != null) store1.close();
			 if (store2 != null) store2.close();
			 if (freshLoadStore != null) freshLoadStore.close();
			}
			assertEquals("testKeyStoreFileOverwrite:  Exception thrown", false, thrown);
	}

	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreGarbleKeyVer() throws Exception {assertEquals("FileCryptoTest: testKeyStoreGarbleKeyVer Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreGarbleModulus() throws Exception {assertEquals("FileCryptoTest: testKeyStoreGarbleModulus Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreGarblePubExponenet() throws Exception {assertEquals("FileCryptoTest: testKeyStoreGarblePubExponenet Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreGarblePrivExponenet() throws Exception {assertEquals("FileCryptoTest: testKeyStoreGarblePrivExponenet Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreGarbleTimestamp() throws Exception {assertEquals("FileCryptoTest: testKeyStoreGarbleTimestamp Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 * 
	 */
	public void tesXKeyStoreExtraFields() throws Exception {assertEquals("FileCryptoTest: testKeyStoreExtraFields Test case not written", false, true);} //@ToDo - finish this
	/*
	 * 	No multiple entries at the start middle end
	 * 	create key that is the same as another  
	 */
	public void tesXKeyStoreMissingFields() throws Exception {assertEquals("FileCryptoTest: testKeyStoreMissingFields Test case not written", false, true);} //@ToDo - finish this

	
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqual
	 * 
	 * Test Cases
	 * 		Same init key version, timestamp, modulus, private and pub exponent
	 * 			init timestamp = current time
	 *  	Same timestamp, Same keyver and pub exponent same different modulus, private and pub exponent
	 *  	Same timestamp, Same keyver and mod different modulus, private and pub exponent
	 *  	Same string timestamp, Same keyver and mod different modulus, private and pub exponent
	 *  	Different string timestamp, Same keyver and mod different modulus, private and pub exponent
	 */
	public void tesXFileCryptoKeyEntryAllEqual() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqual Test case not written", false, true);} //@ToDo - finish this
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqualButTimestamp 
	 * Same keyver and mod different modulus, private and pub exponent
	 * init timestamp = current time
	 *  round the the nearest minute not second
	 */
	public void tesXFileCryptoKeyEntryAllEqualButTimestamp() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqualButTimestamp Test case not written", false, true);} //@ToDo - finish this
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqualButKeyVer 
	 *  Different keyver but same timestamp, and pub exponent same different modulus, private and pub exponent
	 */
	public void tesXFileCryptoKeyEntryAllEqualButKeyVer() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqualButKeyVer Test case not written", false, true);} //@ToDo - finish this
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqualButModulus 
	 * Different modulus
	 */
	public void tesXFileCryptoKeyEntryAllEqualButModulus() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqualButModulus Test case not written", false, true);} //@ToDo - finish this
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqualButPubExp 
	 * Different public exponent
	 */
	public void tesXFileCryptoKeyEntryAllEqualButPubExp() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqualButPubExp Test case not written", false, true);} //@ToDo - finish this
	/*
	 * FileCryptoTest.testFileCryptoKeyEntryAllEqualButPrivExp 
	 * Different private exponent
	 */
	public void tesXFileCryptoKeyEntryAllEqualButPrivExp() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryAllEqualButPrivExp Test case not written", false, true);} //@ToDo - finish this

	public void tesXFileCryptoKeyEntryGetPublicExponentString() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryGetPublicExponentString Test case not written", false, true);} //@ToDo - finish this

	public void tesXFileCryptoKeyEntryGetPrivateExponentString() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryGetPrivateExponentString Test case not written", false, true);} //@ToDo - finish this

	public void tesXFileCryptoKeyEntryGetModulusString() throws Exception {assertEquals("FileCryptoTest: testFileCryptoKeyEntryGetModulusString Test case not written", false, true);} //@ToDo - finish this

	public void tesXToLegacyKeyByte() throws Exception {assertEquals("FileCryptoTest: testToLegacyKeyByte Test case not written", false, true);} //@ToDo - finish this

	public void tesXToLegacyKeyString() throws Exception {assertEquals("FileCryptoTest: testToLegacyKeyString Test case not written", false, true);} //@ToDo - finish this

	public void tesXToPrivateKeyString() throws Exception {assertEquals("FileCryptoTest: testToPrivateKeyString  Test case not written", false, true);} //@ToDo - finish this

	public void tesXToPublicKey() throws Exception {assertEquals("FileCryptoTest: testToPrivateKeyString  Test case not written", false, true);} //@ToDo - finish this

	public void tesXToPrivateKey() throws Exception {assertEquals("FileCryptoTest: testToPrivateKeyString  Test case not written", false, true);} //@ToDo - finish this

	// **********************************
	// here are the methods needed by all tests
	public void makeFile(File bigFile, long size, boolean overWrite) throws IOException
	{
		// Writes size bytes of a repeating pattern, but only when overWrite is true or the file is
		// missing. Otherwise an existing file is kept whatever its length. Size 0 with overWrite
		// leaves an empty file.
		if (overWrite || !bigFile.exists())
		{ 
			FileOutputStream fop = new FileOutputStream(bigFile);
			byte b = 0;
			byte[] byteBlock = new byte[256];
			// b starts at 0 and wraps from 127 to -128, so the block holds each of the 256 byte
			// values once, in the order 0, 1, ..., 255 as unsigned bytes.
			for (int i = 0; i < byteBlock.length; i++) byteBlock[i] = b++;
		
			// Worked example: size 1000 writes three full blocks (768 bytes) and then the first
			// 232 bytes of the next.
			long bytesLeftToWrite = size;
			while(bytesLeftToWrite > 0)
			{
				if (bytesLeftToWrite >= byteBlock.length)
				{
					fop.write(byteBlock);
					bytesLeftToWrite -= byteBlock.length;
				}
				else
				{
					// The remainder is below 256 here, so the cast to int cannot overflow.
					fop.write(byteBlock, 0 , (int)bytesLeftToWrite);
					bytesLeftToWrite = 0;
				}
			}
			fop.close();
		}
	}

	/**
	 * Returns true only when both files reach end of stream on the same read, with equal bytes
	 * before that. Two empty files compare equal. An IOException, a missing file included, yields
	 * false, which callers report as "Files do not match".
	 */
	public boolean compareFiles(File file1, File file2) 
	{
		try {
			InputStream inStream1 = new FileInputStream(file1);
			InputStream inStream2 = null;
			try {
				inStream2 = new FileInputStream(file2);
				byte[] byteArray1 = new byte[256];
				byte[] byteArray2 = new byte[256];
			
				while (true)
				{
						int n1 = inStream1.read(byteArray1);
						int n2 = inStream2.read(byteArray2);
					
						if (n1 == -1 && n2 == -1) return true;
						if (n1 == -1 || n2 == -1) return false;
						// compare only the bytes read, so stale buffer content cannot hide a length difference
						if (n1 != n2 || !Arrays.equals(Arrays.copyOf(byteArray1, n1), Arrays.copyOf(byteArray2, n2))) return false;
				}
			} finally {
				inStream1.close();
				if (inStream2 != null) inStream2.close();
			}
		} catch (IOException e) { e.printStackTrace(); return false;}
	}
	
	public byte [] getByteKey()
	{
		byte [] bytes = new byte[16];
		Random r = new Random(123456);
		r.nextBytes(bytes);
		return bytes;
	}

	/**
	 * FileOutputStream truncates the destination, then transferFrom writes srcChannel.size() bytes
	 * starting at position 0, making the destination a copy of the source. An IOException is only
	 * printed, so a failed copy shows up later as a count or match assertion.
	 */
	public void copyFile (File srcFile, File dstFile)
	{
		try
		{
			FileChannel srcChannel = new FileInputStream(srcFile).getChannel();
			FileChannel dstChannel = new FileOutputStream(dstFile).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();
		}
		catch (IOException e){e.printStackTrace();} 
	}
}
