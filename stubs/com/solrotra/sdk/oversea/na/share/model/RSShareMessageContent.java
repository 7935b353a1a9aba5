// Stand-in for the publisher's SDK (see README): a text message to share.
package com.solrotra.sdk.oversea.na.share.model;

public class RSShareMessageContent {
    private String tag;
    private String text;

    @Override
    public String toString() {
        return "message " + tag + " " + text;
    }

    public static class Builder {
        private final RSShareMessageContent content = new RSShareMessageContent();

        public Builder setTag(String tag) {
            content.tag = tag;
            return this;
        }

        public Builder setText(String text) {
            content.text = text;
            return this;
        }

        public RSShareMessageContent build() {
            return content;
        }
    }
}
