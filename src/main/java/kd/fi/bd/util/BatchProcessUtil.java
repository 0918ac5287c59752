/*
 * Runs a function over a collection in consecutive batches of at most the given size.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class BatchProcessUtil {

    public static <T> void batchProcess(int batchSize, Collection<T> collection, Function<List<T>, Object[]> function) {
        List<T> items = new ArrayList<>(collection);
        for (int from = 0; from < items.size(); from += batchSize) {
            function.apply(new ArrayList<>(items.subList(from, Math.min(from + batchSize, items.size()))));
        }
    }
}
