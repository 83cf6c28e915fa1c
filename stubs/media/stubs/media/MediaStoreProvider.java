/*
 * STAND-IN for the device's media database (MediaStore's provider), which Robolectric lacks. A
 * ContentProvider the tests register for the "media" authority. Like MediaStore it keeps one row
 * per audio file and the files themselves in public storage:
 *   insert   adds a row; a row given RELATIVE_PATH and DISPLAY_NAME gets its file (_data) in that
 *            public folder, as on Android 10 and later
 *   openFile opens a row's file (its folders made as needed), so the app writes it through the row
 *   update, delete (which deletes the file too) and getType (the row's MIME type) take a row's uri
 *   query    gives the row of a row's uri, or every row for the table's uri
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaStoreProvider extends ContentProvider {
  private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
  private long nextId = 1;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
      String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
      File dir = Environment.getExternalStoragePublicDirectory(folder.substring(0, folder.length() - 1));
      row.put(MediaStore.MediaColumns.DATA,
          new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
    }
    long id = nextId++;
    row.put(BaseColumns._ID, id);
    rows.put(id, row);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    ContentValues row = row(uri);
    if (row == null) {
      throw new FileNotFoundException("no row: " + uri);
    }
    File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
    file.getParentFile().mkdirs();
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    ContentValues row = row(uri);
    if (row == null) {
      return 0;
    }
    row.putAll(values);
    return 1;
  }

  @Override
  public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
    ContentValues row = row(uri);
    if (row == null) {
      return 0;
    }
    rows.remove(row.getAsLong(BaseColumns._ID));
    new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
    return 1;
  }

  @Override
  public synchronized String getType(Uri uri) {
    ContentValues row = row(uri);
    return row != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    List<ContentValues> found = new ArrayList<>();
    if (id(uri) >= 0) {
      if (row(uri) != null) {
        found.add(row(uri));
      }
    } else {
      found.addAll(rows.values());
    }
    String[] columns = projection;
    if (columns == null) {
      columns = found.isEmpty() ? new String[] {BaseColumns._ID} : found.get(0).keySet().toArray(new String[0]);
    }
    MatrixCursor cursor = new MatrixCursor(columns);
    for (ContentValues row : found) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        values[i] = row.get(columns[i]);
      }
      cursor.addRow(values);
    }
    return cursor;
  }

  private synchronized ContentValues row(Uri uri) {
    return rows.get(id(uri));
  }

  /** The row id a uri ends in, or -1 for the table's own uri. */
  private static long id(Uri uri) {
    String last = uri.getLastPathSegment();
    return last != null && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : -1;
  }
}
