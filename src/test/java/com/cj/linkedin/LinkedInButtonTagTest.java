/*
 * Tests a JSP tag handler by driving its lifecycle against Spring's mock request, response and
 * page context, then comparing the text written to the mock response with expected LinkedIn script
 * markup. Each test gets new mock fields, and render calls the handler's methods in container
 * order. Several renders into one response append their output, so one assertion can check them in
 * sequence.
 */
package com.cj.linkedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives the tag as a JSP container does, with the request of a page at http://host:8080/page.jsp?q=1.
 */
public class LinkedInButtonTagTest {

    /**
     * IndexPageIT imports this, and every expected button begins with it.
     */
    static final String LOADER = "<script src=\"https://platform.linkedin.com/in.js\" type=\"text/javascript\"></script>";

    private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page.jsp");
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private final MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);

    public LinkedInButtonTagTest() {
        request.setServerName("host");
        request.setServerPort(8080);
        request.setQueryString("q=1");
    }

    // one tag occurrence: the setters are called before, a body is given when not null; the body has a
    // response of its own, as the mock's clearBody empties the response behind it
    private void render(LinkedInButtonTag tag, String body) throws JspException {
        tag.setPageContext(pageContext);
        tag.doStartTag();
        if (body != null) {
            tag.setBodyContent(new MockBodyContent(body, new MockHttpServletResponse()));
            tag.doInitBody();
            tag.doAfterBody();
        }
        tag.doEndTag();
    }

    /**
     * Expected markup with no data-counter attribute, for tags without a count mode.
     */
    static String button(String url) {
        return LOADER + "<script type=\"IN/Share\" data-url=\"" + url + "\"></script>";
    }

    @Test
    public void emptyAttributeAndBlankBodyShareThePagesOwnAddress() throws Exception {
        LinkedInButtonTag tag = new LinkedInButtonTag();
        tag.setUrl("");
        render(tag, null);
        // A body of only whitespace is expected to act like an absent URL, writing the same output
        // as the empty attribute above.
        render(new LinkedInButtonTag(), " \n ");
        String own = button("http://host:8080/page.jsp?q=1");
        assertEquals(own + own, response.getContentAsString());
    }

    @Test
    public void port80AndAnEmptyQueryAreLeftOut() throws Exception {
        // The expected output drops port 80 and, with an empty query, has no trailing question
        // mark.
        request.setServerPort(80);
        request.setQueryString("");
        render(new LinkedInButtonTag(), null);
        assertEquals(button("http://host/page.jsp"), response.getContentAsString());
    }

    @Test
    public void aReusedHandlerCarriesNothingOver() throws Exception {
        LinkedInButtonTag tag = new LinkedInButtonTag();
        tag.setUrl("http://a");
        tag.setCountMode("top");
        render(tag, "http://b");
        // Clears the first render's output, so the assertion sees only the second.
        response.reset();
        // No setters are called, so the page address and the missing data-counter show that
        // neither url, countMode nor the body from the first use is kept.
        render(tag, null);
        assertEquals(button("http://host:8080/page.jsp?q=1"), response.getContentAsString());
    }

    @Test
    public void aFailedWriteEndsInAJspException() {
        // Its writer throws on the char-array write.
        MockPageContext failing = new MockPageContext() {
            @Override
            public JspWriter getOut() {
                return new MockJspWriter(new StringWriter()) {
                    @Override
                    public void write(char[] value, int offset, int length) throws IOException {
                        throw new IOException("refused");
                    }
                };
            }
        };
        LinkedInButtonTag tag = new LinkedInButtonTag();
        tag.setPageContext(failing);
        // The IOException is expected to surface as a JspException with this message.
        JspException e = assertThrows(JspException.class, tag::doEndTag);
        assertEquals("LinkedIn: could not write data", e.getMessage());
    }
}
