/*
 * Collects status, content type and body while a resource runs, and emit then copies them to the
 * servlet response. A programmatic reply, built with no response, keeps its result in these fields
 * for the code that made it, together with an optional content object.
 */
package telnovan.es.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * The reply to a resource request: status, content type and body, or, for the server's own
 * requests, a content object.
 */
public class HttpReply {

    private final HttpServletResponse response;
    private boolean programmatic;
    /**
     * Stays 200 unless a resource sets another status.
     */
    private int status = HttpServletResponse.SC_OK;
    private String contentType;
    /**
     * Empty rather than null, so emit sends a zero-length body when nothing was set.
     */
    private byte[] content = new byte[0];
    private Object contentObject;

    public HttpReply(HttpServletResponse response) {
        this.response = response;
    }

    public boolean isProgrammatic() {
        return programmatic;
    }

    public void setProgrammatic(boolean programmatic) {
        this.programmatic = programmatic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setContent(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public Object getContentObject() {
        return contentObject;
    }

    public void setContentObject(Object contentObject) {
        this.contentObject = contentObject;
    }

    /** Writes status, type and body to the response. */
    public void emit() throws IOException {
        // Needs the response given at construction; the server's own replies are built with null
        // and are read instead of emitted.
        response.setStatus(status);
        if (contentType != null) {
            response.setContentType(contentType);
        }
        response.setContentLength(content.length);
        response.getOutputStream().write(content);
    }
}
