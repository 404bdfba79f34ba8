package com.alibaba.ailabs.genisdk.utils;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DigestUtils {
    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";
    private static final String MAC_NAME_SHA256 = "HmacSHA256";
    public static final String APPKEY = "YOUR_APP_KEY";
    private static final String SECRETKEY = "YOUR_SECRET_KEY";

    /**
     * 连接请求签名
     * 
     * @param bizType 业务类型
     * @param bizGroup 业务分组
     * @param bizSecret 业务密钥
     * @param requestId 请求ID
     * @param timestamp 时间戳
     * @return 签名
     */
    public static String connectionDigest(String bizType, String bizGroup, String bizSecret, String requestId,
                                          String timestamp) {
        // Fields are joined by single underscores; changing their order or a separator changes
        // every signature.
        String orig = bizType + "_" + bizGroup + "_" + requestId + "_" + timestamp;
        return hmacSHA256Encrypt(orig, bizSecret);
    }

    /**
     * 认证请求签名
     * 
     * @param bizType 业务类型
     * @param bizGroup 业务分组
     * @param bizSecret 业务密钥
     * @param requestId 请求ID
     * @param timestamp 时间戳
     * @return 签名
     */
    public static String authDigest(String bizType, String bizGroup, String bizSecret, String requestId, String timestamp) {
        // Unlike connectionDigest, the group and the request ID are separated by two underscores
        // here.
        String orig = bizType + "_" + bizGroup + "__" + requestId + "_" + timestamp;
        return hmacSHA256Encrypt(orig, bizSecret);
    }

    /**
     * 事件请求签名
     *
     * @param bizType 业务类型
     * @param bizGroup 业务分组
     * @param accessToken Access-Token
     * @param uuid 唯一标识，可为null
     * @param requestId 请求ID
     * @param timestamp 时间戳
     * @return 签名
     */
    public static String eventDigest(String bizType, String bizGroup, String accessToken, String uuid, String requestId,
                                     String timestamp) {
        // A null uuid becomes an empty field, so the string still has five parts, e.g.
        // "t_g__r_ts".
        String orig =
                bizType + "_" + bizGroup + "_" + (uuid == null ? "" : uuid) + "_" + requestId + "_" + timestamp;
        return hmacSHA256Encrypt(orig, accessToken);
    }

    /**
     * Signs the app key, timestamp, secret key and authId joined by newlines with HMAC-SHA1,
     * returning lowercase hex, or null if signing throws.
     */
    public static String getAsrSign(String timeStamp, String authId) {
        String messageStr = APPKEY + "\n" + timeStamp + "\n" + SECRETKEY + "\n" + authId;
        String ret = null;
        try {
            ret = toHexString(encryptHMAC(messageStr.getBytes(), SECRETKEY));
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 用HMAC-SHA1加密
     */
    public static byte[] encryptHMAC(byte[] data, String key)
            throws Exception {
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), MAC_NAME);
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        byte[] retBs = mac.doFinal(data);
        return retBs;
    }

    /**
     * 用HMAC-SHA256加密
     * 
     * @param encryptText 待加密的字符串
     * @param encryptKey key值
     * @return Hex字符串
     */
    public static String hmacSHA256Encrypt(String encryptText, String encryptKey) {
        String s = null;
        try {
            byte[] data = encryptKey.getBytes(ENCODING);
            SecretKey secretKey = new SecretKeySpec(data, MAC_NAME_SHA256);
            Mac mac = Mac.getInstance(MAC_NAME_SHA256);
            mac.init(secretKey);
            byte[] retBs = mac.doFinal(encryptText.getBytes(ENCODING));
            s = toHexString(retBs);
        } catch (Exception e) {
        }
        return s;
    }

    private static final char[] hex = "0123456789abcdef".toCharArray();

    /**
     * 字节转换成Hex字符串
     * 
     * @param bytes 字节
     * @return Hex字符串
     */
    public static String toHexString(byte[] bytes) {
        // A null array gives null, not an empty string.
        if (bytes == null) {
            return null;
        }
        // Two chars per byte, e.g. a 20-byte SHA-1 MAC gives 40 chars.
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            // Masking drops the byte's sign extension, e.g. -89 (0xA7) gives high nibble 10 -> 'a'
            // and low nibble 7 -> '7'.
            sb.append(hex[(bytes[i] & 0xF0) >> 4]).append(hex[bytes[i] & 0xF]);
        }
        return sb.toString();
    }
}
