/*
 * Binds the fragment_s_b_p layout, a LinearLayout root holding the ImageView QRcodeIV and the
 * TextViews pojasnSBPTV and summaSBPTV. inflate creates the tree and passes the root to bind,
 * which looks up the three views in turn. It returns a binding only if all three exist; otherwise
 * it throws with the resource name of the first one missing. Callers then reach the views through
 * the public final fields.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class FragmentSBPBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    public final ImageView QRcodeIV;

    public final TextView pojasnSBPTV;

    public final TextView summaSBPTV;

    private FragmentSBPBinding(@NonNull LinearLayout rootView,
            ImageView QRcodeIV,

            TextView pojasnSBPTV,

            TextView summaSBPTV) {
        this.rootView = rootView;


        this.QRcodeIV = QRcodeIV;

        this.pojasnSBPTV = pojasnSBPTV;

        this.summaSBPTV = summaSBPTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSBPBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSBPBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the root take layout params suited to it, while attaching stays
        // under the attachToParent check below.
        View root = inflater.inflate(ru.obvatro.www.vodeksp.R.layout.fragment_s_b_p, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSBPBinding bind(@NonNull View rootView) {
        int id;
            missingId:
        {
            id = R.id.QRcodeIV;
            ImageView QRcodeIV = ViewBindings.findChildViewById(rootView, id);
            if (QRcodeIV == null) {
                break missingId;
            }

            // The ids contain underscores while the fields do not: R.id.pojasnSBP_TV is stored as
            // pojasnSBPTV.
            id = R.id.pojasnSBP_TV;
            TextView pojasnSBPTV = ViewBindings.findChildViewById(rootView, id);
            if (pojasnSBPTV == null) {
                break missingId;
            }

            id = R.id.summaSBP_TV;
            TextView summaSBPTV = ViewBindings.findChildViewById(rootView, id);
            if (summaSBPTV == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new FragmentSBPBinding((LinearLayout) rootView,
                    QRcodeIV,
                    pojasnSBPTV,
                    summaSBPTV);
        }
        // Only a break reaches this point; getResourceName turns the numeric id into its name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
