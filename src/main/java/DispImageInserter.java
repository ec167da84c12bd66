/**
 * Inserts a display image named by the file list selection at the layout's drawing_image_which
 * index, hides the wait window and sets the piano's drag flags.
 */
class DispImageInserter extends Thread {
    
    LaJout.Piano piano; 
    
    DispImageInserter(LaJout.Piano p) {
	piano = p;
	
    }
    
    public void run() {
	piano.dispimage.insertElementAt(piano.layout.new DispImage(0,0,0,0,piano.flist.getSelectedItem()), piano.layout.drawing_image_which);
	piano.inserting_small_image = false;
	piano.layout.waitWindow.setVisible(false);
	piano.layout.dragging_image = 1;
	piano.firstDTdrag = true;
	piano.onWhat = 7;
    }
}
