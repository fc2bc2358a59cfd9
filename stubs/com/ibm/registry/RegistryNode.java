/* Stand-in for the console's registry: a node of user preferences kept in java.util.prefs. */
package com.ibm.registry;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** A registry node; it lives under the user preferences node named by standin.registry.root. */
public class RegistryNode
{
   private Preferences m_node;

   /** The node at path ("a/b/c") below the registry root; it is created when missing. */
   public RegistryNode(String path)
   {
      m_node = Preferences.userRoot().node(System.getProperty("standin.registry.root", "standin-registry")).node(path);
   }

   /** The string stored under key, or def. */
   public Object getObjectValue(String key, Object def)
   {
      String value = m_node.get(key, null);
      return value == null ? def : value;
   }

   /** Stores value.toString() under key. */
   public void putObjectValue(String key, Object value)
   {
      m_node.put(key, value.toString());
   }

   /** The int stored under key, or def. */
   public int getIntValue(String key, int def)
   {
      return m_node.getInt(key, def);
   }

   /** Stores an int under key. */
   public void putIntValue(String key, int value)
   {
      m_node.putInt(key, value);
   }

   /** Writes the node's changes to the store. */
   public void flush()
   {
      try
      {
         m_node.flush();
      }
      catch (BackingStoreException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
