/*
 * Holds mailstore settings given at construction. Each field is set once by the constructor and
 * only read back through getters, since the class has no setters.
 */
package com.melbevik.cad.eem.client.connector;

public class MailstoreConfig {
    
    private String deletedEmailAddress;
    private int maxAttachmentSize;
    /**
     * The flag-like settings are kept as int, not boolean, and no value is checked, so the meaning
     * of each number rests with the code that builds and reads this object.
     */
    private int requeueOnLogoutEnabled;
    private int printEnabled;
    private int useReplyTo;
    
    public MailstoreConfig(
            String deletedEmailAddress,
            int maxAttachmentSize,
            int requeueOnLogoutEnabled,
            int printEnabled,
            int useReplyTo) {
        
        // Arguments are stored as given, so a null deleted address comes back as null from its
        // getter.
        this.deletedEmailAddress = deletedEmailAddress;
        this.maxAttachmentSize = maxAttachmentSize;
        this.requeueOnLogoutEnabled = requeueOnLogoutEnabled;
        this.printEnabled = printEnabled;
        this.useReplyTo = useReplyTo;
    }

    /**
     * @return the deletedEmailAddress
     */
    public String getDeletedEmailAddress() {
        return deletedEmailAddress;
    }

    /**
     * @return the maxAttachmentSize
     */
    public int getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    /**
     * @return the requeueOnLogoutEnabled
     */
    public int getRequeueOnLogoutEnabled() {
        return requeueOnLogoutEnabled;
    }

    /**
     * @return the printEnabled
     */
    public int getPrintEnabled() {
        return printEnabled;
    }

    /**
     * @return the useReplyTo
     */
    public int getUseReplyTo() {
        return useReplyTo;
    }
}
