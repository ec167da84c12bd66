/*
 * Checks that the applet starts in its host on both server models. Tests cover the plant
 * parameters it fetches, the live values it decodes, and the main layer it opens, whether from a
 * stored layout or a new one.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The applet starts in its host with the stand-in's parameters and live values, on both server models. */
class StartTest {

	@Test
	void startsWithPlantParametersLiveValuesAndStoredLayout() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", "TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nENDPIANO\n");
			LaJout a = h.start("editor-3000");
			// Lower bounds only, so the server may list more devices and commands.
			assertTrue(a.devDatanr >= 3);
			assertTrue(a.allCommandsNR >= 4);
			assertEquals("001 Fan coil hall", a.devData[0].nomeDisp_orig);
			assertEquals("21.5 C", a.devData[0].values[0]);
			assertTrue(a.devData[0].state_onoff);
			assertTrue(a.devData[0].inAlarm);
			assertEquals("Hall (Main)", h.main().getTitle());
		}
	}

	@Test
	void emptyStoreGivesNewMainLayerWithMenus() throws Exception {
		try (Harness h = new Harness()) {
			// With nothing stored, a new Untitled 0 layer becomes main, with a menu bar and a
			// chooser entry.
			LaJout a = h.start("editor-3000");
			assertEquals(0, a.mainLayer);
			assertEquals("Untitled 0 (Main)", h.main().getTitle());
			assertNotNull(h.main().getMenuBar());
			assertEquals("Untitled 0", a.pianos_ncb[0].getLabel());
		}
	}

	@Test
	void model500PollingDecodesEveryDevice() throws Exception {
		try (Harness h = new Harness()) {
			LaJout a = h.start("editor-500");
			assertEquals("21.5 C", a.devData[0].values[0]);
			assertTrue(a.devData[0].state_onoff);
			assertTrue(a.devData[0].inAlarm);
			assertFalse(a.devData[1].state_onoff);
			assertEquals(" - - - C", a.devData[1].values[0]);
		}
	}
}
