/*
 * Lets an activity pick a gallery image and upload files to Parse. openFileSelectDialog starts the
 * picker under a private request code. The activity then passes its onActivityResult arguments to
 * getBitmap or getImageUri, which return something only for that code with RESULT_OK.
 * uploadParseFile saves a ParseFile in the background and reports through the given callbacks.
 */
package com.torbenia.jui.parseHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.parse.ParseFile;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;

public class ParseFileUploader {
	/**
	 * Request code that getBitmap and getImageUri check; results for any other code give null.
	 */
	private static final int UPLOAD_CODE = 1335;
	private ProgressDialog mProgressDialog;
	private Activity mActivity;

	public ParseFileUploader(Activity pActivity) {
		mActivity = pActivity;
	}

	public void openFileSelectDialog() {
		Intent chooseImageIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(chooseImageIntent, UPLOAD_CODE);
	}

	public Bitmap getBitmap(int pRequestCode, int pResultCode, Intent pIntent) {
		// Tries the file path from the MediaStore DATA column first, then the content stream. It
		// returns null for another request code, a cancelled pick, or a failed read or decode.
		if (pRequestCode == UPLOAD_CODE
				&& pResultCode == Activity.RESULT_OK) {
			Uri selectedImageUri = pIntent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = mActivity.getContentResolver().query(
					selectedImageUri, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// columnIndex is -1 when the provider has no DATA column, and moveToFirst
					// fails on an empty result; in either case filePath stays null and the stream
					// path runs.
					if (cursor.moveToFirst() && columnIndex != -1) {
						filePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			if (filePath == null) {
				// A provider without a file path (a cloud gallery, say) still hands out the image.
				try (InputStream in = mActivity.getContentResolver().openInputStream(selectedImageUri)) {
					return BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					return null;
				}
			}
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}

	public Uri getImageUri(int pRequestCode, int pResultCode, Intent pIntent) {
		if (pRequestCode == UPLOAD_CODE
				&& pResultCode == Activity.RESULT_OK) {
			return pIntent.getData();
		}
		return null;
	}

	public void uploadParseFile(ParseFile pParseFile, SaveCallback pCallBack,
			ProgressCallback pProgressCallBack) {
		pParseFile.saveInBackground(pCallBack, pProgressCallBack);
	}
}
