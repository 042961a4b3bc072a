// Stand-in for the androidx databinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Inflates and binds data binding layouts. Instead of a generated DataBinderMapper, a layout's
 * binding is found by name: layout sub_webview in R package com.example binds with
 * com.example.databinding.SubWebviewBindingImpl.
 */
public final class DataBindingUtil {
  private DataBindingUtil() {}

  /**
   * The component given to bindings when the caller names none. This stand-in has no
   * setDefaultComponent (the project never sets one), so the default stays null, as in androidx
   * when none was set.
   */
  @Nullable
  public static DataBindingComponent getDefaultComponent() {
    return null;
  }

  /**
   * Inflates layoutId and binds its root. When the view is attached to parent, the binding's root
   * is the child that the inflation added, not parent.
   */
  @NonNull
  static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater,
      @LayoutRes int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable DataBindingComponent bindingComponent) {
    boolean useChildren = parent != null && attachToParent;
    int startChildren = useChildren ? parent.getChildCount() : 0;
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (useChildren) {
      int added = parent.getChildCount() - startChildren;
      if (added != 1) {
        // A <merge> root adds several children; no layout in this project has one.
        throw new IllegalStateException("Expected one root view from layout "
            + parent.getResources().getResourceName(layoutId) + ", got " + added);
      }
      view = parent.getChildAt(startChildren);
    }
    return bind(bindingComponent, view, layoutId);
  }

  /**
   * Binds root, inflated from layoutId, with the layout's BindingImpl class. Returns null when the
   * layout has no such class (a layout that is not a data binding layout).
   */
  @Nullable
  @SuppressWarnings("unchecked")
  static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @LayoutRes int layoutId) {
    Resources res = root.getResources();
    String className = res.getResourcePackageName(layoutId) + ".databinding."
        + toCamelCase(res.getResourceEntryName(layoutId)) + "BindingImpl";
    Class<? extends ViewDataBinding> bindingClass;
    try {
      bindingClass = Class.forName(className, true, root.getContext().getClassLoader())
          .asSubclass(ViewDataBinding.class);
    } catch (ClassNotFoundException e) {
      return null;
    }
    try {
      Constructor<? extends ViewDataBinding> constructor =
          bindingClass.getConstructor(DataBindingComponent.class, View.class);
      return (T) constructor.newInstance(bindingComponent, root);
    } catch (InvocationTargetException e) {
      // The binding's own failure, e.g. a view of the wrong type, goes to the caller unwrapped.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException("Cannot create " + className, cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + className, e);
    }
  }

  /** sub_webview becomes SubWebview. */
  private static String toCamelCase(String name) {
    StringBuilder out = new StringBuilder(name.length());
    for (String part : name.split("_")) {
      if (!part.isEmpty()) {
        out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
      }
    }
    return out.toString();
  }
}
