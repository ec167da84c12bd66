import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * This applet holds the editor state shared by every Piano frame. The int flags hold 0 or 1,
 * except the onWhat codes.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

    /**
     * This is the loop bound used when searching pianos by name.
     */
    public int pianos_number = 0;
    /**
     * Starts with capacity 1 and grows one element at a time.
     */
    public Vector pianos = new Vector(1, 1);
    public CheckboxGroup pianiGroup;
    public Dialog propDialog;
    int mainLayer = 0;
    public int currDev = 0;
    Color blu_chiaro = new Color(0x6593b1);

    /**
     * Fixed at 250 entries. currDev indexes this array, so a larger index throws.
     */
    public DispData devData[] = new DispData[250];

    public Cursor defaultCur = new Cursor(Cursor.DEFAULT_CURSOR);

    public boolean just_added_drawrect = false;

    GridLayout gr_lo_2_1 = new GridLayout(2, 1);

    boolean changing_rect = false;

    boolean changing_srect = false;

    boolean changing_cmd = false;

    boolean changing_moved = false;

    boolean changing_sense = false;

    public int adding_sens = 0;

    public int dragging_sense_which = 0;

    public int dragging_sense = 0; // x sposta i sensives

    public int dragging_rect = 0; // x sposta i disprect

    public int dragging_srect = 0; // x sposta i simplerect

    public int sens_x, sens_y, sens_x_end, sens_y_end,
    // ---------- Drawing digital xx -------------
	modify_device = 0,
            drawing_rect = 0, rect_x, rect_y, rect_x_end, rect_y_end,
            drawing_rect_which = 0, checking_rect_which = 0,
            //------- Drawing SimpleRects -------
            drawing_srect = 0, srect_x, srect_y, srect_x_end, srect_y_end,
            drawing_srect_which = 0,
            // ---------------- Drawing commands ----------------
            drawing_cmd = 0, cmd_x, cmd_y, cmd_x_end, cmd_y_end,
            drawing_cmd_which = 0,
            dragging_cmd = 0, // x move commands rectangle
            drawing_image = 0; // drag images

    public Dialog pianiListWin;
    public int pianiDone = 0;
    public Choice drectColor;
    public Choice drectColor1;
    public Choice drectThick;

    protected class DispRect {
        /*
         * Displayed rectangle differs from simple rectangle because it is
         * associated to a digital value.
         */

        public int cDev;
        public int cBit;
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public Color fgColor;
        public Color bgColor;
        public byte thick;
        /**
         * The phase of a new rectangle always starts at 0.
         */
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

    protected class SimpleRect {
        /*
         * Represents a rectangle only drawn as background.
         */

        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public Color bgColor;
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

    protected class SensibleArea {

        public int xd;
        public int yd;
        public int wd;
        public int hd;
        /**
         * This is an index into pianos, opened when the area is clicked without moving.
         */
        public int pIdx;
        public Color color;
        /**
         * A new area always starts out of alarm.
         */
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
     * Each layer is its own Frame. myIndex is its position in pianos. The _nr counters track how
     * many slots are in use, and null entries in the Vectors mark free slots.
     */
    protected class Piano extends Frame implements MouseMotionListener, MouseListener, ActionListener, WindowListener, ItemListener {

        public int hd;
        public int wd;
        int disprect_nr;
        public Vector disprect; // of DispRect
        int simplerect_nr;
        public Vector simplerect;
        int senses_nr;
        public Vector senses; // of SensibleArea
        public Vector dispcmd; // Vector of DispCmd
        public Choice rectBgColor;
        public Checkbox rectShadow;
        private Choice sensaColor;
        private int myIndex;
        String pianoName;
        public Image buffer;
        public Graphics gg;
        public boolean firstDTdrag, doFontMetrics;
        private boolean firstdragging;
        /**
         * These codes tell which kind of item the current drag applies to.
         */
        int onWhat;   // 3 = sensible, 4 = rect, 5 = cmd, 6 = srect

        /**
         * At most one branch of the chain below runs, chosen by the mode flags in the order rect,
         * srect, image, cmd, sense drag. The adding_sens block follows independently.
         */
        public void mouseReleased(MouseEvent mev) {

            int y_temp;

            // shared by all branches below, including the sensitive adding
            boolean used_item = false;

            if (LaJout.this.drawing_rect == 1) {
                repaint();
                setCursor(LaJout.this.defaultCur);

                int fix_rect_x, fix_rect_y, fix_rect_x_end, fix_rect_y_end;

                // Corners are ordered so width and height come out non-negative. A drag from
                // (50,40) to (10,20) gives x=10, y=20, w=40, h=20. Equal start and end give a zero
                // size.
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

                if (LaJout.this.changing_rect) {
                    LaJout.this.changing_rect = false;
                    // The stored geometry changes only if the pointer actually moved. A plain
                    // click keeps the old bounds.
                    if (LaJout.this.changing_moved) {
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).xd = fix_rect_x;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).yd = fix_rect_y;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).wd = fix_rect_x_end - fix_rect_x;
                        ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).hd = fix_rect_y_end - fix_rect_y;
                    }
                    // The raw coordinates are reset only after the fix_ values have been taken
                    // from them.
                    LaJout.this.rect_x_end = LaJout.this.rect_y_end = LaJout.this.rect_x = LaJout.this.rect_y = 0;
                    LaJout.this.drawing_rect = 0;
                    repaint();
                    // Start a dragging situation for changing rectangle
                    LaJout.this.dragging_rect = 1;
                    firstdragging = true;
                    onWhat = 4;
                    firstDTdrag = true;
                } else {

                    // A null entry in disprect is a free slot. The first one is reused, and the
                    // !used_item test stops the loop right after it is filled.
                    for (y_temp = 0; y_temp < disprect_nr && !used_item; y_temp++) {

                        if ((DispRect) disprect.elementAt(y_temp) == null) {
                            // Thickness is the selected index plus one, so the first choice gives
                            // 1.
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

                    // The loop increments y_temp once more after filling a slot, so this steps
                    // back to that slot. A free slot at index 2 ends the loop with y_temp at 3,
                    // and this makes it 2. With no free slot, the value is replaced just below.
                    y_temp--;

                    if (!used_item) {
                        // This appends at position disprect_nr, so the Vector must hold at least
                        // disprect_nr elements. Otherwise insertElementAt throws.
                        disprect.insertElementAt(LaJout.this.new DispRect(
                                        fix_rect_x, fix_rect_y, fix_rect_x_end - fix_rect_x,
                                        fix_rect_y_end - fix_rect_y, LaJout.this.currDev,
                                        LaJout.this.checking_rect_which, LaJout.this.decodeColorExt(LaJout.this.drectColor.getSelectedIndex()),
                                        LaJout.this.decodeColorExt(LaJout.this.drectColor1.getSelectedIndex()),
                                        (byte) (LaJout.this.drectThick.getSelectedIndex() + 1)),
                                disprect_nr);
                        // The post-increment gives y_temp the old count, which is the new
                        // element's index, and disprect_nr then counts it.
                        y_temp = disprect_nr++;
                    }
                    LaJout.this.rect_x_end = LaJout.this.rect_y_end = LaJout.this.rect_x = LaJout.this.rect_y = 0;
                    LaJout.this.drawing_rect = 0;


                    // A newly added rectangle goes straight into drag mode at the slot it was
                    // stored in.
                    if (LaJout.this.just_added_drawrect) {
                        LaJout.this.dragging_rect = 1;
                        firstdragging = true;
                        LaJout.this.drawing_rect_which = y_temp;
                        onWhat = 4;
                        firstDTdrag = true;

                    } else if (LaJout.this.drawing_rect == 0 && LaJout.this.modify_device == 0) {
                        // drawing_rect was cleared just above, so only modify_device decides this
                        // branch. currDev must be below 250, the size of devData.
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

                    // Whether reused or appended, this index becomes the target of the drag that
                    // follows.
                    LaJout.this.drawing_srect_which = y_temp;
                }
                // Unlike the rect branch, drag mode starts here for both new and changed simple
                // rects. drawing_srect_which selects the one being dragged.
                LaJout.this.srect_x_end = LaJout.this.srect_y_end = LaJout.this.srect_x = LaJout.this.srect_y = 0;
                LaJout.this.drawing_srect = 0;
                LaJout.this.dragging_srect = 1;
                firstdragging = true;
                onWhat = 6;
                firstDTdrag = true;
            } // endif drawing_srect == 1

            else if (LaJout.this.drawing_image == 1) {
                repaint();
                setCursor(LaJout.this.defaultCur);
                // A new modal dialog replaces propDialog on every release. It is 200 by 100 and
                // centred on the release point, so a release at (300,200) places it at (200,150).
                // PROP-YES and PROP-NO go to this Piano's actionPerformed.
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

                    // This is set before repaint so the paint that follows sees it.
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
                    // The fix_ values were computed above, so clearing the raw coordinates here
                    // does not change the geometry written below.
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
                        // The main layer is never hidden. Any other piano is hidden and its
                        // offscreen buffer and graphics references are dropped.
                        if (myIndex != LaJout.this.mainLayer) {
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).setVisible(false);
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).gg = null;
                            ((Piano) LaJout.this.pianos.elementAt(myIndex)).buffer = null;
                        }
                        ((Piano) LaJout.this.pianos.elementAt(((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).pIdx)).setVisible(true);
                    }
                }
            }

            // This is a separate if, not part of the chain above, so it also runs after one of
            // those branches. used_item carries over: if a rect slot was reused in this same
            // release, no free sense slot is reused and the area is appended.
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
                int selectedPianoIndex = 0;
                LaJout.this.pianiDone = 0;
                // pianiDone is cleared first so the check below only sees a confirmation made
                // while this window was shown. That holds only if setVisible returns after the
                // window is closed.
                LaJout.this.pianiListWin.setVisible(true);
                if (LaJout.this.pianiDone == 1 && LaJout.this.pianiGroup.getSelectedCheckbox() != null) {
                    // If several pianos share the selected label, the last one wins. With no
                    // match, the area points to piano 0. Null entries are skipped.
                    for (int i = 0; i < LaJout.this.pianos_number; i++) {
                        if ((Piano) LaJout.this.pianos.elementAt(i) != null && ((Piano) LaJout.this.pianos.elementAt(i)).pianoName.equals(LaJout.this.pianiGroup.getSelectedCheckbox().getLabel()))
                            selectedPianoIndex = i;
                    }
                    LaJout.this.pianiGroup.getSelectedCheckbox();
                    Color colr = LaJout.this.decodeColor(sensaColor.getSelectedIndex());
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
                // This is cleared even when the piano list was cancelled, so a cancelled add is
                // dropped.
                LaJout.this.adding_sens = 0;
                repaint();
            }
        }

        /**
         * The image wait window is brought back to the front while it is visible, unless the load
         * error window is showing.
         */
        public void windowDeactivated(WindowEvent wevt) {
            if ((LaJout.this.imgwaitWindow.isVisible() && !LaJout.this.loaderrWindow.isVisible())) {
                LaJout.this.imgwaitWindow.toFront();
            }
        }

        /**
         * Closing hides the window and never disposes it. The main layer's frame stays visible,
         * and errorCommands is hidden when it is the source.
         */
        public void windowClosing(WindowEvent wevt) {
            if (wevt.getWindow() == LaJout.this.errorCommands) {
                wevt.getWindow().setVisible(false);
            }
            if (myIndex != LaJout.this.mainLayer) {
                wevt.getWindow().setVisible(false);
            }
        }

    } // End of Piano class

}
