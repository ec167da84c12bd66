/*
 * Runs as a background thread that sends commands to a CGI on the host the applet came from, reads
 * one response line per command target and fills the errorCommands grid with a row for each
 * failure. Unless fastCommandSend is set, it first takes a display name from the DispCmd selected
 * by drawing_cmd_which and keeps that name in step with the responses through the counters j and
 * c. A response of "1" is success. Any other line adds the device name, the command name and "UNR"
 * or "NACK". It ends by clearing piano.sendingBool and setting cmdWindowLabel, on success and on
 * failure alike.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

class CommandSender
extends Thread
{
    /**
     * The owning Piano; every input and output of the thread is reached through it and its laJout.
     */
    final LaJout.Piano piano;
    
    CommandSender(LaJout.Piano owner)
    {
        piano = owner;
    }
    
    public void run()
    {
         /* nome del primo comando, da mostrare nella lista errori */
         if ( !piano.laJout.fastCommandSend )
         {
            // A cCmd of -1 means the DispCmd carries several commands in commandList, so the first
            // one is named. A value of -2, in either place, gives the "<Unknown Command>"
            // placeholder instead of an index into allCommands.
            if ( ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cCmd != -1 )
            {
               if ( ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cCmd != -2 )
                  piano.laJout.cmd_nome = piano.laJout.allCommands[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cCmd].desc;
               else
                  piano.laJout.cmd_nome = "<Unknown Command>";
            }
            else if ( ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandList[0] != -2 )
               piano.laJout.cmd_nome = piano.laJout.allCommands[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandList[0]].desc;
            else
               piano.laJout.cmd_nome = "<Unknown Command>";
         }
         try {
				GridBagConstraints gr_el_bag;
				gr_el_bag = new GridBagConstraints();
	          	// The host comes from the code base and pass_url supplies the path, so the request
	          	// always goes back to the server that served the applet.
	          	URL url = new URL("http://" + piano.laJout.getCodeBase().getHost() + piano.laJout.pass_url );
	          
				URLConnection conn;
				conn = url.openConnection();
					
			    // Only model 500 receives stringa_500 as a request body, so the caller must fill
			    // it before starting the thread. Other models just read the URL's response.
			    if ( piano.laJout.xweb_model == 500 )
			    {
			       conn.setDoOutput( true );
			    	
			       PrintWriter out = new PrintWriter( conn.getOutputStream() );
			       out.println( piano.stringa_500);
			       // The body must be closed before getInputStream is called, so the request is
			       // complete when the response is read.
			       out.close();
			       
			       System.err.println("Will send this to 500 CGI:");
	               System.err.println( piano.stringa_500 );
			    }
					
				BufferedReader in2 = new BufferedReader(
				new InputStreamReader(
				conn.getInputStream()));
	            String inputLine2;
			    // j counts the response lines that belong to the current command's device list,
			    // and c is the index of the current command in commandList.
			    int j = 0, c=0;
	            int errmsg_nr = 0;
	            while ((inputLine2 = in2.readLine()) != null) 
      		    {
			      String nomeDisp = "";
			      if ( !inputLine2.equals("1") )
			      {
			         // errore: scrivere nella lista errori!
			         if ( !piano.laJout.fastCommandSend )
			         {
			            // With a single device (cDev != -1) that device is named on every line.
			            // Otherwise globalUids[j] picks the device that matches the j-th response
			            // line of the current command.
			            if ( ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cDev != -1 )
                        {
                           nomeDisp = piano.laJout.devData[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cDev].nomeDisp_orig;
                        }
			            else
						{
				     	   nomeDisp = piano.laJout.devData[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).globalUids[j]].nomeDisp_orig;
						}
                     }
			         else
                     {
                        // In fast mode the failing device is the one being dragged, not a DispCmd
                        // entry.
                        nomeDisp = piano.laJout.devData[((LaJout.Dispositivo)piano.devices.elementAt(piano.laJout.dragging_device_which)).cDev].nomeDisp_orig;
                     }
			         gr_el_bag.gridx = 0;
                     // Each error takes its own grid row numbered errmsg_nr, with device, command
                     // and status in columns 0, 1 and 2.
                     gr_el_bag.gridy = errmsg_nr;
                     gr_el_bag.gridwidth = 1;
                     gr_el_bag.gridheight = 1;
                     gr_el_bag.fill = GridBagConstraints.BOTH;
                     gr_el_bag.anchor = GridBagConstraints.NORTHWEST;
                     gr_el_bag.weightx = 1;
                     gr_el_bag.weighty = 0;
                     piano.laJout.errorCommands.add(new Label(nomeDisp,Label.LEFT),gr_el_bag);
                     gr_el_bag.gridx = 1;
                     gr_el_bag.weightx = 0;
                     piano.laJout.errorCommands.add(new Label(piano.laJout.cmd_nome,Label.LEFT),gr_el_bag);
                     gr_el_bag.gridx = 2;
                     gr_el_bag.weightx = 0;
                     // For example, the responses "1", "0", "2" produce two rows: the first marked
                     // UNR and the second marked NACK.
                     if ( inputLine2.equals("0") )
					 {
						piano.laJout.errorCommands.add(new Label("UNR",Label.RIGHT),gr_el_bag); 
					 }
					 else
					 	piano.laJout.errorCommands.add(new Label("NACK",Label.RIGHT),gr_el_bag); 

					 errmsg_nr++;
				  }
				  j++;
			      if ( !piano.laJout.fastCommandSend )
			      {
			         if ( j == ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).globalNR && ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cDev == -1 )
				     {
				        c ++;
				        j = 0;
				        /* vai al comando successivo */
				        if ( c < ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandNR )
		               piano.laJout.cmd_nome = piano.laJout.allCommands[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandList[c]].desc;
				     }
				     // For a single device, each response line stands for one command, so c
				     // advances on every line.
				     if ( ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).cDev != -1 )
				     {
				        c ++;
				        if ( c < ((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandNR )
		              piano.laJout.cmd_nome = piano.laJout.allCommands[((LaJout.DispCmd)piano.dispcmd.elementAt(piano.laJout.drawing_cmd_which)).commandList[c]].desc;
				     }
			      }
	            }
             	in2.close();
		  
				// Clearing sendingBool here and in the catch block marks the send as finished on
				// both paths.
				piano.sendingBool = 0;
				if ( errmsg_nr > 0 )
				{
				   piano.laJout.cmdWindowLabel.setText("Commands sent with errors!" );
		           piano.laJout.cmdWindowLabel.setForeground(Color.red);
		           gr_el_bag.gridx = 0;
                     // The legend goes below the last error row and spans all three columns.
                     gr_el_bag.gridy = errmsg_nr+1;
                     gr_el_bag.gridwidth = 3;
                     gr_el_bag.gridheight = 1;
                     gr_el_bag.fill = GridBagConstraints.BOTH;
                     gr_el_bag.anchor = GridBagConstraints.NORTHWEST;
                     gr_el_bag.weightx = 0;
                     gr_el_bag.weighty = 0;
                     
                     Container co1 = new Panel();
                     co1.add(new Label("NACK = Not Recognized"));
                     co1.add(new Label("UNR = Unreachable"));
					 piano.laJout.errorCommands.add(co1,gr_el_bag); 
					 // The height allows 28 pixels per error row plus the legend row. For two
					 // errors that gives 20 + 3*28 = 104.
					 piano.laJout.errorCommands.setBounds(0,0,400,20 + (errmsg_nr+1)*28);
            	     piano.laJout.errorCommands.setVisible(true);
            	     }
				else{
			         piano.laJout.cmdWindowLabel.setText("Commands succesfully sent!" );
		             piano.laJout.cmdWindowLabel.setForeground(new Color(0xff66));
                 }
        
		      } catch(Exception p) 
		      {
		        // Any connection or read failure ends the sending and says so in the status label.
		        System.err.println(p);
		        piano.sendingBool = 0;
		        piano.laJout.cmdWindowLabel.setText("Commands not sent!" );
		        piano.laJout.cmdWindowLabel.setForeground(Color.red);
		      }
    }
}
