import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class LaJout extends Applet implements ActionListener, ItemListener {
/**
 * Selects which line format Comando parses, 3000 or 500.
 */
int xweb_model=3000;
public Frame mF=new Frame();
MediaTracker tracker=new MediaTracker(this);

//########## Piano window: holds the window menu ##########
protected static class Piano extends Frame implements MouseMotionListener, MouseListener, ActionListener, WindowListener, ItemListener {
	private Menu winMenu;
	private MenuItem winMain;

	/**
	 * Inserts at position i with action command "JW"+i; winMain keeps only the last item added.
	 */
	public void addWinMenu(String s,int i) {
		winMain=new MenuItem(s);
		winMain.setActionCommand("JW"+i);
		winMain.addActionListener(this);
		winMenu.insert(winMain,i);
	}
}

//########## Command Class: models a single command ##########
protected class Comando {
	String cmd;		//the address
	String rx,dv;	//the descrittore
	String desc,label;	//descrizione
	short id;	//the mios cID
	String id_500;		//the id for 500 models

	/**
	 * Fields are split on "|". For model 3000 only the address is required and missing later
	 * fields stay null; for model 500 all three fields must be present or the tokenizer throws out
	 * of the constructor. Any other model leaves every field unset.
	 */
	public Comando(String line,short id) {
		if (xweb_model == 3000) {
			StringTokenizer st=new StringTokenizer(line,"|");
			this.cmd=st.nextToken();
			try {
				this.rx=st.nextToken();
			}catch (Exception e) {System.err.println("Danger No RX in Command");}
			try {
				this.dv=st.nextToken();
			}catch (Exception e) {System.err.println("Danger NO DV in Command");}
			try {
				this.desc=st.nextToken();
			}catch (Exception e){System.err.println("Danger NO Desc in Command");}
			try {
				this.label=st.nextToken();
			}catch (Exception e) {System.err.println("Danger NO Label in Command");}
			this.id=id;
			st=null;
		} else if (xweb_model == 500) {
			StringTokenizer st=new StringTokenizer(line,"|");
			this.cmd=st.nextToken();

			this.desc=st.nextToken();
			this.id_500=st.nextToken();
			this.id=id;
		}//end if (xweb_model== 500)
	}

}

//########## LCD/macro Class: should be self explained ##########
public class DispCmd {
	//Cmd Display specs
	public boolean has_text,usecode;
	public int cDev,cCmd, xd,yd,wd,hd, strlen;
	public String myname, code;
	public Color bgColor, textColor;
	public short globalUids[]=new short[250];
	public short globalNR=0;
	public int   commandList[]=new int [75];
	public int   commandNR=0;

	// font size and show_lcd
	public int fontSize=9, show_lcd=0;

	/**
	 * The arrays are stored as given, replacing the default ones; the NR counts say how many
	 * entries are in use.
	 */
	public DispCmd(int xd, int yd, int wd, int hd,int cDev,int cCmd,Color bgColor,boolean has_text,Color textColor,short globalNR, short globalUids[], String myname, int fontSz, String code, boolean usecode, int commandNR, int[] commandList, int show_lcd) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.cDev=cDev;
		this.cCmd=cCmd;
		this.bgColor=bgColor;
		this.has_text=has_text;
		this.textColor=textColor;

		this.globalNR=globalNR;
		this.globalUids=globalUids;
		this.myname=myname;
		this.fontSize=fontSz;
		this.code=code;
		this.usecode=usecode;
		this.commandList=commandList;
		this.commandNR=commandNR;
		this.show_lcd=show_lcd;
	}
}

//########## Filter to only see jpeg and gifs ##########
public class myFilenameFilter implements FilenameFilter {
	/**
	 * Matches the extension case-insensitively and ignores the directory.
	 */
	public boolean accept (File s1, String s2) {
		return (s2.toLowerCase().endsWith(".jpg") || s2.toLowerCase().endsWith(".jpeg") || s2.toLowerCase().endsWith(".gif"));
	}
}

//########## Rectangle class: a rectangular area that blinks when something is pressed ##########
protected class DispRect {
	public int xd,yd,wd,hd,cDev,cBit;
	public Color fgColor,bgColor;
	public byte thick;
	public byte phase=0;

	/**
	 * clr is the background and fClr the foreground, the reverse of the field order.
	 */
	public DispRect (int x, int y, int w, int h, int cDev, int cBit, Color clr, Color fClr,byte thick) {
		this.xd=x;
		this.yd=y;
		this.wd=w;
		this.hd=h;
		this.cDev=cDev;
		this.cBit=cBit;
		this.fgColor=fClr;
		this.bgColor=clr;
		this.thick=thick;
	}
}

//########## Text class: a text that is displayed ##########
protected class DescText {
	public int xd,yd,size,len;
	public Font myFont;
	public String text;
	public Color color;
	public byte idx_size,idx_attr,idx_font,idx_col;

	public DescText (String txt, int cx, int cy, byte attr , byte fonts , byte fontname, byte color_idx) {
	size=10;
	int stile; //per la size/bold si usa solo il primo byte (per ora..)
	Color mColor=decodeColor(color_idx);

	idx_size=fonts;
	idx_attr=attr;
	idx_font=fontname;
	idx_col=color_idx;

	this.xd=cx;
	this.yd=cy;

	if (txt.equals("")) txt="(empty)";
	this.text=txt;
	// Rough pixel width at 7 per character, so "(empty)" gives 49.
	this.len=txt.length()*7;
	this.color=mColor;

	// Attribute values other than 0..2 fall back to plain.
	switch(attr) {
		case 0:
			stile=Font.PLAIN;
			break;
		case 1:
			stile=Font.BOLD;
			break;
		case 2:
			stile=Font.ITALIC;
			break;
		default:
			stile=Font.PLAIN;
	}

	// Each size step adds 2 points: fonts=3 gives 16.
	this.size=10+(fonts*2);

	// This pair takes the font from getFontARB, and the computed style is not used.
	if (fontname == 1 && attr==1) // NARROW Font
	{
		this.myFont=getFontARB(this.size);
	} else {
		this.myFont=new Font(decodeFont(fontname),stile,this.size);
	}
	}
}

//########## Image class: a jpg/gif that is displayed ##########
protected class DispImage {
	public int xd,yd,wd,hd;
	public String imageName;
	public Image myImage;
	public float proportion;

	public DispImage (int cx, int cy,int wd,int hd, String imgname) {
	this.xd=cx;
	this.yd=cy;
	this.wd=wd;
	this.hd=hd;
	this.imageName=imgname;
	// Replaces the applet's shared tracker with one bound to mF and nulls it at the end, so after
	// any DispImage is built the outer tracker field is null.
	tracker=new MediaTracker(mF);
	try {
		// The leading slash makes the path resolve from the root of the code base host, not from
		// the code base directory.
		this.myImage=getImage(new URL(getCodeBase(),"/Datashow/Layout/images/"+this.imageName));
		tracker.addImage(this.myImage,0);
		// Blocks until the image has loaded or failed, so the size read below is the real one.
		tracker.waitForAll();
		// Both sizes zero means "use the image's own size"; a single zero is kept as given.
		if (this.wd==0 && this.hd==0) {
			this.wd=this.myImage.getWidth(null);
			this.hd=this.myImage.getHeight(null);
		}
	}catch (Exception e) {System.err.println("eek loading image");}
	tracker=null;
	// Float division never throws: 200x100 gives 2.0, while a zero height gives Infinity or NaN.
	this.proportion=(float)this.wd/this.hd;
	}
}

//########## SimpleRect class: a simple rectangular area (does not blinks) ##########
protected class SimpleRect {
	public int xd,yd,wd,hd;
	public Color bgColor;
	public boolean hasShadow;

	public SimpleRect (int xd,int yd,int wd,int hd,Color mClr,boolean hasShadow) {
	this.xd=xd;
	this.yd=yd;
	this.wd=wd;
	this.hd=hd;
	this.bgColor=mClr;
	this.hasShadow=hasShadow;
	}
}

//########## Device class: holds all the info to display the selected device ##########
protected class Dispositivo {
	public int xd,yd,wd,hd,cDev,labeld_dim;
	public int fsize1,fsize2,fsize3;
	public int labels_nr,inputs_nr,images_nr;
	public String labeld;
	public Vector labels;
	public Vector labels_dim;
	public Vector images_pos;
	public Vector inputs;
	public Vector inputs_pos;
	public boolean inputs_blink[];
	public Vector values_pos;
	public Color colord, fgcolord,analcolor,analfgcolor,orig_colord,inputcolor,statecolor;


	public Dispositivo(String label,int xd,int yd,int wd,int hd,Color bgcolor,String[] label_vec,int label_nr,int images_nr,Color fgcolor,int d,int[] valPos,int[] imgPos,int input_nr,String[] input_vec,int[] input_pos,Color v1,Color v2,Color v3,Color v4,int size1,int size2,int size3,boolean inputs_blink[]) {
		labels=new Vector (1,1);
		labels_dim=new Vector(1,1);
		inputs=new Vector(1,1);
		inputs_pos=new Vector(1,1);
		// This array is replaced by the parameter at the end of the constructor.
		this.inputs_blink=new boolean[128];
		values_pos=new Vector(1,1);
		images_pos=new Vector(1,1);

		this.fsize1=size1;
		this.fsize2=size2;
		this.fsize3=size3;

		this.cDev=d;
		this.xd=xd;
		this.yd=yd;
		// the width is not taken from the parameter
		this.hd=hd;
		this.labeld=label;
		this.colord=bgcolor;
		this.orig_colord=this.colord;
		this.fgcolord=fgcolor;
		this.images_nr=images_nr;
		// Each count must not exceed the length of its arrays; label_vec and valPos are read in
		// parallel.
		for (int i=0;i<images_nr;i++) {
			images_pos.addElement(new Integer(imgPos[i]));
		}
		for (int i=0;i<label_nr;i++) {
			labels.addElement(label_vec[i]);
			values_pos.addElement(new Integer(valPos[i]));
		}
		this.labels_nr=label_nr;
		this.inputs_nr=input_nr;
		for (int i=0;i<input_nr;i++) {
			inputs.addElement(input_vec[i]);
			inputs_pos.addElement(new Integer(input_pos[i]));
		}
		this.analcolor=v1;
		this.analfgcolor=v2;
		this.inputcolor=v3;
		this.statecolor=v4;
		this.inputs_blink=inputs_blink;

	}
}

//########## SensibleArea class: holds the info to execure the "hot spots" ##########
protected class SensibleArea {
	public int xd,yd,wd,hd,pIdx;
	public Color color;
	public boolean inAlarm=false;

	public SensibleArea (int xd, int yd, int wd, int hd, int prog, Color mColor) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.pIdx=prog;
		this.color=mColor;
	}
}

}
