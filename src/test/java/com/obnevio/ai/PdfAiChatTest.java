/*
 * Makes two checks on the PDF AI chat screen. The first opens it with a resource_info extra and
 * polls the chat list until the last bubble reads the service-unavailable tip, then requires that
 * tip to be the only item. The second binds an answer holding two <a>-wrapped suggested questions
 * through the adapter directly and requires each question, shown on its own line, to carry exactly
 * one ForegroundColorSpan.
 */
package com.obnevio.ai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.ai.bean.AiChatItem;
import com.obnevio.ai.model.AIParseInfoModel;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import chat.ChatItemType;

/** The AI chat about a collected file, opened as openPdfAiChat opens it, with the service's AI unavailable. */
@RunWith(RobolectricTestRunner.class)
public class PdfAiChatTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("reader@example.com");

    @Test
    public void theChatSaysTheServiceIsUnavailableNotThatTheQuotaIsUsedUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfAiChatActivity.class)
                .putExtra("resource_info", new AIParseInfoModel("g1", "report.pdf", "abc", 1000L, 1));
        PdfAiChatActivity chat = Robolectric.buildActivity(PdfAiChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.pdf_ai_rv);
        // Up to 50 rounds of a 50 ms sleep plus 50 ms of looper time wait for the reply; the loop
        // ends early once the last bubble matches the tip.
        for (int i = 0; i < 50 && !chat.getString(R.string.pdf_ai_error_tip_service_unavailable).equals(bubble(list)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A single item: no other bubble, such as a quota message, is shown beside the tip.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(chat.getString(R.string.pdf_ai_error_tip_service_unavailable), bubble(list));
    }

    @Test
    public void everySuggestedQuestionInAnAnswerIsShownInTheLinkColour() {
        PdfAiChatActivity chat = Robolectric.buildActivity(PdfAiChatActivity.class).setup().get();
        PdfAiChatAdapter adapter = new PdfAiChatAdapter(chat);
        // The item has an empty first text and type QUESTION; its answer text is plain text
        // followed by two <a> segments, one per suggested question.
        adapter.setChatItems(Collections.singletonList(new AiChatItem("", "It is a report.<a>Who wrote it?</a><a>When was it written?</a>", ChatItemType.QUESTION, false)));
        // The holder is created and bound by hand, so no RecyclerView layout is needed to read the
        // bound text.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(chat), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        Spanned text = (Spanned) ((TextView) holder.itemView.findViewById(R.id.pdf_ai_content)).getText();
        for (String question : new String[]{"Who wrote it?", "When was it written?"}) {
            // Each question is searched after a newline, so it must start its own line; adding 1
            // skips that newline. For example, if "\nWho wrote it?" starts at 15, the spans
            // checked run from 16 to 29.
            int at = text.toString().indexOf("\n" + question) + 1;
            assertEquals(question, 1, text.getSpans(at, at + question.length(), ForegroundColorSpan.class).length);
        }
    }

    /**
     * Lays the list out so it creates child views, then returns the text of the last child's
     * pdf_ai_content view, or null when there is no child or the child has no such view.
     */
    private static String bubble(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView text = list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1).findViewById(R.id.pdf_ai_content);
        return text == null ? null : text.getText().toString();
    }
}
