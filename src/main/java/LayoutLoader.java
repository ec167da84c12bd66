/*
 * Runs on its own thread to fetch a saved layout from the host's CGI script and rebuild it inside
 * the shared layout object reached through the given Piano. run posts a short request, then reads
 * the reply line by line; each line is a "|"-separated record whose first token picks a handler. A
 * PIANO line creates a layer, and the element lines after it attach to that layer. A DEV line
 * pulls six more lines of its own, and CMDMAP must come before any command button for saved
 * command indices to be remapped. Coordinates are scaled by the ratio of screen width to the
 * layer's saved width; setup mismatches are collected into a final warning dialog before the main
 * layer is started.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * Loads the layout off the caller's thread; start it once per load, since run resets shared state
 * such as the image tracker and the wait window at the end.
 */
class LayoutLoader extends Thread {
	/**
	 * Entry point to all shared state: every layer, device table, command table, window and flag
	 * is reached through piano.layout, and the final dialogs and actions go through this Piano.
	 */
	final LaJout.Piano piano;
	
	LayoutLoader (LaJout.Piano piano) {
		this.piano = piano;
	}

	/**
	 * The deprecation warning is suppressed for the AWT show and hide calls used on windows below.
	 */
	@SuppressWarnings("deprecation")
	public void run () {
		
		// Total layer count from the TNRL line; it drives the progress text, the fallback search
		// for a main layer, and the "oknl" action when it stays 0.
		int layers_nr = 0;
		
		// Set by a CMDMAP line; until then, saved command indices in button lines are kept as they
		// are.
		boolean useCmdMap = false;
		// Four parallel tables indexed by the saved command index: cmdMap_cmd holds the command
		// string, cmdMap_500 the id for model 500, and cmdMap_rx and cmdMap_dv the two keys for
		// model 3000.
		String[] cmdMap_500 = new String[LaJout.MAX_CMDS];
		String[] cmdMap_cmd = new String[LaJout.MAX_CMDS];
		String[] cmdMap_rx = new String[LaJout.MAX_CMDS];
		String[] cmdMap_dv = new String[LaJout.MAX_CMDS];
		
		// One-based number of the layer being prepared, shown in the progress text and advanced on
		// each ENDPIANO line.
		int loading_piano = 1;
		
		// Set by any setup mismatch or unknown command; it decides whether the final warning
		// dialog is built.
		boolean echeck = false;
		
		// The map tables start as empty strings, so a lookup of an index that CMDMAP never filled
		// finds no match instead of throwing on null.
		for (int i = 0; i < LaJout.MAX_CMDS; i++) {
			cmdMap_500[i] = "";
			cmdMap_cmd[i] = "";
			cmdMap_rx[i] = "";
			cmdMap_dv[i] = "";
		}
		
		try {
			
			String Command = "";
			
			// The script path depends on xweb_model. Any other value leaves Command empty, new
			// URL("") throws MalformedURLException, and the outer catch skips straight to the
			// cleanup after it.
			if (piano.layout.xweb_model == 3000) Command = "http://" + piano.layout.getCodeBase().getHost() + "/cgi-bin/lo_load_all.cgi";
			else if (piano.layout.xweb_model == 500) Command = "http://" + piano.layout.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";
			
			URL u = new URL (Command);
			URLConnection uc = u.openConnection();
			// Output must be enabled before getOutputStream, and the writer is closed before
			// getInputStream so the whole request body is sent before the reply is read.
			uc.setDoOutput(true);
			PrintWriter pw = new PrintWriter(uc.getOutputStream());
			BufferedReader in = null;
			
			int current_layer = 0;
			int last_layer = -1;
			
			// Model 500 needs an extra ACTION=1 line ahead of the selector. The selector line is
			// globc when isGlobal is set and syslo otherwise.
			if (piano.layout.xweb_model == 500) pw.println("ACTION=1");
			
			if (piano.layout.isGlobal) pw.println("globc");
			else pw.println("syslo");
			pw.close();
			
			piano.layout.canSaveFast = true;
						
			in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String intemp;
			// countimages is reset and used as the tracker id for each layer image; waitForAll
			// still waits for every image in the tracker, whatever its id.
			piano.countimages = 0;
			StringTokenizer st;
			String partneeded;
			// Reading stops at end of stream or as soon as sendok is no longer 1, so another
			// thread can cancel a load midway; the lines already read stay applied.
			while (((intemp = in.readLine()) != null) && (piano.layout.sendok == 1)) {
				
				// Each line has its own try, so a malformed or short record is logged and skipped
				// while the rest of the layout still loads.
				try {
					st = new StringTokenizer (intemp, "|");
	
					if (st.hasMoreTokens()) {
						partneeded = st.nextToken();
	
						if (partneeded.equals("TNRL")) {
							// TNRL carries only the layer count and should come before the PIANO
							// lines, or the progress text shows a total of 0.
							layers_nr = Integer.parseInt(st.nextToken());
						} else if (partneeded.equals("CMDMAP")) {
							// CMDMAP lists one entry per saved command index, starting at 0: the
							// command, then one id for model 500 or two keys for model 3000. For
							// example, with model 3000, "CMDMAP|A|1|2|B|3|4" fills indices 0 and
							// 1.
							int num = 0;
							
							useCmdMap = true;
							
							while (st.hasMoreTokens()) {
								cmdMap_cmd[num] = st.nextToken();
								if (piano.layout.xweb_model == 500) cmdMap_500[num] = st.nextToken();
								if (piano.layout.xweb_model == 3000) {
									cmdMap_rx[num] = st.nextToken();
									cmdMap_dv[num] = st.nextToken();
								}
								num++;
							}
							
						} else if ( partneeded.equals("PIANO")) {
							int ID = 0;
							int pianoX = 0;
							int pianoY = 0;
							int pianoFontCode = 0;
							String pianoIMG = "";
							Image m_Image = null;
							String curr_name = "";
							
							// loading_piano only advances on ENDPIANO, so each layer's PIANO line
							// shows its own number; for example, the second layer of 3 shows
							// "2/3".
							piano.layout.imgwaitStatus.setText("Preparing layer " + loading_piano + "/" + layers_nr + "  ...");
														
								// Field order after PIANO: id, saved width, saved height, font
								// colour code, image file or "-", then an optional name.
								ID = Integer.parseInt(st.nextToken());
								// Later element lines (DISPIMAGE, DISPRECT, SIMRECT, DISPCMD,
								// SENSE, TEXT, DEV, ENDPIANO) are applied to this layer until the
								// next PIANO line.
								current_layer = ID;
								pianoX = Integer.parseInt(st.nextToken());
								pianoY = Integer.parseInt(st.nextToken());
								pianoFontCode = Integer.parseInt(st.nextToken());
								pianoIMG = st.nextToken();
								
								// The ratio scales every later coordinate to the screen width. For
								// example, a layer saved 800 wide on a 1024-wide screen gives
								// 1.28, so x 100 becomes 128 after Math.round.
								piano.layout.ratio = (float)piano.layout.screenSize.width / pianoX;
																
								// "-" means the layer has no background image, and init receives a
								// null file name and a null Image.
								if (pianoIMG.equals("-")) pianoIMG = null;
								else {
									try {
										// The tracker is created lazily against mF and reset to
										// null when loading ends, so each load starts with a fresh
										// one.
										if (piano.layout.tracker == null) {
											piano.layout.tracker = new MediaTracker(piano.layout.mF);
										}

										m_Image = piano.layout.getImage(new URL (piano.layout.getCodeBase(), "/Datashow/Layout/images/" + pianoIMG));
										piano.layout.tracker.addImage (m_Image, piano.countimages);
										// waitForAll blocks this thread until the image is loaded.
										// A failure is only logged, and the layer is still built
										// with whatever m_Image holds.
										piano.layout.tracker.waitForAll();
									} catch (Exception e) {
										System.err.println("eek loading");
									}
								}
								
								// When the name is missing, a default "Untitled <id>" is used, for
								// example "Untitled 3".
								if (st.hasMoreTokens()) curr_name = st.nextToken();
								else curr_name = "Untitled " + ID;
								
								// If IDs skip ahead, null entries are inserted first so the new
								// layer can go in at index ID. For example, with last_layer 0 and
								// ID 3, three nulls go in at index 1, then the layer is inserted
								// at index 3.
								if (ID > last_layer+1) {
									for (int j = 0; j < ID-(last_layer); j++) piano.layout.pianos.insertElementAt(null, last_layer+1);
								}
								last_layer = ID;
								
								// The layer is inserted, not set, at position ID, and then
								// initialised with its saved size scaled by the ratio.
								piano.layout.pianos.insertElementAt (piano.layout.new Piano (piano.layout), ID);
								((LaJout.Piano) piano.layout.pianos.elementAt(ID)).init(curr_name, piano.layout.decodeColor(pianoFontCode), 0, 0, Math.round(pianoX*piano.layout.ratio), Math.round(pianoY*piano.layout.ratio), m_Image, pianoIMG, false, ID);
								// Each existing lower-numbered layer gets a window-menu entry for
								// the new one. A layer therefore gets entries for the higher IDs
								// that arrive after it.
								for (int t = 0; t < ID; t++) {
									if (((LaJout.Piano) piano.layout.pianos.elementAt(t)) != null) ((LaJout.Piano) piano.layout.pianos.elementAt(t)).addWinMenu (curr_name, ID);
								}
								// The layer checkbox list is only built when not in justRT mode.
								// Above 10 entries it gets a fresh one-column grid with one spare
								// row; otherwise it uses the shared gr_lo_10_1 layout.
								if (!piano.layout.justRT) {
									piano.layout.pianos_ncb[ID] = new Checkbox (curr_name, piano.layout.pianiGroup, false);
									piano.layout.pianiList.add(piano.layout.pianos_ncb[ID]);
									if (piano.layout.pianiList.getComponentCount() > 10) piano.layout.pianiList.setLayout(new GridLayout(piano.layout.pianiList.getComponentCount()+1, 1));
									else piano.layout.pianiList.setLayout(piano.layout.gr_lo_10_1);
								}
								((LaJout.Piano) piano.layout.pianos.elementAt(ID)).disprect_nr = 0;
								
								// pianos_number follows the highest ID seen plus one, so gaps of
								// null layers are counted.
								if (ID >= piano.layout.pianos_number) piano.layout.pianos_number = ID+1;
						} else if (partneeded.equals("DISPIMAGE")) {
							// DISPIMAGE fields: an unscaled leading number that is read but not
							// passed on, then x, y, width, height and the image location.
							int tmpire = Integer.parseInt(st.nextToken());
							int tmxire = Integer.parseInt(st.nextToken());
							int tmyire = Integer.parseInt(st.nextToken());
							int tmwire = Integer.parseInt(st.nextToken());
							int tmhire = Integer.parseInt(st.nextToken());
							String tmpire_loc = st.nextToken();
							
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispimage.insertElementAt(piano.layout.new DispImage (Math.round(tmxire*piano.layout.ratio), Math.round(tmyire*piano.layout.ratio), Math.round(tmwire*piano.layout.ratio), Math.round(tmhire*piano.layout.ratio), tmpire_loc), ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispimage_nr);
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispimage_nr++;
						} else if (partneeded.equals("DISPRECT")) {
							// DISPRECT has nine fields. The first four are geometry scaled by the
							// ratio, the next two are passed as read, two are extended colour
							// codes, and the last is a style byte that throws if it is outside
							// -128..127.
							int tmxdre = Integer.parseInt(st.nextToken());
							int tmydre = Integer.parseInt(st.nextToken());
							int tmwdre = Integer.parseInt(st.nextToken());
							int tmhdre = Integer.parseInt(st.nextToken());
							int tmpdre = Integer.parseInt(st.nextToken());
							int tmcqdre = Integer.parseInt(st.nextToken());
							int tmccdre = Integer.parseInt(st.nextToken());
							int tmcudre = Integer.parseInt(st.nextToken());
							byte tmcudre_style = Byte.parseByte(st.nextToken());
														
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).disprect.insertElementAt (piano.layout.new DispRect (Math.round(tmxdre*piano.layout.ratio), Math.round(tmydre*piano.layout.ratio), Math.round(tmwdre*piano.layout.ratio), Math.round(tmhdre*piano.layout.ratio), tmpdre, tmcqdre, piano.layout.decodeColorExt (tmccdre), piano.layout.decodeColorExt(tmcudre), tmcudre_style), ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).disprect_nr);
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).disprect_nr++;
						} else if (partneeded.equals("SIMRECT")) {
							// SIMRECT takes an optional sixth field; only the value 1 sets the
							// flag, and any other value or a missing field leaves it false.
							int tmxdre = Integer.parseInt(st.nextToken());
							int tmydre = Integer.parseInt(st.nextToken());
							int tmwdre = Integer.parseInt(st.nextToken());
							int tmhdre = Integer.parseInt(st.nextToken());
							int tmcudre = Integer.parseInt(st.nextToken());
							boolean tmrdre = false;
							if (st.hasMoreTokens()) if (Integer.parseInt(st.nextToken()) == 1) tmrdre = true;
							
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).simplerect.insertElementAt(piano.layout.new SimpleRect (Math.round(tmxdre*piano.layout.ratio), Math.round(tmydre*piano.layout.ratio), Math.round(tmwdre*piano.layout.ratio), Math.round(tmhdre*piano.layout.ratio), piano.layout.decodeColorExt(tmcudre), tmrdre), ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).simplerect_nr);
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).simplerect_nr++;
						} else if (partneeded.equals("DISPCMD")) {
								// Set to 1 when any command index fails to remap; the button is
								// still added, with -2 in place of that command.
								int errorsInside = 0;
								// Field order after DISPCMD: x, y, w, h, device index (-1 for a
								// global button), command index (-1 for a command list), colour, a
								// flag where 1 means true, then the optional colour, global count,
								// global UIDs, label, size, text pair, list count and list, and an
								// lcd value.
								int	tmxdcm = Integer.parseInt(st.nextToken());
								int	tmydcm = Integer.parseInt(st.nextToken());
								int	tmwdcm = Integer.parseInt(st.nextToken());
								int	tmhdcm = Integer.parseInt(st.nextToken());
								int tmpdcm = Integer.parseInt(st.nextToken());
								int	tmcdcm = Integer.parseInt(st.nextToken());
								
								// remap the saved command index onto the current command table
								if ((tmcdcm != -1) && (useCmdMap)) {
									int newcmd = tmcdcm;
									int result = -2;
									// The whole command table is scanned, so if several entries
									// match the last one wins. A negative index other than -1, or
									// no match at all, leaves the result at -2.
									if (newcmd >= 0) {
										if (piano.layout.xweb_model == 3000) {
											for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
												if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_rx[newcmd].equals(piano.layout.allCommands[cnt].rx)) && (cmdMap_dv[newcmd].equals(piano.layout.allCommands[cnt].dv))) result = cnt;
											}
										} else if (piano.layout.xweb_model == 500) {
											for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
												if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_500[newcmd].equals(piano.layout.allCommands[cnt].id_500))) result = cnt;
											}
										}
									}
									
									if (result == -2) errorsInside = 1;
									
									tmcdcm = result;
								}
															
								// These two fields are read after the remap, so the tokens must
								// appear in this order even when no remapping happens.
								int		tmcudcm = Integer.parseInt(st.nextToken());
								int	tmddcm = Integer.parseInt(st.nextToken());
								
								int 	tmcodcm = 6;
								
								if (st.hasMoreTokens()) {
									tmcodcm = Integer.parseInt(st.nextToken());
								}
								
								boolean	tmrdcm = false;
								
								short globalUids[] = new short[LaJout.MAX_DISPOSITIVOS];
								
								if (tmddcm == 1) tmrdcm = true;
								
								short globalNR = Short.parseShort(st.nextToken());
								
								// The UIDs are only present on the line when the device index is
								// -1; the array is sized MAX_DISPOSITIVOS, so globalNR must not
								// exceed it.
								if (tmpdcm == -1) for (int ok = 0; ok < globalNR; ok++) globalUids[ok] = Short.parseShort(st.nextToken());
								
								String	tmldcm = "";
								// Without a saved label, the label comes from the command's
								// description, looked up through the device's command table. For a
								// global button the first listed UID is used as the device index.
								if (st.hasMoreTokens()) tmldcm = st.nextToken();
								else if (tmpdcm != -1) tmldcm = piano.layout.allCommands[piano.layout.devData[tmpdcm].commands[tmcdcm]].desc;
								else tmldcm = piano.layout.allCommands[piano.layout.devData[globalUids[0]].commands[tmcdcm]].desc;
								
								// The default text size of 14 is scaled by the ratio along with
								// the geometry when the button is built.
								int		tmsdcm = 14;
								boolean	tmpvdcm = false;
								String	tmpvdcm_txt = "";
								
								if (st.hasMoreTokens()) tmsdcm = Integer.parseInt(st.nextToken());
								
								// The text and its flag come as a pair, and any non-zero flag sets
								// it true.
								if (st.hasMoreTokens()) {
									tmpvdcm_txt = st.nextToken();
									if (Integer.parseInt(st.nextToken()) != 0) tmpvdcm = true;
								}
								
								int		tmssdcm = 0;
								
								// The list has a fixed size of 250 entries, and only the first
								// tmssdcm entries are filled; the count is read whenever present,
								// but its entries are only read when the command index is -1.
								int		commandList[] = new int[250];
								
								if (st.hasMoreTokens()) {
									tmssdcm = Integer.parseInt(st.nextToken());
								
									if (tmcdcm == -1) {
										for (int ok = 0; ok < tmssdcm; ok++) {
											commandList[ok] = Integer.parseInt(st.nextToken());
										
											if (useCmdMap) {
												int newcmd = commandList[ok];
												int result = -2;
												if (newcmd >= 0) {
													if (piano.layout.xweb_model == 3000) {
														for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
															if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_rx[newcmd].equals(piano.layout.allCommands[cnt].rx)) && (cmdMap_dv[newcmd].equals(piano.layout.allCommands[cnt].dv))) result = cnt;
														}
													} else if (piano.layout.xweb_model == 500) {
														for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
															if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_500[newcmd].equals(piano.layout.allCommands[cnt].id_500))) result = cnt;
														}
													}
												}
												// Each list entry is replaced by its remapped index,
												// or by -2 when no command matches, in the same way
												// as the single command above.
												commandList[ok] = result;
											
												if (result == -2) errorsInside = 1;
											}
										}
									}
								}
								
								int haslcd = 0;
								// The lcd value has its own try, so a bad value is logged and left
								// at 0 without losing the button.
								try {
									if (st.hasMoreTokens()) haslcd = Integer.parseInt(st.nextToken());
								} catch (Exception e) {
									System.err.println("HASLCD: " + e);
								}
								
								// The error is reported at once with the button's label, and the
								// flag makes sure the final warning dialog appears.
								if (errorsInside == 1) {
									piano.layout.loaderrShow("Unknown Command Defined Button: " + tmldcm);
									echeck = true;
								}
															
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispcmd.insertElementAt(piano.layout.new DispCmd (Math.round(tmxdcm*piano.layout.ratio), Math.round(tmydcm*piano.layout.ratio), Math.round(tmwdcm*piano.layout.ratio), Math.round(tmhdcm*piano.layout.ratio), tmpdcm, tmcdcm, piano.layout.decodeColorExt(tmcudcm), tmrdcm, piano.layout.decodeColorExt(tmcodcm), globalNR, globalUids, tmldcm, Math.round(tmsdcm*piano.layout.ratio), tmpvdcm_txt, tmpvdcm, tmssdcm, commandList, haslcd), ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispcmd_nr);
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).dispcmd_nr++;
						} else if (partneeded.equals("DIGINP")) {
								// DIGINP has the same layout as DISPCMD except for two extra
								// leading fields, where_p and where_e. Its command is stored in
								// the layout's digital-input tables instead of on a layer.
								int errorsInside = 0;
								
								// where_p indexes both dienable and dicmds; 0 is reported as the
								// open contact, and any other value as the close contact.
								int where_p = Integer.parseInt(st.nextToken());
								int where_e = Integer.parseInt(st.nextToken());
								
								int	tmxdcm = Integer.parseInt(st.nextToken());
								int	tmydcm = Integer.parseInt(st.nextToken());
								int	tmwdcm = Integer.parseInt(st.nextToken());
								int	tmhdcm = Integer.parseInt(st.nextToken());
								int	tmpdcm = Integer.parseInt(st.nextToken());
								int	tmcdcm = Integer.parseInt(st.nextToken());
								
								// The same remap as for DISPCMD, against the same command map and
								// with the same last-match rule.
								if ((tmcdcm != -1) && (useCmdMap)) {
									int newcmd = tmcdcm;
									int result = -2;
									if (newcmd >= 0) {
										if (piano.layout.xweb_model == 3000) {
											for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
												if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_rx[newcmd].equals(piano.layout.allCommands[cnt].rx)) && (cmdMap_dv[newcmd].equals(piano.layout.allCommands[cnt].dv))) result = cnt;
											}
										} else if (piano.layout.xweb_model == 500) {
											for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
												if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_500[newcmd].equals(piano.layout.allCommands[cnt].id_500))) result = cnt;
											}
										}
									}
									
									if (result == -2) errorsInside = 1;
									
									tmcdcm = result;
								}
								
								int		tmcudcm = Integer.parseInt(st.nextToken());
								int	tmddcm = Integer.parseInt(st.nextToken());
								
								int 	tmcodcm = 6;
								
								if (st.hasMoreTokens()) {
									tmcodcm = Integer.parseInt(st.nextToken());
								}
								
								boolean	tmrdcm = false;
								
								short globalUids[] = new short[LaJout.MAX_DISPOSITIVOS];
								
								if (tmddcm == 1) tmrdcm = true;
								
								short globalNR = Short.parseShort(st.nextToken());
								
								// As with DISPCMD, the UID list is only present when the device
								// index is -1.
								if (tmpdcm == -1) for (int ok = 0; ok < globalNR; ok++) globalUids[ok] = Short.parseShort(st.nextToken());
								
								String	tmldcm = "";
								// The fallback label is taken from the command table, as for a
								// button, but here it only appears inside the stored command.
								if (st.hasMoreTokens()) tmldcm = st.nextToken();
								else if (tmpdcm != -1) tmldcm = piano.layout.allCommands[piano.layout.devData[tmpdcm].commands[tmcdcm]].desc;
								else tmldcm = piano.layout.allCommands[piano.layout.devData[globalUids[0]].commands[tmcdcm]].desc;
								
								int		tmsdcm = 14;
								boolean	tmpvdcm = false;
								String	tmpvdcm_txt = "";
								
								if (st.hasMoreTokens()) tmsdcm = Integer.parseInt(st.nextToken());
								
								if (st.hasMoreTokens()) {
									tmpvdcm_txt = st.nextToken();
									if (Integer.parseInt(st.nextToken()) != 0) tmpvdcm = true;
								}
								
								int		tmssdcm = 0;
								
								int		commandList[] = new int[250];
								
								if (st.hasMoreTokens()) {
									tmssdcm = Integer.parseInt(st.nextToken());
								
									if (tmcdcm == -1) {
										for (int ok = 0; ok < tmssdcm; ok++) {
											// Each list entry is remapped in the same way as for
											// DISPCMD, and -2 marks an unknown command.
											commandList[ok] = Integer.parseInt(st.nextToken());
										
											if (useCmdMap) {
												int newcmd = commandList[ok];
												int result = -2;
												if (newcmd >= 0) {
													if (piano.layout.xweb_model == 3000) {
														for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
															if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_rx[newcmd].equals(piano.layout.allCommands[cnt].rx)) && (cmdMap_dv[newcmd].equals(piano.layout.allCommands[cnt].dv))) result = cnt;
														}
													} else if (piano.layout.xweb_model == 500) {
														for (int cnt = 0; cnt < piano.layout.allCommandsNR; cnt++) {
															if ((cmdMap_cmd[newcmd].equals(piano.layout.allCommands[cnt].cmd)) && (cmdMap_500[newcmd].equals(piano.layout.allCommands[cnt].id_500))) result = cnt;
														}
													}
												}
												commandList[ok] = result;
											
												if (result == -2) errorsInside = 1;
											}
										}
									}
								}
								
								if (errorsInside == 1) {
									if (where_p == 0) piano.layout.loaderrShow("Unknown Command Defined Digital Input Open Contact");
									else piano.layout.loaderrShow("Unknown Command Defined Digital Input Close Contact");
									echeck = true;
								}
								
								// The slot is overwritten on each DIGINP line, so a repeated
								// where_p keeps only the last one; the lcd value is always 0 here.
								piano.layout.dienable[where_p] = where_e;
								piano.layout.dicmds[where_p] = piano.layout.new DispCmd (Math.round(tmxdcm*piano.layout.ratio), Math.round(tmydcm*piano.layout.ratio), Math.round(tmwdcm*piano.layout.ratio), Math.round(tmhdcm*piano.layout.ratio), tmpdcm, tmcdcm, piano.layout.decodeColorExt(tmcudcm), tmrdcm, piano.layout.decodeColorExt(tmcodcm), globalNR, globalUids, tmldcm, Math.round(tmsdcm*piano.layout.ratio), tmpvdcm_txt, tmpvdcm, tmssdcm, commandList, 0);
						} else if (partneeded.equals("ENDPIANO")) {
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).doFontMetrics = true;
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).repaint();
								// ENDPIANO asks the finished layer to redo its font metrics, then
								// advances the progress counter for the next PIANO line.
								loading_piano++;
						} else if (partneeded.equals("MAINLAYER")) {
							// MAINLAYER may name an index that ends up null; the check after the
							// loop falls back to the first layer present.
							piano.layout.mainLayer = Integer.parseInt(st.nextToken());
						} else if (partneeded.equals("SENSE")) {
							int tmpsens = Integer.parseInt(st.nextToken());
							int tmxsens = Integer.parseInt(st.nextToken());
							int tmysens = Integer.parseInt(st.nextToken());
							int tmwsens = Integer.parseInt(st.nextToken());
							int tmhsens = Integer.parseInt(st.nextToken());
							int tmtsens = Integer.parseInt(st.nextToken());
							// SENSE fields: x, y, w and h are scaled; the first field and the
							// colour code are passed on. senses_nr is resynced from the vector
							// size after each add.
							int tmcsens = Integer.parseInt(st.nextToken());

							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).senses.addElement(piano.layout.new SensibleArea (Math.round(tmxsens*piano.layout.ratio),Math.round(tmysens*piano.layout.ratio),Math.round(tmwsens*piano.layout.ratio),Math.round(tmhsens*piano.layout.ratio), tmtsens, piano.layout.decodeColor(tmcsens)));
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).senses_nr = ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).senses.size();
						} else if (partneeded.equals("TEXT")) {
							int tmptsens = Integer.parseInt(st.nextToken());
							int tmxtsens = Integer.parseInt(st.nextToken());
							int tmytsens = Integer.parseInt(st.nextToken());
							// TEXT fields after x and y are four bytes; the third of them is
							// rescaled below, and a missing text becomes "(empty)".
							byte tmftsens = Byte.parseByte(st.nextToken());
							byte tmttsens = Byte.parseByte(st.nextToken());
							byte tmdtsens = Byte.parseByte(st.nextToken());
							byte tmctsens = Byte.parseByte(st.nextToken());
							String tmttsens_text;
							
							if (st.hasMoreTokens()) tmttsens_text = st.nextToken();
							else tmttsens_text = "(empty)";
							
							// The third byte is turned into a rescaled value. For example, with 3
							// and ratio 1.28, (10+6)*1.28-10 = 10.48, halved to 5.24 and rounded
							// to 5; with 0 and ratio 0.5, -5 halves to -2.5, rounds to -2, and is
							// clamped to 0.
							float tmltsens_temp = ((byte)(10+(tmdtsens*2))*piano.layout.ratio)-10;
							byte tmltsens = (byte) Math.round(tmltsens_temp/2);
							if (tmltsens < 0) tmltsens = 0;
														
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).ctexts.addElement(piano.layout.new DescText(tmttsens_text,Math.round(tmxtsens*piano.layout.ratio),Math.round(tmytsens*piano.layout.ratio), tmctsens,tmltsens,tmftsens,tmttsens));
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).ctexts_nr = ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).ctexts.size();
						} else if ( partneeded.equals("DEV")) {
							// Buffers for the device's names and values, sized to the MAX_ANALS
							// and MAX_DIGIS limits, which the counts from this line must not
							// exceed.
							String[] temp = new String[LaJout.MAX_ANALS];
							int[] temp1 = new int[LaJout.MAX_ANALS];
							String[] temp2 = new String[LaJout.MAX_DIGIS];
							int[] temp3 = new int[LaJout.MAX_DIGIS];
							int[] temp5 = new int[LaJout.MAX_DIGIS];
							
							// DEV has fifteen fixed fields: id, x, y, w, h, a device-table index,
							// three counts, and six colour codes. They are followed by an optional
							// name, the saved UID, eight check values, and three optional sizes.
							int ID = Integer.parseInt(st.nextToken());
							int tempx = Integer.parseInt(st.nextToken());
							int tempy = Integer.parseInt(st.nextToken());
							int tempw = Integer.parseInt(st.nextToken());
							int temph = Integer.parseInt(st.nextToken());
							int tempt = Integer.parseInt(st.nextToken());
							int tempnbot = Integer.parseInt(st.nextToken());
							int tempnbit = Integer.parseInt(st.nextToken());
							int tempnana = Integer.parseInt(st.nextToken());
							int tempcn = Integer.parseInt(st.nextToken());
							int tempcb = Integer.parseInt(st.nextToken());
							int tempcpb = Integer.parseInt(st.nextToken());
							int tempcpn = Integer.parseInt(st.nextToken());
							int tempcpr = Integer.parseInt(st.nextToken());
							int tempcnb = Integer.parseInt(st.nextToken());
							int cur_uid;
							String nomeD = null, temp_uid_txt;
							String tns_temp, tas_temp, tvas_temp, tcs_temp;
							StringTokenizer tns, tas, tvas, tcs;
							boolean[] dev_out_fb = new boolean[LaJout.MAX_DIGIS];
							
							if (st.hasMoreTokens()) {
								nomeD = st.nextToken();
								// The literal "null" stands for no name, and error messages then
								// fall back to "UID <n>".
								if (nomeD.equals("null")) nomeD = null;
							}

							// the device is only added when its UID is found among the current devices
							boolean do_query = false;
							
							// With no UID token, do_query stays false and the device is skipped.
							// Its six follow-up lines are not read here and reach the main loop as
							// ordinary lines.
							if (st.hasMoreTokens()) {
								int e1 = 0;
								cur_uid = Integer.parseInt(st.nextToken());
								// The device-table index from the line is replaced by the index of
								// the current device whose realuid matches the saved UID, so the
								// layout follows the device even if its position in the table
								// changed.
								for (int i = 0; i < piano.layout.devDatanr; i++) if (piano.layout.devData[i].realuid == cur_uid) {
									tempt = i;
									e1 = 1;
									do_query = true;
								}
								// An unknown UID is reported and the device is left out. Its
								// follow-up lines are then left for the main loop, as when the UID
								// is missing.
								if (e1 == 0) {
									if (nomeD == null) temp_uid_txt = "UID " + cur_uid;
									else temp_uid_txt = nomeD;
									piano.layout.loaderrShow(temp_uid_txt + " not found");
									echeck = true;
									
									} else {
										// When the UID is found, eight saved values are compared
										// in a fixed order against the current device. Each
										// mismatch is reported and flagged, but the device is
										// still added.
										if (nomeD == null) temp_uid_txt = "UID " + cur_uid;
										else temp_uid_txt = nomeD;
										int tmp_uid = Integer.parseInt(st.nextToken());
										if (tmp_uid != piano.layout.devData[tempt].uid) {
											piano.layout.loaderrShow("Address changed for " + temp_uid_txt);
											echeck = true;
										}
										// check the name of the device
										String tmp_nome = st.nextToken();
										if (!tmp_nome.equals(piano.layout.devData[tempt].nomeDisp_orig)) {
											piano.layout.loaderrShow("Name changed for " + temp_uid_txt);
											echeck = true;
										}
										// check number of instructions
										int tmp_cmds_nr = Integer.parseInt(st.nextToken());
										if (tmp_cmds_nr != piano.layout.devData[tempt].cmds_nr) {
											piano.layout.loaderrShow("Command number changed for " + temp_uid_txt);
											echeck = true;
										}
										// check number of digital outputs
										int tmp_digi_nr = Integer.parseInt(st.nextToken());
										if (tmp_digi_nr != piano.layout.devData[tempt].digiNR) {
											piano.layout.loaderrShow("Number of Outputs changed for " + temp_uid_txt);
											echeck = true;
										}
										// check number of analog
										int tmp_anal_nr = Integer.parseInt(st.nextToken());
										if (tmp_anal_nr != piano.layout.devData[tempt].analNR) {
											piano.layout.loaderrShow("Number of Analogs changed for " + temp_uid_txt);
											echeck = true;
										}
										// check number of inputs
										int tmp_inputs_nr = Integer.parseInt(st.nextToken());
										if (tmp_inputs_nr != piano.layout.devData[tempt].inputNR) {
											piano.layout.loaderrShow("Number of Inputs changed for " + temp_uid_txt);
											echeck = true;
										}
										// check the analog labels
										int tmp_ana_lab = Integer.parseInt(st.nextToken());
										// The two label checks compare the saved number with the
										// mySHF value of the current labels; the digital bits
										// check further down uses myIHF instead.
										if (tmp_ana_lab != piano.layout.mySHF(piano.layout.devData[tempt].labels_orig)) {
											piano.layout.loaderrShow("Analogic label changed for " + temp_uid_txt);
											echeck = true;
										}
										// check the input labels
										int tmp_digi_lab = Integer.parseInt(st.nextToken());
										if (tmp_digi_lab != piano.layout.mySHF(piano.layout.devData[tempt].inputs_orig)) {
											piano.layout.loaderrShow("Input label changed for " + temp_uid_txt);
											echeck = true;
										}
										// check the digital bits
										int tmp_relay_lab = Integer.parseInt(st.nextToken());
										if (tmp_relay_lab != piano.layout.myIHF(piano.layout.devData[tempt].digioBit)) {
											piano.layout.loaderrShow("Digital bit changed for " + temp_uid_txt);
											echeck = true;
										}
									}
							}
							
							if (do_query) {
								
								// The three sizes default to 12 and are scaled by the ratio when
								// the device is built; they are read as a group, so all three must
								// be present.
								int tempat = 12;
								int tempst = 12;
								int tempsaot = 12;
								
								if (st.hasMoreTokens()) {
									tempat = Integer.parseInt(st.nextToken());
									tempst = Integer.parseInt(st.nextToken());
									tempsaot = Integer.parseInt(st.nextToken());
								}
								
								// Six follow-up lines, in order: tempnbot names and their values,
								// then tempnbit names, values and optional flags, then tempnana
								// values. A missing line gives null, the tokenizer throws, and the
								// per-line catch drops the device.
								tns_temp = in.readLine();
								tas_temp = in.readLine();
								tns = new StringTokenizer (tns_temp, "|");
								tas = new StringTokenizer (tas_temp, "|");
								// The first pair of lines holds tempnbot names and tempnbot
								// integer values, read in step.
								for (int i = 0; i < tempnbot; i++) {
									temp[i] = tns.nextToken();
									temp1[i] = Integer.parseInt(tas.nextToken());
								}
								tns_temp = in.readLine();
								tas_temp = in.readLine();
								tvas_temp = in.readLine();
								tns = new StringTokenizer (tns_temp, "|");
								tas = new StringTokenizer (tas_temp, "|");
								tvas = new StringTokenizer (tvas_temp, "|");
								// The second group holds tempnbit names and values plus a line of
								// optional flags. The else belongs to the inner if, so a flag
								// other than 1 clears the entry, while a missing flag leaves it at
								// its false default.
								for (int i = 0; i < tempnbit; i++) {
									temp2[i] = tns.nextToken();
									temp3[i] = Integer.parseInt(tas.nextToken());
									if (tvas.hasMoreTokens()) if (Integer.parseInt(tvas.nextToken()) == 1) dev_out_fb[i] = true;
									else dev_out_fb[i] = false;
								}
								
								tcs_temp = in.readLine();
								tcs = new StringTokenizer (tcs_temp, "|");
								// The last line holds tempnana integer values.
								for (int i = 0; i < tempnana; i++) {
									temp5[i] = Integer.parseInt(tcs.nextToken());
								}
								
								// A device left out above leaves no gap: the next one takes its place.
								ID = Math.min(ID, ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).devices.size());
								// device_nr tracks the highest inserted index plus one.
								if (ID >= ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).device_nr) ((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).device_nr = ID+1;
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).devices.insertElementAt(piano.layout.new Dispositivo (nomeD, Math.round(tempx*piano.layout.ratio), Math.round(tempy*piano.layout.ratio), Math.round(tempw*piano.layout.ratio), Math.round(temph*piano.layout.ratio), piano.layout.decodeColor (tempcn), temp,tempnbot, tempnana, piano.layout.decodeColor (tempcb), tempt, temp1, temp5,tempnbit, temp2,temp3, piano.layout.decodeColor (tempcpb), piano.layout.decodeColor (tempcpn), piano.layout.decodeColorR (tempcpr), piano.layout.decodeColorR (tempcnb), Math.round(tempat*piano.layout.ratio), Math.round(tempst*piano.layout.ratio), Math.round(tempsaot*piano.layout.ratio), dev_out_fb), ID);
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).doDeviceMetricsAll = true;
								((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).doDeviceMetrics = true;
							}
							
							((LaJout.Piano) piano.layout.pianos.elementAt(current_layer)).repaint();
							// Each DEV line repaints the layer, clears adding_device_which and
							// raises the wait window, even when the device was skipped.
							piano.adding_device_which = 0;
							piano.layout.imgwaitWindow.toFront();
						}
					}
				} catch (Exception e) {
					System.err.println("error in loadddev: " + e);
				}
			}
			
			
								
			// The final step is skipped when the load was cancelled or no TNRL line gave a layer
			// count.
			if ((piano.layout.sendok == 1) && (layers_nr != 0)) {
				try {
					// If the chosen main layer is null, the first non-null layer below layers_nr
					// becomes the main layer; setting pk to layers_nr ends the search. A mainLayer
					// past the end of the vector throws instead and is handled by the catch.
					if (((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)) == null) {
						for (int pk = 0; pk < layers_nr; pk++) {
							if (((LaJout.Piano) piano.layout.pianos.elementAt(pk)) != null) {
								piano.layout.mainLayer = pk;
								pk = layers_nr;
							}
						}
					}
					((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).actionPerformed (new ActionEvent (this, ActionEvent.ACTION_FIRST, "startRT"));
					
					((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).show();
					((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).toFront();
				} catch (Exception e) {
					// If starting or showing fails, the main layer window is hidden; this line can
					// itself throw if that layer is missing.
					System.err.println("NO WIN pre:" + e);
					((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).hide();
				}
			}
			// The reader is only closed on the normal path; an exception earlier jumps to the
			// outer catch without closing it.
			in.close();
		} catch (Exception e) { System.err.println("error in load: " + e); }
		
		// The cleanup runs whether the load succeeded or failed: the tracker is dropped and the
		// wait window hidden.
		piano.layout.tracker = null;
		piano.layout.imgwaitWindow.hide();
		
		if (echeck) {
			// The warning is a modal dialog on tempBack, centred on the screen at 480 by 130.
			// setVisible(true) blocks this thread until the user dismisses it.
			piano.layout.loaderrWindowfin = new Dialog(piano.tempBack, "Warning", true);
			piano.layout.loaderrWindowfin.setBackground(Color.white);
			piano.layout.loaderrWindowfin.setForeground(Color.black);
			piano.layout.loaderrWindowfin.setBounds(piano.layout.screenX/2 - 240, piano.layout.screenY/2 - 65, 480, 130);
			piano.layout.loaderrWindowfin.setLayout(piano.layout.gr_lo_0_1);
			piano.layout.loaderrWindowfin.setResizable(false);
			// The two warning labels are in Italian when myLang is "it" and in English otherwise.
			if (piano.layout.myLang.equals("it")) {
				piano.layout.loaderrWindowfin.add(new Label ("Sono state riscontrate modifiche al setup del sistema.", Label.CENTER));
				piano.layout.loaderrWindowfin.add(new Label ("Controllare le modifiche e salvare il Layout dall'editor.", Label.CENTER));
			
			} else {
				piano.layout.loaderrWindowfin.add(new Label ("Device Setup has been changed, please review", Label.CENTER));
				piano.layout.loaderrWindowfin.add(new Label ("the modifications from the Editor and Save the changes", Label.CENTER));
			}
			Container a = new Panel();
			Button eb = new Button("Ok");
			// The Ok button's action command "okloaderrfin" goes to the layout's Myself listener,
			// which is expected to close the dialog.
			eb.setActionCommand("okloaderrfin");
			eb.addActionListener(piano.layout.Myself);
			a.add(eb);
			piano.layout.loaderrWindowfin.add(a);
			piano.layout.loaderrWindowfin.setVisible(true);
			piano.layout.loaderrWindowfin.toFront();
		}

		// tempBack is hidden only after the warning dialog, if any, has been dismissed.
		piano.tempBack.hide();
		// When no layer count arrived, the Piano is sent "oknl" instead of starting any layer.
		if (layers_nr == 0) piano.actionPerformed(new ActionEvent (this, ActionEvent.ACTION_FIRST, "oknl"));
		
		// When saving_all is 1 in justRT mode, the main layer is sent "startRT" again. A failure
		// hides that window, and any error from hiding is ignored.
		if (piano.saving_all == 1) {
			if (piano.layout.justRT) {
				try {
					((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).actionPerformed (new ActionEvent (this, ActionEvent.ACTION_FIRST, "startRT"));
				} catch (Exception e) {
					System.err.println("NO WIN:" + e);
					try {((LaJout.Piano) piano.layout.pianos.elementAt(piano.layout.mainLayer)).hide();} catch (Exception eeal) {}
				}
			}
		}		
	}
}
