package androidx.databinding;

/**
 * The component interface the data-binding compiler would generate; empty, as no layout binds
 * through instance binding adapters.
 */
public interface DataBindingComponent {
}
