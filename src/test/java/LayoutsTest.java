/*
 * Round-trips layouts through the server store. Tests check the loader's warnings, the New Layout
 * and exit commands, and which main layer is chosen. everyRecord builds a layout with each record
 * kind from the applet's own device and command data. dump renders the loaded model field by field
 * through reflection. The save test compares the saved text with what was stored, then compares a
 * second load's dump with the first. The warnings test answers each load dialog in turn and keeps
 * its text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Label;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Layouts on the server: load with its warnings, save, new layout, exit. */
class LayoutsTest {

	/** The device checks of a DEV record for device i, as the plant gives them now. */
	static String checks(LaJout a, int i) {
		// Each check is read from the applet's current devData, and arrays are flattened through
		// its own mySHF and myIHF. Later tests show that any mismatch in these fields raises a
		// load warning.
		LaJout.DispData d = a.devData[i];
		return d.realuid + "|" + d.uid + "|" + d.nomeDisp_orig + "|" + d.cmds_nr + "|" + d.digiNR + "|" + d.analNR + "|"
				+ d.inputNR + "|" + a.mySHF(d.labels_orig) + "|" + a.mySHF(d.inputs_orig) + "|" + a.myIHF(d.digioBit);
	}

	static String cmdMap(LaJout a) {
		// Model 500 contributes cmd and id_500 per command, other models cmd, rx and dv. With two
		// commands on a non-500 model this gives CMDMAP|c0|r0|d0|c1|r1|d1.
		String map = "CMDMAP";
		for (int i = 0; i < a.allCommandsNR; i++)
			map += "|" + a.allCommands[i].cmd + "|" + (a.xweb_model == 500 ? a.allCommands[i].id_500
					: a.allCommands[i].rx + "|" + a.allCommands[i].dv);
		return map;
	}

	/** Every record kind, two layers of the screen's size (ratio 1). */
	static String everyRecord(LaJout a) {
		String size = a.screenSize.width + "|" + a.screenSize.height;
		return "TNRL|2\n" + cmdMap(a) + "\nMAINLAYER|0\n"
				+ "PIANO|0|" + size + "|0|-|Hall\n"
				+ "DISPIMAGE|0|300|40|120|90|room.png\n"
				+ "DISPRECT|50|300|40|20|0|1|5|3|2\n"
				+ "SIMRECT|400|300|80|60|7|1\n"
				+ "DISPCMD|500|60|80|30|0|2|3|1|0|0|Open valve|10|123|1|1|0\n"
				+ "DISPCMD|600|60|80|30|-1|-1|1|1|6|2|0|1|All fans|12|000|0|2|0|1|1\n"
				+ "SENSE|0|10|20|100|50|1|7\n"
				+ "TEXT|0|30|500|1|6|3|1|Ground floor\n"
				+ "DEV|0|100|100|0|60|0|2|2|1|2|6|0|6|1|0|Hall fan|" + checks(a, 0) + "|12|14|10\n"
				+ "Temp|Set\n0|1\nWindow|Filter\n0|2\n1|0\n1\n"
				+ "ENDPIANO\n"
				+ "PIANO|1|" + size + "|2|plan.png|Plant room\n"
				+ "DEV|0|200|150|90|20|2|1|0|0|7|6|0|6|2|2|null|" + checks(a, 2) + "|12|12|12\n"
				+ "Power\n0\n\n\n\n\n"
				+ "ENDPIANO\n"
				+ "DIGINP|0|1|0|0|0|0|0|3|4|1|6|0|Door open|10|000|0|1\n"
				+ "DIGINP|1|0|0|0|0|0|0|-1|4|0|4|0|Door closed|10|000|0|2|0|1\n";
	}

	static final Set<String> MOVING = Set.of("this$0", "colord", "inAlarm", "phase", "labeld_dim", "myImage", "strlen", "len", "labels_dim");

	/** Every field of every layer and element, less those that run mode or painting set. */
	static String dump(LaJout a) throws Exception {
		// The header line carries mainLayer, dienable and the two dicmds entries, so these are
		// compared too.
		StringBuilder s = new StringBuilder("main " + a.mainLayer + " di " + Arrays.toString(a.dienable) + dump(a.dicmds[0]) + dump(a.dicmds[1]));
		for (int i = 0; i < a.pianos_number; i++) {
			LaJout.Piano p = (LaJout.Piano) a.pianos.elementAt(i);
			// Deleted layers leave null slots, which are skipped.
			if (p == null)
				continue;
			s.append("\nPIANO " + i + " " + p.pianoName + " " + p.wd + "x" + p.hd + " " + p.myBgcolor + " " + p.mybgimageName);
			// The element vectors are dumped in a fixed order, so two dumps compare line by line.
			for (java.util.Vector<?> v : List.of(p.dispimage, p.disprect, p.simplerect, p.dispcmd, p.senses, p.ctexts, p.devices))
				for (Object e : v)
					s.append("\n" + dump(e));
		}
		return s.toString();
	}

	static String dump(Object e) throws Exception {
		// Prints null entries as " null", so vectors with cleared entries still produce a line
		// each.
		if (e == null)
			return " null";
		StringBuilder s = new StringBuilder(" " + e.getClass().getSimpleName());
		for (Field f : e.getClass().getDeclaredFields())
			if (!MOVING.contains(f.getName()) && !(e instanceof LaJout.Dispositivo && f.getName().equals("wd"))) {
				f.setAccessible(true);
				// Wrapping the value in an Object[] makes deepToString print arrays by content,
				// for example an int[] {1, 2} as [[1, 2]].
				s.append(" " + f.getName() + "=" + Arrays.deepToString(new Object[] { f.get(e) }));
			}
		return s.toString();
	}

	static String masked(String records) {
		// Replaces the fourth numeric field of each DEV line, so "DEV|0|100|100|0|60|..." becomes
		// "DEV|0|100|100|w|60|...". This lets stored and saved text compare despite painted
		// widths.
		return records.replaceAll("(?m)^(DEV\\|\\d+\\|\\d+\\|\\d+\\|)\\d+", "$1w").trim();
	}

	@ParameterizedTest
	@ValueSource(strings = { "editor-3000", "global-500" })
	void saveThenLoadGivesBackEveryLayerAndElement(String page) throws Exception {
		try (Harness h = new Harness()) {
			LaJout a = h.start(page);
			// Global pages keep their layout under globc, all others under syslo.
			String name = a.isGlobal ? "globc" : "syslo";
			String records = everyRecord(a);
			h.storeLayout(name, records);
			h.reload();
			String first = dump(a);
			// Counting the "\nPIANO" separators gives the number of layers, here 2.
			assertEquals(2, first.split("\nPIANO").length - 1);
			// Each element line starts "\n ". Layer 0 holds 8 elements (image, rect, simple rect,
			// two buttons, sense, text, device) and layer 1 holds one device, which gives 9.
			assertEquals(9, first.split("\n ").length - 1);

			Harness.actLater(h.main(), "SAVE-YES");
			Harness.dialog("Confirm Save All?");
			Harness.act(h.main(), "saveall");
			// a painted device's width is the one painting gave it; the hidden layer's keeps its own
			String saved = Files.readString(h.data.resolve(name + ".txt"));
			assertEquals(masked(records), masked(saved));
			// The hidden Plant room layer keeps its stored width 90 unmasked.
			assertTrue(saved.contains("\nDEV|0|200|150|90|20|"));

			h.reload();
			// A second reload must rebuild exactly what the first load produced.
			assertEquals(first, dump(a));
		}
	}

	@Test
	void changedDevicesAndUnknownCommandsWarnOneByOneThenSumUpAndCancelStops() throws Exception {
		try (Harness h = new Harness()) {
			// LANG it changes only the final summary; the single warnings asserted below are still
			// in English.
			LaJout a = h.start("editor-3000", "LANG", "it");
			// DEV 0 disagrees with the plant in every check field, DEV 1 names uid 999, DEV 2
			// matches. Ghost is a button whose command the loader reports as unknown.
			h.storeLayout("syslo", "TNRL|1\nCMDMAP|1|16|0|9|99|9\nMAINLAYER|1\nPIANO|1|1024|768|0|-|Hall\n"
					+ "DEV|0|100|100|0|60|0|1|0|0|2|6|0|6|1|0|Hall fan|101|99|Old name|9|9|9|9|1|1|1|12|14|10\nTemp\n0\n\n\n\n\n"
					+ "DEV|1|300|100|0|60|0|1|0|0|2|6|0|6|1|0|null|999|1|Gone|1|1|1|1|1|1|1|12|14|10\nTemp\n0\n\n\n\n\n"
					+ "DEV|2|200|150|0|20|2|1|0|0|7|6|0|6|2|2|null|" + checks(a, 2) + "|12|12|12\nPower\n0\n\n\n\n\n"
					+ "DISPCMD|500|60|80|30|0|0|3|1|0|0|Fan off|10|000|0|1|0\n"
					+ "DISPCMD|600|60|80|30|0|1|3|1|0|0|Ghost|10|000|0|1|0\n"
					+ "TEXT|0|30|500|1|6|3|1|After cancel\nENDPIANO\n");
			Harness.act(h.main(), "loadall");
			List<String> seen = new ArrayList<>();
			while (true) {
				// Each pass waits for either a warning or the final summary, and the loop ends
				// once the warning window is no longer the one showing.
				Harness.waitFor(() -> a.loaderrWindow.isVisible() || (a.loaderrWindowfin != null && a.loaderrWindowfin.isVisible()), 10000);
				if (!a.loaderrWindow.isVisible())
					break;
				seen.add(a.loaderrLabel.getText());
				// a modal dialog hidden while its show is still starting would block the loader
				Thread.sleep(100);
				// For the unknown-command warning, canc_imgup is fired before OK. The TEXT record
				// after it never loads, as the ctexts size of 0 shows.
				if (a.loaderrLabel.getText().startsWith("Unknown Command"))
					Harness.act(a, "canc_imgup");
				Harness.act(a, "okloaderr");
			}
			// Hall fan gets one warning per changed field in a fixed order, followed by the
			// missing uid and the unknown button.
			assertEquals(List.of("Address changed for Hall fan", "Name changed for Hall fan", "Command number changed for Hall fan",
					"Number of Outputs changed for Hall fan", "Number of Analogs changed for Hall fan",
					"Number of Inputs changed for Hall fan", "Analogic label changed for Hall fan",
					"Input label changed for Hall fan", "Digital bit changed for Hall fan", "UID 999 not found",
					"Unknown Command Defined Button: Ghost"), seen);
			assertEquals("Sono state riscontrate modifiche al setup del sistema.", ((Label) a.loaderrWindowfin.getComponent(0)).getText());
			Harness.act(a, "okloaderrfin");

			// Only slot 1 was stored, so slot 0 stays empty.
			assertNull(h.layer(0));
			LaJout.Piano p = h.main();
			// Of the three DEV records, two remain on the layer.
			assertEquals(2, p.devices.size());
			assertEquals(0, ((LaJout.Dispositivo) p.devices.elementAt(0)).cDev);
			// Fan off resolves to command 1, while Ghost keeps -2.
			assertEquals(1, ((LaJout.DispCmd) p.dispcmd.elementAt(0)).cCmd);
			assertEquals(-2, ((LaJout.DispCmd) p.dispcmd.elementAt(1)).cCmd);
			assertEquals(0, p.ctexts.size());
		}
	}

	@Test
	void aMainLayerThatDidNotLoadGivesWayToTheFirstLoadedLayer() throws Exception {
		try (Harness h = new Harness()) {
			// MAINLAYER names slot 0, but only slot 1 loads, so slot 1 becomes main.
			h.storeLayout("syslo", "TNRL|2\nMAINLAYER|0\nPIANO|1|1024|768|0|-|Upper\nENDPIANO\n");
			assertEquals(1, h.start("editor-3000").mainLayer);
		}
	}

	@Test
	void newLayoutLeavesOneEmptyMainLayer() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", "TNRL|2\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nSIMRECT|400|300|80|60|7|1\nENDPIANO\n"
					+ "PIANO|1|1024|768|2|-|Plant room\nENDPIANO\n");
			LaJout a = h.start("editor-3000");
			LaJout.Piano old = h.main();
			Harness.actLater(old, "newlayout");
			Harness.dialog("New Layout");
			// NEWL-NO leaves the current layout and its main layer as they were.
			Harness.act(old, "NEWL-NO");
			assertSame(old, h.main());
			// a text placed and still following the pointer
			Harness.act(old, "okinstext");
			Harness.click(old, 100, 100, 1);
			Harness.actLater(old, "newlayout");
			Harness.dialog("New Layout");
			// NEWL-YES replaces the whole layout with one empty main layer named Untitled 0. The
			// old window is disposed and the chooser is left with one entry.
			Harness.act(old, "NEWL-YES");
			assertEquals(1, a.pianos_number);
			assertEquals(1, a.pianos.size());
			assertEquals("Untitled 0 (Main)", h.main().getTitle());
			assertTrue(h.main().isVisible());
			assertEquals(0, h.main().simplerect.size());
			assertFalse(old.isDisplayable());
			assertEquals(1, a.pianiList.getComponentCount());
			// These clicks assert nothing: the test passes as long as placing text on the new
			// layer and clicking after a reload raise no error.
			Harness.click(h.main(), 100, 100, 1);
			Harness.act(h.main(), "okinstext");
			Harness.click(h.main(), 100, 100, 1);
			h.reload();
			Harness.click(h.main(), 100, 100, 1);
		}
	}

	@Test
	void exitClosesTheLayersAndShowsTheClosingPage() throws Exception {
		try (Harness h = new Harness()) {
			LaJout a = h.start("editor-500");
			Harness.actLater(h.main(), "exitall");
			Harness.waitFor(() -> a.exitDialog.isVisible(), 10000);
			Harness.act(a, "EXIT-YES");
			assertEquals(0, a.pianos.size());
			// h.shown records each page the host was asked to show; exit shows closew.html exactly
			// once.
			assertEquals(List.of("http://" + Harness.ADDR + "/closew.html"), h.shown.stream().map(Object::toString).toList());
		}
	}
}
