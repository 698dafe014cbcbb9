/*
 * Describes a media control whose metadata holds a file source and an auto-play flag, both exposed
 * as designer properties. createControl adds these values to the base control map, and the runtime
 * control is a plain Control.
 */
package kd.bos.ext.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class MediaAp extends ControlAp<Control> {

    private String fileSource;
    private boolean autoPlay = false; // 自动播放

    protected final String FILE_SOURCE = "src";
    protected final String AUTO_PLAY = "autoPlay";

    @SimplePropertyAttribute(name = "FileSource")
    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    @SimplePropertyAttribute(name = "AutoPlay")
    @DefaultValueAttribute("false")
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        // The source is written under "src" only when it has non-blank text, so a null or blank
        // source leaves the key out.
        if (StringUtils.isNotBlank(fileSource)){
            ctl.put(FILE_SOURCE, fileSource);
        }
        // Auto-play is written only when true, so the default false never appears in the map.
        if (isAutoPlay()){
            ctl.put(AUTO_PLAY, isAutoPlay());
        }
        return ctl;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Control();
    }

}
