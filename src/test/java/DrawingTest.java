/*
 * Drives the LaJout editor through a Harness the way a user would, by sending mouse events and
 * action commands straight to a layer's handlers, and then checks the fields of the elements the
 * layer stores. Each test stores a one-layer layout, starts the editor page and begins on the main
 * layer. The helpers wrap gestures that open modal dialogs: the blocking call runs on a spare
 * thread while the test thread waits for the dialog by title and then answers it. Every element is
 * found at slot 0 of its layer vector, because each test draws at most one element of a kind.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.*;

import org.junit.jupiter.api.Test;

/** Drawing devices, areas, texts, images and rectangles on a layer; move, edit, delete. */
class DrawingTest {
	/**
	 * A single-layer layout stored under syslo before every start, so each test opens an empty
	 * main layer.
	 */
	static final String LAYOUT = "TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nENDPIANO\n";

	/** Press, drag and release as a user draws a box; the release may open a modal dialog. */
	static void drawBox(LaJout.Piano p, int x, int y, int x2, int y2) {
		Harness.mouse(p, MouseEvent.MOUSE_PRESSED, x, y, 1);
		Harness.mouse(p, MouseEvent.MOUSE_DRAGGED, x2, y2, 1);
		// The release runs on its own thread because a modal dialog opened by the handler would
		// block the caller; callers must wait on a dialog or a field before checking the result.
		new Thread(() -> Harness.mouse(p, MouseEvent.MOUSE_RELEASED, x2, y2, 1)).start();
	}

	/** A menu command whose handler shows a modal dialog: sent from another thread, waits for it. */
	static Dialog open(LaJout.Piano p, String cmd, String title) throws Exception {
		// The command is sent from another thread so the modal dialog cannot block the test; the
		// returned dialog proves the handler reached it.
		Harness.actLater(p, cmd);
		return Harness.dialog(title);
	}

	/** Right-click on the element at (x,y), Move, then drop it dx,dy further. */
	static void move(LaJout.Piano p, int x, int y, int dx, int dy) {
		Harness.click(p, x, y, 3);
		Harness.act(p, "MOVEMI");
		// Two moves are sent, first at the grab point and then at the target, so the element
		// shifts by their difference; the text test moves (100,150) by (50,20) and expects
		// (150,170).
		Harness.mouse(p, MouseEvent.MOUSE_MOVED, x, y, 0);
		Harness.mouse(p, MouseEvent.MOUSE_MOVED, x + dx, y + dy, 0);
		Harness.click(p, x + dx, y + dy, 1);
	}

	static void delete(LaJout.Piano p, int x, int y) throws Exception {
		Harness.click(p, x, y, 3);
		// The right-click before this selects the element; Yes is sent only after the confirm
		// dialog is visible.
		open(p, "DELETEMI", "Confirm?");
		Harness.act(p, "CONF-YES");
	}

	/** Starts the editor on a fresh main layer and stops the test run that follows every load. */
	static LaJout.Piano editor(Harness h) throws Exception {
		h.storeLayout("syslo", LAYOUT);
		h.start("editor-3000");
		Harness.act(h.main(), "stopRT");
		return h.main();
	}

	@Test
	void textIsPlacedEditedMovedAndDeleted() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			open(p, "instext", "Text Insertion");
			p.ctextTF.setText("Boiler room");
			Harness.act(p, "okinstext");
			// Two left clicks at one point; the asserts below expect the text anchored at exactly
			// (100,150).
			Harness.click(p, 100, 150, 1);
			Harness.click(p, 100, 150, 1);
			LaJout.DescText t = (LaJout.DescText) p.ctexts.elementAt(0);
			assertEquals("Boiler room", t.text);
			assertEquals(100, t.xd);
			assertEquals(150, t.yd);

			// Right-clicking two pixels off the anchor must still pick the text.
			Harness.click(p, 102, 148, 3);
			Dialog d = open(p, "EDITMI", "Text Insertion");
			assertEquals("Boiler room", p.ctextTF.getText());
			p.ctextTF.setText("Pumps");
			((Choice) Harness.find(d, Choice.class)).select(2);
			Harness.act(p, "okinstext");
			t = (LaJout.DescText) p.ctexts.elementAt(0);
			assertEquals("Pumps", t.text);
			assertEquals(2, t.idx_font);
			assertEquals(1, p.ctexts_nr);
			// Editing replaces the text in place without adding a slot, and modify_text must drop
			// back to 0 once Ok is handled.
			assertEquals(0, h.applet.modify_text);

			move(p, 102, 148, 50, 20);
			assertEquals(150, t.xd);
			assertEquals(170, t.yd);
			delete(p, 152, 168);
			// Deleting empties slot 0 but the count stays 1.
			assertNull(p.ctexts.elementAt(0));
			assertEquals(1, p.ctexts_nr);
		}
	}

	@Test
	void sensibleAreaLeadsToTheChosenLayerAndCancelDropsIt() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			open(p, "adds", "Sensible Area Color Selection");
			Harness.act(p, "okaddsens");
			// Drawn from (150,120) back to (50,60), the box is stored from its top-left corner: x
			// 50, y 60, width 150-50=100, height 120-60=60.
			drawBox(p, 150, 120, 50, 60);
			Harness.dialog("Layers...");
			// Choosing the checkbox of layer 0 is expected to give the area pIdx 0; no color was
			// chosen at creation, so color stays null.
			a.pianiGroup.setSelectedCheckbox(a.pianos_ncb[0]);
			Harness.act(p, "procpl");
			// The release ran on another thread, so the test waits for the count rather than
			// reading it at once.
			Harness.waitFor(() -> p.senses_nr == 1, 5000);
			LaJout.SensibleArea s = (LaJout.SensibleArea) p.senses.elementAt(0);
			assertEquals(java.util.List.of(50, 60, 100, 60, 0), java.util.List.of(s.xd, s.yd, s.wd, s.hd, s.pIdx));
			assertNull(s.color);
			assertEquals(0, a.adding_sens);

			Harness.click(p, 60, 70, 3);
			Dialog d = open(p, "EDITMI", "Sensible Area Color Selection");
			((Choice) Harness.find(d, Choice.class)).select(3);
			Harness.act(p, "okaddsens");
			assertEquals(Color.red, s.color);
			assertEquals(0, a.adding_sens);

			// Cancel in the layer list: no area is added.
			open(p, "adds", "Sensible Area Color Selection");
			Harness.act(p, "okaddsens");
			drawBox(p, 300, 300, 350, 350);
			Harness.dialog("Layers...");
			// Cancel in the layer dialog must reset adding_sens and leave the single area from
			// before.
			Harness.act(p, "cancpl");
			Harness.waitFor(() -> a.adding_sens == 0, 5000);
			assertEquals(1, p.senses_nr);
		}
	}

	@Test
	void rectangleIsDrawnFollowsThePointerAndIsEdited() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			open(p, "insrect", "Rectangle");
			p.rectBgColor.select(2);
			Harness.act(p, "okaddrect");
			drawBox(p, 40, 200, 140, 260);
			// The rectangle is not fixed on release; dragging_srect 1 means it now follows the
			// pointer.
			Harness.waitFor(() -> p.simplerect_nr == 1 && a.dragging_srect == 1, 5000);
			// The pointer goes from (140,260) to (150,270), a shift of (10,10), so the box drawn
			// at (40,200) sized 100x60 lands at (50,210).
			Harness.mouse(p, MouseEvent.MOUSE_MOVED, 140, 260, 0);
			Harness.mouse(p, MouseEvent.MOUSE_MOVED, 150, 270, 0);
			Harness.click(p, 150, 270, 1);
			LaJout.SimpleRect r = (LaJout.SimpleRect) p.simplerect.elementAt(0);
			assertEquals(java.util.List.of(50, 210, 100, 60), java.util.List.of(r.xd, r.yd, r.wd, r.hd));
			assertEquals(Color.yellow, r.bgColor);

			Harness.click(p, 60, 220, 3);
			open(p, "EDITMI", "Rectangle");
			// Index 9 of the background Choice is expected to clear the color to null, and the
			// shadow box sets hasShadow.
			p.rectBgColor.select(9);
			p.rectShadow.setState(true);
			Harness.act(p, "okaddrect");
			assertNull(r.bgColor);
			assertTrue(r.hasShadow);
			assertEquals(0, a.drawing_srect);
			assertEquals(1, p.simplerect_nr);
		}
	}

	@Test
	void deviceWithMotionOutputGetsItsRectangleAndIsEditedAndDeleted() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			Harness.act(p, "add_device");
			assertTrue(a.deviceListWin.isVisible());
			a.deviceList.select("001 Fan coil hall");
			// List.select does not fire an ItemEvent in AWT, so the handler is called by hand to
			// open the device's value dialog.
			a.itemStateChanged(new ItemEvent(a.deviceList, ItemEvent.ITEM_STATE_CHANGED, "001 Fan coil hall", ItemEvent.SELECTED));
			LaJout.DispData dd = a.devData[0];
			assertTrue(dd.valDialog.isVisible());
			dd.valCB[0].setState(true);
			dd.digioCB[0].setState(true);
			dd.digioCB[1].setState(true);
			// Output 1 is ticked and marked as Motion; that is what later lets a rectangle be
			// drawn for the device.
			dd.digioCBTypeMot[1].setState(true);
			dd.inputsCB[1].setState(true);
			dd.butPlace.dispatchEvent(new ActionEvent(dd.butPlace, ActionEvent.ACTION_PERFORMED, "place_add_device"));
			Harness.waitFor(() -> a.adding_device == 1, 5000);
			Harness.click(p, 300, 200, 1);
			LaJout.Dispositivo dv = (LaJout.Dispositivo) p.devices.elementAt(0);
			assertEquals(1, dv.labels_nr);
			assertEquals(1, dv.images_nr);
			assertEquals(1, dv.inputs_nr);
			assertTrue(dv.wd > 0);
			// A second click on the placed device opens the modal Device placing window, so it is
			// sent from a spare thread.
			new Thread(() -> Harness.click(p, 300, 200, 1)).start();
			Harness.dialog("Device placing");
			a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, "close_place"));
			drawBox(p, 400, 300, 480, 340);
			Harness.waitFor(() -> p.disprect_nr == 1 && a.dragging_rect == 1, 5000);
			Harness.click(p, 480, 340, 1);
			LaJout.DispRect r = (LaJout.DispRect) p.disprect.elementAt(0);
			// The box from (400,300) to (480,340) gives 80x40; cDev 0 and cBit 1 match devData[0]
			// and the output index 1 ticked as Motion.
			assertEquals(java.util.List.of(400, 300, 80, 40, 0, 1), java.util.List.of(r.xd, r.yd, r.wd, r.hd, r.cDev, r.cBit));
			assertEquals(0, a.drawing_rect);

			// Edit: the form comes back filled; dropping the Motion output drops its rectangle.
			Harness.click(p, dv.xd + 5, dv.yd + 5, 3);
			Harness.act(p, "EDITMI");
			assertEquals(1, a.modify_device);
			assertTrue(dd.valCB[0].getState() && dd.digioCB[0].getState() && dd.inputsCB[1].getState());
			assertTrue(dd.digioCBTypeMot[1].getState());
			// Unticking the Motion output and ticking one more value: the device is rebuilt at the
			// same x with two labels, and its rectangle slot is emptied.
			dd.digioCB[1].setState(false);
			dd.valCB[1].setState(true);
			Harness.act(p, "place_add_device");
			LaJout.Dispositivo dv2 = (LaJout.Dispositivo) p.devices.elementAt(0);
			assertEquals(2, dv2.labels_nr);
			assertEquals(dv.xd, dv2.xd);
			assertNull(p.disprect.elementAt(0));
			Harness.act(p, "close_add_device");
			assertEquals(0, a.modify_device);
			assertFalse(dd.valDialog.isVisible());

			// The move and delete below click at +5,+5 inside the rebuilt device, so it must first
			// have a width.
			Harness.waitFor(() -> dv2.wd > 0, 5000);
			move(p, dv2.xd + 5, dv2.yd + 5, 30, 40);
			assertEquals(dv.xd + 30, dv2.xd);
			delete(p, dv2.xd + 5, dv2.yd + 5);
			assertNull(p.devices.elementAt(0));
			// Deleting leaves device_nr at 1 and a null slot; placing again must reuse slot 0
			// instead of growing the vector.
			assertEquals(1, p.device_nr);
			// placed again, it fills the freed slot
			dd.butPlace.dispatchEvent(new ActionEvent(dd.butPlace, ActionEvent.ACTION_PERFORMED, "place_add_device"));
			Harness.waitFor(() -> a.adding_device == 1, 5000);
			Harness.click(p, 300, 200, 1);
			assertNotNull(p.devices.elementAt(0));
			assertEquals(1, p.devices.size());
		}
	}

	@Test
	void motionRectangleIsEditedThroughThePlaceWindow() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			// A rectangle is planted directly with thickness 2, with no drawing step, to test only
			// the edit path.
			p.disprect.addElement(a.new DispRect(100, 100, 60, 30, 0, 1, Color.white, Color.blue, (byte) 2));
			p.disprect_nr = 1;
			Harness.click(p, 100, 100, 3);
			open(p, "EDITMI", "Device placing");
			// The thickness Choice is expected to show index thick-1: 2 shows as 1, and index 4
			// chosen below stores 5.
			assertEquals(1, a.drectThick.getSelectedIndex());
			a.drectColor.select(9);
			a.drectThick.select(4);
			a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, "close_place"));
			LaJout.DispRect r = (LaJout.DispRect) p.disprect.elementAt(0);
			assertNull(r.bgColor);
			assertEquals(5, r.thick);
			assertEquals(0, a.modify_disprect);
		}
	}

	@Test
	void imageFollowsThePointerAndResizesKeepingItsProportion() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			open(p, "insimage", "Choose an Image");
			p.flist.select(java.util.Arrays.asList(p.flist.getItems()).indexOf("plan.png"));
			Harness.act(p, "ok_limg");
			// Loading the image from the server can be slow, hence the longer wait.
			Harness.waitFor(() -> a.dragging_image == 1, 10000);
			LaJout.DispImage im = (LaJout.DispImage) p.dispimage.elementAt(0);
			assertEquals(480, im.wd);
			Harness.mouse(p, MouseEvent.MOUSE_MOVED, 10, 60, 0);
			Harness.click(p, 10, 60, 1);
			assertEquals(0, a.dragging_image);
			int x = im.xd, y = im.yd;

			// The drag starts two pixels inside the corner of the 480-wide image and ends at
			// offset (240,100).
			drawBox(p, x + 478, y + 358, x + 240, y + 100);
			Harness.dialog("Image Resize");
			// Keeping the proportion takes the new width 240 and scales the height to 180, the
			// same 4:3 ratio; the pointer's y of 100 is ignored.
			Harness.act(p, "PROP-YES");
			assertEquals(java.util.List.of(x, y, 240, 180), java.util.List.of(im.xd, im.yd, im.wd, im.hd));
			assertEquals(0, a.drawing_image);

			drawBox(p, x + 238, y + 178, x + 300, y + 100);
			Harness.dialog("Image Resize");
			// Without proportion, the size is the pointer offset as it is: 300x100.
			Harness.act(p, "PROP-NO");
			assertEquals(java.util.List.of(300, 100), java.util.List.of(im.wd, im.hd));
		}
	}

	@Test
	void commandButtonIsEditedAndCustomKeepsItsSize() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = editor(h);
			LaJout a = h.applet;
			// A button placed as "PlaceCom" arms it, with the first command of the first device.
			p.total_cmd = 1;
			// The fields a command dialog would fill are set by hand: one command checkbox for
			// device 0, a name, and drawing_cmd armed, so the next clicks place the button.
			a.cmdCB[0] = new Checkbox("Fan on", true);
			a.cboxes_id[0] = 0;
			a.cmdName.setText("Fan on");
			a.drawing_cmd = 1;
			Harness.click(p, 200, 300, 1);
			Harness.click(p, 200, 300, 1);
			LaJout.DispCmd c = (LaJout.DispCmd) p.dispcmd.elementAt(0);
			int wd = c.wd, hd = c.hd;

			Harness.click(p, 202, 302, 3);
			Harness.act(p, "EDITMI");
			assertTrue(a.cmdWindow.isVisible());
			// A button placed this way is expected to report the Custom size, and a second Ok must
			// keep its width and height.
			assertEquals("Custom", a.cmdDimension2.getSelectedItem());
			a.cmdName.setText("Fan");
			a.cmdBgColor.select(3);
			a.cmdCode.setState(true);
			Harness.act(p, "EDITCMD-OK");
			assertEquals(java.util.List.of("Fan", wd, hd, true), java.util.List.of(c.myname, c.wd, c.hd, c.usecode));
			assertEquals(Color.red, c.bgColor);

			Harness.click(p, 202, 302, 3);
			Harness.act(p, "EDITMI");
			a.cmdDimension2.select(3);
			Harness.act(p, "EDITCMD-OK");
			// Choosing size index 3 takes the width and height from the button_dims tables for the
			// current resolution.
			assertEquals(LaJout.button_dims_x[a.currentres][3], c.wd);
			assertEquals(LaJout.button_dims_y[a.currentres][3], c.hd);
		}
	}
}
