/*
 * Opens a file with the operating system's default handler. Windows names use rundll32
 * ShellExec_RunDLL, Mac names use open, and any other os.name leaves launch null so nothing runs.
 * The array form of exec keeps a path containing spaces as one argument. Failures are only logged,
 * and the started process is not awaited.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;

import java.util.Arrays;

public class OpenFileCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(OpenFileCommand.class);
   
   private String path;
   
   public OpenFileCommand(String path)
   {
      this.path = path;
   }
   
   @Override
   public void run()
   {
      try
      {
         String[] launch = null;
         String os = System.getProperty("os.name");
         if (os.startsWith("Windows"))
         {
            launch = new String[] { "rundll32.exe", "SHELL32.DLL,ShellExec_RunDLL", path };
         }
         else if (os.startsWith("Mac"))
         {
            launch = new String[] { "open", path };
         }
         log.debug("Launch command: <%s>", launch == null ? "" : Arrays.toString(launch));
         if (launch != null)
         {
            Runtime.getRuntime().exec(launch);
         }
      }
      catch(Exception e)
      {
         log.debug("Unable to open <%s>.", path);
         log.stack(e);
      }
   }
}
