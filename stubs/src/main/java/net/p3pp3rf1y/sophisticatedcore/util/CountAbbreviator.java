// Stand-in for Sophisticated Core (not the real mod), written from the mod's calls.
package net.p3pp3rf1y.sophisticatedcore.util;

public final class CountAbbreviator {
    /** How many labels have been computed. */
    public static int computed;

    private CountAbbreviator() {}

    public static String abbreviate(int count) { return abbreviate(count, 4); }

    /** The count in at most maxCharacters characters, with k, m or b when it is too long. */
    public static String abbreviate(int count, int maxCharacters) {
        computed++;
        String plain = Integer.toString(count);
        if (plain.length() <= maxCharacters) return plain;
        String[] suffixes = {"k", "m", "b"};
        double value = count;
        for (String suffix : suffixes) {
            value /= 1000;
            String s = (value >= 10 ? Integer.toString((int) value) : String.format(java.util.Locale.ROOT, "%.1f", value)) + suffix;
            if (s.length() <= maxCharacters || suffix.equals("b")) return s;
        }
        return plain;
    }
}
