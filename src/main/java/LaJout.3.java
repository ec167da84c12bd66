import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.StringTokenizer;

public class LaJout extends Applet
	implements ActionListener, ItemListener
{
	int xweb_model=3000;
	final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	public boolean isGlobal=false;
	public Frame mF=new Frame();
	
	Color blu_chiaro=new Color(0x6593B1),
				col2=new Color(0x9CD3E7);
	MediaTracker tracker=new MediaTracker( this );
	public Font ARBfonts[]=new Font[80];
	/**
	 * Field initializers run in textual order, so this must stay below ARBfonts; otherwise the
	 * array would still be null here.
	 */
	Font appFont=getFontARB(12);

    FlowLayout fl_lo_left_0_0=new FlowLayout(FlowLayout.LEFT,0,0),
    		fl_lo_right_0_0=new FlowLayout(FlowLayout.RIGHT,0,0),
    		fl_lo_center_0_0=new FlowLayout(FlowLayout.CENTER,0,0);

    GridLayout gr_lo_0_1=new GridLayout(0, 1);

	/**
	 * Caches one bold Arial font per point size. Valid sizes are 1 to 80; 0 or anything above 80
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Font getFontARB( int size )
	{
		if ( ARBfonts[ size - 1 ] == null )
			ARBfonts[ size - 1 ]=new Font( "arial", Font.BOLD, size );
		return ARBfonts[ size - 1 ];
	}
	
	/**
	 * Codes 0 to 6 follow the item order of the colour Choices (White, Blue, Yellow, Red, Pink,
	 * Green, Black). Any other code, including the "<None>" index 7, returns null.
	 */
	public Color decodeColor(int c_code)
	{
		switch (c_code)
		{
			case 0: return Color.white;
			case 1: return Color.blue;
			case 2: return Color.yellow;
			case 3: return Color.red;
			case 4: return Color.pink;
			case 5: return Color.green;
			case 6: return Color.black;
		}
		return null;
	}
	
	/**
	 * Reads the array as decimal digits, least significant first, and leaves out the last element.
	 * For example, {3,2,1,9} gives 3 + 20 + 100 = 123. An empty or one-element array gives 0.
	 */
	public int myIHF(int[]num)
	{
		int i,res=0,mult=1;
		for (i=0;i<(num.length-1);i++)
		{
			res+=num[i]*mult;
			mult*=10;
		}
		return res;
	}


/* DispData CONTIENE I DATI DELLA CONFIGURAZIONE + LO STATO + LE IMG ******************/

	protected class DispData
	{
		public short realuid, uid;
		public String typology, nomeDisp_orig;
		public TextField nomeDisp;
		public String []um=new String[32],values=new String[32],labels_orig=new String[32],inputs_orig=new String[128];
		public int[]inputsBit=new int[128];
		public boolean []inputsVal=new boolean[128];
		public int[]digioBit=new int[128];
		public boolean []digiVal=new boolean[128];
		public Image []digioImg=new Image[256];
		public String []digioCB_name=new String[128];
		public TextField []labels;
		public TextField []inputs;
		public Checkbox []inputsCB,inputsBlink,valCB,digioCB,digioReset,digioCBTypeMot;
		public CheckboxGroup[]digioCBType;
	
		public byte []commands=new byte[25];
		public byte cmds_nr=0,digiNR=0,analNR=0,inputNR=0;
		public boolean has_on=true,state_onoff=false,state_nolink=false,inAlarm=false;
		public Dialog valDialog;
		public Choice devColor,devFGColor,fsize1,fsize2,fsize3,analColor,analFGColor,stateColor,inputColor;
		public Button butPlace,butFinish;
		public Checkbox devPutname;
		int[] analogiche_index_500;
		
		/**
		 * Builds the dialog only once. Later calls keep the widgets and selections already made.
		 * Call this before resetOrig, which uses these widgets.
		 */
		public void createDialog() // Creo il Dialog.
		{
			if (valDialog!=null)
				return;
			Color cc;
			labels=new TextField[32];inputs=new TextField[128];inputsCB=new Checkbox[128];inputsBlink=new Checkbox[128];
			valCB=new Checkbox[32];digioCB=new Checkbox[128]; digioReset=new Checkbox[128];digioCBType=new CheckboxGroup[128];
			digioCBTypeMot=new Checkbox[128];
			// cc switches between col2 and blu_chiaro after each settings block, so neighbouring
			// sections get different backgrounds.
			cc=col2;
			devColor=new Choice();devFGColor=new Choice();devPutname=new Checkbox("Name:", true);
			fsize1=new Choice();
			fsize2=new Choice();
			fsize3=new Choice();
			analColor=new Choice();analFGColor=new Choice();
			stateColor=new Choice();
			inputColor=new Choice();
			GridBagLayout layout;
			nomeDisp=new TextField(nomeDisp_orig,19);nomeDisp.setBackground(Color.white);nomeDisp.setForeground(Color.black);
			valDialog=new Dialog(mF, nomeDisp.getText(), false);

			ScrollPane sp=new ScrollPane();
			Container dialog_panel=new Panel();
			layout=new GridBagLayout();
			valDialog.setLayout(layout);

			GridBagConstraints c=new GridBagConstraints();
			dialog_panel.setLayout(gr_lo_0_1);

			valDialog.setBackground(blu_chiaro);valDialog.setForeground(Color.white);valDialog.setFont(appFont);

			Container a=new Panel();  //Inizio pannello top: devcolor+name+fsize
			a.setLayout(fl_lo_left_0_0);
			a.add(devPutname);a.add(nomeDisp);
			dialog_panel.add(a);
			a=new Panel();
			a.setLayout(fl_lo_left_0_0);
			devColor.setForeground(Color.black);
			devColor.add("White");
			devColor.add("Blue");
			devColor.add("Yellow");
			devColor.add("Red");
			devColor.add("Pink");
			devColor.add("Green");
			devColor.add("Black");
			devColor.add("<None>");
			a.add(new Label("BG/TX/SZ"));a.add(devColor);
			devFGColor.setForeground(Color.black);
			devFGColor.add("White");
			devFGColor.add("Blue");
			devFGColor.add("Yellow");
			devFGColor.add("Red");
			devFGColor.add("Pink");
			devFGColor.add("Green");
			devFGColor.add("Black");
			// Index 6 is Black, matching decodeColor code 6.
			devFGColor.select(6);
			a.add(devFGColor);
			fsize1.setForeground(Color.black);
			fsize1.add("10");
			fsize1.add("12");
			fsize1.add("14");
			fsize1.add("16");
			fsize1.add("18");
			fsize1.add("20");
			fsize1.add("22");
			fsize1.add("24");
			fsize1.add("26");
			fsize1.add("28");
			fsize1.add("30");
			fsize1.add("32");
			fsize1.add("34");
			fsize1.add("36");
			fsize1.add("38");
			fsize1.add("40");
			fsize1.add("42");
			a.add(fsize1);
			dialog_panel.add(a); // Fine pannello top: devcolor+name+fsize

			for (int i=0;i<analNR;i++)
			{
				Panel _a=new Panel(); _a.setBackground(cc); _a.setLayout(fl_lo_left_0_0);
				valCB[i]=new Checkbox("");
				labels[i]=new TextField(labels_orig[i],20); labels[i].setBackground(Color.white);labels[i].setForeground(Color.black);
				_a.add(valCB[i]);_a.add(labels[i]);
				dialog_panel.add(_a);
			}
			if (analNR>0)
			{
				a=new Panel(); a.setBackground(cc);a.setForeground(Color.black);a.setLayout(fl_lo_left_0_0);
				analColor.setForeground(Color.black);
				analColor.add("White");
				analColor.add("Blue");
				analColor.add("Yellow");
				analColor.add("Red");
				analColor.add("Pink");
				analColor.add("Green");
				analColor.add("Black");
				analColor.add("<None>");
				a.add(new Label("BG/TX/SZ"));a.add(analColor);
				analFGColor.setForeground(Color.black);
				analFGColor.add("White");
				analFGColor.add("Blue");
				analFGColor.add("Yellow");
				analFGColor.add("Red");
				analFGColor.add("Pink");
				analFGColor.add("Green");
				analFGColor.add("Black");
				analFGColor.select(6);
				a.add(analFGColor);
				fsize2.setForeground(Color.black);
				fsize2.add("10");
				fsize2.add("12");
				fsize2.add("14");
				fsize2.add("16");
				fsize2.add("18");
				fsize2.add("20");
				fsize2.add("22");
				fsize2.add("24");
				fsize2.add("26");
				fsize2.add("28");
				fsize2.add("30");
				fsize2.add("32");
				fsize2.add("34");
				fsize2.add("36");
				fsize2.add("38");
				fsize2.add("40");
				fsize2.add("42");
				a.add(fsize2);
				dialog_panel.add(a); //Fine pannello Bottom:colore+font+analFGcolor
				cc=blu_chiaro;
			}
			for (int i=0;i<inputNR;i++)
			{
				Panel _a=new Panel(); _a.setBackground(cc); _a.setLayout(new GridBagLayout());
				Container aa;aa=new Panel(); aa.setLayout(fl_lo_left_0_0);
				inputsCB[i]=new Checkbox("");
				inputs[i]=new TextField(inputs_orig[i],20); inputs[i].setBackground(Color.white);inputs[i].setForeground(Color.black);
				aa.add(inputsCB[i]);aa.add(inputs[i]);
				// The shared constraints object is fully reset here because the previous row left
				// gridx at 1 and fill at NONE.
				c.gridx = 0; /* Container Input +CB */
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.fill = GridBagConstraints.BOTH;
				c.anchor = GridBagConstraints.EAST;
				c.weightx = 1.0;
				c.weighty = 1.0;
				_a.add(aa,c);

				aa=new Panel();	aa.setLayout(fl_lo_right_0_0);aa.setForeground(Color.black);
				inputsBlink[i]=new Checkbox("Blink",false);
				aa.add(inputsBlink[i]);
				c.gridx = 1; /* Container Blink: blink*/
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.weightx = 0.0;
				_a.add(aa,c);
				dialog_panel.add(_a);
			}

			if (inputNR>0) // Blocco AJOUT INPUT
			{
				a=new Panel(); a.setBackground(cc); a.setForeground(Color.black);a.setLayout(fl_lo_left_0_0);
				inputColor.setForeground(Color.black);
				inputColor.add("White");
				inputColor.add("Yellow");
				inputColor.add("<None>");
				a.add(new Label("Bkg:"));
				a.add(inputColor);a.add(new Label("Font size:"));
				fsize3.setForeground(Color.black);
				fsize3.add("10");
				fsize3.add("12");
				fsize3.add("14");
				fsize3.add("16");
				fsize3.add("18");
				fsize3.add("20");
				fsize3.add("22");
				fsize3.add("24");
				fsize3.add("26");
				fsize3.add("28");
				fsize3.add("30");
				fsize3.add("32");
				fsize3.add("34");
				fsize3.add("36");
				fsize3.add("38");
				fsize3.add("40");
				fsize3.add("42");
				a.add(fsize3);
				dialog_panel.add(a);
				if (cc==blu_chiaro)
					cc=col2;
				else cc=blu_chiaro;
			} // FINE BLOCCO AJOUT INPUT

			if (tracker==null)
				tracker=new MediaTracker(mF);
			for (int i=0;i<digiNR;i++) // Blocco AJOUT ONOFF
			{
				Panel _a=new Panel(); _a.setBackground(cc); _a.setLayout(new GridBagLayout());
				Container aa;
				aa=new Panel(); aa.setLayout(fl_lo_left_0_0);
				digioCB[i]=new Checkbox(digioCB_name[i]);digioCB[i].setForeground(Color.black);
				aa.add(digioCB[i]);
				c.gridx = 0; /* Container checkbox */
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.fill = GridBagConstraints.BOTH;
				c.anchor = GridBagConstraints.EAST;
				c.weightx = 1.0;
				c.weighty = 1.0;
				_a.add(aa,c);

				aa=new Panel();	aa.setLayout(fl_lo_right_0_0);aa.setForeground(Color.black);
				digioCBType[i]=new CheckboxGroup();
				digioReset[i]=new Checkbox("Icon",digioCBType[i],true);aa.add(digioReset[i]);
				digioCBTypeMot[i]=new Checkbox("Motion",digioCBType[i],false);aa.add(digioCBTypeMot[i]);
				c.gridx = 1; /* Container type: reset/mot */
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.weightx = 0.0;
				_a.add(aa,c);

				dialog_panel.add(_a);
			}//Fine BLOCCO AJOUT ONOFF

			if (digiNR>0) // Blocco sfondo stati
			{
				a=new Panel(); a.setBackground(cc); a.setForeground(Color.black);a.setLayout(fl_lo_left_0_0);
				stateColor.setForeground(Color.black);
				stateColor.add("White");
				stateColor.add("Yellow");
				stateColor.add("<None>");
				a.add(new Label("Bkg:"));a.add(stateColor);
				dialog_panel.add(a);
				if (cc==blu_chiaro)
					cc=col2;
				else cc=blu_chiaro;
			}//FINE Blocco sfondo stati

			a=new Panel(); a.setLayout(fl_lo_center_0_0); a.setBackground(cc);
			//Place button/container
			butPlace=new Button("Place");butPlace.setActionCommand("place_add_device");
			butPlace.setForeground(Color.black);a.add(butPlace);
			//Finish button/container
			butFinish=new Button("Finish");butFinish.setForeground(Color.black);
			butFinish.setActionCommand("close_add_device");a.add(butFinish);

			valDialog.setResizable(false);
			// Each row is 38 pixels. The +2 covers the two top panels. For example, digiNR=2,
			// analNR=1, inputNR=0 gives 5*38 = 190, plus 38 for each of the two settings panels,
			// which makes 266.
			int ddd=(digiNR+analNR+inputNR+2)*38; // 38 pixel per riga
			if (digiNR>0) ddd+=38;if (analNR>0) ddd+=38;
			// The scroll pane keeps the full unclamped height. Only the dialog is limited to the
			// screen, so the content scrolls instead of being cut off.
			sp.setSize(311, ddd); //Real dimension occupied
			if (ddd>(screenSize.height-175)) 
				ddd=screenSize.height-175;
			// The extra 20+38 leaves room for the title bar and the Place/Finish row.
			valDialog.setSize(313, 20+38+ddd); //Dialog size
			sp.add(dialog_panel);

			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.weightx = 0.0;
			c.weighty = 1.0;
			valDialog.add(sp,c);
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weighty = 0.0;
			valDialog.add(a,c);  /* Apparaissent ici les buttons */
			layout=null;a=null;
		}

		/**
		 * Fields are filled from '|'-separated lists. The counters are bytes, and the arrays cap
		 * analog values at 32, inputs and digital items at 128, and commands at 25.
		 */
		public DispData(short uid, String nome,
					   String digioName, String digioImg, String digioBit, String inputsName, String inputsBit,	String typology,
					   String commands, short realuid,String has_on, String strano, String anabit)
		{
			analogiche_index_500=new int[32];
			// Any non-null value turns has_on off, whatever its text.
			if (has_on!=null) this.has_on=false;
			this.typology=typology;
			this.realuid=realuid;
			this.uid=uid;
			this.nomeDisp_orig="";
			// The uid is zero-padded to three digits, so 7 gives "007 name" and 42 gives "042
			// name".
			if (uid<100) nomeDisp_orig+="0";
			if (uid<10) nomeDisp_orig+="0";
			nomeDisp_orig+=uid+" "+nome;
			StringTokenizer s;
			if (digioName!=null) // AI
			{
				// Tokens come in label|unit pairs. An odd count throws NoSuchElementException when
				// the unit is read.
				s = new StringTokenizer(digioName, "|");
				while (s.hasMoreTokens())
				{
					labels_orig[analNR]=s.nextToken();
					um[analNR]=s.nextToken();
					values[analNR]="0.00000 "+um[analNR];
					analNR++;
				}
				// This block only runs when xweb_model is 500; with the default of 3000, strano is
				// not read.
				if (xweb_model==500)
				{
					int indstr=0;s = new StringTokenizer(strano, "|");
					while (s.hasMoreTokens())
					{
						analogiche_index_500[indstr++]=Integer.parseInt(s.nextToken());
					}
				}
			}
			if (inputsName!=null&&inputsBit!=null) // INPUTS
			{
				s = new StringTokenizer(inputsName, "|");
				StringTokenizer sInputsBit;sInputsBit = new StringTokenizer(inputsBit, "|");
				// The input count follows the names. Each name needs a matching bit token, or
				// nextToken throws.
				while (s.hasMoreTokens())
				{
					inputs_orig[inputNR]=s.nextToken();
					// The inputsBit parameter is reused here to hold the current token.
					inputsBit = sInputsBit.nextToken();
					this.inputsBit[inputNR]=Integer.parseInt(inputsBit);
					inputNR++;
				}
			}
			if (digioBit!=null && digioImg!=null) // O/Cs
			{
				s = new StringTokenizer(digioBit, "|");
				StringTokenizer sDigioImg;sDigioImg = new StringTokenizer(digioImg, "|");
				// Each pass consumes two image tokens and two tokens (name, then bit) from
				// digioBit. Only one of each is checked beforehand, so the lists must come in
				// complete pairs.
				while (sDigioImg.hasMoreTokens() && s.hasMoreTokens())
				{
					try
					{
						// Item n stores its two images at slots 2n and 2n+1, which is why digioImg
						// has 256 slots for 128 items.
						this.digioImg[digiNR*2]=getImage(new URL (getCodeBase(),sDigioImg.nextToken()));
						this.digioImg[digiNR*2+1]=getImage(new URL (getCodeBase(),sDigioImg.nextToken()));
						// Images are registered with the tracker under ID 0 only when isGlobal is
						// false.
						if (!isGlobal)
						{
							tracker.addImage(this.digioImg[digiNR*2],0);
							tracker.addImage(this.digioImg[digiNR*2+1],0);
						}
					}
					catch(Exception e)
					{
						System.err.println("jaaart"+e);
					}
					digioCB_name[digiNR]=s.nextToken();
					digioImg = s.nextToken();
					this.digioBit[digiNR]=Integer.parseInt(digioImg);
					digiNR++;
				}
			}
			cmds_nr=0;
			if (commands!=null)
			{
				s = new StringTokenizer(commands, "|");
				while (s.hasMoreTokens())
				{
					// Each command must fit a byte, from -128 to 127, or NumberFormatException is
					// thrown.
					this.commands[cmds_nr++]=Byte.parseByte(s.nextToken());
				}
			}
		}
		
		/**
		 * Restores the original texts and clears every checkbox. It requires createDialog to have
		 * run first, or the widget arrays are null.
		 */
		public void resetOrig()
		{
			nomeDisp.setText(nomeDisp_orig);
			for (int i=0;i<analNR;i++)
			{
				labels[i].setText(labels_orig[i]);
				valCB[i].setState(false);
			}
			for (int i=0;i<inputNR;i++)
			{
				inputs[i].setText(inputs_orig[i]);
				inputsCB[i].setState(false);
			}
			for (int i=0;i<digiNR;i++)
			{
				digioCB[i].setState(false);
				// Selecting "Icon" also clears "Motion", because both share one CheckboxGroup.
				digioReset[i].setState(true);
			}
		}
	}
}
