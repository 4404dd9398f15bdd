/*
 * Declares the callbacks that CADEEMConnectorClient's dispatch makes, one for each event class it
 * recognises; an implementation gets the unpacked payload, not the event. Calls arrive on the
 * receiver thread, so an implementation that updates shared state must synchronize it or hand the
 * work to another thread. A RuntimeException thrown here is only logged by the client.
 */
package com.melbevik.cad_eem_connector.client;

import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.AttachmentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.Vector;

/**
 * What CADEEMConnectorClient hands on from the agent desktop: one method for each event the desktop
 * sends. Called on the client's receiver thread.
 */
public interface CADEEMConnectorClientObserverInterface
{
	void setAgentInfo( AgentInfo agentInfo );

	void setMailstoreInfo( MailstoreInfo mailStoreInfo, String deletedEmailAddress, int maxAttachmentSize, int requeueOnLogoutEnabled, int resumeEmailProcessing, int resumeEmailTimeoutSeconds, int allowEmailPrint, int useReplyTo );

	void setAttachmentInfo( Vector<AttachmentInfo> attachments );

	void setTemplateInfo( Vector<TemplateInfo> templateInfo );

	void setCSQInfo( Vector<CSQInfo> csqInfo );

	void emailDraftsRequest();

	void setActiveEmail( EmailMessageData activeEmail );

	void saveEmail( EmailMessageData activeEmail );

	void agentLoggedOut();
}
