/* Stand-in for the media-indexer client API (NonstandardRateException): a rate the index cannot represent. */
package com.dratetro.ummd;

public class NonstandardRateException extends Exception {
    public NonstandardRateException(String message) {
        super(message);
    }
}
