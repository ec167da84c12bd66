import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

public class LaJout extends Applet implements  ActionListener, ItemListener {
 
  /**
   * Rectangle bound to a dac device and bit.
   */
  protected class DispRect {
    public int xd, yd, wd, hd; // dimensions of the instrument area
    public int cDev;		// dac device
    public int cBit;		// dac bit
    public Color fgColor;
    public Color bgColor;
    public byte thick;
    public byte phase;		// animation phase	
    public DispRect(int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick) {
      this.phase=0;
      this.xd=xd;
      this.yd=yd;
      this.wd=wd;
      this.hd=hd;
      this.cDev=cDev;
      this.cBit=cBit;
      this.fgColor=fgColor;
      this.bgColor=bgColor;
      this.thick=thick;
    }
  }
  /**
   * Plain coloured rectangle, optionally with a shadow.
   */
  protected class SimpleRect {
    public int xd, yd, wd, hd; // dimensions of the instrument area
    public Color bgColor;
    public boolean hasShadow;
    public SimpleRect(int xd,int yd,int wd,int hd,Color bgColor,boolean hasShadow) {
      this.xd=xd;
      this.yd=yd;
      this.wd=wd;
      this.hd=hd;
      this.bgColor=bgColor;
      this.hasShadow=hasShadow;
    }
  }
  /**
   * Sensible area of an alarm.
   */
  protected class SensibleArea {
    public int xd, yd, wd, hd; // dimensions of the sensible area
    public Color color;		// color of the sensible area
    public int pIdx;
    public boolean inAlarm;
    public SensibleArea(int xd,int yd,int wd,int hd,int pIdx,Color color) {
      inAlarm=false;
      this.xd=xd;
      this.yd=yd;
      this.wd=wd;
      this.hd=hd;
      this.pIdx=pIdx;
      this.color=color;
    }
  }
    /**
     * Editing frame whose state flags and cursors live in padre. Each Vector is paired with an _nr
     * count, and the loops below run up to that count, not up to the Vector's size.
     */
    protected static class Piano extends Frame implements MouseMotionListener,MouseListener,ActionListener,
    WindowListener,ItemListener {

    LaJout padre;
    /**
     * Vector DispRect 
     * Manages information about pinned panels
     */
    int disprect_nr;
    public Vector disprect;
    /**
     * Vector SimpleRect 
     * Manages information about pinned panels
     */
    int simplerect_nr;
    public Vector simplerect;
    /**
     * Vector SensibleArea 
     * Manages information about alarms' sensible areas
     */
    int senses_nr;
    public Vector senses;
    /**
     * Vector of DescText class 
     * Manages information about texts
     */
    public Vector ctexts;
    /**
     * Vector of Dispositivo 
     * Manages information about the devices
     */
    public Vector devices;
    /**
     * Vector of DispCmd 
     * Manages information about the command areas
     */
    int dispcmd_nr;
    public Vector dispcmd;
    /**
     * Vector of DispImage 
     * Manages information about the images
     */
    int dispimage_nr;
    public Vector dispimage;
    public boolean firstDTdrag;
    /**
     * Offset of the pointer from the dragged item's origin, captured on the first move of a drag.
     */
    private int mod_x,mod_y;
    /**
     * Must be true when a drag starts; the code here only clears it, so otherwise the offset from
     * the previous drag is reused.
     */
    private boolean firstdragging;
    /**
     * Non-zero while an item is being dragged; mouseMoved then moves that item instead of updating
     * the cursor.
     */
    int onWhat;

    // dragging support
   
    public void mousePressed(MouseEvent event) {
      int x=event.getX();
      int y=event.getY();

      // No editing while runRT is set.
      if (padre.runRT) return;
      // The first active drawing mode wins; the press point becomes the anchor corner of the new
      // item.
      if (padre.drawing_rect==1) { 
	padre.rect_x=x;
	padre.rect_y=y;
      }
      else if (padre.drawing_srect==1) { 
	padre.srect_x=x;
	padre.srect_y=y;
      }
      else if (padre.drawing_cmd==1) { 
	padre.cmd_x=x;
	padre.cmd_y=y;
      }
      else if (padre.adding_sens!=0) { 
	padre.sens_x=x;
	padre.sens_y=y;
      }       
      else {
	// Resize can start only when nothing is already being dragged.
	if (padre.dragging+padre.dragging_text+padre.dragging_sense+
	    padre.dragging_rect==0) {
	  // a press near the lower right corner of an item starts resizing it
	  for (int i=0; i<disprect_nr; i++)
	    if (((DispRect)disprect.elementAt(i)!=null) && 
		(x>=(((DispRect)disprect.elementAt(i)).xd)+
		 (((DispRect)disprect.elementAt(i)).wd)-12) && 
		(x<=(((DispRect)disprect.elementAt(i)).xd)+
		 (((DispRect)disprect.elementAt(i)).wd)+3) && 
		(y>=(((DispRect)disprect.elementAt(i)).yd)+
		 (((DispRect)disprect.elementAt(i)).hd)-12) && 
		(y<=(((DispRect)disprect.elementAt(i)).yd)+
		 (((DispRect)disprect.elementAt(i)).hd)+3))
	      {
		padre.drawing_rect_which=i;
		padre.drawing_rect=1;
		padre.changing_rect=true;
		padre.changing_moved=false;
		// The anchor is moved to the item's existing top-left, so the resize keeps the origin
		// fixed.
		padre.rect_x=((DispRect)disprect.elementAt(i)).xd;
		padre.rect_y=((DispRect)disprect.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  for (int i=0; i<simplerect_nr; i++) {
	    if (((SimpleRect)simplerect.elementAt(i)!=null) && 
		(x>=(((SimpleRect)simplerect.elementAt(i)).xd)+
		 (((SimpleRect)simplerect.elementAt(i)).wd)-12) && 
		(x<=(((SimpleRect)simplerect.elementAt(i)).xd)+
		 (((SimpleRect)simplerect.elementAt(i)).wd)+3) && 
		(y>=(((SimpleRect)simplerect.elementAt(i)).yd)+
		 (((SimpleRect)simplerect.elementAt(i)).hd)-12) && 
		(y<=(((SimpleRect)simplerect.elementAt(i)).yd)+
		 (((SimpleRect)simplerect.elementAt(i)).hd)+3))
	      {
		padre.drawing_srect_which=i;
		padre.drawing_srect=1;
		padre.changing_srect=true;
		padre.changing_moved=false;
		padre.srect_x=((SimpleRect)simplerect.elementAt(i)).xd;
		padre.srect_y=((SimpleRect)simplerect.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  for (int i=0; i<dispimage_nr; i++) {
	    if (((DispImage)dispimage.elementAt(i)!=null) && 
		(x>=(((DispImage)dispimage.elementAt(i)).xd)+
		 (((DispImage)dispimage.elementAt(i)).wd)-12) && 
		(x<=(((DispImage)dispimage.elementAt(i)).xd)+
		 (((DispImage)dispimage.elementAt(i)).wd)+3) && 
		(y>=(((DispImage)dispimage.elementAt(i)).yd)+
		 (((DispImage)dispimage.elementAt(i)).hd)-12) && 
		(y<=(((DispImage)dispimage.elementAt(i)).yd)+
		 (((DispImage)dispimage.elementAt(i)).hd)+3))
	      {
		padre.drawing_image_which=i;
		padre.drawing_image=1;
		padre.changing_image=true;
		padre.changing_moved=false;
		padre.image_x=((DispImage)dispimage.elementAt(i)).xd;
		padre.image_y=((DispImage)dispimage.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  for (int i=0; i<dispcmd_nr; i++) {
	    if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		(x>=(((DispCmd)dispcmd.elementAt(i)).xd)+
		 (((DispCmd)dispcmd.elementAt(i)).wd)-12) && 
		(x<=(((DispCmd)dispcmd.elementAt(i)).xd)+
		 (((DispCmd)dispcmd.elementAt(i)).wd)+3) && 
		(y>=(((DispCmd)dispcmd.elementAt(i)).yd)+
		 (((DispCmd)dispcmd.elementAt(i)).hd)-12) && 
		(y<=(((DispCmd)dispcmd.elementAt(i)).yd)+
		 (((DispCmd)dispcmd.elementAt(i)).hd)+3))
	      {
		padre.drawing_cmd_which=i;
		padre.drawing_cmd=1;
		padre.changing_cmd=true;
		padre.changing_moved=false;
		padre.cmd_x=((DispCmd)dispcmd.elementAt(i)).xd;
		padre.cmd_y=((DispCmd)dispcmd.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  // Sensible areas have no 3 px outer margin; the handle ends exactly at the corner.
	  for (int i=0; i<senses_nr; i++) {
	    if (((SensibleArea)senses.elementAt(i)!=null) && 
		(x>=(((SensibleArea)senses.elementAt(i)).xd)+
		 (((SensibleArea)senses.elementAt(i)).wd)-12) && 
		(x<=(((SensibleArea)senses.elementAt(i)).xd)+
		 (((SensibleArea)senses.elementAt(i)).wd)) && 
		(y>=(((SensibleArea)senses.elementAt(i)).yd)+
		 (((SensibleArea)senses.elementAt(i)).hd)-12) && 
		(y<=(((SensibleArea)senses.elementAt(i)).yd)+
		 (((SensibleArea)senses.elementAt(i)).hd)))
	      {
		padre.dragging_sense_which=i;
		padre.dragging_sense=1;
		padre.changing_sense=true;
		padre.changing_moved=false;
		padre.sens_x=((SensibleArea)senses.elementAt(i)).xd;
		padre.sens_y=((SensibleArea)senses.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	}
	else {
	  repaint();
	}
      }
    }
    /**
     * Drawing is left entirely to update.
     */
    public void paint(Graphics graphics) {
      update(graphics);
    }

    public void mouseMoved(MouseEvent event) {
      int x=event.getX();
      int y=event.getY();
      // Cleared on every plain move.
      firstDTdrag=false;
      // The flags are 0 or 1, so a sum of zero means no mode is active. Only then is the cursor
      // updated; otherwise the drag branch runs.
      if (padre.adding_text+padre.modify_text+padre.deleting_text+
	  padre.adding_sens+padre.deleting_sens+
	  padre.adding_device+padre.deleting_device+
	  onWhat+padre.drawing_cmd+padre.drawing_srect==0) {
	boolean cursorType=false;
	// The hover test is strict, so the border pixels of an area do not count as inside.
	for (int i=0; i<senses_nr; i++) {
	  try {
	    if (((SensibleArea)senses.elementAt(i)!=null) && 
		(x>((SensibleArea)senses.elementAt(i)).xd) && 
		(x<((SensibleArea)senses.elementAt(i)).xd+
		 ((SensibleArea)senses.elementAt(i)).wd) && 
		(y>((SensibleArea)senses.elementAt(i)).yd) && 
		(y<((SensibleArea)senses.elementAt(i)).yd+
		 ((SensibleArea)senses.elementAt(i)).hd))
	      cursorType=true;
	  }
	  catch (Exception ci) { }
	}
	if (padre.runRT) {
	  // Command areas show the hand cursor only in runRT and only when canSendCommands is set.
	  for (int i=0; i<dispcmd_nr; i++) {
	    try {
	      if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		  (x>((DispCmd)dispcmd.elementAt(i)).xd) && 
		  (x<((DispCmd)dispcmd.elementAt(i)).xd+
		   ((DispCmd)dispcmd.elementAt(i)).wd) && 
		  (y>((DispCmd)dispcmd.elementAt(i)).yd) && 
		  (y<((DispCmd)dispcmd.elementAt(i)).yd+
		   ((DispCmd)dispcmd.elementAt(i)).hd) && 
		  padre.canSendCommands)
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  }
	}
	// Outside runRT the hand cursor marks resize handles, using the same 12 px / 3 px zone as
	// mousePressed.
	if (!padre.runRT) {
	  for (int i=0; i<disprect_nr; i++)
	    try {
	      if (((DispRect)disprect.elementAt(i)!=null) && 
		  (x>=(((DispRect)disprect.elementAt(i)).xd)+
		   (((DispRect)disprect.elementAt(i)).wd)-12) && 
		  (x<=(((DispRect)disprect.elementAt(i)).xd)+
		   (((DispRect)disprect.elementAt(i)).wd)+3) && 
		  (y>=(((DispRect)disprect.elementAt(i)).yd)+
		   (((DispRect)disprect.elementAt(i)).hd)-12) && 
		  (y<=(((DispRect)disprect.elementAt(i)).yd)+
		   (((DispRect)disprect.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<simplerect_nr; i++)
	    try {
	      if (((SimpleRect)simplerect.elementAt(i)!=null) && 
		  (x>=(((SimpleRect)simplerect.elementAt(i)).xd)+
		   (((SimpleRect)simplerect.elementAt(i)).wd)-12) && 
		  (x<=(((SimpleRect)simplerect.elementAt(i)).xd)+
		   (((SimpleRect)simplerect.elementAt(i)).wd)+3) && 
		  (y>=(((SimpleRect)simplerect.elementAt(i)).yd)+
		   (((SimpleRect)simplerect.elementAt(i)).hd)-12) && 
		  (y<=(((SimpleRect)simplerect.elementAt(i)).yd)+
		   (((SimpleRect)simplerect.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<dispimage_nr; i++)
	    try {
	      if (((DispImage)dispimage.elementAt(i)!=null) && 
		  (x>=(((DispImage)dispimage.elementAt(i)).xd)+
		   (((DispImage)dispimage.elementAt(i)).wd)-12) && 
		  (x<=(((DispImage)dispimage.elementAt(i)).xd)+
		   (((DispImage)dispimage.elementAt(i)).wd)+3) && 
		  (y>=(((DispImage)dispimage.elementAt(i)).yd)+
		   (((DispImage)dispimage.elementAt(i)).hd)-12) && 
		  (y<=(((DispImage)dispimage.elementAt(i)).yd)+
		   (((DispImage)dispimage.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<dispcmd_nr; i++)
	    try {
	      if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		  (x>=(((DispCmd)dispcmd.elementAt(i)).xd)+
		   (((DispCmd)dispcmd.elementAt(i)).wd)-12) && 
		  (x<=(((DispCmd)dispcmd.elementAt(i)).xd)+
		   (((DispCmd)dispcmd.elementAt(i)).wd)+3) && 
		  (y>=(((DispCmd)dispcmd.elementAt(i)).yd)+
		   (((DispCmd)dispcmd.elementAt(i)).hd)-12) && 
		  (y<=(((DispCmd)dispcmd.elementAt(i)).yd)+
		   (((DispCmd)dispcmd.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	}
	if (cursorType) {
	  setCursor(padre.handCur);
	}
	else {
	  setCursor(padre.defaultCur);
	}
      }
      else {
	if (onWhat!=0) {
	  if (padre.dragging==1) {
	    /* dragging_device */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((Dispositivo)devices.elementAt
		       (padre.dragging_device_which)).xd;
	      mod_y=y-((Dispositivo)devices.elementAt
		       (padre.dragging_device_which)).yd;
	    }
	    ((Dispositivo)devices.elementAt
	     (padre.dragging_device_which)).xd=event.getX()-mod_x;
	    ((Dispositivo)devices.elementAt
             (padre.dragging_device_which)).yd=event.getY()-mod_y;
	  }
	  else if (padre.dragging_text==1) {
	    /* dragging single_text */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DescText)ctexts.elementAt
		       (padre.dragging_text_which)).xd;
	      mod_y=y-((DescText)ctexts.elementAt
		       (padre.dragging_text_which)).yd;
	    }
	    ((DescText)ctexts.elementAt
	     (padre.dragging_text_which)).xd=x-mod_x;
	    ((DescText)ctexts.elementAt
             (padre.dragging_text_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_sense==1) {
	    /* dragging_sense */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((SensibleArea)senses.elementAt
		       (padre.dragging_sense_which)).xd;
	      mod_y=y-((SensibleArea)senses.elementAt
		       (padre.dragging_sense_which)).yd;
	    }
	    ((SensibleArea)senses.elementAt
	     (padre.dragging_sense_which)).xd=x-mod_x;
	    ((SensibleArea)senses.elementAt
             (padre.dragging_sense_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_rect==1) {
	    /* dragging_rect */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DispRect)disprect.elementAt
		       (padre.drawing_rect_which)).xd;
	      mod_y=y-((DispRect)disprect.elementAt
		       (padre.drawing_rect_which)).yd;
	    }
	    ((DispRect)disprect.elementAt
	     (padre.drawing_rect_which)).xd=x-mod_x;
	    ((DispRect)disprect.elementAt
             (padre.drawing_rect_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_srect==1) {
	    /* dragging simple_rect */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((SimpleRect)simplerect.elementAt
		       (padre.drawing_srect_which)).xd;
	      mod_y=y-((SimpleRect)simplerect.elementAt
		       (padre.drawing_srect_which)).yd;
	    }
	    ((SimpleRect)simplerect.elementAt
	     (padre.drawing_srect_which)).xd=x-mod_x;
	    ((SimpleRect)simplerect.elementAt
             (padre.drawing_srect_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_image==1) {
	    /* dragging_image */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DispImage)dispimage.elementAt
		       (padre.drawing_image_which)).xd;
	      mod_y=y-((DispImage)dispimage.elementAt
		       (padre.drawing_image_which)).yd;
	    }
	    ((DispImage)dispimage.elementAt
	     (padre.drawing_image_which)).xd=x-mod_x;
	    ((DispImage)dispimage.elementAt
             (padre.drawing_image_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_cmd==1 && padre.ditype==0) {
	    /* dragging_cmd */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DispCmd)dispcmd.elementAt
		       (padre.drawing_cmd_which)).xd;
	      mod_y=y-((DispCmd)dispcmd.elementAt
		       (padre.drawing_cmd_which)).yd;
	    }
	    ((DispCmd)dispcmd.elementAt
	     (padre.drawing_cmd_which)).xd=x-mod_x;
	    ((DispCmd)dispcmd.elementAt
             (padre.drawing_cmd_which)).yd=y-mod_y;
	  }
	  repaint();
	}
      }
    }
  }
}
