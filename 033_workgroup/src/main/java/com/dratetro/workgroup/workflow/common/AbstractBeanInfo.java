package com.dratetro.workgroup.workflow.common;

import fluximpl.ActionImplBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBeanInfo extends ActionImplBeanInfo
{
    private static final Logger s_logger = Logger.getLogger( AbstractBeanInfo.class.getPackage().getName() );
    
    // Images
    protected Image smallImage;
    protected Image bigImage;
    /**
     * This initializer runs before either constructor body and before subclass fields are set, so
     * getDescribingClass must not rely on subclass instance state. With the descriptor-taking
     * constructor, this value is then replaced.
     */
    protected BeanDescriptor bd = new BeanDescriptor(this.getDescribingClass());

    /**
     * Uses the given descriptor as is; display name, description and category are not applied.
     */
    public AbstractBeanInfo(BeanDescriptor bdIn)
    {
    	this.bd = bdIn;
    }
    
    public AbstractBeanInfo()
    {
        // getName, getDescription and getCategory are called during super construction, so
        // subclass fields are still unset here as well.
        bd.setDisplayName( this.getName() );
        bd.setShortDescription( this.getDescription() );

        setCategory(this.bd, this.getCategory());
        
    }

    public BeanDescriptor getBeanDescriptor()
    {
        try
        {
            s_logger.finest( "BeanInfo returning BeanDescriptor [" + bd.toString() + "]" );
            return bd;
        }
        catch( Throwable t )
        {
            s_logger.log( Level.SEVERE, "Error in getBeanDescriptor.  Details: " + t, t );
            return null;
        }
    }
    
    /**
     * Only the 16x16 and 32x32 colour kinds have images; every other kind returns null.
     */
    public Image getIcon( int iconKind )
    {
        try
        {
            if( iconKind == BeanInfo.ICON_COLOR_16x16 )
                return getSmallImage();
            
            if( iconKind == BeanInfo.ICON_COLOR_32x32 )
                return getBigImage();
            
            return null;
        }
        catch( Throwable t )
        {
            s_logger.log( Level.SEVERE, "Error in getIcon.  Details: " + t, t );
            return null;
        }
    }
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Base descriptors come first, then custom ones. For example, 3 base and 2 custom give an
        // array of 5 with the custom ones at indexes 3 and 4.
        PropertyDescriptor[] base = super.getPropertyDescriptors();
        
        try
        {
            s_logger.finest( "BeanInfo returning property descriptors" );
            
            Vector v = new Vector();
            v = getCustomPropertyDescriptors( v );
            
            // With no base descriptors, the custom vector is converted directly. A
            // non-PropertyDescriptor element makes toArray throw, and the outer catch then returns
            // base.
            if( null == base || 0 == base.length )
                return (PropertyDescriptor[]) v.toArray( new PropertyDescriptor[ v.size() ] );
           
            PropertyDescriptor[] toReturn = new PropertyDescriptor[ base.length + v.size() ];
            for( int i=0; i<base.length; i++ )
                toReturn[ i ] = base[ i ];
                
            for( int i=0; i<v.size(); i++ )
            {
                try
                {
                    // A non-PropertyDescriptor entry is logged and its slot is left null. The
                    // array is not shortened.
                    toReturn[ base.length + i ] = (PropertyDescriptor) v.get( i );
                }
                catch( Throwable t )
                {
                    s_logger.log( Level.WARNING, "Found invalid property descriptor.  Not a PropertyDescriptor object type.  Details: " + t, t );
                }
            }

            return toReturn;
        }
        catch( Throwable t )
        {
            s_logger.log( Level.SEVERE, "Error in getPropertyDescriptors.  Details: " + t, t );
            // On any failure, only the inherited descriptors are returned.
            return base;
        }
    }
    
    public Image getSmallImage()
    {
        s_logger.finest( "BeanInfo returning small image" );
        
        // Loaded lazily and cached. A subclass can preset smallImage to override the default. If
        // loading yields null, the load is tried again on every call.
        if( null == smallImage )
        {
            smallImage = loadImage("/com/dratetro/workgroup/rulesengine/common/resources/images/default_small.png");            
        }
        return smallImage;
    }

    public Image getBigImage()
    {
        s_logger.finest( "BeanInfo returning big image" );
        
        // Same lazy caching as the small image.
        if( null == bigImage )
        {
            bigImage = loadImage("/com/dratetro/workgroup/rulesengine/common/resources/images/default_big.png");            
        }
        return bigImage;
    }
    
    /** 
     * Obtain a human-readable string describing the Action or Trigger object.  
     * @return String that is the readable name of the object
     */
    public abstract String getName();
    
    /** 
     * Obtain a human-readable string describing the Action or Trigger object.  
     * @return String that is the description of the object
     */
    public abstract String getDescription();
    
    /**
     * Gets the Class described by this BeanInfo; used to build the default BeanDescriptor.
     * @return the described class
     */
    public abstract Class getDescribingClass();
    
    /**
     * The Workflow Developer can override the default to get the object
     * into a better category for CoNfidence.
     * @return Category - String
     */
    public String getCategory()
    {
        // Null means no category is set by default.
        return null;
    }
    
    /**
     * Method to retrieve custom property descriptors if necessary.  Custom property
     * descriptors should be added to the vector.  Do not remove them from the vector.
     * @param v Vector of custom property descriptors.
     * @return Vector of updated custom property descriptors.
     */
    public abstract Vector getCustomPropertyDescriptors( Vector v );

}
