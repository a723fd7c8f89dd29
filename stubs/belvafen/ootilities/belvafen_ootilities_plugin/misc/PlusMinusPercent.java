// Stand-in for the utility plug-in's numeric operation (set, add, or add a percent) (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.misc;

public class PlusMinusPercent {
    private final double value;
    private final boolean additive, percent;
    public PlusMinusPercent(double value, boolean additive, boolean percent) { this.value = value; this.additive = additive; this.percent = percent; }
    public double apply(double base) {
        if (!additive) return value;
        return percent ? base + base * value / 100 : base + value;
    }
}
