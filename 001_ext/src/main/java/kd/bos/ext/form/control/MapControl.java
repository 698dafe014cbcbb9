package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * The runtime control of a map (MapControlAp).
 */
public class MapControl extends Control {
}
