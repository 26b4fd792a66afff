/*
 * Builds modal confirmation and alert dialogs from AWT parts and blocks until the user answers.
 * show lays out the message above a row of buttons, centers the dialog on the screen and returns
 * the pressed Button. confirm, confirmAll and alert map that button to their results. setFrame
 * sets the shared owner frame used by every dialog built later.
 */
package com.evlaro.dialogs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;

public class MessageBox {

     public MessageBox() {
     }

     public static final int MB_YES = 0;
     public static final int MB_YES2ALL = 1;
     public static final int MB_NO = 2;
     public static final int MB_NO2ALL = 3;

     public static int confirmAll(String strText) {
          Button[] arrBtn = new Button[]{
               new Button("Yes"),
               new Button("Yes to All"),
               new Button("No"),
               new Button("No to All")
          };

          Button btn = show("Confirm", strText, arrBtn);

          // Closing the window leaves no button, so the result defaults to MB_NO.
          int iRes = MB_NO;

          if (btn == arrBtn[0]) iRes = MB_YES; else
          if (btn == arrBtn[1]) iRes = MB_YES2ALL; else
          if (btn == arrBtn[2]) iRes = MB_NO; else
          if (btn == arrBtn[3]) iRes = MB_NO2ALL;

          return iRes;
     }

     public static boolean confirm(String strText) {
          Button[] arrBtn = new Button[]{
               new Button("Yes"),
               new Button("No")
          };

          Button btn = MessageBox.show("Confirm", strText, arrBtn);

          // Only Yes counts; No or closing the window gives false.
          if (arrBtn[0] != btn) return false;

          return true;
     }

     private static Frame frame;

     public static void setFrame(Frame frame) {
          MessageBox.frame = frame;
     }

     private static Button show(String strTitle, String strText, Button[] arrBtn) {
          Dialog dlg = new Dialog(frame, strTitle);
          MessageBoxListener listener = new MessageBoxListener(dlg);

          dlg.setLayout(new BorderLayout());
          Mlabel lbl = new Mlabel(strText, Label.CENTER);
          lbl.setLeftRightMargin(20);
          lbl.setTopBottomMargin(10);

          dlg.add("Center", lbl);

          Container panBtn = new Panel();
          for (int i=0; i < arrBtn.length; i++ ) {
               arrBtn[i].addActionListener(listener);
               panBtn.add(arrBtn[i]);
          }

          dlg.add("South", panBtn);

          dlg.pack();
          Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
          Dimension dlgSize = dlg.getSize();
          // Centers the dialog on the screen; a 300x100 dialog on a 1920x1080 screen goes to (810,
          // 490).
          int iX = (dim.width - dlgSize.width)/2;
          int iY = (dim.height- dlgSize.height)/2;
          dlg.setLocation( iX, iY );
          dlg.setModal(true);
          dlg.setResizable(false);
          dlg.addWindowListener(listener);
          // show on a modal dialog blocks until a button or the close box disposes it, so the
          // result is set by the time getResult runs.
          dlg.show();

          return listener.getResult();
     }

     public static void alert(String msg) {
          Button[] arrBtn = new Button[]{
               new Button("Ok")
          };
          show("Warning", msg, arrBtn);
     }
}
