package com.evernote.note.composer.richtext

import logging.Logger2
import parser.JsonParser
import parser.PullParserFactory
import java.io.Reader
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser

/**
 * Whitelist check: any start tag not in allowedTags makes the whole content uneditable.
 */
object EnmlEditabilityChecker {
    private val parserFactory: PullParserFactory = PullParserFactory()
    /**
     * Used as a set; only the keys are read, and the values are always empty.
     */
    private val allowedTags: HashMap<String, String> = HashMap()

    /**
     * This method can be used to check if an ENML string contains tags unsupported by the currently
     * used APIs.
     * @param reader Reader which provides the ENML input stream.
     * *
     * @param tag Output - if provided, and the method returns false, this will point to the tag which
     * *            triggered early exiting. Will be undetermined if the method returns true.
     * *
     * @return Returns if the provided ENML is editable using the current version of the API.
     */
    @JvmStatic
    fun isEditable(reader: Reader, tag: JsonParser.TagCheckResult?): Boolean {
        try {
            val pullParser = parserFactory.newPullParser()
            pullParser.setInput(reader)
            var event = pullParser.eventType

            // Only START_TAG events are checked. Attributes, text and end tags never affect the
            // result.
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        // Lowercased before lookup, so tag case does not matter. The whitelist
                        // keys must therefore be lowercase.
                        val lowerCaseName = pullParser.name.lowercase()
                        if (!allowedTags.containsKey(lowerCaseName)) {
                            val logger = Logger2.DEFAULT
                            if (logger.isLoggable(3, null)) {
                                logger.log(3, null, null, "Not editable, tag:" + lowerCaseName)
                            }
                            // The output is filled only on this path. It is left untouched when
                            // the content is editable or when parsing fails.
                            tag?.let {
                                it.tag = lowerCaseName
                                it.status = 1
                            }

                            // Returns at the first unsupported tag; the rest of the input is not
                            // read.
                            return false
                        }
                    }
                }
                event = pullParser.next()
            }

            val logger = Logger2.DEFAULT
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "Content is editable.")
            }
            return true
        } catch (e: Exception) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(5, null)) {
                logger.log(5, null, e, "Failed to parse ENML. Returning uneditable.")
            }
            return false
        }
    }

    // List of currently supported note tags.
    init {
        // Adding a lowercase name here makes notes using that tag pass the check.
        allowedTags.put("br", "")
        allowedTags.put("p", "")
        allowedTags.put("div", "")
        allowedTags.put("font", "")
        allowedTags.put("span", "")
        allowedTags.put("b", "")
        allowedTags.put("i", "")
        allowedTags.put("u", "")
        allowedTags.put("em", "")
        allowedTags.put("strong", "")
        allowedTags.put("a", "")
        allowedTags.put("pre", "")
        allowedTags.put("ul", "")
        allowedTags.put("ol", "")
        allowedTags.put("li", "")
        allowedTags.put("strike", "")
        allowedTags.put("sup", "")
        allowedTags.put("sub", "")
        allowedTags.put("en-todo", "")
        allowedTags.put("en-note", "")
        allowedTags.put("hr", "")
        allowedTags.put("table", "")
        allowedTags.put("tbody", "")
        allowedTags.put("tr", "")
        allowedTags.put("td", "")
        allowedTags.put("th", "")
        allowedTags.put("en-crypt", "")
        allowedTags.put("h1", "")
        allowedTags.put("h2", "")
        allowedTags.put("h3", "")
        allowedTags.put("h4", "")
        allowedTags.put("h5", "")
        allowedTags.put("h6", "")
        allowedTags.put("blockquote", "")
        allowedTags.put("colgroup", "")
        allowedTags.put("col", "")
        allowedTags.put("s", "")
        allowedTags.put("en-media", "")
    }
}
