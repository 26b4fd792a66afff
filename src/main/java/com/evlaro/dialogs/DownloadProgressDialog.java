/*
 * Shows a fixed-layout modal dialog that tracks a multi-file transfer. The owner calls
 * setTotalFileCount, then setFileInfo for each file, then setValue and setTransferRate as bytes
 * arrive. setValue feeds the progress bar and rewrites the title with the rounded percentage.
 * Cancel or closing the window asks the VaultApplet to stop and disposes the dialog. Cached rate
 * and percentage values keep repeated updates from touching the label or title when nothing
 * changed.
 */
package com.evlaro.dialogs;

import com.evlaro.vault.VaultApplet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DownloadProgressDialog extends Dialog implements ActionListener, WindowListener {

  private VaultApplet vault;
  private ProgressBar pb = new ProgressBar();
  private Label lblOneOfAll = new Label(), lblFileUrl = new Label(), lblFileDestination = new Label(), lblFileSize = new Label(), lblTransferRate = new Label();
  private Button btnStop = new Button("Cancel");

  private int totalFileCount = 0;
  private int currentFileOrder = 0;

  float prevTransferRate = 0;
  /**
   * Last rounded percentage put in the title; updateTitle calls setTitle only when the new value
   * differs from it.
   */
  private long prevTitle = -2;

  /**
   * Moves the bar without calling updateTitle, so the title keeps its previous percentage.
   */
  public void setValueDirect(long val) {
    pb.setValue(val);
  }

  private void setRange(long range) {
    pb.setRange(range);
    setValue(0);
  }

  /**
   * Writes every label, the title and the bar at once without calling updateTitle, so prevTitle
   * keeps its old value.
   */
  public void setAllFields(String title, String lblOneOfAllVal, String lblFileUrlVal, String lblFileDestinationVal, String lblFileSizeVal, String lblTransferRateVal, long rangeVal, long valVal) {
    setTitle(title);
    lblOneOfAll.setText(lblOneOfAllVal);
    lblFileUrl.setText(lblFileUrlVal);
    lblFileDestination.setText(lblFileDestinationVal);
    lblFileSize.setText(lblFileSizeVal);
    lblTransferRate.setText(lblTransferRateVal);
    pb.setRange(rangeVal);
    pb.setValue(valVal);
  }

  public void setValue(long val) {
    pb.setValue(val);
    updateTitle();
  }

  /**
   * A rate equal to the last one leaves the label alone; a rate of 12.5 shows as "Transfer Rate:
   * 12.5 KB/s".
   */
  public void setTransferRate(float rate) {
    if (prevTransferRate != rate) {
      lblTransferRate.setText("Transfer Rate: " + rate + " KB/s");
      prevTransferRate = rate;
    }
  }

  private void stopDownload() {
    if (vault != null) {
      vault.stopDownload();
    }
  }

  public DownloadProgressDialog(VaultApplet vault) {
    // A null vault gives a dialog with no owner and makes stopDownload do nothing, which main
    // relies on.
    super(vault == null ? null : vault.getFrame());
    this.vault = vault;
    setLayout(null);

    lblOneOfAll.setBounds(8, 30, 300, 20);
    lblFileUrl.setBounds(8, 55, 300, 20);
    pb.setBounds(8, 80, 384, 20);
    lblFileDestination.setBounds(8, 120, 300, 20);
    lblFileSize.setBounds(8, 145, 300, 20);
    lblTransferRate.setBounds(8, 170, 300, 20);
    btnStop.setBounds(170, 200, 60, 20);

    add(lblOneOfAll);
    add(lblFileUrl);
    add(pb);
    add(lblFileDestination);
    add(lblFileSize);
    add(lblTransferRate);
    add(btnStop);

    addWindowListener(this);
    btnStop.addActionListener(this);

    setSize(new Dimension(400, 230));
    setModal(true);
    setResizable(false);

    updateTitle();

  }

  /**
   * When a window has been deactivated.
   */
  public void windowDeactivated(WindowEvent we) {
  }

  /**
   * When a window is in the process of being closed.
   */
  public void windowClosing(WindowEvent we) {
    // Closing the window cancels the transfer in the same way as the Cancel button.
    stopDownload();
    dispose();
  }

  public void setTotalFileCount(int totalFileCount) {
    this.totalFileCount = totalFileCount;
    currentFileOrder = 0;
  }

  /**
   * When a component's action is invoked.
   */
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == btnStop) {
      stopDownload();
      dispose();
    }
  }

  /**
   * When a window is made visible.
   */
  public void windowOpened(WindowEvent we) {
  }

  /** When a window has been closed. */
  public void windowClosed(WindowEvent we) {
  }

  /** When a window has been deiconified. */
  public void windowDeiconified(WindowEvent we) {
  }

  /** When a window has been activated. */
  public void windowActivated(WindowEvent we) {
  }

  public static void main(String[] args) {
    new DownloadProgressDialog(null).show();
    System.exit(0);
  }

  public void setFileInfo(String url, String destination, long size) {
    // Counts files from 1, so after setTotalFileCount(3) the first call shows "File 1 of 3".
    currentFileOrder ++;
    lblOneOfAll.setText("File " + currentFileOrder + " of " + totalFileCount);
    lblFileUrl.setText(url);
    if (destination != null) {
      lblFileDestination.setText("Save as: " + destination);
    }
    // A size of -1 shows N/A, and through setRange it makes updateTitle replace the URL title with
    // "File not found".
    lblFileSize.setText("Size: " + ((size == -1)?"N/A":(size + " bytes")));
    lblTransferRate.setText("");
    setTitle(url);
    setRange(size);
  }

  /**
   * When a window has been iconified.
   */
  public void windowIconified(WindowEvent we) {
  }

  private void updateTitle() {
    // A range of -1 marks an unknown size, and it is checked before any percentage is computed.
    if (pb.getRange() == -1) {
      setTitle("File not found");
      return;
    }
    long curTitle = Math.round(pb.getPercentValue());
    if (prevTitle != curTitle) {
      setTitle(curTitle + "% Transferred");
      prevTitle = curTitle;
    }
  }

}
