/*
 * Checks calls by name with one argument or none: the argument is matched to a primitive or wider
 * parameter, null is handed on as it is, and results come back boxed.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Calls by name, as the desktop makes them on applets loaded at run time. */
public class ReflectiveInvokerTest {

	@Test
	public void anArgumentReachesAPrimitiveOrWiderParameterAndNullIsPassed() {
		// The Integer 1 reaches charAt(int), and the char comes back boxed as 'b'.
		assertEquals('b', ReflectiveInvoker.invokeWithArg("abc", "charAt", 1));
		List<Object> list = new ArrayList<Object>();
		// "x" reaches add(Object), a wider parameter, and add's true comes back.
		assertEquals(true, ReflectiveInvoker.invokeWithArg(list, "add", "x"));
		ReflectiveInvoker.invokeWithArg(list, "add", null);
		assertEquals(Arrays.asList("x", null), list);
		assertEquals(2, ReflectiveInvoker.invokeNoArgs(list, "size"));
	}

	@Test(expected = NoSuchMethodException.class)
	public void aMethodThatTakesNoSuchArgumentIsRefused() {
		// A String fits no charAt parameter, so no method is found and the call throws.
		ReflectiveInvoker.invokeWithArg("abc", "charAt", "one");
	}
}
