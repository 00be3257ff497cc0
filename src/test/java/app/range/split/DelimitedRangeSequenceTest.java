/*
 * Tests DelimitedRangeSequence by splitting strings with a matcher lambda. The lambda finds the
 * next delimiter from a given index and returns its position and length as a Pair, or null when
 * none is left. The helper turns each yielded IntRange back into a substring.
 */
package app.range.split;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;

import org.junit.Test;

public class DelimitedRangeSequenceTest {
    /** The pieces between delimiters ("" matches everywhere). */
    private static List<String> split(String input, int start, int limit, String delimiter) {
        DelimitedRangeSequence seq = new DelimitedRangeSequence(input, start, limit, (text, from) -> {
            int at = text.toString().indexOf(delimiter, from);
            return at < 0 ? null : new Pair<>(at, delimiter.length());
        });
        List<String> parts = new ArrayList<>();
        for (Iterator<IntRange> it = seq.iterator(); it.hasNext(); ) {
            IntRange r = it.next();
            // getLast() is inclusive, hence the +1 for the exclusive end that substring expects.
            parts.add(input.substring(r.getFirst(), r.getLast() + 1));
        }
        return parts;
    }

    @Test
    public void splitsAroundEachDelimiter() {
        assertEquals(List.of("a", "bb", "", "c"), split("a, bb, , c", 0, 0, ", "));
    }

    @Test
    public void limitEmptyMatchStartAndEnd() {
        // A limit of 2 stops after two pieces, so the last piece keeps "b,c" unsplit.
        assertEquals(List.of("a", "b,c"), split("a,b,c", 0, 2, ","));
        assertEquals(List.of("", "a", "b", ""), split("ab", 0, 0, ""));
        // Start 2 skips "a,", and the trailing comma leaves an empty last piece.
        assertEquals(List.of("b", "c", ""), split("a,b,c,", 2, 0, ","));
        assertEquals(List.of(""), split("a,b", 9, 0, ","));
        Iterator<IntRange> it = new DelimitedRangeSequence("", 0, 0, (t, i) -> null).iterator();
        assertTrue(it.next().isEmpty());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }
}
