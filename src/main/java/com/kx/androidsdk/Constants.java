/*
 * Holds two distinct integer request codes, for login and buying.
 */
package com.kx.androidsdk;

public class Constants {
    public static final int REQ_CODE_LOGIN = 2001;
    public static final int REQ_CODE_BUY = 4002;

}
