package fi.selbenix.common;

/**
 * A box for one value that a callee sets for its caller (an out parameter).
 */
public class Mutable<T> {
    private T value;

    public Mutable() {
    }

    public Mutable(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
