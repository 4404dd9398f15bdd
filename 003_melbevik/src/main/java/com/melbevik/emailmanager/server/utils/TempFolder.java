/*
 * Makes a uniquely named temp directory by creating a temp file, deleting it and making a
 * directory at that path. The directory is marked for deletion at JVM exit.
 */
package com.melbevik.emailmanager.server.utils;

import java.io.File;
import java.io.IOException;

public class TempFolder {

	private File folder;

	public static TempFolder createTempFolder( String prefix, String suffix )
	throws IOException 
	{
		File tempFile = File.createTempFile( prefix, suffix );

		tempFile.delete();

		if ( ! tempFile.mkdirs() ) {
			throw new IOException( "Unable to create temporary directory." );
		}

		return new TempFolder( tempFile );
	}

	/**
	 * Finds the system temp root as the parent of a throwaway temp file.
	 */
	public static File getTemporaryFolderRoot()
	throws IOException 
	{
		File tempFile = File.createTempFile( "pre", "suffix" );
		File result = tempFile.getParentFile();

		tempFile.delete();

		return result;
	}

	private TempFolder( File folder ) {
		this.folder = folder;

		folder.deleteOnExit();
	}

	public File getFolder() {
		return folder;
	}



}
