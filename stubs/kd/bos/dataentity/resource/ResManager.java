// Stand-in for the form platform's multi-language resources: the text it is given, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
