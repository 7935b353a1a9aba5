// Stand-in for the publisher's SDK (see README): a link to share.
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

public class RSShareLinkContent {
    private Uri linkUri;

    @Override
    public String toString() {
        return "link " + linkUri;
    }

    public static class Builder {
        private final RSShareLinkContent content = new RSShareLinkContent();

        public Builder setLinkUri(Uri linkUri) {
            content.linkUri = linkUri;
            return this;
        }

        public RSShareLinkContent build() {
            return content;
        }
    }
}
