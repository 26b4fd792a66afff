package com.evlaro.vault;

import java.security.PrivilegedAction;

/**
 * This action downloads the listed files in privileged context
 */
class DownloadFilesAction implements PrivilegedAction
{
  private final boolean doSelectFolder;  
  private final VaultApplet applet;

  DownloadFilesAction(VaultApplet apl, boolean select)
  {
    applet = apl;
    doSelectFolder = select;
  }
  
  public Object run()
  {
    applet.downloadFiles(doSelectFolder);
    
    return null;
  }
}
