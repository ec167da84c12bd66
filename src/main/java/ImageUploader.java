/*
 * Runs as a background thread that uploads the local files listed in toList to the server that
 * served the applet. A first pass compares each file's sanitized name with flistMain and shows the
 * doppioWin overwrite prompt for each match. A second pass sanitizes each name, checks free space
 * (model 500 only) and maxFileSize, then posts the name line followed by the file bytes, adding a
 * result label to the modal filesendDialog. Successful names are added to flistMain and to every
 * piano through addImageIL. The shared flag sendok stops both passes and the byte copy as soon as
 * it is no longer 1.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

class ImageUploader
extends Thread
{
    /**
     * The owning Piano; all lists, windows and settings are reached through it and its laJout.
     */
    final LaJout.Piano piano;
    
    ImageUploader(LaJout.Piano owner)
    {
        piano = owner;
    }
    
    public void run()
    {
	     String fs = "", f2s = "", dirs = "";
		 piano.laJout.uploadWin.setVisible(true);
	     // sendok is tested in the loop condition, so an abort set elsewhere stops the duplicate
	     // scan between files.
	     for ( int i = 0; i < piano.laJout.toList.getItemCount() && piano.laJout.sendok == 1; i ++ )
	     {
		        /* controlla se esiste il file da uploadare anche nella lista
			  globale, se si esiste il punto interrogativo. Aspetta che l'utente confermi che il file debba essere overwritato */
			  int n = piano.laJout.flistMain.getItemCount(), j;
			  // Everything after the last separator is kept. For example, "/home/u/a b.png"
			  // becomes "a b.png". Without a separator, lastIndexOf gives -1 and the whole string
			  // is kept.
			  fs = piano.laJout.toList.getItem(i).substring(piano.laJout.toList.getItem(i).lastIndexOf(File.separatorChar)+1);
			  for ( j = 0; j < n && piano.laJout.sendok == 1; j ++ )
				{
					String devFile;
					devFile = piano.laJout.flistMain.getItem(j);
					// The comparison uses the same sanitizing as the upload, so "a b.png" matches
					// an existing "a_b.png".
					if ( devFile.equals(fs.replaceAll("[^A-Za-z0-9._-]", "_")))
					{
					  /* esiste gia', popup con un messaggio Do you want to overwrite? */
					  piano.laJout.doppioTitle.setText("File " + fs + " already on server, overwrite?");
					  piano.laJout.doppioWin.setVisible(true);
					}
				}
	     }
		  
		 // One modal dialog collects a result label for every file processed and is shown only
		 // after the loop.
		 piano.laJout.filesendDialog = new Dialog(piano.loader,"Image Upload",true);
		 piano.laJout.filesendDialog.setLayout(piano.laJout.gr_lo_0_1);
		 /* upload interrotto dall'utente */
		 boolean annullato = false;
		 /* spazio insufficiente sul dispositivo: ferma il ciclo */
		 boolean errore = false;
		 int k2 = 0;
	     // The loop also stops as soon as errore is set, so a lack of space ends the batch after
	     // the current file.
	     for ( k2 = 0; k2 < piano.laJout.toList.getItemCount() && piano.laJout.sendok == 1 && !errore; k2 ++ )
	     {
			  fs = piano.laJout.toList.getItem(k2).substring(piano.laJout.toList.getItem(k2).lastIndexOf(File.separatorChar)+1);
			  // dirs keeps the trailing separator, so dirs + fs rebuilds the full local path.
			  dirs = piano.laJout.toList.getItem(k2).substring(0,piano.laJout.toList.getItem(k2).lastIndexOf(File.separatorChar)+1);
				if ( fs != null )
				{
							f2s = "";
					  // Letters, digits, '.', '-' and '_' are kept and every other character
					  // becomes '_'. For example, "foto(1).jpg" becomes "foto_1_.jpg", which is
					  // the name sent and stored.
					  for ( int j = 0; j < fs.length(); j ++ )
					  {
					    if ( (fs.charAt(j) >= 'A' && fs.charAt(j) <= 'Z') ||
					         (fs.charAt(j) >= 'a' && fs.charAt(j) <= 'z') ||
					         (fs.charAt(j) >= '0' && fs.charAt(j) <= '9') ||
						  (fs.charAt(j) == '.') || (fs.charAt(j) == '-') || (fs.charAt(j) == '_') )
					     f2s = f2s + fs.charAt(j);
					    else
					     f2s = f2s + '_';
					  }
					  boolean troppoGrande = false;
					  /* controlla quanto spazio c'e' rimasto */
					  if ( piano.laJout.xweb_model == 500 )
					  {
						try {
						   
						   URL url;
						   URLConnection conn;
						   BufferedReader in;
					       // The free-space query posts ACTION=6 and reads the first response line
					       // as an integer, which is compared directly with the file length. If
					       // the request or the parse fails, the exception is only printed and
					       // errore stays false, so the upload goes ahead.
					       url = new URL("http://" + piano.laJout.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi");
					       conn = url.openConnection();
					       File fu = new File(dirs + fs);
					       conn.setDoOutput( true );
				     	   PrintWriter out = new PrintWriter( conn.getOutputStream() );
		    	           out.println("ACTION=6");
		  	               out.close();
					       in = new BufferedReader(
					          new InputStreamReader(
						             conn.getInputStream()));
                  		   int spazio = Integer.parseInt(in.readLine());
						   in.close();
						   
						   if ( spazio < fu.length() ) errore = true;
						  } catch(Exception p) 
						    {
						       System.err.println("Exception in getspace " + p);
						    }
					  }
				      if ( !errore )
				      	if ( piano.laJout.maxFileSize != 10000000 )
						{
				          File fu = new File(dirs + fs);
				          if (fu.length() > piano.laJout.maxFileSize)
				           troppoGrande = true;
				      	}
					 if ( !errore && !troppoGrande )
					 {
					  piano.laJout.imgwaitWindow.setVisible(true);
					  piano.setCursor(piano.laJout.waitCur); 
		              try {
			        	File fu = new File(dirs + fs);
            	    	FileInputStream fis = new FileInputStream(fu);
			        	long lunghezza = fu.length();
			        	long i = 0;
					    // k2 starts at 0, so the first of three files shows as "Sending file 0/3:
					    // a.png 0/5000".
					    piano.laJout.imgwaitStatus.setText("Sending file " + k2 + "/" + piano.laJout.toList.getItemCount() + ": " + fs + " " + i + "/" + lunghezza);
						String dest = "";
						// Model 3000 uploads to lo_images_upload.cgi and model 500 to
						// lo_utils.cgi. Any other value leaves dest empty, so the URL constructor
						// throws and the file is reported as an upload error.
						if ( piano.laJout.xweb_model == 3000 )
		        			dest = "http://" + piano.laJout.getCodeBase().getHost() + "/cgi-bin/lo_images_upload.cgi";
						else if ( piano.laJout.xweb_model == 500 )
		        			dest = "http://" + piano.laJout.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";
						URL url = new URL(dest);
						   
			    	    URLConnection urlconn = url.openConnection();
			        	urlconn.setDoOutput(true);
						OutputStream out = urlconn.getOutputStream();
			        	byte buf[] = new byte[8192];
			        	int len;

						// The body is an optional "ACTION=5" line (model 500), then the sanitized
						// name, each ended by CR LF (13, 10), followed by the raw file bytes.
						if ( piano.laJout.xweb_model == 500 )
	        			{
	        			   out.write("ACTION=5".getBytes());
	        			   out.write((char) 13);
	        			   out.write((char) 10);
	        			}
	        			out.write(f2s.getBytes());
	        			out.write((char) 13);
	        			out.write((char) 10);
	        			// The file is copied in 8192-byte chunks, and sendok is checked before
	        			// each chunk, so an abort stops the body partway and the file is reported
	        			// as aborted.
	        			while( ((len = fis.read(buf)) != -1) && piano.laJout.sendok == 1)
	        			{
	        			    out.write(buf, 0, len);
					            i += len;
				                   piano.laJout.imgwaitStatus.setText("Sending file " + k2 + "/" + piano.laJout.toList.getItemCount() + ": " + fs + " " + i + "/" + lunghezza);
	        			}
	        			out.close();
	        			fis.close();
	        			// Opening the input stream completes the exchange; the response content
	        			// itself is not read.
	        			BufferedReader dis = new BufferedReader(
					   new InputStreamReader(urlconn.getInputStream()));
		               dis.close();
					   if ( piano.laJout.sendok == 1)
				           piano.laJout.imgwaitStatus.setText("Sending file " + k2 + "/" + piano.laJout.toList.getItemCount() + ": " + fs + " completed!");
				       else
				           piano.laJout.imgwaitStatus.setText("Sending file " + k2 + "/" + piano.laJout.toList.getItemCount() + ": " + fs + " aborted!");
				       if ( piano.laJout.sendok == 1)
				         piano.laJout.filesendDialog.add(new Label("Upload Succesfull for " + fs,Label.CENTER));
				       else
				       {
				         piano.laJout.filesendDialog.add(new Label("Warning: Upload Aborted for " + fs,Label.CENTER));
				         annullato = true;
				       }
				       /* aggiungo il file in imgList */
				       if ( !java.util.Arrays.asList(piano.laJout.flistMain.getItems()).contains(f2s) )
				         piano.laJout.flistMain.add(f2s);
				       for ( i = 0; i < piano.laJout.pianos_number; i ++ )
				       {
    		           if ( (LaJout.Piano)piano.laJout.pianos.elementAt ( (int)i ) != null )
        				{
            				((LaJout.Piano)piano.laJout.pianos.elementAt( (int)i )).addImageIL(f2s);
				        }
				       }
	              } catch(Exception p) 
		        {
					piano.laJout.filesendDialog.add(new Label("Error in upload for " + fs,Label.CENTER));
		          System.err.println(p);
		        }
		        // The default cursor is restored after both a completed and a failed upload.
		        piano.setCursor(piano.laJout.defaultCur);
				 }
				 else
				 {
				   // A file over maxFileSize gets a "File Too Big" dialog. A lack of space on the
				   // device (errore) gets "Space Unavailable". Both add the same "Not Enough
				   // Space" label to the result dialog.
				   if ( troppoGrande )
					{
	               // Any earlier warning is hidden before it is replaced. The new dialog is modal,
	               // so showing it blocks this thread until the "closenospacewin" action sent to
	               // piano.loader closes it.
	               if ( piano.nospaceWin != null )
	               {
	  		         piano.nospaceWin.setVisible(false);
	  		       }
	  		       piano.nospaceWin = new Dialog(piano.laJout.mF,"File Too Big",true);
			       piano.nospaceWin.setResizable(false);
			       piano.nospaceWin.setBackground(piano.laJout.blu_chiaro);
	               piano.nospaceWin.setForeground(Color.white);
	               piano.nospaceWin.setFont(piano.laJout.appFont);
	               // A 200 by 160 box is centred by offsetting half its width and height from the
	               // screen centre.
	               piano.nospaceWin.setBounds(piano.laJout.screenSize.width/2-100,piano.laJout.screenSize.height/2-80,200,160);
	               piano.nospaceWin.setLayout(new GridLayout(0,1));
	               Label l = new Label("File " + fs + " is too long",Label.CENTER);
                l.setFont(piano.laJout.appFont);
                piano.nospaceWin.add(l);
			       Panel ok = new Panel();
			       Button b = new Button("Close");
			       b.addActionListener(piano.loader);
	               b.setActionCommand("closenospacewin");
	               b.setFont(piano.laJout.appFont);
		           ok.add(b);
		           piano.nospaceWin.add(ok);
		           piano.nospaceWin.setVisible(true);
        				piano.laJout.filesendDialog.add(new Label("Not Enough Space for " + fs,Label.CENTER));
					}
					else
	               {
	               if ( piano.nospaceWin != null )
	               {
	  		         piano.nospaceWin.setVisible(false);
	  		       }
	  		       piano.nospaceWin = new Dialog(piano.laJout.mF,"Space Unavailable",true);
			       piano.nospaceWin.setResizable(false);
			       piano.nospaceWin.setBackground(piano.laJout.blu_chiaro);
	               piano.nospaceWin.setForeground(Color.white);
	               piano.nospaceWin.setFont(piano.laJout.appFont);
	               piano.nospaceWin.setBounds(piano.laJout.screenSize.width/2-100,piano.laJout.screenSize.height/2-80,200,160);
	               piano.nospaceWin.setLayout(new GridLayout(0,1));
	               Label l = new Label("No Free Space on Device",Label.CENTER);
                l.setFont(piano.laJout.appFont);
                piano.nospaceWin.add(l);
			       Panel ok = new Panel();
			       Button b = new Button("Close");
			       b.addActionListener(piano.loader);
	               b.setActionCommand("closenospacewin");
	               b.setFont(piano.laJout.appFont);
		           ok.add(b);
		           piano.nospaceWin.add(ok);
		           piano.nospaceWin.setVisible(true);
				     piano.laJout.filesendDialog.add(new Label("Not Enough Space for " + fs,Label.CENTER));
					}
				 }
   				}
	     }
	     // The summary appears when the batch ran to the end, was aborted or stopped for lack of
	     // space. Its height grows by 23 pixels per loop pass: three files give 80 + 69 = 149.
	     if ( piano.laJout.sendok == 1 || annullato || errore )
	     {
			   Panel p = new Panel();
			   Button b = new Button("Ok");
			   b.setActionCommand("FSDclose");
			   b.addActionListener(piano.loader);
			   p.add(b);
			   if ( piano.laJout.filesendDialog != null )
			   {
		         piano.laJout.filesendDialog.setSize(420,80 + 23*k2);
		         piano.laJout.filesendDialog.add(p);
		         piano.laJout.filesendDialog.setBackground(Color.white);
		         // filesendDialog is modal, so imgwaitWindow is hidden only after the user closes
		         // the summary with the "FSDclose" button.
		         piano.laJout.filesendDialog.setVisible(true);
               }
		       if ( piano.laJout.imgwaitWindow != null )
		            piano.laJout.imgwaitWindow.setVisible(false);
         }
    }
}
