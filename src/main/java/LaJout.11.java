import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Applet holding what every layer window (Piano) shares: the screen size used to centre dialogs,
 * the mode flags, the device data and the layout managers the dialogs reuse.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {
   // CARATTERISTICHE GENERALI FINESTRA
   public int pianos_number = 0;
   /**
    * Layer windows indexed by layer number. init reads slots 0 up to max(pianos_number, its own
    * index) with elementAt, so the Vector must already be that long; slots may hold null.
    */
   public Vector pianos = new Vector(1, 1);
   int screenX = 800;         // default
   int screenY = 600;         // default
   /**
    * When true, init builds only the runtime parts of each layer window: no editing dialogs,
    * popups, globals window or file, layer, tool and image menus.
    */
   public boolean justRT = false;
   /**
    * When true, layer windows get no "(Main)" title, a "Property" menu in place of the layer
    * commands, no Device or Sensible Area tools, no layer list menu, and a digital-inputs menu.
    */
   public boolean isGlobal = false;
   // OGGETTI

   public Frame mF = new Frame(); // finestra con associati menu
   int mainLayer = 0; // layer principale (piano)
   Color blu_chiaro = new Color(0x6593b1);
   public int devDatanr = 0;
   /**
    * Fixed at 250 entries. Only the first devDatanr are read, and each of those must be non-null;
    * its typology may be null.
    */
   public DispData[] devData = new DispData[250]; // lunghe definizioni

   // LAYOUT MANAGER
   GridLayout gr_lo_0_1 = new GridLayout(0, 1);
   GridLayout gr_lo_1_1 = new GridLayout(1, 1);
   GridLayout gr_lo_2_1 = new GridLayout(2, 1);
   GridLayout gr_lo_1_2 = new GridLayout(1, 2);
   GridLayout gr_lo_10_1 = new GridLayout(10, 1);


   public ScrollPane pianiListSP; // Scroll Pane per nomi piano
   public Dialog pianiListWin; // Finestra di dialogo con lista layer
   public Panel pianiList = new Panel();

   boolean canSaveFast = false;


   /****************************************************************
    Class Piano
    ****************************************************************/

   protected static class Piano extends Frame implements MouseMotionListener, MouseListener,
           ActionListener, WindowListener, ItemListener {


      public Choice gridColorCh;
      private CheckboxMenuItem grid;
      private Dialog gridWindow;
      private Choice globalDeviceType;
      public int hd, wd;
      Dialog ctextWindow;
      Image mybgimage;
      String mybgimageName;

      public TextField ctextTF;
      private Choice ctextFont, ctextAttr, ctextDim, ctextCol;

      public Dialog rectWindow;
      public Choice rectBgColor;
      public Checkbox rectShadow;
      public Dialog sensaWindow;
      private Choice sensaColor;

      public Dialog globalWindow;

      private MenuBar mb;
      private Menu tool_menu;
      private Menu winMenu;
      private Menu layer_menu;
      private Menu fileMenu;
      private Menu imagesMenu;
      private Menu runtimeMenu;
      private Menu digital_inputs;

      private MenuItem addSensArea;
      private MenuItem winMain;
      private MenuItem startRT;
      private MenuItem stopRT;
      private MenuItem saveAllMi;
      private Dialog newDialog;
      TextField New_nome;
      Choice New_colore;
      private Choice New_colore2;
      private Button new_yes;
      private Button new_no;
      private Dialog confirmDialog;
      private Dialog confirmDialog1;
      private Dialog confirmDialogSave;
      private PopupMenu helperMenu;
      private PopupMenu helperMenuExt;
      private PopupMenu helperMenuSmall;
      private MenuItem moveMI;
      private MenuItem editMI;
      private MenuItem deleteMI;
      private MenuItem editListMI;
      private int myIndex;
      Color myBgcolor;
      String pianoName;

      final LaJout owner;  //always points to the enclosing class



      /**
       * Sets bounds and title, then builds dialogs and menus according to owner.justRT and
       * owner.isGlobal. a_pianoName must not be null. Several menus are added to without being
       * created here, so they must exist before the call: mb always, runtimeMenu unless isGlobal,
       * and winMenu unless justRT or isGlobal. When not justRT, fileMenu, tool_menu and imagesMenu
       * must also exist, plus layer_menu unless isGlobal and digital_inputs if isGlobal.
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
         // An empty name becomes "Untitled " plus the layer index, e.g. "Untitled 3"; a null name
         // throws here.
         if (pianoName.equals(""))
            pianoName = "Untitled " + myIndex;
         if ((myIndex == owner.mainLayer) && (!owner.isGlobal))
            setTitle(pianoName + " (Main)");
         else
            setTitle(pianoName);

         // Everything built in this block stays null in runtime-only mode. Code that uses
         // ctextWindow, rectWindow, sensaWindow, the popups or gridWindow must not run when justRT
         // is set.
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
            // A PopupMenu has to be added to a component before it can be shown over it.
            add(helperMenu);
            // Menu piccolisso
            helperMenuSmall = new PopupMenu();
            // moveMI, editMI and deleteMI are reassigned for each popup, so afterwards they refer
            // to the items of helperMenuExt. Items in all three popups share the same action
            // commands, so handling has to go by command, not by source.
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
            // The first seven entries, White to Black, keep the same order in every colour Choice
            // built in this method.
            sensaColor.setForeground(Color.black);
            sensaColor.add("White");
            sensaColor.add("Blue");
            sensaColor.add("Yellow");
            sensaColor.add("Red");
            sensaColor.add("Pink");
            sensaColor.add("Green");
            sensaColor.add("Black");
            sensaColor.add("<Transparent>");
            // Index 7 is "<Transparent>", the default for a new sensible area.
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
            // Centres the 180x160 dialog. With the default 800x600 screen its corner is at (310,
            // 220).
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

            // Seventeen sizes from 10 to 42 in steps of 2, so index i is size 10 + 2*i.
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

               // Only the first layer window (pianos_number 0) builds this owner-wide dialog, and
               // its Proceed and Cancel buttons report to that window alone.
               owner.pianiListWin = new Dialog(owner.mF, true);
               owner.pianiListWin.setSize(180, 400);
               owner.pianiListWin.setTitle("Layers...");
               owner.pianiListWin.setLayout(new GridBagLayout());
               GridBagConstraints constraints = new GridBagConstraints();

               owner.pianiListSP = new ScrollPane();
               owner.pianiList = new Panel();
               // Ten fixed rows. Once more than ten names are added, GridLayout opens another
               // column; e.g. 11 names give 2 columns.
               owner.pianiList.setLayout(owner.gr_lo_10_1);
               owner.pianiListSP.add(owner.pianiList);


               // Pannello di controllo layer
               Button layerSel = new Button("Proceed");
               layerSel.setActionCommand("procpl");
               layerSel.addActionListener(this);

               // Row 0 splits the width evenly between Proceed and Cancel. Row 1 gives the scroll
               // pane both columns and all extra height through weighty 1.0.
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
            // Owned by the applet frame rather than by this layer window, unlike the other editing
            // dialogs.
            gridWindow = new Dialog(owner.mF, "Grid Color", true);
            gridColorCh = new Choice();

            // Centres the 160x120 dialog at (320, 240) on the default 800x600 screen.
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

            // Index 7 is "Gray", the default grid colour.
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
            // Eight cells filled row by row: name, colour, a blank cell with the Image button,
            // then OK and Cancel.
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


            // Blank cell that keeps the Image button in the right-hand column.
            newDialog.add(new Label(""));

            Button lb2 = new Button("Image...");
            // Same command as the Background Image menu item, so both reach the same handling.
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
            // Save stays disabled unless owner.canSaveFast is set before init.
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

            // For a global window the layer menu is replaced by a fresh "Property" menu. Only the
            // background colour, image and remove-image items below are added to it.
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

            // The digital input setup menu is built only for the global window.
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

         // Only the global window creates runtimeMenu here; for other windows it must already
         // exist before init.
         if (owner.isGlobal) {
            if (owner.justRT)
               runtimeMenu = new Menu("Exit");
            else
               runtimeMenu = new Menu("Test");
          }


         // Both items exist in every mode but are wired only outside runtime-only mode. Stop
         // starts disabled.
         startRT = new MenuItem("Start");
         stopRT = new MenuItem("Stop");

         // In runtime-only mode the file menu is not built, so this Exit item is the only menu
         // route to "exitall".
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

            // Runs i from 0 to max(pianos_number, myIndex) inclusive; e.g. pianos_number 2 and
            // myIndex 4 give 0 to 4. Null slots are skipped. Each item's command, "JW" plus i,
            // carries the layer index.
            for (int i = 0; ((i < owner.pianos_number + 1) || (i <= myIndex)); i++) {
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
         // The confirmation dialogs are built in every mode, including runtime-only.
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
         // Wider 340x120 dialog, centred at (230, 240) on the default screen.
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
            // The list starts with "---" and "All", and the loop below appends each distinct
            // typology once. Each typology is compared against every item, so one spelled like
            // either of these two is not added again.
            globalDeviceType.add("---");
            globalDeviceType.add("All");
            // Devo aggiungere tipologie senza duplicazioni
            for (int i = 0; i < owner.devDatanr; i++) {
               boolean alreadyPresent = false;
               for (int j = 0; j < globalDeviceType.getItemCount(); j++) {
                  if (globalDeviceType.getItem(j).equals(owner.devData[i].typology))
                     alreadyPresent = true;
                }
               // equals(null) is false, so this null check is what keeps a missing typology out of
               // the list.
               if ((!alreadyPresent) && (owner.devData[i].typology != null))
                  globalDeviceType.add(owner.devData[i].typology);
             }
            c11.add(globalDeviceType);
            globalDeviceType.addItemListener(this);


            Button gclose = new Button("Close");
            gclose.addActionListener(this);
            gclose.setActionCommand("global_close");
            c11.add(gclose);
            // Setting the layout after adding works here: GridLayout places components only when
            // the container is laid out.
            c11.setLayout(owner.gr_lo_1_2);

            globalWindow.setSize(300, 60);
            globalWindow.add(c11);
            globalWindow.setLayout(owner.gr_lo_1_1);
          }



         addWindowListener(this);
         // The window is shown only when dovevidere is set; otherwise it stays hidden.
         if (dovevidere)
            setVisible(true);

         repaint();

       }
    } // Chiudo classe Piano


}
