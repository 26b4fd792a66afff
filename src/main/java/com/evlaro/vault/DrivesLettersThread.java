/*
 * Fills the shared letters vector, while holding its lock, with each existing root from A:\ to
 * Z:\, refreshing the vault after every probe. If none exist, File.listRoots paths are added
 * instead. It then refreshes once more and hides the wait indicator.
 */
package com.evlaro.vault;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.File;
import java.util.Vector;

class DrivesLettersThread extends Thread {

   Vector      letters;

   VaultApplet vault;

   public DrivesLettersThread(Vector v, VaultApplet vault) {
      this.letters = v;
      this.vault = vault;
   }

   public void run() {
      // Asserts file I/O permission before the File probes.
      PolicyEngine.assertPermission(PermissionID.FILEIO);
      synchronized (letters) {
         for (int i = 'A'; i <= 'Z'; i++) {
            String root = String.valueOf((char) i) + ":\\";
            if ((new File(root)).exists())
               letters.addElement(root);
            vault.refreshLetters();
         }
         // Where no drive letter exists, the file-system roots stand in for them.
         if (letters.isEmpty()) {
            File[] roots = File.listRoots();
            for (int i = 0; i < roots.length; i++)
               letters.addElement(roots[i].getPath());
         }
         vault.refreshLetters();
         vault.showWait(false);
      }

   }
}
