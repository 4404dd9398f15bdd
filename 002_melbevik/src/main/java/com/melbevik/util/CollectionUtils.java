package com.melbevik.util;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Collection (Set, List, Map, etc.) utility class
 *
 * prevent instantiation
 */
public final class CollectionUtils {
  /**
   * Every member is static, and the private constructor keeps the class from being instantiated.
   */
  private CollectionUtils() {
  }

  // make a set form array
  public static Set<String> newStringSet(String[] values) {
    // A null array gives an empty set. Duplicate values collapse into one entry, and a null
    // element is kept as a single null member.
    Set<String> set = new HashSet<String>();
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        set.add(values[i]);
      }
    }
    return set;
  }

    public static <T> Set<T> newSet ( T[] values)
    {
        // Follows the same rules as newStringSet, for any element type.
        Set<T> set = new HashSet<T>();
        if(values != null)
        {
            for(T value : values)
            {
                set.add(value);
            }
        }

        return set;
    }

    public static <T> List<T> newList ( T[] values)
    {
        // Keeps the array's order, duplicates and null elements. A null array gives an empty list.
        List<T> list = new ArrayList<T>();
        if(values != null)
        {
            for(T value : values)
            {
                list.add(value);
            }
        }

        return list;
    }

    /**
     * Checks in iterable has is there is any element with null value.
     * @param iterable
     * @throws SplkIllegalArgumentException when there is any null value
     */
    public static void checkForNullElement(Iterable iterable) throws SplkIllegalArgumentException
    {
        // A null iterable passes the check silently instead of raising.
        if (null == iterable)
            return; // @TODO: Should we throw exception?
        
        Iterator iter = iterable.iterator();
        while(iter.hasNext())
        {
            // The check stops at the first null element; later elements are not visited.
            if ( null == iter.next() )
            {
                SplkIllegalArgumentException e = new SplkIllegalArgumentException("Iterable has null element.");
                // The exception is logged at debug level before it is thrown.
                e.logDebug();
                
                throw e;
            }
        }
    }
    
    /**
     * Check if there is any null element in the provided iterable objects
     * and throw an exception with error code 0.
     * 
     * @param iterable Iterable object to be checked
     * @throws SplkIllegalArgumentException when there is any null value
     */
    public static void hasNullElement(Iterable iterable) throws SplkIllegalArgumentException
    {
        // Despite the name, nothing is returned. A null element is reported only through the
        // exception, here with error code 0.
        hasNullElement(iterable, 0);
    }
    
    /**
     * Check if there is any null element in the provided iterable objects
     * and throw an exception with the provided code.
     * 
     * @param iterable object to be checked
     * @param errorCode Error code of the exception.
     * @throws SplkIllegalArgumentException when there is any null value
     */
    public static void hasNullElement(Iterable iterable, int errorCode) throws SplkIllegalArgumentException
    {
        // Same contract as checkForNullElement, except that the exception carries the caller's
        // error code.
        if (null == iterable)
            return; // @TODO: Should we throw exception?
        
        Iterator iter = iterable.iterator();
        while(iter.hasNext())
        {
            if ( null == iter.next() )
            {
                SplkIllegalArgumentException e = new SplkIllegalArgumentException(errorCode, "Iterable has null element.");
                e.logDebug();
                
                throw e;
            }
        }
    }    

    /**
     * Returns the total elements not equal to null value of the provided Iterable.
     * 
     * @param iterable List to extract the total elements from.
     * @return The total elements not equal to null value of the provided Iterable.
     */
    public static int getNotNullSize(Iterable iterable)
    {
        // A null iterable counts as 0.
        if (null == iterable)
        {
            return 0;
        }

        int size = 0;
        
        Iterator iter = iterable.iterator();
        while(iter.hasNext())
        {
            if ( null != iter.next() )
            {
                ++size;
            }
        }
        
        return size;
    }
    
    /**
     * Converts the provided list to its equivalent double array primitive type.
     * 
     * @param doubles List of doubles.
     * @return Double array with values of the specified list of doubles.
     */
    public static double[] getDoubleArray(List<Double> doubles)
    {
        if (null == doubles)
        {
            // A null list yields an empty array, never null.
            return new double[0];
        }
        
        double arr[] = new double[doubles.size()];
        int index = 0;
        
        for (double val : doubles)
        {
            // Each Double is unboxed here, so a null element in the list raises
            // NullPointerException.
            arr[index++] = val; 
        }
        
        return arr;
    } 
    
    /**
     * Extracts the contents of the specified collection as String. Note that values for which
     * instances of Iterable or Map, the contents of those instances are also extracted.
     * @param collection The collection to extract the contents from.
     * @param name Name of the collection. If the specified input is null, a blank name is used.
     * @return The contents of the specified collection as String.
     */
    public static String toString(Iterable collection, String name)
    {
        // For example, name "x" with elements 1 and null gives "x={1,null,}". Every element,
        // including the last, is followed by a comma.
        String collName = (null == name ? "" : name);
        StringBuilder buffer = new StringBuilder(collName);
        buffer.append("={");
        
        if (null != collection)
        {
            for (Object value : collection)
            {
                if (null != value)
                {
                    if (value instanceof Map.Entry)
                    {
                        // A map entry prints as key=value. Its value is not expanded, even when it
                        // is a collection.
                        buffer.append(toString((Map.Entry)value)).append(',');
                    }
                    else if (value instanceof Iterable)
                    {
                        // Nested collections are rendered recursively under the fixed labels
                        // "iterable" and "map", for example "iterable={a,b,}".
                        buffer.append(toString((Iterable)value, "iterable")).append(',');
                    }
                    else if (value instanceof Map)
                    {
                        buffer.append(toString((Map)value, "map")).append(',');
                    }
                    else
                    {
                        buffer.append(value).append(',');
                    }
                }
                else
                {
                    buffer.append("null,");
                }
            }
        }
        
        buffer.append("}");
        
        return buffer.toString();
    }
    
    /**
     * Extracts the contents of the specified map as String. Note that values for which
     * instances of Iterable or Map, the contents of those instances are also extracted.
     * @param map The map to extract the contents from.
     * @param name Name of the map. If the specified input is null, a blank name is used.
     * @return The contents of the specified map as String.
     */
    public static String toString(Map map, String name)
    {
        if (null == map)
        {
            // A null map renders as "name={}", the same as an empty one.
            return String.format("%s={}", (null == name ? "" : name)); 
        }
        
        // A map is rendered through its entry set, so {a=1} named "m" gives "m={a=1,}".
        return toString(map.entrySet(), name);
    }
    
    public static String toString(Map.Entry entry)
    {
        if (null == entry)
        {
            return "null";
        }
        
        StringBuilder buffer = new StringBuilder();
        buffer.append(entry.getKey()).append("=").append(entry.getValue());
                
        return buffer.toString();
    }
}
