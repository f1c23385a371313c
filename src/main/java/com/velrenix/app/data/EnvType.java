/*
 * Integer codes for three deployment environments, numbered one to three.
 */
package com.velrenix.app.data;

public class EnvType {
    public static final int DEVELOP = 1;
    public static final int CHECK = 2;
    public static final int PRODUCT = 3;
}
