/*
 * Mobile pay detail page plugin that adds nothing to the inherited mobile form behaviour.
 */
package kd.swc.hspp.formplugin.web.mobile;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public class MobilePayDetailPagePlugin extends AbstractMobFormPlugin {
}
