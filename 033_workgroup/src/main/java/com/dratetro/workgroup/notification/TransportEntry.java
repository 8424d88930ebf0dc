package com.dratetro.workgroup.notification;

import net.jini.entry.AbstractEntry;

/**
 * Lookup entry that names the notification transport type.
 */
//@EndHeader

public
class
TransportEntry extends AbstractEntry {

   // Class version, for de-serialization
   private static final long serialVersionUID = 256L;

   TransportEntry(NotificationTransportType transport) {
      m_transport = transport;
   }

   public TransportEntry() {
      // Needs a no-arg constructor
   }

   /**
    * Public object field so lookup can store it and match on it.
    */
   public NotificationTransportType m_transport;
}
