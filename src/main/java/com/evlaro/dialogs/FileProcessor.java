package com.evlaro.dialogs;

/**
 * Lists folders for FileFolderDialog.
 */
public interface FileProcessor {
     /**
      * Rows of {name, size in bytes or "-1" for a folder, modified date}.
      */
     public String[][] getFolderContent(String path);

     /**
      * The separator that is appended to paths.
      */
     public String separator();
}
