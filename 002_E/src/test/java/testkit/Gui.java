package testkit;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Uses the parts' dialogs as a user does: through their buttons, scrollbars, choices and choosers. */
public final class Gui {

    /** Presses the button with this label in the container. */
    public static void click(Container container, String label) {
        Button button = find(container, Button.class, label);
        // dispatchEvent delivers the event on this thread, so the button's listeners have run when
        // click returns.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }

    /** Moves the scrollbar to the value. */
    public static void slide(Scrollbar bar, int value) {
        // The value is set first, because setValue alone fires no event and listeners read it back
        // through getValue.
        bar.setValue(value);
        bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
    }

    /** Chooses the item at the index. */
    public static void choose(Choice choice, int index) {
        // Selected first, so listeners that read the selection see this index.
        choice.select(index);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
    }

    /**
     * Calls show, which opens a modal file chooser; once the chooser shows, hands it to answer on
     * the event thread (cancelling it if answer leaves it open), and returns what show returned.
     */
    public static <T> T answer(Callable<T> show, Consumer<JFileChooser> answer) throws Exception {
        // An array, so the lambda below can hand a failure back to this thread.
        Throwable[] failure = new Throwable[1];
        Thread answerer = new Thread(() -> {
            try {
                JFileChooser chooser = showingChooser();
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        answer.accept(chooser);
                    } finally {
                        // Cancelling a chooser still open lets the modal show return; otherwise
                        // show.call below would keep waiting.
                        if (chooser.isShowing()) chooser.cancelSelection();
                    }
                });
            } catch (InvocationTargetException e) {
                // invokeAndWait wraps what the answer throws; its cause is the answer's own
                // failure.
                failure[0] = e.getCause();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        answerer.setDaemon(true);
        answerer.start();
        // Blocks while the modal chooser is up, so the answerer has to be started first.
        T result = show.call();
        answerer.join();
        // Errors such as a failed assertion are rethrown as they are; anything else becomes an
        // AssertionError.
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
        return result;
    }

    private static JFileChooser showingChooser() throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) {
                    JFileChooser chooser = find(((JDialog) w).getContentPane(), JFileChooser.class, null);
                    if (chooser != null) return chooser;
                }
            Thread.sleep(50);
        }
    }

    /** The first component of the type in the container's tree with this label or text (any, for null). */
    public static <C extends Component> C find(Container container, Class<C> type, String text) {
        for (Component c : container.getComponents()) {
            // A component is matched before its children, so the first match in depth-first order
            // wins.
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) return type.cast(c);
            if (c instanceof Container) {
                C found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String textOf(Component c) {
        if (c instanceof Button) return ((Button) c).getLabel();
        if (c instanceof javax.swing.AbstractButton) return ((javax.swing.AbstractButton) c).getText();
        return null;
    }
}
