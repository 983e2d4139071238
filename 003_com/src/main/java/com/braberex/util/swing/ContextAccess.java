package com.braberex.util.swing;

// Marker type for the package-private constructor of WrapperAppletContext.
class ContextAccess {
}
