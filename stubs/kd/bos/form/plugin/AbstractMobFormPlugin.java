// Stand-in for the form platform's mobile page plug-in base.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
