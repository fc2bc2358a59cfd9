/* Stand-in for the database utilities' constants: host releases. */
package com.ibm.as400.opnav.dbutil;

/** Host releases as VRM numbers, for DBU_Environment.atVRMOrHigher. */
public class DBU_Constants
{
   /** Release V5R4M0. */
   public static final int V5R4M0 = 0x050400;
   /** Release V6R1M0. */
   public static final int V6R1M0 = 0x060100;
}
