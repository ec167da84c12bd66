/*
 * Drives the layout editor through a test harness to check command buttons on a piano, global
 * command buttons that cover several devices, and the commands and devices tied to digital input
 * contacts. Each test stores a layout, starts the applet in an editor mode, sends action commands
 * and synthetic mouse events the way the UI would, then checks the editor fields. withDevices
 * builds and loads a layout from the known device data, click turns a point into a full mouse
 * gesture, and shown finds open dialogs by title.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Command buttons, global command buttons and the digital input setup. */
class CommandsTest {

	/**
	 * A layout with a single piano named Hall and no device lines, stored before start so the
	 * editor opens on an empty floor.
	 */
	static final String EMPTY = "TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nENDPIANO\n";

	/** Loads a layout with the devices devs (devData indexes) at x = 50 + 150 * n, y = 50. */
	static LaJout.Piano withDevices(Harness h, LaJout a, int... devs) throws Exception {
		// Each DEV line copies its fields from devData, so the loaded devices match the ones the
		// applet already knows. Example: devs (1, 0) puts devData[1] at x 50 and devData[0] at x
		// 200.
		StringBuilder r = new StringBuilder("TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\n");
		for (int n = 0; n < devs.length; n++) {
			LaJout.DispData d = a.devData[devs[n]];
			r.append("DEV|" + n + "|" + (50 + 150 * n) + "|50|100|40|" + devs[n] + "|0|0|0|0|6|0|6|0|0|null|" + d.realuid
					+ "|" + d.uid + "|" + d.nomeDisp_orig + "|" + d.cmds_nr + "|" + d.digiNR + "|" + d.analNR + "|"
					+ d.inputNR + "|" + a.mySHF(d.labels_orig) + "|" + a.mySHF(d.inputs_orig) + "|" + a.myIHF(d.digioBit)
					+ "\nx\nx\nx\nx\nx\nx\n");
		}
		h.storeLayout("syslo", r + "ENDPIANO\n");
		Harness.act(h.main(), "loadall");
		// Loading is finished only when the main piano holds every device, is visible and the wait
		// window has closed. Up to 20 seconds are allowed.
		Harness.waitFor(() -> h.main() != null && h.main().device_nr == devs.length && h.main().isVisible()
				&& !a.imgwaitWindow.isVisible(), 20000);
		// The test waits until every device has a positive width wd. Tests then click at xd + 5,
		// yd + 5, which lands inside the device only once it has been sized.
		Harness.act(h.main(), "stopRT");
		Harness.waitFor(() -> h.main().devices.stream().allMatch(d -> ((LaJout.Dispositivo) d).wd > 0), 5000);
		return h.main();
	}

	/**
	 * Press, release and click are sent in the order a real mouse gives them, so handlers for any
	 * of the three events see the gesture. The tests pass button 1 for a left click and 3 for a
	 * right click.
	 */
	static void click(LaJout.Piano p, int x, int y, int button) {
		Harness.mouse(p, MouseEvent.MOUSE_PRESSED, x, y, button);
		Harness.mouse(p, MouseEvent.MOUSE_RELEASED, x, y, button);
		Harness.click(p, x, y, button);
	}

	/**
	 * Only a visible Dialog whose title matches exactly is returned. A null result lets tests wait
	 * for a dialog to close.
	 */
	static Dialog shown(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	/** Picks a device type in the Globals window as a user would. */
	static void chooseType(LaJout.Piano p, String type) {
		Choice c = Harness.find(shown("Globals"), Choice.class);
		// Choice.select changes the selection without firing an ItemEvent, so the listener is
		// called directly with the same event a user pick would give.
		c.select(type);
		p.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, type, ItemEvent.SELECTED));
	}

	static LaJout.DispCmd cmdAt(LaJout.Piano p, int i) {
		return (LaJout.DispCmd) p.dispcmd.elementAt(i);
	}

	@Test
	void buttonWithOneCommandIsSizedAndPlacedForTheDevice() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", EMPTY);
			LaJout a = h.start("editor-3000");
			// The device at index 1 is devData[0], so the placed button must report cDev 0.
			LaJout.Piano p = withDevices(h, a, 1, 0);
			LaJout.Dispositivo d = (LaJout.Dispositivo) p.devices.elementAt(1);
			click(p, d.xd + 5, d.yd + 5, 1);
			assertTrue(a.cmdWindow.isVisible());
			assertEquals(4, p.total_cmd);
			a.cmdCB[2].setState(true);
			a.cmdDimension.select(2);
			Harness.act(p, "PlaceCom");
			assertFalse(a.cmdWindow.isVisible());
			assertEquals(1, a.drawing_cmd);
			assertEquals(0, a.currDev);
			assertEquals(Cursor.HAND_CURSOR, p.getCursor().getType());
			click(p, 400, 300, 1);
			assertEquals(1, p.dispcmd_nr);
			LaJout.DispCmd c = cmdAt(p, 0);
			assertEquals(0, c.cDev);
			assertEquals(2, c.cCmd);
			// The size comes from the tables for the current resolution and dimension choice 2,
			// the value picked in cmdDimension.
			assertEquals(LaJout.button_dims_x[a.currentres][2], c.wd);
			assertEquals(LaJout.button_dims_y[a.currentres][2], c.hd);
			assertEquals(0, a.drawing_cmd);
		}
	}

	@Test
	void severalCommandsAskFirstAndCancelPlacesNothing() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", EMPTY);
			LaJout a = h.start("editor-3000");
			LaJout.Piano p = withDevices(h, a, 0);
			LaJout.Dispositivo d = (LaJout.Dispositivo) p.devices.elementAt(0);
			click(p, d.xd + 5, d.yd + 5, 1);
			a.cmdCB[0].setState(true);
			a.cmdCB[3].setState(true);
			// More than one checked command opens a Warning dialog. PC2EX cancels it and leaves
			// the command window open. PC2OK arms drawing.
			Harness.actLater(p, "PlaceCom");
			Harness.waitFor(() -> shown("Warning") != null, 5000);
			Harness.act(p, "PC2EX");
			Harness.waitFor(() -> shown("Warning") == null, 5000);
			assertEquals(0, a.drawing_cmd);
			assertTrue(a.cmdWindow.isVisible());
			Harness.actLater(p, "PlaceCom");
			Harness.waitFor(() -> shown("Warning") != null, 5000);
			Harness.act(p, "PC2OK");
			Harness.waitFor(() -> a.drawing_cmd == 1, 5000);
			assertFalse(a.cmdWindow.isVisible());
			click(p, 400, 300, 1);
			LaJout.DispCmd c = cmdAt(p, 0);
			// A cCmd of -1 marks a button that holds a list of commands, here commands 0 and 3 in
			// the order they were checked.
			assertEquals(-1, c.cCmd);
			assertEquals(2, c.commandNR);
			assertEquals(0, c.commandList[0]);
			assertEquals(3, c.commandList[1]);
		}
	}

	@Test
	void globalButtonOffersSharedCommandsAndEditListChangesItsDevices() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", EMPTY);
			LaJout a = h.start("editor-3000");
			LaJout.Piano p = h.main();
			Harness.act(p, "stopRT");
			Harness.act(p, "insglobal");
			chooseType(p, "All");
			// With the type set to All, every known device is listed.
			assertEquals(a.devDatanr, a.globalNumber);
			Harness.act(p, "gl_sall");
			Harness.act(p, "gl_dall");
			for (int i = 0; i < a.globalNumber; i++)
				assertFalse(a.globalChecked[i].getState());
			chooseType(p, "Fan coil");
			// Only two devices are of type Fan coil.
			assertEquals(2, a.globalNumber);
			Harness.act(p, "gl_sall");
			Harness.act(p, "global_place");
			assertFalse(a.globalChooser.isVisible());
			// hall has commands 0-3, office 0-2
			assertEquals(3, p.total_cmd);
			assertEquals("Valve open", a.cmdCB[2].getLabel());
			a.cmdCB[0].setState(true);
			Harness.act(p, "PlaceCom");
			click(p, 300, 300, 1);
			LaJout.DispCmd c = cmdAt(p, 0);
			// A global button has cDev -1. Its devices are the ones in globalUids, and globalNR
			// gives how many there are.
			assertEquals(-1, c.cDev);
			assertEquals(0, c.cCmd);
			assertEquals(2, c.globalNR);
			assertEquals(0, c.globalUids[0]);
			assertEquals(1, c.globalUids[1]);

			// A right click on the button followed by ELISTMI reopens the device list for that
			// button.
			click(p, c.xd + 3, c.yd + 3, 3);
			Harness.act(p, "ELISTMI");
			// of every device only those with command 0, the button's ones checked
			assertEquals(2, a.globalNumber);
			assertTrue(a.globalChecked[0].getState() && a.globalChecked[1].getState());
			a.globalChecked[0].setState(false);
			Harness.act(p, "global_place");
			assertEquals(1, c.globalNR);
			assertEquals(1, c.globalUids[0]);
			assertTrue(a.showingAllDevList);
			assertNull(shown("Place Command"));
		}
	}

	@Test
	void digitalInputContactsTakeStateCommandsAndDevices() throws Exception {
		try (Harness h = new Harness()) {
			// The stored global layout holds one digital input line that the editor reads as the
			// close contact.
			h.storeLayout("globc", "TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Global\n"
					+ "DIGINP|1|1|0|0|0|0|-1|4|0|0|6|1|2|Reset|8|000|0|1\nENDPIANO\n");
			LaJout a = h.start("global-3000");
			LaJout.Piano p = h.main();
			Harness.act(p, "stopRT");
			// the close contact as loaded: enabled, command 4 to device 2
			Harness.act(p, "di-close");
			// Together with the checks below, ditype is 2 for the close contact, 1 for the open
			// contact and 0 once setup is closed with di_ok.
			assertEquals(2, a.ditype);
			assertTrue(a.diconfigure.isVisible());
			assertEquals("Close Contact Setup", a.diconfigure.getTitle());
			assertTrue(a.dicb_enabled.getState());
			Harness.act(p, "di_cmds");
			assertEquals(a.allCommandsNR, p.total_cmd);
			for (int i = 0; i < p.total_cmd; i++)
				assertEquals(i == 4, a.cmdCB[i].getState());
			Harness.act(p, "ExitBut");
			Harness.act(p, "di_ok");
			assertEquals(0, a.ditype);

			// the open contact, new: Pump boost to the water meter, enabled
			Harness.act(p, "di-open");
			assertEquals(1, a.ditype);
			assertTrue(a.dicb_disabled.getState());
			Harness.act(p, "di_cmds");
			a.cmdCB[5].setState(true);
			Harness.act(p, "PlaceCom");
			assertFalse(a.cmdWindow.isVisible());
			assertEquals(0, a.drawing_cmd);
			assertEquals(5, a.dicmds[0].cCmd);
			Harness.act(p, "di_devs");
			// Water meter is the only device that offers command 5.
			assertEquals(1, a.globalNumber);
			assertEquals("011 Water meter", a.globalChecked[0].getLabel());
			Harness.act(p, "gl_sall");
			Harness.act(p, "global_place");
			assertEquals(1, a.dicmds[0].globalNR);
			assertEquals(3, a.dicmds[0].globalUids[0]);
			a.dicb_enabled.setState(true);
			Harness.act(p, "di_ok");
			assertEquals(1, a.dienable[0]);
			assertFalse(a.diconfigure.isVisible());
			// The contact's command is kept in dicmds, and no button is placed on the piano.
			assertEquals(0, p.dispcmd_nr);
			// saved with the global layout and loaded back
			Harness.act(p, "saveall");
			// After save and reload, the open contact keeps its enabled state, command and device.
			h.reload();
			assertEquals(1, a.dienable[0]);
			assertEquals(5, a.dicmds[0].cCmd);
			assertEquals(1, a.dicmds[0].globalNR);
			assertEquals(3, a.dicmds[0].globalUids[0]);
		}
	}

	@Test
	void digitalInputContactOfModel500StartsEmptyAndKeepsItsDevices() throws Exception {
		try (Harness h = new Harness()) {
			LaJout a = h.start("global-500");
			LaJout.Piano p = h.main();
			Harness.act(p, "stopRT");
			Harness.act(p, "di-close");
			Harness.act(p, "di_cmds");
			for (int i = 0; i < p.total_cmd; i++)
				assertFalse(a.cmdCB[i].getState());
			Harness.act(p, "ExitBut");
			Harness.act(p, "di_devs");
			// With no command chosen, every device is offered.
			assertEquals(a.devDatanr, a.globalNumber);
			a.globalChecked[1].setState(true);
			Harness.act(p, "global_place");
			Harness.act(p, "di_ok");
			Harness.act(p, "saveall");
			h.reload();
			// The close contact's settings are kept in dicmds[1], while the open contact above
			// used dicmds[0].
			assertEquals(1, a.dicmds[1].globalNR);
			assertEquals(1, a.dicmds[1].globalUids[0]);
		}
	}
}
