package com.dratetro.workgroup.notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.logging.Level;
import java.util.logging.Logger;

/** An ObjectInputStream subclass that loads classes under specified context class
 * loader.
 * 
 *
 */
public class ClassLoaderObjectInputStream extends ObjectInputStream
{
	//	=====================
	//	=	D A T A 
	//	=====================		
	ClassLoader m_loader = null;	
    /** The logger of this class */
	final Logger m_logger = 
		Logger.getLogger(getClass().getName());			
	
	//	===========================
	//	=	C O N S T R U C T O R S 
	//	===========================	
    /**
     * Wrapper constructor that takes a ClassLoader for resolving classes.
     * 
     * @param loader - Class loader used to resolve classes
     * @param input - Stream we will read from
     * @throws IOException If we ever have a problem performing super()
     */
    public ClassLoaderObjectInputStream(ClassLoader loader, InputStream input) throws IOException
    {
        super(input);

        m_loader = loader;
    }		
	
	//	=====================================================
	//	=	O V E R R I D E   M E T H O D S 
	//	=====================================================		
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException
	{
		Class<?> rc = null;

		try
		{
			rc = Class.forName(desc.getName(), true, m_loader);
		}
		catch (Exception e)
		{
			m_logger.log(Level.SEVERE, "resolveClass Class.forName failed to get ObjectStreamClass class!", e);
			throw new ClassNotFoundException(desc.getName(), e);
		}

		return rc;
	}	
}
