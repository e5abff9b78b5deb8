/*
 * Binds the activity_problem_z layout, a ConstraintLayout root holding one DragListView,
 * Spisoknvz, from this app's own package. inflate creates the tree and passes the root to bind.
 * bind finds Spisoknvz and wraps it with the root, or throws naming the missing id, so a built
 * object never has a null Spisoknvz.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.DragListView;
import ru.obvatro.www.vodeksp.R;

public final class ActivityProblemZBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;


    public final DragListView Spisoknvz;

    private ActivityProblemZBinding(@NonNull ConstraintLayout rootView,
                                    DragListView Spisoknvz) {
        this.rootView = rootView;

        this.Spisoknvz = Spisoknvz;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProblemZBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProblemZBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // With a non-null parent, the root gets layout params suited to that parent even when it
        // is not attached.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.activity_problem_z, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProblemZBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.Spisoknvz;
            // The assignment fixes the lookup's type, so a view with this id but of another class
            // fails with ClassCastException.
            DragListView Spisoknvz = ViewBindings.findChildViewById(rootView, id);
            if (Spisoknvz == null) {
                break missingId;
            }

            return new ActivityProblemZBinding((ConstraintLayout) rootView,
                    Spisoknvz);
        }
        // id always holds R.id.Spisoknvz here, because it is the only lookup that can break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
