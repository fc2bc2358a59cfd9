package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.registry.RegistryNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** The File menu: new, open, save, print and exit, and the list of recent files, which is
 * kept in the preferences.
 */
public class DBS_FileMenuActions implements ActionListener
{
   private static final String RECENT_FILES = "RecentFiles";
   private static final int MAX_RECENT_FILES = 4;

   private MenuManager m_menuManager;
   private PanelManager m_pm;

   public DBS_FileMenuActions(MenuManager menuManager)
   {
      m_menuManager = menuManager;
      m_pm = menuManager.getPanelManager();
   }

   /** Any other action command than the File menu items is a recent file to open. */
   public void actionPerformed(ActionEvent event)
   {
      String item = event.getActionCommand();
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      try
      {
         if (item.equals("File_New"))
         {
            if (askToSave(bean)) { show(bean, new DBS_Document(bean)); }
         }
         else if (item.equals("File_Open"))
         {
            JFileChooser chooser = new JFileChooser();
            if (askToSave(bean) && chooser.showOpenDialog(m_pm.getWindow()) == JFileChooser.APPROVE_OPTION)
            {
               open(bean, chooser.getSelectedFile().getPath());
            }
         }
         else if (item.equals("File_Save")) { save(bean); }
         else if (item.equals("File_Print")) { bean.getInputTextArea().print(); }
         else if (item.equals("File_Exit"))
         {
            if (askToSave(bean))
            {
               bean.closeWindow();
               bean.setDoClickCancelled(false);
            }
         }
         else if (askToSave(bean)) { open(bean, item); }
      }
      catch (Exception e)
      {
         DBU_Message.sendErrorMessage(e, bean.getEnvironment(), m_pm.getWindow());
      }
   }

   /** Opens a script file in the window and adds it to the recent files. */
   private void open(DBS_RunSQLDataBean bean, String location) throws Exception
   {
      DBS_Document doc = new DBS_Document(bean, DBS_DocumentSource.create(location, bean));
      doc.run();
      show(bean, doc);
      updateFilesInMenu(doc.getRecentFileDisplayName());
   }

   private void show(DBS_RunSQLDataBean bean, DBS_Document doc)
   {
      bean.setCurrentDocument(doc, bean.getInputTextArea());
      bean.setTitle(bean.getEnvironment());
   }

   /** Asks whether to save the changes of the script, if it has any.
    * @return false when the user cancelled or the save did not happen */
   private boolean askToSave(DBS_RunSQLDataBean bean) throws Exception
   {
      if (!bean.getCurrentDocument().isModified()) { return true; }
      DBU_Environment environment = bean.getEnvironment();
      int answer = JOptionPane.showConfirmDialog(m_pm.getWindow(), environment.getString("SAVE_CHANGES"),
                                                 environment.getString("MainPanel"), JOptionPane.YES_NO_CANCEL_OPTION);
      if (answer == JOptionPane.YES_OPTION) { return save(bean); }
      return answer == JOptionPane.NO_OPTION;
   }

   /** Saves the script, asking for a file when it has none.
    * @return false when the user cancelled the choice of a file */
   private boolean save(DBS_RunSQLDataBean bean) throws Exception
   {
      DBS_Document doc = bean.getCurrentDocument();
      DBS_DocumentSource source = doc.getSource();
      if (source == null)
      {
         JFileChooser chooser = new JFileChooser();
         if (chooser.showSaveDialog(m_pm.getWindow()) != JFileChooser.APPROVE_OPTION) { return false; }
         source = DBS_DocumentSource.create(chooser.getSelectedFile().getPath(), bean);
      }
      doc.save(source);
      bean.setTitle(bean.getEnvironment());
      if (doc.isExistingPCFile()) { updateFilesInMenu(doc.getRecentFileDisplayName()); }
      return true;
   }

   /** Puts a file at the top of the recent files and shows the list after File > Exit.
    * @param location the file to add, or null to show the saved list */
   public void updateFilesInMenu(String location)
   {
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      RegistryNode node = DBU_Environment.getOrCreateRegistryNode(bean.getEnvironment().getCciContext(),
                                                                  DBS_RunSQLDataBean.PREFERENCES_NODE);
      Vector files = new Vector(Arrays.asList(((String) node.getObjectValue(RECENT_FILES, "")).split("\n")));
      files.remove("");
      if (location != null)
      {
         files.remove(location);
         files.add(0, location);
         files.setSize(Math.min(files.size(), MAX_RECENT_FILES));
         node.putObjectValue(RECENT_FILES, String.join("\n", files));
         node.flush();
      }
      JMenu menu = m_menuManager.getMenu();
      int exitIndex = 0;
      while (!"File_Exit".equals(menu.getMenuComponent(exitIndex).getName())) { exitIndex++; }
      while (menu.getMenuComponentCount() > exitIndex + 1) { menu.remove(exitIndex + 1); }
      if (!files.isEmpty()) { menu.addSeparator(); }
      for (int i = 0; i < files.size(); ++i)
      {
         JMenuItem item = new JMenuItem((i + 1) + " " + files.get(i));
         item.setName("File_Recent" + (i + 1));
         item.setActionCommand((String) files.get(i));
         item.addActionListener(this);
         menu.add(item);
      }
   }
}
