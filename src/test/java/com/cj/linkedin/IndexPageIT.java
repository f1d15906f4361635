package com.cj.linkedin;

import static com.cj.linkedin.LinkedInButtonTagTest.LOADER;
import static com.cj.linkedin.LinkedInButtonTagTest.button;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Requests the example page from the Jetty that the build starts, with the tag found through the TLD in the jar.
 */
public class IndexPageIT {

    @Test
    public void thePageShowsItsThreeButtons() throws Exception {
        String port = System.getProperty("it.port");
        String page;
        try (InputStream in = new URL("http://localhost:" + port + "/index.jsp?a=1&b=2").openStream()) {
            // The \A delimiter matches only at input start, so next() returns the whole response
            // as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains(LOADER
                + "<script type=\"IN/Share\" data-url=\"http://example.com/share?a=1&amp;b=2\" data-counter=\"right\"></script>"));
        assertTrue(page, page.contains(button("http://example.com/body")));
        // For the page's own address, the query's & must come out escaped as &amp;.
        assertTrue(page, page.contains(button("http://localhost:" + port + "/index.jsp?a=1&amp;b=2")));
    }
}
