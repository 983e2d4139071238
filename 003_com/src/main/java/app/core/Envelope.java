package app.core;

import app.strings.StringTable;

/**
 * The class Envelope defines a generalized event, carrying a payload object,
 * a category, a short name, a highlighting flag and an optional failure.
 *
 * @see 	AppListener
 * @see 	Category
 */
public class Envelope {

    /*
     * Which label belongs to which of the four names cannot be read from these sources: the names
     * are given in declaration order.
     */

    /**
     * Predefined event category, labelled by string table entry 396.
     */
    public static final Category LABEL_WARNING =
		new Category (StringTable.getString (396));

   
    /**
     * Predefined event category, labelled by string table entry 408.
     */
    public static final Category LABEL_INFO =
		new Category (StringTable.getString (408));

   
    /**
     * Predefined event category, labelled by string table entry 414.
     */
    public static final Category LABEL_CRITICAL =
		new Category (StringTable.getString (414));

   
    /**
     * Predefined event category, labelled by string table entry 422.
     */
    public static final Category LABEL_DEBUG =
		new Category (StringTable.getString (422));


	/**
	 * The object submitted at construction, never null.
	 *
	 * @see	Envelope#getPayload()
	 */
	private final Object payload;


	/**
	 * The event category, never null.
	 *
	 * @see	Envelope#getCategory()
	 */
	private final Category category;


	/**
	 * A short keyword string, which is used to describe the event.
	 *
	 * @see	Envelope#getName()
	 */
	private final String name;


	/**
	 * Flag requesting a highlighting while the envelope is processed.
	 *
	 * @see	Envelope#isFlagged()
	 */
	private final boolean flagged;


	/**
	 * In case of an exception a throwable can be attached, which
	 * indicates the failure, which initiated this event. The default
	 * value of this variable will be "null".
	 *
	 * @see	Envelope#getFailure()
	 * @see	Envelope#setFailure(Throwable)
	 */
	private Throwable failure;


	/**
	 * Creates a new, not flagged envelope.
	 * None of the parameters may be null, or a NullPointerException
	 * will be thrown here.
	 *
	 * @throws	NullPointerException
	 * @see		Envelope#getPayload()
	 * @see		Envelope#getCategory()
	 * @see		Envelope#getName()
	 */
	public Envelope (Object payload, Category category, String name) {
		// Delegates with flagged set to false, so the null checks of the four-argument constructor
		// apply here as well.
		this (payload, category, name, false);
	}


	/**
	 * Creates a new envelope.
	 * None of the object parameters may be null, or a NullPointerException
	 * will be thrown here. All parameters are stored unmodified.
	 *
	 * @throws	NullPointerException
	 * @see		Envelope#getPayload()
	 * @see		Envelope#getCategory()
	 * @see		Envelope#getName()
	 * @see		Envelope#isFlagged()
	 */
	public Envelope (Object payload, Category category, String name, boolean flagged) {
		// The check runs before any field is assigned, so a rejected call never leaves a partly
		// filled envelope; the flag is a primitive and needs no check.
		if (payload == null || category == null || name == null)
			throw new NullPointerException();

		// After the check payload, category and name are final and never null, so the getters can
		// be used without null tests.
		this .payload  = payload;
		this .name     = name;
		this .category = category;
		this .flagged  = flagged;
	}


	/**
	 * Returns the payload object submitted at the constructor call.
	 *
	 * @return	payload object submitted at constructor call.
	 */
	public final Object getPayload() {
		return this .payload;
	}


	/**
	 * Returns the category submitted at the constructor call.
	 *
	 * @return	event category submitted at constructor call.
	 */
	public final Category getCategory() {
		return this .category;
	}


	/**
	 * Returns the short name submitted at the constructor call.
	 *
	 * @return	short name describing the event
	 */
	public final String getName() {
		return this .name;
	}


	/**
	 * Returns the highlighting flag submitted at the constructor call.
	 *
	 * @see		Envelope#getName()
	 */
	public final boolean isFlagged() {
		return this .flagged;
	}


	/**
	 * Attaches the throwable which initiated this event.
	 *
	 * @see	Envelope#getFailure()
	 */
	public final void setFailure (Throwable t) {
		// Unlike the other fields this one stays mutable; null is accepted and clears an earlier
		// failure, and each call replaces the previous value.
		this .failure = t;
	}


	/**
	 * Returns the attached throwable, or null if none was set.
	 *
	 * @see	Envelope#setFailure(Throwable)
	 */
	public final Throwable getFailure() {
		// Null both before any setFailure call and after setFailure(null).
		return this .failure;
	}

}
