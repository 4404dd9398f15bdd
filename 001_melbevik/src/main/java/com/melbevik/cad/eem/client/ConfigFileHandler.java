package com.melbevik.cad.eem.client;

import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.system.MelbevikProductBootstrap;
import com.melbevik.system.SplkBootstrapException;
import com.melbevik.util.FileUtils;
import com.melbevik.util.prefs.PreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.prefs.Preferences;

/**
 * This class manages setting up the properties file used by each CAD
 * component in Citrix mode.
 * 
 * 
 */
public class ConfigFileHandler {

    public static final String DEFAULT_PROPERTY_SUFFIX = ".properties";
    /**
     * These suffixes begin with '/', so usersPath is expected without a trailing separator.
     */
    public static final String CITRIX_CONFIG_DIRECTORY_SUFFIX = "/CAD/config/";
    public static final String CITRIX_LOG_DIRECTORY_SUFFIX = "/CAD/log/";
    public static final String CAD_DEFAULT_INSTALL_DIR = "C:/Program Files (x86)/Cisco/";
    public static final String CAD_DEFAULT_CONFIG_DIR = "/Desktop/default-config/";
    public static final String LOG_APPENDER_LINE = "log4j.appender.LOG.File=";
    public static final String DEBUG_APPENDER_LINE = "log4j.appender.DBG.File=";

    /**
     * Set in buildCitrixFolders and read by copyAndUpdateConfigFile, so the folder step must run
     * before the copy.
     */
    private String installDir = null;

    /**
     * Per-instance state shared between the steps of one configDirectoryPath call.
     */
    private String targetFilename = null;

    /**
     * Default Constructor.
     * 
     */
    public ConfigFileHandler() {
        // Do Nothing
    }

    /**
     * Checks to see if we are installing to citrix or not.
     * 
     * @return returns true if we are citrix.
     */
    public boolean checkCitrixFlag() {
        boolean usingCitrix = false;
        int val = 0;

        // Check to see if the flag is correct and we are running in citrix
        System.out.println("checkCitrixFlag: Begin");
        // Each failure below is logged and swallowed, so a bootstrap or preferences problem, or a
        // native library that will not load, ends as false and the caller falls back to the
        // default config.
        try {
            // bootstrap the siteSetup node
            MelbevikProductBootstrap
                    .bootstrapProduct("com.melbevik.cad.system.CadProductBootstrapper");

            // Check siteSetup for Citrix flag
            Preferences siteSetup = PreferencesUtils
                    .getNode("SiteSetup");

            // Only a stored value of exactly 1 turns Citrix mode on; a missing key reads as 0, and
            // any other number is treated as non-Citrix.
            val = siteSetup.getInt("MTS_CitrixInstall", 0);
            if (val == 1) {
                usingCitrix = true;
            }
            System.out.println("checkCitrixFlag: usingCitrix: "
                    + String.valueOf(usingCitrix));
            System.out.flush();
        } catch (SplkIllegalArgumentException e) {
            System.out.println("checkCitrixFlag: SplkIllegalArgumentException");
            e.printStackTrace();
        } catch (SplkAccessException e) {
            System.out.println("checkCitrixFlag: SplkAccessException");
            e.printStackTrace();
        } catch (SplkObjectNotFoundException e) {
            System.out.println("checkCitrixFlag: SplkObjectNotFoundException");
            e.printStackTrace();
        } catch (SplkBootstrapException e) {
            System.out.println("checkCitrixFlag: SplkBootstrapException");
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            System.out.println("checkCitrixFlag: UnsatisfiedLinkError");
            e.printStackTrace();
        }

        return usingCitrix;
    }

    /**
     * For citrix installations, we need to override the default configuration
     * with one that has the citrix home directory info included.
     * 
     * @param filename
     *            is name of the cad file without the citrix information.
     * @return returns the new filename if needed. Null if not.
     * @throws FileNotFoundException
     *             shouldn't happen, but needed to satisfy compiler .
     * @throws IOException
     *             shouldn't happen, but needed to satisfy compiler
     */
    public String configDirectoryPath(String filename)
            throws FileNotFoundException, IOException {

        boolean copyAndUpdateFiles = true;

        try {

            // Check for configs == CITRIX FLAG
            if (!checkCitrixFlag()) {
                System.out
                        .println("configDirectoryPath: Citrix not set.");

                // Return since no citrix flag was set.
                return null;
            }

            // Get our correct position
            String usersPath = setCitrixPath();

            // Handle the Windows '\' and turn to '/'
            usersPath = usersPath.replace('\\', '/');

            System.out.println("configDirectoryPath: usersPath: "
                    + usersPath);

            // 1. Configure the folders first
            copyAndUpdateFiles = buildCitrixFolders(usersPath, filename);

            // 2. As the successful output, copy the original file from the
            // install's default-config directory to a new config file name
            // with the citrix set directory.
            // Replace the current appender file name lines with a LOG.File= and
            // DBG.File=

            if (copyAndUpdateFiles) {
                // A failed copy removes any partly written target and clears targetFilename,
                // so the component falls back to its default config.
                if (!copyAndUpdateConfigFile(filename, usersPath)) {
                    new File(targetFilename).delete();
                    targetFilename = null;
                }

            } else {
                // Exit since we don't need to copy the folders.
                System.out
                        .println("configDirectoryPath: Copy folders not needed");
            }

        } catch (SplkIllegalArgumentException e) {
            System.out
                    .println("configDirectoryPath: SplkIllegalArgumentException e ");
            System.out.flush();
            e.printStackTrace();
            return null;
        } catch (SplkAccessException e) {
            System.out
                    .println("configDirectoryPath: SplkAccessException e ");

            System.out.flush();
            e.printStackTrace();
            return null;
        }

        // Null when Citrix is off, on the caught exceptions, when the folders could not be
        // made or when the copy failed; otherwise the per-user properties path.
        return targetFilename;
    }

    /**
     * Sets the Citrix path.
     * 
     * @throws SplkIllegalArgumentException
     *             When we can't read an environment variable.
     * @return returns the correct path.
     * 
     */
    private String setCitrixPath() throws SplkIllegalArgumentException {

        // Pull environment settings
        String homeShare = System.getenv("HOMESHARE");
        String homePath = System.getenv("HOMEPATH");
        String homeDrive = System.getenv("HOMEDRIVE");

        System.out.println("setCitrixPath: HOMEDRIVE is: " + homeDrive
                + " HOMEPATH is: " + homePath + " HOMESHARE is: " + homeShare);

        String usersPath = null;

        // If HOMESHARE is not empty or null, then it takes precedence over any
        // other configuration.
        if ((homeShare == null) || (homeShare.isEmpty())) {

            if ((homeDrive == null) || (homeDrive.isEmpty())) {
                System.out
                        .println("setCitrixPath: usersPath is EMPTY, returning");
                System.out.flush();
                throw new SplkIllegalArgumentException(
                        "Unable to find HOMEDRIVE or HOMESHARE env variables.");
            } else {

                // HOMEDRIVE config
                usersPath = homeDrive + homePath;
            }
        } else {
            usersPath = homeShare;
        }

        return usersPath;
    }

    /**
     * Method that builds out the citrix related folders (log and config). Log
     * directories need to exist for the appenders to point to them.
     * 
     * @param usersPath
     *            is the directory to the home share that we need to write too.
     * @param filename
     *            is the filename that was passed in
     * @throws SplkIllegalArgumentException
     *             can be thrown when we can't read/write to the directories
     * @throws SplkAccessException
     *             can be thrown when a URI (proper path) can't be found from a
     *             file.
     * 
     * @return returns whether or not we need to copy files. If the target
     *         file exists, we have already done so from a previous instance.
     */
    private boolean buildCitrixFolders(String usersPath, String filename)
            throws SplkIllegalArgumentException, SplkAccessException {
        String targetConfigDirectory = null;
        boolean success = true;
        String targetLogDirectory = null;

        System.out
                .println("buildCitrixFolders: usersPath: " + usersPath);
        System.out.flush();

        // Grab the install dir that we used to install.
        // This is done so we know where to copy files from within that
        // directory.
        Preferences siteSetup = PreferencesUtils
                .getNode("SiteSetup");

        // Look up the install directory
        installDir = siteSetup.get("INSTALLDIR",
                CAD_DEFAULT_INSTALL_DIR);
        // Falls back to CAD_DEFAULT_INSTALL_DIR when SiteSetup has no INSTALLDIR entry.
        System.out.println("buildCitrixFolders: installDir: "
                + installDir);

        // With usersPath "H:/u" and filename "agent": log dir "H:/u/CAD/log/", config dir
        // "H:/u/CAD/config/", target "H:/u/CAD/config/agent.properties".
        targetLogDirectory = usersPath + CITRIX_LOG_DIRECTORY_SUFFIX;

        targetConfigDirectory = usersPath + CITRIX_CONFIG_DIRECTORY_SUFFIX;

        // Build a target filename that does NOT have -config on the end.
        targetFilename = targetConfigDirectory + filename
                + DEFAULT_PROPERTY_SUFFIX;

        // Log the target files and directories
        System.out.println("buildCitrixFolders: targetLogDirectory: "
                + targetLogDirectory);
        System.out.println("buildCitrixFolders: targetConfigDirectory: "
                + targetConfigDirectory);
        System.out.println("buildCitrixFolders: targetConfigFilename: "
                + targetFilename);

        // Check to see if the config file already exists. If it does, nothing
        // needs to be built or copied.
        if (FileUtils.isFileExist(targetFilename)) {

            // An existing target file from an earlier run is reused as is: no folders are checked
            // and nothing is copied, even if the default config has since changed.
            System.out
                    .println("buildCitrixFolders: Target file exists so return: "
                            + targetFilename);

            // Return that it was already in place. (false)
            return false;
        }

        if (success) {

            // ==LOG Directories Check==
            // Now check and see if we have a log folder, making it if we
            // don't
            if (!FileUtils.isFileExist(targetLogDirectory)) {

                System.out
                        .println("buildCitrixFolders: Making log directory: "
                                + targetLogDirectory);

                File fileTest = new File(targetLogDirectory);
                // If the log directory cannot be made, success turns false and the config
                // directory is not attempted.
                success = fileTest.mkdirs();

            }
        }

        // ==Config Directories Check==
        // Do the same for the config directory
        if ((success) && (!FileUtils.isFileExist(targetConfigDirectory))) {

            System.out
                    .println("buildCitrixFolders: Making config directory: "
                            + targetConfigDirectory);

            File fileTest = new File(targetConfigDirectory);
            success = fileTest.mkdirs();
        }

        if (!success) {

            System.out
                    .println("buildCitrixFolders: Either log or config directories could not be created, aborting and using default config");
            // A null target makes configDirectoryPath return null, so the component uses its
            // default config.
            targetFilename = null;

        }
        return success;
    }

    private boolean copyAndUpdateConfigFile(String filename,
            String usersPath) throws SplkIllegalArgumentException,
            SplkAccessException, FileNotFoundException, IOException {

        // Do Copy
        // 2. As the successful output, copy the original file from the
        // install's default-config directory to a new config file name with
        // the citrix set directory.
        // Make the output file
        String copyFilename = installDir + CAD_DEFAULT_CONFIG_DIR + filename
                + DEFAULT_PROPERTY_SUFFIX;
        // With the default install dir and filename "agent" this is "C:/Program Files
        // (x86)/Cisco//Desktop/default-config/agent.properties".
        System.out
                .println("copyAndUpdateConfigFile: file to be copied:  "
                        + copyFilename);

        FileWriter out = null;
        RandomAccessFile rafSource = null;

        // File check
        if (!FileUtils.isFileExist(copyFilename)) {
            System.out
                    .println("copyAndUpdateConfigFile: Copy File Does NOT Exist: "
                            + copyFilename
                            + ". Aborting Citrix setup and using default config");

            // A missing default config returns false, and no file is written there.
            return false;

        }

        try {
            System.out
                    .println("copyAndUpdateConfigFile: Copy File Does Exist:  "
                            + copyFilename);

            // Read the file and look for the log appender so we can replace the
            // actual log and debug files from the installers log dir to the
            // citrix dir.
            String line = null;
            // Find the log and debug appender lines we are looking for
            String logLine = LOG_APPENDER_LINE + "../log/" + filename + ".log";
            // With filename "agent" the lines sought are
            // "log4j.appender.LOG.File=../log/agent.log" and
            // "log4j.appender.DBG.File=../log/agent.dbg".
            String debugLine = DEBUG_APPENDER_LINE + "../log/" + filename
                    + ".dbg";
            // With usersPath "H:/u" this becomes "log4j.appender.LOG.File=H:/u/CAD/log/agent.log",
            // an absolute path replacing the relative one.
            String logWriteLine = LOG_APPENDER_LINE + usersPath
                    + CITRIX_LOG_DIRECTORY_SUFFIX + filename + ".log"
                    + "\r\n";
            String debugWriteLine = DEBUG_APPENDER_LINE + usersPath
                    + CITRIX_LOG_DIRECTORY_SUFFIX + filename + ".dbg"
                    + "\r\n";

            // RAF Source
            rafSource = new RandomAccessFile(copyFilename, "r");

            // Get ouput file name
            System.out
                    .println("copyAndUpdateConfigFile: targetFilename:  "
                            + targetFilename);

            // Must replace '/' with '\\' for java's usage of windows file
            // directions only
            String windowsFilename = targetFilename.replace('/', '\\');

            System.out
                    .println("copyAndUpdateConfigFile: windowsFilename:  "
                            + windowsFilename);

            File outputFile = new File(windowsFilename);
            // createNewFile returns false if the file already exists; the FileWriter below
            // truncates it either way.
            outputFile.createNewFile();
            outputFile.setWritable(true);

            // Output file writer
            out = new FileWriter(outputFile);

            // Seek to beginning of file.
            rafSource.seek(0);

            System.out.println("copyAndUpdateConfigFile: LogLine:  " + logLine
                    + "\n");
            System.out.println("copyAndUpdateConfigFile: debugLine:  "
                    + debugLine + "\n");

            // RandomAccessFile.readLine turns each byte into one char and strips the line
            // terminator, and FileWriter uses the platform charset, so only single-byte text
            // copies through byte for byte.
            while ((line = rafSource.readLine()) != null) {

                // Check for log line. Replace the line so it points to the new
                // Citrix log directory, otherwise just copy the line to the
                // output file.
                if (line.equalsIgnoreCase(logLine)) {

                    out.write(logWriteLine);
                    System.out.println("copyAndUpdateConfigFile: Updated log line: "
                            + logWriteLine);
                } else if (line.equalsIgnoreCase(debugLine)) {

                    out.write(debugWriteLine);
                    System.out.println("copyAndUpdateConfigFile: Updated debug line: "
                            + debugWriteLine);
                } else {
                    // else just write un updated line
                    out.write(line);
                    // Every copied line is ended with CRLF whatever the source used, matching the
                    // two replacement lines.
                    out.write("\r\n");
                }

                System.out.println("copyAndUpdateConfigFile: Checking File Lines: "
                        + line);
                System.out.flush();
            }

        } catch (Exception e) {
            System.out
                    .println("copyAndUpdateConfigFile: Exception e, Exception thrown while updated config files ");
            e.printStackTrace();
            return false;

        } finally {
            System.out.println("copyAndUpdateConfigFile: Done Updating files \n");

            // This also runs after the catch returns false; an IOException from close propagates
            // to the caller.
            if (rafSource != null) {
                rafSource.close();
            }

            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return true;
    }
}
