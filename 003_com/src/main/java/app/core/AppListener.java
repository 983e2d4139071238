package app.core;

import java.util.EventListener;

/**
 * Common marker interface for the listeners of this package.
 *
 * @see Envelope
 */
public interface AppListener extends EventListener { }
