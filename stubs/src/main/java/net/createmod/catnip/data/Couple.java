// Stand-in for Catnip (Create's library; not the real one), written from the mod's calls.
package net.createmod.catnip.data;

public class Couple<T> {
    private final T first, second;

    protected Couple(T first, T second) { this.first = first; this.second = second; }

    public static <T> Couple<T> create(T first, T second) { return new Couple<>(first, second); }

    public T getFirst() { return first; }
    public T getSecond() { return second; }
}
