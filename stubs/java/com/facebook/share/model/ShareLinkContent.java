/* Stand-in for Facebook share's ShareLinkContent: link, quote and hashtag. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Not a ShareContent as in Facebook's SDK; public fields replace its getters like getQuote().
 */
public final class ShareLinkContent {
    public final Uri contentUrl;
    public final String quote;
    public final ShareHashtag hashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        hashtag = builder.hashtag;
    }

    public static final class Builder {
        Uri contentUrl;
        String quote;
        ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
