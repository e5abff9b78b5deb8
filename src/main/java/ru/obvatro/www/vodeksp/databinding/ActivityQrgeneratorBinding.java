/*
 * Binds the activity_qrgenerator layout by its ConstraintLayout root alone. No child views are
 * looked up, so bind can fail only on a null root or on a root of another class.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.obvatro.www.vodeksp.R;

public final class ActivityQrgeneratorBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;


    private ActivityQrgeneratorBinding(@NonNull ConstraintLayout rootView
    ) {
        this.rootView = rootView;


    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrgeneratorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrgeneratorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params; a null parent with attachToParent true
        // throws NullPointerException on the next lines.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_qrgenerator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrgeneratorBinding bind(@NonNull View rootView) {
        // This check is needed because casting null succeeds, so without it a null root would be
        // stored silently.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the root is not a ConstraintLayout.
        return new ActivityQrgeneratorBinding((ConstraintLayout) rootView
                );
    }
}
