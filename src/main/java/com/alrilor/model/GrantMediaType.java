/*
 * Kinds of media an item can be: video, photo or audio.
 */
package com.alrilor.model;

public enum GrantMediaType {
    VIDEO, PHOTO, AUDIO
}
