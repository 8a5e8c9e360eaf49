/*
 * Holds the custom push permission name as a string constant for code.
 */
package com.fenberen.ishang;

public final class Manifest {
    public static final class permission {
        /**
         * 此权限用于个推推送
         */
        public static final String ishang="getui.permission.GetuiService.com.imusic.ishang";
    }
}
