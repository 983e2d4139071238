/*
 * Each test listener appends its name and the property name to one list, so a whole firing reads
 * as a single string such as [x:p, y:p], which shows both order and count; chains are built with
 * addInternal and cut with remove.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.junit.Test;

/** Chains of property change listeners: each is told once, and removal keeps the rest. */
public class ListenerChainTest {

	private final List<String> heard = new ArrayList<String>();

	private PropertyChangeListener listener(final String name) {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				heard.add(name + ":" + evt.getPropertyName());
			}
		};
	}

	private void fire(EventListener chain) {
		// Cleared first, so the list holds only the one event sent here; the cast holds because a
		// chain is itself a property change listener.
		heard.clear();
		((PropertyChangeListener) chain).propertyChange(new PropertyChangeEvent(this, "p", null, null));
	}

	@Test
	public void addingToNothingGivesTheListenerItself() {
		PropertyChangeListener x = listener("x");
		// Null on either side gives back the other listener itself, not a chain wrapping it.
		assertSame(x, ListenerChain.addInternal(null, x));
		assertSame(x, ListenerChain.addInternal(x, null));
	}

	@Test
	public void everyListenerHearsEachEventOnceInOrder() {
		EventListener chain = ListenerChain.addInternal(
				ListenerChain.addInternal(listener("x"), listener("y")), listener("z"));
		fire(chain);
		assertEquals("[x:p, y:p, z:p]", heard.toString());
	}

	@Test
	public void removingANestedListenerKeepsTheOthers() {
		PropertyChangeListener x = listener("x"), y = listener("y"), z = listener("z");
		// Nested the other way, x with (y, z), so removing z has to reach into the inner chain.
		ListenerChain chain = (ListenerChain) ListenerChain.addInternal(x, ListenerChain.addInternal(y, z));
		fire(chain.remove(z));
		assertEquals("[x:p, y:p]", heard.toString());
		// Removing x from the outer chain gives a result of the class that addInternal(y, z)
		// returns.
		assertSame(ListenerChain.addInternal(y, z).getClass(), chain.remove(x).getClass());
		// The same chain that lost z above still yields y and z here, so remove leaves the chain
		// it is called on unchanged.
		fire(chain.remove(x));
		assertEquals("[y:p, z:p]", heard.toString());
	}

	@Test
	public void removingAnAbsentListenerChangesNothing() {
		ListenerChain chain = (ListenerChain) ListenerChain.addInternal(listener("x"), listener("y"));
		// A listener never added gives back the very same chain, not a copy.
		assertSame(chain, chain.remove(listener("w")));
	}
}
