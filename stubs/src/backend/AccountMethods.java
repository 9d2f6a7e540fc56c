/*
 * The backend stand-in's account and password methods: sign-up and sign-in, SMS code sessions (the
 * SMS gateway: each code is printed to the log), login and payment passwords, security questions.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Registers the account handlers on a Backend, all sharing one instance whose smsSessions map
 * holds each SMS code session under a random "V"-prefixed ID, with its code also put in
 * store.smsCodes by mobile. A session is used in a fixed order: a create…Session call issues it,
 * and isValidated marks it validated when the code matches. The finishing call (sign-up, login
 * password reset, setting or resetting the payment password) then checks the session's kind, its
 * flag and, except for a login password reset, its mobile through validated(), and removes it.
 * Resetting the payment password also needs validateSecurityQuestion to set answered first.
 * Refusals are Backend.Fail carrying a code and a message.
 */
class AccountMethods {

	/** An SMS code session: what it is for, the mobile the code went to, and how far it got. */
	private static class Sms {
		String kind, mobile, code;
		boolean validated, answered;
	}

	private final Store store;
	private final Map<String, Sms> smsSessions = new HashMap<>();
	private final Random random = new Random();

	private AccountMethods(Store store) {
		this.store = store;
	}

	static void register(Backend b) {
		AccountMethods a = new AccountMethods(b.store);
		b.on("createSignupSession", req -> {
			String mobile = req.need("userID", "请输入手机号码");
			if (req.store.byMobile(mobile) != null)
				throw new Backend.Fail("1003", "该手机号已注册");
			return a.send("signup", mobile, "sessionID");
		});
		b.on("createResetPasswordSession", req -> {
			String mobile = req.need("userID", "请输入手机号码");
			if (req.store.byMobile(mobile) == null)
				throw new Backend.Fail("1004", "该手机号尚未注册");
			return a.send("resetPassword", mobile, "sessionID");
		});
		b.on("createSetPaymentPasswordSession",
				req -> a.send("setPaymentPassword", req.member().mobile, "paymentPasswordSessionID"));
		b.on("createResetPaymentPasswordSession",
				req -> a.send("resetPaymentPassword", req.member().mobile, "resetPaymentPasswordSessionID"));
		b.on("isValidated", a::isValidated);
		b.on("memberSignUp", a::memberSignUp);
		b.on("memberSignIn", req -> {
			Store.Member m = req.store.byMobile(req.str("userID"));
			if (m == null || !m.password.equals(req.str("password")))
				throw new Backend.Fail("1002", "手机号或密码错误");
			return loginInfo(req.store, m);
		});
		b.on("resetMemberPassword", req -> {
			Sms s = a.validated(req.session, "resetPassword", null);
			req.store.byMobile(s.mobile).password = req.need("newPassword", "请输入新的登录密码");
			a.smsSessions.remove(req.session);
			return null;
		});
		b.on("changeMemberPassword", req -> {
			Store.Member m = req.member();
			if (!m.password.equals(req.str("oldPassword")))
				throw new Backend.Fail("1002", "当前登录密码错误");
			m.password = req.need("newPassword", "请输入新的登录密码");
			return null;
		});
		b.on("isSetPaymentPassword", req -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("hasPaymentPassword", req.member().paymentPassword != null ? "YES" : "NO");
			return out;
		});
		b.on("setPaymentPassword", a::setPaymentPassword);
		b.on("changePaymentPassword", req -> {
			Store.Member m = req.member();
			checkPaymentPassword(m, req.str("oldPaymentPassword"));
			m.paymentPassword = req.need("newPaymentPassword", "请输入新的支付密码");
			return null;
		});
		b.on("validatePaymentPassword", req -> {
			checkPaymentPassword(req.member(), req.str("paymentPassword"));
			return null;
		});
		b.on("getSecurityQuestions", req -> {
			Store.Member m = req.member();
			if (m.question1 == null)
				throw new Backend.Fail("1007", "尚未设置密保问题");
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("securityQuestion1", m.question1);
			out.put("securityQuestion2", m.question2);
			return out;
		});
		b.on("validateSecurityQuestion", req -> {
			Store.Member m = req.member();
			Sms s = a.validated(req.str("resetPaymentPasswordSessionID"), "resetPaymentPassword", m.mobile);
			String q = req.str("question");
			String answer = "1".equals(q) ? m.answer1 : "2".equals(q) ? m.answer2 : null;
			if (answer == null || !answer.equals(req.str("answer")))
				throw new Backend.Fail("1008", "密保问题答案错误");
			s.answered = true;
			return null;
		});
		b.on("resetPaymentPassword", req -> {
			Store.Member m = req.member();
			String id = req.str("resetPaymentPasswordSessionID");
			if (!a.validated(id, "resetPaymentPassword", m.mobile).answered)
				throw new Backend.Fail("1008", "请先回答密保问题");
			m.paymentPassword = req.need("newPaymentPassword", "请输入新的支付密码");
			a.smsSessions.remove(id);
			return null;
		});
	}

	/** Issues a code for a new SMS session and sends it (to the log); answers the session under key. */
	private Map<String, Object> send(String kind, String mobile, String key) {
		Sms s = new Sms();
		s.kind = kind;
		s.mobile = mobile;
		s.code = String.format("%06d", random.nextInt(1000000));
		String id = "V" + Long.toHexString(random.nextLong());
		smsSessions.put(id, s);
		store.smsCodes.put(mobile, s.code);
		System.out.println("SMS to " + mobile + ": 验证码 " + s.code);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put(key, id);
		return out;
	}

	/** [smsSession, {validateCode}]: the code of that session marks it validated. */
	private Map<String, Object> isValidated(Backend.Request req) {
		Sms s = smsSessions.get(req.session);
		if (s == null)
			throw new Backend.Fail("1005", "验证码已失效，请重新获取");
		if (!s.code.equals(req.str("validateCode")))
			throw new Backend.Fail("1002", "验证码错误");
		s.validated = true;
		return null;
	}

	/** The validated SMS session of this kind (and mobile, when given), or a refusal. */
	private Sms validated(String id, String kind, String mobile) {
		Sms s = id == null ? null : smsSessions.get(id);
		if (s == null || !s.kind.equals(kind) || !s.validated || (mobile != null && !mobile.equals(s.mobile)))
			throw new Backend.Fail("1005", "请先验证短信验证码");
		return s;
	}

	/** [signupSession, {mobile, password, email}]: the new member, logged in. */
	private Map<String, Object> memberSignUp(Backend.Request req) {
		String mobile = req.need("mobile", "请输入手机号码");
		validated(req.session, "signup", mobile);
		if (store.byMobile(mobile) != null)
			throw new Backend.Fail("1003", "该手机号已注册");
		Store.Member m = store.addMember(mobile, req.need("password", "请输入登录密码"));
		m.email = req.str("email");
		smsSessions.remove(req.session);
		return loginInfo(store, m);
	}

	private Map<String, Object> setPaymentPassword(Backend.Request req) {
		Store.Member m = req.member();
		String id = req.str("paymentPasswordSessionID");
		validated(id, "setPaymentPassword", m.mobile);
		m.paymentPassword = req.need("paymentPassword", "请输入支付密码");
		m.question1 = req.need("question1", "请选择问题一");
		m.answer1 = req.need("answer1", "请填写问题一答案");
		m.question2 = req.need("question2", "请选择问题二");
		m.answer2 = req.need("answer2", "请填写问题二答案");
		smsSessions.remove(id);
		return null;
	}

	private static void checkPaymentPassword(Store.Member m, String given) {
		if (m.paymentPassword == null || !m.paymentPassword.equals(given))
			throw new Backend.Fail("1002", "支付密码错误");
	}

	/** What sign-up and sign-in answer: a new session and the member's account. */
	private static Map<String, Object> loginInfo(Store store, Store.Member m) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sessionID", store.newSession(m));
		out.put("memberID", m.memberID);
		out.put("mobile", m.mobile);
		out.put("hasPaymentPassword", m.paymentPassword != null ? "YES" : "NO");
		out.put("fullName", m.fullName);
		out.put("idCardNo", m.idCardNo);
		out.put("baosteelCardNo", m.baosteelCardNo);
		out.put("securityQuestion1", m.question1);
		out.put("securityQuestion2", m.question2);
		return out;
	}
}
