/*
 * Hashes a string with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as 64 lowercase
 * hex characters. When SharedPreferencesUtil.isDevelopOrCheck returns true, it first logs the raw
 * input.
 */
package com.velrenix.app.encrypt;

import android.util.Log;

import com.velrenix.app.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptHelper {
    static final String TAG = "__my__";
    public static String bytes2HexString(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<bytes.length; i++) {
            // "%02x" pads to two digits and prints negative bytes unsigned: 0x0a gives "0a" and
            // byte -1 gives "ff".
            sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }
    public static String getSHA256(String value) {

        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            Log.d(TAG, "getSHA256: " + value );
        }

        try{
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // A null value throws here from getBytes; it is not caught by the handlers below.
            messageDigest.update(value.getBytes("utf-8"));
            byte[] mdBytes = messageDigest.digest();
            return bytes2HexString(mdBytes);
        }catch(NoSuchAlgorithmException e){
            Log.e(TAG, "getSHA256: ",null );
        }catch(UnsupportedEncodingException e2){
            Log.e(TAG, "getSHA256: ",null );
        }
        // Reached only when an exception is caught, so callers get an empty string instead of a
        // hash.
        return "";
    }
}
