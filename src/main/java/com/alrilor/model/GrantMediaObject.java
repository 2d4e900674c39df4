/*
 * Holds one video's MediaStore row as final values set once in the constructor; only the file path
 * and the URI string can be read back, while id, type and date stay inside the object.
 */
package com.alrilor.model;

/**
 * One video of an album, as GrantUtils.extractMediaList reads it from MediaStore.
 */
public class GrantMediaObject {
    private final int id;
    private final String path;
    private final String videouri;
    private final GrantMediaType type;
    private final long date;

    public GrantMediaObject(int id, String path, String videouri, GrantMediaType type, long date) {
        this.id = id;
        this.path = path;
        this.videouri = videouri;
        this.type = type;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getvideouri() {
        return videouri;
    }
}
