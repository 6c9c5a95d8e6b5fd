/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Response: the stand-in server's answer to a
 * Request. getGraphObject() is the parsed JSON (null on an HTTP error or an answer that isn't a JSON
 * object); getConnection() is the real HttpURLConnection the request went through.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import java.net.HttpURLConnection;

public class Response {
	private final GraphObject graphObject;
	private final HttpURLConnection connection;

	Response(GraphObject graphObject, HttpURLConnection connection) {
		this.graphObject = graphObject;
		this.connection = connection;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
