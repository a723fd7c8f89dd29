// Stand-in for the utility plug-in's mutable reference holder (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.misc;

public class RefSimulator<T> {
    private T value;
    public RefSimulator(T value) { this.value = value; }
    public T getValue() { return value; }
    public void setValue(T value) { this.value = value; }
}
