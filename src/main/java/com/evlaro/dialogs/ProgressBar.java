package com.evlaro.dialogs;

/*
  Represents a gauging device, which tracks a value within a range.
  The gauge displays the current position of the value in relation to the
  end of the range, and can display the current percentage of progress.
  */
public class ProgressBar extends java.awt.Panel {
  private long range = 0;
  private long value = 0;
  private String label = null;
  private java.awt.Color barColor = null;
  private java.awt.Color barLabelColor = null;
  private boolean percentOn = false;
  private boolean labelOn = false;
  private boolean frameOn = false;

  private java.awt.Image offscr = null;

  /**
    setRange
  */
  public void setRange(long value) {
    range = value;
    repaint();
  }

  /**
    getRange
  */
  public long getRange() { return range; }

  /**
    setFrameOn
  */
  public void setFrameOn(boolean b) {
    frameOn = b;
    repaint();
  }

  /**
    inc
    @return the newly incremented value.
  */
  public long inc() {
    // The value stops at range. setValue does not clamp, so it can still go past range or below
    // zero.
    if (value < range) {
      value++;
      repaint();
    }
    return value;
  }

  /**
    setValue
    @param value New value and the resulting position of marker
  */
  public void setValue(long value) {
    this.value = value;
    repaint();
  }

  /**
    getValue
  */
  public long getValue() { return value; }

  /**
    dec
    @return the newly decremented value.
  */
  public long dec() {
    // The value never drops below zero here.
    if (value > 0) {
      value--;
      repaint();
    }
    return value;
  }

  public ProgressBar() {
    this(100);
  }

  /**
    Constructor for building a progress bar with a maximum range. The
    value starts at zero.

    @param maxRange A long that holds the max range of the progress bar.
  */
  public ProgressBar(long maxRange) {
    this(Math.max(0, maxRange), 0);
  }

  /**
    Constructor for building a progress bar with a range and an initial
    value.

    @param range A long that holds the range of the progress bar.
    @param value A long that holds the initial value of the progress bar.
  */
  public ProgressBar(long range, long value) {
    super();
    // A negative range or starting value becomes 0.
    this.range = Math.max(0, range);
    this.value = Math.max(0, value);
    barColor = java.awt.Color.blue.darker();
    barLabelColor = java.awt.Color.white;
    frameOn = true;
    percentOn = true;
    setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    setBackground(java.awt.Color.lightGray);
  }

   /**
    * Drawing goes into an offscreen image so the bar does not flicker. The image is rebuilt only
    * when the component grows past it, so it may be larger than the component.
    */
   public void paint(java.awt.Graphics g) {
       java.awt.Dimension size = size();
       // Draw into an offscreen image when one is available to avoid flicker
       if (offscr == null ||
              offscr.getWidth(this) < size.width ||
              offscr.getHeight(this) < size.height) {
           offscr = createImage(size.width, size.height);
       }
       java.awt.Graphics realg = g;
       // createImage returns null while the component is not displayable. In that case, or when
       // the image gives no Graphics, drawing falls back to the real Graphics.
       g = offscr == null ? g : offscr.getGraphics();
       g = g == null ? realg : g;
       g.setColor(getBackground());
       g.fillRect(0,0,size.width,size.height);
       render(g);
       if (g != realg) {
           realg.drawImage(offscr,0,0,this);
           // Only the offscreen Graphics is disposed here, because it was created in this method.
           // The caller owns realg.
           g.dispose();
       }
   }

  /**
   * Any unrecognised style falls back to PLAIN.
   */
  private int getFontType(String s) {
  int rv = java.awt.Font.PLAIN;

  s = s.toLowerCase().trim();
  if (s.equals("bold")) {
  rv = java.awt.Font.BOLD;
  }
  else if (s.equals("italic")) {
  rv = java.awt.Font.ITALIC;
  }
  else if (s.equals("bolditalic") || s.equals ("italicbold")) {
  rv = java.awt.Font.BOLD | java.awt.Font.ITALIC;
  }
  return rv;
  }

  /**
    isFrameOn
  */
  public boolean isFrameOn() { return frameOn; }

  /**
    setPercentValue

    @param value A double that holds the percent value of the progress bar.
  */
  public void setPercentValue(double value) {
    value = Math.min(100.0, value);
    value = Math.max(0.0, value);
    // The percentage is clamped to 0..100 and the result is truncated. For example, 33.3% of range
    // 200 gives value 66.
    this.value = (long)(range * (value / 100.0));
    repaint();
  }

  /**
    getPercentValue

    @return double that represents the percent value.
  */
  public double getPercentValue() {
    return ((double)value / range) * 100;
  }

  /**
    setBarLabelColor

    @param color A Color that holds the color of the bar label.
  */
  public void setBarLabelColor(java.awt.Color color) {
    barLabelColor = color;
    repaint();
  }

  /**
    getBarLabelColor

    @return Color That that represents the color of the bar label.
  */
  public java.awt.Color getBarLabelColor() { return barLabelColor; }

  /**
   * The component is repainted without the default background clear, because paint already fills
   * every pixel.
   */
  public void update(java.awt.Graphics g) {
    paint(g);
  }



  /**
   * The color is read as "#rrggbb" hex or as a fixed color name. A malformed hex string is caught
   * by the catch below, and any unknown input returns null.
   */
  private java.awt.Color createColor(String cl) {
    java.awt.Color rv = null;
    if ((cl != null) && (cl.length() != 0)) {
      if (cl.startsWith("#")) {
        try {
          int red = Integer.parseInt(cl.substring(1, 3), 16);
          int green = Integer.parseInt(cl.substring(3, 5), 16);
          int blue = Integer.parseInt(cl.substring(5, 7), 16);
          rv = new java.awt.Color(red, green, blue);
        }
        catch (Exception e) {
          System.out.println("Invalid hex color: " + cl);
        }
      }
      else {
        cl =  cl.trim().toLowerCase();
        if (cl.equals("black")) {
          rv = java.awt.Color.black;
        }
        else if (cl.equals("blue")) {
          rv = java.awt.Color.blue;
        }
        else if (cl.equals("cyan")) {
          rv = java.awt.Color.cyan;
        }
        else if (cl.equals("darkgray")) {
          rv = java.awt.Color.darkGray;
        }
        else if (cl.equals("gray")) {
          rv = java.awt.Color.gray;
        }
        else if (cl.equals("green")) {
          rv = java.awt.Color.green;
        }
        else if (cl.equals("lightgray")) {
          rv = java.awt.Color.lightGray;
        }
        else if (cl.equals("magenta")) {
          rv = java.awt.Color.magenta;
        }
        else if (cl.equals("orange")) {
          rv = java.awt.Color.orange;
        }
        else if (cl.equals("pink")) {
          rv = java.awt.Color.pink;
        }
        else if (cl.equals("red")) {
          rv = java.awt.Color.red;
        }
        else if (cl.equals("white")) {
          rv = java.awt.Color.white;
        }
        else if (cl.equals("yellow")) {
          rv = java.awt.Color.yellow;
        }
        else {
          System.out.println("Invalid color name: " + cl);
        }
      }
    }
    return rv;
  }

  /**
    render
  */
  public void render(java.awt.Graphics g) {
    java.awt.Dimension size = size();
    g.setFont(getFont());
    java.awt.FontMetrics fm = g.getFontMetrics();
    int barWidth = 0;
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width - 1, size.height - 1);
    if (frameOn) {
    g.draw3DRect(0, 0, size.width - 1, size.height - 1, false);
    }

    // The bar fills the inner width in proportion to value/range. For example, with value 50,
    // range 100 and width 204, the bar is 100 pixels wide.
    barWidth = (int)(((double)value / range) * (size.width - 4));
    g.setColor((barColor == null) ? java.awt.Color.blue.darker() : barColor);
    g.fillRect(2, 2, barWidth, size.height - 4);

    String str = null;
    if (labelOn && percentOn) {
      // If no label has been set, string concatenation prints "null" here.
      str = label + " " + Math.round(getPercentValue()) + "%";
    }
    else if (labelOn) {
      str = label;
    }
    else if (percentOn) {
      str = Math.round(getPercentValue()) + "%";
    }

    if (str != null) {
      int x = (size.width / 2) - (fm.stringWidth(str) / 2);
      // This is the text baseline, placed so the font height is roughly centered vertically.
      int y = (size.height / 2) + (fm.getHeight() / 2) - 1;
      g.setColor(getForeground());
      g.drawString(str, x, y);
      // Redraw the text in the label color over the filled part of the bar
      g.setColor((barLabelColor == null) ? java.awt.Color.white : barLabelColor);
      // The clip limits the second drawString to the filled part, so text over the bar shows in
      // the label color and text past it keeps the foreground color. The +2 matches the bar's left
      // inset. The clip stays on g, so this must remain the last drawing step.
      g.clipRect(0, 0, barWidth + 2, size.height);
      g.drawString(str, x, y);
    }
  }






  /**
    setPercentOn
  */
  public  void setPercentOn(boolean value) {
    percentOn = value;
    repaint();
  }

  /**
    preferredSize
  */
  public java.awt.Dimension preferredSize(){
    return (getPreferredSize());
  }

  /**
    setLabelOn
  */
    public void setLabelOn(boolean value) {
    labelOn = value;
    repaint();
  }

  /**
    isPercentOn
    @return True if percent value display is on for marker, False otherwise
  */
  public boolean isPercentOn() { return percentOn; }


/**
    isLabelOn
  */
  public boolean isLabelOn() { return labelOn; }


   /**
    * The preferred size is always 200x20, whatever the font or label.
    */
   public java.awt.Dimension getPreferredSize() {
       return new java.awt.Dimension(200,20);
   }


  /**
   * The data string has the form "name,style,size", and any fields it leaves out keep the passed
   * values. A size that cannot be parsed becomes 12. Only the passed size is clamped at zero, not
   * a parsed one.
   */
  private java.awt.Font createFont(String data, String fontFamily, int type, int size) {
  java.awt.Font rv = null;
  String name = fontFamily;
  if (data == null) {
  rv = new java.awt.Font(name, type, size);
  }
  else {
  size = Math.max(0, size);
  java.util.StringTokenizer st = new java.util.StringTokenizer(data, ",");
  String token = null;
  if (st.hasMoreTokens()) {
  name = st.nextToken();
  }
  if (st.hasMoreTokens()) {
  token = st.nextToken();
  type = getFontType(token);
  }
  if (st.hasMoreTokens()) {
  token = st.nextToken().trim();
  try {
  size = Integer.parseInt(token);
  }
  catch (NumberFormatException e) {
  size = 12;
  }
  }
  rv = new java.awt.Font(name, type, size);
  }
  return rv;
  }



  /**
    Sets a text label to be displayed on the progress bar.

    @param label A String that holds the text label of the progress bar.
    @see    getLabel
  */
  public void setLabel(String label) {
    this.label = label;
    repaint();
  }

  /**
    Gets the text label of the progress bar.

    @see    setLabel
  */
  public String getLabel() { return label; }


  public void setBarColor(java.awt.Color color) {
  barColor = color;
  repaint();
  }

  public java.awt.Color getBarColor() {
  return barColor;
  }
}
