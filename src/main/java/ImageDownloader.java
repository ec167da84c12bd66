/*
 * Saves the image selected in the piano's file list to a local file: a save dialog picks the
 * target, then the image is streamed from the applet's host into that file in 4096-byte chunks.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloader extends Thread {
    
    LaJout.Piano piano; 
    
    ImageDownloader(LaJout.Piano p) {
	piano = p;
    }
    
    public void run() {
	File out;
	FileOutputStream fout;
	String fileName, dirName;
	
	piano.layout.dnlDialog.setFile(piano.flist.getSelectedItem());
	piano.layout.dnlDialog.show();
	fileName = piano.layout.dnlDialog.getFile();
	dirName = piano.layout.dnlDialog.getDirectory();
	// When the dialog gives back no file name, nothing is downloaded.
	if (fileName != null) {
	    try {
		out = new File(dirName + fileName);
		fout = new FileOutputStream(out);
		
		URLConnection urlc;
		InputStream  istr;
		byte[] bbuf = new byte[4096];
		
		// The URL is rebuilt as plain HTTP on the code base's host, rather than resolved against
		// the full code base URL as the other loaders do.
		urlc = new URL("http://" + piano.layout.getCodeBase().getHost() + "/Datashow/Layout/images/" + piano.flist.getSelectedItem()).openConnection();
		istr = urlc.getInputStream();
		
		int readed; 
		while((readed = istr.read(bbuf)) != -1) {
		    fout.write(bbuf, 0, readed);
		};
		fout.close();
		istr.close();
	    } catch (Exception e) {System.err.println("image dnload error:" + e);};	    
	}
    }
}
