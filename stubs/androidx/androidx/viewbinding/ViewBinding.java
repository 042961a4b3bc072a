// Stand-in for the androidx viewbinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding class for a layout: it hands back the layout's root view. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
