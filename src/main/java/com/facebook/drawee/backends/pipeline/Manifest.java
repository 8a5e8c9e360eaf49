package com.facebook.drawee.backends.pipeline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the package's custom permission name as a compile-time String constant.
     */
    public static final class permission {
		public static final String ishang = "getui.permission.GetuiService.com.imusic.ishang";
	}
}
