/*
 * Fills the mobile error page from the custom parameters given when the form is opened. Before
 * binding, it acts only when "flag" is true. It then shows the image and label controls, puts the
 * "msg" text in the label and picks one of two style strings by the "css" parameter. It also sets
 * the image URL from "image" and pushes the image's id and styles to the client as control
 * metadata. When the flag is missing or false, the controls are left exactly as the form defines
 * them.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * @Description 薪资福利移动端错误消息页面
 */
public class MobileErrorPagePlugin extends AbstractMobFormPlugin {

    /**
     * 页面初始化事件
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        Boolean isError = formShowParameter.getCustomParam("flag");
        // A missing flag counts as false. The null test comes first, so the Boolean is never
        // unboxed while null.
        if (isError == null || !isError) {
            return;
        }
        String labelAp = "labelap";
        String imgAp = "imageap";
        this.showControl(imgAp);
        this.showControl(labelAp);
        this.getView().setVisible(true, imgAp, labelAp);
        String msg = formShowParameter.getCustomParam("msg");
        String image = formShowParameter.getCustomParam("image");
        Label label = this.getView().getControl(labelAp);
        label.setText(msg);
        Image imageAp = this.getView().getControl(imgAp);
        Boolean isCss = formShowParameter.getCustomParam("css");
        // Only an explicit css=false picks this first style. Both null and true fall through to
        // the else branch.
        if (isCss != null && !isCss){
            imageAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuXG4kIHtcbsKgwqB3aWR0aCA6IDEyOHB4O1xuICBoZWlnaHQgOiAxMjhweDtcbsKgfVxuXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKDog4zmma/popzoibJcbiovXG4vKipcbiQge1xuwqDCoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4qL1xuwqAvKipcbiog5L+u5pS55b2T5YmN5YWD57SgaG92ZXLmlYjmnpxcbsKgICovXG4vKipcbiQ6aG92ZXIge1xuwqDCoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4qL1xuLyoqXG4gKiDkv67mlLnlvZPliY3lhYPntKDkuLpkaXbmoIfnrb7lrZDlhYPntKBcbiovXG4vKipcbiQgPiBkaXYge1xuwqBiYWNrZ3JvdW5kOnJlZDtcbsKgfVxuICovXG4ifQ==");
        }else {
            imageAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuXG4kIHtcbsKgwqB3aWR0aCA6IDIyNHB4O1xuICBoZWlndGggOiAxMjhweDtcbsKgfVxuXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKDog4zmma/popzoibJcbiovXG4vKipcbiQge1xuwqDCoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4qL1xuwqAvKipcbiog5L+u5pS55b2T5YmN5YWD57SgaG92ZXLmlYjmnpxcbsKgICovXG4vKipcbiQ6aG92ZXIge1xuwqDCoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4qL1xuLyoqXG4gKiDkv67mlLnlvZPliY3lhYPntKDkuLpkaXbmoIfnrb7lrZDlhYPntKBcbiovXG4vKipcbiQgPiBkaXYge1xuwqBiYWNrZ3JvdW5kOnJlZDtcbsKgfVxuICovXG4ifQ==");
        }
        imageAp.setUrl(image);
        // Sends the image's lower-cased key and the styles chosen above to the client, after the
        // URL has been set on the control.
        this.getView().updateControlMetadata(imgAp,createClientConfig(imageAp));
    }

    /**
     * Patches one control's client metadata with a single entry, "vi" set to true, for the given
     * key.
     */
    private void showControl(String key) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", Boolean.TRUE);
        this.getView().updateControlMetadata(key, map);
    }

    /**
     * Builds the client metadata patch for an image: the lower-cased key under "id" and the custom
     * styles under "cstyles". Each is added only when non-null, so an image with neither gives an
     * empty map.
     */
    private Map<String, Object> createClientConfig(Image image) {
        Map<String, Object> ctl = new HashMap<>(16);
        if (image.getKey() != null) {
            ctl.put("id", image.getKey().toLowerCase());
        }
        if (image.getCustomeStyles() != null) {
            ctl.put("cstyles", image.getCustomeStyles());
        }
        return ctl;
    }
}
