/*
 * Shows and edits layouts of device data, command buttons, rectangles, texts, images and sensible
 * areas on one or more layer frames, and fills the device values from HTTP requests to the host
 * the applet was loaded from. The applet object owns the tables that every layer reads: devData
 * for devices, allCommands for commands and dicmds for the two digital-input contacts. It also
 * owns the int mode flags (adding_*, drawing_*, dragging_*, modify_*) that a menu action arms and
 * that the next press, drag, release or click on a layer completes. Each Piano keeps its elements
 * in Vectors with a separate count; deleting puts null in a slot instead of removing it, so stored
 * indexes stay valid and every loop skips nulls. Piano.update paints everything through an
 * off-screen buffer, updateData refreshes device values in place, and saveAll writes the whole
 * layout back as '|'-separated records.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * As ActionListener the applet handles its own dialogs: the tuning notice, the image upload
 * browser, exit, the rectangle place window, the device list and the load error windows. As
 * ItemListener it answers the device-type and device choices of the device list window; every
 * other control reports to the Piano layer that built it.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

    /**
     * Picks the query and reply formats in updateData, Comando parsing, saveAll, image deletion
     * and command sending. Only 3000 and 500 have branches, so with any other value updateData
     * does nothing and Comando leaves its fields null. init replaces the value with the XWEB
     * parameter when that parameter is present.
     */
    int xweb_model = 3000;    // to know which xweb model (500 or 3000)

    /**
     * Replaced in init by the MAXJPGSIZE applet parameter when present.
     */
    public int maxFileSize = 10000000;

    public int sleepTimeout = 350;

    /**
     * When false, mouseClicked returns before sending from a command button or opening the
     * right-click send window, and mouseMoved does not show the hand cursor over buttons in run
     * mode.
     */
    public boolean canSendCommands = true;

    /**
     * Button widths in pixels: the row is chosen by currentres and the column by the Dim choice
     * index 0 to 4. mouseClicked adds the width to the click x to get the right edge, so with
     * currentres 1 and Dim index 2 a click at x 40 gives a button 150 wide ending at 190.
     */
    final static int[][] button_dims_x = {{38, 56, 112, 150, 225}, {50, 75, 150, 200, 300}, {64, 96, 192, 256, 384}, {80, 120, 240, 320, 480}, {100, 150, 300, 400, 600}};
    /**
     * Button heights, indexed like button_dims_x; with currentres 1 and Dim index 2 the height is
     * 45. EDITCMD-OK reads both tables only when the Dim index is below 5, because index 5 keeps
     * the button's current size.
     */
    final static int[][] button_dims_y = {{17, 24, 36, 56, 72}, {21, 30, 45, 70, 90}, {27, 38, 58, 90, 115}, {36, 51, 77, 119, 196}, {42, 60, 90, 140, 180}};
    // language
    public String myLang = "en";

    // resolution
    public byte currentres = 1;

    // pianos
    public int pianos_number = 0;
    /**
     * Layer frames indexed by layer number. Deleting a layer stores null in its slot instead of
     * removing it, so the numbers kept in "JW" menu commands, SensibleArea.pIdx, mainLayer and
     * pianos_ncb still point at the right layer; pianos_number counts slots, not live layers.
     */
    public Vector pianos = new Vector<>(1, 1);
    /**
     * One checkbox per layer in the chooser that asks where a new sensible area leads, indexed by
     * layer number; mouseReleased finds the chosen layer by comparing the checkbox label with each
     * pianoName.
     */
    public Checkbox[] pianos_ncb;
    /**
     * Groups the layer checkboxes as radio buttons, so at most one destination is selected when
     * the chooser closes.
     */
    public CheckboxGroup pianiGroup;

    // limits and screen dimensions
    final static int MAX_DISPOSITIVOS = 250;
    /**
     * Capacity of allCommands, cmdCB, cboxes_id and each DispCmd commandList. cmdWindowCreate and
     * di_cmds fill cmdCB by index, so the number of commands shown in one window has to stay below
     * this bound.
     */
    final static int MAX_CMDS = 75;
    /**
     * Size of each DispData.commands array; the DispData constructor appends the parsed ids one
     * after another, so a device's command list has to fit in this many entries.
     */
    final static int MAX_CMDS_PER_DISP = 25;
    /**
     * Capacity for the inputs and outputs of one device. DispData.digioImg has 256 entries because
     * every output keeps two images, its off image at 2*i and its on image at 2*i+1.
     */
    final static int MAX_DIGIS = 128;
    final static int MAX_ANALS = 32;
    /**
     * Read once when the applet object is built; it caps the height of the device form and centres
     * the alarm list window.
     */
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Defaults only; init overwrites screenX and screenY with the toolkit screen size, and most
     * dialogs are centred with them, for example a 290-pixel-wide window at screenX/2-145.
     */
    int screenX = 800;
    int screenY = 600;

    // dialogs
    boolean fastCommandSend = false;
    /**
     * Radio group of the right-click "Send Command" window, so only one command can be chosen; the
     * c-ok2 handler finds the chosen checkbox by identity in cmdCB to get its command id.
     */
    CheckboxGroup fastCBG;
    /**
     * Description of the first command being sent, used as the title of the sending dialog;
     * "<Unknown Command>" when that command id is negative.
     */
    String cmd_nome;
    /**
     * Dialog telling that the main layer cannot be deleted; built on the first "ldelete" on the
     * main layer and reused afterwards.
     */
    public Dialog delete_main;
    // icons
    public Image icona_on;
    /**
     * Status icons drawn in device boxes by Piano.update; when icona_on or icona_off is null the
     * on/off icon is skipped and the output images start at the left edge.
     */
    public Image icona_off;
    /**
     * Drawn instead of the on/off icon when the device has state_nolink set and this image is not
     * null.
     */
    public Image icona_nolink;

    // runtime
    public boolean runRT = false;
    /**
     * When true the layers are built without editing dialogs, menus and popups, and
     * itemStateChanged ignores every event; mouseClicked also treats clicks as run-mode clicks.
     */
    public boolean justRT = false;
    /**
     * When true, updateData returns at once, the DispData constructor does not register output
     * images with the tracker, and layer menus change: no Add Layer, Name, Set as Main or Delete,
     * and a Digital Input menu appears.
     */
    public boolean isGlobal = false;

    /**
     * Modal dialog asking whether a resized image keeps its proportions; its buttons send PROP-YES
     * or PROP-NO to the layer, which apply the new bounds.
     */
    public Dialog propDialog;    // prop dialog

    /**
     * Owner frame for most dialogs; init replaces it with a fresh Frame before any dialog is built
     * there.
     */
    public Frame mF = new Frame();    // main frame

    Dialog filesendDialog;

    /**
     * Slot in pianos of the main layer. Clicking a blank spot in run mode returns to it, it cannot
     * be deleted, its title ends with " (Main)" and saveAll writes it as MAINLAYER.
     */
    int mainLayer = 0;

    // commands
    public int fromWhich = 0;
    /**
     * Index into devData of the device being placed or edited. While a global button is created
     * mouseClicked sets it to -1, so the new DispCmd gets cDev -1, and then restores it.
     */
    public int currDev = 0;

    // file save/erase
    String actual_filename = null;

    // stretching
    public float ratio = 1.F;

    // blink
    public boolean globalInputsBlink = true;

    // state colors
    public Color colorOn = Color.blue;
    /**
     * Colour for inputs that are off, and for blinking inputs in their dark phase.
     */
    public Color colorOff = new Color(0x00A9A9A9);

    Color blu_scuro = new Color(0x009DB5CD);
    Color blu_chiaro = new Color(0x006593B1);
    /**
     * Background of the first section of the device form; createDialog switches sections between
     * col2 and blu_chiaro so neighbouring blocks differ.
     */
    Color col2 = new Color(0x009CD3E7);

    /**
     * Number of filled entries in devData; every loop over devices runs from 0 to this count and
     * expects no null entries below it.
     */
    public int devDatanr = 0;
    /**
     * Table of every device; the int cDev kept by Dispositivo, DispRect and DispCmd, and the
     * entries of globalUids, are indexes into it.
     */
    public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
    /**
     * Command table; DispData.commands, DispCmd.cCmd, DispCmd.commandList and cboxes_id hold
     * indexes into it.
     */
    public Comando[] allCommands = new Comando[MAX_CMDS];
    /**
     * Number of filled entries in allCommands; saveAll writes exactly this many command identities
     * in CMDMAP.
     */
    public int allCommandsNR = 0;

    // cursors
    public Cursor defaultCur = new Cursor(Frame.DEFAULT_CURSOR);
    /**
     * Hand cursor shown while an element is being placed or dragged, and over hover targets in
     * mouseMoved.
     */
    public Cursor handCur = new Cursor(Frame.HAND_CURSOR);
    public Cursor waitCur = new Cursor(Frame.WAIT_CURSOR);

    /**
     * Shared image tracker. DispImage replaces it with its own tracker and then sets it to null,
     * so code that needs it (createDialog, loadall, new_yes, ok_limg) builds a new one when it
     * finds null.
     */
    MediaTracker tracker = new MediaTracker(this);

    // adding devices
    public boolean just_added_device = false;
    /**
     * True while the Motion rectangles of a just-placed device are being placed one after another;
     * after each rectangle is dropped, mouseClicked looks for the next checked Motion output after
     * checking_rect_which.
     */
    public boolean just_added_drawrect = false;

    // digital configuration
    public int ditype = 0;
    /**
     * Non-modal setup window of one digital input contact, built on the first di-open or di-close
     * and reused; its title and radio state follow ditype.
     */
    public Dialog diconfigure;
    public CheckboxGroup dicbgroup = new CheckboxGroup();
    public Checkbox dicb_disabled = new Checkbox("Disabled", dicbgroup, true);
    /**
     * Enabled and Disabled are one radio group; di_ok stores 1 in dienable when Enabled is chosen.
     */
    public Checkbox dicb_enabled = new Checkbox("Enabled", dicbgroup, false);
    /**
     * One entry per contact, index ditype-1: 1 when that contact is enabled. saveAll writes it in
     * the DIGINP record.
     */
    public int[] dienable = new int[2];
    /**
     * Command of each digital input contact, index ditype-1, where ditype 1 comes from di-open and
     * 2 from di-close. Its cDev is -1, so its devices are in globalUids, and it is created with
     * empty lists the first time its setup opens.
     */
    public DispCmd[] dicmds = new DispCmd[2];

    // general use fonts
    public Font[] ARBfonts = new Font[80];
    /**
     * Built by getFontARB, which fills the ARBfonts cache; this works only because ARBfonts is
     * declared, and so initialized, on the line above.
     */
    Font appFont = getFontARB(12);

    // layouts
    FlowLayout fl_lo = new FlowLayout();
    FlowLayout fl_lo_left = new FlowLayout(FlowLayout.LEFT);
    FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT, 0, 0);
    FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT, 0, 0);
    FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER, 0, 0);
    /**
     * These layout managers are shared by many containers; FlowLayout and GridLayout keep no
     * per-container state, so one instance can lay out all of them.
     */
    GridLayout gr_lo_0_1 = new GridLayout(0, 1);
    GridLayout gr_lo_1_1 = new GridLayout(1, 1);
    GridLayout gr_lo_2_1 = new GridLayout(2, 1);
    GridLayout gr_lo_1_2 = new GridLayout(1, 2);
    GridLayout gr_lo_1_3 = new GridLayout(1, 3);
    /**
     * Layer list with ten fixed rows; the scroll pane around it shows the rest when there are more
     * layers.
     */
    GridLayout gr_lo_10_1 = new GridLayout(10, 1);

    /**
     * Path of the command request built by the c-ok handler: for 3000 the path plus the CMD query,
     * for 500 only the path, the body being in stringa_500.
     */
    String pass_url;

    // server-side global devices
    public Checkbox[] globalChecked = new Checkbox[MAX_DISPOSITIVOS];    // checked devices when choosing
    // the devices to add in "global"
    // type
    public int[] globalIndexes = new int[MAX_DISPOSITIVOS];    // indexes of checked devices
    /**
     * Number of checkboxes in the current device chooser; globalChecked and globalIndexes are
     * valid only below it.
     */
    public int globalNumber;    // number of checked devices

    /**
     * 1 while a global button is being made: set by global_place and reset by a click on a device
     * in the editor. The placing click then collects the checked devices and gives the button cDev
     * -1.
     */
    public int adding_global = 0;

    /**
     * True when the chooser is opened for a new global button: every device of the chosen type is
     * listed unchecked and Continue opens the command window. False when editing an existing
     * button or contact: only devices having its commands are listed, its own devices checked, and
     * Continue stores the list.
     */
    public boolean showingAllDevList = true;

    // behaviour
    boolean changing_rect = false;  //states
    /**
     * Set by mousePressed on the corner of a simple rectangle, so the following release resizes
     * that rectangle instead of creating a new one.
     */
    boolean changing_srect = false;
    boolean changing_cmd = false;
    /**
     * Set by mouseDragged on any rubber-band move; the release handlers write new bounds only when
     * it is true, so a press and release without moving keeps the old size.
     */
    boolean changing_moved = false;
    boolean changing_sense = false;

    boolean changing_image = false;

    /**
     * These int flags hold 0 or 1. mouseMoved adds several of them together and only tracks hover
     * cursors when the sum is 0.
     */
    public int adding_text = 0;
    public int deleting_text = 0;
    public int dragging_text = 0;
    public int dragging_text_which = 0;
    public int modify_text = 0;
    public int modify_text_which = 0;

    /**
     * Nonzero while a sensible area is being drawn; mouseDragged then only moves the area's
     * rubber-band end point, and mouseReleased opens the destination layer chooser.
     */
    public int adding_sens = 0;
    public int deleting_sens = 0;
    /**
     * Index in the layer's senses of the area whose colour okaddsens changes when modify_sens is
     * 1.
     */
    public int modify_sens_which = 0;
    public int dragging_sense_which = 0;
    public int dragging_sense = 0;

    public int dragging_rect = 0;
    public int dragging_srect = 0;

    /**
     * Press point and current end of the sensible-area rubber band, in layer pixels; the release
     * handler orders them so a drag up or left also works.
     */
    public int sens_x, sens_y;
    public int sens_x_end, sens_y_end;

    /**
     * 1 after the device form's Place button; the next click on the layer builds the device box
     * from the form and starts dragging it.
     */
    public int adding_device = 0;
    public int modify_device = 0;
    /**
     * Slot in devices that place_add_device rebuilds in place when modify_device is 1.
     */
    public int modify_device_which = 0;
    public int dragging_device_which = 0;
    public int deleting_device = 0;
    /**
     * 1 while a device box follows the pointer; the next left click drops it.
     */
    public int dragging = 0;
    public int xce, yce;
    /**
     * Alarm list of the last device clicked in run mode; the previous one is hidden and replaced
     * on each such click.
     */
    public Dialog alarmsDialog;

    /**
     * 1 from the press to the release of a Motion rectangle, or of a rectangle being resized from
     * its corner.
     */
    public int drawing_rect = 0;
    public int rect_x;
    public int rect_y;
    public int rect_x_end;
    public int rect_y_end;
    public int drawing_rect_which = 0;
    /**
     * Output number of currDev the rectangle is being placed for; it becomes the DispRect's cBit.
     */
    public int checking_rect_which = 0;

    /**
     * 1 from the press to the release of a simple rectangle, or of one being resized from its
     * corner.
     */
    public int drawing_srect = 0;
    public int srect_x;
    public int srect_y;
    public int srect_x_end;
    public int srect_y_end;
    public int drawing_srect_which = 0;
    public int checking_srect_which = 0;

    /**
     * 1 after PlaceCom confirms: the next click places the button. mousePressed on a button's
     * corner also sets it, and then the release resizes that button.
     */
    public int drawing_cmd = 0;
    public int cmd_x;
    public int cmd_y;
    public int cmd_x_end;
    public int cmd_y_end;
    /**
     * Slot in the layer's dispcmd of the selected button; the c-ok, c-exit, EDITMI and EDITCMD-OK
     * handlers work on this slot.
     */
    public int drawing_cmd_which = 0;
    public int checking_cmd_which = 0;
    public int dragging_cmd = 0;

    /**
     * 1 while an image is being resized from its corner; update then draws that image stretched
     * over the rubber band instead of at its place.
     */
    public int drawing_image = 0;
    public int image_x;
    public int image_y;
    public int image_x_end;
    public int image_y_end;
    /**
     * Slot in dispimage of the image being inserted, resized or dragged.
     */
    public int drawing_image_which = 0;
    public int dragging_image = 0;

    // cmd dialog stuff
    public Checkbox[] cmdCB = new Checkbox[MAX_CMDS];
    /**
     * Command chooser window: "Place Command" built by cmdWindowCreate, "Send Command" by a right
     * click in run mode, "Edit Command" by EDITMI. Only one exists at a time and ExitBut hides it.
     */
    public Dialog cmdWindow;
    /**
     * Progress dialog shown while commands are sent; built once by the c-ok handler and reused,
     * with its title set to the command description each time.
     */
    public Dialog cmdWindowSend;
    public Label cmdWindowLabel;
    /**
     * Shared by every command window: its state becomes the button's has_text flag.
     */
    public Checkbox cmdPutnameCB = new Checkbox("", true);
    public TextField cmdName = new TextField(25);

    // file dialog stuff
    List flistMain = new List(5);

    /**
     * Scroll pane around pianiList in the layer chooser; built by the first layer's init.
     */
    public ScrollPane pianiListSP;
    public Dialog pianiListWin;
    public Panel pianiList = new Panel();
    /**
     * Set to 1 by the chooser's Proceed button. mouseReleased clears it, opens the modal chooser
     * and reads it after setVisible returns, to tell Proceed from Cancel.
     */
    public int pianiDone = 0;

    // modify ranges
    public int modify_sens = 0;

    // pianos
    public int sens_piano = 0;

    // errors
    Dialog errorCommands;

    // devices
    Dialog globalChooser = new Dialog(mF, "Devices", false);
    /**
     * Parallel to cmdCB: the allCommands index of each checkbox in the current command window.
     */
    public int[] cboxes_id = new int[MAX_CMDS];

    // file save/load
    FileDialog siDialog;
    FileDialog dnlDialog;
    /**
     * Filter object using the image rule of myFilenameFilter: names ending in .jpg, .jpeg or .gif.
     */
    public myFilenameFilter myFileFilter = new myFilenameFilter();

    // file load error window
    Dialog loaderrWindow;
    /**
     * Second load error window, hidden by okloaderrfin.
     */
    Dialog loaderrWindowfin;
    /**
     * Starts with spaces only, which gives the label a preferred width before any message is set.
     */
    Label loaderrLabel = new Label("                                         ", Label.CENTER);
    Button loaderrButton;

    // wait window
    Dialog waitWindow;

    // exit asker dialog window
    Dialog exitDialog;

    // image placer window
    Dialog placeWindow;
    /**
     * Status text of the place window, for example "Please place the rectangle for" followed by
     * the output name.
     */
    Label placeStatus = new Label("                                         ", Label.CENTER);

    // image wait window
    Frame imgwaitWindow;
    /**
     * Status text of the image wait window; loadall clears it before loading.
     */
    Label imgwaitStatus = new Label("                                         ", Label.CENTER);

    // device list window
    Dialog deviceListWin;
    /**
     * Device chooser in the device list window; itemStateChanged keeps "  ---  " as item 0 so that
     * index means no device, and matches the other items against nomeDisp_orig.
     */
    Choice deviceList = new Choice();
    /**
     * Type chooser; picking a type refills deviceList with the devices of that type, or with every
     * device for "All".
     */
    Choice deviceType = new Choice();
    /**
     * The applet's only component, a one-cell grid showing startup status.
     */
    Label stateLabel = new Label("                                         ", Label.CENTER);

    // the own object
    LaJout Myself;

    // warn waiting for alarm information
    Dialog warnWaitAlm;

    // doppio window
    Dialog doppioWin;
    /**
     * Title label of the window built around doppioWin, whose canc_imgup and cont_imgup buttons
     * set sendok to 0 or 1.
     */
    Label doppioTitle = new Label("                                         ", Label.CENTER);

    // upload dialog window
    Dialog uploadWin;

    /**
     * Upload browser listing of currentDir: an entry ending with the file separator is a
     * directory, other entries are image files.
     */
    List fromList;

    /**
     * Full paths of the files chosen for upload, in the order they were added.
     */
    List toList;

    /**
     * Directory listed in fromList; every assignment appends the separator, so it always ends with
     * one and names can be appended directly.
     */
    String currentDir;
    /**
     * Reply of the last small dialog: 1 for send or continue, 0 for cancel, and 3636 after the
     * tuning notice's Ok, which makes init return right after that modal notice.
     */
    int sendok = 0;
    /**
     * Background and border colour choices of the Motion rectangle place window, indexed for
     * decodeColorExt.
     */
    public Choice drectColor, drectColor1;
    /**
     * Border thickness choice: index i gives a thickness of i+1 pixels.
     */
    public Choice drectThick;

    /**
     * Size choice of the Place Command window, index 0 to 4 into button_dims_x and button_dims_y;
     * picking a size also picks a matching font size in itemStateChanged.
     */
    public Choice cmdDimension;
    /**
     * Size choice of the Edit Command window; index 5 keeps the button's current size.
     */
    public Choice cmdDimension2;
    /**
     * Button font size choice: index i gives fontSize i*2+8, and the edit dialogs select
     * (fontSize-8)/2 to go back.
     */
    public Choice cmdFsize;
    public Choice cmdBgColor;
    public Choice cmdTextColor;
    public Checkbox cmdCode = new Checkbox("Code", false);
    /**
     * Code that a run-mode click must type before the button's commands go out, when cmdCode is
     * checked.
     */
    public TextField cmdCodeVal = new TextField("000", 3);
    /**
     * Shown only for xweb_model 500 on layer buttons (ditype 0); when checked the new button's
     * show_lcd is 1, which is sent as the last field of each 500 command line.
     */
    public Checkbox cmdLCD = new Checkbox("Show on Local LCD", false);

    /**
     * True when the CANSAVEFAST parameter is present; otherwise the Save menu item starts
     * disabled.
     */
    boolean canSaveFast = false;
    /**
     * True until a device form has been placed below the device list window; later forms take the
     * previous form's position instead.
     */
    public boolean first_time_put = true;
    /**
     * 1 while the place window edits an existing Motion rectangle, found at disprect_position in
     * layer disprect_piano; close_place writes the chosen colours and thickness back and clears
     * it.
     */
    public int modify_disprect = 0;
    public int disprect_position = 0;
    public int disprect_piano = 0;

    // sums the bytes as decimal digits (least significant first), ignoring the last byte
    public int myIHF(byte[] bytes) {
        // Worked example: {1, 2, 3, 9} gives 1 + 2*10 + 3*100 = 321, the final 9 not counted.
        int result = 0;
        int mult = 1;
        // Runs to length-1, so an empty or one-element array gives 0. Past ten counted elements
        // mult exceeds the int range and wraps, as Java int arithmetic does.
        for (int j = 0; j < bytes.length - 1; j++) {
            result += bytes[j] * mult;
            mult *= 10;
        }
        return result;
    }

    /**
     * Inverse of decodeColorExt for the ten-entry colour choices. Colours are compared by
     * reference, so only the Color constants match; null and any other Color give 9, which
     * decodeColorExt turns back into null.
     */
    public int encodeColorExt(Color col) {
        int code;

        if (col == Color.white) {
            code = 0;
        } else if (col == Color.blue) {
            code = 1;
        } else if (col == Color.yellow) {
            code = 2;
        } else if (col == Color.red) {
            code = 3;
        } else if (col == Color.pink) {
            code = 4;
        } else if (col == Color.green) {
            code = 5;
        } else if (col == Color.black) {
            code = 6;
        } else if (col == Color.lightGray) {
            code = 7;
        } else if (col == Color.gray) {
            code = 8;
        } else {
            code = 9;
        }
        return code;
    }

    /**
     * Leaving the page tears down the layers exactly as destroy does.
     */
    public void stop() {
        destroy();
    }

    /**
     * Posts one request listing every device to runtime.cgi on the code base host and reads one
     * reply line per device, in devData order. A null, "-123", "ERROR..." or wrongly sized line
     * ends the loop and leaves the following devices as they were; any exception is logged and the
     * method returns.
     */
    public void updateData() {
        if (isGlobal) {
            return;
        }
        String controllo, token;
        boolean unavailable;
        controllo = "";
        // 3000 request body: "DEVLST=1|" followed by the realuid values joined with '|', so
        // devices 12 and 40 give "DEVLST=1|12|40".
        if (xweb_model == 3000) {
            for (int k = 0; k < devDatanr; k++) {
                controllo = controllo + devData[k].realuid;
                if (k < devDatanr - 1) {
                    controllo = controllo + "|";
                }
            }
            try {
                controllo = "DEVLST=1|" + controllo;
                // Only the host of the code base is used; the path is fixed.
                URL dom = new URL("http://" + getCodeBase().getHost() + "/cgi-bin/runtime.cgi");
                URLConnection con = dom.openConnection();
                // Needed before getOutputStream, so the body can be written to the connection.
                con.setDoOutput(true);

                PrintWriter dout = new PrintWriter(con.getOutputStream());
                dout.println(controllo);
                // The body has to be written and closed before getInputStream, which waits for the
                // reply.
                dout.close();

                BufferedReader din = new BufferedReader(new InputStreamReader(con.getInputStream()));
                for (int k = 0; k < devDatanr; k++) {
                    String data = din.readLine();
                    if (data == null || data.equals("-123") || data.startsWith("ERROR")) {
                        break;
                    }
                    // A valid line has analNR analog values plus four words: on/off status,
                    // inputs, outputs and alarms. With analNR 2 a line must hold 6 tokens,
                    // otherwise this and every later device keep their values.
                    int expected = devData[k].analNR + 1 + 1 + 1 + 1;
                    StringTokenizer st = new StringTokenizer(data, "|");
                    int tcount = st.countTokens();
                    if (tcount != expected) {
                        break;
                    }
                    for (int u = 0; u < devData[k].analNR; u++) {
                        String aval = st.nextToken();
                        devData[k].values[u] = aval + " " + devData[k].um[u];
                    }
                    String digio = st.nextToken();
                    // The status word is read as 32 hex digits; its last character, index 31, is
                    // the least significant digit, and bit 0 of that digit is the on/off state.
                    int ui = Integer.parseInt(String.valueOf(digio.charAt(31)), 16);
                    if ((ui & 0x00000001) != 0) {
                        devData[k].state_onoff = true;
                    } else {
                        devData[k].state_onoff = false;
                    }
                    digio = st.nextToken();    // arrives reversed
                    for (int m = 0; m < devData[k].inputNR; m++) {
                        // Bit b of the 128-bit word sits in hex digit 31 - b/4 at mask 1 << (b %
                        // 4); for input bit 5 that is character 30 and mask 2. The word must
                        // therefore have 32 characters.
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
                    // Any alarm word other than 32 zero digits marks the device in alarm.
                    digio = st.nextToken();
                    if (!digio.equals("00000000000000000000000000000000")) {
                        devData[k].inAlarm = true;
                    } else {
                        devData[k].inAlarm = false;
                    }
                    // The top bit (value 8) of the first hex digit of the alarm word marks a lost
                    // link; such a device is also forced off.
                    ui = Integer.parseInt(String.valueOf(digio.charAt(0)), 16);
                    ui = ui >> 3;
                    ui = ui & 0x00000001;
                    if (ui == 1) {
                        devData[k].state_nolink = true;
                        devData[k].state_onoff = false;
                    } else {
                        devData[k].state_nolink = false;
                    }
                    // A device that is off or without link shows " - - - " plus the unit for every
                    // analog and all of its bits as off, whatever the reply held.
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
                // The trailing '&' is cut: one device with uid 7 and analog index 3 sends
                // "NDVC=1&DEV_0=1|7|3|".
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
                    // The first token is skipped; the second is the on flag, "0" meaning off.
                    token = st.nextToken();
                    token = st.nextToken();
                    if (token.equals("0")) {
                        unavailable = true;
                        devData[k].state_onoff = false;
                    } else {
                        devData[k].state_onoff = true;
                    }
                    // The third token is the link flag, "1" meaning no link; either flag makes the
                    // device unavailable, and then no further tokens are read.
                    token = st.nextToken();
                    if (token.equals("1")) {
                        unavailable = true;
                        devData[k].state_nolink = true;
                    } else {
                        devData[k].state_nolink = false;
                    }
                    // The values come in query order: analogs, then outputs, then inputs, then an
                    // alarm token that counts as an alarm when it contains any '1'.
                    if (!unavailable) {
                        for (int u = 0; u < devData[k].analNR; u++) {
                            String aval = st.nextToken();
                            devData[k].values[u] = aval + " " + devData[k].um[u];
                        }
                        for (int m = 0; m < devData[k].digiNR; m++) {
                            token = st.nextToken();
                            if (token.equals("1")) {
                                devData[k].digiVal[m] = true;
                            } else {
                                devData[k].digiVal[m] = false;
                            }
                        }
                        for (int m = 0; m < devData[k].inputNR; m++) {
                            token = st.nextToken();
                            if (token.equals("1")) {
                                devData[k].inputsVal[m] = true;
                            } else {
                                devData[k].inputsVal[m] = false;
                            }
                        }
                        token = st.nextToken();
                        if (token.indexOf("1") >= 0) {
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
                din.close();
            } catch (Exception e) {
                System.err.println("In updatedata: " + e);
                return;
            }
        }
    }// update data

    /**
     * Shows the first load error window with the given message.
     */
    void loaderrShow(String msg) {
        loaderrLabel.setText(msg);
        loaderrWindow.setVisible(true);
    }

    /**
     * Nothing pending: no element waits to be added, drawn or dropped.
     */
    void clearPending() {
        // Loaders and layout resets call this before layers are dropped, so no later press, click
        // or repaint acts on an index of a discarded layer.
        adding_text = adding_sens = adding_device = drawing_rect = drawing_srect = drawing_cmd = drawing_image = 0;
        dragging = dragging_text = dragging_sense = dragging_rect = dragging_srect = dragging_cmd = dragging_image = 0;
        just_added_device = just_added_drawrect = false;
    }

    /**
     * Inverse of encodeColorR for the three-entry input and state background choices: 0 White, 1
     * Yellow, 2 "<None>" giving null, which update treats as no fill.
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
     * Maps 1 to Arial, 2 to Courier, 3 to Helvetica, and every other value, 0 included, to Arial.
     */
    public String decodeFont(int ff) {
        String fontName;
        switch (ff) {
            case 1:
                fontName = "Arial";
                break;
            case 2:
                fontName = "Courier";
                break;
            case 3:
                fontName = "Helvetica";
                break;
            default:
                fontName = "Arial";
        }
        return fontName;
    }

    public class myFilenameFilter implements FilenameFilter {

        /**
         * Case-insensitive suffix test; the upload browser in actionPerformed applies the same
         * three suffixes.
         */
        public boolean accept(File dir, String name) {
            return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") || name.toLowerCase().endsWith(".gif"));
        }
    }


	
/**
 * Checksum of an array of strings, written by saveAll for label and input names. Each non-null
 * string except the array's last entry adds character j times j*mult for all its characters but
 * its last, and mult grows tenfold per non-null string. For {"abc", "xyz", x}: 'b'*1 = 98, then
 * 'y'*10 = 1210, total 1308; the first character always adds 0 because j is 0.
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
	 * Hides and forgets every layer and every device, hides the sending dialog and clears runRT.
	 */
	public void destroy()
	{
		for(int gg=0;gg<pianos_number;gg++){
			// Each layer has its own try, so one failing layer does not stop the rest from being
			// hidden.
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


	/**
	 * The == tests compare references: they match only because each button was given the same
	 * string literal, and literals are shared. A command string built at run time would not match
	 * here.
	 */
	public void actionPerformed(ActionEvent ev) {

		// Ok of the VM tuning notice: sendok 3636 lets init return as soon as the modal notice
		// closes, and the browser is sent to closew.html on the same host.
		if(ev.getActionCommand()=="evmw"){
			sendok=3636;
			waitWindow.setVisible(false);
			Myself=null;
			try{getAppletContext().showDocument(new URL("http://" + getCodeBase().getHost() + "/closew.html"));}
			catch(Exception ignored){}
			waitWindow=null;
			return;
		}

		// While the upload window is open every action lands in this block and returns.
		if(uploadWin!=null && uploadWin.isVisible()){
			// Adds the selected files, not directories, to the upload list with their full path,
			// and clears their selection.
			if(ev.getActionCommand()=="..pba"){
				String sss[]=fromList.getSelectedItems();
				int ssi[]=fromList.getSelectedIndexes();
				for(int y=0;y<sss.length;y++){
					if(!sss[y].endsWith(File.separator)){
						toList.add(currentDir + sss[y]);
					}
					fromList.deselect(ssi[y]);
				}
			}
			else if(ev.getActionCommand()=="..pbr"){
				int ssi[]=toList.getSelectedIndexes();
				// Removes from the highest index down, so removing one entry does not shift the
				// indexes still to be removed.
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
				fromList.add(".." + File.separatorChar);
				File f=new File(currentDir + ev.getActionCommand().
						substring(0,ev.getActionCommand().length()-1) + File.separatorChar);
				if(ev.getActionCommand().equals(".." + File.separatorChar)){
					// For "..", the search for the parent's separator starts at length-3 to skip
					// the trailing one: "/home/u/pics/" finds the '/' at 7 and becomes "/home/u/".
					// With no earlier separator the directory stays as it is.
					int p=currentDir.lastIndexOf(File.separatorChar,currentDir.length()-3);
					if(p>=0)
						f=new File(currentDir.substring(0,p) + File.separatorChar);
					else 
						f=new File(currentDir);
					currentDir=f.getAbsolutePath() + File.separatorChar;
				}
				else{
						currentDir=f.getAbsolutePath() + File.separatorChar;
				}

				// list returns null for an unreadable directory; the loop test stops at once in
				// that case. Directories get a trailing separator so a later click on them is
				// recognised as a directory.
				String sss[]=f.list();
				for(int y=0;sss!=null && y<sss.length;y++){
					if(new File(f.getAbsolutePath() + File.separatorChar + sss[y]).isDirectory()){
						sss[y]=sss[y] + File.separatorChar;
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

		// Yes of the exit question: the same teardown as destroy, then the layer Vector is emptied
		// and the browser is sent to closew.html.
		if(ev.getActionCommand()=="EXIT-YES"){
			runRT=false;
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
			try{getAppletContext().showDocument(new URL("http://" + getCodeBase().getHost() + "/closew.html"));}
			catch(Exception ignored){}
			return;
		}
		if(ev.getActionCommand()=="EXIT-NO"){
			exitDialog.setVisible(false);
			return;
		}
		// Close of the place window. When a rectangle was being edited, its background, border
		// colour and thickness are taken from the choices; the layer at disprect_piano is
		// repainted in both cases.
		if(ev.getActionCommand()=="close_place"){ 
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
		// In pure run mode the device list has no meaning, so every choice event is ignored.
		if(justRT)
			return;

		// The selection is read first; then every device form is hidden, so at most one shows.
		String sel=deviceList.getSelectedItem();
		for(int gg=0; gg<devDatanr; gg++)
			if(devData[gg].valDialog!=null)
				devData[gg].valDialog.setVisible(false);

		// A type change only refills the device list: "  ---  " first, then every device of that
		// type, or every device for "All". Devices with a null type appear only under "All".
		if(ev.getItemSelectable()==deviceType){
			deviceList.removeAll();
			deviceList.add("  ---  ");
			for(int gg=0; gg<devDatanr; gg++)
				if((devData[gg].typology!=null && devData[gg].typology.equals(deviceType.getSelectedItem()))
					|| deviceType.getSelectedItem().equals("All"))
					deviceList.add(devData[gg].nomeDisp_orig);
			return;
		}

		// The chosen text is matched with nomeDisp_orig; with two equal names the first device
		// wins.
		for(int gg=0; gg<devDatanr; gg++){
			if(sel.equals(devData[gg].nomeDisp_orig)){
				int prevDev=currDev;
				currDev=gg;
				devData[currDev].createDialog();
				devData[currDev].resetOrig();
				// Place and Finish of the form report to the layer whose slot add_device stored in
				// fromWhich.
				devData[currDev].butPlace.addActionListener((Piano)pianos.elementAt(fromWhich));
				devData[currDev].butFinish.addActionListener((Piano)pianos.elementAt(fromWhich));
				// The first form goes below the device list window; later forms take the previous
				// form's place, so the form stays where the user moved it.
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
				// Each copy has its own try: when one form lacks a section its choice is empty,
				// getSelectedIndex is -1, and Choice.select throws, which must not stop the other
				// copies.
				try{devData[currDev].devFGColor.select(devData[prevDev].devFGColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].analColor.select(devData[prevDev].analColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].analFGColor.select(devData[prevDev].analFGColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].inputColor.select(devData[prevDev].inputColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].stateColor.select(devData[prevDev].stateColor.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize1.select(devData[prevDev].fsize1.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize2.select(devData[prevDev].fsize2.getSelectedIndex());}catch(Exception ignored){}
				try{devData[currDev].fsize3.select(devData[prevDev].fsize3.getSelectedIndex());}catch(Exception ignored){}
				// The form is shown non-modal, so the layer stays usable while it is open.
				devData[currDev].valDialog.setVisible(true);
				return;
			}
		}
	}


	/**
	 * Inverse of decodeColor for the seven colours; any other colour and null give 7, the "<None>"
	 * entry, which decodeColor turns back into null. Comparison is by reference.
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


	/**
	 * Integer.parseInt throws on a non-numeric XWEB or MAXJPGSIZE value, which ends init at that
	 * point.
	 */
	public void init(){
		String param;

		if((param=getParameter("XWEB"))!= null){
			xweb_model = Integer.parseInt(param);
		}

		if((param=getParameter("MAXJPGSIZE"))!= null){
			maxFileSize = Integer.parseInt(param);
		}

		if((param=getParameter("LANG"))!= null){
			myLang = param;
		}

		// Any Exception from these permission asserts is ignored and init goes on.
		try{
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
			// On a VM whose vendor string matches, makes sure the per-user deployment.properties
			// holds a -Xmx256m setting and appends one when it is absent. jpNopres records which
			// key is checked: 1 for javaplugin.jre.params when deployment.user.home is set, 0 for
			// the per-version key.
			if(System.getProperty("java.vendor").indexOf("Sun") != -1){
				int aux_var,jpNopres=1,jpDone=0;
				String jpV_str="deployment.user.home";
				String jpS_str="javaplugin.jre.params=-Xmx256m";
				String jpV_str1=System.getProperty(jpV_str);
				if(jpV_str1 == null){
					jpV_str1=System.getProperty("user.home");
					String jpR_str=System.getProperty("java.runtime.version");
					System.err.println(jpR_str);
					aux_var=jpR_str.indexOf('-');
					System.err.println(aux_var);
					if(aux_var!=-1)
						System.err.println(jpR_str.substring(0,aux_var));
					System.err.println(jpR_str.substring(0,Math.min(8,jpR_str.length())));
					
					// The key names the runtime version up to its first '-', so "1.4.2_05-b04"
					// gives "deployment.javapi.jre.1.4.2_05.args=-Xmx256m".
					if(aux_var==-1)
						jpS_str="deployment.javapi.jre."+jpR_str+".args=-Xmx256m";
					else 
						jpS_str="deployment.javapi.jre."+jpR_str.substring(0,aux_var)+".args=-Xmx256m";
					
					jpNopres=0;
				}

				// aux_var 1 means no setting found yet; reading the file clears it when a line
				// with the key also holds -Xmx.
				aux_var=1;
				// Windows needs CRLF line ends, a backslash and, for the per-version key, the
				// folder under Application Data; other systems use LF and the .java/deployment
				// folder.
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

						// Nothing found: the line is appended, jpDone records the change and
						// aux_var is cleared so the second attempt below does nothing.
						if(aux_var == 1){
							OutputStreamWriter ddW=new FileWriter(fn2,true);
							ddW.write(jpS_str, 0, jpS_str.length());
							ddW.close();
							jpDone=1;
							aux_var=0;
						}
				}catch(Exception ex){System.err.println(ex);}

				// Reached with aux_var still 1 only when reading failed, for example because the
				// file does not exist; FileWriter in append mode creates it.
				if(aux_var == 1){
					try{
						OutputStreamWriter ddW=new FileWriter(fn2,true);
						ddW.write(jpS_str, 0, jpS_str.length());
						ddW.close();
						jpDone=1;
					}catch(Exception ex){System.err.println(ex);}
				}

				// The notice is modal, so init waits here; its Ok (evmw) sets sendok to 3636, and
				// init stops before building its own interface.
				if(jpDone==1){
					waitWindow=new Dialog(mF,"Warning",true); 
					waitWindow.setBackground(blu_chiaro);
					waitWindow.setForeground(Color.black);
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

		Myself = this;

		stateLabel.setText("Starting system...");
		stateLabel.setForeground(Color.black);
		stateLabel.setFont(appFont);
		// The applet area only shows the status label in a one-cell grid.
		setLayout(gr_lo_1_1);
		setBackground(blu_chiaro);
		setForeground(Color.black);
		add(stateLabel);

		if(getParameter("CANSAVEFAST") != null)
			canSaveFast=true;
	
		// The LaJoutStartup thread runs alongside the rest of init, which goes on building the
		// alarm wait window.
		new LaJoutStartup(this).start();

		// Non-modal wait window that mouseClicked shows while a device's alarm list is being
		// fetched.
		warnWaitAlm=new Dialog(mF,"Please Wait...",false); 
		warnWaitAlm.setResizable(false);
		warnWaitAlm.setBackground(blu_scuro);
		warnWaitAlm.setBounds((d.width/2)-125,(d.height/2)-40,250,80);
		warnWaitAlm.setLayout(gr_lo_1_1);
		warnWaitAlm.add(new Label("Downloading Devices Alarms",Label.CENTER));
	}


	/**
	 * Two-colour encoding for input and state backgrounds: white 0, yellow 1, anything else, null
	 * included, 2.
	 */
	public int encodeColorR(Color colore){
		if(colore==Color.white) {return 0;}
		if(colore==Color.yellow) {return 1;}
		return 2;
	}


	/**
	 * Cache of bold Arial fonts by point size, one Font object per size; size must be 1 to 80, as
	 * it indexes ARBfonts at size-1.
	 */
	public Font getFontARB( int size )
	{
		if ( ARBfonts[ size - 1 ] == null )
			ARBfonts[ size - 1 ]=new Font( "arial", Font.BOLD, size );
		return ARBfonts[ size - 1 ];
	}


	
	/**
	 * Seven colours for indexes 0 to 6; anything else, such as index 7 "<None>" or
	 * "<Transparent>", gives null.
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


	
	public int myIHF(int[]num)
	{
		int i,res=0,mult=1;
		// Same sum as the byte version: {4, 0, 7, 9} gives 4 + 0 + 700 = 704, the last entry
		// ignored. saveAll applies it to digioBit, whose last slot is therefore never counted.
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
		/**
		 * realuid identifies the device in 3000 requests (DEVLST, CMD lines, devalarm.cgi); uid is
		 * sent in 500 requests and starts the displayed name.
		 */
		public short realuid, uid;
		/**
		 * typology fills the type choices and filters lists; nomeDisp_orig is uid padded to three
		 * digits plus the name, so uid 7 "Pump" gives "007 Pump", and it is the key the device
		 * list matches on.
		 */
		public String typology, nomeDisp_orig;
		public TextField nomeDisp;
		/**
		 * values holds the shown text "value unit" of each analog channel, rewritten by
		 * updateData; labels_orig and inputs_orig are the default names that resetOrig restores.
		 */
		public String []um=new String[MAX_ANALS],values=new String[MAX_ANALS],labels_orig=new String[MAX_ANALS],inputs_orig=new String[MAX_DIGIS];
		/**
		 * For 3000 the bit number of each input inside the 128-bit input word; for 500 the id sent
		 * in the query.
		 */
		public int[]inputsBit=new int[MAX_DIGIS];
		public boolean []inputsVal=new boolean[MAX_DIGIS];
		public int[]digioBit=new int[MAX_DIGIS];
		public boolean []digiVal=new boolean[MAX_DIGIS];
		/**
		 * Two images per output: off at 2*i, on at 2*i+1. update adds 1 to the index when digiVal
		 * of the output is true.
		 */
		public Image []digioImg=new Image[256];
		public String []digioCB_name=new String[MAX_DIGIS];
		public TextField []labels;
		public TextField []inputs;
		/**
		 * Widgets of the device form, all null until createDialog runs; resetOrig and every reader
		 * of the form need createDialog first.
		 */
		public Checkbox []inputsCB,inputsBlink,valCB,digioCB,digioReset,digioCBTypeMot;
		public CheckboxGroup[]digioCBType;
	
		/**
		 * Indexes into allCommands of the commands this device accepts; cmds_nr of them are
		 * filled.
		 */
		public byte []commands=new byte[MAX_CMDS_PER_DISP];
		public byte cmds_nr=0,digiNR=0,analNR=0,inputNR=0;
		/**
		 * has_on enables the on/off icon in device boxes; the constructor turns it off when its
		 * has_on argument is not null. The state flags are written by updateData.
		 */
		public boolean has_on=true,state_onoff=false,state_nolink=false,inAlarm=false;
		public Dialog valDialog;
		public Choice devColor,devFGColor,fsize1,fsize2,fsize3,analColor,analFGColor,stateColor,inputColor;
		public Button butPlace,butFinish;
		public Checkbox devPutname;
		/**
		 * Analog ids that the 500 query sends for each channel; parsed only when xweb_model is
		 * 500.
		 */
		int[] analogiche_index_500;
		
		/**
		 * Builds the device form once; later calls return at once, so the form keeps its widgets
		 * and the caller resets values with resetOrig. The form holds a name row, one row per
		 * analog, input and output, a colour row after each non-empty block, and Place and Finish.
		 */
		public void createDialog() // Creo il Dialog.
		{
			if (valDialog!=null)
				return;
			Color cc;
			labels=new TextField[MAX_ANALS];inputs=new TextField[MAX_DIGIS];inputsCB=new Checkbox[MAX_DIGIS];inputsBlink=new Checkbox[MAX_DIGIS];
			valCB=new Checkbox[MAX_ANALS];digioCB=new Checkbox[MAX_DIGIS]; digioReset=new Checkbox[MAX_DIGIS];digioCBType=new CheckboxGroup[MAX_DIGIS];
			digioCBTypeMot=new Checkbox[MAX_DIGIS];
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

			// In each analog row the checkbox chooses whether the channel is shown in the box and
			// the text field edits its label.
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
				// From here the section colour alternates, so the input block differs from the
				// analog block above it.
				cc=blu_chiaro;
			}
			for (int i=0;i<inputNR;i++)
			{
				Panel _a=new Panel(); _a.setBackground(cc); _a.setLayout(new GridBagLayout());
				Container aa;aa=new Panel(); aa.setLayout(fl_lo_left_0_0);
				inputsCB[i]=new Checkbox("");
				inputs[i]=new TextField(inputs_orig[i],20); inputs[i].setBackground(Color.white);inputs[i].setForeground(Color.black);
				aa.add(inputsCB[i]);aa.add(inputs[i]);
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

			// DispImage may have left the shared tracker null; it is built again here.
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
				// Icon shows the output's two images in the device box; Motion asks for a
				// rectangle on the layer. mouseClicked and place_add_device test the label text
				// "Icon" and "Motion", so these labels must stay as they are.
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
			// 38 pixels per row: rows for each output, analog and input, plus name and colour
			// rows, plus one for each non-empty output and analog block. With 2 outputs, 3 analogs
			// and no inputs that is 7*38 = 266, then 342.
			int ddd=(digiNR+analNR+inputNR+2)*38; // 38 pixel per riga
			if (digiNR>0) ddd+=38;if (analNR>0) ddd+=38;
			// The scroll pane gets the full content height, while the dialog is capped at screen
			// height minus 175, so a long form scrolls.
			sp.setSize(311, ddd); //Real dimension occupied
			if (ddd>(screenSize.height-175)) 
				ddd=screenSize.height-175;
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
		 * Parses '|'-separated lists. analogVals alternates label and unit, so "Temp|C|Press|bar"
		 * gives 2 channels; inputsName and inputsBit are parallel; digioImg gives two image names
		 * per output; digioBit alternates output name and bit number; commands lists byte ids.
		 */
		public DispData(short uid, String nome,
					   String analogVals, String digioImg, String digioBit, String inputsName, String inputsBit,	String typology,
					   String commands, short realuid,String has_on, String analogIds, String anabit)
		{
			analogiche_index_500=new int[MAX_ANALS];
			// Any non-null value turns the on/off icon off for this device.
			if (has_on!=null) this.has_on=false;
			this.typology=typology;
			this.realuid=realuid;
			this.uid=uid;
			this.nomeDisp_orig="";
			// Pads the uid to three digits: 7 gives "007", 42 gives "042", 100 and above stay as
			// they are.
			if (uid<100) nomeDisp_orig+="0";
			if (uid<10) nomeDisp_orig+="0";
			nomeDisp_orig+=uid+" "+nome;
			StringTokenizer s;
			if (analogVals!=null) // AI
			{
				s = new StringTokenizer(analogVals, "|");
				while (s.hasMoreTokens())
				{
					labels_orig[analNR]=s.nextToken();
					um[analNR]=s.nextToken();
					values[analNR]="0.00000 "+um[analNR];
					analNR++;
				}
				// This block only runs when xweb_model is 500; with the default of 3000, analogIds is
				// not read.
				if (xweb_model==500)
				{
					// Analog ids are read in order and stored by position, matching the analog
					// channels parsed above.
					int indstr=0;s = new StringTokenizer(analogIds, "|");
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
				while (s.hasMoreTokens())
				{
					inputs_orig[inputNR]=s.nextToken();
					inputsBit = sInputsBit.nextToken();
					this.inputsBit[inputNR]=Integer.parseInt(inputsBit);
					inputNR++;
				}
			}
			if (digioBit!=null && digioImg!=null) // O/Cs
			{
				s = new StringTokenizer(digioBit, "|");
				StringTokenizer sDigioImg;sDigioImg = new StringTokenizer(digioImg, "|");
				// Each pass consumes two image names and a name-bit pair; the loop ends when
				// either list runs out.
				while (sDigioImg.hasMoreTokens() && s.hasMoreTokens())
				{
					try
					{
						// Image names are resolved against the code base. An exception here is
						// logged, and the output's name and bit are still read below.
						this.digioImg[digiNR*2]=getImage(new URL (getCodeBase(),sDigioImg.nextToken()));
						this.digioImg[digiNR*2+1]=getImage(new URL (getCodeBase(),sDigioImg.nextToken()));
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
					// Byte.parseByte throws for an id above 127 or not a number.
					this.commands[cmds_nr++]=Byte.parseByte(s.nextToken());
				}
			}
		}
		
		/**
		 * Restores the form to the device's defaults: original names and labels, every checkbox
		 * cleared, every output back to Icon. Needs createDialog to have run.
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
				digioReset[i].setState(true);
			}
		}
	}


//########## Command Class: models a single command ##########
protected class Comando {
	/**
	 * cmd, rx and dv are sent in 3000 command lines as "realuid|cmd|rx|dv"; desc labels the
	 * command in windows; id_500 is sent in 500 lines.
	 */
	String cmd;		//the address
	String rx,dv;	//the descrittore
	String desc,label;	//descrizione
	short id;	//the mios cID
	String id_500;		//the id for 500 models

	/**
	 * 3000 lines read "cmd|rx|dv|desc|label", and a missing later field is logged and left null.
	 * 500 lines read "cmd|desc|id_500", and a missing field throws. The model is read here, so
	 * xweb_model must be set before commands are built.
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
	/**
	 * cDev -1 marks a global button whose devices are in globalUids; cCmd -1 marks a button with
	 * several commands in commandList; otherwise both give one device and one command. strlen is
	 * the measured pixel width of myname.
	 */
	public int cDev,cCmd, xd,yd,wd,hd, strlen;
	public String myname, code;
	public Color bgColor, textColor;
	/**
	 * Holds devData indexes, taken from globalIndexes by mouseClicked and global_place.
	 */
	public short globalUids[]=new short[MAX_DISPOSITIVOS];
	public short globalNR=0;
	public int   commandList[]=new int [MAX_CMDS];
	public int   commandNR=0;

	// font size and show_lcd
	public int fontSize=9, show_lcd=0;

	/**
	 * Keeps the passed arrays themselves, not copies; every caller shown passes freshly made
	 * arrays.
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


//########## Text class: a text that is displayed ##########
protected class DescText {
	/**
	 * (xd, yd) is the text baseline; len starts as 7 pixels per character until update measures
	 * it, and the hit test spans yd-size to yd vertically.
	 */
	public int xd,yd,size,len;
	public Font myFont;
	public String text;
	public Color color;
	/**
	 * The choice indexes the text was built from; saveAll writes them and EDITMI selects them
	 * again in the text dialog.
	 */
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

	// Empty text becomes "(empty)" so the item still has width and can be clicked.
	if (txt.equals("")) txt="(empty)";
	this.text=txt;
	this.len=txt.length()*7;
	this.color=mColor;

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

	// Index 0 gives 10 points and index 16 gives 42, matching the text size choice.
	this.size=10+(fonts*2);

	// Font index 1 with attribute 1 uses the cached bold Arial instead of a new Font.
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
	/**
	 * (xd, yd) is the top-left corner; wd and hd are the drawn size, which may differ from the
	 * picture's own size.
	 */
	public int xd,yd,wd,hd;
	public String imageName;
	public Image myImage;
	public float proportion;

	/**
	 * Loads the image from /Datashow/Layout/images/ on the code base and waits for it; wd and hd
	 * both 0 mean the picture's own size.
	 */
	public DispImage (int cx, int cy,int wd,int hd, String imgname) {
	this.xd=cx;
	this.yd=cy;
	this.wd=wd;
	this.hd=hd;
	this.imageName=imgname;
	// Replaces the applet's shared tracker with a new one and sets it to null after loading, which
	// is why other code rebuilds the tracker when it finds null.
	tracker=new MediaTracker(mF);
	try {
		this.myImage=getImage(new URL(getCodeBase(),"/Datashow/Layout/images/"+this.imageName));
		tracker.addImage(this.myImage,0);
		tracker.waitForAll();
		if (this.wd==0 && this.hd==0) {
			this.wd=this.myImage.getWidth(null);
			this.hd=this.myImage.getHeight(null);
		}
	}catch (Exception e) {System.err.println("eek loading image");}
	tracker=null;
	// Width over height, used by PROP-YES; a height of 0 gives an infinite or NaN float, not an
	// exception.
	this.proportion=(float)this.wd/this.hd;
	}
}


//########## Device class: holds all the info to display the selected device ##########
protected class Dispositivo {
	/**
	 * A device box on a layer: (xd, yd) top-left, wd set by update's measuring, hd computed by the
	 * caller from font sizes and rows; cDev indexes devData.
	 */
	public int xd,yd,wd,hd,cDev,labeld_dim;
	public int fsize1,fsize2,fsize3;
	public int labels_nr,inputs_nr,images_nr;
	public String labeld;
	/**
	 * labels, labels_dim and values_pos are parallel: the k-th shown label, its measured column
	 * width, and the analog channel whose value goes under it.
	 */
	public Vector labels;
	public Vector labels_dim;
	public Vector images_pos;
	public Vector inputs;
	public Vector inputs_pos;
	public boolean inputs_blink[];
	public Vector values_pos;
	/**
	 * orig_colord keeps the background chosen in the form; saveAll and EDITMI read it.
	 */
	public Color colord, fgcolord,analcolor,analfgcolor,orig_colord,inputcolor,statecolor;


	/**
	 * Copies the first label_nr, images_nr and input_nr entries of the arrays; inputs_blink is
	 * kept by reference and replaces the array made at the start.
	 */
	public Dispositivo(String label,int xd,int yd,int wd,int hd,Color bgcolor,String[] label_vec,int label_nr,int images_nr,Color fgcolor,int d,int[] valPos,int[] imgPos,int input_nr,String[] input_vec,int[] input_pos,Color v1,Color v2,Color v3,Color v4,int size1,int size2,int size3,boolean inputs_blink[]) {
		labels=new Vector (1,1);
		labels_dim=new Vector(1,1);
		inputs=new Vector(1,1);
		inputs_pos=new Vector(1,1);
		this.inputs_blink=new boolean[MAX_DIGIS];
		values_pos=new Vector(1,1);
		images_pos=new Vector(1,1);

		this.fsize1=size1;
		this.fsize2=size2;
		this.fsize3=size3;

		this.cDev=d;
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.labeld=label;
		this.colord=bgcolor;
		this.orig_colord=this.colord;
		this.fgcolord=fgcolor;
		this.images_nr=images_nr;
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


    /**
     * Border drawn around an area that belongs to output cBit of device cDev; in run mode the
     * border gets moving dashes while that output is on.
     */
    protected class DispRect {
        /*
         * Displayed rectangle differs from simple rectangle because it is
         * associated to a digital value.
         */

        public int cDev;
        /**
         * Output number of the device; update reads devData[cDev].digiVal[cBit].
         */
        public int cBit;
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public Color fgColor;
        public Color bgColor;
        /**
         * thick is the border width in pixels, drawn outside the area; phase is the dash offset
         * that update moves on every paint.
         */
        public byte thick;
        public byte phase = 0;

        public DispRect(int xd, int yd, int wd, int hd, int cDev,
                        int cBit, Color bgColor, Color fgColor, byte thick) {

            this.xd = xd;
            this.yd = yd;
            this.wd = wd;
            this.hd = hd;
            this.cDev = cDev;
            this.cBit = cBit;
            this.fgColor = fgColor;
            this.bgColor = bgColor;
            this.thick = thick;
        }

    } // end of disprect


    /**
     * Background rectangle with no device link.
     */
    protected class SimpleRect {
        /*
         * Represents a rectangle only drawn as background.
         */

        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public Color bgColor;
        /**
         * A null bgColor draws a black outline; hasShadow adds dark gray outlines widened toward
         * the lower right.
         */
        public boolean hasShadow;

        public SimpleRect(int xd, int yd, int wd, int hd, Color bgColor,
                          boolean hasShadow) {

            this.xd = xd;
            this.yd = yd;
            this.wd = wd;
            this.hd = hd;
            this.bgColor = bgColor;
            this.hasShadow = hasShadow;
        }

    } // EndOfSimpleRect


    /**
     * Clickable area that switches to layer pIdx.
     */
    protected class SensibleArea {

        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int pIdx;
        /**
         * A null colour draws a gray outline instead of a fill.
         */
        public Color color;
        public boolean inAlarm = false;

        public SensibleArea(int xd, int yd, int wd, int hd, int pIdx,
                            Color color) {

            this.xd = xd;
            this.yd = yd;
            this.wd = wd;
            this.hd = hd;
            this.pIdx = pIdx; // destination piano
            this.color = color;
        }

    }


    /**
     * One layer frame. It keeps its elements in Vectors whose _nr counts include null slots, draws
     * them through update, and turns mouse events and menu actions into changes of its elements
     * and of the applet's shared mode flags.
     */
    protected class Piano extends Frame implements MouseMotionListener, MouseListener, ActionListener, WindowListener, ItemListener {

    /**
     * setRT(true) recomputes it: true only when some device box has a blinking input.
     */
    public boolean needsFastRefresh = true;
    public Color gridColor = Color.lightGray;
    public boolean hasGrid = false;
    private CheckboxMenuItem grid;
    private Dialog gridWindow;
    private Choice globalDeviceType;
    private Dialog warnPlaceCom;
    /**
     * Each *_nr counts the slots used, null ones included. New elements fill the first null slot
     * or are inserted at index _nr, and deletion stores null, so slot numbers stay stable.
     */
    int disprect_nr = 0;
    public Vector disprect = new Vector(1, 1);
    int simplerect_nr = 0;
    public Vector simplerect = new Vector(1, 1);
    int senses_nr = 0;
    public Vector senses = new Vector(1, 1);
    int ctexts_nr = 0;
    public Vector ctexts = new Vector(1, 1);
    int device_nr = 0;
    public Vector devices = new Vector(1, 1);
    int dispcmd_nr = 0;
    public Vector dispcmd = new Vector(1, 1);
    int dispimage_nr = 0;
    public Vector dispimage = new Vector(1, 1);
    private MenuBar mb = new MenuBar();
    private Menu tool_menu = new Menu("Insert");
    private Menu winMenu = new Menu("Windows");
    private Menu layer_menu = new Menu("Layers");
    private Menu fileMenu = new Menu("File");
    private Menu imagesMenu = new Menu("Images");
    private Menu runtimeMenu = new Menu("Layout");
    private Menu digital_inputs = new Menu("Digital Input");
    private MenuItem winMain;
    boolean inserting_small_image = false;
    /**
     * Set to 1 when an image is chosen while the new layer dialog is open.
     */
    int choosenImg = 0;
    /**
     * This layer's slot in owner.pianos.
     */
    private int myIndex = 0;
    /**
     * devices slot that update measures while doDeviceMetrics is set; doDeviceMetricsAll moves it
     * through every device, one per paint.
     */
    public int adding_device_which = 0;
    /**
     * Set when a right click hits an element or when a new element starts following the pointer;
     * mouseMoved clears it on every move, and a left click with it clear brings the device form
     * forward.
     */
    public boolean firstDTdrag = false;
    /**
     * Asks update to measure button labels and texts before drawing; it is cleared after
     * measuring.
     */
    boolean doFontMetrics = false;
    boolean doDeviceMetrics = false;
    boolean doDeviceMetricsAll = false;
    /**
     * Request body of a 500 command send, "ACTION=7" followed by one line per device and command.
     */
    public String stringa_500 = "";
    int sendingBool = 0;
    int saving_all = 0;
    private int deleting_image = 0;
    private int dnload_image = 0;
    int countimages = 0;
    /**
     * Number of checkboxes in the current command window; loops over cmdCB stop here.
     */
    public int total_cmd = 0;
    /**
     * Offset from the pointer to the dragged element's corner, taken at the first move of a drag
     * so the element does not jump to the pointer.
     */
    private int mod_x = 0;
    private int mod_y = 0;
    /**
     * True until the first mouseMoved of a drag sets mod_x and mod_y; a drop before any move
     * leaves the position unchanged.
     */
    private boolean firstdragging = false;
    /**
     * Kind of element under the last right click or being moved: 1 device, 2 text, 3 sensible
     * area, 4 Motion rectangle, 5 command button, 6 simple rectangle, 7 image, 0 none. MOVEMI,
     * DELETEMI, EDITMI and CONF-YES switch on it.
     */
    int onWhat = 0;
    final LaJout owner;
	public Dialog codeDialog;
	public TextField codeValue;
	public Choice gridColorCh;
	public int hd,wd;
	private Dialog imgloader;
	List flist;
	Dialog ctextWindow;
	
	//sfondo!!!
	Image mybgimage;
	/**
	 * Name of the background image, written in the PIANO record; lrimage clears it together with
	 * the image.
	 */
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
	private MenuItem addSensArea;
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
	Color myBgcolor;
	String pianoName;
	/**
	 * Off-screen image and its Graphics; both are set to null when the layer is hidden, and update
	 * makes them again.
	 */
	public Image buffer;
	public Graphics gg;
	Frame tempBack;
	public Dialog nospaceWin;
	Piano loader;
	private TextField newLayerText;
	private Dialog newLayerName;
	private Dialog newLayout;
    /**
     * padre, layout, applet, laJout and owner all hold the same applet object.
     */
    LaJout padre;
    LaJout layout, applet, laJout;

    /**
     * Grid toggle: turning the grid on first opens the modal grid colour dialog.
     */
    public void itemStateChanged(ItemEvent ie) {
      if (ie.getSource() == grid) {
        if (this.hasGrid == false)
          gridWindow.setVisible(true);
        this.hasGrid = !this.hasGrid;
        this.repaint();
      } else if (ie.getItemSelectable() == globalDeviceType) {
        GridBagConstraints gbc = new GridBagConstraints();
        // The old chooser is disposed first, so picking "---" just closes it and builds nothing.
        owner.globalChooser.dispose();
        if (!globalDeviceType.getSelectedItem().equals("---")) {
          owner.globalNumber = 0;
          // globalNumber counts the checkboxes built below and restarts at 0 for each new chooser.
          for(int i = 0; i < MAX_DISPOSITIVOS; i++)
            owner.globalChecked[i] = null;
          // The new chooser belongs to this layer frame, so it stays over it.
          owner.globalChooser = new Dialog(this, "Devices", false);
          owner.globalChooser.setLayout(new GridBagLayout());
          ScrollPane choo_scroll = new ScrollPane();
          Panel choo_panel = new Panel();
          choo_panel.setLayout(owner.gr_lo_0_1);
          owner.globalChooser.setBackground(owner.blu_chiaro);
          owner.globalChooser.setForeground(Color.black);
          for (int i = 0; i < owner.devDatanr; i++)
            if (((owner.devData[i].typology != null) && (owner.devData[i].typology
                    .equals(globalDeviceType.getSelectedItem())))
                    || (globalDeviceType.getSelectedItem().equals("All"))) {
                // New global button: every device of the type is offered, unchecked.
                if (owner.showingAllDevList) {
                  owner.globalChecked[owner.globalNumber] = new Checkbox(
                          owner.devData[i].nomeDisp_orig);
                  owner.globalChecked[owner.globalNumber].setForeground(Color.black);
                  choo_panel.add(owner.globalChecked[owner.globalNumber]);
                  owner.globalIndexes[owner.globalNumber] = i;
                  owner.globalNumber = owner.globalNumber + 1;
                } else {
                  boolean good = true;
                  // Editing a layer button: a device qualifies when it has the button's single
                  // command or every command of its list. With list {3, 8}, a device with {3, 5,
                  // 8} qualifies and one with {3} does not. The button's present devices start
                  // checked.
                  if (owner.ditype == 0) { // if it's global selecting for
                          // dispcmd number "drawing_cmd_which"
                    if (((DispCmd) dispcmd.elementAt(owner.drawing_cmd_which)).cCmd != -1) {
                      good = false;
                      for (int j = 0; j < owner.devData[i].cmds_nr; j++)
                        if (((DispCmd) dispcmd
                                .elementAt(owner.drawing_cmd_which)).cCmd == owner.devData[i].commands[j])
                          good = true;
                    } else
                      for (int j = 0; j < ((DispCmd) dispcmd
                              .elementAt(owner.drawing_cmd_which)).commandNR; j++) {
                        boolean search_result = false;
                        for (int k = 0; k < owner.devData[i].cmds_nr; k++)
                          if (((DispCmd) dispcmd.elementAt(owner.drawing_cmd_which)).commandList[j] == owner.devData[i].commands[k])
                            search_result = true;
                        good &= search_result;
                      }
                    if (good == true) {
                      owner.globalChecked[owner.globalNumber] = new Checkbox(
                              owner.devData[i].nomeDisp_orig);
                      owner.globalChecked[owner.globalNumber].setForeground(Color.black);
                      for (int j = 0; j < ((DispCmd) dispcmd
                              .elementAt(owner.drawing_cmd_which)).globalNR; j++)
                        if (((DispCmd) dispcmd.elementAt(owner.drawing_cmd_which)).globalUids[j] == i)
                          owner.globalChecked[owner.globalNumber].setState(true);
                      choo_panel.add(owner.globalChecked[owner.globalNumber]);
                      owner.globalIndexes[owner.globalNumber] = i;
                      owner.globalNumber = owner.globalNumber + 1;
                    }
                  } else { // if it's global selecting for
                          // digital input command number "ditype"
                    if (owner.dicmds[owner.ditype - 1].cCmd != -1) {
                      // Same test for a digital input contact, whose command is in
                      // dicmds[ditype-1].
                      good = false;
                      for (int j = 0; j < owner.devData[i].cmds_nr; j++)
                        if (owner.dicmds[owner.ditype - 1].cCmd == owner.devData[i].commands[j])
                          good = true;
                    } else
                      for (int j = 0; j < owner.dicmds[owner.ditype - 1].commandNR; j++) {
                        boolean search_result = false;
                        for (int k = 0; k < owner.devData[i].cmds_nr; k++)
                          if (owner.dicmds[owner.ditype - 1].commandList[j] == owner.devData[i].commands[k])
                            search_result = true;
                        good &= search_result;
                      }
                    if (good == true) {
                      owner.globalChecked[owner.globalNumber] = new Checkbox(
                              owner.devData[i].nomeDisp_orig);
                      owner.globalChecked[owner.globalNumber].setForeground(Color.black);
                      for (int j = 0; j < owner.dicmds[owner.ditype - 1].globalNR; j++)
                        if (owner.dicmds[owner.ditype - 1].globalUids[j] == i)
                          owner.globalChecked[owner.globalNumber].setState(true);
                      choo_panel.add(owner.globalChecked[owner.globalNumber]);
                      owner.globalIndexes[owner.globalNumber] = i;
                      owner.globalNumber = owner.globalNumber + 1;
                    }
                  }
                }
              }
          choo_scroll.add(choo_panel);
          gbc.gridx = 0;
          gbc.gridy = 0;
          gbc.gridwidth = 1;
          gbc.gridheight = 1;
          gbc.fill = GridBagConstraints.BOTH;
          gbc.anchor = GridBagConstraints.CENTER;
          gbc.weightx = 1.0;
          gbc.weighty = 1.0;
          owner.globalChooser.add(choo_scroll, gbc);
          Panel choo_panelc = new Panel();
          choo_panelc.setLayout(new GridLayout(2, 2, 2, 2));
          Button select_all = new Button("Select All");
          select_all.setForeground(Color.black);
          select_all.addActionListener(this);
          select_all.setActionCommand("gl_sall");
          choo_panelc.add(select_all);
          Button deselect_all = new Button("Deselect All");
          deselect_all.setForeground(Color.black);
          deselect_all.addActionListener(this);
          deselect_all.setActionCommand("gl_dall");
          choo_panelc.add(deselect_all);
          Button choo_next = new Button("Continue");
          choo_next.addActionListener(this);
          choo_next.setActionCommand("global_place");
          choo_next.setForeground(Color.black);
          choo_panelc.add(choo_next);
          Button choo_close = new Button("Close");
          choo_close.addActionListener(this);
          choo_close.setActionCommand("choo_close");
          choo_close.setForeground(Color.black);
          choo_panelc.add(choo_close);
          gbc.gridy = 1;
          gbc.fill = GridBagConstraints.NONE;
          gbc.weighty = 0.0;
          owner.globalChooser.add(choo_panelc, gbc);
          // Fixed place near the top left of the screen, 280 by 400 pixels.
          owner.globalChooser.setBounds(0, 60, 280, 400);
          owner.globalChooser.setVisible(true);
        }
      } else if (ie.getItemSelectable() == owner.cmdDimension) {
        // Each size picks a font that fits it: sizes 0 to 4 select font indexes 0, 2, 5, 9 and 16,
        // that is 8, 12, 18, 26 and 40 points.
        switch (((Choice) ie.getItemSelectable()).getSelectedIndex()) {
          case 0:
            owner.cmdFsize.select(0);
            break;
          case 1:
            owner.cmdFsize.select(2);
            break;
          case 2:
            owner.cmdFsize.select(5);
            break;
          case 3:
            owner.cmdFsize.select(9);
            break;
          case 4:
            owner.cmdFsize.select(16);
            break;
        }
      } else if (ie.getItemSelectable() == owner.cmdDimension2) {
        switch (((Choice) ie.getItemSelectable()).getSelectedIndex()) {
          case 0:
            owner.cmdFsize.select(0);
            break;
          case 1:
            owner.cmdFsize.select(2);
            break;
          case 2:
            owner.cmdFsize.select(5);
            break;
          case 3:
            owner.cmdFsize.select(9);
            break;
          case 4:
            owner.cmdFsize.select(16);
            break;
        }
      } else { // select command checkbox for drawing
        // A command checkbox changed: the suggested button name becomes empty for none, the
        // command's description for one, or "Multiple command".
        int which = 0;
        int command = 0;
        for (int i = 0; i < total_cmd; i++)
          if (owner.cmdCB[i].getState() == true) {
            which++;
            command = i;
          }
        if (which == 0)
          owner.cmdName.setText("");
        else if (which == 1)
          owner.cmdName.setText(owner.cmdCB[command].getLabel());
        else
          owner.cmdName.setText("Multiple command");
      }
    }


    /**
     * Renames layer index in this layer's window menu. The menu has no entries for deleted layers,
     * so the position is index minus the null slots before it: index 3 with layer 1 deleted is
     * position 2. The action command keeps the slot number 3.
     */
    public void changeWinMenu(String nome, int index) {
      int orig = index;
      for (int j = 0; j < orig; j++)
        if ((Piano) owner.pianos.elementAt(j) == null)
          index--;
      winMenu.remove(index);
      winMain = new MenuItem(nome);
      winMain.setActionCommand("JW" + orig);
      winMain.addActionListener(this);
      winMenu.insert(winMain, index);
    }


    /**
     * Only stores the applet; init builds the frame.
     */
    public Piano(LaJout owner) {
      this.owner = owner;
      padre = layout = applet = laJout = owner;
    }


    public void mouseEntered(MouseEvent mouseevent) {
    }


    public void mouseExited(MouseEvent mouseevent) {
    }


    public void warnPlaceComCreate() {
      // Built once, modal, on its own frame; PC2OK and PC2EX answer it.
      if (warnPlaceCom == null) {
        warnPlaceCom = new Dialog(new Frame(), "Warning", true);
        warnPlaceCom.setBounds(owner.screenX / 2 - 150, owner.screenY / 2 - 50, 300, 100);
        Panel save = new Panel();
        save.setForeground(Color.black);
        save.add(new Label("Warning, Multiple commands will be sent!"));
        warnPlaceCom.add(save);
        Panel save_p = new Panel();
        Button save_ok = new Button("Ok");
        save_ok.setForeground(Color.black);
        save_ok.addActionListener(this);
        save_ok.setActionCommand("PC2OK");
        save_p.add(save_ok);
        Button save_exit = new Button("Cancel");
        save_exit.setForeground(Color.black);
        save_exit.addActionListener(this);
        save_exit.setActionCommand("PC2EX");
        save_p.add(save_exit);
        warnPlaceCom.add(save_p);
        warnPlaceCom.setLayout(owner.gr_lo_2_1);
        warnPlaceCom.setBackground(owner.blu_chiaro);
        warnPlaceCom.setForeground(Color.white);
      }
    }


    /**
     * The "Place Command" dialog with the n commands of ids: a device's own commands (mouseClicked),
     * the global commands and the digital input setup.
     */
    public void cmdWindowCreate(int[] ids, int n) {
      // Opens the "Place Command" window: cmdCB[i] shows command ids[i], and cboxes_id[i] keeps
      // that id.
      owner.cmdWindow = new Dialog(this, "Place Command", false);
      owner.cmdWindow.setResizable(false);
      owner.cmdWindow.setBackground(owner.blu_scuro);
      total_cmd = 0;
      for (int i = 0; i < n; i++) {
        owner.cmdCB[i] = new Checkbox(owner.allCommands[ids[i]].desc, false);
        owner.cboxes_id[i] = ids[i];
        owner.cmdWindow.add(owner.cmdCB[i]);
        owner.cmdCB[i].addItemListener(this);
        total_cmd++;
      }
      Container pnl = new Panel();
      pnl.setLayout(owner.fl_lo_left_0_0);
      pnl.add(owner.cmdPutnameCB);
      owner.cmdName.setText("");
      pnl.add(owner.cmdName);
      owner.cmdWindow.add(pnl);
      pnl = new Panel();
      pnl.add(new Label("BG/TXT/SZ:"));
      pnl.add(owner.cmdBgColor);
      pnl.add(owner.cmdTextColor);
      pnl.add(owner.cmdFsize);
      pnl.setLayout(owner.gr_lo_1_3);
      owner.cmdWindow.add(pnl);
      pnl = new Panel();
      Container pnl2 = new Panel();
      pnl2.setLayout(owner.fl_lo_left);
      pnl2.add(new Label("Dim:"));
      pnl2.add(owner.cmdDimension);
      // Removed before it is added, so rebuilding the window does not register this layer twice;
      // removing a listener that is not registered does nothing.
      owner.cmdDimension.removeItemListener(this);
      owner.cmdDimension.addItemListener(this);
      pnl.add(pnl2);
      pnl2 = new Panel();
      pnl2.setLayout(owner.fl_lo_left);
      pnl2.add(owner.cmdCode);
      pnl2.add(owner.cmdCodeVal);
      pnl.setLayout(owner.gr_lo_1_2);
      pnl.add(pnl2);
      owner.cmdWindow.add(pnl);
      // The LCD option exists only for 500 buttons placed on a layer.
      if (owner.xweb_model == 500 && owner.ditype == 0)
        owner.cmdWindow.add(owner.cmdLCD);
      pnl = new Panel();
      Button oknow = new Button("Place");
      oknow.setActionCommand("PlaceCom");
      oknow.addActionListener(this);
      pnl.add(oknow);
      oknow = new Button("Exit");
      oknow.setActionCommand("ExitBut");
      oknow.addActionListener(this);
      pnl.add(oknow);
      pnl.setLayout(owner.gr_lo_1_2);
      owner.cmdWindow.add(pnl);
      owner.cmdWindow.setLayout(owner.gr_lo_0_1);
      // 29 pixels per row for n commands plus three rows: n 4 gives a window 203 high, centred.
      owner.cmdWindow.setBounds(owner.screenX / 2 - 145, owner.screenY / 2 - 29 * (n + 3) / 2, 290, 29 * (n + 3));
      owner.cmdWindow.setVisible(true);
    }


    /**
     * Opens the device chooser of every type over the devices of the global button at
     * drawing_cmd_which (ditype 0) or of the digital input ditype, its own devices checked.
     */
    public void globalChooserEdit() {
      // The filtered device list for editing needs showingAllDevList false. Choice.select does not
      // fire item events, so the handler is called directly.
      owner.showingAllDevList = false;
      globalDeviceType.select("All");
      itemStateChanged(new ItemEvent(globalDeviceType, ItemEvent.ITEM_STATE_CHANGED, "All", ItemEvent.SELECTED));
      globalWindow.setVisible(true);
    }


	
		/**
		 * Drops every sensible area that leads to the deleted layer, then removes that layer's
		 * menu entry.
		 */
		public void removeWinMenu(int del) {
			int orig = del;
			for(int i=0;i<senses_nr;i++) {
				if((SensibleArea) senses.elementAt(i)!=null)
					if(((SensibleArea) senses.elementAt(i)).pIdx==del) 
						senses.setElementAt(null,i);
			}
			// the menu position skips the removed (null) layers before it
			for(int i=0;i<orig;i++)
				if((Piano) owner.pianos.elementAt(i)==null)
					del--;
			// The position skips deleted layers the same way changeWinMenu does.
			winMenu.remove(del);
		}


		/**
		 * Modal list of image names, filled from the applet's list of server images without
		 * duplicates, with Ok and Cancel.
		 */
		public void createImageLoader() {
			Container obj_lay_buttons;
			Button ok_limg,canc_limg;		

			flist = new List(12);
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


		/**
		 * Run mode disables editing menus and Start, enables Stop, and sets needsFastRefresh when
		 * some device box blinks an input; stopping re-enables the editing menus.
		 */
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
		 * Adds the name only when the list does not hold it yet, so loading the same image name
		 * twice gives one entry.
		 */
		public void addImageIL(String name) {

			boolean canadd=true;
	    		int a,b=flist.getItemCount();
			for(a=0;a<b;a++) 
		  		if(flist.getItem(a).equals(name)) canadd=false;
			
			if(canadd) flist.add(name);
		}


		/**
		 * Built once: a modal code entry whose echo character hides the typed code. Enter in the
		 * field fires an action event whose source is codeValue, which the send handler treats
		 * like c-ok.
		 */
		public void codeDialogCreate() {
	    		if (codeDialog == null) {
				Panel p;
				Button b;
            	    		codeDialog = new Dialog(owner.mF,"Insert Code",true);
			    	
			    	codeValue = new TextField(3);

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
			    	codeValue.addActionListener(this);
	    		}
	    }


      /**
       * Sets the layer's slot, colour, background image and bounds. Unless justRT, it builds the
       * text, rectangle, sensible area, image, grid and new layer dialogs, the popups and the
       * editing menus, then the run menu, the window menu and the confirmation dialogs; the frame
       * is shown only when dovevidere is true.
       */
      public void init(String a_pianoName, Color a_bgcolor, int pianoSPX, int pianoSPY,
                       int wd1, int hd1, Image bgImage, String bgImageName, boolean dovevidere, int pianonumber) {


         myIndex = pianonumber;
         myBgcolor = a_bgcolor;
         mybgimage = bgImage;
         mybgimageName = bgImageName;
         setBounds(pianoSPX, pianoSPY, wd1, hd1);

         hd = hd1;
         wd = wd1;
         setResizable(false);
         addMouseMotionListener(this);
         addMouseListener(this);

         pianoName = a_pianoName;
         // An empty name becomes "Untitled" plus the slot number.
         if (pianoName.equals(""))
            pianoName = "Untitled " + myIndex;
         if ((myIndex == owner.mainLayer) && (!owner.isGlobal))
            setTitle(pianoName + " (Main)");
         else
            setTitle(pianoName);

         if (!owner.justRT) // If RT prohibito
         {
            // Inizializzo WINDOWS
            // Finestra di dialogo testo
            ctextWindow = new Dialog(this, true);
            ctextTF = new TextField();
            ctextFont = new Choice();
            ctextAttr = new Choice();
            ctextDim = new Choice();
            ctextCol = new Choice();

            rectWindow = new Dialog(this, "Rectangle", true);
            rectBgColor = new Choice();
            rectShadow = new Checkbox("Shadow Effect", false);

            // Finestra di dialogo sensibleArea
            sensaWindow = new Dialog(this, true);
            sensaColor = new Choice();

            globalWindow = new Dialog(this, "Globals", false);
            helperMenu = new PopupMenu();
            // One MenuItem can be in one menu only, so each popup gets its own Move, Edit and
            // Delete items, all with the same commands.
            moveMI = new MenuItem("Move");
            moveMI.setActionCommand("MOVEMI");
            moveMI.addActionListener(this);
            helperMenu.add(moveMI);
            editMI = new MenuItem("Edit");
            editMI.setActionCommand("EDITMI");
            editMI.addActionListener(this);
            helperMenu.add(editMI);
            deleteMI = new MenuItem("Delete");
            deleteMI.setActionCommand("DELETEMI");
            deleteMI.addActionListener(this);
            helperMenu.add(deleteMI);
            // A PopupMenu can be shown only over a component it was added to, so each popup is
            // added to this frame.
            add(helperMenu);
            // Menu piccolisso
            helperMenuSmall = new PopupMenu();
            moveMI = new MenuItem("Move");
            moveMI.setActionCommand("MOVEMI");
            moveMI.addActionListener(this);
            helperMenuSmall.add(moveMI);
            deleteMI = new MenuItem("Delete");
            deleteMI.setActionCommand("DELETEMI");
            deleteMI.addActionListener(this);
            helperMenuSmall.add(deleteMI);
            add(helperMenuSmall);
            // menuContextImage
            helperMenuExt = new PopupMenu();
            moveMI = new MenuItem("Move");
            moveMI.setActionCommand("MOVEMI");
            moveMI.addActionListener(this);
            helperMenuExt.add(moveMI);
            editMI = new MenuItem("Edit");
            editMI.setActionCommand("EDITMI");
            editMI.addActionListener(this);
            helperMenuExt.add(editMI);
            editListMI = new MenuItem("Edit List");
            editListMI.setActionCommand("ELISTMI");
            editListMI.addActionListener(this);
            helperMenuExt.add(editListMI);
            deleteMI = new MenuItem("Delete");
            deleteMI.setActionCommand("DELETEMI");
            deleteMI.addActionListener(this);
            helperMenuExt.add(deleteMI);
            add(helperMenuExt);

            // Finestra dei colori sensibleArea
            sensaWindow.setTitle("Sensible Area Color Selection");
            sensaWindow.setLayout(owner.gr_lo_0_1);
            sensaWindow.setBounds(100, 100, 200, 120);

            Container temp2 = new Panel();
            sensaColor.setForeground(Color.black);
            sensaColor.add("White");
            sensaColor.add("Blue");
            sensaColor.add("Yellow");
            sensaColor.add("Red");
            sensaColor.add("Pink");
            sensaColor.add("Green");
            sensaColor.add("Black");
            // Index 7 gives null in decodeColor, which draws a gray outline only.
            sensaColor.add("<Transparent>");
            sensaColor.select(7);
            temp2.add(sensaColor);
            sensaWindow.add(temp2);

            Container temp3 = new Panel();
            Button tbottoneok = new Button("Ok");
            tbottoneok.setActionCommand("okaddsens");
            tbottoneok.addActionListener(this);
            temp3.add(tbottoneok);

            Button tbottone = new Button("Cancel");
            tbottone.setActionCommand("caddsens");
            tbottone.addActionListener(this);
            temp3.add(tbottone);
            sensaWindow.add(temp3);

            //*** RECT
            rectBgColor.setForeground(Color.black);
            rectBgColor.add("White");
            rectBgColor.add("Blue");
            rectBgColor.add("Yellow");
            rectBgColor.add("Red");
            rectBgColor.add("Pink");
            rectBgColor.add("Green");
            rectBgColor.add("Black");
            rectBgColor.add("Gray");
            rectBgColor.add("Dk.Gray");
            rectBgColor.add("<none>");
            rectWindow.setLayout(owner.gr_lo_0_1);
            rectWindow.setBackground(owner.blu_chiaro);

            Container bgrc1 = new Panel();
            bgrc1.add(new Label("BG Color:"));
            bgrc1.add(rectBgColor);
            rectWindow.add(bgrc1);

            Container trc1 = new Panel();
            trc1.add(rectShadow);
            rectWindow.add(trc1);

            Container trc3 = new Panel();
            Button trbottoneok = new Button("Ok");
            trbottoneok.setActionCommand("okaddrect");
            trbottoneok.addActionListener(this);
            trc3.add(trbottoneok);

            Button trbottone = new Button("Cancel");
            trbottone.setActionCommand("caddrect");
            trbottone.addActionListener(this);
            trc3.add(trbottone);
            rectWindow.add(trc3);
            rectWindow.setBounds(owner.screenX / 2 - 90, owner.screenY / 2 - 80, 180, 160);


            // Final Rect

            // Finestra di dialogo text
            ctextWindow.setTitle("Text Insertion");
            ctextWindow.setLayout(owner.gr_lo_0_1);
            ctextWindow.add(ctextTF);
            ctextWindow.setBounds(100, 100, 310, 160);

            Container temp = new Panel();
            ctextFont.add("Arial");
            ctextFont.add("Courier");
            ctextFont.add("Helvetica");
            temp.add(ctextFont);

            ctextAttr.add("Plain");
            ctextAttr.add("Bold");
            ctextAttr.add("Italic");
            temp.add(ctextAttr);

            ctextDim.add("10");
            ctextDim.add("12");
            ctextDim.add("14");
            ctextDim.add("16");
            ctextDim.add("18");
            ctextDim.add("20");
            ctextDim.add("22");
            ctextDim.add("24");
            ctextDim.add("26");
            ctextDim.add("28");
            ctextDim.add("30");
            ctextDim.add("32");
            ctextDim.add("34");
            ctextDim.add("36");
            ctextDim.add("38");
            ctextDim.add("40");
            ctextDim.add("42");
            temp.add(ctextDim);

            ctextCol.setForeground(Color.black);
            ctextCol.add("White");
            ctextCol.add("Blue");
            ctextCol.add("Yellow");
            ctextCol.add("Red");
            ctextCol.add("Pink");
            ctextCol.add("Green");
            ctextCol.add("Black");
            temp.add(ctextCol);
            ctextWindow.add(temp);

            Container temp3a = new Panel();
            Button cbottoneok = new Button("Ok");
            cbottoneok.setActionCommand("okinstext");
            cbottoneok.addActionListener(this);
            temp3a.add(cbottoneok);

            Button cbottone = new Button("Cancel");
            cbottone.setActionCommand("cinstext");
            cbottone.addActionListener(this);
            temp3a.add(cbottone);
            ctextWindow.add(temp3a);
            // Final ctext

            // Finestra x lista layer
            if (owner.pianos_number == 0) {

               owner.pianiListWin = new Dialog(owner.mF, true);
               owner.pianiListWin.setSize(180, 400);
               owner.pianiListWin.setTitle("Layers...");
               owner.pianiListWin.setLayout(new GridBagLayout());
               GridBagConstraints constraints = new GridBagConstraints();

               owner.pianiListSP = new ScrollPane();
               owner.pianiList = new Panel();
               owner.pianiList.setLayout(owner.gr_lo_10_1);
               owner.pianiListSP.add(owner.pianiList);


               // Pannello di controllo layer
               Button layerSel = new Button("Proceed");
               layerSel.setActionCommand("procpl");
               layerSel.addActionListener(this);

               constraints.gridx = 0;
               constraints.gridy = 0;
               constraints.gridwidth = 1;
               constraints.gridheight = 1;
               constraints.fill = GridBagConstraints.NONE;
               constraints.anchor = GridBagConstraints.CENTER;
               constraints.weightx = 0.5;
               constraints.weighty = 0.0;
               owner.pianiListWin.add(layerSel, constraints);

               Button layerRM = new Button("Cancel");
               layerRM.setActionCommand("cancpl");
               layerRM.addActionListener(this);
               constraints.gridx = 1;
               constraints.gridy = 0;
               constraints.gridwidth = 1;
               constraints.gridheight = 1;
               constraints.fill = GridBagConstraints.NONE;
               constraints.anchor = GridBagConstraints.CENTER;
               constraints.weightx = 0.5;
               constraints.weighty = 0.0;
               owner.pianiListWin.add(layerRM, constraints);

               constraints.gridx = 0;
               constraints.gridy = 1;
               constraints.gridwidth = 2;
               constraints.gridheight = 1;
               constraints.fill = GridBagConstraints.BOTH;
               constraints.anchor = GridBagConstraints.CENTER;
               constraints.weightx = 1.0;
               constraints.weighty = 1.0;
               owner.pianiListWin.add(owner.pianiListSP, constraints);
               // End Pannello di controllo layer
             }

            // End Finestra x lista layer

            // Istanzio ImageLoader
            createImageLoader();
            // Final ImageLoader

            // New Dialog
            New_nome = new TextField(10);
            New_colore = new Choice();
            New_colore2 = new Choice();
            new_yes = new Button("OK");
            new_no = new Button("Cancel");
            gridWindow = new Dialog(owner.mF, "Grid Color", true);
            gridColorCh = new Choice();

            gridWindow.setBounds((owner.screenX / 2) - 80, (owner.screenY / 2) - 60, 160, 120);
            gridWindow.setBackground(owner.blu_chiaro);
            gridWindow.setForeground(Color.black);
            gridWindow.setLayout(owner.gr_lo_2_1);
            Container cgc = new Panel();
            cgc.add(new Label("Color:"));
            gridColorCh.setForeground(Color.black);
            gridColorCh.add("White");
            gridColorCh.add("Blue");
            gridColorCh.add("Yellow");
            gridColorCh.add("Red");
            gridColorCh.add("Pink");
            gridColorCh.add("Green");
            gridColorCh.add("Black");
            gridColorCh.add("Gray");
            gridColorCh.add("Dk.Gray");

            gridColorCh.select(7);
            cgc.add(gridColorCh);
            gridWindow.add(cgc);

            Container cgc2 = new Panel();
            Button okgrid = new Button("Ok");
            okgrid.setActionCommand("okgrid");
            okgrid.addActionListener(this);
            cgc2.add(okgrid);
            gridWindow.add(cgc2);


            // Finestra New Layer
            newDialog = new Dialog(this, "New Layer", true);
            newDialog.setBackground(Color.white);


            newDialog.setBounds(100, 100, 200, 160);
            newDialog.setLayout(new GridLayout(4, 2));
            newDialog.add(new Label("Name"));
            newDialog.add(New_nome);

            newDialog.add(new Label("Color"));
            New_colore.setForeground(Color.black);

            New_colore.add("White");
            New_colore.add("Blue");
            New_colore.add("Yellow");
            New_colore.add("Red");
            New_colore.add("Pink");
            New_colore.add("Green");
            New_colore.add("Black");
            newDialog.add(New_colore);


            newDialog.add(new Label(""));

            Button lb2 = new Button("Image...");
            lb2.setActionCommand("loadimg");
            lb2.addActionListener(this);
            newDialog.add(lb2);


            new_yes.setActionCommand("new_yes");
            new_yes.addActionListener(this);
            newDialog.add(new_yes);

            new_no.setActionCommand("new_no");
            new_no.addActionListener(this);
            newDialog.add(new_no);

            // Inizializzo menu
            MenuItem m1 = new MenuItem("New Layout");
            m1.setActionCommand("newlayout");
            m1.addActionListener(this);
            fileMenu.add(m1);

            saveAllMi = new MenuItem("Save");
            saveAllMi.setActionCommand("SAVE-YES");
            saveAllMi.addActionListener(this);
            fileMenu.add(saveAllMi);
            // Save stays disabled unless the CANSAVEFAST parameter was given.
            if (!owner.canSaveFast)
               saveAllMi.setEnabled(false);

            MenuItem m5 = new MenuItem("Load");
            m5.setActionCommand("loadall");
            m5.addActionListener(this);
            fileMenu.add(m5);

            MenuItem m8 = new MenuItem("Exit");
            m8.setActionCommand("exitall");
            m8.addActionListener(this);
            fileMenu.add(m8);

            mb.add(fileMenu);

            if (!owner.isGlobal) {
               MenuItem m1a = new MenuItem("Add Layer");
               m1a.setActionCommand("newp");
               m1a.addActionListener(this);
               layer_menu.add(m1a);

               MenuItem mn6 = new MenuItem("Name");
               mn6.setActionCommand("lname");
               mn6.addActionListener(this);
               layer_menu.add(mn6);
             } else
               layer_menu = new Menu("Property");

            MenuItem mc6 = new MenuItem("Background Color");
            mc6.setActionCommand("lcolor");
            mc6.addActionListener(this);
            layer_menu.add(mc6);

            MenuItem mi6 = new MenuItem("Background Image");
            mi6.setActionCommand("loadimg");
            mi6.addActionListener(this);
            layer_menu.add(mi6);

            MenuItem mrim = new MenuItem("Remove Image");
            mrim.setActionCommand("lrimage");
            mrim.addActionListener(this);
            layer_menu.add(mrim);

            if (!owner.isGlobal) {
               MenuItem ms6 = new MenuItem("Set as Main");
               ms6.setActionCommand("lsetmain");
               ms6.addActionListener(this);
               layer_menu.add(ms6);

               MenuItem md6 = new MenuItem("Delete");
               md6.setActionCommand("ldelete");
               md6.addActionListener(this);
               layer_menu.add(md6);
             }

            mb.add(layer_menu);

            if (!owner.isGlobal) {
               MenuItem m1b = new MenuItem("Device");
               m1b.setActionCommand("add_device");
               m1b.addActionListener(this);
               tool_menu.add(m1b);
             }


            if (!owner.isGlobal) {
               addSensArea = new MenuItem("Sensible Area");
               addSensArea.setActionCommand("adds");
               addSensArea.addActionListener(this);
               tool_menu.add(addSensArea);
             }

            MenuItem Mtxt = new MenuItem("Text");
            Mtxt.setActionCommand("instext");
            Mtxt.addActionListener(this);
            tool_menu.add(Mtxt);

            MenuItem Mimg = new MenuItem("Image");
            Mimg.setActionCommand("insimage");
            Mimg.addActionListener(this);
            tool_menu.add(Mimg);

            MenuItem Mrct = new MenuItem("Rectangle");
            Mrct.setActionCommand("insrect");
            Mrct.addActionListener(this);
            tool_menu.add(Mrct);

            MenuItem Mgl = new MenuItem("Global Commands");
            Mgl.setActionCommand("insglobal");
            Mgl.addActionListener(this);
            tool_menu.add(Mgl);

            grid = new CheckboxMenuItem("Grid", false);
            grid.addItemListener(this);
            tool_menu.add(grid);

            mb.add(tool_menu);

            // Immagini
            MenuItem m20 = new MenuItem("Send to Server");
            m20.setActionCommand("sendimage");
            m20.addActionListener(this);
            imagesMenu.add(m20);

            MenuItem m21 = new MenuItem("Delete from Server");
            m21.setActionCommand("deleteimg");
            m21.addActionListener(this);
            imagesMenu.add(m21);

            MenuItem m22 = new MenuItem("Download from Server");
            m22.setActionCommand("dnloadimg");
            m22.addActionListener(this);
            imagesMenu.add(m22);

            mb.add(imagesMenu);

            if ((owner.isGlobal)) {



               MenuItem mg1 = new MenuItem("Close Contact Setup");
               mg1.setActionCommand("di-close");
               mg1.addActionListener(this);
               digital_inputs.add(mg1);

               MenuItem mg2 = new MenuItem("Open Contact Setup");
               mg2.setActionCommand("di-open");
               mg2.addActionListener(this);
               digital_inputs.add(mg2);


               mb.add(digital_inputs);
             }


          }

         // In a global layout the run menu is named "Exit" in pure run mode and "Test" otherwise.
         if (owner.isGlobal) {
            if (owner.justRT)
               runtimeMenu = new Menu("Exit");
            else
               runtimeMenu = new Menu("Test");
          }


         startRT = new MenuItem("Start");
         stopRT = new MenuItem("Stop");

         if (owner.justRT) {
            MenuItem m8b = new MenuItem("Exit");
            m8b.setActionCommand("exitall");
            m8b.addActionListener(this);
            runtimeMenu.add(m8b);
         } else {
            startRT.setActionCommand("startRT");
            startRT.addActionListener(this);
            runtimeMenu.add(startRT);

            stopRT.setActionCommand("stopRT");
            stopRT.addActionListener(this);
            stopRT.setEnabled(false);
            runtimeMenu.add(stopRT);
          }
         mb.add(runtimeMenu);


         if (!owner.isGlobal) {
            if (owner.justRT)
               winMenu = new Menu("Layers");

            // Runs i from 0 to max(pianos_number - 1, myIndex) inclusive; e.g. pianos_number 2 and
            // myIndex 4 give 0 to 4. Null slots are skipped. Each item's command, "JW" plus i,
            // carries the layer index.
            for (int i = 0; ((i < owner.pianos_number) || (i <= myIndex)); i++) {
               // Deleted layers are skipped, so the menu has one entry per live layer, each
               // carrying its slot number.
               if (owner.pianos.elementAt(i) != null) {
                  winMain = new MenuItem(((Piano) owner.pianos.elementAt(i)).pianoName);
                  winMain.setActionCommand("JW" + i);
                  winMain.addActionListener(this);
                  winMenu.add(winMain);
                }
             }
            mb.add(winMenu);
          }
         setMenuBar(mb);


         // Finestra di conferma
         confirmDialog = new Dialog(this, "Confirm?", true);
         confirmDialog.setBounds((owner.screenX / 2) - 80, (owner.screenY / 2) - 60, 160, 120);
         confirmDialog.setBackground(owner.blu_chiaro);
         confirmDialog.setForeground(Color.black);
         confirmDialog.setLayout(owner.gr_lo_2_1);
         confirmDialog.add(new Label("Confirm Operation?", Label.CENTER));
         Container bc2 = new Panel();
         Button bcay = new Button("Yes");
         bcay.setActionCommand("CONF-YES");
         bcay.addActionListener(this);
         bc2.add(bcay);
         Button bcak = new Button("No");
         bcak.setActionCommand("CONF-NO");
         bcak.addActionListener(this);
         bc2.add(bcak);
         confirmDialog.add(bc2);

         // Finestra di conferma SAVEALL
         confirmDialogSave = new Dialog(this, "Confirm Save All?", true);
         confirmDialogSave.setBounds((owner.screenX / 2) - 170, (owner.screenY / 2) - 60, 340, 120);
         confirmDialogSave.setLayout(owner.gr_lo_2_1);
         confirmDialogSave.setBackground(owner.blu_chiaro);
         confirmDialogSave.setForeground(Color.black);
         confirmDialogSave.add(new Label("Existing Data will be Overwritten, Confirm?", Label.CENTER));
         Container bcs3 = new Panel();
         Button bcas1 = new Button("Yes");
         bcas1.setActionCommand("saveall");
         bcas1.addActionListener(this);
         bcs3.add(bcas1);
         Button bcas2 = new Button("No");
         bcas2.setActionCommand("SAVE-NO");
         bcas2.addActionListener(this);
         bcs3.add(bcas2);
         confirmDialogSave.add(bcs3);


         // Finestra di conferma cancellazione layer
         confirmDialog1 = new Dialog(this, "Confirm?", true);
         confirmDialog1.setBounds((owner.screenX / 2) - 80, (owner.screenY / 2) - 60, 160, 120);
         confirmDialog1.setLayout(owner.gr_lo_2_1);
         confirmDialog1.setBackground(owner.blu_chiaro);
         confirmDialog1.setForeground(Color.black);
         confirmDialog1.add(new Label("Delete Layer?", Label.CENTER));
         Container bc3 = new Panel();
         Button bcay1 = new Button("Yes");
         bcay1.setActionCommand("ldeleteok");
         bcay1.addActionListener(this);
         bc3.add(bcay1);
         Button bcak2 = new Button("No");
         bcak2.setActionCommand("ldeletecanc");
         bcak2.addActionListener(this);
         bc3.add(bcak2);
         confirmDialog1.add(bc3);

         // Finestra GLOBAL runtime


         if (!owner.justRT) {
            Container c11 = new Panel();

            globalDeviceType = new Choice();
            globalDeviceType.add("---");
            globalDeviceType.add("All");
            // Devo aggiungere tipologie senza duplicazioni
            for (int i = 0; i < owner.devDatanr; i++) {
               boolean alreadyPresent = false;
               for (int j = 0; j < globalDeviceType.getItemCount(); j++) {
                  if (globalDeviceType.getItem(j).equals(owner.devData[i].typology))
                     alreadyPresent = true;
                }
               if ((!alreadyPresent) && (owner.devData[i].typology != null))
                  globalDeviceType.add(owner.devData[i].typology);
             }
            c11.add(globalDeviceType);
            globalDeviceType.addItemListener(this);


            Button gclose = new Button("Close");
            gclose.addActionListener(this);
            gclose.setActionCommand("global_close");
            c11.add(gclose);
            c11.setLayout(owner.gr_lo_1_2);

            globalWindow.setSize(300, 60);
            globalWindow.add(c11);
            globalWindow.setLayout(owner.gr_lo_1_1);
          }



         addWindowListener(this);
         if (dovevidere)
            setVisible(true);

         repaint();

       }


	public void addWinMenu(String s,int i) {
		winMain=new MenuItem(s);
		winMain.setActionCommand("JW"+i);
		winMain.addActionListener(this);
		winMenu.insert(winMain,i);
	}


	/**
	 * Moves the end point of whichever rubber band is active; while a sensible area is being
	 * added, only that band moves.
	 */
	@Override
	public void mouseDragged(MouseEvent ev)
	    {
		int x,y;
		x = ev.getX();
		y = ev.getY();
				
		if ( LaJout.this.adding_sens == 0 ){
			
			if ( LaJout.this.drawing_rect == 1 )
			    {
				LaJout.this.changing_moved = true;
					
				LaJout.this.rect_x_end = x;
				LaJout.this.rect_y_end = y;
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
			// dragging_sense here comes from a press on an area's corner and resizes the area.
			if( LaJout.this.dragging_sense == 1 )
			    {
				LaJout.this.changing_moved = true;
				LaJout.this.sens_x_end = x;
				LaJout.this.sens_y_end = y;
				repaint();
			    }
			}
		else{    
			LaJout.this.sens_x_end = x;
			LaJout.this.sens_y_end = y;
			repaint();
		}
	}


		/**
		 * Right/Left Click!
		 */
		public void mouseClicked(MouseEvent me) {
			// A right click in the editor finds the element under the pointer and opens its popup.
			// A left click places an element, drops a dragged one, or, in run mode, sends a
			// command, opens a device alarm list or switches layer.
			boolean is_free;
			int a,b;
			int p1;
			a=me.getX();
			b=me.getY();
			onWhat=0;
			if (((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && !owner.runRT && !owner.justRT) {  // Right Click!
				// A right click cancels any drag and clears every selected index before the hit
				// tests.
				owner.dragging_rect=owner.dragging_srect=owner.dragging=owner.dragging_cmd=owner.dragging_sense=owner.dragging_text=0;
				owner.drawing_image_which=owner.drawing_cmd_which=owner.drawing_rect_which=owner.dragging_device_which=owner.dragging_text_which=owner.drawing_srect_which=owner.dragging_sense_which=0;
				boolean is_ext_cmd=false;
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
				for (p1=0;p1<senses_nr;p1++) {	
					if (((SensibleArea)senses.elementAt(p1))!=null) {
						// Sensible areas and devices are hit only strictly inside their edges,
						// while the other elements include their edges.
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
							if (b>=((DescText)ctexts.elementAt(p1)).yd-((DescText)ctexts.elementAt(p1)).size && b<=((DescText)ctexts.elementAt(p1)).yd) {
								owner.dragging_text_which=p1;
								firstDTdrag=true;
								onWhat=2;
							}
						}
					}
				}
				// The last matching test wins, in the order image, simple rectangle, sensible
				// area, Motion rectangle, device, button, text, so a text over a device is chosen
				// first.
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
					// A right click on an empty spot brings the open device form to the front.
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
				// Placing a text: the first null slot is reused, otherwise it is added at the end.
				if (owner.adding_text==1) {
					is_free=true;
					for(p1=0;p1<ctexts_nr && is_free;p1++) {
						if (((DescText)ctexts.elementAt(p1))==null) {
							ctexts.setElementAt(owner.new DescText(ctextTF.getText(),a,b,(byte)ctextAttr.getSelectedIndex(),(byte)ctextDim.getSelectedIndex(),(byte)ctextFont.getSelectedIndex(),(byte)ctextCol.getSelectedIndex()),p1);
							is_free=false;
						}
					}
					// The loop increments once past the slot it filled, so this step goes back to
					// it: a free slot at 1 leaves p1 at 2, and this makes it 1.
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
						// Collects from the device form the checked analog labels with their
						// channels, the checked inputs with their blink flags, and the checked
						// outputs shown as Icon.
						String chs;
						String [] lasnames=new String[MAX_ANALS];
						String [] digiinnames=new String[MAX_DIGIS];
						int [] lasnro=new int[MAX_ANALS];
						int [] digiinro=new int[MAX_DIGIS];
						boolean [] digiBlink=new boolean[MAX_DIGIS];
						int [] digidigours=new int[MAX_DIGIS];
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
						// Box height: analog block (size*2+5), 22 for the icon row, (size+2) per
						// input, and a name row added below. With analog font 12, one icon row and
						// two 10-point inputs: 29+22+24 = 75.
						int p1siz=0;
						if (which!=0) p1siz+=(owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10)*2+5;
						if (iad!=0) p1siz+=22;
						if (digine!=0) p1siz+=(owner.devData[owner.currDev].fsize3.getSelectedIndex()*2+10+2)*digine;
						// check if no device is selected or user wants to put a rect
						if ((which+iad+digine==0) && (owner.devData[owner.currDev].devPutname.getState()==false)) {
							// Nothing to show and no name: no box is made, and the first checked
							// Motion output starts rectangle placement.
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
							// is_free tells whether a null slot was found; if not, the box goes to
							// a new slot at device_nr.
							is_free=false;		
							for(p1=0;p1<device_nr && !is_free;p1++) {
								if (((Dispositivo)devices.elementAt(p1))==null) is_free=true;
							}
							if (is_free==false) {
								p1=device_nr++;
							} else
								p1--;
							// A free slot's null is taken out first, so the insert fills it.
							if (is_free) devices.removeElementAt(p1);
							// The null at the reused slot was taken out above, so insertElementAt
							// puts the box exactly at that slot.
							adding_device_which=p1;
							if (owner.devData[owner.currDev].devPutname.getState()) {
								chs=owner.devData[owner.currDev].nomeDisp.getText();
								p1siz+=owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10+2;
							} else
								chs=null;
							// Width 100 is a placeholder; update measures the real width because
							// doDeviceMetrics is set.
							devices.insertElementAt(owner.new Dispositivo(chs,a,b,100,p1siz,owner.decodeColor(owner.devData[owner.currDev].devColor.getSelectedIndex()),lasnames,which,iad,owner.decodeColor(owner.devData[owner.currDev].devFGColor.getSelectedIndex()),owner.currDev,lasnro,digidigours,digine,digiinnames,digiinro,owner.decodeColor(owner.devData[owner.currDev].analColor.getSelectedIndex()),owner.decodeColor(owner.devData[owner.currDev].analFGColor.getSelectedIndex()),owner.decodeColorR(owner.devData[owner.currDev].inputColor.getSelectedIndex()),owner.decodeColorR(owner.devData[owner.currDev].stateColor.getSelectedIndex()),owner.devData[owner.currDev].fsize1.getSelectedIndex()*2+10,owner.devData[owner.currDev].fsize2.getSelectedIndex()*2+10,owner.devData[owner.currDev].fsize3.getSelectedIndex()*2+10,digiBlink),p1);
							doDeviceMetrics=true;
							// Runs update at once, so the width is measured before the shift
							// below.
							update(gg);
							// Manual Drag
							((Dispositivo)devices.elementAt(p1)).xd =((Dispositivo)devices.elementAt(p1)).xd - ((Dispositivo)devices.elementAt(p1)).wd;
							// The box starts left of the pointer by its width, so the first move
							// takes the offset from its right edge.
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
							// Placing a button: the click is its top-left corner and the Dim
							// choice gives its size, 100 by 24 when the index is outside 0 to 4.
							int thisd,cmd_x,cmd_y,cmd_x_end,cmd_y_end;
							short globalIndex[]=new short[MAX_DISPOSITIVOS];
							short globalNR=0;
							thisd=owner.currDev;
							repaint();
							setCursor(owner.defaultCur);
							cmd_x=a;
							cmd_y=b;
							cmd_x_end=a+100;
							cmd_y_end=b+24;
							switch (owner.cmdDimension.getSelectedIndex()) {
								case 0: {
									// Size from the table, for example currentres 1 and Dim 0 give
									// 50 by 21 pixels.
									cmd_x_end=a+LaJout.button_dims_x[owner.currentres][0];
									cmd_y_end=b+LaJout.button_dims_y[owner.currentres][0]; 
									break;
								}
								case 1: {
									cmd_x_end=a+LaJout.button_dims_x[owner.currentres][1];
									cmd_y_end=b+LaJout.button_dims_y[owner.currentres][1]; 
									break;
								}
								case 2: {
									cmd_x_end=a+LaJout.button_dims_x[owner.currentres][2];
									cmd_y_end=b+LaJout.button_dims_y[owner.currentres][2]; 
									break;
								}
								case 3: {
									cmd_x_end=a+LaJout.button_dims_x[owner.currentres][3];
									cmd_y_end=b+LaJout.button_dims_y[owner.currentres][3]; 
									break;
								}
								case 4: {
									cmd_x_end=a+LaJout.button_dims_x[owner.currentres][4];
									cmd_y_end=b+LaJout.button_dims_y[owner.currentres][4]; 
									break;
								}
							}
							int iad=0;
							int digine=0;
							int[] cmds=new int[250];
							for (p1=0;p1<total_cmd;p1++) {
								if (owner.cmdCB[p1].getState()) {
									cmds[iad++]=owner.cboxes_id[p1];
								}
							}
							// digine counts the checked commands; one command gives cCmd equal to
							// that id, several give -1 with the full list.
							digine=iad;
							if (digine>0) {
								is_free=false;
								int rem_code=0, distatus=-1;
								if (digine==1) distatus=cmds[0];
								// The LCD flag applies only to 500 buttons on a layer.
								if (owner.xweb_model==500 && owner.ditype==0 && owner.cmdLCD.getState()) rem_code=1;
								// A global button takes the checked chooser devices; currDev is -1
								// only while the button is built, then restored below.
								if (owner.adding_global==1) {
									for (iad=0;iad<owner.globalNumber;iad++) {
										if (owner.globalChecked[iad].getState()) {
											globalIndex[globalNR]=(short)owner.globalIndexes[iad];
											globalNR++;
										}
									}
									owner.currDev=-1;
								}
								// Reuses the first null slot, else appends; p1 ends on the slot
								// used.
								for(p1=0;p1<dispcmd_nr && !is_free;p1++) {
									if (((DispCmd)dispcmd.elementAt(p1))==null) {
										dispcmd.setElementAt(owner.new DispCmd(cmd_x,cmd_y,cmd_x_end-cmd_x,cmd_y_end-cmd_y,owner.currDev,distatus,owner.decodeColorExt(owner.cmdBgColor.getSelectedIndex()),owner.cmdPutnameCB.getState(),owner.decodeColorExt(owner.cmdTextColor.getSelectedIndex()),globalNR,globalIndex,owner.cmdName.getText(),owner.cmdFsize.getSelectedIndex()*2+8,owner.cmdCodeVal.getText(),owner.cmdCode.getState(),digine,cmds,rem_code),p1);
										is_free=true;
									}
								}
								p1--;
								if (!is_free) {
									dispcmd.insertElementAt(owner.new DispCmd(cmd_x,cmd_y,cmd_x_end-cmd_x,cmd_y_end-cmd_y,owner.currDev,distatus,owner.decodeColorExt(owner.cmdBgColor.getSelectedIndex()),owner.cmdPutnameCB.getState(),owner.decodeColorExt(owner.cmdTextColor.getSelectedIndex()),globalNR,globalIndex,owner.cmdName.getText(),owner.cmdFsize.getSelectedIndex()*2+8,owner.cmdCodeVal.getText(),owner.cmdCode.getState(),digine,cmds,rem_code),dispcmd_nr);
									p1=dispcmd_nr;
									dispcmd_nr++;
								}
								if (owner.cmdPutnameCB.getState()) doFontMetrics=true;
								owner.cmd_x_end=owner.cmd_y_end=0;
								owner.cmd_y=owner.cmd_x=0;
								owner.drawing_cmd=0;
								repaint();
								owner.currDev=thisd;
								// Manual Drag
								owner.dragging_cmd=1;
								firstdragging=true;
								owner.drawing_cmd_which=p1;
								onWhat=5;
								firstDTdrag=true;
							} else {
								owner.cmd_x_end=owner.cmd_y_end=0;
								owner.cmd_y=owner.cmd_x=0;
								owner.drawing_cmd=0;
								repaint();
								owner.currDev=thisd;
							}
						} else {
							// finish a drag
							if (owner.dragging_text==1) {
								// Dropping a dragged element: without any move the element stays
								// put, otherwise it takes the pointer minus the drag offset.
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
													// After a placed Motion rectangle, the next checked
													// Motion output after it is asked for; when none is
													// left and no device is being edited, the form is
													// reset and brought forward.
													if (owner.just_added_drawrect) {
														owner.just_added_drawrect=false;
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
														if (owner.drawing_rect==0 && owner.modify_device==0) {
															owner.devData[owner.currDev].resetOrig();
															owner.devData[owner.currDev].valDialog.toFront();
														}
													}
												}
												else
												if (owner.dragging!=1) {
													// Editor click on a device opens the Place Command
													// window with that device's commands, for a button
													// bound to it alone.
													if (!owner.justRT && !owner.runRT) {
														for (p1=0;p1<device_nr;p1++) {
															if (((Dispositivo)devices.elementAt(p1))!=null) {
																if (a>((Dispositivo)devices.elementAt(p1)).xd && a<((Dispositivo)devices.elementAt(p1)).xd+((Dispositivo)devices.elementAt(p1)).wd) {
																	if (b>((Dispositivo)devices.elementAt(p1)).yd && b<((Dispositivo)devices.elementAt(p1)).yd+((Dispositivo)devices.elementAt(p1)).hd) {
																		owner.dragging_device_which=p1;
																		owner.adding_global=0;
																		int[] ids=new int[owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].cmds_nr];
																		for (int p2=0;p2<ids.length;p2++) ids[p2]=owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].commands[p2];
																		cmdWindowCreate(ids,ids.length);
																		return;
																	}
																}
															}
														}
													}
													// A click in a sensible area hides this layer,
													// unless it is the main one, frees its buffer, and
													// shows the destination layer.
													boolean in_between=false;
													for (p1=0;p1<senses_nr;p1++) {
														if (((SensibleArea)senses.elementAt(p1))!=null) {
															if (a>((SensibleArea)senses.elementAt(p1)).xd && a<((SensibleArea)senses.elementAt(p1)).xd+((SensibleArea)senses.elementAt(p1)).wd) {
																if (b>((SensibleArea)senses.elementAt(p1)).yd && b<((SensibleArea)senses.elementAt(p1)).yd+((SensibleArea)senses.elementAt(p1)).hd) {
																	if (myIndex!=owner.mainLayer) {
																		((Piano)owner.pianos.elementAt(myIndex)).setVisible(false);
																		((Piano)owner.pianos.elementAt(myIndex)).gg=null;
																		((Piano)owner.pianos.elementAt(myIndex)).buffer=null;
																	}
																	((Piano)owner.pianos.elementAt(((SensibleArea)senses.elementAt(p1)).pIdx)).setVisible(true);
																	p1=senses_nr;
																	in_between=true;
																}
															}
														}
													}
													if (!in_between) {
														// In the editor a click on nothing does nothing
														// more.
														if (!owner.justRT && !owner.runRT) return;
														for (p1=0;p1<dispcmd_nr;p1++) {	
															if (((DispCmd)dispcmd.elementAt(p1))!=null) {
																if (a>=((DispCmd)dispcmd.elementAt(p1)).xd && a<=((DispCmd)dispcmd.elementAt(p1)).xd+((DispCmd)dispcmd.elementAt(p1)).wd) {
																	if (b>=((DispCmd)dispcmd.elementAt(p1)).yd && b<=((DispCmd)dispcmd.elementAt(p1)).yd+((DispCmd)dispcmd.elementAt(p1)).hd) {
																		// Run mode, click on a button: the button is drawn
																		// pressed by shrinking it one pixel on each side
																		// before the code or send step.
																		if (!owner.canSendCommands) return;
																		((DispCmd)dispcmd.elementAt(p1)).xd++;
																		((DispCmd)dispcmd.elementAt(p1)).yd++;
																		((DispCmd)dispcmd.elementAt(p1)).wd-=2;
																		((DispCmd)dispcmd.elementAt(p1)).hd-=2;
																		owner.drawing_cmd_which=p1;
																		repaint();
																		if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).usecode) {
																			codeDialogCreate();
																			codeValue.setText("");
																			codeValue.requestFocus();
																			codeDialog.setVisible(true);
																		} else {
																			// Without a code, the command goes straight to the
																			// "c-ok" handler.
																			actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"c-ok"));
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
																		// In run mode the editor's right-click test above
																		// fails, so a right click reaches here and opens a
																		// one-command send window for the device.
																		if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
																			if (!owner.canSendCommands) return;
																			if (owner.cmdWindow!=null) {
																				owner.cmdWindow.setVisible(false);
																			}
																			owner.cmdWindow=new Dialog(this,"Send Command",false);
																			owner.cmdWindow.setResizable(false);owner.cmdWindow.setBackground(owner.blu_scuro);
																			total_cmd=0;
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
																				// With no commands the window holds a label row and
																				// a button row, so p2 goes from 0 to 2 and the
																				// height below counts them.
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
																			// 29 pixels per command row plus one row of buttons.
																			owner.cmdWindow.setBounds(owner.screenX/2-145,owner.screenY/2-29*(p2+1)/2,290,29*(p2+1));
																			owner.cmdWindow.setVisible(true);
																			return;
																		} else { // simple left click
																			// A plain left click lists alarms only for a device
																			// in alarm.
																			if (!owner.devData[((Dispositivo)devices.elementAt(p1)).cDev].inAlarm) return;
																			int iknt=0;
																			Color cing=new Color(0x99cccc); 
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
																				// 500 asks runtime.cgi with pg=2 and the uid; 3000
																				// asks devalarm.cgi with the realuid.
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
																				// Each reply line is "type|start"; a line with fewer
																				// fields throws, ends reading, and keeps the rows
																				// shown so far.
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
																			owner.warnWaitAlm.setVisible(false);
																			Container pnl=new Panel();pnl.setLayout(owner.gr_lo_1_3);
																			Button oknow=new Button("Close");
																			oknow.setActionCommand("closeal");
																			oknow.addActionListener(this);
																			pnl.add(new Label(""));
																			pnl.add(oknow);
																			pnl.add(new Label(""));
																			owner.alarmsDialog.add(pnl);
																			// Rows: device name, header, one per alarm, buttons,
																			// so iknt+3; 26 pixels each plus 20, so 2 alarms
																			// give 150.
																			owner.alarmsDialog.setLayout(new GridLayout(iknt+3,1));
																			a=(iknt+3)*26+20;
																			owner.alarmsDialog.setBounds(owner.screenSize.width/2-155,owner.screenSize.height/2-a/2,310,a);
																			owner.alarmsDialog.setVisible(true);
																			return;
																		}
																	}
																}
															}
														}
														// A run-mode click on nothing returns to the main
														// layer.
														if (myIndex!=owner.mainLayer) {
															((Piano)owner.pianos.elementAt(myIndex)).setVisible(false);
															((Piano)owner.pianos.elementAt(myIndex)).gg=null;
															((Piano)owner.pianos.elementAt(myIndex)).buffer=null;
														}
														((Piano)owner.pianos.elementAt(owner.mainLayer)).setVisible(true);
													}
												} else {
													// Dropping a device box; for a new device its Motion
													// rectangles are asked for next, and the form is
													// reset when it has none.
													if (!firstdragging) {
														((Dispositivo)devices.elementAt(owner.dragging_device_which)).xd =me.getX()-mod_x;
														((Dispositivo)devices.elementAt(owner.dragging_device_which)).yd =me.getY()-mod_y;
													} 
													owner.dragging=0;
													onWhat=0;
													repaint();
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


    // dragging support
   
    public void mousePressed(MouseEvent event) {
      // Records where a rubber band starts. With nothing being drawn or dragged, a press on the
      // lower right corner of an element starts resizing it.
      int x=event.getX();
      int y=event.getY();

      // In run mode presses are ignored.
      if (padre.runRT) return;
      if (padre.drawing_rect==1) { 
	padre.rect_x=x;
	padre.rect_y=y;
      }
      else if (padre.drawing_srect==1) { 
	padre.srect_x=x;
	padre.srect_y=y;
      }
      else if (padre.drawing_cmd==1) { 
	padre.cmd_x=x;
	padre.cmd_y=y;
      }
      else if (padre.adding_sens!=0) { 
	padre.sens_x=x;
	padre.sens_y=y;
      }       
      else {
	// The corner zone runs from 12 pixels inside to 3 outside: for a rectangle at x 100 with width
	// 50, x from 138 to 153. A later match replaces an earlier one.
	if (padre.dragging+padre.dragging_text+padre.dragging_sense+
	    padre.dragging_rect+padre.dragging_srect+padre.dragging_cmd+padre.dragging_image==0) {
	  // a press near the lower right corner of an item starts resizing it
	  for (int i=0; i<disprect_nr; i++)
	    if (((DispRect)disprect.elementAt(i)!=null) && 
		(x>=(((DispRect)disprect.elementAt(i)).xd)+
		 (((DispRect)disprect.elementAt(i)).wd)-12) && 
		(x<=(((DispRect)disprect.elementAt(i)).xd)+
		 (((DispRect)disprect.elementAt(i)).wd)+3) && 
		(y>=(((DispRect)disprect.elementAt(i)).yd)+
		 (((DispRect)disprect.elementAt(i)).hd)-12) && 
		(y<=(((DispRect)disprect.elementAt(i)).yd)+
		 (((DispRect)disprect.elementAt(i)).hd)+3))
	      {
		padre.drawing_rect_which=i;
		padre.drawing_rect=1;
		padre.changing_rect=true;
		padre.changing_moved=false;
		padre.rect_x=((DispRect)disprect.elementAt(i)).xd;
		padre.rect_y=((DispRect)disprect.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  for (int i=0; i<simplerect_nr; i++) {
	    if (((SimpleRect)simplerect.elementAt(i)!=null) && 
		(x>=(((SimpleRect)simplerect.elementAt(i)).xd)+
		 (((SimpleRect)simplerect.elementAt(i)).wd)-12) && 
		(x<=(((SimpleRect)simplerect.elementAt(i)).xd)+
		 (((SimpleRect)simplerect.elementAt(i)).wd)+3) && 
		(y>=(((SimpleRect)simplerect.elementAt(i)).yd)+
		 (((SimpleRect)simplerect.elementAt(i)).hd)-12) && 
		(y<=(((SimpleRect)simplerect.elementAt(i)).yd)+
		 (((SimpleRect)simplerect.elementAt(i)).hd)+3))
	      {
		padre.drawing_srect_which=i;
		padre.drawing_srect=1;
		padre.changing_srect=true;
		padre.changing_moved=false;
		padre.srect_x=((SimpleRect)simplerect.elementAt(i)).xd;
		padre.srect_y=((SimpleRect)simplerect.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  for (int i=0; i<dispimage_nr; i++) {
	    if (((DispImage)dispimage.elementAt(i)!=null) && 
		(x>=(((DispImage)dispimage.elementAt(i)).xd)+
		 (((DispImage)dispimage.elementAt(i)).wd)-12) && 
		(x<=(((DispImage)dispimage.elementAt(i)).xd)+
		 (((DispImage)dispimage.elementAt(i)).wd)+3) && 
		(y>=(((DispImage)dispimage.elementAt(i)).yd)+
		 (((DispImage)dispimage.elementAt(i)).hd)-12) && 
		(y<=(((DispImage)dispimage.elementAt(i)).yd)+
		 (((DispImage)dispimage.elementAt(i)).hd)+3))
	      {
		padre.drawing_image_which=i;
		padre.drawing_image=1;
		padre.changing_image=true;
		padre.changing_moved=false;
		padre.image_x=((DispImage)dispimage.elementAt(i)).xd;
		padre.image_y=((DispImage)dispimage.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  for (int i=0; i<dispcmd_nr; i++) {
	    if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		(x>=(((DispCmd)dispcmd.elementAt(i)).xd)+
		 (((DispCmd)dispcmd.elementAt(i)).wd)-12) && 
		(x<=(((DispCmd)dispcmd.elementAt(i)).xd)+
		 (((DispCmd)dispcmd.elementAt(i)).wd)+3) && 
		(y>=(((DispCmd)dispcmd.elementAt(i)).yd)+
		 (((DispCmd)dispcmd.elementAt(i)).hd)-12) && 
		(y<=(((DispCmd)dispcmd.elementAt(i)).yd)+
		 (((DispCmd)dispcmd.elementAt(i)).hd)+3))
	      {
		padre.drawing_cmd_which=i;
		padre.drawing_cmd=1;
		padre.changing_cmd=true;
		padre.changing_moved=false;
		padre.cmd_x=((DispCmd)dispcmd.elementAt(i)).xd;
		padre.cmd_y=((DispCmd)dispcmd.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	  // For sensible areas the corner zone ends at the edge instead of 3 pixels outside.
	  for (int i=0; i<senses_nr; i++) {
	    if (((SensibleArea)senses.elementAt(i)!=null) && 
		(x>=(((SensibleArea)senses.elementAt(i)).xd)+
		 (((SensibleArea)senses.elementAt(i)).wd)-12) && 
		(x<=(((SensibleArea)senses.elementAt(i)).xd)+
		 (((SensibleArea)senses.elementAt(i)).wd)) && 
		(y>=(((SensibleArea)senses.elementAt(i)).yd)+
		 (((SensibleArea)senses.elementAt(i)).hd)-12) && 
		(y<=(((SensibleArea)senses.elementAt(i)).yd)+
		 (((SensibleArea)senses.elementAt(i)).hd)))
	      {
		padre.dragging_sense_which=i;
		padre.dragging_sense=1;
		padre.changing_sense=true;
		padre.changing_moved=false;
		padre.sens_x=((SensibleArea)senses.elementAt(i)).xd;
		padre.sens_y=((SensibleArea)senses.elementAt(i)).yd;
		setCursor(padre.handCur);
	      }
	  }
	}
	else {
	  repaint();
	}
      }
    }


    /**
     * Every paint goes through update and its off-screen buffer.
     */
    public void paint(Graphics graphics) {
      update(graphics);
    }


    /**
     * With no mode active it sets the cursor from what is under the pointer; otherwise it moves
     * the element being dragged.
     */
    public void mouseMoved(MouseEvent event) {
      int x=event.getX();
      int y=event.getY();
      firstDTdrag=false;
      // Sum of the mode flags and onWhat: zero means hover cursors only.
      if (padre.adding_text+padre.modify_text+padre.deleting_text+
	  padre.adding_sens+padre.deleting_sens+
	  padre.adding_device+padre.deleting_device+
	  onWhat+padre.drawing_cmd+padre.drawing_srect==0) {
	boolean cursorType=false;
	for (int i=0; i<senses_nr; i++) {
	  try {
	    if (((SensibleArea)senses.elementAt(i)!=null) && 
		(x>((SensibleArea)senses.elementAt(i)).xd) && 
		(x<((SensibleArea)senses.elementAt(i)).xd+
		 ((SensibleArea)senses.elementAt(i)).wd) && 
		(y>((SensibleArea)senses.elementAt(i)).yd) && 
		(y<((SensibleArea)senses.elementAt(i)).yd+
		 ((SensibleArea)senses.elementAt(i)).hd))
	      cursorType=true;
	  }
	  catch (Exception ci) { }
	}
	// In run mode the hand shows over buttons only when commands may be sent.
	if (padre.runRT) {
	  for (int i=0; i<dispcmd_nr; i++) {
	    try {
	      if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		  (x>((DispCmd)dispcmd.elementAt(i)).xd) && 
		  (x<((DispCmd)dispcmd.elementAt(i)).xd+
		   ((DispCmd)dispcmd.elementAt(i)).wd) && 
		  (y>((DispCmd)dispcmd.elementAt(i)).yd) && 
		  (y<((DispCmd)dispcmd.elementAt(i)).yd+
		   ((DispCmd)dispcmd.elementAt(i)).hd) && 
		  padre.canSendCommands)
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  }
	}
	// In the editor the hand marks the resize corners.
	if (!padre.runRT) {
	  for (int i=0; i<disprect_nr; i++)
	    try {
	      if (((DispRect)disprect.elementAt(i)!=null) && 
		  (x>=(((DispRect)disprect.elementAt(i)).xd)+
		   (((DispRect)disprect.elementAt(i)).wd)-12) && 
		  (x<=(((DispRect)disprect.elementAt(i)).xd)+
		   (((DispRect)disprect.elementAt(i)).wd)+3) && 
		  (y>=(((DispRect)disprect.elementAt(i)).yd)+
		   (((DispRect)disprect.elementAt(i)).hd)-12) && 
		  (y<=(((DispRect)disprect.elementAt(i)).yd)+
		   (((DispRect)disprect.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<simplerect_nr; i++)
	    try {
	      if (((SimpleRect)simplerect.elementAt(i)!=null) && 
		  (x>=(((SimpleRect)simplerect.elementAt(i)).xd)+
		   (((SimpleRect)simplerect.elementAt(i)).wd)-12) && 
		  (x<=(((SimpleRect)simplerect.elementAt(i)).xd)+
		   (((SimpleRect)simplerect.elementAt(i)).wd)+3) && 
		  (y>=(((SimpleRect)simplerect.elementAt(i)).yd)+
		   (((SimpleRect)simplerect.elementAt(i)).hd)-12) && 
		  (y<=(((SimpleRect)simplerect.elementAt(i)).yd)+
		   (((SimpleRect)simplerect.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<dispimage_nr; i++)
	    try {
	      if (((DispImage)dispimage.elementAt(i)!=null) && 
		  (x>=(((DispImage)dispimage.elementAt(i)).xd)+
		   (((DispImage)dispimage.elementAt(i)).wd)-12) && 
		  (x<=(((DispImage)dispimage.elementAt(i)).xd)+
		   (((DispImage)dispimage.elementAt(i)).wd)+3) && 
		  (y>=(((DispImage)dispimage.elementAt(i)).yd)+
		   (((DispImage)dispimage.elementAt(i)).hd)-12) && 
		  (y<=(((DispImage)dispimage.elementAt(i)).yd)+
		   (((DispImage)dispimage.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	  for (int i=0; i<dispcmd_nr; i++)
	    try {
	      if (((DispCmd)dispcmd.elementAt(i)!=null) && 
		  (x>=(((DispCmd)dispcmd.elementAt(i)).xd)+
		   (((DispCmd)dispcmd.elementAt(i)).wd)-12) && 
		  (x<=(((DispCmd)dispcmd.elementAt(i)).xd)+
		   (((DispCmd)dispcmd.elementAt(i)).wd)+3) && 
		  (y>=(((DispCmd)dispcmd.elementAt(i)).yd)+
		   (((DispCmd)dispcmd.elementAt(i)).hd)-12) && 
		  (y<=(((DispCmd)dispcmd.elementAt(i)).yd)+
		   (((DispCmd)dispcmd.elementAt(i)).hd)+3))
		cursorType=true;
	    }
	    catch (Exception ci) { }
	}
	if (cursorType) {
	  setCursor(padre.handCur);
	}
	else {
	  setCursor(padre.defaultCur);
	}
      }
      else {
	// A dragged element follows the pointer at the offset taken on the first move.
	if (onWhat!=0) {
	  if (padre.dragging==1) {
	    /* dragging_device */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((Dispositivo)devices.elementAt
		       (padre.dragging_device_which)).xd;
	      mod_y=y-((Dispositivo)devices.elementAt
		       (padre.dragging_device_which)).yd;
	    }
	    ((Dispositivo)devices.elementAt
	     (padre.dragging_device_which)).xd=event.getX()-mod_x;
	    ((Dispositivo)devices.elementAt
             (padre.dragging_device_which)).yd=event.getY()-mod_y;
	  }
	  else if (padre.dragging_text==1) {
	    /* dragging single_text */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DescText)ctexts.elementAt
		       (padre.dragging_text_which)).xd;
	      mod_y=y-((DescText)ctexts.elementAt
		       (padre.dragging_text_which)).yd;
	    }
	    ((DescText)ctexts.elementAt
	     (padre.dragging_text_which)).xd=x-mod_x;
	    ((DescText)ctexts.elementAt
             (padre.dragging_text_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_sense==1) {
	    /* dragging_sense */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((SensibleArea)senses.elementAt
		       (padre.dragging_sense_which)).xd;
	      mod_y=y-((SensibleArea)senses.elementAt
		       (padre.dragging_sense_which)).yd;
	    }
	    ((SensibleArea)senses.elementAt
	     (padre.dragging_sense_which)).xd=x-mod_x;
	    ((SensibleArea)senses.elementAt
             (padre.dragging_sense_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_rect==1) {
	    /* dragging_rect */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DispRect)disprect.elementAt
		       (padre.drawing_rect_which)).xd;
	      mod_y=y-((DispRect)disprect.elementAt
		       (padre.drawing_rect_which)).yd;
	    }
	    ((DispRect)disprect.elementAt
	     (padre.drawing_rect_which)).xd=x-mod_x;
	    ((DispRect)disprect.elementAt
             (padre.drawing_rect_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_srect==1) {
	    /* dragging simple_rect */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((SimpleRect)simplerect.elementAt
		       (padre.drawing_srect_which)).xd;
	      mod_y=y-((SimpleRect)simplerect.elementAt
		       (padre.drawing_srect_which)).yd;
	    }
	    ((SimpleRect)simplerect.elementAt
	     (padre.drawing_srect_which)).xd=x-mod_x;
	    ((SimpleRect)simplerect.elementAt
             (padre.drawing_srect_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_image==1) {
	    /* dragging_image */
	    if (firstdragging==true) {
              firstdragging=false;
	      mod_x=x-((DispImage)dispimage.elementAt
		       (padre.drawing_image_which)).xd;
	      mod_y=y-((DispImage)dispimage.elementAt
		       (padre.drawing_image_which)).yd;
	    }
	    ((DispImage)dispimage.elementAt
	     (padre.drawing_image_which)).xd=x-mod_x;
	    ((DispImage)dispimage.elementAt
             (padre.drawing_image_which)).yd=y-mod_y;
	  }
	  else if (padre.dragging_cmd==1 && padre.ditype==0) {
	    /* dragging_cmd */
	    if (firstdragging==true) {
              // Buttons move only while no digital input is being set up.
              firstdragging=false;
	      mod_x=x-((DispCmd)dispcmd.elementAt
		       (padre.drawing_cmd_which)).xd;
	      mod_y=y-((DispCmd)dispcmd.elementAt
		       (padre.drawing_cmd_which)).yd;
	    }
	    ((DispCmd)dispcmd.elementAt
	     (padre.drawing_cmd_which)).xd=x-mod_x;
	    ((DispCmd)dispcmd.elementAt
             (padre.drawing_cmd_which)).yd=y-mod_y;
	  }
	  repaint();
	}
      }
    }


        /**
         * Ends a press-drag gesture: a resized element gets its new bounds, a new rectangle or
         * area is stored, and, for rectangles and buttons, a move drag starts.
         */
        public void mouseReleased(MouseEvent mev) {

            int y_temp;

            // shared by all branches below, including the sensitive adding
            boolean used_item = false;

            if (LaJout.this.drawing_rect == 1) {
                repaint();
                setCursor(LaJout.this.defaultCur);

                int fix_rect_x, fix_rect_y, fix_rect_x_end, fix_rect_y_end;

                // Press and release points are ordered, so pressing at (50, 80) and releasing at
                // (20, 30) gives x 20 to 50 and y 30 to 80.
                if (LaJout.this.rect_x < LaJout.this.rect_x_end) {
                    fix_rect_x = LaJout.this.rect_x;
                    fix_rect_x_end = LaJout.this.rect_x_end;
                } else {
                    fix_rect_x_end = LaJout.this.rect_x;
                    fix_rect_x = LaJout.this.rect_x_end;
                }

                if (LaJout.this.rect_y < LaJout.this.rect_y_end) {
                    fix_rect_y = LaJout.this.rect_y;
                    fix_rect_y_end = LaJout.this.rect_y_end;
                } else {
                    fix_rect_y_end = LaJout.this.rect_y;
                    fix_rect_y = LaJout.this.rect_y_end;
                }

                // Corner resize: the new bounds are applied only after a real drag, then the
                // rectangle follows the pointer until the next click.
                if (LaJout.this.changing_rect) {
                    LaJout.this.changing_rect = false;
                    if (LaJout.this.changing_moved) {
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).xd = fix_rect_x;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).yd = fix_rect_y;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).wd = fix_rect_x_end - fix_rect_x;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).hd = fix_rect_y_end - fix_rect_y;
                    }
                    LaJout.this.rect_x_end = LaJout.this.rect_y_end = LaJout.this.rect_x = LaJout.this.rect_y = 0;
                    LaJout.this.drawing_rect = 0;
                    repaint();
                    // Start a dragging situation for changing rectangle
                    LaJout.this.dragging_rect = 1;
                    firstdragging = true;
                    onWhat = 4;
                    firstDTdrag = true;
                } else {

                    // New Motion rectangle for output checking_rect_which of currDev, coloured
                    // from the place window's choices.
                    for (y_temp = 0; y_temp < disprect_nr && !used_item; y_temp++) {

                        if ((DispRect) disprect.elementAt(y_temp) == null) {
                            disprect.setElementAt(LaJout.this.new DispRect(
                                            fix_rect_x, fix_rect_y, fix_rect_x_end - fix_rect_x,
                                            fix_rect_y_end - fix_rect_y, LaJout.this.currDev,
                                            LaJout.this.checking_rect_which, LaJout.this.decodeColorExt(LaJout.this.drectColor.getSelectedIndex()),
                                            LaJout.this.decodeColorExt(LaJout.this.drectColor1.getSelectedIndex()),
                                            (byte) (LaJout.this.drectThick.getSelectedIndex() + 1)),
                                    y_temp);
                            used_item = true;
                        }
                    }

                    // Goes back to the slot filled inside the loop; when none was free the insert
                    // below sets the slot itself.
                    y_temp--;

                    if (!used_item) {
                        disprect.insertElementAt(LaJout.this.new DispRect(
                                        fix_rect_x, fix_rect_y, fix_rect_x_end - fix_rect_x,
                                        fix_rect_y_end - fix_rect_y, LaJout.this.currDev,
                                        LaJout.this.checking_rect_which, LaJout.this.decodeColorExt(LaJout.this.drectColor.getSelectedIndex()),
                                        LaJout.this.decodeColorExt(LaJout.this.drectColor1.getSelectedIndex()),
                                        (byte) (LaJout.this.drectThick.getSelectedIndex() + 1)),
                                disprect_nr);
                        y_temp = disprect_nr++;
                    }
                    LaJout.this.rect_x_end = LaJout.this.rect_y_end = LaJout.this.rect_x = LaJout.this.rect_y = 0;
                    LaJout.this.drawing_rect = 0;


                    // Part of a new device's rectangles: the rectangle follows the pointer, and
                    // mouseClicked looks for the next Motion output when it is dropped.
                    if (LaJout.this.just_added_drawrect) {
                        LaJout.this.dragging_rect = 1;
                        firstdragging = true;
                        LaJout.this.drawing_rect_which = y_temp;
                        onWhat = 4;
                        firstDTdrag = true;

                    } else if (LaJout.this.drawing_rect == 0 && LaJout.this.modify_device == 0) {
                        // drawing_rect was just set to 0, so only modify_device decides whether
                        // the form is reset.
                        LaJout.this.devData[LaJout.this.currDev].resetOrig();
                        LaJout.this.devData[LaJout.this.currDev].valDialog.toFront();
                    }


                } // endif is NOT changing_rect

            } // endif drawing_rect == 1

            else if (LaJout.this.drawing_srect == 1) {
                repaint();
                setCursor(LaJout.this.defaultCur);

                int fix_srect_x, fix_srect_y, fix_srect_x_end, fix_srect_y_end;

                if (LaJout.this.srect_x < LaJout.this.srect_x_end) {
                    fix_srect_x = LaJout.this.srect_x;
                    fix_srect_x_end = LaJout.this.srect_x_end;
                } else {
                    fix_srect_x_end = LaJout.this.srect_x;
                    fix_srect_x = LaJout.this.srect_x_end;
                }

                if (LaJout.this.srect_y < LaJout.this.srect_y_end) {
                    fix_srect_y = LaJout.this.srect_y;
                    fix_srect_y_end = LaJout.this.srect_y_end;
                } else {
                    fix_srect_y_end = LaJout.this.srect_y;
                    fix_srect_y = LaJout.this.srect_y_end;
                }

                // Corner resize of a simple rectangle; the bounds change only after a real drag.
                if (LaJout.this.changing_srect) {
                    LaJout.this.changing_srect = false;
                    if (LaJout.this.changing_moved) {
                        ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).xd = fix_srect_x;
                        ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).yd = fix_srect_y;
                        ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).wd = fix_srect_x_end - fix_srect_x;
                        ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).hd = fix_srect_y_end - fix_srect_y;
                    }
                    repaint();
                } else {

                    for (y_temp = 0; y_temp < simplerect_nr && !used_item; y_temp++) {

                        if ((SimpleRect) simplerect.elementAt(y_temp) == null) {
                            simplerect.setElementAt(LaJout.this.new SimpleRect(fix_srect_x, fix_srect_y,
                                            fix_srect_x_end - fix_srect_x, fix_srect_y_end - fix_srect_y,
                                            LaJout.this.decodeColorExt(rectBgColor.getSelectedIndex()),
                                            rectShadow.getState()),
                                    y_temp);
                            used_item = true;
                        }
                    }

                    y_temp--;

                    if (!used_item) {
                        simplerect.insertElementAt(LaJout.this.new SimpleRect(fix_srect_x, fix_srect_y,
                                        fix_srect_x_end - fix_srect_x, fix_srect_y_end - fix_srect_y,
                                        LaJout.this.decodeColorExt(rectBgColor.getSelectedIndex()), rectShadow.getState()),
                                simplerect_nr);

                        y_temp = simplerect_nr++;
                    } // Now, start a dragging situation for changing rectangle

                    // Both the resized and the new rectangle then follow the pointer until the
                    // next click.
                    LaJout.this.drawing_srect_which = y_temp;
                }
                LaJout.this.srect_x_end = LaJout.this.srect_y_end = LaJout.this.srect_x = LaJout.this.srect_y = 0;
                LaJout.this.drawing_srect = 0;
                LaJout.this.dragging_srect = 1;
                firstdragging = true;
                onWhat = 6;
                firstDTdrag = true;
            } // endif drawing_srect == 1

            else if (LaJout.this.drawing_image == 1) {
                // The image's new bounds wait for the answer of this modal question, applied by
                // PROP-YES or PROP-NO.
                repaint();
                setCursor(LaJout.this.defaultCur);
                LaJout.this.propDialog = new Dialog(this,
                        "Image Resize", true);
                LaJout.this.propDialog.setBounds(
                        mev.getX() - 100, mev.getY() - 50, 200, 100);
                LaJout.this.propDialog.setBackground(LaJout.this.blu_chiaro);
                LaJout.this.propDialog.setForeground(Color.black);
                LaJout.this.propDialog.setLayout(LaJout.this.gr_lo_2_1);

                LaJout.this.propDialog.add(
                        new Label("Keep Image Proportions?", Label.CENTER));
                Panel bpanel_p = new Panel();
                Button bt = new Button("Yes");
                bt.setActionCommand("PROP-YES");
                bt.addActionListener(this);
                bpanel_p.add(bt);
                bt = new Button("No");
                bt.setActionCommand("PROP-NO");
                bt.addActionListener(this);
                bpanel_p.add(bt);
                LaJout.this.propDialog.add(bpanel_p);
                LaJout.this.propDialog.setVisible(true);
            } // end of DRAWING_IMAGE == 1
            else if (LaJout.this.drawing_cmd == 1) {
                // Only a corner resize of a button ends here; a new button is placed by
                // mouseClicked.
                int fix_cmd_x, fix_cmd_y, fix_cmd_x_end, fix_cmd_y_end;

                if (LaJout.this.cmd_x < LaJout.this.cmd_x_end) {
                    fix_cmd_x = LaJout.this.cmd_x;
                    fix_cmd_x_end = LaJout.this.cmd_x_end;
                } else {
                    fix_cmd_x_end = LaJout.this.cmd_x;
                    fix_cmd_x = LaJout.this.cmd_x_end;
                }
                if (LaJout.this.cmd_y < LaJout.this.cmd_y_end) {
                    fix_cmd_y = LaJout.this.cmd_y;
                    fix_cmd_y_end = LaJout.this.cmd_y_end;
                } else {
                    fix_cmd_y_end = LaJout.this.cmd_y;
                    fix_cmd_y = LaJout.this.cmd_y_end;
                }
                if (LaJout.this.changing_cmd) {
                    LaJout.this.changing_cmd = false;
                    if (LaJout.this.changing_moved) {
                        ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).xd = fix_cmd_x;
                        ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).yd = fix_cmd_y;
                        ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).wd = fix_cmd_x_end - fix_cmd_x;
                        ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).hd = fix_cmd_y_end - fix_cmd_y;
                    }
                    LaJout.this.cmd_x_end = LaJout.this.cmd_y_end = LaJout.this.cmd_x = LaJout.this.cmd_y = 0;
                    LaJout.this.drawing_cmd = 0;

                    doFontMetrics = true;

                    repaint();
                    // Now, start a dragging situation for changing rectangle
                    LaJout.this.dragging_cmd = 1;
                    firstdragging = true;
                    onWhat = 5;
                    firstDTdrag = true;
                }
            }

            else if (LaJout.this.dragging_sense == 1) {
                // Corner press on a sensible area: a drag resizes it and starts a move, a press
                // without dragging switches to its layer.
                int fix_sens_x, fix_sens_y, fix_sens_x_end, fix_sens_y_end;

                if (LaJout.this.sens_x < LaJout.this.sens_x_end) {
                    fix_sens_x = LaJout.this.sens_x;
                    fix_sens_x_end = LaJout.this.sens_x_end;
                } else {
                    fix_sens_x_end = LaJout.this.sens_x;
                    fix_sens_x = LaJout.this.sens_x_end;
                }
                if (LaJout.this.sens_y < LaJout.this.sens_y_end) {
                    fix_sens_y = LaJout.this.sens_y;
                    fix_sens_y_end = LaJout.this.sens_y_end;
                } else {
                    fix_sens_y_end = LaJout.this.sens_y;
                    fix_sens_y = LaJout.this.sens_y_end;
                }
                if (LaJout.this.changing_sense) {
                    LaJout.this.changing_sense = false;
                    LaJout.this.sens_x_end = LaJout.this.sens_y_end = LaJout.this.sens_x = LaJout.this.sens_y = 0;
                    LaJout.this.dragging_sense = 0;
                    if (LaJout.this.changing_moved) {
                        ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).xd = fix_sens_x;
                        ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).yd = fix_sens_y;
                        ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).wd = fix_sens_x_end - fix_sens_x;
                        ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).hd = fix_sens_y_end - fix_sens_y;
                        repaint();
                        // start a dragging for changing sensitive
                        LaJout.this.dragging_sense = 1;
                        firstdragging = true;
                        onWhat = 3;
                        firstDTdrag = true;
                    } else {
                        if (myIndex != LaJout.this.mainLayer) {
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).setVisible(false);
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).gg = null;
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).buffer = null;
                        }
                        ((Piano) LaJout.this.pianos.elementAt(((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).pIdx)).setVisible(true);
                    }
                }
            }

            // Runs after the branches above, so it also applies when another mode was active at
            // the same time.
            if (LaJout.this.adding_sens != 0) {
                repaint();
                setCursor(LaJout.this.defaultCur);
                int fix_sens_x, fix_sens_y, fix_sens_x_end, fix_sens_y_end;
                if (LaJout.this.sens_x < LaJout.this.sens_x_end) {
                    fix_sens_x = LaJout.this.sens_x;
                    fix_sens_x_end = LaJout.this.sens_x_end;
                } else {
                    fix_sens_x_end = LaJout.this.sens_x;
                    fix_sens_x = LaJout.this.sens_x_end;
                }
                if (LaJout.this.sens_y < LaJout.this.sens_y_end) {
                    fix_sens_y = LaJout.this.sens_y;
                    fix_sens_y_end = LaJout.this.sens_y_end;
                } else {
                    fix_sens_y_end = LaJout.this.sens_y;
                    fix_sens_y = LaJout.this.sens_y_end;
                }
                // Defaults to layer 0 when no name matches; with equal names the last layer wins.
                int selectedPianoIndex = 0;
                LaJout.this.pianiDone = 0;
                // The layer chooser is modal, so setVisible returns only after Proceed or Cancel.
                LaJout.this.pianiListWin.setVisible(true);
                if (LaJout.this.pianiDone == 1 && LaJout.this.pianiGroup.getSelectedCheckbox() != null) {
                    for (int i = 0; i < LaJout.this.pianos_number; i++) {
                        if ((Piano) LaJout.this.pianos.elementAt(i) != null && ((Piano) LaJout.this.pianos.elementAt(i)).pianoName.equals(LaJout.this.pianiGroup.getSelectedCheckbox().getLabel()))
                            selectedPianoIndex = i;
                    }
                    Color colr = LaJout.this.decodeColor(sensaColor.getSelectedIndex());
                    // Fills the first null slot, otherwise appends.
                    for (int cnt = 0; cnt < senses_nr && !used_item; cnt++) {
                        if ((SensibleArea) senses.elementAt(cnt) == null) {
                            senses.setElementAt(LaJout.this.new SensibleArea(
                                            fix_sens_x, fix_sens_y, fix_sens_x_end - fix_sens_x, fix_sens_y_end - fix_sens_y, selectedPianoIndex, colr),
                                    cnt);
                            used_item = true;
                        }
                    }
                    if (!used_item) {
                        senses.insertElementAt(LaJout.this.new SensibleArea(
                                        fix_sens_x, fix_sens_y, fix_sens_x_end - fix_sens_x, fix_sens_y_end - fix_sens_y, selectedPianoIndex, colr),
                                senses_nr);
                        ++senses_nr;
                    }
                }
                LaJout.this.adding_sens = 0;
                repaint();
            }
        }


        /**
         * Keeps the image wait window in front when a layer loses focus, unless the load error
         * window is showing.
         */
        public void windowDeactivated(WindowEvent wevt) {
            if ((LaJout.this.imgwaitWindow.isVisible() && !LaJout.this.loaderrWindow.isVisible())) {
                LaJout.this.imgwaitWindow.toFront();
            }
        }


        /**
         * The close box hides the command error window and any layer other than the main one;
         * closing the main layer is ignored.
         */
        public void windowClosing(WindowEvent wevt) {
            if (wevt.getWindow() == LaJout.this.errorCommands) {
                wevt.getWindow().setVisible(false);
            }
            if (myIndex != LaJout.this.mainLayer) {
                wevt.getWindow().setVisible(false);
            }
        }


    /** Paints the whole panel on the off-screen buffer, then copies it on screen */
    public void update(Graphics x) {
// Measures first when asked, then paints the background, images, simple rectangles, Motion
// rectangles, sensible areas, rubber bands, device boxes, run-mode dashes, buttons, texts and grid
// in that order, so later items cover earlier ones.
int i0;

	// The buffer is made at the first paint, and again when the frame's size has changed.
	if (gg == null || buffer.getWidth(null) != getSize().width || buffer.getHeight(null) != getSize().height) {
		// The new buffer matches the frame's present size.
		buffer=createImage( getSize().width, getSize().height );
		gg=buffer.getGraphics();
	}
	Dimension d = getSize();
	Font g0=gg.getFont();
	Color c0=gg.getColor();
	int dims_i;
	int dims_j;
	// Measures the device at adding_device_which. Each analog column is the wider of its label and
	// "0.000000   UM", plus 7; an input row must fit its name; the icons and name give a second
	// width. wd is the larger of the two, the second plus 2.
	if (doDeviceMetrics) {
		int total_len,total_len1;

		total_len=0;
		total_len1=0;
		try {
			// A null slot ends measuring and the paint itself.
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
   larg = fm1.stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).labels.elementAt(k));
   laradd = fm1.stringWidth("0.000000   UM");
   if (larg>laradd) {
	laradd = larg;
   	}
   ((Dispositivo)devices.elementAt(adding_device_which)).labels_dim.insertElementAt(new Integer(laradd),k);
   // The fresh width is inserted at k, so elementAt(k) reads it even when older widths remain
   // after it.
   total_len+=laradd+7;
   }
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize3));
for (int k = 0; k < ((Dispositivo)devices.elementAt(adding_device_which)).inputs_nr; k++) {
	int larg;
	larg = gg.getFontMetrics().stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).inputs.elementAt(k));
	larg+=7;
	if (larg>total_len) total_len=larg;
	}
// Adds each output's off image width plus 2 to the icon row.
for (int k = 0; k < ((Dispositivo)devices.elementAt(adding_device_which)).images_nr; k++) {
	try {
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
if (total_len>total_len1) {
	((Dispositivo)devices.elementAt(adding_device_which)).wd=total_len;
	} else {
	((Dispositivo)devices.elementAt(adding_device_which)).wd=total_len1+2;
	}
		} catch (Exception ex8) {}
		doDeviceMetrics=false;
	}
	// Measures the devices one per paint: the index moves to the next non-null slot and another
	// repaint is asked for, until it passes device_nr.
	if (doDeviceMetricsAll) {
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
	// Measures the label of every button with text and the width of every text, used to centre
	// labels and to hit-test texts.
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
	}
	gg.setFont(g0);
	gg.setColor(Color.white);
	// The background image starts 40*ratio pixels down and fills the rest of the frame.
	gg.fillRect(0,0,d.width,d.height);
	if (mybgimage!=null) {
		gg.drawImage(mybgimage,
			0,(int)(40.0F*LaJout.this.ratio),d.width,d.height-(int)(40.0F*LaJout.this.ratio),null);
	} else {
		gg.setColor(myBgcolor);
gg.fill3DRect(0,0,d.width,d.height,true);
		gg.setColor(c0);
	}
// Images come first, so every other element draws over them; the image being resized is skipped
// here and drawn at its rubber band later.
for (i0=0; i0<dispimage_nr; i0++) {
	try {
	if (((DispImage)dispimage.elementAt(i0)!=null) &&
		(LaJout.this.drawing_image!=1 || i0!=LaJout.this.drawing_image_which)
		)
		gg.drawImage(((DispImage)dispimage.elementAt(i0)).myImage,
		((DispImage)dispimage.elementAt(i0)).xd,((DispImage)dispimage.elementAt(i0)).yd,
		((DispImage)dispimage.elementAt(i0)).wd,((DispImage)dispimage.elementAt(i0)).hd,null);
	} catch (Exception ex6) {}
}
// A simple rectangle without colour is outlined in black; the shadow is outlines widened by one
// and two pixels to the lower right.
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
	// In run mode a Motion rectangle without background colour is not drawn here; in the editor it
	// shows in light gray. The four fills are the top, bottom, left and right borders outside the
	// area.
	if (((DispRect)disprect.elementAt(i0)!=null) && (LaJout.this.runRT==false || ((DispRect)disprect.elementAt(i0)).bgColor!=null)) {
		if (((DispRect)disprect.elementAt(i0)).bgColor==null) {
gg.setColor(Color.lightGray);
		} else {
			gg.setColor(((DispRect)disprect.elementAt(i0)).bgColor);
		}
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2,((DispRect)disprect.elementAt(i0)).thick);
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd+((DispRect)disprect.elementAt(i0)).hd,(((DispRect)disprect.elementAt(i0)).wd+((DispRect)disprect.elementAt(i0)).thick*2),((DispRect)disprect.elementAt(i0)).thick);
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd-((DispRect)disprect.elementAt(i0)).thick,((DispRect)disprect.elementAt(i0)).yd,((DispRect)disprect.elementAt(i0)).thick,(((DispRect)disprect.elementAt(i0)).hd));
gg.fillRect(((DispRect)disprect.elementAt(i0)).xd+((DispRect)disprect.elementAt(i0)).wd,((DispRect)disprect.elementAt(i0)).yd,((DispRect)disprect.elementAt(i0)).thick,(((DispRect)disprect.elementAt(i0)).hd));
	}
	} catch (Exception ex6) {}
}
// A sensible area without colour is a gray outline; in run mode an area in alarm gets white and
// red frames.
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
// Rubber bands are drawn only in the editor.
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
// The image being resized is drawn stretched over its rubber band.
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
	// A device box is drawn top to bottom: name row, analog block with each label above its value,
	// a status row with the on/off icon and output images, then one row per input.
	for (i0=0; i0<device_nr; i0++) {
		try {
			if ((Dispositivo)devices.elementAt(i0)!=null) {
	// x1a is the running x offset inside the box, y1a the running baseline.
	int x1a=2;
	int y1a=((Dispositivo)devices.elementAt(i0)).fsize1;
	if (((Dispositivo)devices.elementAt(i0)).labeld!=null) {
		if (((Dispositivo)devices.elementAt(i0)).colord!=null) {
			gg.setColor(((Dispositivo)devices.elementAt(i0)).colord);
			gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
				    ((Dispositivo)devices.elementAt(i0)).yd,
				    ((Dispositivo)devices.elementAt(i0)).wd,
				    ((Dispositivo)devices.elementAt(i0)).fsize1+4);
		}
		gg.setColor(((Dispositivo)devices.elementAt(i0)).fgcolord);
			gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize1));
		// The name is centred with the width measured in labeld_dim.
		gg.drawString(((Dispositivo)devices.elementAt(i0)).labeld,
			      ((Dispositivo)devices.elementAt(i0)).xd+x1a+ (((Dispositivo)devices.elementAt(i0)).wd/2 - ((Dispositivo)devices.elementAt(i0)).labeld_dim/2),
			      ((Dispositivo)devices.elementAt(i0)).yd+y1a);
		y1a+=((Dispositivo)devices.elementAt(i0)).fsize2+2;
	} else {
		if (((Dispositivo)devices.elementAt(i0)).colord!=null) {
			gg.setColor(((Dispositivo)devices.elementAt(i0)).colord);
			gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
				    ((Dispositivo)devices.elementAt(i0)).yd-1,
				    ((Dispositivo)devices.elementAt(i0)).wd,
				    3);
		}
		// Without a name, the analog block starts one font line down.
		y1a=((Dispositivo)devices.elementAt(i0)).fsize2+2;
	}
	if (((Dispositivo)devices.elementAt(i0)).labels_nr>0) {
		gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize2));
if (((Dispositivo)devices.elementAt(i0)).analcolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).analcolor);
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
// Moves below the analog block, or back up one line when there is none: with font 12 and analogs,
// +18.
y1a+= (dims_i>0?((Dispositivo)devices.elementAt(i0)).fsize2+6:-((Dispositivo)devices.elementAt(i0)).fsize2);
x1a=1;

	if (((Dispositivo)devices.elementAt(i0)).images_nr>0) {
if (((Dispositivo)devices.elementAt(i0)).statecolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).statecolor);
	gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
		    ((Dispositivo)devices.elementAt(i0)).yd+y1a,
		    ((Dispositivo)devices.elementAt(i0)).wd,
		    18+5);
}

		if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].has_on) {
			if (LaJout.this.icona_on!=null && LaJout.this.icona_off!=null) {
gg.setColor(Color.blue);
	// A lost link shows the no-link icon instead of on or off.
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
	// i3 is 1 when the output is on, picking its on image and adding a blue frame.
	if (LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digiVal[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()]) i3++;
	try {
	gg.drawImage(
		 LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3],
		 ((Dispositivo)devices.elementAt(i0)).xd+x1a,
		 ((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),null);

	} catch (Exception ex6) {}
if (i3==1) {
	try {
	gg.drawRect(((Dispositivo)devices.elementAt(i0)).xd+x1a,
		((Dispositivo)devices.elementAt(i0)).yd+(y1a+2),
	LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3].getWidth(null)-1,
	LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2+i3].getHeight(null)-1);
	} catch (Exception ex6) {}
}
	try {
	 x1a+=LaJout.this.devData[((Dispositivo)devices.elementAt(i0)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i0)).images_pos.elementAt(dims_j)).intValue()*2].getWidth(null)+2;
	} catch (Exception ex6) {}
	}

	// The icon row is 22 pixels high.
	y1a+= (dims_j>0?22:0);
	y1a+= ((((Dispositivo)devices.elementAt(i0)).inputs_nr>0)?((Dispositivo)devices.elementAt(i0)).fsize3:0);
	x1a=1;
	if (((Dispositivo)devices.elementAt(i0)).inputs_nr>0) {
		gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i0)).fsize3));
if (((Dispositivo)devices.elementAt(i0)).inputcolor!=null) {
	gg.setColor(((Dispositivo)devices.elementAt(i0)).inputcolor);
	gg.fillRect(((Dispositivo)devices.elementAt(i0)).xd,
		    ((Dispositivo)devices.elementAt(i0)).yd+y1a-((Dispositivo)devices.elementAt(i0)).fsize3,
		    ((Dispositivo)devices.elementAt(i0)).wd,
		    (((Dispositivo)devices.elementAt(i0)).fsize3+2)*((Dispositivo)devices.elementAt(i0)).inputs_nr);
	}
	}

	for (dims_i = 0; dims_i < ((Dispositivo)devices.elementAt(i0)).inputs_nr; dims_i++) {
	   // Blinking inputs that are on alternate between colorOn and colorOff with
	   // globalInputsBlink; the others use colorOn or colorOff by their state.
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
	// In run mode an on output's rectangle gets marching dashes: 6-pixel dashes every 12 pixels,
	// starting at phase, which moves 0, 6, 0 on each paint. The last dash is cut to fit.
	if (LaJout.this.runRT) {
		for (i0=0; i0<disprect_nr; i0++) {
	try {
			if ((DispRect)disprect.elementAt(i0)!=null && LaJout.this.devData[((DispRect)disprect.elementAt(i0)).cDev].digiVal[((DispRect)disprect.elementAt(i0)).cBit]==true) {
	int x1,y1,dashw;
	x1=((DispRect)disprect.elementAt(i0)).xd;
	y1=((DispRect)disprect.elementAt(i0)).yd;
	int k;
k=((DispRect)disprect.elementAt(i0)).phase;
dashw=6;
// advance the dash phase so the border appears to move
((DispRect)disprect.elementAt(i0)).phase=(byte)((((DispRect)disprect.elementAt(i0)).phase+dashw) % (dashw*2));
gg.setColor(((DispRect)disprect.elementAt(i0)).fgColor);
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
		// Arc size dip2 and shadow depth dip1 grow with the button: 150 by 45 gives 3 and 18,
		// while 151 by 45 gives 4 and 20.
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
// In run mode a button without background is not outlined; its text is still drawn.
if (LaJout.this.runRT==false || (((DispCmd)dispcmd.elementAt(i0)).bgColor!=null)) {
		if (((DispCmd)dispcmd.elementAt(i0)).bgColor!=null) {
			gg.setColor(((DispCmd)dispcmd.elementAt(i0)).bgColor);
gg.fillRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
gg.setColor(Color.darkGray);
gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i0)).xd,((DispCmd)dispcmd.elementAt(i0)).yd,((DispCmd)dispcmd.elementAt(i0)).wd,((DispCmd)dispcmd.elementAt(i0)).hd,dip2,dip2);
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
// The text is centred with the strlen measured by doFontMetrics.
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
// The button rubber band is drawn again over the buttons so it stays visible.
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
	// 20-pixel grid, editor only.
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
	// The finished frame is copied to the screen at once.
	x.drawImage( buffer, 0, 0, this );
	g0 = null;
	c0 = null;
	}

	/**
	 * Writes the whole layout to the server in the records LayoutLoader reads back. Each layer is
	 * written in its own pixels with its size in PIANO, so the loader's ratio gives it back on the
	 * same screen. Null slots of the element vectors are skipped, and devices are numbered as
	 * written, because the loader inserts each DEV at its ID.
	 */
	void saveAll() {
		try {
			String Command = "";
			// Any other model leaves an empty URL, which throws and is logged by the catch.
			if (owner.xweb_model == 3000) Command = "http://" + owner.getCodeBase().getHost() + "/cgi-bin/lo_save_all.cgi";
			else if (owner.xweb_model == 500) Command = "http://" + owner.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";
			URLConnection uc = new URL(Command).openConnection();
			uc.setDoOutput(true);
			PrintWriter pw = new PrintWriter(uc.getOutputStream());
			// 500 needs "ACTION=2" first; "globc" or "syslo" tells a global layout from a layer
			// layout.
			if (owner.xweb_model == 500) pw.println("ACTION=2");
			if (owner.isGlobal) pw.println("globc");
			else pw.println("syslo");

			// Counts live layers only; deleted slots are skipped.
			int layers = 0;
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null) layers++;
			pw.println("TNRL|" + layers);
			// The identity of every command, in table order, so that the loader remaps the saved
			// indexes onto the table it runs with.
			String map = "CMDMAP";
			// 500 writes "cmd|id_500" per command, 3000 writes "cmd|rx|dv".
			for (int i = 0; i < owner.allCommandsNR; i++) {
				if (owner.xweb_model == 500) map += "|" + owner.allCommands[i].cmd + "|" + owner.allCommands[i].id_500;
				else map += "|" + owner.allCommands[i].cmd + "|" + owner.allCommands[i].rx + "|" + owner.allCommands[i].dv;
			}
			pw.println(map);
			pw.println("MAINLAYER|" + owner.mainLayer);

			for (int i = 0; i < owner.pianos_number; i++) {
				Piano p = (Piano) owner.pianos.elementAt(i);
				if (p == null) continue;
				// "-" stands for no background image, for example "PIANO|0|800|600|0|-|Main".
				pw.println("PIANO|" + i + "|" + p.wd + "|" + p.hd + "|" + owner.encodeColor(p.myBgcolor) + "|" + (p.mybgimageName == null ? "-" : p.mybgimageName) + "|" + p.pianoName);
				for (int k = 0; k < p.dispimage.size(); k++) {
					DispImage e = (DispImage) p.dispimage.elementAt(k);
					if (e != null) pw.println("DISPIMAGE|" + k + "|" + e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + e.imageName);
				}
				for (int k = 0; k < p.disprect.size(); k++) {
					DispRect e = (DispRect) p.disprect.elementAt(k);
					if (e != null) pw.println("DISPRECT|" + e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + e.cDev + "|" + e.cBit + "|" + owner.encodeColorExt(e.bgColor) + "|" + owner.encodeColorExt(e.fgColor) + "|" + e.thick);
				}
				for (int k = 0; k < p.simplerect.size(); k++) {
					SimpleRect e = (SimpleRect) p.simplerect.elementAt(k);
					if (e != null) pw.println("SIMRECT|" + e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + owner.encodeColorExt(e.bgColor) + "|" + (e.hasShadow ? 1 : 0));
				}
				for (int k = 0; k < p.dispcmd.size(); k++) {
					DispCmd e = (DispCmd) p.dispcmd.elementAt(k);
					if (e != null) pw.println("DISPCMD|" + cmdRecord(e) + "|" + e.show_lcd);
				}
				for (int k = 0; k < p.senses.size(); k++) {
					SensibleArea e = (SensibleArea) p.senses.elementAt(k);
					if (e != null) pw.println("SENSE|" + k + "|" + e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + e.pIdx + "|" + owner.encodeColor(e.color));
				}
				for (int k = 0; k < p.ctexts.size(); k++) {
					DescText e = (DescText) p.ctexts.elementAt(k);
					if (e != null) pw.println("TEXT|" + k + "|" + e.xd + "|" + e.yd + "|" + e.idx_font + "|" + e.idx_col + "|" + e.idx_size + "|" + e.idx_attr + "|" + e.text);
				}
				// n counts written devices, so device numbers have no gaps even when slots are
				// null.
				int n = 0;
				for (int k = 0; k < p.devices.size(); k++) {
					Dispositivo e = (Dispositivo) p.devices.elementAt(k);
					if (e == null) continue;
					DispData dd = owner.devData[e.cDev];
					// The device checks: realuid, uid, name, counts, then the hashes of the labels,
					// inputs and bits the loader compares with the current parameters.
					pw.println("DEV|" + n + "|" + e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + e.cDev + "|" + e.labels_nr + "|" + e.inputs_nr + "|" + e.images_nr + "|" + owner.encodeColor(e.orig_colord) + "|" + owner.encodeColor(e.fgcolord) + "|" + owner.encodeColor(e.analcolor) + "|" + owner.encodeColor(e.analfgcolor) + "|" + owner.encodeColorR(e.inputcolor) + "|" + owner.encodeColorR(e.statecolor) + "|" + (e.labeld == null ? "null" : noEmpty(e.labeld))
						+ "|" + dd.realuid + "|" + dd.uid + "|" + dd.nomeDisp_orig + "|" + dd.cmds_nr + "|" + dd.digiNR + "|" + dd.analNR + "|" + dd.inputNR + "|" + owner.mySHF(dd.labels_orig) + "|" + owner.mySHF(dd.inputs_orig) + "|" + owner.myIHF(dd.digioBit) + "|" + e.fsize1 + "|" + e.fsize2 + "|" + e.fsize3);
					// Six follow-up lines: analog labels, their value positions, input names, their
					// bits, their blink flags, output image positions. A line may be empty.
					String l1 = "", l2 = "", l3 = "", l4 = "", l5 = "", l6 = "";
					// l1 to l6 join their values with '|' and stay empty when there is nothing to
					// write.
					for (int j = 0; j < e.labels_nr; j++) {
						l1 += (j == 0 ? "" : "|") + noEmpty((String) e.labels.elementAt(j));
						l2 += (j == 0 ? "" : "|") + e.values_pos.elementAt(j);
					}
					for (int j = 0; j < e.inputs_nr; j++) {
						l3 += (j == 0 ? "" : "|") + noEmpty((String) e.inputs.elementAt(j));
						l4 += (j == 0 ? "" : "|") + e.inputs_pos.elementAt(j);
						l5 += (j == 0 ? "" : "|") + (e.inputs_blink[j] ? 1 : 0);
					}
					for (int j = 0; j < e.images_nr; j++)
						l6 += (j == 0 ? "" : "|") + e.images_pos.elementAt(j);
					pw.println(l1);
					pw.println(l2);
					pw.println(l3);
					pw.println(l4);
					pw.println(l5);
					pw.println(l6);
					n++;
				}
				pw.println("ENDPIANO");
			}
			// the digital inputs' contact commands (global layout)
			for (int i = 0; i < 2; i++)
				if (owner.dicmds[i] != null) pw.println("DIGINP|" + i + "|" + owner.dienable[i] + "|" + cmdRecord(owner.dicmds[i]));
			pw.close();

			// Reply lines other than "OK" are logged.
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String reply;
			while ((reply = in.readLine()) != null) if (!reply.equals("OK")) System.err.println("save: " + reply);
			in.close();
		} catch (Exception e) { System.err.println("error in save: " + e); }
	}

	/**
	 * The fields a DISPCMD and a DIGINP record share, in the loader's order: the device list only
	 * for a global button (cDev -1), the command list only for several commands (cCmd -1).
	 */
	String cmdRecord(DispCmd e) {
		// A one-device, one-command button at (10, 20), 150 by 45, on device 3 with command 12,
		// blue background, white text "Start" at 18 points and no code gives
		// "10|20|150|45|3|12|1|1|0|0|Start|18| |0|1".
		String r = e.xd + "|" + e.yd + "|" + e.wd + "|" + e.hd + "|" + e.cDev + "|" + e.cCmd + "|" + owner.encodeColorExt(e.bgColor) + "|" + (e.has_text ? 1 : 0) + "|" + owner.encodeColorExt(e.textColor) + "|" + e.globalNR;
		if (e.cDev == -1) for (int j = 0; j < e.globalNR; j++) r += "|" + e.globalUids[j];
		r += "|" + noEmpty(e.myname) + "|" + e.fontSize + "|" + noEmpty(e.code) + "|" + (e.usecode ? 1 : 0) + "|" + e.commandNR;
		if (e.cCmd == -1) for (int j = 0; j < e.commandNR; j++) r += "|" + e.commandList[j];
		return r;
	}

	/**
	 * StringTokenizer drops an empty field and shifts the ones after it, so an empty text is
	 * written as one space.
	 */
	String noEmpty(String s) {
		// null is treated like an empty text, so a missing name or code also becomes one space.
		if (s == null || s.length() == 0) return " ";
		return s;
	}

	/**
	 * Hub of every menu item, dialog button and thread of this layer: one dispatch on the action
	 * command.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		// start, load and run mode
		if (cmd.equals("loadall")) {
			// From the menu the layers shown so far are closed, and a new first layer loads.
			if (pianoName != null) {
				// Run mode stops and pending modes are cleared before the layers are disposed.
				owner.runRT = false;
				owner.clearPending();
				for (int i = 0; i < owner.pianos_number; i++)
					if ((Piano) owner.pianos.elementAt(i) != null)
						((Piano) owner.pianos.elementAt(i)).dispose();
				owner.pianos.removeAllElements();
				owner.pianiList.removeAll();
				// The new layer has no name yet, so the forwarded "loadall" takes the loading path
				// below.
				owner.pianos.addElement(owner.new Piano(owner));
				((Piano) owner.pianos.elementAt(0)).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "loadall"));
				return;
			}
			// This first layer is not counted until it is inited, as PianoCreator counts a new one.
			owner.pianos_number = 0;
			// The wait window shows while the LayoutLoader thread started below works on this
			// layer.
			owner.sendok = 1;
			tempBack = new Frame();
			owner.imgwaitStatus.setText("");
			owner.imgwaitWindow.setVisible(true);
			if (owner.tracker == null)
				owner.tracker = new MediaTracker(owner.mF);
			new LayoutLoader(this).start();
			return;
		}
		// Makes this layer the only, main layer: full screen, white, named "Untitled 0", and lists
		// it in the layer chooser.
		if (cmd.equals("oknl")) {
			owner.mainLayer = 0;
			init("", owner.decodeColor(0), 0, 0, owner.screenX, owner.screenY, null, null, true, 0);
			owner.pianos_number = 1;
			if (!owner.justRT) {
				owner.pianiList.removeAll();
				owner.pianos_ncb[0] = new Checkbox(pianoName, owner.pianiGroup, false);
				owner.pianiList.add(owner.pianos_ncb[0]);
			}
			return;
		}
		// The threads start only when run mode was off, so a second Start adds none.
		if (cmd.equals("startRT")) {
			boolean running = owner.runRT;
			owner.runRT = true;
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null) {
					((Piano) owner.pianos.elementAt(i)).setRT(true);
					((Piano) owner.pianos.elementAt(i)).repaint();
				}
			if (!running) {
				new PianoRefreshThread(this).start();
				new PianoAlarmBlinker(this).start();
				new PianoRepaintThread(this).start();
			}
			return;
		}
		if (cmd.equals("stopRT")) {
			owner.runRT = false;
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null) {
					((Piano) owner.pianos.elementAt(i)).setRT(false);
					((Piano) owner.pianos.elementAt(i)).repaint();
				}
			return;
		}
		// The number after "JW" is the slot, so "JW3" shows layer 3.
		if (cmd.startsWith("JW")) {
			Piano p = (Piano) owner.pianos.elementAt(Integer.parseInt(cmd.substring(2)));
			p.setVisible(true);
			p.toFront();
			return;
		}
		if (cmd.equals("exitall")) {
			owner.exitDialog.setVisible(true);
			return;
		}
		// the server's image list, shared by layers, drawing and the Images menu
		if (cmd.equals("ok_limg") && flist.getSelectedItem() == null)
			cmd = "canc_limg";
		// The image list serves several callers; the open flags decide which: inserting an image,
		// deleting, downloading, the new layer dialog, or else the background of this layer.
		if (cmd.equals("ok_limg")) {
			imgloader.setVisible(false);
			if (inserting_small_image) {
				owner.waitWindow.setVisible(true);
				// The image slot is reserved before the DispImageInserter thread starts;
				// drawing_image_which names it.
				owner.drawing_image_which = dispimage_nr;
				dispimage_nr++;
				new DispImageInserter(this).start();
			} else if (deleting_image == 1) {
				confirmDialog.setVisible(true);
			} else if (dnload_image == 1) {
				dnload_image = 0;
				new ImageDownloader(this).start();
			} else if (newDialog.isVisible()) {
				choosenImg = 1;
			} else {
				owner.waitWindow.setVisible(true);
				if (owner.tracker == null)
					owner.tracker = new MediaTracker(owner.mF);
				new BackgroundImageLoader(this).start();
			}
			return;
		}
		if (cmd.equals("canc_limg")) {
			imgloader.setVisible(false);
			deleting_image = 0;
			dnload_image = 0;
			inserting_small_image = false;
			return;
		}
		if (cmd.equals("ExitBut")) {
			owner.cmdWindow.setVisible(false);
			return;
		}

		// layouts on the server: save, new layout
		if (cmd.equals("SAVE-YES")) {
			confirmDialogSave.setVisible(true);
			return;
		}
		if (cmd.equals("SAVE-NO")) {
			confirmDialogSave.setVisible(false);
			return;
		}
		if (cmd.equals("saveall")) {
			confirmDialogSave.setVisible(false);
			saveAll();
			return;
		}
		if (cmd.equals("newlayout")) {
			if (newLayout == null) {
				newLayout = new Dialog(this, "New Layout", true);
				newLayout.setBounds((owner.screenX / 2) - 170, (owner.screenY / 2) - 60, 340, 120);
				newLayout.setLayout(owner.gr_lo_2_1);
				newLayout.setBackground(owner.blu_chiaro);
				newLayout.setForeground(Color.black);
				newLayout.add(new Label("Every Layer will be Closed, Confirm?", Label.CENTER));
				Container bnl = new Panel();
				Button bnl1 = new Button("Yes");
				bnl1.setActionCommand("NEWL-YES");
				bnl1.addActionListener(this);
				bnl.add(bnl1);
				Button bnl2 = new Button("No");
				bnl2.setActionCommand("NEWL-NO");
				bnl2.addActionListener(this);
				bnl.add(bnl2);
				newLayout.add(bnl);
			}
			newLayout.setVisible(true);
			return;
		}
		if (cmd.equals("NEWL-NO")) {
			newLayout.setVisible(false);
			return;
		}
		if (cmd.equals("NEWL-YES")) {
			// Every layer is closed and the sensible-area chooser emptied; a new main layer
			// takes slot 0.
			newLayout.setVisible(false);
			// Run mode stops and pending modes are cleared before every layer is disposed.
			owner.runRT = false;
			owner.clearPending();
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null)
					((Piano) owner.pianos.elementAt(i)).dispose();
			owner.pianos.removeAllElements();
			owner.pianiList.removeAll();
			owner.pianos.addElement(owner.new Piano(owner));
			// "oknl" counts the new layer once it is inited and names it in the chooser.
			owner.pianos_number = 0;
			((Piano) owner.pianos.elementAt(0)).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "oknl"));
			return;
		}

		// layers and grid
		if (cmd.equals("newp")) {
			New_nome.setText("");
			choosenImg = 0;
			newDialog.setVisible(true);
			return;
		}
		if (cmd.equals("loadimg")) {
			imgloader.setVisible(true);
			return;
		}
		// Layer creation runs in a PianoCreator thread, started once the tracker exists.
		if (cmd.equals("new_yes")) {
			newDialog.setVisible(false);
			if (owner.tracker == null)
				owner.tracker = new MediaTracker(owner.mF);
			new PianoCreator(this).start();
			return;
		}
		if (cmd.equals("new_no")) {
			newDialog.setVisible(false);
			return;
		}
		if (cmd.equals("lname")) {
			if (newLayerName == null) {
				newLayerName = new Dialog(this, "Layer Name", true);
				newLayerName.setBounds((owner.screenX / 2) - 130, (owner.screenY / 2) - 60, 260, 120);
				newLayerName.setBackground(owner.blu_chiaro);
				newLayerName.setForeground(Color.black);
				newLayerName.setLayout(owner.gr_lo_2_1);
				newLayerText = new TextField(15);
				newLayerText.setBackground(Color.white);
				Container c = new Panel();
				c.add(new Label("Name:"));
				c.add(newLayerText);
				newLayerName.add(c);
				c = new Panel();
				Button b = new Button("Ok");
				b.setActionCommand("lnameok");
				b.addActionListener(this);
				c.add(b);
				b = new Button("Cancel");
				b.setActionCommand("lnamecanc");
				b.addActionListener(this);
				c.add(b);
				newLayerName.add(c);
			}
			newLayerText.setText(pianoName);
			newLayerName.setVisible(true);
			return;
		}
		// The new name goes to the title, to the window menu of every layer, and to the layer
		// chooser.
		if (cmd.equals("lnameok")) {
			newLayerName.setVisible(false);
			pianoName = newLayerText.getText();
			if (myIndex == owner.mainLayer)
				setTitle(pianoName + " (Main)");
			else
				setTitle(pianoName);
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null)
					((Piano) owner.pianos.elementAt(i)).changeWinMenu(pianoName, myIndex);
			owner.pianos_ncb[myIndex].setLabel(pianoName);
			return;
		}
		if (cmd.equals("lnamecanc")) {
			newLayerName.setVisible(false);
			return;
		}
		if (cmd.equals("lcolor")) {
			// New_colore2 sits in its own small dialog, built the first time.
			if (New_colore2.getParent() == null) {
				// Built on the first use, which makes it the choice's parent.
				Dialog d = new Dialog(this, "Background Color", true);
				d.setBounds((owner.screenX / 2) - 80, (owner.screenY / 2) - 60, 160, 120);
				d.setBackground(owner.blu_chiaro);
				d.setForeground(Color.black);
				d.setLayout(new FlowLayout());
				d.add(new Label("Color:"));
				New_colore2.add("White");
				New_colore2.add("Blue");
				New_colore2.add("Yellow");
				New_colore2.add("Red");
				New_colore2.add("Pink");
				New_colore2.add("Green");
				New_colore2.add("Black");
				d.add(New_colore2);
				Button b = new Button("Ok");
				b.setActionCommand("lcolorok");
				b.addActionListener(this);
				d.add(b);
			}
			New_colore2.getParent().setVisible(true);
			return;
		}
		if (cmd.equals("lcolorok")) {
			New_colore2.getParent().setVisible(false);
			myBgcolor = owner.decodeColor(New_colore2.getSelectedIndex());
			repaint();
			return;
		}
		if (cmd.equals("lrimage")) {
			mybgimage = null;
			mybgimageName = null;
			repaint();
			return;
		}
		// Marks this layer as main and retitles every layer.
		if (cmd.equals("lsetmain")) {
			owner.mainLayer = myIndex;
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null) {
					Piano p = (Piano) owner.pianos.elementAt(i);
					p.setTitle(i == myIndex ? p.pianoName + " (Main)" : p.pianoName);
				}
			return;
		}
		if (cmd.equals("ldelete")) {
			if (myIndex == owner.mainLayer) {
				if (owner.delete_main == null) {
					owner.delete_main = new Dialog(owner.mF, "Delete", true);
					owner.delete_main.setBounds((owner.screenX / 2) - 130, (owner.screenY / 2) - 60, 260, 120);
					owner.delete_main.setBackground(owner.blu_chiaro);
					owner.delete_main.setForeground(Color.black);
					owner.delete_main.setLayout(owner.gr_lo_2_1);
					owner.delete_main.add(new Label("The Main Layer cannot be deleted", Label.CENTER));
					Container c = new Panel();
					Button b = new Button("Ok");
					b.setActionCommand("delmainok");
					b.addActionListener(this);
					c.add(b);
					owner.delete_main.add(c);
				}
				owner.delete_main.setVisible(true);
			} else
				confirmDialog1.setVisible(true);
			return;
		}
		if (cmd.equals("delmainok")) {
			owner.delete_main.setVisible(false);
			return;
		}
		// The slot is set to null, not removed, so other slot numbers stay valid; pianos_number is
		// left as it is.
		if (cmd.equals("ldeleteok")) {
			confirmDialog1.setVisible(false);
			setVisible(false);
			owner.pianos.setElementAt(null, myIndex);
			for (int i = 0; i < owner.pianos_number; i++)
				if ((Piano) owner.pianos.elementAt(i) != null)
					((Piano) owner.pianos.elementAt(i)).removeWinMenu(myIndex);
			owner.pianiList.remove(owner.pianos_ncb[myIndex]);
			return;
		}
		if (cmd.equals("ldeletecanc")) {
			confirmDialog1.setVisible(false);
			return;
		}
		if (cmd.equals("okgrid")) {
			gridColor = owner.decodeColorExt(gridColorCh.getSelectedIndex());
			gridWindow.setVisible(false);
			repaint();
			return;
		}

		// images on the server
		if (cmd.equals("sendimage")) {
			// The upload thread shows the upload window itself; its dialogs answer to loader.
			loader = this;
			new ImageUploader(this).start();
			return;
		}
		if (cmd.equals("FSDclose")) {
			owner.filesendDialog.setVisible(false);
			return;
		}
		if (cmd.equals("closenospacewin")) {
			nospaceWin.setVisible(false);
			return;
		}
		if (cmd.equals("deleteimg")) {
			deleting_image = 1;
			imgloader.setVisible(true);
			return;
		}
		if (cmd.equals("dnloadimg")) {
			dnload_image = 1;
			imgloader.setVisible(true);
			return;
		}
		// Deletion confirmed: the name is posted to the server, then removed from the applet's
		// list and from every layer's list.
		if ((cmd.equals("CONF-YES") || cmd.equals("CONF-NO")) && deleting_image == 1) {
			confirmDialog.setVisible(false);
			deleting_image = 0;
			if (cmd.equals("CONF-NO"))
				return;
			String name = flist.getSelectedItem();
			try {
				URL url;
				if (owner.xweb_model == 500)
					url = new URL("http://" + owner.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi");
				else
					url = new URL("http://" + owner.getCodeBase().getHost() + "/cgi-bin/lo_images_delete.cgi");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				if (owner.xweb_model == 500)
					out.println("ACTION=4");
				out.println(name);
				out.close();
				conn.getInputStream().close();
				// Runs backwards, so removing an entry does not skip the next one.
				for (int i = owner.flistMain.getItemCount() - 1; i >= 0; i--)
					if (owner.flistMain.getItem(i).equals(name))
						owner.flistMain.remove(i);
				for (int i = 0; i < owner.pianos_number; i++) {
					// A deleted layer starts j at -1, so its loop is skipped.
					Piano p = (Piano) owner.pianos.elementAt(i);
					for (int j = p == null ? -1 : p.flist.getItemCount() - 1; j >= 0; j--)
						if (p.flist.getItem(j).equals(name))
							p.flist.remove(j);
				}
			} catch (Exception e) {
				System.err.println("image delete error:" + e);
			}
			return;
		}

		// drawing: devices, areas, texts, images, rectangles; right-click menu
		if (cmd.equals("add_device")) {
			// The form's Place and Finish buttons report to the layer that fromWhich names.
			owner.fromWhich = myIndex;
			owner.deviceListWin.setVisible(true);
			owner.deviceListWin.toFront();
			return;
		}
		// New device: the next click places it. Edit (modify_device 1): the box is rebuilt from
		// the form in its slot at the same place.
		if (cmd.equals("place_add_device")) {
			if (owner.modify_device == 0) {
				// The next click places the device box, the one after drops it.
				owner.adding_device = 1;
				setCursor(owner.handCur);
				toFront();
				return;
			}
			// Edit: the device is built again from the form at its place.
			Dispositivo od = (Dispositivo) devices.elementAt(owner.modify_device_which);
			// The form is read as in mouseClicked: checked analogs, checked inputs with blink
			// flags, outputs shown as Icon.
			DispData dd = owner.devData[owner.currDev];
			int which = 0, iad = 0, digine = 0, p1;
			String[] lasnames = new String[MAX_ANALS];
			String[] digiinnames = new String[MAX_DIGIS];
			int[] lasnro = new int[MAX_ANALS];
			int[] digiinro = new int[MAX_DIGIS];
			boolean[] digiBlink = new boolean[MAX_DIGIS];
			int[] digidigours = new int[MAX_DIGIS];
			for (p1 = 0; p1 < dd.analNR; p1++)
				if (dd.valCB[p1].getState()) {
					lasnro[which] = p1;
					lasnames[which++] = dd.labels[p1].getText();
				}
			for (p1 = 0; p1 < dd.inputNR; p1++)
				if (dd.inputsCB[p1].getState()) {
					digiinnames[digine] = dd.inputs[p1].getText();
					digiBlink[digine] = dd.inputsBlink[p1].getState();
					digiinro[digine++] = p1;
				}
			for (p1 = 0; p1 < dd.digiNR; p1++)
				if (dd.digioCB[p1].getState() && dd.digioCBType[p1].getSelectedCheckbox().getLabel().equals("Icon"))
					digidigours[iad++] = p1;
			// Same height rule as when placing: analog block, icon row, input rows and name row.
			int p1siz = 0;
			if (which != 0) p1siz += (dd.fsize2.getSelectedIndex() * 2 + 10) * 2 + 5;
			if (iad != 0) p1siz += 22;
			if (digine != 0) p1siz += (dd.fsize3.getSelectedIndex() * 2 + 10 + 2) * digine;
			String chs = null;
			if (dd.devPutname.getState()) {
				chs = dd.nomeDisp.getText();
				p1siz += dd.fsize2.getSelectedIndex() * 2 + 10 + 2;
			}
			// Same slot, same position; width measured on the next paint.
			devices.setElementAt(owner.new Dispositivo(chs, od.xd, od.yd, 100, p1siz, owner.decodeColor(dd.devColor.getSelectedIndex()), lasnames, which, iad, owner.decodeColor(dd.devFGColor.getSelectedIndex()), owner.currDev, lasnro, digidigours, digine, digiinnames, digiinro, owner.decodeColor(dd.analColor.getSelectedIndex()), owner.decodeColor(dd.analFGColor.getSelectedIndex()), owner.decodeColorR(dd.inputColor.getSelectedIndex()), owner.decodeColorR(dd.stateColor.getSelectedIndex()), dd.fsize1.getSelectedIndex() * 2 + 10, dd.fsize2.getSelectedIndex() * 2 + 10, dd.fsize3.getSelectedIndex() * 2 + 10, digiBlink), owner.modify_device_which);
			adding_device_which = owner.modify_device_which;
			doDeviceMetrics = true;
			repaint();
			// Motion rectangles of outputs no longer Motion go; a missing one is asked for.
			boolean[] has = new boolean[MAX_DIGIS];
			// Only this layer's rectangles of the device are checked: one whose output is no
			// longer a checked Motion output is deleted, and has[] marks the outputs still
			// covered.
			for (p1 = 0; p1 < disprect_nr; p1++) {
				DispRect r = (DispRect) disprect.elementAt(p1);
				if (r != null && r.cDev == owner.currDev) {
					if (dd.digioCB[r.cBit].getState() && dd.digioCBType[r.cBit].getSelectedCheckbox().getLabel().equals("Motion"))
						has[r.cBit] = true;
					else
						disprect.setElementAt(null, p1);
				}
			}
			// The first checked Motion output without a rectangle is asked for; the others wait
			// for later edits.
			for (p1 = 0; p1 < dd.digiNR; p1++)
				if (!has[p1] && dd.digioCB[p1].getState() && dd.digioCBType[p1].getSelectedCheckbox().getLabel().equals("Motion")) {
					owner.drawing_rect = 1;
					owner.just_added_drawrect = false;
					owner.checking_rect_which = p1;
					owner.disprect_piano = myIndex;
					owner.placeStatus.setText("Please place the rectangle for " + dd.digioCB_name[p1]);
					setCursor(owner.handCur);
					owner.placeWindow.setVisible(true);
					return;
				}
			return;
		}
		// Finish hides the form, clears pending modes and ends editing.
		if (cmd.equals("close_add_device")) {
			owner.devData[owner.currDev].valDialog.setVisible(false);
			owner.clearPending();
			owner.modify_device = 0;
			setCursor(owner.defaultCur);
			return;
		}
		if (cmd.equals("adds")) {
			sensaWindow.setVisible(true);
			return;
		}
		// Ok of the sensible area dialog recolours the area being edited, or arms drawing a new
		// one.
		if (cmd.equals("okaddsens")) {
			sensaWindow.setVisible(false);
			if (owner.modify_sens == 1) {
				((SensibleArea) senses.elementAt(owner.modify_sens_which)).color = owner.decodeColor(sensaColor.getSelectedIndex());
				owner.modify_sens = 0;
				repaint();
				return;
			}
			owner.adding_sens = 1;
			setCursor(owner.handCur);
			return;
		}
		if (cmd.equals("caddsens")) {
			sensaWindow.setVisible(false);
			owner.modify_sens = 0;
			return;
		}
		// Proceed of the layer chooser; mouseReleased reads pianiDone after the modal chooser
		// closes.
		if (cmd.equals("procpl")) {
			owner.pianiDone = 1;
			owner.pianiListWin.setVisible(false);
			return;
		}
		if (cmd.equals("cancpl")) {
			owner.pianiListWin.setVisible(false);
			return;
		}
		if (cmd.equals("instext")) {
			ctextWindow.setVisible(true);
			return;
		}
		// Ok of the text dialog rebuilds the edited text at its place with the new settings, or
		// arms placing a new text on the next click.
		if (cmd.equals("okinstext")) {
			ctextWindow.setVisible(false);
			if (owner.modify_text == 1) {
				DescText t = (DescText) ctexts.elementAt(owner.modify_text_which);
				ctexts.setElementAt(owner.new DescText(ctextTF.getText(), t.xd, t.yd, (byte) ctextAttr.getSelectedIndex(), (byte) ctextDim.getSelectedIndex(), (byte) ctextFont.getSelectedIndex(), (byte) ctextCol.getSelectedIndex()), owner.modify_text_which);
				owner.modify_text = 0;
				doFontMetrics = true;
				repaint();
				return;
			}
			// The click places the text (mouseClicked).
			owner.adding_text = 1;
			setCursor(owner.handCur);
			return;
		}
		if (cmd.equals("cinstext")) {
			ctextWindow.setVisible(false);
			owner.modify_text = 0;
			return;
		}
		if (cmd.equals("insimage")) {
			inserting_small_image = true;
			imgloader.setVisible(true);
			return;
		}
		// PROP-YES keeps the proportion: the height follows the dragged width, so width 200 with
		// proportion 1.6 gives height 125.
		if (cmd.equals("PROP-YES") || cmd.equals("PROP-NO")) {
			owner.propDialog.setVisible(false);
			DispImage im = (DispImage) dispimage.elementAt(owner.drawing_image_which);
			// Without a real drag the image keeps its bounds.
			if (owner.changing_moved) {
				im.xd = Math.min(owner.image_x, owner.image_x_end);
				im.yd = Math.min(owner.image_y, owner.image_y_end);
				im.wd = Math.abs(owner.image_x_end - owner.image_x);
				im.hd = Math.abs(owner.image_y_end - owner.image_y);
				// Yes keeps the proportion: the height follows the dragged width.
				if (cmd.equals("PROP-YES"))
					im.hd = (int) (im.wd / im.proportion);
			}
			owner.drawing_image = 0;
			owner.changing_image = false;
			owner.image_x = owner.image_y = owner.image_x_end = owner.image_y_end = 0;
			repaint();
			return;
		}
		if (cmd.equals("insrect")) {
			onWhat = 0;
			rectWindow.setVisible(true);
			return;
		}
		if (cmd.equals("okaddrect")) {
			rectWindow.setVisible(false);
			// Edit from the right-click menu: onWhat still names the simple rectangle.
			if (onWhat == 6 && owner.dragging_srect == 0) {
				((SimpleRect) simplerect.elementAt(owner.drawing_srect_which)).bgColor = owner.decodeColorExt(rectBgColor.getSelectedIndex());
				((SimpleRect) simplerect.elementAt(owner.drawing_srect_which)).hasShadow = rectShadow.getState();
				// The edited rectangle is done; otherwise a new rectangle is drawn on the next
				// press.
				onWhat = 0;
				repaint();
				return;
			}
			owner.drawing_srect = 1;
			setCursor(owner.handCur);
			return;
		}
		if (cmd.equals("caddrect")) {
			rectWindow.setVisible(false);
			return;
		}
		// right-click menu on the element mouseClicked found (onWhat and the *_which indexes)
		if (cmd.equals("MOVEMI")) {
			// Arms moving the element the right click found.
			switch (onWhat) {
				case 1: owner.dragging = 1; break;
				case 2: owner.dragging_text = 1; break;
				case 3: owner.dragging_sense = 1; break;
				case 4: owner.dragging_rect = 1; break;
				case 5: owner.dragging_cmd = 1; break;
				case 6: owner.dragging_srect = 1; break;
				case 7: owner.dragging_image = 1; break;
				default: return;
			}
			// The element follows the pointer until the next click drops it.
			firstdragging = true;
			setCursor(owner.handCur);
			return;
		}
		if (cmd.equals("DELETEMI")) {
			confirmDialog.setVisible(true);
			return;
		}
		// Deletion of the element the right click found.
		if (cmd.equals("CONF-YES")) {
			confirmDialog.setVisible(false);
			// The slot is emptied, never removed: every loop runs to its _nr and skips nulls.
			switch (onWhat) {
				case 1: devices.setElementAt(null, owner.dragging_device_which); break;
				case 2: ctexts.setElementAt(null, owner.dragging_text_which); break;
				case 3: senses.setElementAt(null, owner.dragging_sense_which); break;
				case 4: disprect.setElementAt(null, owner.drawing_rect_which); break;
				case 5: dispcmd.setElementAt(null, owner.drawing_cmd_which); break;
				case 6: simplerect.setElementAt(null, owner.drawing_srect_which); break;
				case 7: dispimage.setElementAt(null, owner.drawing_image_which); break;
			}
			onWhat = 0;
			repaint();
			return;
		}
		if (cmd.equals("CONF-NO")) {
			confirmDialog.setVisible(false);
			onWhat = 0;
			return;
		}
		// Edit fills the element's own dialog from its current values.
		if (cmd.equals("EDITMI")) {
			if (onWhat == 1) {
				Dispositivo d = (Dispositivo) devices.elementAt(owner.dragging_device_which);
				owner.currDev = d.cDev;
				owner.modify_device = 1;
				owner.modify_device_which = owner.dragging_device_which;
				owner.fromWhich = myIndex;
				DispData dd = owner.devData[d.cDev];
				dd.createDialog();
				dd.resetOrig();
				dd.butPlace.removeActionListener(this);
				dd.butPlace.addActionListener(this);
				dd.butFinish.removeActionListener(this);
				dd.butFinish.addActionListener(this);
				// The name shows only when the box had one.
				dd.devPutname.setState(d.labeld != null);
				if (d.labeld != null)
					dd.nomeDisp.setText(d.labeld);
				dd.devColor.select(owner.encodeColor(d.orig_colord));
				dd.devFGColor.select(owner.encodeColor(d.fgcolord));
				// Font index from size: 14 points gives (14-10)/2 = 2.
				dd.fsize1.select((d.fsize1 - 10) / 2);
				for (int k = 0; k < d.labels_nr; k++) {
					int p = ((Integer) d.values_pos.elementAt(k)).intValue();
					dd.valCB[p].setState(true);
					dd.labels[p].setText((String) d.labels.elementAt(k));
				}
				if (dd.analNR > 0) {
					dd.analColor.select(owner.encodeColor(d.analcolor));
					dd.analFGColor.select(owner.encodeColor(d.analfgcolor));
					dd.fsize2.select((d.fsize2 - 10) / 2);
				}
				for (int k = 0; k < d.inputs_nr; k++) {
					int p = ((Integer) d.inputs_pos.elementAt(k)).intValue();
					dd.inputsCB[p].setState(true);
					dd.inputs[p].setText((String) d.inputs.elementAt(k));
					dd.inputsBlink[p].setState(d.inputs_blink[k]);
				}
				if (dd.inputNR > 0) {
					dd.inputColor.select(owner.encodeColorR(d.inputcolor));
					dd.fsize3.select((d.fsize3 - 10) / 2);
				}
				for (int k = 0; k < d.images_nr; k++)
					dd.digioCB[((Integer) d.images_pos.elementAt(k)).intValue()].setState(true);
				// Outputs with a Motion rectangle on this layer are checked as Motion.
				for (int k = 0; k < disprect_nr; k++)
					if (disprect.elementAt(k) != null && ((DispRect) disprect.elementAt(k)).cDev == d.cDev) {
						dd.digioCB[((DispRect) disprect.elementAt(k)).cBit].setState(true);
						dd.digioCBTypeMot[((DispRect) disprect.elementAt(k)).cBit].setState(true);
					}
				if (dd.digiNR > 0)
					dd.stateColor.select(owner.encodeColorR(d.statecolor));
				dd.valDialog.setVisible(true);
				dd.valDialog.toFront();
			} else if (onWhat == 2) {
				DescText t = (DescText) ctexts.elementAt(owner.dragging_text_which);
				owner.modify_text = 1;
				owner.modify_text_which = owner.dragging_text_which;
				ctextTF.setText(t.text);
				ctextFont.select(t.idx_font);
				ctextAttr.select(t.idx_attr);
				ctextDim.select(t.idx_size);
				ctextCol.select(t.idx_col);
				ctextWindow.setVisible(true);
			} else if (onWhat == 3) {
				owner.modify_sens = 1;
				owner.modify_sens_which = owner.dragging_sense_which;
				sensaColor.select(owner.encodeColor(((SensibleArea) senses.elementAt(owner.dragging_sense_which)).color));
				sensaWindow.setVisible(true);
			} else if (onWhat == 4) {
				DispRect r = (DispRect) disprect.elementAt(owner.drawing_rect_which);
				owner.modify_disprect = 1;
				owner.disprect_piano = myIndex;
				owner.disprect_position = owner.drawing_rect_which;
				owner.drectColor.select(owner.encodeColorExt(r.bgColor));
				owner.drectColor1.select(owner.encodeColorExt(r.fgColor));
				owner.drectThick.select(r.thick - 1);
				owner.placeStatus.setText("Rectangle for " + owner.devData[r.cDev].digioCB_name[r.cBit]);
				// "close_place" (the applet's) writes the choices back.
				owner.placeWindow.setVisible(true);
			} else if (onWhat == 5) {
				DispCmd c = (DispCmd) dispcmd.elementAt(owner.drawing_cmd_which);
				if (owner.cmdWindow != null)
					owner.cmdWindow.setVisible(false);
				owner.cmdWindow = new Dialog(this, "Edit Command", false);
				owner.cmdWindow.setResizable(false);
				owner.cmdWindow.setBackground(owner.blu_scuro);
				owner.cmdWindow.setLayout(owner.gr_lo_0_1);
				owner.cmdPutnameCB.setState(c.has_text);
				owner.cmdName.setText(c.myname);
				owner.cmdBgColor.select(owner.encodeColorExt(c.bgColor));
				owner.cmdTextColor.select(owner.encodeColorExt(c.textColor));
				// Font index from size: 18 points gives (18-8)/2 = 5.
				owner.cmdFsize.select((c.fontSize - 8) / 2);
				// "Custom" keeps the button's size.
				owner.cmdDimension2.select(5);
				owner.cmdDimension2.removeItemListener(this);
				owner.cmdDimension2.addItemListener(this);
				owner.cmdCode.setState(c.usecode);
				owner.cmdCodeVal.setText(c.code);
				Container pnl = new Panel();
				pnl.setLayout(owner.fl_lo_left_0_0);
				pnl.add(owner.cmdPutnameCB);
				pnl.add(owner.cmdName);
				owner.cmdWindow.add(pnl);
				pnl = new Panel();
				pnl.setLayout(owner.gr_lo_1_3);
				pnl.add(new Label("BG/TXT/SZ:"));
				pnl.add(owner.cmdBgColor);
				pnl.add(owner.cmdTextColor);
				pnl.add(owner.cmdFsize);
				owner.cmdWindow.add(pnl);
				pnl = new Panel();
				pnl.setLayout(owner.fl_lo_left);
				pnl.add(new Label("Dim:"));
				pnl.add(owner.cmdDimension2);
				pnl.add(owner.cmdCode);
				pnl.add(owner.cmdCodeVal);
				owner.cmdWindow.add(pnl);
				pnl = new Panel();
				pnl.setLayout(owner.gr_lo_1_2);
				Button oknow = new Button("Ok");
				oknow.setActionCommand("EDITCMD-OK");
				oknow.addActionListener(this);
				pnl.add(oknow);
				oknow = new Button("Exit");
				oknow.setActionCommand("ExitBut");
				oknow.addActionListener(this);
				pnl.add(oknow);
				owner.cmdWindow.add(pnl);
				owner.cmdWindow.setBounds(owner.screenX / 2 - 145, owner.screenY / 2 - 58, 290, 116);
				owner.cmdWindow.setVisible(true);
			} else if (onWhat == 6) {
				SimpleRect r = (SimpleRect) simplerect.elementAt(owner.drawing_srect_which);
				rectBgColor.select(owner.encodeColorExt(r.bgColor));
				rectShadow.setState(r.hasShadow);
				// okaddrect sees onWhat 6 and changes this rectangle.
				rectWindow.setVisible(true);
			}
			return;
		}
		// Writes the dialog back into the button; the size changes only for Dim indexes 0 to 4.
		if (cmd.equals("EDITCMD-OK")) {
			DispCmd c = (DispCmd) dispcmd.elementAt(owner.drawing_cmd_which);
			c.has_text = owner.cmdPutnameCB.getState();
			c.myname = owner.cmdName.getText();
			c.bgColor = owner.decodeColorExt(owner.cmdBgColor.getSelectedIndex());
			c.textColor = owner.decodeColorExt(owner.cmdTextColor.getSelectedIndex());
			c.fontSize = owner.cmdFsize.getSelectedIndex() * 2 + 8;
			c.usecode = owner.cmdCode.getState();
			c.code = owner.cmdCodeVal.getText();
			int dim = owner.cmdDimension2.getSelectedIndex();
			if (dim < 5) {
				c.wd = LaJout.button_dims_x[owner.currentres][dim];
				c.hd = LaJout.button_dims_y[owner.currentres][dim];
			}
			owner.cmdWindow.setVisible(false);
			onWhat = 0;
			doFontMetrics = true;
			repaint();
			return;
		}

		// command buttons, global commands, digital inputs
		if (cmd.equals("PlaceCom")) {
			// Asks for confirmation when more than one command is checked.
			int checked = 0;
			for (int i = 0; i < total_cmd; i++)
				if (owner.cmdCB[i].getState())
					checked++;
			if (checked > 1) {
				warnPlaceComCreate();
				warnPlaceCom.setVisible(true);
			} else
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PC2OK"));
			return;
		}
		if (cmd.equals("PC2OK")) {
			if (warnPlaceCom != null)
				warnPlaceCom.setVisible(false);
			owner.cmdWindow.setVisible(false);
			// For a digital input the contact command is rebuilt with the checked commands,
			// keeping its device list.
			if (owner.ditype != 0) {
				// a digital input keeps its devices and takes the checked commands
				int[] cmds = new int[MAX_CMDS];
				int n = 0;
				for (int i = 0; i < total_cmd; i++)
					if (owner.cmdCB[i].getState())
						cmds[n++] = owner.cboxes_id[i];
				DispCmd di = owner.dicmds[owner.ditype - 1];
				// One checked command is stored in cCmd, several as a list with cCmd -1; the
				// position stays 0.
				owner.dicmds[owner.ditype - 1] = owner.new DispCmd(0, 0, 0, 0, -1, n == 1 ? cmds[0] : -1, owner.decodeColorExt(owner.cmdBgColor.getSelectedIndex()), owner.cmdPutnameCB.getState(), owner.decodeColorExt(owner.cmdTextColor.getSelectedIndex()), di.globalNR, di.globalUids, owner.cmdName.getText(), owner.cmdFsize.getSelectedIndex() * 2 + 8, owner.cmdCodeVal.getText(), owner.cmdCode.getState(), n, cmds, 0);
				return;
			}
			// For a device button the device is the one clicked; a global button keeps currDev
			// until the placing click.
			if (owner.adding_global == 0)
				owner.currDev = ((Dispositivo) devices.elementAt(owner.dragging_device_which)).cDev;
			owner.drawing_cmd = 1;
			setCursor(owner.handCur);
			return;
		}
		if (cmd.equals("PC2EX")) {
			warnPlaceCom.setVisible(false);
			return;
		}
		if (cmd.equals("insglobal")) {
			owner.showingAllDevList = true;
			globalDeviceType.select("---");
			globalWindow.setVisible(true);
			return;
		}
		if (cmd.equals("global_close")) {
			globalWindow.setVisible(false);
			return;
		}
		if (cmd.equals("choo_close")) {
			owner.globalChooser.setVisible(false);
			return;
		}
		// Select All and Deselect All change every listed checkbox.
		if (cmd.equals("gl_sall") || cmd.equals("gl_dall")) {
			for (int i = 0; i < owner.globalNumber; i++)
				owner.globalChecked[i].setState(cmd.equals("gl_sall"));
			return;
		}
		if (cmd.equals("global_place")) {
			// The chosen devices as devData indexes.
			short[] uids = new short[MAX_DISPOSITIVOS];
			short nr = 0;
			for (int i = 0; i < owner.globalNumber; i++)
				if (owner.globalChecked[i].getState())
					uids[nr++] = (short) owner.globalIndexes[i];
			if (owner.showingAllDevList) {
				// the commands of the first checked device that every other checked one has too
				int[] ids = new int[MAX_CMDS];
				// Commands of the first checked device that each other checked device also has:
				// {2, 5, 9} and {5, 9} give {5, 9}.
				int n = 0;
				if (nr > 0)
					for (int j = 0; j < owner.devData[uids[0]].cmds_nr; j++) {
						boolean shared = true;
						for (int i = 1; i < nr; i++) {
							boolean has = false;
							for (int k = 0; k < owner.devData[uids[i]].cmds_nr; k++)
								if (owner.devData[uids[i]].commands[k] == owner.devData[uids[0]].commands[j])
									has = true;
							shared &= has;
						}
						if (shared)
							ids[n++] = owner.devData[uids[0]].commands[j];
					}
				owner.globalChooser.setVisible(false);
				globalWindow.setVisible(false);
				owner.adding_global = 1;
				cmdWindowCreate(ids, n);
				return;
			}
			// Editing: the button's or contact's device list is replaced by the chosen one.
			DispCmd dc = owner.ditype != 0 ? owner.dicmds[owner.ditype - 1] : (DispCmd) dispcmd.elementAt(owner.drawing_cmd_which);
			dc.globalUids = uids;
			dc.globalNR = nr;
			owner.showingAllDevList = true;
			owner.globalChooser.setVisible(false);
			globalWindow.setVisible(false);
			return;
		}
		if (cmd.equals("ELISTMI")) {
			globalChooserEdit();
			return;
		}
		if (cmd.equals("di-open") || cmd.equals("di-close")) {
			// di-open gives contact 1, di-close contact 2.
			owner.ditype = cmd.equals("di-open") ? 1 : 2;
			// A new contact command is pink with no text, no devices and no commands.
			if (owner.dicmds[owner.ditype - 1] == null)
				owner.dicmds[owner.ditype - 1] = owner.new DispCmd(0, 0, 0, 0, -1, -1, Color.pink, false, Color.pink, (short) 0, new short[MAX_DISPOSITIVOS], "", 8, "", false, 0, new int[MAX_CMDS], 0);
			if (owner.diconfigure == null) {
				owner.diconfigure = new Dialog(this, false);
				owner.diconfigure.setBackground(owner.blu_chiaro);
				owner.diconfigure.setForeground(Color.black);
				owner.diconfigure.setLayout(owner.gr_lo_2_1);
				Container dip = new Panel();
				dip.add(owner.dicb_enabled);
				dip.add(owner.dicb_disabled);
				owner.diconfigure.add(dip);
				dip = new Panel();
				Button dib = new Button("Commands");
				dib.setActionCommand("di_cmds");
				dib.addActionListener(this);
				dip.add(dib);
				dib = new Button("Devices");
				dib.setActionCommand("di_devs");
				dib.addActionListener(this);
				dip.add(dib);
				dib = new Button("Ok");
				dib.setActionCommand("di_ok");
				dib.addActionListener(this);
				dip.add(dib);
				owner.diconfigure.add(dip);
				owner.diconfigure.setBounds(owner.screenX / 2 - 150, owner.screenY / 2 - 50, 300, 100);
			}
			owner.diconfigure.setTitle(owner.ditype == 1 ? "Open Contact Setup" : "Close Contact Setup");
			// The radio buttons show the stored enable state of this contact.
			owner.dicbgroup.setSelectedCheckbox(owner.dienable[owner.ditype - 1] == 1 ? owner.dicb_enabled : owner.dicb_disabled);
			owner.diconfigure.setVisible(true);
			return;
		}
		if (cmd.equals("di_cmds")) {
			// every command of the plant, those of the contact checked; its own look and code
			DispCmd di = owner.dicmds[owner.ditype - 1];
			int[] ids = new int[MAX_CMDS];
			// Every command is offered; checkbox i stands for command i.
			for (int i = 0; i < owner.allCommandsNR; i++)
				ids[i] = i;
			cmdWindowCreate(ids, owner.allCommandsNR);
			for (int i = 0; i < owner.allCommandsNR; i++) {
				boolean has = di.cCmd == i;
				for (int j = 0; j < di.commandNR && di.cCmd == -1; j++)
					if (di.commandList[j] == i)
						has = true;
				owner.cmdCB[i].setState(has);
			}
			owner.cmdName.setText(di.myname);
			owner.cmdPutnameCB.setState(di.has_text);
			owner.cmdBgColor.select(owner.encodeColorExt(di.bgColor));
			owner.cmdTextColor.select(owner.encodeColorExt(di.textColor));
			owner.cmdFsize.select((di.fontSize - 8) / 2);
			owner.cmdCode.setState(di.usecode);
			owner.cmdCodeVal.setText(di.code);
			return;
		}
		if (cmd.equals("di_devs")) {
			globalChooserEdit();
			return;
		}
		if (cmd.equals("di_ok")) {
			// Stores the enable state and closes the setup, the chooser and the globals window.
			owner.dienable[owner.ditype - 1] = owner.dicb_enabled.getState() ? 1 : 0;
			owner.diconfigure.setVisible(false);
			owner.globalChooser.setVisible(false);
			globalWindow.setVisible(false);
			owner.showingAllDevList = true;
			owner.ditype = 0;
			return;
		}

		// sending commands and alarm lists
		if (cmd.equals("c-ok") || cmd.equals("c-ok2") || ev.getSource() == codeValue) {
			// The commands go out one line per (command, device) pair, commands outside and
			// devices inside, in the order CommandSender reads the replies.
			int[] cmds;
			// For c-ok2 a single command goes to one device; for c-ok the button gives the
			// commands and devices.
			short[] devs;
			int cmdsNR, devsNR, lcd = 0;
			// c-ok2 is the right-click send window, answered by its radio group.
			owner.fastCommandSend = cmd.equals("c-ok2");
			if (owner.fastCommandSend) {
				if (owner.fastCBG.getSelectedCheckbox() == null)
					return;
				// Finds the chosen radio button's position to get its command id.
				int k = 0;
				while (owner.cmdCB[k] != owner.fastCBG.getSelectedCheckbox())
					k++;
				cmds = new int[] { owner.cboxes_id[k] };
				cmdsNR = 1;
				devs = new short[] { (short) ((Dispositivo) devices.elementAt(owner.dragging_device_which)).cDev };
				devsNR = 1;
				owner.cmdWindow.setVisible(false);
			} else {
				DispCmd dc = (DispCmd) dispcmd.elementAt(owner.drawing_cmd_which);
				if (codeDialog != null)
					codeDialog.setVisible(false);
				// A wrong code restores the button from its pressed look and sends nothing.
				if (dc.usecode && !codeValue.getText().equals(dc.code)) {
					dc.xd--;
					dc.yd--;
					dc.wd += 2;
					dc.hd += 2;
					repaint();
					return;
				}
				// A loaded single-command button keeps its command in cCmd only.
				if (dc.cCmd != -1) {
					// A single command is sent alone.
					cmds = new int[] { dc.cCmd };
					cmdsNR = 1;
				} else {
					cmds = dc.commandList;
					cmdsNR = dc.commandNR;
				}
				// A single-device button sends to that device, a global one to its list.
				if (dc.cDev != -1) {
					devs = new short[] { (short) dc.cDev };
					devsNR = 1;
				} else {
					devs = dc.globalUids;
					devsNR = dc.globalNR;
				}
				lcd = dc.show_lcd;
			}
			// An unknown command (-2) goes out with empty fields, so the server answers it.
			owner.cmd_nome = cmds[0] >= 0 ? owner.allCommands[cmds[0]].desc : "<Unknown Command>";
			// For 3000 each pair becomes "CMD=" with "realuid|cmd|rx|dv" URL-encoded, so realuid
			// 12 with fields S1, 2, 0 gives "?CMD=12%7CS1%7C2%7C0".
			String query = "";
			stringa_500 = "ACTION=7";
			for (int c = 0; c < cmdsNR; c++)
				for (int d = 0; d < devsNR; d++) {
					Comando co = cmds[c] >= 0 ? owner.allCommands[cmds[c]] : null;
					// For 500 each pair adds a line "uid|id_500|lcd" after "ACTION=7".
					if (owner.xweb_model == 500)
						stringa_500 += "\n" + owner.devData[devs[d]].uid + "|" + (co != null ? co.id_500 : "") + "|" + lcd;
					else
						query += (query.length() == 0 ? "?" : "&") + "CMD=" + java.net.URLEncoder.encode(owner.devData[devs[d]].realuid + "|" + (co != null ? co.cmd + "|" + co.rx + "|" + co.dv : "||"));
				}
			// 500 posts stringa_500 to lo_utils.cgi; 3000 carries the whole request in the query.
			owner.pass_url = owner.xweb_model == 500 ? "/cgi-bin/lo_utils.cgi" : "/cgi-bin/lo_command.cgi" + query;
			// A fresh error window for each send; windowClosing hides it.
			if (owner.errorCommands != null)
				owner.errorCommands.dispose();
			owner.errorCommands = new Dialog(owner.mF, "Command Errors", false);
			owner.errorCommands.setLayout(new GridBagLayout());
			owner.errorCommands.setBackground(owner.blu_chiaro);
			owner.errorCommands.setForeground(Color.white);
			owner.errorCommands.addWindowListener(this);
			// The sending dialog is built once and reused.
			if (owner.cmdWindowSend == null) {
				owner.cmdWindowSend = new Dialog(owner.mF, "", false);
				owner.cmdWindowSend.setResizable(false);
				owner.cmdWindowSend.setBackground(owner.blu_chiaro);
				owner.cmdWindowLabel = new Label("", Label.CENTER);
				owner.cmdWindowSend.add(owner.cmdWindowLabel);
				Panel pnl = new Panel();
				Button b = new Button("Close");
				b.setActionCommand("c-close");
				b.addActionListener(this);
				pnl.add(b);
				owner.cmdWindowSend.add(pnl);
				owner.cmdWindowSend.setLayout(owner.gr_lo_2_1);
				owner.cmdWindowSend.setBounds(owner.screenX / 2 - 130, owner.screenY / 2 - 45, 260, 90);
			}
			owner.cmdWindowSend.setTitle(owner.cmd_nome);
			owner.cmdWindowLabel.setText("Sending command...");
			owner.cmdWindowLabel.setForeground(Color.white);
			owner.cmdWindowSend.setVisible(true);
			// The blink and sender threads start after the dialog shows.
			sendingBool = 1;
			new PianoSendBlinkThread(this).start();
			new CommandSender(this).start();
			return;
		}
		if (cmd.equals("c-exit")) {
			codeDialog.setVisible(false);
			// Cancel of the code dialog restores the button from its pressed look.
			DispCmd dc = (DispCmd) dispcmd.elementAt(owner.drawing_cmd_which);
			dc.xd--;
			dc.yd--;
			dc.wd += 2;
			dc.hd += 2;
			repaint();
			return;
		}
		if (cmd.equals("c-close")) {
			owner.cmdWindowSend.setVisible(false);
			return;
		}
		if (cmd.equals("closeal")) {
			owner.alarmsDialog.setVisible(false);
			return;
		}
	}


	public void windowOpened(WindowEvent e) { }


	public void windowClosed(WindowEvent e) { }


	public void windowActivated(WindowEvent e) { }


	public void windowDeiconified(WindowEvent e) { }

    }

}
