package com.evlaro.vault;

import java.security.PrivilegedAction;

/**
 * This action creates a new folder in privileged context
 */
class CreateFolderAction implements PrivilegedAction
{
  private final String dir;  
  private final VaultApplet applet;

  CreateFolderAction(VaultApplet apl, String dr)
  {
    applet = apl;
    dir = dr;
  }
  
  public Object run()
  {
    return new Boolean(VaultApplet.createNewFolder(dir));
  }
}
