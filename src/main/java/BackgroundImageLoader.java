/*
 * Loads the piano's background image, named by the file list selection, on its own thread, then
 * hides the wait window and repaints even when loading failed.
 */
import java.net.URL;

class BackgroundImageLoader extends Thread {
    
    LaJout.Piano piano; 
    
    BackgroundImageLoader(LaJout.Piano p) {
	piano = p;
	
    }
    
    public void run() {
	
	try {
	    piano.mybgimageName = piano.flist.getSelectedItem();
	    piano.mybgimage = piano.layout.getImage(new URL(piano.layout.getCodeBase(), "/Datashow/Layout/images/" + piano.flist.getSelectedItem()));
	    piano.layout.tracker.addImage(piano.mybgimage,0);
	    piano.layout.tracker.waitForAll();
	    // The tracker is cleared after use, so it has to be set again before it can track another
	    // image.
	    piano.layout.tracker = null;
	} catch (Exception e) {System.err.println("eek loading");};
	piano.layout.waitWindow.setVisible(false);
	piano.repaint();
	 
    }
}
