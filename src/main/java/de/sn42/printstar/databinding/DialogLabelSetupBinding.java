/*
 * Wraps the dialog_label_setup layout so callers get its four required child views as typed fields
 * instead of looking them up by id. Either inflate overload inflates the layout and then hands the
 * root to bind, which can also be called directly on an already inflated view. bind looks up the
 * gap, length, hint and width views in that order and builds the binding only when all four are
 * found. Otherwise it throws a NullPointerException naming the first view that is missing.
 */
package de.sn42.printstar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import de.sn42.printstar.R;

public final class DialogLabelSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText labelGapInput;

  @NonNull
  public final TextInputEditText labelLengthInput;

  @NonNull
  public final TextView labelSetupHintText;

  @NonNull
  public final TextInputEditText labelWidthInput;

  private DialogLabelSetupBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText labelGapInput, @NonNull TextInputEditText labelLengthInput,
      @NonNull TextView labelSetupHintText, @NonNull TextInputEditText labelWidthInput) {
    this.rootView = rootView;
    this.labelGapInput = labelGapInput;
    this.labelLengthInput = labelLengthInput;
    this.labelSetupHintText = labelSetupHintText;
    this.labelWidthInput = labelWidthInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLabelSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the inflated root gets no layout parameters
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLabelSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate itself never attaches; with true it would return the parent, and
    // bind would then search the wrong root.
    View root = inflater.inflate(R.layout.dialog_label_setup, parent, false);
    // When attachToParent is true, parent must be non-null despite its @Nullable annotation, or
    // addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLabelSetupBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found, so one error path serves all four lookups.
    missingId: {
      id = R.id.labelGapInput;
      TextInputEditText labelGapInput = ViewBindings.findChildViewById(rootView, id);
      if (labelGapInput == null) {
        break missingId;
      }

      id = R.id.labelLengthInput;
      TextInputEditText labelLengthInput = ViewBindings.findChildViewById(rootView, id);
      if (labelLengthInput == null) {
        break missingId;
      }

      id = R.id.labelSetupHintText;
      TextView labelSetupHintText = ViewBindings.findChildViewById(rootView, id);
      if (labelSetupHintText == null) {
        break missingId;
      }

      id = R.id.labelWidthInput;
      TextInputEditText labelWidthInput = ViewBindings.findChildViewById(rootView, id);
      if (labelWidthInput == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogLabelSetupBinding((LinearLayout) rootView, labelGapInput, labelLengthInput,
          labelSetupHintText, labelWidthInput);
    }
    // Turns the numeric id into its resource name so the message identifies which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
