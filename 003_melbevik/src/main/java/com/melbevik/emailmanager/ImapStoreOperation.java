/*
 * Wraps JavaMail IMAP work behind one facade: opening, creating and caching folders; copying,
 * moving and deleting messages; finding the newest or oldest message; and building or readdressing
 * message content. Each public operation packs its arguments into an anonymous ImapOperation or
 * ImapOperationVoid and hands it to performOperation. That method gets a store through
 * getStoreWithRecovery, runs perform, and on failure lets handleException pick a recovery step,
 * then retries with a pause and makes one last attempt after a forced reconnect. Opened folders
 * are cached in folderMap and dropped whenever the connection manager hands back a different Store
 * instance. The public methods that use the store or the cache are synchronized, and Java's
 * reentrant locking lets one of them call another from inside its operation.
 */
package com.melbevik.emailmanager;

import com.melbevik.emailmanager.connection.ImapStoreConnectionManager;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.MessageSet;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchException;
import javax.mail.search.SearchTerm;

/**
 * Provide a Facade class for IMAP Store operations.  The performOperation method
 * provides error handling, connection recovery, retries and logging.
 */
public class ImapStoreOperation {
	/**
	 * Serves two purposes: the retry count used by the one-argument constructor, and the fixed
	 * number of passes getStoreWithRecovery makes while looking for a store.
	 */
	public static final int DEFAULT_RETRY_COUNT = 2;
	/**
	 * Pause between failed attempts in performOperation; it is not applied after the last counted
	 * failure.
	 */
	public static final int DEFAULT_RETRY_WAIT_MS = 500;
	/**
	 * Owns the live connection; getStore reads its current store and the recovery code calls its
	 * connect and doRecovery methods.
	 */
	public final ImapStoreConnectionManager imapConnManager;
	private static final SplkLoggerEEM log = new SplkLoggerEEM(ImapStoreOperation.class);

	private final String name;
	/**
	 * Store seen by the previous getStoreWithRecovery call, compared by identity so a reconnect is
	 * detected and cached folders from the old connection are discarded.
	 */
	private Store lastStore;
	
	/**
	 * When false, performOperation runs an operation exactly once, with no retry and no forced
	 * reconnect.
	 */
	private boolean recoveryEnabled;
	/**
	 * Number of retries after the first attempt; with the value 2 the loop makes up to three
	 * attempts before the final forced-reconnect attempt.
	 */
	private int retryCount;
	private int retryWaitMS;
	/**
	 * Folders opened READ_WRITE by getFolder, keyed by the full name the caller passed; entries
	 * leave only through closeFolder, closeAllFolders or a connection change.
	 */
	private HashMap<String, IMAPFolder> folderMap = new HashMap<String, IMAPFolder>();
	/**
	 * Matches the literal text that isSystemStatusMessage looks for in a sender's address.
	 */
	static final String sysAdmFrom = "System Administrator";
	/**
	 * Initialize the ImapStoreOperation class.
	 * @param name 
	 *            name of the connection implementer.  Used for log messages.
	 * @param retryCount
	 *            Number of retries for a failed operation.
	 * @throws SplkIllegalArgumentException
	 * 	Thrown if name is null or empty.
	 */
	public ImapStoreOperation(String name, int retryCount) throws SplkIllegalArgumentException {
		// callEnd runs in finally, so the end is logged even when name validation throws.
		try{
			log.callBegin("Begin. Name <%s>.", name);
			// Runs before any field is set, so a rejected name never produces a manager or a
			// partly initialised object.
			ExceptionUtils.isNullOrEmpty(name, "Connection implementer name");
			this.name = name;
			this.recoveryEnabled = true;
			this.retryCount = retryCount;
			this.retryWaitMS = DEFAULT_RETRY_WAIT_MS;
			// Only builds the manager. getStoreWithRecovery initiates the first connect once it
			// finds no store and no recovery in progress.
			imapConnManager = new ImapStoreConnectionManager(name);
		}
		finally {
			log.callEnd();
		}
	}

	public ImapStoreOperation(String name) throws SplkIllegalArgumentException {
		// Uses DEFAULT_RETRY_COUNT retries; the wait and recovery defaults are set by the main
		// constructor.
		this(name, DEFAULT_RETRY_COUNT);
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Takes effect on the next performOperation call; an operation already running is not
	 * affected.
	 */
	public void setRecoveryEnabled(boolean recoveryEnabled) {
		this.recoveryEnabled = recoveryEnabled;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void setRetryWaitMS(int retryWaitMS) {
		this.retryWaitMS = retryWaitMS;
	}

	/**
	 * Returns whatever store the manager holds at the moment, possibly null; this method neither
	 * connects nor recovers.
	 */
	public synchronized Store getStore() {
		return imapConnManager.getStore();
	}
	
	/**
	 * Get the folder with the given full name, creating it if it does not exist and
	 * opening it for READ_WRITE.
	 * 
	 * @param folderName
	 * @return Folder with the given full name, null if the folder could not be retrieved
	 * @throws SplkConnectException
	 * @throws MessagingException
	 * @throws SplkObjectNotFoundException
	 */
	public synchronized IMAPFolder getFolder(final String folderName) 
		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		// The folder name travels as argument 0 of the operation and is read back inside perform,
		// so a retried attempt reuses the same argument.
		ImapOperation<IMAPFolder> op = 
			new ImapOperation<IMAPFolder>(folderName) {

			@Override
			public IMAPFolder perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String)getArgument(0);
				try {
					log.callBegin("Begin. Folder name <%s>.", folderName);
					// A cached folder is reused only while it is still open. A closed entry is
					// fetched again from the store and replaces the cached one.
					IMAPFolder folder = folderMap.get(folderName);
					
					if (null == folder || folder.isOpen() != true) {
						// getImapFolder returns an unopened folder object, or null for a non-IMAP
						// folder; in that case null is returned and nothing is cached.
						folder = getImapFolder(folderName);
						if (null != folder) {
							// Create the folder if it does not exist, or exists only as the parent of
							// others and cannot hold messages (a mail server may make such parents)
							if (folder.exists() != true || (folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
								log.call("Folder <%s> does not exist, attempting to create...", folderName);
								boolean created = folder.create(Folder.HOLDS_MESSAGES);
								if (!created) {
									log.debug("Unable to create folder <%s> for unknown reason.", folderName);
									throw new MessagingException("Unable to create folder for unknown reason.");
								}
								log.call("Folder <%s> created.", folderName);
							}
							
							log.trace("Opening folder <%s> for READ_WRITE.", folderName);
							// Opened READ_WRITE so later setFlags, expunge and append calls on the
							// cached folder can change it.
							folder.open(Folder.READ_WRITE);
							log.trace("Folder <%s> opened READ_WRITE.", folderName);

							// Only folders that exist, can hold messages and are open reach the
							// cache.
							folderMap.put(folderName, folder);
						}
					}
					else {
						log.call("Folder <%s> retrieved from cache.", folderName);
					}
					return folder;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		// When getFolder is called from inside another operation's perform, this starts a second,
		// nested retry loop around the folder lookup.
		return performOperation(op);
	}

	/**
	 * @param folderName
	 * @return True if the folder exists, false if not
	 * @throws SplkConnectException
	 * @throws MessagingException
	 * @throws SplkObjectNotFoundException
	 */
	public synchronized boolean folderExists(final String folderName) 
		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		ImapOperation<Boolean> op = 
			new ImapOperation<Boolean>(folderName) {

			@Override
			public Boolean perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				try {
					String folderName = (String)getArgument(0);
					log.callBegin("Begin. Folder name <%s>.", folderName);
					boolean result = false;
					// Uses the cached folder even if it is closed. Otherwise it builds a folder
					// object only, so this check never creates or opens the folder.
					IMAPFolder folder = folderMap.get(folderName);
					if (null == folder) {
						// Create the folder object, but don't create the folder in the store.
						folder = getImapFolder(folderName);
					}
					// A null folder (non-IMAP store folder) reports false rather than throwing.
					if (null != folder) {
						result = folder.exists();
					}
					log.call("Folder <%s> exists: <%b>.", folderName, result);
					return result;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		// Unboxes the Boolean result; perform never returns null, so this cannot fail on a missing
		// result.
		return performOperation(op).booleanValue();
	}

	/**
     * Delete a folder.
     * 
     * @param  folderName  the folder name.
     * @param  recurse     whether subfolders are deleted too.
	 * @throws SplkConnectException 
	 * @throws SplkObjectNotFoundException 
     */
	public synchronized void deleteFolder(String folderName, boolean recurse) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		// Both arguments are boxed into the operation; recurse comes back as a Boolean and is
		// unboxed when passed to delete.
		ImapOperationVoid op = new ImapOperationVoid(folderName, recurse) {

			@Override
			public void voidPerform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String)getArgument(0);
				Boolean recurse = (Boolean)getArgument(1);
				// getFolder creates the folder if it is missing, so delete always has a real
				// folder to act on.
				IMAPFolder folder = getFolder(folderName);
				// JavaMail requires a folder to be closed before it can be deleted. closeFolder
				// closes it with expunge and removes it from the cache so the stale entry is not
				// reused.
				closeFolder(folderName);
				try {
					// delete returns false when the server refuses; that is turned into a
					// MessagingException, which performOperation treats as retryable.
					if (!folder.delete(recurse)) {
						throw new MessagingException("Unable to delete folder for unknown reason.");
					}
				}
				catch (FolderNotFoundException e) {
					log.debug("Folder not found, delete unnecessary.");
				}
				
			}
		};
		performOperation(op);
	}

    /**
	 * @param folderName
	 * @param uid
	 * @return
	 * @throws MessagingException
	 * @throws SplkObjectNotFoundException
	 * @throws SplkConnectException
	 */
	public synchronized Message getMessageByUID(final String folderName, final long uid) 
		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		ImapOperation<Message> op = 
			new ImapOperation<Message>(folderName, uid) {

			@Override
			public Message perform(Store store) throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				Long uid = (Long) getArgument(1);
				try {
					log.callBegin("folderName<%s> uid<%d>", folderName, uid);
					// A nested getFolder call creates and opens the folder if needed; a null
					// result means the folder could not be obtained as an IMAPFolder.
					IMAPFolder folder = getFolder(folderName);
					if (null == folder) {
						return null;
					}
					// Returns null when no message in the folder has this UID.
					return folder.getMessageByUID(uid);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op);
	}
    
    /**
	 * @param message
	 * @param folderName
	 * @return
	 * @throws MessagingException
	 * @throws SplkObjectNotFoundException
	 * @throws SplkConnectException
	 */
	public synchronized long getMessageUID(Message message, final String folderName) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Long> op = 
			new ImapOperation<Long>(message, folderName) {

			@Override
			public Long perform(Store store) throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String folderName = (String) getArgument(1);
				try {
					log.callBegin("Subject<%s> Recv<%s> Folder<%s>", 
						message.getSubject(), message.getReceivedDate(), folderName);
					// Qualified with the outer instance because the anonymous operation has no
					// getFolder of its own; the lookup creates the folder if missing.
					IMAPFolder folder = ImapStoreOperation.this.getFolder(folderName);

					// The UID is the message's identifier within this folder, so the message must
					// come from the named folder for the value to mean anything.
					return folder.getUID(message);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		// Unboxes the Long returned by perform.
		return performOperation(op).longValue();
	}

    /**
     * Append a message to a folder.
     * 
     * @param  msg         the message object.
     * @param  folderName  the folder name.
     */
	public synchronized void saveMessage(final Message msg, final String folderName)
		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		ImapOperationVoid op = 
			new ImapOperationVoid(msg, folderName) {
			
			@Override
			public void voidPerform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				Message msg = (Message) getArgument(0);
				String folderName = (String) getArgument(1);
				try {
					log.callBegin("Subject<%s> Recv<%s> Folder<%s>", 
						msg.getSubject(), msg.getReceivedDate(), folderName);
					IMAPFolder folder = ImapStoreOperation.this.getFolder(folderName);
					
					// A folder that could not be obtained makes the save a silent no-op rather
					// than an error.
					if (null != folder) {
						Message[] msgs = new Message[1];
						msgs[0] = msg;
						// appendMessages takes an array, so the single message is wrapped in a
						// one-element array.
						folder.appendMessages(msgs);
					}
				}
				finally {
					log.callEnd();
				}
			}
		};
		
		performOperation(op);
	}
	
	/**
	 * @param uid
	 * @param srcFolderName
	 * @param destFolderName
	 * @throws Exception
	 */
	public synchronized void moveMessage(long uid, final String srcFolderName, final String destFolderName) 
		throws Exception {
		ImapOperationVoid op = 
			new ImapOperationVoid(uid, srcFolderName, destFolderName) {

			@Override
			public void voidPerform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				Long uid = (Long) getArgument(0);
				String srcFolderName = (String) getArgument(1);
				String destFolderName = (String) getArgument(2);
				try {
					log.callBegin("uid<%d> srcFolderName<%s> destFolderName<%s>", uid, srcFolderName, destFolderName);
					IMAPFolder srcFolder = getFolder(srcFolderName);
					// A missing source ends the move quietly, with no exception and no retry.
					if (null == srcFolder || !srcFolder.exists()) {
						log.callEnd();
						return;
					}
					IMAPFolder destFolder = getFolder(destFolderName);
					if (null == destFolder || !destFolder.exists()) {
						log.callEnd();
						return;
					}
					Message[] msgs = new Message[1];
					// Returns null when no message in the source has this UID, which also ends the
					// move quietly.
					msgs[0] = srcFolder.getMessageByUID(uid);
				
					if (null == msgs[0]) {
						log.callEnd();
						return;
					}
					// Copy happens before flagging, so a failed copy leaves the original in the
					// source untouched.
					srcFolder.copyMessages(msgs, destFolder);
					srcFolder.setFlags(msgs, new Flags(Flags.Flag.DELETED), true);
					// Expunge removes every message flagged DELETED in the source folder, not just
					// the one moved here.
					srcFolder.expunge();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

	/**
	 * 
	 * @param srcFolderName
	 * @param destFolderName
	 * @throws Exception
	 */
	public synchronized void moveAllMessages(final String srcFolderName, final String destFolderName) 
		throws Exception {
		ImapOperationVoid op = new ImapOperationVoid(srcFolderName, destFolderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				String srcFolderName = (String) getArgument(0);
				String destFolderName = (String) getArgument(1);
				try {
					log.callBegin("srcFolderName<%s> destFolderName<%s>", srcFolderName, destFolderName);
					IMAPFolder srcFolder = getFolder(srcFolderName);
					if (null == srcFolder || !srcFolder.exists()) {
						log.callEnd();
						return;
					}
					IMAPFolder dstFolder = getFolder(destFolderName);
					if (null == dstFolder || !dstFolder.exists()) {
						log.callEnd();
						return;
					}
					// doCommand runs raw IMAP protocol calls on the source folder's own
					// connection, so the searches and copies work on that folder's message
					// sequence numbers.
					srcFolder.doCommand(new IMAPFolder.ProtocolCommand() {
						  public Object doCommand(IMAPProtocol proto)
						    throws ProtocolException {

						    try {
						    	Flags draft = new Flags(Flags.Flag.DRAFT);
						    	SearchTerm term = new FlagTerm(draft, true);
						    	// The server-side search returns sequence numbers of messages that
						    	// have the DRAFT flag set; a null result is normalised to an empty
						    	// array.
						    	int[] drafts = proto.search(term);
						    	if (drafts == null) {
						    		drafts = new int[0];
						    	}
						    	log.trace("Copying <%d> drafts.", drafts.length);
						    	
						    	// Copy the drafts as a separate step from the non-draft messages
						    	if (drafts.length > 0) {
						    		log.trace("Copying <%d> drafts.", drafts.length);
                                    // Drafts are copied in a separate COPY from the other
                                    // messages, so they reach the destination first; the
                                    // destination is addressed by its name, not through a cached
                                    // folder.
                                    proto.copy(MessageSet.createMessageSets(drafts), destFolderName);    						    		
						    	}

						    	// Get all the non-draft messages
						    	term = new FlagTerm(draft, false);
						    	// The same flag term with false selects every message without the
						    	// DRAFT flag, so together the two searches cover the whole folder
						    	// once.
						    	int[] messages = proto.search(term);
						    	if (messages == null) {
						    		messages = new int[0];
						    	}
						    	if (messages.length > 0) {
						    		log.trace("Copying <%d> messages.", messages.length);
                                    proto.copy(MessageSet.createMessageSets(messages), destFolderName);
						    	}
						    	
						    	// Copy of messages is complete - now delete
						    	int[] all = new int[drafts.length + messages.length];
						    	if (all.length > 0) {
						    		System.arraycopy(drafts, 0, all, 0, drafts.length);
						    		System.arraycopy(messages, 0, all, drafts.length, messages.length);

						    		Flags deleted = new Flags(Flags.Flag.DELETED);
						    		log.trace("Deleting messages.");
                                    proto.storeFlags(MessageSet.createMessageSets(all), deleted, true);
						    		proto.expunge();
						    	}
						    } 
						    catch (SearchException ex) {
						      // ProtocolCommand.doCommand may only throw ProtocolException, so a
						      // SearchException is rethrown as one carrying the same message.
						      throw new ProtocolException(ex.getMessage());
						    }
						    return null;
						  }
						});
					}
				finally {
					// Closes the cached destination folder and drops it from the cache, even on
					// failure, so the next getFolder reopens it and sees the copied messages.
					closeFolder(destFolderName);
					log.callEnd();
				}
			}
		};
		
		performOperation(op);
	}

	/**
	 * Move a message and provide the destination message result to the caller.
	 * 
	 * @param message
	 * @param srcFolderName
	 * @param destFolderName
	 * @return Resulting message in the destination folder.
	 * @throws Exception
	 */
	public synchronized Message moveMessageWithResult(Message message, final String srcFolderName, final String destFolderName) 
		throws Exception {
		ImapOperation<Message> op = new ImapOperation<Message>(message, srcFolderName, destFolderName) {

			@Override
			public Message perform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String srcFolderName = (String) getArgument(1);
				String destFolderName = (String) getArgument(2);
				try {
					log.callBegin("Subject<%s> Recv<%s>  srcFolderName<%s> destFolderName<%s>", 
						message.getSubject(), message.getReceivedDate(), srcFolderName, destFolderName);
					IMAPFolder srcFolder = getFolder(srcFolderName);
					// Unlike the other move methods, a missing source or destination throws here.
					// performOperation treats that MessagingException like any other failure, so
					// it leads to recovery and retries.
					if (null == srcFolder || !srcFolder.exists()) {
						log.callEnd("srcFolder is invalid.");
						throw new MessagingException("Source folder is null or does not exist");
					}
					IMAPFolder destFolder = getFolder(destFolderName);
					if (null == destFolder || !destFolder.exists()) {
						log.callEnd("dstFolder is invalid.");
						throw new MessagingException("Destination folder is null or does not exist");
					}
					Message destinationMessage = null;
					Message[] messages = new Message[1];
					messages[0] = message;
					Message[] destinationMessages = null;

					// addMessages appends the message to the destination and returns the appended
					// messages; element 0 is handed back as this message's copy.
					destinationMessages = destFolder.addMessages(messages);
				
					// The original is flagged and expunged only after the append returned, so a
					// failed append leaves the source unchanged.
					srcFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
					srcFolder.expunge();
					destinationMessage = destinationMessages[0];
					return destinationMessage;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op);	
	}
	
	/**
	 * Sends a raw CREATE for the destination followed by a COPY of one message, both on the
	 * connection of the folder passed to doCommand.
	 */
	private static class CreateAndCopyCommand implements IMAPFolder.ProtocolCommand {

		private String destinationFolder;
		private Message message;

		public CreateAndCopyCommand(String destinationFolder, Message message) {
			super();
			this.destinationFolder = destinationFolder;
			this.message = message;
		}

		@Override
		public Object doCommand(IMAPProtocol proto) throws ProtocolException {
			// Called only when folderExists has reported the destination missing, so CREATE is not
			// sent for an existing mailbox by this class.
			proto.create(destinationFolder);
        	MessageSet[] messages = new MessageSet[1];
        	// A range whose start and end are both the message's sequence number selects exactly
        	// that one message; the number is only valid within the source folder on which
        	// doCommand is run.
        	messages[0] = new MessageSet(message.getMessageNumber(), message.getMessageNumber());
            proto.copy(messages, destinationFolder);
			return null;
		}
		
	}
	

    /**
     * Move a message.
     * 
     * @param  message         the message to be moved.
     * @param  srcFolderName   the source folder name.
     * @param  destFolderName  the destination folder name.
     */
	public synchronized void moveMessage(Message message, final String srcFolderName, final String destFolderName) 
		throws Exception {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, srcFolderName, destFolderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String srcFolderName = (String) getArgument(1);
				String destFolderName = (String) getArgument(2);
				try {
					log.callBegin("Subject<%s> Recv<%s>  srcFolderName<%s> destFolderName<%s>", 
						message.getSubject(), message.getReceivedDate(), srcFolderName, destFolderName);
					IMAPFolder srcFolder = getFolder(srcFolderName);
					if (null == srcFolder || !srcFolder.exists()) {
						log.callEnd("srcFolder is invalid.");
						return;
					}
					// Only checks for existence, without creating, so the branch below can choose
					// between a plain copy and creating the folder and copying in one step.
					boolean destExists = folderExists(destFolderName);
					
					log.trace("Copying message from <%s> to <%s>.", srcFolderName, destFolderName);
					Message[] msgs = {message};
					if (destExists) {
						IMAPFolder destFolder = getFolder(destFolderName);
						if (null == destFolder) {
							log.callEnd("dstFolder is invalid.");
							return;
						}
						srcFolder.copyMessages(msgs, destFolder);
					}
					else {
						// Create the destination folder and copy the message in one protocol command.
						srcFolder.doCommand(new CreateAndCopyCommand(destFolderName, message));
					}
				
					log.trace("Setting deleted flags on message.");
					// Runs after either branch, so the original is removed only once one of the
					// copies has returned without error.
					srcFolder.setFlags(msgs, new Flags(Flags.Flag.DELETED), true);
					log.trace("Expunging.");
					srcFolder.expunge();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

	/**
	 * Simply move the latest message, don't even bother with the real work of checking the
	 * drafts.
	 * 
	 * @param srcFolderName
	 * @param dstFolderName
	 */
	public synchronized void moveLatestMessage(final String srcFolderName, final String dstFolderName) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperationVoid op = new ImapOperationVoid(srcFolderName, dstFolderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				String srcFolderName = (String) getArgument(0);
				String destFolderName = (String) getArgument(1);
				// Computed with recovery false, before the source folder is looked up: it runs on
				// the store directly and its failures go to this operation's retry loop. An empty
				// source yields 0.
				long uid = getMostRecentMessageUID(srcFolderName, false);
				try {
					log.callBegin("uid<%d> srcFolderName<%s> destFolderName<%s>", uid, srcFolderName, destFolderName);
					IMAPFolder srcFolder = getFolder(srcFolderName);
					if (null == srcFolder || !srcFolder.exists()) {
						log.callEnd();
						return;
					}
					IMAPFolder destFolder = getFolder(destFolderName);
					if (null == destFolder || !destFolder.exists()) {
						log.callEnd();
						return;
					}
					Message[] msgs = new Message[1];
					
					// The UID picked above comes from the newest received date; a null lookup
					// result ends the move without error.
					msgs[0] = srcFolder.getMessageByUID(uid);
				
					if (null == msgs[0]) {
						log.callEnd();
						return;
					}
					// Same copy, flag and expunge order as the UID-based move, so the message is
					// never deleted before it is copied.
					srcFolder.copyMessages(msgs, destFolder);
					srcFolder.setFlags(msgs, new Flags(Flags.Flag.DELETED), true);
					srcFolder.expunge();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

    /**
     * Delete a message by UID.
     * 
     * @param  uid         message id in the folder to be deleted.
     * @param  folderName  the folder name.
     */
	public synchronized void deleteMessageByUID(long uid, final String folderName) 
		throws Exception {
		ImapOperationVoid op = 
			new ImapOperationVoid(uid, folderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Long uid = (Long) getArgument(0);
				String folderName = (String) getArgument(1);
				try {
					log.callBegin("uid<%d> folderName<%s>", uid, folderName);
					IMAPFolder folder = getFolder(folderName);
					if (null == folder || !folder.exists()) {
						log.callEnd();
						return;
					}
					Message[] msgs = new Message[1];
					// A UID that no longer exists gives null, and the delete becomes a no-op.
					msgs[0] = folder.getMessageByUID(uid);
					if (null == msgs[0]) {
						log.callEnd();
						return;
					}
					folder.setFlags(msgs, new Flags(Flags.Flag.DELETED), true);
					// Expunge permanently removes every message in the folder that carries the
					// DELETED flag.
					folder.expunge();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

	
    /**
     * Delete a message.
     * 
     * @param  message     the message object.
     * @param  folderName  the folder name.
     */
	public synchronized void deleteMessage(Message message, final String folderName) 
		throws Exception {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, folderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String folderName = (String) getArgument(1);
				try {
					log.callBegin();
					IMAPFolder folder = getFolder(folderName);
					if (null == folder || !folder.exists()) {
						log.callEnd();
						return;
					}
					Message[] msgs = new Message[1];
					msgs[0] = message;
					// The flag is set through this folder, so the message is expected to be one of
					// this folder's messages.
					folder.setFlags(msgs, new Flags(Flags.Flag.DELETED), true);
					folder.expunge();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}
	
    /**
     * Print all the messages of a folder. It also returns all the unique ids of these messagges
     * @param  folder_name      folder name.
     * @return an array of uids, could be empty
     */
	public synchronized long[] printAndListMessages(final String folder_name)
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperation<long[]> op = 
			new ImapOperation<long[]>(folder_name) {

			@Override
			public long[] perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folder_name = (String) getArgument(0);
				IMAPFolder folder = null;
				try {
					log.callBegin("folder_name<%s>", folder_name);
				    // Bypasses getFolder and the cache: a fresh folder object is opened here and
				    // closed in finally, and a missing folder is not created.
				    folder = (IMAPFolder) getStore().getFolder(folder_name);
				    // READ_WRITE is tried first; if the server refuses it, the folder is opened
				    // READ_ONLY so it can still be listed.
				    try {
				        folder.open(Folder.READ_WRITE);
				    } catch (MessagingException ex) {
				        folder.open(Folder.READ_ONLY);
				    }
				    int totalMessages = folder.getMessageCount();
				    
				    // Sized by the message count, so index i of the result matches msgs[i] below;
				    // an empty folder returns a zero-length array.
				    long[] uidArr = new long[totalMessages];
				    if (totalMessages == 0) {
				        System.out.println("Empty folder");
				        // The early close leaves the folder closed, so the isOpen check in finally
				        // does not close it a second time.
				        folder.close(false);
				        return uidArr;
				    }
				
				    int newMessages = folder.getNewMessageCount();
				    System.out.println("Total messages = " + totalMessages);
				    System.out.println("New messages = " + newMessages);
				    Message[] msgs = folder.getMessages();
				    FetchProfile fp = new FetchProfile();
				    fp.add(FetchProfile.Item.ENVELOPE);
				    fp.add("X-mailer");
				    // Prefetches envelopes and the X-mailer header for all messages in one batch
				    // instead of one round trip per message.
				    folder.fetch(msgs, fp);
				    String from;
				    Address a[];
				    String to;
				    for (int i = 0; i < msgs.length; i++) {
				        from = "";
				        if ((a = msgs[i].getFrom()) != null) {
				            for (int j = 0; j < a.length; j++) {
				                // Each sender is cast to InternetAddress and rendered in its
				                // Unicode form, with a semicolon after each address.
				                from += ((InternetAddress)a[j]).toUnicodeString() + ";";
				            }
				        }
				        to = "";
				        if ((a = msgs[i].getRecipients(Message.RecipientType.TO)) != null) {
				            for (int j = 0; j < a.length; j++) {
				                to += a[j].toString() + ";";
				                InternetAddress ia = (InternetAddress) a[j];
				                if (ia.isGroup()) {
				                    to += " GROUP: ";
				                    // A group address is expanded into its members (parsed
				                    // non-strictly), and their Unicode forms are appended after "
				                    // GROUP: ".
				                    InternetAddress aa[] = ia.getGroup(false);
				                    for (int k = 0; k < aa.length; k++) {
				                        to += aa[k].toUnicodeString() + ";";
				                    }
				                }
				            }
				        }
					    uidArr[i] = folder.getUID(msgs[i]);

	                    // Output goes to standard out, not the class logger; getStringHeader
	                    // yields null when the message has no Message-ID.
	                    System.out.println("FROM: " + from + " TO: " + to + " SUBJECT: " + msgs[i].getSubject() + " DATE: " + msgs[i].getReceivedDate() + " UID: " + folder.getUID(msgs[i]) + " MID:" + getStringHeader(msgs[i],"Message-ID"));
				    }
				    
				    return uidArr;
				}
				finally {
					try {
						if (null != folder && folder.isOpen()) {
							folder.close(false);
						}
					}
					finally {
						log.callEnd();
					}
				}
			}
			
		};
		return performOperation(op);
	}
	  
    /**
     * List all the messages of a folder, prefetching their envelopes.
     * @param  folderName      folder name.
     * @return an array of messages, could be empty
     */
	public synchronized Message[] listMessages(final String folderName)
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Message[]> op = 
			new ImapOperation<Message[]>(folderName) {

			@Override
			public Message[] perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				try {
					log.callBegin("Begin. folderName<%s>", folderName);
				    // Goes through the cache, so the folder is created and opened if needed and
				    // stays open for the messages returned.
				    IMAPFolder folder = getFolder(folderName);
				    
					int count = folder.getMessageCount();
					Message[] result = null;
					// A zero count returns an empty array, never null.
					if (count > 0) {
						result = folder.getMessages();
						FetchProfile fp = new FetchProfile();
						fp.add(FetchProfile.Item.ENVELOPE);
						fp.add("X-mailer");
						// The envelope and X-mailer fetch happens up front, so later reads of
						// subject, sender and dates on these messages need no further server round
						// trips for those fields.
						folder.fetch(result, fp);
					}
					else {
						result = new Message[0];
					}
					return result;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op);
	}
	
    /**
     * Get the message count for this folder.
     * 
     * @param  folderName The folder name.
     * @return The message count.
     * @throws MessagingException
     * @throws SplkObjectNotFoundException
     * @throws SplkConnectException
     */
	public synchronized int getMessageCount(final String folderName)
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Integer> op = 
			new ImapOperation<Integer>(folderName) {

			@Override
			public Integer perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				try {
					log.callBegin("Begin. folderName<%s>", folderName);
				    IMAPFolder folder = getFolder(folderName);
				    
					// getFolder creates a missing folder, so an unknown name reports 0 rather than
					// failing.
					return folder.getMessageCount();
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op).intValue();
	}

    /**
     * List the full names of the sub-folders of a folder.
     * @param folderName   folder name.
     * @return an array of sub-folder names, could be empty
     */
	public synchronized String[] listFolders(final String folderName)
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<String[]> op = 
			new ImapOperation<String[]>(folderName) {

			@Override
			public String[] perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				try {
					log.callBegin("Begin. folderName<%s>", folderName);
				    // Only a folder object, neither opened nor created, so the folder's type can
				    // be checked before getFolder would open it.
				    IMAPFolder folder = getImapFolder(folderName);
				    // A parent made only by creating its children (Assignments/<agent>) can't be
				    // opened, only listed; any other folder is created if missing and opened.
				    if (!folder.exists() || (folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
				        folder = getFolder(folderName);
				    }
				    folder.getType();
				    
				    // The IMAP "%" wildcard does not cross the hierarchy delimiter, so only direct
				    // children are listed, not deeper descendants.
				    Folder[] folders = folder.list("%");
				    // If listing through an open folder returns nothing, a new, unopened folder
				    // object with the same name is taken from the parent and listed instead.
				    if (folders.length == 0 && folder.isOpen()) {
				    	log.debug("Folder list returned empty list, trying on a closed folder.");
				    	Folder tmpFolder = folder.getParent().getFolder(folder.getName());
				    	folders = tmpFolder.list("%");
				    }
				    String[] result = new String[folders.length];
				    for (int i = 0; i < folders.length; i++) {
				        // Full names are returned so callers can pass them straight back to
				        // getFolder or listMessages.
				        result[i] = folders[i].getFullName();
				    }
				    return result;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op);
	}

    /**
     * Get the UID of the last message (by message number) in the folder.
     * Returns 0 if the folder could not be retrieved.
     *
     * @return uid
     * @throws Exception
     */
	public synchronized long getNextMessageUID(final String folderName) 
		throws Exception {
		ImapOperation<Long> op = 
			new ImapOperation<Long>(folderName) {

			@Override
			public Long perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				try {
					log.callBegin("Begin. Folder name <%s>.", folderName);
					long uid = 0;
					IMAPFolder folder = getFolder(folderName);
					if (null != folder) {
				        // Message numbers are 1-based, so the last message's number equals the
				        // count. Example: a count of 5 reads message 5 and returns its UID; a
				        // count of 0 returns 0.
				        int i = folder.getMessageCount();
				        Message msg = (i > 0) ? folder.getMessage(i) : null;
				        if (null != msg) {
				        	uid = folder.getUID(msg);
				        }
					}
					
					log.call("uid <%d>.", uid);
			        
			        return new Long(uid);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op).longValue();
	}
	
    /**
     * Get the UID of the most recently received message in the folder, or 0 if
     * the folder holds no message.
     *
     * @return uid
     * @throws Exception
     */
	public synchronized long getMostRecentMessageUID(final String folderName) 
		throws Exception {
		// Runs with recovery, so the lookup gets the full retry loop.
		return getMostRecentMessageUID(folderName, true);
	}

	/**
	 * With recovery false, perform runs once on the current store. moveLatestMessage and
	 * getMostRecentMessage call it that way from inside their own perform, so failures go to their
	 * outer retry loop.
	 */
	public synchronized long getMostRecentMessageUID(final String folderName, boolean recovery) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Long> op = 
			new ImapOperation<Long>(folderName) {

			@Override
			public Long perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				log.callBegin("Begin. Folder name <%s>.", folderName);
				try {
					long uid = 0;
					Date newestMessageTime = null;
					try {
						IMAPFolder folder = getFolder(folderName);
						if (null != folder) {
							int messageCount = folder.getMessageCount();
							log.trace("Message count: <%d>.", messageCount);
							// Scans every message by number and reads each received date, so the
							// cost grows with the folder size.
							for (int i = 1; i <= messageCount; i++) {
								Message message = folder.getMessage(i);
								// A uid of 0 marks "nothing chosen yet", since IMAP UIDs are
								// nonzero. Example: dates for messages 1,2,3 of Mon, Wed, Tue pick
								// message 2; strict before keeps the earlier number on a tie.
								if (uid == 0 || newestMessageTime.before(message.getReceivedDate())) {
									uid = folder.getUID(message);
									newestMessageTime = message.getReceivedDate();
								}
							}
						}
						else {
							log.debug("Folder <%s> is null!", folderName);
						}
					}
					catch (MessagingException e) {
						log.call("No messages in folder <%s>.", folderName);
						// MessagingException passes through unchanged; any other exception is
						// wrapped below, so callers see only MessagingException from the scan.
						throw e;
					}
					catch (Exception e) {
						log.call("Caught exception <%s>.", e);
						// convert any non-messaging exceptions to messaging exceptions
						throw new MessagingException("Caught general exception", e);
					}
					
					log.call("uid <%d>.", uid);
			        
			        return new Long(uid);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		if (recovery) {
			return performOperation(op).longValue();
		}
		else {
			return op.perform(getStoreWithRecovery()).longValue();			
		}
	}
	
	/**
	 * Return the uid of the most recent draft message.  In cases that a folder contains no drafts,
	 * this function returns 0.
	 * 
	 * @param folderName
	 * @return
	 * @throws SplkConnectException
	 * @throws SplkObjectNotFoundException
	 * @throws MessagingException
	 */
	public synchronized long getMostRecentDraftUID(final String folderName) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Long> op = 
			new ImapOperation<Long>(folderName) {

			@Override
			public Long perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				log.callBegin("Begin. Folder name <%s>.", folderName);
				try {
					IMAPFolder folder = getFolder(folderName);
					long uid = 0;
					if (null != folder) {
						SearchTerm term = new FlagTerm(new Flags(Flags.Flag.DRAFT), true);
						// The DRAFT filter is evaluated by the search, and only the matching
						// drafts are compared by received date below.
						Message[] drafts = folder.search(term);
						log.trace("Draft Message count: <%d>.", drafts.length);
						Date newestDraftTime = null;
						for (Message draft : drafts) {
							// Same newest-by-received-date selection as getMostRecentMessageUID,
							// with uid 0 meaning none chosen; a folder with no drafts returns 0.
							if (uid == 0 || newestDraftTime.before(draft.getReceivedDate())) {
								uid = folder.getUID(draft);
								newestDraftTime = draft.getReceivedDate();
							}
						}
					}
					else {
						log.debug("Folder <%s> is null!", folderName);
					}
					
					log.call("uid <%d>.", uid);
			        
			        return new Long(uid);
				}
				catch (MessagingException e) {
					log.call("No drafts in folder <%s>.", folderName);
					throw e;
				}
				catch (Exception e) {
					log.call("Caught exception <%s>.", e);
					// convert any non-messaging exceptions to messaging exceptions
					throw new MessagingException("Caught general exception", e);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		return performOperation(op).longValue();
	}
	
	public synchronized Message getMostRecentMessage(String folderName) 
		throws Exception {
		return getMostRecentMessage(folderName, true);
	}

	public synchronized Message getMostRecentMessage(final String folderName, boolean recovery) 
		throws Exception {
		
		ImapOperation<Message> op = 
			new ImapOperation<Message>(folderName) {

			@Override
			public Message perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				log.callBegin("Begin. Folder name <%s>.", folderName);
				// The UID is chosen first with recovery off, then the message is fetched again by
				// that UID from the cached folder.
				long uid = getMostRecentMessageUID(folderName, false);
				
				if (uid <= 0) {
					log.debug("End. uid = <%d>.", uid);
					// Not a MessagingException. Under performOperation it is caught like any other
					// exception, passes through handleException and the retries, and the final
					// attempt throws it to the caller.
					throw new IndexOutOfBoundsException("No message in folder.");
				}
				
				try {
					IMAPFolder folder = getFolder(folderName);
					Message result = folder.getMessageByUID(uid);
			        
			        return result;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		// Without recovery the operation runs once on the current store, as nested callers such as
		// parseLatestMessage require.
		if (recovery) {
			return performOperation(op);
		}
		else {
			return op.perform(getStoreWithRecovery());			
		}
	}
	/**
	 * Retrieve the uid of the oldest non-draft message in the folder, or 0 if there is none.
	 * @param folderName
	 * @param recovery
	 * @return
	 * @throws SplkConnectException
	 * @throws SplkObjectNotFoundException
	 * @throws MessagingException
	 */
	public synchronized long getOldestNonDraftMessageUID(final String folderName, boolean recovery) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Long> op = 
			new ImapOperation<Long>(folderName) {

			@Override
			public Long perform(Store store)
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				log.callBegin("Begin. Folder name <%s>.", folderName);

				IMAPFolder folder = getFolder(folderName);
				
				// Get all messages without the draft flag set
				SearchTerm term = new FlagTerm(new Flags(Flags.Flag.DRAFT), false);
				// Selects every message whose DRAFT flag is not set.
				Message[] messages = folder.search(term);
				long uid = 0;
				
				if (null != messages && messages.length > 0) {
					Message result = null;
	
					Date oldestMessageTime = null;
					log.trace("Message count: <%d>.", messages.length);
					for (Message message : messages) {
						// Strict after keeps the first message found among equal dates. Example:
						// received dates Tue, Mon, Mon choose the second message.
						if (result == null || oldestMessageTime.after(message.getReceivedDate())) {
							result = message;
							oldestMessageTime = message.getReceivedDate();
						}
					}
					
					if (result != null) {
						uid = folder.getUID(result);
					}
				}
		        log.callEnd();
		        return new Long(uid);
			}
			
		};
		if (recovery) {
			return performOperation(op).longValue();
		}
		else {
			return op.perform(getStoreWithRecovery()).longValue();			
		}
	}

	/**
	 * Retrieve the oldest non-draft message in the folder.
	 * @param folderName
	 * @param recovery
	 * @return
	 * @throws SplkConnectException
	 * @throws SplkObjectNotFoundException
	 * @throws MessagingException
	 */
	public synchronized Message getOldestNonDraftMessage(final String folderName, boolean recovery) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperation<Message> op = 
			new ImapOperation<Message>(folderName) {

			@Override
			public Message perform(Store store)
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				log.callBegin("Begin. Folder name <%s>.", folderName);
				// Nested lookup with recovery off; a result of 0 means the folder has no non-draft
				// message, and IndexOutOfBoundsException is thrown below.
				long uid = getOldestNonDraftMessageUID(folderName, false);
				
				if (uid <= 0) {
					log.debug("End. uid = <%d>.", uid);
					throw new IndexOutOfBoundsException("No qualifying message in folder.");
				}
				
				try {
					IMAPFolder folder = getFolder(folderName);
					Message result = folder.getMessageByUID(uid);
			        
			        return result;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		if (recovery) {
			return performOperation(op);
		}
		else {
			return op.perform(getStoreWithRecovery());			
		}
	}	

	/**
     * Set the draft flag on a message.
     * 
     * @param  message 
     * @param  folderName 
	 * @throws MessagingException 
	 * @throws SplkObjectNotFoundException 
	 * @throws SplkConnectException 
     */
	public synchronized void setDraftFlag(Message message, final String folderName) 
		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, folderName) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				log.callBegin();
				Message message = (Message) getArgument(0);
				String folderName = (String) getArgument(1);
				try {
					IMAPFolder folder = getFolder(folderName);
		        	Message[] messages = {message};
			        
		        	// The true value adds the DRAFT flag and leaves the message's other flags as
		        	// they are.
		        	folder.setFlags(messages, new Flags(Flags.Flag.DRAFT), true);
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}
	
    /**
     * Get the content of a message.
     * 
     * @param  message 	The message.
     * @param  folderName 	The name of the folder holding the message.
     * @param  recovery 	Should this operation be retried?
     * @return The ParsedEmailMessage
     * @throws Exception 
     */
	public synchronized ParsedEmailMessage parseMessage(Message message, final String folderName, boolean recovery) 
		throws Exception {
		ImapOperation<ParsedEmailMessage> op = 
			new ImapOperation<ParsedEmailMessage>(message, folderName) {

			@Override
			public ParsedEmailMessage perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String folderName = (String) getArgument(1);
				// The folder is created and opened if needed before parsing, and is passed to
				// ParsedEmailMessage along with the message.
				IMAPFolder folder = getFolder(folderName);
				try {
					return new ParsedEmailMessage(message, folder);
				} catch (IOException e) {
					// Exception types should be consistent, handle any non-messaging exceptions thrown
					throw new MessagingException("Caught IOException", e);
				}
			}
			
		};
		if (recovery) {
			return performOperation(op);
		}
		else {
			return op.perform(getStoreWithRecovery());
		}
	}

	public synchronized ParsedEmailMessage parseLatestMessage (final String folder) 
		throws Exception  {
		ImapOperation<ParsedEmailMessage> op = 
			new ImapOperation<ParsedEmailMessage>(folder) {

			@Override
			public ParsedEmailMessage perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				String folderName = (String) getArgument(0);
				IMAPFolder folder = getFolder(folderName);
				try {
					// Nested call with recovery off. Its IndexOutOfBoundsException for an empty
					// folder is caught by the generic handler below and surfaces as a
					// MessagingException.
					Message message = getMostRecentMessage(folderName, false);
					return new ParsedEmailMessage(message, folder);
				}
				catch (MessagingException e) {
					// MessagingException and SplkConnectException are rethrown unchanged; any
					// other exception is wrapped as a MessagingException.
					throw e;
				}
				catch (SplkConnectException e) {
					throw e;
				} catch (Exception e) {
					throw new MessagingException("Caught Exception", e);
				}
			}
			
		};
		return performOperation(op);		
	}
		
    /**
     * Set the FROM (sender) of a message
     * 
     * @param  message     the message object.
     * @param  from        the sender of the email.
     * @throws MessagingException 
     * @throws SplkConnectException 
     * @throws SplkObjectNotFoundException 
     */
    public synchronized void setMessageFrom(Message message, final String from) 
    	throws AddressException, MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, from) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String from = (String) getArgument(1);
				try {
					log.callBegin("setMessageFrom: Begin. FROM: <%s>", from);
					// Only the first parsed address becomes the sender; any further addresses in
					// the string are ignored.
					InternetAddress[] recipients = EmailUtils.parse(from);
					// Changes the message object only; no folder or store call is made here.
					message.setFrom(recipients[0]);
				}
				catch (AddressException ex) {
					log.debug("setMessageFrom: %s", ex.getMessage());
					throw ex;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

	public synchronized void setMessageTo(Message message, final String to) 
		throws AddressException, MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, to) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String to = (String) getArgument(1);
				try {
					log.callBegin("setMessageTo: Begin. TO: <%s>", to);
					InternetAddress[] recipients = EmailUtils.parse(to);
					// Replaces every TO recipient with the parsed list rather than adding to the
					// existing ones.
					message.setRecipients(Message.RecipientType.TO, recipients);
				}
				catch (AddressException ex) {
					log.debug("setMessageTo: %s", ex.getMessage());
					throw ex;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}
    /**
     * Set the CC of a message
     * 
     * @param  message     the message object.
     * @param  cc        The carbon copy to addresses
     * @throws MessagingException 
     * @throws SplkConnectException 
     * @throws SplkObjectNotFoundException 
     */
    public synchronized void setMessageCC(Message message, final String cc) 
    	throws AddressException, MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, cc) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String cc = (String) getArgument(1);
				try {
					log.callBegin("setMessageCC: Begin. CC: <%s>", cc);
					// A null CC leaves the message's existing CC header as it is instead of
					// clearing it.
					if (cc != null) {
						InternetAddress[] recipients = EmailUtils.parse(cc);
						message.setRecipients(Message.RecipientType.CC, recipients);
					}
				}
				catch (AddressException ex) {
					log.debug("setMessageCC: %s", ex.getMessage());
					throw ex;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
    }

    /**
     * Set the BCC of a message
     * 
     * @param  message     the message object.
     * @param  bcc        the blind carbon copy to addresses
     * @throws MessagingException 
     * @throws SplkConnectException 
     * @throws SplkObjectNotFoundException 
     */
	public synchronized void setMessageBCC(Message message, final String bcc) 
		throws AddressException, MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, bcc) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String bcc = (String) getArgument(1);
				try {
					log.callBegin("setMessageBCC: Begin. BCC: <%s>", bcc);
					// As with CC, a null BCC leaves the current BCC recipients unchanged.
					if (bcc != null) {
						InternetAddress[] recipients = EmailUtils.parse(bcc);
						message.setRecipients(Message.RecipientType.BCC, recipients);
					}
				}
				catch (AddressException ex) {
					log.debug("setMessageBCC: %s", ex.getMessage());
					throw ex;
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

    /**
     * Set the subject of an email message.
     * 
     * @param message
     *            the message object.
     * @param subject
     *            the subject of the message.
     * @throws SplkObjectNotFoundException 
	 * @throws SplkConnectException 
     * @throws MessagingException 
     */
	public synchronized void setMessageSubject(Message message, final String subject) 
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, subject) {

			@Override
			public void voidPerform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				String subject = (String) getArgument(1);
				try {
					log.callBegin("setMessageSubject: Begin. SUBJECT: <%s>", subject);
					// Both branches call the single-argument setSubject, so the result does not
					// depend on which branch runs.
					if (message instanceof MimeMessage) {
						((MimeMessage)message).setSubject(subject);
					} else {
						message.setSubject(subject);    
					}
				}
				finally {
					log.callEnd();
				}
			}
			
		};
		performOperation(op);
	}

	public synchronized void setMessageContent(Message message, 
			final String plainTextMessageContent, final String htmlMessageContent, 
			final List<String> attachmentList) 
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperationVoid op = 
			new ImapOperationVoid(message, plainTextMessageContent, htmlMessageContent, attachmentList) {

				@Override
				public void voidPerform(Store store) throws MessagingException,
						SplkConnectException, SplkObjectNotFoundException {
				log.callBegin("setMessageContent: Begin.");	
				Message message = (Message) getArgument(0);
				String plainTextMessageContent  = (String) getArgument(1);;
				String htmlMessageContent  = (String) getArgument(2);;
				// Unchecked cast; the list must be non-null, since its size is read and toString
				// is called on it.
				List<String> attachmentList  = (List<String>) getArgument(3);;
				
				try {
					log.debug("subject<%s> \ntext(100)<%.100s> \nhtml(100)<%.100s> \nattachments<%s>", 
							message.getSubject(), plainTextMessageContent, htmlMessageContent, attachmentList.toString());
					log.dump("PlainText dump: \n%s \nHTML dump: \n%s", plainTextMessageContent, htmlMessageContent);
					
					// Without attachments the content is multipart/alternative (text/plain, plus
					// text/html when given). With attachments it is multipart/mixed holding two
					// parts: a part wrapping that alternative, and a part wrapping a multipart of
					// the attachments.
					MimeMultipart mpRoot = null;
					boolean hasAttachments = false;
					if (attachmentList.size() > 0) {
						hasAttachments = true;
						log.debug("Create root \"mixed\" part");
				        mpRoot = new MimeMultipart("mixed");
				    }
					log.debug("Create body multi-part \"alternative\" part");
					Multipart alternative = new MimeMultipart("alternative");

					log.debug("Create body \"text/plain\" part");
					BodyPart plainMessageBodyPart = new MimeBodyPart();
					// The plain-text part is always present and is always the first alternative.
					plainMessageBodyPart.setContent(plainTextMessageContent, "text/plain; charset=UTF-8");
			        alternative.addBodyPart(plainMessageBodyPart);

					// The HTML alternative is added only for non-null, non-empty text, so a
					// message with no HTML carries a single-part alternative.
					if (htmlMessageContent != null && !htmlMessageContent.equalsIgnoreCase("")) {
				        // Create the HTML message
						BodyPart htmlMessageBodyPart = new MimeBodyPart();

						log.debug("Create body \"text/html\" part");
						htmlMessageBodyPart.setContent(htmlMessageContent, "text/html; charset=UTF-8");
				        
						// Add the HTML message
						alternative.addBodyPart(htmlMessageBodyPart);
					}
					if (hasAttachments) {
						// Create the container for the message body part
						MimeBodyPart contentPartRoot = new MimeBodyPart();
						// Load the mail alternatives into the container mime part.
						contentPartRoot.setContent(alternative);
						// Alternative mime part becomes the root mime part for attachments
						mpRoot.addBodyPart(contentPartRoot);
						// Create an attachment section
						MimeMultipart mpAttach = new MimeMultipart();
						// Add attachments to the attachment section
						for (String attachment : attachmentList) {
							log.debug("Add attachment <%s>", attachment);
							MimeBodyPart mbp2 = new MimeBodyPart();
							try {
								File attachedFile = new File(attachment);
								FileDataSource dataSource = new FileDataSource(attachedFile);
								DataHandler dataHandler = new DataHandler(dataSource);
								mbp2.setDataHandler(dataHandler);
								// The file name is encoded as UTF-8 in RFC 2047 "B" form, so names
								// outside ASCII survive in the header; only the last path segment
								// is used.
								mbp2.setFileName(MimeUtility.encodeText(attachedFile.getName(),"UTF-8", "B"));
								log.debug("utf8B Encoded attachment name <%s>", mbp2.getFileName());
					            mpAttach.addBodyPart(mbp2);								
							} catch (IOException ie) {
								System.err.println("Error: " + ie.getMessage());
							}
						}
						
						MimeBodyPart attachPartRoot = new MimeBodyPart();
						attachPartRoot.setContent(mpAttach);
						mpRoot.addBodyPart(attachPartRoot);
				        message.setContent(mpRoot);
					}
					else {
						// Set the alternatives as the message content.
						message.setContent(alternative);
					}
					
					// saveChanges updates the message headers, such as MIME type and boundary
					// headers, to match the newly set content.
					message.saveChanges();
				}
				finally {
					try {
						// Logging the message is best effort: any failure is swallowed so it
						// cannot replace the method's own result or exception.
						ParsedEmailMessage.writeToLog(message);
					}
					catch (Exception e) {}
					log.callEnd();
				}
			}
		};
		performOperation(op);
	}
	
    /**
     * Get the hash code of the Message-ID of this message.
     * 
     * @param  message     the message object.
     * @return hash code.
	 * @throws SplkConnectException 
	 * @throws SplkObjectNotFoundException 
	 * @throws MessagingException 
     */
	public synchronized int getMessageHashCode(Message message) throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		ImapOperation<Integer> op = 
			new ImapOperation<Integer>(message) {

			@Override
			public Integer perform(Store store) throws MessagingException,
					SplkConnectException, SplkObjectNotFoundException {
				log.callBegin();
				Message message = (Message) getArgument(0);
				// Requires a MimeMessage. String.valueOf turns a missing Message-ID into the text
				// "null", so all such messages share one hash value.
				String hashString = String.valueOf(((MimeMessage)message).getMessageID());
				return hashString.hashCode();
			}
		};
		return performOperation(op);
	}
	
	/**
	 * Determine whether a message is a "System Status" message used to indicate success or
	 * failure of a previously submitted email.  Return true if considered to be a status
	 * message.
	 * 
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public synchronized boolean isSystemStatusMessage(Message message) 
		throws Exception {
		ImapOperation<Boolean> op = 
			new ImapOperation<Boolean>(message) {

			@Override
			public Boolean perform(Store store) 
				throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
				Message message = (Message) getArgument(0);
				try {
				    Address a[];
				    if ((a = message.getFrom()) != null) {
				        for (int j = 0; j < a.length; j++) {
				            // First test: any sender whose Unicode address form contains the
				            // literal text marks the message as a status message.
				            if (((InternetAddress)a[j]).toUnicodeString().contains("System Administrator")) {
				            	return true;
				            }
				        }
				    }
					
				    // Second test - check MimeType looking for "multipart/*" and a body with MimeType "message/delivery-status"
				    if (message.isMimeType("multipart/*")) {
				    	Multipart mp = (Multipart) message.getContent();
				    	int count = mp.getCount();
				    	for (int i = 0; i < count; i++) {
				    		if (mp.getBodyPart(i).isMimeType("message/delivery-status")) {
				    			return true;
				    		}
				    	}
				    }
				}
				catch (Exception e) {}
				return false;
			}
			
		};
		return performOperation(op);
	}			

	public synchronized void closeFolder(String folderName) throws MessagingException {
		try {
			log.callBegin("Begin. Folder name <%s>.", folderName);
			IMAPFolder folder = folderMap.get(folderName);
			if (null != folder) {
				log.trace("Folder <%s> found in map.", folderName);
				if (folder.isOpen()) {
					// Closing with true expunges messages flagged DELETED before the folder is
					// closed.
					folder.close(true);
				}
				// The entry is removed even when the folder was already closed; an unknown name is
				// a no-op.
				folderMap.remove(folderName);
			}
		}
		finally {
			log.callEnd();
		}

	}
	public synchronized void closeAllFolders() {
		try {
			log.callBegin();
			// Closes every open cached folder, expunging deleted messages, then empties the cache.
			for (IMAPFolder folder : folderMap.values()) {
				if (folder.isOpen()) {
					log.trace("Attempting to close folder <%s>.", folder.getFullName());
					folder.close(true);
				}
			}
			folderMap.clear();
		}
		catch (Exception e) {
			log.debug("Could not close folder.");
			// A close failure is passed to handleException, which may reconnect; the cache is
			// cleared only when the loop finished without error.
			handleException(e);
		}
		finally {
			log.callEnd();
		}
	}

	public synchronized String getStringHeader(Message message, String headerName) {
		String result = null;
		try {
			// getHeader returns null when the header is absent; the resulting exception is caught,
			// so a missing header, like any other failure, yields null.
			String[] value = message.getHeader(headerName);
			result = value[0];
		} catch (Exception e) {
		}
		return result;
	}


	private Store getStoreWithRecovery() throws SplkObjectNotFoundException, SplkConnectException {
		try {
			log.callBegin();
			Store store = null;
			// Get the store, initiating a connection if there is none and no recovery is in progress.
			for (int i = 0; i < DEFAULT_RETRY_COUNT; i++) {
				store = getStore();
				if (null == store && !imapConnManager.isInRecovery()) {
					log.trace("Initiate connection.");
					imapConnManager.connect();
				}
			}
			// Still no store after the passes ends the attempt with SplkConnectException, which
			// performOperation treats as a retryable failure.
			if (null == store) {
				SplkConnectException e = new SplkConnectException("Not currently connected to IMAP store.");
				e.logDebug();
				throw e;
			}
			// Must run before the store is used, so folders cached on an earlier connection are
			// closed and dropped rather than reused.
			closeAllFoldersIfConnectionChanged(store);
			return store;
		}
		finally {
			log.callEnd();
		}
	}
	/**
	 * Perform an operation on the store.  When recovery is enabled, a failed operation
	 * is retried after connection recovery, with a final forced reconnect if all retries fail.
	 * 
	 * @param <ReturnType>
	 * @param operation
	 * @return
	 * @throws MessagingException
	 */
	protected <ReturnType> ReturnType performOperation(ImapOperation<ReturnType> operation) 
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		log.callBegin("Begin. recoveryEnabled=<%s>, retryCount=<%d>", recoveryEnabled, retryCount);
		if (recoveryEnabled) { 
			boolean succeeded = false;
			int attempts = 0;
			ReturnType result = null;
			// attempts counts failures. With retryCount 2 the loop tries at attempts 0, 1 and 2,
			// sleeping only after the first two failures; then comes one forced-reconnect attempt,
			// four tries in all.
			while (!succeeded && attempts <= retryCount) {
				try {
					log.trace("Perform operation, attempt number %d.", attempts);
					result = operation.perform(getStoreWithRecovery());
					succeeded = true;
				}
				catch (SplkObjectNotFoundException e) {
					log.debug("Caught SplkObjectNotFoundException which is unrecoverable.");
					log.stack(e);
					throw e;
				}
				catch (Exception ex) {
					log.debug("Caught exception performing operation.");
					// handleException decides whether the connection is recovered before the next
					// attempt, or only cached folders are closed.
					handleException(ex);
					if (attempts < retryCount) {
						log.stack(ex);
						try{
							Thread.sleep(retryWaitMS);
						}
						catch (InterruptedException ie) {
							// The interrupt flag is restored so code further up still sees the
							// interruption; the loop itself keeps going.
							Thread.currentThread().interrupt();
						}
					}
					attempts++;
				}
			}
			
			try {
				if (!succeeded) {
					log.debug("Normal recovery operations failed, forcing reconnect.");
					imapConnManager.doRecovery(true);
					log.debug("Final retry of operation.");
					// Not inside a catch, so an exception from this last attempt propagates to the
					// caller unchanged.
					result = operation.perform(getStoreWithRecovery());
				}
			}
			finally {
				log.callEnd();
			}
			return result;
		}
		else {
			// With recovery off, exactly one attempt is made and any exception reaches the caller
			// directly.
			return operation.perform(getStoreWithRecovery());
		}
	}

	/**
	 * Worker function for voidPerform methods.
	 * 
	 * @param operation
	 * @throws MessagingException
	 * @throws SplkObjectNotFoundException 
	 * @throws SplkConnectException 
	 */
	protected void performOperation(ImapOperationVoid operation) 
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
		// ImapOperationVoid is assignable to ImapOperation<Object>, so void operations share the
		// same retry path and their result is discarded.
		ImapOperation<Object> op = operation;
		performOperation(op);
	}

	private void handleException(Exception exception) {
		log.callBegin();
		log.debug("Caught exception: <%s>.", exception);
		boolean doRecovery = true;
		if (exception instanceof MessagingException) {
			String message = exception.getMessage();
			// A TRYCREATE response code means the target mailbox does not exist. All cached
			// folders are closed and no reconnect is made, since the connection itself is fine.
			if(message != null && message.contains("TRYCREATE")){
				log.EEM3003();
				closeAllFolders();
				doRecovery = false;
			}
			else if (exception instanceof FolderNotFoundException) {
				FolderNotFoundException fe = (FolderNotFoundException) exception;
				String folderName = fe.getFolder().getFullName();
				log.debug("Closing folder: " + folderName);
				try {
					closeFolder(folderName);
					doRecovery = false; // Don't do recovery for this exception
				}
				catch(Exception e) {
					log.debug("Recovery function unable to close folder.");
					log.stack(e);
				}
			}
			else if (message != null && message.contains("There is no replica for that mailbox on this server")) {
				log.EEM1008(imapConnManager.getUserName(), imapConnManager.getHost());
			} 
		}
		if (doRecovery) {
			log.debug("Doing recovery.");
			// Every other exception, including non-messaging ones, forces the connection manager
			// to recover.
			imapConnManager.doRecovery(true);
		}
		log.callEnd();
	}

	private IMAPFolder getImapFolder(String folderName) throws MessagingException, 
		SplkObjectNotFoundException, SplkConnectException {
		try {
			log.callBegin("Begin. folderName=<%s>.", folderName);
			// Getting the store here can close all cached folders if the connection changed since
			// the last call.
			Store store = getStoreWithRecovery();
			// Returns a folder object without opening or creating it, so callers decide whether to
			// create, open or only inspect it.
			Folder folder = store.getFolder(folderName);
			if (null == folder) {
				log.debug("Folder is null.");
				return null;
			}
			// A folder that is not an IMAPFolder gives null, which getFolder and folderExists
			// treat as "could not be retrieved".
			if (!(folder instanceof IMAPFolder)) {
				log.debug("Folder <%s> is not an IMAPFolder.", folderName);
				return null;
			}
			log.call("Got folder <%s> from IMAP store.", folderName);
			return (IMAPFolder) folder;
		}
		finally {
			log.callEnd();
		}
	}
	
	private void closeAllFoldersIfConnectionChanged(Store store) {
		// Compared by identity. On the first call lastStore is null, so the comparison succeeds
		// and closeAllFolders simply runs on an empty cache.
		if (lastStore != store) {
			closeAllFolders();
			lastStore = store;
		}
	}
}
