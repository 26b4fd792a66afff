package com.evlaro.vault;

import java.security.PrivilegedAction;

/**
 * This action sets the working directory in privileged context
 */
class SetWorkingDirAction implements PrivilegedAction
{
  private final String dir;
  private final VaultApplet applet;

  SetWorkingDirAction(VaultApplet apl, String dr)
  {
    applet = apl;
    dir = dr;
  }
  
  public Object run()
  {
    return new Boolean(applet.setWorkingDir_int(dir));
  }
}
