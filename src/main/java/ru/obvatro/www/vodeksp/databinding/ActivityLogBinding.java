/*
 * Binds the activity_log layout to typed fields. inflate builds the view tree and passes its root
 * to bind, which looks up the Button kopirovatB and the WebView logV. If either is absent, bind
 * throws, so a built object always holds both views.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ActivityLogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    public final Button kopirovatB;

    public final WebView logV;

    private ActivityLogBinding(@NonNull LinearLayout rootView,
            Button kopirovatB,

            WebView logV) {
        this.rootView = rootView;


        this.kopirovatB = kopirovatB;

        this.logV = logV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_log, parent, false);
        if (attachToParent) {
            // Passing attachToParent as true with a null parent throws NullPointerException here,
            // so a parent is required in that case.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLogBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            // id is set before each lookup, so after a break it still holds the id that was not
            // found.
            id = R.id.kopirovatB;
            Button kopirovatB = ViewBindings.findChildViewById(rootView, id);
            if (kopirovatB == null) {
                break missingId;
            }

            id = R.id.logV;
            WebView logV = ViewBindings.findChildViewById(rootView, id);
            if (logV == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a LinearLayout.
            return new ActivityLogBinding((LinearLayout) rootView,
                    kopirovatB,
                    logV);
        }
        // Only a break reaches this point; the resource name lets the message say which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
