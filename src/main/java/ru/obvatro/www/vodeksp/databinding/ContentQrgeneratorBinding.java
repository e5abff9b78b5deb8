/*
 * Binds the content_qrgenerator layout, a ConstraintLayout root with three AppCompatTextView
 * children. inflate builds the tree and hands the root to bind, which looks up colKontr,
 * colNomernakl and colSumma in that order. The binding is built only when all three are present;
 * otherwise bind throws, naming the first missing id.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ContentQrgeneratorBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;


    public final AppCompatTextView colKontr;

    public final AppCompatTextView colNomernakl;

    public final AppCompatTextView colSumma;

    private ContentQrgeneratorBinding(@NonNull ConstraintLayout rootView,
            AppCompatTextView colKontr,

            AppCompatTextView colNomernakl,

            AppCompatTextView colSumma) {
        this.rootView = rootView;


        this.colKontr = colKontr;

        this.colNomernakl = colNomernakl;

        this.colSumma = colSumma;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentQrgeneratorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentQrgeneratorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; a null parent with attachToParent true makes the
        // addView below throw NullPointerException.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.content_qrgenerator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentQrgeneratorBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            // Each lookup first stores its id, so a break leaves id pointing at the view that was
            // not found. For example, if col_kontr is present but col_nomernakl is absent, the
            // message names col_nomernakl.
            id = R.id.col_kontr;
            AppCompatTextView colKontr = ViewBindings.findChildViewById(rootView, id);
            if (colKontr == null) {
                break missingId;
            }

            id = R.id.col_nomernakl;
            AppCompatTextView colNomernakl = ViewBindings.findChildViewById(rootView, id);
            if (colNomernakl == null) {
                break missingId;
            }

            id = R.id.col_summa;
            AppCompatTextView colSumma = ViewBindings.findChildViewById(rootView, id);
            if (colSumma == null) {
                break missingId;
            }

            // This is reached only when all three lookups returned non-null; the cast throws
            // ClassCastException for a root that is not a ConstraintLayout.
            return new ContentQrgeneratorBinding((ConstraintLayout) rootView,
                    colKontr,
                    colNomernakl,
                    colSumma);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
