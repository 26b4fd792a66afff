/*
 * Records which button closed a message dialog: a button press stores that button and disposes the
 * dialog, while closing the window disposes it and leaves the result null.
 */
package com.evlaro.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class MessageBoxListener implements ActionListener, WindowListener {
     private Dialog dialog;
     /**
      * Stays null unless a button was pressed; confirm and confirmAll treat null as No.
      */
     private Button result = null;

     MessageBoxListener(Dialog dialog) {
          this.dialog = dialog;
     }

     public void windowDeactivated(WindowEvent we) {
     }

     public void windowClosing(WindowEvent we) {
          we.getWindow().dispose();
     }

     public void actionPerformed(ActionEvent ae) {
          result = (Button)ae.getSource();
          dialog.dispose();
     }

     public void windowOpened(WindowEvent we) {
     }

     public void windowClosed(WindowEvent we) {
     }

     public void windowDeiconified(WindowEvent we) {
     }

     public void windowActivated(WindowEvent we) {
     }

     public Button getResult() {
          return result;
     }

     public void windowIconified(WindowEvent we) {
     }
}
