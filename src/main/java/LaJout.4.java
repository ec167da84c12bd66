import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

public class LaJout extends Applet implements ActionListener,ItemListener {

//****************************************** C L A S S  P I A N O
/*** inner Piano class
		reads and updates the drawing state of the enclosing LaJout
 ***/


	protected class Piano extends Frame implements MouseMotionListener,MouseListener,ActionListener,WindowListener,ItemListener
	{
	public boolean needsFastRefresh;
	public Dialog codeDialog;
	public TextField codeValue;

	public Color gridColor;
	public Choice gridColorCh;

	public boolean hasGrid;
	private CheckboxMenuItem grid;

	private Dialog gridWindow;

	private Choice globalDeviceType;

	private Dialog warnPlaceCom;

	public int hd,wd;

	private Dialog imgloader;

	List flist;

	Dialog ctextWindow;

	//dattagli per limite numero rettangoli
	int disprect_nr;
	public Vector disprect;

	//dattagli per limite numero rettangoli semplici
	int simplerect_nr;
	public Vector simplerect;

	//dettagli per limite numero aree di attivita'
	int senses_nr;
	public Vector senses;

	//dettagli per numero testi colorabili
	int ctexts_nr;
	public Vector ctexts;

	//dettagli per limite numero device
	int device_nr;
	public Vector devices;

    //dettagli per limite numero comandi
	int dispcmd_nr;
	public Vector dispcmd;

    //dettagli per limite numero immagini
	int dispimage_nr;
	public Vector dispimage;
	
	//sfondo!!!
	Image mybgimage;
	String mybgimageName;
	
	public TextField ctextTF;

	private Choice ctextFont;

	private Choice ctextAttr;

	private Choice ctextDim;
	private Choice ctextCol;// testi colorabili
	public Dialog rectWindow;
	public Choice rectBgColor;
	public Checkbox rectShadow;// ombreggiatura

	public Dialog sensaWindow;//finestra proprieta sensi di attivita'
	private Choice sensaColor;

	public Dialog globalWindow;

	private MenuBar mb ;

	private Menu tool_menu;
	private Menu winMenu;
	private Menu layer_menu ;
	private Menu fileMenu;
	private Menu imagesMenu;
	private Menu runtimeMenu;
	private Menu digital_inputs;
	private MenuItem addSensArea;
	private MenuItem winMain;
	private MenuItem startRT,stopRT,saveAllMi,newPiano,saveLayoutMI;

	private Dialog newDialog;

	TextField New_nome;
	Choice New_colore;
	private Choice New_colore2;
	private Button new_yes,new_no;

	private Dialog confirmDialog;
	private Dialog confirmDialog1,confirmDialogSave;

	private PopupMenu helperMenu,helperMenuExt,helperMenuSmall;
	private MenuItem moveMI,editMI,deleteMI,editListMI;
	boolean inserting_small_image;
	int choosenImg;

	private int myIndex;
	Color myBgcolor;
	String pianoName;
	public Image buffer;
	public Graphics gg;

	public int adding_device_which;
	public boolean firstDTdrag;
	boolean doFontMetrics;
    boolean doDeviceMetrics;
    boolean doDeviceMetricsAll;

	public String stringa_500;
	Frame tempBack;
	public Dialog nospaceWin;

	Piano loader;
	int sendingBool;
	int saving_all;
	private int deleting_image, dnload_image;
	int countimages;

	private TextField newLayerText;
	private Dialog newLayerName;
	private Dialog newLayout;
	
	public int total_cmd;

	private int mod_x;
	private int mod_y;
	private boolean firstdragging;

	int onWhat;

	@Override
	public void mouseDragged(MouseEvent ev)
	    {
		// Coordinates are relative to this Frame, so they include the title bar and menu bar
		// insets.
		int x,y;
		x = ev.getX();
		y = ev.getY();
				
		// A nonzero adding_sens takes precedence: while it is set, the drawing flags below are
		// ignored for this event.
		if ( LaJout.this.adding_sens == 0 ){
			
			// These are separate ifs rather than else-ifs, so if several flags equal 1, each end
			// corner follows the pointer and repaint is requested once per flag.
			if ( LaJout.this.drawing_rect == 1 )
			    {
				// Marks that the pointer actually moved while a shape was being drawn, as opposed
				// to a press and release without a drag.
				LaJout.this.changing_moved = true;
					
				// The end corner may lie left of or above the start; nothing here reorders the two
				// corners.
				LaJout.this.rect_x_end = x;
				LaJout.this.rect_y_end = y;
				// repaint only schedules a redraw, and AWT may merge several requests into one
				// paint.
				repaint();
			    }
			if ( LaJout.this.drawing_srect == 1 )
			    {
				LaJout.this.changing_moved = true;
					
				LaJout.this.srect_x_end = x;
				LaJout.this.srect_y_end = y;
				repaint();
			    }
			if ( LaJout.this.drawing_image == 1 )
			    {
				LaJout.this.changing_moved = true;

				LaJout.this.image_x_end = x;
				LaJout.this.image_y_end = y;
				repaint();
			    }
			if ( LaJout.this.drawing_cmd == 1 )
			    {
				LaJout.this.changing_moved = true;
					
				LaJout.this.cmd_x_end = x;
				LaJout.this.cmd_y_end = y;
				repaint();
			    }
			if( LaJout.this.dragging_sense == 1 )
			    {
				LaJout.this.changing_moved = true;
				LaJout.this.sens_x_end = x;
				LaJout.this.sens_y_end = y;
				repaint();
			    }
			}
		else{    
			// In this mode the end corner is always updated, but changing_moved is left unchanged.
			LaJout.this.sens_x_end = x;
			LaJout.this.sens_y_end = y;
			
			if(LaJout.this.sens_x < LaJout.this.sens_x_end){
				int sens_x = LaJout.this.sens_x;
				int sens_x_end = LaJout.this.sens_x_end;
			}
			else{
				int sens_x = LaJout.this.sens_x;
				int sens_x_end = LaJout.this.sens_x_end;
			}

			if (LaJout.this.sens_y < LaJout.this.sens_y_end){
				int sens_y = LaJout.this.sens_y;
				int sens_y_end = LaJout.this.sens_y_end;
			} 
			else{
				int sens_y = LaJout.this.sens_y;
				int sens_y_end = LaJout.this.sens_y_end;
			}
			repaint();
		}
	}
	}
}
