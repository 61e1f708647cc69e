package notehtml;

import androidx.annotation.Nullable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.Map;

/**
 * Turns a note's content (ENML) into HTML a page outside the app can show: the en-note root becomes a div,
 * each en-media an img named after its resource hash (so a caller can repoint it), en-todo a checkbox, and
 * encrypted text (en-crypt) is left out.
 */
public class NoteHtmlFetcher {

    /**
     * @param sources the src to use per resource hash; null, or a hash it lacks: the url from urls
     */
    public String fetch(String enml, @Nullable Map<String, String> sources, NoteHtmlUrls urls) throws IOException {
        if (enml == null) {
            throw new IOException("No note content");
        }
        Document doc = Jsoup.parse(enml);
        for (Element media : doc.getElementsByTag("en-media")) {
            String hash = media.attr("hash");
            String src = sources != null ? sources.get(hash) : null;
            Element img = new Element("img").attr("name", hash)
                    .attr("src", src != null ? src : urls.resourceUrl(hash, media.attr("type")));
            for (String size : new String[]{"width", "height", "style"}) {
                if (media.hasAttr(size)) {
                    img.attr(size, media.attr(size));
                }
            }
            media.replaceWith(img);
        }
        for (Element todo : doc.getElementsByTag("en-todo")) {
            Element box = new Element("input").attr("type", "checkbox").attr("disabled", "disabled");
            if ("true".equalsIgnoreCase(todo.attr("checked"))) {
                box.attr("checked", "checked");
            }
            todo.replaceWith(box);
        }
        doc.getElementsByTag("en-crypt").remove();
        Element root = doc.getElementsByTag("en-note").first();
        if (root == null) {
            return doc.body().html();
        }
        root.tagName("div");
        root.removeAttr("xmlns");
        if (urls.rootStyle() != null) {
            root.attr("style", urls.rootStyle());
        }
        return root.outerHtml();
    }
}
