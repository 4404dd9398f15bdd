/*
 * Holds the connector configuration (agent, CSQ list, template list, mailstore info and a
 * MailstoreConfig built from the mailstore values) behind this object's monitor, and turns it into
 * JSON for the UI. The protected setters are called from the connector's observer callbacks.
 * Setting agent or template info fills agent values into the templates once both are known, so the
 * result does not depend on which reply arrives first. isComplete reports whether all five are
 * set; toJson reads agent, CSQ, template and mailstore config data, so it needs them to be set.
 */
package com.melbevik.cad.eem.client.connector;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EmailConfig
{
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi( EmailConfig.class );

	private AgentInfo agentInfo;

	private List<CSQInfo> csqInfo;

	private MailstoreInfo mailstoreInfo;

	private MailstoreConfig mailstoreConfig;

	private List<TemplateInfo> templateInfo;

	public synchronized AgentInfo getAgentInfo()
	{
		return agentInfo;
	}

	/**
	 * Returns the unmodifiable list built by setCSQInfo, or null before the first CSQ reply.
	 */
	public synchronized Collection<CSQInfo> getCSQInfo()
	{
		return csqInfo;
	}

	public synchronized MailstoreInfo getMailstoreInfo()
	{
		return mailstoreInfo;
	}

	public synchronized MailstoreConfig getMailstoreConfig()
	{
		return mailstoreConfig;
	}

	public synchronized Collection<TemplateInfo> getTemplateInfo()
	{
		return templateInfo;
	}

	public synchronized boolean isComplete()
	{
		return agentInfo != null && csqInfo != null && templateInfo != null && mailstoreInfo != null && mailstoreConfig != null;
	}

	/**
	 * Emits agentInfo, csqInfo, templateInfo, mailstoreConfig and osInfo; the raw mailstoreInfo is
	 * not included.
	 */
	public synchronized JsonObject toJson()
	{
		log.callBegin();

		try
		{
			JsonObject result = new JsonObject();

			log.trace( "Get agentInfo." );
			result.putJsonObject( "agentInfo", getAgentInfoJson( agentInfo ) );

			log.trace( "Get csqInfo." );
			result.putArray( "csqInfo", getCSQInfoJson( csqInfo ) );

			log.trace( "Get templateInfo." );
			result.putArray( "templateInfo", getTemplateInfoJson( templateInfo ) );

			log.trace( "Get mailstoreConfig." );
			result.putJsonObject( "mailstoreConfig", getMailStoreConfigJson( mailstoreConfig ) );

			log.trace( "Get osInfo." );
			result.putJsonObject( "osInfo", buildOSInfo() );

			return result;
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Fills in the agent variables of every template from the current agent info.
	 * Does nothing until both template and agent info are known.
	 */
	public synchronized void fillTemplateVariables()
	{
		log.callBegin();

		try
		{
			if ( null == templateInfo )
			{
				log.call( "Do not yet have Template info. Returning." );
				return;
			}

			if ( null == agentInfo )
			{
				log.call( "Do not yet have Agent info. Returning." );
				return;
			}

			// Runs again on every agent or template update; the TemplateInfo objects are shared
			// with the caller's collection, because setTemplateInfo copies only the list of
			// references.
			for ( TemplateInfo template : templateInfo )
			{
				template.fillTemplateVariables( agentInfo.getAgentID(), agentInfo.getAgentName(), agentInfo.getAgentExt() );
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Returns the CSQInfo with the given id from the CSQInfo list. If no id matches,
	 * the last entry of the list is returned.
	 */
	public synchronized CSQInfo getCSQInfo( String csqId )
	{
		// Stays null only for an empty list; with no CSQ info yet, the iterator call fails on the
		// null list. The stored id is the receiver of equals, so a null csqId never matches.
		CSQInfo csqInfo = null;

		for ( Iterator<CSQInfo> csqItr = getCSQInfo().iterator(); csqItr.hasNext(); )
		{
			csqInfo = csqItr.next();
			if ( csqInfo.getCSQID().equals( csqId ) )
				break;
		}

		return csqInfo;
	}

	protected synchronized void setAgentInfo( AgentInfo agentInfo )
	{
		this.agentInfo = agentInfo;

		fillTemplateVariables();
	}

	protected synchronized void setCSQInfo( Collection<CSQInfo> csqInfo )
	{
		// Copied and wrapped unmodifiable, so getCSQInfo can hand out the list without callers
		// altering it or being affected by later changes to the source.
		this.csqInfo = Collections.unmodifiableList( new ArrayList<CSQInfo>( csqInfo ) );
	}

	protected synchronized void setMailstoreInfo( MailstoreInfo mailstoreInfo, String deletedEmailAddress, int maxAttachmentSize, int requeueOnLogoutEnabled, int allowEmailPrint, int useReplyTo )
	{
		this.mailstoreInfo = mailstoreInfo;

		// Rebuilt on every mailstore reply, and its existence is what isComplete checks.
		mailstoreConfig = new MailstoreConfig( deletedEmailAddress, maxAttachmentSize, requeueOnLogoutEnabled, allowEmailPrint, useReplyTo );
	}

	protected synchronized void setTemplateInfo( Collection<TemplateInfo> templateInfo )
	{
		this.templateInfo = Collections.unmodifiableList( new ArrayList<TemplateInfo>( templateInfo ) );

		fillTemplateVariables();
	}

	private static JsonObject getAgentInfoJson( AgentInfo info )
	{
		JsonObject result = new JsonObject();

		result.putString( "agentId", info.getAgentID() );
		// The nested csqs come from the agent's own CSQ list, not from the list set through
		// setCSQInfo.
		result.putArray( "csqs", getCSQInfoJson( info.getCSQList() ) );

		return result;
	}

	private static JsonArray<JsonObject> getCSQInfoJson( Collection<CSQInfo> csqList )
	{
		JsonArray<JsonObject> csqs = new JsonArray<JsonObject>();

		for ( CSQInfo info : csqList )
		{
			csqs.add( getCSQInfoJson( info ) );
		}

		return csqs;
	}

	private static JsonObject getCSQInfoJson( CSQInfo info )
	{
		JsonObject result = new JsonObject();

		result.putString( "csqId", info.getCSQID() );
		result.putString( "csqName", info.getCSQName() );
		result.putString( "csqEmail", info.getCSQEmail() );
		result.putString( "csqBccEmail", info.getCSQBCCEmail() );
		result.putString( "csqReviewType", info.getCSQReviewType() );
		result.putString( "csqForwardCSQ", info.getCSQForwardCSQ() );
		// Booleans are encoded as 1 or 0 through intValue.
		result.putInteger( "csqForwardEnabled", intValue( info.getCSQAllowForward() ) );
		result.putInteger( "csqCCEnabled", intValue( info.getCSQAllowCC() ) );
		result.putInteger( "csqBCCEnabled", intValue( info.getCSQAllowBCC() ) );
		result.putInteger( "csqAttachmentsEnabled", intValue( info.getCSQAllowAttachments() ) );

		return result;
	}

	private static JsonArray<JsonObject> getTemplateInfoJson( Collection<TemplateInfo> templateList )
	{
		JsonArray<JsonObject> templates = new JsonArray<JsonObject>();

		for ( TemplateInfo info : templateList )
		{
			templates.add( getTemplateInfoJson( info ) );
		}

		return templates;
	}

	private static JsonObject getTemplateInfoJson( TemplateInfo info )
	{
		JsonObject result = new JsonObject();

		result.putString( "templateId", info.getTemplateID() );
		result.putString( "templateText", info.getTemplateText() );
		result.putString( "templateType", info.getTemplateType() );

		return result;
	}

	private static JsonObject getMailStoreConfigJson( MailstoreConfig info )
	{
		JsonObject result = new JsonObject();

		result.putString( "deletedEmailAddress", info.getDeletedEmailAddress() );
		result.putInteger( "maxAttachmentSize", info.getMaxAttachmentSize() );
		result.putInteger( "requeueOnLogoutEnabled", info.getRequeueOnLogoutEnabled() );
		result.putInteger( "printEnabled", info.getPrintEnabled() );
		result.putInteger( "useReplyTo", info.getUseReplyTo() );

		return result;
	}

	private static int intValue( boolean bool )
	{
		return bool ? 1 : 0;
	}

	private static JsonObject buildOSInfo()
	{
		JsonObject result = new JsonObject();

		// The platform's path list separator, for example ":" on Unix-like systems or ";" on
		// Windows.
		result.putString( "pathSeparator", File.pathSeparator );

		return result;
	}
}
