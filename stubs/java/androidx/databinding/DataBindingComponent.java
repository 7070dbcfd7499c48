// Stand-in for the interface that the data-binding compiler generates for an app (it is not in the
// served runtime): this app declares no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
