// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders): builds hits as
// Measurement Protocol parameter maps ("&t" hit type, "&ec"/"&ea"/"&el" event fields).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the event category, action and label setters are provided; the library's builders also set
 * custom dimensions, metrics and other hit fields.
 */
public class HitBuilders {

    protected static class HitBuilder {

        final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }
    }
}
