/*
 * Loads a set of documents for the active event into the device's local database, each named by an
 * id. If a document is not stored locally yet, it is fetched from the remote node database and
 * bulk-inserted. onPreExecute adds the event's own id to the fixed mix-in ids. doInBackground then
 * merges those ids into the event's kickback set and works through each one with up to three
 * attempts, using validate to turn rejected HTTP statuses into BackEndException codes. When the
 * event's own document is loaded, it is converted and kept on the event.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.io.Closeables;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class LoadKickbackTask extends BackEndTask<String, Integer, Void> {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = LoadKickbackTask.class.getSimpleName();

    /**
     * Number of tries per kickback; the retry loop counts attempts 1 to 3.
     */
    private static final int maxKickBackAttempt = 3;

    /**
     * After doInBackground's removeAll, this holds only the ids that were not already in the
     * event's kickback set, and membership here decides whether a final failure is tolerated.
     */
    protected List<String> kickBacksMixIns;

    public LoadKickbackTask() {
        kickBacksMixIns = new ArrayList<String>();
        kickBacksMixIns.addAll(Arrays.asList(
                "theme",
                "replsettings"
        ));
    }

    @Override
    protected void onPreExecute() {
        // Adding the event id makes the event document itself one of the loaded kickbacks; this
        // runs before doInBackground, so the list is complete when merging starts.
        kickBacksMixIns.add(mApp.getActiveEvent().getEventId());
    }

    @Override
    public Void doInBackground(final String... params) throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        PrireRoEvent activeEvent = mApp.getActiveEvent();

        // Without an activation flow, the set is replaced by an empty one even if kickbacks
        // existed, so only the mix-in ids get loaded.
        if (activeEvent.getManifest().getActivationFlow() == null || activeEvent.getKickbacks() == null) {
            activeEvent.setKickbacks(new HashSet<String>());
        }
        // Removing shared ids first changes later error handling: with kickbacks {"theme","a"},
        // the list becomes ["replsettings", eventId], so a failing "theme" aborts while a failing
        // "replsettings" is ignored.
        kickBacksMixIns.removeAll(activeEvent.getKickbacks());
        activeEvent.getKickbacks().addAll(kickBacksMixIns);

        for (String kickback : activeEvent.getKickbacks()) {
            // Try to load the kickback 3 times
            boolean attemptSuccess = false;
            // Stops as soon as an attempt succeeds, or after attempt 3.
            for (int kickBackAttempt = 1; !attemptSuccess && kickBackAttempt < maxKickBackAttempt + 1; kickBackAttempt++) {

                InputStream is = null;
                JsonNode kickBackDocNode = null;

                try {
                    try {
                        // A local hit needs no network; an IOException here only means the
                        // document is absent and falls through to the remote load.
                        kickBackDocNode = mApp.getActiveEvent().getDeviceDatabase().get(JsonNode.class, kickback);
                        attemptSuccess = true;
                    } catch (IOException notInLocal) {
                        PrireRoLog.i(TAG, "Kickback is not in the local db, starting loading: " + kickback);
                    }

                    // Not in the local db: load it from the node and bulk insert it
                    if (!attemptSuccess) {
                        // Asking for revisions and attachments keeps the full document, so it can
                        // be stored with its existing revision below.
                        String kickBackUrl = PrireRoApi.getNodeDatabaseUrl(activeEvent) + "/" + kickback + "?attachments=true&revs=true";

                        Response response = null;
                        try {
                            response = new RemoteUrlLoader(kickBackUrl).get();
                        } catch (IOException e) {
                            throw new BackEndException(1194, "instantiation.activation_connectivity_problem", e);
                        }
                        is = response.body().byteStream();
                        validate(response, kickback);

                        try {
                            kickBackDocNode = mapper.readTree(is);
                        } catch (IOException e) {
                            throw new BackEndException(1180, "instantiation.activation_assistance", e);
                        }

                        // Bulk insert the kickback
                        ObjectNode kickBackWrapper = JsonNodeFactory.instance.objectNode();
                        // With new_edits false, the _bulk_docs endpoint stores the document under
                        // its fetched revision instead of creating a new one.
                        kickBackWrapper.put("new_edits", false);
                        ArrayNode kickBackDocArray = JsonNodeFactory.instance.arrayNode();
                        kickBackDocArray.add(kickBackDocNode);
                        kickBackWrapper.put("docs", kickBackDocArray);

                        String localDatabaseUrl = PrireRoApi.getEventLocalDatabaseUrl(activeEvent) + "/_bulk_docs";
                        ByteArrayInputStream bais = null;
                        try {
                            byte[] kickBackBytes = mapper.writeValueAsBytes(kickBackWrapper);
                            bais = new ByteArrayInputStream(kickBackBytes);
                        } catch (JsonProcessingException e) {
                            throw new BackEndException(1183, "instantiation.activation_assistance", e);
                        }

                        final int bulkDocsResponseCode = mApp.getActiveEvent().getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(localDatabaseUrl)), "POST", bais, null).getResponseCode();
                        // Any 2xx or 3xx code counts as stored; anything else is a failed attempt.
                        if (!(bulkDocsResponseCode >= HttpURLConnection.HTTP_OK && bulkDocsResponseCode < HttpURLConnection.HTTP_BAD_REQUEST)) {
                            throw new BackEndException(1182, "instantiation.activation_assistance");
                        }
                        // Marks the attempt successful, which ends the retry loop for this
                        // kickback.
                        attemptSuccess = true;
                    }

                    // Store the event doc
                    if (activeEvent.getEventId().equals(kickback)) {
                        try {
                            EventDocument eventDocument = ObjectMapperFactory.getObjectMapper().convertValue(kickBackDocNode, EventDocument.class);
                            activeEvent.setEventDoc(eventDocument);
                            MeDocument.getMeDocument().saveMeDocument();
                        } catch (IOException e) {
                            // A save failure is only logged; the attempt still counts as
                            // successful and is not retried.
                            PrireRoLog.w(TAG, "Unable to store the event doc: ", e);
                        }
                    }
                } catch (IOException e) {
                    // Errors from attempts 1 and 2 are swallowed so the loop retries. On the third
                    // attempt, only ids outside the mix-in list abort the whole task.
                    if (kickBackAttempt >= maxKickBackAttempt && !kickBacksMixIns.contains(kickback)) {
                        throw new BackEndException(1184, "general.startup_failed", e);
                    }
                } catch (BackEndException e) {
                    if (kickBackAttempt >= maxKickBackAttempt && !kickBacksMixIns.contains(kickback)) {
                        // Rethrown with the same UI code and message key, so the caller sees the
                        // original failure category.
                        throw new BackEndException(e.getUiErrorCode(), e.getErrorMessageKey(), e);
                    }
                } finally {
                    Closeables.closeQuietly(is);
                }
            }
        }

        // Success
        return null;
    }

    /**
     * Codes 200 to 399 pass. Otherwise 502 maps to 1191, 500 to 1192, 504 to 1193, and any other
     * code, for example 404, to 1190.
     */
    private void validate(Response response, String kickback) throws BackEndException {
        int responseCode = response.code();
        if (!(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST)) {
            PrireRoLog.e(TAG, "Loading of kickback failed: " + kickback + ", Status code: " + responseCode + "; " + response.message());

            switch (responseCode) {
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    throw new BackEndException(1191, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new BackEndException(1192, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new BackEndException(1193, "instantiation.activation_assistance");
                default:
                    throw new BackEndException(1190, "instantiation.activation_assistance");
            }
        }
    }

    /**
     * Starts a separate RemoveEventTask for whichever event is active when this is called.
     */
    protected void removeEventToLoad() {
        new RemoveEventTask().execute(mApp.getActiveEvent());
    }
}
