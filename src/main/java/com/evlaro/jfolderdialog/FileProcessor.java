package com.evlaro.jfolderdialog;

/**
 * Lists the subfolders that the folder tree shows.
 */
public interface FileProcessor {

   /**
    * The names of the folder's subfolders; none when it has none or cannot be read.
    */
   String[] getSubfolders(String path);
}
