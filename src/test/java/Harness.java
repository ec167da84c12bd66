import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test side: starts the controller-server stand-in (stubs/server/standin.py) on port 80 of the
 * loopback address in -Dstandin.addr (default 127.0.0.1) with a fresh store and state file, and
 * starts LaJout as its host does, with the parameters of one of the stand-in's JNLP pages.
 */
class Harness implements AutoCloseable {
	static final String ADDR = System.getProperty("standin.addr", "127.0.0.1");
	final Path data, state;
	final Process server;
	final Vector<URL> shown = new Vector<>();
	LaJout applet;

	Harness() throws Exception {
		data = Files.createTempDirectory("standin");
		state = data.resolve("state.txt");
		Files.copy(Path.of("stubs/server/state.txt"), state);
		server = new ProcessBuilder("python3", "stubs/server/standin.py", "--addr", ADDR, "--data",
				data.toString(), "--state", state.toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		waitFor(() -> { try (Socket s = new Socket(ADDR, 80)) { return true; } catch (Exception e) { return false; } }, 10000);
	}

	/** Stores a layout in the stand-in as if saved under name (syslo or globc). */
	void storeLayout(String name, String records) throws Exception {
		Files.writeString(data.resolve(name + ".txt"), records);
	}

	/** Starts the applet of page (editor-3000, runtime-500, ...) and waits for its main layer. */
	LaJout start(String page, String... extra) throws Exception {
		String jnlp;
		try (InputStream in = new URL("http://" + ADDR + "/" + page + ".jnlp").openStream()) {
			jnlp = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<>();
		Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(jnlp);
		while (m.find())
			params.put(m.group(1), m.group(2).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">"));
		for (int i = 0; i + 1 < extra.length; i += 2)
			params.put(extra[i], extra[i + 1]);
		URL base = new URL("http://" + ADDR + "/");
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (p, method, args) -> {
					if (method.getName().equals("getImage"))
						return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
					if (method.getName().equals("showDocument"))
						shown.add((URL) args[0]);
					return null;
				});
		applet = new LaJout();
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class }, (p, method, args) -> {
					switch (method.getName()) {
						case "getParameter": return params.get((String) args[0]);
						case "getCodeBase": case "getDocumentBase": return base;
						case "getAppletContext": return context;
						case "isActive": return true;
						default: return null;
					}
				}));
		applet.init();
		waitFor(() -> applet.pianos_number > 0 && main() != null && main().isVisible()
				&& !applet.imgwaitWindow.isVisible(), 20000);
		// Its back buffer exists once it has painted.
		waitFor(() -> main().gg != null, 5000);
		return applet;
	}

	LaJout.Piano main() {
		return layer(applet.mainLayer);
	}

	LaJout.Piano layer(int i) {
		return i < applet.pianos.size() ? (LaJout.Piano) applet.pianos.elementAt(i) : null;
	}

	/** Sends an action command to a layer, as its menus and buttons do. */
	static void act(java.awt.event.ActionListener l, String cmd) {
		l.actionPerformed(new ActionEvent(l, ActionEvent.ACTION_PERFORMED, cmd));
	}

	/** Sends an action command from another thread, for handlers that show a modal dialog. */
	static void actLater(java.awt.event.ActionListener l, String cmd) {
		new Thread(() -> act(l, cmd)).start();
	}

	/** Mouse events as a user's hand produces them, straight to the layer's handlers. */
	static void mouse(LaJout.Piano p, int id, int x, int y, int button) {
		// Some handlers draw through the back buffer, which the layer's first paint creates.
		for (int i = 0; i < 100 && p.gg == null; i++)
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		int mod = button == 3 ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
		MouseEvent e = new MouseEvent(p, id, System.currentTimeMillis(), mod, x, y, 1, false, button);
		switch (id) {
			case MouseEvent.MOUSE_PRESSED: p.mousePressed(e); break;
			case MouseEvent.MOUSE_DRAGGED: p.mouseDragged(e); break;
			case MouseEvent.MOUSE_RELEASED: p.mouseReleased(e); break;
			case MouseEvent.MOUSE_MOVED: p.mouseMoved(e); break;
			default: p.mouseClicked(e);
		}
	}

	static void click(LaJout.Piano p, int x, int y, int button) {
		mouse(p, MouseEvent.MOUSE_CLICKED, x, y, button);
	}

	/** The visible dialog with this title, once it shows. */
	static Dialog dialog(String title) throws Exception {
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle()))
					found[0] = (Dialog) w;
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	static <T> T find(Container c, Class<T> kind) {
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k))
				return kind.cast(k);
			if (k instanceof Container && find((Container) k, kind) != null)
				return find((Container) k, kind);
		}
		return null;
	}

	/** File > Load, and waits until the loaded main layer shows. */
	void reload() throws Exception {
		act(main(), "loadall");
		waitFor(() -> !applet.imgwaitWindow.isVisible() && main() != null && main().isVisible(), 20000);
	}

	static void waitFor(BooleanSupplier c, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	public void close() throws Exception {
		if (applet != null) {
			applet.runRT = false;
			for (int i = 0; i < applet.pianos.size(); i++)
				if (layer(i) != null)
					layer(i).dispose();
			applet.mF.dispose();
		}
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		server.destroy();
		server.waitFor();
		for (File f : data.toFile().listFiles())
			f.delete();
	}
}
