/*
 * Keeps named string values encrypted with the key from CipherUtil.getKey, either in a
 * SharedPreferences file or as entries of a JSON object stored under a file name. Reads decrypt
 * the stored text and writes encrypt it before storing. File reads and writes lock on the class,
 * so one write's read-modify-write of the JSON object cannot interleave with another call. Every
 * failure is swallowed, so reads return null and writes do nothing.
 */
package com.alipay.apmobilesecuritysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.util.PreferenceWriter;
import util.CipherUtil;
import com.evernote.messaging.notesoverview.CacheLoader;
import com.google.android.exoplayer2.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class SecureStore {
	public static String readPreference(Context context, String prefName,
			String name) {
		String ret = null;
		try {
			// A null context or a blank name returns null without touching storage.
			if (context != null && !UiUtils.isBlank(prefName) && !UiUtils.isBlank(name)) {
				SharedPreferences sp = context.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
				// A missing key yields "", which counts as blank, so nothing is decrypted and null
				// is returned.
				String value = sp.getString(name, "");
				if (!UiUtils.isBlank(value)) {
					ret = CipherUtil.decrypt(CipherUtil.getKey(), value);
				}
			}
		} catch (Throwable e) {

		}
		return ret;
	}

	public static String readFileValue(String fileName, String name) {
		if (UiUtils.isBlank(fileName) || UiUtils.isBlank(name)) {
			return null;
		}
		synchronized (SecureStore.class) {
			try {
				String file = CacheLoader.clearConfigFile(fileName);
				if (!UiUtils.isBlank(file)) {
					JSONObject jsonObject = new JSONObject(file);
					// getString throws when name is absent, and the catch below turns that into a
					// null return.
					String value = jsonObject.getString(name);
					if (UiUtils.isBlank(value)) {
						return null;
					}
					value = CipherUtil.decrypt(CipherUtil.getKey(), value);
					return value;

				}
			} catch (Throwable e) {

			}
		}
		return null;
	}

	public static void writePreference(Context context, String prefName,
			String name, String value) {
		// Any blank name or a null context skips the write silently.
		if (UiUtils.isBlank(prefName) || UiUtils.isBlank(name) || context == null)
			return;
		try {
			value = CipherUtil.encrypt(CipherUtil.getKey(), value);
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put(name, value);
			// Only this one entry is handed to PreferenceWriter, already encrypted.
			PreferenceWriter.writePreferences(context, prefName, maps);
		} catch (Throwable e) {

		}
	}

	public static void writeFileValue(String fileName, String name, String value) {
		if (UiUtils.isBlank(fileName) || UiUtils.isBlank(name)) {
			return;
		}
		synchronized (SecureStore.class) {
			try {
				String file = CacheLoader.clearConfigFile(fileName);
				// Stored text that fails to parse is replaced by an empty object, which drops its
				// other entries on this write.
				JSONObject jsonObject = new JSONObject();
				if (UiUtils.isNotBlank(file))
					try {
						jsonObject = new JSONObject(file);
					} catch (Exception e) {
						jsonObject = new JSONObject();
					}
				// An existing entry for name is overwritten.
				jsonObject.put(name, CipherUtil.encrypt(CipherUtil.getKey(), value));
				String json = jsonObject.toString();

				// Keeps the store in a system property and a copy on external storage, where
				// CacheLoader reads it
				try {
					// Guarded separately so a failure here does not skip the external-storage
					// copy below.
					System.setProperty(fileName, json);
				} catch (Throwable e) {
				}
				boolean isSecuritySdcardEnable = UiUtils.isExternalStorageWritable();
				if (isSecuritySdcardEnable) {
					// The path is relative to the external storage root; for example, fileName "a"
					// gives ".SystemConfig/a".
					String sdcardFileName = ".SystemConfig" + File.separator
							+ fileName;

					try {
						boolean result0 = UiUtils.isExternalStorageWritable();
						if (result0) {
							File file0 = new File(Environment
									.getExternalStorageDirectory(),
									sdcardFileName);
							// A directory at that path makes the write throw and is left alone.
							file0.getParentFile().mkdirs();
							try (FileOutputStream out = new FileOutputStream(file0)) {
								out.write(json.getBytes("UTF-8"));
							}
						}
					} catch (Exception e) {

					}
				}
			} catch (Throwable e) {

			}
		}
	}
}
