package com.dratetro.workgroup.framework.systemconfig.common.base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper methods for converting files and byte chunks to and from BASE64, using
 * the classes BASE64Decoder and BASE64Encoder.
 * 
 */
public class Base64
{
    /**
     * Default constructor.
     */
    public Base64()
    {
    }

    /**
     * Getting the name of this object.
     * @return This object's name.
     */
    public String objectName()
    {
        return "[Base64 object]";
    }

    /**
     * Transforming BASE64 file to a file.
     * @param inputFile The input file that is in BASE64.
     * @param outputFile The output file that is to be transformed from a BASE64 to a regular file.
     * @exception FileNotFoundException Failed to find the specified file.
     * @exception IOException Failed to find the specified file.
     * @exception CEFormatException Failed to manipulate the format of the specified file.
     */
    public void convertBase64FileToFile(String inputFile, String outputFile) throws FileNotFoundException, IOException,
                                                                                   CEFormatException
    {
        BASE64Decoder decoder = new BASE64Decoder();

        try (FileInputStream fis = new FileInputStream(inputFile);
             FileOutputStream fos = new FileOutputStream(outputFile))
        {
            decoder.decodeBuffer(fis, fos);
        }
    }

    /**
     * Transforming a file to a BASE64 file.
     * @param inputFile The regular file that is to be transformed into a BASE64 file.
     * @param outputFile The output file that in BASE64.
     * @exception FileNotFoundException Failed to find the specified file.
     * @exception IOException IO problem with the specifed file.
     * @exception CEFormatException Failed to manipulate the specified file.
     */
    public void convertFileToBase64File(String inputFile, String outputFile) throws FileNotFoundException, IOException,
                                                                                   CEFormatException
    {
        BASE64Encoder encoder = new BASE64Encoder();

        try (FileInputStream fis = new FileInputStream(inputFile);
             FileOutputStream fos = new FileOutputStream(outputFile))
        {
            encoder.encodeBuffer(fis, fos);
        }
    }

    /**
     * Transforming a file into a BASE64 chunk.
     * @param inputFile The specified file.
     * @return The file in BASE64 format.
     * @exception FileNotFoundException Failed to find the specified file.
     * @exception IOException Failed to find the specified file.
     * @exception CEFormatException Failed to manipulate the format of the specified file.
     */
    public char[] convertFileToBase64Chunk(String inputFile) throws FileNotFoundException, CEFormatException,
                                                                    IOException
    {
        BASE64Encoder encoder = new BASE64Encoder();

        FileInputStream fis = new FileInputStream(inputFile);

        byte[] chunk = fis.readAllBytes();
        String b64String = encoder.encodeBuffer(chunk);

        fis.close();

        return b64String.toCharArray();
    }

    /**
     * Transforming a regular chunk into Base64 chunk.
     * @param chunk A regular chunk.
     * @return The BASE64 chunk.
     */
    public char[] convertChunkToBase64Chunk(byte[] chunk)
    {
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encodeBuffer(chunk).toCharArray();
    }

    /**
     * Transforming a regular chunk into a Base64 file.
     * @param chunk A regular chunk.
     * @param outputFile The output file that is in BASE64.
     * @exception IOException Failed to write the specified file.
     */
    public void convertChunkToBase64File(byte[] chunk, String outputFile) throws IOException
    {
        BASE64Encoder encoder = new BASE64Encoder();

        FileOutputStream fos = new FileOutputStream(outputFile);
        encoder.encodeBuffer(chunk, fos);

        fos.close();
    }

    /**
     * Transforming a file that is in BASE64 into a chunk.
     * @param inputFile An input file that is in BASE64.
     * @return The chunk containing the decoded BASE64 data.
     * @exception FileNotFoundException Failed to find the specified file.
     * @exception IOException IO problem with the specifed file.
     */
    public byte[] convertBase64FileToChunk(String inputFile) throws FileNotFoundException, IOException
    {
        BASE64Decoder decoder = new BASE64Decoder();

        FileInputStream fis = new FileInputStream(inputFile);
        byte[] buffer;
        try
        {
            buffer = decoder.decodeBuffer(fis);
        }
        finally
        {
            fis.close();
        }

        return buffer;
    }

    /**
     * Transforming a Base64 chunk to file.
     * @param b64String An input BASE64 coded chunk.
     * @param outputFile The output file.
     * @exception CEFormatException Failed to manipulate the specified chunk and format.
     * @exception IOException Failed to write the specified file.
     */
    public void convertBase64ChunkToFile(String b64String, String outputFile) throws CEFormatException, IOException
    {
        BASE64Decoder decoder = new BASE64Decoder();

        byte[] buffer = decoder.decodeBuffer(b64String);
        FileOutputStream fos = new FileOutputStream(outputFile);
        fos.write(buffer);

        fos.close();
    }

    /**
     * Transforming a Base64 chunk into a chunk.
     * @param b64String An input BASE64 coded chunk.
     * @return The output chunk
     * @exception CEFormatException Failed to manipulate the specified chunk and format.
     * @exception IOException Failed to decode the specified chunk.
     */
    public byte[] convertBase64ChunkToChunk(String b64String) throws CEFormatException, IOException
    {
        BASE64Decoder decoder = new BASE64Decoder();
        return (decoder.decodeBuffer(b64String));
    }
}
