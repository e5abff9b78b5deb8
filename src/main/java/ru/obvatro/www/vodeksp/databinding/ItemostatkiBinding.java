/*
 * Holds typed references to the five TextViews of the itemostatki layout, which sit under a
 * LinearLayout root, so callers can reach them without their own findViewById calls. Both inflate
 * overloads build the view tree and pass it to bind. bind resolves every child id once and then
 * constructs the instance, and the fields never change after that. If the root is not a
 * LinearLayout or any of the five ids is absent, bind throws instead of returning a partial
 * binding.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ItemostatkiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView colNaimtov;

  @NonNull
  public final TextView colOst;

  @NonNull
  public final TextView colRashod;

  @NonNull
  public final TextView colRashodplan;

  @NonNull
  public final TextView prihod;

  /**
   * Private, so bind is the only way to get an instance, and only after every view has been found.
   */
  private ItemostatkiBinding(@NonNull LinearLayout rootView, @NonNull TextView colNaimtov,
      @NonNull TextView colOst, @NonNull TextView colRashod, @NonNull TextView colRashodplan,
      @NonNull TextView prihod) {
    this.rootView = rootView;
    this.colNaimtov = colNaimtov;
    this.colOst = colOst;
    this.colRashod = colRashod;
    this.colRashodplan = colRashodplan;
    this.prihod = prihod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemostatkiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, and the caller must attach
    // it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemostatkiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build layout params that suit
    // parent without adding the view; the add happens below only when asked. With attachToParent
    // true, parent must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.itemostatki, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemostatkiBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.col_naimtov;
      // The search runs inside rootView. A view found under this id that is not a TextView fails
      // the implicit cast with ClassCastException rather than yielding null.
      TextView colNaimtov = ViewBindings.findChildViewById(rootView, id);
      if (colNaimtov == null) {
        break missingId;
      }

      id = R.id.col_ost;
      TextView colOst = ViewBindings.findChildViewById(rootView, id);
      if (colOst == null) {
        break missingId;
      }

      id = R.id.col_rashod;
      TextView colRashod = ViewBindings.findChildViewById(rootView, id);
      if (colRashod == null) {
        break missingId;
      }

      id = R.id.col_rashodplan;
      TextView colRashodplan = ViewBindings.findChildViewById(rootView, id);
      if (colRashodplan == null) {
        break missingId;
      }

      id = R.id.prihod;
      TextView prihod = ViewBindings.findChildViewById(rootView, id);
      if (prihod == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null. The cast needs rootView to be a
      // LinearLayout, else ClassCastException.
      return new ItemostatkiBinding((LinearLayout) rootView, colNaimtov, colOst, colRashod,
          colRashodplan, prihod);
    }
    // id still holds the last id tried, so with both col_ost and prihod missing the message names
    // col_ost.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
