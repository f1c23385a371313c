/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.velrenix.app.bean;

public class TransferBean {
}
