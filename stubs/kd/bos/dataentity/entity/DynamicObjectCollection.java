// Stand-in for the form platform's collection of data rows: an entry's rows, or a query's result.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
