/*
 * Shows a folder tree of drive roots and their subfolders in an AWT panel and routes mouse presses
 * to the item under the cursor. The tree is built on the first paint: init makes one top-level
 * item per entry of drivesLetters, uses makeChain and the FileProcessor to open items down to
 * startFromFolder, numbers the visible rows and asks the enclosing scroll pane to lay out again.
 * Painting and hit-testing both walk items from root through nextVisible. getFolderName reports
 * the path of lastSelected.
 */
package com.evlaro.jfolderdialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.util.Vector;

public class TreeCtrl extends Panel implements MouseListener {

   boolean      isFirst         = true;

   long         lastClickTime   = 0;

   ScrollPane   parentPanel;

   TAItem       lastSelected    = null;

   TAItem       root;

   String       startFromFolder;

   FileProcessor fp;

   Vector       drivesLetters;

   public void mouseClicked(MouseEvent event) {

   }

   public void mousePressed(MouseEvent event) {

      String os_name = System.getProperty("os.name");

      TAItem tai = root;

      while (tai != null && !tai.getItemRect().contains(event.getX(), event.getY()))
         tai = tai.nextVisible();

      if (tai == null)
         return;

      // A press left of xPos + 9 counts as the expander area; for example, with xPos 20, a press
      // at x 25 gives 29 > 25, so isPlus is true.
      boolean isPlus = !(tai.getXPos() + 9 <= event.getX());

      // on Windows only the left button is handled
      if (os_name.startsWith("Windows") && (event.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
         return;

      long myTime = System.currentTimeMillis();
      // A press on the expander, or one within 300 ms of the previous press, is handled as a
      // double click. lastClickTime is updated in both branches, so a third quick press also
      // counts as a double click.
      if (isPlus || myTime - lastClickTime < 300) {
         tai.doubleClick();

      } else {
         tai.click(event);

      }
      lastClickTime = myTime;

   }

   public TreeCtrl(ScrollPane parent, String _startFromFolder, FileProcessor fp, Vector drivesLetters) {
      parentPanel = parent;
      startFromFolder = _startFromFolder;
      this.fp = fp;
      this.drivesLetters = drivesLetters;
      addMouseListener(this);
      // The three 16x16 images go into static TAItem fields shared by every item, so each new
      // TreeCtrl replaces them.
      TAItem.imRoot = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemRoot, 0, 16));
      TAItem.imOpen = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemOpen, 0, 16));
      TAItem.imClose = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemClose, 0, 16));
      setBackground(Color.white);

   }

   public void mouseReleased(MouseEvent event) {

   }

   public void paint(Graphics g) {

      // root stays null until this first paint builds the tree.
      if (isFirst) {
         isFirst = false;
         init();

      }
      Rectangle rect = getBounds();

      g.setClip(-rect.x, -rect.y, rect.width, rect.height);

      TAItem item = root;

      while (item != null) {
         item.paint(g);
         item = item.nextVisible();
      }

   }

   public void sizeUpdate() {
      parentPanel.doLayout();
   }

   /**
    * st is the part of the start path still left below parent. When it is null, empty or ".",
    * parent becomes the selected item. Otherwise parent is opened, every subfolder gets a child
    * item, and recursion follows only the child that matches st's first segment.
    */
   void makeChain(TAItem parent, String st) {
      if (st == null || st.equals("") || st.equals(".")) {
         parent.isSelected = true;
         lastSelected = parent;
         return;

      }
      parent.isOpen = true;
      String path = parent.getPath();

      String[] arr = fp.getSubfolders(path);

      for (int i = 0; i < arr.length; i++) {
         TAItem item = new TAItem(arr[i], arr[i] + File.separator, parent, TAItem.CHILD, this);
         item.isOpenable = item.isOpenableItem(path + arr[i]);

         // Adding the separator keeps "doc" from matching "docs\x". With separator "\", st
         // "docs\work" matches child "docs", and the recursion gets "work" (cut at 4 + 1).
         if (st.equals(arr[i]) || st.startsWith(arr[i] + File.separator))

         {
            if (!st.equals(arr[i])) {
               String newStr = st.substring(arr[i].length() + File.separator.length());

               makeChain(item, newStr);

            } else
               makeChain(item, null);
         }

      }

   }

   public void mouseEntered(MouseEvent e) {

   }

   public void mouseExited(MouseEvent e) {

   }

   public Dimension getPreferredSize() {

      return TAItem.getCurSize(this, root);

   }

   String getFolderName() {

      return (lastSelected == null) ? null : lastSelected.getPath();

   }

   private void init() {

      TAItem parentItem = null;

      for (int i = 0; i < drivesLetters.size(); i++) {
         String drivesLettersItem = (String) drivesLetters.elementAt(i);

         // The previous top-level item is passed as this item's parent argument.
         parentItem = new TAItem(drivesLettersItem, drivesLettersItem, parentItem, TAItem.ONELEVEL, this);

         parentItem.isOpenable = parentItem.isOpenableItem(drivesLettersItem);

         if (startFromFolder != null && startFromFolder.startsWith(drivesLettersItem)) {

            // For example, startFromFolder "C:\docs" under drive "C:\" passes "docs" to makeChain.
            if (!startFromFolder.equals(drivesLettersItem))
               makeChain(parentItem, startFromFolder.substring(drivesLettersItem.length()));

            else
               makeChain(parentItem, null);

         }
         if (root == null)
            root = parentItem;

      }

      TAItem item = root;

      int n = 0;

      while (item != null) {

         // vLevel is the row index in display order, starting at 0 for root.
         item.vLevel = n;

         item = item.nextVisible();

         n++;
      }

      sizeUpdate();

   }

}
