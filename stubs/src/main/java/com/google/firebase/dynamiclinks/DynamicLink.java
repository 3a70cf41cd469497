/*
 * Stand-in for Firebase Dynamic Links' link builder (com.google.firebase.dynamiclinks, not served by
 * Maven Central): the members app/core/NewsShareHelper reaches. With no link service to shorten it,
 * the "short" link is the long form built from what it is given: the domain prefix with the link and
 * the parameters as its query (link, amv, ibi, ifl, ipfl, st, si).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private final Map<String, String> query = new LinkedHashMap<>();
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            query.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            query.putAll(parameters.query);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            query.putAll(parameters.query);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            query.putAll(parameters.query);
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null || !query.containsKey("link")) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required"));
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon();
            query.forEach(uri::appendQueryParameter);
            Uri link = uri.build();
            // The task is already complete when returned, whereas the SDK's task completes only
            // after the link service answers.
            return Tasks.forResult(() -> link);
        }
    }

    public static final class AndroidParameters {
        final Map<String, String> query;

        private AndroidParameters(Map<String, String> query) {
            this.query = query;
        }

        /**
         * Adds no apn parameter, whereas the SDK's no-argument Builder puts the app's package name
         * there, so links built here lack it.
         */
        public static final class Builder {
            private final Map<String, String> query = new LinkedHashMap<>();

            public Builder setMinimumVersion(int minimumVersion) {
                query.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(query);
            }
        }
    }

    public static final class IosParameters {
        final Map<String, String> query;

        private IosParameters(Map<String, String> query) {
            this.query = query;
        }

        public static final class Builder {
            private final Map<String, String> query = new LinkedHashMap<>();

            public Builder(String bundleId) {
                query.put("ibi", bundleId);
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                query.put("ifl", fallbackUrl.toString());
                return this;
            }

            public Builder setIpadFallbackUrl(Uri fallbackUrl) {
                query.put("ipfl", fallbackUrl.toString());
                return this;
            }

            public IosParameters build() {
                return new IosParameters(query);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final Map<String, String> query;

        private SocialMetaTagParameters(Map<String, String> query) {
            this.query = query;
        }

        public static final class Builder {
            private final Map<String, String> query = new LinkedHashMap<>();

            public Builder setTitle(String title) {
                query.put("st", title);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                query.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(query);
            }
        }
    }
}
