/*
 * Hosts an editor applet and the plotter panels it creates in a docking desktop, and keeps one
 * list of plotter dockables and one of open file items. The constructor builds the desktop, the
 * editor session and a layout controller, docks a fixed main dock for the applet, and registers
 * this panel as a plotter frame listener. plotterCreated, plotterUpdated and plotterDeleted then
 * place, rename or close plotter docks, while a state listener drops closed docks and resyncs the
 * applet's panel list. The panel starts hidden, is shown when the first flagged item is added and
 * hides again when removeItem empties the item list. The docking layout can be saved and restored
 * as XML.
 */
package com.braberex.desktop.gui;

import app.core.ListenerChain;
import app.docking.DockLayoutController;
import app.reflect.ReflectiveInvoker;
import app.strings.StringTable;

import com.vlsolutions.swing.docking.DockGroup;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.DockingUtilities;
import com.vlsolutions.swing.docking.TabbedDockableContainer;
import com.vlsolutions.swing.docking.event.DockableStateChangeEvent;
import com.vlsolutions.swing.docking.event.DockableStateChangeListener;
import com.vlsolutions.swing.docking.ui.DockingUISettings;
import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.DocumentManager;
import com.braberex.desktop.common.gui.EditorSession;
import com.braberex.desktop.common.gui.MessageReporter;

import settings.TypedFile;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * a panel with the editor and its plotters docked in it
 */
public class DockApplets extends JPanel implements PropertyChangeListener
{
	private final AppContext appletContainer;
	private final MessageReporter reporter;
	private final DocumentManager fileManager;
	/**
	 * Open file items in list order; insertItem keeps out duplicates and items without flags.
	 */
	private final Vector items = new Vector();
	/**
	 * The plotter dock the next new plotter is split against; cleared by the state listener when
	 * it closes and by removeItem.
	 */
	private Dockable activeDockable;
	/**
	 * Dock holding the editor applet; it cannot be closed, floated or auto-hidden, and this class
	 * does not put it in dockables.
	 */
	private Dockable mainDock;
	/**
	 * Plotter docks in creation order; closeDockables and removeItem swap in a fresh Vector.
	 */
	private Vector dockables;
	private AutoHideDesktop desktop;
	/**
	 * Result of addPlotterFrameListener; setActiveItem and insertItem retry the registration while
	 * it is false.
	 */
	private boolean registered;
	private EditorSession appletPanel;
	private DockGroup mainGroup;
	private DockGroup sideGroup;
	private PropertyChangeSupport changes;
	private DockableStateChangeListener stateListener;
	private ActionListener closeListeners;

	/**
	 * creates the docking panel.
	 * 
	 * @param context the applet container.
	 */
	public DockApplets(AppContext context)
	{
		changes = new PropertyChangeSupport(this);
		// On a close, the dock is taken off the list, unregistered, cleared as active if it was
		// active, and the applet is resynced. The cast expects every dockable closed on this
		// desktop to be a DockPanel.
		stateListener = new DockableStateChangeListener()
		{

			public void dockableStateChanged(DockableStateChangeEvent event)
			{
				DockableState state = event.getNewState();
				if (state.isClosed())
				{
					DockPanel dockpanel = (DockPanel)state.getDockable();
					if (DockApplets.getDockableVector(DockApplets.this).contains(dockpanel))
						DockApplets.getDockableVector(DockApplets.this).remove(dockpanel);
					DockApplets.getDockingDesktop(DockApplets.this).unregisterDockable(dockpanel);
					if (dockpanel.equals(DockApplets.getActiveDockable(DockApplets.this)))
						DockApplets.setActiveDockable(DockApplets.this, null);
					syncrhonizePlottersAfterClosed();
				}
			}

		};
		closeListeners = null;
		dockables = new Vector();
		appletContainer = context;
		desktop = new AutoHideDesktop();
		activeDockable = null;
		reporter = new MessageReporter(this, context);
		appletPanel = new EditorSession(context);
		fileManager = new DockLayoutController(context, appletPanel, this);
		desktop.addDockableStateChangeListener(stateListener);
		registered = appletPanel.addPlotterFrameListener(this);
		mainGroup = new DockGroup(StringTable.getString(2368));
		sideGroup = new DockGroup(StringTable.getString(2374));
		setLayout(new BorderLayout());
		add(desktop, StringTable.getString(1198));
		// Stays hidden until insertItem adds the first item.
		setVisible(false);
		installUi();
		setupMainDock();
	}

	/**
	 * The same table string serves as the main dock's name and key; removeItem relies on that name
	 * to spare this dock when it unregisters the rest.
	 */
	private void setupMainDock()
	{
		mainDock = new DockPanel(appletPanel.getAppletWrapper(), reporter);
		mainDock.getDockKey().setDockGroup(mainGroup);
		mainDock.getDockKey().setName(StringTable.getString(1836));
		mainDock.getDockKey().setKey(StringTable.getString(1836));
		mainDock.getDockKey().setCloseEnabled(false);
		mainDock.getDockKey().setFloatEnabled(false);
		mainDock.getDockKey().setAutoHideEnabled(false);
		mainDock.getDockKey().setIcon(reporter.loadIcon(StringTable.getString(2383)));
		desktop.addDockable(mainDock);
	}

	/**
	 * Returns the active dock if docked, else the first docked one in list order, or null when no
	 * listed dock is docked.
	 */
	private Dockable findOpenDockable()
	{
		// A docked dockable counts as open throughout this class.
		if (activeDockable != null && activeDockable.getDockKey().getLocation() == DockableState.Location.DOCKED)
			return activeDockable;
		for (int i = 0; i < dockables.size(); i++)
		{
			Dockable dockable = (Dockable)dockables.get(i);
			if (dockable.getDockKey().getLocation() == DockableState.Location.DOCKED)
				return dockable;
		}

		return null;
	}

	/**
	 * Counts only listed plotter docks, so the main dock is never part of the total.
	 */
	private int countOpenDockables()
	{
		int i = 0;
		for (int j = 0; j < dockables.size(); j++)
			if (((Dockable)dockables.get(j)).getDockKey().getLocation() == DockableState.Location.DOCKED)
				i++;

		return i;
	}

	/**
	 * With no docked plotter, the new dock is split to the right of the main dock at a third of
	 * the width; otherwise it goes above the active plotter at a third of the height. Either way
	 * it becomes active and is appended to the list.
	 */
	public final void plotterCreated(Panel panel)
	{
		DockPanel dockpanel = new DockPanel(panel, reporter);
		dockpanel.getDockKey().setTabName(panel.toString());
		dockpanel.getDockKey().setName(panel.toString());
		activeDockable = findOpenDockable();
		// findOpenDockable gives null only when no listed dock is docked, so this branch handles
		// the first visible plotter.
		if (activeDockable == null && countOpenDockables() == 0)
		{
			// The main dock is restored first so there is a docked target to split.
			if (mainDock.getDockKey().getLocation() != DockableState.Location.DOCKED)
				desktop.restore(mainDock);
			try
			{
				// The applet's integer array is read before the split and passed back afterwards,
				// so the layout change does not lose it. The split is made even when the read
				// fails, as the panel is tracked below either way.
				int[] sliderPositions = null;
				try
				{
					sliderPositions = (int[])ReflectiveInvoker.invokeNoArgs(appletPanel.getAppletWrapper().getApplet(), StringTable.getString(
							2350));
				}
				finally
				{
					desktop.split(mainDock, dockpanel, DockingConstants.SPLIT_RIGHT);
					desktop.setDockableWidth(dockpanel, 0.33f);
					((DockPanel)mainDock).requestFocus();
				}
				ReflectiveInvoker.invokeWithTypes(appletPanel.getAppletWrapper().getApplet(), StringTable.getString(
						2359), new Class[]{
					sliderPositions.getClass()
				}, new Object[]{
					sliderPositions
				});
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		} else
		{
			if (activeDockable == null)
				activeDockable = (Dockable)dockables.get(0);
			// With two or more docked plotters, the active one is first moved into a tab beside
			// another docked plotter, and the new dock is then split above it.
			if (countOpenDockables() > 1)
			{
				Dockable dockable = (Dockable)dockables.get(0);
				// Finds the first docked plotter that is not the active one. Example: list [A
				// active, B docked] gives A at i=0, then B at i=1, where the condition fails and
				// the walk stops on B.
				for (int i = 0; (dockable.equals(activeDockable) || dockable.getDockKey().getLocation() != DockableState.Location.DOCKED) && i < dockables.size(); i++)
					dockable = (Dockable)dockables.get(i);

				// createTab puts the active dock at tab index 0 in the chosen dock's container and
				// selects it.
				desktop.remove(activeDockable);
				desktop.createTab(dockable, activeDockable, 0, true);
			}
			desktop.split(activeDockable, dockpanel, DockingConstants.SPLIT_TOP);
			desktop.setDockableHeight(dockpanel, 0.33f);
		}
		// The new dock becomes the split target for the next plotter.
		activeDockable = dockpanel;
		dockables.addElement(dockpanel);
	}

	/**
	 * The component must be a DockPanel. Its name and tab name come from the content's text, and
	 * the icon is chosen by whether the content class name ends with a table suffix.
	 */
	public final void plotterUpdated(Component component)
	{
		DockPanel dockpanel = (DockPanel)component;
		Component content = dockpanel.getContent();
		dockpanel.getDockKey().setTabName(content.toString());
		dockpanel.getDockKey().setName(content.toString());
		if (content.getClass().getName().endsWith(StringTable.getString(1700)))
			dockpanel.getDockKey().setIcon(reporter.loadIcon(StringTable.getString(1709)));
		else
			dockpanel.getDockKey().setIcon(reporter.loadIcon(StringTable.getString(1722)));
		// An auto-hidden dock gets its button highlighted; a tabbed dock is brought to the front
		// of its tabs.
		if (dockpanel.getDockKey().getLocation() == DockableState.Location.HIDDEN)
			desktop.highlightButton(dockpanel);
		TabbedDockableContainer tabs = DockingUtilities.findTabbedDockableContainer(dockpanel);
		if (tabs != null)
			tabs.setSelectedDockable(dockpanel);
	}

	public final void plotterDeleted(Component component)
	{
		// Only the name and a non-closed state are compared; the index steps back after each
		// removal so the element that shifts down is still checked.
		System.out.println(StringTable.getString(2296) + dockables.size());
		System.out.println(StringTable.getString(2316) + component.toString());
		for (int i = 0; i < dockables.size(); i++)
		{
			DockPanel dockpanel = (DockPanel)dockables.get(i);
			if (dockpanel.getDockKey().getName().equals(component.toString()) && dockpanel.getDockKey().getLocation() != DockableState.Location.CLOSED)
			{
				// Taken off the list before closing, so when the state listener fires, its
				// contains check finds nothing left to remove.
				dockables.remove(dockpanel);
				desktop.close(dockpanel);
				i--;
			}
		}

		System.out.println(StringTable.getString(2334) + dockables.size());
	}

	/**
	 * gives the current docking environment as xml description
	 */
	public final String getDockXML()
			throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		desktop.writeXML(out);
		String xml = out.toString(StringTable.getString(2268));
		// The leading cut is by the length of a table string only; the text itself is not checked.
		return xml.substring(StringTable.getString(2274).length());
	}

	/**
	 * Loads an XML definition for docking state
	 */
	public final void setDockXML(String xml)
			throws ParserConfigurationException, IOException, SAXException
	{
		// Encoded with the same named charset getDockXML decodes with, so non-ASCII content
		// round-trips.
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StringTable.getString(2268)));
		desktop.readXML(in);
	}

	public final EditorSession getAppletPanel()
	{
		return appletPanel;
	}

	public final DocumentManager getFileManager()
	{
		return fileManager;
	}

	public final PropertyChangeSupport getPropertyChangeSupport()
	{
		return changes;
	}

	public final void refreshStateItems()
	{
		for (int i = 0; i < items.size(); i++)
			refreshItem(i);

	}

	private void refreshItem(int i)
	{
		if (i < 0)
			return;
		TypedFile item = (TypedFile)items.get(i);
	}

	/**
	 * sets the active item and notifies the property change listeners
	 */
	public final void setActiveItem(TypedFile item)
	{
		if (!registered)
			registered = appletPanel.addPlotterFrameListener(this);
		// Only flagged items become current, and the item is added to the open list only if the
		// manager then reports a current file.
		if (item != null && item.hasFlags())
		{
			fileManager.setCurrentFile(item);
			if (fileManager.getCurrentFile() != null)
				addItem(item);
		}
		// With null as the old value, PropertyChangeSupport fires on every call, even for an
		// unchanged or null item.
		changes.firePropertyChange(StringTable.getString(1882), null, item);
	}

	public final TypedFile getActiveItem()
	{
		return fileManager.getCurrentFile();
	}

	/**
	 * adds a file to the list of open items
	 */
	public final void addItem(TypedFile item)
	{
		insertItem(item, items.size());
	}

	/**
	 * Inserts at index i unless the item lacks flags or is already listed; a real insert shows
	 * this panel and the desktop.
	 */
	private void insertItem(TypedFile item, int i)
	{
		if (!registered)
			registered = appletPanel.addPlotterFrameListener(this);
		if (!item.hasFlags())
			return;
		if (!items.contains(item))
		{
			items.add(i, item);
			setVisible(true);
			desktop.setVisible(true);
		}
	}

	public final boolean containsItem(TypedFile item)
	{
		return items.contains(item);
	}

	/**
	 * A dock whose content cannot be read is printed and skipped, so the result can be shorter
	 * than the list.
	 */
	private Vector collectContents()
	{
		Vector vector = new Vector();
		for (int i = 0; i < dockables.size(); i++)
			try
			{
				vector.addElement(((DockPanel)dockables.get(i)).getContent());
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}

		return vector;
	}

	/**
	 * Names are set from the content's text, which is what plotterDeleted matches against.
	 */
	private void refreshDockKeys()
	{
		for (int i = 0; i < dockables.size(); i++)
			try
			{
				Component component = ((DockPanel)dockables.get(i)).getContent();
				((DockPanel)dockables.get(i)).getDockKey().setKey(component.toString());
				((DockPanel)dockables.get(i)).getDockKey().setName(component.toString());
				((DockPanel)dockables.get(i)).getDockKey().setTabName(component.toString());
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}

	}

	/**
	 * Closed docks only leave the list here; they are not unregistered from the desktop. The index
	 * steps back so the element that shifts down is still checked.
	 */
	public final void pruneClosedDockables()
	{
		for (int i = 0; i < dockables.size(); i++)
			if (((Dockable)dockables.get(i)).getDockKey().getLocation() == DockableState.Location.CLOSED)
			{
				dockables.remove(i);
				i--;
			}

	}

	public final void closeDockables()
	{
		int i = 0;
		// Each dockable is taken off the list before it is unregistered, so the loop ends even for
		// one already closed, whose unregistering fires no state change; the index goes back to 0.
		for (; i < dockables.size(); i++)
		{
			desktop.unregisterDockable((Dockable)dockables.remove(i));
			i--;
		}

		dockables = new Vector();
	}

	/**
	 * Calls a no-argument applet method, named by a table string, through reflection; any failure
	 * is printed and ignored.
	 */
	public final void updatePlotterAttachment()
	{
		Applet applet = appletPanel.getAppletWrapper().getApplet();
		try
		{
			ReflectiveInvoker.invokeNoArgs(applet, StringTable.getString(1863));
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * For a listed item, every desktop dock except the one named like the main dock is
	 * unregistered and all applet plotters are cleared, whichever item they came from. The plotter
	 * list and active dock are reset, and the panel hides when no items remain.
	 */
	public final void removeItem(TypedFile item)
	{
		int i = items.indexOf(item);
		if (i >= 0)
		{
			removeAt(i);
			DockableState[] states = desktop.getDockables();
			for (int j = 0; j < states.length; j++)
			{
				Dockable dockable = states[j].getDockable();
				if (!dockable.getDockKey().getName().equals(StringTable.getString(1836)))
					desktop.unregisterDockable(dockable);
			}

			appletPanel.clearAllPlotters();
			dockables = new Vector();
			activeDockable = null;
			setVisible(!items.isEmpty());
		}
	}

	private void removeAt(int i)
	{
		items.remove(i);
	}

	/**
	 * Example: items [a, b, c] with b replaced by x give [a, x, c]. If x lacks flags or is already
	 * listed, b is still removed and nothing takes its place.
	 */
	public final void replaceItem(TypedFile item, TypedFile replacement)
	{
		int i = items.indexOf(item);
		if (i >= 0)
		{
			removeAt(i);
			insertItem(replacement, i);
		}
	}

	public final int getOpenItemsCount()
	{
		return items.size();
	}

	public final TypedFile[] getOpenItems()
	{
		TypedFile[] files = new TypedFile[items.size()];
		items.toArray(files);
		return files;
	}

	public final void addCloseActionListener(ActionListener listener)
	{
		closeListeners = ListenerChain.add(closeListeners, listener);
	}

	public final void removeCloseActionListener(ActionListener listener)
	{
		closeListeners = ListenerChain.remove(closeListeners, listener);
	}

	public final DockingDesktop getDesk()
	{
		return desktop;
	}

	public final void setDesk(AutoHideDesktop newDesktop)
	{
		desktop = newDesktop;
	}

	public final Dockable[] getDockables()
	{
		Dockable[] result = new Dockable[dockables.size()];
		dockables.copyInto(result);
		return result;
	}

	public final void addDockable(Dockable dockable)
	{
		if (!dockables.contains(dockable))
			dockables.addElement(dockable);
	}

	/**
	 * Only the property named by a table string clears the desktop highlight; other properties are
	 * ignored.
	 */
	public final void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName().equals(StringTable.getString(1784)))
			desktop.resetHighlight();
	}

	/**
	 * synchronizes the plotter dockables with the applet
	 */
	public final void syncrhonizePlotters()
	{
		System.err.println(StringTable.getString(1758));
		updatePlotterAttachment();
		pruneClosedDockables();
		refreshDockKeys();
		Vector vector = collectContents();
		appletPanel.setLoadedPlotterPanels(vector);
	}

	/**
	 * No pruning here: the state listener has already taken the closed dock off the list before
	 * calling this.
	 */
	public final void syncrhonizePlottersAfterClosed()
	{
		syncrhonizePlottersAfterXMLChanged();
		Vector vector = collectContents();
		appletPanel.setLoadedPlotterPanels(vector);
	}

	/**
	 * synchronizes partially with the applet
	 */
	public final void syncrhonizePlottersAfterXMLChanged()
	{
		// Leaves the applet's loaded panel list unchanged.
		updatePlotterAttachment();
		refreshDockKeys();
	}

	/**
	 * Installs the docking library's UI defaults, then overrides one UIManager entry named by
	 * table strings.
	 */
	private void installUi()
	{
		DockingUISettings.getInstance().installUI();
		UIManager.put(StringTable.getString(2405), StringTable.getString(2438));
	}

	/**
	 * These static accessors are how the state listener reads and changes this panel's fields.
	 */
	static final Vector getDockableVector(DockApplets panel)
	{
		return panel.dockables;
	}

	static final AutoHideDesktop getDockingDesktop(DockApplets panel)
	{
		return panel.desktop;
	}

	static final Dockable getActiveDockable(DockApplets panel)
	{
		return panel.activeDockable;
	}

	static final Dockable setActiveDockable(DockApplets panel, Dockable dockable)
	{
		panel.activeDockable = dockable;
		return dockable;
	}
}
