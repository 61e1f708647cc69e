/*
 * Feed footer row that shows either a spinning loader with text, an end-of-list message or an
 * error message. The public one-view constructor passes nulls so the default texts are used, and
 * the other public constructor passes custom string resources. Both delegate to the private
 * constructor, which stores the texts and looks up the views. updateState switches between the
 * three states and starts or cancels the spinner's rotation.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;

public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
    public ImageView spinnerView;
    public TextView descView;
    private View dividerView;
    private ObjectAnimator spinnerAnimator;
    private Integer loadingTextRes;
    private Integer emptyTextRes;

    public NoteFeedsBtmDescHolder(@NonNull View itemView) {
        this(null, null, itemView);
    }

    public void updateState(boolean isLoading, boolean hasError) {
        // An error takes precedence over isLoading; in that case the spinner is only hidden.
        if (hasError) {
            descView.setText(R.string.notefeeds_pull_error);
            spinnerView.setVisibility(View.GONE);
        } else {
            // A null custom resource falls back to the default loading or no-more text. For
            // example, isLoading false with emptyTextRes set shows that custom text.
            descView.setText(isLoading ?
                    loadingTextRes == null ? R.string.ever_hub_loading : loadingTextRes :
                    emptyTextRes == null ? R.string.ever_hub_no_more : emptyTextRes);
            spinnerView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

            if (isLoading) {
                // The animator is built lazily on the first load and then reused. It makes a full
                // 0 to 360 turn every 1000 ms and repeats until it is cancelled.
                if (null == spinnerAnimator) {
                    spinnerAnimator = ObjectAnimator.ofFloat(spinnerView,
                            View.ROTATION, 0, 360);
                    spinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    spinnerAnimator.setDuration(1000);
                }
                spinnerAnimator.start();
            } else {
                // The null check covers a footer that never showed the loading state.
                if (spinnerAnimator != null) {
                    spinnerAnimator.cancel();
                }
            }
        }
    }

    public void setDividerVisible(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    public NoteFeedsBtmDescHolder(@NonNull View itemView, @StringRes int loadingTextRes ,
                                  @StringRes int emptyTextRes) {
        this(loadingTextRes, emptyTextRes, itemView);
    }

    /**
     * Boxed Integer parameters let null mean "use the default", which a plain int resource id
     * cannot express.
     */
    private NoteFeedsBtmDescHolder(@Nullable Integer loadingTextRes, @Nullable Integer emptyTextRes,
                                   @NonNull View itemView) {
        super(itemView);
        this.loadingTextRes = loadingTextRes;
        this.emptyTextRes = emptyTextRes;
        descView = itemView.findViewById(R.id.desc);
        spinnerView = itemView.findViewById(R.id.loading_spinner);
        dividerView = itemView.findViewById(R.id.divider_line);
    }
}
