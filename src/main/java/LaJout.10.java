import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class LaJout extends Applet implements ActionListener,ItemListener {
	public Vector pianos = new Vector(1,1);

	protected class SensibleArea  {
	
		public int xd, yd, wd, hd, pIdx;
		public Color color;
		public boolean inAlarm = false;

		public SensibleArea(int xdd,int ydd,int wdd,int hdd,int pIdxx,Color c) {
			xd = xdd; yd = ydd; wd = wdd; hd = hdd; pIdx = pIdxx; color=c;
		}
	}

	protected static class Piano extends Frame implements MouseMotionListener, MouseListener, 
		ActionListener,WindowListener, ItemListener  {

		public boolean needsFastRefresh;
		public Dialog codeDialog;
		public TextField codeValue;

		private Dialog imgloader;
		List flist;
		int senses_nr;
		public Vector senses;  //LaJout.SensibleArea[]

		int device_nr;
		public Vector devices; //LaJout.Dispositivo[]

		private Menu tool_menu, winMenu, layer_menu, fileMenu, imagesMenu, digital_inputs;

		private MenuItem startRT, stopRT;

		final LaJout owner;
	
		/**
		 * Clears every sensible area on layer del, leaving null in its slot rather than removing
		 * it, so senses_nr and other areas' positions stay valid. Example: del=3 with layers 0 and
		 * 2 removed takes out menu item 1.
		 */
		public void removeWinMenu(int del) {
			int orig = del;
			for(int i=0;i<senses_nr;i++) {
				// Slots of removed areas are null and must be skipped.
				if((SensibleArea) senses.elementAt(i)!=null)
					if(((SensibleArea) senses.elementAt(i)).pIdx==del) 
						senses.setElementAt(null,i);
			}
			// the menu position skips the removed (null) layers before it
			for(int i=0;i<orig;i++)
				if((Piano) owner.pianos.elementAt(i)==null)
					del--;
			winMenu.remove(del);
		}

		public void createImageLoader() {
			Container obj_lay_buttons;
			Button ok_limg,canc_limg;		

			flist = new List(12);
			// Modal, so the owning frame waits while an image is chosen.
			imgloader = new Dialog(this,true);
			imgloader.setTitle("Choose an Image");
			imgloader.setSize(190,300);
			imgloader.setResizable(false);
			GridBagConstraints gc = new GridBagConstraints();
			imgloader.setLayout( new GridBagLayout() );
			imgloader.setBackground(Color.white);

			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridwidth = 1;
			gc.gridheight = 1;
			gc.fill = GridBagConstraints.BOTH;
			gc.anchor = GridBagConstraints.CENTER;
			gc.weightx = 0;
			// Only the list takes spare vertical space; the button row below keeps weighty 0 and
			// stays at its preferred height.
			gc.weighty = 1;
			imgloader.add(flist,gc);
			 //insert the images contained by the main window
			for(int a=0,i=owner.flistMain.getItemCount();a<i;a++) 
				addImageIL( owner.flistMain.getItem(a) );

			//create the buttons ok-cancel
			obj_lay_buttons = new Panel();
			ok_limg = new Button("Ok");
			ok_limg.setActionCommand("ok_limg");
			ok_limg.addActionListener(this);
			obj_lay_buttons.add(ok_limg);
			canc_limg = new Button("Cancel");
			canc_limg.setActionCommand("canc_limg");
			canc_limg.addActionListener(this);
			obj_lay_buttons.add(canc_limg);

			gc.gridx = 0;
	    		gc.gridy = 1;
	    		gc.gridwidth = 1;
	    		gc.gridheight = 1;
	    		gc.fill = GridBagConstraints.BOTH;
	    		gc.anchor = GridBagConstraints.CENTER;
	    		gc.weightx = 0;
	    		gc.weighty = 0;
	    		imgloader.add(obj_lay_buttons,gc);
		}

		public void setRT(boolean s) {

			if(s==true) {
				startRT.setEnabled(false);
				stopRT.setEnabled(true);
				//imposto i menu Disattivi
				tool_menu.setEnabled(false);
				layer_menu.setEnabled(false);
				fileMenu.setEnabled(false);
				imagesMenu.setEnabled(false);
				digital_inputs.setEnabled(false);
				//imposto non fast-refresh
				needsFastRefresh=false;
				// Fast refresh is needed only while some device input blinks; a device slot that
				// throws (null or another type) is skipped.
				for(int i=0;i<device_nr;i++)
					try {
					for(int a=0;a<((Dispositivo)(devices.elementAt(i))).inputs_nr;a++)
						if(((Dispositivo)(devices.elementAt(i))).inputs_blink[a])
							needsFastRefresh=true;
					} catch (Exception e) {}

				}
			else { //stoppo
				startRT.setEnabled(true);
				stopRT.setEnabled(false);
				//riabilito disabilitati
				tool_menu.setEnabled(true);
				layer_menu.setEnabled(true);
				fileMenu.setEnabled(true);
				imagesMenu.setEnabled(true);
				digital_inputs.setEnabled(true);
				}
		}

		public void windowIconified(WindowEvent e) { }

		/**
		 * Adds the name only when not already listed, so repeated or reloaded images never appear
		 * twice; matching is exact and case-sensitive.
		 */
		public void addImageIL(String name) {

			boolean canadd=true;
	    		int a,b=flist.getItemCount();
			for(a=0;a<b;a++) 
		  		if(flist.getItem(a).equals(name)) canadd=false;
			
			if(canadd) flist.add(name);
		}

		public void codeDialogCreate() {
	    		// Built once per piano; later calls reuse the same dialog and text field.
	    		if (codeDialog == null) {
				Panel p;
				Button b;
            	    		codeDialog = new Dialog(owner.mF,"Insert Code",true);
			    	
			    	codeValue = new TextField(3);

			    	// Centres the 160x100 dialog on the screen: on 1024x768 its corner lands at
			    	// 432,334.
			    	codeDialog.setBounds(owner.screenX/2-80,owner.screenY/2-50,160,100);
			    	p=new Panel();
			    	p.setForeground(Color.black);
			    	p.add(new Label("Code:"));
			    	p.add(codeValue);
			    	codeDialog.add(p);
			    	p=new Panel();
			    	b=new Button("Ok");
			    	b.setForeground(Color.black);
			    	b.addActionListener(this);
			    	b.setActionCommand("c-ok");
			    	p.add(b);
			    	b=new Button("Exit");
			    	b.setForeground(Color.black);
			    	b.addActionListener(this);
			    	b.setActionCommand("c-exit");
			    	p.add(b);
			    	codeDialog.add(p);
			    	codeDialog.setLayout(owner.gr_lo_2_1);
			    	codeDialog.setBackground(owner.blu_chiaro);
			    	codeDialog.setForeground(Color.white);
			    	codeValue.setForeground(Color.black);
			    	codeValue.setBackground(Color.white);
			    	codeValue.setEchoChar('*');
			    	// Pressing Enter in the field also sends an action event to this piano,
			    	// alongside the Ok and Exit buttons.
			    	codeValue.addActionListener(this);
	    		}
	    }


	}
}
