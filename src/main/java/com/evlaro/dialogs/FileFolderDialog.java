/*
 * Lets the user browse folders through a FileProcessor and pick files or folders in a multiselect
 * JTreeGrid. The selected entry of the Look in Choice is the current path, and fillFileBox lists
 * its contents. Up, Map, double-clicking a folder or picking another Choice entry changes the path
 * and refills the grid. Ok sets result to true, while Cancel or closing the window sets it to
 * false before disposing, so callers read result and getSelectedFiles after the modal show
 * returns. getFileList and getEmptyFolders walk local folders with java.io.File and return paths
 * joined by a delimiter.
 */
package com.evlaro.dialogs;

import com.evlaro.treetablc.JGridListener;
import com.evlaro.treetablc.JTreeGrid;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

public class FileFolderDialog extends Dialog implements ActionListener, WindowListener, ItemListener, JGridListener {
     /**
      * Shown in the size column for folders; getSelectedFiles and rowDoubleClicked compare against
      * it to tell folders from files.
      */
     String FOLDER_MARK = "(Folder)";
     /**
      * Separates the three column values in each row string passed to insertRoot.
      */
     String delim = "$";
     /**
      * Separates the selected row ids and the paths built by getFileList; setFDelim changes it.
      */
     String fdelim = "|";
     FileProcessor fp;
     String folderName = null;
     /**
      * True only after Ok is pressed; read it once the modal dialog has returned.
      */
     public boolean result=false;
     String[] strFileBoxHeader = {
          "File Name",
          "Size",
          "Modified"
     };

     // Components

     Label lblLookIn = new Label("Look in:");
     public Choice cbxLookIn = new Choice();
     Button btnUp = new Button("Up");
     TextField txtMap = new TextField();
     Button btnMap = new Button("Map");
     JTreeGrid tgdFileBox = new JTreeGrid(strFileBoxHeader);
     Label lblFileTypes = new Label("Display files of type:");
     Choice cbxFileTypes = new Choice();
     public Checkbox chkSubFolders = new Checkbox("Include subfolders when adding a folder", null, true);
     Button btnOk = new Button("Ok");
     Button btnCancel = new Button("Cancel");

     Image imgFolder = null;
     Image imgFile = null;

     public void nodeOpened(String strKey) {
     }

     public void fillFileBox() {
          clearFileBox();
          // Each entry is {name, size, modified}, with a size of "-1" marking a folder; row keys
          // are the entry indices, and the grid callbacks and getSelectedFiles get them back.
          String[][] strAFolders = fp.getFolderContent(getCurrentPath());
          for (int i=0; i < strAFolders.length; i++) {
               String strKey = String.valueOf(i);
               String strRow = strAFolders[i][0] + delim + ("-1".equals(strAFolders[i][1])?FOLDER_MARK:strAFolders[i][1]) + delim + strAFolders[i][2];
               Image img = ("-1".equals(strAFolders[i][1]))?imgFolder:imgFile;
               tgdFileBox.insertRoot(strKey, strRow, strKey, img, img);
          }
     }

     public void setFDelim(String fdelim) {
          this.fdelim=fdelim;
     }

     public void itemStateChanged(ItemEvent ie){
          // The list is refilled only when a new path is selected.
          if (ie.getSource() == cbxLookIn && ie.getStateChange() == ItemEvent.SELECTED) {
               fillFileBox();
          }
     }

     public Boolean keyPressed(KeyEvent ke) {
          return new Boolean(true);
     }

     public void rowLinkClicked(String strKey) {
     }

     public void windowClosing(WindowEvent we) {
          result = false;
          dispose();
     }

     public void doMap() {
          String strMap = txtMap.getText();
          // Only UNC paths starting with two backslashes are accepted; \\srv\share becomes
          // \\srv\share\ so that names joined onto it get a separator.
          if (strMap!=null && strMap.length()>0 && strMap.startsWith("\\\\")) {
               if (!strMap.endsWith("\\")) strMap += "\\";
               setCurrentPathFull(strMap);
               fillFileBox();
          }
     }

     public static void main(String args[]) {
          LocalFileProcessor lfp = new LocalFileProcessor();
          new FileFolderDialog(new Frame(), lfp, null, null).show();
          System.exit(0);
     }

     /**
      * The checks are separate ifs, but each event source matches at most one button.
      */
     public void actionPerformed(ActionEvent ae) {
          if (ae.getSource() == btnOk) {
               result = true;
               dispose();
          }
          if (ae.getSource() == btnCancel) {
               result = false;
               dispose();
          }
          if (ae.getSource() == btnUp) {
               goUp();
          }
          if (ae.getSource() == btnMap) {
               doMap();
          }
     }

     /**
      * When a window is made visible.
      */
     public void windowOpened(WindowEvent we) {
     }

     /** When a window has been deiconified. */
     public void windowDeiconified(WindowEvent we) {
     }

     /** When a window has been activated. */
     public void windowActivated(WindowEvent we) {
     }

     public void rowSelected(String strKey, boolean fSel) {
     }

     public void initLookIn() {
          // Where no drive letter exists, the file-system roots stand in for them.
          File[] roots = File.listRoots();
          // Roots without a colon, such as / on Unix-like systems, are listed as they are;
          // otherwise four fixed drive letters, C: to F:, are offered whether or not they exist.
          if (roots.length > 0 && roots[0].getPath().indexOf(':') == -1) {
               for (int i=0; i < roots.length; i++) cbxLookIn.add(roots[i].getPath());
               return;
          }
          cbxLookIn.add("C:\\");
          cbxLookIn.add("D:\\");
          cbxLookIn.add("E:\\");
          cbxLookIn.add("F:\\");
     }

     public String getFolderName() {
          return folderName;
     }

     /**
      * Reads a classpath resource fully into memory before creating the image; any exception,
      * including one from a missing resource, is printed and null is returned.
      */
     public Image getImage(String strUrl) {
          Image img = null;
          try {
               Toolkit tool = getToolkit();
               InputStream ins = getClass().getResourceAsStream(strUrl);
               ByteArrayOutputStream data = new ByteArrayOutputStream();
               byte[] buf = new byte[256];
               for (int read = ins.read(buf); read != -1; read = ins.read(buf))
                    data.write(buf, 0, read);
               ins.close();
               img = tool.createImage(data.toByteArray());
          } catch (Exception ex) {
               ex.printStackTrace();
          }
          return img;
     }

     public Vector getSelectedFiles() {
          Vector v = new Vector();
          // Appending one more delimiter lets the loop consume every id; for example "0|2" becomes
          // "0|2|" and yields id 0, then id 2.
          String sSelected = tgdFileBox.getSelectedItemIds(fdelim)+fdelim;
          while (true) {
               int pre = sSelected.indexOf(fdelim);
               if (pre==-1) break;
               String id = sSelected.substring(0,pre);
               sSelected = sSelected.substring(pre+fdelim.length());
               // Each element is {current path plus name, "0" for a folder or "1" for a file}.
               String[] arrV = {getCurrentPath()+tgdFileBox.cells(id, 0).getValue(), FOLDER_MARK.equals(tgdFileBox.cells(id, 1).getValue()) ? "0" : "1"};
               v.addElement(arrV);
          }
          return v;
     }

     public void setCurrentPathFull(String strPath) {
          // Paths longer than three characters, that is deeper than a root such as C:\, replace
          // the selected entry when it is also deeper than a root, and are appended otherwise;
          // roots are never removed.
          if (strPath.length()>3) {
               if (cbxLookIn.getSelectedItem().length()>3) {
                    int ind = cbxLookIn.getSelectedIndex();
                    cbxLookIn.remove(ind);
                    cbxLookIn.insert(strPath, ind);
               } else {
                    cbxLookIn.add(strPath);
               }
          }
          // Selection works by matching text; doMap, goUp and rowDoubleClicked refill the grid
          // themselves after this call.
          cbxLookIn.select(strPath);
     }

     public void initFileBoxIcons() {
          // Multiselect lets getSelectedFiles return several rows.
          tgdFileBox.multiselect = true;
          tgdFileBox.props.icon_up = getImage("/icons/up.gif");
          tgdFileBox.props.icon_down = getImage("/icons/down.gif");

          imgFolder = getImage("/icons/folder.gif");
          imgFile = getImage("/icons/file.gif");

          initFileBox();
     }

     public void nodeClosed(String strKey) {
     }

     public FileFolderDialog(Frame parent, FileProcessor fp, String usetitle, Vector vectFilter) {
          super(parent, "Choose file/folder");
          // fp must not be null, because fillFileBox runs at the end of construction and reads the
          // folder contents through it.
          this.fp = fp;
          setLayout(null);

          lblLookIn.setBounds(8, 28, 50, 20);
          cbxLookIn.setBounds(64, 28, 220, 20);
          btnUp.setBounds(290, 28, 30, 20);
          txtMap.setBounds(64, 52, 220, 20);
          btnMap.setBounds(290, 52, 40, 20);
          tgdFileBox.setBounds(8, 76, 380, 180);
          lblFileTypes.setBounds(8, 268, 120, 20);
          cbxFileTypes.setBounds(128, 268, 200, 20);
          chkSubFolders.setBounds(8, 296, 250, 20);
          btnOk.setBounds(338, 268, 50, 20);
          btnCancel.setBounds(338, 296, 50, 20);

          btnUp.addActionListener(this);
          btnMap.addActionListener(this);
          btnOk.addActionListener(this);
          btnCancel.addActionListener(this);
          cbxLookIn.addItemListener(this);
          tgdFileBox.addGridListener(this);

          add(lblLookIn);
          add(cbxLookIn);
          add(btnUp);
          add(txtMap);
          add(btnMap);
          add(tgdFileBox);
          add(lblFileTypes);
          add(cbxFileTypes);
          add(chkSubFolders);
          add(btnOk);
          add(btnCancel);

          setSize(new Dimension(400, 330));
          setModal(true);
          setResizable(false);

          addWindowListener(this);

          // initLookIn must run before fillFileBox, which lists the Choice's selected path.
          // initFileBoxIcons loads the icons that the rows use.
          initLookIn();
          initFileTypes();
          initFileBoxIcons();
          fillFileBox();
     }

     public void windowDeactivated(WindowEvent we) {
     }

     public Boolean cellEdited(int row, String text, int col) {
          return new Boolean(true);
     }

     /**
      * Lists the files of a local folder, joined by the file delimiter.
      *
      * @param local_path
      * @param recursive
      * @return String
      */
     public String getFileList(String local_path, boolean recursive) {
          // Collects files only and descends into subfolders only when recursive is set. For
          // example, C:\a holding x.txt and b\y.txt gives C:\a\x.txt|C:\a\b\y.txt, or just
          // C:\a\x.txt without recursion. A path that is not a folder gives an empty string.
          String list = "";
          File localFile = new File(local_path);
          if (localFile.isDirectory()) {
               String children[] = localFile.list();
               // list() gives null for a folder that cannot be read.
               for (int i=0; children != null && i < children.length; i++) {
                    String full_path = local_path + fp.separator() + children[i];
                    File file = new File(full_path);
                    if (file.isFile()) {
                         list += fdelim + full_path;
                    } else {
                         if (recursive) {
                              String current_list = getFileList(full_path, recursive);
                              // A subfolder with no files adds nothing, so no doubled delimiter
                              // appears.
                              if (current_list.length()>0)
                                   list += fdelim + current_list;
                         }
                    }
               }
          }
          // Every entry is added with a leading delimiter, so only the first one needs stripping.
          if (list.startsWith(fdelim))
               list = list.substring(fdelim.length());
          return list;
     }

     /**
      * When a window has been closed.
      */
     public void windowClosed(WindowEvent we) {
     }

     public void rowClicked(String strKey, int col) {
     }

     /**
      * Collects the paths of folders under local_path, joined by the given delimiter rather than
      * the field. With recursion each folder is followed by the folders beneath it; for example,
      * a\b and a\b\c give a\b|a\b\c.
      */
     public String getEmptyFolders(String local_path, boolean recursive, String fdelim) {
          String list = "";
          File localFile = new File(local_path);
          if (localFile.isDirectory()) {
               String children[] = localFile.list();
               // list() gives null for a folder that cannot be read.
               for (int i=0; children != null && i < children.length; i++) {
                    String full_path = local_path + fp.separator() + children[i];
                    File file = new File(full_path);
                    if (file.isDirectory()) {
                         list += fdelim + full_path;
                    }
                    // Recursion also runs on plain files, which return an empty list because they
                    // are not folders.
                    if (recursive) {
                         String current_list = getEmptyFolders(full_path, recursive, fdelim);
                         if (current_list.length()>0)
                              list += fdelim + current_list;
                    }
               }
          }
          if (list.startsWith(fdelim))
               list = list.substring(fdelim.length());
          return list;
     }

     public void initFileBox() {
          // clearFileBox calls this after every clear to set the header, alignments and widths
          // again.
          tgdFileBox.setHeader(strFileBoxHeader);
          tgdFileBox.setHorAligns(new String[]{"l", "r", "c"});
          tgdFileBox.setInitWidths(new String[]{"160", "80", "120"});
     }

     public void setCurrentPath(String folder) {
          String path = cbxLookIn.getSelectedItem();
          // Appends a child folder name and a separator to the selected path; for example, C:\
          // plus docs gives C:\docs\.
          setCurrentPathFull(path + folder + fp.separator());
     }

     public String getCurrentPath() {
          // getSelectedFiles appends names to this path directly.
          return cbxLookIn.getSelectedItem();
     }

     public void clearFileBox() {
          tgdFileBox.clear();
          initFileBox();
     }

     public void initFileTypes() {
          cbxFileTypes.add("All Files (*.*)");
     }

     public void menuInit(String arg0, int arg1) {
     }

     /** When a window has been iconified. */
     public void windowIconified(WindowEvent we) {
     }

     public void rowDoubleClicked(String strKey, int col) {
          String folder=tgdFileBox.cells(strKey, 0).getValue();
          // Only folder rows navigate; double-clicking a file does nothing.
          if (FOLDER_MARK.equals(tgdFileBox.cells(strKey, 1).getValue())) {
               setCurrentPath(folder);
               fillFileBox();
          }
     }

     public void menuClicked(String arg0, String arg1, int arg2) {
     }

     public void treeCheckbox(String strKey, int col) {
     }

     public void goUp() {
          // Cuts the selected path back to the separator before its trailing one, so C:\dir\sub\
          // becomes C:\dir\, while C:\ finds no separator and stays as it is.
          String strPath = cbxLookIn.getSelectedItem();
          int pos = strPath.length();
          int p = strPath.lastIndexOf(fp.separator(), pos-2);
          // For a UNC path the share root is the top: \\srv\share\ sets p to -1, while
          // \\srv\share\dir\ goes back to \\srv\share\.
          if (strPath.startsWith("\\\\")) {
               p = strPath.indexOf(fp.separator(), 2);
               if (p>-1) {
                    int p2 = strPath.indexOf(fp.separator(), p+1);
                    if (p2==pos-1) {
                         p=-1;
                    } else {
                         p = strPath.lastIndexOf(fp.separator(), pos-2);
                    }
               }
          }
          if (p>-1) {
               setCurrentPathFull(strPath.substring(0, p+1));
               fillFileBox();
          }
     }
}
