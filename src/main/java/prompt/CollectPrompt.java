package prompt;

import android.view.View;
import android.widget.PopupWindow;

/** A tutorial prompt or tooltip as the drawer screens hold it (see {@link TutorialPrompt}, whose builder makes it). */
public class CollectPrompt extends TutorialPrompt {
    CollectPrompt(PopupWindow popup, View content, View target, CollectPromptCallback listener, DismissCallback dismissCallback) {
        super(popup, content, target, listener, dismissCallback);
    }
}
