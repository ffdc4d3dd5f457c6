// Stand-in for androidx.viewbinding (served only as an AAR that Maven cannot put on a class path):
// the interface the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
