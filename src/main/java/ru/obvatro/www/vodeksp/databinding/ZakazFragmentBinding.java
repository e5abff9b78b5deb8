/*
 * Binds the zakaz_fragment layout: a LinearLayout root with twenty-one child views of five types
 * (ten Buttons, seven TextViews, one EditText, one TableRow and two TableLayouts), kept in final
 * public fields. bind looks them up one at a time in field order and stops at the first missing
 * one. It builds the instance only when all twenty-one are found. The inflate overloads create the
 * tree and always finish through bind.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ZakazFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button OtmSpravaB;

  @NonNull
  public final Button beznalB;

  @NonNull
  public final TextView dolg;

  @NonNull
  public final TextView dolgtara;

  @NonNull
  public final Button isprKoordB;

  @NonNull
  public final TableRow itogoRow;

  @NonNull
  public final TextView itogotext;

  @NonNull
  public final Button kkmB;

  @NonNull
  public final Button nalB;

  @NonNull
  public final Button nazadB;

  @NonNull
  public final Button platkartB;

  @NonNull
  public final Button qrplatB;

  /**
   * TableLayout is a ViewGroup, so rows can be added to or removed from it through this field
   * after binding.
   */
  @NonNull
  public final TableLayout tablTovara;

  @NonNull
  public final TableLayout tablniz;

  @NonNull
  public final TextView tekadres;

  /**
   * A Button, unlike the neighbouring tek fields, which are TextViews. Button extends TextView, so
   * setText still works on it.
   */
  @NonNull
  public final Button tekavtor;

  @NonNull
  public final TextView teknaim;

  /**
   * The only editable view in the binding; what was typed is read back through getText.
   */
  @NonNull
  public final EditText teksumma;

  @NonNull
  public final Button tektlf;

  @NonNull
  public final TextView tekvrem;

  @NonNull
  public final TextView tekznomernakl;

  /**
   * Parameter order matches the field order and the lookup order in bind. Many parameters share a
   * type, so swapping two Buttons or two TextViews would still compile but wire the wrong views.
   */
  private ZakazFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button OtmSpravaB,
      @NonNull Button beznalB, @NonNull TextView dolg, @NonNull TextView dolgtara,
      @NonNull Button isprKoordB, @NonNull TableRow itogoRow, @NonNull TextView itogotext,
      @NonNull Button kkmB, @NonNull Button nalB, @NonNull Button nazadB,
      @NonNull Button platkartB, @NonNull Button qrplatB, @NonNull TableLayout tablTovara,
      @NonNull TableLayout tablniz, @NonNull TextView tekadres, @NonNull Button tekavtor,
      @NonNull TextView teknaim, @NonNull EditText teksumma, @NonNull Button tektlf,
      @NonNull TextView tekvrem, @NonNull TextView tekznomernakl) {
    this.rootView = rootView;
    this.OtmSpravaB = OtmSpravaB;
    this.beznalB = beznalB;
    this.dolg = dolg;
    this.dolgtara = dolgtara;
    this.isprKoordB = isprKoordB;
    this.itogoRow = itogoRow;
    this.itogotext = itogotext;
    this.kkmB = kkmB;
    this.nalB = nalB;
    this.nazadB = nazadB;
    this.platkartB = platkartB;
    this.qrplatB = qrplatB;
    this.tablTovara = tablTovara;
    this.tablniz = tablniz;
    this.tekadres = tekadres;
    this.tekavtor = tekavtor;
    this.teknaim = teknaim;
    this.teksumma = teksumma;
    this.tektlf = tektlf;
    this.tekvrem = tekvrem;
    this.tekznomernakl = tekznomernakl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZakazFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZakazFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.zakaz_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZakazFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.OtmSpravaB;
      // A TextView lookup would also accept a Button, since Button extends TextView. This Button
      // lookup, however, throws ClassCastException if the view under this id is a plain TextView.
      Button OtmSpravaB = ViewBindings.findChildViewById(rootView, id);
      if (OtmSpravaB == null) {
        break missingId;
      }

      id = R.id.beznalB;
      Button beznalB = ViewBindings.findChildViewById(rootView, id);
      if (beznalB == null) {
        break missingId;
      }

      id = R.id.dolg;
      TextView dolg = ViewBindings.findChildViewById(rootView, id);
      if (dolg == null) {
        break missingId;
      }

      id = R.id.dolgtara;
      TextView dolgtara = ViewBindings.findChildViewById(rootView, id);
      if (dolgtara == null) {
        break missingId;
      }

      id = R.id.isprKoordB;
      Button isprKoordB = ViewBindings.findChildViewById(rootView, id);
      if (isprKoordB == null) {
        break missingId;
      }

      id = R.id.itogoRow;
      // TableRow is checked like the rest. A different LinearLayout subclass under this id fails
      // the cast rather than returning null.
      TableRow itogoRow = ViewBindings.findChildViewById(rootView, id);
      if (itogoRow == null) {
        break missingId;
      }

      id = R.id.itogotext;
      TextView itogotext = ViewBindings.findChildViewById(rootView, id);
      if (itogotext == null) {
        break missingId;
      }

      id = R.id.kkmB;
      Button kkmB = ViewBindings.findChildViewById(rootView, id);
      if (kkmB == null) {
        break missingId;
      }

      id = R.id.nalB;
      Button nalB = ViewBindings.findChildViewById(rootView, id);
      if (nalB == null) {
        break missingId;
      }

      id = R.id.nazadB;
      Button nazadB = ViewBindings.findChildViewById(rootView, id);
      if (nazadB == null) {
        break missingId;
      }

      id = R.id.platkartB;
      Button platkartB = ViewBindings.findChildViewById(rootView, id);
      if (platkartB == null) {
        break missingId;
      }

      id = R.id.qrplatB;
      Button qrplatB = ViewBindings.findChildViewById(rootView, id);
      if (qrplatB == null) {
        break missingId;
      }

      id = R.id.tablTovara;
      // Both tablTovara and tablniz must be TableLayouts; a plain LinearLayout under either id
      // throws ClassCastException.
      TableLayout tablTovara = ViewBindings.findChildViewById(rootView, id);
      if (tablTovara == null) {
        break missingId;
      }

      id = R.id.tablniz;
      TableLayout tablniz = ViewBindings.findChildViewById(rootView, id);
      if (tablniz == null) {
        break missingId;
      }

      id = R.id.tekadres;
      TextView tekadres = ViewBindings.findChildViewById(rootView, id);
      if (tekadres == null) {
        break missingId;
      }

      id = R.id.tekavtor;
      Button tekavtor = ViewBindings.findChildViewById(rootView, id);
      if (tekavtor == null) {
        break missingId;
      }

      id = R.id.teknaim;
      TextView teknaim = ViewBindings.findChildViewById(rootView, id);
      if (teknaim == null) {
        break missingId;
      }

      id = R.id.teksumma;
      // Requires an EditText; a TextView under this id passes the null check's precondition but
      // fails the cast first.
      EditText teksumma = ViewBindings.findChildViewById(rootView, id);
      if (teksumma == null) {
        break missingId;
      }

      id = R.id.tektlf;
      Button tektlf = ViewBindings.findChildViewById(rootView, id);
      if (tektlf == null) {
        break missingId;
      }

      id = R.id.tekvrem;
      TextView tekvrem = ViewBindings.findChildViewById(rootView, id);
      if (tekvrem == null) {
        break missingId;
      }

      id = R.id.tekznomernakl;
      TextView tekznomernakl = ViewBindings.findChildViewById(rootView, id);
      if (tekznomernakl == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. Arguments must stay in
      // constructor order, and the root must be a LinearLayout for the cast.
      return new ZakazFragmentBinding((LinearLayout) rootView, OtmSpravaB, beznalB, dolg, dolgtara,
          isprKoordB, itogoRow, itogotext, kkmB, nalB, nazadB, platkartB, qrplatB, tablTovara,
          tablniz, tekadres, tekavtor, teknaim, teksumma, tektlf, tekvrem, tekznomernakl);
    }
    // Example: if qrplatB is missing, the eleven lookups before it succeed and id holds qrplatB's
    // id. The remaining nine are never checked, so a second missing view further down shows up
    // only after this one is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
