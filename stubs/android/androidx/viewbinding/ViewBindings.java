// Stand-in for androidx.viewbinding (served only as an AAR that Maven cannot put on a class path):
// the id lookup the generated bindings use.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /** Searches the descendants of rootView, not rootView itself, for the first view with this id. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int index = 0; index < group.getChildCount(); index++) {
      View found = group.getChildAt(index).findViewById(id);
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
