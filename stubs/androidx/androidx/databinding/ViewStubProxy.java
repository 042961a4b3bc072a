// Stand-in for the androidx databinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stands for a ViewStub in a binding: the stub leaves the hierarchy once inflated, so this keeps
 * the inflated root and its binding, if its layout has one.
 */
public class ViewStubProxy {
  private ViewStub mViewStub;
  private View mRoot;
  private ViewDataBinding mViewDataBinding;
  private ViewDataBinding mContainingBinding;

  private final ViewStub.OnInflateListener mProxyListener = new ViewStub.OnInflateListener() {
    @Override
    public void onInflate(ViewStub stub, View inflated) {
      mRoot = inflated;
      DataBindingComponent component =
          mContainingBinding == null ? null : mContainingBinding.mBindingComponent;
      mViewDataBinding = DataBindingUtil.bind(component, inflated, stub.getLayoutResource());
      mViewStub = null;
      if (mContainingBinding != null) {
        // The containing binding's executeBindings now reaches the new binding.
        mContainingBinding.invalidateAll();
        mContainingBinding.executePendingBindings();
      }
    }
  };

  public ViewStubProxy(@NonNull ViewStub viewStub) {
    mViewStub = viewStub;
    mViewStub.setOnInflateListener(mProxyListener);
  }

  public void setContainingBinding(@NonNull ViewDataBinding containingBinding) {
    mContainingBinding = containingBinding;
  }

  public boolean isInflated() {
    return mRoot != null;
  }

  /** The inflated layout's root, or null before inflation. */
  public View getRoot() {
    return mRoot;
  }

  /** The inflated layout's binding; null before inflation or when the layout has none. */
  @Nullable
  public ViewDataBinding getBinding() {
    return mViewDataBinding;
  }

  /** The stub, or null once it has been inflated. */
  @Nullable
  public ViewStub getViewStub() {
    return mViewStub;
  }
}
