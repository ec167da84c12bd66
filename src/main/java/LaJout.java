import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that polls runtime.cgi on the host it was loaded from and stores each device's analog
 * values, digital states, link state and alarm state in devData.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

    /**
     * Selects the polling protocol in updateData. Only 3000 and 500 are recognised.
     */
    int xweb_model = 3000;    // to know which xweb model (500 or 3000)

    public int maxFileSize = 10000000;

    public int sleepTimeout = 350;

    public boolean canSendCommands = true;

    final static int[][] button_dims_x = {{38, 56, 112, 150, 225}, {50, 75, 150, 200, 300}, {64, 96, 192, 256, 384}, {80, 120, 240, 320, 480}, {100, 150, 300, 400, 600}};
    final static int[][] button_dims_y = {{17, 24, 36, 56, 72}, {21, 30, 45, 70, 90}, {27, 38, 58, 90, 115}, {36, 51, 77, 119, 196}, {42, 60, 90, 140, 180}};
    // language
    public String myLang = "en";

    // resolution
    public byte currentres = 1;

    // pianos
    public int pianos_number = 0;
    /**
     * Starts with room for one entry and grows by one each time it fills.
     */
    public Vector pianos = new Vector<>(1, 1);
    public Checkbox[] pianos_ncb;
    public CheckboxGroup pianiGroup;

    // limits and screen dimensions
    final static int MAX_DISPOSITIVOS = 250;
    final static int MAX_CMDS = 75;
    final static int MAX_CMDS_PER_DISP = 25;
    final static int MAX_DIGIS = 128;
    final static int MAX_ANALS = 32;
    /**
     * Read once, when the applet is constructed. Later screen changes are not picked up.
     */
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int screenX = 800;
    int screenY = 600;

    // dialogs
    boolean fastCommandSend = false;
    CheckboxGroup fastCBG;
    String cmd_nome;
    public Dialog delete_main;
    // icons
    public Image icona_on;
    public Image icona_off;
    public Image icona_nolink;

    // runtime
    public boolean runRT = false;
    public boolean justRT = false;
    public boolean isGlobal = false;

    public Dialog propDialog;    // prop dialog

    public Frame mF = new Frame();    // main frame

    Dialog filesendDialog;

    int mainLayer = 0;

    // commands
    public int fromWhich = 0;
    public int currDev = 0;

    // file save/erase
    String actual_filename = null;

    // stretching
    public float ratio = 1.F;

    // blink
    public boolean globalInputsBlink = true;

    // state colors
    public Color colorOn = Color.blue;
    public Color colorOff = new Color(0x00A9A9A9);

    Color blu_scuro = new Color(0x009DB5CD);
    Color blu_chiaro = new Color(0x006593B1);
    Color col2 = new Color(0x009CD3E7);

    /**
     * Counts the filled slots of devData. updateData reads entries 0 to devDatanr-1, so each of
     * those must be non-null.
     */
    public int devDatanr = 0;
    /**
     * Fixed capacity of MAX_DISPOSITIVOS. Nothing here grows the array, so devDatanr must stay
     * within it.
     */
    public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
    /**
     * Fixed capacity of MAX_CMDS. allCommandsNR counts the used slots.
     */
    public Comando[] allCommands = new Comando[MAX_CMDS];
    public int allCommandsNR = 0;

    // cursors
    public Cursor defaultCur = new Cursor(Frame.DEFAULT_CURSOR);
    public Cursor handCur = new Cursor(Frame.HAND_CURSOR);
    public Cursor waitCur = new Cursor(Frame.WAIT_CURSOR);

    MediaTracker tracker = new MediaTracker(this);

    // adding devices
    public boolean just_added_device = false;
    public boolean just_added_drawrect = false;

    // digital configuration
    public int ditype = 0;
    public Dialog diconfigure;
    public CheckboxGroup dicbgroup = new CheckboxGroup();
    public Checkbox dicb_disabled = new Checkbox("Disabled", dicbgroup, true);
    public Checkbox dicb_enabled = new Checkbox("Enabled", dicbgroup, false);
    public int[] dienable = new int[2];
    public DispCmd[] dicmds = new DispCmd[2];

    // general use fonts
    public Font[] ARBfonts = new Font[80];
    /**
     * This depends on ARBfonts being declared above, because field initializers run in textual
     * order.
     */
    Font appFont = getFontARB(12);

    // layouts
    FlowLayout fl_lo = new FlowLayout();
    FlowLayout fl_lo_left = new FlowLayout(FlowLayout.LEFT);
    FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT, 0, 0);
    FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT, 0, 0);
    FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER, 0, 0);
    GridLayout gr_lo_0_1 = new GridLayout(0, 1);
    GridLayout gr_lo_1_1 = new GridLayout(1, 1);
    GridLayout gr_lo_2_1 = new GridLayout(2, 1);
    GridLayout gr_lo_1_2 = new GridLayout(1, 2);
    GridLayout gr_lo_1_3 = new GridLayout(1, 3);
    GridLayout gr_lo_10_1 = new GridLayout(10, 1);

    String pass_url;

    // server-side global devices
    public Checkbox[] globalChecked = new Checkbox[MAX_DISPOSITIVOS];    // checked devices when choosing
    // the devices to add in "global"
    // type
    public int[] globalIndexes = new int[MAX_DISPOSITIVOS];    // indexes of checked devices
    public int globalNumber;    // number of checked devices

    public int adding_global = 0;

    public boolean showingAllDevList = true;

    // behaviour
    boolean changing_rect = false;  //states
    boolean changing_srect = false;
    boolean changing_cmd = false;
    boolean changing_moved = false;
    boolean changing_sense = false;

    boolean changing_image = false;

    public int adding_text = 0;
    public int deleting_text = 0;
    public int dragging_text = 0;
    public int dragging_text_which = 0;
    public int modify_text = 0;
    public int modify_text_which = 0;

    public int adding_sens = 0;
    public int deleting_sens = 0;
    public int modify_sens_which = 0;
    public int dragging_sense_which = 0;
    public int dragging_sense = 0;

    public int dragging_rect = 0;
    public int dragging_srect = 0;

    public int sens_x, sens_y;
    public int sens_x_end, sens_y_end;

    public int adding_device = 0;
    public int modify_device = 0;
    public int modify_device_which = 0;
    public int dragging_device_which = 0;
    public int deleting_device = 0;
    public int dragging = 0;
    public int xce, yce;
    public Dialog alarmsDialog;

    public int drawing_rect = 0;
    public int rect_x;
    public int rect_y;
    public int rect_x_end;
    public int rect_y_end;
    public int drawing_rect_which = 0;
    public int checking_rect_which = 0;

    public int drawing_srect = 0;
    public int srect_x;
    public int srect_y;
    public int srect_x_end;
    public int srect_y_end;
    public int drawing_srect_which = 0;
    public int checking_srect_which = 0;

    public int drawing_cmd = 0;
    public int cmd_x;
    public int cmd_y;
    public int cmd_x_end;
    public int cmd_y_end;
    public int drawing_cmd_which = 0;
    public int checking_cmd_which = 0;
    public int dragging_cmd = 0;

    public int drawing_image = 0;
    public int image_x;
    public int image_y;
    public int image_x_end;
    public int image_y_end;
    public int drawing_image_which = 0;
    public int dragging_image = 0;

    // cmd dialog stuff
    public Checkbox[] cmdCB = new Checkbox[MAX_CMDS];
    public Dialog cmdWindow;
    public Dialog cmdWindowSend;
    public Label cmdWindowLabel;
    public Checkbox cmdPutnameCB = new Checkbox("", true);
    public TextField cmdName = new TextField(25);

    // file dialog stuff
    List flistMain = new List(5);

    public ScrollPane pianiListSP;
    public Dialog pianiListWin;
    public Panel pianiList = new Panel();
    public int pianiDone = 0;

    // modify ranges
    public int modify_sens = 0;

    // pianos
    public int sens_piano = 0;

    // errors
    Dialog errorCommands;

    // devices
    Dialog globalChooser = new Dialog(mF, "Devices", false);
    public int[] cboxes_id = new int[MAX_CMDS];

    // file save/load
    FileDialog siDialog;
    FileDialog dnlDialog;
    public myFilenameFilter myFileFilter = new myFilenameFilter();

    // file load error window
    Dialog loaderrWindow;
    Dialog loaderrWindowfin;
    Label loaderrLabel = new Label("                                         ", Label.CENTER);
    Button loaderrButton;

    // wait window
    Dialog waitWindow;

    // exit asker dialog window
    Dialog exitDialog;

    // image placer window
    Dialog placeWindow;
    Label placeStatus = new Label("                                         ", Label.CENTER);

    // image wait window
    Frame imgwaitWindow;
    Label imgwaitStatus = new Label("                                         ", Label.CENTER);

    // device list window
    Dialog deviceListWin;
    Choice deviceList = new Choice();
    Choice deviceType = new Choice();
    Label stateLabel = new Label("                                         ", Label.CENTER);

    // the own object
    LaJout Myself;

    // warn waiting for alarm information
    Dialog warnWaitAlm;

    // doppio window
    Dialog doppioWin;
    Label doppioTitle = new Label("                                         ", Label.CENTER);

    // upload dialog window
    Dialog uploadWin;

    List fromList;

    List toList;

    String currentDir;
    int sendok = 0;
    public Choice drectColor, drectColor1;
    public Choice drectThick;

    public Choice cmdDimension;
    public Choice cmdDimension2;
    public Choice cmdFsize;
    public Choice cmdBgColor;
    public Choice cmdTextColor;
    public Checkbox cmdCode = new Checkbox("Code", false);
    public TextField cmdCodeVal = new TextField("000", 3);
    public Checkbox cmdLCD = new Checkbox("Show on Local LCD", false);

    boolean canSaveFast = false;
    public boolean first_time_put = true;
    public int modify_disprect = 0;
    public int disprect_position = 0;
    public int disprect_piano = 0;

    // sums the bytes as decimal digits (least significant first), ignoring the last byte
    public int myIHF(byte[] bytes) {
        int result = 0;
        int phat = 1;
        // Worked example: {3, 2, 1, 9} gives 3 + 2*10 + 1*100 = 123, with the trailing 9 skipped.
        // An empty or one-byte array gives 0. Bytes are signed, so a byte above 127 adds a
        // negative digit.
        for (int j = 0; j < bytes.length - 1; j++) {
            result += bytes[j] * phat;
            phat *= 10;
        }
        return result;
    }

    public int encodeColorExt(Color col) {
        int red;

        // These are reference comparisons, so only the Color constants themselves match. An equal
        // colour built with new Color, or a null, gets code 9.
        if (col == Color.white) {
            red = 0;
        } else if (col == Color.blue) {
            red = 1;
        } else if (col == Color.yellow) {
            red = 2;
        } else if (col == Color.red) {
            red = 3;
        } else if (col == Color.pink) {
            red = 4;
        } else if (col == Color.green) {
            red = 5;
        } else if (col == Color.black) {
            red = 6;
        } else if (col == Color.lightGray) {
            red = 7;
        } else if (col == Color.gray) {
            red = 8;
        } else {
            red = 9;
        }
        return red;
    }

    /**
     * Stopping goes through the same teardown as destroy.
     */
    public void stop() {
        destroy();
    }

    public void updateData() {
        // Global views are never polled here.
        if (isGlobal) {
            return;
        }
        String controllo, zuzzone;
        boolean unavailable;
        controllo = "";
        // Only the 3000 and 500 protocols are handled. Any other xweb_model value leaves the
        // device data unchanged.
        if (xweb_model == 3000) {
            for (int k = 0; k < devDatanr; k++) {
                controllo = controllo + devData[k].realuid;
                if (k < devDatanr - 1) {
                    controllo = controllo + "|";
                }
            }
            try {
                // Request body example: realuids 5 and 7 give "DEVLST=1|5|7". With no devices it
                // is just "DEVLST=1|".
                controllo = "DEVLST=1|" + controllo;
                URL dom = new URL("http://" + getCodeBase().getHost() + "/cgi-bin/runtime.cgi");
                URLConnection con = dom.openConnection();
                con.setDoOutput(true);

                PrintWriter dout = new PrintWriter(con.getOutputStream());
                dout.println(controllo);
                dout.close();

                BufferedReader din = new BufferedReader(new InputStreamReader(con.getInputStream()));
                for (int k = 0; k < devDatanr; k++) {
                    String data = din.readLine();
                    // Replies are read one line per device, in the same order as the request. The
                    // first missing, "-123" or ERROR line stops parsing, and the remaining devices
                    // are left untouched.
                    if (data == null || data.equals("-123") || data.startsWith("ERROR")) {
                        break;
                    }
                    // A valid line has one token per analog value plus four words: on/off, inputs,
                    // digital outputs and alarm. A line with any other count ends the whole loop,
                    // not just this device, so later devices keep their previous values.
                    int gelen = devData[k].analNR + 1 + 1 + 1 + 1;
                    StringTokenizer st = new StringTokenizer(data, "|");
                    int tcount = st.countTokens();
                    if (tcount != gelen) {
                        break;
                    }
                    for (int u = 0; u < devData[k].analNR; u++) {
                        String aval = st.nextToken();
                        devData[k].values[u] = aval + " " + devData[k].um[u];
                    }
                    String digio = st.nextToken();
                    // Each word is 32 hex characters with the least significant nibble last, so
                    // bit 0 sits in character 31. A shorter token throws, and the outer catch then
                    // ends the whole update.
                    int ui = Integer.parseInt(String.valueOf(digio.charAt(31)), 16);
                    if ((ui & 0x00000001) != 0) {
                        devData[k].state_onoff = true;
                    } else {
                        devData[k].state_onoff = false;
                    }
                    digio = st.nextToken();    // arrives reversed
                    for (int m = 0; m < devData[k].inputNR; m++) {
                        // Bit n is found in character 31 - n/4, as bit n%4 of that nibble. For
                        // example, bit 9 reads character 29 with mask 0x2.
                        ui = Integer.parseInt(String.valueOf(digio.charAt(31 - devData[k].inputsBit[m] / 4)), 16);
                        if ((ui & (0x00000001 << (devData[k].inputsBit[m] % 4))) != 0) {
                            devData[k].inputsVal[m] = true;
                        } else {
                            devData[k].inputsVal[m] = false;
                        }
                    }
                    digio = st.nextToken();    // arrives reversed
                    for (int m = 0; m < devData[k].digiNR; m++) {
                        ui = Integer.parseInt(String.valueOf(digio.charAt(31 - devData[k].digioBit[m] / 4)), 16);
                        if ((ui & (0x00000001 << (devData[k].digioBit[m] % 4))) != 0) {
                            devData[k].digiVal[m] = true;
                        } else {
                            devData[k].digiVal[m] = false;
                        }
                    }
                    digio = st.nextToken();
                    // Any non-zero character in the alarm word counts as an alarm.
                    if (!digio.equals("00000000000000000000000000000000")) {
                        devData[k].inAlarm = true;
                    } else {
                        devData[k].inAlarm = false;
                    }
                    // The top bit (0x8) of the first alarm character flags a lost link. It also
                    // forces the device off, so the blanking below runs.
                    ui = Integer.parseInt(String.valueOf(digio.charAt(0)), 16);
                    ui = ui >> 3;
                    ui = ui & 0x00000001;
                    if (ui == 1) {
                        devData[k].state_nolink = true;
                        devData[k].state_onoff = false;
                    } else {
                        devData[k].state_nolink = false;
                    }
                    // A device that is off or has no link shows " - - - " with its unit and all
                    // its bits cleared, whatever the reply carried.
                    if (devData[k].state_nolink || !devData[k].state_onoff) {
                        for (int u = 0; u < devData[k].analNR; u++) {
                            devData[k].values[u] = " - - - " + devData[k].um[u];
                        }
                        for (int m = 0; m < devData[k].digiNR; m++) {
                            devData[k].digiVal[m] = false;
                        }
                        for (int m = 0; m < devData[k].inputNR; m++) {
                            devData[k].inputsVal[m] = false;
                        }
                    }
                }
                din.close();
            } catch (Exception e) {
                System.err.println("In updatedata:" + e);
                return;
            }
        } else if (xweb_model == 500) {
            try {
                URL dom = new URL("http://" + getCodeBase().getHost() + "/cgi-bin/runtime.cgi");
                URLConnection con = dom.openConnection();
                con.setDoOutput(true);
                PrintWriter dout = new PrintWriter(con.getOutputStream());
                // Query example: one device with uid 4, analog index 2 and digital bit 0 becomes
                // "NDVC=1&DEV_0=1|4|2|0|&". The substring below drops the final "&". With no
                // devices it sends "NDVC=0".
                controllo = "NDVC=" + devDatanr + "&";
                for (int k = 0; k < devDatanr; k++) {    //composing query
                    controllo += "DEV_" + k + "=1|" + devData[k].uid + "|";
                    for (int u = 0; u < devData[k].analNR; u++) {
                        controllo += devData[k].analogiche_index_500[u] + "|";
                    }
                    for (int u = 0; u < devData[k].digiNR; u++) {
                        controllo += devData[k].digioBit[u] + "|";
                    }
                    for (int u = 0; u < devData[k].inputNR; u++) {
                        controllo += devData[k].inputsBit[u] + "|";
                    }
                    controllo += "&";
                }
                dout.println(controllo.substring(0, controllo.length() - 1));
                dout.close();    //sending query
                BufferedReader din = new BufferedReader(new InputStreamReader(con.getInputStream()));
                for (int k = 0; k < devDatanr; k++) {
                    String data;
                    unavailable = false;
                    data = din.readLine();
                    if (data == null || data.equals("-123") || data.startsWith("ERROR")) {
                        break;
                    }
                    StringTokenizer st = new StringTokenizer(data, "|");
                    // The first token is skipped. The second and third tokens mark the device as
                    // unavailable, and if so its remaining tokens are not read.
                    zuzzone = st.nextToken();
                    zuzzone = st.nextToken();
                    if (zuzzone.equals("0")) {
                        unavailable = true;
                        devData[k].state_onoff = true;
                    } else {
                        devData[k].state_onoff = false;
                    }
                    zuzzone = st.nextToken();
                    if (zuzzone.equals("1")) {
                        unavailable = true;
                        devData[k].state_nolink = true;
                    } else {
                        devData[k].state_nolink = false;
                    }
                    if (!unavailable) {
                        for (int u = 0; u < devData[k].analNR; u++) {
                            String aval = st.nextToken();
                            devData[k].values[u] = aval + " " + devData[k].um[u];
                        }
                        for (int m = 0; m < devData[k].digiNR; m++) {
                            zuzzone = st.nextToken();
                            if (zuzzone.equals("1")) {
                                devData[k].digiVal[m] = true;
                            } else {
                                devData[k].digiVal[m] = false;
                            }
                        }
                        for (int m = 0; m < devData[k].inputNR; m++) {
                            zuzzone = st.nextToken();
                            if (zuzzone.equals("1")) {
                                devData[k].inputsVal[m] = true;
                            } else {
                                devData[k].inputsVal[m] = false;
                            }
                        }
                        zuzzone = st.nextToken();
                        // A "1" anywhere in the alarm token sets the alarm.
                        if (zuzzone.indexOf("1") >= 0) {
                            devData[k].inAlarm = true;
                        } else {
                            devData[k].inAlarm = false;
                        }
                    } else {
                        for (int u = 0; u < devData[k].analNR; u++) {
                            devData[k].values[u] = " - - - " + devData[k].um[u];
                        }
                        for (int m = 0; m < devData[k].inputNR; m++) {
                            devData[k].inputsVal[m] = false;
                        }
                        for (int m = 0; m < devData[k].digiNR; m++) {
                            devData[k].digiVal[m] = false;
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("In updatedata: " + e);
                return;
            }
        }
    }// update data

    /**
     * The label text is set before the window is shown. loaderrWindow must already exist, or this
     * throws.
     */
    void loaderrShow(String msg) {
        loaderrLabel.setText(msg);
        loaderrWindow.setVisible(true);
    }

    /**
     * Only codes 0 and 1 map to a colour. Every other code returns null, so callers must handle
     * null.
     */
    public Color decodeColorR(int cc) {
        Color col;
        switch (cc) {
            case 0:
                col = Color.white;
                break;
            case 1:
                col = Color.yellow;
                break;
            default:
                col = null;
                break;
        }
        return col;
    }

    /**
     * Code 1 and any unknown code both give Arial.
     */
    public String decodeFont(int ff) {
        String ramened;
        switch (ff) {
            case 1:
                ramened = "Arial";
                break;
            case 2:
                ramened = "Courier";
                break;
            case 3:
                ramened = "Helvetica";
                break;
            default:
                ramened = "Arial";
        }
        return ramened;
    }

    /**
     * Accepts .jpg, .jpeg and .gif names in any letter case, for example "PLAN.JPG". The directory
     * is ignored.
     */
    public class myFilenameFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") || name.toLowerCase().endsWith(".gif"));
        }
    }

}
