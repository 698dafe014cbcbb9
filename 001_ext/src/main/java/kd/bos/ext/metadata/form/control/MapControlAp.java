/*
 * Map control layout item: createControl adds the type "mapcontrol" and the grow value under "gr"
 * to the base control map, and the runtime control is a new MapControl.
 */
package kd.bos.ext.metadata.form.control;

import java.util.Map;

import kd.bos.ext.form.control.MapControl;
import kd.bos.metadata.form.ControlAp;

public class MapControlAp extends ControlAp<MapControl> {

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "mapcontrol");
        ctl.put("gr", getGrow());
        return ctl;
    }

    @Override
    protected MapControl createRuntimeControl() {
        return new MapControl();
    }
}
