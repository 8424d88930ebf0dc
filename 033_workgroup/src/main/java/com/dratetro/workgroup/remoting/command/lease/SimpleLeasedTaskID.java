package com.dratetro.workgroup.remoting.command.lease;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * SimpleLeasedTaskID uniquely identifies landlord Task objects.  It is defined explicitly
 * so it can provide useful debugging information (instead of explicitl scattering Uuid objects
 * around and resulting in an opaque byte stream if string builders forget to break out SimpleLeasedTaskID
 * fields
 */
public class SimpleLeasedTaskID
    implements Serializable {

    private static final long serialVersionUID = 100l;

    /**
     * Generated once per instance. equals and hashCode use only this Uuid, so a copy of an ID sent
     * over a remote call still matches as a map key.
     */
    private Uuid m_id = UuidFactory.generate();

   public String toString() {
      return getClass().getName() + m_id.toString();
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (! (o instanceof SimpleLeasedTaskID)) return false;
      SimpleLeasedTaskID other = (SimpleLeasedTaskID)o;
      return m_id.equals(other.m_id);
   }

   public int hashCode() {
      return m_id.hashCode();
   }

}
