package servicelevel;

import org.json.JSONObject;

import io.reactivex.Maybe;

/**
 * Reads what a service level grants from its JSON description (an object of feature flags).
 */
public class ServiceLevelChecker {

    /**
     * Whether the service level grants AI audio recognition: the JSON object's boolean
     * "aiAudioRecognition" entry (reading chosen); empty when the entry is missing, an error when
     * the text is not a JSON object.
     */
    public Maybe<Boolean> check(final String serviceLevelJson) {
        return Maybe.fromCallable(() -> {
            JSONObject json = new JSONObject(serviceLevelJson);
            return json.has("aiAudioRecognition") ? json.getBoolean("aiAudioRecognition") : null;
        });
    }
}
