/*
 * Sends stored event logs to the API and hands any deferred deep link in the reply to a listener.
 * post either sends at once or, when no session exists yet, initializes the session on the task
 * executor and then queues the send. Every send goes through one static lock, so payload building,
 * upload, log removal and flag updates never overlap. Logs are removed and marked sent only after
 * the API call returns, and only then is the response body read for a link.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.GzipUtils;
import jp.co.weltalin.android.mobileinsight.util.HttpSender;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.SessionManager;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;
import jp.co.weltalin.android.mobileinsight.util.api.ApiClient;
import jp.co.weltalin.android.mobileinsight.util.api.ApiException;
import jp.co.weltalin.android.mobileinsight.util.api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPoster {

    /**
     * Static, so sends from every EventPoster instance in the process are serialized, not just
     * calls on one object.
     */
    private static final Object LOCK = new Object();
    /** Receives the deferred deep link */
    private DeepLinkListener listener;

    public interface DeepLinkListener {
        public void onDeepLink(Uri deepLinkUri);
    }

    /**
     * The listener is read inside sendEvent, which may run on an executor thread and holds LOCK
     * while calling it, so a slow listener delays other sends.
     */
    public void setListener(DeepLinkListener listener){
        this.listener = listener;
    }

    /**
     * Posts event data, initializing the session first when it is not available yet.
     */
    public void post(final Context context, final String appId, final String userId)
            throws MobileInsightException {
        Logger.debug("trying to post event data");
        // Without a session the work is deferred: InitTask runs on the executor, initializes the
        // session, then queues the send as a separate task. Exceptions there are only printed, so
        // post returns before anything is sent and never reports those failures.
        if (SessionManager.getInstance() == null) {
            TaskExecutor.execute(new InitTask(context, new Runnable() {
                @Override
                public void run() {
                    try {
                        SessionManager.initialize(context);
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    postLocked(context, appId, userId);
                                } catch (MobileInsightException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } else {
            // With a session already present, the send runs on the caller's thread and its
            // exceptions reach the caller.
            postLocked(context, appId, userId);
        }
    }

    private void postLocked(Context context, String appId, String userId) throws
            MobileInsightException {
        synchronized (LOCK) {
            sendEvent(context, appId, userId);
        }
    }

    private void sendEvent(final Context context, String appId, String userId) throws
            MobileInsightException {
        String deferredLink = null;

        // Bail out if sending is skipped
        if (EventLogDb.shouldSkipSending(context)) {
            Logger.debug("Skip sending log data.");
        } else {
            Logger.info("sending post event");
            // Build payload
            JSONObject payload =
                    EventPayloadBuilder.build(context, appId, userId);
            // This same string is parsed again after the request to decide which stored events to
            // delete, so the deleted set matches what was sent.
            String eventLogJsonString =
                    EventLogDb.loadEventsJson(context);
            EventPayloadBuilder.putEventLogs(payload, eventLogJsonString);
            Logger.debug("Sending Data: " + JsonUtils.toLogString(payload));

            byte[] data = null;
            try {
                data = GzipUtils.compress(payload.toString());
            } catch (IOException e) {
                throw new MobileInsightException("Failed to compress log", e);
            }
            Digest digest = RequestBuilder.createDigest(payload);
            String digestValue = digest.getValue();
            PostParams params = new PostParams();
            params.setEventType(appId);
            params.setEnabled(digest.isEnabled());
            params.setDeviceId(DeviceInfo.getDeviceId());
            params.setTimestamp(String.valueOf(Clock.now()));
            params.setAppId(DeviceInfo.getAppId());
            params.setSdkVersion("3.7.5");
            HashMap<String, String> headers = RequestBuilder.buildHeaders(params);
            try {
                // Runs before the POST with the same headers map and compressed body; an
                // IOException here aborts the send with the digest value in the message.
                HttpSender.putDigest(userId, headers, data);
            } catch (IOException e) {
                throw new MobileInsightException("Create digest error" + digestValue, e);
            }

            // Request API
            ApiResponse response;
            try {
                response =
                        ApiClient.post(digestValue, data, headers);
            } catch (ApiException e) {
                throw new MobileInsightException(e.getMessage(), e);
            }
            // Reached only after ApiClient.post returns; every earlier failure throws, leaving the
            // stored logs and sent flags unchanged.
            PreferenceStore.setLastSendTime(context, Clock.now());
            JSONArray eventLogJson;
            try {
                // A parse failure passes null to removeSentEvents instead of aborting, since the
                // request has already succeeded.
                eventLogJson = new JSONArray(eventLogJsonString);
            } catch (JSONException e) {
                Logger.error("Failed to create JSON array");
                e.printStackTrace();
                eventLogJson = null;
            }
            EventLogDb.removeSentEvents(context, eventLogJson);
            PreferenceStore.markLogsSent(context);
            PreferenceStore.markEventSent(context);

            String jsonString = response.getBody();
            JSONObject json = null;
            // An empty or missing body only skips link lookup; a non-JSON body throws even though
            // logs were already removed and marked sent.
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    json = new JSONObject(jsonString);
                    if (json != null) {
                        deferredLink = DeferredLinkParser.getDeferredLink(json);
                    }
                } catch (JSONException e) {
                    throw new MobileInsightException("Failed to parse JSON : " + jsonString, e);
                }
            } else {
                Logger.debug("ResponseBody is nothing");
            }

            // The link is parsed into a Uri only when the response held one and a listener is set;
            // otherwise it is just logged.
            if (deferredLink != null){
                if (listener != null){
                    listener.onDeepLink(Uri.parse(deferredLink));
                } else {
                    Logger.debug("DeepLinkListener is null");
                }
            } else {
                Logger.debug("Deferred DeepLink location is null");
            }
        }
    }

}
