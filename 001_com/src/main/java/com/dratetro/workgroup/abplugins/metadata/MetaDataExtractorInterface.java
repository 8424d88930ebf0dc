/*
 * Declares the metadata operations callers use and the integer error codes those operations
 * return, which getErrorString turns into text. MetaDataExtractor implements it.
 */
package com.dratetro.workgroup.abplugins.metadata;

import java.io.IOException;

public interface MetaDataExtractorInterface {

    // Error codes
    public static final int NoError = 0;
    /**
     * Codes run 0 through 5 with no gaps, matching the index range that
     * MetaDataExtractor.getErrorString looks up; any other value is reported as unknown.
     */
    public static final int InputFileError = 1;
    public static final int MobIDNotFound = 2;
    public static final int outPutFileError = 3;
    public static final int incorrectInput = 4;
    public static final int GHError = 5;

    public String getXML(String name, String outdir );

	public int editMobsMetadata( String file, String umid, String[] fields, String[] new_values,
	                             String[] annotations, String[] postions, String outname);

	public int cloneMobs(String srcFile, String[] umids, String outname);

	public int dupMob(String srcFile, String mobid, String outname, String outmobid, String outdir);

	public void createSubClip(String name, String subClipMobId, String cutClipMobId,
	                          long start, long duration, String[] infoStringsOut) throws IOException;

    /** Translates a MetaDataExtractor error code into a human-readable form. */
    public String getErrorString(int code);
    
}
