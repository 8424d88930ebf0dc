package com.dratetro.workgroup.framework.systemconfig.common.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * BASE64 decoder for the output of BASE64Encoder; line breaks and other white space are skipped.
 */
public class BASE64Decoder
{
    public byte[] decodeBuffer(String b64String) throws IOException
    {
        StringBuilder sb = new StringBuilder(b64String.length());
        for (int i = 0; i < b64String.length(); i++)
        {
            char c = b64String.charAt(i);
            if (!Character.isWhitespace(c)) sb.append(c);
        }
        try
        {
            return java.util.Base64.getDecoder().decode(sb.toString());
        }
        catch (IllegalArgumentException e)
        {
            throw new CEFormatException(e.getMessage());
        }
    }

    public byte[] decodeBuffer(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
        {
            bytes.write(chunk, 0, n);
        }
        return decodeBuffer(new String(bytes.toByteArray(), StandardCharsets.US_ASCII));
    }

    public void decodeBuffer(InputStream in, OutputStream out) throws IOException
    {
        out.write(decodeBuffer(in));
    }
}
