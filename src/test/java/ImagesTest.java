import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Label;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Images on the server, sent from a local folder, deleted and downloaded. */
class ImagesTest {
	/**
	 * Two layers, so the tests can check that every layer's image list follows each upload or
	 * delete.
	 */
	static final String TWO_LAYERS = "TNRL|2\nMAINLAYER|0\nPIANO|0|1024|768|0|-|Hall\nENDPIANO\n"
			+ "PIANO|1|1024|768|0|-|Office\nENDPIANO\n";

	/** A fresh folder under the working directory, which the upload window starts in. */
	static Path folder(String... files) throws Exception {
		Path dir = Files.createDirectories(Path.of("target"));
		// The folder lives under target so the upload window can reach it through "target/" and
		// then the folder's own name.
		dir = Files.createTempDirectory(dir, "img");
		dir.toFile().deleteOnExit();
		// Arguments come in name, size pairs: folder("a.jpg", "10") writes a 10-byte a.jpg.
		for (int i = 0; i < files.length; i += 2) {
			Files.write(dir.resolve(files[i]), bytes(Integer.parseInt(files[i + 1])));
			dir.resolve(files[i]).toFile().deleteOnExit();
		}
		return dir;
	}

	static byte[] bytes(int n) {
		// Bytes follow i*7 wrapped to a byte, so bytes(3) is {0,7,14} and any shift or cut in a
		// copy fails the byte comparison.
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	/** Sends the named files of dir as a user does: menu, browse to the folder, queue, Send. */
	static List<String> send(Harness h, Path dir, String... names) throws Exception {
		LaJout a = h.applet;
		LaJout.Piano p = h.main();
		Harness.act(p, "sendimage");
		Harness.waitFor(() -> a.uploadWin.isVisible(), 5000);
		Harness.act(a, "target/");
		// Each command is a folder name with a trailing slash and opens that folder in the
		// window's listing.
		Harness.act(a, dir.getFileName() + "/");
		for (String n : names) {
			a.fromList.select(Arrays.asList(a.fromList.getItems()).indexOf(n));
			// Each selected name is queued in turn; the send below sends the whole queue.
			Harness.act(a, "..pba");
		}
		Harness.act(a, "..send");
		// A refused file opens nospaceWin instead of the send dialog, so either one ends the wait.
		Harness.waitFor(() -> a.filesendDialog != null && a.filesendDialog.isVisible()
				|| p.nospaceWin != null && p.nospaceWin.isVisible(), 10000);
		return results(a);
	}

	static List<String> results(LaJout a) {
		List<String> out = new ArrayList<>();
		// Only Label components are read, in the dialog's order, one per file sent.
		for (Component c : a.filesendDialog.getComponents())
			if (c instanceof Label)
				out.add(((Label) c).getText());
		return out;
	}

	@Test
	void sendsTwoFilesAndListsThemInEveryLayer() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO_LAYERS);
			LaJout a = h.start("editor-3000");
			Path dir = folder("my photo.jpg", "5000", "logo.gif", "20000", "notes.txt", "10");
			// A .txt file must not appear among the files offered for upload.
			assertFalse(Arrays.asList(a.fromList.getItems()).contains("notes.txt"));
			List<String> res = send(h, dir, "my photo.jpg", "logo.gif");
			assertEquals(List.of("Upload Succesfull for my photo.jpg", "Upload Succesfull for logo.gif"), res);
			// The server stores "my photo.jpg" as my_photo.jpg, and that name appears in the layer
			// lists.
			assertArrayEquals(bytes(5000), Files.readAllBytes(h.data.resolve("images/my_photo.jpg")));
			assertArrayEquals(bytes(20000), Files.readAllBytes(h.data.resolve("images/logo.gif")));
			for (int i = 0; i < 2; i++) {
				List<String> names = Arrays.asList(h.layer(i).flist.getItems());
				assertTrue(names.contains("my_photo.jpg") && names.contains("logo.gif"), names.toString());
			}
			Harness.act(h.main(), "FSDclose");
			Harness.waitFor(() -> !a.filesendDialog.isVisible() && !a.imgwaitWindow.isVisible(), 5000);
			// a delete takes the sent name off flistMain
			choose(h.main(), "deleteimg", "logo.gif");
			// Ok in the image list leads to a Confirm dialog owned by the layer.
			Harness.waitFor(() -> confirming(h.main()), 5000);
			Harness.act(h.main(), "CONF-YES");
			assertFalse(Arrays.asList(a.flistMain.getItems()).contains("logo.gif"));
		}
	}

	@Test
	void filesFromAFolderReachedAfterGoingUpAreSent() throws Exception {
		try (Harness h = new Harness()) {
			LaJout a = h.start("editor-3000");
			Harness.act(h.main(), "sendimage");
			Harness.waitFor(() -> a.uploadWin.isVisible(), 5000);
			Harness.act(a, "target/");
			Harness.act(a, "../");
			// After going up from target and cancelling, the next send must still reach the folder
			// through "target/".
			Harness.act(a, "..canc");
			assertEquals(List.of("Upload Succesfull for mid.jpg"), send(h, folder("mid.jpg", "3000"), "mid.jpg"));
		}
	}

	@Test
	void sendingAgainAsksOnceThoughTwoLayersListTheName() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO_LAYERS);
			LaJout a = h.start("editor-3000");
			send(h, folder("pump.gif", "100"), "pump.gif");
			for (int i = 0; i < 2; i++) {
				Harness.act(h.main(), "FSDclose");
				// the queue still holds pump.gif
				Harness.act(h.main(), "sendimage");
				Harness.waitFor(() -> a.uploadWin.isVisible(), 5000);
				// The queue still holds pump.gif, so Send alone uploads it again and the duplicate
				// prompt appears.
				Harness.act(a, "..send");
				Harness.waitFor(() -> a.doppioWin.isVisible(), 5000);
				Harness.act(a, "cont_imgup");
				Harness.waitFor(() -> a.doppioWin.isVisible() || a.filesendDialog.isVisible(), 5000);
				// Continuing must answer the one prompt; with two layers listing the name, a
				// second prompt would leave doppioWin visible.
				assertFalse(a.doppioWin.isVisible());
			}
		}
	}

	@Test
	void model500RefusesFilesOverMaxSizeAndOverFreeSpace() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO_LAYERS);
			LaJout a = h.start("editor-500");
			LaJout.Piano p = h.main();
			// room 2000000 in the plant file: leave 350000 bytes free
			long used = Files.size(h.data.resolve("images/plan.png")) + Files.size(h.data.resolve("images/room.png"));
			// The filler leaves exactly 350000 bytes free: 2000000 - 350000 - used, with used the
			// size of the two stock images.
			Files.write(h.data.resolve("images/filler.png"), new byte[(int) (2000000 - 350000 - used)]);
			// The test expects 300001 bytes to exceed the per-file maximum and 350001 to exceed
			// the 350000 free, while 1000 fits.
			Path dir = folder("small.jpg", "1000", "big.jpg", "300001", "huge.jpg", "350001");
			send(h, dir, "small.jpg", "big.jpg", "huge.jpg");
			assertEquals("File Too Big", p.nospaceWin.getTitle());
			Harness.act(p, "closenospacewin");
			// Closing the first notice leads to a second one for the file that does not fit in the
			// free space.
			Harness.waitFor(() -> p.nospaceWin.isVisible() && p.nospaceWin.getTitle().equals("Space Unavailable"), 5000);
			Harness.act(p, "closenospacewin");
			Harness.waitFor(() -> a.filesendDialog.isVisible(), 5000);
			// Both refused files report Not Enough Space, and neither reaches the server.
			assertEquals(List.of("Upload Succesfull for small.jpg", "Not Enough Space for big.jpg",
					"Not Enough Space for huge.jpg"), results(a));
			assertArrayEquals(bytes(1000), Files.readAllBytes(h.data.resolve("images/small.jpg")));
			assertFalse(Files.exists(h.data.resolve("images/big.jpg")));
			assertFalse(Files.exists(h.data.resolve("images/huge.jpg")));
		}
	}

	/** Chooses name in the image list after cmd (deleteimg, dnloadimg) and presses Ok. */
	static void choose(LaJout.Piano p, String cmd, String name) throws Exception {
		// Both the list and the Ok that follows show modal windows, so each command is sent from a
		// spare thread.
		Harness.actLater(p, cmd);
		Harness.waitFor(() -> p.flist.isShowing(), 5000);
		p.flist.select(Arrays.asList(p.flist.getItems()).indexOf(name));
		Harness.actLater(p, "ok_limg");
	}

	static boolean confirming(LaJout.Piano p) {
		// Every owned window is cast to Dialog before its title is read.
		return Arrays.stream(p.getOwnedWindows()).anyMatch(w -> w.isVisible() && ((Dialog) w).getTitle().equals("Confirm?"));
	}

	@Test
	void deleteAsksThenRemovesTheImageFromServerAndEveryList() throws Exception {
		// The same delete flow is run against both editor pages, each with a fresh server.
		for (String page : new String[] { "editor-3000", "editor-500" })
			try (Harness h = new Harness()) {
				h.storeLayout("syslo", TWO_LAYERS);
				LaJout a = h.start(page);
				LaJout.Piano p = h.layer(1);
				choose(p, "deleteimg", "room.png");
				// The list must be gone before the confirm shows, so the Yes or No goes to the
				// confirm prompt.
				Harness.waitFor(() -> !p.flist.isShowing() && confirming(p), 5000);
				Harness.act(p, "CONF-NO");
				assertTrue(Files.exists(h.data.resolve("images/room.png")));
				choose(p, "deleteimg", "room.png");
				Harness.waitFor(() -> !p.flist.isShowing() && confirming(p), 5000);
				Harness.act(p, "CONF-YES");
				assertFalse(Files.exists(h.data.resolve("images/room.png")), page);
				assertTrue(Files.exists(h.data.resolve("images/plan.png")));
				assertFalse(Arrays.asList(a.flistMain.getItems()).contains("room.png"));
				for (int i = 0; i < 2; i++)
					assertEquals(List.of("plan.png"), Arrays.asList(h.layer(i).flist.getItems()));
			}
	}

	@Test
	void downloadWritesTheSameBytesToTheChosenFile() throws Exception {
		try (Harness h = new Harness()) {
			h.storeLayout("syslo", TWO_LAYERS);
			LaJout a = h.start("editor-3000");
			Path dir = folder();
			choose(h.main(), "dnloadimg", "plan.png");
			Harness.waitFor(() -> a.dnlDialog.isVisible(), 5000);
			// The save dialog opens with the chosen name filled in; directory and file are then
			// set, and hiding it acts as the user's Save.
			assertEquals("plan.png", a.dnlDialog.getFile());
			a.dnlDialog.setDirectory(dir + "/");
			a.dnlDialog.setFile("copy.png");
			a.dnlDialog.setVisible(false);
			Path copy = dir.resolve("copy.png");
			copy.toFile().deleteOnExit();
			byte[] served = Files.readAllBytes(h.data.resolve("images/plan.png"));
			// The file is written after the dialog closes, so the test waits until the copy
			// reaches the served length before comparing bytes.
			Harness.waitFor(() -> Files.exists(copy) && copy.toFile().length() == served.length, 5000);
			assertArrayEquals(served, Files.readAllBytes(copy));
		}
	}
}
