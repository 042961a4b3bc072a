// Stand-in for the androidx databinding runtime, which Maven Central does not serve; it holds
// only the members this project calls.
package androidx.databinding;

/**
 * Marker for the component that generated bindings receive. This project declares no binding
 * adapters, so nothing implements it and bindings get null.
 */
public interface DataBindingComponent {
}
