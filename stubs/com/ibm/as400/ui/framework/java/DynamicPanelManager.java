/* Stand-in for the desktop panel framework: builds a window from a plain XML panel definition. */
package com.ibm.as400.ui.framework.java;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Builds a frame (menu bar, tool bars one below the other, panes) from the panel named in resource "baseName.pdml",
 * with the captions of bundle baseName (key = component name). */
public class DynamicPanelManager extends PanelManager
{
   /** The frame built for the panel */
   private final JFrame m_frame;

   /** Captions by component name */
   private ResourceBundle m_bundle;

   /** Menu items by name, for the tool bar buttons */
   private final Map<String, JMenuItem> m_items = new HashMap<>();

   /** Action class name of each menu */
   private final Map<MenuManager, String> m_actions = new LinkedHashMap<>();

   /** Listeners told when the window is closed */
   private final List<ActionListener> m_cancelListeners = new ArrayList<>();

   /** Builds the panel.
    * @param baseName base name of the panel definition and of the caption bundle
    * @param panelName the name of the panel in the definition
    * @param beans the data beans (not used by the stand-in)
    * @param size the size of the window
    * @throws DisplayManagerException if the definition or a caption is missing */
   public DynamicPanelManager(String baseName, String panelName, DataBean[] beans, Dimension size)
      throws DisplayManagerException
   {
      super(new JFrame());
      m_frame = (JFrame) m_window;
      String path = baseName.replace('.', '/') + ".pdml";
      try (InputStream in = DynamicPanelManager.class.getClassLoader().getResourceAsStream(path))
      {
         if (in == null)
         {
            throw new DisplayManagerException("Panel definition not found: " + path, null);
         }
         m_bundle = ResourceBundle.getBundle(baseName);
         NodeList panels = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName("panel");
         Element root = null;
         for (int i = 0; i < panels.getLength(); i++)
         {
            if (panelName.equals(((Element) panels.item(i)).getAttribute("name")))
            {
               root = (Element) panels.item(i);
            }
         }
         if (root == null)
         {
            throw new DisplayManagerException("Panel " + panelName + " not found in " + path, null);
         }
         m_frame.setTitle(m_bundle.getString(panelName));
         JPanel toolBars = new JPanel(new GridLayout(0, 1));
         m_frame.add(toolBars, BorderLayout.NORTH);
         for (Element e : children(root))
         {
            Component c = build(e, this, "");
            if (c instanceof JMenuBar)
            {
               m_frame.setJMenuBar((JMenuBar) c);
            }
            else if (c instanceof JToolBar)
            {
               toolBars.add(c);
            }
            else
            {
               m_frame.add(c, BorderLayout.CENTER);
            }
         }
         for (Map.Entry<MenuManager, String> a : m_actions.entrySet())
         {
            try
            {
               ActionListener l = (ActionListener) Class.forName(a.getValue())
                  .getConstructor(MenuManager.class).newInstance(a.getKey());
               for (Component c : a.getKey().getMenu().getMenuComponents())
               {
                  if (c instanceof JMenuItem)
                  {
                     ((JMenuItem) c).addActionListener(l);
                  }
               }
            }
            catch (ClassNotFoundException e)
            {
               // The menu's action class is not there: its items do nothing.
            }
         }
      }
      catch (DisplayManagerException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         throw new DisplayManagerException("Panel " + panelName + " could not be built: " + e, e);
      }
      m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      m_frame.addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            for (ActionListener l : m_cancelListeners)
            {
               l.actionPerformed(new ActionEvent(m_frame, ActionEvent.ACTION_PERFORMED, "CANCEL"));
            }
         }
      });
      m_frame.setSize(size);
      m_frame.setLocationRelativeTo(null);
   }

   /** @return the child elements of an element */
   private static List<Element> children(Element e)
   {
      List<Element> list = new ArrayList<>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      {
         if (n instanceof Element)
         {
            list.add((Element) n);
         }
      }
      return list;
   }

   /** Builds the component of an element and, recursively, of its children.
    * @param e the element
    * @param owner the manager that gets the component (and the new manager, if any) by name
    * @param prefix prefix of the component names ("Tab." inside a tab)
    * @return the component to add to the parent */
   private Component build(Element e, PanelManager owner, String prefix) throws Exception
   {
      String tag = e.getTagName();
      String name = e.getAttribute("name");
      String childPrefix = prefix;
      PanelManager pm = owner;
      JComponent c;
      switch (tag)
      {
         case "menubar":
            c = new JMenuBar();
            break;
         case "menu":
            c = new JMenu(m_bundle.getString(name));
            MenuManager mm = new MenuManager(owner, (JMenu) c);
            owner.m_menus.put(name, mm);
            m_actions.put(mm, e.getAttribute("actions"));
            break;
         case "item":
         case "checkbox":
            JMenuItem mi = tag.equals("item") ? new JMenuItem(m_bundle.getString(name))
                                              : new JCheckBoxMenuItem(m_bundle.getString(name));
            mi.setActionCommand(name);
            m_items.put(name, mi);
            c = mi;
            break;
         case "separator":
            c = new JPopupMenu.Separator();
            break;
         case "toolbar":
            c = new JToolBar();
            break;
         case "button":
            c = new JButton(m_bundle.getString(name));
            String item = e.getAttribute("item");
            if (!item.isEmpty())
            {
               ((JButton) c).addActionListener(a -> m_items.get(item).doClick());
            }
            break;
         case "panel":
            pm = new PanelManager(m_window);
            c = new JPanel(new BorderLayout());
            break;
         case "splitpane":
            pm = new SplitPaneManager(m_window);
            c = new JSplitPane("vertical".equals(e.getAttribute("orientation"))
                               ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
            ((JSplitPane) c).setResizeWeight(0.5);
            break;
         case "tabbedpane":
            c = new JTabbedPane();
            pm = new TabbedPaneManager(m_window, (JTabbedPane) c);
            break;
         case "tab":
            c = new JPanel(new BorderLayout());
            childPrefix = name + ".";
            break;
         case "textarea":
            c = new JTextArea();
            ((JTextArea) c).setEditable(!"false".equals(e.getAttribute("editable")));
            break;
         default:
            throw new DisplayManagerException("Unknown panel element " + tag, null);
      }
      c.setName(name);
      owner.m_components.put(prefix + name, c);
      if (pm != owner)
      {
         owner.m_delegates.put(name, pm);
      }
      for (Element k : children(e))
      {
         Component kc = build(k, pm, childPrefix);
         if (c instanceof JTabbedPane)
         {
            ((JTabbedPane) c).addTab(m_bundle.getString(k.getAttribute("name")), kc);
         }
         else
         {
            c.add(kc);
         }
      }
      return c instanceof JTextArea ? new JScrollPane(c) : c;
   }

   /** Sets whether closing the window ends the program. */
   public void setExitOnClose(boolean exit)
   {
      m_frame.setDefaultCloseOperation(exit ? JFrame.EXIT_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
   }

   /** Adds a listener that gets an ActionEvent "CANCEL" when the window is closed. */
   public void addCancelListener(ActionListener listener)
   {
      m_cancelListeners.add(listener);
   }

   /** Sets the smallest size of the window. */
   public void setMinimumWindowSize(int width, int height)
   {
      m_frame.setMinimumSize(new Dimension(width, height));
   }

   /** Shows or hides the window. */
   public void setVisible(boolean visible)
   {
      m_frame.setVisible(visible);
   }
}
