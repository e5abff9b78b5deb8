/*
 * Binds the main_fragment layout: a LinearLayout root holding a DragListView and a nested
 * LinearLayout. bind finds both children once and keeps them in final fields. Either inflate
 * overload builds the tree and hands it to bind, which throws if a child id is absent.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.DragListView;
import ru.obvatro.www.vodeksp.R;

public final class MainFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DragListView SpisokLV;

  @NonNull
  public final LinearLayout panelSpiska;

  private MainFragmentBinding(@NonNull LinearLayout rootView, @NonNull DragListView SpisokLV,
      @NonNull LinearLayout panelSpiska) {
    this.rootView = rootView;
    this.SpisokLV = SpisokLV;
    this.panelSpiska = panelSpiska;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // With attachToParent true the root is already inside parent before bind runs, so an exception
    // from bind leaves it added there.
    return bind(root);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.SpisokLV;
      // Declared as DragListView, so the view under this id must be that class or a subclass, or
      // the assignment throws ClassCastException.
      DragListView SpisokLV = ViewBindings.findChildViewById(rootView, id);
      if (SpisokLV == null) {
        break missingId;
      }

      id = R.id.panelSpiska;
      LinearLayout panelSpiska = ViewBindings.findChildViewById(rootView, id);
      if (panelSpiska == null) {
        break missingId;
      }

      // Lookup order matters only for reporting: if both ids are missing, the message names
      // SpisokLV because it is checked first. rootView must be a LinearLayout for the cast.
      return new MainFragmentBinding((LinearLayout) rootView, SpisokLV, panelSpiska);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
