package app.core;

/**
 * An event category identified by a textual label.
 *
 * @see     Envelope#LABEL_WARNING
 * @see     Envelope#LABEL_INFO
 * @see     Envelope#LABEL_CRITICAL
 * @see     Envelope#LABEL_DEBUG
 */
public class Category {

    /**
     * The textual label identifying the category.
     *
     * @see		Category#getText()
     */
    private String text;


    /**
     * Creates a category with the given label.
     *
     * @see		Category#getText()
     */
    protected Category (String text) {
        // The label is stored as given, also null; a category compares by identity, as equals is
        // not overridden.
        this .text = text;
    }


    /**
     * Returns the label identifying the category.
     *
     * @see		Category#Category(String)
     */
    public final String getText() {
        return this .text;
    }


    /**
     * This toString method returns always the result of getText().
     *
     * @see		Category#getText()
     */
    public final String toString() {
        return getText();
    }
}
