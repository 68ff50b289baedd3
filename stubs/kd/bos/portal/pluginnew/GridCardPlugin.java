// Stand-in for the portal's grid card plug-in base: a card page on the portal, with no handling of its own.
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GridCardPlugin extends AbstractFormPlugin {
}
