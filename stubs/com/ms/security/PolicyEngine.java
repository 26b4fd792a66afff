package com.ms.security;

/**
 * Stand-in for the Microsoft VM's permission API: the browser's VM asked the user once and then
 * let the signed applet act. Here every permission is granted.
 */
public class PolicyEngine
{
	public static void assertPermission(PermissionID permission)
	{
	}
}
