/*
 * Supports the payslip password pages. Small view helpers colour fields, show tips and navigate,
 * while static service methods check and store the password and send and check SMS codes.
 * Passwords are stored only as a SHA-256 hex digest per person in ENTITY_PWD, and both saving and
 * login work on digests of the plain input. The code flow runs in order: sendCodeMessage checks
 * the phone against the person, stores a random six-digit code and sends it, and validPhoneCode
 * later compares the input with the stored codes. The page button map and the random source are
 * the only shared static state.
 */
package kd.swc.hspp.business.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.SmsGateway;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * 工资条密码：页面辅助方法与密码、手机验证码服务
 */
public class SalaryPwdHelper {

    /**
     * 工资条密码实体
     */
    private static final String ENTITY_PWD = "hspp_salarypwd";

    /**
     * 手机验证码实体
     */
    private static final String ENTITY_PHONECODE = "hspp_phonecode";

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String PROJECT = "swc-hspp-business";

    /**
     * Border colours set through the bc metadata key: red when a check fails, grey otherwise.
     */
    private static final String COLOR_ERROR = "#FB2323";

    private static final String COLOR_NORMAL = "#D9D9D9";

    /**
     * 按页面id记录的按钮可用标识
     */
    private static final Map<String, Boolean> PAGE_BTN_ENABLE = new ConcurrentHashMap<>(16);

    /**
     * A single SecureRandom, shared by all calls, generates the SMS codes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void setLabelValue(AbstractFormPlugin plugin, String key, String value) {
        ShowPageUtils.setLabelValue(plugin.getView(), key, value);
    }

    /**
     * 标记字段：校验失败时边框标红，成功时恢复
     */
    public static void setControlField(AbstractFormPlugin plugin, String key, Boolean success) {
        // Anything other than Boolean.TRUE, including null, counts as a failure and paints the
        // border red.
        String color = Boolean.TRUE.equals(success) ? COLOR_NORMAL : COLOR_ERROR;
        plugin.getView().updateControlMetadata(key, Collections.singletonMap("bc", color));
    }

    public static void setMessageValue(AbstractFormPlugin plugin, String message) {
        plugin.getView().showTipNotification(message);
    }

    public static void setPageBtnEnableCache(String pageId, Boolean enable) {
        // ConcurrentHashMap rejects null keys and values, so a null pageId or enable throws
        // NullPointerException. Entries are never removed here, so a page keeps its last flag for
        // the life of the process.
        PAGE_BTN_ENABLE.put(pageId, enable);
    }

    public static boolean isBtnEnable(String pageId) {
        // An unknown page id reads as disabled.
        return Boolean.TRUE.equals(PAGE_BTN_ENABLE.get(pageId));
    }

    /**
     * 跳转到指定页面，带上是否薪资汇总的参数
     */
    public static void redirectPageByFormId(AbstractFormPlugin plugin, String formId) {
        IFormView view = plugin.getView();
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        // isSum is passed on only when the current page has it, so the target sees the same
        // summary flag.
        Object isSum = view.getFormShowParameter().getCustomParam("isSum");
        if (isSum != null) {
            parameter.setCustomParam("isSum", isSum);
        }
        view.showForm(parameter);
    }

    /**
     * 登录后跳转：isSum 为 "1" 时到薪资汇总，否则到工资条
     */
    public static void redirectPageByIsSum(AbstractFormPlugin plugin) {
        String isSum = plugin.getView().getFormShowParameter().getCustomParam("isSum");
        // Any isSum other than the string "1", including a missing one, leads to the calendar
        // page.
        redirectPageByFormId(plugin, "1".equals(isSum) ? "hspp_salaryslipdetailsum" : "hspp_mobilesalarycalendar");
    }

    /**
     * 校验密码
     *
     * @param map newPwd 新密码，verifyPwd 确认密码，verifyType 1 校验新密码，2 校验确认密码，3 两者都校验
     */
    public static ApiResult verify(Map<String, String> map) {
        String newPwd = map.get("newPwd");
        String verifyPwd = map.get("verifyPwd");
        String verifyType = map.get("verifyType");
        // verifyType 3 sets both flags. Any other value, including null, sets neither, and verify
        // then succeeds.
        boolean checkNew = "1".equals(verifyType) || "3".equals(verifyType);
        boolean checkVerify = "2".equals(verifyType) || "3".equals(verifyType);
        // Checks run in order and stop at the first failure: empty new password, then empty
        // confirmation, then mismatch.
        if (checkNew && SWCStringUtils.isEmpty(newPwd)) {
            return ApiResult.fail(ResManager.loadKDString("请输入新密码。", "SalaryPwdHelper_0", PROJECT));
        }
        if (checkVerify && SWCStringUtils.isEmpty(verifyPwd)) {
            return ApiResult.fail(ResManager.loadKDString("请输入确认密码。", "SalaryPwdHelper_1", PROJECT));
        }
        // The mismatch check runs only with checkVerify, so type 1 never compares the two
        // passwords. With type 2 and an empty newPwd, a non-empty confirmation fails as a
        // mismatch.
        if (checkVerify && !verifyPwd.equals(newPwd)) {
            return ApiResult.fail(ResManager.loadKDString("两次输入的密码不一致。", "SalaryPwdHelper_2", PROJECT));
        }
        return ApiResult.success(null);
    }

    /**
     * 保存人员的工资条密码
     *
     * @param map newPwd 新密码，verifyPwd 确认密码，personId 人员id
     */
    public static ApiResult saveOrUpdatePersonPwd(Map<String, Object> map) {
        Map<String, String> verifyMap = new HashMap<>(4);
        verifyMap.put("newPwd", (String) map.get("newPwd"));
        verifyMap.put("verifyPwd", (String) map.get("verifyPwd"));
        // Type 3 forces all three checks before anything is written.
        verifyMap.put("verifyType", "3");
        ApiResult verify = verify(verifyMap);
        if (!verify.getSuccess()) {
            return verify;
        }
        // personId must be a Long in the map; any other type makes this cast throw
        // ClassCastException.
        Long personId = (Long) map.get("personId");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_PWD);
        // The first row matching the person is updated. If there is none, a new row is created for
        // that person.
        DynamicObject pwd = helper.queryOne("id,person,password", new QFilter[]{new QFilter("person", "=", personId)});
        if (pwd == null) {
            pwd = helper.generateEmptyDynamicObject();
            pwd.set("person", personId);
        }
        // Only the digest is written, as a 64-character lowercase hex string.
        pwd.set("password", digest((String) map.get("newPwd")));
        helper.saveOne(pwd);
        return ApiResult.success(null);
    }

    /**
     * 校验人员的工资条密码
     *
     * @param map newPwd 输入的密码，personId 人员id
     */
    public static ApiResult authenticatePassword(Map<String, Object> map) {
        // The entered password arrives under the key newPwd, the same key used when saving.
        String password = (String) map.get("newPwd");
        DynamicObject pwd = queryPersonPwd((Long) map.get("personId"));
        // A missing password row gets its own message, separate from a wrong password.
        if (pwd == null) {
            return ApiResult.fail(ResManager.loadKDString("您还未设置工资条密码。", "SalaryPwdHelper_3", PROJECT));
        }
        // An empty input fails before hashing. Otherwise the digest of the input must match the
        // stored digest exactly.
        if (SWCStringUtils.isEmpty(password) || !digest(password).equals(pwd.getString("password"))) {
            return ApiResult.fail(ResManager.loadKDString("密码错误，请重新输入。", "SalaryPwdHelper_4", PROJECT));
        }
        return ApiResult.success(null);
    }

    /**
     * 人员是否已设置工资条密码
     */
    public static Boolean isPersonExist(Long personId) {
        return queryPersonPwd(personId) != null;
    }

    /**
     * 清空当前人员的工资条密码
     */
    public static void deleteSalaryPwd(AbstractFormPlugin plugin) {
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        // If the current user has no person, nothing is deleted and no error is reported.
        if (!tuple.item1) {
            return;
        }
        // Deletes every password row of the person, not just one.
        new SWCDataServiceHelper(ENTITY_PWD).deleteByFilter(
            new QFilter[]{new QFilter("person", "=", tuple.item2.get("person"))});
    }

    /**
     * 手机号是否为该用户的人员的手机号
     */
    public static ApiResult isValidPersonPhone(String phone, long userId) {
        // Finds the person by user id rather than person id. The phone check itself is shared with
        // sendCodeMessage.
        return checkPersonPhone(new QFilter("user", "=", userId), phone);
    }

    /**
     * 向人员的手机发送验证码
     *
     * @param map personId 人员id，phone 手机号
     * @return 成功时数据为含 msg 的 JSONObject
     */
    public static ApiResult sendCodeMessage(Map<String, Object> map) {
        Long personId = (Long) map.get("personId");
        String phone = (String) map.get("phone");
        ApiResult phoneResult = checkPersonPhone(new QFilter("id", "=", personId), phone);
        if (!phoneResult.getSuccess()) {
            return phoneResult;
        }
        // %06d pads to six digits, so nextInt(1000000) gives codes from 000000 to 999999. For
        // example, 4217 becomes 004217.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_PHONECODE);
        DynamicObject phoneCode = helper.generateEmptyDynamicObject();
        phoneCode.set("person", personId);
        phoneCode.set("phone", phone);
        phoneCode.set("code", code);
        // Each send adds a new code row, and the person's older rows stay in place.
        helper.saveOne(phoneCode);
        // The code is saved before the SMS goes out, so a send that throws still leaves a stored
        // code.
        SmsGateway.send(phone, String.format(
            ResManager.loadKDString("您的工资条密码验证码为%s，请勿泄露。", "SalaryPwdHelper_6", PROJECT), code));
        JSONObject data = new JSONObject();
        data.put("msg", ResManager.loadKDString("验证码已发送。", "SalaryPwdHelper_7", PROJECT));
        return ApiResult.success(data);
    }

    /**
     * 校验人员最后一次收到的验证码
     *
     * @param map personId 人员id，code 输入的验证码
     */
    public static ApiResult validPhoneCode(Map<String, Object> map) {
        // Loads all stored codes of the person without naming an order, and only the last row
        // returned is compared.
        DynamicObject[] codes = new SWCDataServiceHelper(ENTITY_PHONECODE).query("id,code",
            new QFilter[]{new QFilter("person", "=", map.get("personId"))});
        String code = (String) map.get("code");
        // No stored codes, empty input and a mismatch all give the same message.
        if (codes.length == 0 || SWCStringUtils.isEmpty(code) || !code.equals(codes[codes.length - 1].getString("code"))) {
            return ApiResult.fail(ResManager.loadKDString("验证码错误，请重新输入。", "SalaryPwdHelper_8", PROJECT));
        }
        return ApiResult.success(null);
    }

    /**
     * 手机号是否为查到的人员的手机号
     */
    private static ApiResult checkPersonPhone(QFilter personFilter, String phone) {
        DynamicObject personHr = new SWCDataServiceHelper("hsas_personhr").queryOne("id,phone",
            new QFilter[]{personFilter});
        // The same phone-mismatch message covers a missing person, an empty phone and differing
        // numbers. The comparison is exact, so extra spaces or a prefix make the numbers differ.
        if (personHr == null || SWCStringUtils.isEmpty(phone) || !phone.equals(personHr.getString("phone"))) {
            return ApiResult.fail(ResManager.loadKDString("手机号码与当前账号的手机号码不一致。", "SalaryPwdHelper_5", PROJECT));
        }
        return ApiResult.success(null);
    }

    /**
     * Selects only id and password, which is all that authenticatePassword and isPersonExist need.
     */
    private static DynamicObject queryPersonPwd(Long personId) {
        return new SWCDataServiceHelper(ENTITY_PWD).queryOne("id,password",
            new QFilter[]{new QFilter("person", "=", personId)});
    }

    private static String digest(String password) {
        try {
            // Using UTF-8 bytes makes the digest independent of the platform charset.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x writes each byte as two lowercase hex digits, giving 64 characters for the
                // 32-byte hash. A negative byte prints unsigned, so -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
