/*
 * Stand-in for FormData of the com.byteshaft.requests library, which the package registry does not
 * serve. Written from this app's calls alone: a multipart/form-data body built from text fields.
 */
package com.byteshaft.requests;

import java.nio.charset.StandardCharsets;

public class FormData {

    final String boundary = "FormDataBoundary" + System.nanoTime();
    private final StringBuilder body = new StringBuilder();

    /** Adds a field. Type 1, a text field, is the only type this app sends. */
    public void append(int type, String name, String value) {
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(name).append("\"\r\n\r\n").append(value).append("\r\n");
    }

    byte[] toByteArray() {
        return (body + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }
}
