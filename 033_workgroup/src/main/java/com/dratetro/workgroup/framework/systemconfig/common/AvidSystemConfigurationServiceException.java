package com.dratetro.workgroup.framework.systemconfig.common;

/**
 * An exception for use throughout the SystemConfigurationService.
 *
 */
public class AvidSystemConfigurationServiceException extends Exception
{
        private static final long serialVersionUID = -6931460575979859710L;

        /**
         * <p>
         * Base Constructor
         * </p>
         */
        public AvidSystemConfigurationServiceException()
        {
                super();
        }

        /**
         * <p>
         * Constructor taking a message
         * </p>
         * @param message
         *            -The detail message.
         */
        public AvidSystemConfigurationServiceException( String message )
        {
                super( message );
        }

        /**
         * <p>
         * Constructor taking a throwable object
         * </p>
         * @param e
         *            -The underlying cause.
         */
        public AvidSystemConfigurationServiceException( Throwable e )
        {
                super( e );
        }

        /**
         * <p>
         * Constructor taking a message and a throwable object
         * </p>
         * @param message
         *            -The detail message.
         * @param e
         *            -The underlying cause.
         */
        public AvidSystemConfigurationServiceException( String message, Throwable e )
        {
                super( message, e );
        }
}
