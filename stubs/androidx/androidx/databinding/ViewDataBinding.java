// Stand-in for the androidx databinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Base class of the generated data binding classes. Observable fields are not supported: no
 * binding in this project has any (each passes a local field count of 0).
 */
public abstract class ViewDataBinding implements ViewBinding {
  final DataBindingComponent mBindingComponent;
  private final View mRoot;
  private boolean mPendingRebind;

  private final Runnable mRebindRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ViewDataBinding.this) {
        mPendingRebind = false;
      }
      executePendingBindings();
    }
  };

  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    if (localFieldCount != 0) {
      throw new UnsupportedOperationException(
          "Observable fields are not supported by this stand-in: " + localFieldCount);
    }
    mBindingComponent = checkAndCastToBindingComponent(bindingComponent);
    mRoot = root;
  }

  @NonNull
  @Override
  public View getRoot() {
    return mRoot;
  }

  /** Marks every binding expression dirty and requests a rebind. */
  public abstract void invalidateAll();

  /** Whether some expression changed and executeBindings has not run since. */
  public abstract boolean hasPendingBindings();

  /** Sets a layout variable; returns whether this layout has the variable. */
  public abstract boolean setVariable(int variableId, @Nullable Object value);

  /** Called when the observable in local field localFieldId changes. */
  protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

  /** Evaluates the dirty binding expressions and applies them to the views. */
  protected abstract void executeBindings();

  /** Runs the pending bindings now, on the calling thread, if there are any. */
  public void executePendingBindings() {
    if (hasPendingBindings()) {
      executeBindings();
    }
  }

  /**
   * Posts executePendingBindings to the root's message queue, once until it has run. A root that
   * is not attached yet keeps the post until it is attached.
   */
  protected void requestRebind() {
    synchronized (this) {
      if (mPendingRebind) {
        return;
      }
      mPendingRebind = true;
    }
    mRoot.post(mRebindRunnable);
  }

  /** Runs the pending bindings of a binding held by this one, such as an inflated stub's. */
  protected static void executeBindingsOn(ViewDataBinding other) {
    other.executePendingBindings();
  }

  /** Tags the root with this binding, replacing any tag it had. */
  protected void setRootTag(View view) {
    view.setTag(this);
  }

  protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
      @LayoutRes int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
        checkAndCastToBindingComponent(bindingComponent));
  }

  protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
    return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view, layoutId);
  }

  /**
   * Collects the binding's views: the root at slot 0, and each descendant whose id viewsWithIds
   * maps to a slot at that slot (the first such view in tree order wins).
   */
  protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
      int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
    if (includes != null) {
      throw new UnsupportedOperationException("Included layouts are not supported by this stand-in");
    }
    Object[] bindings = new Object[numBindings];
    bindings[0] = root;
    if (root instanceof ViewGroup) {
      mapChildren((ViewGroup) root, bindings, viewsWithIds);
    }
    return bindings;
  }

  private static void mapChildren(ViewGroup group, Object[] bindings, SparseIntArray viewsWithIds) {
    int count = group.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = group.getChildAt(i);
      int id = child.getId();
      int index = (id == View.NO_ID || viewsWithIds == null) ? -1 : viewsWithIds.get(id, -1);
      if (index >= 0 && bindings[index] == null) {
        bindings[index] = child;
      }
      if (child instanceof ViewGroup) {
        mapChildren((ViewGroup) child, bindings, viewsWithIds);
      }
    }
  }

  private static DataBindingComponent checkAndCastToBindingComponent(Object bindingComponent) {
    if (bindingComponent == null) {
      return null;
    }
    if (!(bindingComponent instanceof DataBindingComponent)) {
      throw new IllegalArgumentException("The provided bindingComponent parameter must be an"
          + " instance of DataBindingComponent, not " + bindingComponent.getClass().getName());
    }
    return (DataBindingComponent) bindingComponent;
  }

  /**
   * Describes the layouts a binding pulls in with include tags. It is only named as a type here:
   * no layout in this project includes another, so every binding passes null.
   */
  public static class IncludedLayouts {
  }
}
