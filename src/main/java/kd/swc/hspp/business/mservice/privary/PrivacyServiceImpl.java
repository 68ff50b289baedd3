/*
 * Both methods go through one invoke helper. It calls the hrcs privacy service with the given
 * argument followed by the current user id.
 */
package kd.swc.hspp.business.mservice.privary;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 隐私声明服务：调用隐私中心（hrcs）
 */
public class PrivacyServiceImpl implements IPrivacyService {

    private static final String PRIVACY_SERVICE = "IHRCSPrivacyService";

    @Override
    public Tuple<Boolean, Object> queryPrivacy(String formId, String method) {
        // The caller chooses the remote method name, and the form id becomes its first argument.
        return invoke(method, formId);
    }

    @Override
    public Tuple<Boolean, Object> signPrivacy(Long privacyId) {
        return invoke("signPrivacy", privacyId);
    }

    private static Tuple<Boolean, Object> invoke(String method, Object arg) {
        try {
            return new Tuple<>(Boolean.TRUE, SWCMServiceUtils.invokeHRMPService("hrcs", PRIVACY_SERVICE, method,
                new Object[]{arg, RequestContext.get().getCurrUserId()}));
        } catch (RuntimeException e) {
            return new Tuple<>(Boolean.FALSE, ResManager.loadKDString("隐私中心服务异常，请稍后再试。",
                "PrivacyServiceImpl_0", "swc-hspp-business"));
        }
    }
}
