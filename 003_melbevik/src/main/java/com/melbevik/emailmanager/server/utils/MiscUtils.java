/*
 * Static helpers that read a local text file into a list, fetch a URL's text, extract the address
 * from a "Name <addr>" form, hex-dump strings and sleep. The readers report failure with a false
 * or null result plus a printed or logged message, not by throwing. Only the URL loader uses the
 * shared logger.
 */
package com.melbevik.emailmanager.server.utils;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {

	/**
	 * Appends lines to the caller's list without clearing it first. On an I/O error, lines already
	 * read stay in the list and false is returned.
	 */
	public static boolean readFileToList( String filename, List<String> list ) {

		File file = new File( filename ); // FileReader reads text files in the default encoding.

		try {
			if ( ! file.exists() || ! file.canRead() || ! file.isFile() ) {
				System.out.println( "Unable to read file: " + filename );
				return false;
			}

			FileReader fr = new FileReader( file );
			BufferedReader in = new BufferedReader( fr );

			try {
				String address;
				while ((address = in.readLine()) != null) {
					list.add( address );
				}
			} finally {
				in.close();
			}
		}
		catch ( FileNotFoundException e ) {
			System.out.println( "Unable to read file: " + filename );
			return false;
		}
		catch ( IOException e ) {
			System.out.println( "Error reading file: " + filename );
			return false;
		}

		return true;
	}

	public static void sleep( int milliseconds ) 
	throws InterruptedException 
	{
		Thread.sleep( milliseconds );
	}

	/**
	 * Returns null for a null URL or a failure before reading starts. A failure mid-read returns
	 * the partial text. Each line ends with the platform separator.
	 */
	public static String loadUrlToString( String urlString ) {
		log.callBegin( "urlString: " + urlString );

		String result = null;

		String lineSeparator = System.getProperty( "line.separator" );

		try {
			if ( urlString == null ) {
				log.debug( "urlString is null." );
				return null;
			}

			URL url = new URL( urlString );
			BufferedReader in = new BufferedReader( new InputStreamReader( url.openStream() ) );

			try {
				String tempStr;
				result = new String();
				while ( (tempStr = in.readLine()) != null ) {
					result = result.concat( tempStr );
					result = result.concat( lineSeparator );
				}
			} finally {
				in.close();
			}
			log.debug( "result is: " + result );
		} catch ( Exception e ) {
			log.stack( e );
		}

		log.callEnd();	
		return result;
	}

	public static String parseAddress( String emailAddress ) {

		String result = "";

		if ( null != emailAddress ) {
			result = emailAddress;

			Pattern regexPattern = Pattern.compile( ".*<(.*)>" );
			Matcher m = regexPattern.matcher( emailAddress );

			if ( m.matches() ) {
				result = m.group(1);
			}
		}

		return result;
	}


	/**
	 * Joins unpadded uppercase hex char codes with colons: "Hi" gives "48:69", and a newline gives
	 * "A".
	 */
	public static String stringToHex( String str ) {
		StringBuffer result = new StringBuffer();

		char[] chars = str.toCharArray(); 

		for ( char c : chars ) {
			Character boxed = Character.valueOf( c );
			result.append( Integer.toHexString( boxed ) ); 
			result.append( ":" ); 
		}

		if ( result.length() > 0 ) {
			result.setLength( result.length()-1 );
		}

		return result.toString().toUpperCase();
	}


	private static final SplkLoggerEEM log = new SplkLoggerEEM( MiscUtils.class );

}
