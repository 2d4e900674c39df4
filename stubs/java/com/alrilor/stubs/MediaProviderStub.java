/*
 * Only query and delete work here, where Android's media provider also inserts, updates and
 * reports MIME types.
 */
package com.alrilor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Android's media provider (authority "media") and its media scanner, which belong
 * to a phone, not to Robolectric. The start and the tests register it. Its video table lives in
 * SQLite (org.xerial:sqlite-jdbc) and is filled from the video files on external storage before
 * each query, as the scanner would: a file keeps its _id, a new file gets a row, a removed one
 * loses it. Queries and deletes run the app's selection, arguments and sort order as given, the
 * selection wrapped in parentheses as the phone's provider does. Thumbnails are not served.
 */
public class MediaProviderStub extends ContentProvider {
    private static final Set<String> VIDEO_EXTENSIONS = Set.of("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v");
    private Connection db;

    /** Makes content://media/... reach a new instance of this provider. */
    public static MediaProviderStub register() {
        return Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        try {
            db = DriverManager.getConnection("jdbc:sqlite::memory:");
            try (Statement statement = db.createStatement()) {
                statement.execute("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            scan();
            // The uri is never read, so every media URI hits the one video table, unlike Android's
            // provider, which picks images, audio, video or files by URI.
            String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM video"
                    + (selection == null ? "" : " WHERE (" + selection + ")")
                    + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
            try (PreparedStatement statement = bind(sql, selectionArgs); ResultSet rows = statement.executeQuery()) {
                int count = rows.getMetaData().getColumnCount();
                String[] names = new String[count];
                for (int i = 0; i < count; i++) {
                    names[i] = rows.getMetaData().getColumnLabel(i + 1);
                }
                MatrixCursor cursor = new MatrixCursor(names);
                while (rows.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rows.getObject(i + 1);
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        try (PreparedStatement statement = bind("DELETE FROM video" + (selection == null ? "" : " WHERE (" + selection + ")"), selectionArgs)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private PreparedStatement bind(String sql, String[] args) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            statement.setString(i + 1, args[i]);
        }
        return statement;
    }

    /** What the media scanner does: brings the table in line with the video files on storage. */
    private void scan() throws SQLException {
        Set<String> found = new HashSet<>();
        walk(Environment.getExternalStorageDirectory(), found);
        try (Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery("SELECT _data FROM video")) {
            while (rows.next()) {
                if (!found.contains(rows.getString(1))) {
                    try (PreparedStatement delete = bind("DELETE FROM video WHERE _data = ?", new String[]{rows.getString(1)})) {
                        delete.executeUpdate();
                    }
                }
            }
        }
    }

    private void walk(File dir, Set<String> found) throws SQLException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            if (file.isDirectory()) {
                walk(file, found);
            } else if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                found.add(file.getPath());
                index(file);
            }
        }
    }

    /** Adds or refreshes the row of one file, unless it is unchanged since the last scan. */
    private void index(File file) throws SQLException {
        String path = file.getPath();
        try (PreparedStatement known = bind("SELECT _size, date_modified FROM video WHERE _data = ?", new String[]{path});
             ResultSet row = known.executeQuery()) {
            if (row.next() && row.getLong(1) == file.length() && row.getLong(2) == file.lastModified()) {
                return;
            }
        }
        File folder = file.getParentFile();
        try (PreparedStatement upsert = db.prepareStatement("INSERT INTO video (_data, _display_name, _size, duration,"
                + " date_added, date_modified, datetaken, bucket_id, bucket_display_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT(_data) DO UPDATE SET _size = excluded._size, duration = excluded.duration,"
                + " date_modified = excluded.date_modified, datetaken = excluded.datetaken")) {
            upsert.setString(1, path);
            upsert.setString(2, file.getName());
            upsert.setLong(3, file.length());
            upsert.setLong(4, durationMillis(file));
            upsert.setLong(5, file.lastModified() / 1000);
            upsert.setLong(6, file.lastModified());
            upsert.setLong(7, file.lastModified());
            upsert.setLong(8, folder.getPath().toLowerCase(Locale.ROOT).hashCode());
            upsert.setString(9, folder.getName());
            upsert.executeUpdate();
        }
    }

    /** The duration as Debian's ffprobe reads it from the file; 0 where it can't. */
    private static long durationMillis(File file) {
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
            String out;
            try (InputStream in = ffprobe.getInputStream()) {
                out = new String(in.readAllBytes()).trim();
            }
            return ffprobe.waitFor() == 0 ? Math.round(Double.parseDouble(out) * 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Android's provider returns a MIME type for its media URIs; this one always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's provider inserts a row and returns its URI; this one always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's provider updates matching rows and returns their count; this one always
        // throws.
        throw new UnsupportedOperationException();
    }
}
