/*
 * Single source that saves one book's exported note as a draft when subscribed. It builds a
 * heading from the book name and author and passes heading, title and body to DraftSaver. It then
 * maps the saver's error and success callbacks onto the emitter, so the Single ends only through
 * onSuccess or onError. Progress and finish callbacks do nothing.
 */
package app.export.enml;

import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;

import exportlistener.ExportCallback;
import note.publish.DraftSaver;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import text2.LayoutUtils;

class BookShareSubscriber implements SingleOnSubscribe<String> {
    final ZYBookEntity book;
    final String title;
    final String body;
    final String token;

    BookShareSubscriber(NoteSyncManager exporter, ZYBookEntity entity, String noteTitle, String noteBody, String noteToken) {
        this.book = entity;
        this.title = noteTitle;
        this.body = noteBody;
        this.token = noteToken;
    }

    @Override // io.reactivex.SingleOnSubscribe
    public void subscribe(final SingleEmitter<String> singleEmitter) throws Exception {
        DraftSaver draftSaver = new DraftSaver();
        // Heading example: book name "X" with author "Y" gives 「X」Y, followed by the given title
        // and body.
        draftSaver.prepare(LayoutUtils.newBuilder("「").append(this.book.getBookName()).append("」").append(this.book.getAuthor()).toString(), this.title, this.body, null);
        // The draft is keyed by the book id, and the token is passed through unchanged.
        draftSaver.saveDraft(this.book.getBookId(), new ExportCallback() {

            @Override // exportlistener.ExportCallback
            public void onError(String str) {
                // SingleEmitter.onError needs a Throwable, so the string message is wrapped in an
                // Exception.
                singleEmitter.onError(new Exception(str));
            }

            @Override // exportlistener.ExportCallback
            public void onFinished() {
            }

            @Override // exportlistener.ExportCallback
            public void onProgress(String str) {
            }

            @Override // exportlistener.ExportCallback
            public void onSuccess(String str) {
                // The saver's success string becomes the Single's value and goes to the success
                // consumer.
                singleEmitter.onSuccess(str);
            }
        }, this.token);
    }
}
