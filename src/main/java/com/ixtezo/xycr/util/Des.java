/*
 * DES in CBC mode with PKCS5 padding, using fixed keys and a fixed IV; encryption output and
 * decryption input are lowercase hex strings, converted by b2s and s2b. Neither method throws: on
 * any failure each returns a fixed string. Because the key and IV are constants, the same
 * plaintext always produces the same hex output.
 */
package com.ixtezo.xycr.util;

import android.support.annotation.NonNull;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密 解密工具类
 */
public class Des {
    //解密的key值
    private static final String DECRYPT_KEY = "CHANGEME";

    //加密的key值
    private static final String ENCRYPT_KEY = "CHANGEME";

    /**
     * Eight bytes, one DES block, which CBC mode needs as its IV.
     */
    private static byte[] iv = { 0x31, 0x32, 0x33, 0x34, 0x34, 0x33, 0x32,
            0x31 };//向量

    /**
     * des 加密
     * @param encryptString 传入需要加密的字符串
     */
    public static String encryptDES(String encryptString) {
        String encryptedData;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            // The key string's bytes in the platform default charset form the DES key.
            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            // PKCS5 padding rounds up to the next multiple of 8 bytes: 5 input bytes become 8 (16
            // hex chars), and 8 bytes become 16 (32 hex chars).
            byte[] encryptedDataBytes = cipher.doFinal((encryptString.getBytes()));

            encryptedData = b2s(encryptedDataBytes);

        } catch (Exception e) {
            e.printStackTrace();
            // The failure is returned as ordinary text, so callers can only spot it by comparing
            // the result with this string.
            encryptedData = "Encrypt Exception";
        }

        return encryptedData;
    }

    /**
     * des 解密
     * @param decryptString 传入des 加密的字符串 返回的是解密后的字符串
     */
    public static String decryptDES(String decryptString) {
        String decryptedData;
        byte[] byteMi;
        try {
            byteMi = s2b(decryptString);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(DECRYPT_KEY.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");//PKCS5Padding
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);

            // Logs the JCE provider on every decrypt.
            Tools.showLog("provider: " + cipher.getProvider().toString());

            byte decryptedDataBytes[] = (cipher.doFinal(byteMi));
            // Decoded with the platform default charset, matching encryptDES's getBytes.
            decryptedData = new String(decryptedDataBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including bad hex or bad padding, returns this constant instead of
            // throwing.
            decryptedData = "5ac71bb1a9db69f0b52da96ccfd91d35";
        }

        return decryptedData;
    }

    //byte to String
    private static String b2s(byte[] buf){
        StringBuilder temp = new StringBuilder();

        for (byte aBuf : buf) {
            // Masking after the shift drops sign extension: byte 0xff gives 15 and 15 ("ff"), and
            // 0x3a gives "3a".
            int t = (aBuf >> 4) & 0xf;
            int tt = aBuf & 0xf;

            temp.append(Integer.toHexString(t)).append(Integer.toHexString(tt));
        }

        return temp.toString();
    }

    //String to byte[]
    private static byte[] s2b(@NonNull String s){

        StringBuilder temp = new StringBuilder(s);
        // An odd-length string drops its last character: "abc" yields the single byte 0xab, and a
        // non-hex pair throws NumberFormatException from parseInt.
        byte[] bytes = new byte[temp.length()/2];

        for (int i = 0; i < temp.length()/2; i++){
            String t = temp.substring(i*2, i*2+2);
            int k = Integer.parseInt(t, 16);
            bytes[i] = (byte)(k&0xff);
        }
        return bytes;
    }
}
