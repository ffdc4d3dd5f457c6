// Stand-in for androidx.core's NestedScrollView (an AAR that Maven cannot put on a class path):
// a plain framework ScrollView.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
  public NestedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
