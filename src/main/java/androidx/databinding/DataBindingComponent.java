package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler writes this interface into each app, with
 * a getter for every binding adapter class that has instance methods. The layouts here use none, so
 * it has no members.
 */
public interface DataBindingComponent {
}
