package fi.selbenix.common;

/**
 * A boolean box that a callback changes for the code around it.
 */
public class MutableBoolean extends Mutable<Boolean> {
    public MutableBoolean(boolean value) {
        super(value);
    }
}
