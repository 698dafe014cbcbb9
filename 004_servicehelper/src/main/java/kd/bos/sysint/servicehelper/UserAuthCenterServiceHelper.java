/*
 * Fetches an access token and a login auth code from a user center over HTTP, parsing each JSON
 * reply with fastjson. Access-token replies are cached in memory per clientId plus uid. Three
 * parallel maps hold the reply, its lifetime in seconds and the time it was stored, and a cached
 * reply is reused until that lifetime passes. Blank required arguments, request I/O errors and
 * blank or unparsable replies give an empty map instead of an exception.
 */
package kd.bos.sysint.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SHAUtils;
import kd.bos.util.HttpClientUtils;

public class UserAuthCenterServiceHelper {

	private static Log logger = LogFactory.getLog(UserAuthCenterServiceHelper.class);

	/**
	 * The three token maps share the key clientId + uid. They are filled together, and only when a
	 * reply carries both access_token and expires_in.
	 */
	private static ConcurrentHashMap<String, Map<String, Object>> accessTokenMap = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String, Integer> accessTokenExpiresMap = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String, Long> accessTokenTimeMap = new ConcurrentHashMap<>();

	// 用户登录授权码的map
	private static ConcurrentHashMap<String, Map<String, Object>> authCodeMap = new ConcurrentHashMap<>();
	// 用户登录授权码过期时间的map
	private static ConcurrentHashMap<String, Integer> authCodeExpiresInMap = new ConcurrentHashMap<>();
	// 用户登录授权码登录时间的map
	private static ConcurrentHashMap<String, Long> authCodeTimeMap = new ConcurrentHashMap<>();


	/**
	 *
	 * @param clientId 应用ID
	 * @param secret 应用密钥
	 * @param uid 用户中心提供的企业名称
	 * @param prodInstCode 企业编码（KDBOS编码）
	 * @param userCenterHost 用户中心自定义ucServerIp(服务器ip地址:端口号)
	 * @return 返回用户参数map
	 */
	public static Map<String, Object> getUserCenterAccessToken(String clientId, String secret, String uid,
																	  String prodInstCode, String userCenterHost) {

		String[] params = {clientId, secret, prodInstCode, userCenterHost};
		if(validateBlank(params)){
			return Collections.emptyMap();
		}

		// 缓存key
		String key = clientId+uid;
		// 获取token过期时间
		Integer accessTokenExpires = accessTokenExpiresMap.get(key);
		Long accessTokenTime = accessTokenTimeMap.get(key);
		// An uncached key gets lifetime 0 and time 0, so the freshness test fails and a new token
		// is requested. For example, expires_in 7200 stored at time t stays fresh while now - t <
		// 7,200,000 ms.
		if(Objects.isNull(accessTokenExpires)){
			accessTokenExpires = 0;
		}
		if(Objects.isNull(accessTokenTime)){
			accessTokenTime = 0L;
		}
		// 当前时间
		long currentTime = System.currentTimeMillis();
		// 判断缓存的token是否未过期
		if (!accessTokenMap.isEmpty() && (currentTime - accessTokenTime < accessTokenExpires * 1000)) {
			// 未过期 直接返回对应的值
			return accessTokenMap.get(key);
		}

		// 时间戳
		String timestamp = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder(clientId);
		sb.append(secret).append(uid).append(prodInstCode).append(timestamp);

		// The signature is the SHAUtils digest of clientId, secret, uid, prodInstCode and
		// timestamp, concatenated in that order. The secret goes only into this digest, never into
		// the request body.
		String signature = SHAUtils.sha(new String[]{sb.toString()});

		Map<String, String> mpHeader = new HashMap<>();
		mpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		Map<String, Object> mpBody = new HashMap<>();
		mpBody.put("client_id",clientId);
		mpBody.put("uid", uid);
		mpBody.put("prod_inst_code", prodInstCode);
		mpBody.put("timestamp", timestamp);
		mpBody.put("method","sha1");
		mpBody.put("signiture", signature);
		String sURL = userCenterHost + "/clouderp/access_token";
		String accessTokenInfo = "";
		try {
			// The header and body maps are handed to HttpClientUtils.get. Any exception is logged
			// and gives an empty map.
			accessTokenInfo = HttpClientUtils.get(sURL, mpHeader, mpBody);
		} catch (Exception e) {
			logger.error("UserAuthCenterServiceHelper.getUserCenterAccessToken:", e);
			return Collections.emptyMap();
		}
		if (StringUtils.isBlank(accessTokenInfo)) {
			return Collections.emptyMap();
		}
		JSONObject object;
		try {
			object = JSON.parseObject(accessTokenInfo);
		} catch (Exception e) {
			logger.error("UserAuthCenterServiceHelper.getUserCenterAccessToken.cast", e);
			return Collections.emptyMap();
		}
		// A reply without a non-empty data object, such as an error reply, is returned whole and
		// is not cached.
		Map<String, Object> data = (Map<String, Object>) object.get("data");
		if (Objects.isNull(data) || data.isEmpty()) {
			return object;
		}

		// 仅在access_token和expires_in都不为空时缓存
		if(Objects.nonNull((String) data.get("access_token")) && Objects.nonNull(data.get("expires_in"))){
			accessTokenMap.put(key, object);
			// expires_in is treated as seconds, since the freshness check multiplies it by 1000.
			accessTokenExpiresMap.put(key, (int) data.get("expires_in"));
			// The stored time is taken after the reply arrives, so the lifetime counts from
			// receipt rather than from the request.
			accessTokenTimeMap.put(key, System.currentTimeMillis());
		}
		return object;
	}

	/**
	 * Returns true as soon as any entry is blank, so true means the caller must stop and return an
	 * empty map.
	 */
	private static boolean validateBlank(String[] params) {

		for(String param:params){
			if(StringUtils.isBlank(param)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the access token to the auth-code endpoint, and uid must be non-null. Unlike the token
	 * call, nothing is cached, and a reply without a non-empty data object gives an empty map.
	 */
	public static Map<String, Object> getAuthCodeInfo(String accessToken, String userCenterHost, String clientId,
																 String uid) {
		String[] params = {accessToken, userCenterHost, clientId};
		if(validateBlank(params)){
			return Collections.emptyMap();
		}

		if(Objects.isNull(uid)){
			return Collections.emptyMap();
		}
		String sURL = userCenterHost + "/auth/user/auth_code";
		Map<String, String> mpHeader = new HashMap<>();
		mpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		Map<String, Object> mpBody = new HashMap<>();
		mpBody.put("access_token", accessToken);
		mpBody.put("target_id", 205862);
		String authCodeInfoCallBack = "";
		try {
			// Only IOException is caught here; it is logged and gives an empty map.
			authCodeInfoCallBack = HttpClientUtils.post(sURL, mpHeader, mpBody);
		} catch (IOException e) {
			logger.error("UserAuthCenterServiceHelper.getAuthCodeInfo", e);
			return Collections.emptyMap();
		}
		if (StringUtils.isBlank(authCodeInfoCallBack)) {
			return Collections.emptyMap();
		}
		JSONObject object;
		try {
			object = JSON.parseObject(authCodeInfoCallBack);
			if (Objects.isNull(object)) {
				return Collections.emptyMap();
			}
		} catch (Exception e) {
			logger.error("UserAuthCenterServiceHelper.getAuthCodeInfo.error", e);
			return Collections.emptyMap();
		}

		if (Objects.isNull(object) || object.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, Object> data = (Map<String, Object>) object.get("data");
		if (Objects.isNull(data) || data.isEmpty()) {
			return Collections.emptyMap();
		}
		// The full reply is returned, not only its data object.
		return object;
	}


}
