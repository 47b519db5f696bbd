/*
 * Defines the JPUSH_MESSAGE custom permission name as a constant string.
 */
package com.galmelia.cs_home;

public final class	Manifest
		{
		public static final class	permission
				{
				public static final java.lang.String	JPUSH_MESSAGE	=	"com.galmelia.cs_home.permission.JPUSH_MESSAGE";
				}
		}
