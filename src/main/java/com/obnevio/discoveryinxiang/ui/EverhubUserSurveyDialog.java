/*
 * Shows a survey overlay in which the user picks tags of interest from a configured list and
 * submits them. The tag grid is a RecyclerView whose adapter keeps the chosen tags in a list. The
 * confirm handler turns that list into a JSON body of the form {"tag": [...]} and posts it, with
 * the account's auth token as a header, to the account's service URL. Confirm and cancel both
 * detach the view from its parent, so it must be shown by adding it to a ViewGroup. Column count
 * and margins follow the screen orientation: they are applied once on creation and again whenever
 * a caller passes a new orientation.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import views.InflaterUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverhubConfigHolder;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import text2.AppUtils2;
import text2.LayoutUtils;
import network.HttpClient;
import request.HttpRequest2;
import app.download.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverhubUserSurveyDialog extends ConstraintLayout {

  private TextView titleView;
  private TextView confirmButton;
  private TextView cancelButton;
  private LinearLayout bottomPanel;
  private RecyclerView tagList;
  private GridLayoutManager layoutManager;
  private NoteTagAdapter tagAdapter;
  private DialogRefreshListener dialogClickListener;
  /**
   * Used by the submit callback to log the raw failure message or success body.
   */
  protected static final TaggedLogger LOG = TaggedLogger.forClass(EverhubUserSurveyDialog.class);

  /**
   * Holds one tag cell; the cell's TextView shows the tag name and carries its on/off state
   * through the view's selected flag.
   */
  public static class NoteTagHolder extends RecyclerView.ViewHolder {

    public TextView tagText;

    public NoteTagHolder(@NonNull View itemView) {
      super(itemView);
      tagText = itemView.findViewById(R.id.note_tag);
    }
  }

  /**
   * Binds the configured tag options and tracks which ones the user has toggled on. tagOptions is
   * read from the config holder once, when the adapter is created, so later config changes do not
   * reach an adapter that already exists.
   */
  public static class NoteTagAdapter extends RecyclerView.Adapter {

    private List<String> selectedTags = new ArrayList<>();
    private List<String> tagOptions = EverhubConfigHolder.getInstance().getConfig().tagOfInterestOption;

    @Override
    public int getItemCount() {
      // A null option list yields an empty grid instead of an error.
      return tagOptions == null ? 0 : tagOptions.size();
    }

    /**
     * Returns the live field, so the confirm handler sees every toggle made up to the moment it
     * reads the list.
     */
    public List<String> getSelectedTags() {
      return selectedTags;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (tagOptions != null && position < tagOptions.size()) {
        NoteTagHolder tagHolder = (NoteTagHolder)holder;
        tagHolder.tagText.setText(tagOptions.get(position));
        // Restores the highlight from selectedTags, because a recycled cell may still carry the
        // state of the tag it showed before.
        tagHolder.tagText.setSelected(selectedTags.contains(tagOptions.get(position)));
        tagHolder.tagText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            boolean selected = tagHolder.tagText.isSelected();
            // The view's current selected flag decides between add and remove. The contains check
            // keeps the list free of duplicates, and tags stay in tap order: tapping B and then A
            // gives [B, A].
            if (selected) {
              selectedTags.remove(tagOptions.get(position));
            } else if (!selectedTags.contains(tagOptions.get(position))) {
              selectedTags.add(tagOptions.get(position));
            }
            tagHolder.tagText.setSelected(!selected);

          }
        });
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new NoteTagHolder(InflaterUtils.inflate(parent, R.layout.note_tag_item, null, false));
    }
  }

  public EverhubUserSurveyDialog(Context context) {
    super(context);
    initView();
  }

  public EverhubUserSurveyDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public EverhubUserSurveyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Inflates the layout into this view, sets up a two-column grid with spacing, wires both
   * buttons, then applies the current orientation; every constructor calls it.
   */
  private void initView() {
    // Layout
    LayoutInflater.from(getContext()).inflate(R.layout.everhub_user_survey_dialog, this);

    titleView      = findViewById(R.id.title);
    tagList        = findViewById(R.id.note_tags);
    confirmButton  = findViewById(R.id.confirm);
    cancelButton   = findViewById(R.id.cancel);
    bottomPanel    = findViewById(R.id.btm_panel);

    tagList.setLayoutManager(layoutManager = new GridLayoutManager(getContext(), 2));
    tagAdapter = new NoteTagAdapter();
    tagList.setAdapter(tagAdapter);
    tagList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                  @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Gives every cell 10 dp above and 10 dp below, so adjacent rows sit 20 dp apart.
        outRect.bottom = outRect.top = AppUtils2.dpToPx(getContext(), 10.0f);
      }
    });

    confirmButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // If the token lookup throws, the request still goes out, with auth keeping its initial
        // value.
        String auth = "";
        try {
          auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        JSONArray jsonArray           = new JSONArray();
        try {
          // Adds the tags in selection order; with nothing selected the array is empty but is
          // still sent.
          for (String key : tagAdapter.getSelectedTags()) {
            jsonArray.put(key);
          }
          jsonObject.put("tag", jsonArray);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // After execute is called, the dialog removes itself from its parent whatever the
        // response. getParent must be a ViewGroup, so the view has to be attached when confirm is
        // tapped.
        HttpRequest2 request = HttpClient.getInstance().newRequest();
        request.setBody(jsonObject);
        request.addHeader("auth", auth);
        request.url(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest");
        request.execute(new ResponseCallback() {
          @Override
          public void onFailure(int code, String msg) {
            LayoutUtils.logExceptionPair("everhub user tags : onFailure ", msg, LOG, null);
          }

          @Override
          public void onSuccess(int code, String body) {
            LayoutUtils.logExceptionPair("everhub user tags : onSuccess ", body, LOG, null);
            // The selection is read when the response arrives. An empty selection skips the
            // refresh even on success, and the listener is optional.
            if (dialogClickListener != null && !tagAdapter.getSelectedTags().isEmpty()) {
              EverhubUserSurveyDialog.this.dialogClickListener.onRefresh();
            }
          }
        });
        ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this);
      }
    });

    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this);
      }
    });

    // Matches the first display to the orientation the device is in when the view is built.
    updateLayoutForOrientation(getResources().getConfiguration().orientation);
  }

  /**
   * Portrait uses 2 columns, ties the title's right edge to the grid, and sets larger top margins
   * and a 70 dp button panel. Landscape uses 4 columns, clears that title constraint, and sets 15
   * dp margins and a 90 dp panel. Any other orientation value changes nothing.
   */
  public void updateLayoutForOrientation(int orientation) {
    ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
    ConstraintLayout.LayoutParams recyclerViewParams = (ConstraintLayout.LayoutParams) tagList.getLayoutParams();
    ConstraintLayout.LayoutParams btnPanelParams     = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      layoutManager.setSpanCount(2);
      titleParams.rightToRight = tagList.getId();
      titleParams.topMargin    = AppUtils2.dpToPx(getContext(), 38.0f);
      recyclerViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      recyclerViewParams.topMargin   = AppUtils2.dpToPx(getContext(), 23.0f);
      btnPanelParams.height    = AppUtils2.dpToPx(getContext(), 70.0f);
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutManager.setSpanCount(4);
      titleParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
      titleParams.topMargin    = AppUtils2.dpToPx(getContext(), 15.0f);
      recyclerViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      recyclerViewParams.topMargin   = AppUtils2.dpToPx(getContext(), 15.0f);
      btnPanelParams.height    = AppUtils2.dpToPx(getContext(), 90.0f);
    }
    // Setting the params again makes the ConstraintLayout lay out with the changed constraints and
    // margins.
    titleView.setLayoutParams(titleParams);
    tagList.setLayoutParams(recyclerViewParams);
  }

  /**
   * Sets the callback run after a successful submit with at least one tag; null turns it off.
   */
  public void setOnDialogClickListener(DialogRefreshListener listener) {
    dialogClickListener = listener;
  }

  public interface DialogRefreshListener {
    void onRefresh();
  }


}
