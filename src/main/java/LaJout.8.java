import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

public class LaJout extends Applet implements ActionListener, ItemListener {
  public Vector pianos = new Vector(1, 1);

  protected static class Piano extends Frame implements MouseMotionListener, MouseListener, ActionListener,
          WindowListener, ItemListener {
    public boolean needsFastRefresh = true;
    public Color gridColor = Color.lightGray;
    public boolean hasGrid = false;
    private CheckboxMenuItem grid;
    private Dialog gridWindow;
    private Choice globalDeviceType;
    private Dialog warnPlaceCom;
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
    int choosenImg = 0;
    private int myIndex = 0;
    public int adding_device_which = 0;
    public boolean firstDTdrag = false;
    boolean doFontMetrics = false;
    boolean doDeviceMetrics = false;
    boolean doDeviceMetricsAll = false;
    public String stringa_500 = "";
    int sendingBool = 0;
    int saving_all = 0;
    private int deleting_image = 0;
    private int dnload_image = 0;
    int countimages = 0;
    public int total_cmd = 0;
    private int mod_x = 0;
    private int mod_y = 0;
    private boolean firstdragging = false;
    int onWhat = 0;
    final LaJout owner;

    public void itemStateChanged(ItemEvent ie) {
      if (ie.getSource() == grid) {
        // hasGrid is still false here, so the grid dialog opens only when the grid is being
        // switched on.
        if (this.hasGrid == false)
          gridWindow.setVisible(true);
        this.hasGrid = !this.hasGrid;
        this.repaint();
      } else if (ie.getItemSelectable() == globalDeviceType) {
        GridBagConstraints gbc = new GridBagConstraints();
        // The old chooser is hidden first, so picking "---" just closes it and builds nothing.
        owner.globalChooser.setVisible(false);
        if (!globalDeviceType.getSelectedItem().equals("---")) {
          owner.globalNumber = 0;
          // globalNumber counts the checkboxes built below and restarts at 0 for each new chooser;
          // globalChecked is assumed to hold at least 250 slots.
          for(int i = 0; i < 250; i++)
            owner.globalChecked[i] = null;
          // A non-modal dialog owned by this Piano, so the layout stays usable while it is open.
          owner.globalChooser = new Dialog(this, "Devices", false);
          owner.globalChooser.setLayout(new GridBagLayout());
          ScrollPane choo_scroll = new ScrollPane();
          Panel choo_panel = new Panel();
          choo_panel.setLayout(owner.gr_lo_0_1);
          owner.globalChooser.setBackground(owner.blu_chiaro);
          owner.globalChooser.setForeground(Color.black);
          // A device is listed when its typology equals the selected type, or for every device
          // when "All" is selected; a null typology matches only "All".
          for (int i = 0; i < owner.devDatanr; i++)
            if (((owner.devData[i].typology != null) && (owner.devData[i].typology
                    .equals(globalDeviceType.getSelectedItem())))
                    || (globalDeviceType.getSelectedItem().equals("All"))) {
                // In this mode every device of the chosen type is listed, with no command filter
                // and no pre-checked boxes.
                if (owner.showingAllDevList) {
                  owner.globalChecked[owner.globalNumber] = new Checkbox(
                          owner.devData[i].nomeDisp_orig);
                  owner.globalChecked[owner.globalNumber].setForeground(Color.black);
                  choo_panel.add(owner.globalChecked[owner.globalNumber]);
                  owner.globalIndexes[owner.globalNumber] = i;
                  owner.globalNumber = owner.globalNumber + 1;
                } else {
                  boolean good = true;
                  // ditype 0 filters against the display command at drawing_cmd_which; any other
                  // value is a 1-based index, so dicmds[ditype - 1] is the digital input command
                  // used.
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
                      // globalUids holds devData indices, so a device already chosen for this
                      // command appears pre-checked.
                      for (int j = 0; j < ((DispCmd) dispcmd
                              .elementAt(owner.drawing_cmd_which)).globalNR; j++)
                        if (((DispCmd) dispcmd.elementAt(owner.drawing_cmd_which)).globalUids[j] == i)
                          owner.globalChecked[owner.globalNumber].setState(true);
                      choo_panel.add(owner.globalChecked[owner.globalNumber]);
                      // globalIndexes runs parallel to globalChecked and maps each checkbox
                      // position back to its devData index.
                      owner.globalIndexes[owner.globalNumber] = i;
                      owner.globalNumber = owner.globalNumber + 1;
                    }
                  } else { // if it's global selecting for
                          // digital input command number "ditype"
                    if (owner.dicmds[owner.ditype - 1].cCmd != -1) {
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
          // All four buttons report to this Piano's actionPerformed, told apart by their action
          // commands.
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
          // The button row keeps its preferred size and takes no extra height, so the scroll pane
          // above gets all the spare space.
          gbc.gridy = 1;
          gbc.fill = GridBagConstraints.NONE;
          gbc.weighty = 0.0;
          owner.globalChooser.add(choo_panelc, gbc);
          owner.globalChooser.setBounds(0, 60, 280, 400);
          owner.globalChooser.setVisible(true);
        }
      } else if (ie.getItemSelectable() == owner.cmdDimension) {
        // Dimension entries 0 to 4 select font sizes 0, 2, 5, 9 and 16 in cmdFsize; any other
        // index leaves the font size unchanged.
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
        // The second dimension choice drives the same cmdFsize with the same mapping.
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
        int which = 0;
        int command = 0;
        // Counts the checked boxes among the first total_cmd entries; command ends on the last
        // checked one. None clears the name, one shows its label, more show "Multiple command".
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

    public void changeWinMenu(String nome, int index) {
      int i = index;
      // The menu position is the pianos index minus the null slots before it. Example: index 3
      // with only slot 1 null gives menu position 2, while the action command keeps "JW3".
      int orig = index;
      for (int j = 0; j < i; j++)
        if ((Piano) owner.pianos.elementAt(j) == null)
          index--;
      // Removing and inserting at the same position keeps the item's place in the menu.
      winMenu.remove(index);
      winMain = new MenuItem(nome);
      winMain.setActionCommand("JW" + orig);
      winMain.addActionListener(this);
      winMenu.insert(winMain, index);
    }

    /**
     * Only the owner is stored here; menus and dialogs are built later.
     */
    public Piano(LaJout owner) {
      this.owner = owner;
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    /**
     * Built only once; later calls return without change and leave showing it to the caller.
     */
    public void warnPlaceComCreate() {
      if (warnPlaceCom == null) {
        // Modal, owned by a new Frame rather than this Piano, and centred on the screen: a 300x100
        // box at half the screen size minus 150 and 50.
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
  }

}
