import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Java Applet used to create a floor plan with bitmaps as background
 * for adding, modifying and delete devices
 * Allows also to define generic areas, which inlude other layers
 */
public class LaJout extends Applet implements ActionListener, ItemListener {
	/** XWeb model */
	int xweb_model=3000;
	/** read-write flag for software */
	public boolean canSendCommands = true;
	/** Button widths per resolution and size */
	static final int[][] button_dims_x = {{38,56,112,150,225},{50,75,150,200,300},{64,96,192,256,384},{80,120,240,320,480},{100,150,300,400,600}};
	/** Button heights per resolution and size */
	static final int[][] button_dims_y = {{17,24,36,56,72},{21,30,45,70,90},{27,38,58,90,115},{36,51,77,119,196},{42,60,90,140,180}};
	/** Current screen res */
	public byte currentres=1;
	/** Vector containing all created Frames */
	public Vector pianos=new Vector(1,1);
	/** Default screen size */
	final Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
	/** Default screen X */
	int screenX=800;
	/** Default screen Y */
	int screenY=600;
	/** fast modify cbg */
	CheckboxGroup fastCBG;
	/** true if we are running */
	public boolean runRT=false;
	/** true if we are just browsing images */
	public boolean justRT=false;
	/** main frame used for alarm dialog border */
	public Frame mF=new Frame();
	/** Contains the main layer index */
	int mainLayer=0;
	/** Current device no. */
	public int currDev=0;
	/** Color used for dark background elements */
	Color blu_scuro=new Color(0x9db5cd);
	/** Color used for ligh background elements */
	Color blu_chiaro=new Color(0x6593b1);
	/** Contains the variable devices */
	public DispData[] devData=new DispData[250];
	/** Contains variable commands */
	public Comando[] allCommands=new Comando[75];
	/** Default Cursor */
 	public Cursor defaultCur=new Cursor(Cursor.DEFAULT_CURSOR);
	/** Hand cursor */
 	public Cursor handCur=new Cursor(Cursor.HAND_CURSOR);
	/** True if just added a device */
	public boolean just_added_device=false;
	/** True if just added a draw rect */
	public boolean just_added_drawrect=false;
	/** Digital Input type (Analog/Digital=Status) */
	public int ditype=0;
	/** Default Application Font */
	Font appFont=getFontARB(12);
	/** Left-aligned flow layout */
	FlowLayout fl_lo_left=new FlowLayout(FlowLayout.LEFT);
	/** Left-aligned flow layout, 0,0 gap */
	FlowLayout fl_lo_left_0_0=new FlowLayout(FlowLayout.LEFT,0,0);
	/** Layout 0grid,1 layout */
	GridLayout gr_lo_0_1=new GridLayout(0,1);
	/** Layout 1grid,1 layout */
	GridLayout gr_lo_1_1=new GridLayout(1,1);
	/** Layout 1grid,2 layout */
	GridLayout gr_lo_1_2=new GridLayout(1,2);
	/** Layout 1grid,3 layout */
	GridLayout gr_lo_1_3=new GridLayout(1,3);
	/** Contains the global wi selection */
	public Checkbox globalChecked[]=new Checkbox[250];
	/** Contains the global wi indexes */
	public int globalIndexes[]=new int[250];
	/** Number of global wis */
	public int globalNumber;
	/** Adding global flag */
	public int adding_global=0;
	/** Adding text Flag */
	public int adding_text=0;
	/** Dragging text flag and which */
	public int dragging_text=0,dragging_text_which=0;
	/** Which sensible area is dragged */
	public int dragging_sense_which=0;
	/** Dragging sensible area flag */
	public int dragging_sense=0;
	/** Dragging rect flag */
	public int dragging_rect=0;
	/** Dragging simple rect flag */
	public int dragging_srect=0;
	/** Adding device flag */
	public int adding_device=0;
	/** Modify device flag */
	public int modify_device=0;
	/** Dragging device which */
	public int dragging_device_which=0;
	/** Dragging flag, true if device drag */
	public int dragging=0;
	/** Alarm to be displayed */
	public Dialog alarmsDialog;
	/** Drawing a dispRectangle */
	public int drawing_rect=0;
	/** Which dispRect are we drawing */
	public int drawing_rect_which=0;
	/** Which Digi Recheck */
	public int checking_rect_which=0;

	/** Which simpleRectangle */
	public int drawing_srect_which=0;

	/** Drawing a command */
	public int drawing_cmd=0,cmd_x,cmd_y,cmd_x_end,cmd_y_end;
	/** Drawing which command */
	public int drawing_cmd_which=0;

 	/** Dragging command */
	public int dragging_cmd=0;
	/** which image to drag */
	public int drawing_image_which=0;
 	/** Dragging an image */
	public int dragging_image=0;
 	/** Checkboxes listing the commands to select from */
	public Checkbox cmdCB[]=new Checkbox[75];
	/** Dialog for creating/accepting user commands */
	public Dialog cmdWindow;
	/** Put Name Checkbox */
	public Checkbox cmdPutnameCB=new Checkbox("",true);
	/** Command Name */
	public TextField cmdName=new TextField(25);
	/** List of command checkbox indexes */
	public int cboxes_id[]=new int[75];
	/** Place destination rectangle window */
	Dialog placeWindow;
	/** Status Label */
	Label placeStatus=new Label("                                         ",Label.CENTER);
	/** Wait for alarms waiting window */
	Dialog warnWaitAlm;

	/** Dimensiunea asociata a label-ului */
	public Choice cmdDimension;
	/** Font size */
	public Choice cmdFsize;
	/** BG COlor */
	public Choice cmdBgColor;
	/** TXT Color */
	public Choice cmdTextColor;
	/** Use code */
	public Checkbox cmdCode=new Checkbox("Code",false);
	/** Command code */
	public TextField cmdCodeVal=new TextField("000",3);
	/** Code for Local LCD display */
	public Checkbox cmdLCD=new Checkbox("Show on Local LCD",false);

	/**
	 * Frame used to display a layer
	 */
	protected static class Piano extends Frame implements MouseMotionListener,MouseListener,ActionListener,WindowListener,ItemListener {
		/** Dialog used for entering code */
		public Dialog codeDialog;
		/** TextField with code value */
		public TextField codeValue;
		/** Height and width of the layer */
		public int hd, wd;
		/** Number of display rectangles */
		int disprect_nr; 
		/** Display Rectangles vector */
		public Vector disprect;
		/** Number of simple rectangles; no animation */
		int simplerect_nr; 
		/** Simple Rectangles vector */
		public Vector simplerect;
		/** Number of defined second level senses */
		int senses_nr; 
		/** Sensible areas vector */
		public Vector senses;
		/** Static texts number; will not be updated */
		int ctexts_nr; 
		/** Static texts vector */
		public Vector ctexts;
		/** Devices in the plan */
		int device_nr;
		/** Devices vector */
		public Vector devices;
		/** Commands in the plan */
		int dispcmd_nr;
		/** Commands vector */
		public Vector dispcmd;
		/** Image No. */
		int dispimage_nr;
		/** Images vector */
		public Vector dispimage;
		/** Text TextField */
		public TextField ctextTF;
		/** Font on which to display the description */
		private Choice ctextFont; 
		/** NORMAL, BOLD, ITALIC, BOLD_ITALIC */
		private Choice ctextAttr;
		/** small, big; Dimension new text*/
		private Choice ctextDim;
		/** Text color */
		private Choice ctextCol;
		/** Helper menu */
		private PopupMenu helperMenu;
		/** Helper menu External Command*/
		private PopupMenu helperMenuExt;
		/** Small Helper menu Command*/
		private PopupMenu helperMenuSmall;
		/** Index of Piano in pianos vector */
		private int myIndex;
		/** Actual Image used for drawing */
		public Image buffer;
		/** Current display graphics */
		public Graphics gg;
		/** Current index of adding device */
		public int adding_device_which;
		/** For 1st drag */
		public boolean firstDTdrag;
		/** ft used to pass fm for textd */
		boolean doFontMetrics=false;
		/** device mod used to update d info*/
		boolean doDeviceMetrics=false;
		/** Commands added to the plan */
 		public int total_cmd;
		/** modif x */
		private int mod_x;
		/** modif y */
		private int mod_y;
		/** check if we just started a drag */
		private boolean firstdragging=false;
		/** Kind of element under the cursor */
		int onWhat=0;
		/** Parent */
		final LaJout owner;

		/**
		 * Right/Left Click!
		 */
		public void mouseClicked(MouseEvent me) {
			// Edit mode is any state where neither runRT nor justRT is set. There, a right click
			// selects an element and opens its menu, and a left click places or finishes one
			// pending action. In run or browse mode a click switches layers, sends a command or
			// shows a device's alarm list.
			boolean is_free;
			int a,b;
			int p1;
			a=me.getX();
			b=me.getY();
			onWhat=0;
			// The context menu is offered only in edit mode. In run mode the right button falls
			// through to the else branch, where it opens the "Send Command" dialog for a device.
			if (((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && !owner.runRT && !owner.justRT) {  // Right Click!
				// All drag flags and selected indices are cleared before the hit tests, so a
				// selection left from an earlier click cannot carry into this menu. When nothing
				// is hit, the indices stay at 0.
				owner.dragging_rect=owner.dragging_srect=owner.dragging=owner.dragging_cmd=owner.dragging_sense=owner.dragging_text=0;
				owner.drawing_image_which=owner.drawing_cmd_which=owner.drawing_rect_which=owner.dragging_device_which=owner.dragging_text_which=owner.drawing_srect_which=owner.dragging_sense_which=0;
				boolean is_ext_cmd=false;
				// The hit tests run in a fixed order: images, simple rects, sensible areas,
				// display rects, devices, commands, texts. Each later match overwrites onWhat and
				// firstDTdrag, so a static text wins over a command under the same point. Within
				// one kind, the highest index wins.
				for (p1=0;p1<dispimage_nr;p1++) {	
					if (((DispImage)dispimage.elementAt(p1))!=null) {
						if (a>=((DispImage)dispimage.elementAt(p1)).xd && a<=((DispImage)dispimage.elementAt(p1)).xd+((DispImage)dispimage.elementAt(p1)).wd) {
							if (b>=((DispImage)dispimage.elementAt(p1)).yd && b<=((DispImage)dispimage.elementAt(p1)).yd+((DispImage)dispimage.elementAt(p1)).hd) {
								owner.drawing_image_which=p1;
								firstDTdrag=true;
								onWhat=7;
							}
						}
					}
				}
				for (p1=0;p1<simplerect_nr;p1++) {	
					if (((SimpleRect)simplerect.elementAt(p1))!=null) {
						if (a>=((SimpleRect)simplerect.elementAt(p1)).xd && a<=((SimpleRect)simplerect.elementAt(p1)).xd+((SimpleRect)simplerect.elementAt(p1)).wd) {
							if (b>=((SimpleRect)simplerect.elementAt(p1)).yd && b<=((SimpleRect)simplerect.elementAt(p1)).yd+((SimpleRect)simplerect.elementAt(p1)).hd) {
								owner.drawing_srect_which=p1;
								firstDTdrag=true;
								onWhat=6;
							}
						}
					}
				}
				// Sensible areas and devices exclude their edges with strict comparisons. The
				// other kinds include the boundary pixel.
				for (p1=0;p1<senses_nr;p1++) {	
					if (((SensibleArea)senses.elementAt(p1))!=null) {
						if (a>((SensibleArea)senses.elementAt(p1)).xd && a<((SensibleArea)senses.elementAt(p1)).xd+((SensibleArea)senses.elementAt(p1)).wd) {
							if (b>((SensibleArea)senses.elementAt(p1)).yd && b<((SensibleArea)senses.elementAt(p1)).yd+((SensibleArea)senses.elementAt(p1)).hd) {
								owner.dragging_sense_which=p1;
								firstDTdrag=true;
								onWhat=3;
							}
						}
					}
				}
				for (p1=0;p1<disprect_nr;p1++) {	
					if (((DispRect)disprect.elementAt(p1))!=null) {
						if (a>=((DispRect)disprect.elementAt(p1)).xd && a<=((DispRect)disprect.elementAt(p1)).xd+((DispRect)disprect.elementAt(p1)).wd) {
							if (b>=((DispRect)disprect.elementAt(p1)).yd && b<=((DispRect)disprect.elementAt(p1)).yd+((DispRect)disprect.elementAt(p1)).hd) {
								owner.drawing_rect_which=p1;
								firstDTdrag=true;
								onWhat=4;
							}
						}
					}
				}
				for (p1=0;p1<device_nr;p1++) {
					// An exception on one device is logged with the "CDV:" prefix, and the loop
					// goes on with the next device.
					try {
						if (((Dispositivo)devices.elementAt(p1))!=null) {
							if (a>((Dispositivo)devices.elementAt(p1)).xd && a<((Dispositivo)devices.elementAt(p1)).xd+((Dispositivo)devices.elementAt(p1)).wd) {
								if (b>((Dispositivo)devices.elementAt(p1)).yd && b<((Dispositivo)devices.elementAt(p1)).yd+((Dispositivo)devices.elementAt(p1)).hd) {
									owner.dragging_device_which=p1;
									firstDTdrag=true;
									onWhat=1;
								}
							}
						}
					} catch (Exception e) {
						System.err.println("CDV: "+e);
					}
				}
				for (p1=0;p1<dispcmd_nr;p1++) {	
					if (((DispCmd)dispcmd.elementAt(p1))!=null) {
						if (a>=((DispCmd)dispcmd.elementAt(p1)).xd && a<=((DispCmd)dispcmd.elementAt(p1)).xd+((DispCmd)dispcmd.elementAt(p1)).wd) {
							if (b>=((DispCmd)dispcmd.elementAt(p1)).yd && b<=((DispCmd)dispcmd.elementAt(p1)).yd+((DispCmd)dispcmd.elementAt(p1)).hd) {
								owner.drawing_cmd_which=p1;
								firstDTdrag=true;
								// A command built while adding a global command gets cDev -1 (see
								// the owner.currDev=-1 step below). This flag only matters when
								// commands are the last kind hit.
								if (((DispCmd)dispcmd.elementAt(p1)).cDev==-1)
									is_ext_cmd=true;
								else
									is_ext_cmd=false;
								onWhat=5;
							}
						}
					}
				}
				for (p1=0;p1<ctexts_nr;p1++) {
					if (((DescText)ctexts.elementAt(p1))!=null) {
						if (a>=((DescText)ctexts.elementAt(p1)).xd && a<=((DescText)ctexts.elementAt(p1)).xd+((DescText)ctexts.elementAt(p1)).len) {
							// yd of a text is its baseline, so the hit box spans size pixels above
							// yd and len pixels to its right.
							if (b>=((DescText)ctexts.elementAt(p1)).yd-((DescText)ctexts.elementAt(p1)).size && b<=((DescText)ctexts.elementAt(p1)).yd) {
								owner.dragging_text_which=p1;
								firstDTdrag=true;
								onWhat=2;
							}
						}
					}
				}
				// helperMenuExt serves global commands and helperMenuSmall serves images.
				// helperMenu serves every other element.
				if (firstDTdrag) {
					if (onWhat==5 && is_ext_cmd) {
						helperMenuExt.show(this,a,b);
					} else {
						if (onWhat==7)
							helperMenuSmall.show(this,a,b);
						else
							helperMenu.show(this,a,b);
					}
				} else {
					if (owner.devData[owner.currDev].valDialog!=null && owner.devData[owner.currDev].valDialog.isVisible())
						owner.devData[owner.currDev].valDialog.toFront();
				}
			} else {
				if (!firstDTdrag) {
					if (owner.currDev != -1) {
						if (owner.devData[owner.currDev].valDialog!=null && owner.devData[owner.currDev].valDialog.isVisible())
							owner.devData[owner.currDev].valDialog.toFront();
					}
				}
				// The new text goes into the first null slot of ctexts, or is appended when there
				// is none.
				if (owner.adding_text==1) {
					is_free=true;
					for(p1=0;p1<ctexts_nr && is_free;p1++) {
						if (((DescText)ctexts.elementAt(p1))==null) {
							ctexts.setElementAt(owner.new DescText(ctextTF.getText(),a,b,(byte)ctextAttr.getSelectedIndex(),(byte)ctextDim.getSelectedIndex(),(byte)ctextFont.getSelectedIndex(),(byte)ctextCol.getSelectedIndex()),p1);
							is_free=false;
						}
					}
					// The loop increments p1 once more after the assignment, so this step brings
					// p1 back to the filled slot. Example: slot 2 is null, p1 leaves the loop as 3
					// and becomes 2. When nothing was free, p1 is set to ctexts_nr just below.
					p1--;
					if (is_free) {
						ctexts.insertElementAt(owner.new DescText(ctextTF.getText(),a,b,(byte)ctextAttr.getSelectedIndex(),(byte)ctextDim.getSelectedIndex(),(byte)ctextFont.getSelectedIndex(),(byte)ctextCol.getSelectedIndex()),ctexts_nr);
						p1=ctexts_nr;
						ctexts_nr++;
					}
					owner.adding_text=0;
					setCursor(owner.defaultCur);
					doFontMetrics=true;
					repaint();
					// Manual Drag
					firstdragging=true;
					owner.dragging_text_which=p1;
					owner.dragging_text=1;
					onWhat=2;
					firstDTdrag=true;
				} else {
					if (owner.adding_device==1) {
						// check for which device data to add
						int which=0,adad=0,iad=0,digine=0,digi=0;
						String chs;
						String [] lasnames=new String[32];
						String [] digiinnames=new String[128];
						int [] lasnro=new int[32];
						int [] digiinro=new int[128];
						boolean [] digiBlink=new boolean[128];
						int [] digidigours=new int[128];
						// aici adaugam datele specifice
						for (p1=0;p1<owner.devData[owner.currDev].analNR;p1++) {
							if (owner.devData[owner.currDev].valCB[p1].getState()) {
								lasnames[which++]=owner.devData[owner.currDev].labels[p1].getText();
								lasnro[adad++]=p1;
							}
						}
						for (p1=0;p1<owner.devData[owner.currDev].inputNR;p1++) {
							if (owner.devData[owner.currDev].inputsCB[p1].getState()) {
								digiinnames[digi]=owner.devData[owner.currDev].inputs[p1].getText();
								digiinro[digine++]=p1;
								digiBlink[digi++]=owner.devData[owner.currDev].inputsBlink[p1].getState();
							}
						}
						for (p1=0;p1<owner.devData[owner.currDev].digiNR;p1++) {
							if (owner.devData[owner.currDev].digioCB[p1].getState())
								if (owner.devData[owner.currDev].digioCBType[p1].getSelectedCheckbox().getLabel().equals("Icon")) {
									digidigours[iad]=p1;
									iad++;
								}
						}
						// p1siz is the device box height. Font sizes come from index*2+10.
						// Example: fsize2 index 1 gives 12, so the analog block adds (12)*2+5 =
						// 29. Icons add 22. Three inputs with fsize3 index 0 add (10+2)*3 = 36.
						int p1siz=0;
						if (which!=0) p1siz+=(owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10)*2+5;
						if (iad!=0) p1siz+=22;
						if (digine!=0) p1siz+=(owner.devData[owner.currDev].fsize3.getSelectedIndex()*2+10+2)*digine;
						// check if no device is selected or user wants to put a rect
						if ((which+iad+digine==0) && (owner.devData[owner.currDev].devPutname.getState()==false)) {
							owner.drawing_rect=0;
							for (p1=0;p1<owner.devData[owner.currDev].digiNR && owner.drawing_rect==0;p1++) {
								if (owner.devData[owner.currDev].digioCB[p1].getState())
									if (owner.devData[owner.currDev].digioCBType[p1].getSelectedCheckbox().getLabel().equals("Motion")) {
										owner.drawing_rect=1;
										owner.just_added_drawrect=true;
										owner.checking_rect_which=p1;
										owner.placeStatus.setText("Please place the rectangle for "+owner.devData[owner.currDev].digioCB_name[p1]);
										owner.placeWindow.setVisible(true);
										setCursor(owner.handCur);
									}
							}
						} else {
							is_free=false;		
							// p1 ends one past the first null entry, or at device_nr when there is
							// none. In that case the new device is counted by device_nr++.
							for(p1=0;p1<device_nr && !is_free;p1++) {
								if (((Dispositivo)devices.elementAt(p1))==null) is_free=true;
							}
							if (is_free==false) {
								p1=device_nr++;
							} else
								p1--;
							adding_device_which=p1;
							if (owner.devData[owner.currDev].devPutname.getState()) {
								chs=owner.devData[owner.currDev].nomeDisp.getText();
								p1siz+=owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10+2;
							} else
								chs=null;
							devices.insertElementAt(owner.new Dispositivo(chs,a,b,100,p1siz,owner.decodeColor(owner.devData[owner.currDev].devColor.getSelectedIndex()),lasnames,which,iad,owner.decodeColor(owner.devData[owner.currDev].devFGColor.getSelectedIndex()),owner.currDev,lasnro,digidigours,digine,digiinnames,digiinro,owner.decodeColor(owner.devData[owner.currDev].analColor.getSelectedIndex()),owner.decodeColor(owner.devData[owner.currDev].analFGColor.getSelectedIndex()),owner.decodeColorR(owner.devData[owner.currDev].inputColor.getSelectedIndex()),owner.decodeColorR(owner.devData[owner.currDev].stateColor.getSelectedIndex()),owner.devData[owner.currDev].fsize1.getSelectedIndex()*2+10,owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10,owner.devData[owner.currDev].fsize3.getSelectedIndex()*2+10,digiBlink),p1);
							// update runs now rather than through repaint. Any size it derives
							// under doDeviceMetrics is then in place before xd is shifted left by
							// wd.
							doDeviceMetrics=true;
							update(gg);
							// Manual Drag
							((Dispositivo)devices.elementAt(p1)).xd =((Dispositivo)devices.elementAt(p1)).xd - ((Dispositivo)devices.elementAt(p1)).wd;
							// just_added_device makes the end of this drag go on to the Motion
							// rectangle prompts for the same device.
							owner.just_added_device=true;
							firstdragging=true;
							owner.dragging_device_which=p1;
							owner.dragging=1;
							onWhat=1;
							firstDTdrag=true;
						}
						owner.adding_device=0;
						repaint();
					} else {
						// add a command!
						if (owner.drawing_cmd==1) {
							// These locals shadow the owner's cmd_x..cmd_y_end. The owner's copies
							// are only zeroed below.
							int thisd,cmd_x,cmd_y,cmd_x_end,cmd_y_end;
							short globalIndex[]=new short[250];
							short globalNR=0;
							thisd=owner.currDev;
							repaint();
							setCursor(owner.defaultCur);
							cmd_x=a;
							cmd_y=b;
							// 100x24 is kept only when cmdDimension has an index outside 0..4.
							// Otherwise the size comes from the row for currentres. Example:
							// currentres 1 with size 2 gives 150x45.
							cmd_x_end=a+100;
							cmd_y_end=b+24;
							switch (owner.cmdDimension.getSelectedIndex()) {
								case 0: {
									cmd_x_end=a+LaJout.button_dims_x[((LaJout)owner).currentres][0];
									cmd_y_end=b+LaJout.button_dims_y[((LaJout)owner).currentres][0]; 
									break;
								}
								case 1: {
									cmd_x_end=a+LaJout.button_dims_x[((LaJout)owner).currentres][1];
									cmd_y_end=b+LaJout.button_dims_y[((LaJout)owner).currentres][1]; 
									break;
								}
								case 2: {
									cmd_x_end=a+LaJout.button_dims_x[((LaJout)owner).currentres][2];
									cmd_y_end=b+LaJout.button_dims_y[((LaJout)owner).currentres][2]; 
									break;
								}
								case 3: {
									cmd_x_end=a+LaJout.button_dims_x[((LaJout)owner).currentres][3];
									cmd_y_end=b+LaJout.button_dims_y[((LaJout)owner).currentres][3]; 
									break;
								}
								case 4: {
									cmd_x_end=a+LaJout.button_dims_x[((LaJout)owner).currentres][4];
									cmd_y_end=b+LaJout.button_dims_y[((LaJout)owner).currentres][4]; 
									break;
								}
							}
							int iad=0;
							int digine=0;
							int[] cmds=new int[250];
							// cmds takes the command ids behind the checked boxes. The checkbox
							// position maps to an id through cboxes_id.
							for (p1=0;p1<total_cmd;p1++) {
								if (owner.cmdCB[p1].getState()) {
									cmds[iad++]=owner.cboxes_id[p1];
								}
							}
							digine=iad;
							if (digine>0) {
								is_free=false;
								int rem_code=0, distatus=-1;
								// distatus holds a command id only when exactly one command is
								// chosen, and -1 otherwise.
								if (digine==1) distatus=cmds[0];
								// rem_code is set only for model 500 with ditype 0 and the LCD box
								// checked.
								if (((LaJout)owner).xweb_model==500 && ((LaJout)owner).ditype==0 && owner.cmdLCD.getState()) rem_code=1;
								// A global command is built with currDev -1, which later marks it
								// as external in the right-click menu. currDev is put back from
								// thisd right after the command is stored.
								if (owner.adding_global==1) {
									for (iad=0;iad<owner.globalNumber;iad++) {
										if (owner.globalChecked[iad].getState()) {
											globalIndex[globalNR]=(short)owner.globalIndexes[iad];
											globalNR++;
										}
									}
									owner.currDev=-1;
								}
								for(p1=0;p1<dispcmd_nr && !is_free;p1++) {
									if (((DispCmd)dispcmd.elementAt(p1))==null) {
										// The font size for a command comes from index*2+8, so the
										// first entry gives 8.
										dispcmd.setElementAt(((LaJout)owner).new DispCmd(cmd_x,cmd_y,cmd_x_end-cmd_x,cmd_y_end-cmd_y,owner.currDev,distatus,((LaJout)owner).decodeColorExt(owner.cmdBgColor.getSelectedIndex()),owner.cmdPutnameCB.getState(),((LaJout)owner).decodeColorExt(owner.cmdTextColor.getSelectedIndex()),globalNR,globalIndex,owner.cmdName.getText(),owner.cmdFsize.getSelectedIndex()*2+8,owner.cmdCodeVal.getText(),owner.cmdCode.getState(),digine,cmds,rem_code),p1);
										is_free=true;
									}
								}
								// This gives the same slot as for texts: p1 comes back to the
								// filled null slot, or is set to dispcmd_nr when the command was
								// appended.
								p1--;
								if (!is_free) {
									dispcmd.insertElementAt(((LaJout)owner).new DispCmd(cmd_x,cmd_y,cmd_x_end-cmd_x,cmd_y_end-cmd_y,owner.currDev,distatus,((LaJout)owner).decodeColorExt(owner.cmdBgColor.getSelectedIndex()),owner.cmdPutnameCB.getState(),((LaJout)owner).decodeColorExt(owner.cmdTextColor.getSelectedIndex()),globalNR,globalIndex,owner.cmdName.getText(),owner.cmdFsize.getSelectedIndex()*2+8,owner.cmdCodeVal.getText(),owner.cmdCode.getState(),digine,cmds,rem_code),dispcmd_nr);
									p1=dispcmd_nr;
									dispcmd_nr++;
								}
								if (owner.cmdPutnameCB.getState()) doFontMetrics=true;
								owner.cmd_x_end=owner.cmd_y_end=0;
								owner.cmd_y=owner.cmd_x=0;
								owner.drawing_cmd=0;
								repaint();
								// currDev must be restored before anything below reads
								// devData[owner.currDev].
								owner.currDev=thisd;
								// Manual Drag
								owner.dragging_cmd=1;
								firstdragging=true;
								owner.drawing_cmd_which=p1;
								onWhat=5;
								firstDTdrag=true;
							} else {
								// With no command checked, nothing is placed and only the pending
								// command state is cleared.
								owner.cmd_x_end=owner.cmd_y_end=0;
								owner.cmd_y=owner.cmd_x=0;
								owner.drawing_cmd=0;
								repaint();
								owner.currDev=thisd;
							}
						} else {
							// finish a drag
							if (owner.dragging_text==1) {
								// The element lands at the pointer minus the grab offset in
								// mod_x/mod_y. A drag that started on placement, with
								// firstdragging still true, keeps the position set on placement.
								if (!firstdragging) {
									((DescText)ctexts.elementAt(owner.dragging_text_which)).xd =me.getX()-mod_x;
									((DescText)ctexts.elementAt(owner.dragging_text_which)).yd =me.getY()-mod_y;
								} 
								owner.dragging_text=0;
								onWhat=0;
								setCursor(owner.defaultCur);
								repaint();
							} else {
								if (owner.dragging_cmd==1) {
									if (!firstdragging) {
										((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).xd =me.getX()-mod_x;
										((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).yd =me.getY()-mod_y;
									} 
									owner.dragging_cmd=0;
									onWhat=0;
									setCursor(owner.defaultCur);
									repaint();
								} else {
									if (owner.dragging_sense==1) {
										if (!firstdragging) {
											((SensibleArea)senses.elementAt(owner.dragging_sense_which)).xd =me.getX()-mod_x;
											((SensibleArea)senses.elementAt(owner.dragging_sense_which)).yd =me.getY()-mod_y;
										} 
										owner.dragging_sense=0;
										onWhat=0;
										setCursor(owner.defaultCur);
										repaint();
									} else {
										if (owner.dragging_srect==1) {
											if (!firstdragging) {
												((SimpleRect)simplerect.elementAt(owner.drawing_srect_which)).xd =me.getX()-mod_x;
												((SimpleRect)simplerect.elementAt(owner.drawing_srect_which)).yd =me.getY()-mod_y;
											} 
											owner.dragging_srect=0;
											onWhat=0;
											setCursor(owner.defaultCur);
											repaint();
										} else {
											if (owner.dragging_image==1) {
												if (!firstdragging) {
													((DispImage)dispimage.elementAt(owner.drawing_image_which)).xd =me.getX()-mod_x;
													((DispImage)dispimage.elementAt(owner.drawing_image_which)).yd =me.getY()-mod_y;
												} 
												owner.dragging_image=0;
												onWhat=0;
												setCursor(owner.defaultCur);
												repaint();
											} else {
												if (owner.dragging_rect==1) {
													if (!firstdragging) {
														((DispRect)disprect.elementAt(owner.drawing_rect_which)).xd =me.getX()-mod_x;
														((DispRect)disprect.elementAt(owner.drawing_rect_which)).yd =me.getY()-mod_y;
													} 
													owner.dragging_rect=0;
													onWhat=0;
													setCursor(owner.defaultCur);
													repaint();
													// After a Motion rectangle is placed, the search
													// goes on with the next checked Motion output after
													// checking_rect_which.
													if (owner.just_added_drawrect) {
														owner.just_added_drawrect=false;
														// The loop runs only while drawing_rect is 0 and
														// stops at the first match, so each drop prompts for
														// one rectangle.
														for (p1=owner.checking_rect_which+1;p1<owner.devData[owner.currDev].digiNR && owner.drawing_rect==0;p1++) {
															if (owner.devData[owner.currDev].digioCB[p1].getState())
																if (owner.devData[owner.currDev].digioCBType[p1].getSelectedCheckbox().getLabel().equals("Motion")) {
																	owner.just_added_drawrect=true;
																	owner.checking_rect_which=p1;
																	owner.placeStatus.setText("Please place the rectangle for "+owner.devData[owner.currDev].digioCB_name[p1]);
																	owner.placeWindow.setVisible(true);
																	setCursor(owner.handCur);
																	owner.drawing_rect=1;
																}
														}
														// Once no Motion outputs remain and no device is
														// being modified, the device form is reset and
														// brought back to front.
														if (owner.drawing_rect==0 && owner.modify_device==0) {
															owner.devData[owner.currDev].resetOrig();
															owner.devData[owner.currDev].valDialog.toFront();
														}
													}
												}
												else
												if (owner.dragging!=1) {
													if (!owner.justRT && !owner.runRT) {
														// In edit mode, a left click on a device opens the
														// "Place Command" dialog with that device's
														// commands. A click elsewhere falls through to the
														// sensible area check.
														for (p1=0;p1<device_nr;p1++) {
															if (((Dispositivo)devices.elementAt(p1))!=null) {
																if (a>((Dispositivo)devices.elementAt(p1)).xd && a<((Dispositivo)devices.elementAt(p1)).xd+((Dispositivo)devices.elementAt(p1)).wd) {
																	if (b>((Dispositivo)devices.elementAt(p1)).yd && b<((Dispositivo)devices.elementAt(p1)).yd+((Dispositivo)devices.elementAt(p1)).hd) {
																		owner.dragging_device_which=p1;
																		owner.adding_global=0;
																		owner.cmdWindow=new Dialog(((Piano)this),"Place Command",false);
																		owner.cmdWindow.setResizable(false);owner.cmdWindow.setBackground(owner.blu_scuro);
																		total_cmd=0;
																		int p2;
																		for (p2=0;p2<owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].cmds_nr;p2++) {
																			owner.cmdCB[p2]=new Checkbox(owner.allCommands[owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].commands[p2]].desc,false);
																			owner.cboxes_id[p2]=owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].commands[p2];
																			owner.cmdWindow.add(owner.cmdCB[p2]);
																			// The Piano listens to every command checkbox it
																			// creates here.
																			owner.cmdCB[p2].addItemListener(this);
																			total_cmd++;
																		}
																		Container pnl=new Panel(); String opt="";
																		pnl.setLayout(owner.fl_lo_left_0_0);
																		pnl.add(owner.cmdPutnameCB);
																		owner.cmdName.setText(opt);
																		pnl.add(owner.cmdName);
																		owner.cmdWindow.add(pnl);
																		pnl=new Panel();
																		pnl.add(new Label("BG/TXT/SZ:"));
																		pnl.add(owner.cmdBgColor);
																		pnl.add(owner.cmdTextColor);
																		pnl.add(owner.cmdFsize);
																		pnl.setLayout(owner.gr_lo_1_3);
																		owner.cmdWindow.add(pnl);
																		pnl=new Panel(); Container pnl2=new Panel();
																		pnl2.setLayout(owner.fl_lo_left);
																		pnl2.add(new Label("Dim:"));
																		pnl2.add(owner.cmdDimension);
																		// AWT keeps every registration, including repeats.
																		// Removing first leaves exactly one listener from
																		// this Piano however often the dialog is opened.
																		owner.cmdDimension.removeItemListener(this);
																		owner.cmdDimension.addItemListener(this);
																		pnl.add(pnl2);
																		pnl2=new Panel();
																		pnl2.setLayout(owner.fl_lo_left);
																		pnl2.add(owner.cmdCode);
																		pnl2.add(owner.cmdCodeVal);
																		pnl.setLayout(owner.gr_lo_1_2);
																		pnl.add(pnl2);
																		owner.cmdWindow.add(pnl);
																		pnl=new Panel();
																		Button oknow=new Button("Place");
																		oknow.setActionCommand("PlaceCom");
																		oknow.addActionListener(this);
																		pnl.add(oknow);
																		oknow=new Button("Exit");
																		oknow.setActionCommand("ExitBut");
																		oknow.addActionListener(this);
																		pnl.add(oknow);
																		pnl.setLayout(owner.gr_lo_1_2);
																		owner.cmdWindow.add(pnl);
																		owner.cmdWindow.setLayout(owner.gr_lo_0_1);
																		// The dialog is centred on screenX/screenY. Its
																		// height grows 29 pixels per command: four commands
																		// give 29*7 = 203 pixels.
																		owner.cmdWindow.setBounds(owner.screenX/2-145,owner.screenY/2-29*(p2+3)/2,290,29*(p2+3));
																		owner.cmdWindow.setVisible(true);
																		return;
																	}
																}
															}
														}
													}
													// A click inside a sensible area switches to the
													// layer in its pIdx. This happens in edit mode too.
													boolean in_between=false;
													for (p1=0;p1<senses_nr;p1++) {
														if (((SensibleArea)senses.elementAt(p1))!=null) {
															if (a>((SensibleArea)senses.elementAt(p1)).xd && a<((SensibleArea)senses.elementAt(p1)).xd+((SensibleArea)senses.elementAt(p1)).wd) {
																if (b>((SensibleArea)senses.elementAt(p1)).yd && b<((SensibleArea)senses.elementAt(p1)).yd+((SensibleArea)senses.elementAt(p1)).hd) {
																	// A layer other than the main one is hidden when
																	// left. Its back buffer and graphics are dropped, so
																	// they are rebuilt when it is shown again.
																	if (myIndex!=owner.mainLayer) {
																		((Piano)owner.pianos.elementAt(myIndex)).setVisible(false);
																		((Piano)owner.pianos.elementAt(myIndex)).gg=null;
																		((Piano)owner.pianos.elementAt(myIndex)).buffer=null;
																	}
																	((Piano)owner.pianos.elementAt(((SensibleArea)senses.elementAt(p1)).pIdx)).setVisible(true);
																	// Setting p1 to senses_nr ends the loop, so only the
																	// first matching area acts.
																	p1=senses_nr;
																	in_between=true;
																}
															}
														}
													}
													if (!in_between) {
														// In edit mode a click outside every sensible area
														// ends here. Sending commands and showing alarms
														// happen only in run or browse mode.
														if (!owner.justRT && !owner.runRT) return;
														for (p1=0;p1<dispcmd_nr;p1++) {	
															if (((DispCmd)dispcmd.elementAt(p1))!=null) {
																if (a>=((DispCmd)dispcmd.elementAt(p1)).xd && a<=((DispCmd)dispcmd.elementAt(p1)).xd+((DispCmd)dispcmd.elementAt(p1)).wd) {
																	if (b>=((DispCmd)dispcmd.elementAt(p1)).yd && b<=((DispCmd)dispcmd.elementAt(p1)).yd+((DispCmd)dispcmd.elementAt(p1)).hd) {
																		// When sending is turned off, a click on a command
																		// button has no effect.
																		if (!owner.canSendCommands) return;
																		((DispCmd)dispcmd.elementAt(p1)).xd++;
																		((DispCmd)dispcmd.elementAt(p1)).yd++;
																		((DispCmd)dispcmd.elementAt(p1)).wd-=2;
																		((DispCmd)dispcmd.elementAt(p1)).hd-=2;
																		// The button is shrunk by one pixel on each side
																		// before the repaint, which draws it as pressed.
																		owner.drawing_cmd_which=p1;
																		repaint();
																		if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).usecode) {
																			codeDialogCreate();
																			codeValue.setText("");
																			codeValue.requestFocus();
																			codeDialog.setVisible(true);
																		} else {
																			// Without a code, the command goes straight to the
																			// "c-ok" handler. Event id 1001 is
																			// ActionEvent.ACTION_PERFORMED.
																			actionPerformed(new ActionEvent(this,1001,"c-ok"));
																		}
																		return;
																	}
																}
															}
														}
														for (p1=0;p1<device_nr;p1++) {
															if (((Dispositivo)devices.elementAt(p1))!=null) {
																if (a>((Dispositivo)devices.elementAt(p1)).xd && a<((Dispositivo)devices.elementAt(p1)).xd+((Dispositivo)devices.elementAt(p1)).wd) {
																	if (b>((Dispositivo)devices.elementAt(p1)).yd && b<((Dispositivo)devices.elementAt(p1)).yd+((Dispositivo)devices.elementAt(p1)).hd) {
																		owner.dragging_device_which=p1;
																		// The right button only gets here in run or browse
																		// mode, because edit-mode right clicks take the
																		// branch above.
																		if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
																			if (!owner.canSendCommands) return;
																			if (owner.cmdWindow!=null) {
																				owner.cmdWindow.setVisible(false);
																			}
																			owner.cmdWindow=new Dialog(((Piano)this),"Send Command",false);
																			owner.cmdWindow.setResizable(false);owner.cmdWindow.setBackground(owner.blu_scuro);
																			total_cmd=0;
																			// The command boxes share one CheckboxGroup, so the
																			// user can pick at most one command to send.
																			owner.fastCBG=new CheckboxGroup();
																			int p2;
																			for (p2=0;p2<owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].cmds_nr;p2++) {
																				owner.cmdCB[p2]=new Checkbox(owner.allCommands[owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].commands[p2]].desc,owner.fastCBG,false);
																				owner.cboxes_id[p2]=owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].commands[p2];
																				owner.cmdWindow.add(owner.cmdCB[p2]);
																				total_cmd++;
																			}
																			if (total_cmd==0) {
																				owner.cmdWindow.add(new Label("No Commands Available",Label.CENTER));
																				Container pnl=new Panel();
																				Button oknow=new Button("Exit");
																				oknow.setActionCommand("ExitBut");
																				oknow.addActionListener(this);
																				pnl.add(oknow);
																				pnl.setLayout(owner.gr_lo_1_1);
																				// p2 goes up by two so the height below covers the
																				// message row and the Exit row.
																				owner.cmdWindow.add(pnl);p2++;p2++;
																			} else {
																				Container pnl=new Panel();
																				Button oknow=new Button("Send");
																				oknow.setActionCommand("c-ok2");
																				oknow.addActionListener(this);
																				pnl.add(oknow);
																				oknow=new Button("Exit");
																				oknow.setActionCommand("ExitBut");
																				oknow.addActionListener(this);
																				pnl.add(oknow);
																				pnl.setLayout(owner.gr_lo_1_2);
																				owner.cmdWindow.add(pnl);
																			}
																			owner.cmdWindow.setLayout(owner.gr_lo_0_1);
																			// Example: three commands give 29*(3+1) = 116
																			// pixels. An empty list gives 29*3 = 87.
																			owner.cmdWindow.setBounds(owner.screenX/2-145,owner.screenY/2-29*(p2+1)/2,290,29*(p2+1));
																			owner.cmdWindow.setVisible(true);
																			return;
																		} else { // simple left click
																			// A left click on a device shows its alarm list only
																			// while the device is in alarm.
																			if (!owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].inAlarm) return;
																			int iknt=0;
																			Color cing=new Color(0x99cccc); 
																			// Only one alarm dialog is kept: any earlier one is
																			// hidden before the new one is built.
																			if (owner.alarmsDialog!=null) {
																				owner.alarmsDialog.setVisible(false);
																				owner.alarmsDialog=null;
																			}
																			owner.alarmsDialog=new Dialog(owner.mF,"Device Alarm List");
																			owner.alarmsDialog.addWindowListener(this);
																			owner.alarmsDialog.setResizable(false);
																			owner.alarmsDialog.setBackground(owner.blu_chiaro);
																			owner.alarmsDialog.setFont(owner.appFont);
																			owner.warnWaitAlm.setVisible(true);
																			try {
																				Panel pnl;
																				URL al=null;
																				String tokened;
																				// The list comes from a CGI on the applet's own
																				// host. Model 500 uses runtime.cgi with pg=2, and
																				// the other models use devalarm.cgi. The device is
																				// chosen by realuid.
																				if (owner.xweb_model==500)
																					al=new URL("http://"+owner.getCodeBase().getHost()+"/cgi-bin/runtime.cgi?pg=2&UID="+owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].realuid);
																				else
																					al=new URL("http://"+owner.getCodeBase().getHost()+"/cgi-bin/devalarm.cgi?UID="+owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].realuid);
																				URLConnection urlx=al.openConnection();
																				BufferedReader br_alarm=new BufferedReader(new InputStreamReader(urlx.getInputStream()));
																				pnl=new Panel();
																				Label tempT=new Label(((Dispositivo)devices.elementAt(p1)).labeld,Label.CENTER);
																				tempT.setBackground(cing);tempT.setForeground(Color.red);
																				owner.alarmsDialog.add(tempT);
																				pnl.setLayout(owner.gr_lo_1_2);
																				tempT=new Label("Alarm Type",Label.CENTER);
																				tempT.setBackground(cing);tempT.setForeground(Color.black);
																				pnl.add(tempT);
																				tempT=new Label("Started",Label.CENTER);
																				tempT.setBackground(cing);tempT.setForeground(Color.black);
																				pnl.add(tempT);
																				pnl.setBackground(cing);
																				owner.alarmsDialog.add(pnl);
																				// Each line carries two fields split on '|': alarm
																				// type, then start. A line with fewer than two
																				// fields throws, which ends reading in the empty
																				// catch. The rows read before it are kept.
																				while ((tokened=br_alarm.readLine())!=null) {
																					pnl=new Panel();
																					pnl.setLayout(owner.gr_lo_1_2);
																					pnl.setBackground(owner.blu_chiaro);
																					StringTokenizer sta=new StringTokenizer(tokened,"|");
																					tempT=new Label(sta.nextToken(),Label.LEFT);
																					tempT.setForeground(Color.white);
																					pnl.add(tempT);
																					tempT=new Label(sta.nextToken(),Label.RIGHT);
																					tempT.setForeground(Color.white);
																					pnl.add(tempT);
																					owner.alarmsDialog.add(pnl);
																					iknt++;
																				}
																				br_alarm.close();
																			} catch (Exception e) {
																			}
																			// The wait window is hidden whether or not the list
																			// could be read.
																			owner.warnWaitAlm.setVisible(false);
																			Container pnl=new Panel();pnl.setLayout(owner.gr_lo_1_3);
																			Button oknow=new Button("Close");
																			oknow.setActionCommand("closeal");
																			oknow.addActionListener(this);
																			pnl.add(new Label(""));
																			pnl.add(oknow);
																			pnl.add(new Label(""));
																			owner.alarmsDialog.add(pnl);
																			// The rows are the device name, the column header,
																			// one row per alarm and the Close row.
																			owner.alarmsDialog.setLayout(new GridLayout(iknt+3,1));
																			// a no longer holds the click x here. It now holds
																			// the dialog height: two alarms give 5*26+20 = 150
																			// pixels.
																			a=(iknt+3)*26+20;
																			owner.alarmsDialog.setBounds(owner.screenSize.width/2-155,owner.screenSize.height/2-a/2,310,a);
																			owner.alarmsDialog.setVisible(true);
																			return;
																		}
																	}
																}
															}
														}
														// In run mode, a click on no element returns to the
														// main layer.
														if (myIndex!=owner.mainLayer) {
															((Piano)owner.pianos.elementAt(myIndex)).setVisible(false);
															((Piano)owner.pianos.elementAt(myIndex)).gg=null;
															((Piano)owner.pianos.elementAt(myIndex)).buffer=null;
														}
														((Piano)owner.pianos.elementAt(owner.mainLayer)).setVisible(true);
													}
												} else {
													if (!firstdragging) {
														((Dispositivo)devices.elementAt(owner.dragging_device_which)).xd =me.getX()-mod_x;
														((Dispositivo)devices.elementAt(owner.dragging_device_which)).yd =me.getY()-mod_y;
													} 
													owner.dragging=0;
													onWhat=0;
													repaint();
													// Dropping a newly added device starts the prompts
													// for its Motion rectangles. When there are none,
													// the device form is reset.
													if (owner.just_added_device) {
														owner.just_added_device=false;
														owner.drawing_rect=0;
														for (p1=0;p1<owner.devData[owner.currDev].digiNR && owner.drawing_rect==0;p1++) {
															if (owner.devData[owner.currDev].digioCB[p1].getState())
																if (owner.devData[owner.currDev].digioCBType[p1].getSelectedCheckbox().getLabel().equals("Motion")) {
																	owner.drawing_rect=1;
																	owner.checking_rect_which=p1;
																	owner.just_added_drawrect=true;
																	owner.placeStatus.setText("Please place the rectangle for "+owner.devData[owner.currDev].digioCB_name[p1]);
																	owner.placeWindow.setVisible(true);
																	setCursor(owner.handCur);
																}
														}
														if (owner.drawing_rect==0) {
															owner.devData[owner.currDev].resetOrig();
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} 
			}
		}
	}
}
