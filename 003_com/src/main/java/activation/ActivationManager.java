package activation;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.MessageReporter;
import license.LicenseKeyDecoder;

import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;

/**
 * Activation manager.<br>
 * 
 * Use it to check activation status and to try to activate or touch expiration date.
 */
public class ActivationManager {
	/**
	 * Both values are parsed once, at class load. A table string that is not a decimal integer
	 * fails class initialisation.
	 */
	private static final BigInteger trialModulus = new BigInteger(StringTable.getString(6475));

	private static final BigInteger trialExponent = new BigInteger(StringTable.getString(6514));

	/**
	 * Pending message.
	 */
	private String pendingMessage;

	/**
	 * Key.
	 */
	private String key;

	/**
	 * Decoder.
	 */
	private LicenseKeyDecoder decoder = new LicenseKeyDecoder();

	/**
	 * System prefs.
	 */
	private Preferences systemPrefs;

	/**
	 * User prefs.
	 */
	private Preferences userPrefs;

	/**
	 * Licensed.
	 */
	private boolean licensed = false;

	/**
	 * Application.
	 */
	private MessageReporter application;

	/**
	 * Expiry.
	 */
	private long expiry;

	/**
	 * Expiry date.
	 */
	private Date expiryDate;

	/**
	 * Stored key.
	 */
	private String storedKey;

	/**
	 * Stored expiry.
	 */
	private long storedExpiry;

	/**
	 * Closed.
	 */
	private boolean closed;

	/**
	 * Constructor.
	 * 
	 * @param application Application.
	 */
	public ActivationManager(MessageReporter application) {
		this.application = application;
		loadPreferences();
		closed = false;
	}

	/**
	 * Load preferences.
	 * 
	 * Loads preferences so we know which preferences bundle to use later.
	 */
	private void loadPreferences() {
		String packageName = application.getFallbackString(StringTable.getString(6433));
		systemPrefs = Preferences.systemRoot().node(packageName);
		userPrefs = Preferences.userRoot().node(packageName);
		// setKey takes the exponent first, so trialModulus becomes the decoder's exponent and
		// trialExponent its modulus. This must run before needsActivation, because decoding needs
		// a key.
		decoder.setKey(trialModulus, trialExponent);
		// Check expiration of system preferences
		licensed = needsActivation(systemPrefs);
		// And user preferences
		if (licensed) {
			// The user node is read only when the system node still needs activation. Each call
			// overwrites key and expiry, so the last node read wins.
			licensed = needsActivation(userPrefs);
		}
	}

	/**
	 * Checks if we need to show the activation dialog.
	 * 
	 * @param prefs Preferences from which extract previous activation.
	 * @return True if activation is still needed.
	 */
	public final boolean needsActivation(Preferences prefs) {
		// Sets key, expiry and their stored copies from the node, then decodes the key. An Error
		// from decoding counts as needing activation. A malformed key or expiry throws out of this
		// method.
		try {
			key = prefs.get(StringTable.getString(5794), "");
			// Store key for future server checking.
			storedKey = key;
			expiry = Long.parseLong(prefs.get(StringTable.getString(5805), StringTable.getString(6472)));
			// Store expiry for future server checking.
			storedExpiry = expiry;
			if (key.equals("")) {
				// No key. Needs activation.
				return true;
			}
			// Is the license still valid?
			decoder.decode(getLicenseKey());
			// An expiry of 0 or any negative value other than -1 never expires. A past timestamp
			// or -1 needs activation.
			if ((expiry <= 0 || System.currentTimeMillis() <= expiry) && expiry != -1) {
				return false;
			}
			return true;
		} catch (Error e) {
			return true;
		}
	}

	/**
	 * Is activated.
	 * 
	 * @return Validation.
	 */
	public final boolean isActivated() {
		// checkTrialPeriod and checkLicenseFormat set pendingMessage when they fail, and && stops
		// at the first failure, so only that failure's message is kept.
		return checkTrialPeriod() && isCallAvailable()
				&& checkLicenseFormat() && checkServiceAvailable();
	}

	/**
	 * Submit key.
	 * 
	 * @param candidate Candidate key.
	 */
	public final void submitKey(String candidate) {
		// The key stays set even if decoding then throws.
		setLicenseKey(candidate);
		decoder.decode(candidate);
	}

	/**
	 * Check trial period.
	 * 
	 * @return Tirial period.
	 */
	public final boolean checkTrialPeriod() {
		// A zero middle part passes unconditionally. Otherwise the limit is a fixed base time plus
		// that many days. For example, 30 adds 2,592,000,000 ms.
		if (decoder.getMidPart() == 0) {
			return true;
		}
		Calendar expDate = Calendar.getInstance();
		expDate.setTimeInMillis(Long.parseLong(StringTable.getString(6146)));
		expDate.setTimeInMillis(expDate.getTimeInMillis() + decoder.getMidPart() * 1000L * 60 * 60 * 24);
		if (expDate.getTimeInMillis() > System.currentTimeMillis()) {
			return true;
		} else {
			pendingMessage = application
					.formatMessage(StringTable.getString(6414));
			return false;
		}
	}

	/**
	 * Check service availabel.
	 * 
	 * @return True.
	 */
	public final boolean checkServiceAvailable() {
		return true;
	}

	/**
	 * Check license format.
	 * 
	 * @return License format.
	 */
	public final boolean checkLicenseFormat() {
		// Only an upper part of exactly 1 passes.
		if (decoder.getUpperLong() == 1) {
			return true;
		} else {
			pendingMessage = application
					.formatMessage(StringTable.getString(5908));
			return false;
		}
	}

	/**
	 * Check whether the call is availabel.
	 * 
	 * @return True if the call is availabel.
	 */
	public final boolean isCallAvailable() {
		return true;
	}

	/**
	 * if it's licensed.
	 * 
	 * @return Licensed.
	 */
	public final boolean isLicensed() {
		return licensed;
	}

	/**
	 * Save license.
	 */
	public final void saveLicense() {
		// The system node is tried first. On failure, the same two values go to the user node,
		// which is not flushed here.
		try {
			systemPrefs.put(StringTable.getString(5794), getLicenseKey());
			systemPrefs.put(StringTable.getString(5805), String.valueOf(expiry));
			systemPrefs.flush();
		} catch (BackingStoreException s) {
			System.out.println(StringTable.getString(5819));
			userPrefs.put(StringTable.getString(5794), getLicenseKey());
			userPrefs.put(StringTable.getString(5805), String.valueOf(expiry));
		} catch (Exception s2) {
			System.out.println(StringTable.getString(5837));
			userPrefs.put(StringTable.getString(5794), getLicenseKey());
			userPrefs.put(StringTable.getString(5805), String.valueOf(expiry));
		}
	}

	/**
	 * Application.
	 * 
	 * @return Application.
	 */
	public final MessageReporter getApplication() {
		return application;
	}

	/**
	 * Pending message.
	 * 
	 * @return Pending message.
	 */
	public final String takePendingMessage() {
		// Reading clears the message to empty. Before any check has failed it is null.
		String msg = pendingMessage;
		pendingMessage = "";
		return msg;
	}

	/**
	 * Has no days left?
	 * 
	 * @return Has't days left.
	 */
	public final boolean hasNoDaysLeft() {
		// This is the same zero test that makes checkTrialPeriod pass without a date check.
		return decoder.getMidPart() == 0;
	}

	/**
	 * Get days remaining: the difference between the expire date and the
	 * current date.
	 * 
	 * @return Days remaining.
	 */
	public final int getDaysRemaining() {
		Calendar expDate = Calendar.getInstance();
		expDate.setTimeInMillis(Long.parseLong(StringTable.getString(6146)));
		expDate.setTimeInMillis(expDate.getTimeInMillis() + decoder.getMidPart() * 1000L * 60 * 60 * 24);
		// Integer division truncates toward zero, so 36 hours left gives 1, and a limit passed
		// less than a day ago still gives 0.
		return (int) ((expDate.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Fetch remote expiry. Call a web service that checks the expiry of a given
	 * key.
	 */
	public final void fetchRemoteExpiry() {
		// Any failure, including a null or non-Long result, sets expiry to -2. ValidationTask and
		// onValidationFinished treat that value as a failed call.
		try {
			URL endpoint = new URL(StringTable.getString(5931));
			QName serviceName = new QName(StringTable.getString(5997), StringTable.getString(6041));
			ServiceFactory serviceFactory = (ServiceFactory) ServiceFactory.newInstance();
			Service service = (Service) serviceFactory.createService(endpoint, serviceName);
			Call call = (Call) (service.createCall());
			QName portName = new QName(StringTable.getString(5997), StringTable.getString(6068));
			call.setPortTypeName(portName);
			QName operationName = new QName(StringTable.getString(5997), StringTable.getString(6088));
			call.setOperationName(operationName);
			call.setTransport(new org.apache.axis.transport.http.HTTPTransport(StringTable.getString(5931), StringTable.getString(4512)));
			call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_LONG);
			QName innerType = new QName(StringTable.getString(5997), StringTable.getString(4917));
			call.addParameter(innerType,
					org.apache.axis.encoding.XMLType.XSD_ANYTYPE,
					javax.xml.rpc.ParameterMode.IN);
			// Send key parameter to service. It returns license expiry date.
			expiry = (Long) call.invoke(new Object[] { key });
			// Only positive results update expiryDate, so zero or negative results keep the
			// previous date.
			if (expiry > 0) {
				expiryDate = new Date(expiry);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			expiry = -2;
		}
	}

	/**
	 * Expiry.
	 * 
	 * @return Expiry.
	 */
	public final long getExpiry() {
		return expiry;
	}

	/**
	 * Key.
	 * 
	 * @return Key.
	 */
	public final String getLicenseKey() {
		return key;
	}

	/**
	 * Set key.
	 * 
	 * @param key Key.
	 */
	public final void setLicenseKey(String key) {
		this.key = key;
	}

	/**
	 * Stored expiry.
	 * 
	 * @return Stored expiry.
	 */
	public final long getStoredExpiry() {
		return storedExpiry;
	}

	/**
	 * Stored key.
	 * 
	 * @return Stored key.
	 */
	public final String getStoredKey() {
		return storedKey;
	}

	/**
	 * is Closed?
	 * 
	 * @return closed.
	 */
	public final boolean isClosed() {
		return closed;
	}

	/**
	 * Set closed.
	 * 
	 * @param closed Closed.
	 */
	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * Exits this program
	 */
	public final void exit() {
		System.exit(0);
	}
}
