/*
 * Binds the activity_ostatki layout, whose root is a ScrollView. inflate builds the tree and hands
 * the root to bind, which looks up the Button OtpravitPogrB and the TableLayout TLOst and stores
 * them with the root. If either is absent, bind throws instead of returning a partial binding, so
 * a built object always holds both views.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ActivityOstatkiBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;


    public final Button OtpravitPogrB;

    public final TableLayout TLOst;

    private ActivityOstatkiBinding(@NonNull ScrollView rootView,
            Button OtpravitPogrB,

            TableLayout TLOst) {
        this.rootView = rootView;


        this.OtpravitPogrB = OtpravitPogrB;

        this.TLOst = TLOst;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOstatkiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOstatkiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_ostatki, parent, false);
        // When attachToParent is true the parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOstatkiBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            // Lookups run in this order and id tracks the current one, so only the first absent
            // view is named in the error.
            id = R.id.OtpravitPogrB;
            Button OtpravitPogrB = ViewBindings.findChildViewById(rootView, id);
            if (OtpravitPogrB == null) {
                break missingId;
            }

            id = R.id.TLOst;
            TableLayout TLOst = ViewBindings.findChildViewById(rootView, id);
            if (TLOst == null) {
                break missingId;
            }

            // A root that is not a ScrollView fails here with ClassCastException.
            return new ActivityOstatkiBinding((ScrollView) rootView,
                    OtpravitPogrB,
                    TLOst);
        }
        // The numeric id is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
