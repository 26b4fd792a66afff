/*
 * Lists only the directory entries of a local folder through java.io.File and returns their names
 * sorted.
 */
package com.evlaro.vault;

import com.evlaro.jfolderdialog.FileProcessor;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Lists the subfolders of a local folder, by name, for FolderDialog
 */
class VaultFileProcessor implements FileProcessor
{
  public String[] getSubfolders(String path)
  {
    File folder = new File(path);
    String[] names = folder.list();
    Vector subfolders = new Vector();

    // A null list, from a missing or unreadable path, ends the loop at once and gives an empty
    // array.
    for (int i = 0; names != null && i < names.length; i++)
    {
      if (new File(folder, names[i]).isDirectory())
        subfolders.addElement(names[i]);
    }

    String[] result = new String[subfolders.size()];
    subfolders.copyInto(result);
    // Case-sensitive String order.
    Arrays.sort(result);

    return result;
  }
}
