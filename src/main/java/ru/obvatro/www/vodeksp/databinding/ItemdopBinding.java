/*
 * Binds the itemdop layout, a LinearLayout root with sixteen TextViews whose ids start with col_.
 * inflate builds the tree and passes the root to bind, which looks up the sixteen views one after
 * another in the alphabetical order of their ids. It returns a binding only when every lookup
 * succeeds. The first id not found ends bind through the labeled block and is named in a
 * NullPointerException, so no later id is tried and a built object has no null fields. Several
 * ids, such as col_adres, col_kontr and col_zakaz, also appear in the item layout, but each
 * binding looks only under its own root.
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

public final class ItemdopBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    /**
     * The fields appear in the same order as the constructor parameters and the lookups in bind.
     * Keep all three in step when a view is added: the constructor is positional and every
     * parameter is a TextView, so a swap would still compile.
     */
    public final TextView col4ekcomment;

    public final TextView colAdres;

    public final TextView colComment;

    public final TextView colKOplate;

    public final TextView colKm;

    public final TextView colKontr;

    public final TextView colNomernakl;

    public final TextView colOchered;

    public final TextView colSumkomment;

    public final TextView colSumma;

    public final TextView colSumma1;

    public final TextView colSumnal;

    public final TextView colTarakomment;

    public final TextView colTaravsego;

    public final TextView colTip4eka;

    public final TextView colZakaz;

    /**
     * The constructor is private, so instances come only from bind, which guarantees that each
     * argument is non-null.
     */
    private ItemdopBinding(@NonNull LinearLayout rootView,
            TextView col4ekcomment,

            TextView colAdres,

            TextView colComment,

            TextView colKOplate,

            TextView colKm,

            TextView colKontr,

            TextView colNomernakl,

            TextView colOchered,

            TextView colSumkomment,

            TextView colSumma,

            TextView colSumma1,

            TextView colSumnal,

            TextView colTarakomment,

            TextView colTaravsego,

            TextView colTip4eka,

            TextView colZakaz) {
        this.rootView = rootView;


        this.col4ekcomment = col4ekcomment;

        this.colAdres = colAdres;

        this.colComment = colComment;

        this.colKOplate = colKOplate;

        this.colKm = colKm;

        this.colKontr = colKontr;

        this.colNomernakl = colNomernakl;

        this.colOchered = colOchered;

        this.colSumkomment = colSumkomment;

        this.colSumma = colSumma;

        this.colSumma1 = colSumma1;

        this.colSumnal = colSumnal;

        this.colTarakomment = colTarakomment;

        this.colTaravsego = colTaravsego;

        this.colTip4eka = colTip4eka;

        this.colZakaz = colZakaz;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemdopBinding inflate(@NonNull LayoutInflater inflater) {
        // This inflates with no parent, so the root gets no layout params from a parent; pass one
        // through the overload below when the view will be added to a ViewGroup.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemdopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params; attaching is left to the attachToParent
        // check below.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.itemdop, parent, false);
        if (attachToParent) {
            // This throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemdopBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            // Every step stores its id before the lookup, so after a break id is exactly the id
            // that failed. For example, if col_4ekcomment and col_adres are found but col_comment
            // is not, the message names col_comment.
            id = R.id.col_4ekcomment;
            TextView col4ekcomment = ViewBindings.findChildViewById(rootView, id);
            if (col4ekcomment == null) {
                break missingId;
            }

            id = R.id.col_adres;
            TextView colAdres = ViewBindings.findChildViewById(rootView, id);
            if (colAdres == null) {
                break missingId;
            }

            id = R.id.col_comment;
            TextView colComment = ViewBindings.findChildViewById(rootView, id);
            if (colComment == null) {
                break missingId;
            }

            // The field is colKOplate for the id col_k_oplate: underscores are dropped and the
            // letter after each one is capitalised.
            id = R.id.col_k_oplate;
            TextView colKOplate = ViewBindings.findChildViewById(rootView, id);
            if (colKOplate == null) {
                break missingId;
            }

            id = R.id.col_km;
            TextView colKm = ViewBindings.findChildViewById(rootView, id);
            if (colKm == null) {
                break missingId;
            }

            id = R.id.col_kontr;
            TextView colKontr = ViewBindings.findChildViewById(rootView, id);
            if (colKontr == null) {
                break missingId;
            }

            id = R.id.col_nomernakl;
            TextView colNomernakl = ViewBindings.findChildViewById(rootView, id);
            if (colNomernakl == null) {
                break missingId;
            }

            id = R.id.col_ochered;
            TextView colOchered = ViewBindings.findChildViewById(rootView, id);
            if (colOchered == null) {
                break missingId;
            }

            id = R.id.col_sumkomment;
            TextView colSumkomment = ViewBindings.findChildViewById(rootView, id);
            if (colSumkomment == null) {
                break missingId;
            }

            id = R.id.col_summa;
            TextView colSumma = ViewBindings.findChildViewById(rootView, id);
            if (colSumma == null) {
                break missingId;
            }

            // col_summa and col_summa1 are separate ids with separate fields, colSumma and
            // colSumma1.
            id = R.id.col_summa1;
            TextView colSumma1 = ViewBindings.findChildViewById(rootView, id);
            if (colSumma1 == null) {
                break missingId;
            }

            id = R.id.col_sumnal;
            TextView colSumnal = ViewBindings.findChildViewById(rootView, id);
            if (colSumnal == null) {
                break missingId;
            }

            id = R.id.col_tarakomment;
            TextView colTarakomment = ViewBindings.findChildViewById(rootView, id);
            if (colTarakomment == null) {
                break missingId;
            }

            id = R.id.col_taravsego;
            TextView colTaravsego = ViewBindings.findChildViewById(rootView, id);
            if (colTaravsego == null) {
                break missingId;
            }

            id = R.id.col_tip4eka;
            TextView colTip4eka = ViewBindings.findChildViewById(rootView, id);
            if (colTip4eka == null) {
                break missingId;
            }

            id = R.id.col_zakaz;
            TextView colZakaz = ViewBindings.findChildViewById(rootView, id);
            if (colZakaz == null) {
                break missingId;
            }

            // This is reached only when all sixteen lookups returned views; the cast throws
            // ClassCastException if the root is not a LinearLayout.
            return new ItemdopBinding((LinearLayout) rootView,
                    col4ekcomment,
                    colAdres,
                    colComment,
                    colKOplate,
                    colKm,
                    colKontr,
                    colNomernakl,
                    colOchered,
                    colSumkomment,
                    colSumma,
                    colSumma1,
                    colSumnal,
                    colTarakomment,
                    colTaravsego,
                    colTip4eka,
                    colZakaz);
        }
        // getResourceName turns the failing id into its name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
