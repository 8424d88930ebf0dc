package com.dratetro.workgroup.jndi;

import com.dratetro.workgroup.jndi.ServiceTemplateParser.StringServiceTemplate.StringServiceAttribute;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.NotThreadSafe;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.entry.AbstractEntry;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A parser that converts strings into Jini Lookup Service {@link net.jini.core.lookup.ServiceTemplate
 * ServiceTemplate}s.
 * 
 * The general approach of this parser is to convert a template string into a {@link StringServiceTemplate}, which
 * simplifies the representation of the template, e.g. keeping the service ID as a string (or null if there isn't
 * one), and service types as an array of class names as strings. The string template can then be 'post-parsed' to
 * convert the template strings into the equivalent Jini objects.
 */
public class ServiceTemplateParser {

    /**
     * Anchored at both ends. serviceID and classes may be empty, and everything after
     * "/attributes=" is one group handed to preParseAttrs. '$' is allowed so nested class names
     * pass.
     */
    private static final Pattern TEMPLATE_PATTERN = Pattern
            .compile("^jini:serviceID=([a-fA-F0-9-]*)/classes=([\\w\\.\\$,]*)/attributes=(.*)$");
    /**
     * The trailing ".*" lets matches() accept the rest of the text, so group 1 is only the leading
     * token.
     */
    private static final Pattern CLASS_PATTERN = Pattern.compile("^([\\w\\.\\$]+).*");
    private static final Pattern FIELD_PATTERN = Pattern.compile("^([\\w\\$]+).*");
    /**
     * A value runs up to the first ',' or ')', so it cannot contain either character. An empty
     * value is allowed.
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile("^([^,)]*).*");

    /**
     * Check if a string is a likely Service template.
     * 
     * @param aTemplateString the string to test
     * 
     * @return true if the string is likely to be a template string
     */
    public static boolean isLikely(final @NonNull String aTemplateString) {
        // This checks only the outer shape. The attributes part matches anything, so true does not
        // mean preParse will succeed.
        return TEMPLATE_PATTERN.matcher(aTemplateString).matches();
    }

    /**
     * Parse the service template string into a two-layer template format that is non-suitable for queries, but
     * retains a readable printable format.
     * <p>
     * No classes are loaded at this stage.
     * <p>
     * Template strings have a simple format, e.g.:
     * 
     * <pre>
     * jini:serviceID=/classes=com.dratetro.cds.foo.bar.CdsApplicationService,com.foo.bar/attributes=ToolKitService(role=Admin),Name(name=xeeXBoject)
     * </pre>
     * Template strings are processed into a simple tree of strings, e.g.:
     * <ul>
     * <li>serviceID: string or null</li>
     * <li>classes: array of one or more strings, or null</li>
     * <li>attributes: array of one or more attributes, or null
     * <ul>
     * <li>attribute string</li>
     * <ul>
     * <li>class name : string</li>
     * <li>field name : string</li>
     * <li>field value : string</li>
     * </ul>
     * </li>
     * </ul>
     * </li>
     * </ul>
     * 
     * 
     * @param aTemplateString a template string
     * 
     * @return a template tree with just strings
     * 
     * @throws IllegalArgumentException if the string can not be parsed due to syntax errors.
     *             <p>
     *             While this method checks basic syntax, classes do <b>not</b> need to exist at this point.
     * 
     * @see #postParse(StringServiceTemplate)
     */
    public static @NonNull StringServiceTemplate preParse(final @NonNull String aTemplateString) {
        final Matcher mainmatcher = TEMPLATE_PATTERN.matcher(aTemplateString);
        if (!mainmatcher.matches()) {
            throw new IllegalArgumentException("name doesn't match the service template pattern: " + aTemplateString);
        }

        String sid;
        sid = mainmatcher.group(1);
        // Empty groups become null rather than empty values.
        // "jini:serviceID=/classes=/attributes=" gives a template with all three parts null.
        if ("".equals(sid)) {
            sid = null;
        }
        String[] classes;
        String strClasses = mainmatcher.group(2);
        if ("".equals(strClasses)) {
            classes = null;
        } else {
            // String.split drops trailing empty strings. "a.B," gives one name, and "," gives an
            // empty array rather than null. "a,,b" keeps an empty name, which only fails in
            // postParse.
            classes = strClasses.split(",");
        }
        StringServiceAttribute[] attributes;
        String strAttrs = mainmatcher.group(3);
        if ("".equals(strAttrs)) {
            attributes = null;
        } else {
            attributes = preParseAttrs(strAttrs);
        }

        return new StringServiceTemplate(sid, classes, attributes);
    }

    /**
     * Splits the attributes text into Class(field=value) items separated by ','. It throws
     * IllegalArgumentException at the first syntax error, and keeps the items in textual order.
     */
    private static StringServiceAttribute[] preParseAttrs(final @NonNull String attrsString) {
        final List<StringServiceAttribute> attributes = new ArrayList<StringServiceAttribute>();

        final int endOffset = attrsString.length();
        int cursor = 0;
        while (true) {
            cursor = preParseAttr(attrsString, cursor, attributes);
            // cursor sits just past an attribute's ')'. A trailing comma, as in "A(),", advances
            // to the end, and the next preParseAttr call then fails for lack of a class name.
            if (cursor == endOffset) {
                break;
            }

            if (',' == attrsString.charAt(cursor)) {
                ++cursor;
            } else {
                throw new IllegalArgumentException("attribute does not contain ',' at character " + cursor + ": "
                        + attrsString);
            }
        }
        return attributes.toArray(new StringServiceAttribute[attributes.size()]);
    }

    /**
     * Parses one attribute starting at offset, appends it to attributes and returns the index just
     * after its ')'.
     */
    private static int preParseAttr(final @NonNull String attrString, final int offset,
            final @NonNull List<StringServiceAttribute> attributes) {
        int cursor = offset;

        final Matcher classmatcher = CLASS_PATTERN.matcher(attrString.substring(cursor));
        if (!classmatcher.matches()) {
            // Offsets in these messages count from the start of the attributes text, not from the
            // start of the whole template.
            throw new IllegalArgumentException("attribute does not start with a class name at character " + cursor
                    + ": " + attrString);
        }
        final StringServiceAttribute attribute = new StringServiceAttribute(classmatcher.group(1));
        // Group 1 is a prefix of the substring, so its length is exactly the number of characters
        // consumed. The greedy name stops at the first character that is not a word character, '.'
        // or '$'.
        cursor += attribute.m_className.length();

        // Opening bracket
        if (cursor < attrString.length() && '(' == attrString.charAt(cursor)) {
            ++cursor;
        } else {
            throw new IllegalArgumentException("attribute does not contain '(' at character " + cursor + ": "
                    + attrString);
        }

        // Reads name=value pairs until a ')' is found at the cursor.
        STATEMACHINE: while (true) {
            if (cursor < attrString.length() && ')' == attrString.charAt(cursor)) {
                // Closing bracket
                ++cursor;
                break STATEMACHINE;
            }

            final Matcher fieldmatcher = FIELD_PATTERN.matcher(attrString.substring(cursor));
            if (!fieldmatcher.matches()) {
                throw new IllegalArgumentException("attribute does not start with a field name at character " + cursor
                        + ": " + attrString);
            }
            final String fieldname = fieldmatcher.group(1);
            cursor += fieldname.length();

            // Check for assignment
            if (cursor < attrString.length() && '=' == attrString.charAt(cursor)) {
                ++cursor;
            } else {
                throw new IllegalArgumentException("attribute does not contain '=' at character " + cursor + ": "
                        + attrString);
            }

            final Matcher valuematcher = VALUE_PATTERN.matcher(attrString.substring(cursor));
            if (!valuematcher.matches()) {
                throw new IllegalArgumentException("attribute value is invalid at character " + cursor + ": "
                        + attrString);
            }
            final String fieldvalue = valuematcher.group(1);
            cursor += fieldvalue.length();

            // Field separator
            if (cursor < attrString.length() && ',' == attrString.charAt(cursor)) {
                ++cursor;
            }

            // put replaces any earlier value stored under the same field name.
            attribute.m_fields.put(fieldname, fieldvalue);
        }

        attributes.add(attribute);

        return cursor;
    }

    /**
     * Post-process a string service template to produce an active service template.
     * <p>
     * This is where class loading will occur, and the template will create {@link Entry}s for valid classes and
     * assignable fields.
     * 
     * @param aUnprocessedTemplate a pre-parsed template
     * 
     * @return a ServiceTemplate, ready for Lookup operations
     * 
     * @throws IllegalArgumentException if the template contains illegal values, fields, or classes that can't be loaded
     *             - anything that prevents assignment
     * 
     * @see #preParse(String)
     */
    public static @NonNull ServiceTemplate postParse(final @NonNull StringServiceTemplate aUnprocessedTemplate) {
        ServiceID sid = null;
        Class<?>[] classes = null;
        Entry[] entries = null;

        if (null != aUnprocessedTemplate.m_serviceID) {

            // The pattern admits any run of hex digits and dashes, so the UUID layout is checked
            // only here by UuidFactory, not in preParse.
            final Uuid sidUuid = UuidFactory.create(aUnprocessedTemplate.m_serviceID);
            // The ServiceID carries the same 128 bits as the Uuid, high half first.
            sid = new ServiceID(sidUuid.getMostSignificantBits(), sidUuid.getLeastSignificantBits());
        }

        if (null != aUnprocessedTemplate.m_serviceTypes) {
            classes = new Class[aUnprocessedTemplate.m_serviceTypes.length];
            for (int i = 0; i < aUnprocessedTemplate.m_serviceTypes.length; ++i) {
                try {
                    // Resolved with the loader of this class. The first name that can't be found
                    // aborts the whole template.
                    classes[i] = Class.forName(aUnprocessedTemplate.m_serviceTypes[i]);
                } catch (final ClassNotFoundException cnfe) {
                    throw new IllegalArgumentException("Can't find template class "
                            + aUnprocessedTemplate.m_serviceTypes[i], cnfe);
                }
            }
        }

        if (null != aUnprocessedTemplate.m_attributes) {
            entries = new Entry[aUnprocessedTemplate.m_attributes.length];
            for (int ii = 0; ii < aUnprocessedTemplate.m_attributes.length; ++ii) {
                entries[ii] = postParseAttr(aUnprocessedTemplate.m_attributes[ii]);
            }
        }

        // A null ID, null classes or null attributes each act as a wildcard in a Jini lookup.
        return new ServiceTemplate(sid, classes, entries);
    }

    /**
     * Builds one Entry from its class name and field strings. Every failure becomes an
     * IllegalArgumentException naming the class, and the field where one is involved.
     */
    private static Entry postParseAttr(final @NonNull StringServiceAttribute aStrAttribute) {

        String name = null;
        String fieldname = null;

        name = aStrAttribute.m_className;

        // Load the class and create an instance
        final Entry attribute;
        final Class<?> attrclass;
        try {
            // Class.forName uses the loader of this class and initializes the loaded class, so its
            // static initializers run here.
            attrclass = Class.forName(name);
            // newInstance needs an accessible no-arg constructor. The cast to Entry happens after
            // construction, so a class that is not an Entry is still instantiated once before
            // being rejected.
            attribute = (Entry) attrclass.newInstance();
        } catch (final ClassNotFoundException cnfe) {
            throw new IllegalArgumentException("attribute class is not value: " + name, cnfe);
        } catch (final SecurityException se) {
            throw new IllegalArgumentException("attribute class security error: " + name, se);
        } catch (final InstantiationException ie) {
            throw new IllegalArgumentException("attribute class missing constructor: " + name, ie);
        } catch (final IllegalAccessException iae) {
            throw new IllegalArgumentException("attribute class invalid constructor: " + name, iae);
        } catch (final ClassCastException cce) {
            throw new IllegalArgumentException("attribute class is not a Jini Entry class: " + name, cce);
        }

        // Iterate over the field/value pairs
        for (final Map.Entry<String, String> aField : aStrAttribute.m_fields.entrySet()) {
            fieldname = aField.getKey();
            final String fieldvalue = aField.getValue();

            // Locate the field
            Field field = null;
            try {
                // getField sees public fields only, including inherited ones.
                field = attrclass.getField(fieldname);
            } catch (final SecurityException se) {
                throw new IllegalArgumentException("attribute class field security error: " + name + "." + fieldname,
                        se);
            } catch (final NoSuchFieldException nsfe) {
                throw new IllegalArgumentException("attribute class field does not exist: " + name + "." + fieldname,
                        nsfe);
            }

            // Parse the field value, and assign.
            postParseAttrFieldValue(attribute, field, fieldvalue);
        }

        // Fields not named in the string keep whatever the no-arg constructor set. In a lookup
        // template a null field matches any value.
        return attribute;
    }

    /**
     * Converts the text to the field's declared type and assigns it. Numeric types use the
     * matching valueOf, so Java parsing rules apply: Float accepts "1e3" and "NaN".
     */
    private static void postParseAttrFieldValue(final @NonNull Entry aTarget, final @NonNull Field aField,
            final @NonNull String aValue) {

        // Entry class the attribute, field name, Java class type, and value are for error reporting
        String attribute = null;
        String name = null;
        Class<?> type = null;
        String value = null;
        attribute = aTarget.getClass().getName();
        name = aField.getName();
        type = aField.getType();
        value = aValue;

        try {
            if (type.isPrimitive()) {
                // Assign typed values

                if (type == int.class) {
                    aField.setInt(aTarget, Integer.valueOf(value));
                } else if (type == long.class) {
                    aField.setLong(aTarget, Long.valueOf(value));
                } else if (type == byte.class) {
                    aField.setByte(aTarget, Byte.valueOf(value));
                } else if (type == char.class) {
                    // If the user provided a string input, just use the first character. (Consider
                    // unescaping values.)
                    aField.setChar(aTarget, value.charAt(0));
                } else if (type == boolean.class) {
                    // Boolean.valueOf never fails. Only "true", in any case, gives true, so "yes"
                    // or "1" becomes false.
                    aField.setBoolean(aTarget, Boolean.valueOf(value));
                } else if (type == float.class) {
                    aField.setFloat(aTarget, Float.valueOf(value));
                } else if (type == double.class) {
                    aField.setDouble(aTarget, Double.valueOf(value));
                } else if (type == short.class) {
                    aField.setShort(aTarget, Short.valueOf(value));
                } else {
                    throw new IllegalArgumentException("attribute has unsupported primitive type: " + type + " in "
                            + attribute + "." + name + "=" + value);
                }

            } else {

                // Assign boxed values
                if (type == Integer.class) {
                    aField.set(aTarget, Integer.valueOf(value));
                } else if (type == Long.class) {
                    aField.set(aTarget, Long.valueOf(value));
                } else if (type == Byte.class) {
                    aField.set(aTarget, Byte.valueOf(value));
                } else if (type == Character.class) {
                    // Same rule as the primitive char: "abc" stores 'a'.
                    aField.set(aTarget, value.charAt(0));
                } else if (type == Boolean.class) {
                    aField.set(aTarget, Boolean.valueOf(value));
                } else if (type == Float.class) {
                    aField.set(aTarget, Float.valueOf(value));
                } else if (type == Double.class) {
                    aField.set(aTarget, Double.valueOf(value));
                } else if (type == Short.class) {
                    aField.set(aTarget, Short.valueOf(value));
                } else if (type == String.class) {
                    aField.set(aTarget, value);
                } else {
                    try {
                        // Try to find String constructor for fields that may have an object type
                        aField.set(aTarget, type.getConstructor(String.class).newInstance(value));
                    } catch (final Exception e) {
                        throw new IllegalArgumentException("attribute field " + name + " has an unsupported type "
                                + type + " in " + attribute + "." + name + "=" + value);
                    }
                }
            }
        } catch (final IllegalArgumentException iae) {
            // Rethrow the messages raised above
            if (iae.getMessage().startsWith("attribute")) {
                // Every message raised in this method starts with "attribute", and that prefix is
                // how they are told apart from library exceptions here. A new message without it
                // would be replaced by the generic one below.
                throw iae;
            }
            // Reached for library failures such as NumberFormatException from
            // Integer.valueOf("12a"), or from Byte.valueOf("200") (outside -128..127), or
            // Field.set rejecting the value. The original cause is not attached.
            throw new IllegalArgumentException("attribute value is invalid in " + attribute + "." + name + "=" + value);
        } catch (final StringIndexOutOfBoundsException sioobe) {
            // An empty value has no first character for a char or Character field.
            throw new IllegalArgumentException("attribute value is invalid in " + attribute + "." + name + "=" + value);
        } catch (final IllegalAccessException iae) {
            // getField only returns public fields, so this comes from other access checks, for
            // example assigning a final field.
            throw new IllegalArgumentException("attribute field is private in " + attribute + "." + name + "=" + value);
        }
    }

    /**
     * Parse the service template string into a Jini ServiceTemplate.
     * <p>
     * This is a convenience wrapper method that processes the given string with {@link #preParse(String)} and then
     * {@link #postParse(StringServiceTemplate)}.
     * 
     * @param aTemplateString a template string
     * 
     * @return a ServiceTemplate
     * 
     * @throws IllegalArgumentException if the string can not be parsed due to syntax errors.
     *             <p>
     *             The exceptions thrown here will be those thrown either by {@link #preParse(String)} or
     *             {@link #postParse(StringServiceTemplate)}.
     * 
     * @see #preParse(String)
     * @see #postParse(StringServiceTemplate)
     */
    public static @NonNull ServiceTemplate parse(final @NonNull String aTemplateString) {
        return postParse(preParse(aTemplateString));
    }

    /**
     * Convert a Jini template to a parsable string.
     * <p>
     * This method runs over the internals of the template to create a parsable string representation.
     * 
     * @param aTemplate a service template
     * 
     * @return a string that could be parsed into a service template (in theory)
     * 
     * @see #parse(String)
     */
    public static @NonNull String toString(final @NonNull ServiceTemplate aTemplate) {
        // Writes the same three-section layout that TEMPLATE_PATTERN expects, leaving a section
        // empty when its part is null.
        final StringBuilder templateLikeString = new StringBuilder("jini:");

        templateLikeString.append("serviceID=");
        if (null != aTemplate.serviceID) {
            templateLikeString.append(aTemplate.serviceID);
        }

        templateLikeString.append("/classes=");
        if (null != aTemplate.serviceTypes) {
            for (int i = 0; i < aTemplate.serviceTypes.length; ++i) {
                if (i > 0) {
                    templateLikeString.append(",");
                }
                // getName writes nested classes with '$', which the classes group of
                // TEMPLATE_PATTERN accepts.
                templateLikeString.append(aTemplate.serviceTypes[i].getName());
            }
        }

        templateLikeString.append("/attributes=");
        if (null != aTemplate.attributeSetTemplates) {
            for (int i = 0; i < aTemplate.attributeSetTemplates.length; ++i) {
                if (i > 0) {
                    templateLikeString.append(",");
                }

                templateLikeString
                        .append(net.jini.entry.AbstractEntry.toString(aTemplate.attributeSetTemplates[i]));
            }
        }

        return templateLikeString.toString();
    }

    /**
     * Temporary (in-memory) representation of template that maintains the classes as strings.
     * <p>
     * This form of a Jini template can not be used for queries, but can be used as interim value to switch between
     * different representations.
     */
    @NotThreadSafe
    public static final class StringServiceTemplate {
        /**
         * Construct instance from well constructed inputs
         * 
         * @param aServiceID the service ID, or null
         * @param aServiceTypes the service class names, or null
         * @param aAttributes the attributes, or null
         */
        public StringServiceTemplate(final @CheckForNull String aServiceID, final @CheckForNull String[] aServiceTypes,
                final @CheckForNull StringServiceAttribute[] aAttributes) {
            m_serviceID = aServiceID;
            // These are shallow copies. The caller's arrays can't change this template, but
            // attribute objects and their mutable field maps are shared, so editing a map later
            // changes equals and hashCode.
            m_serviceTypes = (null == aServiceTypes) ? null : aServiceTypes.clone();
            m_attributes = (null == aAttributes) ? null : aAttributes.clone();
        }

        /**
         * The service ID (or null)
         */
        public final String m_serviceID;

        /**
         * A copy of the String array of fully qualified classnames (or null)
         */
        public final String[] m_serviceTypes;

        /**
         * A copy of the array of attributes (or null)
         */
        public final StringServiceAttribute[] m_attributes;

        /**
         * Calculate hashcode based on all properties
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((m_serviceID == null) ? 0 : m_serviceID.hashCode());
            // Arrays.hashCode and Arrays.equals compare elements in order, and a null array
            // differs from an empty one.
            result = prime * result + Arrays.hashCode(m_serviceTypes);
            result = prime * result + Arrays.hashCode(m_attributes);
            return result;
        }

        /**
         * Compare all properties of this class (if another instance of this class is passed in)
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final StringServiceTemplate other = (StringServiceTemplate) obj;
            if (m_serviceID == null) {
                if (other.m_serviceID != null) {
                    return false;
                }
            } else if (!m_serviceID.equals(other.m_serviceID)) {
                return false;
            }
            if (!Arrays.equals(m_serviceTypes, other.m_serviceTypes)) {
                return false;
            }
            if (!Arrays.equals(m_attributes, other.m_attributes)) {
                return false;
            }
            return true;
        }

        /**
         * Return a parse-able string representation of this template
         */
        @Override
        public String toString() {
            final StringBuilder sb;

            sb = new StringBuilder("jini:serviceID=");
            if (null != this.m_serviceID) {
                sb.append(this.m_serviceID);
            }
            sb.append("/classes=");
            if (null != this.m_serviceTypes) {
                for (int i = 0; i < this.m_serviceTypes.length; ++i) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(this.m_serviceTypes[i]);
                }
            }
            sb.append("/attributes=");
            if (null != this.m_attributes) {
                for (int i = 0; i < this.m_attributes.length; ++i) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(this.m_attributes[i]);
                }
            }

            return sb.toString();
        }

        /**
         * Temporary (in-memory) representation of attribute that maintains the attributes and fields as strings.
         */
        @NotThreadSafe
        public static final class StringServiceAttribute {
            /**
             * Construct instance with a blank map
             * 
             * @param aClassName the fully qualified attribute class name
             */
            public StringServiceAttribute(final @NonNull String aClassName) {
                m_className = aClassName;
            }

            /**
             * The fully qualified attribute class name
             */
            public final String m_className;

            /**
             * Field names mapped to their string values
             */
            public final Map<String, String> m_fields = new HashMap<String, String>();

            /**
             * Calculate hashcode based on all properties
             */
            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                // m_className must be non-null here and in equals.
                result = prime * result + m_className.hashCode();
                result = prime * result + m_fields.hashCode();
                return result;
            }

            /**
             * Compare all properties of this class (if another instance of this class is passed in)
             */
            @Override
            public boolean equals(final Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final StringServiceAttribute other = (StringServiceAttribute) obj;
                if (!m_className.equals(other.m_className)) {
                    return false;
                }
                if (!m_fields.equals(other.m_fields)) {
                    return false;
                }
                return true;
            }

            /**
             * Return a parse-able string representation of this attribute
             */
            @Override
            public String toString() {
                final StringBuilder sb;

                sb = new StringBuilder(this.m_className);
                sb.append("(");

                boolean isFirst = true;

                // Display the fields sorted by name
                for (final Map.Entry<String, String> aField : new TreeMap<String, String>(m_fields).entrySet()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(aField.getKey()).append("=").append(aField.getValue());

                }
                sb.append(")");

                return sb.toString();
            }
        }
    }

}
