/**
 * Calls updateData on the Piano's applet every 5 seconds for as long as runRT stays true, checking
 * the flag only between rounds.
 */
class PianoRefreshThread extends Thread {

    final LaJout.Piano piano;

    PianoRefreshThread(LaJout.Piano piano) {
        this.piano = piano;
    }

    public void run() {
        while(piano.applet.runRT) {

            piano.applet.updateData();
            try {
                Thread.sleep(5000);
            } catch(Exception exc) {}

        }
    }

}
