// Stand-in for the form platform's image metadata.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<ImageAp> {

    public void setImageKey(String imageKey) {
        getStyle().put("imageKey", imageKey);
    }

    public void setWidth(LocaleString width) {
        getStyle().put("width", String.valueOf(width));
    }

    public void setHeight(LocaleString height) {
        getStyle().put("height", String.valueOf(height));
    }
}
