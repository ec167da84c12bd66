/*
 * Checks run mode against a live server process on both server models. Tests cover polled device
 * values, button and device commands with the URL or request body sent, code and permission
 * checks, and the error and alarm lists. start stores one main layer sized to the screen and
 * starts a page. startWithDevice then loads a second layout whose device box is built from
 * devData, so no load warnings appear. Results are read from the command window label and its
 * error panel.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Live values, sending commands from buttons and devices, alarm lists, on both server models. */
class RunModeTest {
	/**
	 * Read once per class. HEAD's layer size uses it so the loader keeps coordinates unscaled.
	 */
	static final Dimension S = Toolkit.getDefaultToolkit().getScreenSize();
	// One main layer as wide as the screen, so that the loader's ratio is 1.
	static final String HEAD = "TNRL|1\nMAINLAYER|0\nPIANO|0|" + S.width + "|" + S.height + "|0|-|Hall\n";
	/**
	 * Must match the applet's success label exactly, character for character.
	 */
	static final String OK = "Commands succesfully sent!";

	/** Starts page with a main layer holding records (no DEV records). */
	static LaJout.Piano start(Harness h, String page, String records, String... extra) throws Exception {
		// Callers pass only element lines; the closing ENDPIANO is added here.
		h.storeLayout("syslo", HEAD + records + "ENDPIANO\n");
		h.start(page, extra);
		return h.main();
	}

	/** Starts page, then loads (File > Load) a main layer with a device box of devData[k] at 100,100 showing its first analog. */
	static LaJout.Piano startWithDevice(Harness h, String page, int k) throws Exception {
		// An empty layout is loaded first so devData is filled before the DEV record is built from
		// it.
		LaJout.Piano old = start(h, page, "");
		LaJout a = h.applet;
		LaJout.DispData d = a.devData[k];
		h.storeLayout("syslo", HEAD + "DEV|0|100|100|120|60|" + k + "|1|0|0|0|1|0|0|0|0|" + d.nomeDisp_orig + "|"
				+ d.realuid + "|" + d.uid + "|" + d.nomeDisp_orig + "|" + d.cmds_nr + "|" + d.digiNR + "|" + d.analNR + "|"
				+ d.inputNR + "|" + a.mySHF(d.labels_orig) + "|" + a.mySHF(d.inputs_orig) + "|" + a.myIHF(d.digioBit)
				+ "\n" + d.labels_orig[0] + "\n0\n\n\n\n\nENDPIANO\n");
		Harness.act(old, "loadall");
		// The wait requires a new visible main layer, running polling, a hidden image-wait window,
		// one device, and a positive device width. Clicks at 105,105 then land on a laid-out box.
		// The timeout is 20 s.
		Harness.waitFor(() -> h.main() != null && h.main() != old && h.main().isVisible() && a.runRT
				&& !a.imgwaitWindow.isVisible() && h.main().device_nr == 1
				&& ((LaJout.Dispositivo) h.main().devices.elementAt(0)).wd > 0, 20000);
		return h.main();
	}

	static void waitResult(LaJout a) throws Exception {
		// All three outcome labels start with "Commands": sent, not sent, and sent with errors.
		Harness.waitFor(() -> a.cmdWindowLabel != null && a.cmdWindowLabel.getText().startsWith("Commands"), 10000);
	}

	/**
	 * Collects Label texts depth-first in component order, descending into nested containers.
	 */
	static List<String> labels(java.awt.Container c) {
		List<String> out = new ArrayList<>();
		for (Component x : c.getComponents())
			if (x instanceof Label)
				out.add(((Label) x).getText());
			else if (x instanceof java.awt.Container)
				out.addAll(labels((java.awt.Container) x));
		return out;
	}

	@Test
	void pollingDecodesLiveStateForBothModelsAndFollowsTheStateFile() throws Exception {
		// Each page gets its own Harness, so the second model starts fresh.
		for (String page : new String[] { "editor-3000", "runtime-500" }) {
			try (Harness h = new Harness()) {
				start(h, page, "");
				LaJout a = h.applet;
				assertTrue(a.runRT, page);
				LaJout.DispData hall = a.devData[0], office = a.devData[1], water = a.devData[3];
				assertEquals("21.5 C", hall.values[0], page);
				assertTrue(hall.state_onoff && !hall.state_nolink && hall.inAlarm, page);
				assertFalse(hall.inputsVal[0], page);
				assertTrue(hall.inputsVal[1] && hall.digiVal[0] && hall.digiVal[1], page);
				assertFalse(office.state_onoff, page);
				assertEquals(" - - - C", office.values[0], page);
				assertTrue(water.state_nolink, page);
				assertEquals(" - - - l/min", water.values[0], page);

				Files.writeString(h.state, "device 101\nanalogs 23.0 22.0\ninputs 0\n"
						+ "device 102\non yes\nanalogs 20.5 21.0\ndevice 202\nanalogs 9.5\noutputs 2\n");
				// updateData is called directly after the state file is rewritten, and its effect
				// is checked at once.
				a.updateData();
				assertEquals("23.0 C", hall.values[0], page);
				assertTrue(hall.inputsVal[0] && !hall.inputsVal[1], page);
				assertFalse(hall.digiVal[0] || hall.inAlarm, page);
				assertTrue(office.state_onoff, page);
				assertEquals("20.5 C", office.values[0], page);
				assertFalse(water.state_nolink, page);
				assertEquals("9.5 l/min", water.values[0], page);
				assertTrue(water.digiVal[0], page);
			}
		}
	}

	@Test
	void buttonSendsItsCommandsInOrder() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = start(h, "runtime-3000", "DISPCMD|300|20|100|30|0|0|1|1|0|0|On|10|-|0|1|0\n"
					+ "DISPCMD|20|20|100|30|0|-1|1|1|0|0|Fan|10|-|0|2|0|1|0\n");
			LaJout a = h.applet;
			// The point 70,35 lies inside the second button, whose xd is 20 and wd 100.
			Harness.click(p, 70, 35, 1);
			waitResult(a);
			assertEquals(OK, a.cmdWindowLabel.getText());
			// The two commands appear as two CMD parameters in order, with "|" encoded as %7C.
			assertEquals("/cgi-bin/lo_command.cgi?CMD=101%7C1%7C16%7C1&CMD=101%7C1%7C16%7C0", a.pass_url);
			assertEquals("Fan on", a.cmdWindowSend.getTitle());
			assertEquals(0, a.errorCommands.getComponentCount());
			// the pressed look is undone on this button only
			Harness.waitFor(() -> ((LaJout.DispCmd) p.dispcmd.elementAt(1)).wd == 100, 2000);
			// The first button's width stays at 100 throughout.
			assertEquals(100, ((LaJout.DispCmd) p.dispcmd.elementAt(0)).wd);
			Harness.act(p, "c-close");
			assertFalse(a.cmdWindowSend.isVisible());
			// with the server gone, the send ends and says so
			h.server.destroy();
			h.server.waitFor();
			Harness.click(p, 70, 35, 1);
			waitResult(a);
			assertEquals("Commands not sent!", a.cmdWindowLabel.getText());
			// sendingBool returns to 0 after a failed send, so a later press is not blocked.
			assertEquals(0, p.sendingBool);
		}
	}

	@Test
	void globalButtonListsUnreachableAndRefusedPairsInReplyOrder() throws Exception {
		try (Harness h = new Harness()) {
			// Fan on and Reset counters to the hall fan coil and to the water meter (no link).
			LaJout.Piano p = start(h, "runtime-500", "DISPCMD|20|20|100|30|-1|-1|1|1|0|2|0|3|All|10|-|0|2|0|4|1\n");
			LaJout a = h.applet;
			Harness.click(p, 70, 35, 1);
			waitResult(a);
			assertEquals("Commands sent with errors!", a.cmdWindowLabel.getText());
			assertEquals("/cgi-bin/lo_utils.cgi", a.pass_url);
			// One ACTION=7 line, then one line per device and command pair, four pairs for two
			// commands on two devices.
			assertEquals("ACTION=7\n1|100|1\n11|100|1\n1|104|1\n11|104|1", p.stringa_500);
			// the error list shows once its legend is added, after the label
			Harness.waitFor(() -> a.errorCommands.isVisible(), 5000);
			String hall = a.devData[0].nomeDisp_orig, water = a.devData[3].nomeDisp_orig;
			// Each error is a device, command and code triple in reply order, followed by the two
			// legend labels.
			assertEquals(List.of(water, "Fan on", "UNR", hall, "Reset counters", "NACK", water, "Reset counters", "UNR",
					"NACK = Not Recognized", "UNR = Unreachable"), labels(a.errorCommands));
		}
	}

	@Test
	void codeIsCheckedBeforeSending() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = start(h, "runtime-3000", "DISPCMD|20|20|100|30|0|0|1|1|0|0|Fan|10|1234|1|1|0\n");
			LaJout a = h.applet;
			LaJout.DispCmd b = (LaJout.DispCmd) p.dispcmd.elementAt(0);
			// The click runs on its own thread, and the test waits for codeDialog to appear.
			new Thread(() -> Harness.click(p, 70, 35, 1)).start();
			Harness.waitFor(() -> p.codeDialog != null && p.codeDialog.isVisible(), 5000);
			// While the code is asked for, the button is drawn pressed: xd is 21, one more than
			// its resting 20.
			assertEquals(21, b.xd);
			p.codeValue.setText("999");
			Harness.act(p, "c-ok");
			assertFalse(p.codeDialog.isVisible());
			assertEquals(20, b.xd);
			// A wrong code closes the dialog, restores the button and sends nothing, so pass_url
			// stays null.
			assertNull(a.pass_url);

			new Thread(() -> Harness.click(p, 70, 35, 1)).start();
			Harness.waitFor(() -> p.codeDialog.isVisible(), 5000);
			p.codeValue.setText("1234");
			// Enter in the code field
			p.codeValue.dispatchEvent(new ActionEvent(p.codeValue, ActionEvent.ACTION_PERFORMED, "1234"));
			waitResult(a);
			assertEquals(OK, a.cmdWindowLabel.getText());
			assertEquals("/cgi-bin/lo_command.cgi?CMD=101%7C1%7C16%7C1", a.pass_url);
		}
	}

	@Test
	void withoutPermissionButtonsSendNothing() throws Exception {
		try (Harness h = new Harness()) {
			// Extra page parameters: LOPERM is set to 0.
			LaJout.Piano p = start(h, "runtime-3000", "DISPCMD|20|20|100|30|0|0|1|1|0|0|Fan|10|-|0|1|0\n", "LOPERM", "0");
			Harness.click(p, 70, 35, 1);
			// Without permission the press does nothing at all. The button never shifts and
			// cmdWindowSend is never created.
			assertEquals(20, ((LaJout.DispCmd) p.dispcmd.elementAt(0)).xd);
			assertNull(h.applet.pass_url);
			assertNull(h.applet.cmdWindowSend);
		}
	}

	@Test
	void deviceSendsTheCheckedCommand() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = startWithDevice(h, "editor-3000", 1);
			LaJout a = h.applet;
			// A button-3 click on the device box opens the command window; a button-1 click, as in
			// the alarm test, opens the alarm list instead.
			Harness.click(p, 105, 105, 3);
			assertTrue(a.cmdWindow.isVisible());
			// Selects the third command checkbox, which the URL below sends as 102|2|20|1.
			a.fastCBG.setSelectedCheckbox(a.cmdCB[2]);
			Harness.act(p, "c-ok2");
			waitResult(a);
			assertEquals(OK, a.cmdWindowLabel.getText());
			assertEquals("/cgi-bin/lo_command.cgi?CMD=102%7C2%7C20%7C1", a.pass_url);
			assertEquals("Valve open", a.cmdWindowSend.getTitle());
			assertFalse(a.cmdWindow.isVisible());
		}
	}

	@Test
	void alarmedDeviceListsItsAlarms() throws Exception {
		try (Harness h = new Harness()) {
			LaJout.Piano p = startWithDevice(h, "editor-500", 0);
			LaJout a = h.applet;
			Harness.click(p, 105, 105, 1);
			assertTrue(a.alarmsDialog.isVisible());
			// The alarm text and its time both appear among the dialog's labels.
			assertTrue(labels(a.alarmsDialog).containsAll(List.of("Filter dirty", "2024-05-02 08:15")));
			Harness.act(p, "closeal");
			assertFalse(a.alarmsDialog.isVisible());
		}
	}
}
