// Stands in for the device's MediaStore (authority "media"), which the Robolectric host lacks.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers queries on content://media/external/{images,video,audio}/media (and .../media/&lt;id&gt;)
 * from rows that tests add through the static methods. The selection is ignored; a sort order
 * "&lt;column&gt; [ASC|DESC]" (e.g. "datetaken DESC") is applied. insert stores a row with a new
 * file in the cache dir, openFile opens a row's _data file, so
 * MediaStore.Images.Media.insertImage returns a uri that ContentResolver.openInputStream reads back.
 * Rows are static, so they survive provider instances; call clear() between tests.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Columns returned when the query has no projection. */
    private static final String[] DEFAULT_COLUMNS = {"_id", "_data", "title", "_display_name",
            "bucket_display_name", "datetaken", "mime_type"};

    private static final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private static long nextId = 1;

    public static void addImage(String path, String bucket, long dateTaken) {
        addMedia("images", path, bucket, dateTaken, "image/jpeg");
    }

    public static void addVideo(String path, String bucket, long dateTaken) {
        addMedia("video", path, bucket, dateTaken, "video/mp4");
    }

    public static void addAudio(String path, String title) {
        Map<String, Object> row = newRow("audio", path);
        row.put("title", title);
        row.put("mime_type", "audio/mpeg");
        add(row);
    }

    public static synchronized void clear() {
        rows.clear();
    }

    private static void addMedia(String kind, String path, String bucket, long dateTaken, String mimeType) {
        Map<String, Object> row = newRow(kind, path);
        row.put("bucket_display_name", bucket);
        row.put("datetaken", dateTaken);
        row.put("mime_type", mimeType);
        add(row);
    }

    private static Map<String, Object> newRow(String kind, String path) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("kind", kind);
        row.put("_data", path);
        String name = new File(path).getName();
        row.put("_display_name", name);
        int dot = name.lastIndexOf('.');
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        return row;
    }

    private static synchronized long add(Map<String, Object> row) {
        long id = nextId++;
        row.put("_id", id);
        rows.add(row);
        return id;
    }

    /** Rows of the uri's kind (images, video, audio), only the one with the uri's id if it has one. */
    private static synchronized List<Map<String, Object>> match(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        Long id = null;
        if (segments.size() > 3) {
            id = Long.parseLong(segments.get(3));
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (kind.equals(row.get("kind")) && (id == null || id.equals(row.get("_id")))) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> found = match(uri);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            final String column = parts[0];
            final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Comparable<Object> x = (Comparable<Object>) a.get(column);
                    Object y = b.get(column);
                    int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return descending ? -result : result;
                }
            });
        }
        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Stores a row for the values with a new, empty file as its _data; returns the row's uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file;
        try {
            File dir = new File(getContext().getCacheDir(), "media");
            dir.mkdirs();
            file = File.createTempFile("media", ".jpg", dir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Map<String, Object> row = newRow(uri.getPathSegments().get(1), file.getAbsolutePath());
        if (values != null) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
            if (values.containsKey("_display_name") && !values.containsKey("title")) {
                row.put("title", values.get("_display_name"));
            }
        }
        return ContentUris.withAppendedId(uri, add(row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> found = match(uri);
        synchronized (MediaStoreProvider.class) {
            for (Map<String, Object> row : found) {
                for (String key : values.keySet()) {
                    row.put(key, values.get(key));
                }
            }
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> found = match(uri);
        synchronized (MediaStoreProvider.class) {
            rows.removeAll(found);
        }
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        List<Map<String, Object>> found = match(uri);
        return found.size() == 1 ? (String) found.get(0).get("mime_type") : null;
    }

    /** Opens the _data file of the uri's row. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> found = match(uri);
        if (found.size() != 1) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File((String) found.get(0).get("_data"));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
