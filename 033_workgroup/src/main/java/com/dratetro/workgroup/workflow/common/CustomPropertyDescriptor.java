package com.dratetro.workgroup.workflow.common;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Override class for PropertyDescriptor primarily to provide public visibility for BeanInfo developers.
 *
 */
public class CustomPropertyDescriptor extends PropertyDescriptor
{
    
    /**
     * @param propertyName property name
     * @param beanClass bean class declaring the property
     * @throws IntrospectionException
     * @see java.beans.PropertyDescriptor#PropertyDescriptor(java.lang.String, java.lang.Class)
     */
    public CustomPropertyDescriptor( String propertyName, Class beanClass ) throws IntrospectionException
    {
        // Follows the bean naming convention: looks for is/get and set accessors on beanClass. A
        // missing accessor raises IntrospectionException.
        super( propertyName, beanClass );
    }
    
    /**
     * @param propertyName property name
     * @param readMethod method for get
     * @param writeMethod method for set
     * @throws IntrospectionException
     * @see java.beans.PropertyDescriptor#PropertyDescriptor(java.lang.String, java.lang.reflect.Method, java.lang.reflect.Method)
     */
    public CustomPropertyDescriptor( String propertyName, Method readMethod, Method writeMethod ) throws IntrospectionException
    {
        // Either method may be null, giving a read-only or write-only property.
        super( propertyName, readMethod, writeMethod );
        
    }
    
    /**
     * @param propertyName property name
     * @param beanClass reference class for this property
     * @param readMethodName name of the get method
     * @param writeMethodName name of the set method
     * @throws IntrospectionException
     * @see java.beans.PropertyDescriptor#PropertyDescriptor(java.lang.String, java.lang.Class, java.lang.String, java.lang.String)
     */
    public CustomPropertyDescriptor( String propertyName, Class beanClass, String readMethodName, String writeMethodName ) throws IntrospectionException
    {
        // A null method name means that accessor is absent. A named method that cannot be found
        // raises IntrospectionException.
        super( propertyName, beanClass, readMethodName, writeMethodName );
    }
}
