/*
 * Identifies a cached message by folder, uid and attachment path, plus a range of message indexes.
 * Equality and ordering use folder, path and uid only, so keys that differ just in range are
 * equal, which lets a cache keep all indexes of one message under one entry.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

public class MessageKey implements Comparable<MessageKey> {
    private String    folder;
    private String    attachments;
    private String    uid;
    private Range       range;
    
    public MessageKey(String folder)
    {
        this(folder, "", 0, "");
    }
    
    public MessageKey(String folder, String uid, int index)
    {
        this(folder, uid, index, "");
    }
    
    public MessageKey(String folder, String uid, int index, String attachments)
    {
        // Negative indexes are clamped to 0, e.g. -3 becomes 0.
        this(folder, uid, new Range(index < 0 ? 0 : index), attachments);
    }
    
    public MessageKey(String folder, String uid, Range range)
    {
        this(folder, uid, range, "");
    }
    
    public MessageKey(String folder, String uid, Range range, String attachments)
    {
        this.folder = folder;
        this.uid = uid == null ? "" : uid;
        // The range is cloned so later changes to the caller's Range do not change this key; null
        // uid and attachments become empty strings, while folder is stored as given.
        this.range = range.clone();
        this.attachments = attachments == null ? "" : attachments;
    }
    
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof MessageKey
                && this.folder.equals(((MessageKey)o).folder)
                && this.attachments.equals(((MessageKey)o).attachments)
                && this.uid.equals(((MessageKey)o).uid);
    }

    @Override
    public int compareTo(MessageKey key) {
        // Orders by folder, then attachment path, then uid, each by String order; e.g. (Inbox, a,
        // 7) sorts before (Inbox, b, 1).
        if (this.folder.equals(key.folder)) {
            if (this.attachments.equals(key.attachments)) {
                return this.uid.compareTo(key.uid);
            } else {
                return this.attachments.compareTo(key.attachments);
            }
        } else {
            return this.folder.compareTo(key.folder);
        }
    }
    
    @Override
    public String toString()
    {
        return new StringBuilder("MessageKey{folder=")
        .append(this.folder)
        .append(", uid=")
        .append(this.uid)
        .append(", range=[")
        .append(this.range.toString())
        .append("], attachments=")
        .append(this.attachments)
        .append("}")
        .toString();
    }
    
    /**
     * Creates a new copy of the key without the attachment path
     * @return a copy of the key without the attachment path
     */
    public MessageKey stripAttachments()
    {
        return new MessageKey(this.folder, this.uid, this.range, "");
    }
    
    public String getFolder()
    {
        return this.folder;
    }

    public String getAttachments()
    {
        return this.attachments;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the first index in the range
     */
    public int getIndex() {
        // Throws NoSuchElementException if the key was built with an empty Range.
        return this.range.first();
    }

    /**
     * Returns the live range, not a copy.
     */
    public Range getRange() 
    {
        return this.range;
    }
}
