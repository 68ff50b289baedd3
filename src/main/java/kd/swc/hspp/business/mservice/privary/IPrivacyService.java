package kd.swc.hspp.business.mservice.privary;

import kd.bos.dataentity.Tuple;

/**
 * 隐私声明服务
 */
public interface IPrivacyService {

    static IPrivacyService getInstance() {
        return new PrivacyServiceImpl();
    }

    /**
     * 页面的隐私声明及当前用户是否已签署
     *
     * @param formId 页面
     * @param method 隐私中心的查询方法
     * @return 成功时为 isAgree（"1" 已签署）、content、id，页面没有隐私声明时为 null；失败时为提示
     */
    Tuple<Boolean, Object> queryPrivacy(String formId, String method);

    /**
     * 当前用户签署隐私声明
     *
     * @return 失败时为提示
     */
    Tuple<Boolean, Object> signPrivacy(Long privacyId);
}
