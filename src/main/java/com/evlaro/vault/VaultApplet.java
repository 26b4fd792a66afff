/*
 * Implements a browser applet that keeps a tree of local files to upload, or of remote URLs to
 * download, depending on the MODE parameter read in init. In upload mode the Add dialog or
 * addToSelection fills tgdFileBox and fileProps; upload_int expands folders into fileList and
 * hands it to VaultURLConnection on a worker thread. In download mode the page feeds URLs through
 * addFilesToDownloadList; downloadFiles_int walks downloadFileList on a worker thread, and
 * downloadFile saves each URL under workingDir. Page scripts are notified through callJS with the
 * ONBUTTONCLICK function, and a Boolean false reply vetoes Add, Remove, Upload and Download.
 * Shared state such as workingDir, lastError and the open text file is held in fields and changed
 * by many methods.
 */
package com.evlaro.vault;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.evlaro.dialogs.DownloadProgressDialog;
import com.evlaro.dialogs.FileFolderDialog;
import com.evlaro.dialogs.FileProcessor;
import com.evlaro.dialogs.LocalFileProcessor;
import com.evlaro.dialogs.MessageBox;
import com.evlaro.jfolderdialog.FolderDialog;
import com.evlaro.treetablc.JTreeGrid;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

public class VaultApplet
	extends Applet
	implements ActionListener
{

	/**
	 * Names of the applet tag parameters that init reads; pMODE set to "1" selects MODE_DOWNLOAD,
	 * and any other value or no value selects MODE_UPLOAD.
	 */
	protected static final String pURL = "URL";
	public static final String pWORKINGDIR = "WORKINGDIR";
	public static final String pBGCOLOR = "BGCOLOR";
	public static final String pONBUTTONCLICK = "ONBUTTONCLICK";
	public static final String pMODE = "MODE";
	
	protected static final String pACTIONBUTTONLABEL = "ACTIONBUTTONLABEL";
	protected static final String pDISABLEADDBUTTON = "DISABLEADDBUTTON";
	protected static final String pCHUNKSIZE = "CHUNKSIZE";

	/**
	 * Fixed by init and read by initFileBox, the button handlers and removal code to pick between
	 * fileProps and downloadFileList.
	 */
	private int mode = MODE_UPLOAD;

	/**
	 * Separator for every id list that the tree returns and that this class splits; setDelimiter
	 * also passes it to the folder dialog.
	 */
	String delim = "|";

	/**
	 * In upload mode upload_int reads both flags for every tree id, so rows and entries are added
	 * and removed together by actionPerformed, addToSelection_int and removeFromSelection.
	 */
	Hashtable fileProps = new Hashtable(); // props of files in upload dialog: key=fullpath, value=boolean[]={isDir, isRecursive}

	String uploaderDoc = "uploader.jsp";
	String workingDir = null; // dir opened in dialogs
	String fileName; // file user selected
	String localFileName = null; // Filename for saving

	String onButtonClick = null;

	Color bgColor;
	URL url = null;

	String lastError = "";

	/**
	 * Name/value pairs sent with every upload; upload_int overwrites the X-VAULT-EMPTYFOLDERS
	 * entry each time.
	 */
	Hashtable clientData = new Hashtable();
	/**
	 * The full path is used as both key and value, so adding the same file twice leaves one entry.
	 */
	Hashtable fileList = new Hashtable(); // list of file names to send
	String fileFieldName = "vault_file"; // the name of the file if the form is sent

	Vector drivesLetters = new Vector(); // Storage for root directories letters

	Frame frame = null; // Main applet frame
	String response; // response from server

	VaultFileProcessor vfp = new VaultFileProcessor(); // Proc to analyze directories in FolderDialog
	FileDialog fileDialog = null;

	String uname;
	String upass;

	/**
	 * Newline-joined list of folders with no files, rebuilt by each upload_int call.
	 */
	String emptyFolders = ""; // upload: empty folders
	final String[] strUploadFileBoxHeader = { "File Name" };
	final String[] strDownloadFileBoxHeader = { "File to Download", "Save as" };
	JTreeGrid tgdFileBox; // list to build tree for

	Button btnAdd = new Button("Add");
	Button btnRemove = new Button("Remove");
	Button btnUpload = new Button("Upload");
	Label lblWait = new Label("Scanning network drives. Please wait...");

	FileProcessor fpFileProcessor;
	FileFolderDialog dlgFileFolderDialog;

	// Images
	Image imgFolder = null;
	Image imgFile = null;

  /**
   * Cached page window object, fetched on the first callJS that has a command.
   */
  JSObject jso = null;

  /**
   * The single open text file; each fileOpen* call closes both before opening one of them.
   */
  BufferedReader fileIn = null;
  PrintWriter fileOut = null;
  
  final static int MODE_UPLOAD = 0;
  final static int MODE_DOWNLOAD = 1;

  /**
   * Remembers the last overwrite answer; downloadFiles_int resets it to -1 so Yes to All or No to
   * All lasts for one batch only.
   */
  int confirm_all = -1;

	/**
	 * Defaults to 100 when CHUNKSIZE is missing or not an integer.
	 */
	int chunkSize = 100;

/** Files in tree are added to this vecor to be downloaded on <code>Download</code> button click*/
	protected Vector downloadFileList = new Vector();
	protected DownloadProgressDialog dpd = null;
	/**
	 * Set on the event thread by stopDownload and read on the download thread, between files and
	 * inside the read loop, hence volatile.
	 */
	protected volatile boolean fStopDownload = false;
	/**
	 * Reset at the start of each download run and counted only for files whose byte count checks
	 * out.
	 */
	protected int downloadedFilesCount = 0;
	/**
	 * When set, buildRelativeDirs recreates the URL's subfolders below this base under workingDir.
	 */
	protected URL downloadBaseURL = null;
	/**
	 * Per-file URL, path, size and status lines, then a final tally, passed to the page as
	 * "Download Complete" data.
	 */
	protected String downloadReport;
	protected Thread downloadThread = null;

/** Returns file name */
	protected String getFileName()
	{
	  return fileName;
	}

	/** Sets file name */
	protected boolean setFileName(String fileName)
	{
	  PolicyEngine.assertPermission(PermissionID.FILEIO);
	  
		if ((fileName == null) || (fileName.equals("")))
		{
			lastError = "Filename is empty";
			return false;
		}

		// The name is resolved against workingDir, so the call fails, leaving the fields
		// unchanged, unless that resolves to an existing regular file.
		File file = new File(new File(workingDir), fileName);
	  if (!file.exists() || !file.isFile()) return false;	  

		// Get filename and working directory
	  int pos = fileName.lastIndexOf(File.separator);
		// A directory part in the name is moved into workingDir; with workingDir "C:\data" and
		// "sub\a.txt" the result is workingDir "C:\data\sub" and fileName "a.txt".
		if (pos != -1)
		{
			workingDir += File.separator + fileName.substring(0, pos);
			this.fileName = fileName.substring(pos + 1);
		}
	  else this.fileName = fileName;
	  return true;
	}

/** Add file with fullname to active upload file list */
	protected boolean addFileToList(String add_file_name)
	{
    PolicyEngine.assertPermission(PermissionID.FILEIO);
		
		if ((add_file_name == null) || (add_file_name.equals("")))
		{
			lastError = "Filename is empty";
  		return false;
		}

    File file = new File(add_file_name);
  	// Only existing regular files are accepted; folders go through upload_int's expansion instead.
  	if (file.exists() && file.isFile())
   	{
      fileList.put(add_file_name, add_file_name);
      return true;
    }
    else
    {
      lastError = "File does not exist" + file.exists() + file.isFile();
      return false;
    }
	}

/** 
 * Adds files to download list from downloadFileList string (files clearly identified by separator)
 * @param fileUrlList the list of URLs added to download list
 * @param saveAs the list of custom names for corresponding files from fileUrlList
 * @param separator the symblol used to delimit individual file names within those two strings
**/
	public void addFilesToDownloadList(String fileUrlList, String saveAs, String separator) {
		if (fileUrlList == null) {
			System.out.println("Error in addFilesToDownloadList: fileUrlList is null.");
			return;
		}

		if (separator == null) {
			System.out.println("Error in addFilesToDownloadList: separator is null.");
			return;
		}
		
		// Appending the separator lets the loop find the last entry too; "a|b" becomes "a|b|" and
		// yields "a" then "b".
		fileUrlList += separator;

		int index = fileUrlList.indexOf(separator);

		while(index > -1) {
			// Extracting file URL
			String fileUrl = fileUrlList.substring(0, index);
			
			// If the extracted file URL is blank, do not add.
			if (fileUrl.trim().length() == 0) {
				fileUrlList = fileUrlList.substring(index + separator.length());
				index = fileUrlList.indexOf(separator);
				continue;
			}
			
			String saveAsStr;
			// Extracting saveAs info corresponding to the file URL
			if (saveAs == null)
				saveAsStr = null;
			else {
			  // Save-as names are consumed in step with non-blank URLs; with URLs "a|b|c" and
			  // saveAs "x|y", a gets x, b gets y, and c gets null, so its name comes from the URL.
			  int index2 = saveAs.indexOf(separator);
			  
			  if (index2 == -1) {
			  	saveAsStr = saveAs;
			  	
			  	// This makes it safe for subsequent iterations.
			  	saveAs = null;
			  } else {
			  	saveAsStr = saveAs.substring(0, index2);
			  	saveAs = saveAs.substring(index2 + separator.length());
			  }
			}
		
			try {
				// Adding clean element to downloadFileList
				addFileToDownloadList(fileUrl, saveAsStr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			fileUrlList = fileUrlList.substring(index + separator.length());			
			index = fileUrlList.indexOf(separator);
		}
	}

/** Returns all item ids in the file box */
	public String getAllItems()
	{
		return tgdFileBox.getAllItemIds(delim);
	}

	String getFileFieldName()
	{
	  return fileFieldName;
	}

	void setFileFieldName(String fieldname)
	{
	  this.fileFieldName = fieldname;
	}

/** Clears uload list */
	protected void clearFileList()
	{
		fileList.clear();
	}

/** Add file to download list. When saving, we extract file name from fullname and add it to the download tree */
  public void addFileToDownloadList(String name, String saveAs) {
		// A URL already in the tree is ignored, so the tree and downloadFileList never hold it
		// twice.
		if (tgdFileBox.isItemExists(name)) return;

    Image img = imgFile;

		String saveAsTemp = name;

		try
		{
				int slashIndex = saveAsTemp.lastIndexOf("\\");
				if (slashIndex != -1) {
					saveAsTemp = saveAsTemp.substring(slashIndex + 1);
				}
				
				slashIndex = saveAsTemp.lastIndexOf("/");
				if (slashIndex != -1) {
					saveAsTemp = saveAsTemp.substring(slashIndex + 1);
				}
			}
			catch (Exception e)
			{
			}
		
		if (saveAs == null) {
			saveAs = saveAsTemp;
		}
		
		// Passes the derived name and the save-as value joined by "$"; the same name is also
		// queued in downloadFileList, which the download thread walks.
		tgdFileBox.insertRoot(name, saveAsTemp + "$" + saveAs, name, img, img);
		downloadFileList.addElement(name);
  }

/** Clears download list */
	public void clearDownloadList()
	{
		downloadFileList.removeAllElements();
		
		// Always removes row 0 until none remain, since deleting rows shifts the later indexes
		// down.
		while(tgdFileBox.getRowsNum() > 0)
			tgdFileBox.deleteRow(tgdFileBox.getRowId(0));
	}

/** Display wait screen*/
	void showWait(boolean needShow)
	{
		// Swaps the wait label and the tree in the centre area and disables or enables the applet
		// to match.
		if(needShow)
		{
			add(lblWait, BorderLayout.CENTER);
	  	remove(tgdFileBox);
	  	setEnabled(false);
	  	doLayout();
	  }
		else
		{
			add(tgdFileBox, BorderLayout.CENTER);
			remove(lblWait);
			setEnabled(true);
			doLayout();
		}
	}

/** Perform files upload from the application */
	void upload_int()
	{
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
	    clearFileList();

	    emptyFolders = "";
	    
	    // Ids are split on delim after one is appended; an empty tree gives just the delimiter,
	    // which the index check below stops on.
	    String remainingStr = tgdFileBox.getAllItemIds(delim) + delim;
	    
	    while(true) {
	    	int index = remainingStr.indexOf(delim);
	    	
	    	if (index <= 0) break; // none left, or an empty list
	    	
	    	String name = remainingStr.substring(0, index);
	    
	    	remainingStr = remainingStr.substring(index + delim.length());
	
	      // Flags come from fileProps as {isDir, isRecursive}; isRecursive holds the subfolder
	      // checkbox state at the time of Add.
	      boolean isDir = ((boolean[]) fileProps.get(name))[0];
	
	      boolean isRecursive = ((boolean[]) fileProps.get(name))[1];
	      
	      if (!isDir)
	      	addFileToList(name);          // File -> add to upload list
	      else {
	      	// A folder is expanded through the dialog into a delim-separated file list, each of
	      	// which goes through addFileToList.
	      	String listOfFilesInFolder = dlgFileFolderDialog.getFileList(name, isRecursive);          // Folder -> add affected files to upload list
	       	if (listOfFilesInFolder.length() > 0) {
						String remainingStr2 = listOfFilesInFolder + delim;
						
						while(true) {
							index = remainingStr2.indexOf(delim);
							
							if (index == -1) break;
									
							String file = remainingStr2.substring(0, index);
							
							remainingStr2 = remainingStr2.substring(index + delim.length());
							
							addFileToList(file);
	        	}
	      	}
	  			// Empty folders are gathered newline-separated across all chosen folders and sent
	  			// as client data so the server can recreate them.
	  			String folders = dlgFileFolderDialog.getEmptyFolders(name, isRecursive, "\n");
	  			if (folders.length() > 0) emptyFolders += (emptyFolders.length() > 0 ? "\n" : "") + folders;
	      }
	    }
	
	    // Must be set before the upload thread starts, because sendFiles sends clientData with the
	    // files.
	    setClientData("X-VAULT-EMPTYFOLDERS", emptyFolders);
	    lastError = "";
	    PolicyEngine.assertPermission(PermissionID.UI);

			// The progress dialog is created once, centred on the screen, and reused for later
			// uploads and downloads.
			if (dpd == null) {
				dpd = new DownloadProgressDialog(this);
	
				Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension size = dpd.getSize();
				dpd.setLocation((scrSize.width - size.width) / 2,
					(scrSize.height - size.height) / 2);
			}
			
			(new Thread(new Runnable() {
				public void run() {
					dpd.show();
		    }
		  })).start();
	
			try {
				// Creating upload thread
				final URL docBase = getDocumentBase();
				final String strUrl = new URL(docBase, uploaderDoc).toString();
			
				fStopDownload = false;
			
				// The transfer runs on downloadThread, which gives stopDownload a thread to check
				// for, and fStopDownload is cleared first so an earlier stop does not carry over.
				downloadThread = new Thread(new Runnable() {
					public void run() {
						dpd.setTotalFileCount(fileList.size());
	          boolean sent = sendFiles(strUrl);
	          dpd.dispose();
	          
	          // The page gets "Upload Complete" with the server response, or "Upload Failed" with
	          // lastError.
	          callJS(onButtonClick, new Object[]{sent ? "Upload Complete" : "Upload Failed", sent ? getResponse() : getLastError()});
					}
				});
	
				downloadThread.start();
			} catch(Exception e) {
				return;
			} 
		} finally {
			setCursor(Cursor.getDefaultCursor());
	  }
	}

/** Returns file structure as string*/
	public String getFolderStructure(String name)
	{
		return getFolderStructure_int(name);
	}

/** Download file or folders.*/
	public void downloadFiles(boolean show_folder_selection_dialog)
	{
		downloadFiles_int(show_folder_selection_dialog);
	}

/** Sends all generated files*/
	protected boolean sendFiles(String url)
	{
    PolicyEngine.assertPermission(PermissionID.NETIO);
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    
		// Clears the previous response so a failed call leaves it empty; lastError holds the
		// failure text.
		response = "";
		URL aurl = null;
		try
		{
			aurl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			lastError = e.getMessage();
			return false;
		}
		try
		{
			VaultURLConnection vuc = new VaultURLConnection(aurl, this);
			response = vuc.sendFilesInChunks(fileList, clientData);
		}
		catch (IOException e)
		{
			lastError = e.getMessage();
			return false;
		}
		return true;
	}

/** Sets document base url that corresponds to base dir of downloading files on harddrive*/
	public void setDownloadBaseURL(String downloadBaseURL)
	{
		this.downloadBaseURL = makeURL(downloadBaseURL);
	}

	protected URL makeURL(String inStr)
	{
		// Building and fixing URL:
		URL newUrl = null;
		try
		{
			newUrl = new URL(inStr);
			String file = newUrl.getFile();
			if(newUrl.getRef() != null) file += "#" + newUrl.getRef();
			file = encodeFileName(file);
			newUrl = new URL(newUrl, file);
		}
		catch (MalformedURLException e)
		{
			lastError = e.getMessage();
		}
		return newUrl;
	}

/** Initializes the file box grid on init*/
	private void initFileBox()
	{
		tgdFileBox.multiselect = true;
		tgdFileBox.is_colresizable = false;
	
		if(mode == MODE_DOWNLOAD)
		{
			tgdFileBox.is_colresizable = true;
			tgdFileBox.is_editable = true;
			tgdFileBox.setColumnProperties("type=NOEDIT", 0);
		}
		
		tgdFileBox.props.icon_up = getImage("/icons/up.gif");
		tgdFileBox.props.icon_down = getImage("/icons/down.gif");
	
		imgFolder = getImage("/icons/folder.gif");
		imgFile = getImage("/icons/file.gif");
		
		// The header cells take the system control colour as an HTML hex string.
		final int columnCount = tgdFileBox.getColumnCount();
		
		final int rgb = SystemColor.control.getRGB();
		
		// getRGB gives ARGB, so an opaque colour prints as eight hex digits and dropping the first
		// two removes alpha; 0xFFD4D0C8 gives "ffd4d0c8", then "#d4d0c8".
		final String hex = Integer.toHexString(rgb).substring(2);
		
		final String backgroundColor = "#" + hex;
		
		for(int columnIndex = 0; columnIndex < columnCount; columnIndex++)
			tgdFileBox.cells("header_row", columnIndex).setBgColor(backgroundColor);
	}

/** Perform files upload from the application */
	public void upload()
	{
		// Public entry point that asks the user first, unlike the Upload button, which goes
		// straight to upload_int after the page script.
		if (MessageBox.confirm("The page asks to send the listed files to\n" + uploaderDoc + "\nDo you want to send them?"))
			upload_int();
	}

	public void stopDownload() {
		// Only raises the flag; the running download stops at its next check and deletes the
		// partial file.
		if (downloadThread != null)
			fStopDownload = true;
	}

/** Returns path in "save as" column in downloadFileList for slected path*/
	public String getSaveAsItem(String idFrom) {
		try {
			// Column 1 is the "Save as" column; any exception yields null.
			return tgdFileBox.cells(idFrom, 1).getValue();
		} catch (Exception ex) {
			return null;
		}
	}

/** Sets path in the "save as" column in downloadFileList for slected path*/
	public void setSaveAsItem(String idFrom, String fileName) {
		try {
			tgdFileBox.cells(idFrom, 1).setValue(fileName);
		} catch (Exception ex) {}
	}

	//--------------------- FILE OPERATIONS ----------------------------

	protected String fileReadLine()
	{
		String string = null;
		if (fileIn != null)
		{
			try
			{
				// Returns null at end of file, on a read error, or when no file is open.
				string = fileIn.readLine();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return string;
	}

	protected boolean fileCreate(String fileName)
	{
		PolicyEngine.assertPermission(PermissionID.FILEIO);
	
	  File f = new File(fileName);
	
	  // An existing regular file is left as it is and still counts as success; otherwise an empty
	  // file is created.
	  if (!f.exists() || !f.isFile())
	  {
	    try
	    {
	      FileOutputStream out = new FileOutputStream(fileName);
	      out.flush();
	      out.close();
	    }
	    catch (Exception e)
	    {
	      lastError = "Cannot create file, please check the filename:" + fileName;
	      return false;
	    }
	  }
	
	  return true;
	}

	protected String getAbsolutePath()
	{
		String absPath = workingDir;
	
		// Joins workingDir and fileName; with no file selected it returns the directory alone.
		if (fileName != null) absPath += File.separator + fileName;
		
	  return absPath;
	}

	protected boolean setAbsolutePath(String absolutePath)
	{
		PolicyEngine.assertPermission(PermissionID.FILEIO);

		if ((absolutePath == null) || (absolutePath.equals(""))) {
			lastError = "File does not exist";
			return false;
		} else {
	    File f = new File(absolutePath);
		
	    if (f.exists())
	    {
	      // Splits the absolute path at its last separator; "/home/u/a.txt" gives workingDir
	      // "/home/u" and fileName "a.txt", and "." gives the current directory and fileName ".".
	      String path = f.getAbsolutePath();
		  
	      int pos = path.lastIndexOf(File.separator);
		  
				if (pos != -1) {
					workingDir = path.substring(0, pos);
				  fileName = path.substring(pos + 1);
	      } else {
					workingDir = path;
					fileName = null;
	      }
		  
				return true;
	    }
			else
			{
				lastError = "File does not exist";
	    }
		}
	
	  return false;
	}

	public void setUploaderDoc(String doc)
	{
		uploaderDoc = doc;
	}

	public Frame getFrame()
	{
	  return frame;
	}

	public void clearClientData()
	{
		clientData.clear();
	}

	// private svc method
	private String encodeFileName(String fileName)
	{
		// URLEncoder turns "/" into %2F and spaces into "+"; slashes are put back and "+" becomes
		// %20, so "/my file" gives "/my%20file", while a literal "+" was already encoded as %2B.
		fileName = URLEncoder.encode(fileName);
		fileName = replace(fileName, "%2F", "/");
		fileName = replace(fileName, "+", "%20");
		return fileName;
	}

	protected String getFileChecksum(String fileName)
	{
		String result = null;
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		File file = new File(fileName);

		if (!file.exists() || !file.isFile() || !file.canRead()) {
			lastError = "File does not exist";
			return null;
		}

		try {
			int nread = 1024;
			byte[] buff = new byte[nread];
			// The whole file is streamed through an MD5 digest; the loop only reads and discards
			// bytes.
			DigestInputStream in = new DigestInputStream(new BufferedInputStream(new FileInputStream(file), 32768), MessageDigest.getInstance("MD5"));
			while (in.read(buff, 0, nread) > 0);
			byte[] digest = in.getMessageDigest().digest();
			in.close();
		
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < digest.length; i++) {
				// Each digest byte becomes two uppercase hex digits, high nibble first; 0xAF gives
				// "AF", so the result has 32 characters.
				byte b1 = (byte) ((digest[i] & 0xF0) >> 4);
				byte b2 = (byte) (digest[i] & 0x0F);
			
				if (b1 < 10)
				{
					sb.append((char) ('0' + b1));
				}
				else
				{
					sb.append((char) ('A' + (b1 - 10)));
				}
					
				if (b2 < 10)
				{
					sb.append((char) ('0' + b2));
				}
				else 
				{
					sb.append((char) ('A' + (b2 - 10)));
				}
			}
			result = sb.toString();
		} catch (Exception e) {
			lastError = e.getMessage();

			return null;
		}

		return result;
	}

	// Public methods-----------------
	public String getSaveAsItems() {
		String res = "";
		// Collects column 1 of every row in tree order; rows "a" and "b" saved as "x" and "y" give
		// "x|y" once the leading delimiter is stripped.
		String remainingStr = tgdFileBox.getAllItemIds(delim) + delim;
		
		int index = remainingStr.indexOf(delim);
		
		while(index > -1) {
			String newInputStr = remainingStr.substring(0, index);
	  	
	  	remainingStr = remainingStr.substring(index + delim.length());
	  	
			if (newInputStr.trim().length() != 0)
	  		res += delim + tgdFileBox.cells(newInputStr, 1).getValue();

			index = remainingStr.indexOf(delim);
		}

	if (res.length() > 0) res = res.substring(delim.length());
	
	return res;
	}

	public String getDelimiter() {
		return delim;
	}

	public void setDelimiter(String delim) {
		this.delim = delim;
	
		// upload_int splits the dialog's file lists on delim, so the dialog is told the same
		// separator.
		dlgFileFolderDialog.setFDelim(delim);
	}

	protected String getOS() {
		return System.getProperty("os.name");
	}

	public void removeFromSelection(String idFrom) {
		if (tgdFileBox.isItemExists(idFrom)) {
			tgdFileBox.deleteRow(idFrom);
		
			// Clears the mode's own bookkeeping for the row, as the Remove button does, but
			// without asking the page.
			if (mode == MODE_UPLOAD)
				fileProps.remove(idFrom);
			else if (mode == MODE_DOWNLOAD)
		  	downloadFileList.removeElement(idFrom);
		}
	}

	protected void setBasicAuthorization(String uname, String upass) {
		this.uname = uname;
		this.upass = upass;
	}

	public static boolean createNewFolder(String fname) {
    PolicyEngine.assertPermission(PermissionID.FILEIO);
    File file = new File(fname);
      
		// mkdirs also creates missing parents and returns false when the folder already exists or
		// cannot be made.
		return file.mkdirs();
	}

	protected boolean saveBinaryResource(InputStream in, String strFileName) {
	  PolicyEngine.assertPermission(PermissionID.FILEIO);

		try {
			byte[] buf = new byte[256];
		
			OutputStream out = new FileOutputStream(strFileName);
		
			// Copies in 256-byte blocks until end of stream and closes both streams on success; on
			// an IOException only lastError is set.
			int read = in.read(buf);
		
			while (read != -1) {
					out.write(buf, 0, read);
					read = in.read(buf);
			}
		
			in.close();
			out.close();
		}
		catch (IOException e)
		{
			lastError = e.getMessage();
			return false;
		}
	
		return true;
	}

	/**Intialises the applet.*/
	public void init()
	{
		// Initializing Properties that are set in HTML tag:
		mode = "1" .equals(getParameter(pMODE)) ? MODE_DOWNLOAD : MODE_UPLOAD;

    PolicyEngine.assertPermission(PermissionID.UI);

		try {
      // If the parent is not a Frame the cast fails and a new Frame is used as owner for the
      // message boxes.
      frame = (Frame) getParent();
		}
		catch (Exception e) {
      frame = new Frame();
		}

  	MessageBox.setFrame(frame);

		// A missing or malformed URL parameter falls back to the page's document base.
		if (getParameter(pURL) != null)
		{
      try {
				url = new URL(getParameter(pURL));
      }
      catch (MalformedURLException e) {
        url = null; 
      }
		}

		if (url == null)
		{
      url = getDocumentBase();
		}

		// WORKINGDIR is first tried as a directory; if that fails it is tried as a file path,
		// whose folder becomes workingDir and whose name becomes fileName.
		if (!setWorkingDir_int(getParameter(pWORKINGDIR)))
			setAbsolutePath(getParameter(pWORKINGDIR));

		if (workingDir == null) 
		{
			// With no usable parameter the current directory is used.
			setAbsolutePath(".");
		}

		if (getParameter(pBGCOLOR) != null)
		{
			bgColor = Color.decode(getParameter(pBGCOLOR));
		}
		else
		{
			bgColor = SystemColor.control;
		}

		setBackground(bgColor);

		// A value that does not parse leaves the default of 100.
		if (getParameter(pCHUNKSIZE) != null) {
			try {
				chunkSize = Integer.parseInt(getParameter(pCHUNKSIZE));
			} catch (Exception ex) {}
		}
		
		onButtonClick = getParameter(pONBUTTONCLICK);

		// Only upload mode has an Add button; Remove and the action button serve both modes.
		if (mode == MODE_UPLOAD) btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		btnUpload.addActionListener(this);

		if(mode == MODE_DOWNLOAD) btnUpload.setLabel("Download");
		
		if (getParameter(pACTIONBUTTONLABEL) != null)
			btnUpload.setLabel(getParameter(pACTIONBUTTONLABEL));
		
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		PolicyEngine.assertPermission(PermissionID.UI);
    try {
      // The tree gets one column in upload mode and two, name and save-as, in download mode;
      // initFileBox then relies on it.
      tgdFileBox = new JTreeGrid(mode == MODE_UPLOAD ? strUploadFileBoxHeader : strDownloadFileBoxHeader);
		}
		catch (Exception e)
		{
		}

    try {
  		fpFileProcessor = new LocalFileProcessor();
    }
    catch (Exception e) {
    }

		try {
      dlgFileFolderDialog = new FileFolderDialog(new Frame(), fpFileProcessor, null, null);
    }
    catch (Exception e) {
    }

		// Creating file box dialog
		initFileBox();

  	setLayout(new BorderLayout());

  	Container cnt = new Panel();
  	
  	// The Add button is added only in upload mode, and any DISABLEADDBUTTON value greys it out.
  	if (mode == MODE_UPLOAD) {
	  	cnt.add(btnAdd);
	  	
			if (getParameter(pDISABLEADDBUTTON) != null)
	  		btnAdd.setEnabled(false);
  	}
  	
  	cnt.add(btnRemove);
  	cnt.add(btnUpload);

  	add(cnt, BorderLayout.SOUTH);
  	add(new Label(""), BorderLayout.NORTH);
  	add(new Label(""), BorderLayout.EAST);
  	add(new Label(""), BorderLayout.WEST);

		// The wait label replaces the tree and the applet is disabled until showWait(false) is
		// called.
		showWait(true);

		// Last fallback so the path-building code never works with a null workingDir.
		if (workingDir == null) workingDir = "C:\\";

  	clearDownloadList();
	}

	//**Changes working dir to given value
	boolean setWorkingDir_int(String workingDirectory)
	{

		PolicyEngine.assertPermission(PermissionID.FILEIO);
	
		if ((workingDirectory == null) || (workingDirectory.equals("")))
		{ 
			lastError = "File does not exist";
			
			return false;
		} else {
	    File f = new File(workingDirectory);
			
	    if (f.exists() && f.isDirectory()) {
			  // Stores the absolute form without a trailing separator; "C:\" becomes "C:", and
			  // fileName is cleared because a directory is now selected.
			  workingDir = f.getAbsolutePath();
			  
		    if (workingDir.endsWith(File.separator))
		    	workingDir = workingDir.substring(0, workingDir.length() - 1);
		    
		    fileName = null;
		    
		    return true;
	    } else {
	    	if (!f.exists())
		    	lastError = "File does not exist";
		    else
		    	lastError = "File is not a directory";

		    return false;
	    }
		}
	}

	//**Return the selected Items list*/
	public String getSelectedItems() {
		return tgdFileBox.getSelectedItemIds(delim);
	}

	public String getLastError() {
		return lastError;
	}

	public void stop() {
		stopDownload();
		fileClose();
	}

	protected long getFileSize(String strFile) {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		File file = new File(strFile);
			
		if (!file.exists() || !file.isFile() || !file.canRead()) {
			lastError = "File does not exist";
			
			return -1;
		} else
	    return file.length();		
	}

	void addToSelection_int(String idFrom) {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		
		File file = new File(idFrom);
		
		if (file.exists()) {
			if (!tgdFileBox.isItemExists(idFrom)) {
				// Items added through this path are never marked recursive.
				Image img = file.isDirectory() ? imgFolder : imgFile; // Image depends on fact that it's a folder or not 
		
				tgdFileBox.insertRoot(idFrom, idFrom, idFrom, img, img);
			
				fileProps.put(idFrom, new boolean[]{ file.isDirectory() , false });
			}
		}
	}

	protected boolean fileOpenAppend(String fname) {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
			
		// Opening for append first closes any open reader or writer, and needs an existing,
		// writable regular file.
		fileClose();
		
		File file = new File(fname);
		
		if ((file.exists()) && (file.isFile()) && (file.canWrite())) {
			try {
				fileOut = new PrintWriter(new BufferedWriter(new FileWriter(fname, true)));
				return true;
			}
			catch (Exception e) {
				return false;
			}
		} else {
			lastError = "File does not exist";
			
			return false;
		}
	}

	void refreshLetters() {
		try {
			// Rebuilds the look-in list from drivesLetters and refills the file box only if the
			// shown path was null or changed; any exception is ignored.
			String shown = dlgFileFolderDialog.getCurrentPath();
			dlgFileFolderDialog.cbxLookIn.removeAll();
		
			for (int i = 0; i < drivesLetters.size(); i++)
				dlgFileFolderDialog.cbxLookIn.add((String) drivesLetters.elementAt(i));

			if (shown == null || !shown.equals(dlgFileFolderDialog.getCurrentPath()))
				dlgFileFolderDialog.fillFileBox();
			
		} catch (Exception ex) {}
	}

	protected String buildRelativeDirs(URL url) {
		// Returns the URL's subfolders below downloadBaseURL as a local relative path, or "" when
		// no base is set, the URL is outside it, or it has no subfolder.
		if (downloadBaseURL == null) return "";
		
		String downloadStr = downloadBaseURL.getFile();
		String urlStr = url.getFile();
		
		if (!urlStr.startsWith(downloadStr)) return "";
			
		String subStr = urlStr.substring(downloadStr.length());
		
		// With base "/files/" and URL "/files/a/b%20c/x.txt" the rest is "a/b%20c/x.txt", cut
		// after its last slash to "a/b%20c/".
		int pos = subStr.lastIndexOf("/");
		if (pos == -1) pos = subStr.lastIndexOf("\\");
	
		if (pos == -1) return "";
		
		subStr = subStr.substring(0, pos + 1);
	
		// Separators become the local one and escapes are decoded; the example gives "a\b c\" on
		// Windows.
		subStr = subStr.replace('\\', File.separatorChar);
		subStr = subStr.replace('/', File.separatorChar);
	
		subStr = decodeFileName(subStr);
		
		return subStr;
	}

	public String getDownloadReport()
	{
	  return downloadReport;
	}

	protected String readText(String fileName) {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		
		String result = "";
		BufferedReader reader;
		String line;
		
		try {
			reader = new BufferedReader(new FileReader(fileName));
			line = reader.readLine();
			
			while(line != null) {
				// Every line gets "\n", so line endings come back as "\n" and a final newline is
				// always present.
				result += line + "\n";
				line = reader.readLine();
			}
			
			reader.close();
			return result;
		} catch (IOException e) {
			lastError = e.getMessage();
			
			return null;
		}
	}

	protected boolean writeText(String fileName, String str) {
	  PolicyEngine.assertPermission(PermissionID.FILEIO);
		PrintWriter writer;
		
		try {
      // Replaces any existing content; the writer is closed here, which flushes the text.
      writer = new PrintWriter(new FileWriter(fileName));
			writer.print(str);
			writer.close();
			
			return true;
		} catch (IOException e) {
			lastError = e.getMessage();
			
			return false;
		}
	}

	private String replace(String source, String from, String to) {
		String newString = source;
		// The search resumes after the inserted text, so a replacement that contains the pattern
		// is not matched again; replace("a+b","+","%20") gives "a%20b".
		int offset = source.indexOf(from);
		
		while(offset != -1) {
			newString = newString.substring(0, offset) + to + newString.substring(offset + from.length());
			offset = newString.indexOf(from, offset + to.length());
		}
		
		return newString;
	}

	public void setClientData(String name, String value) {
		clientData.put(name, value);	
	}

	public String getClientData(String name) {
		return (String) clientData.get(name);
	}

//--------------------- Listerener events: ---------------------

  /** Implements ActionListener interface*/
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnAdd) {
			// The dialog's result flag is read after show() returns; the subfolder checkbox state
			// is applied to every item chosen in this pass.
			dlgFileFolderDialog.show();				
		
			if (dlgFileFolderDialog.result) {
				Vector v = dlgFileFolderDialog.getSelectedFiles();
				
				boolean chkSubFolders = dlgFileFolderDialog.chkSubFolders.getState();
	
				if (onButtonClick != null) {
					String selectedFilesPaths = "";
					String selectedFilesNames = "";
					
					for (int i = 0; i < v.size(); i++) {
						String[] arr = (String[]) v.elementAt(i);
						
						selectedFilesPaths += (i == 0) ? "" : delim;
						selectedFilesPaths += arr[0];
						
						selectedFilesNames += (i == 0) ? "" : delim;
						selectedFilesNames += arr[1];
					}
					
					// The page gets "Add", the chosen paths and the second field of each entry,
					// all delim-joined; only a Boolean false reply cancels.
					Object result = callJS(onButtonClick, new Object[]{"Add", selectedFilesPaths, selectedFilesNames});
					
					if((result instanceof Boolean) && (!((Boolean) result).booleanValue()))
						return;
				}
				
				for (int i = 0; i < v.size(); i++) {
					String[] arr = (String[]) v.elementAt(i);

	      	String id = arr[0];
	      	
		  		if (!tgdFileBox.isItemExists(id)) {
		  			// A second field of "0" marks a folder, which gets the folder icon and a
		  			// {true, checkbox} entry in fileProps.
		  			boolean isDir = "0".equals(arr[1]);
		  			
		    		Image img = isDir ? imgFolder : imgFile;
		    		
		    		tgdFileBox.insertRoot(id, arr[0], id , img, img);
		    		fileProps.put(arr[0], new boolean[] { isDir, chkSubFolders });
		      }
				}
			}
		}
		else if (ae.getSource() == btnRemove) {
			String ids = tgdFileBox.getSelectedItemIds(delim);
	  	
			// Nothing is selected, so neither the page nor the tree is touched.
			if ("".equals(ids))
	  		return;
			
			if (onButtonClick != null) {
				Object ret = callJS(onButtonClick, new Object[]{"Remove", ids});
				
				if((ret instanceof Boolean) && (!((Boolean) ret).booleanValue())) {
					return;
				}
			}
			
			// Each selected id loses its row and its mode-specific entry, as in
			// removeFromSelection.
			String remainingStr = ids + delim;
			
			int index = remainingStr.indexOf(delim);
			
			while(index > -1) {
				String inputStr = remainingStr.substring(0, index);
	  	
	  		remainingStr = remainingStr.substring(index + delim.length());
				
				tgdFileBox.deleteRow(inputStr);
				
				if (mode == MODE_UPLOAD)
					fileProps.remove(inputStr);
				else if (mode == MODE_DOWNLOAD)
		  		downloadFileList.removeElement(inputStr);
		
				index = remainingStr.indexOf(delim);
			}
		}
		else if (ae.getSource() == btnUpload) {
			if (onButtonClick != null) {
				// The page gets "Upload" or "Download" with every id in the tree and can cancel
				// with false.
				String allItems = getAllItems();
				
				Object ret = callJS(onButtonClick, new Object[]{mode == MODE_UPLOAD ? "Upload" : "Download", allItems});
				
				if((ret instanceof Boolean) && (!((Boolean) ret).booleanValue())) {
					return;
				}
			}
		
			if (mode == MODE_UPLOAD) {
				upload_int();
			} else if (mode == MODE_DOWNLOAD) {
				// Download always asks for a target folder first; the work runs inside
				// doPrivileged through DownloadFilesAction.
				AccessController.doPrivileged(new DownloadFilesAction(this, true));
			}
			
		}
	}

/** Starts the thread that collects root directories letters.*/
  public void start() {
  	(new DrivesLettersThread(drivesLetters, this)).start();
  }


	protected boolean deleteFile() {
		// Deletes the file made of workingDir and fileName.
		return deleteFile(getAbsolutePath());
	}

	public boolean setWorkingDir(String workingDirectory) {
		// Runs setWorkingDir_int inside doPrivileged and unwraps the Boolean that
		// SetWorkingDirAction returns.
		return ((Boolean) AccessController.doPrivileged(new SetWorkingDirAction(this, workingDirectory))).booleanValue();
	}

  /** Return the working Directory*/
	public String getWorkingDir() {
		return workingDir;
	}

	protected boolean deleteFile(String strFile) {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		
		File file = new File(strFile);
		
		if (!file.exists()) {
			lastError = "File " + strFile + " does not exist";
			return false;
		}
		
		return file.delete();
	}

	private boolean isInsideDir(File base, File file) throws IOException {
		// Canonical paths resolve ".." and links before comparing.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		
		// The trailing separator stops "/data/foo" from counting as a prefix of "/data/foobar/x".
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		
		return filePath.startsWith(basePath);
	}

	private String decodeFileName(String fileName) {
		// Each %XX becomes the single character with that code; "my%20file" gives "my file".
		int offset = fileName.indexOf("%");
		
		while(offset > -1) {
			String subStr = fileName.substring(offset + 1, offset + 3);
			int b;
			
			try {
				b =  Integer.parseInt(subStr, 16);
			} catch (Exception ex) {
				// Characters after "%" that are not valid hex decode as a space.
				b = 32;
			}
			
			fileName = fileName.substring(0, offset) + (char) b + fileName.substring(offset + 3);
			// The scan restarts one past the decoded character, so a "%" produced by %25 is not
			// decoded again.
			offset = fileName.indexOf("%", offset + 1);
		}
		
		// Each escape gave one byte; they are read in the charset that encodeFileName wrote them in.
		return new String(fileName.getBytes(StandardCharsets.ISO_8859_1));
	}

	private Image getImage(String resourceString) {
		Image image = null;

		try {
			Toolkit tk = getToolkit();
		  // The class resource is read fully into memory before createImage; a missing resource
		  // makes the stream null, the read throws, and null is returned.
		  InputStream in = getClass().getResourceAsStream(resourceString);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int read = in.read(buf); read != -1; read = in.read(buf))
				data.write(buf, 0, read);
			in.close();
			image = tk.createImage(data.toByteArray());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return image;
	}

	public boolean mkDir(String dirName) {
		// Creates the folder and its parents inside doPrivileged; downloadFile uses it for each
		// target's parent folder.
		return ((Boolean) AccessController.doPrivileged(new CreateFolderAction(this, dirName))).booleanValue();
	}

	protected String selectFile() {
		PolicyEngine.assertPermission(PermissionID.UI);
	  
		FileDialog fd = new FileDialog(frame);
	  
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Centred for an assumed 430 by 265 dialog size.
		fd.setLocation((scrSize.width - 430) / 2, (scrSize.height - 265) / 2);
	  
		fd.show();
		
		String result;
		
		if (fd.getFile() == null)
	  	result = null;
		else {
			// A chosen file also becomes the current workingDir and fileName; if that update
			// fails, null is returned.
			if (setAbsolutePath(fd.getDirectory() + fd.getFile()))
		  	result = fd.getDirectory() + fd.getFile();
			else
				result = null;
	  }
		
		fd.dispose();
		
		return result;
	}

	/** Downloads file from Internet
	 * @param fileIDStr the URL of the downloading file
	 */
	protected boolean downloadFile(String fileIDStr) {
    PolicyEngine.assertPermission(PermissionID.NETIO);
    PolicyEngine.assertPermission(PermissionID.FILEIO);

	// Building and fixing URL to download
		URL newUrl = makeURL(fileIDStr);
		
		// makeURL returns null for a malformed string and has already set lastError.
		if (newUrl == null)
			return false;

		try {
			String useSaveAs = localFileName;
			
			// The save-as column wins; when it is blank the last segment of the URL string is
			// used.
			String saveAs = tgdFileBox.cells(fileIDStr, 1).getValue();
			String str = null;

			if(saveAs == null || saveAs.trim().equals("")) {
				str = fileIDStr;
			
				int pos = str.lastIndexOf("\\");
				
				if (pos != -1)
					str = str.substring(pos + 1);
				
				pos = str.lastIndexOf("/");
				if (pos != -1)
					str = str.substring(pos + 1);
				
				saveAs = str;
			}

			// Subfolders from downloadBaseURL go between workingDir and the name, so the target
			// path is workingDir, separator, relative folders, name.
			str = buildRelativeDirs(newUrl) + saveAs;
			String path = workingDir + File.separator + str;
			
			// Names that resolve outside workingDir, such as "..\x.txt", are refused; the
			// IOException is reported as an error in the report.
			if (!isInsideDir(new File(workingDir), new File(path)))
				throw new IOException("Invalid file name: " + str);
			
			URLConnection urlConnection = newUrl.openConnection();
			
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			
			// getContentLength is -1 when unknown; a failed getInputStream also forces -1 and
			// leaves in null, which is reported as "Missing".
			int totalLength = urlConnection.getContentLength();
		
			InputStream in = null;
		
			try {
				in = urlConnection.getInputStream();
			} catch (IOException ex) {
				totalLength = -1;
			}
		
			boolean downloaded = false;
			boolean doSave = true;
		
			final int bufferSize = 512;
			
			dpd.setFileInfo(fileIDStr, path, totalLength);
			downloadReport += "URL: " + fileIDStr + "\n";
			downloadReport += "File: " + path + "\n";
		
			String fileSizeStr;
			
			if(totalLength == -1) {
				fileSizeStr = "N/A";
			} else {
				fileSizeStr = totalLength + " bytes";
			}
			
			downloadReport += "Size: " + fileSizeStr + "\n";
			String status = "Cancelled";
		
			File file = new File(path);

			if(in == null) {
				status = "Missing";
			} else {
				// An existing file needs consent, from the stored all-answer or a new prompt.
				if (file.exists()) {
					// Yes to All overwrites, No to All skips, otherwise ask the user
					if (confirm_all == MessageBox.MB_YES2ALL) doSave = true;
					else if (confirm_all == MessageBox.MB_NO2ALL) doSave = false;
					else {
						confirm_all = MessageBox.confirmAll(path + "\nalready exists. Do you want to overwrite it?");

						// Only Yes or Yes to All saves; the answer is kept, so an all-answer
						// settles later files in this run.
						doSave = (confirm_all == MessageBox.MB_YES) || (confirm_all == MessageBox.MB_YES2ALL);
					}
				}
		
				if (doSave) {
					String dir = file.getParent();
					
					// The target's parent folder is created first; a failure there shows up when
					// the file is opened.
					if (dir != null)
						mkDir(dir);
				
				  str = path;
					
					OutputStream out = null;
			              
					try	{
						out = new BufferedOutputStream(new FileOutputStream(file));
				  } catch (IOException ex) {
						throw new IOException("Invalid file name: " + str);
		      }
				
					BufferedInputStream bin = new BufferedInputStream(in, bufferSize);
					
					long startTime = System.currentTimeMillis();
		
					int len = 0;
					int completedSize = 0;
					byte[] buf = new byte[bufferSize];
					
					// fStopDownload is checked before each block, so a stop leaves len at the last
					// block size rather than -1.
					while(true) {
						if (fStopDownload) break;
						
						len = bin.read(buf, 0, bufferSize);
						
						if (len == -1) break;
						
						out.write(buf, 0, len);
						
						completedSize += len;
						
						// The rate is kilobytes per second, rounded; 2048 bytes after 500 ms gives
						// 2 / 0.5 = 4.
						dpd.setValue(completedSize);
						
						long t = System.currentTimeMillis() - startTime;
						
						if (t > 0) {
							double ave = completedSize / 1024.0;
							float rate = Math.round(ave / (t / 1000.0));
							dpd.setTransferRate(rate);
						}
					}
					
					bin.close();
				
					out.close();
			
					dpd.setTitle("Download complete");
			
					//If the bytes loaded are lesser than expected, or a stream of unknown length stopped early, delete the file
					downloaded = totalLength == completedSize || (totalLength == -1 && len == -1);
			              
					// With length 1000, stopping after 512 bytes leaves 512 and deletes the file;
					// an unknown length counts only if the stream reached its end.
					if (!downloaded)
						file.delete();
				}
				else in.close();
			}
			// Only a kept, complete file counts; skipped files still return true and are reported
			// as "Cancelled".
			if (downloaded) {
				status = "Downloaded";
				downloadedFilesCount++;
			}
			downloadReport += "Status: " + status + "\n\n";
		} catch(IOException e) {
			lastError = e.getMessage();
			downloadReport += "Status: Error, " + lastError + "\n\n";
			return false;
		}
	
		return true;
	}

/** Sends the file to server at the url indicated in the applet's parameters*/
	protected boolean sendFile() {
		// Sends the file made of workingDir and fileName to the applet's URL.
		return sendFile(workingDir + File.separator + fileName, url);
	}

	protected String selectFolder() {
		PolicyEngine.assertPermission(PermissionID.UI);

		FolderDialog fold;

		// drivesLetters is locked while the dialog is built from it; start() hands the same vector
		// to DrivesLettersThread.
		synchronized(drivesLetters) {
			fold = new FolderDialog(frame, workingDir, vfp, drivesLetters);
		}

		// Show
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
	
		fold.setLocation((scrSize.width - 300) / 2, (scrSize.height - 400) / 2);
		fold.show();

		if (fold.getFolderName() == null) {
			return null;
		}
		else {
			// The chosen folder becomes workingDir without a trailing separator, and fileName is
			// cleared.
			workingDir = fold.getFolderName();
			// trim the string to remove the trailing / -----
	  		if (workingDir.endsWith(File.separator)) {
				workingDir = workingDir.substring(0,workingDir.length()-1);
			}
			fileName = null;

			return workingDir;
		}		
	}

	/** Sends the file at the location local file's selected through the dialogue to the server at the url
	 *	indicated in the applet's parameters
	 */
	protected boolean sendFile(String fileName) {
		if ((fileName == null) || (fileName.equals(""))) {
	  	lastError = "File name isn't specified";
	  	return false;
		}

		return sendFile(fileName, url);
	}

	protected boolean sendFile(String fileName, String urlStr) {
		if ((fileName == null) || (fileName.equals(""))) {
	    lastError = "File name isn't specified";
	    return false;
		} else
	    if ((urlStr == null) || (urlStr.equals(""))) {
	    	lastError = "URL isn't specified";
	    	return false;
	    } else {
			    PolicyEngine.assertPermission(PermissionID.NETIO);
			    PolicyEngine.assertPermission(PermissionID.FILEIO);
			    
				try {
					// Only a malformed URL string is caught here; transfer errors are handled in
					// the URL overload.
					return sendFile(fileName, new URL(urlStr));
				}
				catch (MalformedURLException e) {
		    	lastError = e.getMessage();
		    	return false;
				}
	  	}
	}

	/** Add file or folder to active upload file list.
	 * Folders get a folder icon in the upload tree, files get a file icon.
	 */
	public void addToSelection(String strName) {
		addToSelection_int(strName);
	}

	protected void fileClose()
	{
		try
		{
	    if( fileIn!=null )
	    {
	      fileIn.close();
	      fileIn = null;
	    }

	    if( fileOut!=null )
	    {
	      fileOut.close();
	      fileOut = null;
	    }
		}
		catch(Exception e)
		{
	  	e.printStackTrace();
		}
	}

	/** Sends the file at the location local file's selected through the dialogue to the server at the specified url
	 *
	 */
	boolean sendFile(String fileName, URL aurl) {
  	PolicyEngine.assertPermission(PermissionID.NETIO);
  	PolicyEngine.assertPermission(PermissionID.FILEIO);

		try	{
	  	// The connection is opened before the single file is posted with fileFieldName and
	  	// clientData; the server reply goes to response.
	  	VaultURLConnection vuc = new VaultURLConnection(aurl, this);
	  	vuc.connect();
	    response = vuc.sendFile(fileName, fileFieldName, clientData);
		}
		catch (IOException e)
		{
	    lastError = e.getMessage();
	    return false;
		}

		return true;
	}

	protected boolean fileOpenRead(String fname)
	{
	  PolicyEngine.assertPermission(PermissionID.FILEIO);

		fileClose();

    File file = new File(fname);

  	if (file.exists() && file.isFile() && file.canRead()) {
			try {
  			fileIn = new BufferedReader(new FileReader(file));
	    	return true;
			}
			catch (Exception e) {
			  return false;
			}
    } else {
    	lastError = "File does not exist";
		}

	  return false;
	}

	String getFolderStructure_int(String fullPath) // Returns one string with folder structure for selected path
	{
	  PolicyEngine.assertPermission(PermissionID.FILEIO);

    // Always recursive, and the result uses the dialog's delimiter.
    return dlgFileFolderDialog.getFileList(fullPath, true);
	}

	/**
	Downloads file or folders.
	*/
	private void downloadFiles_int(boolean show_folder_selection_dialog) {
		downloadReport = "";
		// Each run starts with an empty report and no stored overwrite answer.
		confirm_all = -1;

		if (downloadFileList.size() == 0) {
	  	MessageBox.alert("File Not Found. Download Failed.");
	  	return;
		}
		
		if(show_folder_selection_dialog) {
			// Cancelling the folder dialog ends the run; the chosen folder replaces workingDir for
			// all files.
			if (selectFolder() == null) {
				return;
			}
			
			// Without an ONBUTTONCLICK function callJS returns null, so the download goes ahead.
			Object ret = callJS(onButtonClick, new Object[]{"Download OK"});
			if((ret instanceof Boolean) && (!((Boolean) ret).booleanValue())) {
	  		return;
			}
		}
	
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		PolicyEngine.assertPermission(PermissionID.UI);
		
		if (dpd == null) {
			dpd = new DownloadProgressDialog(this);

			Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = dpd.getSize();
			dpd.setLocation((scrSize.width - size.width) / 2, (scrSize.height - size.height) / 2);
		}
	
		(new Thread(new Runnable() {
			public void run() {
				dpd.show();
	    }
	  })).start();
	
		fStopDownload = false;
	
		// The loop runs off the event thread; the count is fixed at the start, so URLs added
		// during the run are not downloaded in it.
		downloadThread = new Thread(new Runnable() {
			public void run() {
	      downloadedFilesCount = 0;
				int size = downloadFileList.size();
	      dpd.setTotalFileCount(size);
	
				for (int i = 0; i < size; i++) {
	    		// A stop ends the batch before the next file; the tally still reports how many
	    		// finished.
	    		if (fStopDownload)
						break;

					String selStr = (String) downloadFileList.elementAt(i);
	        
	    		// A failed file is reported and the loop goes on with the next one.
	    		if (!downloadFile(selStr))
	    			MessageBox.alert("Error: " + getLastError());
				}
	    MessageBox.alert(downloadedFilesCount + " of " + size + " files successfully downloaded.");
	    downloadReport += downloadedFilesCount + " of " + size + " files successfully downloaded.";
	    dpd.dispose();
	    callJS(onButtonClick, new Object[]{"Download Complete", getDownloadReport()});
			}
		});
	
		downloadThread.start();
	}

	public String getResponse()
	{
	  return response;
	}

	protected boolean setURL(String urlStr)
	{
		try
		{
			url = new URL(urlStr);
		}
		catch (MalformedURLException e)
		{
			lastError = e.getMessage();
			return false;
		}

		return true;
	}

	protected String getURL()
	{
	  return url.toString();
	}

  protected boolean fileOpenWrite(String fname)
	{
	  PolicyEngine.assertPermission(PermissionID.FILEIO);

	  fileClose();

    File file = new File(fname);

  	if (file.exists() && file.isFile() && file.canWrite()) {
			try {
  			// The file must already exist and be writable; opening it this way truncates it.
  			fileOut = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	    	return true;
			}
			catch (Exception e) {
			  return false;
			}
    } else {
    	lastError = "File does not exist";
		}

	  return false;
	}

  protected void fileWriteLine(String str)
  {
    // Writes nothing when no file is open; the buffered text is written out when fileClose closes
    // the writer.
    if( fileOut!=null )
    {
      fileOut.println(str);
    }
  }

	/**
	Calls the given JavaScript function of the page window; returns null if it cannot be called.
	*/
	Object callJS(String command, Object params[]) {
		if (command != null) {
			try {
				// The window object is fetched once and reused; any failure is printed and null is
				// returned, which callers treat as "go ahead".
				if (jso == null) {
					jso = JSObject.getWindow(this);
				}

				return jso.call(command, params);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

  /**
   * Sets Filename for downloading file
   * 
   * @param localFileName local Filename for downloading file
   */
  protected void setLocalFileName(String localFileName)
  {
    this.localFileName = localFileName;
  }
}
