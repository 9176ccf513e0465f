/*
 * Computes MD5 digests and renders them as lowercase hexadecimal. The three crypt overloads take a
 * string, a byte array or a stream, feed the bytes to a MessageDigest and pass the 16-byte result
 * to hashByteToMD5, giving 32 characters.
 */
package com.sytalix.android.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	
    public static String crypt(String s_string) throws NoSuchAlgorithmException{
        // Null or empty input returns an empty string instead of a digest.
        if(s_string == null || s_string.length() == 0) {
            return "";
        }
    	
        MessageDigest l_Digest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // encoding.
        l_Digest.update(s_string.getBytes());
    	
        byte[] l_byte = l_Digest.digest();
    	
        return hashByteToMD5(l_byte);
    }
    
	public static String crypt(byte[] b_byte_digest) throws NoSuchAlgorithmException{
	    if(b_byte_digest == null || b_byte_digest.length == 0) {
	        return "";
	    }
		
	    MessageDigest lb_Digest = MessageDigest.getInstance("MD5");
		
	    byte[] l_byte = lb_Digest.digest(b_byte_digest);
		
	    return hashByteToMD5(l_byte);
	}
    
	public static String crypt(InputStream s_is) throws NoSuchAlgorithmException, IOException{
        // Unlike the other overloads, empty input throws here; available() reporting 0 counts as
        // empty.
        if(s_is == null || s_is.available() == 0) {
            throw new IllegalArgumentException("InputStream can't be null or zero length.");
        }
        
        MessageDigest l_Digest = MessageDigest.getInstance("MD5");
        
        try{
        	byte[] buffer = new byte[4096];
        	int len = -1;
        	while( (len = s_is.read(buffer, 0, buffer.length)) >= 0) {
        		l_Digest.update(buffer, 0, len);
        	}
        } catch (IOException e) {
        	throw e;
        } finally {
        	if(s_is != null) {
        		try{
        			s_is.close();
        		}catch(IOException x){}
        	}
        }
        
        byte[] l_byte = l_Digest.digest();
    	
        return hashByteToMD5(l_byte);		
	}
	
    private static String hashByteToMD5(byte[] b_byte) {
        StringBuffer l_buff = new StringBuffer();
    	
        for(int i = 0; i < b_byte.length; i++) {
        	// Bytes below 0x10 get a leading zero so every byte maps to two hex digits, e.g. 0x0a
        	// becomes "0a", not "a".
        	if( (b_byte[i] & 0xff) < 0x10){
        		l_buff.append("0" + Integer.toHexString(b_byte[i] & 0xff) );
        	} else {
        		l_buff.append(Integer.toHexString(b_byte[i] & 0xff));
        	}
        }
    	
        return l_buff.toString();
    }
}
