package com.dratetro.workgroup.framework.systemconfig.common;

import com.dratetro.workgroup.framework.systemconfig.common.base64.BASE64Encoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class generate an encrypted representation of the specified password.
 * 
 */
public class PasswordEncryption
{
    /** The logger for PasswordEncryption. */
    private static final Logger s_logger = Logger.getLogger(PasswordEncryption.class.getPackage().getName());

    /**
     * Property name that allows you to disable encryption. Setting it to "false" (ignoring case)
     * disables encryption; any other value or no value leaves it enabled.
     */
    private static final String PASSWORDENCRYPTION_DISABLE = "com.dratetro.workgroup.password.encryption";
    
    /**
     * Utility class; not instantiable.
     */
    private PasswordEncryption() {};
    
    /**
     * Utility for encrypting the passed in string.
     * 
     * The string is encoded as UTF-8, digested with the SHA algorithm and the digest is
     * returned BASE64 encoded.
     * 
     * @param pwd The password to encrypt.
     * @return The encrypted password, or the password itself when encryption is disabled.
     * @throws NoSuchAlgorithmException  If the algorithm chosen is not available.
     * @throws UnsupportedEncodingException If the encoding chosen is not available.
     */
    public static String encrypt(String pwd) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        String disable = System.getProperty(PASSWORDENCRYPTION_DISABLE);
        if (disable != null && disable.equalsIgnoreCase("false"))
        {
            return pwd;
        }
        
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("SHA");  
        }
        catch (NoSuchAlgorithmException e) 
        {
            s_logger.log(Level.SEVERE, "Could not find SHA algorithm for password encryption.  Details: " + e, e);
            throw e;
        }
        
        try
        {
            digest.update(pwd.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) 
        {
            s_logger.log(Level.SEVERE, "Could not encode UTF-8 for password encryption.  Details: " + e, e);
            throw e;
        }
        byte[] hash = digest.digest();
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encodeBuffer(hash);
    }
    
}
