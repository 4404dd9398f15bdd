package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.jetty.message.MessageRequest;
import com.melbevik.cad.eem.client.jetty.message.RequestContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that figures out how to handle E-mail, both contents, attachments, and information.
 */
public class MessageHandlerFactory {

    private MessageRequestHandler defaultMessageHandler;
    private DefaultAttachmentHandler attachmentHandler;

    private Map<MessageRequest.Disposition, MessageRequestHandler> handlerMap;

    /**
     * public constructor.
     */
    public MessageHandlerFactory() {

        this.handlerMap =  new HashMap<>();

        initializeHandlers();
    }

    /**
     * This will figure out what kind of handler to return based on requirements of this E-mail message.
     *
     * @param context The RequestContext with hints to the processor.
     * @return the type of {@link MessageRequestHandler} that should process this message.
     */
    public MessageRequestHandler getMessageHandler(final RequestContext context) {
        MessageRequestHandler result = this.handlerMap.get(context.getMessageRequest().getDisposition());
        if (result == null) {
            result = this.defaultMessageHandler;
        }
        return result;
    }

    /**
     * Returns the handler for the attachment.
     *
     * @param context The RequestContext with hints to the processor.
     * @return the handler for the attachment.
     */
    public AttachmentRequestHandler getAttachmentHandler(final RequestContext context) {
        return this.attachmentHandler;
    }

    /**
     * Creates the different Handlers.
     */
    protected void initializeHandlers() {
        this.defaultMessageHandler = new MessageContentsHandler();
        this.attachmentHandler = new DefaultAttachmentHandler();

        this.handlerMap.put(MessageRequest.Disposition.info, new MessageInfoHandler());
        this.handlerMap.put(MessageRequest.Disposition.print, new MessagePrintHandler());
    }

}
