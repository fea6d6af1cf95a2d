/*
 * Turns an HTTP response body into an object of the requested class by building a Jackson parser
 * over the response stream and passing it to Json.parse. The stream is closed here only if
 * building or advancing the parser throws.
 */
package com.google.api.client.json;

import com.google.api.client.http.HttpParser;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParser;

/**
 * Parses a HTTP response for JSON content.
 */
public class JsonHttpParser implements HttpParser {

	/**
	 * Public and non-final, so callers can change the content type this parser reports.
	 */
	public String contentType = "application/json";

	public final String getContentType() {
		return this.contentType;
	}

	public <T> T parse(HttpResponse response, Class<T> dataClass)
			throws IOException {
		return Json.parse(parserForResponse(response), dataClass, null);
	}

	public static JsonParser parserForResponse(HttpResponse response)
			throws IOException {
		InputStream content = response.getContent();
		InputStream responseContent = content;
		try {
			JsonParser parser = Json.JSON_FACTORY.createJsonParser(content);
			parser.nextToken();
			// the parser now owns the stream; only close it if setup failed
			responseContent = null;
			return parser;
		} finally {
			if (responseContent != null) {
				responseContent.close();
			}
		}
	}
}
