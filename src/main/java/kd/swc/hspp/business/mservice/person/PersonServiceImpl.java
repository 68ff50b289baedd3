/*
 * Looks up the current user's row in hsas_personhr and returns its id and employee id together
 * with a success flag.
 */
package kd.swc.hspp.business.mservice.person;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 人员服务：按当前用户查询薪资人员
 */
public class PersonServiceImpl implements IPersonService {

    @Override
    public Tuple<Boolean, Map<String, Object>> getPersonInfo() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personhr");
        // The user id comes from the request context, so the result follows the calling session.
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        DynamicObject personHr = helper.queryOne("id,employee", new QFilter[]{userFilter});
        if (personHr == null) {
            // No matching row gives FALSE with an empty immutable map, so callers must check item1
            // before reading keys.
            return new Tuple<>(Boolean.FALSE, Collections.emptyMap());
        }
        Map<String, Object> personInfo = new HashMap<>(2);
        personInfo.put("person", personHr.getLong("id"));
        personInfo.put("employee", personHr.getLong("employee"));
        return new Tuple<>(Boolean.TRUE, personInfo);
    }
}
