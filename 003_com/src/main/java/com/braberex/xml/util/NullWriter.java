/*
 * A Writer that discards everything: write, flush and close all do nothing, and no method uses
 * target.
 */
package com.braberex.xml.util;

import java.io.Writer;

class NullWriter extends Writer {

	private final XmlSaxWriter target;
	
	NullWriter(final XmlSaxWriter target) {
		this.target = target;
	}
	
	@Override
	public final void write(char[] cbuf, int off, int len) {}

	@Override
	public final void flush() {}

	@Override
	public final void close() {}

}
