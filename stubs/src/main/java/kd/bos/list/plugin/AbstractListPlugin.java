// Stand-in for the platform's AbstractListPlugin: a plug-in of a list form.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
}
