/*
 * Criterion matching the process whose id equals the given one. A null id throws
 * NullPointerException at construction.
 */
package com.dratetro.central.services.process.criteria;

import com.dratetro.central.services.process.AbstractProcess;

public class ByIdProcess implements ProcessCriteria
{
   private String id;

   public ByIdProcess(String id)
   {
      if (id == null)
         throw new NullPointerException("Null ID is not permitted");

      this.id = id;
   }

   @Override
   public boolean matches(AbstractProcess p)
   {
      return id.equals(p.getId());
   }
}
