/* Stand-in for the media-indexer client API (UMMDException). */
package com.dratetro.ummd;

public class UMMDException extends Exception {
    public UMMDException(String message) {
        super(message);
    }
}
