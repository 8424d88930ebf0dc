package com.dratetro.workgroup.timesync.common;

/**
 * Exception thrown by the Avid Time Synchronization Service 
 */
public class AvidTimeSynchronizationServiceException extends Exception {

   /**
    * Fixed serial version so serialized instances stay readable across builds; change it only when
    * the serialized form must stop being compatible with earlier ones.
    */
   private static final long serialVersionUID = 9116467561538181563L;

   /**
    * @see java.lang.Exception#Exception()
    */
   public AvidTimeSynchronizationServiceException() {
        super();
    }

    /**
     * @see java.lang.Exception#Exception(String message)
     */
    public AvidTimeSynchronizationServiceException(String message) {
        super(message);
    }

    /**
     * @see java.lang.Exception#Exception(Throwable cause)
     */
    public AvidTimeSynchronizationServiceException(Throwable cause) {
        super(cause);
    }

    /**
     * @see java.lang.Exception#Exception(String message, Throwable cause)
     */
    public AvidTimeSynchronizationServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
