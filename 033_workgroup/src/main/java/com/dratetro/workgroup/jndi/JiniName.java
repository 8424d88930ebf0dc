package com.dratetro.workgroup.jndi;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.InvalidNameException;
import javax.naming.Name;

import com.dratetro.workgroup.jndi.ServiceTemplateParser.StringServiceTemplate;
import com.dratetro.workgroup.jndi.ServiceTemplateParser.StringServiceTemplate.StringServiceAttribute;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceItemFilter;

/**
 * Adaptation of {@link ServiceTemplate} to {@link Name} types.
 */
public final class JiniName implements Name {

	private static final long serialVersionUID = 1L;

	/**
	 * Never matches. toString still gives it a printable template form, because equals, hashCode
	 * and compareTo all go through toString.
	 */
	private static final ServiceItemFilter NULL_FILTER = new ServiceItemFilter() {
		@Override
		public boolean check(ServiceItem pItem) {
			return false;
		}

		@Override
		public String toString() {
			return ServiceTemplateParser.toString(new ServiceTemplate(null, new Class[] { Void.class }, null));
		}
	};

	/**
	 * A name string is, in order of precedence:
	 * <ol>
	 * <li>An attribute-filter, or</li>
	 * <li>A class-filter or</li>
	 * <li>A service-name.</li>
	 * </ol>
	 * ...tries to match all in order.
	 */
	private final ServiceItemFilter m_filter;

	/**
	 * Name that will fail to match anything.
	 */
	public JiniName() {
		this(NULL_FILTER);
	}

	/**
	 * Creates a new name from a String argument
	 * 
	 * @param pName A non-{@code null} name.
	 */
	@SuppressWarnings("nls")
	public JiniName(String pName) {
		this(parseTemplate(pName));
	}

	/**
	 * Parse the given JINI Name into a {@link ServiceItemFilter}
	 */
	private static ServiceItemFilter parseTemplate(String serviceName) {
		// main trick is exact semantics of ServiceTemplateParser.preParse(...).
		StringServiceTemplate stmpl = null;
		// If preParse throws and the text still looks like a template, the error is rethrown.
		// Otherwise stmpl stays null and the text is treated as a plain service name.
		try {
			stmpl = ServiceTemplateParser.preParse(serviceName);
		} catch (IllegalArgumentException iae) {
			// not a template --> assume plain service name.
			if (ServiceTemplateParser.isLikely(serviceName)) {
				// invalid contents
				throw iae;
			}
		}
		if (stmpl != null) {
			try {
				// If a named type cannot be loaded here, fall back to matching by class-name
				// strings, so a service whose classes are absent locally can still match. Any
				// other parse error is rethrown.
				return new ServiceTemplateAsFilter(ServiceTemplateParser.postParse(stmpl));
			} catch (IllegalArgumentException iae) {
				if (iae.getCause() instanceof ClassNotFoundException) {
					// not a java type --> general string-based comparison.
					return new StringServiceTemplateAsFilter(stmpl);
				} else {
					throw iae;
				}
			}
		} else {
			// not a java type name --> assume plain service name.
			return new ServiceItemFilter() {
				@Override
				public boolean check(ServiceItem item) {
					// Match only on a net.jini.lookup.entry.Name attribute whose name equals the
					// whole string exactly.
					for (Entry attr : item.attributeSets) {
						if (attr instanceof net.jini.lookup.entry.Name) {
							if (serviceName.equals(((net.jini.lookup.entry.Name) attr).name)) {
								return true;
							}
						}
					}
					return false;
				}

				@Override
				public String toString() {
					// Rendered as a template with one Name attribute, so equal plain names compare
					// and hash alike.
					return ServiceTemplateParser
							.toString(new ServiceTemplate(null, null, new Entry[] { new net.jini.lookup.entry.Name(serviceName) }));
				}
			};
		}
	}

	public JiniName(ServiceItemFilter pFilter) {
		m_filter = pFilter;
	}

	public JiniName(ServiceTemplate pTmpl) {
		this(new ServiceTemplateAsFilter(pTmpl));
	}

	public JiniName(JiniName pOrig) {
		this(pOrig.m_filter);
	}

	@Override
	public Object clone() {
		return new JiniName(this);
	}

	@Override
	public int compareTo(Object pOther) {
		// Ordering is by string form; a null argument throws NullPointerException.
		return toString().compareTo(pOther.toString());
	}

	/**
	 * JiniName.size() == 1
	 */
	@Override
	public int size() {
		return 1;
	}

	/**
	 * JiniName is never empty.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Get a single Enumeration
	 * 
	 * @return listOf(toString())
	 */
	@Override
	public Enumeration<String> getAll() {
		return Collections.enumeration(Collections.singletonList(toString()));
	}

	@SuppressWarnings("boxing")
	@Override
	public String get(int pPosn) {
		if (0 != pPosn) {
			throw new IndexOutOfBoundsException();
		}
		return toString();
	}

	@Override
	public Name getPrefix(int pPosn) {
		// getPrefix(0) and getSuffix(1) give the name that matches nothing. Positions other than 0
		// and 1 are out of range.
		if (1 == pPosn) {
			return this;
		} else if (0 == pPosn) {
			return new JiniName();
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Name getSuffix(int pPosn) {
		if (0 == pPosn) {
			return this;
		} else if (1 == pPosn) {
			return new JiniName();
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public boolean startsWith(Name pPrefix) {
		return equals(pPrefix);
	}

	@Override
	public boolean endsWith(Name pSuffix) {
		return equals(pSuffix);
	}

	@Override
	public Name addAll(Name pSuffix) throws InvalidNameException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Name addAll(int pPosn, Name pN) throws InvalidNameException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Name add(String pComp) throws InvalidNameException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Name add(int pPosn, String pComp) throws InvalidNameException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object remove(int pPosn) throws InvalidNameException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which also compares the filters' string forms; the filters' own
		// equals are not used.
		return m_filter.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two names are equal when their filters render the same string, whatever kind of filter
		// each one is.
		return toString().equals(obj.toString());
	}

	@Override
	public String toString() {
		return m_filter.toString();
	}

	/**
	 * Expose the name as a filter (i.e. a predicate).
	 * 
	 * @return Non-{@code null} filter.
	 */
	public ServiceItemFilter asFilter() {
		return m_filter;
	}

	/**
	 * Weak keys let classes unload. The map is synchronized because filters may run on several
	 * threads; two threads may both compute the same entry, which is harmless.
	 */
	private final static Map<Class<?>, Field[]> s_fieldCache = Collections.synchronizedMap(new WeakHashMap<Class<?>, Field[]>());
	@SuppressWarnings("null")
	private static Field[] extractFields(Class<?> pCls) {
		Field[] retval = s_fieldCache.get(pCls);
		if (null == retval) {
			// find field
			List<Field> temp = new ArrayList<>();
			for (Field field : pCls.getFields()) {
				// assume public fields are the ones of particular interest.
				if ((field.getModifiers() & (Modifier.FINAL | Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					if (!field.getType().isPrimitive()) {
						temp.add(field);
					}
				}
			}

			retval = temp.toArray(new Field[temp.size()]);
			s_fieldCache.put(pCls, retval);
		}
		return retval;
	}

	/**
	 * Replicate the semantics of JINI, implements a {@link ServiceItemFilter}.
	 */
	static final class ServiceTemplateAsFilter implements ServiceItemFilter {

		private final ServiceTemplate m_tmpl;

		public ServiceTemplateAsFilter(@NonNull ServiceTemplate pTmpl) {
			m_tmpl = pTmpl;
		}

		@SuppressWarnings("null")
		@Override
		public boolean check(ServiceItem pItem) {
			// --- 1. Service ID (must match exactly if specified).
			if (null != m_tmpl.serviceID) {
				if (!m_tmpl.serviceID.equals(pItem.serviceID)) {
					return false;
				}
			}

			// --- 2. Service Type(s) and Interfaces
			if (null != m_tmpl.serviceTypes) {
				// every interface/cls must be found.
				for (Class<?> cls : m_tmpl.serviceTypes) {
					if (!(cls.isInstance(pItem.service))) {
						// one requirement was not met.
						return false;
					}
				}
			}

			// --- 3. Attributes.
			// 3.1 Sets.
			if (null != m_tmpl.attributeSetTemplates) {
				// for each Attribute, every template must be fulfilled.
				for (Entry tmpl : m_tmpl.attributeSetTemplates) {
					// okay means that some entry of exactly the template's class matched all of
					// the template's non-null fields.
					boolean okay = false; // set to true if a matching attribute of the same class is seen.
					// normally, for any reasonable service, there will be only the
					// handful of attributes defined for the service --> O(n^2) isn't
					// that bad in general.
					// o No nulls in pItem.attributeSets
					// o All non-null fields of the template must match.
					final Class<?> cls = tmpl.getClass();

					for (Entry attr : pItem.attributeSets) {
						// Classes must be identical, so an entry of a subclass does not satisfy
						// the template.
						if (cls == attr.getClass()) {
							boolean fieldsMatch = true;

							// loop through all the fields. Any non-null templating-field that
							// doesn't match rules out this entry.
							for (Field field : extractFields(cls)) {
								try {
									final Object tmplentry = field.get(tmpl);
									// null == match-anything.
									if (null != tmplentry) {
										// Compared with equals on the template value; the entry's
										// value may be null.
										if (!tmplentry.equals(field.get(attr))) {
											fieldsMatch = false;
											break;
										}
									}
								} catch (IllegalArgumentException e) {
									// invalid tmpl -> there's no match.
									return false;
								} catch (IllegalAccessException e) {
									// Can't access field -> assume no match.
									return false;
								}
							}
							if (fieldsMatch) {
								okay = true;
							}
						}
					}

					if (okay) {
						// match found.
					} else {
						return false;
					}
				}
			}

			// success.
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((m_tmpl.serviceID == null) ? 0 : m_tmpl.serviceID.hashCode());
			result = prime * result + ((m_tmpl.serviceTypes == null) ? 0 : Arrays.hashCode(m_tmpl.serviceTypes));
			result = prime * result + ((m_tmpl.attributeSetTemplates == null) ? 0 : Arrays.hashCode(m_tmpl.attributeSetTemplates));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final ServiceTemplateAsFilter other = (ServiceTemplateAsFilter) obj;
			if (m_tmpl.serviceID == null) {
				if (other.m_tmpl.serviceID != null)
					return false;
			} else if (!m_tmpl.serviceID.equals(other.m_tmpl.serviceID))
				return false;
			if (m_tmpl.serviceTypes == null) {
				if (other.m_tmpl.serviceTypes != null)
					return false;
			} else if (!Arrays.equals(m_tmpl.serviceTypes, other.m_tmpl.serviceTypes))
				return false;
			if (m_tmpl.attributeSetTemplates == null) {
				if (other.m_tmpl.attributeSetTemplates != null)
					return false;
			} else if (!Arrays.equals(m_tmpl.attributeSetTemplates, other.m_tmpl.attributeSetTemplates))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return ServiceTemplateParser.toString(this.m_tmpl);
		}
	}

	/**
	 * An adaptation of {@link StringServiceTemplate} to {@link ServiceItemFilter}.
	 */
	@SuppressWarnings("null")
	static final class StringServiceTemplateAsFilter implements ServiceItemFilter {

		private final StringServiceTemplate m_tmpl;

		public StringServiceTemplateAsFilter(@NonNull StringServiceTemplate pTmpl) {
			m_tmpl = pTmpl;
		}

		@Override
		public boolean check(ServiceItem pItem) {

			// --- 1. Service ID (must match exactly if specified).
			if (null != m_tmpl.m_serviceID) {
				// IDs are compared by their string form, because the string template keeps the ID
				// as text.
				if (!m_tmpl.m_serviceID.equals(pItem.serviceID.toString())) {
					return false;
				}
			}

			// --- 2. Service Type(s) and Interfaces
			if (null != m_tmpl.m_serviceTypes) {
				// every interface/cls must be found.
				for (String cls : m_tmpl.m_serviceTypes) {
					// Type names are compared as strings by walking the class hierarchy, since the
					// named class may not be loadable here.
					if (!isInstanceOf(cls, pItem.service.getClass())) {
						// one requirement was not met.
						return false;
					}
				}
			}

			// --- 3. Attributes.
			// 3.1 Sets.
			if (null != m_tmpl.m_attributes) {
				for (StringServiceAttribute attr : m_tmpl.m_attributes) {
					// for each Attribute, every template must be fulfilled.
					boolean found = false;
					for (Entry actual : pItem.attributeSets) {
						// A template attribute that no entry of its class matches fails the check.
						if (actual.getClass().getName().equals(attr.m_className)) {
							boolean fieldsMatch = true;
							// match field by field.
							for (Field field : JiniName.extractFields(actual.getClass())) {
								String value = attr.m_fields.get(field.getName());
								// Fields the template does not name act as wildcards.
								if (null == value) {
									// value-for something else.
									continue;
								} else {
									// check equality.
									try {
										Object other = field.get(actual);
										// A null field value compares as the text "null". Example:
										// a template value "null" matches an entry field that is
										// null.
										if (value.equals(null == other ? "null" : other.toString())) { //$NON-NLS-1$
											continue;
										} else {
											fieldsMatch = false;
											break;
										}
									} catch (IllegalArgumentException e) {
										return false;
									} catch (IllegalAccessException e) {
										return false;
									}
								}
							}
							if (fieldsMatch) {
								found = true;
							}
						}
					}
					if (!found) {
						return false;
					}
				}
			}

			// success.
			return true;
		}

		/**
		 * Expansive check for instance-hood against the given {@code name}.
		 * 
		 * @param name A non-{@code null} class name.
		 * @param cls  A non-{@code null} class.
		 * @return {@code true} if {@code cls} could safely be cast to {@code name}
		 *         without escaping a {@link ClassCastException}.
		 */
		private boolean isInstanceOf(String name, Class<?> cls) {
			// direct match?
			if (cls.getName().equals(name))
				return true;

			// try interfaces.
			for (Class<?> iface : cls.getInterfaces()) {
				if (isInstanceOf(name, iface))
					return true;
			}

			// try superclasses.
			final Class<?> superCls = cls.getSuperclass();
			// getSuperclass() is null for Object and for interfaces, which ends the climb.
			if ((null != superCls) && (isInstanceOf(name, superCls)))
				return true;

			// no match.
			return false;
		}

		@Override
		public int hashCode() {
			return m_tmpl.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final StringServiceTemplateAsFilter other = (StringServiceTemplateAsFilter) obj;
			return m_tmpl.equals(other.m_tmpl);
		}

		@Override
		public String toString() {
			return this.m_tmpl.toString();
		}
	}
}
