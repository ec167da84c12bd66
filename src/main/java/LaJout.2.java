import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

public class LaJout extends Applet implements ItemListener, ActionListener{

/***************************************************************************
	Main global vars
***************************************************************************/
	int xweb_model=3000;

	public int maxFileSize=10000000;

	public String myLang = "en";

	public int pianos_number = 0;
	public Vector pianos = new Vector(1,1);

	int screenX=800,screenY=600;
	
	public boolean runRT=false;
	public boolean justRT=false;
	public Frame mF=new Frame();;
	public int fromWhich=0,currDev=0;

	Color blu_scuro = new Color(10335693);
	Color blu_chiaro = new Color(6656945);
	
	public int devDatanr=0;
	/**
	 * Holds at most 250 devices; devDatanr counts the used slots.
	 */
	public DispData devData[]=new DispData[250];

	Font appFont=getFontARB(12);
	GridLayout gr_lo_0_1 = new GridLayout(0,1);
	GridLayout gr_lo_1_1 = new GridLayout(1,1);
	public Dialog cmdWindowSend;
	Dialog loaderrWindow,loaderrWindowfin;
	Dialog waitWindow,exitDialog,placeWindow;
	Dialog deviceListWin;
	Choice deviceList=new Choice();
	Choice deviceType=new Choice();
	Label stateLabel= new Label("                                         ",Label.CENTER);
	LaJout Myself;
	Dialog warnWaitAlm,doppioWin,uploadWin;
	List fromList,toList;
	String currentDir;

	int sendok=0;

	public Choice     drectColor;
	public Choice     drectColor1;
	public Choice     drectThick;

	boolean canSaveFast=false;
	public boolean first_time_put=true;
	public int modify_disprect=0;
	public int disprect_position=0;
	public int disprect_piano=0;

	protected class DispRect{
		public int xd,yd,wd,hd,cDev,cBit;
		public Color fgColor,bgColor;
		public byte thick, phase=0;
   	public DispRect(int xd, int yd, int wd, int hd, int cDev, int cBit,  Color bgColor, Color fgColor, byte thick) {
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
 * Sums char * (j * mult) over every string but the last, skipping nulls and each string's last
 * character. mult grows tenfold per non-null string. Example: {"abc", null, "z"} gives 'b'*1*1 =
 * 98. The sum can wrap around silently.
 */
public int mySHF(String[] strs){ 
	int sum=0,i,j,mult=1; 
	for(i=0; i<strs.length-1;i++){ 
		if(strs[i]!=null){ 
			for(j=0; j<(strs[i].length()-1);j++) {
				sum+=(strs[i].charAt(j)*(j*mult)); 
			}
			mult=mult*10;
		} 
	}
	return sum; 
}

	/**
	 * Indexes 0 to 8 map to constants; any other index gives null.
	 */
	public Color decodeColorExt(int ind){
		switch(ind){
		case 0: return Color.white;
		case 1: return Color.blue;
		case 2: return Color.yellow;
		case 3: return Color.red;
		case 4: return Color.pink;
		case 5: return Color.green;
		case 6: return Color.black;
		case 7: return Color.lightGray;
		case 8: return Color.gray;
		default: return null;
		}
	}
	
	/**
	 * Hides each piano and nulls its slot; the vector keeps its size. An exception on one piano
	 * doesn't stop the rest.
	 */
	public void destroy()
	{
		for(int gg=0;gg<pianos_number;gg++){
			try{
				if((Piano)pianos.elementAt(gg) != null){
					((Piano)pianos.elementAt(gg)).setVisible(false);
					pianos.setElementAt(null,gg);
				}
			}catch(Exception ignored){}
		}

		for(int gg=0; gg<devDatanr; gg++)
			if(devData[gg]!=null)
				devData[gg]=null;

		if(cmdWindowSend != null)
			cmdWindowSend.setVisible(false);

		runRT = false;
	}


	public void actionPerformed(ActionEvent ev) {

		if(ev.getActionCommand()=="evmw"){
			sendok=3636;
			waitWindow.setVisible(false);
			Myself=null;
			try{getAppletContext().showDocument(new URL(new StringBuffer().append("http://").append(getCodeBase().getHost()).append("/closew.html").toString()));}
			catch(Exception ignored){}
			waitWindow=null;
			return;
		}

		// While the upload window is showing, every command is handled here and the method
		// returns, so nothing below is reached.
		if(uploadWin!=null && uploadWin.isVisible()){
			if(ev.getActionCommand()=="..pba"){
				String sss[]=fromList.getSelectedItems();
				String xxx;
				int ssi[]=fromList.getSelectedIndexes();
				for(int y=0;y<sss.length;y++){
					// Directory entries end with the separator and are not queued. Every selected
					// row is deselected either way.
					if(!sss[y].endsWith(File.separator)){
						xxx=new StringBuffer().append(currentDir).append(sss[y]).toString();
						toList.add(xxx);
					}
					fromList.deselect(ssi[y]);
				}
			}
			else if(ev.getActionCommand()=="..pbr"){
				int ssi[]=toList.getSelectedIndexes();
				// Removes from the highest selected index down so earlier removals don't shift the
				// indexes still to remove.
				for(int y=ssi.length-1;y>=0;y--){
					toList.remove(ssi[y]);
				}

			}
			else if(ev.getActionCommand()=="..send"){
				sendok=1;
				uploadWin.setVisible(false);
			}
			else if(ev.getActionCommand()=="..canc"){
				sendok=0;
				uploadWin.setVisible(false);
			}
			else if(ev.getActionCommand().endsWith(File.separator)){
				fromList.removeAll();
				fromList.add(new StringBuffer().append("..").append(File.separatorChar).toString());
				File f=new File(new StringBuffer().append(currentDir).append(ev.getActionCommand().
						substring(0,ev.getActionCommand().length()-1)).append(File.separatorChar).toString());
				if(ev.getActionCommand().equals(new StringBuffer().append("..").append(File.separatorChar).toString())){
					// Searching from length-3 skips the trailing separator so p lands on the
					// parent's separator. Example: "/a/b/" finds index 2 and yields "/a/".
					int p=currentDir.lastIndexOf(File.separatorChar,currentDir.length()-3);
					if(p>=0)
						f=new File(new StringBuffer().append(currentDir.substring(0,p)).append(File.separatorChar).toString());
					else 
						f=new File(currentDir);
					currentDir=f.getAbsolutePath();
				}
				else{
						currentDir=new StringBuffer().append(f.getAbsolutePath()).append(File.separatorChar).toString();
				}

				String sss[]=f.list();
				for(int y=0;y<sss.length;y++){
					if(new File(new StringBuffer().append(f.getAbsolutePath()).append(File.separatorChar).
					append(sss[y]).toString()).isDirectory()){
						sss[y]=new StringBuffer().append(sss[y]).append(File.separatorChar).toString();
						fromList.add(sss[y]);
					}
					else if( sss[y].toLowerCase().endsWith(".jpg")||sss[y].toLowerCase().endsWith(".jpeg")
						||sss[y].toLowerCase().endsWith(".gif")){
						fromList.add(sss[y]);
					}
				}
			}

			return;
		}

		else if(ev.getActionCommand()=="canc_imgup"){
			sendok=0;
			doppioWin.setVisible(false);
			return;
		}

		if(ev.getActionCommand()=="EXIT-YES"){
			runRT=false;
			// Hides all pianos before emptying the vector, then leaves the page.
			for(int gg=0;gg<pianos_number;gg++){
				if((Piano)pianos.elementAt(gg) != null){
					((Piano)pianos.elementAt(gg)).setVisible(false);
					pianos.setElementAt(null,gg);
				}
			}
			for(int gg=0; gg<devDatanr; gg++)
				if(devData[gg]!=null){
					devData[gg]=null;
				}
			pianos.removeAllElements();
			exitDialog.setVisible(false);
			Myself=null;
			try{getAppletContext().showDocument(new URL(new StringBuffer().append("http://").append(getCodeBase().getHost()).append("/closew.html").toString()));}
			catch(Exception ignored){}
			return;
		}
		if(ev.getActionCommand()=="EXIT-NO"){
			exitDialog.setVisible(false);
			return;
		}
		if(ev.getActionCommand()=="close_place"){ 
			// Writes the three choices back into the selected rectangle. Thickness is stored as
			// the choice index plus one, so it starts at 1.
			if(modify_disprect==1){
				((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).bgColor = 
				decodeColorExt(drectColor.getSelectedIndex());
				((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).fgColor = 
				decodeColorExt(drectColor1.getSelectedIndex());
				((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).thick = 
				(byte)(drectThick.getSelectedIndex() + 1);
				modify_disprect = 0;
			}
			placeWindow.setVisible(false);
			((Piano)pianos.elementAt(disprect_piano)).repaint();
			return;
		}

		else if(ev.getActionCommand()=="cont_imgup"){
			sendok=1;
			doppioWin.setVisible(false);
			return;
		}

		else if(ev.getActionCommand().startsWith("DLCLOSE")){
			// Hides every value dialog and resets the list to its placeholder. The next dialog
			// opened is then placed under the device list window.
			for(int alm=0; alm<devDatanr; alm++)
				if(devData[alm].valDialog!=null)
					devData[alm].valDialog.setVisible(false);

			deviceListWin.setVisible(false);
			deviceList.select(0);
			first_time_put=true;
			return;
		}
		else if(ev.getActionCommand()=="okloaderrfin"){
			loaderrWindowfin.setVisible(false);
			return;
		}
		else if(ev.getActionCommand()=="okloaderr"){
			loaderrWindow.setVisible(false);
			return;
		}

	}
	/*
	 * itemStateChanged - manage the various choices
	 */
	public void itemStateChanged(ItemEvent ev){
		// Selections are ignored while justRT is set.
		if(justRT)
			return;

		String sel=deviceList.getSelectedItem();
		for(int gg=0; gg<devDatanr; gg++)
			if(devData[gg].valDialog!=null)
				devData[gg].valDialog.setVisible(false);

		// A type change rebuilds the device list with the placeholder at index 0; "All" lists
		// every device.
		if(ev.getItemSelectable()==deviceType){
			deviceList.removeAll();
			deviceList.add("  ---  ");
			for(int gg=0; gg<devDatanr; gg++)
				if((devData[gg].typology!=null && devData[gg].typology.equals(deviceType.getSelectedItem()))
					|| deviceType.getSelectedItem().equals("All"))
					deviceList.add(devData[gg].nomeDisp_orig);
			return;
		}

		// Only the first device whose name matches is opened.
		for(int gg=0; gg<devDatanr; gg++){
			if(sel.equals(devData[gg].nomeDisp_orig)){
				int prevDev=currDev;
				currDev=gg;
				devData[currDev].createDialog();
				devData[currDev].resetOrig();
				devData[currDev].butPlace.addActionListener((Piano)pianos.elementAt(fromWhich));
				devData[currDev].butFinish.addActionListener((Piano)pianos.elementAt(fromWhich));
				// The first dialog sits just below the device list window; later ones take the
				// previous dialog's position.
				if(first_time_put){
					Rectangle r=deviceListWin.getBounds();
					devData[currDev].valDialog.setLocation(r.x,r.y+r.height);
					first_time_put=false;
				}
				else{
					Rectangle r=devData[prevDev].valDialog.getBounds();
					devData[currDev].valDialog.setLocation(r.x,r.y);
				}
				// carry the previous device's colour and font choices over
				try{devData[currDev].devColor.select(devData[prevDev].devColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].devFGColor.select(devData[prevDev].devFGColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].analColor.select(devData[prevDev].analColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].analFGColor.select(devData[prevDev].analFGColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].inputColor.select(devData[prevDev].inputColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].stateColor.select(devData[prevDev].stateColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize1.select(devData[prevDev].fsize1.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize2.select(devData[prevDev].fsize2.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize3.select(devData[prevDev].fsize3.getSelectedIndex());}catch(Exception ignored){}
				devData[currDev].valDialog.setVisible(true);
				return;
			}
		}
	}

	/**
	 * Compares by identity with the Color constants. lightGray, gray and any other instance all
	 * map to 7.
	 */
	public int encodeColor(Color colore){
		if(colore==Color.white) {return 0;}
		if(colore==Color.blue) { return 1;}
		if(colore==Color.yellow){ return 2;}
		if(colore==Color.red) {return 3;}
		if(colore==Color.pink) {return 4;}
		if(colore==Color.green) {return 5;}
		if(colore==Color.black) {return 6;}
		return 7;
	}


	public String getAppletInfo() {
		return "LaJout applet for Example Controls\n"+
		"by Sample Author 2004-2006\n";
	}

	public void init(){
		String param;

		// Numeric parameters go through parseInt; a non-numeric value throws out of init.
		if((param=getParameter("XWEB"))!= null){
			xweb_model = Integer.parseInt(param);
		}

		if((param=getParameter("MAXJPGSIZE"))!= null){
			maxFileSize = Integer.parseInt(param);
		}

		if((param=getParameter("LANG"))!= null){
			myLang = param;
		}

		try{
			// Failures are ignored, so init continues where these assertions are unavailable.
			PolicyEngine.assertPermission(PermissionID.SYSTEM);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
		}catch(Exception e){}


		mF=new Frame();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		screenX=d.width;
		screenY=d.height;

		// VM TUNING ROUTINES
		///////////////////////////////////////////////////////////////////////
		try{
			if(System.getProperty("java.vendor").indexOf("Sun") != -1){
				int aux_var,jpNopres=1,jpDone=0;
				String jpV_str="deployment.user.home";
				String jpS_str="javaplugin.jre.params=-Xmx256m";
				String jpV_str1=System.getProperty(jpV_str);
				// With no deployment.user.home, the key is built per runtime version, cut at the
				// first '-'. Example: "1.4.2_10-b03" becomes "1.4.2_10".
				if(jpV_str1 == null){
					jpV_str1=System.getProperty("user.home");
					String jpR_str=System.getProperty("java.runtime.version");
					System.err.println(jpR_str);
					aux_var=jpR_str.indexOf('-');
					System.err.println(aux_var);
					System.err.println(jpR_str.substring(0,aux_var));
					System.err.println(jpR_str.substring(0,8));
					
					if(aux_var==0)
						jpS_str="deployment.javapi.jre."+jpR_str+".args=-Xmx256m";
					else 
						jpS_str="deployment.javapi.jre."+jpR_str.substring(0,aux_var)+".args=-Xmx256m";
					
					jpNopres=0;
				}

				// aux_var is reused here: 1 means no -Xmx setting has been found yet.
				aux_var=1;
				if(System.getProperty("os.name").indexOf("Windows") != -1){
					jpS_str+="\r\n";
					jpV_str1=jpV_str1+"\\";
					if(jpNopres==0)
						jpV_str1=jpV_str1+"Application Data\\Sun\\Java\\Deployment\\";
				}
				else{
					jpS_str+="\n";
					jpV_str1=jpV_str1+"/";
					if(jpNopres==0)
						jpV_str1=jpV_str1+".java/deployment/";
				}

				String fn2=jpV_str1+"deployment.properties";
				System.err.println(fn2);

				try{
						InputStreamReader ddIR=new FileReader(fn2);
						String sret;
						BufferedReader ddR=new BufferedReader(ddIR);
						while((sret=ddR.readLine()) != null){
						// The key searched for depends on which property form was chosen above.
						if(jpNopres==0){
							if(sret.indexOf("deployment.javapi.jre") != -1){
								int x=sret.indexOf("-Xmx");
								if(x != -1) aux_var=0;
							}
						}
						else{
							if(sret.indexOf("javaplugin.jre.params") != -1){
								int x=sret.indexOf("-Xmx");
								if(x != -1) aux_var=0;
							}
						}
						}
						ddR.close();
						ddIR.close();

						// Appends the heap setting only when none was found. Clearing aux_var
						// stops the second write below.
						if(aux_var == 1){
							OutputStreamWriter ddW=new FileWriter(fn2,true);
							ddW.write(jpS_str, 0, jpS_str.length());
							ddW.close();
							jpDone=1;
							aux_var=0;
						}
				}catch(Exception ex){System.err.println(ex);}

				// Reached with aux_var still 1 when reading failed, for example a missing file.
				// FileWriter in append mode then creates it.
				if(aux_var == 1){
					try{
						OutputStreamWriter ddW=new FileWriter(fn2,true);
						ddW.write(jpS_str, 0, jpS_str.length());
						ddW.close();
						jpDone=1;
					}catch(Exception ex){System.err.println(ex);}
				}

				// The notice shows only after a write. It is modal, so init waits here until Ok
				// sets sendok to 3636 and returns without building the UI.
				if(jpDone==1){
					waitWindow=new Dialog(mF,"Warning",true); 
					waitWindow.setBackground(blu_chiaro);
					waitWindow.setForeground(Color.black);
					// Centres a 600x180 dialog on the screen.
					waitWindow.setBounds(screenX/2-300,screenY/2-90,600,180);
					waitWindow.setLayout(gr_lo_0_1);
					Container micont;
					waitWindow.add(new Label("This is the first time you are using the Layout on this computer",Label.CENTER));
					waitWindow.add(new Label("The XWEB 3000 has tuned your Virtual Machine settings in order",Label.CENTER));
					waitWindow.add(new Label("to improve the performance of the Layout pages.",Label.CENTER));
					waitWindow.add(new Label("Please restart the browser to setup the modifications.",Label.CENTER));
					micont=new Panel();
					Button okwb=new Button("Ok");
					okwb.setActionCommand("evmw");
					okwb.addActionListener(this);
					micont.add(okwb);
					waitWindow.add(micont);
					waitWindow.setVisible(true);
					if(sendok==3636)
						return;
				}
			}
		}
		catch(Exception ex){System.err.println(ex);}

		// Set only after the tuning step, which may return early.
		Myself = this;

		stateLabel.setText("Starting system...");
		stateLabel.setForeground(Color.black);
		stateLabel.setFont(appFont);
		setLayout(gr_lo_1_1);
		setBackground(blu_chiaro);
		setForeground(Color.black);
		add(stateLabel);

		if(getParameter("CANSAVEFAST") != null)
			canSaveFast=true;
	
		// Started after the status label is added, so the label is in place before the thread
		// runs.
		Thread_1 aaThread=new Thread_1(this);
		aaThread.start();

		warnWaitAlm=new Dialog(mF,"Please Wait...",false); 
		warnWaitAlm.setResizable(false);
		warnWaitAlm.setBackground(blu_scuro);
		// Centres a 250x80 dialog on the screen.
		warnWaitAlm.setBounds((d.width/2)-125,(d.height/2)-40,250,80);
		warnWaitAlm.setLayout(gr_lo_1_1);
		warnWaitAlm.add(new Label("Downloading Devices Alarms",Label.CENTER));
	}

	/**
	 * White is 0, yellow is 1, anything else is 2.
	 */
	public int encodeColorR(Color colore){
		if(colore==Color.white) {return 0;}
		if(colore==Color.yellow) {return 1;}
		return 2;
	}
	
}
