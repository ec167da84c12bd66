/**
 * After a 100 ms delay, unless fastCommandSend is set, grows the selected DispCmd's drawn box by
 * one pixel on every side. Then, while piano.sendingBool is 1, it toggles cmdWindowLabel between
 * "Sending command..." and blank every 650 ms; any exception quietly ends the thread.
 */
class PianoSendBlinkThread extends Thread {

    final LaJout.Piano piano;

    PianoSendBlinkThread(LaJout.Piano piano) {
        this.piano = piano;
    }

    public void run() {
        try {
            boolean drawing=true;
            Thread.sleep(100);
            if(!piano.applet.fastCommandSend) {
                ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.applet.drawing_cmd_which)).xd--;
                ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.applet.drawing_cmd_which)).yd--;
                ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.applet.drawing_cmd_which)).wd+=2;
                ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.applet.drawing_cmd_which)).hd+=2;
            }
            while(piano.sendingBool==1) {
                Thread.sleep(650);
                // The flag is checked again after the sleep, so the label is not changed once
                // sending has ended.
                if(piano.sendingBool == 1) {
                    if(drawing) piano.applet.cmdWindowLabel.setText("Sending command...");
                    else piano.applet.cmdWindowLabel.setText("");
                    drawing=!drawing;
                }
            }
        } catch(Exception exc) {}
    }

}
