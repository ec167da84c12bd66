/*
 * Runs while the layout's runRT flag stays true, showing alarm states on all pianos by toggling
 * colors and flags once per pass. Each pass walks every non-null piano: devices whose devData
 * entry is in alarm alternate between red and their original color, and each sensible area's
 * inAlarm flag flips while its target piano has any device or area in alarm. After each pass it
 * sleeps three sleep timeouts and flips globalInputsBlink. When runRT goes false it restores every
 * device's original color and repaints the visible pianos.
 */
import java.awt.Color;

class PianoAlarmBlinker extends Thread {
    
    LaJout.Piano piano; 
    
    PianoAlarmBlinker(LaJout.Piano p) {
	piano = p;
    }
    
    public void run() {
	
	while (piano.layout.runRT) {
	    for (int i = 0; i < piano.layout.pianos_number; i++) {
		// Null entries are free slots in the pianos vector and are skipped.
		if ((LaJout.Piano)piano.layout.pianos.elementAt(i) != null) {
		    // devices in alarm blink between red and their own color
		    for (int j= 0; j < ((LaJout.Piano)piano.layout.pianos.elementAt(i)).device_nr; j++) {
			try {
			    if ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j) != null) {
				// cDev indexes devData, so a device's alarm state is read from the shared devData
				// array, not from the device itself.
				if (piano.layout.devData[((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).cDev].inAlarm) {
				    // A red device goes back to its original color, and one whose original color
				    // is red switches to white so the blink still shows; e.g. an original blue
				    // device shows red, blue, red on successive passes.
				    if (((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord == Color.red) {
					if (((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).orig_colord == Color.red) {
					    ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord = Color.white;
					} else
					    ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord = ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).orig_colord;
				    } else {
					((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord = Color.red;
				    }
				} else
				    ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord = ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).orig_colord;
			    }
			} catch (Exception e) {
			    // An exception for one device, such as a cDev outside devData, is logged and the
			    // loop moves on to the next device.
			    System.err.println("ALM:" +e);};
		    };			
		    // a sensible area blinks while anything on the piano it points to is in alarm
		    for (int j= 0; j < ((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses_nr; j++) {
			boolean targetInAlarm = false;
			if (((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)) != null)
			    if (((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)) != null) {
				for (int r= 0; r < ((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).device_nr; r++) {
				    if (((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).devices.elementAt(r)) != null && piano.layout.devData[((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).devices.elementAt(r)).cDev].inAlarm) {
					targetInAlarm = true;
				    }
				};
				
				for (int z= 0; z < ((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).senses_nr; z++) {
				    // An area on the target piano whose inAlarm is true at this moment also
				    // counts, which includes an area that is itself in its blinking phase.
				    if (((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).senses.elementAt(z)) != null && ((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).pIdx)).senses.elementAt(z)).inAlarm) {
					targetInAlarm = true;
				    }
				};
				// While targetInAlarm holds, inAlarm serves as the blink phase and flips each pass;
				// otherwise it is forced false so the area stops blinking.
				if (targetInAlarm == true) {
				    ((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).inAlarm = !((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).inAlarm;
				} else {
				    ((LaJout.SensibleArea)((LaJout.Piano)piano.layout.pianos.elementAt(i)).senses.elementAt(j)).inAlarm = false;
				};
			    }
		    };
		}
	    };
	    try {
		// With a sleepTimeout of 100, each blink phase lasts about 300 ms plus the time the pass
		// took.
		sleep(3 * piano.layout.sleepTimeout);
	    } catch (Exception e2) {};
	    piano.layout.globalInputsBlink = !piano.layout.globalInputsBlink;
	};
	// stopped: restore the original device colors
	for (int i = 0; i < piano.layout.pianos_number; i++) {
	    // An exception for one piano is swallowed, leaving its remaining devices unrestored, and
	    // the loop goes on to the next piano.
	    try {
		if ((LaJout.Piano)piano.layout.pianos.elementAt(i) != null) {
		    for (int j= 0; j < ((LaJout.Piano)piano.layout.pianos.elementAt(i)).device_nr; j++) {
			if ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j) != null) {
			    ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).colord = ((LaJout.Dispositivo)((LaJout.Piano)piano.layout.pianos.elementAt(i)).devices.elementAt(j)).orig_colord;
			}
		    };
		    if (((LaJout.Piano)piano.layout.pianos.elementAt(i)).isVisible())
			((LaJout.Piano)piano.layout.pianos.elementAt(i)).repaint();
		}
	    } catch (Exception e) {};
	};
    }
}
