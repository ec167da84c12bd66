/*
 * Builds a new piano on a background thread from the settings in an existing piano's creation
 * controls. The new piano takes the first null slot of the layout's pianos vector or is appended,
 * is initialised with either a chosen color or a background image loaded through the media
 * tracker, is added to every other piano's window menu, and gets a checkbox in the layout's piano
 * list.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.net.URL;

class PianoCreator extends Thread {
    
    LaJout.Piano piano; 
    
    PianoCreator(LaJout.Piano p) {
	piano = p;
    }
    
    public void run() {
	int nfirst = piano.layout.pianos_number;
	
	// first free slot, or the end of the list
	for (int cont = 0; cont < piano.layout.pianos_number; cont++) {
	    // Once a slot is found, nfirst differs from pianos_number and the scan stops; e.g. slots
	    // [A, null, B] give nfirst 1.
	    if (!(nfirst == piano.layout.pianos_number)) {
		break;
	    };
	    if ((LaJout.Piano)piano.layout.pianos.elementAt(cont) == null) {
		nfirst = cont;
	    }
	};

	// A free slot's null is taken out first, so the insert fills it without shifting the others.
	if (nfirst < piano.layout.pianos_number)
	    piano.layout.pianos.removeElementAt(nfirst);
	piano.layout.pianos.insertElementAt(piano.layout.new Piano(piano.layout), nfirst);
	
	Color imageColor = Color.cyan;
	Color newcolor;
	
	
	// choosenImg 0 gives a plain color piano; any other value loads the selected file as a
	// background image.
	if (piano.choosenImg == 0) {
	    newcolor = piano.layout.decodeColor(piano.New_colore.getSelectedIndex());
	    ((LaJout.Piano)piano.layout.pianos.elementAt(nfirst)).init(piano.New_nome.getText(),
								newcolor,
								0,0,
								piano.layout.screenX,
								piano.layout.screenY,
								null,
								null,
								true,
								nfirst);
	} else {
	    
	    piano.layout.waitWindow.setVisible(true);
	    Image bgImage = null;
	    
	    try {
		bgImage = piano.layout.getImage(new URL(piano.layout.getCodeBase(), "/Datashow/Layout/images/" + piano.flist.getSelectedItem()));
		piano.layout.tracker.addImage(bgImage,0);
		piano.layout.tracker.waitForAll();
		piano.layout.tracker = null;
	    } catch (Exception ee) {System.err.println("eek loading");};
	    
	    ((LaJout.Piano)piano.layout.pianos.elementAt(nfirst)).init(piano.New_nome.getText(),
								imageColor,
								0,0,
								piano.layout.screenX,
								piano.layout.screenY,
								bgImage,
								piano.flist.getSelectedItem(),
								true,
								nfirst);
	    piano.layout.waitWindow.setVisible(false);
	}
	for (int loop = 0; loop < piano.layout.pianos_number; loop++) {
	    if ((LaJout.Piano)piano.layout.pianos.elementAt(loop) != null && loop != nfirst)
		((LaJout.Piano)piano.layout.pianos.elementAt(loop)).addWinMenu(((LaJout.Piano)piano.layout.pianos.elementAt(nfirst)).pianoName, nfirst);
	};
	piano.layout.pianos_ncb[nfirst] = new Checkbox(((LaJout.Piano)piano.layout.pianos.elementAt(nfirst)).pianoName, piano.layout.pianiGroup, false);
	piano.layout.pianiList.add(piano.layout.pianos_ncb[nfirst]);    
	// Past ten entries the list gets a grid with one row per checkbox plus one; up to ten it uses
	// the shared gr_lo_10_1 layout.
	if (piano.layout.pianiList.getComponentCount() > 10) {
	    piano.layout.pianiList.setLayout(new GridLayout(piano.layout.pianiList.getComponentCount() + 1, 1));
	} else {
	    piano.layout.pianiList.setLayout(piano.layout.gr_lo_10_1);
	};
	
	// The count grows only when appending; filling a freed slot leaves it unchanged.
	if (nfirst == piano.layout.pianos_number)
	    piano.layout.pianos_number++;
    }
}
