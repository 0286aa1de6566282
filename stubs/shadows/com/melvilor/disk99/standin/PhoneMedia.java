/*
 * Host stand-in for the phone's media store (Android's MediaProvider, authority "media"), which
 * Robolectric lacks: the images the phone has indexed, one row each (_id, _data, _display_name,
 * bucket_display_name), kept in memory. It answers queries with no selection or with "column=?" terms
 * joined by AND (on the table or one row's Uri), inserts, the "scan_file" call (Android turns a camera request's file:// output into
 * the content Uri it gives back) and opens an indexed image's file. It serves no thumbnails.
 */
package com.melvilor.disk99.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class PhoneMedia extends ContentProvider {
	private static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_display_name"};
	/**
	 * In this stub one list serves every Uri, unlike Android's MediaProvider, which keeps images,
	 * audio, video and files apart by Uri.
	 */
	private final List<Object[]> rows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * sortOrder is ignored here, so rows come back in insertion order, whereas Android's
	 * MediaProvider sorts by it.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			if (matches(row, selection, selectionArgs) && (!uri.getLastPathSegment().matches("[0-9]+") || row[0].equals(ContentUris.parseId(uri)))) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row[index(columns[i])];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	private static boolean matches(Object[] row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		String[] terms = selection.split("(?i) and ");
		for (int i = 0; i < terms.length; i++) {
			String column = terms[i].replace("=?", "").trim();
			if (!String.valueOf(row[index(column)]).equals(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static int index(String column) {
		for (int i = 0; i < COLUMNS.length; i++) {
			if (COLUMNS[i].equals(column)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no column " + column);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = rows.size() + 1;
		rows.add(new Object[] {id, values.getAsString("_data"), values.getAsString("_display_name"), values.getAsString("bucket_display_name")});
		return ContentUris.withAppendedId(uri, id);
	}

	/** Indexes a file of the storage (the folder name is its bucket) and gives its content Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		File file = new File(arg);
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", file.getName());
		values.put("bucket_display_name", file.getParentFile().getName());
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		return out;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		for (Object[] row : rows) {
			if (row[0].equals(ContentUris.parseId(uri))) {
				return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and gives 0 in this stub, unlike Android's MediaProvider, which removes the
	 * matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
