/*
 * Builds the applet's startup state on a background thread, writing straight into fields of the
 * shared applet object. It first turns applet parameters into flags and a timeout. Unless justRT
 * is set, it then creates the editing Choices, the image-upload dialog with a listing of the local
 * working directory, and the placing and warning dialogs, and fetches the server's image list over
 * HTTP. In every mode it then reads the numbered device and command parameters, waits for the
 * icons unless the applet is global, and calls updateData. Last, it adds the first Piano layer and
 * sends it a "loadall" action. Each button built here reports to applet.Myself through an
 * action-command string, so the handler's strings must match these.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * A one-shot thread: all the setup happens in run, on this thread rather than the AWT event
 * thread.
 */
class LaJoutStartup extends Thread{

 /**
  * The applet whose fields run fills in; it is set once by the constructor.
  */
 final LaJout applet;
 
 LaJoutStartup(LaJout full){applet=full;}

 public void run()
 {

  // Only the exact value "0" turns command sending off; a missing or other value leaves
  // canSendCommands as it was. The null check comes first so equals is never called on null.
  if((applet.getParameter("LOPERM")!=null)&&(applet.getParameter("LOPERM").equals("0")))
  {
   applet.canSendCommands=false;
  }

  if(applet.getParameter("BLTIMEOUT")!=null)
  {
   // BLTIMEOUT must parse as an int; a non-numeric value throws NumberFormatException out of run
   // and ends the whole startup here.
   applet.sleepTimeout=Integer.parseInt(applet.getParameter("BLTIMEOUT"));
  }

  // Only the presence of RUNRT matters, not its value; justRT skips every editing widget and
  // dialog guarded below.
  if(applet.getParameter("RUNRT")!=null)
  {
   applet.justRT=true;
  }

  //global applet stuff...
  if(applet.getParameter("ISGLOBAL")!=null)
  {
   applet.isGlobal=true;

   // For a global applet on model 500, slots 0 and 1 of dicmds get placeholder DispCmd entries
   // with empty text and pink colors, and their dienable entries are set to 0.
   if(applet.xweb_model==500)
   {
    // These one-element arrays are shared by both placeholder entries.
    int[] tempAN=new int[1]; short[] tempIDS=new short[1];

    applet.dicmds[0]=applet.new DispCmd(0,0,0,0,-1,-1,Color.pink,false,Color.pink,(short)0,tempIDS,
     "",8,"",false,0,tempAN,0);applet.dienable[0]=0;
    applet.dicmds[1]=applet.new DispCmd(0,0,0,0,-1,-1,Color.pink,false,Color.pink,(short)0,tempIDS,
     "",8,"",false,0,tempAN,0);applet.dienable[1]=0;
   }
  }

  if(applet.justRT==false)
  {

 // Room for 250 layer checkboxes; the slot at pianos_number-1 is written further down.
 applet.pianos_ncb=new Checkbox[250];
 applet.pianiGroup=new CheckboxGroup();

 applet.cmdDimension=new Choice();
 applet.cmdDimension2=new Choice();

 applet.cmdFsize=new Choice();
 applet.cmdBgColor=new Choice();
 applet.cmdTextColor=new Choice();

  // Font sizes run from 8 to 42 in steps of 2; select(2) picks "12" (index 0 is "8", 1 is "10", 2
  // is "12").
  applet.cmdFsize.setForeground(Color.black);applet.cmdFsize.add("8");applet.cmdFsize.add("10");applet.cmdFsize.add("12");
  applet.cmdFsize.add("14");applet.cmdFsize.add("16");applet.cmdFsize.add("18");applet.cmdFsize.add("20");
  applet.cmdFsize.add("22");applet.cmdFsize.add("24");applet.cmdFsize.add("26");applet.cmdFsize.add("28");
  applet.cmdFsize.add("30");applet.cmdFsize.add("32");applet.cmdFsize.add("34");applet.cmdFsize.add("36");
  applet.cmdFsize.add("38");applet.cmdFsize.add("40");applet.cmdFsize.add("42");
  applet.cmdFsize.select(2);

  applet.cmdBgColor.setForeground(Color.black);applet.cmdBgColor.add("White");applet.cmdBgColor.add("Blue");
  applet.cmdBgColor.add("Yellow");applet.cmdBgColor.add("Red");applet.cmdBgColor.add("Pink");
  applet.cmdBgColor.add("Green");applet.cmdBgColor.add("Black");applet.cmdBgColor.add("Gray");applet.cmdBgColor.add("Dk.Gray");
  // select(7) picks "Gray" (White 0, Blue 1, Yellow 2, Red 3, Pink 4, Green 5, Black 6, Gray 7).
  applet.cmdBgColor.add("<none>");applet.cmdBgColor.select(7);

  applet.cmdTextColor.setForeground(Color.black);applet.cmdTextColor.add("White");applet.cmdTextColor.add("Blue");
  applet.cmdTextColor.add("Yellow");applet.cmdTextColor.add("Red");applet.cmdTextColor.add("Pink");
  applet.cmdTextColor.add("Green");applet.cmdTextColor.add("Black");applet.cmdTextColor.add("Gray");applet.cmdTextColor.add("Dk.Gray");
  // select(6) picks "Black" from the same color order.
  applet.cmdTextColor.add("<none>");applet.cmdTextColor.select(6);

  applet.cmdDimension.setForeground(Color.black);
  applet.cmdDimension.add("V.Small");
  applet.cmdDimension.add("Small");
  applet.cmdDimension.add("Normal");
  applet.cmdDimension.add("Big");
  applet.cmdDimension.add("V.Big");
  // select(1) picks "Small"; cmdDimension2 adds an extra "Custom" entry and has no select call, so
  // AWT shows its first item, "V.Small".
  applet.cmdDimension.select(1);

  applet.cmdDimension2.setForeground(Color.black);
  applet.cmdDimension2.add("V.Small");
  applet.cmdDimension2.add("Small");
  applet.cmdDimension2.add("Normal");
  applet.cmdDimension2.add("Big");
  applet.cmdDimension2.add("V.Big");
  applet.cmdDimension2.add("Custom");

  }

  // Maps the screen width to a resolution index from 0 to 4; any width not listed leaves
  // currentres unchanged.
  switch(applet.screenX)
  {
   case 640:applet.currentres=0;break;
   case 800:applet.currentres=1;break;
   case 1024:
    applet.currentres=2;
    break;
   case 1280:
    applet.currentres=3;
    break;
   case 1920:
    applet.currentres=4;
    break;
  }

  if(applet.justRT==false)
  {

 applet.uploadWin=new Dialog(applet.mF,"Upload Image",true);
 applet.uploadWin.setSize(420,300);

 GridBagConstraints gbc = new GridBagConstraints();

 applet.uploadWin.setLayout(new GridBagLayout());

 Panel listi=new Panel();listi.setLayout(applet.fl_lo);
 Panel grandelista=new Panel();
 Panel sceglinumero=new Panel();
 sceglinumero.add(new Label("  "));

 grandelista.setLayout(applet.gr_lo_2_1);

 // Both lists are multi-select and show 18 rows; fromList holds the local files, toList the chosen
 // ones.
 applet.fromList=new List(18,true);

 Button to_b=new Button(">");
 // ">" sends "..pba" and "<" sends "..pbr" to Myself, which moves entries between the two lists.
 to_b.setActionCommand("..pba");to_b.addActionListener(applet.Myself);sceglinumero.add(to_b);
 sceglinumero.add(new Label("  "));

 grandelista.add(sceglinumero);

 Panel abortbf=new Panel();abortbf.add(new Label("  "));
 Button from_b=new Button("<");
 from_b.setActionCommand("..pbr");from_b.addActionListener(applet.Myself);abortbf.add(from_b);
 abortbf.add(new Label("  "));

 grandelista.add(abortbf);

 applet.toList=new List(18,true);

 // Row 0 puts fromList in column 0, the button panel in column 1 and toList in column 2. The lists
 // fill their cells and take all the vertical weight, while the button column is not stretched.
 gbc.gridx = 0;
 gbc.gridy = 0;
 gbc.gridwidth = 1;
 gbc.gridheight = 1;
 gbc.fill = GridBagConstraints.BOTH;
 gbc.anchor = GridBagConstraints.CENTER;
 gbc.weightx = 0.0;
 gbc.weighty = 1.0;
 gbc.ipady = 10;

 applet.uploadWin.add(applet.fromList, gbc);

 gbc.gridx = 1;
 gbc.fill = GridBagConstraints.NONE;

 applet.uploadWin.add(grandelista, gbc);

 gbc.gridx = 2;
 gbc.fill = GridBagConstraints.BOTH;

 applet.uploadWin.add(applet.toList, gbc);

 int xax;
 applet.fromList.addActionListener(applet.Myself);
 // The first entry is the parent-directory marker, for example "../" on Unix.
 applet.fromList.add(".." + File.separatorChar);
 File myFile2=new File(".");

 // The absolute path of "." ends in "." (for example "/home/u/."), so dropping the last character
 // leaves "/home/u/" with its trailing separator.
 applet.currentDir=myFile2.getAbsolutePath().substring(0,myFile2.getAbsolutePath().length()-1);
 String[] dirList=myFile2.list();
 for(xax=0;xax<dirList.length;xax++)
 {
  // Directories get a trailing separator so they can be told apart from files. A file is listed
  // only if its name ends in .jpg, .jpeg or .gif, ignoring case: "Photo.JPG" is kept and
  // "notes.txt" is dropped.
  if((new File(dirList[xax])).isDirectory()==true)
  {
   dirList[xax]=dirList[xax] + File.separatorChar;
   applet.fromList.add(dirList[xax]);
  }
  else
  {
   if(dirList[xax].toLowerCase().endsWith(".jpg")||(dirList[xax].toLowerCase().endsWith(".jpeg"))||
    (dirList[xax].toLowerCase().endsWith(".gif")))
    applet.fromList.add(dirList[xax]);
  }
 }

 // Row 1 spans all three columns and holds Send ("..send") and Cancel ("..canc").
 Panel rowPanel=new Panel();rowPanel.setLayout(applet.gr_lo_1_2);
 Button upl=new Button("Send");upl.addActionListener(applet.Myself);upl.setActionCommand("..send");rowPanel.add(upl);
 Button canc=new Button("Cancel");canc.addActionListener(applet.Myself);canc.setActionCommand("..canc");rowPanel.add(canc);

 gbc.gridx = 0;
 gbc.gridy = 1;
 gbc.gridwidth = 3;
 gbc.gridheight = 1;
 gbc.fill = GridBagConstraints.NONE;
 gbc.anchor = GridBagConstraints.CENTER;
 gbc.weightx = 0.0;
 gbc.weighty = 0.0;
 gbc.ipady = 10;

 applet.uploadWin.add(rowPanel, gbc);

 // siDialog opens files through myFileFilter; dnlDialog is the save-as chooser.
 applet.siDialog=new FileDialog(applet.mF,"Choose File to Upload",FileDialog.LOAD);
 applet.siDialog.setFilenameFilter(applet.myFileFilter);

 applet.dnlDialog=new FileDialog(applet.mF,"Choose Save Name",FileDialog.SAVE);

 applet.stateLabel.setText("Downloading image list...");

 try
 {
  String theUrl="";

  // The CGI is picked by xweb_model. Any other model leaves theUrl empty, so new URL throws, the
  // catch prints its message and flistMain gets nothing.
  if(applet.xweb_model==3000)theUrl="http://" + applet.getCodeBase().getHost() + "/cgi-bin/lo_images_dir.cgi";
  else if(applet.xweb_model==500)theUrl="http://" + applet.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";

  // setDoOutput makes this a POST. Model 500 sends "ACTION=3" as the body, and the writer is
  // closed before the response is read. Any failure only logs a line and startup goes on.
  URL myUrl1=new URL(theUrl);URLConnection uc=myUrl1.openConnection();uc.setDoOutput(true);
  PrintWriter pw=new PrintWriter(uc.getOutputStream());

  if(applet.xweb_model==500){pw.println("ACTION=3");}

  pw.close();
  BufferedReader br=new BufferedReader(new InputStreamReader(uc.getInputStream()));
  String line="";
  while((line=br.readLine())!=null)applet.flistMain.add(line);
  br.close();

 }catch(Exception e){System.err.println("error getting images list");}

 applet.stateLabel.setText("Creating support dialogs...");

  }

 applet.waitWindow=new Dialog(applet.mF,"Please wait..",false);
 applet.waitWindow.setBackground(applet.blu_chiaro);
 applet.waitWindow.setForeground(Color.black);
 // The window is centred by its width: on a 1024-wide screen x = 512 - 115 = 397.
 applet.waitWindow.setBounds(applet.screenX/2-115,applet.screenY/2-70,230,163);
 applet.waitWindow.setLayout(applet.gr_lo_0_1);
 applet.waitWindow.add(new Label("Transferring data, please wait...",Label.CENTER));

 if(applet.justRT==false){

 applet.drectColor=new Choice();applet.drectColor1=new Choice();applet.drectThick=new Choice();
 // Unlike the other dialogs, placeWindow is owned by a fresh Frame rather than by mF.
 applet.placeWindow=new Dialog(new Frame(),"Device placing",true);applet.placeWindow.setBackground(applet.blu_chiaro);
 applet.placeWindow.setForeground(Color.black);
 applet.placeWindow.setBounds(applet.screenX/2-185,applet.screenY/2-90,480,180);
 // A single column whose rows are added as needed: placeStatus, the BG/FG/PX row, then Proceed.
 applet.placeWindow.setLayout(new GridLayout(0,1,0,0));
 applet.placeWindow.add(applet.placeStatus);
 Panel prowp10=new Panel();
 prowp10.add(new Label("BG:"));
 applet.drectColor.setForeground(Color.black);
 applet.drectColor.add("White");applet.drectColor.add("Blue");applet.drectColor.add("Yellow");applet.drectColor.add("Red");
 applet.drectColor.add("Pink");applet.drectColor.add("Green");applet.drectColor.add("Black");applet.drectColor.add("Gray");
 applet.drectColor.add("Dk.Gray");applet.drectColor.add("<none>");
 prowp10.add(applet.drectColor);prowp10.add(new Label("FG:"));
 applet.drectColor1.setForeground(Color.black);
 applet.drectColor1.add("White");applet.drectColor1.add("Blue");applet.drectColor1.add("Yellow");applet.drectColor1.add("Red");
 applet.drectColor1.add("Pink");applet.drectColor1.add("Green");applet.drectColor1.add("Black");applet.drectColor1.add("Gray");
 applet.drectColor1.add("Dk.Gray");
 applet.drectColor1.select(1);prowp10.add(applet.drectColor1);
 prowp10.add(new Label("PX:"));
 applet.drectThick.setForeground(Color.black);
 // Line thickness is 1 to 5 pixels; with no select call, the first item "1" is shown.
 applet.drectThick.add("1");applet.drectThick.add("2");applet.drectThick.add("3");applet.drectThick.add("4");applet.drectThick.add("5");
 prowp10.add(applet.drectThick);
 applet.placeWindow.add(prowp10);
 Panel rowPanel=new Panel();Button plpb=new Button("Proceed");plpb.addActionListener(applet.Myself);
 plpb.setActionCommand("close_place");rowPanel.add(plpb);applet.placeWindow.add(rowPanel);

 // A modal Yes/No prompt: Yes sends "cont_imgup" and Cancel sends "canc_imgup".
 applet.doppioWin=new Dialog(applet.mF,"Warning..",true);
 applet.doppioWin.setBackground(applet.blu_chiaro);applet.doppioWin.setForeground(Color.black);
 applet.doppioWin.setBounds(applet.screenX/2-200,applet.screenY/2-90,300,120);
 applet.doppioWin.setLayout(applet.gr_lo_0_1);applet.doppioWin.add(applet.doppioTitle);
 Panel rowPanel2=new Panel();
 Button plpb2=new Button("Yes");plpb2.addActionListener(applet.Myself);plpb2.setActionCommand("cont_imgup");rowPanel2.add(plpb2);
 Button plpb3=new Button("Cancel");plpb3.addActionListener(applet.Myself);plpb3.setActionCommand("canc_imgup");rowPanel2.add(plpb3);
 applet.doppioWin.add(rowPanel2);

  }

 //image upload status window
 applet.imgwaitWindow=new Frame("Please wait..");applet.imgwaitWindow.setBackground(applet.blu_chiaro);
 // imgwaitWindow is a Frame, built in every mode, and its Cancel sends the same "canc_imgup" as
 // doppioWin's Cancel.
 applet.imgwaitWindow.setForeground(Color.black);
 applet.imgwaitWindow.setBounds(applet.screenX/2-115,applet.screenY/2-70,230,163);
 applet.imgwaitWindow.setLayout(applet.gr_lo_0_1);
 applet.imgwaitWindow.add(new Label("Transferring data, please wait...",Label.CENTER));
 applet.imgwaitWindow.add(applet.imgwaitStatus);
 Panel rowP=new Panel();
 Button imgupcanc=new Button("Cancel");imgupcanc.addActionListener(applet.Myself);
 imgupcanc.setActionCommand("canc_imgup");rowP.add(imgupcanc);
 applet.imgwaitWindow.add(rowP);

 //layout load warning window
 applet.loaderrWindow=new Dialog(applet.mF,"Warning",true);applet.loaderrWindow.setBackground(applet.blu_chiaro);
 applet.loaderrWindow.setForeground(Color.black);
 applet.loaderrWindow.setBounds(applet.screenX/2-240,applet.screenY/2-50,480,100);
 applet.loaderrWindow.setLayout(applet.gr_lo_0_1);applet.loaderrWindow.add(applet.loaderrLabel);
 // loaderrButton is stored on the applet; its "okloaderr" command reaches Myself.
 Panel rowLe=new Panel();applet.loaderrButton=new Button("Ok");applet.loaderrButton.addActionListener(applet.Myself);
 applet.loaderrButton.setActionCommand("okloaderr");rowLe.add(applet.loaderrButton);applet.loaderrWindow.add(rowLe);

 // rowP_2 is a single-row grid; it is filled and added to the window only when justRT is false.
 applet.deviceListWin=new Dialog(applet.mF,"Select device",false);
 Panel rowP_2=new Panel();rowP_2.setLayout(new GridLayout(1,0));
 int x;

 // The "  ---  " placeholder keeps the first device at list index 1.
 applet.deviceList.add("  ---  ");

 // Reads parameter groups numbered from devDatanr upward and stops at the first missing UIDDISP;
 // devDatanr serves as both the index and the running count.
 while(applet.getParameter("UIDDISP-" + applet.devDatanr)!=null)
 {
  // Pads the address to three digits with leading zeros: "7" becomes "007" and "42" becomes "042",
  // while three or more digits get no padding.
  String UIDZ="";x=applet.getParameter("ADRDISP-" + applet.devDatanr).length();
  for(int dioc=0;dioc<3-x;dioc++)UIDZ=UIDZ + "0";

  applet.stateLabel.setText(
   "Downloading device " + UIDZ + applet.getParameter("ADRDISP-" + applet.devDatanr));

  applet.deviceList.add(UIDZ + applet.getParameter("ADRDISP-" + applet.devDatanr) + " " + applet.getParameter("NOMEDISP-" + applet.devDatanr));

  // ADRDISP and UIDDISP must parse as shorts, or the exception ends run.
  applet.devData[applet.devDatanr]=applet.new DispData(Short.parseShort(applet.getParameter("ADRDISP-" + applet.devDatanr)),
      applet.getParameter("NOMEDISP-" + applet.devDatanr),
      applet.getParameter("AN-VALS-" + applet.devDatanr),
      applet.getParameter("DIG-VALS-O-" + applet.devDatanr),
      applet.getParameter("DIG-VALS-OE-" + applet.devDatanr),
      applet.getParameter("DIG-VALS-I-" + applet.devDatanr),
      applet.getParameter("DIG-VALS-IE-" + applet.devDatanr),
      applet.getParameter("TYPEDISP-" + applet.devDatanr),
      applet.getParameter("CMDDISP-" + applet.devDatanr),Short.parseShort(applet.getParameter("UIDDISP-" + applet.devDatanr)),
      applet.getParameter("NO-ON-" + applet.devDatanr),
      applet.getParameter("AN-IDS-" + applet.devDatanr),
      applet.getParameter("ST-IDS-" + applet.devDatanr));applet.devDatanr++;
 }

 // ON and OFF icons are loaded only as a pair, resolved against the code base and registered under
 // tracker id 0.
 if((applet.getParameter("ICON-ON")!=null)&&(applet.getParameter("ICON-OFF")!=null))
 {
   try
    {
     applet.icona_on=applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-ON")));
     applet.icona_off=applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-OFF")));
     applet.tracker.addImage(applet.icona_on,0);applet.tracker.addImage(applet.icona_off,0);
    }
    catch(Exception e)
    {
     System.err.println("Error in ON/OFF icon Load");
    }
   }

   // The NOLINK icon is independent of the ON/OFF pair.
   if(applet.getParameter("ICON-NOLINK")!=null)
   {
    try
    {
     applet.icona_nolink=applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-NOLINK")));
     applet.tracker.addImage(applet.icona_nolink,0);
    }
    catch(Exception e)
    {
     System.err.println("Error in NOLINK icon Load");
    }
   }

   // Only a non-global applet blocks until every tracked image has loaded; tracker is then set to
   // null, while in global mode it is kept.
   if(applet.isGlobal==false)
   {

    applet.stateLabel.setText("Downloading icons...");

    try
    {
     applet.tracker.waitForAll();applet.tracker=null;
    }
    catch(Exception e){System.err.println("WFA images:" + e);}

   }

   if(applet.justRT==false)
   {

 // Fills deviceType with "All" followed by each distinct non-null typology, in device order. For
 // example, types A, B, A give All, A, B; a null typology never matches and is skipped.
 applet.deviceType.add("All");
 int present;
 for(x=0;x<applet.devDatanr;x++)
 {
  present=0;
  for(int inx=0;inx<applet.deviceType.getItemCount();inx++)
  {
   if(applet.deviceType.getItem(inx).equals(applet.devData[x].typology))present=1;
  }
  if((present==0)&&(applet.devData[x].typology!=null))applet.deviceType.add(applet.devData[x].typology);
 }

 // Choosing from either the type filter or the device list notifies Myself.
 applet.deviceType.addItemListener(applet.Myself);

 rowP_2.add(applet.deviceType);
 applet.deviceList.addItemListener(applet.Myself);rowP_2.add(applet.deviceList);

 // Close sends "DLCLOSE".
 Button tempCancel=new Button("Close");tempCancel.addActionListener(applet.Myself);tempCancel.setActionCommand("DLCLOSE");rowP_2.add(tempCancel);
 applet.deviceListWin.setSize(500,60);applet.deviceListWin.add(rowP_2);

   }

 int i4=0;
 // Reads CMD-0, CMD-1 and so on up to the first gap, using each index as the Comando id; CMD-0 to
 // CMD-2 give allCommandsNR = 3.
 while((applet.getParameter("CMD-" + i4))!=null)
 {
  applet.allCommands[i4]=applet.new Comando(applet.getParameter("CMD-" + i4),(short)i4);i4++;
 }

 applet.allCommandsNR=i4;
 applet.stateLabel.setText("Fetching values...");
 // updateData runs only after the devices and commands are in place.
 applet.updateData();
 applet.stateLabel.setText("Layout Applet");
 // The new Piano goes in at position pianos_number, and the count is raised afterwards; the final
 // loadall targets element 0.
 applet.pianos.insertElementAt(applet.new Piano(applet),applet.pianos_number);applet.pianos_number++;

 if(applet.justRT==false)
 {
  // The checkbox index pianos_number-1 matches the layer just added; it joins pianiGroup
  // unselected.
  applet.pianos_ncb[applet.pianos_number-1]=new Checkbox("New Layer...",applet.pianiGroup,false);
  applet.pianiList.add(applet.pianos_ncb[applet.pianos_number-1]);applet.pianiList.setLayout(applet.gr_lo_10_1);
 }

 // A modal exit confirmation that sends "EXIT-YES" or "EXIT-NO".
 applet.exitDialog=new Dialog(applet.mF,"Exit",true);
 applet.exitDialog.setBounds(applet.screenX/2-80,applet.screenY/2-60,160,120);applet.exitDialog.setBackground(applet.blu_chiaro);
 applet.exitDialog.setForeground(Color.black);
 applet.exitDialog.setLayout(applet.gr_lo_2_1);applet.exitDialog.add(new Label("Confirm Exit?",Label.CENTER));
 Panel rowz=new Panel();
 Button bexit=new Button("Yes");bexit.setActionCommand("EXIT-YES");bexit.addActionListener(applet.Myself);rowz.add(bexit);
 Button nexit=new Button("No");nexit.setActionCommand("EXIT-NO");nexit.addActionListener(applet.Myself);rowz.add(nexit);
 // Next, the first layer's actionPerformed is called directly with a synthetic "loadall" event, on
 // this thread, with the thread as the event source.
 applet.exitDialog.add(rowz);

 ((LaJout.Piano)applet.pianos.elementAt(0)).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"loadall"));

 }

}
