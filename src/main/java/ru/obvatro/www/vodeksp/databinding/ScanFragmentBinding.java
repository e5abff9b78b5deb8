/*
 * Binds the scan_fragment layout, whose root is a ConstraintLayout holding a CameraX PreviewView,
 * a TextView and an AppCompat Toolbar. bind resolves the three children in that order and stores
 * them in final fields. The inflate overloads build the tree first and then delegate to bind. Any
 * absent id stops construction with an exception naming it, so a caller never holds a binding with
 * a null view.
 */
package ru.obvatro.www.vodeksp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvatro.www.vodeksp.R;

public final class ScanFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView cameraPreviewScan;

  @NonNull
  public final TextView numberTextViewScan;

  @NonNull
  public final Toolbar toolbarScan;

  private ScanFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewView cameraPreviewScan, @NonNull TextView numberTextViewScan,
      @NonNull Toolbar toolbarScan) {
    this.rootView = rootView;
    this.cameraPreviewScan = cameraPreviewScan;
    this.numberTextViewScan = numberTextViewScan;
    this.toolbarScan = toolbarScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at this step. With a null parent and attachToParent true,
    // addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.scan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cameraPreview_scan;
      // A view under this id that is not a PreviewView fails the implicit cast with
      // ClassCastException instead of breaking out.
      PreviewView cameraPreviewScan = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewScan == null) {
        break missingId;
      }

      id = R.id.numberTextView_scan;
      TextView numberTextViewScan = ViewBindings.findChildViewById(rootView, id);
      if (numberTextViewScan == null) {
        break missingId;
      }

      id = R.id.toolbar_scan;
      // Typed as the androidx.appcompat Toolbar, so a framework android.widget.Toolbar under this
      // id fails the cast, because the two classes are unrelated.
      Toolbar toolbarScan = ViewBindings.findChildViewById(rootView, id);
      if (toolbarScan == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a layout with any other root type throws
      // ClassCastException here even when all three children exist.
      return new ScanFragmentBinding((ConstraintLayout) rootView, cameraPreviewScan,
          numberTextViewScan, toolbarScan);
    }
    // Example: in a layout without numberTextView_scan the first lookup succeeds and the second
    // breaks out, so id holds that view's id and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
