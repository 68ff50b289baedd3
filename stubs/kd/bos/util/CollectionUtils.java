// Stand-in for the form platform's collection utilities.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
