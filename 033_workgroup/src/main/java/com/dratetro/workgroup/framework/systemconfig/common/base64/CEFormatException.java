package com.dratetro.workgroup.framework.systemconfig.common.base64;

import java.io.IOException;

/**
 * This class extends IOException and could be thrown in
 * case of problems related to the format of the data to be encoded
 * (by BASE64Encoder) or decoded (by BASE64Decoder).
 * 
 */
public class CEFormatException extends IOException
{
        private static final long serialVersionUID = 97434063038951608L;

        /**
     * Creates the exception with a message.
     * @param s The detail message.
     */
    public CEFormatException(String s)
    {
        super(s);
    }
}
