package com.ms.security;

/**
 * Stand-in for the Microsoft VM's permission API: the permissions that the applet asserts.
 */
public class PermissionID
{
	public static final PermissionID FILEIO = new PermissionID();
	public static final PermissionID NETIO = new PermissionID();
	public static final PermissionID UI = new PermissionID();
}
