/* Stand-in for the desktop panel framework: marker type of the data beans given to a panel. */
package com.ibm.as400.ui.framework.java;

/** A bean that supplies data to a panel. */
public interface DataBean
{
}
