package com.dratetro.workgroup.framework.systemconfig.common.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * BASE64 encoder: lines of at most 76 characters (57 bytes), each one ended by a newline.
 */
public class BASE64Encoder
{
    private static final int BYTES_PER_LINE = 57;

    public String encodeBuffer(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i += BYTES_PER_LINE)
        {
            int end = Math.min(buffer.length, i + BYTES_PER_LINE);
            byte[] line = new byte[end - i];
            System.arraycopy(buffer, i, line, 0, line.length);
            sb.append(java.util.Base64.getEncoder().encodeToString(line)).append('\n');
        }
        return sb.toString();
    }

    public void encodeBuffer(byte[] buffer, OutputStream out) throws IOException
    {
        out.write(encodeBuffer(buffer).getBytes(StandardCharsets.US_ASCII));
    }

    public void encodeBuffer(InputStream in, OutputStream out) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
        {
            bytes.write(chunk, 0, n);
        }
        encodeBuffer(bytes.toByteArray(), out);
    }
}
