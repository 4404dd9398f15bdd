package com.melbevik.cad.eem.client.jetty.message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The parsed message request together with the HTTP request and response it came with, handed to
 * the message and attachment handlers.
 */
public class RequestContext {

    private final MessageRequest      messageRequest;
    private final HttpServletRequest  request;
    private final HttpServletResponse response;

    public RequestContext(final MessageRequest messageRequest, final HttpServletRequest request, final HttpServletResponse response) {
        this.messageRequest = messageRequest;
        this.request = request;
        this.response = response;
    }

    public MessageRequest getMessageRequest() {
        return this.messageRequest;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }
}
