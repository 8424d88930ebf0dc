package com.dratetro.workgroup.plugin;

import java.util.StringTokenizer;

/**
 * Version compound value.
 */
public class Version implements Comparable<Version> {

    /**
     * Components.
     */
    private int[] versionNumber;


    /**
     * Creates a new version number based on the
     * string.  Items are separated by a period.
     */
    public Version(String version) {
        if (version == null) {
            throw new NullPointerException("version");
        }

        // Empty tokens are skipped and each component is trimmed, so "1..2" and " 1 . 2 " both
        // give [1, 2]. Non-numeric components throw NumberFormatException.
        StringTokenizer tokens = new StringTokenizer(version, ".");
        versionNumber = new int[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            versionNumber[i] = Integer.parseInt(tokens.nextToken().trim());
            i++;
        }
    }


    /**
     * Creates a new instance of <code>Version</code> with the
     * four components
     * @param major major version number.
     * @param release minor version number.
     * @param servicePack service pack number.
     * @param buildNumber build number.
     */
    public Version(int major, int release,
                   int servicePack, int buildNumber) {
        this.versionNumber = new int[4];
        this.versionNumber[0] = major;
        this.versionNumber[1] = release;
        this.versionNumber[2] = servicePack;
        this.versionNumber[3] = buildNumber;
    }


    // java.lang.Object
    //
    

    public boolean equals(Object obj) {
        if (obj instanceof Version) {
            return compareTo((Version)obj) == 0;
        }
        return false;
    }


    // java.lang.Comparable
    //

    
    public int compareTo(Version version) {
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0" and "1.2" is less than
        // "1.2.1".
        int length = Math.max(version.versionNumber.length,
                              versionNumber.length);
        for (int i=0; i<length; i++) {
            int v1 = getComponent(i);
            int v2 = version.getComponent(i);
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }


    // java.lang.Object
    //

    
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < versionNumber.length; i++) {
            if( i != 0 )
                buffer.append(".");
            buffer.append(versionNumber[i]);
        }
        return buffer.toString();
    }

    
    public int hashCode() {
        int value = 0;
        for (int i=0; i<versionNumber.length; i++) {
            // Zero components contribute nothing, which keeps hashCode consistent with equals:
            // "1.2" and "1.2.0" both hash to 1 ^ (2 << 1) = 5.
            value ^= versionNumber[i] << i;
        }
        return value;
    }    


    // Private
    //


    /**
     * Returns the component in the specified index
     * position.  The value <code>0</code> is returned
     * if the component is missing.
     */
    private int getComponent(int i) {
        if (i < versionNumber.length) {
            return versionNumber[i];
        }
        return 0;
    }
}
