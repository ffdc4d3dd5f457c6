// Stand-in for Material Components' MaterialButton (an AAR that Maven cannot put on a class path
// and Debian's aapt cannot link): a plain framework Button.
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
  public MaterialButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
