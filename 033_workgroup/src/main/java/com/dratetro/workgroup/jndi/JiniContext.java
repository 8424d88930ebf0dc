package com.dratetro.workgroup.jndi;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.LookupCache;

/**
 * Expose the JINI Lookup Service via the JNDI API.
 */
public class JiniContext implements Context {

	/**
	 * The cache is shared by every copy; it is terminated only when m_closeCache is set and the
	 * last open copy closes.
	 */
	private final LookupCache m_cache;
	private final boolean m_closeCache;
	private Map<Object, Object> m_env;

	/**
	 * Shared by reference with every copy made by the copy constructor, so one count covers them
	 * all. It starts at 1 for this instance.
	 */
	private final AtomicInteger m_refCount;
	/**
	 * Held per instance, so each copy decrements the shared count once when it closes.
	 */
	private final AtomicBoolean m_closed;

	/**
	 * Construct a context backed by the given {@link LookupCache}.
	 * 
	 * @param pCache A JINI lookup cache.
	 * @param pMap   The environment that governs the operation of the context.
	 */
	public JiniContext(LookupCache pCache, boolean pCloseCache, Map<?, ?> pMap) {
		m_cache = pCache;
		m_closeCache = pCloseCache;
		// The caller's map is copied, so later changes on either side stay separate. A null map
		// gives an empty environment.
		m_env = (pMap == null ? new HashMap<Object, Object>() : new HashMap<>(pMap));

		m_refCount = new AtomicInteger(1); // == 1
		m_closed = new AtomicBoolean(false); // == false
	}

	/**
	 * Copy constructor.
	 * 
	 * @param pOrig Context to copy.
	 */
	private JiniContext(JiniContext pOrig) {
		m_cache = pOrig.m_cache;
		m_closeCache = pOrig.m_closeCache;
		// Each copy gets its own environment map; only the cache and the reference count are shared.
		m_env = new HashMap<>(pOrig.m_env);

		// share close-concern with original.
		m_refCount = pOrig.m_refCount;
		// Raise the count before the copy escapes, so the cache cannot be terminated while this
		// copy is still open.
		m_refCount.incrementAndGet();
		m_closed = new AtomicBoolean(false);
	}

	@Override
	public Object lookup(Name pName) throws NamingException {
		if (pName == null) {
			throw new NameNotFoundException("null name requested"); //$NON-NLS-1$
		} else if (pName instanceof JiniName) {
			ServiceItem retval = m_cache.lookup(((JiniName) pName).asFilter());
			if (null == retval) {
				throw new NameNotFoundException(pName.toString());
			} else {
				return retval.service;
			}
		} else {
			// Any other Name is re-parsed from its string form as one JiniName. A CompositeName
			// "a/b" becomes a single name with the text "a/b".
			return lookup(pName.toString());
		}
	}

	@Override
	public Object lookup(String pName) throws NamingException {
		if (pName == null) {
			throw new NameNotFoundException("null name requested"); //$NON-NLS-1$
		} else if ("".equals(pName)) { //$NON-NLS-1$
			// An empty name returns a new context over the same cache. It raises the shared count,
			// so the caller should close it.
			return new JiniContext(this);
		} else {
			return lookup(new JiniName(pName));
		}
	}

	private ServiceItem[] lookupAll(Name pName) throws NamingException {
		if (pName == null) {
			throw new NameNotFoundException("null name requested"); //$NON-NLS-1$
		} else if (pName instanceof JiniName) {
			// Integer.MAX_VALUE asks the cache for every matching item rather than a fixed number.
			ServiceItem[] retval = m_cache.lookup(((JiniName) pName).asFilter(), Integer.MAX_VALUE);
			if (null == retval) {
				throw new NameNotFoundException(pName.toString());
			}
			return retval;
		} else {
			return lookupAllViaString(pName.toString());
		}
	}

	private ServiceItem[] lookupAllViaString(String pName) throws NamingException {
		if (pName == null) {
			throw new NameNotFoundException("null name requested"); //$NON-NLS-1$
		} else if ("".equals(pName)) { //$NON-NLS-1$
			// Unlike lookup(""), listing the empty name is rejected instead of listing every
			// service.
			throw new NameNotFoundException("empty name requested"); //$NON-NLS-1$
		} else {
			return lookupAll(new JiniName(pName));
		}
	}

	@Override
	public void bind(Name pName, Object pObj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void bind(String pName, Object pObj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rebind(Name pName, Object pObj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rebind(String pName, Object pObj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void unbind(Name pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void unbind(String pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rename(Name pOldName, Name pNewName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rename(String pOldName, String pNewName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public NamingEnumeration<NameClassPair> list(Name pName) throws NamingException {
		return new JiniNameClassPairs(lookupAll(pName));
	}

	@Override
	public NamingEnumeration<NameClassPair> list(String pName) throws NamingException {
		return new JiniNameClassPairs(lookupAllViaString(pName));
	}

	@Override
	public NamingEnumeration<Binding> listBindings(Name pName) throws NamingException {
		return new JiniBindings(lookupAll(pName));
	}

	@Override
	public NamingEnumeration<Binding> listBindings(String pName) throws NamingException {
		return new JiniBindings(lookupAllViaString(pName));
	}

	@Override
	public void destroySubcontext(Name pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void destroySubcontext(String pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Context createSubcontext(Name pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Context createSubcontext(String pName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Object lookupLink(Name pName) throws NamingException {
		// same as lookup as there are no links.
		return lookup(pName);
	}

	@Override
	public Object lookupLink(String pName) throws NamingException {
		// same as lookup as there are no links.
		return lookup(pName);
	}

	@Override
	public NameParser getNameParser(Name pName) throws NamingException {
		// same parser everywhere as there are no subcontexts.
		return new JiniNameParser();
	}

	@Override
	public NameParser getNameParser(String pName) throws NamingException {
		// same parser everywhere as there are no subcontexts.
		return new JiniNameParser();
	}

	@Override
	public Name composeName(Name pName, Name pPrefix) throws NamingException {
		// The prefix is cloned so the caller's Name is not changed. With a JiniName prefix this
		// throws UnsupportedOperationException, because JiniName.addAll always does.
		return ((Name) pPrefix.clone()).addAll(pName);
	}

	@Override
	public String composeName(String pName, String pPrefix) throws NamingException {
		// Example: name "b" with prefix "a" gives "a/b".
		return composeName(new CompositeName(pName), new CompositeName(pPrefix)).toString();
	}

	@Override
	public Object addToEnvironment(String pPropName, Object pPropVal) throws NamingException {
		synchronized (m_env) {
			return m_env.put(pPropName, pPropVal);
		}
	}

	@Override
	public Object removeFromEnvironment(String pPropName) throws NamingException {
		synchronized (m_env) {
			return m_env.remove(pPropName);
		}
	}

	@Override
	public Hashtable<?, ?> getEnvironment() throws NamingException {
		synchronized (m_env) {
			// The copy is a Hashtable, which rejects null values, so a null stored through
			// addToEnvironment makes this throw.
			return new Hashtable<>(m_env);
		}
	}

	@Override
	public void close() throws NamingException {
		// Only the first close() of this instance passes this test and decrements the count.
		if (m_closed.compareAndSet(false, true)) {
			if ((0 == m_refCount.decrementAndGet()) && m_closeCache) {
				m_cache.terminate();
			}
		}
	}

	@Override
	public String getNameInNamespace() throws NamingException {
		// no support for namespace -> incompatible with federation.
		throw new OperationNotSupportedException();
	}

	/**
	 * Adaptation of {@link Iterator} to {@link NamingEnumeration}.
	 */
	private static class ListNamingEnumeration<T> implements NamingEnumeration<T> {
		private Iterator<T> m_iterator;

		public ListNamingEnumeration(@NonNull List<T> pList) {
			m_iterator = pList.iterator();
		}

		@Override
		public boolean hasMoreElements() {
			return m_iterator.hasNext();
		}

		@Override
		public T nextElement() {
			return m_iterator.next();
		}

		@Override
		public T next() throws NamingException {
			return m_iterator.next();
		}

		@Override
		public boolean hasMore() throws NamingException {
			return m_iterator.hasNext();
		}

		@Override
		public void close() throws NamingException {
			// do nothing.
		}
	}

	/**
	 * Adaptation of {@link ServiceItem ServiceItems} to {@link NameClassPair
	 * NameClassPairs} for use by {@link JiniContext#list(Name)
	 * JiniContext.list(...)}.
	 */
	private static final class JiniNameClassPairs extends ListNamingEnumeration<NameClassPair> {
		public JiniNameClassPairs(@NonNull ServiceItem[] pItems) {
			super(toList(pItems));
		}

		private static List<NameClassPair> toList(ServiceItem[] pItems) {
			final List<NameClassPair> retval = new ArrayList<>(pItems.length); // exact size known.

			for (ServiceItem item : pItems) {
				// item.serviceID comes closest to a name for a service (in addition to
				// net.jini.lookup.entry.Name)
				String key = ServiceTemplateParser.toString(new ServiceTemplate(item.serviceID, null, null));
				// Reports the runtime class of the service proxy, not the types it was registered
				// under.
				String value = item.service.getClass().getName();

				// false marks the name as not relative to the listed context.
				retval.add(new NameClassPair(key, value, false));
			}

			return retval;
		}
	}

	/**
	 * Adaptation of {@link ServiceItem ServiceItems} to {@link Binding Bindings}
	 * for use by {@link JiniContext#listBindings(Name)
	 * JiniContext.listBindings(...)}.
	 */
	private static final class JiniBindings extends ListNamingEnumeration<Binding> {
		public JiniBindings(@NonNull ServiceItem[] pItems) {
			super(toList(pItems));
		}

		private static List<Binding> toList(ServiceItem[] pItems) {
			final List<Binding> retval = new ArrayList<>(pItems.length); // exact size known.

			for (ServiceItem item : pItems) {
				// item.serviceID comes closest to a name for a service (in addition to
				// net.jini.lookup.entry.Name)
				String key = ServiceTemplateParser.toString(new ServiceTemplate(item.serviceID, null, null));
				Object value = item.service;

				retval.add(new Binding(key, value, false));
			}

			return retval;
		}
	}
}
