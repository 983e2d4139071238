package com.braberex.desktop.common.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Shields the program from the JFileChooser behavior when the default
 * look and feel is not set correctly. 
 */
public class FileChooserFactory {	
	/** Creates a new instance of <b>JFileChooser</b>.
	 * Shields the component from the default system Look and Feel behavior when
	 * this is not correctly detect. */
	public static final JFileChooser createFileChooser (File startDir) {
		JFileChooser ret;
		try {
			ret = new JFileChooser(startDir);
		}
		catch (Exception e) {
			System.err.println(e.getMessage());
			try {				
				LookAndFeel sys = UIManager.getLookAndFeel();
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());	
				ret = new JFileChooser(startDir);
				// Not reached if the retry throws, so the cross-platform look and feel stays set
				// before the Error is raised.
				UIManager.setLookAndFeel(sys);
			}
			catch (Exception ex) { throw new Error(ex);	}
		}
		return ret;
	}

	/** Creates a new instance of <b>JFileChooser</b>.
	 * Shields the component from the default system Look and Feel behavior when
	 * this is not correctly detect. */
	public static final JFileChooser createDefaultFileChooser () {
		JFileChooser ret;
		try {
			ret = new JFileChooser();
		}
		catch (Exception e) {
			System.err.println(e.getMessage());
			try {				
				LookAndFeel sys = UIManager.getLookAndFeel();
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());	
				ret = new JFileChooser();
				UIManager.setLookAndFeel(sys);
			}
			catch (Exception ex) { throw new Error(ex);	}
		}
		return ret;
	}
}
