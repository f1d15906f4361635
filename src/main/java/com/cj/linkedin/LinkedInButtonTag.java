package com.cj.linkedin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP tag that can be used to add the LinkedIn button.
 *
 */
public class LinkedInButtonTag extends BodyTagSupport {
    
    // the body content of the button
    private String sBody = null;
    
    // the counter mode
    private String countMode = null;
    
    // the URL for the link
    private String url = null;
    
    /**
     * set the url parameter for this button
     * 
     * @param  url  the URL for the link
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * get the url parameter for this button
     * 
     * @return  the URL for the link
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * set the counter mode
     * 
     * @param  countMode  counter mode, written as the data-counter attribute
     */
    public void setCountMode(String countMode) {
        this.countMode = countMode;
    }
    
    /**
     * get the counter mode
     * 
     * @return  counter mode
     */
    public String getCountMode() {
        return countMode;
    }
    
    /**
     * called after the body has been processed
     * 
     * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
     */
    public int doAfterBody() throws JspException {
        BodyContent bodyContent = getBodyContent();
        if (bodyContent != null) {
            // save the body content text
            sBody = bodyContent.getString();
            // clear up so the next time the body content need to be evaluated again
            bodyContent.clearBody();
        }
        // The body is evaluated only once per tag occurrence.
        return SKIP_BODY;
    }
    
    /**
     * write the LinkedIn button html code to the page
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException {
        if (sBody == null) {
            sBody = ""; // an empty string is easier to handle when there is no body content
        } else {
            // we have body content: use it as a URL, if no url parameter is given
            sBody = sBody.trim();
        }
        // Get the HttpServletRequest, so the URL of the actual page can be determined.
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // If no URL is been given, we check the tag body as URL, else we generate the
        // URL of the page where the button is included on.
        if (url == null) {
            // The URL comes from the url attribute first, then the trimmed body, then the current
            // request. The body is used only when no attribute was set.
            url = sBody;
        }
        // An empty attribute or a blank body counts as no URL, so the page's own address is used
        // instead.
        if ((url != null) && (url.length() == 0)) {
            url = null;
        }
        if (url == null) {
            url = getThisUrl(request);
        }
        // create HTML fragment for the LinkedIn button
        StringBuffer buffer = new StringBuffer("");
        // Every tag occurrence writes the loader script again.
        buffer.append("<script src=\"https://platform.linkedin.com/in.js\" type=\"text/javascript\"></script>");
        buffer.append("<script type=\"IN/Share\" data-url=\"" + escapeAttribute(url) + "\"");
        if (countMode != null) {
            buffer.append(" data-counter=\"" + escapeAttribute(countMode) + "\"");
        }
        buffer.append("></script>");
        // write the code, such get included in the HTML page
        try {
            JspWriter out = pageContext.getOut();
            out.write(buffer.toString());
        } catch (Exception e) {
            // Any failure while writing is reported only as a JspException with this fixed
            // message.
            throw new JspException("LinkedIn: could not write data");
        }
        // drop all set parameters
        dropData();
        return EVAL_PAGE;
    }
    
    /*
     * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
     */
    @Override
    public void release() {
        dropData();
        super.release();
    }
    
    /*
     * drop all data
     */
    private void dropData() {
        // Called after each tag end and on release. This keeps a handler reused for another tag
        // occurrence from carrying over a url, counter mode or body that the next occurrence
        // leaves unset.
        sBody = null;
        countMode = null;
        url = null;
    }
    
    /*
     * escape a value for use inside a double-quoted HTML attribute
     */
    private static String escapeAttribute(String value) {
        // A null value stays null. The callers here pass only non-null values.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            // Each character is replaced on its own, so an existing entity is escaped again:
            // a"b&amp; becomes a&quot;b&amp;amp;.
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    /*
     * get the URL for the given request
     */
    private String getThisUrl(HttpServletRequest request) {
        String thisUrl = request.getScheme() + "://" + request.getServerName();
        int serverPort = request.getServerPort();
        if ((80 != serverPort) && !((443 == serverPort) && "https".equals(request.getScheme()))) {
            thisUrl += ":" + serverPort;
        }
        // the request URI already starts with the context path
        thisUrl += request.getRequestURI();
        String query = request.getQueryString();
        // An empty query string adds no trailing "?".
        if ((query != null) && (query.length() > 0)) {
            thisUrl += "?" + query;
        }
        return thisUrl;
    }
}
