package com.evlaro.dialogs;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

/**
 * A label of several lines: the text is split at "\n", and each line is placed by the alignment,
 * one of Label.LEFT, Label.CENTER and Label.RIGHT. The preferred size fits the lines and margins.
 */
public class Mlabel extends Canvas {
     String[] lines;
     int alignment;
     int leftRightMargin = 0;
     int topBottomMargin = 0;

     public Mlabel(String text, int alignment) {
          lines = text.split("\n");
          this.alignment = alignment;
     }

     public void setLeftRightMargin(int margin) {
          leftRightMargin = margin;
     }

     public void setTopBottomMargin(int margin) {
          topBottomMargin = margin;
     }

     public Dimension getPreferredSize() {
          FontMetrics fm = getFontMetrics(getFont());
          int width = 0;
          for (int i=0; i < lines.length; i++) width = Math.max(width, fm.stringWidth(lines[i]));
          return new Dimension(width + 2*leftRightMargin, lines.length*fm.getHeight() + 2*topBottomMargin);
     }

     public void paint(Graphics g) {
          FontMetrics fm = g.getFontMetrics();
          int width = getSize().width;
          int y = topBottomMargin + fm.getAscent();
          for (int i=0; i < lines.length; i++) {
               int x = leftRightMargin;
               if (alignment == Label.CENTER) x = (width - fm.stringWidth(lines[i]))/2;
               if (alignment == Label.RIGHT) x = width - leftRightMargin - fm.stringWidth(lines[i]);
               g.drawString(lines[i], x, y);
               y += fm.getHeight();
          }
     }
}
