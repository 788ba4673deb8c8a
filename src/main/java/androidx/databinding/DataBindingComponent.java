package androidx.databinding;

/**
 * The app's binding component, in the form that the data-binding compiler generates: the layouts
 * use no instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
