/*
 * Reads one local folder through java.io.File and turns each entry into a row of name, size and
 * modified time for the folder dialog. separator gives the platform's path separator, so callers
 * can join paths.
 */
package com.evlaro.dialogs;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Lists folders of the local disk: folders first, then files, each by name. A path that is not a
 * readable folder gives no rows.
 */
public class LocalFileProcessor implements FileProcessor {
     /**
      * Formats each entry's modified time as a short date and short time in the default locale.
      */
     DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

     public String[][] getFolderContent(String path) {
          File folder = new File(path);
          String[] names = folder.list();
          // list() gives null for a missing path, an unreadable one or one that is not a folder.
          if (names == null) return new String[0][];
          // Sorting once, before the split, keeps both groups in name order. String order is
          // case-sensitive, so "B.txt" comes before "a.txt".
          Arrays.sort(names);
          Vector folders = new Vector();
          Vector files = new Vector();
          for (int i=0; i < names.length; i++) {
               File file = new File(folder, names[i]);
               String modified = dateFormat.format(new Date(file.lastModified()));
               if (file.isDirectory()) {
                    folders.addElement(new String[]{names[i], "-1", modified});
               } else {
                    files.addElement(new String[]{names[i], String.valueOf(file.length()), modified});
               }
          }
          // Folders take the first slots and files follow from folders.size(). With 2 folders and
          // 3 files, rows 0-1 are folders and rows 2-4 are files.
          String[][] rows = new String[folders.size()+files.size()][];
          folders.copyInto(rows);
          for (int i=0; i < files.size(); i++) rows[folders.size()+i] = (String[])files.elementAt(i);
          return rows;
     }

     public String separator() {
          return File.separator;
     }
}
