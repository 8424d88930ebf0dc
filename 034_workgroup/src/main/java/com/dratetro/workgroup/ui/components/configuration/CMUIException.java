package com.dratetro.workgroup.ui.components.configuration;

/**
 *  Exception class used to report errors in CMUI
 * @deprecated
 * 
 */
@Deprecated
public class CMUIException extends Exception {

    /**
     * Default Serial Version UID
     * 
     */
    private static final long serialVersionUID = -5417318150514168231L;
    
    
    /**
     *  Default Constructor
     */
    public CMUIException() {
        
        super();
    
    }
    
    /**
     *  Construct exception with message
     * 
     * @param strMessage
     */
    public CMUIException(String strMessage) {
        
        super(strMessage);
    
    }
    
    /**
     *  Construct with a message and a nested cause
     * 
     * @param strMessage
     * @param throwableCause
     */
    public CMUIException (String strMessage, Throwable throwableCause) {
        
        super (strMessage, throwableCause);
    
    }
    

}
