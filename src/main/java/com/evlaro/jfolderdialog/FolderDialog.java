/*
 * Builds a modal AWT dialog that shows a folder tree in a scroll pane with Ok, Cancel and New
 * buttons, and reports the chosen path through getFolderName once the dialog is disposed. Ok
 * copies the tree's current folder name into folderName, while Cancel or closing the window sets
 * it to null. New opens a second modal dialog that asks for a name, creates the folder under the
 * selected one through VaultApplet, and adds and selects a matching child item in the tree. This
 * object also handles the window events of that second dialog.
 */
package com.evlaro.jfolderdialog;

import com.evlaro.dialogs.MessageBox;
import com.evlaro.vault.VaultApplet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

/**
* Modal dialog for choosing a folder from a tree,
* with an option to create a new folder.
*
*/
public class FolderDialog extends Dialog implements ActionListener, WindowListener {
	/**
	 * Null until Ok is pressed; callers read it after show returns.
	 */
	private String folderName = null;
	private Button btOk, btCancel, btNew;
	private TreeCtrl treeCtrl;
	private ScrollPane sp;
	//	 for new folder dialog
	private Frame frame;
	
	private void showNewFolderDialog() {
		// A selected parent is required, because the new path is built from the tree's folder
		// name.
		if (treeCtrl.getFolderName() == null) {
			MessageBox.alert("Please select parent folder first.");
			return;
		}
		
		final Dialog dialog = new Dialog(frame,"New Folder");
		
		dialog.setSize(new Dimension(400,110));
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension sz = dialog.getSize();
		// Centres the dialog on screen; for example, a 1920x1080 screen gives a position of (760,
		// 485).
		dialog.setLocation((dim.width - sz.width) / 2,(dim.height - sz.height) / 2);
		
		// The null layout makes the setBounds positions below take effect.
		dialog.setLayout(null);
		Component lblName = new Label("Name:");
		lblName.setBounds(10,65,40,20);
		dialog.add(lblName);
		
		final TextField tfName = new TextField("New Folder");
		tfName.setBounds(63,65,233,20);
		dialog.add(tfName);
		
		final Button btOk = new Button("OK");
		btOk.setBounds(314,35,70,20);
		dialog.add(btOk);
		
		final Button btCancel = new Button("Cancel");
		btCancel.setBounds(314,65,70,20);
		dialog.add(btCancel);
		
		dialog.setModal(true);
		dialog.setResizable(false);
		// This object's windowClosing disposes this dialog but leaves folderName unchanged,
		// because the window is not this FolderDialog.
		dialog.addWindowListener(this);
		
		ActionListener alistener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (event.getSource() == btOk) {
					// Only empty text is rejected here; other bad names show up as a false result
					// from createNewFolder, and the dialog stays open.
					if ("".equals(tfName.getText())) {
						MessageBox.alert("Please enter a valid folder name.");
						return;
					}
					if (!createNewFolder(tfName.getText())) {
						MessageBox.alert("Folder already exists or invalid folder name!");
						return;
					}
					dialog.dispose();
				} else if (event.getSource() == btCancel) {
					dialog.dispose();
				}
			}
		};
		btOk.addActionListener(alistener);
		btCancel.addActionListener(alistener);
		
		// The dialog is modal, so this call blocks until one of the listeners disposes it.
		dialog.show();
	};
    
    
	public FolderDialog(final Frame owner,final FileProcessor fp, final Vector drivesLetters) 
	{
		this(owner,null,fp,drivesLetters);
	} //constructor
	
	public void windowDeactivated(WindowEvent e) {}
	
	public FolderDialog(final Frame owner,final String path,final FileProcessor fp, final Vector drivesLetters) 
	{
		super(owner,"Choose folder");
		
		frame = owner;
		
		setLayout(new BorderLayout());
		
		Container cont = new Panel(); // container for buttons
		
		sp = new ScrollPane();
		
		treeCtrl = new TreeCtrl(this.sp, path, fp, drivesLetters);
		sp.add(treeCtrl);
		
		btOk = new Button("Ok");
		btOk.addActionListener(this);
		
		btCancel = new Button("Cancel");
		btCancel.addActionListener(this);
		
		btNew = new Button("New");
		btNew.addActionListener(this);
		
		
		cont.add(btOk);
		cont.add(btCancel);
		cont.add(btNew);
		
		// empty label for avoid borders
		add(new Label(""),BorderLayout.EAST);
		add(new Label(""),BorderLayout.WEST);
		add(new Label(""),BorderLayout.NORTH);
		
		add(sp, BorderLayout.CENTER);
		add(cont, BorderLayout.SOUTH);
		
		setSize(new Dimension(300, 400));
		
		setModal(true);
		
		addWindowListener(this);
	}
	
	
	/**
	*  Closes the window; closing this dialog clears the chosen folder.
	*/
	public void windowClosing(WindowEvent arg) {
		// The same listener serves the New Folder dialog, so only closing this dialog clears the
		// result, while either window is disposed.
		if (this == arg.getWindow()) {
			folderName = null;
		}
		arg.getWindow().dispose();
	}
	
	/**
	*  Event dispatcher.
	*/
	
	public void actionPerformed(final ActionEvent ev) {
		if (ev.getSource() == btOk) 
		{
			folderName = treeCtrl.getFolderName();
			dispose();
		} 
		else if (ev.getSource() == btCancel) {
			folderName = null;
			dispose();
		} else if(ev.getSource() == btNew) {
			showNewFolderDialog();
		}
	} //actionPerformed
	
	public void windowOpened(final WindowEvent e) { }
	
	public void windowClosed (final WindowEvent e) { }
	
	public void windowIconified (final WindowEvent e) { }
	
	public void windowDeiconified(final WindowEvent e) { }
	
	public void windowActivated(final WindowEvent e) {}
	
	
	/**
	 * Returns false, leaving the tree untouched, when VaultApplet fails to create the folder at
	 * the selected path plus separator plus name.
	 */
	boolean createNewFolder(final String name) {
		// An openable node that is closed and has no children loaded is expanded first, so that
		// the new item joins its loaded children.
		if (treeCtrl.lastSelected.isOpenable && !treeCtrl.lastSelected.isOpen) {
			if (treeCtrl.lastSelected.i_child == null) {
				treeCtrl.lastSelected.doubleClick();
			}
		}
		if (VaultApplet.createNewFolder(treeCtrl.getFolderName() + File.separator + name)) {
			TAItem newItem = new TAItem(name, name + File.separator, treeCtrl.lastSelected, TAItem.CHILD, treeCtrl);
			newItem.selectItem(true);
			treeCtrl.repaint();
			
			// Lays the scroll pane out again so that it can follow the tree's changed size.
			sp.doLayout();
			return true;
		}
		return false;
	}
    
    /**
    *  This method get folder name.
    */
    public String getFolderName() { return folderName; }
    
}
