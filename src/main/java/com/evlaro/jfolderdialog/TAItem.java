/*
 * Builds, lays out and paints one row of a folder tree drawn onto a TreeCtrl panel, loading
 * subfolders through the panel's fp only when a row is first expanded. Items are linked by parent,
 * first-child and previous/next sibling references, and nextVisible walks them in display order.
 * vLevel stores each visible item's row number, so rows sit at vLevel*18 pixels and are indented
 * 16 pixels per depth. selectItem and doubleClick renumber vLevel after the set of visible rows
 * changes, and getItemRect, paint and both repaint methods depend on those numbers. The panel's
 * lastSelected is shared by all items, and selectItem clears the previous selection through it.
 */
package com.evlaro.jfolderdialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

class TAItem {
    /**
     * Tree links: i_child is only the first child; later children are reached through the
     * i_next/i_prev chain.
     */
    TAItem i_parent = null;
    TAItem i_child = null;
    TAItem i_next = null;
    TAItem i_prev = null;
    String text;
    String id;

    /**
     * Icons shared by every item; paint draws one of them at 16x16 depending on whether the item
     * is the root or open.
     */
    static Image imRoot;
    static Image imOpen;
    static Image imClose;
    /**
     * Insertion modes for the constructor: CHILD appends after the parent's last child, CHILDTOP
     * prepends as first child, and ONELEVEL inserts right after the given item as its next
     * sibling.
     */
    public static final int CHILD = 0;
    public static final int ONELEVEL = 1;
    public static final int CHILDTOP = 2;

    public static final int[] arrImageItemRoot = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345,
            -526345, -526345, -526345, -13553359, 16777215, 16777215, 16777215, -2171170, -2171170, -2171170, -2171170,
            -2171170, -2171170, -2171170, -2171170, -2171170, -2171170, -2171170, -10263709, -13553359, -2697514,
            -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858,
            -3223858, -3223858, -5921371, -13553359, -13553359, -2697514, -4868683, -526345, -5921371, -526345,
            -5921371, -4868683, -4868683, -4868683, -4868683, -4868683, -13500573, -13525967, -5921371, -13553359,
            -13553359, -2697514, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683,
            -4868683, -4868683, -4868683, -4868683, -5921371, -13553359, -13553359, -2697514, -4868683, -526345,
            -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -5921371,
            -13553359, -13553359, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371,
            -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -13553359, 16777215, 16777215, -13553359,
            -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359,
            -13553359, -13553359, -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, -2697514, -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, -2697514, -2697514, -2697514, -2697514, -2697514, -207, -12751, -25600, -2697514,
            -2697514, -2697514, -2697514, -2697514, -10263709, 16777215, 16777215, -13553359, -13553359, -13553359,
            -13553359, -13553359, -3251456, -3251456, -10276608, -13553359, -13553359, -13553359, -13553359, -13553359,
            -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, -8092540, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -8092540, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215};

    public static final int[] arrImageItemOpen = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, -16777216, -16777216, -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -52, -52, -52, -52, -16777216,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -52,
            -13261, -13261, -13261, -13261, -13261, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
            -16777216, 16777215, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -13261, -16777216, 16777215, -16777216, -52, -13261, -13261, -16777216,
            -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
            -16777216, -16777216, -16777216, -52, -13261, -16777216, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52,
            -52, -16777216, -16777216, -52, -13261, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -16777216, -16777216, -52, -16777216, -52, -13261, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -13261, -13261, -16777216, 16777215, -16777216, -13261, -16777216, -52,
            -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -16777216, 16777215,
            -16777216, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
            -16777216, 16777215, 16777215, -16777216, -16777216, -3368602, -3368602, -3368602, -3368602, -3368602,
            -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -16777216, 16777215, 16777215, 16777215,
            -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
            -16777216, -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215};
    public static final int[] arrImageItemClose = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -16777216,
            -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, -16777216, -52, -13261, -13261, -13261, -16777216, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -16777216,
            -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
            -16777216, -16777216, 16777215, 16777215, -16777216, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52,
            -52, -52, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216,
            -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602,
            -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
            -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261,
            -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261,
            -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216,
            16777215, -16777216, -52, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602,
            -3368602, -3368602, -3368602, -3368602, -16777216, 16777215, 16777215, -16777216, -16777216, -16777216,
            -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
            -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16777215, 16777215};

    /**
     * vLevel is the zero-based row index among visible items and must be renumbered whenever rows
     * open, close or get inserted, otherwise rows overlap or leave gaps.
     */
    int yPos = -1;
    /**
     * isOpenable marks a row that may have children before any are loaded, so the expand box can
     * show without listing the folder.
     */
    boolean isOpenable = false;
    boolean isOpen = false;
    boolean isSelected = false;
    int vLevel;
    TreeCtrl parentPanel;

    public TAItem getChild(){
        return i_child;
    }

    /**
     * Walks every visible row from root in display order. The width is the widest row's indent
     * plus text width plus 24 for box and icon, plus 12 more when the row has loaded children. The
     * height is 18 per row, e.g. three visible rows give 54.
     */
    public static Dimension getCurSize(Component c,TAItem root){
        Dimension dim;
        {
            int x=0;
            int y=0;

            Graphics g = c.getGraphics();
            TAItem wrk;

            wrk = root;
            // Font metrics come from the component's graphics, which is disposed after the loop.
            while(wrk != null){
                FontMetrics fm = g.getFontMetrics();
                int w = wrk.getXPos()+fm.stringWidth(wrk.text)+16+8;
                if(wrk.i_child != null) w += 12;
                if(w>x) x=w;
                y += 1;
                wrk = wrk.nextVisible();
            }
            g.dispose();
            dim = new Dimension(x,y*18);
        }
        return dim;
    }

    public String getID(){
        return id;
    }

    /**
     * Draws a dotted one-pixel line by alternating two grays on every other pixel. Endpoints are
     * swapped so the loops always count upward. Any line that is not vertical is drawn as
     * horizontal along y1, so y2 is ignored.
     */
    void drawLine(Graphics g,int x1,int y1,int x2,int y2){
        Color old;

        old = g.getColor();
        if(x1 == x2){
            int t,i;

            if(y1 > y2){
                t=y1; y1=y2; y2=t;
            }
            g.setColor(new Color(132,130,132));
            for(i=y1;i <= y2;i+=2){
                g.drawLine(x1,i,x1,i);
            }
            g.setColor(Color.gray);
            for(i=y1+1;i <= y2;i+=2){
                g.drawLine(x1,i,x1,i);
            }
        }
        else{
            int t,i;

            if(x1 > x2){
                t=x1; x1=x2; x2=t;
            }

            g.setColor(new Color(132,130,132));
            for(i=x1;i <= x2;i+=2){
                g.drawLine(i,y1,i,y1);
            }
            g.setColor(Color.gray);
            for(i=x1+1;i <= x2;i+=2){
                g.drawLine(i,y1,i,y1);
            }
        }
        g.setColor(old);
    }

    int getVLevel(){
        return vLevel;
    }

    /**
     * True when the folder at nodeid has at least one subfolder; this costs a full listing just to
     * decide whether to show the expand box.
     */
    boolean isOpenableItem(String nodeid) {
        String[] children = parentPanel.fp.getSubfolders(nodeid);
        if (children.length==0)
            return false;
        return true;
    }

    //Constructor
    public TAItem(String itmLabel,String nodeid,TAItem parent,int how,TreeCtrl par) {
        parentPanel = par;
        text = itmLabel;
        id = nodeid;
        // With no parent the item is a root and gets no links.
        if(parent == null) return;
        // CHILD walks to the end of the sibling chain so children keep the order they were added
        // in, and marks the parent openable.
        if(how == CHILD) {
            if(parent.i_child != null) {
                TAItem t = parent.i_child;
                while(t.i_next != null){
                    t=t.i_next;
                }
                t.i_next = this;
                this.i_prev = t;
            }
            else {
                parent.i_child = this;
            }
            parent.isOpenable = true;
            i_parent = parent;
        }
        else if(how == CHILDTOP){
            this.i_next = parent.i_child;
            parent.i_child = this;
            if ( this.i_next!=null)
                this.i_next.i_prev=this;
            i_parent = parent;
        }
        else if(how==ONELEVEL) {
            if(parent.i_next == null){
                parent.i_next = this;
                i_parent = parent.i_parent;
                i_prev = parent;
            }
            else {
                i_next = parent.i_next;
                parent.i_next = this;
                i_prev = parent;
                this.i_next.i_prev = this;
                i_parent = parent.i_parent;
            }
        }
    }
    /**
     * Draws the connector from the row above at this depth: the previous sibling, or the parent
     * when this is a first child. The connector is drawn before the clip test, so it is painted
     * even for rows outside the panel.
     */
    public void paint(Graphics g) {
        TAItem prev = null;

        Rectangle irect=getItemRect();
        if (i_prev != null) prev = i_prev;
        else if (i_parent != null) prev = i_parent;

        int z1;
        // Leaves join at mid-row (y+9); expandable rows join at the top of their 9-pixel box (y+4,
        // since 9/2 is 4 in integer math).
        if(i_child == null && !isOpenable) z1 = irect.y+9;
        else z1 = irect.y+9/2;

        if(prev != null){

            Rectangle r2 = prev.getItemRect();
            int z2;
            // From a parent the line starts at its row's bottom (y+17); from a leaf sibling at its
            // mid-row (y+9); from an expandable sibling at the bottom of its box (y+13).
            if(i_prev == null) z2 = r2.y+18-1;
            else if(prev.i_child == null && !prev.isOpenable) z2 = r2.y+18/2;
            else z2 = r2.y+9/2+9;

            drawLine(g,irect.x+9/2,z1,irect.x+9/2,z2);

        }

        // The panel's bounds are flipped in y before testing overlap with this row; rows that do
        // not intersect skip the box, icon and text.
        Rectangle r1 = parentPanel.getBounds();
        r1.y = -r1.y;
        if(!r1.intersects(getItemRect())) return;

        {
            int x1 = irect.x;
            int y1 = irect.y+18/2-1;

            // Leaves get a short horizontal stub; expandable rows get a box with a minus sign,
            // turned into a plus by the vertical bar when closed.
            if(i_child == null && !isOpenable) drawLine(g,x1+9/2,irect.y+9,x1+9/2+9,irect.y+9);
            else {
                g.setColor(new Color(132,130,132));
                g.drawRect(x1,irect.y+9/2,9-1,9-1);
                g.setColor(Color.black);
                g.drawLine(x1+9/2-9/4,y1,x1+9/2+9/4,y1);
                if(!isOpen) g.drawLine(x1+9/2,y1-9/4,x1+9/2,y1+9/4);
                drawLine(g,x1+9,irect.y+18-9,x1+9+2,irect.y+9);
            }

            // Box takes 9 pixels plus a 4-pixel gap, so the icon starts 13 pixels right of the
            // row's x and the text 18 further, at x+31.
            x1 += (9+4);

            Image im;
            if(i_parent == null) im = imRoot;
            else {
                if(isOpen) im = imOpen;
                else im = imClose;
            }
            g.drawImage(im,x1,irect.y+1,16,16,null);

            x1 += 16+2;

            FontMetrics fm = g.getFontMetrics();

            // The selected row gets a dark filled rounded rectangle behind white text, outlined in
            // black after the text is drawn.
            if(isSelected) {
                g.setColor(new Color(10,36,106));
                g.fillRoundRect(x1,irect.y+1,fm.stringWidth(text)+1,16,3,3);
                g.setColor(Color.white);
            }
            else g.setColor(Color.black);

            g.drawString(text,x1,irect.y+18/2+fm.getHeight()/4);

            if(isSelected) {
                g.setColor(Color.black);
                g.drawRoundRect(x1,irect.y+1,fm.stringWidth(text)+1,16,3,3);
            }
        }
    }

    /**
     * Opens every ancestor so this item becomes visible. The loop leaves prt on the topmost
     * ancestor, and rows are renumbered from it in display order, keeping its own vLevel as the
     * start. Then the previously selected item, if another one, is cleared and repainted before
     * this one takes lastSelected.
     */
    public void selectItem(boolean isTrig) {
        TAItem prt = null;

        {
            TAItem tt = i_parent;
            while( tt != null ){
                tt.isOpen = true;
                prt = tt;
                tt = tt.i_parent;
            }
        }

        if( prt != null){
            int level = prt.vLevel;
            while(prt != null){
                prt.vLevel = level;
                prt = prt.nextVisible();
                level++;
            }
        }

        if(parentPanel.lastSelected != null && parentPanel.lastSelected  != this) {
            parentPanel.lastSelected.isSelected = false;
            parentPanel.lastSelected.repaint();
        }
        parentPanel.lastSelected = this;

        isSelected = true;
    }

    /**
     * Repaints only this row's rectangle; after vLevel changes the old position is not repainted
     * by this call.
     */
    protected void repaint() {
        Rectangle irect = getItemRect();
        parentPanel.repaint(irect.x,irect.y,irect.width,irect.height);
    }

    public TAItem getParent(){
        return i_parent;
    }
    /**
     * Pre-order step: first child if open, else next sibling, else the next sibling of the nearest
     * ancestor that has one; null after the last visible row.
     */
    public TAItem nextVisible(){
        if(i_child != null && isOpen) return i_child;

        if(i_next != null) return i_next;

        if(i_parent == null) return null;

        TAItem t = i_parent;
        while(t != null){
            if(t.i_next != null) return t.i_next;
            t = t.i_parent;
        }
        return null;
    }
    public TAItem getNext(){
        return i_next;
    }

    /**
     * Recursively repaints this row, its visible children and all later siblings, each from x=0 to
     * the row's right edge so connector lines on the left are redrawn too.
     */
    void repaintWithChildren() {
        if(!isVisible()) return;

        Rectangle r = getItemRect();

        parentPanel.repaint(0,r.y,r.x+r.width,r.height);

        if(i_child != null && i_child.isVisible()) i_child.repaintWithChildren();

        if(i_next != null) i_next.repaintWithChildren();
    }

    /**
     * Concatenates ids from the root down. Child ids end with File.separator (see doubleClick), so
     * a root id "/" with children "a/" and "b/" yields "/a/b/".
     */
    String getPath() {
        TAItem t = i_parent;
        String fi = id;
        while(t != null) {
            fi = t.id+fi;
            t = t.i_parent;
        }
        return fi;
    }

    /**
     * Visible only when every ancestor is both openable and open; the root is always visible.
     */
    boolean isVisible(){
        if(i_parent == null) return true;
        TAItem t = i_parent;
        while(t != null){
            if(!t.isOpenable || !t.isOpen) return false;
            t = t.i_parent;
        }
        return true;
    }

    /**
     * If the previous sibling is expanded, the row just above is its last visible descendant,
     * found by stepping nextVisible from its first child until the next step would reach this
     * item. Otherwise it is the previous sibling, or the parent for a first child.
     */
    public TAItem prevVisible(){
        TAItem r;

        if(i_prev != null) {
            if(i_prev.isOpen && i_prev.i_child != null) {
                r = i_prev.i_child;
                while(true){
                    TAItem z = r.nextVisible();
                    if(z == this) return r;
                    r = z;
                }
            }
            return i_prev;
        }
        if(i_parent != null) return i_parent;
        return null;
    }

    /**
     * Row rectangle: y is vLevel*18 and x the depth indent. The width is 4+16+2+text width+3+9,
     * i.e. text width plus 34. A graphics object is taken from the panel only for font metrics.
     */
    public Rectangle getItemRect(){
        int y;
        int x;
        int w;
        int h = 18;
        FontMetrics fm;

        Graphics g = parentPanel.getGraphics();
        fm = g.getFontMetrics();
        g.dispose();


        y = getVLevel()*h;
        x = getXPos();
        w = 9/2+16+2+fm.stringWidth(text)+3;
        w += 9;

        return new Rectangle(x,y,w,h);
    }

    /**
     * On the first expansion, children are loaded from the file provider with a wait cursor shown.
     * Each child's id is its name plus File.separator, and each is probed for subfolders to set
     * isOpenable, so expanding a folder with n subfolders costs n+1 listings. Otherwise the open
     * state just toggles.
     */
    public void doubleClick(){
        if(i_child == null) {
            if(!isOpenable) return;
            //create subitems
            parentPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String path = getPath();

            String[] nodes = parentPanel.fp.getSubfolders(path);
            for (int i=0;i<nodes.length;i++) {
                TAItem item = new TAItem(nodes[i],nodes[i]+File.separator,this,CHILD,parentPanel);
                item.isOpenable = isOpenableItem(path+nodes[i]);
            }

            parentPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            isOpen = true;
        }
        else {
            isOpen = !isOpen;
        }

        // Closing drops the loaded children, so the next expansion lists the folder again. It also
        // selects this item, which moves the selection off any hidden descendant.
        if(!isOpen) {
            i_child = null;
            selectItem(true);
        }

        {
            // Renumbers rows from this item downward, starting at its own vLevel. Rows above keep
            // their numbers because opening or closing here cannot move them.
            TAItem t = this;
            int level = vLevel;
            while(t != null){
                t.vLevel = level;
                t = t.nextVisible();
                level++;
            }
        }

        // Repaints from this row to the bottom of the panel, then lets the panel recompute its
        // size for the new row count.
        Dimension dim = parentPanel.getSize();
        Rectangle irect = getItemRect();

        if (isOpen)
            dim = parentPanel.getSize();
        parentPanel.repaint(0,irect.y,dim.width,dim.height-irect.y);
        parentPanel.sizeUpdate();
    }

    /**
     * Forwards the Ctrl state to doClick, which selects this item and repaints its row.
     */
    public void click(MouseEvent e) {
        doClick(e.isControlDown());
    }

    public void doClick(boolean ctrlDown){
        selectItem(true);
        repaint();
    }

    /**
     * Indent is 2 at the root and 16 more per level (9+4+2+1), e.g. a grandchild of the root
     * starts at x=34.
     */
    int getXPos(){
        if(i_parent == null) return 2;
        else{
            return i_parent.getXPos()+9+9/2+2+1;
        }
    }

    public String getText(){
        return text;
    }

    /**
     * Repaints the whole panel, since the new text may change the row's width, but only when the
     * item is currently visible.
     */
    public void setText(String t){
        text = t;
        if(isVisible()) parentPanel.repaint();
    }
}
