/*
 * Starts the desktop application from the command line. The byte-array overloads turn their input
 * into Strings and pass them on to the String[] overload. That overload sets the system look and
 * feel and runs the bundled tool. It then acts on the first argument: with no argument it opens a
 * default app, one table string schedules a DesktopLauncher, another stores a preference and
 * exits, and any other value is opened as a file. Any exception thrown along the way is printed
 * and not rethrown.
 */
package com.braberex.desktop.gui;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.braberex.util.EntityNameTable;

import app.diagnostics.NativeToolRunner;
import settings.PreferenceStore;
import app.strings.StringTable;

public class BraberexDesktopMain
{
    public static final void main(byte[] arg)
    {
        // The whole array becomes one argument, decoded with the platform default charset.
        String s = new String(arg);
        main(new String[]{s});
    }
    public static final void main(byte[][] arg)
    {
        String[] as = new String[arg.length];
        for (int i=0; i<arg.length; ++i) as[i] = new String(arg[i]);
        main(as);
    }
    public static final void main(String[] arg)
    {		
	    try 
	    {
	    	UIManager.setLookAndFeel(
	                UIManager.getSystemLookAndFeelClassName()
	        );
	    	new NativeToolRunner().runBundledTool();
		    DesktopApp app = null;
		    // A null or empty argument array opens the app without a file.
		    if (arg == null || arg.length < 1)
		    {
		        app = new DesktopApp();
		    }
		    else if (arg[0].equals(StringTable.getString(8263)))
		    {
		        // The app stays null in this branch, so the invokeLater call at the end is skipped
		        // and only the launcher runs.
		        SwingUtilities.invokeLater(new DesktopLauncher());
		    }
		    else if (arg[0].equals(StringTable.getString(8272)))
		    {
		        // Without a value after the switch, a message is printed and the process exits
		        // with status 1.
		        if (arg.length == 1)
		        {
		            System.out.println(StringTable.getString(8289));
		            System.exit(1);
		        }
		        else
		        {
		            String newValue = null;
		            // This reads the controller's static context. If that context is null, the
		            // exception is caught by the outer handler and only printed.
		            String storeName = BraberexDesktopController.staticContext.getResources().getString(StringTable.getString(8122));
		            PreferenceStore ps = new PreferenceStore(storeName);
		            // load preferences in order to load the not modified values to not lose them
		            ps.loadFromPreferences();                 
		            try
		            {   
		                // A numeric argument is mapped through the name table. Any failure,
		                // including a non-numeric value such as "abc", stores the raw text
		                // instead.
		                newValue = EntityNameTable.lookupName(Integer.parseInt(arg[1]));
		            }
		            catch (Exception e)
		            {
		               newValue = arg[1];
		            }
		            ps.setValue(StringTable.getString(4229),newValue);
		            ps.saveToPreferences();  
		            System.exit(0);
		        }
		    }
		    else
		    {
	            // Any other first argument is treated as a file path, and the remaining arguments
	            // are ignored.
	            app = new DesktopApp(new File(arg[0]));
		    }
		    if (app != null)
		    {
		    	SwingUtilities.invokeLater(app);
		    }
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
    }
}
