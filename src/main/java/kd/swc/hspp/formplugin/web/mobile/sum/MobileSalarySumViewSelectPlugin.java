/*
 * Shows a mobile picker that lists summary views and returns the chosen one to the parent form.
 * beforeBindData builds one clickable row per view from the "sumViewIds" id-to-name map passed as
 * a custom parameter. Each row shows a check icon only for the preselected id. The selection and
 * the map (as JSON) are kept in the page cache. onGetControl supplies runtime controls for the
 * dynamically keyed rows and icons. A row click moves the check, stores the id and closes the
 * view. beforeClosed then blocks closing when nothing is selected, or returns the id and name to
 * the parent.
 */
package kd.swc.hspp.formplugin.web.mobile.sum;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class MobileSalarySumViewSelectPlugin extends AbstractMobFormPlugin
{
    private static final String VIEWFLEX = "viewflex";
    private static final String VIEWNAMELAB = "viewnamelab";
    private static final String VIEWSELECTLAB = "viewselectlab";

    @Override
    public void beforeBindData(EventObject event)
    {
        super.beforeBindData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The selected id may be empty; the id-to-name map must be non-null, since its size is
        // read while building rows.
        String selectId = formShowParameter.getCustomParam("sumViewIdSelect");
        Map<String, String> sumViewIdNameMap = formShowParameter.getCustomParam("sumViewIds");

        this.createSumViewSelectFlex(selectId, sumViewIdNameMap);

        this.getView().getPageCache().put("sumViewIdSelect", selectId);
        // The map is stored as JSON because the page cache holds strings; beforeClosed parses it
        // back.
        this.getView().getPageCache().put("sumViewIds", JSON.toJSONString(sumViewIdNameMap));

    }

    @Override
    public void onGetControl(OnGetControlArgs args)
    {
        super.onGetControl(args);
        String key = args.getKey();
        // Row and icon keys are a prefix plus the view id, built in createViewFlexPanelAp, so
        // matching is by prefix. Rows become Containers with this plugin as click listener, and
        // icons become Vectors so their visibility can be changed.
        if (key.startsWith(VIEWSELECTLAB)){
            Vector vectorSelectAp = new Vector();
            vectorSelectAp.setKey(key);
            vectorSelectAp.setView(this.getView());
            args.setControl(vectorSelectAp);
        }
        if (key.startsWith(VIEWFLEX))
        {
            Container control = new Container();
            control.setKey(key);
            control.addClickListener(this);
            control.setView(this.getView());
            args.setControl(control);
        }
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (key.startsWith(VIEWFLEX)){
            // The view id is the key with the prefix removed, e.g. "viewflex42" gives "42".
            String id = key.replace(VIEWFLEX, "");
            String selectId = this.getView().getPageCache().get("sumViewIdSelect");
            // Hides the check on the previous row and shows it on the clicked one.
            this.getView().setVisible(false, VIEWSELECTLAB + selectId);
            this.getView().setVisible(true, VIEWSELECTLAB + id);
            // Stored before close() because beforeClosed reads the selection from the cache.
            this.getView().getPageCache().put("sumViewIdSelect", id);
            this.getView().close();
        }
    }
    @Override
    public void beforeClosed(BeforeClosedEvent event){
        super.beforeClosed(event);
        String selectId = this.getView().getPageCache().get("sumViewIdSelect");
        // With no selection the close is cancelled and a prompt shown, so the picker stays open.
        if (SWCStringUtils.isEmpty(selectId)){
            this.getView().showMessage(
                ResManager.loadKDString("请选择汇总方案。", "MoblieSalarySumViewSelectPlugin_0", "swc-hspp-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }
        String idNameString = this.getView().getPageCache().get("sumViewIds");
        Map<String, String> sumViewIdNameMap = JSON.parseObject(idNameString, Map.class);
        Map<String, Object> params = new HashMap<>(16);
        // An id absent from the map returns an empty name rather than null.
        params.put("sumViewNameSelect", sumViewIdNameMap.getOrDefault(selectId, ""));
        params.put("sumViewIdSelect", selectId);
        this.getView().returnDataToParent(params);
    }


    private void createSumViewSelectFlex(String selectId, Map<String, String> sumViewIdNameMap)
    {

        // Example: 9 views give 6 rows and a 264px panel; 3 views give 132px.
        int size = sumViewIdNameMap.size();
        // the list panel shows at most six rows of 44px
        int num = size > 6 ? 6 : size;
        FlexPanelAp sumFlexPanelAp = this.createSumFlexPanelAp(num  * 44);
        sumViewIdNameMap.forEach((viewId, name) -> {
            FlexPanelAp viewFlexPanelAp = this.createViewFlexPanelAp(viewId, name);
            sumFlexPanelAp.getItems().add(viewFlexPanelAp);
            // Only the row whose id equals selectId shows its check; with a null selectId every
            // check is hidden.
            this.getView().setVisible(viewId.equals(selectId), VIEWSELECTLAB + viewId);
        });
        // The built panel replaces the metadata of the "flexpanelap" control on the form.
        this.getView().updateControlMetadata("flexpanelap", sumFlexPanelAp.createControl());
    }

    private FlexPanelAp createViewFlexPanelAp(String viewId, String name)
    {
       
        // Each row is 44px high, matching the multiplier used for the outer panel height.
        FlexPanelAp panelAp = ((SWCFlexPanelAp.Builder) new SWCFlexPanelAp.Builder(VIEWFLEX + viewId).setWrap(false).setDirection("row")
            .setAlignItems("center").setJustifyContent("space-between").setBorderBottom("0.5px_solid_#d9d9d9"))
            .setGrow(0).setShrink(0).setHeight("44px").setClickable(true).build();
        LabelAp nameLabelAp =
            new SWCLabelAp.Builder(VIEWNAMELAB + viewId).setFontSize(14).setForeColor("#212121").setWidth(new LocaleString("90%")).setName(name)
                .build();
        panelAp.getItems().add(nameLabelAp);

        VectorAp vectorSelectAp = new VectorAp();
        vectorSelectAp.setKey(VIEWSELECTLAB + viewId);
        vectorSelectAp.setForeColor("#276FF5");
        vectorSelectAp.setfontClass("kdfont kdfont-gouxuan");
        // The icon is not clickable, so clicks on the row reach the row's Container.
        vectorSelectAp.setClickable(false);
        panelAp.getItems().add(vectorSelectAp);
        return panelAp;
    }

    private FlexPanelAp createSumFlexPanelAp(int height)
    {
        // The outer panel is a non-growing column with 12px side margins and the height passed in
        // by createSumViewSelectFlex.
        FlexPanelAp flexPanelAp =
            ((SWCFlexPanelAp.Builder) ((SWCFlexPanelAp.Builder) new SWCFlexPanelAp.Builder("flexpanelap").setWrap(false).setDirection("column").setAlignItems("stretch").setGrow(0).setShrink(0)
                .setMarginLeft("12px")).setMarginRight("12px")).setHeight(height + "px").build();
        return flexPanelAp;
    }

}
