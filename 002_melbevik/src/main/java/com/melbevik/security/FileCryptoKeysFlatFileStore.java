package com.melbevik.security;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.file.FileMonitor;
import com.melbevik.file.IFileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

public class FileCryptoKeysFlatFileStore extends FileCryptoKeysStore {

	private File storeFile = null;
	FileMonitor fileMonitor = null;
	
	/**
	 * convert entry to string
	 * @param FileCryptoKeyEntry fileCryptoKeyEntry
	 * @return String version of entry
	 */
	public static String toKeyEntryString( FileCryptoKeyEntry fileCryptoKeyEntry)
	{
		if (fileCryptoKeyEntry == null) throw new IllegalArgumentException("fileCryptoKeyEntry is null");

		StringBuilder sb = new StringBuilder();
		sb.append(fileCryptoKeyEntry.getModulusString());
		sb.append(':');
		sb.append(fileCryptoKeyEntry.getPublicExponentString());
		sb.append(':');
		sb.append(fileCryptoKeyEntry.getPrivateExponentString());
		sb.append(':');
		sb.append(fileCryptoKeyEntry.getKeyVerString());
		sb.append(':');
		sb.append(fileCryptoKeyEntry.getTimestampString());
		sb.append(System.getProperty("line.separator"));
		return sb.toString();
	}

	/**
	 * create a  key store from a flatfile
	 * @param File storeFile the flat file to read from.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "RV_RETURN_VALUE_IGNORED_BAD_PRACTICE",
	justification="legacy code. does not matter whether file exists previously.")
	public FileCryptoKeysFlatFileStore( File storeFile) throws GeneralSecurityException,IOException
	{
		super(FileCrypto.PUBLIC_KEY_LENGTH);
		if (null != storeFile) {
			try {
			    if (!storeFile.exists())
			    	storeFile.createNewFile();
			    
			    loadFile(storeFile);
			    fileMonitor = new FileMonitor(new File(storeFile.getCanonicalPath()).getParentFile());
				MyFileListener listener = new MyFileListener();
				fileMonitor.addListener(listener);
				fileMonitor.addFile(new File(storeFile.getName()));
				fileMonitor.startMonitoring();
			} catch (SplkIllegalArgumentException e) {
				// should not happen...
				throw new IOException("Could not monitor " + storeFile.getCanonicalPath(), e);
			}

		}
		else
			addDefaultKey();
	}

	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}
	
	public void close()
	{
		if (fileMonitor != null)
			fileMonitor.shutdown();
	}

	/**
	 * creates a new key pair, saves it to the file, and stores it in memory 
	 * @return the  long keyVer of the key
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public synchronized long makeNewKeys() throws IOException,GeneralSecurityException
	{
		KeyPair keyPair = null;
		long keyVer = 0;
		FileCryptoKeyEntry checkKeyVerExists = null;
		long ts = System.currentTimeMillis();
		try {
			keyPair = createKeyPair();
			// try to pick a version that is unique in existing keystore. This may interfere with 
			// merging of keystores later, but the alternative is to assume that a timestamp based version is unique,
			// which is not much better.
			do
			{
				keyVer = genRandomKeyVer(ts);
				try
				{
				  checkKeyVerExists = get(keyVer);
				}
				catch(UnknownKeyVerException e)
				{
					checkKeyVerExists = null;
				}
			}while(keyVer == 0 || checkKeyVerExists != null); 
			
			FileCryptoKeyEntry fileCryptoKeyEntry = new FileCryptoKeyEntry(keyVer, keyPair, ts);
			String keyEntry = toKeyEntryString(fileCryptoKeyEntry);
			appendEntryToFile(keyEntry);
			put(fileCryptoKeyEntry);
			
		}catch(IOException ioe) {
			throw new IOException("Could not write new key to " + storeFile.getCanonicalFile(), ioe);
		}
		return keyVer;
	}
	
	/**
	 * adds the default key to this key set unless an entry with its keyVer is already present
	 */
	public synchronized void addDefaultKey() throws IOException,GeneralSecurityException
	{
		FileCryptoKeyEntry fileCryptoKeyEntry =  genDefaultEntry();
		try
		{
			get(fileCryptoKeyEntry.keyVer); // we assume that if this succeeds it is the defaultKey		
		} catch (UnknownKeyVerException e)
		{
			String keyEntry = this.toKeyEntryString(fileCryptoKeyEntry);
			appendEntryToFile(keyEntry);
			put(fileCryptoKeyEntry);
		}
	}

	public  synchronized void mergeFile(File targetFile) throws GeneralSecurityException, IOException, FileCryptoKeyVerConflictException
	{
		if (targetFile == null) throw new IllegalArgumentException("targetFile is null");
		FileCryptoKeysFlatFileStore targetStore = new FileCryptoKeysFlatFileStore(targetFile);
		Map<Long, FileCryptoKeyEntry> mergeMap;
		try {
			mergeMap = this.getMergeMap(targetStore);
		} finally {
			targetStore.close();
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<Long, FileCryptoKeyEntry> e: mergeMap.entrySet()) {	
			FileCryptoKeyEntry mergeFileCryptoKeyEntry = e.getValue();
			sb.append( this.toKeyEntryString(mergeFileCryptoKeyEntry));
			this.put(mergeFileCryptoKeyEntry);
		}
		
		appendEntryToFile(sb.toString());
	}

	
	private synchronized void loadFile(File storeFile) throws IOException
	{
		if (storeFile == null) throw new IllegalArgumentException("storeFile is null");
		FileLock fileLock = null;
		FileInputStream fileInputStream = null;
		FileChannel fileChannel =null;
		BufferedReader bufferedReader = null;
		
		try {
			
			this.storeFile = storeFile;
			fileInputStream = new FileInputStream (this.storeFile);
			fileChannel =  fileInputStream.getChannel();
			bufferedReader = new BufferedReader(Channels.newReader(fileChannel,"ASCII"));			

			// obtain read (i.e. shared) lock. This will block until a lock can be acquired.
			fileLock = fileChannel.lock(0L, Long.MAX_VALUE,true);
			if (fileLock != null)
			{
				clearMap();// make map match file  
				String line;
				while((line = bufferedReader.readLine())  != null)
				{
					String column[] = line.split(":");
					if (column.length ==  5) {
						try
						{
							KeyPair kp = createKeyPair(column[0].trim(),column[1].trim(),column[2].trim());
							long kv = Long.decode("0x" + column[3].trim());
							long ts = Long.decode(column[4].trim());
							put(new FileCryptoKeyEntry(kv,kp,ts*1000L));
						}
						catch (InvalidKeySpecException e)
						{
							e.printStackTrace(); // should not happen but somebody could put some garbage in....
						} 
						catch(NumberFormatException e)
						{
							e.printStackTrace(); // should not happen
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IOException("Could not load " + storeFile.getCanonicalFile(), e);
		} finally {
			// Release the lock and close the streams
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
	}
	/**
	 * appends the String to the file. Will wait until the lock is available.
	 * @param String s 
	 * @return void
	 * @throws IOException
	 */
	private synchronized void appendEntryToFile(String s) throws IOException
	{
	
		if (storeFile == null) return; // memory only;
		FileLock fileLock = null;
		FileOutputStream fileOutputStream = null;
		FileChannel fileChannel =null;
		
		try {
			fileOutputStream = new FileOutputStream (this.storeFile,true);
			fileChannel =  fileOutputStream.getChannel();
			fileLock = fileChannel.lock(0L, Long.MAX_VALUE, false);
			if (fileLock != null)
			{
				fileChannel.write(ByteBuffer.wrap(s.getBytes("ASCII")));
			}
		}catch(OverlappingFileLockException e)
		{
			throw new IOException("Could not append to " + storeFile.getCanonicalFile() + "  is locked.");
		}catch(IOException e)
		{
			throw new IOException("Could not append to " + storeFile.getCanonicalFile(), e);
		} finally {
			// Release the lock and close the streams
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
	}
	

	/**
	 * automatically reload the key store if the key store file changes	
	 */
	public class MyFileListener implements IFileListener
	{
		@Override
		public void onFileContentChange(File file){
			try {
				loadFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFileDeleted(File file){}
		@Override
		public void onFileCreated(File file){}
		@Override
		public void onFileAttributeChange(File file){}
		
	}
}
