package com.velrenix.app.bean;

/**
 * The password-entry reply; nothing in it is read.
 */
public class DialogDataBean {
}
