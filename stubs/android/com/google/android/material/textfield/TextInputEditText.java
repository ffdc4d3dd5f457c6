// Stand-in for Material Components' TextInputEditText (an AAR that Maven cannot put on a class path
// and Debian's aapt cannot link): a plain framework EditText.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextInputEditText extends EditText {
  public TextInputEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
