package com.prirero.android.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A device database: one JSON file per document, named by its id.
 */
public class PrireRoDatabase {
	private final File folder;

	PrireRoDatabase(File folder) {
		this.folder = folder;
	}

	/**
	 * @throws java.io.FileNotFoundException when there is no such document
	 */
	public <T> T get(Class<T> type, String id) throws IOException {
		return ObjectMapperFactory.getObjectMapper().readValue(new File(folder, id), type);
	}

	public void put(String id, Object value) throws IOException {
		ObjectMapperFactory.getObjectMapper().writeValue(new File(folder, id), value);
	}

	/**
	 * Answers a request made to this database's local URL: POST .../_bulk_docs stores each
	 * document of "docs" under its _id (201); anything else is not found (404).
	 */
	public LocalResponse getRequestLocal(UrlBuilder url, String method, InputStream body, Map<String, String> headers)
			throws IOException {
		if (!"POST".equals(method) || !url.toUrlString().endsWith("/_bulk_docs")) {
			return new LocalResponse(HttpURLConnection.HTTP_NOT_FOUND);
		}
		for (JsonNode doc : ObjectMapperFactory.getObjectMapper().readTree(body).path("docs")) {
			put(doc.path("_id").asText(), doc);
		}
		return new LocalResponse(HttpURLConnection.HTTP_CREATED);
	}

	public static class LocalResponse {
		private final int responseCode;

		LocalResponse(int responseCode) {
			this.responseCode = responseCode;
		}

		public int getResponseCode() {
			return responseCode;
		}
	}
}
