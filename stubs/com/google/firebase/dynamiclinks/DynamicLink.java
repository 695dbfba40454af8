// Stand-in for Firebase Dynamic Links' link and builders; see FirebaseDynamicLinks.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private final Uri.Builder link = new Uri.Builder().scheme("https");
        private Uri longLink;

        public Builder setLink(Uri deepLink) {
            link.appendQueryParameter("link", deepLink.toString());
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            link.authority(domain);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            // Only the fallback URL is written; other Android parameters the library supports,
            // such as a minimum version, have no setter here.
            if (parameters.fallbackUrl != null) link.appendQueryParameter("afl", parameters.fallbackUrl.toString());
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            if (parameters.title != null) link.appendQueryParameter("st", parameters.title);
            if (parameters.description != null) link.appendQueryParameter("sd", parameters.description);
            if (parameters.imageUrl != null) link.appendQueryParameter("si", parameters.imageUrl.toString());
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(link.build());
        }

        /**
         * The suffix is ignored and the task always fails, where the library asks its link service
         * for a short link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return Tasks.forException(new UnsupportedOperationException("no link service for " + longLink));
        }
    }

    public static class AndroidParameters {
        private final Uri fallbackUrl;

        private AndroidParameters(Uri fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private Uri fallbackUrl;

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(fallbackUrl);
            }
        }
    }

    public static class SocialMetaTagParameters {
        private final String title;
        private final String description;
        private final Uri imageUrl;

        private SocialMetaTagParameters(Builder builder) {
            title = builder.title;
            description = builder.description;
            imageUrl = builder.imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(this);
            }
        }
    }
}
