package com.melbevik.emailmanager.server.base;

import java.util.Collection;
import java.util.Vector;

/**
 * A wrapper class for a collection of deleted email message data.
 */
public class DeletedEmailReport
{
    /**
     * The field is public and may be replaced, so toString allows it to be null.
     */
    public Collection<EmailMessageData> emailList;


    /**
     * Create an empty list.
     */
    public DeletedEmailReport()
    {
        this.emailList = new Vector<EmailMessageData>();
    }

    /**
     * Copy the given report into the new one.
     */
    public DeletedEmailReport(DeletedEmailReport orig)
    {
        // Copies the list but not its elements: adding or removing entries here leaves orig alone,
        // but editing an element shows in both reports.
        this.emailList = new Vector<EmailMessageData>(orig.emailList);
    }


    @Override
    public String toString()
    {
        int count = 0;
        if (emailList != null)
        {
            count = emailList.size();
        }

        return "DeletedEmailReport" +
            "{messageCount=" + count + "}";
    }

}
