/*
 * Converts a value between String and the boxed wrapper types, plus a few widening steps, using a
 * table built once in the static initializer. convert returns the value unchanged when its class
 * equals the target, and otherwise looks up a ConversionKey made from the value's exact runtime
 * class and the target class. A pair with no table entry gives null, while a converter that fails,
 * such as a parse of a bad string, throws its own exception. Because matching uses exact classes,
 * a subclass of Date or a primitive target like int.class finds no entry.
 */
package com.dratetro.workgroup.notification;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for converting from one type to another
 * Some limitations are put on this class
 *   - Can only go between simple wrapper and String types
 */
//@EndHeader

class TypeConversionSupport
{
   /**
    * One conversion step; each converter casts its argument to the source type it was registered
    * for.
    */
   private static interface IConverter
   {
      public Object convert(Object o);
   }

   /**
    * Key for conversion map
    */
   @SuppressWarnings("unused")
   private static class ConversionKey
   {
      /**
       * The hash is computed once, because every convert call builds a new key for the map lookup.
       */
      private ConversionKey(Class<?> from, Class<?> to)
      {
         m_from = from;
         m_to = to;

         int hash = 17;
         hash = 37 * hash + from.hashCode();
         hash = 37 * hash + to.hashCode();
         m_hashCode = hash;
      }

      public boolean equals(Object obj)
      {
         if (obj == this)
         {
            return true;
         }
         if (!(obj instanceof ConversionKey))
         {
            return false;
         }
         ConversionKey key = (ConversionKey)obj;
         // Classes are compared by reference, so the match is exact: a subclass of a source class
         // does not match.
         return key.m_from == m_from && key.m_to == m_to;
      }

      public int hashCode()
      {
         return m_hashCode;
      }

      final private Class<?> m_from;
      final private Class<?> m_to;
      final private int m_hashCode;
   }

   /**
    * Map of conversions
    */
   final private static Map<ConversionKey, IConverter> CONVERSION_MAP;
   static
   {
      CONVERSION_MAP = new HashMap<ConversionKey, IConverter>();

      // Anything to string

      IConverter toStringConverter = new IConverter()
      {
         // Shared by every wrapper-to-String pair, e.g. Integer 42 becomes "42".
         public Object convert(Object o) { return o.toString(); }
      };

      CONVERSION_MAP.put(new ConversionKey(Boolean.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Byte.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Short.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Integer.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Long.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Float.class, String.class), toStringConverter);
      CONVERSION_MAP.put(new ConversionKey(Double.class, String.class), toStringConverter);

      // String to primitive wrapper

      CONVERSION_MAP.put(new ConversionKey(String.class, Boolean.class), new IConverter()
      {
         public Object convert(Object o) { 
            // Any string other than "true" (ignoring case) gives false
             return Boolean.valueOf((String)o); 
         }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Byte.class), new IConverter()
      {
         // Byte.valueOf throws NumberFormatException for text out of range such as "300", or for
         // text that is not a number.
         public Object convert(Object o) { return Byte.valueOf((String)o); }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Short.class), new IConverter()
      {
         public Object convert(Object o) { return Short.valueOf((String)o); }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Integer.class), new IConverter()
      {
         // Bad text such as "abc" throws NumberFormatException instead of giving null; the null
         // return covers only pairs missing from the table.
         public Object convert(Object o) { return Integer.valueOf((String)o); }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Long.class), new IConverter()
      {
         public Object convert(Object o) { return Long.valueOf((String)o); }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Float.class), new IConverter()
      {
         public Object convert(Object o) { return Float.valueOf((String)o); }
      });
      CONVERSION_MAP.put(new ConversionKey(String.class, Double.class), new IConverter()
      {
         public Object convert(Object o) { return Double.valueOf((String)o); }
      });

      // Allow numeric promotions

      IConverter toLongConverter = new IConverter()
      {
         // Widening to long is exact for Byte, Short and Integer values.
         public Object convert(Object o) { return ((Number)o).longValue(); }
      };

      CONVERSION_MAP.put(new ConversionKey(Byte.class, Long.class), toLongConverter);
      CONVERSION_MAP.put(new ConversionKey(Short.class, Long.class), toLongConverter);
      CONVERSION_MAP.put(new ConversionKey(Integer.class, Long.class), toLongConverter);
      CONVERSION_MAP.put(new ConversionKey(java.util.Date.class, Long.class), new IConverter()
      {
         // Date converts to its milliseconds since the epoch.
         public Object convert(Object o) { return ((java.util.Date)o).getTime(); }
      });

      IConverter toIntConverter = new IConverter()
      {
         public Object convert(Object o) { return ((Number)o).intValue(); }
      };
      CONVERSION_MAP.put(new ConversionKey(Byte.class, Integer.class), toIntConverter);
      CONVERSION_MAP.put(new ConversionKey(Short.class, Integer.class), toIntConverter);

      IConverter toShortConverter = new IConverter()
      {
         public Object convert(Object o) { return ((Number)o).shortValue(); }
      };
      CONVERSION_MAP.put(new ConversionKey(Byte.class, Short.class), toShortConverter);

      // Only widening pairs are listed; a narrowing pair such as Long to Integer has no entry, so
      // convert returns null.
      CONVERSION_MAP.put(new ConversionKey(Float.class, Double.class), new IConverter()
      {
         // The float's exact binary value carries over, so 0.1f becomes 0.10000000149011612.
         public Object convert(Object o) { return ((Number)o).doubleValue(); }
      });
   }

   /**
    * Convert one object to another type.
    * @param value The object to convert to another type.  It should be of a wrapper type (ie no Double.TYPE)
    * @param clazz The type to convert to.  It can only be a numeric wrapper or String
    * @return The converted object.  If the conversion was not valid then null will be returned.
    */
   public static Object convert(Object value, Class<?> clazz)
   {
      // Null inputs are rejected with an exception rather than treated as a failed conversion.
      if (value == null)
      {
         throw new IllegalArgumentException("value cannot be null");
      }
      if (clazz == null)
      {
         throw new IllegalArgumentException("clazz cannot be null");
      }

      Class<? extends Object> valueClass = value.getClass();

      // Same-class requests return the original object, so Integer to Integer gives the same
      // instance without a table lookup.
      if (valueClass == clazz)
      {
         return value;
      }

      // Example: an Integer value with target Long finds toLongConverter and gives a Long, while
      // the same value with target int.class finds no entry and gives null.
      IConverter converter = CONVERSION_MAP.get(new ConversionKey(value.getClass(), clazz));
      return converter == null ? null : converter.convert(value);
   }
}
