package androidx.databinding;

/**
 * The component type that the data-binding runtime names (the data-binding compiler writes it in
 * an Android build); the app has no binding adapters that need an instance, so it declares none.
 */
public interface DataBindingComponent {
}
