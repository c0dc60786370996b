package androidx.databinding;

/**
 * The component interface the data binding compiler generates per app; this app has no binding adapters
 * that need an instance, so it has no methods.
 */
public interface DataBindingComponent {
}
