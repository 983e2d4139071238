package com.braberex.desktop.common.gui;

/**
 * Marker type for the package-private constructor of AppletContextImpl.
 */
class ContextAccess {}
