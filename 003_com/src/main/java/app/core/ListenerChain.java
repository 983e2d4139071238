package app.core;

import java.awt.AWTEventMulticaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  * Enhances the AWT class AWTEventMulticaster to chain property change
  * and change listeners.
  *
  * @see		AWTEventMulticaster
  */
public class ListenerChain extends AWTEventMulticaster
                           implements PropertyChangeListener, AppListener, ChangeListener {

    /**
      * Links two listeners. They are stored in the superclass attributes a and b.
      *
      * @param		a               the first listener to be notified
      * @param		b               the second listener to be notified
      */
    protected ListenerChain (EventListener a, EventListener b) {
        super (a, b);
    }


    /**
      * Combines two listeners; if one of them is null, the other one is
      * returned unchanged.
      *
      * @param		a               the first listener
      * @param		b               the second listener
      * @return                      the combined listener
      */
    protected static final EventListener addInternal (EventListener a, EventListener b) {
        // Null stands for an empty chain, so adding to or with null never creates a node; a chain
        // of n listeners is built from n-1 nested nodes.
        return
            (a == null) ? b :
            (b == null) ? a : new ListenerChain (a, b);
    }


    /**
      * Removes a listener from this chain and returns the resulting
      * multicast listener.
      *
      * @see		AWTEventMulticaster
      */
    protected final EventListener remove (EventListener l) {
        // Identity, not equals, is compared; a direct match on one side drops this node and
        // returns the other side as it is.
        if (l == this .a)  return this .b;
        if (l == this .b)  return this .a;

        // The listener may be nested deeper, so removal is tried in both subtrees.
        EventListener a2 = removeInternal (this .a, l);
        EventListener b2 = removeInternal (this .b, l);
        // Neither subtree changed, so the listener was absent and this same node is returned.
        if (a2 == this .a && b2 == this .b)
            return this;

        // addInternal collapses the node when one side has become null, e.g. removing x from (x,
        // (y, z)) yields (y, z).
        return addInternal (a2, b2);
    }


    /**
      * Forwards the PropertyChangeEvent to both nested listeners.
      *
      * @param		evt             a forwarded property-change-event
      */
    public final void propertyChange (PropertyChangeEvent evt) {
        ((PropertyChangeListener) a) .propertyChange (evt);
        ((PropertyChangeListener) b) .propertyChange (evt);
    }


    /**
      * Forwards the ChangeEvent to both nested listeners.
      *
      * @param		evt             a forwarded change-event
      */
    public final void stateChanged (ChangeEvent evt) {
        ((ChangeListener) a) .stateChanged (evt);
        ((ChangeListener) b) .stateChanged (evt);
    }

}
