/*
 * Tests drive layer editing through menu command strings and the dialogs they open, then check
 * that each change reaches window titles, every layer's Windows menu and the pianiList chooser.
 * Each test stores TWO, starts an editor page and fires commands on a chosen layer. It fills
 * dialog fields directly and answers with the dialog's own button command. The helpers flatten
 * menus and the chooser into comma-joined strings, so one assertEquals covers a whole list in
 * order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import org.junit.jupiter.api.Test;

/** Layers (add, name, colour, image, main, delete, switch) and the grid. */
class LayersTest {
	/**
	 * Two layers: Hall in slot 0 with two SENSE records, and Roof in slot 1. Slot 0 is main. Later
	 * assertions rely on these names, slots and the two senses.
	 */
	static final String TWO = "TNRL|2\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nSENSE|0|10|10|50|50|1|3\n"
			+ "SENSE|0|70|10|50|50|0|3\nENDPIANO\nPIANO|1|1024|768|1|-|Roof\nENDPIANO\n";

	/**
	 * Returns the first top-level menu whose label matches, or null. Tests use it both to prove a
	 * menu exists and to reach its items.
	 */
	static Menu menu(LaJout.Piano p, String label) {
		MenuBar mb = p.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++)
			if (mb.getMenu(i).getLabel().equals(label))
				return mb.getMenu(i);
		return null;
	}

	/** Labels and commands of the layer's Windows menu, e.g. "Hall=JW0,Roof=JW1". */
	static String windows(LaJout.Piano p) {
		Menu m = menu(p, "Windows");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < m.getItemCount(); i++)
			s.append(i > 0 ? "," : "").append(m.getItem(i).getLabel()).append("=").append(m.getItem(i).getActionCommand());
		return s.toString();
	}

	/**
	 * Joins every pianiList checkbox label in component order. The cast fails if anything other
	 * than a Checkbox is ever added there.
	 */
	static String chooser(LaJout a) {
		StringBuilder s = new StringBuilder();
		for (Component k : a.pianiList.getComponents())
			s.append(s.length() > 0 ? "," : "").append(((Checkbox) k).getLabel());
		return s.toString();
	}

	/** Add Layer through newDialog; with an image picked from the server's list when img is set. */
	static LaJout.Piano addLayer(Harness h, String name, String img) throws Exception {
		LaJout.Piano p = h.main();
		// Commands that open a dialog go through actLater followed by Harness.dialog with the
		// dialog title; the dialog's own buttons go through act.
		Harness.actLater(p, "newp");
		Harness.dialog("New Layer");
		p.New_nome.setText(name);
		// Index 3 of New_colore is the choice that the first test later sees as Color.red on the
		// new layer.
		p.New_colore.select(3);
		if (img != null) {
			Harness.actLater(p, "loadimg");
			Harness.dialog("Choose an Image");
			// Picks the image by its position in the server's file list. A name missing from the
			// list gives index -1.
			p.flist.select(java.util.Arrays.asList(p.flist.getItems()).indexOf(img));
			Harness.act(p, "ok_limg");
		}
		Harness.act(p, "new_yes");
		LaJout.Piano[] made = new LaJout.Piano[1];
		// Scans every slot, skipping the nulls left by deletes. It accepts only a layer of this
		// name whose checkbox already sits in pianiList and only once waitWindow is hidden, or
		// gives up after 10 s.
		Harness.waitFor(() -> {
			for (int i = 0; i < h.applet.pianos_number; i++)
				if (h.layer(i) != null && name.equals(h.layer(i).pianoName)
						&& h.applet.pianos_ncb[i].getParent() == h.applet.pianiList)
					made[0] = h.layer(i);
			return made[0] != null && !h.applet.waitWindow.isVisible();
		}, 10000);
		return made[0];
	}

	@Test
	void addsLayersWithAndWithoutImageToEveryWindowsMenuAndTheChooser() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO);
			LaJout a = h.start("editor-3000");
			assertEquals("Hall=JW0,Roof=JW1", windows(h.main()));
			// an enlarged layer paints all of its new size
			h.main().setSize(h.main().getWidth() + 50, h.main().getHeight() + 50);
			h.main().update(h.main().getGraphics());
			assertEquals(h.main().getWidth(), h.main().buffer.getWidth(null));
			// With Hall and Roof in slots 0 and 1, Cellar becomes JW2 and Plan JW3.
			LaJout.Piano p2 = addLayer(h, "Cellar", null);
			assertTrue(p2.isVisible());
			assertEquals("Cellar", p2.getTitle());
			assertEquals(Color.red, p2.myBgcolor);
			assertNull(p2.mybgimage);
			LaJout.Piano p3 = addLayer(h, "Plan", "plan.png");
			assertEquals("plan.png", p3.mybgimageName);
			// 480 is the pixel width of plan.png as the server provides it, which proves the image
			// was really decoded.
			assertEquals(480, p3.mybgimage.getWidth(null));
			// Checking all four layers shows that old layers gain the new entries and new layers
			// list the old ones.
			for (int i = 0; i < 4; i++)
				assertEquals("Hall=JW0,Roof=JW1,Cellar=JW2,Plan=JW3", windows(h.layer(i)));
			assertTrue(chooser(a).endsWith("Hall,Roof,Cellar,Plan"), chooser(a));
		}
	}

	@Test
	void renamingAndSetAsMainFollowTitlesMenusAndChooser() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO);
			LaJout a = h.start("editor-3000");
			LaJout.Piano p0 = h.layer(0), p1 = h.layer(1);
			Harness.actLater(p1, "lname");
			TextField t = Harness.find(Harness.dialog("Layer Name"), TextField.class);
			assertEquals("Roof", t.getText());
			t.setText("Attic");
			Harness.act(p1, "lnameok");
			assertEquals("Attic", p1.getTitle());
			assertEquals("Hall=JW0,Attic=JW1", windows(p0));
			assertEquals("Hall=JW0,Attic=JW1", windows(p1));
			assertTrue(chooser(a).endsWith("Hall,Attic"), chooser(a));
			// lsetmain moves the " (Main)" suffix from Hall to this layer and sets mainLayer to
			// its slot, 1.
			Harness.act(p1, "lsetmain");
			assertEquals(1, a.mainLayer);
			assertEquals("Attic (Main)", p1.getTitle());
			assertEquals("Hall", p0.getTitle());
			// A rename after the main switch must still reach the other layer's menu.
			Harness.actLater(p0, "lname");
			Harness.find(Harness.dialog("Layer Name"), TextField.class).setText("Lobby");
			Harness.act(p0, "lnameok");
			assertEquals("Lobby", p0.getTitle());
			assertEquals("Lobby=JW0,Attic=JW1", windows(p1));
		}
	}

	@Test
	void deletingRefusesTheMainLayerAndRemovesAnotherWithItsAreasThenReusesItsSlot() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO);
			LaJout a = h.start("editor-3000");
			LaJout.Piano p0 = h.layer(0), p1 = h.layer(1);
			LaJout.Piano p2 = addLayer(h, "Cellar", null);
			// On the main layer, ldelete shows only the Delete notice, and delmainok closes it
			// with slot 0 untouched.
			Harness.actLater(p0, "ldelete");
			Harness.dialog("Delete");
			Harness.act(p0, "delmainok");
			assertFalse(a.delete_main.isVisible());
			assertSame(p0, h.layer(0));
			Harness.actLater(p1, "ldelete");
			Harness.dialog("Confirm?");
			Harness.act(p1, "ldeleteok");
			assertFalse(p1.isVisible());
			assertNull(h.layer(1));
			// Commands follow slots, not positions, so Cellar keeps JW2 after slot 1 empties.
			assertEquals("Hall=JW0,Cellar=JW2", windows(p0));
			assertEquals("Hall=JW0,Cellar=JW2", windows(p2));
			assertTrue(chooser(a).endsWith("Hall,Cellar"), chooser(a));
			// Hall's first sense becomes null in place rather than being removed, so the second
			// keeps index 1.
			assertNull(p0.senses.elementAt(0));
			assertNotNull(p0.senses.elementAt(1));
			// The next new layer fills the freed slot 1, so pianos_number stays 3 and the menus
			// return to slot order.
			LaJout.Piano p3 = addLayer(h, "Attic", null);
			assertSame(p3, h.layer(1));
			assertSame(p2, h.layer(2));
			assertEquals(3, a.pianos_number);
			assertEquals("Hall=JW0,Attic=JW1,Cellar=JW2", windows(p0));
			assertEquals("Hall=JW0,Attic=JW1,Cellar=JW2", windows(p3));
		}
	}

	@Test
	void globalPropertyMenuSetsColourAndBackgroundImageAndTheGridTakesItsColour() throws Exception {
		try (Harness h = new Harness()) {
			h.start("global-3000");
			LaJout.Piano p = h.main();
			assertNotNull(menu(p, "Property"));
			Harness.actLater(p, "lcolor");
			Harness.find(Harness.dialog("Background Color"), Choice.class).select("Green");
			Harness.act(p, "lcolorok");
			assertEquals(Color.green, p.myBgcolor);
			Harness.actLater(p, "loadimg");
			Harness.dialog("Choose an Image");
			p.flist.select(java.util.Arrays.asList(p.flist.getItems()).indexOf("room.png"));
			Harness.act(p, "ok_limg");
			// Loading the image happens asynchronously, so the wait needs both the image set and
			// waitWindow hidden.
			Harness.waitFor(() -> p.mybgimage != null && !h.applet.waitWindow.isVisible(), 10000);
			assertEquals("room.png", p.mybgimageName);
			Harness.act(p, "lrimage");
			assertNull(p.mybgimage);
			assertNull(p.mybgimageName);
			// The grid toggle is the last item of the Insert menu. The item event is sent on its
			// own thread because handling it opens the Grid Color dialog that the test answers
			// next.
			CheckboxMenuItem grid = (CheckboxMenuItem) menu(p, "Insert").getItem(menu(p, "Insert").getItemCount() - 1);
			new Thread(() -> p.itemStateChanged(new ItemEvent(grid, ItemEvent.ITEM_STATE_CHANGED, grid, ItemEvent.SELECTED))).start();
			Harness.dialog("Grid Color");
			p.gridColorCh.select("Red");
			Harness.act(p, "okgrid");
			Harness.waitFor(() -> p.hasGrid, 5000);
			assertEquals(Color.red, p.gridColor);
		}
	}
}
