// Stand-in for Material Components' MaterialCardView (an AAR that Maven cannot put on a class path
// and Debian's aapt cannot link): a plain framework FrameLayout.
package com.google.android.material.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialCardView extends FrameLayout {
  public MaterialCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
