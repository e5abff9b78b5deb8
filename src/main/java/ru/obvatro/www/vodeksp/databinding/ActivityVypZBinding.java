/*
 * Binds the activity_vyp_z layout. inflate builds the tree from a LinearLayout root and passes it
 * to bind, which finds the ListView SpisokLV and the TextView itogovypz and keeps both with the
 * root. If either view is absent, bind throws, so a built object always has both fields set.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ActivityVypZBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    public final ListView SpisokLV;

    public final TextView itogovypz;

    private ActivityVypZBinding(@NonNull LinearLayout rootView,
            ListView SpisokLV,

            TextView itogovypz) {
        this.rootView = rootView;


        this.SpisokLV = SpisokLV;

        this.itogovypz = itogovypz;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVypZBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVypZBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, leaving that to the attachToParent
        // branch below.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_vyp_z, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVypZBinding bind(@NonNull View rootView) {
        int id;
            // Leaving this labeled block by break skips the return and falls through to the error,
            // which names the id last tried.
            missingId:
        {
            id = R.id.SpisokLV;
            ListView SpisokLV = ViewBindings.findChildViewById(rootView, id);
            if (SpisokLV == null) {
                break missingId;
            }

            // SpisokLV has been found by this point; id moves on so that a missing itogovypz is
            // reported under its own id.
            id = R.id.itogovypz;
            TextView itogovypz = ViewBindings.findChildViewById(rootView, id);
            if (itogovypz == null) {
                break missingId;
            }

            return new ActivityVypZBinding((LinearLayout) rootView,
                    SpisokLV,
                    itogovypz);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
