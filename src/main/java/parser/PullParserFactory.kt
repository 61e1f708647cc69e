package parser

import android.util.Xml
import org.xmlpull.v1.XmlPullParser

/** Makes the XML pull parsers that read note content. */
class PullParserFactory {
    fun newPullParser(): XmlPullParser = Xml.newPullParser()
}
