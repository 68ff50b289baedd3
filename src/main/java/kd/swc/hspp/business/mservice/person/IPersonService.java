/*
 * getInstance builds a new PersonServiceImpl on every call. The interface offers only the lookup
 * of the current user's person.
 */
package kd.swc.hspp.business.mservice.person;

import java.util.Map;

import kd.bos.dataentity.Tuple;

/**
 * 人员服务
 */
public interface IPersonService {

    static IPersonService getInstance() {
        return new PersonServiceImpl();
    }

    /**
     * 当前用户的人员信息
     *
     * @return 成功时为 person（薪资人员id）和 employee（员工id）；当前用户没有人员时失败
     */
    Tuple<Boolean, Map<String, Object>> getPersonInfo();
}
