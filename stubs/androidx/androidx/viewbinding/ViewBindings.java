// Stand-in for the androidx viewbinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** Lookups used by the generated view binding classes. */
public final class ViewBindings {
  private ViewBindings() {}

  /**
   * Searches the subtrees of rootView's children for a view with this id; rootView itself is not
   * matched. Returns null when no child subtree holds the id, or when rootView has no children.
   */
  @Nullable
  public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup rootViewGroup = (ViewGroup) rootView;
    int childCount = rootViewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      T view = rootViewGroup.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
