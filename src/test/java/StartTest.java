import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** J1 and J23: the applet starts in its host with the stand-in's parameters and live values. */
class StartTest {

	@Test
	void startsWithPlantParametersLiveValuesAndStoredLayout() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", "TNRL|1\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nENDPIANO\n");
			LaJout a = h.start("editor-3000");
			assertTrue(a.devDatanr >= 3);
			assertTrue(a.allCommandsNR >= 4);
			assertEquals("001 Fan coil hall", a.devData[0].nomeDisp_orig);
			assertEquals("21.5 C", a.devData[0].values[0]);
			assertTrue(a.devData[0].state_onoff);
			assertTrue(a.devData[0].inAlarm);
			assertEquals("Hall (Main)", h.main().getTitle());
		}
	}
}
