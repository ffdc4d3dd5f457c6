/*
 * Sets an EditorInfo's contentMimeTypes field through one static helper method.
 */
package androidx.core.view.autofill;

import android.view.inputmethod.EditorInfo;

public final class AutofillIdCompat$$ExternalSyntheticApiModelOutline0 {
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // The array reference is stored as given, not copied.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
