/*
 * Immutable event carrying one string, posted through EventBus when a bottom size is picked.
 */
package com.pritatra.videocut.videoresizer.models;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
