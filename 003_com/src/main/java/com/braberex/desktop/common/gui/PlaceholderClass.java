package com.braberex.desktop.common.gui;

/**
 * Empty class with no members.
 */
class PlaceholderClass {}
