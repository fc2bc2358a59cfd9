/* Stand-in for the host database's plan cache snapshot: a monitor-shaped table filled on request. */
package com.ibm.as400.opnav.dbutil;

/** A plan cache snapshot; it is read and deleted like a detailed monitor. */
public class DBU_PlanCacheSnapshot extends DBU_PerfMonitorDetailed
{
   /** Names the snapshot and the schema of its data file. */
   public DBU_PlanCacheSnapshot(String name, String schema)
   {
      super(name, schema);
   }

   /** Sets the jobs that the snapshot is about; the stand-in's snapshot already holds only that job. */
   public void setJobNames(String jobNames)
   {
   }
}
