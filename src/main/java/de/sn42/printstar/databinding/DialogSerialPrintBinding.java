/*
 * Wraps the dialog_serial_print layout so callers get its CSV load button and status text as typed
 * fields. inflate inflates the layout without attaching it, adds it to the parent only on request,
 * and passes the root to bind. bind looks up both views by id and throws a NullPointerException
 * naming the first one that is missing.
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

import com.google.android.material.button.MaterialButton;

import de.sn42.printstar.R;

public final class DialogSerialPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton loadCsvButton;

  @NonNull
  public final TextView serialPrintStatusText;

  private DialogSerialPrintBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton loadCsvButton, @NonNull TextView serialPrintStatusText) {
    this.rootView = rootView;
    this.loadCsvButton = loadCsvButton;
    this.serialPrintStatusText = serialPrintStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSerialPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSerialPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind needs;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_serial_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSerialPrintBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id at the missing view and jumps past the return to the shared error
    // path below.
    missingId: {
      id = R.id.loadCsvButton;
      MaterialButton loadCsvButton = ViewBindings.findChildViewById(rootView, id);
      if (loadCsvButton == null) {
        break missingId;
      }

      id = R.id.serialPrintStatusText;
      TextView serialPrintStatusText = ViewBindings.findChildViewById(rootView, id);
      if (serialPrintStatusText == null) {
        break missingId;
      }

      // The root is cast, so the layout must have a LinearLayout root.
      return new DialogSerialPrintBinding((LinearLayout) rootView, loadCsvButton,
          serialPrintStatusText);
    }
    // Builds the error message from the resource name of the id where the lookup stopped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
