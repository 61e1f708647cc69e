/*
 * Loads JavaScript libraries for injection into a web page and receives callbacks from that page
 * through @JavascriptInterface bridge classes. loadJavascriptLib looks for a library in a
 * per-instance map, then in a static soft-reference cache, then in a file under the app's
 * "javascript" files directory, and finally in the bundled assets. readScript turns the source
 * into one javascript: URL that appends a script element to the page. Page callbacks share state
 * with the outer instance: clipFailed sets clipState and wakes threads waiting on lock, and
 * getResource queues work on the shared ResourceLoader.
 */
package com.evernote.clipper;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.ui.helper.JsEditBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import logging.TaggedLogger;

/**
 * Central class for clipping a web page in the background.
 *
 */
public class BackgroundWebClipper {

	protected static final TaggedLogger LOG;
	/**
	 * Static, so all instances share it. The soft references can be cleared under memory pressure,
	 * and getCachedScript treats a cleared entry as a miss.
	 */
	protected static Map<String, SoftReference<String>> scriptCache;

	static {
		new HashSet<String>().add("xkcd.com");
		String simpleName = BackgroundWebClipper.class.getSimpleName();
		LOG = TaggedLogger.forName(simpleName);
		scriptCache = new HashMap<String, SoftReference<String>>();
	}

	/**
	 * Target of the JSBridge.log calls that scriptSuffix places at the end of every injected
	 * script, so page-side messages end up in this class's log.
	 */
	class JSBridge extends JsEditBase {
		
		@JavascriptInterface
		public void log(String str) {
			LOG.debugWithThrowable(str, null);
		}
	}

	class JSClipInterface extends JsEditBase {
		/**
		 * The prefix continues an object literal with a responseText key. The suffix closes that
		 * object and the call, logs through JSBridge and ends the enclosing function expression.
		 */
		protected String responseTextPrefix = "\", responseText: \"";
		protected String responseScriptSuffix = "\"});" +
				"JSBridge.log(\"response javascript running end\");" +
				"})();";
		
		@JavascriptInterface
		public void articleReady(String url) {
			LOG.debugWithThrowable("articleReady url=" + url + " ================ ", null);
			if (clipState == 2) {
				throw null;
			}
		}
		
		@JavascriptInterface
		public void clipDone(String cookies) {
			new StringBuilder().append("clipDone() ");
			throw null;
		}

		@JavascriptInterface
		public void domReady(String url, String html) {
			LOG.debugWithThrowable("domReady for url" + url, null);
			// Image site lookup starts 10 seconds after the DOM is reported ready, on the thread
			// of the handler passed to the constructor.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					new JSGetImageSite(BackgroundWebClipper.this).start();
				}
				
			}, 10000L);
		}
		
		@JavascriptInterface
		public String getImageSites() {
			new StringBuilder().append("getImageSites() ");
			throw null;
		}
		
		@JavascriptInterface
		public void clipFailed() {
			LOG.debugWithThrowable("clipFailed() =================================", null);
			// clipState is set before waking every thread waiting on lock, so a woken waiter that
			// reacquires the lock reads the failed state.
			clipState = 4;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		
		@JavascriptInterface
		public void getResource(String msg) {
			LOG.debugWithThrowable("getResource=" + msg, null);
			ResourceLoader loader = resourceLoader;
			ResourceLoader.Callback callback = new ResourceLoader.Callback() {
				
			};
			// The append to the queue and the worker count check happen under the loader's own
			// lock, so two concurrent calls cannot both see fewer than two workers for the same
			// slot.
			synchronized (loader.lock) {
				loader.pendingRequests.addLast(loader.new Request(msg, callback));
				// start a worker while fewer than two are running, otherwise wake up a waiting one
				if (loader.workerThreads.size() < 2) {
					Thread thread = loader.new WorkerThread(null);
					thread.start();
					loader.workerThreads.add(thread);
				} else {
					loader.lock.notify();
				}
			}
		}
	}

	protected final Context appContext;
	/**
	 * A library file found here is read in place of the bundled asset of the same name.
	 */
	private File libDir;
	private String scriptPrefix;
	private String scriptSuffix;
	protected String[] libraryFiles = {
			"PageInfo.js", "platform.js", "jquery-1.7.2.min.js", "makeJQueryAvailableForClearly.js", "detect.js",
			"GlobalUtils.js", "init.js", "html_serializer.js", "next.js",
		};
    protected StringBuilder scriptBuilder;
    /**
     * Names of libraries read successfully from either a file or an asset.
     */
    protected HashSet<String> loadedLibs = new HashSet<String>();
    /**
     * Per-instance map from library name to the fully wrapped script. getCachedScript checks it
     * before the static cache.
     */
    protected Map<String, String> libraryCache = new HashMap<String, String>();
	protected final Handler handler;
    protected ResourceLoader resourceLoader;
	
	protected final Object lock = new Object();
	/**
	 * Starts at 1. clipFailed sets it to 4, and articleReady compares it with 2.
	 */
	protected int clipState = 1;

    public BackgroundWebClipper(Context context, Handler handler) {
		new LinkedList<Object>();
		// Keeps the application context rather than the given one, so a long-lived clipper does
		// not hold an Activity.
		appContext = context.getApplicationContext();
		this.handler = handler;
		resourceLoader = new ResourceLoader();

		ImageSitesDAO.initialize();

		// The library text becomes a single-quoted JavaScript string assigned to script.text. That
		// is why readScript escapes backslashes and single quotes before appending.
		scriptPrefix = "javascript:(function() { var script=document.createElement('script');script.type='text/javascript';script.text='";
		scriptSuffix = "';document.head.appendChild(script);" +
				"JSBridge.log(\"success\");" +
				"})();";

        libDir = new File(context.getFilesDir(), "javascript");
    }
    

    /**
     * Returns null when both caches miss or when the soft reference has been cleared.
     */
    private String getCachedScript(String k) {
    	String script = libraryCache.get(k);
		if (script == null) {
			SoftReference<String> ref = scriptCache.get(k);
			if (ref != null) {
				script = ref.get();
			}
		}
    	return script;
    }

    private String readScript(InputStream inputStream, StringBuilder script) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 8192);
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("//")) continue;
			if (line.contains("// ")) {
				line = line.substring(0, line.indexOf("// "));
			}
			line = line.replace("\\", "\\\\").replace("'", "\\'");
			script.append(line);
		}
		script.insert(0, scriptPrefix);
		script.append(scriptSuffix);
		final String s = script.toString();
		handler.post(new Runnable() {

			@Override
			public void run() {
			}
			
		});
		return s;
    }
    

    /**
     * Load a javascript library.
     * @param libraryName
     */
    protected boolean loadJavascriptLib(String libraryName, StringBuilder scriptBuilder) {
        // An already loaded library is only logged here. The method still goes on to the cache
        // lookup.
        if (loadedLibs.contains(libraryName)) {
            LOG.debugWithThrowable("loadJavascriptLib lib=" + libraryName + " already loaded", null);
        }
        String script = getCachedScript(libraryName);
		if (script != null) {
			LOG.debugWithThrowable("Script was cached, so no need to load again", null);
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
				
			});
			return true;
		}
        InputStream inputStream = null;
        // If reading the file fails, the error is logged and the code falls through to the asset
        // path below, because the name was never added to loadedLibs.
        File scriptFile = new File(libDir, libraryName);
        if (scriptFile.exists()) {
		    LOG.debugWithThrowable("loading lib=" + libraryName + " from updated path", null);
		    try {
		        inputStream = new FileInputStream(scriptFile);
		        script = readScript(inputStream, scriptBuilder);
		        loadedLibs.add(libraryName);
		        libraryCache.put(libraryName, script);
		        return true;
            } catch (Exception e) {
                LOG.debugWithThrowable("Error loading javascript lib=" + libraryName, e);
            } finally {
                // The stream is closed on both success and failure. A failure to close is only
                // logged and does not change the return value.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        LOG.debugWithThrowable("Error closing input stream", e);
                    }
                }
            }
		}
        if (!loadedLibs.contains(libraryName)) {
		    LOG.debugWithThrowable("loadJavascriptLib=" + libraryName, null);
		    script = getCachedScript(libraryName);
			if (script != null) {
				LOG.debugWithThrowable("Script was cached, so no need to load again", null);
				handler.post(new ScriptRunnable(this, script));
				return true;
			}
			inputStream = null;
			try {
				inputStream = appContext.getAssets().open(libraryName);
				script = readScript(inputStream, scriptBuilder);
				loadedLibs.add(libraryName);
				libraryCache.put(libraryName, script);
				return true;
			} catch (Exception e) {
				LOG.debugWithThrowable("Error loading javascript lib=" + libraryName, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						LOG.debugWithThrowable("Error closing input stream", e);
					}
				}
			}
        }
        // Reached when neither the file nor the asset could be read.
        return false;
    }

}
