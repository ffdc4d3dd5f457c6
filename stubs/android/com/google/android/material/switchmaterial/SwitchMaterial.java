// Stand-in for Material Components' SwitchMaterial (an AAR that Maven cannot put on a class path
// and Debian's aapt cannot link): a plain framework Switch.
package com.google.android.material.switchmaterial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchMaterial extends Switch {
  public SwitchMaterial(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
