// Stand-in for Simple Facebook's Feed: a post to publish, holding its link.
package com.sromku.simple.fb.entities;

public class Feed {

    private final String link;

    private Feed(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "Feed{link=" + link + "}";
    }

    /**
     * Only the link can be set, unlike Simple Facebook's builder, which also sets name, message,
     * picture and more.
     */
    public static class Builder {

        private String link;

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(link);
        }
    }
}
