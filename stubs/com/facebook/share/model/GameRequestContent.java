/*
 * Keeps only a message, unlike Facebook's GameRequestContent, which also holds recipients, title
 * and data.
 */
package com.facebook.share.model;

/** Stand-in for Facebook's game request content: its message. */
public class GameRequestContent {
    private final String message;

    private GameRequestContent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message);
        }
    }
}
