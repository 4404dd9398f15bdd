package com.melbevik.eem_server;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is used to model information about a CSQ.
 */
public class CSQInfo extends AbstractByteStreamable {
	private static final SplkLoggerEEM log = new SplkLoggerEEM(CSQInfo.class); 
	public static final String DEFAULT_REVIEW_TYPE = "default";

	private String csqId;
	private String responseAddress;
	private String autoResponseAddress;
	private String autoResponseTemplate;
	private String reviewType;
	private boolean autoSendIdleEmails;
	private Set<String> addresses;


	/**
	 * Constructor which has no parameters.
	 */
	public CSQInfo() {
		// All fields stay null until fromBytes fills them. The object stays modifiable until then.
		this.csqId = null;
		this.responseAddress = null;
		this.autoResponseAddress = null;
		this.autoResponseTemplate = null;
		this.reviewType = null;
		this.autoSendIdleEmails = false;
		this.addresses = null;
	}


	/**
	 * Constructor which has the CSQInfo parameters ands sets the member variables to the values of the same name.
	 * AutoResponseTemplate can be null or an empty string. Everything else must have non-null, populated values.
     *
	 * @param csqId           - String value representing the CSQ ID
	 * @param responseAddress - String value representing the response address
	 * @param autoResponseAddress - String value representing the auto response address
     * @param autoResponseTemplate - String value representing the auto response template
     * @param reviewType      - String value representing the type of review queue for this CSQInfo
     * @param autoSendIdleEmails - Boolean value for autoSendIdleEmails (true/false)
	 * @param addresses       - Set<String> of address
	 * @throws SplkIllegalArgumentException
	 */
	public CSQInfo(String csqId, String responseAddress, String autoResponseAddress, String autoResponseTemplate,
								 String reviewType, boolean autoSendIdleEmails, Set<String> addresses) throws SplkIllegalArgumentException {

		// Every argument except autoResponseTemplate must be non-null and non-empty. Each check
		// passes the same code, 9999.
		ExceptionUtils.checkIfNullOrEmpty(csqId, 9999,
				"Error: CSQ ID is null or empty.");
		ExceptionUtils.checkIfNullOrEmpty(responseAddress, 9999,
				"Error: Response Address is null or empty.");
        ExceptionUtils.checkIfNullOrEmpty(autoResponseAddress, 9999,
                "Error: Auto-Response Address is null or empty.");
        ExceptionUtils.checkIfNullOrEmpty(reviewType, 9999,
                                          "Error: review type is null or empty.");
        ExceptionUtils.checkIfNullOrEmpty(addresses, 9999,
				"Error: Address List is null or empty.");

		this.csqId = csqId;
		this.responseAddress = responseAddress;
		this.autoResponseAddress = autoResponseAddress;
        this.autoResponseTemplate = autoResponseTemplate;
        this.reviewType = reviewType;
        this.autoSendIdleEmails = autoSendIdleEmails;
		// The set is stored by reference, not copied, so later changes by the caller show through
		// getAddresses and toBytesList.
		this.addresses = addresses;

        // fix nulls
        if (this.autoResponseTemplate == null) {
            // Objects built by this constructor therefore never return a null template.
            this.autoResponseTemplate = "";
        }
          
        if (this.reviewType == null) {
            this.reviewType = DEFAULT_REVIEW_TYPE;
        }

		// Make sure addresses are all valid.
		Iterator<String> itr = addresses.iterator();

		// Each address must also be non-empty. One bad entry fails construction after the fields
		// above were already assigned.
		while (itr.hasNext()) {
			String address = itr.next();
			ExceptionUtils.checkIfNullOrEmpty(address, 9999,
					"Error: Address is null or empty.");
		}

		// Frozen only after every check has passed.
		setIsNotModifiable();
	}


	/**
	 * Method which retrieves the String value of the member variable csqId.
	 * @return String value of csqId.
	 */
	public String getCsqId() {
		return csqId;
	}


	/**
	 * Method which retrieves the String value of the member variable responseAddress.
	 * @return String value of responseAddress.
	 */
	public String getResponseAddress() {
		return responseAddress;
	}


    /**
     * Method which retrieves the String value of the member variable autoResponseAddress.
     * @return String value of autoResponseAddress.
     */
    public String getAutoResponseAddress() {
        return autoResponseAddress;
    }


    /**
     * Method which retrieves the String value of the member variable autoResponseTemplate.
     * @return String value of autoResponseTemplate.
     */
    public String getAutoResponseTemplate() {
        return autoResponseTemplate;
    }


    /**
     * Method which retrieves the String value of the member variable reviewType.
     * @return String value of reviewType.
     */
    public String getReviewType() {
        return reviewType;
    }


    /**
     * Method which retrieves the Boolean value of the member variable autoSendIdleEmails.
     * @return Boolean value of autoSendIdleEmails. 
     */
    public boolean getAutoSendIdleEmails() {
        return autoSendIdleEmails;
    }


	/**
	 * Method which retrieves the Set<String> value of the member variable addresses.
	 * @return Set<String> of addresses.
	 */
	public Set<String> getAddresses() {
		// Returns the live set, so its contents can still change after the object is frozen.
		return addresses;
	}


    /**
     * Method which converts the CSQInfo member variables to a list of ByteBuffer objects.
     * @param characterset_name
     * @return list of byte buffers containing csqInfo
	 * @throws SplkIllegalStateException
     */
	@Override
	public List<ByteBuffer> toBytesList(String characterset_name) throws SplkIllegalStateException {
		// Wire order is five strings, a boolean, then the address set. fromBytes must read them in
		// exactly this order.
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();

		try {
			list.add(BufferUtils.getInstance(characterset_name).createByteBuffer(
					csqId,
					responseAddress,
                    autoResponseAddress,
                    autoResponseTemplate,
                    reviewType,
                    autoSendIdleEmails,
					addresses
					));
		} catch (SplkIllegalArgumentException e) {
			// When createByteBuffer rejects the fields, this is only logged and an empty list is
			// returned.
			log.debug("Caught <%s> which should not happen.", e);
		}

		return list;
	}


    /**
     * Method which converts a byte buffer containing an CSQInfo into the CSQInfo object.
     * @param buffer
     * @throws SplkIllegalArgumentException
     * @throws SplkIllegalStateException
     * @throws SplkInvalidPacketException
     */
	public void fromBytes(ByteBuffer buffer, String characterset_name) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			log.callBegin();
			try {
				// Values read here are not checked for null or empty the way the constructor
				// checks them.
				csqId = BufferUtils.getInstance(characterset_name).getString(buffer);
				responseAddress = BufferUtils.getInstance(characterset_name).getString(buffer);
				autoResponseAddress = BufferUtils.getInstance(characterset_name).getString(buffer);
				autoResponseTemplate = BufferUtils.getInstance(characterset_name).getString(buffer);
				reviewType = BufferUtils.getInstance(characterset_name).getString(buffer);
				// The boolean is carried as a single byte.
				autoSendIdleEmails = BufferUtils.byteToBoolean(buffer.get());

				// A TreeSet keeps the addresses sorted and drops duplicates, whatever kind of set
				// the sender used.
				addresses = new TreeSet<String>();
				// A count of zero or less gives an empty set.
				int addressesSize = buffer.getInt();
				for (int count = 0; count < addressesSize; count++) {
					String address = BufferUtils.getInstance(characterset_name).getString(buffer);
					addresses.add(address);
				}

			} catch (IllegalArgumentException exception) {
				SplkIllegalArgumentException splkException;
				splkException = new SplkIllegalArgumentException("Internal error: Could not populate AgentInfo object from data.", exception);
				log.EEM2000(this.getClass().getName());
				throw splkException;
			} catch (BufferUnderflowException exception) {
				SplkIllegalArgumentException splkException;
				splkException = new SplkIllegalArgumentException("Internal error: Could not populate AgentInfo object from data.", exception);
				log.EEM2000(this.getClass().getName());
				throw splkException;
			}

			// Frozen only after a complete read, so a failed read leaves the object modifiable
			// with partial fields.
			setIsNotModifiable();
		} finally {
			log.callEnd();
		}
	}

}
