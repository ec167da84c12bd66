/**
 * Polls in the background for as long as laJout.runRT stays true, sleeping sleepTimeout
 * milliseconds between passes over all pianos_number pianos. A visible piano is repainted when it
 * has display rectangles (disprect_nr > 0) or on every 12th pass. Other causes are: with
 * needsFastRefresh, a blinking input whose value in devData is true; one of its own devices in
 * alarm; or, for a piano reached through one of its sensible areas (pIdx), a device or sensible
 * area there in alarm. The checks run in that order and stop at the first hit through hasDisp.
 * Null or hidden pianos are skipped.
 */
class PianoRepaintThread
extends Thread
{
    /**
     * The owning piano serves only to reach laJout; the thread checks and repaints every piano,
     * not just this one.
     */
    final LaJout.Piano piano;
    
    PianoRepaintThread(LaJout.Piano owner)
    {
        piano = owner;
    }
    
                public void run()
                {
                    // cc counts passes; cc % 12 == 0 forces a repaint on passes 0, 12, 24 and so
                    // on. With a sleepTimeout of 500 that is roughly every 6 seconds.
                    int cc = 0;
                    while ( piano.laJout.runRT )
                    {
                       for ( int i = 0; i < piano.laJout.pianos_number; i ++ )
                       {
                          boolean hasDisp = false;
                          if ( (LaJout.Piano)piano.laJout.pianos.elementAt(i) != null && ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).isVisible() )
		  	              {
		  	                  /* cicla per tutti i dispositivi del piano a verificare se hanno avuto un cambiamento di stato e in quel caso chiama il repaint per quel piano */
		                      /* con display presenti, o comunque ogni 12 cicli, ridisegna sempre */
		                      if ( ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).disprect_nr > 0 || (cc%12)==0 )
		                      {
		                          hasDisp = true;
		   		               }
		   		               else{
		   			              /* disprect_nr = 0 : controlla se per caso dall'ultima volta viene una
			                         lampadina accesa! */
			                        if ( ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).needsFastRefresh )
				 		             {
					   		            // Lit inputs are checked only for pianos flagged
					   		            // needsFastRefresh, and the scan stops at the first device
					   		            // with one lit.
					   		            for ( int j = 0; !hasDisp && j < ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).device_nr; j ++ )
				                        {
				   				           /* per ogni device controllo se c'e' una lampadina accesa */
				                           try{
		                                         for ( int j1 = 0; j1 < ((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).devices.elementAt(j)).inputs_nr; j1 ++ )
                                                 {
					                                // inputs_pos maps the device's j1-th input to an
					                                // index into its devData inputsVal. An input counts
					                                // only if it is marked blinking and its value is
					                                // true.
					                                if ( (((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).devices.elementAt(j)).inputs_blink[j1] &&
		   			                                   piano.laJout.devData[((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).devices.elementAt(j)).cDev].inputsVal[((Integer)((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).devices.elementAt(j)).inputs_pos.elementAt(j1)).intValue()]))
		                                            {
				   				                        hasDisp = true; /* esce dal ciclo perche' tanto non mi serve di piu' */
		                                            }
		                                         }
	                                          }catch(Exception p) {};
				                          }
			                        }
                              }
				            if ( !hasDisp )
		   		            {
		                         /* controlla se un dispositivo del piano e' in allarme */
		                         for ( int j = 0; !hasDisp && j < ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).device_nr; j ++ )
                                 {
		                            // Any exception while reading a device counts as "not in
		                            // alarm" for that device, and the scan moves on.
		                            try{
		                                if ( piano.laJout.devData[((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).devices.elementAt(j)).cDev].inAlarm )
		   		                        {
                                            hasDisp = true; /* esce dal ciclo perche' tanto non mi serve di piu' */
		                                }
                                       }   catch(Exception p) {};
                                 }
                              }
		   	                  if ( !hasDisp )
		   		            {
		                         /* controlla gli allarmi dei piani raggiungibili dalle aree sensibili */
		                         for ( int k = 0; !hasDisp && k < ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses_nr; k ++ )
                                 {
		                            /* se la sens area consente l'accesso a quel piano */
		                            if ( (LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k) != null )
		                            {
		                               // pIdx is an index into pianos; a sensible area leading to
		                               // a null piano is skipped.
		                               if ( (LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx) != null )
		                               {
		                                  // Any device in alarm on the reachable piano triggers a
		                                  // repaint of this piano.
		                                  for ( int e = 0; !hasDisp && e < ((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).device_nr; e ++ )
		                                  {
		                                     if ( (LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).devices.elementAt(e) != null )
		                                     {
					                            if ( piano.laJout.devData[((LaJout.Dispositivo)((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).devices.elementAt(e)).cDev].inAlarm )
                                                {
                                                   hasDisp = true;
		                                        }
		                                     }
		                                  }
		                                  // If none of its devices is in alarm, an alarmed
		                                  // sensible area on the reachable piano also triggers the
		                                  // repaint.
		                                  for ( int e = 0; !hasDisp && e < ((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).senses_nr; e ++ )
		                                  {
		                                     if ( (LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).senses.elementAt(e) != null )
		                                     {
					                            if ( ((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(((LaJout.SensibleArea)((LaJout.Piano)piano.laJout.pianos.elementAt(i)).senses.elementAt(k)).pIdx)).senses.elementAt(e)).inAlarm )
                                                {
                                                   hasDisp = true;
		                                        }
		                                     }
		                                  }
		                              }
	                               }
		                       }
		                    }
			  	            // repaint only schedules painting on the AWT side; this thread never
			  	            // draws.
			  	            if ( hasDisp )
				            {
				                /* sicuramente c'e' un display pieno, quindi vai al repaint */
				                ((LaJout.Piano)piano.laJout.pianos.elementAt(i)).repaint();
				            }
		   		        }
		              }
		              /* pausa tra due controlli */
		              try {
		                 // An interrupt only ends the sleep early. The loop runs until runRT is
		                 // cleared.
		                 Thread.sleep(piano.laJout.sleepTimeout);
		              }catch(Exception p) {} // java.lang.InterruptedException: sleep interrupted
		              // The counter advances once per full pass over all pianos, whether or not
		              // anything was repainted.
		              cc ++;
		           }
		        }
}
