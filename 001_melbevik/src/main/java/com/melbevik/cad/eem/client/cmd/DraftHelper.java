package com.melbevik.cad.eem.client.cmd;

import com.melbevik.json.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class DraftHelper
{
   /**
    * Parses and returns the list of attachment paths, delimited by the platform path separator.
    * @param draft Draft JSON data object.
    * @return Empty list if no attachments are found, contents parsed otherwise.
    */
   public static List<String> getAttachments(JsonObject draft)
   {
      String attachments = draft.getString("attachments");
      if (null == attachments || attachments.isEmpty())
      {
         return Collections.emptyList();
      }
      // Splits on File.pathSeparator, e.g. "a.txt;b.pdf" gives [a.txt, b.pdf] on Windows, where it
      // is ";". The list is fixed-size.
      return Arrays.asList(attachments.split(File.pathSeparator));
   }
}
