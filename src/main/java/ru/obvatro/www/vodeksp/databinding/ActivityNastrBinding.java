/*
 * Binds the activity_nastr layout, whose root is a FrameLayout and which needs no child lookups.
 * bind casts the root and stores it twice, once as the root and once as setfrl, so getRoot and
 * setfrl refer to the same view.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.obvatro.www.vodeksp.R;

public final class ActivityNastrBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;


    public final FrameLayout setfrl;

    private ActivityNastrBinding(@NonNull FrameLayout rootView,
            FrameLayout setfrl) {
        this.rootView = rootView;

        this.setfrl = setfrl;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNastrBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNastrBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params for the root; any attaching is done on the next
        // lines.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_nastr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNastrBinding bind(@NonNull View rootView) {
        // This check is what stops a null root, because casting null succeeds and the constructor
        // would otherwise store null silently.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root view itself is the setfrl frame
        FrameLayout setfrl = (FrameLayout)rootView;

        return new ActivityNastrBinding((FrameLayout) rootView,
                setfrl);
    }
}
