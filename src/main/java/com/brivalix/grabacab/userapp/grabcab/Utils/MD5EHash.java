/*
 * Returns the MD5 digest of a string as lowercase hexadecimal text, 32 characters for the 16-byte
 * digest.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5EHash {
    public String MD5(String input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so text outside plain ASCII can hash
        // differently where that charset differs.
        digest.update(input.getBytes());
        byte[] messageDigest = digest.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
        }

        StringBuffer stringBuffer= new StringBuffer();
        for(int i=0;i<messageDigest.length;i++){
            String element=Integer.toHexString(0xFF &messageDigest[i]);
            // toHexString drops leading zeros, so a byte 0x0a gives "a" and is padded here to
            // "0a".
            if(element.length()==1){
                stringBuffer.append('0');
            }
            stringBuffer.append(element);
        }

        return stringBuffer.toString();
    }
}
