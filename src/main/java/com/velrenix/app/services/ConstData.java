/*
 * Holds shared constants: page sizes, three class publish states numbered 1 to 3, and three
 * command strings.
 */
package com.velrenix.app.services;

public class ConstData {
    public static  final int Application_Exit_Home = 1;
    public static final int COURSE_WARELIST_PAGE_SIZE=300;
    public static final int LIANMAI_PAGE_SIZE=200;

    public static  final int CLASS_PUBLISH_TYPE_NOT_START= 1;
    public static final int CLASS_PUBLISH_TYPE_PLAYING=2;
    public static final int CLASS_PUBLISH_TYPE_END=3;

    /**
     * These are not final, so any code can reassign them; each holds its own name as its value.
     */
    public static String ZhuBoEnableLianMai="ZhuBoEnableLianMai";
    public static String ZhuBoDisableLianMai="ZhuBoDisableLianMai";
    public static String ZhuBoCloseLianMai="ZhuBoCloseLianMai";
    
}
