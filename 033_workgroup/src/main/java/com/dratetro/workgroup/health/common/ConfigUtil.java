package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.configuration.ConfigurationPropertyNotFoundException;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A utility class which supplies static methods to configurators.
 * These utilities are used to read configurable properties and to set text field, text area and check box values from them.
 *  
 */
public final class ConfigUtil {
    /**
     * The private constructor.
     *
     */
    private ConfigUtil() {
    }

    /**
     * Gets the value of a floating point change for a given property name and returns the new float value. This throws an 
     * exception on not found.
     * 
     * @param config the configuration object from which the change values will be retrieved
     * @param propertyName the name of the health property whose new float value is required
     * @return the new float value for the health parameter
     * @throws ConfigurationPropertyNotFoundException
     */
    public static float getConfigurationChangeFloat(IConfigurationObject config, String propertyName) throws ConfigurationPropertyNotFoundException {
        // A missing property throws instead of yielding a default. The text-field setters below
        // differ: they fill in "0.0", "0" or "" instead. A null config throws NullPointerException
        // in every method of this class.
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty == null) {
            throw new ConfigurationPropertyNotFoundException(propertyName);
        }
        // Converting the value to a float is left to the property object.
        return newProperty.floatValue();
    }

    /**
     * Gets the value of an integer change for a given property name and returns the new int value. This throws an exception on not found.
     * 
     * @param config the configuration object from which the change values will be retrieved
     * @param propertyName the name of the health property whose new int value is required
     * @return the new int value for the health parameter
     * @throws ConfigurationPropertyNotFoundException
     */
    public static int getConfigurationChangeInt(IConfigurationObject config, String propertyName) throws ConfigurationPropertyNotFoundException {
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty == null) {
            throw new ConfigurationPropertyNotFoundException(propertyName);
        }
        return newProperty.intValue();
    }

    /**
     * Gets the value of a string change for a given property name and returns the new string value. This throws an exception on not found.
     * 
     * @param config the configuration object from which the change values will be retrieved
     * @param propertyName the name of the health property whose new string value is required
     * @return the new string value for the health parameter
     * @throws ConfigurationPropertyNotFoundException
     */
    public static String getConfigurationChangeString(IConfigurationObject config, String propertyName) throws ConfigurationPropertyNotFoundException {
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty == null) {
            throw new ConfigurationPropertyNotFoundException(propertyName);
        }
        return newProperty.stringValue();
    }
    
    /**
     * Gets the value of a property as a string via toString for a given property name. This throws an exception on not found.
     * 
     * @param config the configuration object from which the change values will be retrieved
     * @param propertyName the name of the health property whose value is required
     * @return the String value for the health parameter
     * @throws ConfigurationPropertyNotFoundException
     */
    public static String getConfigurationChangeToString(IConfigurationObject config, String propertyName) throws ConfigurationPropertyNotFoundException {
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty == null) {
            throw new ConfigurationPropertyNotFoundException(propertyName);
        }
        // toString works for any stored value type, but a null value throws NullPointerException.
        return newProperty.getValue().toString();
    }
    
    /**
     * Gets the value of a boolean change for a given property name and returns the new boolean value. This throws an exception on not found.
     * 
     * @param config the configuration object from which the change values will be retrieved
     * @param propertyName the name of the health property whose new boolean value is required
     * @return the new boolean value for the health parameter
     * @throws ConfigurationPropertyNotFoundException
     */
    public static boolean getConfigurationChangeBool(IConfigurationObject config, String propertyName) throws ConfigurationPropertyNotFoundException {
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty == null) {
            throw new ConfigurationPropertyNotFoundException(propertyName);
        }
        // Because a missing property throws, callers never get false by default.
        return newProperty.boolValue();
    }

    /**
     * Updates a textField with configuration property data. This takes the float as the input type.
     * 
     * @param configTextField the field which will be modified (or set to 0.0 if the property is null)
     * @param propertyName the name of the property
     * @param config the configuration object which stores the updated properties after changes in the dialogue
     */
    public static void setTextFieldWithFloatProperty(JTextField configTextField, String propertyName, IConfigurationObject config) {

        // get the new property value for the parameter and set it into the text box.
        IConfigurationProperty newProperty = config.getProperty(propertyName);

        // The stored value must be a Float. Any other type fails the cast with ClassCastException,
        // and a null value throws NullPointerException at toString.
        if (newProperty != null) {
            // cast as a float
            Float newFloatValue = ((Float) newProperty.getValue());
            configTextField.setText(newFloatValue.toString());
        }
        // not found: default to 0.0
        else {
            // A missing property shows "0.0", the text form of a float zero.
            configTextField.setText("0.0");
        }
    }

    /**
     * Updates a textField with configuration property data. This takes the int as the input type.
     * 
     * @param configTextField the field which will be modified (or set to 0 if the property is null)
     * @param propertyName the name of the property
     * @param config the configuration object which stores the updated properties after changes in the dialogue
     */
    public static void setTextFieldWithIntProperty(JTextField configTextField, String propertyName, IConfigurationObject config) {

        // get the new property value for the parameter and set it into the text box.
        IConfigurationProperty newProperty = config.getProperty(propertyName);

        // The stored value must be an Integer. Another type throws ClassCastException, and a null
        // value throws NullPointerException.
        if (newProperty != null) {
            // cast as an int
            Integer newIntValue = (Integer) (newProperty.getValue());
            configTextField.setText(newIntValue.toString());
        }
        // not found: set text value to 0
        else {
            configTextField.setText("0");
        }
    }

    /**
     * Updates a textField with configuration property data. This takes the String as the input type.
     * 
     * @param configTextField the field which will be modified (or set to zero length if the property is null)
     * @param propertyName the name of the property
     * @param config the configuration object which stores the updated properties after changes in the dialogue
     */
    public static void setTextFieldWithStrProperty(JTextField configTextField, String propertyName, IConfigurationObject config) {

        // get the new property value for the parameter and set it into the text box.
        IConfigurationProperty newProperty = config.getProperty(propertyName);

        // The stored value must be a String or null. Any other type throws ClassCastException.
        if (newProperty != null) {
            // cast as an String
            String newStringValue = (String) (newProperty.getValue());
            configTextField.setText(newStringValue);
        }
        // not found: set text value to empty string
        else {
            configTextField.setText("");
        }
    }

    /**
     * Updates a textArea with configuration property data. This takes the String as the input type.
     * 
     * @param configTextArea the field which will be modified (or set to zero length if the property is null)
     * @param propertyName the name of the property
     * @param config the configuration object which stores the updated properties after changes in the dialogue
     */
    public static void setTextAreaWithStrProperty(JTextArea configTextArea, String propertyName, IConfigurationObject config) {

        // get the new property value for the parameter and set it into the text box.
        IConfigurationProperty newProperty = config.getProperty(propertyName);

        // The same rules apply as for the text field: the value must be a String or null.
        if (newProperty != null) {
            // cast as an String
            String newStringValue = (String) (newProperty.getValue());
            configTextArea.setText(newStringValue);
        }
        // not found: set text value to empty string
        else {
            configTextArea.setText("");
        }
    }

    /**
     * Sets a checkBox dynamically with a configuration property data. This takes the boolean as the input type.
     * 
     * @param configCheckBox the checkBox box which will be modified
     * @param propertyName the name of the property
     * @param config the configuration object which stores the updated properties after changes in the dialogue
     * @return a boolean whether enabled or not
     */
    public static boolean setCheckBoxWithBoolProperty(JCheckBox configCheckBox, String propertyName, IConfigurationObject config) {

        // get the new property value for the parameter and set it into the checkbox
        boolean enabled = false;
        // A missing property leaves the box unchecked, and the returned flag always matches what
        // the box now shows. A stored value must be a Boolean. A null value throws
        // NullPointerException.
        IConfigurationProperty newProperty = config.getProperty(propertyName);
        if (newProperty != null) {
            enabled = ((Boolean) newProperty.getValue()).booleanValue();
            configCheckBox.setSelected(enabled);
        } else {
            configCheckBox.setSelected(enabled);
        }
        return enabled;
    }
}
