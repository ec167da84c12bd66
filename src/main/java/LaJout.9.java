import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Inner classes reach the editor state and drag coordinates through LaJout.this.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

/** Corners of the sensible area being drawn or changed */
public int sens_x,sens_y,sens_x_end,sens_y_end;

/**
 * Corners of the rectangle being dragged out. Start and end may come in either order, because the
 * painter sorts them before drawing.
 */
public int rect_x,rect_y,rect_x_end,rect_y_end;
public int srect_x,srect_y,srect_x_end,srect_y_end;
public int cmd_x,cmd_y,cmd_x_end,cmd_y_end;
public int image_x,image_y,image_x_end,image_y_end;

/**
 * Framed area whose border is drawn as four strips of width thick, just outside xd,yd,wd,hd. In
 * run mode the border marches while bit cBit of devData[cDev].digiVal is set.
 */
protected class DispRect {
public int cDev;
public int cBit;
public int xd,yd;
public int wd,hd;
public Color fgColor;
public Color bgColor;
public byte thick,phase;

public DispRect(int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick) {
	// Dash offset in pixels. The painter flips it between 0 and 6 on each run-mode repaint.
	phase=0;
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
 * Plain box. A null bgColor gives a black outline, otherwise the box is filled; hasShadow adds
 * dark gray edges on the right and bottom.
 */
protected class SimpleRect {
public int xd,yd;
public int wd,hd;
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
 * Clickable area. A null color gives a gray outline, otherwise it is filled; inAlarm is only shown
 * in run mode.
 */
protected class SensibleArea {
public int xd,yd;
public int wd,hd;
public int pIdx;
public Color color;
public boolean inAlarm=false;

public SensibleArea(int xd,int yd,int wd,int hd,int pIdx,Color color) {
	this.xd=xd;
	this.yd=yd;
	this.wd=wd;
	this.hd=hd;
	this.pIdx=pIdx;
	this.color=color;
}
}

    /**
     * Layout window. Each Vector is walked only up to its *_nr count and null slots are skipped,
     * so removed items may leave nulls behind.
     */
    protected class Piano extends Frame implements MouseMotionListener,MouseListener,ActionListener,WindowListener,ItemListener {

	public Color gridColor;
	public boolean hasGrid;
	int disprect_nr;
	public Vector disprect;
	int simplerect_nr;
	public Vector simplerect;
	int senses_nr;
	public Vector senses;
	int ctexts_nr;
	public Vector ctexts;
	int device_nr;
	public Vector devices;
	int dispcmd_nr;
	public Vector dispcmd;
	int dispimage_nr;
	public Vector dispimage;
	Image mybgimage;
	Color myBgcolor;

	public Image buffer;
	public Graphics gg;

	public int adding_device_which;
	/**
	 * Each flag below asks the next update() to measure text or devices before painting. Widths
	 * need a Graphics font context, which only exists here.
	 */
	boolean doFontMetrics;
	boolean doDeviceMetrics;
	boolean doDeviceMetricsAll;

    /** Paints the whole panel on the off-screen buffer, then copies it on screen */
    public void update(Graphics x) {
int i0;

	// The buffer is created once, with the size the frame has at the first paint.
	if (gg == null) {
		buffer=createImage( getSize().width, getSize().height );
		gg=buffer.getGraphics();
	}
	Dimension d = getSize();
	Font g0=gg.getFont();
	Color c0=gg.getColor();
	int dims_i;
	int dims_j;
	if (doDeviceMetrics) {
		int total_len,total_len1;

		total_len=0;
		total_len1=0;
		try {
			// A null slot ends this pass before anything is painted. An index past the end throws,
			// the catch swallows it, and the measuring below fails into its own catch.
			if ((Dispositivo)devices.elementAt(adding_device_which)==null) {
				doDeviceMetrics=false;
				return;
			}
		} catch (Exception ex8) {}
		try {
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize2));
for (int k = 0; k < ((Dispositivo)devices.elementAt(adding_device_which)).labels_nr; k++) {
   FontMetrics fm1;
   fm1 = gg.getFontMetrics();
   int larg;
   int laradd;
   // Each label column is at least as wide as the sample value string, so the value drawn beneath
   // the label fits. The 7 added matches the column step used when drawing.
   larg = fm1.stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).labels.elementAt(k));
   laradd = fm1.stringWidth("0.000000   UM");
   if (larg>laradd) {
	laradd = larg;
   	}
   ((Dispositivo)devices.elementAt(adding_device_which)).labels_dim.insertElementAt(new Integer(laradd),k);
   total_len+=laradd+7;
   }
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize3));
// Inputs are stacked vertically, so only the widest one (plus 7) can raise the width.
for (int k = 0; k < ((Dispositivo)devices.elementAt(adding_device_which)).inputs_nr; k++) {
	int larg;
	larg = gg.getFontMetrics().stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).inputs.elementAt(k));
	larg+=7;
	if (larg>total_len) total_len=larg;
	}
for (int k = 0; k < ((Dispositivo)devices.elementAt(adding_device_which)).images_nr; k++) {
	try {
	// Images come in pairs: pos*2 is the image for a clear bit and pos*2+1 for a set bit. Width is
	// taken from the first of the pair.
	total_len1+=LaJout.this.devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(adding_device_which)).images_pos.elementAt(k)).intValue()*2].getWidth(null)+2;
	} catch (Exception ex8) {
	System.err.println("Invalid image: "+ex8);
	}
	}
   if (LaJout.this.devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].has_on) {
     if (LaJout.this.icona_on!=null)
	total_len1+=LaJout.this.icona_on.getWidth(null)+2;
   }
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize1));
if (((Dispositivo)devices.elementAt(adding_device_which)).labeld!=null) {
	int k;
	k = gg.getFontMetrics().stringWidth(((Dispositivo)devices.elementAt(adding_device_which)).labeld);
	k+=4;
	((Dispositivo)devices.elementAt(adding_device_which)).labeld_dim=k;
	if (k>total_len1) total_len1=k;
	gg.setFont(g0);
	}
// The wider of the label row and the icon/header row wins. For example, labels 60+7 and 50+7 give
// total_len 124, and one 16-px icon gives total_len1 18, so wd is 124.
if (total_len>total_len1) {
	((Dispositivo)devices.elementAt(adding_device_which)).wd=total_len;
	} else {
	((Dispositivo)devices.elementAt(adding_device_which)).wd=total_len1+2;
	}
		} catch (Exception ex8) {}
		doDeviceMetrics=false;
	}
	if (doDeviceMetricsAll) {
		// Measures one device per repaint. It steps to the next non-null slot and requests another
		// paint until the index reaches device_nr.
		if (adding_device_which>=device_nr) {
			doDeviceMetricsAll=false;
		} else {
			adding_device_which++;
			try {
			while (adding_device_which<device_nr && (Dispositivo)devices.elementAt(adding_device_which)==null)
				adding_device_which++;
			} catch (Exception ex9) { System.err.println("DDMA: "+ex9); }
			doDeviceMetrics=true;
			repaint();
		}
	}
	// Caches text widths. Command labels are centred with strlen, so a stale value shifts the
	// text.
	if (doFontMetrics) {
	for (i0=0; i0<dispcmd_nr; i0++) {
		try {
		if ((DispCmd)dispcmd.elementAt(i0)!=null && ((DispCmd)dispcmd.elementAt(i0)).has_text==true) {
			gg.setFont(LaJout.this.getFontARB(((DispCmd)dispcmd.elementAt(i0)).fontSize));
			FontMetrics fm1;
			fm1 = gg.getFontMetrics();
			((DispCmd)dispcmd.elementAt(i0)).strlen = fm1.stringWidth(((DispCmd)dispcmd.elementAt(i0)).myname);
			}
		} catch (Exception ex8) {}
		}
		for (i0=0; i0<ctexts_nr; i0++) {
		try {
		 if ((DescText)ctexts.elementAt(i0)!=null) {
			gg.setFont(((DescText)ctexts.elementAt(i0)).myFont);
			FontMetrics fm1;
			fm1 = gg.getFontMetrics();
			((DescText)ctexts.elementAt(i0)).len = fm1.stringWidth(((DescText)ctexts.elementAt(i0)).text);
			}
		} catch (Exception ex7) {}
		}
	doFontMetrics=false;
	FontMetrics fm1 = null;
	}
	gg.setFont(g0);
	gg.setColor(Color.white);
	gg.fillRect(0,0,d.width,d.height);
	// The image is stretched below a strip 40*ratio pixels tall at the top.
	if (mybgimage!=null) {
		gg.drawImage(mybgimage,
			0,(int)(40.0F*LaJout.this.ratio),d.width,d.height-(int)(40.0F*LaJout.this.ratio),null);
	} else {
		gg.setColor(myBgcolor);
gg.fill3DRect(0,0,d.width,d.height,true);
		gg.setColor(c0);
	}
for (i0=0; i0<dispimage_nr; i0++) {
	try {
	// The image being dragged is skipped here and drawn later, stretched to the drag rectangle.
	if (((DispImage)dispimage.elementAt(i0)!=null) &&
		(LaJout.this.drawing_image!=1 || i0!=LaJout.this.drawing_image_which)
		)
		gg.drawImage(((DispImage)dispimage.elementAt(i0)).myImage,
		((DispImage)dispimage.elementAt(i0)).xd,((DispImage)dispimage.elementAt(i0)).yd,
		((DispImage)dispimage.elementAt(i0)).wd,((DispImage)dispimage.elementAt(i0)).hd,null);
	} catch (Exception ex6) {}
}
for (i0=0; i0<simplerect_nr; i0++) {
	try {
	if ((SimpleRect)simplerect.elementAt(i0)!=null) {
		if (((SimpleRect)simplerect.elementAt(i0)).bgColor==null) {
gg.setColor(Color.black);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd,((SimpleRect)simplerect.elementAt(i0)).hd);
		} else {
			gg.setColor(((SimpleRect)simplerect.elementAt(i0)).bgColor);
gg.fillRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd,((SimpleRect)simplerect.elementAt(i0)).hd);
		}
		// Outlines widened by up to 2 px to the right and bottom form the shadow.
		if (((SimpleRect)simplerect.elementAt(i0)).hasShadow) {
gg.setColor(Color.darkGray);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd,((SimpleRect)simplerect.elementAt(i0)).hd);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd+1,((SimpleRect)simplerect.elementAt(i0)).hd);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd+2,((SimpleRect)simplerect.elementAt(i0)).hd);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd+2,((SimpleRect)simplerect.elementAt(i0)).hd+1);
gg.drawRect(((SimpleRect)simplerect.elementAt(i0)).xd,((SimpleRect)simplerect.elementAt(i0)).yd,((SimpleRect)simplerect.elementAt(i0)).wd+1,((SimpleRect)simplerect.elementAt(i0)).hd+2);
		}
		}
	} catch (Exception ex2) {}
}
for (i0=0; i0<disprect_nr; i0++) {
	try {
	// In run mode, frames without a bgColor are not drawn.
	if (((DispRect)disprect.elementAt(i0)!=null) && (LaJout.this.runRT==false || ((DispRect)disprect.elementAt(i0)).bgColor!=null)) {
		if (((DispRect)disprect.elementAt(i0)).bgColor==null) {
gg.setColor(Color.lightGray);
		} else {
			gg.setColor(((DispRect)disprect.elementAt(i0)).bgColor);
		}
// Top, bottom, left and right strips. For example, xd=10, wd=50, thick=3 gives a top strip from
// x=7, 56 wide.
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2,((DispRect)disprect.elementAt(i0)).thick);
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd+((DispRect)disprect.elementAt(i0)).hd,(((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2),((DispRect)disprect.elementAt(i0)).thick);
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd,((DispRect)disprect.elementAt(i0)).thick,(((DispRect)disprect.elementAt(i0)).hd));
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd+((DispRect)disprect.elementAt(i0)).wd,((DispRect)disprect.elementAt(i0)).yd,((DispRect)disprect.elementAt(i0)).thick,(((DispRect)disprect.elementAt(i0)).hd));
	}
	} catch (Exception ex6) {}
}
for (i0=0; i0<senses_nr; i0++) {
	try {
	if ((SensibleArea)senses.elementAt(i0)!=null) {
		if (((SensibleArea)senses.elementAt(i0)).color==null) {
gg.setColor(Color.gray);
gg.drawRect(((SensibleArea)senses.elementAt(i0)).xd,((SensibleArea)senses.elementAt(i0)).yd,((SensibleArea)senses.elementAt(i0)).wd,((SensibleArea)senses.elementAt(i0)).hd);
		} else {
			gg.setColor(((SensibleArea)senses.elementAt(i0)).color);
gg.fillRect(((SensibleArea)senses.elementAt(i0)).xd,((SensibleArea)senses.elementAt(i0)).yd,((SensibleArea)senses.elementAt(i0)).wd,((SensibleArea)senses.elementAt(i0)).hd);
		}
		// Alarm ring in alternating colors: white at 1 px inside and 2 px outside, red on the edge
		// and 1 px outside.
		if (((SensibleArea)senses.elementAt(i0)).inAlarm==true && LaJout.this.runRT) {
			gg.setColor(Color.white);
gg.drawRect(((SensibleArea)senses.elementAt(i0)).xd+1,((SensibleArea)senses.elementAt(i0)).yd+1,((SensibleArea)senses.elementAt(i0)).wd-2,((SensibleArea)senses.elementAt(i0)).hd-2);
gg.drawRect(((SensibleArea)senses.elementAt(i0)).xd-2,((SensibleArea)senses.elementAt(i0)).yd-2,((SensibleArea)senses.elementAt(i0)).wd+4,((SensibleArea)senses.elementAt(i0)).hd+4);
			gg.setColor(Color.red);
gg.drawRect(((SensibleArea)senses.elementAt(i0)).xd,((SensibleArea)senses.elementAt(i0)).yd,((SensibleArea)senses.elementAt(i0)).wd,((SensibleArea)senses.elementAt(i0)).hd);
gg.drawRect(((SensibleArea)senses.elementAt(i0)).xd-1,((SensibleArea)senses.elementAt(i0)).yd-1,((SensibleArea)senses.elementAt(i0)).wd+2,((SensibleArea)senses.elementAt(i0)).hd+2);
		}
	}
	} catch (Exception ex4) {}
}
gg.setColor(Color.black);
// Rubber-band outlines for shapes being drawn, shown only in edit mode. Sorting the corners keeps
// the width and height non-negative.
if (LaJout.this.runRT==false) {
	if (LaJout.this.adding_sens==1 || LaJout.this.changing_sense==true) {
		int x1,x2,y1,y2;
		if (LaJout.this.sens_x<LaJout.this.sens_x_end) {
			x1=LaJout.this.sens_x;
			x2=LaJout.this.sens_x_end;
		} else {
			x1=LaJout.this.sens_x_end;
			x2=LaJout.this.sens_x;
			}
		if (LaJout.this.sens_y<LaJout.this.sens_y_end) {
			y1=LaJout.this.sens_y;
			y2=LaJout.this.sens_y_end;
		} else {
			y1=LaJout.this.sens_y_end;
			y2=LaJout.this.sens_y;
			}
gg.drawRect(x1,y1,x2-x1,y2-y1);
	}
if (LaJout.this.drawing_rect==1) {
	int x1,x2,y1,y2;
	if (LaJout.this.rect_x<LaJout.this.rect_x_end) {
		x1=LaJout.this.rect_x;
		x2=LaJout.this.rect_x_end;
	} else {
		x1=LaJout.this.rect_x_end;
		x2=LaJout.this.rect_x;
		}
	if (LaJout.this.rect_y<LaJout.this.rect_y_end) {
		y1=LaJout.this.rect_y;
		y2=LaJout.this.rect_y_end;
	} else {
		y1=LaJout.this.rect_y_end;
		y2=LaJout.this.rect_y;
		}
gg.drawRect(x1,y1,x2-x1,y2-y1);
	}
if (LaJout.this.drawing_srect==1) {
	int x1,x2,y1,y2;
	if (LaJout.this.srect_x<LaJout.this.srect_x_end) {
		x1=LaJout.this.srect_x;
		x2=LaJout.this.srect_x_end;
	} else {
		x1=LaJout.this.srect_x_end;
		x2=LaJout.this.srect_x;
		}
	if (LaJout.this.srect_y<LaJout.this.srect_y_end) {
		y1=LaJout.this.srect_y;
		y2=LaJout.this.srect_y_end;
	} else {
		y1=LaJout.this.srect_y_end;
		y2=LaJout.this.srect_y;
		}
gg.drawRect(x1,y1,x2-x1,y2-y1);
	}
if (LaJout.this.drawing_image==1) {
	int x1,x2,y1,y2;
	if (LaJout.this.image_x<LaJout.this.image_x_end) {
		x1=LaJout.this.image_x;
		x2=LaJout.this.image_x_end;
	} else {
		x1=LaJout.this.image_x_end;
		x2=LaJout.this.image_x;
		}
	if (LaJout.this.image_y<LaJout.this.image_y_end) {
		y1=LaJout.this.image_y;
		y2=LaJout.this.image_y_end;
	} else {
		y1=LaJout.this.image_y_end;
		y2=LaJout.this.image_y;
		}
// Throws if drawing_image_which is out of range. No catch surrounds this call.
gg.drawImage(((DispImage)dispimage.elementAt(LaJout.this.drawing_image_which)).myImage,x1,y1,x2-x1,y2-y1,null);
	}
if (LaJout.this.drawing_cmd==1) {
	int x1,x2,y1,y2;
	if (LaJout.this.cmd_x<LaJout.this.cmd_x_end) {
		x1=LaJout.this.cmd_x;
		x2=LaJout.this.cmd_x_end;
	} else {
		x1=LaJout.this.cmd_x_end;
		x2=LaJout.this.cmd_x;
		}
	if (LaJout.this.cmd_y<LaJout.this.cmd_y_end) {
		y1=LaJout.this.cmd_y;
		y2=LaJout.this.cmd_y_end;
	} else {
		y1=LaJout.this.cmd_y_end;
		y2=LaJout.this.cmd_y;
		}
gg.drawRect(x1,y1,x2-x1,y2-y1);
	}
}
	gg.setFont(g0);
	for (i0=0; i0<device_nr; i0++) {
		try {
			if ((Dispositivo)devices.elementAt(i0)!=null) {
	int x1a=2;
	// y1a is the running text baseline, measured from yd, and x1a is the running x, measured from
	// xd.
	int y1a=((Dispositivo)devices.elementAt(i0)).fsize1;
	if (((Dispositivo)devices.elementAt(i0)).labeld!=null) {
		if (((Dispositivo)devices.elementAt(i0)).colord!=null) {
			gg.setColor(((Dispositivo)devices.elementAt(i0)).colord);
			// Header band, fsize1+4 tall.
			gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
				    ((Dispositivo)devices.elementAt(i0)).yd,
				    ((Dispositivo)devices.elementAt(i0)).wd,
				    ((Dispositivo)devices.elementAt(i0)).fsize1+4);
		}
		gg.setColor(((Dispositivo)devices.elementAt(i0)).fgcolord);
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize1));
		gg.drawString(((Dispositivo)devices.elementAt(i0)).labeld,
			      ((Dispositivo)devices.elementAt(i0)).xd+x1a+ (((Dispositivo)devices.elementAt(i0)).wd/2 - ((Dispositivo)devices.elementAt(i0)).labeld_dim/2),
			      ((Dispositivo)devices.elementAt(i0)).yd+y1a);
		y1a+=((Dispositivo)devices.elementAt(i0)).fsize2+2;
	} else {
		if (((Dispositivo)devices.elementAt(i0)).colord!=null) {
			gg.setColor(((Dispositivo)devices.elementAt(i0)).colord);
			// Without a header, a 3-px colored line marks the top edge.
			gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
				    ((Dispositivo)devices.elementAt(i0)).yd-1,
				    ((Dispositivo)devices.elementAt(i0)).wd,
				    3);
		}
		y1a=((Dispositivo)devices.elementAt(i0)).fsize2+2;
	}
	if (((Dispositivo)devices.elementAt(i0)).labels_nr>0) {
		gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize2));
if (((Dispositivo)devices.elementAt(i0)).analcolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).analcolor);
	// The band covers both the label line and the value line under it.
	gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
		    ((Dispositivo)devices.elementAt(i0)).yd+y1a-((Dispositivo)devices.elementAt(i0)).fsize2,
		    ((Dispositivo)devices.elementAt(i0)).wd,
		    ((Dispositivo)devices.elementAt(i0)).fsize2*2+6);
	}
	gg.setColor(((Dispositivo)devices.elementAt(i0)).analfgcolor);
		}
for (dims_i=0; dims_i < ((Dispositivo)devices.elementAt(i0)).labels_nr ; dims_i++ ) {
   try {
	gg.drawString((String)((Dispositivo)devices.elementAt(i0)).labels.elementAt(dims_i),
	((Dispositivo)devices.elementAt(i0)).xd+x1a,
	((Dispositivo)devices.elementAt(i0)).yd+y1a);
   gg.drawString(LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].values[((Integer)((Dispositivo)devices.elementAt(i0)).values_pos.elementAt(dims_i)).intValue()],
		   ((Dispositivo)devices.elementAt(i0)).xd+x1a,
		   ((Dispositivo)devices.elementAt(i0)).yd+y1a+3+((Dispositivo)devices.elementAt(i0)).fsize2);
x1a+= ((Integer)((Dispositivo)devices.elementAt(i0)).labels_dim.elementAt(dims_i)).intValue() +7;
  } catch (Exception exx) {}
}
// With no labels this subtracts fsize2, pulling the icon row up into the space reserved for
// labels.
y1a+= (dims_i>0?((Dispositivo)devices.elementAt(i0)).fsize2+6:-((Dispositivo)devices.elementAt(i0)).fsize2);
x1a=1;

	if (((Dispositivo)devices.elementAt(i0)).images_nr>0) {
if (((Dispositivo)devices.elementAt(i0)).statecolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).statecolor);
	// The state band is a fixed 23 px tall.
	gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
		    ((Dispositivo)devices.elementAt(i0)).yd+y1a,
		    ((Dispositivo)devices.elementAt(i0)).wd,
		    18+5);
}

		if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].has_on) {
			if (LaJout.this.icona_on!=null && LaJout.this.icona_off!=null) {
gg.setColor(Color.blue);
	// The no-link icon replaces the on/off icon when both the state and the image are present.
	if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].state_nolink && LaJout.this.icona_nolink!=null) {
		gg.drawImage(LaJout.this.icona_nolink,
			     ((Dispositivo)devices.elementAt(i0)).xd+x1a,
			     ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),null);
		x1a+=LaJout.this.icona_nolink.getWidth(null)+2;
	} else {
	if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].state_onoff==true) {
	gg.drawImage(LaJout.this.icona_on,
		 ((Dispositivo)devices.elementAt(i0)).xd+x1a,
		 ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),null);
	gg.drawRect(((Dispositivo)devices.elementAt(i0)).xd+x1a,
		 ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),LaJout.this.icona_on.getWidth(null)-1,
		 LaJout.this.icona_on.getHeight(null)-1);
	x1a+=LaJout.this.icona_on.getWidth(null)+2;
	} else {
	gg.drawImage(LaJout.this.icona_off,
		 ((Dispositivo)devices.elementAt(i0)).xd+x1a,
		 ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),null);
	x1a+=LaJout.this.icona_off.getWidth(null)+2;
	}
	}
			}
		}
	}
	gg.setColor(Color.blue);

	for (dims_j = 0; dims_j < ((Dispositivo)devices.elementAt(i0)).images_nr; dims_j++) {
		int i3=0;
	// i3 selects the set-bit image of the pair. A set bit is also framed in blue.
	if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digiVal[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()]) i3++;
	try {
	gg.drawImage(
		 LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3],
		 ((Dispositivo)devices.elementAt(i0)).xd+x1a,
		 ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),null);

	} catch (Exception vbn6) {}
if (i3==1) {
	try {
	gg.drawRect(((Dispositivo)devices.elementAt(i0)).xd+x1a,
		((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),
	LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3].getWidth(null)-1,
	LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3].getHeight(null)-1);
	} catch (Exception vbn6) {}
}
	try {
	 x1a+=LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2].getWidth(null)+2;
	} catch (Exception vbn6) {}
	}

	// The icon row takes 22 px only when there is at least one image.
	y1a+= (dims_j>0?22:0);
	// Moves down to the baseline of the first input line.
	y1a+= ((((Dispositivo)devices.elementAt(i0)).inputs_nr>0)?((Dispositivo)devices.elementAt(i0)).fsize3:0);
	x1a=1;
	if (((Dispositivo)devices.elementAt(i0)).inputs_nr>0) {
		gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize3));
if (((Dispositivo)devices.elementAt(i0)).inputcolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).inputcolor);
	// Band height is (fsize3+2) per input, matching the row step below.
	gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
		    ((Dispositivo)devices.elementAt(i0)).yd+y1a-((Dispositivo)devices.elementAt(i0)).fsize3,
		    ((Dispositivo)devices.elementAt(i0)).wd,
		    (((Dispositivo)devices.elementAt(i0)).fsize3+2)*((Dispositivo)devices.elementAt(i0)).inputs_nr);
	}
	}

	for (dims_i = 0; dims_i < ((Dispositivo)devices.elementAt(i0)).inputs_nr; dims_i++) {
	   // In run mode, a blinking input that is on alternates with globalInputsBlink. An input that
	   // is off always shows colorOff.
	   if (LaJout.this.runRT && ((Dispositivo)devices.elementAt(i0)).inputs_blink[dims_i]==true) {
		if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(i0)).inputs_pos.elementAt(dims_i)).intValue()]==true) {
			if (LaJout.this.globalInputsBlink==true) {
gg.setColor(LaJout.this.colorOn);
			} else {
gg.setColor(LaJout.this.colorOff);
			}
		} else {
gg.setColor(LaJout.this.colorOff);
	}
	} else {
		if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(i0)).inputs_pos.elementAt(dims_i)).intValue()]==true) {
gg.setColor(LaJout.this.colorOn);
	} else {
gg.setColor(LaJout.this.colorOff);
	}
	}
gg.drawString((String)((Dispositivo)devices.elementAt(i0)).inputs.elementAt(dims_i),
((Dispositivo)devices.elementAt(i0)).xd+x1a,
((Dispositivo)devices.elementAt(i0)).yd+y1a);
y1a+=((Dispositivo)devices.elementAt(i0)).fsize3+2;
	}
	}
		} catch (Exception exx) {
		System.err.println("DISPMANC: "+exx);
		}
	}
	// Marching border. Dashes are 6 px long every 12 px, starting at the old phase, and the last
	// dash is clipped to the side.
	if (LaJout.this.runRT) {
		for (i0=0; i0<disprect_nr; i0++) {
	try {
			if ((DispRect)disprect.elementAt(i0)!=null && LaJout.this.devData[((DispRect)disprect.elementAt(i0)).cDev].digiVal[((DispRect)disprect.elementAt(i0)).cBit]==true) {
	int x1,y1,dashw;
	x1=((DispRect)disprect.elementAt(i0)).xd;
	y1=((DispRect)disprect.elementAt(i0)).yd;
	int k;
// The phase is read before it is advanced, so this paint uses the old offset. 0 becomes 6, and 6
// becomes (6+6)%12 = 0.
k=((DispRect)disprect.elementAt(i0)).phase;
dashw=6;
// advance the dash phase so the border appears to move
((DispRect)disprect.elementAt(i0)).phase=(byte)((((DispRect)disprect.elementAt(i0)).phase+dashw) % (dashw*2));
gg.setColor(((DispRect)disprect.elementAt(i0)).fgColor);
// Horizontal strips span wd+2*thick so they cover the corners. Vertical strips span only hd.
for (int j = k; j< ((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2; j+=dashw*2) {
	int dw=dashw;
	if (j+dw > ((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2) dw=(((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2)-j;
gg.fillRect(x1+j-((DispRect)disprect.elementAt(i0)).thick,y1-((DispRect)disprect.elementAt(i0)).thick,dw,((DispRect)disprect.elementAt(i0)).thick);
gg.fillRect(x1+j-((DispRect)disprect.elementAt(i0)).thick,y1+((DispRect)disprect.elementAt(i0)).hd,dw,((DispRect)disprect.elementAt(i0)).thick);
}
dashw=6;
for (int j = k; j< ((DispRect)disprect.elementAt(i0)).hd; j+=dashw*2) {
	int dw=dashw;
	if (j+dw > ((DispRect)disprect.elementAt(i0)).hd) dw=((DispRect)disprect.elementAt(i0)).hd-j;
gg.fillRect(x1-((DispRect)disprect.elementAt(i0)).thick,y1+j,((DispRect)disprect.elementAt(i0)).thick,dw);
gg.fillRect(x1+((DispRect)disprect.elementAt(i0)).wd,y1+j,((DispRect)disprect.elementAt(i0)).thick,dw);
}
}
	} catch (Exception ex4) {}
		}
	}
	gg.setFont(LaJout.this.appFont);
	for (i0=0; i0<dispcmd_nr; i0++) {
		try {
			if ((DispCmd)dispcmd.elementAt(i0)!=null) {
		// dip2 is the corner arc and dip1 the bevel thickness. Later tests overwrite earlier ones,
		// so the largest size met wins: wd=160, hd=50 gives dip1=4, dip2=20.
		int dip1=2;
		int dip2=10;
		if (((DispCmd)dispcmd.elementAt(i0)).wd>70 && ((DispCmd)dispcmd.elementAt(i0)).hd>25) {
			dip1=2;
			dip2=13;
		}
		if (((DispCmd)dispcmd.elementAt(i0)).wd>100 && ((DispCmd)dispcmd.elementAt(i0)).hd>35) {
			dip1=3;
			dip2=18;
		}
		if (((DispCmd)dispcmd.elementAt(i0)).wd>150 && ((DispCmd)dispcmd.elementAt(i0)).hd>44) {
			dip1=4;
			dip2=20;
		}
		if (((DispCmd)dispcmd.elementAt(i0)).wd>200 && ((DispCmd)dispcmd.elementAt(i0)).hd>50) {
			dip1=5;
			dip2=22;
		}
		if (((DispCmd)dispcmd.elementAt(i0)).wd>250 && ((DispCmd)dispcmd.elementAt(i0)).hd>65) {
			dip1=5;
			dip2=25;
		}
		if (((DispCmd)dispcmd.elementAt(i0)).wd>300 && ((DispCmd)dispcmd.elementAt(i0)).hd>70) {
			dip1=6;
			dip2=30;
		}
// In run mode, commands without a bgColor get no outline. Edit mode shows a light gray one.
if (LaJout.this.runRT==false || (((DispCmd)dispcmd.elementAt(i0)).bgColor!=null)) {
		if (((DispCmd)dispcmd.elementAt(i0)).bgColor!=null) {
			gg.setColor(((DispCmd)dispcmd.elementAt(i0)).bgColor);
gg.fillRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
gg.setColor(Color.darkGray);
gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
// Outlines growing in height and in width by up to dip1-1 form the bevel on the bottom and right.
for (int lm1 = 0; lm1<dip1; lm1++) {
gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd+lm1,dip2,dip2);
gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd+lm1,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
}
		} else {
gg.setColor(Color.lightGray);
gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
			}
}
		if (((DispCmd)dispcmd.elementAt(i0)).has_text) {
			gg.setFont(LaJout.this.getFontARB(((DispCmd)dispcmd.elementAt(i0)).fontSize));
gg.setColor(((DispCmd)dispcmd.elementAt(i0)).textColor);
// Centred using the cached strlen. The baseline is at mid-height plus half the font size.
gg.drawString(((DispCmd)dispcmd.elementAt(i0)).myname,
	      ((DispCmd)dispcmd.elementAt(i0)).xd-2+ (((DispCmd)dispcmd.elementAt(i0)).wd/2 - ((DispCmd)dispcmd.elementAt(i0)).strlen/2),
	      ((DispCmd)dispcmd.elementAt(i0)).yd-2+ ((DispCmd)dispcmd.elementAt(i0)).hd/2+((DispCmd)dispcmd.elementAt(i0)).fontSize/2);

		}
		}
		} catch (Exception exx) {
		System.err.println("CMDEXC: "+exx);
		}
	}
	gg.setColor(Color.black);
// Drawn again so the outline stays on top of commands painted after the first pass.
if (LaJout.this.drawing_cmd==1) {
	int x1,x2,y1,y2;
	if (LaJout.this.cmd_x<LaJout.this.cmd_x_end) {
		x1=LaJout.this.cmd_x;
		x2=LaJout.this.cmd_x_end;
	} else {
		x1=LaJout.this.cmd_x_end;
		x2=LaJout.this.cmd_x;
		}
	if (LaJout.this.cmd_y<LaJout.this.cmd_y_end) {
		y1=LaJout.this.cmd_y;
		y2=LaJout.this.cmd_y_end;
	} else {
		y1=LaJout.this.cmd_y_end;
		y2=LaJout.this.cmd_y;
		}
gg.drawRect(x1,y1,x2-x1,y2-y1);
	}
	for (i0=0; i0<ctexts_nr; i0++) {
		try {
		 if ((DescText)ctexts.elementAt(i0)!=null) {
			gg.setColor(((DescText)ctexts.elementAt(i0)).color);
			gg.setFont(((DescText)ctexts.elementAt(i0)).myFont);
			gg.drawString(((DescText)ctexts.elementAt(i0)).text,
				      ((DescText)ctexts.elementAt(i0)).xd,
				      ((DescText)ctexts.elementAt(i0)).yd);
			}
		} catch (Exception ex7) {
		System.err.println("TEXTEXC: "+ex7);
		}
	}
	// 20-px grid, edit mode only, painted last over everything.
	if (LaJout.this.runRT==false && hasGrid==true) {
		int i;
		gg.setColor(gridColor);
		for ( i=0; i<d.width; i+=20) {
			gg.drawLine(i,0,i,d.height);
		}
		for ( i=0; i<d.height; i+=20) {
			gg.drawLine(0,i,d.width,i);
		}
	}
	gg.setColor(c0);
	// One copy to the screen. The default clear is skipped because update is overridden.
	x.drawImage( buffer, 0, 0, this );
	g0 = null;
	c0 = null;
	}

}

}
