/*
 * Binds the prichina_nevyp layout, a LinearLayout root with one EditText and one TextView. bind
 * resolves both children once and keeps them in final fields. The inflate overloads only create
 * the tree and delegate to bind, so every path to an instance passes the same missing-view check.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class PrichinaNevypBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pojasn;

  @NonNull
  public final TextView tv;

  /**
   * Takes views that are already resolved and checks nothing itself; the null checks happen in
   * bind.
   */
  private PrichinaNevypBinding(@NonNull LinearLayout rootView, @NonNull EditText pojasn,
      @NonNull TextView tv) {
    this.rootView = rootView;
    this.pojasn = pojasn;
    this.tv = tv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrichinaNevypBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrichinaNevypBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; adding to it is left to the attachToParent branch.
    View root = inflater.inflate(R.layout.prichina_nevyp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrichinaNevypBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pojasn;
      // A view under this id that is a plain TextView rather than an EditText fails this
      // assignment with ClassCastException.
      EditText pojasn = ViewBindings.findChildViewById(rootView, id);
      if (pojasn == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null; the cast requires a LinearLayout root.
      return new PrichinaNevypBinding((LinearLayout) rootView, pojasn, tv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full resource name, so a layout without tv fails with a message
    // naming the tv id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
