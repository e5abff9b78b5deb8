/*
 * Binds the item layout, a LinearLayout root holding seven TextViews whose ids start with col_.
 * inflate builds the tree and hands its root to bind, which looks up the seven views in the
 * alphabetical order of their ids. The binding is built only if all seven are found. The first
 * absent id stops the search and is named in the exception, so later ids are not checked and a
 * built object never has a null field.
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

public final class ItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    public final TextView colAdres;

    public final TextView colComment;

    public final TextView colKontr;

    public final TextView colOchered;

    public final TextView colSumma;

    public final TextView colVrem;

    public final TextView colZakaz;

    private ItemBinding(@NonNull LinearLayout rootView,
            TextView colAdres,

            TextView colComment,

            TextView colKontr,

            TextView colOchered,

            TextView colSumma,

            TextView colVrem,

            TextView colZakaz) {
        this.rootView = rootView;


        this.colAdres = colAdres;

        this.colComment = colComment;

        this.colKontr = colKontr;

        this.colOchered = colOchered;

        this.colSumma = colSumma;

        this.colVrem = colVrem;

        this.colZakaz = colZakaz;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no parent-specific layout params from the inflater; the
        // overload below, which takes a parent, avoids that.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater; the next lines do the attaching instead,
        // and they need a non-null parent when it is true.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            // id is overwritten before every lookup, so after a break it holds exactly the id that
            // failed.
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

            // col_kontr is also an id in the content_qrgenerator layout, but each binding searches
            // only under its own root.
            id = R.id.col_kontr;
            TextView colKontr = ViewBindings.findChildViewById(rootView, id);
            if (colKontr == null) {
                break missingId;
            }

            id = R.id.col_ochered;
            TextView colOchered = ViewBindings.findChildViewById(rootView, id);
            if (colOchered == null) {
                break missingId;
            }

            id = R.id.col_summa;
            TextView colSumma = ViewBindings.findChildViewById(rootView, id);
            if (colSumma == null) {
                break missingId;
            }

            id = R.id.col_vrem;
            TextView colVrem = ViewBindings.findChildViewById(rootView, id);
            if (colVrem == null) {
                break missingId;
            }

            id = R.id.col_zakaz;
            TextView colZakaz = ViewBindings.findChildViewById(rootView, id);
            if (colZakaz == null) {
                break missingId;
            }

            // The arguments follow the same order as the lookups and the constructor parameters;
            // the cast fails with ClassCastException for a root that is not a LinearLayout.
            return new ItemBinding((LinearLayout) rootView,
                    colAdres,
                    colComment,
                    colKontr,
                    colOchered,
                    colSumma,
                    colVrem,
                    colZakaz);
        }
        // Only a break reaches this point; the numeric id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
